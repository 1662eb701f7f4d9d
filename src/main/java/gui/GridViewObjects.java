/*
 * Builds the shop grid for one category and routes taps to airplane or construction windows.
 * attach collects the keys for sale in that category into the static KEYS list, and ObjectsAdapter
 * shows each key as one prerendered card image. getObjectBitmap renders the construction_option
 * layout off screen into a bitmap. The cache key holds the object, its shown cost, unlock level,
 * lock flag and sale flag. The bitmap is kept in CACHE, BITMAPS and the ResourceManager disk
 * cache. dropCache recycles the cached bitmaps, and attach calls it before binding a new grid.
 */
package gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.soldarix.ciabasis.R;

import common.F;

import definitions.ObjectDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.TextStrokeView;
import gui.component.TwoWayAdapterView;
import gui.component.TwoWayGridView;

import java.util.ArrayList;
import java.util.HashMap;

import managers.ApiManager;
import managers.ObjectManager;
import managers.ResourceManager;
import managers.WindowManager;

import objects.GridObject;

public class GridViewObjects {
	/**
	 * Category from the latest attach; the click listener reads it to decide whether taps open
	 * airplanes.
	 */
	private static ShopMenu.Type type;
	private static TwoWayGridView view;	
	/**
	 * Maps a cache key to its card bitmap, whether rendered here or loaded from the disk cache.
	 */
	private static HashMap<String, Bitmap> CACHE = new HashMap<String, Bitmap>();
	/**
	 * Holds only bitmaps rendered in getObjectBitmap, so that dropCache can recycle them.
	 */
	private static ArrayList<Bitmap> BITMAPS = new ArrayList<Bitmap>();
	/**
	 * Keys in display order; the click listener indexes it by grid position, while the adapter
	 * works from a clone.
	 */
	private static ArrayList<String> KEYS = new ArrayList<String>();
	
	
	public static void dropCache() {
		if (view != null) {
			view.setOnItemClickListener(null);
			
			if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.HONEYCOMB) {	
				view.setAdapter(null);
			}
			Window.unbindDrawables(view);			
		}
		
		view = null;
		
		if (CACHE != null) {
			for (String key : CACHE.keySet()) {
				if (CACHE.get(key) != null) {
					CACHE.get(key).recycle();
				}
			}
			CACHE.clear();
		}
		
		if (BITMAPS != null) {
			for (Bitmap bitmap : BITMAPS) {
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			BITMAPS.clear();
		}
	}

	public static void attach(Context context, TwoWayGridView _view, ShopMenu.Type _type) {
		if (_view != null) {
			// Recycles the previous cards first; getObjectBitmap checks isRecycled, so any
			// recycled entry is loaded or rendered again.
			dropCache();
			view = _view;
			
			if (KEYS == null) {
				KEYS = new ArrayList<String>();
			}
			KEYS.clear();
						
			type = _type;
						
			// Each category keeps its definition order and keeps only keys for sale; any other
			// type leaves KEYS empty and the grid shows nothing.
			if (type == ShopMenu.Type.AIRPLANE) {
				for (int i = 0; i < GridObject.AIRPLANE.length; i++) {
					if (ObjectManager.isAvailableForSale(GridObject.AIRPLANE[i])) {
						KEYS.add(GridObject.AIRPLANE[i]);
					}
				}				
			} else if (type == ShopMenu.Type.AIRPORT) {
				for (int i = 0; i < GridObject.AIRPORT.length; i++) {
					if (ObjectManager.isAvailableForSale(GridObject.AIRPORT[i])) {
						KEYS.add(GridObject.AIRPORT[i]);
					}
				}
			} else if (type == ShopMenu.Type.HOUSES) {
				for (int i = 0; i < GridObject.HOUSE.length; i++) {
					if (ObjectManager.isAvailableForSale(GridObject.HOUSE[i])) {
						KEYS.add(GridObject.HOUSE[i]);
					}
				}
			} else if (type == ShopMenu.Type.ACCOMODATIONS) {
				for (int i = 0; i < GridObject.ACCOMODATION.length; i++) {
					if (ObjectManager.isAvailableForSale(GridObject.ACCOMODATION[i])) {
						KEYS.add(GridObject.ACCOMODATION[i]);
					}
				}
			} else if (type == ShopMenu.Type.ATTRACTIONS) {
				for (int i = 0; i < GridObject.ATTRACTION.length; i++) {
					if (ObjectManager.isAvailableForSale(GridObject.ATTRACTION[i])) {
						KEYS.add(GridObject.ATTRACTION[i]);
					}
				}
			} else if (type == ShopMenu.Type.DECORATIONS) {
				for (int i = 0; i < GridObject.DECORATION.length; i++) {
					if (ObjectManager.isAvailableForSale(GridObject.DECORATION[i])) {
						KEYS.add(GridObject.DECORATION[i]);
					}
				}
			} else if (type == ShopMenu.Type.LANDMARK) {
				for (String key : GridObject.LANDMARK) {
					// Landmarks are also listed only while the player owns none of that kind.
					if (ObjectManager.isAvailableForSale(key) && GameState.countFacilities(key) <= 0) {
						KEYS.add(key);
					}
				}
			}
			
			// The adapter and listener see the same order until the next attach clears KEYS.
			ArrayList<String> keyList = (ArrayList<String>)KEYS.clone();
			ObjectsAdapter adapter = new ObjectsAdapter(keyList);
			view.setAdapter(adapter);			
			view.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {				
				@Override
				public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
					// Taps count as airplane taps if this grid is airplanes, if the BuyAirplane
					// window is open, or if the focused ShopMenu is on its airplane tab.
					boolean showAirplanes = false;
					
					if (GridViewObjects.type == ShopMenu.Type.AIRPLANE) {
						showAirplanes = true;
					} else if (BuyAirplane.isOpen()) {
						showAirplanes = true;
					} else if (WindowManager.hasFocus(ShopMenu.class.getName()) && ShopMenu.getActiveType() == ShopMenu.Type.AIRPLANE) {
						showAirplanes = true;
					}
					
					if (showAirplanes) {
						// AIRPLANES
						String key = KEYS.get(position);
						// A locked airplane does nothing on tap, with no message.
						if (key != null && !ObjectManager.isLocked(key)) {
							Airplane.open(key);
						}						
					} else if (WindowManager.hasFocus(ShopMenu.class.getName())) {
						// Everything else than airplanes
						String key = KEYS.get(position);
						// Other objects are handled only while ShopMenu has focus; otherwise the
						// tap is ignored.
						if (key != null) {
							int bronzeMedals = ObjectManager.bronzeMedalsNeededToBuild(key);
							int silverMedals = ObjectManager.silverMedalsNeededToBuild(key);
							int goldMedals = ObjectManager.goldMedalsNeededToBuild(key);	
							
							// Medals are checked bronze, then silver, then gold; the first
							// shortfall shows a message whose first argument is the missing count,
							// e.g. 8 needed and 3 held gives 5.
							if (bronzeMedals > 0 && bronzeMedals > GameState.getAmountBronzeMedals()) {
								Tutorial.showSimple(Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.not_enough_bronze_stars), 
										GameActivity.instance.getResources().getString(R.string.not_enough_bronze_stars_how_to_receive, (bronzeMedals - GameState.getAmountBronzeMedals()), 5));
							} else if (silverMedals > 0 && silverMedals > GameState.getAmountSilverMedals()) {
								Tutorial.showSimple(Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.not_enough_silver_stars), 
										GameActivity.instance.getResources().getString(R.string.not_enough_silver_stars_how_to_receive, (silverMedals - GameState.getAmountSilverMedals()), 15));
							} else if (goldMedals > 0 && goldMedals > GameState.getAmountGoldMedals()) {
								Tutorial.showSimple(Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.not_enough_gold_stars), 
										GameActivity.instance.getResources().getString(R.string.not_enough_gold_stars_how_to_receive, (goldMedals - GameState.getAmountGoldMedals()), 30));
							} else {
								// Enough medals but still locked: nothing opens.
								if (!ObjectManager.isLocked(key)) {
									ConstructionOption.open(key);
								}
							}
						}
					}
				}
			});			
		}
	}
		
	public static class ObjectsAdapter extends BaseAdapter {				
		private ArrayList<String> keys;
	
		public ObjectsAdapter(ArrayList<String> keys) {
			this.keys = keys;
		}
		
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
	
		@Override
		public int getCount() {
			return keys.size();
		}
	
		@Override
		public Object getItem(int position) {
			return Integer.valueOf(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell is a plain ImageView showing the whole card bitmap, reused when the grid
			// recycles it.
			ImageView view;
			
			if (convertView == null) {				
				view = new ImageView(Game.instance);
			} else {
				view = (ImageView)convertView;
			}
			
			Bitmap bitmap = getObjectBitmap(keys.get(position));			
			view.setImageBitmap(bitmap);
			
			return view;
		}
	}
	
	private static Bitmap getObjectBitmap(String key) {  
		// Each construction cost is read as a long, with 0 passed as the fallback.
		long cDiamonds = F.toLong(ObjectDefinition.getProperty(key, "constructionDiamonds"), 0);
		long cGold = F.toLong(ObjectDefinition.getProperty(key, "constructionGold"), 0);
		long cCash = F.toLong(ObjectDefinition.getProperty(key, "constructionCash"), 0);
		
		int bronzeMedals = ObjectManager.bronzeMedalsNeededToBuild(key);
		int silverMedals = ObjectManager.silverMedalsNeededToBuild(key);
		int goldMedals = ObjectManager.goldMedalsNeededToBuild(key);
		
		// A cash-priced object at its facility limit switches to the gold price that
		// getGoldCostWhenMaximumReached returns.
		if (cCash > 0) {
			if (ObjectManager.maximumFacilitiesReached(key)) {
				cCash = 0;
				cGold = ObjectManager.getGoldCostWhenMaximumReached(key);
			}
		}
		boolean onSale = ApiManager.isItemOnSale(key);
		
		// Later checks override earlier ones, so the label's priority is diamonds, gold, gold
		// medals, silver, bronze, then cash; 500 cash with 2 silver medals gives "2silverMedals".
		String cost = cCash + "cash";

		if (bronzeMedals > 0)
			cost = bronzeMedals + "bronzeMedals";
		if (silverMedals > 0)
			cost = silverMedals + "silverMedals";
		if (goldMedals > 0)
			cost = goldMedals + "goldMedals";
		if (cGold > 0)
			cost = cGold + "gold";
		if (cDiamonds > 0)
			cost = cDiamonds + "diamonds";
		
		int unlockLevel = ObjectManager.getUnlockLevel(key);
		boolean locked = ObjectManager.isLocked(key);
		
		// get bitmap from cache
		String cacheKey = String.format("%s-%s-%d-%d-%d", key, cost, unlockLevel, (locked ? 1 : 0), (onSale ? 1 : 0));
		// For key "A" costing "300cash" at level 4, unlocked and on sale, the key is
		// "A-300cash-4-0-1"; a change in any of these parts gives a new key, so a stale card is
		// not reused.
		Bitmap bitmap = CACHE.get(cacheKey);

		// Lookup order is memory, then disk, then rendering from scratch.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = ResourceManager.getBitmapFromDiskCache(cacheKey);
        	
        	if (bitmap == null || bitmap.isRecycled()) {        		
        		final View view = Game.instance.inflate(R.layout.construction_option);
			    View back				  = view.findViewById(R.id.building_background);
				TextStrokeView title  	  = (TextStrokeView)view.findViewById(R.id.building_title);
				TextStrokeView cValue  	  = (TextStrokeView)view.findViewById(R.id.building_currency_value);
				ImageView currencyImage	  = (ImageView)view.findViewById(R.id.building_currency_image);
				ImageView preview		  = (ImageView)view.findViewById(R.id.building_preview);
				ImageView lock			  = (ImageView)view.findViewById(R.id.building_lock);
				ImageView sale            = (ImageView)view.findViewById(R.id.building_sale);
				
				title.setText(ObjectDefinition.getProperty(key, "name"));
				
				if (onSale) {
					sale.setImageResource(R.drawable.sale25);
				} else {
					sale.setImageResource(R.drawable.transparent);
				}
				
				// Locked card: gray background and preview with the lock icon, showing the first
				// medal requirement, or else the unlock level as text.
				if (locked) {
				    back.setBackgroundResource(R.drawable.buildingoption_back_gray);			
					
					lock.setImageResource(R.drawable.building_locked);				
					preview.setImageBitmap(ObjectManager.getGrayPreviewBitmap(key));
					if (bronzeMedals > 0) {
						currencyImage.setImageResource(R.drawable.medal_bronze_small);	
						cValue.setText(String.valueOf(bronzeMedals));
					} else if (silverMedals > 0) {
						currencyImage.setImageResource(R.drawable.medal_silver_small);
						cValue.setText(String.valueOf(silverMedals));
					} else if (goldMedals > 0) {
						currencyImage.setImageResource(R.drawable.medal_gold_small);
						cValue.setText(String.valueOf(goldMedals));
					} else {		
						currencyImage.setImageBitmap(null);
						cValue.setText(GameActivity.instance.getResources().getString(R.string.level) + " " + unlockLevel);
					}					
				} else {
				    back.setBackgroundResource(R.drawable.buildingoption_back);
				    
					preview.setImageBitmap(ObjectManager.getPreviewBitmap(key));
					lock.setImageBitmap(null);
				
					// Unlocked card: the price icon is chosen with the facility-limit gold first,
					// then medals, diamonds, cash and gold, and "free" when all are zero.
					if (ObjectManager.maximumFacilitiesReached(key)) {
						currencyImage.setVisibility(View.VISIBLE);
						currencyImage.setImageResource(R.drawable.gold_small);
						cValue.setText(String.valueOf(ObjectManager.getGoldCostWhenMaximumReached(key)));
					} else if (bronzeMedals > 0) {
						currencyImage.setImageResource(R.drawable.medal_bronze_small);	
						cValue.setText(String.valueOf(bronzeMedals));
					} else if (silverMedals > 0) {
						currencyImage.setImageResource(R.drawable.medal_silver_small);
						cValue.setText(String.valueOf(silverMedals));
					} else if (goldMedals > 0) {
						currencyImage.setImageResource(R.drawable.medal_gold_small);
						cValue.setText(String.valueOf(goldMedals));
					} else if (cDiamonds > 0) {
						currencyImage.setImageResource(R.drawable.diamond_small);
						cValue.setText(String.valueOf(cDiamonds));
					} else if (cCash > 0) {
						currencyImage.setVisibility(View.VISIBLE);
						currencyImage.setImageResource(R.drawable.cash_small);
						cValue.setText(F.numberFormat(cCash, false));
					} else if (cGold > 0) {
						currencyImage.setVisibility(View.VISIBLE);
						currencyImage.setImageResource(R.drawable.gold_small);
						cValue.setText(String.valueOf(cGold));
					} else {
						currencyImage.setVisibility(View.GONE);
						cValue.setText(GameActivity.instance.getResources().getString(R.string.free));
					}
				}

				// currency image and value are always shown
				currencyImage.setVisibility(View.VISIBLE);
				// Both widgets end up visible after either branch, including the free case that
				// set the icon GONE above.
				cValue.setVisibility(View.VISIBLE);
				
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));			
				// Measuring with UNSPECIFIED gives the layout its natural size; the bitmap gets
				// that size, and the view is laid out and drawn into it.
				view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));		
	
				bitmap = F.createTransparentImage(view.getMeasuredWidth(), view.getMeasuredHeight());			
				view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
				view.draw(new Canvas(bitmap));		
							
				// Freshly rendered cards go into all three stores; the disk cache gets a copy for
				// later sessions.
				CACHE.put(cacheKey, bitmap);
				BITMAPS.add(bitmap);
								
				ResourceManager.addToBitmapDiskCache(cacheKey, bitmap);	
        	} else {
        		// Bitmaps loaded from disk go only into CACHE, not BITMAPS.
        		CACHE.put(cacheKey, bitmap);
        	}
		}
		
		return bitmap;
	}
}
