/*
 * Counts completed flights on a DestinationForPassengers backed by a fresh DataManager. Medals
 * must appear exactly at the 5th, 15th and 30th completion, and GameState's medal totals must rise
 * once per medal, not again on later flights.
 */
package objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import data.Database;

import engine.GameActivity;

import game.GameState;

import managers.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A destination's medals: bronze, silver and gold after 5, 15 and 30 flights, each counted once.
 */
@RunWith(RobolectricTestRunner.class)
public class DestinationForPassengersTest {

	@Test
	public void flightsToADestinationEarnItsMedalsOnce() {
		Application app = RuntimeEnvironment.getApplication();
		Database.setContext(app);
		GameActivity.dcm = new DataManager();
		GameActivity.dcm.init(app);
		DestinationForPassengers rome = new DestinationForPassengers("rome");

		// Four completions are one short of bronze; the fifth earns it.
		for (int i = 0; i < 4; i++) rome.completed();
		assertFalse(rome.hasBronzeMedal());
		rome.completed();
		assertTrue(rome.hasBronzeMedal());
		assertFalse(rome.hasSilverMedal());
		// Each loop continues the count from the previous one, so 15 flights are done after this
		// loop and 30 after the next.
		for (int i = 5; i < 15; i++) rome.completed();
		assertTrue(rome.hasSilverMedal());
		assertFalse(rome.hasGoldMedal());
		for (int i = 15; i < 30; i++) rome.completed();
		assertTrue(rome.hasGoldMedal());

		assertEquals(30, rome.getAmountCompleted());
		// Totals of 1 show that flights 6 to 30 added no second bronze and flights 16 to 30 no
		// second silver.
		assertEquals(1, GameState.getAmountBronzeMedals());
		assertEquals(1, GameState.getAmountSilverMedals());
		assertEquals(1, GameState.getAmountGoldMedals());
		// A different key starts at zero, so counts are kept per destination.
		assertFalse(new DestinationForPassengers("paris").hasBronzeMedal());
	}
}
