/*
 * Fills a destination list for passenger flights and handles taps on it. Each row is a single
 * image: a destination layout is inflated, filled in for the given airplane, drawn into a bitmap
 * and stored in memory and in the disk cache of ResourceManager, so later rows with the same state
 * skip inflation. attach always starts by dropping the previous list, listener and cached bitmaps.
 * A tap checks, in order, unlock level, airplane size, fuel and passengers before assigning the
 * destination to the airplane.
 */
package gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.soldarix.ciabasis.R;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.TextStrokeView;

import java.util.ArrayList;
import java.util.HashMap;

import managers.ObjectManager;
import managers.ResourceManager;
import managers.WindowManager;

import objects.DestinationForPassengers;

import vehicles.Airplane;

public class GridViewDestinationsForPassengers {

	/**
	 * Destination names read in attach; the adapter and the click listener both index into it by
	 * row position. It is null after dropCache.
	 */
	private static ArrayList<String> destinations;
	
	/**
	 * The list currently attached; it is kept so dropCache can detach it.
	 */
	private static ListView view;
	
	/**
	 * In-memory bitmaps keyed by the cache key from getDestinationBitmap; dropCache recycles and
	 * clears them.
	 */
	private static HashMap<String, Bitmap> CACHE = new HashMap<String, Bitmap>();
	
	public static void dropCache() {
		
		if(view != null) {

			view.setOnItemClickListener(null);
			
			// Only on the Honeycomb API level is the adapter also removed before the drawables are
			// unbound.
			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB)
				view.setAdapter(null);
			
			Window.unbindDrawables(view);
		}
		
		view = null;
		destinations = null;
		
		if(CACHE != null) {
			
			// Each cached bitmap is recycled before the map is cleared, so their memory is freed
			// even if other views still hold them.
			for(String key: CACHE.keySet()) {
				
				if(CACHE.get(key) != null)				
					CACHE.get(key).recycle();
			}
			
			CACHE.clear();
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void attach(Context context, ListView _view, final Airplane plane) {

		// The old list is detached and its bitmaps recycled before the new names are loaded.
		dropCache();
		
		// The names are loaded even when no view is given; only the adapter and listener depend on
		// the view.
		destinations = DestinationForPassengers.getListOfNames();
		
		if(_view != null) {
			
			view = _view;
			
			DestinationsAdapter adapter = new DestinationsAdapter(context, plane);
			
			view.setAdapter(adapter);
			
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					
					if(WindowManager.hasFocus(DestinationListForPassengers.class.getName())) {

						// A new destination object is built from the tapped name on each tap.
						DestinationForPassengers destination = new DestinationForPassengers(destinations.get(position));
						
						if(!destination.isUnlocked()) {

							// A locked passenger destination only shows its unlock level; unlike
							// cargo, no gold unlock is offered here.
							ErrorMessage.show(GameActivity.instance.getResources().getString(
									R.string.will_be_unlocked_at, destination.getUnlockLevel()));
						}
						else {
							
							if(!destination.airplaneIsBigEnough(plane)) {
								ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.airplane_cant_handle_that_many_passengers));
							}
							else {
								
								// Only the fuel shortfall is requested from Exchange, for example
								// cost 80 minus 50 in stock gives 30.
								if(destination.getFuelCost(plane) > GameState.getAmountFuel())
									Exchange.show(Exchange.Currency.FUEL, destination.getFuelCost(plane) - GameState.getAmountFuel());
								else {
									
									if(destination.passengersNeeded() > 0)
										Exchange.showPassengersNeeded(destination);
									else {

										// The windows close only when setDestination returns true.
										if(plane.setDestination(destination)) {
											
											Hangar.close();
											DestinationListForPassengers.close();
											WindowManager.closeAll();
										}
									}
								}
							}
						}
					}
				}
			});
		}
	}
	
	public static class DestinationsAdapter extends BaseAdapter {

		private Airplane plane;
		private Context context;
		
		public DestinationsAdapter(Context context, Airplane plane) {

			this.plane = plane;
			this.context = context;
		}
		
		@Override
		public int getCount() {
			// Returns 0 after dropCache has cleared the names, so the list shows no rows instead
			// of reading a null list.
			return destinations == null ? 0 : destinations.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView view;
			
			// Each row is a plain ImageView; the whole destination card is drawn into the bitmap
			// set on it.
			if(convertView == null) {
				
				view = new ImageView(context);
			}
			else {

				view = (ImageView) convertView;
			}

			DestinationForPassengers destination = new DestinationForPassengers(destinations.get(position));
			
			Bitmap bitmap = getDestinationBitmap(destination, plane);
			
			view.setImageBitmap(bitmap);
			
			return view;
		}
	}
	
	/**
	 * Helper function to reduce the amount of expensive inflate calls. It also adds the view caching
	 */
	private static Bitmap getDestinationBitmap(DestinationForPassengers destination, Airplane plane) {

		String cacheKey;
		
		// A locked card does not depend on the airplane, so its key is the destination key plus
		// "_locked". An unlocked card includes the airplane key and the completed count:
		// destination "d1", airplane "p2" and 3 completed flights give "d1-p2-3".
		if(!destination.isUnlocked())
			cacheKey = destination.getKey() + "_locked";
		else
			cacheKey = String.format("%s-%s-%d", destination.getKey(), plane.getKey(), destination.getAmountCompleted());
		
		Bitmap bitmap = CACHE.get(cacheKey);
		
		// Lookup order is memory, then disk, then a fresh render; a recycled bitmap counts as a
		// miss.
		if(bitmap != null && !bitmap.isRecycled()) {

			return bitmap;
		}
		else {

			bitmap = ResourceManager.getBitmapFromDiskCache(cacheKey);
			
			if(bitmap != null && !bitmap.isRecycled()) {

				// A disk hit is also put into memory so the next lookup skips the disk.
				CACHE.put(cacheKey, bitmap);
				return bitmap;
			}
		}
		
		View view = Game.instance.inflate(R.layout.destination_item_for_passengers);
		
		ImageView image = (ImageView) view.findViewById(R.id.destination_image);
		View cost = view.findViewById(R.id.destination_cost);
		View profit = view.findViewById(R.id.destination_profit);
		ImageView lock = (ImageView) view.findViewById(R.id.destination_image_lock);
		ImageView bronze = (ImageView) view.findViewById(R.id.medal_bronze_image);
		ImageView silver = (ImageView) view.findViewById(R.id.medal_silver_image);
		ImageView gold = (ImageView) view.findViewById(R.id.medal_gold_image);
		TextStrokeView title = (TextStrokeView) view.findViewById(R.id.destination_title);
		TextStrokeView unlocklevel = (TextStrokeView) view.findViewById(R.id.destination_unlocklevel);
		TextStrokeView fuel = (TextStrokeView) view.findViewById(R.id.destination_fuel_amount);
		TextStrokeView passengers = (TextStrokeView) view.findViewById(R.id.destination_passengers_amount);
		TextStrokeView time = (TextStrokeView) view.findViewById(R.id.destination_time_amount);
		TextStrokeView cash = (TextStrokeView) view.findViewById(R.id.destination_amount_cash);
		TextStrokeView xp = (TextStrokeView) view.findViewById(R.id.destination_amount_xp);

		ImageView completedImage = (ImageView) view.findViewById(R.id.flights_completed_image);
		TextStrokeView completedAmount = (TextStrokeView) view.findViewById(R.id.flights_completed_text);
		// The completed-flights badge reads, for example, "3x", and is hidden when no flight has
		// been completed.
		int completed = destination.getAmountCompleted();
		if (completed > 0)
		{
			completedImage.setVisibility(View.VISIBLE);
			completedAmount.setVisibility(View.VISIBLE);
			
			completedAmount.setText(String.valueOf(completed) + "x");
		}
		else
		{
			completedImage.setVisibility(View.GONE);
			completedAmount.setVisibility(View.GONE);
		}
		
		boolean locked = !destination.isUnlocked();
		boolean needBiggerPlane = !destination.airplaneIsBigEnough(plane);
		
		title.setText(destination.getName());
		image.setImageBitmap(ObjectManager.getBitmapSkipCache(destination.getKey()));
		// Cost and profit are hidden when the destination is locked or the airplane is too small;
		// the unlock-level text is shown in their place.
		cost.setVisibility(locked || needBiggerPlane ? View.GONE : View.VISIBLE);
		profit.setVisibility(locked || needBiggerPlane ? View.GONE : View.VISIBLE);
		lock.setVisibility(locked ? View.VISIBLE : View.GONE);
		unlocklevel.setVisibility(locked || needBiggerPlane ? View.VISIBLE : View.GONE);
		
		// The locked message takes precedence over the bigger-airplane message when both apply.
		if(locked)
			unlocklevel.setText(GameActivity.instance.getResources().getString(R.string.unlocked_at, destination.getUnlockLevel()));
		else if(needBiggerPlane)
			unlocklevel.setText(GameActivity.instance.getResources().getString(R.string.need_bigger_airplane));
		
		passengers.setText(String.valueOf(destination.getPassengers()));
		time.setText(F.timeFormat(destination.getFlightTimeSeconds()));

		fuel.setText(F.numberFormat(destination.getFuelCost(plane), false));
		cash.setText(F.numberFormat(destination.getProfitCash(), false));
		xp.setText(F.numberFormat(destination.getProfitXP(), false));
		
		bronze.setVisibility(destination.hasBronzeMedal() ? View.VISIBLE : View.GONE);
		// Medals show cumulatively: silver needs bronze as well, and gold needs all three.
		silver.setVisibility(destination.hasBronzeMedal() && destination.hasSilverMedal() ? View.VISIBLE : View.GONE);
		gold.setVisibility(destination.hasBronzeMedal() && destination.hasSilverMedal() && destination.hasGoldMedal() ? View.VISIBLE : View.GONE);
		
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measuring with UNSPECIFIED lets the detached view take its natural size, which then
		// sizes the bitmap.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		bitmap = F.createTransparentImage(view.getMeasuredWidth(), view.getMeasuredHeight());
		
		// Layout must run after measuring and before drawing, or the view draws with zero size.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.draw(new Canvas(bitmap));
		
		// The rendered bitmap goes into both caches under the same key, so the next lookup returns
		// it without inflating.
		ResourceManager.addToBitmapDiskCache(cacheKey, bitmap);
		CACHE.put(cacheKey, bitmap);
		
		return bitmap;
	}
}
