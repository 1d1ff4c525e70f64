/*
 * Caches objects by string key, with a store time per key kept in a second map. get hides entries
 * older than lifetimeMillis, and put clears both maps when the cache is full. Both methods are
 * synchronized, so the two maps stay in step.
 */
package com.pridalio.android.logncrash.internal;

import java.util.HashMap;

/**
 * Keeps each value for lifetimeMillis; when maxEntries values are held, the next put empties it.
 */
final class TimedCache {
	private final long lifetimeMillis;
	private final long maxEntries;
	private final HashMap<String, Object> values = new HashMap<String, Object>();
	private final HashMap<String, Long> times = new HashMap<String, Long>();

	TimedCache(long lifetimeMillis, long maxEntries) {
		this.lifetimeMillis = lifetimeMillis;
		this.maxEntries = maxEntries;
	}

	synchronized Object get(String key) {
		Long time = times.get(key);
		// Stale entries are hidden, not removed; with a lifetime of 5000 ms, a value put at t=0
		// reads as null at t=5001.
		if (time == null || System.currentTimeMillis() - time > lifetimeMillis) {
			return null;
		}
		return values.get(key);
	}

	synchronized void put(String key, Object value) {
		// Clears everything even when put only replaces a key that is already present.
		if (values.size() >= maxEntries) {
			values.clear();
			times.clear();
		}
		values.put(key, value);
		times.put(key, System.currentTimeMillis());
	}
}
