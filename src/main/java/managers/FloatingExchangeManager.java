/*
 * Keeps one integer rate factor per exchange identifier in game-state properties and shifts it
 * from player votes. plus and min add a vote to a per-identifier counter, but only once the shared
 * five-second Alert has lapsed. Each accepted vote then calls update, which folds the counter into
 * the factor once enough played minutes have passed and then clears the counter. getFactor returns
 * the stored factor plus a fixed fractional offset. test runs all six identifiers through
 * ExchangeManager with both throttles bypassed.
 */
package managers;

import common.Alert;
import common.F;

import data.Database;

import engine.GameActivity;

import game.GameState;

public class FloatingExchangeManager {
	
	public static final String DIAMONDS_TO_GOLD = "DIAMONDS_TO_GOLD";
	public static final String DIAMONDS_TO_CASH = "DIAMONDS_TO_CASH";
	public static final String GOLD_TO_FUEL = "GOLD_TO_FUEL";
	public static final String CASH_TO_PASSENGERS = "CASH_TO_PASSENGERS";
	public static final String CASH_TO_TOURISTPOINTS = "CASH_TO_TOURISTPOINTS";
	public static final String CASH_TO_CARGO = "CASH_TO_CARGO";
	
	/**
	 * Keys are FEX_ plus the identifier plus a suffix: _value holds the factor, _temp the pending
	 * vote count, and _lastupdate the played-minutes mark of the last update.
	 */
	private static final String DB_PREFIX = "FEX_";
	
	/**
	 * A single Alert serves every identifier, so an accepted vote on any exchange blocks votes on
	 * all of them until it expires; votes arriving in the meantime are dropped, not queued.
	 */
	private static Alert alert;
	
	/**
	 * When true, plus and min skip the Alert check and update skips the five-minute wait, so each
	 * vote is applied at once.
	 */
	private static boolean TEST_MODE = false;
	
	/**
	 * The float literal is widened to double before the addition, so the result carries the float
	 * rounding of that offset.
	 */
	public static double getFactor(String identifier) {
		return (double) 0.363f+getRealFactor(identifier);
	}
	
	public static int getRealFactor(String identifier) {
		return F.toInt(GameActivity.dcm.getGameStateProperty(DB_PREFIX+identifier+"_value"), 100);
	}
	
	/**
	 * The counter is raised before update runs, so the new vote counts in the same pass; the Alert
	 * is restarted only after an accepted vote.
	 */
	public static void plus(String identifier) {
		if (TEST_MODE||alert==null||alert.isExpired()) {
			GameActivity.dcm.setGameStateProperty(DB_PREFIX+identifier+"_temp", getCurrentTempValue(identifier)+1);
			update(identifier);
			alert = Alert.setRelativeExpirationSeconds(5);
		}
	}
	
	public static void min(String identifier) {
		if (TEST_MODE||alert==null||alert.isExpired()) {
			GameActivity.dcm.setGameStateProperty(DB_PREFIX+identifier+"_temp", getCurrentTempValue(identifier)-1);
			update(identifier);
			alert = Alert.setRelativeExpirationSeconds(5);
		}
	}
	
	private static int getCurrentTempValue(String identifier) {
		return F.toInt(GameActivity.dcm.getGameStateProperty(DB_PREFIX+identifier+"_temp"), 0);
	}
	
	// Applies the collected plus/min votes to the factor at most once every 5 played minutes, within 74..126
	private static void update(String identifier) {
		long mpt = GameState.getTotalMinutesPlayed();
		long lastupdate = F.toLong(GameActivity.dcm.getGameStateProperty(DB_PREFIX+identifier+"_lastupdate"), 0);
		// When lastupdate is 0, the call only records the current minute and leaves the counter
		// alone, so votes cast before the first mark carry over to the next update.
		if (TEST_MODE||lastupdate==0||mpt-lastupdate>=5) {
			GameActivity.dcm.setGameStateProperty(DB_PREFIX+identifier+"_lastupdate", mpt);
			if (TEST_MODE||lastupdate!=0) {
				int plusMins = getCurrentTempValue(identifier);
				int currentFactor = getRealFactor(identifier);
				int newFactor = currentFactor;
				// Only the sign of the net count matters: +1 and +10 both raise the factor by 2,
				// any negative total lowers it by 1, and zero leaves it unchanged.
				if (plusMins>0) {
					newFactor = newFactor+2;
				}
				else if (plusMins<0) {
					newFactor = newFactor-1;
				}
				// Example: 125 with positive votes becomes 127 and is cut to 126; 74 with negative
				// votes becomes 73 and is raised back to 74.
				newFactor = Math.min(126, newFactor);
				newFactor = Math.max(74, newFactor);
				// The factor is written only on a real change, but the counter below is cleared
				// either way, so votes that hit a bound are discarded.
				if (newFactor!=currentFactor) {
					GameActivity.dcm.setGameStateProperty(DB_PREFIX+identifier+"_value", newFactor);
				}
				GameActivity.dcm.setGameStateProperty(DB_PREFIX+identifier+"_temp", 0);
			}
		}
	}
	
	/**
	 * Because TEST_MODE also passes the lastupdate check, each plus here raises the factor by 2
	 * and each min lowers it by 1 at once, within 74..126, so the logged factor traces the whole
	 * up-and-down sequence; fi 5 falls to the last branch.
	 */
	public static void test() {
		TEST_MODE = true;
		Database.instance.exec("delete from gamestate where property like 'FEX_%'");
		int inputAmount = 0;
		int outputAmount = 0;
		ExchangeManager.Input in = null;
		ExchangeManager.Output out = null;
		String inputName = "";
		String outputName = "";
		String identifier = "";
		for (int fi=0; fi<=5; fi++) {
			if (fi==0) {
				in = ExchangeManager.Input.DIAMONDS;
				out = ExchangeManager.Output.GOLD;
				inputName = "diamonds";
				outputName = "gold";
				inputAmount = 10;
				outputAmount = 1000;
				identifier = DIAMONDS_TO_GOLD;
			}
			else if (fi==1) {
				in = ExchangeManager.Input.DIAMONDS;
				out = ExchangeManager.Output.CASH;
				inputName = "diamonds";
				outputName = "cash";
				inputAmount = 10;
				outputAmount = 250000;
				identifier = DIAMONDS_TO_CASH;
			}
			else if (fi==2) {
				in = ExchangeManager.Input.GOLD;
				out = ExchangeManager.Output.FUEL;
				inputName = "gold";
				outputName = "fuel";
				inputAmount = 10;
				outputAmount = 500;
				identifier = GOLD_TO_FUEL;
			}
			else if (fi==3) {
				in = ExchangeManager.Input.CASH;
				out = ExchangeManager.Output.PASSENGERS;
				inputName = "cash";
				outputName = "passengers";
				inputAmount = 25000;
				outputAmount = 500;
				identifier = CASH_TO_PASSENGERS;
			}
			else if (fi==4) {
				in = ExchangeManager.Input.CASH;
				out = ExchangeManager.Output.TOURISTPOINTS;
				inputName = "cash";
				outputName = "touristpoints";
				inputAmount = 25000;
				outputAmount = 500;
				identifier = CASH_TO_TOURISTPOINTS;
			}
			else {
				in = ExchangeManager.Input.CASH;
				out = ExchangeManager.Output.CARGO;
				inputName = "cash";
				outputName = "cargo";
				inputAmount = 25000;
				outputAmount = 500;
				identifier = CASH_TO_CARGO;
			}
			F.debug(" ");
			F.debug("*** "+identifier+" ***");
			// Blanking _value and _temp resets this identifier before each half of its run, so the
			// forward and reverse queries start from the same factor.
			GameActivity.dcm.setGameStateProperty(DB_PREFIX+identifier+"_value", "");
			GameActivity.dcm.setGameStateProperty(DB_PREFIX+identifier+"_temp", "");
			for (int i=0; i<10; i++) {
				F.debug(inputAmount+" "+inputName+" => "+ExchangeManager.exchangeValue(in, inputAmount, out)+" "+outputName+" ("+getRealFactor(identifier)+")");
				plus(identifier);
			}
			for (int i=0; i<10; i++) {
				F.debug("! "+inputName+" => "+outputName+" ("+getRealFactor(identifier)+")");
				min(identifier);
			}
			for (int i=0; i<5; i++) {
				F.debug(inputAmount+" "+inputName+" => "+ExchangeManager.exchangeValue(in, inputAmount, out)+" "+outputName+" ("+getRealFactor(identifier)+")");
				plus(identifier);
			}
			for (int i=0; i<5; i++) {
				F.debug("! "+inputName+" => "+outputName+" ("+getRealFactor(identifier)+")");
				min(identifier);
			}
			for (int i=0; i<10; i++) {
				F.debug(inputAmount+" "+inputName+" => "+ExchangeManager.exchangeValue(in, inputAmount, out)+" "+outputName+" ("+getRealFactor(identifier)+")");
				plus(identifier);
			}
			GameActivity.dcm.setGameStateProperty(DB_PREFIX+identifier+"_value", "");
			GameActivity.dcm.setGameStateProperty(DB_PREFIX+identifier+"_temp", "");
			// The second half calls the other exchangeValue overload with the output amount and
			// logs the result against the input name.
			for (int i=0; i<10; i++) {
				F.debug(outputAmount+" "+outputName+" = "+ExchangeManager.exchangeValue(in, out, outputAmount)+" "+inputName+" ("+getRealFactor(identifier)+")");
				plus(identifier);
			}
			for (int i=0; i<10; i++) {
				F.debug("! "+inputName+" => "+outputName+" ("+getRealFactor(identifier)+")");
				min(identifier);
			}
			for (int i=0; i<5; i++) {
				F.debug(outputAmount+" "+outputName+" = "+ExchangeManager.exchangeValue(in, out, outputAmount)+" "+inputName+" ("+getRealFactor(identifier)+")");
				plus(identifier);
			}
			for (int i=0; i<5; i++) {
				F.debug("! "+inputName+" => "+outputName+" ("+getRealFactor(identifier)+")");
				min(identifier);
			}
			for (int i=0; i<10; i++) {
				F.debug(outputAmount+" "+outputName+" = "+ExchangeManager.exchangeValue(in, out, outputAmount)+" "+inputName+" ("+getRealFactor(identifier)+")");
				plus(identifier);
			}
		}
		TEST_MODE = false;
	}
	
}
