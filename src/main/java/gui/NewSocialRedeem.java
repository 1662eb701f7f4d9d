/*
 * Lets the player type a code and claim a reward for it. The redeem button validates the input,
 * runs ApiManager.getRedeemCodeReward on a background AsyncTask and posts the result back to the
 * UI thread. There the spinner is hidden, and on success the window closes and a stored counter of
 * redeemed codes grows. The per-window isRedeeming flag blocks further redeem and close taps until
 * that result arrives.
 */
package gui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.GameActivity;
import engine.MetaData;

import managers.ApiManager;
import managers.WindowManager;

public class NewSocialRedeem extends Window {
	
	private static NewSocialRedeem instance = null;
	
	private EditText redeemCodeInput;
	private TextView redeemCodeButton;
	private ImageView close;
	private View loading;
	
	/**
	 * Static, so it survives closing and reopening the window. It counts every tap that passes the
	 * focus and busy checks, including ones then rejected for an empty code or a missing user key.
	 */
	private static int redeemAttemptsThisSession = 0;
	
	/**
	 * Belongs to one window; since hide() drops the instance, a newly opened window starts at
	 * false.
	 */
	private boolean isRedeeming = false;
	
	private NewSocialRedeem() {
		super(GameActivity.getLayoutResourceID("new_social_redeem"), AnimationStart.FROM_LEFT, AnimationEnd.TO_RIGHT);
	}
	
	public static void open() {
		if (!isOpen()) {
			if (!MetaData.isNetworkAvailable()) {
				ErrorMessage.show(GameActivity.string("no_internet_connection"));
			} else {
				checkInstance();
				// Clears any code left from an earlier window and hides the spinner before
				// showing.
				instance.redeemCodeInput.setText("");
				instance.loading.setVisibility(View.GONE);
				instance.show();
			}
		}
	}
	
	public static void close() {
		if (instance != null) {
			instance.hide();
		}
		
		// Go back to options
		NewSocialOptions.open();
	}
	
	@Override
	public void hide() {
		super.hide();
		instance = null;
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new NewSocialRedeem();
			instance.inflate();
		}
	}
	
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(NewSocialRedeem.class.getName());
	}

	@Override
	public void getElements() {
		View view = getView();
		
		redeemCodeInput = (EditText) GameActivity.instance.findViewByName(view, "redeem_code_input");
		redeemCodeButton = (TextView) GameActivity.instance.findViewByName(view, "redeem_code_button");
		close = (ImageView) GameActivity.instance.findViewByName(view, "close_social");
		loading = GameActivity.instance.findViewByName(view, "loading");
	}
	
	@Override
	public void addListeners() {
		
		// Redeem the entered code
		redeemCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Prevent click events going through dialog when it's still alive
				// because of running animations
				if (NewSocialRedeem.this.hasFocus() && !isRedeeming) {
					
					redeemAttemptsThisSession++;
					
					// Whitespace-only input counts as empty, but the code later sent is the raw
					// text, not trimmed.
					if (redeemCodeInput.getText() == null || redeemCodeInput.getText().toString().trim().equals("")) {
						ErrorMessage.show(GameActivity.string("social_empty_code"));
						return;
					}
					
					if (GameActivity.game.getUserKey() == null || GameActivity.game.getUserKey().trim().equals("")) {
						ErrorMessage.show(GameActivity.string("social_connect_to_internet_and_restart"));
						return;
					}
	
					if (!MetaData.isNetworkAvailable()) {
						ErrorMessage.show(GameActivity.string("no_internet_connection"));
					} else {
						// The spinner is shown before the request and hidden again in both result
						// branches.
						instance.loading.setVisibility(View.VISIBLE);
						
						isRedeeming = true;
						final String codeToRedeem = redeemCodeInput.getText().toString();
						F.execute(new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								
								final boolean result = ApiManager.getRedeemCodeReward(GameActivity.instance, codeToRedeem);
								// The network call blocks only the background thread, and view
								// changes are moved to the UI thread. Inside this runnable, hide()
								// and isRedeeming belong to the window that started the request,
								// while instance may already be null, hence the null checks.
								GameActivity.executeOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (result) {
											if (instance != null && instance.loading != null) {
												instance.loading.setVisibility(View.GONE);
											}
											// hide() is used rather than close(), so a successful
											// redeem does not return to the options window.
											hide();
											redeemSuccess();
											GameActivity.trackGameEvent("Redeem code", "SUCCES");
										} else {
											if (instance != null && instance.loading != null) {
												instance.loading.setVisibility(View.GONE);
											}
											GameActivity.trackGameEvent("Redeem code", "FAILED");
										}
										
										isRedeeming = false;
									}
								});
								
								return null;
							}
						});
					}
				}
			}
		});

		// Close
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Prevent click events going through dialog when it's still alive
				// because of running animations
				if (NewSocialRedeem.this.hasFocus()) {
					// A close tap while a request is pending is ignored.
					if (!isRedeeming) {
						NewSocialRedeem.close();
					}
				}
			}
		});
	}
	
	public static boolean hasAttemptedToRedeemACode() {
		return redeemAttemptsThisSession > 0;
	}
	
	private static void redeemSuccess() {
		GameActivity.dcm.setGameStateProperty("codesRedeemed", codesRedeemed() + 1);
	}
	
	/**
	 * The counter is stored as a string in game state under codesRedeemed. A missing or unparsable
	 * value reads as 0, so the first success stores 1.
	 */
	public static int codesRedeemed() {
		return F.toInt(GameActivity.dcm.getGameStateProperty("codesRedeemed", "0"), 0);
	}
}
