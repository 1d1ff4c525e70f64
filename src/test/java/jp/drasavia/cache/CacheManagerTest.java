/*
 * Checks that a string put into the application-wide cache under a key is then reported present
 * and read back unchanged. initialize has to run with the application before getInstance is used.
 */
package jp.drasavia.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
	@Test
	public void putThenGetGivesTheStringBack() {
		CacheManager.initialize(RuntimeEnvironment.getApplication());
		CacheManager cache = CacheManager.getInstance();
		// The nanoTime suffix makes the key new on every run, so the first has check cannot see an
		// entry left by an earlier test.
		String key = "https://api.example/list?a=1&" + System.nanoTime();
		assertFalse(cache.has(key));

		cache.put(key, "{\"result\":200}");

		assertTrue(cache.has(key));
		assertEquals("{\"result\":200}", cache.get(key).getString());
	}
}
