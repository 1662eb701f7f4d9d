/*
 * Shows one window for a single hangar building. open() stores the hangar in a static field,
 * creates and inflates the window on first use, then calls update() before show(). update() fills
 * the views from the hangar's airplane state and reschedules itself every 500 ms through reload()
 * while the window stays open. The layout shown is one of several: empty, repairing, broken, ready
 * in hangar, on a flight, or other. The static instance, the hangar and the cached preview bitmaps
 * are shared by all listeners and refreshes, and hide() resets them together.
 */
package gui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import managers.DataManager;
import managers.ObjectManager;
import managers.WindowManager;

import objects.Runway;

import vehicles.OwnAirplane;

public class Hangar extends Window {
	/**
	 * Views
	 */
	private View view, airplane, airplaneOptions, airplaneTitle, airplaneTimer;
	
	private TextView hangarTitle, airplaneTitleText, airplaneTimerText;
	
	private ImageView hangarPreview, airplaneTitleImage, airplaneTimerImage, airplanePreview, sellButton, flyButton, close; 
	
	private Button hangarDemolish, buyPlane, action;
	
	/**
	 * Bitmaps
	 */
	private Bitmap hangarPreviewBitmap, airplanePreviewBitmap;
	
	/**
	 * Instance
	 */
	private static Hangar instance;
	
	/**
	 * Runtime vars
	 */
	private static objects.Hangar hangar;
	
	/**
	 * Constructor
	 */
	private Hangar() {
		// The constructor is private, so windows are only created through checkInstance(), which
		// keeps at most one static instance alive until hide() clears it.
		super(R.layout.hangar);
	}

    /**
     * Open/close shortcuts
     * @param _hangar
     */
	public static void open(objects.Hangar _hangar) {
		// The call is ignored when the window is already visible or no hangar is given. The hangar
		// must be stored before update(), because update() returns early on a null hangar.
		// update() runs before show() so the views are filled when the window first appears.
		if (isOpen() == false && _hangar != null) {
			checkInstance();
			
			hangar = _hangar;
			instance.update();
			instance.show();
		}
	}
	
	/**
	 * Close
	 */
	public static void close() {
		// Closing without an open instance does nothing.
		if (instance != null) {
			instance.hide();
		}
	}
	
	/**
	 * Hide
	 */
	public void hide() {
		// hide CIA guide if it is shown
		CiaGuide.close();
		
		// Static state is cleared after the parent hide. A null instance stops the pending
		// reload() runnable from rescheduling, and a null hangar makes any stray update() return
		// early.
		super.hide();
		
		// set references to null
		instance = null;
		
		hangar = null;
		
		// The bitmaps are dropped here, not recycled. update() only loads a preview when its field
		// is null, so without this a window reopened for another hangar would keep showing the old
		// previews.
		hangarPreviewBitmap = null;
		airplanePreviewBitmap = null;
	}
	
	/**
	 * Set or generate a new instance
	 */
	public static void checkInstance() {
		// The same inflated instance is reused on every open() until hide() sets it back to null.
		if (instance == null) {
			instance = new Hangar();
			instance.inflate();
		}
	}

    /**
     * Determine if the window is already open
     * @return
     */
	public static boolean isOpen() {
		// Both checks are needed: a non-null instance whose window the WindowManager does not
		// report as visible counts as closed.
		return instance != null && WindowManager.isVisible(Hangar.class.getName());
	}
	
	/**
	 * Get all needed elements
	 */
	public void getElements() {
		view = getView();
		
		airplane = view.findViewById(R.id.airplane);
		airplaneOptions = view.findViewById(R.id.airplane_options);
		airplaneTitle = view.findViewById(R.id.airplane_title);
		airplaneTimer = view.findViewById(R.id.airplane_timer);

		hangarPreview = (ImageView) view.findViewById(R.id.hangar_preview);
		airplaneTitleImage = (ImageView) view.findViewById(R.id.airplane_title_image);
		airplaneTimerImage = (ImageView) view.findViewById(R.id.airplane_timer_image);
		
		airplanePreview = (ImageView) view.findViewById(R.id.airplane_preview);

		// This Button is the project's gui.component.Button, so the view behind this id must be
		// that type or the cast fails.
		hangarDemolish = (Button) view.findViewById(R.id.button_destroy);

		flyButton = (ImageView) view.findViewById(R.id.airplane_fly);
		sellButton = (ImageView) view.findViewById(R.id.airplane_sell);

		hangarTitle = (TextView) view.findViewById(R.id.hangar_title);
		airplaneTitleText = (TextView) view.findViewById(R.id.airplane_title_text);
		airplaneTimerText = (TextView) view.findViewById(R.id.airplane_timer_value);
		
		buyPlane = (Button) view.findViewById(R.id.button_buy_plane);
		action = (Button) view.findViewById(R.id.button_action);

		close = (ImageView) view.findViewById(R.id.hangar_close);
	}
	
	/**
	 * Add listeners
	 */
	public void addListeners() {
		// Each listener first checks focus, so clicks are ignored while another window, such as a
		// dialog, is on top.
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// ensure window has focus
				if (hasFocus() == false) return;

				hide();
			}
		});
		
		hangarDemolish.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// ensure window has focus
				if (hasFocus() == false) return;

				// Demolishing is refused while an airplane is parked. Otherwise a confirmation
				// dialog performs the demolish.
				if (hangar.getAirplane() != null) {
					ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.cant_destroy_hangar));
				}
				else {
					// show Dialog with confirmation
					Dialog.setTitle(GameActivity.instance.getResources().getString(R.string.destroy_building_confirm));
					Dialog.setOkListener(new OnClickListener() {
						public void onClick(View v) {
							// ensure window has focus
							if (WindowManager.hasFocus(Dialog.class.getName()) == false) return;
							
							// mayDemolish() is checked at confirm time rather than when the dialog
							// opens. On success, demolishing starts and every window, including
							// the dialog, is closed.
							if (hangar.mayDemolish() == false) {
								ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.object_cant_be_destroyed));
							}
							else {
								hangar.startDemolish();
								
								// close the window
								hide();
								
								WindowManager.closeAll();
							}
						}
					});
					
					Dialog.open();
				}
			}
		});

		// The static hangar is read at click time, so the purchase list always targets the hangar
		// currently shown.
		buyPlane.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// ensure window has focus
				if (hasFocus() == false) return;
				
				// show a list of airplanes
				BuyAirplane.open(hangar);
			}
		});
	}
	
	/**
	 * Update
	 */
	public void update() {
		// check if Hangar and view exist
		if (hangar == null || getView() == null) return;
		
		// set resource id ref
		int resource = 0;
		
		// load bitmap
		if (hangarPreviewBitmap == null) {
			// The preview is loaded once per open for the hangar's key and its upgrade level at
			// that moment. Later refreshes reuse it until hide() clears it.
			hangarPreviewBitmap = ObjectManager.getPreviewBitmap(hangar.getKey(), hangar.getCurrentUpgradeLevel());
		}
		
		// get airplane
		final OwnAirplane plane = hangar.getAirplane();
		
		// update title
		hangarTitle.setText(hangar.getName());
		
		// set dirty bitmap
		setDirtyBitmap(hangarPreview, hangarPreviewBitmap);
		
		// check if plane exists
		if (plane == null) {
			// update text
			resource = R.string.hangar_is_empty;
			
			// show/hide views
			buyPlane.setVisibility(View.VISIBLE);
			// With no airplane, only the buy button is shown and the whole airplane section is
			// removed from layout.
			airplane.setVisibility(View.GONE);
		}
		else {
			// hide button
			buyPlane.setVisibility(View.GONE);
			
			// show airplane views
			airplane.setVisibility(View.VISIBLE);
			
			// load bitmap
			if (airplanePreviewBitmap == null) {
				// The airplane preview is cached like the hangar preview. The sell path nulls it
				// so the next update() reloads or omits it.
				airplanePreviewBitmap = plane.getPreviewBitmap();
			}
			
			// set dirty bitmap
			setDirtyBitmap(airplanePreview, airplanePreviewBitmap);
			
			// prepare needed listeners
			final OnClickListener sellListener = new OnClickListener() {
				// Focus is checked by class name through WindowManager, because the sell listener
				// may run from a refresh after the window was rebuilt.
				public void onClick(View v) {
					// ensure window has focus
					if (WindowManager.hasFocus(Hangar.class.getName()) == false) return;
					
					// The sell price is captured when the dialog opens, so the confirmed payout
					// equals the amount shown in the title.
					final int sellPriceCash = plane.getSellPriceCash();
					
					// The title embeds the formatted price followed by the localized currency
					// word.
					Dialog.setTitle(GameActivity.instance.getResources().getString(R.string.sell_airplane, F.numberFormat(sellPriceCash, false) + " " + GameActivity.instance.getResources().getString(R.string.cash)));
					Dialog.setOkListener(new OnClickListener() {
						public void onClick(View v) {
							// ensure window has focus
							if (WindowManager.hasFocus(Dialog.class.getName()) == false) return;
							
							// add cash and kill plane
							GameState.addCash(sellPriceCash, false);
							// The confirmation runs in this order: cash is added, the plane is
							// removed from the game state, detached from its own hangar, cleared,
							// and removed from the data manager. After that, its bitmap is
							// recycled.
							GameState.removeAirplane(plane);
							
							// This local variable shadows the static field and holds the plane's
							// own hangar, which may be null.
							objects.Hangar hangar = plane.getHangar();
							
							if (hangar != null) {
								hangar.removeAirplane();
							}
							
							plane.clear();
							
							((DataManager) GameActivity.dcm).removeAirplane(plane);
							
							if (airplanePreviewBitmap != null) {
								// The bitmap is recycled and then nulled, so update() does not try
								// to draw a recycled bitmap.
								airplanePreviewBitmap.recycle();
							}
							
							airplanePreviewBitmap = null;
							
							// close dialog
							Dialog.close();
							
							// close doors and redraw
							if (hangar != null) hangar.setDoorsClosed();
							
							// Redrawing with the plane removed switches the window to the
							// empty-hangar layout.
							update();
						}
					});
					
					Dialog.open();
				}
			};
			
			// One speed-up listener is shared by the repair and flight layouts. It re-reads the
			// airplane from the static hangar at click time instead of using the captured plane.
			final OnClickListener speedUpListener = new OnClickListener() {
				public void onClick(View v) {
					// ensure window has focus
					if (WindowManager.hasFocus(Hangar.class.getName()) == false) return;
					
					// get objects
					final OwnAirplane plane = Hangar.hangar.getAirplane();
					// The gold cost is fixed when the dialog opens and reused for the check and
					// the deduction.
					final int goldCost = plane.getSpeedupCostGold();
					
					Dialog.setTitle(GameActivity.instance.getResources().getString(R.string.speedup_dialog, goldCost));
					Dialog.setOkListener(new OnClickListener() {
						public void onClick(View v) {
							// ensure dialog has focus
							if (WindowManager.hasFocus(Dialog.class.getName()) == false || plane == null) return;
							
							// check for gold
							if (goldCost <= GameState.getAmountGold()) {
								// call speedup and close all open windows
								plane.speedUp();
								
								// subtract gold
								GameState.substractGold(goldCost);

								// After a successful speed-up and gold deduction, every window is
								// closed, so this window's refresh chain ends too.
								WindowManager.closeAll();
								
								// track event
								Game.trackGoldEvent("Speedup flight", goldCost);
							}
							else {
								// When gold is short, Exchange is asked only for the missing
								// amount. For example, a cost of 12 with 5 gold held asks for 7.
								Exchange.show(Exchange.Currency.GOLD, goldCost - GameState.getAmountGold());
							}
						}
					});
					
					Dialog.open();
				}
			};
			
			// decide which layout should be shown
			if (plane.getRepairTimeSecondsLeft() > 0) {
				// update text
				resource = R.string.airplane_is_repairing;
				
				// show elements
				airplaneOptions.setVisibility(View.GONE);
				// The repair layout hides the fly/sell options and uses the title row for the
				// state and the timer row for the remaining repair time.
				airplaneTimer.setVisibility(View.VISIBLE);
				airplaneTitle.setVisibility(View.VISIBLE);
				
				// set texts
				airplaneTitleText.setText(GameActivity.instance.getResources().getString(R.string.repairing));
				airplaneTitleImage.setImageResource(R.drawable.repair);
				airplaneTimerText.setText(F.timeFormat(plane.getRepairTimeSecondsLeft()));
				airplaneTimerImage.setImageResource(R.drawable.clock);
				
				// set button behaviour
				if (plane.getRepairTimeSecondsLeft() > 0) {
					action.setVisibility(View.VISIBLE);
					action.setText(GameActivity.instance.getResources().getString(R.string.finish_repairing));
					action.setOnClickListener(speedUpListener);
				}
				else {
					action.setVisibility(View.GONE);
				}
			}
			else if (plane.isBroken() == true) {
				// update text
				resource = R.string.airplane_is_broken;
				
				// show elements
				airplaneOptions.setVisibility(View.GONE);
				airplaneTimer.setVisibility(View.VISIBLE);
				airplaneTitle.setVisibility(View.VISIBLE);
				
				// get repair cost
				final int repairCostCash = plane.getRepairCostCash();
				
				// set texts
				airplaneTitleText.setText(GameActivity.instance.getResources().getString(R.string.broken));
				airplaneTitleImage.setImageResource(R.drawable.broken);
				// In the broken layout, the timer row is reused to show the repair cost, with a
				// cash icon instead of a clock.
				airplaneTimerText.setText(F.numberFormat(repairCostCash, false));
				airplaneTimerImage.setImageResource(R.drawable.cash);
				
				// show repair option
				action.setVisibility(View.VISIBLE);
				action.setText(GameActivity.instance.getResources().getString(R.string.repair_now));
				// The repair cost is captured at this refresh. Because update() runs every 500 ms,
				// the listener is replaced with a current value each time.
				action.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// ensure window has focus
						if (WindowManager.hasFocus(Hangar.class.getName()) == false) return;
						
						// check if we got enough cash
						if (repairCostCash > GameState.getAmountCash()) {
							// When cash is short, Exchange is asked for the difference. For
							// example, a cost of 300 with 120 cash held asks for 180.
							Exchange.show(Exchange.Currency.CASH, repairCostCash - GameState.getAmountCash());
						}
						else {
							// Repair starts before the cash is deducted, and the next refresh
							// switches to the repairing layout.
							plane.startRepairing();
							
							// substract cash
							GameState.substractCash(repairCostCash);
						}
					}
				});
			}
			else if (plane.isInHangar() == true) {
				// update text
				if (GameState.countFacilities(Runway.class) == 0) {
					// The tip depends on whether at least one Runway facility exists.
					resource = R.string.airplane_ready_runway_needed;
				}
				else {
					resource = R.string.airplane_ready_to_fly;
				}
				
				
				// show elements
				action.setVisibility(View.GONE);
				// The fly and sell buttons are reachable only in this state, where the plane is
				// idle in the hangar.
				airplaneTimer.setVisibility(View.GONE);
				airplaneOptions.setVisibility(View.VISIBLE);
				airplaneTitle.setVisibility(View.GONE);
				
				// set behaviour
				flyButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// ensure window has focus
						if (WindowManager.hasFocus(Hangar.class.getName()) == false) return;
						
						// check if it is a cargo plane
						if (plane.isCargoPlane() == true) {
							// open list
							DestinationListForCargo.open(plane);
						}
						else {
							// Any plane that is not a cargo plane opens the passenger destination
							// list.
							DestinationListForPassengers.open(plane);
						}
					}
				});
				
				sellButton.setOnClickListener(sellListener);
			}
			else if (plane.getDestination() != null) {
				// update text
				if (plane.isOnRunway() == true) {
					// The tip is chosen by flight phase. If no phase matches, resource stays 0 and
					// no tip is shown.
					resource = R.string.airplane_on_runway;
				}
				else if (plane.isInAir() == true) {
					resource = R.string.airplane_waiting_for_arrival;
				}
				else if (plane.isLanding() == true) {
					resource = R.string.airplane_is_landing;
				}
				
				// show elements
				airplaneOptions.setVisibility(View.GONE);
				airplaneTimer.setVisibility(View.VISIBLE);
				
				// set texts
				if (plane.isCargoPlane() == true) {
					airplaneTitleImage.setImageResource(R.drawable.cargo_small);
					// Cargo planes hide the title row. Passenger planes show the destination name
					// in it.
					airplaneTitle.setVisibility(View.GONE);
				}
				else {
					airplaneTitleImage.setImageResource(R.drawable.passengers_small);
					airplaneTitle.setVisibility(View.VISIBLE);
					airplaneTitleText.setText(plane.getDestination().getName());
				}
				
				airplaneTimerText.setText(F.timeFormat(plane.getArrivalTimeSecondsLeft()));
				airplaneTimerImage.setImageResource(R.drawable.clock);
				
				// Finishing the flight is offered only while the plane is in the air and arrival
				// time remains.
				if (plane.getArrivalTimeSecondsLeft() > 0 && plane.isInAir() == true) {
					action.setVisibility(View.VISIBLE);
					action.setText(GameActivity.instance.getResources().getString(R.string.finish_flight));
					action.setOnClickListener(speedUpListener);
				}
				else {
					action.setVisibility(View.GONE);
				}
			}
			else {
				// Fallback state: every airplane detail row and the action button are hidden.
				airplaneTimer.setVisibility(View.GONE);
				action.setVisibility(View.GONE);
				airplaneOptions.setVisibility(View.GONE);
				airplaneTitle.setVisibility(View.GONE);
			}
		}
		
		// update speech dialog with tip
		if (resource > 0 && WindowManager.hasFocus(Hangar.class.getName())) {
			// The tip is shown only when a state set resource and this window has focus, so it is
			// not shown over a dialog. Because update() repeats, it is re-shown on each refresh.
			CiaGuide.show(Game.Character.TOM, GameActivity.instance.getResources().getString(resource));
		}

		// Each update() schedules the next one, forming the 500 ms refresh loop.
		reload();
	}

	/**
	 * Reload
	 */
	private void reload() {
		// refresh the window content every 500ms while it is open
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// The runnable checks both the instance and visibility, so the loop ends once
				// hide() clears the instance or the window is no longer visible.
				if (Hangar.instance != null && Hangar.isOpen()) {
					Hangar.instance.update();	
				}
			}
		}, 500);
	}
}
