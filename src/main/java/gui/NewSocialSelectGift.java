/*
 * Lets the player spend their own currency to send a gift to a Facebook friend. The list offers
 * three fixed gifts. In each gift string, the first letter picks the currency (C cash, G gold, D
 * diamonds) and the remaining digits give the amount. Choosing one checks that the player can
 * afford the reduced cost and sends the gift through ApiManager on a background task. Only after
 * the server reports success is the cost deducted on the UI thread and the window hidden.
 */
package gui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import common.F;

import engine.GameActivity;
import engine.MetaData;

import managers.ApiManager;
import managers.FacebookManager;
import managers.FacebookManager.Friend;
import managers.WindowManager;

public class NewSocialSelectGift extends Window {

	private static NewSocialSelectGift instance = null;

	/**
	 * Recipient set by open(); select() reads its id when sending.
	 */
	private Friend friend;

	private ListView listView;
	private ArrayAdapter<String> arrayAdapter;
	private View close;

	private NewSocialSelectGift() {
		super(GameActivity.getLayoutResourceID("new_social_list"), AnimationStart.FROM_LEFT, AnimationEnd.TO_RIGHT);
	}

	public static void open(Friend friend) {
		if (!isOpen()) {
			if (!MetaData.isNetworkAvailable()) {
				ErrorMessage.show(GameActivity.string("no_internet_connection"));
			} else {
				checkInstance();

				instance.friend = friend;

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
			instance = new NewSocialSelectGift();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(NewSocialSelectGift.class.getName());
	}

	/**
	 * Parses the digits after the letter and charges COST_FACTOR of them, rounded up: C10000 costs
	 * 8000, G10 costs 8, and D1 costs ceil(0.8) = 1. The small epsilon is added before the cast to
	 * long, which truncates.
	 */
	private static long reducedCost(String gift) {
		// enforce floating point precision!
		return (long) (Math.ceil(COST_FACTOR * Long.valueOf(gift.substring(1)).longValue()) + 0.000001);
	}

	/**
	 * Any prefix other than C, G or D falls back to the generic icon drawable.
	 */
	private static int getDrawable(String gift) {
		return gift.startsWith("C") ? GameActivity.getDrawableResourceID("cash") : gift.startsWith("G") ? GameActivity.getDrawableResourceID("gold") : gift.startsWith("D") ? GameActivity.getDrawableResourceID("diamond") : GameActivity.getDrawableResourceID("icon");
	}

	/**
	 * With apply false this only tests whether the player can afford the gift; with apply true it
	 * also subtracts the cost. An unknown prefix is logged and returns false, so such a gift is
	 * never sent.
	 */
	private static boolean inverseApply(String gift, boolean apply) {
		boolean ok = false;

		if (gift.startsWith("C")) {
			long cash = reducedCost(gift);
			if (GameActivity.game.getAmountCash() >= cash) {
				if (apply) {
					GameActivity.game.substractCash(cash);
				}
				ok = true;
			}
		} else if (gift.startsWith("G")) {
			long gold = reducedCost(gift);
			if (GameActivity.game.getAmountGold() >= gold) {
				if (apply) {
					GameActivity.game.substractGold(gold);
				}
				ok = true;
			}
		} else if (gift.startsWith("D")) {
			long diamonds = reducedCost(gift);
			if (GameActivity.game.getAmountDiamonds() >= diamonds) {
				if (apply) {
					GameActivity.game.substractDiamonds(diamonds);
				}
				ok = true;
			}
		} else {
			Log.w("NewSocial", "Unknown gift " + gift);
		}

		return ok;
	}

	public static final double COST_FACTOR = 0.8;

	/**
	 * Affordability is checked before sending and again when paying, because balances can change
	 * while the request runs. If the second check fails, only a warning is logged and the window
	 * still hides.
	 */
	protected void select(final String gift) {
		/* Check if the player can pay for the gift */
		if (inverseApply(gift, false)) {
			Log.i("NewSocial", String.format("Sending %s to %s", gift, friend));
			// The request runs in the background; its answer is applied on the UI thread.
			F.execute(new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					final boolean success = ApiManager.sendGift(GameActivity.instance, friend.id, FacebookManager.getFacebookId(), FacebookManager.getFacebookName(), gift);
					GameActivity.executeOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A failed send shows the no-connection error and keeps the window
							// open with the balance untouched.
							if (!success) {
								ErrorMessage.show(GameActivity.string("no_internet_connection"));
							} else {
								/* Pay for the gift */
								if (!inverseApply(gift, true)) {
									Log.w("NewSocial", String.format("Cannot pay for %s to %s", gift, friend));
								}
								// hide() does not reopen the options window, unlike the close
								// button.
								hide();
							}
						}
					});
					return null;
				}
			});
		}
	}

	@Override
	public void getElements() {
		View view = getView();

		listView = (ListView) GameActivity.instance.findViewByName(view, "items_list");
		close = GameActivity.instance.findViewByName(view, "close");

		arrayAdapter = new ArrayAdapter<String>(GameActivity.instance, GameActivity.getLayoutResourceID("new_social_gift_select_item")) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses convertView when the list supplies one and inflates the item layout only
				// otherwise.
				View view = convertView;

				if (view == null) {
					LayoutInflater inflater = LayoutInflater.from(getContext());
					view = inflater.inflate(GameActivity.getLayoutResourceID("new_social_gift_select_item"), parent, false);
				}

				String gift = getItem(position);
				long cost = reducedCost(gift);

				ImageView giftImageView = (ImageView) GameActivity.instance.findViewByName(view, "gift_image");
				giftImageView.setBackgroundResource(getDrawable(gift));

				TextView giftTextView = (TextView) GameActivity.instance.findViewByName(view, "gift_text");
				// For C10000 the row reads "Give 10000 for 8000".
				giftTextView.setText(String.format("Give %s for %d", gift.substring(1), cost));

				return view;
			}
		};
		// The adapter is attached before the three gifts are added, and they are listed in the
		// order added.
		listView.setAdapter(arrayAdapter);

		// Add items
		arrayAdapter.add("C10000");
		arrayAdapter.add("G10");
		arrayAdapter.add("D1");

		// A click passes the adapter's gift string for that position straight to select().
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewSocialSelectGift.this.select(NewSocialSelectGift.this.arrayAdapter.getItem(position));
			}
		});

	}

	@Override
	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

}
