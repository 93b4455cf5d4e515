/*
 * Static factories that fix the concrete collection types in one place: ArrayList,
 * insertion-ordered LinkedHashSet, HashMap and ConcurrentHashMap.
 */
package cz.drabevex.mvc.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Factory methods for the collections used by the framework.
 */
public final class CollectionUtils {

	private CollectionUtils() {}

	public static <T> List<T> newList() {
		return new ArrayList<T>();
	}

	/**
	 * Duplicate items collapse into one element at the position of the first; no items give an
	 * empty set.
	 */
	@SafeVarargs
	public static <T> Set<T> newSet(T... items) {
		return new LinkedHashSet<T>(Arrays.asList(items));
	}

	public static <K, V> Map<K, V> newMap() {
		return new HashMap<K, V>();
	}

	public static <K, V> Map<K, V> newMap(Map<? extends K, ? extends V> map) {
		return new HashMap<K, V>(map);
	}

	/**
	 * @param keysAndValues key, value, key, value, ...
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> newMap(K key, V value, Object... keysAndValues) {
		Map<K, V> map = newMap();
		map.put(key, value);
		// Reads pairs two at a time, so an odd trailing key without a value is ignored: ("a", 1,
		// "b", 2, "c") maps only a and b. A repeated key overwrites the earlier value.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			map.put((K) keysAndValues[i], (V) keysAndValues[i + 1]);
		}
		return map;
	}

	public static <K, V> ConcurrentMap<K, V> newConcurrentMap() {
		return new ConcurrentHashMap<K, V>();
	}
}
