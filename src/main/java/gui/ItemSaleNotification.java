package gui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import definitions.ObjectDefinition;

import engine.GameActivity;

import game.Game;

import gui.component.TextStrokeView;

import java.util.ArrayList;

import managers.ApiManager;
import managers.ObjectManager;
import managers.WindowManager;

/**
 * Window listing the items on sale, each drawn as a prerendered bitmap. Opening is rate-limited by
 * check().
 */
public class ItemSaleNotification extends Window {
	/**
	* Views
	*/
	private LinearLayout items;
	
	private TextView title;

	private ImageView close;

	/**
	* Bitmaps
	*/
	private static ArrayList<Bitmap> BITMAPS = new ArrayList<Bitmap>();

	/**
	* Views
	*/
	private static ArrayList<View> VIEWS = new ArrayList<View>();

	/**
	* Instance
	*/
	private static ItemSaleNotification instance;
	
	/**
	* Whether sales should be checked on the next call to check()
	*/
	private static boolean check = true;
	
	/**
	* Constructor
	*/
	private ItemSaleNotification() {
		super(R.layout.item_sale_notification, Window.AnimationStart.FROM_LEFT, Window.AnimationEnd.TO_RIGHT);
	}

	/**
	* Open/close shortcuts
	*/
	public static void open() {
		if (isOpen() == false) {
			checkInstance();
			
			instance.update();
			instance.show();
		}
	}
	
	/**
	* Close
	*/
	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	/**
	 * Free resources
	 */
	public void freeResources() {
		// These lists are static and collect the views and bitmaps of every update() until this
		// runs.
		if (VIEWS != null) {
			// unbind all drawables
			for (View view : VIEWS) {
				if (view != null) {
					Window.unbindDrawables(view);
				}
			}
			
			VIEWS.clear();
		}
		
		if (BITMAPS != null) {
			// free objects bitmaps
			for (Bitmap bitmap : BITMAPS) {
				if (bitmap != null) {
					// Recycled only after the views are unbound, so no view still draws a recycled
					// bitmap.
					bitmap.recycle();
				}
			}
			
			BITMAPS.clear();
		}
		
		// call parent
		super.freeResources();
	}
	
	/**
	* Hide
	*/
	public void hide() {
		super.hide();
		
		// set references to null
		instance = null;
	}
	
	/**
	* Set or generate a new instance
	*/
	public static void checkInstance() {
		if (instance == null) {
			instance = new ItemSaleNotification();
			instance.inflate();
		}
	}

	/**
	* Determine if the window is already open
	*/
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(ItemSaleNotification.class.getName());
	}
	
	/**
	* Get all needed elements
	*/
	public void getElements() {
		View view = getView();
		
		items = (LinearLayout) view.findViewById(R.id.items);
		title = (TextView) view.findViewById(R.id.title);
		close = (ImageView) view.findViewById(R.id.close);
	}
	
	/**
	* Add listeners
	*/
	public void addListeners() {
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// ensure window has focus
				if (hasFocus() == false) return;
				
				hide();
			}
		});
	}

	/**
	* Check again on the next call to check()
	*/
	public static void recheck() {
		check = true;
	}
	
	/**
	* Show the notification if items are on sale and it wasn't shown in the last five minutes
	*/
	public static boolean check() {
		// While any window is visible this returns without using up the flag. Otherwise one
		// attempt is made, and recheck() must be called before the next.
		if (check == false || WindowManager.isAnyWindowVisible()) return false;
		
		check = false;
		
		boolean result = false;
		
		long now = F.getYYYYMMDDHHSS();
		int lastId = F.toInt(GameActivity.dcm.getGameStateProperty("lastSaleNotificationShownId"), 0);
		// Missing properties default to 0, and a stamp of 0 counts as never shown, so the
		// 300-second gate passes.
		long lastShownStamp = F.toLong(GameActivity.dcm.getGameStateProperty("lastSaleNotificationShownStamp"), 0);
		
		// get difference between last time and now
		boolean fiveMinutes = (lastShownStamp != 0 && F.getSecondsDiff(lastShownStamp, now) < 300 ? false : true);
		
		// check if items are on sale
		if (ApiManager.isItemSale() == true && (fiveMinutes == true || lastId != 10)) {
			// Once 10 is stored, the id test fails on later calls, so repeat showings depend only
			// on at least 300 seconds having passed.
			lastId = 10;
			
			// update gamestate
			GameActivity.dcm.setGameStateProperty("lastSaleNotificationShownStamp", F.getYYYYMMDDHHSS());
			// Both values are saved before open(), so the next check() sees this showing.
			GameActivity.dcm.setGameStateProperty("lastSaleNotificationShownId", lastId);
			
			open();

			result = true;
		}
		
		return result;
	}
	
	/**
	* Update
	*/
	public void update() {
		// get sale items
		final ArrayList<String> itemsOnSale = ApiManager.getItemsOnSale();
		
		// update title
		title.setText("** " + GameActivity.instance.getResources().getString(R.string.discount) + " **");

		// clear previous content
		items.removeAllViews();
		
		// update() clears the layout but not BITMAPS and VIEWS; each pass appends one entry per
		// item.
		for (final String key : itemsOnSale) {
			// get bitmap
			Bitmap bmp = ItemSaleNotification.getObjectBitmap(key);
			
			// create new ImageView
			ImageView view = new ImageView(Game.instance);
			setDirtyBitmap(view, bmp);
			
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (ConstructionOption.isOpen() == false) {
						ConstructionOption.open(key);
					}
				}
			});
			
			// add it to layout
			items.addView(view);
			
			// add bitmap to array
			BITMAPS.add(bmp);
			
			// add view to array
			VIEWS.add(view);
		}
	}

	/**
	 * Build bitmap
	 * @param key
	 * @return
	 */
	private static Bitmap getObjectBitmap(String key) {
		// inflate parameters item
		View view = Game.instance.inflate(R.layout.item_on_sale);
		
		// get elements
		TextStrokeView newPrice = (TextStrokeView) view.findViewById(R.id.building_currency_value);
		TextStrokeView oldPrice = (TextStrokeView) view.findViewById(R.id.building_currency_old);
		ImageView currencyImage = (ImageView) view.findViewById(R.id.building_currency_image);
		ImageView preview = (ImageView) view.findViewById(R.id.building_preview);
		
		// prepare all textviews
		Window.setCustomFontToAllTextViews(view);
		
		// set preview bitmap
		preview.setImageBitmap(ObjectManager.getPreviewBitmap(key));
		
		// get cost values
		long cGold = F.toLong(ObjectDefinition.getProperty(key, "constructionGold"), 0);
		// Absent cost properties count as 0.
		long cCash = F.toLong(ObjectDefinition.getProperty(key, "constructionCash"), 0);
		long cDiamonds = F.toLong(ObjectDefinition.getProperty(key, "constructionDiamonds"), 0);
		
		// get cost values
		long cGoldOld = F.toLong(ObjectDefinition.getPropertyWithoutMultiplier(key, "constructionGold"), 0);
		// Prices without the multiplier give the struck-through value next to the current price.
		long cCashOld = F.toLong(ObjectDefinition.getPropertyWithoutMultiplier(key, "constructionCash"), 0);
		long cDiamondsOld = F.toLong(ObjectDefinition.getPropertyWithoutMultiplier(key, "constructionDiamonds"), 0);
		
		// check if object can be bought with diamonds
		if (cDiamonds > cGold && cDiamonds > cCash) {
			newPrice.setText(F.numberFormat(cDiamonds, false));
			oldPrice.setText(F.numberFormat(cDiamondsOld, false));
			currencyImage.setImageResource(R.drawable.diamond);
		}
		else if (cGold > cDiamonds && cGold > cCash) {
			newPrice.setText(F.numberFormat(cGold, false));
			oldPrice.setText(F.numberFormat(cGoldOld, false));
			currencyImage.setImageResource(R.drawable.gold);
		}
		else {
			newPrice.setText(F.numberFormat(cCash, false));
			oldPrice.setText(F.numberFormat(cCashOld, false));
			currencyImage.setImageResource(R.drawable.cash);
		}

		// strike through old price
		oldPrice.setStrikeThrough(true);
		
		// set layout params
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Pre-measure the view so that height and width don't remain zero.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// create bitmap
	    Bitmap bitmap = F.createTransparentImage(view.getMeasuredWidth(), view.getMeasuredHeight());

	    // render view
	    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	    
		// create new canvas
		Canvas canvas = new Canvas(bitmap);
		
		// draw view
	    view.draw(canvas);
	    
		// return rendered view
		return bitmap;
	}
}
