/*
 * Shows a window listing the purchase options from GetJarManager and starts a purchase when a row
 * is tapped. The window is a single static instance created on open and discarded on hide, so
 * every opening inflates a fresh window and builds a fresh adapter. Rows show the first positive
 * currency amount, with a struck-through amount when the sale factor is above 1.
 */
package gui;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import common.F;

import engine.GameActivity;

import java.util.ArrayList;

import managers.GetJarManager;
import managers.WindowManager;

/**
 * Get coins/diamonds from GetJar service
 */
public class GetJarPurchaseOptions extends Window{

	/**
	 * Non-null only while the window exists; hide resets it, so close and isOpen can test it.
	 */
	private static GetJarPurchaseOptions instance = null;
	
	private ListView list;
	private View back;
	
	private GetJarPurchaseOptions() {
		// The layout is looked up by the name "getjar" rather than a generated resource constant.
		super(GameActivity.getLayoutResourceID("getjar"));
	}
	
	/**
	 * Open the menu
	 */
	public static void open() {
		
		// The isOpen guard keeps a second open call from rebuilding the list or showing the window
		// twice.
		if(!isOpen()) {
			
			checkInstance();
			instance.update();
			instance.show();
		}
	}
	
	/**
	 * Close the window
	 */
	public static void close() {
		
		if(instance != null)
			instance.hide();
	}
	
	@Override
	public void hide() {
		
		super.hide();
		
		// Clearing the static reference means the next open creates and inflates a new window
		// instead of reusing this one.
		instance = null;
	}
	
	/**
	 * Set new instance if there isn't one
	 */
	public static void checkInstance() {
		
		if(instance == null) {
			instance = new GetJarPurchaseOptions();
			instance.inflate();
		}
	}

	/**
	 * @return true if window is opened
	 */
	public static boolean isOpen() {
		// Both conditions must hold: an instance exists and the window manager reports it visible.
		return instance != null && WindowManager.isVisible(GetJarPurchaseOptions.class.getName());
	}
	
	@Override
	public void getElements() {
	
		View view = getView();
		list = (ListView) GameActivity.instance.findViewByName(view, "list");
		back = GameActivity.instance.findViewByName(view, "background");
	}
	
	@Override
	public void addListeners() {
		
		back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// A background tap closes all windows only when this window has focus, so it does
				// nothing while another window is on top.
				if(hasFocus())
					WindowManager.closeAll();
			}
		});
	}
	
	/**
	 * Update price point list
	 */
	private void update() {
		
		// A new adapter is set on each update, so the rows reflect the price points at that
		// moment.
		list.setAdapter(new GetJarAdapter());
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@SuppressWarnings("rawtypes")
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				
				if(WindowManager.hasFocus(GetJarPurchaseOptions.class.getName())) {
					
					// The tapped position is used as an index into GetJarManager.getPricePoints(),
					// the same list the adapter read when it was built.
					GetJarManager.PricePointGetJar pp = GetJarManager.getPricePoints().get(position);
					GetJarManager.purchase(pp);
					
					// The window closes right after the purchase call and clears the static
					// instance.
					hide();
				}
			}
		});
		
		// Runs once per opening, since update is only called from open.
		GameActivity.trackWindowEvent("GetJar");
	}
	
	/**
	 * Custom adapter class for inflating window items and adding them to the list
	 */
	public class GetJarAdapter extends BaseAdapter {

		/**
		 * Taken from GetJarManager when the adapter is built; getCount and getView both read it.
		 */
		ArrayList<GetJarManager.PricePointGetJar> pricepoints;

		public GetJarAdapter() {
			pricepoints = GetJarManager.getPricePoints();
		}
		
		@Override
		public void unregisterDataSetObserver (DataSetObserver observer){
		    // A null observer is not passed on to the base class.
		    if (observer != null) {
		        super.unregisterDataSetObserver(observer);
		    }
		}

		@Override
		public int getCount() { return pricepoints.size(); }

		@Override
		public Object getItem(int position) { return position; }

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Recycled row views are reused, so every field below is set again for each row.
			if (convertView == null) {
				view = GameActivity.instance.inflate(GameActivity.getLayoutResourceID("getjar_item"));
			} else {
				view = convertView;
			}

			ImageView currencyImage = (ImageView) GameActivity.instance.findViewByName(view, "currency_image");
			TextView currencyAmount = (TextView) GameActivity.instance.findViewByName(view, "currency_amount");
			TextView getJarAmount = (TextView) GameActivity.instance.findViewByName(view, "getjar_amount");
			
			TextView currencyAmountOld = (TextView) GameActivity.instance.findViewByName(view, "currency_amount_old");
			ImageView strikethrough = (ImageView) GameActivity.instance.findViewByName(view, "strikethrough");
			
			Window.setCustomFontToAllTextViews(view);
			
			GetJarManager.PricePointGetJar pp = pricepoints.get(position);
			
			// A SALE_FACTOR of 1 or less means no sale, so the old amount and its strike line are
			// hidden.
			if (GetJarManager.PricePointGetJar.SALE_FACTOR <= 1)
			{
				currencyAmountOld.setVisibility(View.GONE);
				strikethrough.setVisibility(View.GONE);
			}
			else
			{
				currencyAmountOld.setVisibility(View.VISIBLE);
				strikethrough.setVisibility(View.VISIBLE);
			}

			// The currency is picked in the order diamonds, gold, cash, and only the first
			// positive amount is shown. With SALE_FACTOR 2 and 500 diamonds, the struck-through
			// amount is 500 / 2 = 250.
			if (pp.diamondsAmount > 0) {
				currencyImage.setImageResource(GameActivity.getDrawableResourceID("diamond"));
				
				currencyAmount.setText(F.numberFormat(pp.diamondsAmount, false));
				if (GetJarManager.PricePointGetJar.SALE_FACTOR > 1)
					currencyAmountOld.setText(F.numberFormat(pp.diamondsAmount / GetJarManager.PricePointGetJar.SALE_FACTOR, false));
			} else if (pp.goldAmount > 0) {
				currencyImage.setImageResource(GameActivity.getDrawableResourceID("gold"));
				
				currencyAmount.setText(F.numberFormat(pp.goldAmount, false));
				if (GetJarManager.PricePointGetJar.SALE_FACTOR > 1)
					currencyAmountOld.setText(F.numberFormat(pp.goldAmount / GetJarManager.PricePointGetJar.SALE_FACTOR, false));
			} else if (pp.cashAmount > 0) {
				currencyImage.setImageResource(GameActivity.getDrawableResourceID("cash"));
				
				currencyAmount.setText(F.numberFormat(pp.cashAmount, false));
				if (GetJarManager.PricePointGetJar.SALE_FACTOR > 1)
					currencyAmountOld.setText(F.numberFormat(pp.cashAmount / GetJarManager.PricePointGetJar.SALE_FACTOR, false));
			}
			
			// The price column shows getJarGoldPrice for every row, whatever currency the row
			// grants.
			getJarAmount.setText(F.numberFormat(pp.getJarGoldPrice, false));
			
			return view;
		}
	}

}
