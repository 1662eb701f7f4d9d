package vehicles;

import android.graphics.Bitmap;

import com.soldarix.ciabasis.R;

import common.Alert;
import common.F;

import definitions.ObjectDefinition;

import drawables.Image;
import drawables.ProfitLabel;

import engine.GameActivity;

import game.GameState;
import game.Sfx;

import gui.ErrorMessage;

import java.util.ArrayList;
import java.util.HashMap;

import managers.DataManager;
import managers.ObjectManager;
import managers.RewardManager;

import objects.Destination;
import objects.DestinationForCargo;
import objects.DestinationForPassengers;
import objects.Hangar;
import objects.Runway;
import objects.StaticUnit;

/**
 * A plane of the player, stored in the planes table. It waits in its hangar, flies to a destination
 * (boarding on a runway, flight time, landing) and brings the destination's profit home when its
 * landing is clicked. After MAX_FLIGHT_MINUTES of flying it is broken until it has been repaired.
 */
public class OwnAirplane extends Airplane {
	private static final int MAX_FLIGHT_MINUTES = 240;
	private static final int REPAIR_SECONDS = 10 * 60;
	
	private Integer id;
	private Hangar hangar;
	private long departureTimeStamp;
	private Alert arrivalTimer, repairTimer;
	private int flightCounter, totalFlightMinutes, flightMinutesSinceLastRepair, repairCounter;
	
	/**
	 * @param settings a row of the planes table (empty for a new plane)
	 */
	public OwnAirplane(Integer id, String key, HashMap<String, String> settings) {
		super(key);
		this.id = id;
		
		departureTimeStamp = F.toLong(settings.get("departureTimeStamp"), 0);
		long repairTimeStamp = F.toLong(settings.get("repairTimeStamp"), 0);
		if (repairTimeStamp > 0) repairTimer = new Alert(repairTimeStamp);
		flightCounter = F.toInt(settings.get("flightCounter"), 0);
		totalFlightMinutes = F.toInt(settings.get("totalFlightMinutes"), 0);
		flightMinutesSinceLastRepair = F.toInt(settings.get("flightMinutesSinceLastRepair"), 0);
		repairCounter = F.toInt(settings.get("repairCounter"), 0);
		
		String hangarId = settings.get("hangarId");
		for (StaticUnit unit : GameState.getUnits()) {
			if (unit instanceof Hangar && unit.getId() != null && String.valueOf(unit.getId()).equals(hangarId))
				hangar = (Hangar) unit;
		}
		
		// A plane with a destination is on its way, or waits in the air for a runway
		String destinationKey = settings.get("destination");
		if (destinationKey != null && !destinationKey.equals("")) {
			destination = DestinationForCargo.isValidCargoDestination(destinationKey) ? DestinationForCargo.get(destinationKey) : new DestinationForPassengers(destinationKey);
			arrivalTimer = new Alert(F.toLong(settings.get("arrivalTimeStamp"), 0));
			state = State.IN_AIR;
		} else {
			putInHangar();
		}
	}
	
	public Integer getId() {
		return id;
	}
	
	public Hangar getHangar() {
		return hangar;
	}
	
	public void setHangar(Hangar hangar) {
		this.hangar = hangar;
	}
	
	public Destination getDestination() {
		return destination;
	}
	
	public Bitmap getPreviewBitmap() {
		return ObjectManager.getPreviewBitmap(key);
	}
	
	public boolean isCargoPlane() {
		return isCargoPlane(key);
	}
	
	public boolean isInHangar() {
		return state == State.IN_HANGAR;
	}
	
	public boolean isInAir() {
		return state == State.TAKING_OFF || state == State.IN_AIR;
	}
	
	public boolean isLanding() {
		return state == State.LANDING;
	}
	
	public boolean isBroken() {
		return repairTimer == null && flightMinutesSinceLastRepair >= MAX_FLIGHT_MINUTES;
	}
	
	public long getArrivalTimeSecondsLeft() {
		return arrivalTimer != null ? Math.max(0, arrivalTimer.getTimeLeftSeconds()) : 0;
	}
	
	public long getRepairTimeSecondsLeft() {
		return repairTimer != null ? Math.max(0, repairTimer.getTimeLeftSeconds()) : 0;
	}
	
	private int getConstructionCash() {
		return F.toInt(ObjectDefinition.getPropertyWithoutMultiplier(key, "constructionCash"), 0);
	}
	
	/** A tenth of the price */
	public int getRepairCostCash() {
		return getConstructionCash() / 10;
	}
	
	/** Half the price */
	public int getSellPriceCash() {
		return getConstructionCash() / 2;
	}
	
	/**
	 * For the repair or, else, the flight time left: 0.21 gold per started 30 seconds, rounded up,
	 * at least 1 (as for buildings).
	 */
	public int getSpeedupCostGold() {
		long seconds = getRepairTimeSecondsLeft() > 0 ? getRepairTimeSecondsLeft() : getArrivalTimeSecondsLeft();
		if (seconds <= 0) return 0;
		return Math.max(1, (int) Math.ceil(((seconds + 29) / 30) * 0.21));
	}
	
	/**
	 * Ends the repair, or else the flight time, now.
	 */
	public void speedUp() {
		if (getRepairTimeSecondsLeft() > 0) {
			finishRepairing();
		} else if (arrivalTimer != null) {
			arrivalTimer = Alert.setRelativeExpirationSeconds(0);
			saveToDb();
		}
		RewardManager.speedUpExecuted();
	}
	
	public void startRepairing() {
		repairTimer = Alert.setRelativeExpirationSeconds(REPAIR_SECONDS);
		saveToDb();
	}
	
	private void finishRepairing() {
		repairTimer = null;
		flightMinutesSinceLastRepair = 0;
		repairCounter++;
		saveToDb();
	}
	
	/**
	 * Parks the plane, hidden, in its hangar with the doors open.
	 */
	public void putInHangar() {
		state = State.IN_HANGAR;
		runway = null;
		destination = null;
		arrivalTimer = null;
		loadingTimer = null;
		setMoveModifier(null);
		setVisible(false);
		icon.setImagePath("images/icon_transparent.png");
		if (hangar != null) hangar.setDoorsOpen();
	}
	
	@Override
	public void setVisible(boolean visible) {
		// A plane in its hangar stays hidden, also when the buildings are shown again
		super.setVisible(visible && state != State.IN_HANGAR);
	}
	
	/**
	 * Sends the plane: it needs a free runway, the fuel and the passengers or cargo of the
	 * destination, which it takes on board. It boards on the runway, then takes off.
	 */
	@Override
	public boolean setDestination(Destination destination) {
		if (Runway.getFree(this) == null) {
			ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.no_runway_of_type_n_or_higher_available, getMinimumRunwayLevel()));
			return false;
		}
		if (destination instanceof DestinationForPassengers && ((DestinationForPassengers) destination).passengersNeeded() > 0)
			return false;
		if (destination instanceof DestinationForCargo && ((DestinationForCargo) destination).cargoNeeded() > 0)
			return false;
		if (!super.setDestination(destination))
			return false;
		
		GameState.substractFuel(destination.getFuelCost(this));
		if (destination instanceof DestinationForPassengers)
			GameState.substractPassengers(((DestinationForPassengers) destination).getPassengers());
		else if (destination instanceof DestinationForCargo)
			GameState.substractCargo(((DestinationForCargo) destination).getCargoCost());
		
		departureTimeStamp = F.getYYYYMMDDHHSS();
		arrivalTimer = Alert.setRelativeExpirationSeconds(destination.getFlightTimeSeconds());
		setOnRunway();
		startLoading();
		Sfx.readyForTakeoff();
		if (hangar != null) hangar.setDoorsClosed();
		
		saveToDb();
		RewardManager.ownAirplaneSent();
		return true;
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
	 * On the runway: boarded planes take off, landed ones hand over the profit and go to the
	 * hangar.
	 */
	@Override
	public boolean click() {
		if (state == State.ON_RUNWAY_OUT) {
			takeOff();
		} else if (state == State.ON_RUNWAY_IN) {
			collectProfit();
		} else {
			return false;
		}
		return true;
	}
	
	private void collectProfit() {
		ArrayList<ProfitLabel> labels = new ArrayList<ProfitLabel>();
		labels.add(new ProfitLabel(Image.fromCache("images/icon_cash.png"), destination.getProfitCash()));
		if (destination.getProfitXP() > 0)
			labels.add(new ProfitLabel(Image.fromCache("images/icon_xp.png"), destination.getProfitXP()));
		
		GameState.addCash(destination.getProfitCash(), true);
		GameState.addXP(destination.getProfitXP());
		createLabels(labels);
		animateProfitLabels();
		Sfx.collect();
		
		int minutes = destination.getFlightTimeSeconds() / 60;
		flightCounter++;
		totalFlightMinutes += minutes;
		flightMinutesSinceLastRepair += minutes;
		destination.completed();
		if (isCargoPlane())
			RewardManager.ownCargoAirplaneReceived();
		else
			RewardManager.ownPassengerAirplaneReceived();
		
		putInHangar();
		saveToDb();
	}
	
	@Override
	public void checkState() {
		if (repairTimer != null && repairTimer.isExpired())
			finishRepairing();
		
		if (state == State.ON_RUNWAY_OUT && loadingTimer != null && loadingTimer.isExpired()) {
			takeOff();
		} else if (state == State.TAKING_OFF && isMoveFinished()) {
			state = State.IN_AIR;
			runway = null;
		} else if (state == State.IN_AIR && arrivalTimer != null && arrivalTimer.isExpired()) {
			// Without a free runway it keeps circling and tries again next time
			startLanding();
		} else if (state == State.LANDING && isMoveFinished()) {
			state = State.ON_RUNWAY_IN;
			icon.setImagePath("images/icon_cash.png");
		}
	}
	
	public void saveToDb() {
		if (id == null) id = DataManager.planes.getNewId();
		
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("key", key);
		values.put("departureTimeStamp", destination != null ? String.valueOf(departureTimeStamp) : "");
		values.put("arrivalTimeStamp", arrivalTimer != null ? String.valueOf(arrivalTimer.getExpirationTimeStamp()) : "");
		values.put("repairTimeStamp", repairTimer != null ? String.valueOf(repairTimer.getExpirationTimeStamp()) : "");
		values.put("destination", destination != null ? destination.getKey() : "");
		values.put("flightCounter", String.valueOf(flightCounter));
		values.put("totalFlightMinutes", String.valueOf(totalFlightMinutes));
		values.put("flightMinutesSinceLastRepair", String.valueOf(flightMinutesSinceLastRepair));
		values.put("repairCounter", String.valueOf(repairCounter));
		if (hangar != null && hangar.getId() != null)
			values.put("hangarId", String.valueOf(hangar.getId()));
		
		((DataManager) GameActivity.dcm).saveAirplane(id, values);
	}
}
