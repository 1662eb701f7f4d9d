/*
 * Shows a one-at-a-time promotional popup for whichever sale or bonus is active, and decides when
 * to start a timed private sale. check() is the entry point: it reads and writes stored progress
 * values through GameActivity.dcm, passes any unexpired private sale to ApiManager, then fills the
 * single window instance with texts, an image and a button action for the first eligible offer and
 * opens it. The static lastId ranks the offers, so a call can only show an offer ranked after the
 * last one shown. The static check flag stops further work once nothing qualifies, until recheck()
 * is called. hide() drops the instance, so the next popup inflates a fresh view.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.Alert;
import common.F;

import definitions.ShareIslandReward;

import engine.GameActivity;

import game.GameState;

import gui.component.Button;

import managers.AdManager;
import managers.ApiManager;
import managers.WindowManager;

public class SaleNotification extends Window {
	
	/** Singleton instance */
	private static SaleNotification instance;
	
	/**
	 *  private constructor 
	 */
	private SaleNotification() {
		super(R.layout.sale_notification, Window.AnimationStart.FROM_LEFT, Window.AnimationEnd.TO_RIGHT);
	}
	
	/** Open window */
	public static void open() {
		// Does nothing while the popup is visible, so a second call cannot show it twice;
		// otherwise it builds the instance if needed and shows it.
		if (!isOpen()) {
			checkInstance();
			instance.show();
		}
	}
	
	/** Close window */
	public static void close() {
		// Does nothing when no instance exists.
		if (instance != null)
			instance.hide();
	}
	
	/**
	 * Called when this window is closed, overrides default method from Window
	 */
	public void hide() {
		super.hide();
		// Dropping the reference makes the next checkInstance() build and inflate a new window
		// rather than reuse this view, which is why the button handlers test instance for null
		// before using it.
		instance = null;
	}
	
	/** Check if instance is not null */
	public static void checkInstance() {
		// Inflation happens right after construction because check() writes to the view fields
		// immediately after calling this method.
		if (instance == null) {
			instance = new SaleNotification();
			instance.inflate();
		}
	}

	/** Check if windows is currently open */
	public static boolean isOpen() {
		// Needs both a live instance and WindowManager reporting this class name as visible, so an
		// instance that exists but is not on screen counts as closed.
		return (instance != null && WindowManager.isVisible(SaleNotification.class.getName()));
	}
	
	/** Some Resources */
	private Button button;
	/**
	 * Filled by getElements() and rewritten by each branch of check() for the offer being shown.
	 */
	private ImageView image;
	private ImageView close;
	private TextView header;
	private TextView text;
		

	/**
	 * Get UI Elements after inflating view
	 */
	public void getElements() { 

		View view = getView();
		
		button = (Button) view.findViewById(R.id.button);
		image = (ImageView) view.findViewById(R.id.image);
		close = (ImageView) view.findViewById(R.id.close);
		header = (TextView) view.findViewById(R.id.header);
		text = (TextView) view.findViewById(R.id.text1);
	}
	
	/**
	 * Add some listeners
	 */
	public void addListeners() {
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored unless the window has focus.
				if (hasFocus()) hide();
			}
		});
	}
	
	/**
	 * True while check() may still look for something to show; check() sets it to false when it
	 * finds nothing, and only recheck() turns it back on.
	 */
	private static boolean check = true;
	
	/** Allow check() to run again */
	public static void recheck() {
		check = true;
	}
	
	// last sale id to keep different sales in order
	private static int lastId = 0;
	
	/**
	 * Check if any popup needs to be shown to the player
	 */
	public static boolean check() {

		// Skips all work, including starting a sale, while the flag is off or any window is
		// visible, so the popup is never opened on top of another window.
		if (check && !WindowManager.isAnyWindowVisible()) {
			
			int xpLevel = GameState.getLevel();
			long minutesPlayed = GameState.getTotalMinutesPlayed();
			
			// Values from earlier sales are stored as game state properties and read with 0 as the
			// fallback, so a player with no sale history has lastPrivateSale_Stamp 0.
			int lastLevel = F.toInt(GameActivity.dcm.getGameStateProperty("lastPrivateSale_Level", null), 0);
			int lastPlayTime = F.toInt(GameActivity.dcm.getGameStateProperty("lastPrivateSale_MinutesPlayed", null), 0);
			int longPrivateSale = F.toInt(GameActivity.dcm.getGameStateProperty("longPrivateSale_Amount", null), 0);
			
			long lastTimestamp = F.toLong(GameActivity.dcm.getGameStateProperty("lastPrivateSale_Stamp", null), 0);
			long now = F.getYYYYMMDDHHSS();
			
			// first long private sale - no private sale yet, after FTUE and from level 3
			boolean activateLongPrivateSale = (lastTimestamp == 0 && Tutorial.isFinished() && GameState.getLevel() >= 3 && longPrivateSale == 0);
			
			// A new private sale is only considered while ApiManager reports no sale available,
			// except that the first long sale bypasses that test.
			if ((!ApiManager.saleAvailable()) || activateLongPrivateSale) {
				
				// The test below starts a sale in three cases: the first long sale; a first sale
				// once the player has level 5 and 60 minutes played; or a repeat sale when more
				// than 345600 seconds (4 days) have passed and the player has gained at least 2
				// levels and 60 played minutes since the last one. Example: last sale at level 6
				// with 420 minutes, now level 8 with 490 minutes five days later, gives 2 levels
				// and 70 minutes, so a sale starts.
				long secondsPassed = F.getSecondsDiff(lastTimestamp, now);
				
				// first time active - check for activity before with min level and play time
				if ((activateLongPrivateSale) || (lastTimestamp == 0 && xpLevel >= 5 && minutesPlayed >= 60) || (secondsPassed > 4*24*60*60 && xpLevel >= 5 && (xpLevel-lastLevel) >= 2 && (minutesPlayed-lastPlayTime) >= 60)) {
					// Records the level, play time and timestamp at which this sale starts; the
					// next repeat-sale test measures from these.
					GameActivity.dcm.setGameStateProperty("lastPrivateSale_Level", "" + xpLevel);
					GameActivity.dcm.setGameStateProperty("lastPrivateSale_MinutesPlayed", "" + minutesPlayed);
					GameActivity.dcm.setGameStateProperty("lastPrivateSale_Stamp", "" + now);
					
					// increase private sale counter
					int privateSales = F.toInt(GameActivity.dcm.getGameStateProperty("privateSalesAmount", null), 0);
					
					// privateSalesAmount counts every sale started here, long or regular.
					GameActivity.dcm.setGameStateProperty("privateSalesAmount", "" + (privateSales+1));
					
					// activate sale for 3 days (long private sale) or 2 hours
					Alert alert = Alert.setRelativeExpirationSeconds(activateLongPrivateSale ? (3*24*60*60) : (2*60*60));
					// The duration is 259200 seconds for the long sale and 7200 for a regular one;
					// only the resulting expiry stamp is stored, and the block below turns it into
					// an active sale.
					GameActivity.dcm.setGameStateProperty("privateSaleExpireStamp", "" + alert.getExpirationTimeStamp());
					
					// increase long private sale counter
					if (activateLongPrivateSale) GameActivity.dcm.setGameStateProperty("longPrivateSale_Amount", Integer.valueOf(longPrivateSale + 1));
				}
			}
			
			// check currently active private sale
			long saleEnd = F.toLong(GameActivity.dcm.getGameStateProperty("privateSaleExpireStamp", null), 0);
			
			// Runs on every check, not only when a sale was just started, so any stored expiry
			// still in the future is passed to ApiManager with the seconds left; a past or absent
			// stamp activates nothing.
			if (saleEnd > 0) {
				
				Alert alert = new Alert(saleEnd);
				
				if (alert.getTimeLeftSeconds() > 0)
					ApiManager.activatePrivateSale(alert.getTimeLeftSeconds());
			}
			
			// Offers are tried in a fixed order, each requires lastId below its own threshold and
			// then raises lastId, so within one process an offer is shown at most once and never
			// after a later-ranked one. The long sale sets lastId to 5, so after it only the
			// expansion and social popups can still appear. lastId lives only in memory and starts
			// at 0.
			if (activateLongPrivateSale && lastId < 1) {
				
				lastId = 5;
				
				// set text and image
				checkInstance();
				
				instance.header.setText(GameActivity.instance.getResources().getString(R.string.sale_diamonds));
				// The long sale reuses the diamonds header, image and shop button but has its own
				// description.
				instance.text.setText(GameActivity.instance.getResources().getString(R.string.long_private_sale_description));
				instance.image.setImageResource(R.drawable.sale_diamonds);
				instance.button.setText(GameActivity.instance.getResources().getString(R.string.show_me));
				instance.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (instance != null) instance.hide();
						ShopMenu.showType(ShopMenu.Type.SHOP);
					}
				});
				open();
				// Returning true with check still set lets the next call look for the next-ranked
				// offer.
				return true;
			}
			else if ((ApiManager.isPrivateSale() || ApiManager.isDiamondsSale()) && lastId < 2) {
				
				// Private and diamond sales share one popup and one rank.
				lastId = 2;
				
				// set text and image
				checkInstance();
				
				instance.header.setText(GameActivity.instance.getResources().getString(R.string.sale_diamonds));
				instance.text.setText(GameActivity.instance.getResources().getString(R.string.sale_diamonds_description));
				instance.image.setImageResource(R.drawable.sale_diamonds);
				instance.button.setText(GameActivity.instance.getResources().getString(R.string.show_me));
				instance.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (instance != null) instance.hide();
						ShopMenu.showType(ShopMenu.Type.SHOP);
					}
				});
				open();
				return true;
			}
			else if (ApiManager.isCashSale() && lastId < 3) {
				
				lastId = 3;
				
				// set text and image
				checkInstance();
				
				instance.header.setText(GameActivity.instance.getResources().getString(R.string.sale_cash));
				instance.text.setText(GameActivity.instance.getResources().getString(R.string.sale_cash_description));
				instance.image.setImageResource(R.drawable.sale_cash);
				instance.button.setText(GameActivity.instance.getResources().getString(R.string.show_me));
				instance.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (instance != null) instance.hide();
						ShopMenu.showType(ShopMenu.Type.SHOP);
					}
				});
				open();
				return true;
			}
			else if (ApiManager.isGoldSale() && lastId < 4) {
				
				lastId = 4;
				
				// set text and image
				checkInstance();
				
				instance.header.setText(GameActivity.instance.getResources().getString(R.string.sale_gold));
				instance.text.setText(GameActivity.instance.getResources().getString(R.string.sale_gold_description));
				instance.image.setImageResource(R.drawable.sale_gold);
				instance.button.setText(GameActivity.instance.getResources().getString(R.string.show_me));
				instance.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (instance != null) instance.hide();
						ShopMenu.showType(ShopMenu.Type.SHOP);
					}
				});
				open();
				return true;
			}
			else if (ApiManager.isOfferwallSale() && lastId < 5) {
				
				lastId = 5;
				
				// set text and image
				checkInstance();
				
				instance.header.setText(GameActivity.instance.getResources().getString(R.string.sale_diamonds));
				instance.text.setText(GameActivity.instance.getResources().getString(R.string.sale_offerwall_description));
				instance.image.setImageResource(R.drawable.sale_diamonds);
				instance.button.setText(GameActivity.instance.getResources().getString(R.string.show_me));
				instance.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (instance != null) instance.hide();
						// Unlike the shop offers, this button opens the offerwall through
						// AdManager.
						AdManager.showOfferwall();
					}
				});
				open();
				return true;
			}
			else if (ApiManager.isExpansionSale() && lastId < 6) {
				
				lastId = 6;
				
				// set text and image
				checkInstance();
				
				instance.header.setText(GameActivity.instance.getResources().getString(R.string.sale_expansions));
				instance.text.setText(GameActivity.instance.getResources().getString(R.string.sale_expansions_description));
				instance.image.setImageResource(R.drawable.buy_land);
				// The expansion popup only informs; its button just closes the window.
				instance.button.setText(GameActivity.instance.getResources().getString(R.string.continue_message));
				instance.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (instance != null) instance.hide();
					}
				});
				open();
				return true;
			}
			else if (ApiManager.isSocialBonusActive() && lastId < 7) {
				
				lastId = 7;
				
				// set text and image
				checkInstance();
				
				instance.header.setText(GameActivity.instance.getResources().getString(R.string.sale_social));
				instance.text.setText(GameActivity.instance.getResources().getString(R.string.sale_social_description));
				instance.image.setImageResource(R.drawable.social_friends);
				instance.button.setText(GameActivity.instance.getResources().getString(R.string.show_me));
				instance.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (instance != null) instance.hide();
						
						ShareIslandReward reward = ShareIslandReward.get();
						
						// Opens the reward progress window when a share reward exists, and the
						// social options window otherwise.
						if (reward != null) RewardProgress.open(reward);
						else NewSocialOptions.open();
					}
				});
				open();
				return true;
			}
			
			// Reached only when no offer qualified; later calls return false at once until
			// recheck().
			check = false;
		}
		return false;
	}
}
