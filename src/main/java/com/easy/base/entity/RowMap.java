/*
 * HashMap whose equals also accepts any Map with the same content digest. getString serializes
 * entries in sorted key order to JSON, getHashKey takes a keyed MD5 of that text, and equals
 * compares the two digests. hashCode stays HashMap's own.
 */
package com.easy.base.entity;

import com.alibaba.fastjson.JSON;
import com.easy.base.util.MD5Util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/** 模式Map
 * 功能描述:RowMap
 */
@SuppressWarnings("unchecked")
public class RowMap extends HashMap<String,Object> {

	private static final long serialVersionUID = 7913041211711310162L;

	protected String getString(Map<String, Object> dataMap) {
		Set<String> keySet = dataMap.keySet();
		// Sorting makes the text independent of insertion order: {b=1, a=2} and {a=2, b=1} both
		// serialize as {"a":2,"b":1}.
		SortedSet<String> sortedSet = new TreeSet<String>();
		for (String keyName : keySet) {
			sortedSet.add(keyName);
		}
		Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
		for (String keyName : sortedSet) {
			resultMap.put(keyName, dataMap.get(keyName));
		}
		return JSON.toJSONString(resultMap);
	}

	protected String getHashKey(Map<String, Object> dataMap) {
		String value = getString(dataMap);
		return MD5Util.getInstance().getKeyedDigest(value, "DIGEST_KEY_PLACEHOLDER",
				"MD5", "UTF-8");
	}

	@Override
	public boolean equals(Object value) {
		if (value == null) {
			return false;
		}
		if (this == value) {
			return true;
		}
		if (value instanceof Map) {
			Map<String, Object> dataMap = (Map<String, Object>) value;
			if (getHashKey(dataMap).equals(getHashKey(this))) {
				return true;
			}
		}
		// If the digests differ, ordinary HashMap entry comparison decides.
		return super.equals(value);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
