package com.valtanix.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map in access order that drops the least recently used entry once it holds more than maxSize
 * entries. Not synchronized.
 */
public class LRUMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	private final int maxSize;

	public LRUMap(int maxSize) {
		super(16, 0.75f, true);
		this.maxSize = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > maxSize;
	}
}
