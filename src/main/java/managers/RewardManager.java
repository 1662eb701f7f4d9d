package managers;

import common.F;

import definitions.RewardDefinition;
import definitions.TutorialReward;
import definitions.VideoAdReward;

import engine.GameActivity;

import game.GameState;

import gui.BuildingReward;
import gui.MedalReward;

import objects.DestinationForPassengers;
import objects.GridObject;

/**
 * Turns game events into reward and tutorial counters.
 */
public class RewardManager {

	/**
	 * Landmarks count toward nothing. Only the first matching category is counted, so the order of
	 * checks decides which counter a key feeds.
	 */
	public static void objectBuilt(GridObject object) {
		// check whether building is a landmark
		if (!ObjectManager.isLandmark(object.getKey())) {
			// check whether it's an accomodation
			if (ObjectManager.isAccomodation(object.getKey())) {
				RewardDefinition.plusOne("ACCOMODATIONS_BUILT");
			}
			// or an attraction
			else if (ObjectManager.isAttraction(object.getKey())) {
				RewardDefinition.plusOne("ATTRACTIONS_BUILT");
			} else if (ObjectManager.isHouse(object.getKey())) {
				RewardDefinition.plusOne("HOUSES_BUILT");
				// TUTORIAL
				TutorialReward.plusOne("TUTORIAL_BUILD_HOUSE");
			} else if (ObjectManager.isDecoration(object.getKey())) {
				RewardDefinition.plusOne("DECORATIONS_BUILT");
			} else if ("fueldepot".equalsIgnoreCase(object.getKey())) {
				RewardDefinition.plusOne("FUEL_DEPOTS_BUILT");
			} else if (object.getKey().startsWith("hangar")) {
				RewardDefinition.plusOne("HANGARS_BUILT");
			} else if (object.getKey().startsWith("runway")) {
				RewardDefinition.plusOne("RUNWAYS_BUILT");
				// TUTORIAL
				TutorialReward.plusOne("TUTORIAL_BUILD_RUNWAY");
			}
		}
	}

	public static void objectRelocated() {
		// The tutorial definition may be absent, so the call is skipped.
		RewardDefinition def = TutorialReward.get("TUTORIAL_RELOCATE");
		if (def != null) {
			def.plusOne();
		}
	}

	/**
	 * amount is ignored; each call adds exactly one.
	 */
	public static void roadsBuilt(int amount) {
		// TUTORIAL
		TutorialReward.plusOne("TUTORIAL_BUILD_ROAD");
	}

	public static void setTerminalUpgradeLevel(int level) {
		// Sets an absolute level rather than incrementing.
		RewardDefinition.setCurrentValue("TERIMINAL_UPGRADES", level);
	}

	public static void setTrafficTowerUpgradeLevel(int level) {
		RewardDefinition.setCurrentValue("TRAFFIC_TOWER_UPGRADES", level);
	}

	public static void passengersCollected() {
		RewardDefinition.plusOne("PASSENGERS_COLLECTED");
	}

	public static void fuelCollected() {
		RewardDefinition.plusOne("FUEL_COLLECTED");
	}

	public static void touristPointsCollected() {
		RewardDefinition.plusOne("TOURISTPOINTS_COLLECTED");
		// TUTORIAL
		TutorialReward.plusOne("TUTORIAL_COLLECT_TOURIST");
	}

	public static void cashCollected() {
		RewardDefinition.plusOne("CASH_COLLECTED");
	}

	public static void airplaneBought() {
		RewardDefinition.plusOne("AIRPLANES");
	}

	public static void videoAdWatched() {
		VideoAdReward reward = VideoAdReward.get();
		if (reward != null) {
			reward.plusOne();
		}
	}

	/**
	 * Empty hooks; calling them changes nothing.
	 */
	public static void cashAdded() {}

	public static void goldAdded() {}

	public static void diamondsAdded() {}

	public static void ownAirplaneSent() {}

	public static void airplaneReceivedFromFacebookFriend() {
		RewardDefinition.plusOne("RECEIVE_PLANE_FROM_FRIEND");
	}

	public static void airplaneSentToFacebookFriend() {
		RewardDefinition.plusOne("SEND_PLANE_TO_FRIEND");
	}

	public static void ownPassengerAirplaneReceived() {
		RewardDefinition.plusOne("FLIGHTS");
	}

	public static void ownCargoAirplaneReceived() {
		RewardDefinition.plusOne("CARGO_FLIGHTS");
	}

	public static void guestAirplaneReceived() {
		RewardDefinition.plusOne("GUESTFLIGHTS");
		// TUTORIAL
		TutorialReward.plusOne("TUTORIAL_RECEIVE_FLIGHT");
	}

	public static void speedUpExecuted() {
		RewardDefinition.plusOne("SPEEDUP");
	}

	public static void minutePlayed() {
		RewardDefinition.plusOne("MINUTES_PLAYED");
	}


	/**
	 * Each destination awards a bronze medal once, tracked by "<key>_bronze". Only then is the
	 * total raised and the landmark check run.
	 */
	public static void addBronzeMedal(DestinationForPassengers destination) {
		String dbPropertyDestination = destination.getKey() + "_" + "bronze";
		String dbPropertyTotalMedals = "bronzeMedals";
		// check whether medal was already received
		int medals = F.toInt(GameActivity.dcm.getGameStateProperty(dbPropertyDestination), 0);
		if (medals == 0) {
			// store 1 medal for destination
			GameActivity.dcm.setGameStateProperty(dbPropertyDestination, 1);
			// increase and save total count of medals
			int total = F.toInt(GameActivity.dcm.getGameStateProperty(dbPropertyTotalMedals), 0) + 1;
			GameActivity.dcm.setGameStateProperty(dbPropertyTotalMedals, total);
			// show GUI about medal
			MedalReward.add(new MedalReward.Medal(MedalReward.Medal.Type.BRONZE, destination));
			// check whether a landmark can be built now
			for (int i = 0; i < GridObject.LANDMARK.length; i++) {
				if (GameState.countFacilities(GridObject.LANDMARK[i]) == 0) {
					int stars = ObjectManager.bronzeMedalsNeededToBuild(GridObject.LANDMARK[i]);
					// Fires only when the total equals the requirement exactly: a landmark needing
					// 3 is announced on the third medal, not again on the fourth. A requirement of
					// 0 never announces. Built landmarks are skipped.
					if (stars > 0 && stars == total) {
						// if yes, show GUI about that new landmark can be built
						BuildingReward.add(GridObject.LANDMARK[i]);
					}
				}
			}
		}
	}

	/**
	 * Same rules as addBronzeMedal, using "<key>_silver" and "silverMedals".
	 */
	public static void addSilverMedal(DestinationForPassengers destination) {
		String dbPropertyDestination = destination.getKey() + "_" + "silver";
		String dbPropertyTotalMedals = "silverMedals";
		// check whether medal was already received
		int medals = F.toInt(GameActivity.dcm.getGameStateProperty(dbPropertyDestination), 0);
		if (medals == 0) {
			// store 1 medal for destination
			GameActivity.dcm.setGameStateProperty(dbPropertyDestination, 1);
			// increase and save total count of medals
			int total = F.toInt(GameActivity.dcm.getGameStateProperty(dbPropertyTotalMedals), 0) + 1;
			GameActivity.dcm.setGameStateProperty(dbPropertyTotalMedals, total);
			// show GUI about medal
			MedalReward.add(new MedalReward.Medal(MedalReward.Medal.Type.SILVER, destination));
			// check whether a landmark can be built now
			for (int i = 0; i < GridObject.LANDMARK.length; i++) {
				if (GameState.countFacilities(GridObject.LANDMARK[i]) == 0) {
					int stars = ObjectManager.silverMedalsNeededToBuild(GridObject.LANDMARK[i]);
					if (stars > 0 && stars == total) {
						// if yes, show GUI about that new landmark can be built
						BuildingReward.add(GridObject.LANDMARK[i]);
					}
				}
			}
		}
	}

	/**
	 * Same rules as addBronzeMedal, using "<key>_gold" and "goldMedals".
	 */
	public static void addGoldMedal(DestinationForPassengers destination) {
		String dbPropertyDestination = destination.getKey() + "_" + "gold";
		String dbPropertyTotalMedals = "goldMedals";
		// check whether medal was already received
		int medals = F.toInt(GameActivity.dcm.getGameStateProperty(dbPropertyDestination), 0);
		if (medals == 0) {
			// store 1 medal for destination
			GameActivity.dcm.setGameStateProperty(dbPropertyDestination, 1);
			// increase and save total count of medals
			int total = F.toInt(GameActivity.dcm.getGameStateProperty(dbPropertyTotalMedals), 0) + 1;
			GameActivity.dcm.setGameStateProperty(dbPropertyTotalMedals, total);
			total = F.toInt(GameActivity.dcm.getGameStateProperty(dbPropertyTotalMedals), 0);
			// show GUI about medal
			MedalReward.add(new MedalReward.Medal(MedalReward.Medal.Type.GOLD, destination));
			// check whether a landmark can be built now
			for (int i = 0; i < GridObject.LANDMARK.length; i++) {
				if (GameState.countFacilities(GridObject.LANDMARK[i]) == 0) {
					int stars = ObjectManager.goldMedalsNeededToBuild(GridObject.LANDMARK[i]);
					if (stars > 0 && stars == total) {
						// if yes, show GUI about that new landmark can be built
						BuildingReward.add(GridObject.LANDMARK[i]);
					}
				}
			}
		}
	}

}
