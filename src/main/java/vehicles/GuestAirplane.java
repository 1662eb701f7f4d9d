package vehicles;

import drawables.Image;
import drawables.ProfitLabel;

import game.GameState;
import game.Sfx;

import gui.Exchange;

import java.util.ArrayList;

import managers.RewardManager;

import objects.GuestFlight;

/**
 * A guest flight's plane: it lands, costs fuel and tourist points and gives XP when its landing is
 * clicked, boards and leaves the island again.
 */
public class GuestAirplane extends Airplane {
	private GuestFlight flight;
	private boolean profitCollected = false;
	
	public GuestAirplane(GuestFlight flight) {
		super(flight.getAirplaneKey());
		this.flight = flight;
		this.destination = flight.getDestination();
		this.state = State.IN_AIR;
	}
	
	@Override
	public boolean startLanding() {
		if (super.startLanding()) {
			Sfx.prepareForLanding();
			return true;
		}
		return false;
	}
	
	/**
	 * A landed plane is received when fuel and tourist points can be paid; a boarded one takes off.
	 */
	@Override
	public boolean click() {
		if (state == State.ON_RUNWAY_IN && !profitCollected) {
			int fuelRequired = flight.getFuelCost();
			int touristPointsRequired = flight.getTouristPointsCost();
			
			// Only one shortfall is shown per click; nothing is paid until both can be
			if (fuelRequired > GameState.getAmountFuel()) {
				Exchange.show(Exchange.Currency.FUEL, fuelRequired - GameState.getAmountFuel());
			} else if (touristPointsRequired > GameState.getAmountTouristPoints()) {
				Exchange.show(Exchange.Currency.TOURISTPOINTS, touristPointsRequired - GameState.getAmountTouristPoints());
			} else {
				profitCollected = true;
				GameState.substractFuel(fuelRequired);
				GameState.substractTouristPoints(touristPointsRequired);
				GameState.addXP(flight.getProfitXP());
				
				ArrayList<ProfitLabel> labels = new ArrayList<ProfitLabel>();
				labels.add(new ProfitLabel(Image.fromCache("images/icon_xp.png"), flight.getProfitXP()));
				createLabels(labels);
				animateProfitLabels();
				Sfx.collect();
				RewardManager.guestAirplaneReceived();
				
				icon.setImagePath("images/icon_transparent.png");
				this.state = State.ON_RUNWAY_OUT;
				startLoading();
			}
		} else if (state == State.ON_RUNWAY_OUT) {
			takeOff();
		} else {
			return false;
		}
		return true;
	}
	
	@Override
	public void checkState() {
		if (state == State.IN_AIR && !profitCollected) {
			// Waits in the air until a runway is free
			startLanding();
		} else if (state == State.LANDING && isMoveFinished()) {
			state = State.ON_RUNWAY_IN;
			icon.setImagePath("images/icon_tourist.png");
		} else if (state == State.ON_RUNWAY_OUT && loadingTimer != null && loadingTimer.isExpired()) {
			takeOff();
		} else if (state == State.TAKING_OFF && isMoveFinished()) {
			// Gone from the island
			GameState.removeAirplane(this);
			clear();
		}
	}
}
