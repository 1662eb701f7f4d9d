/*
 * Runs the social window, where the player sees their own friend code (the user key), redeems a
 * code, or follows the Facebook or Twitter links. The window is a lazily created singleton, and
 * open refuses to show it without a network connection. Redeeming checks the input, the user key
 * and the network. It then blocks every button through isRedeeming while ApiManager checks the
 * code on a background task and posts the result back to the UI thread. Each success adds to the
 * persisted codesRedeemed counter, while redeemAttemptsThisSession is only a static counter that
 * is never saved.
 */
package gui;

import android.graphics.Typeface;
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

public class SocialOptions extends Window 
{
	// static reference
	private static SocialOptions instance;

	// gui elements
	private EditText redeemCodeInput;
	private TextView friendCodeValue;
	private TextView redeemCodeButton;
	private TextView facebook;
	private TextView twitter;
	private ImageView close;
	private View loading;
	
	/**
	 * Set while a redeem request is in flight; every click handler checks it, so the window cannot
	 * be closed or left until the result arrives.
	 */
	private boolean isRedeeming = false;

	/**
	 * Static, so it outlives hide and the window instance; nothing in this class resets it.
	 */
	private static int redeemAttemptsThisSession = 0;
	
	// layout file selection, superclass takes care of inflating it.
	private SocialOptions()
	{
		super(GameActivity.getLayoutResourceID("social"), AnimationStart.FROM_LEFT, AnimationEnd.TO_RIGHT);
	}
	
	public static void open() 
	{
		if (!isOpen()) 
		{
			// no internet, show error
			if (!MetaData.isNetworkAvailable()) 
			{
				// When offline, the window is never created and this error message is shown in its
				// place.
				ErrorMessage.show(GameActivity.string("no_internet_connection"));
				
				return;
			}
			
			// Each open clears any previous input and shows the user key, or an empty field when
			// the key is null.
			checkInstance();
			
			// empty input
			instance.redeemCodeInput.setText("");
			
			// set friend code
			instance.friendCodeValue.setText(GameActivity.game.getUserKey() == null ? "" : GameActivity.game.getUserKey());
			instance.friendCodeValue.setTypeface(Typeface.DEFAULT_BOLD);
			
			// hide loading indicator
			instance.loading.setVisibility(View.GONE);
			
			instance.show();
		}
	}

	public static void close() 
	{
		if (instance != null)
			instance.hide();
	}

	@Override
	public void hide()
	{
		super.hide();
		
		instance = null;
	}

	public static void checkInstance() 
	{
		if (instance == null) 
		{
			instance = new SocialOptions();
			instance.inflate();
		}
	}

	public static boolean isOpen() 
	{
		return (instance != null) && (WindowManager.isVisible(SocialOptions.class.getName()));
	}

	@Override
	public void getElements() 
	{
		View view = getView();

		redeemCodeInput = (EditText) GameActivity.instance.findViewByName(view, "redeem_code_input");
		friendCodeValue = (TextView) GameActivity.instance.findViewByName(view, "your_friend_code_value");
		redeemCodeButton = (TextView) GameActivity.instance.findViewByName(view, "redeem_code_button");
		
		facebook = (TextView) GameActivity.instance.findViewByName(view, "button_facebook");
		twitter = (TextView) GameActivity.instance.findViewByName(view, "button_twitter");
		
		close = (ImageView) GameActivity.instance.findViewByName(view, "close_social");
		
		loading = GameActivity.instance.findViewByName(view, "loading");
	}

	@Override
	public void addListeners() 
	{
		// An attempt is counted before any check, so even an empty submission makes
		// hasAttemptedToRedeemACode return true.
		redeemCodeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (hasFocus() && (!isRedeeming)) 
				{
					// increment counter, user has tried to redeem a code
					SocialOptions.redeemAttemptsThisSession++;
					
					if ((redeemCodeInput.getText() == null) || (redeemCodeInput.getText().toString().trim().equals(""))) 
					{
						ErrorMessage.show(GameActivity.string("social_empty_code"));

						return;
					}
					
					// Redeeming needs a non-blank user key; without one the player is asked to
					// connect and restart, and nothing is sent.
					if ((GameActivity.game.getUserKey() == null) || (GameActivity.game.getUserKey().trim().equals(""))) 
					{
						ErrorMessage.show(GameActivity.string("social_connect_to_internet_and_restart"));

						return;
					}
					
					if (!MetaData.isNetworkAvailable()) 
					{
						ErrorMessage.show(GameActivity.string("no_internet_connection"));
						return;
					}
					else
					{
						instance.loading.setVisibility(View.VISIBLE);
						
						// no more buttons of this window can be pressed
						isRedeeming = true;
					}
		    		
		    		// save code
		    		final String codeToRedeem = redeemCodeInput.getText().toString();
		    		
		    		// run this request in background
		    		F.execute(new AsyncTask<Void, Void, Void>()
			    	{
						@Override
						protected Void doInBackground(final Void... params) 
						{
							// The request runs off the UI thread; its boolean result is handled on
							// the UI thread because the handling touches views.
							final boolean result = ApiManager.getRedeemCodeReward(GameActivity.instance, codeToRedeem);
							
							GameActivity.executeOnUiThread(new Runnable() 
			    			{
			    				@Override
			    				public void run() 
			    				{
			    					if (result)
			    					{
			    						// The instance can already be null if the window was
			    						// closed by other code, so the loading view is checked
			    						// before use.
			    						if ((instance != null) && (instance.loading != null))
			    							instance.loading.setVisibility(View.GONE);
			    						
			    						// On success the window closes before the counter is
			    						// raised, for example taking codesRedeemed from 2 to 3.
			    						hide();
			    						SocialOptions.redeemSuccess();
			    						
			    						GameActivity.trackGameEvent("Redeem code", "SUCCES");
			    					}
			    					else
			    					{
			    						if ((instance != null) && (instance.loading != null))
			    							instance.loading.setVisibility(View.GONE);
			    						
			    						GameActivity.trackGameEvent("Redeem code", "FAILED");
			    					}
			    					
			    					// buttons of this window can be pressed again
			    					isRedeeming = false;
			    				}
			    			});
							
							return null;
						}
			    	});
				}
			}
		});

		// close button
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (hasFocus() && (!isRedeeming)) 
					hide();
			}
		});
		
		// facebook link
		facebook.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (hasFocus() && (!isRedeeming)) 
				{
					hide();
					WebView.open("Facebook", GameActivity.string("FACEBOOK_URL")); 
				}
			}
		});

		// twitter link
		twitter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (hasFocus() && (!isRedeeming)) 
				{
					hide();
					WebView.open("Twitter", GameActivity.string("TWITTER_URL")); 
				}
			}
		});
	}
	
	/**
	 * True after the first redeem click that passed the focus and busy checks, whatever its
	 * outcome.
	 */
	public static boolean hasAttemptedToRedeemACode() 
	{
		return (redeemAttemptsThisSession > 0);
	}
	
	private static void redeemSuccess() 
	{
		// increment counter
		GameActivity.dcm.setGameStateProperty("codesRedeemed", codesRedeemed() + 1);
	}
	
	/**
	 * Reads the persisted counter, using "0" as the default when the property was never set.
	 */
	public static int codesRedeemed()
	{
		return F.toInt(GameActivity.dcm.getGameStateProperty("codesRedeemed", "0"), 0);
	}
}
