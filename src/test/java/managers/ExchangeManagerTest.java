package managers;

import static managers.ExchangeManager.Input.CASH;
import static managers.ExchangeManager.Input.DIAMONDS;
import static managers.ExchangeManager.Input.GOLD;
import static managers.ExchangeManager.exchangeValue;
import static org.junit.Assert.assertEquals;

import engine.GameActivity;

import game.Launcher;

import objects.TestIsland;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The exchange rates on a new island (level 1, every floating factor at its start of 100) and the
 * players' answers that move the floating factors.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeManagerTest {
	private static final String FACTOR = FloatingExchangeManager.DIAMONDS_TO_GOLD;

	@Before
	public void setUp() {
		TestIsland.load();
	}

	/**
	 * A vote after the minutes played, the one before it more than 5 seconds ago
	 */
	private static void voteAt(long minutesPlayed, boolean plus) throws ReflectiveOperationException {
		GameActivity.dcm.setGameStateProperty("reward_MINUTES_PLAYED", minutesPlayed);
		Launcher.set(FloatingExchangeManager.class, "alert", null);
		if (plus) FloatingExchangeManager.plus(FACTOR);
		else FloatingExchangeManager.min(FACTOR);
	}

	@Test
	public void pricesAndYieldsFollowTheRatesTheirVariantsAndFloors() {
		// what the output costs: 100 gold at 6 a diamond, 250 fuel at 42 a gold piece
		assertEquals(17, exchangeValue(DIAMONDS, ExchangeManager.Output.GOLD, 100));
		assertEquals(5, exchangeValue(DIAMONDS, ExchangeManager.Output.CASH, 10000));
		assertEquals(6, exchangeValue(GOLD, ExchangeManager.Output.FUEL, 250));
		assertEquals(96, exchangeValue(CASH, ExchangeManager.Output.PASSENGERS, 1));
		assertEquals(87, exchangeValue(CASH, ExchangeManager.Output.TOURISTPOINTS, 1));
		assertEquals(1049, exchangeValue(CASH, ExchangeManager.Output.CARGO, 46));
		assertEquals(-1, exchangeValue(GOLD, ExchangeManager.Output.CASH, 100));
		// what the input yields, by variant; the factor's fraction is taken off here
		assertEquals(59, exchangeValue(DIAMONDS, 10, ExchangeManager.Output.GOLD));
		assertEquals(87, exchangeValue(DIAMONDS, 10, ExchangeManager.Output.GOLD, ExchangeManager.Variant.B));
		assertEquals(107, exchangeValue(DIAMONDS, 10, ExchangeManager.Output.GOLD, ExchangeManager.Variant.C));
		assertEquals(239, exchangeValue(CASH, 5000, ExchangeManager.Output.PASSENGERS));
		// the floors are cash costs: what cash yields follows the rate alone
		assertEquals(0, exchangeValue(CASH, 0, ExchangeManager.Output.PASSENGERS));
		assertEquals(45, exchangeValue(CASH, 1000, ExchangeManager.Output.TOURISTPOINTS));
		assertEquals(43, exchangeValue(CASH, 1000, ExchangeManager.Output.CARGO));

		// a devaluation set for a lower level holds at the higher ones, in both directions
		GameActivity.dcm.setApiProperty("deval_gold_0", "2");
		assertEquals(9, exchangeValue(DIAMONDS, ExchangeManager.Output.GOLD, 100));
		assertEquals(119, exchangeValue(DIAMONDS, 10, ExchangeManager.Output.GOLD));
	}

	@Test
	public void answersMoveAFactorOnceInFivePlayedMinutesWithinItsBounds() throws Exception {
		assertEquals(167, exchangeValue(DIAMONDS, ExchangeManager.Output.GOLD, 1000));
		// the first answer starts the clock
		voteAt(10, true);
		voteAt(12, true);
		assertEquals(100, FloatingExchangeManager.getRealFactor(FACTOR));
		// five minutes on, accepted exchanges raise it by 2, refused ones lower it by 1
		voteAt(15, true);
		assertEquals(102, FloatingExchangeManager.getRealFactor(FACTOR));
		assertEquals(170, exchangeValue(DIAMONDS, ExchangeManager.Output.GOLD, 1000));
		assertEquals(58, exchangeValue(DIAMONDS, 10, ExchangeManager.Output.GOLD));
		voteAt(20, false);
		assertEquals(101, FloatingExchangeManager.getRealFactor(FACTOR));
		// answers within 5 seconds count once
		FloatingExchangeManager.min(FACTOR);
		assertEquals("0", GameActivity.dcm.getGameStateProperty("FEX_" + FACTOR + "_temp"));

		GameActivity.dcm.setGameStateProperty("FEX_" + FACTOR + "_value", 126);
		voteAt(30, true);
		assertEquals(126, FloatingExchangeManager.getRealFactor(FACTOR));
		GameActivity.dcm.setGameStateProperty("FEX_" + FACTOR + "_value", 74);
		voteAt(40, false);
		assertEquals(74, FloatingExchangeManager.getRealFactor(FACTOR));
	}
}
