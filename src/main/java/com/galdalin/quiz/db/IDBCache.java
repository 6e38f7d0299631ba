/*
 * Declares the cache Database keeps for query results: storage under string keys, plain and
 * conditional removal, eviction of everything and a stats dump.
 */
package com.galdalin.quiz.db;

/**
 * Cache of query results kept by Database, keyed by method name and arguments.
 */
public interface IDBCache {

	void put(String key, Object o);

	Object get(String key);

	void remove(String key);

	/**
	 * Removes the Integer under key when value is larger than it.
	 */
	void removeIfCacheValueIsSmaller(String key, int value);

	/**
	 * Removes the Integer under key when value is smaller than it.
	 */
	void removeIfCacheValueIsLarger(String key, int value);

	void evictAll();

	void printStats();
}
