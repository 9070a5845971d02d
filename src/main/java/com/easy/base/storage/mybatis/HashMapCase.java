/*
 * A HashMap whose put, get and containsKey lower-case String keys with toLowerCase, so lookups
 * through these three methods ignore case; keys of other types pass through unchanged.
 */
package com.easy.base.storage.mybatis;

import java.util.HashMap;

/**
 * 字符串键不区分大小写的HashMap: 键以小写保存
 */
public class HashMapCase<K, V> extends HashMap<K, V> {
	private static final long serialVersionUID = 1L;

	@Override
	public V put(K key, V value) {
		return super.put(onKey(key), value);
	}

	@Override
	public V get(Object key) {
		return super.get(onKey(key));
	}

	@Override
	public boolean containsKey(Object key) {
		return super.containsKey(onKey(key));
	}

	@SuppressWarnings("unchecked")
	private <X> X onKey(X key) {
		return key instanceof String ? (X) ((String) key).toLowerCase() : key;
	}
}
