/*
 * Works out exchanges between diamonds, gold and cash and the game's resources in two directions:
 * how much input a wanted output amount costs, and how much output a given input amount yields.
 * Every public exchange call first runs init(), which loads the base rates from API properties
 * once and keeps them in static fields. Variants B and C select other rates, and anything else
 * uses A. Each result is scaled by a percentage from FloatingExchangeManager, and diamond
 * exchanges are also scaled by a devaluation factor looked up by walking down from the player's
 * level. Pairs with no branch return -1.
 */
package managers;

import common.F;

import engine.GameActivity;

import game.GameState;

public class ExchangeManager {

	public enum Input {
		DIAMONDS, GOLD, CASH
	}

	public enum Output {
		GOLD, CASH, FUEL, PASSENGERS, TOURISTPOINTS, CARGO
	}

	public enum Variant {
		A, B, C
	}

	/**
	 * Number of diamonds that test() logs as the per-dollar amount and runs through the yield
	 * direction.
	 */
	private static int ONE_DOLLAR_TO_DIAMONDS = 10;


	/**
	 * Per-diamond gold and cash rates for variants A, B and C, filled by init() before first use.
	 */
	private static double goldValuePerDiamond_A, goldValuePerDiamond_B, goldValuePerDiamond_C;
	private static double cashValuePerDiamond_A, cashValuePerDiamond_B, cashValuePerDiamond_C;
	/**
	 * Only two fuel variants exist, so Variant.C in a gold-to-fuel exchange uses rate A.
	 */
	private static double oneGoldToFuel_A, oneGoldToFuel_B;
	/**
	 * Amount of each resource bought per 1000 cash; cash exchanges ignore the variant.
	 */
	private static double thousandCashToPassengers, thousandCashToTouristPoints, thousandCashToCargo;


	private static boolean initialized = false;
	private static void init() {
		if (false == initialized) {

			goldValuePerDiamond_A = F.toDouble(GameActivity.dcm.getApiProperty("factor_a"), 6);
			goldValuePerDiamond_B = F.toDouble(GameActivity.dcm.getApiProperty("factor_b"), 8.88);
			goldValuePerDiamond_C = F.toDouble(GameActivity.dcm.getApiProperty("factor_c"), 10.8336);

			cashValuePerDiamond_A = F.toDouble(GameActivity.dcm.getApiProperty("factor_d"), 2400);
			cashValuePerDiamond_B = F.toDouble(GameActivity.dcm.getApiProperty("factor_e"), 3325.2);
			cashValuePerDiamond_C = F.toDouble(GameActivity.dcm.getApiProperty("factor_f"), 4023.492);

			oneGoldToFuel_A = F.toDouble(GameActivity.dcm.getApiProperty("factor_g"), 42);
			oneGoldToFuel_B = F.toDouble(GameActivity.dcm.getApiProperty("factor_h"), 56.7);

			thousandCashToPassengers = F.toDouble(GameActivity.dcm.getApiProperty("factor_i"), 48);
			thousandCashToTouristPoints = F.toDouble(GameActivity.dcm.getApiProperty("factor_j"), 46);
			thousandCashToCargo = F.toDouble(GameActivity.dcm.getApiProperty("factor_k"), 44);

			initialized = true;
		}
	}


	// falls back to lower levels until a devaluation factor is defined
	private static double getCashDevaluationFactor() {
		// Example: at level 5 with only deval_cash_3 defined, keys 5, 4 and 3 are tried and that
		// value is used; if no key down to 0 exists, or the level is negative, the factor is 1 and
		// leaves amounts unchanged.
		int level = GameState.getLevel();
		String temp = null;
		while (temp == null && level >= 0) {
			temp = GameActivity.dcm.getApiProperty("deval_cash_" + level, null);
			level--;
		}
		return (temp == null) ? 1 : F.toDouble(temp, 1);
	}

	// falls back to lower levels until a devaluation factor is defined
	private static double getGoldDevaluationFactor() {
		// Same walk as the cash lookup, on deval_gold_ keys; only the diamond-to-gold exchanges
		// use it.
		int level = GameState.getLevel();
		String temp = null;
		while (temp == null && level >= 0) {
			temp = GameActivity.dcm.getApiProperty("deval_gold_" + level, null);
			level--;
		}
		return (temp == null) ? 1 : F.toDouble(temp, 1);
	}


	/**
	 * How much input is required to get amountOutputNeeded of output.
	 */
	public static long exchangeValue(Input input, Output output, long amountOutputNeeded) {
		// The null variant matches neither B nor C in any branch, so rate A is used.
		return exchangeValue(input, output, amountOutputNeeded, null);
	}

	/**
	 * Starts at -1, which is returned for any pair not matched below, such as diamonds to fuel.
	 */
	public static long exchangeValue(Input input, Output output, long amountOutputNeeded, Variant variant) {
		init();
		long result = -1;



		if (input == Input.DIAMONDS && output == Output.GOLD) {
			double floatingFactor = FloatingExchangeManager.getFactor(FloatingExchangeManager.DIAMONDS_TO_GOLD);
			double goldDevFactor = getGoldDevaluationFactor();

			double v = goldValuePerDiamond_A;
			if (variant == Variant.B)
				v = goldValuePerDiamond_B;
			else if (variant == Variant.C)
				v = goldValuePerDiamond_C;

			// Dividing by the devaluation factor means a factor above 1 lowers the cost. Example:
			// 100 gold at rate 6 and factor 1 gives ceil(16.67) = 17 diamonds.
			int diamondsNeeded = (int)Math.ceil(amountOutputNeeded / goldDevFactor / v);
			// The floating factor is a percentage: 17 diamonds at 110 become 18.7, truncated to
			// 18; the result is never below 1.
			result = (int)Math.max(1, diamondsNeeded * floatingFactor / 100.0);

		} else if (input == Input.DIAMONDS && output == Output.CASH) {
			double floatingFactor = FloatingExchangeManager.getFactor(FloatingExchangeManager.DIAMONDS_TO_CASH);
			double cashDevFactor = getCashDevaluationFactor();

			double v = cashValuePerDiamond_A;
			if (variant == Variant.B)
				v = cashValuePerDiamond_B;
			else if (variant == Variant.C)
				v = cashValuePerDiamond_C;

			// Example: 12000 cash at rate 2400 and factor 1 needs exactly 5 diamonds before the
			// floating factor.
			int diamondsNeeded = (int)Math.ceil(amountOutputNeeded / cashDevFactor / v);
			result = (int)Math.max(1, diamondsNeeded * floatingFactor / 100.0);

		} else if (input == Input.GOLD && output == Output.FUEL) {
			double floatingFactor = FloatingExchangeManager.getFactor(FloatingExchangeManager.GOLD_TO_FUEL);

			double v = oneGoldToFuel_A;
			if (variant == Variant.B)
				v = oneGoldToFuel_B;

			int goldNeeded = 0;
			double temp = amountOutputNeeded;
			// Counts rate-sized steps until the amount is covered, a ceiling division: 100 fuel at
			// 42 per gold goes 100, 58, 16, -26, so 3 gold. A zero or negative amount leaves 0,
			// lifted to 1 below.
			while (temp > 0) {
				goldNeeded++;
				temp -= v;
			}
			result = (int)Math.max(1, Math.max(1, goldNeeded) * floatingFactor / 100.0);

		} else if (input == Input.CASH && output == Output.PASSENGERS) {
			double floatingFactor = FloatingExchangeManager.getFactor(FloatingExchangeManager.CASH_TO_PASSENGERS);
			// Cost is 1000 cash per thousandCashToPassengers units, rounded up, with a floor of 96
			// before and after the floating factor. 250 passengers at 48 cost ceil(5208.33) =
			// 5209. 1 passenger costs 21, raised to 96, and 96 at factor 90 is 86.4, raised back
			// to 96.
			result =(int)Math.max(96, (int)Math.max(96, Math.ceil(1000 * amountOutputNeeded / thousandCashToPassengers)) * floatingFactor / 100);

		} else if (input == Input.CASH && output == Output.TOURISTPOINTS) {
			double floatingFactor = FloatingExchangeManager.getFactor(FloatingExchangeManager.CASH_TO_TOURISTPOINTS);
			// Same formula as passengers, with its own rate and a floor of 87.
			result =(int)Math.max(87, (int)Math.max(87, Math.ceil(1000 * amountOutputNeeded / thousandCashToTouristPoints)) * floatingFactor / 100);

		} else if (input == Input.CASH && output == Output.CARGO) {
			double floatingFactor = FloatingExchangeManager.getFactor(FloatingExchangeManager.CASH_TO_CARGO);
			result =(int)Math.max(87, (int)Math.max(87, Math.ceil(1000 * amountOutputNeeded / thousandCashToCargo)) * floatingFactor / 100);

		}

		return result;
	}

	/**
	 * How much output will be gained if inputAmount is exchanged.
	 */
	public static long exchangeValue(Input input, long inputAmount, Output output) {
		return exchangeValue(input, inputAmount, output, Variant.A);
	}

	/**
	 * Rounding is down here. The devaluation factor multiplies instead of dividing, so with factor
	 * 2 a diamond yields twice the gold, and a gold amount costs half the diamonds in the other
	 * overload.
	 */
	public static long exchangeValue(Input input, long inputAmount, Output output, Variant variant) {
		init();

		// floating factors are mirrored around 100 in this direction
		if (input == Input.DIAMONDS && output == Output.GOLD) {
			// Example of the mirroring: a floating factor of 110, which raises costs by 10
			// percent, becomes 90 here and cuts the yield by 10 percent.
			double floatingFactor = 100 - (FloatingExchangeManager.getFactor(FloatingExchangeManager.DIAMONDS_TO_GOLD) - 100);
			double goldDevFactor = getGoldDevaluationFactor();

			double v = goldValuePerDiamond_A;
			if (variant == Variant.B)
				v = goldValuePerDiamond_B;
			else if (variant == Variant.C)
				v = goldValuePerDiamond_C;

			// 5 diamonds at rate 6 give 30 gold; at mirrored factor 90 and devaluation 1 that
			// becomes 27, and the result is at least 1.
			int goldReturned = (int)Math.floor(inputAmount * v);
			return (int)Math.max(1, goldReturned * floatingFactor * goldDevFactor / 100.0);

		} else if (input == Input.DIAMONDS && output == Output.CASH) {
			double floatingFactor = 100 - (FloatingExchangeManager.getFactor(FloatingExchangeManager.DIAMONDS_TO_CASH) - 100);
			double cashDevFactor = getCashDevaluationFactor();

			double v = cashValuePerDiamond_A;
			if (variant == Variant.B)
				v = cashValuePerDiamond_B;
			else if (variant == Variant.C)
				v = cashValuePerDiamond_C;

			int cashReturned = (int)Math.floor(inputAmount * v); // 5 diamonds -> 12.000 cash
			return (int)Math.max(1, cashReturned * floatingFactor * cashDevFactor/ 100.0);

		} else if (input == Input.GOLD && output == Output.FUEL) {
			double floatingFactor = 100 - (FloatingExchangeManager.getFactor(FloatingExchangeManager.GOLD_TO_FUEL) - 100);

			double v = oneGoldToFuel_A;
			if (variant == Variant.B)
				v = oneGoldToFuel_B;

			// Example: 3 gold at 42 gives 126 fuel; at mirrored factor 90, 113.4 truncates to 113.
			int fuelReturned = (int)Math.floor(inputAmount * v);
			// Unlike the diamond pairs there is no minimum here, so a small input or a low factor
			// can return 0.
			return (int)(fuelReturned * floatingFactor / 100.0);

		} else if (input == Input.CASH && output == Output.PASSENGERS) {
			// 5000 cash at 48 per thousand floors to 240 passengers before the mirrored factor is
			// applied.
			double floatingFactor = 100 - (FloatingExchangeManager.getFactor(FloatingExchangeManager.CASH_TO_PASSENGERS) - 100);
			// The floor of 96 is a cash cost and has no part here, so no cash yields no passengers.
			return (int)((int)Math.floor(inputAmount * thousandCashToPassengers / 1000) * floatingFactor / 100);

		} else if (input == Input.CASH && output == Output.TOURISTPOINTS) {
			double floatingFactor = 100 - (FloatingExchangeManager.getFactor(FloatingExchangeManager.CASH_TO_TOURISTPOINTS) - 100);
			// Tourist points and cargo use the same per-thousand formula as passengers with their
			// own rates.
			return (int)((int)Math.floor(inputAmount * thousandCashToTouristPoints / 1000) * floatingFactor / 100);

		} else if (input == Input.CASH && output == Output.CARGO) {
			double floatingFactor = 100 - (FloatingExchangeManager.getFactor(FloatingExchangeManager.CASH_TO_CARGO) - 100);
			return (int)((int)Math.floor(inputAmount * thousandCashToCargo / 1000) * floatingFactor / 100);

		}

		// Reached for pairs without a branch, such as gold to cash.
		return -1;
	}


	/**
	 * Writes sample rates and conversions to the debug log. It reads its own copies of three
	 * factors with its own defaults. Pairs that exchangeValue has no branch for, such as gold to
	 * cash or diamonds to fuel, log -1.
	 */
	public static void test() {
		double goldValueOfPerDiamond = F.toDouble(GameActivity.dcm.getApiProperty("factor_a"), 0.2);
		double cashValueOfPerDiamond = F.toDouble(GameActivity.dcm.getApiProperty("factor_d"), 240);
		double oneGoldToFuel = F.toDouble(GameActivity.dcm.getApiProperty("factor_g"), 10);

		F.debug("100 diamonds = "+ (100 * goldValueOfPerDiamond) +" gold");
		F.debug("100 diamonds = "+ (100 * cashValueOfPerDiamond) +" cash");
		F.debug(" ");
		F.debug("1 gold = "+ (exchangeValue(Input.GOLD, 1, Output.CASH)) +" cash");
		F.debug("1 gold = "+ (oneGoldToFuel) +" fuel");
		F.debug("1 gold = "+ (exchangeValue(Input.GOLD, 1, Output.PASSENGERS)) +" passengers");
		F.debug("1 gold = "+ (exchangeValue(Input.GOLD, 1, Output.PASSENGERS)) +" touristpoints");
		F.debug(" ");
		F.debug("1000 cash = "+ (thousandCashToPassengers) +" passengers");
		F.debug("1000 cash = "+ (thousandCashToTouristPoints) +" touristpoints");
		F.debug("5000 cash = "+ (exchangeValue(Input.CASH, 5000, Output.PASSENGERS)) +" passengers");
		F.debug("5000 cash = "+ (exchangeValue(Input.CASH, 5000, Output.TOURISTPOINTS)) +" touristpoints");
		F.debug(" ");
		F.debug("20 gold = "+ (exchangeValue(Input.GOLD, 20, Output.CASH)) +" cash");
		F.debug("20 gold = "+ (exchangeValue(Input.GOLD, 20, Output.FUEL)) +" fuel");
		F.debug("20 gold = "+ (exchangeValue(Input.GOLD, 20, Output.PASSENGERS)) +" passengers");
		F.debug("20 gold = "+ (exchangeValue(Input.GOLD, 20, Output.TOURISTPOINTS)) +" touristpoints");

		F.debug(" ");
		F.debug("50 diamonds = "+ (exchangeValue(Input.DIAMONDS, 50, Output.GOLD)) +" gold");
		F.debug("50 diamonds = "+ (exchangeValue(Input.DIAMONDS, 50, Output.CASH)) +" cash");
		F.debug("50 diamonds = "+ (exchangeValue(Input.DIAMONDS, 50, Output.FUEL)) +" fuel");
		F.debug("50 diamonds = "+ (exchangeValue(Input.DIAMONDS, 50, Output.PASSENGERS)) +" passengers");
		F.debug("50 diamonds = "+ (exchangeValue(Input.DIAMONDS, 50, Output.TOURISTPOINTS)) +" touristpoints");

		F.debug(" ");
		// Here the overload with the amount last is the cost direction: the amount is the output
		// wanted, and the logged value is the input needed.
		F.debug("250.000 cash = "+ (exchangeValue(Input.DIAMONDS, Output.CASH, 250000)) +" diamonds");
		F.debug("250.000 cash = "+ (exchangeValue(Input.GOLD, Output.CASH, 250000)) +" gold");
		F.debug("250 fuel = "+ (exchangeValue(Input.DIAMONDS, Output.FUEL, 250)) +" diamonds");
		F.debug("250 fuel = "+ (exchangeValue(Input.GOLD, Output.FUEL, 250)) +" gold");
		F.debug("250 passengers = "+ (exchangeValue(Input.DIAMONDS, Output.PASSENGERS, 250)) +" diamonds");
		F.debug("250 passengers = "+ (exchangeValue(Input.GOLD, Output.PASSENGERS, 250)) +" gold");
		F.debug("250 passengers = "+ (exchangeValue(Input.CASH, Output.PASSENGERS, 250)) +" cash");
		F.debug("250 touristpoints = "+ (exchangeValue(Input.DIAMONDS, Output.TOURISTPOINTS, 250)) +" diamonds");
		F.debug("250 touristpoints = "+ (exchangeValue(Input.GOLD, Output.TOURISTPOINTS, 250)) +" gold");
		F.debug("250 touristpoints = "+ (exchangeValue(Input.CASH, Output.TOURISTPOINTS, 250)) +" cash");


		F.debug(" ");
		// ONE_DOLLAR_TO_DIAMONDS diamonds are run through the yield direction for each output.
		F.debug("$ 1 = "+ ONE_DOLLAR_TO_DIAMONDS +" diamonds");
		F.debug("$ 1 = "+ (exchangeValue(Input.DIAMONDS, ONE_DOLLAR_TO_DIAMONDS, Output.GOLD)) +" gold");
		F.debug("$ 1 = "+ (exchangeValue(Input.DIAMONDS, ONE_DOLLAR_TO_DIAMONDS, Output.CASH)) +" cash");
		F.debug("$ 1 = "+ (exchangeValue(Input.DIAMONDS, ONE_DOLLAR_TO_DIAMONDS, Output.FUEL)) +" fuel");
		F.debug("$ 1 = "+ (exchangeValue(Input.DIAMONDS, ONE_DOLLAR_TO_DIAMONDS, Output.PASSENGERS)) +" passengers");
		F.debug("$ 1 = "+ (exchangeValue(Input.DIAMONDS, ONE_DOLLAR_TO_DIAMONDS, Output.TOURISTPOINTS)) +" touristpoints");
	}
}
