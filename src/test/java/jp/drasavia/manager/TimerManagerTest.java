/*
 * Runs a timer with count 4 and duration 400 ms on the main looper under Robolectric's controlled
 * clock. The expected lists show one update per quarter of the duration, and a single completion
 * with the final count only once the last tick lands.
 */
package jp.drasavia.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimerManagerTest {

	@Test
	public void runsItsCountOverTheDurationAndReportsCompletion() {
		final List<Integer> updates = new ArrayList<Integer>();
		final List<Integer> completions = new ArrayList<Integer>();
		final TimerManager.TimerObject timer = TimerManager.instance.create()
				.setCount(4)
				.setDuration(400)
				.setListener(new TimerManager.TimerListener() {
					@Override
					public void onUpdate(int count) {
						updates.add(count);
					}

					@Override
					public void onComplete(int count) {
						completions.add(count);
					}
				})
				.start();

		// At 399 ms three ticks, due at 100, 200 and 300 ms, have fired; the fourth, due at 400
		// ms, has not, so the timer is still running.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(399));
		assertEquals(Arrays.asList(1, 2, 3), updates);
		assertTrue(completions.isEmpty());
		assertTrue(timer.isRunning);

		// One more millisecond reaches 400 ms: the fourth update and the single completion both
		// fire with 4, and isRunning is cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(Arrays.asList(1, 2, 3, 4), updates);
		assertEquals(Arrays.asList(4), completions);
		assertFalse(timer.isRunning);
	}
}
