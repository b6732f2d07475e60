/*
 * Checks the countdown timer and two ToolUtils helpers under Robolectric. The timer's time moves
 * only when the test idles the main looper, so each idleFor call sets how many ticks can fire.
 */
package org.vv.carExamC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.vv.business.TimerTool;
import org.vv.business.ToolUtils;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void timerCountsDownPausesAndTimesOutOnce() {
		final List<Integer> ticks = new ArrayList<Integer>();
		// A one-element array lets the anonymous listener increase a count that belongs to the
		// enclosing method.
		final int[] timeouts = { 0 };
		TimerTool timer = TimerTool.getInstance();
		timer.setTimeListener(new TimerTool.TimeListener() {
			@Override
			public void timePerTarget(int currentTime) {
				ticks.add(currentTime);
			}

			@Override
			public void timeout() {
				timeouts[0]++;
			}
		});
		timer.startCountDown(3);
		// One idle second gives the first tick, so 3 counts down to 2.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		timer.pauseTime();
		// While paused, five more seconds add no tick, and 2 seconds are left.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(List.of(2), ticks);
		assertEquals(2, timer.getSurplusTime());

		timer.startCountDown(timer.getSurplusTime());
		// Resuming from 2 gives the ticks 1 and 0 and then one timeout. The spare idle time shows
		// that the timeout does not fire again.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(List.of(2, 1, 0), ticks);
		assertEquals(1, timeouts[0]);
		assertEquals("45:00", ToolUtils.showTime(2700));
		// 2700 s is 45 min 0 s, and 65 s is 1 min 5 s, both zero-padded.
		assertEquals("01:05", ToolUtils.showTime(65));
	}

	@Test
	public void randomIndexesAreDistinctAndInRange() {
		// Repeated because the picks are random. Forty distinct values below 45 show there are no
		// duplicates.
		for (int round = 0; round < 20; round++) {
			int[] indexes = ToolUtils.getRandomIndex(45, 40);
			Set<Integer> seen = new HashSet<Integer>();
			for (int index : indexes) {
				assertTrue(index >= 0 && index < 45);
				seen.add(index);
			}
			assertEquals(40, seen.size());
		}
	}
}
