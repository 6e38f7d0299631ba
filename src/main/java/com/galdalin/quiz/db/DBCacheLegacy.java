/*
 * Offers the same IDBCache operations as DBCache on a plain HashMap capped at 100 entries, with no
 * usage counters. Removal when full follows the map's iteration order rather than recency.
 */
package com.galdalin.quiz.db;

import java.util.HashMap;
import java.util.Map;

public class DBCacheLegacy implements IDBCache {

	/**
	 * Here 100 is only the initial capacity; the 100-entry cap is enforced in put.
	 */
	private Map<String, Object> cache = new HashMap<String, Object>(100);

	@Override
	public void put(String key, Object o) {
		if (o == null || key == null)
			return;
		// if cache size limit is reached, remove 1st element
		if (cache.size() == 100) {
			// HashMap has no defined order, so the entry removed is whichever key iteration
			// returns first, not the oldest. The check runs even when the key is already present,
			// so replacing a value in a full map still removes one entry.
			String keyToRemove = cache.keySet().iterator().next();
			cache.remove(keyToRemove);
		}
		cache.put(key, o);
	}

	@Override
	public Object get(String key) {
		return cache.get(key);
	}

	@Override
	public void remove(String key) {
		cache.remove(key);
	}

	@Override
	public void removeIfCacheValueIsSmaller(String key, int value) {
		synchronized (cache) {

			Integer cacheValue = (Integer) cache.get(key);
			if (cacheValue != null && value > cacheValue) {
				cache.remove(key);
			}
		}
	}

	@Override
	public void removeIfCacheValueIsLarger(String key, int value) {
		synchronized (cache) {
			Integer cacheValue = (Integer) cache.get(key);
			if (cacheValue != null && value < cacheValue) {
				cache.remove(key);
			}
		}
	}

	@Override
	public void evictAll() {
		cache.clear();
	}

	/**
	 * Does nothing, because this cache keeps no hit, miss or eviction counts.
	 */
	@Override
	public void printStats() {

	}

}
