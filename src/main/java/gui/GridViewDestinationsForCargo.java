/*
 * Renders each cargo destination row for one airplane into a bitmap and feeds those bitmaps to a
 * ListView. attach() drops the previous cache, loads the destination list and installs the adapter
 * and CargoDestinationClickListener. The adapter asks getDestinationBitmap() for each row, which
 * looks in the memory map, then in the disk cache, and only otherwise inflates the row layout,
 * fills it and draws it off-screen. The static destinations list, list view and cache are shared
 * by all of these, and dropCache() releases them together.
 */
package gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.soldarix.ciabasis.R;

import common.F;

import engine.GameActivity;

import game.Game;

import gui.component.TextStrokeView;

import java.util.ArrayList;
import java.util.HashMap;

import managers.ObjectManager;
import managers.ResourceManager;

import objects.DestinationForCargo;

import vehicles.Airplane;

/**
 * The rows of the cargo destination list, rendered to bitmaps like GridViewDestinationsForPassengers.
 */
public class GridViewDestinationsForCargo {

	/**
	 * The destinations in row order; CargoDestinationClickListener reads them by position. Null
	 * after dropCache().
	 */
	static ArrayList<DestinationForCargo> destinations;
	
	/**
	 * The list attached last, kept so dropCache() can detach its listener and release its
	 * drawables.
	 */
	private static ListView view;
	
	/**
	 * Row bitmaps by cache key, filled by getDestinationBitmap() and emptied only by dropCache().
	 */
	private static HashMap<String, Bitmap> CACHE = new HashMap<String, Bitmap>();
	
	/**
	 * Recycles every cached bitmap. Bitmaps returned earlier must not be drawn after this runs.
	 */
	public static void dropCache() {
		
		if(view != null) {
			// Detached so the list no longer reaches the listener built for the previous plane.
			view.setOnItemClickListener(null);
			// Adapter views keep their rows, so only backgrounds are released here.
			Window.unbindDrawables(view);
		}
		
		view = null;
		destinations = null;
		
		// Null entries are skipped; every other bitmap is recycled before the map is emptied.
		for(String key: CACHE.keySet()) {
			if(CACHE.get(key) != null)
				CACHE.get(key).recycle();
		}
		// Cleared after recycling so no recycled bitmap stays reachable through the map.
		CACHE.clear();
	}
	
	public static void attach(Context context, ListView _view, Airplane plane) {

		// Dropping first recycles the bitmaps rendered for the previous plane.
		dropCache();
		
		// Loaded even when _view is null, so the adapter and the click listener always read the
		// current list.
		destinations = DestinationForCargo.getList();
		
		if(_view != null) {
			view = _view;
			view.setAdapter(new DestinationsAdapter(context, plane));
			view.setOnItemClickListener(new CargoDestinationClickListener(plane));
		}
	}
	
	static class DestinationsAdapter extends BaseAdapter {

		private Airplane plane;
		private Context context;
		
		DestinationsAdapter(Context context, Airplane plane) {
			this.plane = plane;
			this.context = context;
		}
		
		@Override
		public int getCount() {
			// Zero rows once dropCache() has nulled the list, so a list still holding this adapter
			// draws nothing.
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
			// Rows reuse recycled ImageViews, and only the bitmap changes.
			ImageView view = convertView == null ? new ImageView(context) : (ImageView) convertView;
			view.setImageBitmap(getDestinationBitmap(destinations.get(position), plane));
			return view;
		}
	}
	
	private static Bitmap getDestinationBitmap(DestinationForCargo destination, Airplane plane) {

		// The key tells locked and unlocked apart, so a row unlocked with gold is drawn again.
		String cacheKey;
		// Example: a locked destination with key K uses "K_locked" for every plane; unlocked with
		// plane key P it uses "K-P", since the fuel figure and the size check depend on the plane.
		if(!destination.isUnlocked())
			cacheKey = destination.getKey() + "_locked";
		else
			cacheKey = destination.getKey() + "-" + plane.getKey();
		
		Bitmap bitmap = CACHE.get(cacheKey);
		// A recycled bitmap in either cache is treated as absent and drawn again.
		if(bitmap != null && !bitmap.isRecycled())
			return bitmap;

		bitmap = ResourceManager.getBitmapFromDiskCache(cacheKey);
		if(bitmap != null && !bitmap.isRecycled()) {
			CACHE.put(cacheKey, bitmap);
			return bitmap;
		}
		
		View view = Game.instance.inflate(R.layout.destination_item_for_cargo);
		
		ImageView image = (ImageView) view.findViewById(R.id.destination_image);
		ImageView lock = (ImageView) view.findViewById(R.id.destination_image_lock);
		View cost = view.findViewById(R.id.destination_cost);
		View profit = view.findViewById(R.id.destination_profit);
		TextStrokeView title = (TextStrokeView) view.findViewById(R.id.destination_title);
		TextStrokeView unlock = (TextStrokeView) view.findViewById(R.id.destination_unlocklevel);
		TextStrokeView fuel = (TextStrokeView) view.findViewById(R.id.destination_fuel_amount);
		TextStrokeView cargo = (TextStrokeView) view.findViewById(R.id.destination_cargo_amount);
		TextStrokeView time = (TextStrokeView) view.findViewById(R.id.destination_time_amount);
		TextStrokeView cash = (TextStrokeView) view.findViewById(R.id.destination_amount_cash);
		TextStrokeView xp = (TextStrokeView) view.findViewById(R.id.destination_amount_xp);
		
		// A locked destination shows its unlock price, a plane too small says so; both hide cost
		// and profit.
		boolean locked = !destination.isUnlocked();
		boolean needBiggerPlane = !destination.airplaneIsBigEnough(plane);
		
		title.setText(destination.getName());
		image.setImageBitmap(ObjectManager.getBitmapSkipCache(destination.getKey()));
		lock.setVisibility(locked ? View.VISIBLE : View.GONE);
		// Example: unlocked but with a plane too small, cost and profit are hidden and the unlock
		// text shows the need-bigger-airplane message instead.
		cost.setVisibility(locked || needBiggerPlane ? View.GONE : View.VISIBLE);
		profit.setVisibility(locked || needBiggerPlane ? View.GONE : View.VISIBLE);
		unlock.setVisibility(locked || needBiggerPlane ? View.VISIBLE : View.GONE);
		
		if(locked)
			unlock.setText(GameActivity.instance.getResources().getString(R.string.unlock_cargo_destination, destination.getGoldCostToUnlock()));
		else if(needBiggerPlane)
			unlock.setText(GameActivity.instance.getResources().getString(R.string.need_bigger_airplane));
		
		cargo.setText(F.numberFormat(destination.getCargoCost(), false));
		time.setText(F.timeFormat(destination.getFlightTimeSeconds()));
		fuel.setText(F.numberFormat(destination.getFuelCost(plane), false));
		cash.setText(F.numberFormat(destination.getProfitCash(), false));
		xp.setText(F.numberFormat(destination.getProfitXP(), false));
		
		// Measured at its natural size, then drawn off-screen.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// UNSPECIFIED lets the row take its full natural width and height, as it has no parent to
		// constrain it.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		bitmap = F.createTransparentImage(view.getMeasuredWidth(), view.getMeasuredHeight());
		
		// The layout pass gives the children their positions; without it the draw below would
		// produce an empty image.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.draw(new Canvas(bitmap));
		
		// Stored in both caches, so after a later dropCache() the row can be read back from disk
		// instead of being drawn again.
		ResourceManager.addToBitmapDiskCache(cacheKey, bitmap);
		CACHE.put(cacheKey, bitmap);
		
		return bitmap;
	}
}
