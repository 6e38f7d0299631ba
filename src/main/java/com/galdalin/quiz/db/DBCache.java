/*
 * Caches database results by string key in an Android LruCache that holds at most 100 entries and
 * drops the least recently used entry when full. put silently skips null keys and null values. The
 * two conditional removals read the cached value as an Integer and compare it with the caller's
 * value under a lock on the cache.
 */
package com.galdalin.quiz.db;

import android.util.Log;
import android.util.LruCache;

public class DBCache implements IDBCache{
	
	/**
	 * The 100 counts entries, because LruCache's default sizeOf returns 1 for each value.
	 */
	private LruCache<String, Object> cache = new LruCache<String,Object>(100);
	
	@Override
	public void put(String key, Object o) {
		// LruCache throws on a null key or value, so those calls return early here instead.
		if(o == null || key == null) return;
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
		// The lock makes the read, compare and remove one step, but only against other code that
		// also locks on this cache object.
		synchronized(cache) {
			
			Integer cacheValue = (Integer) cache.get(key);
			// Throws ClassCastException if a non-Integer is stored under the key. Example: with 5
			// cached, value 7 removes the entry and value 5 keeps it.
			if(cacheValue != null && value > cacheValue) {
				cache.remove(key);
			}			
		}
	}

	@Override
	public void removeIfCacheValueIsLarger(String key, int value) {
		synchronized(cache) {
			Integer cacheValue = (Integer) cache.get(key);
			// Example: with 5 cached, value 3 removes the entry, while 5 or 8 keeps it.
			if(cacheValue!=null && value < cacheValue) {
				cache.remove(key);
			}		
		}
	}

	@Override
	public void evictAll() {
		cache.evictAll();
	}

	@Override
	public void printStats() {
        final int createCount   = cache.createCount();
        final int evictionCount = cache.evictionCount();
        final int hitCount      = cache.hitCount();
        final int maxSize       = cache.maxSize();
        final int missCount     = cache.missCount();
        final int putCount      = cache.putCount();
        final int size          = cache.size();
		String message = "\n";
		message += "createCount\t=\t"+createCount+"\n";
		message += "evictionCount\t=\t"+evictionCount+"\n";
		message += "hitCount\t=\t"+hitCount+"\n";
		message += "maxSize\t=\t"+maxSize+"\n";
		message += "missCount\t=\t"+missCount+"\n";
		message += "putCount\t=\t"+putCount+"\n";
		message += "size\t=\t"+size;
		// All seven counters are written as one tab-separated block at error level.
		Log.e("**************", message);
	}


}
