/*
 * Checks F's time-stamp arithmetic and the Alert built on it, F's texts for numbers and durations,
 * and SequenceGenerator, whose round of weighted picks carries over between instances that share a
 * name.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import data.Database;

import engine.GameActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import managers.DataCollectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Time stamps and the timers on them, the texts of numbers and times, and the weighted rotation.
 */
@RunWith(RobolectricTestRunner.class)
public class FTest {

	@Test
	public void stampsCountRealSecondsAcrossDaysAndMonths() {
		// One second before midnight and one after give 2, so the stamps are read as calendar
		// times across the month end, not subtracted as numbers.
		assertEquals(2, F.getSecondsDiff(20140131235959L, 20140201000001L));
		// 2014 is no leap year, so 60 seconds before March 1 is February 28, 23:59:00.
		assertEquals(20140228235900L, F.reduceSeconds(20140301000000L, 60));
		// a stamp never stored (0) lies long ago
		assertTrue(F.getSecondsDiff(0, F.getYYYYMMDDHHSS()) > 4 * 24 * 60 * 60);
	}

	@Test
	public void alertsExpireAtTheirStamp() {
		Alert past = new Alert(F.getYYYYMMDDHHSS(-5));
		assertTrue(past.isExpired());
		assertTrue(past.getTimeLeftSeconds() <= 0);
		Alert soon = Alert.setRelativeExpirationSeconds(60);
		assertFalse(soon.isExpired());
		assertEquals(60, soon.getTimeLeftSeconds());
		// The delta of 1 lets the clock tick between the two stamps.
		assertEquals(0, F.getSecondsDiff(F.getYYYYMMDDHHSS(60), soon.getExpirationTimeStamp()), 1);
		assertEquals(60, new Alert(soon.getExpirationTimeStamp()).getTimeLeftSeconds(), 1);
	}

	@Test
	public void numbersAndTimesAsText() {
		assertEquals("1,234,567", F.numberFormat(1234567, false));
		// With the short flag, 1234567 is shown in thousands with K, while 99999 stays whole.
		assertEquals("1,234K", F.numberFormat(1234567, true));
		assertEquals("99,999", F.numberFormat(99999, true));
		assertEquals("1:02:05", F.timeFormat(3725));
		assertEquals("2:05", F.timeFormat(125));
		// 90000 seconds are 25 hours, shown as one day and one hour; 3725 seconds are 1 h 2 min 5
		// s.
		assertEquals("1d 01h", F.timeFormat(90000));
	}

	@Test
	public void theSequenceHandsOutItemsByWeightAndGoesOnAfterARestart() {
		Database.setContext(RuntimeEnvironment.getApplication());
		GameActivity.dcm = new DataCollectionManager();
		GameActivity.dcm.init(RuntimeEnvironment.getApplication());
		ArrayList<String> items = new ArrayList<String>(Arrays.asList("a", "b"));
		ArrayList<Integer> weights = new ArrayList<Integer>(Arrays.asList(3, 1));

		// The first generator gets true and the next three false, all under one name. Their four
		// draws make one round of weights 3 and 1, three a and one b, sorted because the order
		// varies.
		ArrayList<String> round = new ArrayList<String>();
		round.add(new SequenceGenerator("banner", items, weights, true).getItem());
		for (int i = 0; i < 3; i++) round.add(new SequenceGenerator("banner", items, weights, false).getItem());
		Collections.sort(round);
		assertEquals("[a, a, a, b]", round.toString());

		// a change of weights drops the rest of the round
		new SequenceGenerator("banner", items, weights, false).getItem();
		// With a's weight at 0 only b is left, whether the new generator is made with true or
		// false.
		weights.set(0, 0);
		assertEquals("b", new SequenceGenerator("banner", items, weights, true).getItem());
		assertEquals("b", new SequenceGenerator("banner", items, weights, false).getItem());
	}
}
