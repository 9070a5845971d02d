/*
 * Checks several utilities under the Spring context of ContextTest: id generation, RowMap
 * equality, the JSON property filter, rendering of a wrapped OR as MySQL, and the cache helper.
 * Only the cache test uses the context directly. It registers a bean through which putData must
 * store its value.
 */
package com.easy.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.expr.SQLBinaryOpExpr;
import com.alibaba.druid.sql.ast.expr.SQLBinaryOperator;
import com.alibaba.fastjson.JSON;
import com.easy.base.ContextTest;
import com.easy.base.entity.RowMap;
import com.easy.base.storage.parser.SQLAndOrExpr;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;

public class UtilTest extends ContextTest {
	@Autowired
	private ConfigurableApplicationContext context;

	/**
	 * CacheUtils backed by a plain HashMap that ignores the timeout, so stored values can be read
	 * back directly.
	 */
	static class MapCache extends CacheUtils {
		final Map<String, Object> data = new HashMap<String, Object>();

		@Override
		public String putData(String key, Object object, int timeout) {
			data.put(key, object);
			return key;
		}

		@Override
		public Object getData(String key) {
			return data.get(key);
		}

		@Override
		public boolean deleteData(String key) {
			return data.remove(key) != null;
		}
	}

	@Test
	public void idArrayIsDistinctAndIncreasing() {
		// Strictly increasing across 100 ids also proves them distinct.
		List<Long> ids = new UniqueID().getIdArray(100);
		for (int i = 1; i < ids.size(); i++) {
			assertTrue(ids.get(i) > ids.get(i - 1));
		}
	}

	@Test
	public void hostIdIsTheSuffixAndMustBeDigits() {
		UniqueID uniqueID = new UniqueID();
		// The host id forms the trailing digits of the generated number, so a non-digit host id
		// makes getId throw NumberFormatException.
		uniqueID.setHostId("120");
		assertTrue(String.valueOf(uniqueID.getId(false)).endsWith("120"));
		uniqueID.setHostId("ab");
		try {
			uniqueID.getId(false);
			fail();
		} catch (NumberFormatException e) {
			// a hostId that is not digits
		}
	}

	@Test
	public void rowMapsAreEqualByEntries() {
		// Equality compares entries, not insertion order; changing one value breaks it.
		RowMap row = new RowMap();
		row.put("b", 1);
		row.put("a", 2);
		Map<String, Object> other = new LinkedHashMap<String, Object>();
		other.put("a", 2);
		other.put("b", 1);
		assertTrue(row.equals(other));
		other.put("a", 3);
		assertFalse(row.equals(other));
	}

	@Test
	public void propertyFilterKeepsIncludedFieldsLessIgnoredOnes() {
		// Names match regardless of case. An ignored field is dropped even when included, and city
		// is dropped because it is not included.
		SimplePropertyFilter filter = new SimplePropertyFilter("Name", "AGE");
		filter.addIgnoreFields("age");
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("name", "n");
		data.put("age", 1);
		data.put("city", "c");
		assertEquals("{\"name\":\"n\"}", JSON.toJSONString(data, filter));
	}

	@Test
	public void orExpressionIsRenderedInParentheses() {
		// Wrapping the OR in SQLAndOrExpr keeps its parentheses under AND, so precedence survives
		// rendering; whitespace runs are collapsed before comparing.
		SQLBinaryOpExpr expr = new SQLBinaryOpExpr(new SQLAndOrExpr(
				SQLUtils.toMySqlExpr("a = 1 OR b = 2")), SQLBinaryOperator.BooleanAnd,
				SQLUtils.toMySqlExpr("c = 3"));
		assertEquals("(a = 1 OR b = 2) AND c = 3", SQLUtils.toMySqlString(expr).replaceAll("\\s+", " "));
	}

	@Test
	public void putDataWritesThroughTheRegisteredCache() {
		MapCache registered = new MapCache();
		// A MapCache registered as the CacheUtils bean receives what a different instance's
		// putData stores, under a key of 32 uppercase hex digits.
		context.getBeanFactory().registerSingleton("CacheUtils", registered);
		String key = new MapCache().putData("value");
		assertTrue(key.matches("[0-9A-F]{32}"));
		assertEquals("value", registered.getData(key));
	}
}
