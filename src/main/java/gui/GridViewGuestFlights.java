/*
 * Shows the traffic tower's waiting guest flights in a grid and lands the one the player taps.
 * attach copies the tower's flight list and gives the copy to GuestFlightsAdapter, which draws
 * each row. It also installs a click listener that reads the tapped flight back from that same
 * adapter copy. If a runway is free, the tap creates an airplane, starts its landing, removes the
 * flight from the tower list and closes the list window. dropCache detaches the listener and
 * drawables and clears the static view.
 */
package gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.soldarix.ciabasis.R;

import common.F;

import definitions.RewardDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.TextStrokeView;

import java.util.ArrayList;

import objects.GuestFlight;
import objects.GuestFlightFromFacebookFriend;
import objects.TrafficTower;

import vehicles.FriendAirplane;
import vehicles.GuestAirplane;

public class GridViewGuestFlights {
	/**
	 * The one grid currently bound; attach overwrites it and dropCache sets it back to null.
	 */
	private static GridView view;
	
	
	public static void dropCache() {
		if (view != null) {
			view.setOnItemClickListener(null);
			// The adapter is cleared only on this exact API level; on all others it stays attached
			// while the drawables are unbound.
			if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.HONEYCOMB) {	
				view.setAdapter(null);
			}
			Window.unbindDrawables(view);			
		}
		
		view = null;
	}
	
	public static void attach(Context context, GridView _view) {
		if (_view != null) {
			view = _view;			
			
			// The shallow copy keeps grid positions fixed when the tower's own list changes, for
			// example through the removal below.
			ArrayList<GuestFlight> flights = (ArrayList<GuestFlight>)TrafficTower.get().getFlights().clone();
			GuestFlightsAdapter adapter = new GuestFlightsAdapter(context, flights);
					
			view.setAdapter(adapter);
			
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					// The row's flight, from the copy the grid shows.
					ArrayList<GuestFlight> flights = ((GuestFlightsAdapter) parent.getAdapter()).flights;
					// The position indexes the adapter's copy, whose size getCount reports, so it
					// names the same flight the row drew.
					GuestFlight flight = flights.get(position);					
					
					if (flight != null) {
						// With no suitable runway free, the error shows the flight's minimum
						// runway level and the flight stays in the list.
						if (!flight.isRunwayFree()) {
							ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.no_runway_of_type_n_or_higher_available, flight.getMinimumRunwayLevel()));
						} else {
							
							// Friend flights become a FriendAirplane and others a GuestAirplane;
							// both branches then add, land, remove and close in the same order.
							if (flight instanceof GuestFlightFromFacebookFriend) {
								FriendAirplane plane = new FriendAirplane((GuestFlightFromFacebookFriend)flight);
								GameState.addAirplane(plane);
								plane.startLanding();
								// This removes the flight from the tower's list only; the
								// adapter's copy is unchanged, and the window closes right after.
								TrafficTower.removeFromGuestFlightList(flight);
								GuestFlightList.close();
							} else {
								GuestAirplane plane = new GuestAirplane(flight);
								GameState.addAirplane(plane);
								plane.startLanding();
								TrafficTower.removeFromGuestFlightList(flight);
								GuestFlightList.close();
							}
						}
					}
				}
			});
		}
	}
	
	public static class GuestFlightsAdapter extends BaseAdapter {	
		private ArrayList<GuestFlight> flights;
		/**
		 * Static, so the reward definition is looked up once and then shared by every adapter
		 * instance.
		 */
		private static RewardDefinition rewardDefinition;
		
		public GuestFlightsAdapter(Context context, ArrayList<GuestFlight> flights) {
			this.flights = flights;
		}

		@Override
		public int getCount() {
			return flights.size();
		}
	
		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not the flight; code needing the flight must index the
			// list itself.
			return Integer.valueOf(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, so both branches below set every visibility
			// explicitly; otherwise a row reused for another kind of flight would keep stale
			// widgets.
			View view = convertView;
			
			if (view == null) {
				view = Game.instance.inflate(R.layout.guestflight_item);				
			}
			
			ImageView image       	 			  = (ImageView)view.findViewById(R.id.guestflight_image);
			ImageView xpImage	      			  = (ImageView)view.findViewById(R.id.guestflight_xp_image);
			TextStrokeView title  	 			  = (TextStrokeView)view.findViewById(R.id.guestflight_title);
			TextStrokeView fuel   	 			  = (TextStrokeView)view.findViewById(R.id.guestflight_fuel_amount);
			TextStrokeView touristpoints 		  = (TextStrokeView)view.findViewById(R.id.guestflight_touristpoints_amount);
			TextStrokeView xp     				  = (TextStrokeView)view.findViewById(R.id.guestflight_amount_xp);
			ImageView fbview 					  = (ImageView)view.findViewById(R.id.profile_picture);
			View progressLayout					  = view.findViewById(R.id.progress_layout);
			
			Window.setCustomFontToAllTextViews(view);
				  
			GuestFlight flight = flights.get(position);
			
			if (flight instanceof GuestFlightFromFacebookFriend) {
				progressLayout.setVisibility(View.VISIBLE);
				fbview.setVisibility(View.VISIBLE);
				xp.setVisibility(View.GONE);
				xpImage.setVisibility(View.GONE);
				flight.setFacebookPicture(fbview);
				
				TextStrokeView reward_amount   	 = (TextStrokeView)view.findViewById(R.id.reward_amount);
				TextStrokeView reward_progress 	 = (TextStrokeView)view.findViewById(R.id.reward_progress);
				ProgressBar reward_progressbar	 = (ProgressBar)view.findViewById(R.id.progressbar);
			
				// Loaded lazily on the first friend flight drawn, and kept after that.
				if (rewardDefinition == null) {
					rewardDefinition = RewardDefinition.get("RECEIVE_PLANE_FROM_FRIEND");
				}
			
				// Used as a percentage against a bar maximum of 100; a value of 37, for example,
				// shows "37%" and fills 37 of 100.
				int progressPercentage = rewardDefinition.getProgressRelative(100L);
			
				reward_amount.setText(String.valueOf(rewardDefinition.getNextLevelDiamonds()));
				reward_progress.setText(progressPercentage + "%");
				reward_progressbar.setMax(100);
				reward_progressbar.setProgress(progressPercentage);
			} else {
				progressLayout.setVisibility(View.GONE);
				fbview.setVisibility(View.GONE);
				xp.setVisibility(View.VISIBLE);
				xpImage.setVisibility(View.VISIBLE);
			}
			
			fbview.setVisibility(flight instanceof GuestFlightFromFacebookFriend ? View.VISIBLE : View.GONE);
			image.setImageBitmap(flight.getBitmap());
			title.setText(flight.getName());
			touristpoints.setText(String.valueOf(flight.getTouristPointsCost()));
			// Fuel and XP go through F.numberFormat, while tourist points are shown as a plain
			// number.
			fuel.setText(F.numberFormat(flight.getFuelCost(), false));
			xp.setText(F.numberFormat(flight.getProfitXP(), false));			
			
			return view;
		}
	}
}
