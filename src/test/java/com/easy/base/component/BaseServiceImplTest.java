/*
 * Tests BaseServiceImpl's helpers directly on an anonymous subclass over the Sample bean, outside
 * any Spring wiring of the service: how baseParseBeanObject handles dotted keys and string values
 * for typed fields, the session and params assertions with their return codes, and how
 * setLastErrMessage chooses between a code's text and the given pattern.
 */
package com.easy.base.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.easy.base.ContextTest;
import com.easy.base.exception.ServiceException;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class BaseServiceImplTest extends ContextTest {
	/**
	 * Public fields of type long, int, Date, boolean and a nested bean give baseParseBeanObject
	 * one target of each kind to convert to.
	 */
	public static class Sample {
		public long id;
		public int count;
		public Date day;
		public boolean flag;
		public Address addr;
	}

	public static class Address {
		public String city;
	}

	/**
	 * Adds nothing, so the test can check that fields inherited from Sample are found.
	 */
	public static class Derived extends Sample {
	}

	private final BaseServiceImpl<Sample> service = new BaseServiceImpl<Sample>() {
	};

	/**
	 * The JSON that baseParseBeanObject hands to newParam.
	 */
	private JSONObject onConvert(String text) {
		StringBuffer newParam = new StringBuffer();
		// false leaves dotted keys flat, so only the value conversion shows in the result.
		service.baseParseBeanObject(text, Sample.class, newParam, false);
		return JSON.parseObject(newParam.toString());
	}

	@Test
	public void dottedKeyNestsOnlyWithNeedConvertKey() {
		StringBuffer newParam = new StringBuffer();
		// With needConvertKey true, addr.city is nested as addr: {city: x}, both in the returned
		// bean and in the text written to newParam.
		Sample sample = service.baseParseBeanObject("{\"addr.city\":\"x\"}", Sample.class,
				newParam, true);
		assertEquals("x", sample.addr.city);
		assertEquals("{\"addr\":{\"city\":\"x\"}}", newParam.toString());
		newParam.setLength(0);
		// Passing a JSONObject with false keeps the key flat, so the bean's addr stays null.
		sample = service.baseParseBeanObject(JSON.parseObject("{\"addr.city\":\"x\"}"),
				Sample.class, newParam, false);
		assertNull(sample.addr);
		assertEquals("{\"addr.city\":\"x\"}", newParam.toString());
		// an inherited parent field; a parent that is no field stays as it is, and the rest is nested
		assertEquals("x", service.baseParseBeanObject("{\"addr.city\":\"x\"}", Derived.class, null,
				true).addr.city);
		newParam.setLength(0);
		// zz is no Sample field, so zz.a stays flat while addr.city is nested; both sides are
		// parsed before comparing because key order in the text may differ.
		service.baseParseBeanObject("{\"zz.a\":\"1\",\"addr.city\":\"x\"}", Sample.class, newParam, true);
		assertEquals(JSON.parseObject("{\"zz.a\":\"1\",\"addr\":{\"city\":\"x\"}}"),
				JSON.parseObject(newParam.toString()));
		try {
			// addr already holds an empty string, so nesting city under it must fail with
			// fastjson's JSONException.
			service.baseParseBeanObject("{\"addr\":\"\",\"addr.city\":\"x\"}", Sample.class, null, true);
			fail();
		} catch (JSONException e) {
		}
	}

	@Test
	public void stringValuesAreConvertedToFieldTypes() throws Exception {
		// Strings become the fields' types: "12" and "3" become numbers, "Y" becomes true, and
		// date text becomes epoch milliseconds in the default time zone.
		JSONObject converted = onConvert("{\"id\":\"12\",\"count\":\"3\",\"flag\":\"Y\",\"day\":\"2026-12-01\"}");
		assertEquals(12, converted.get("id"));
		assertEquals(3, converted.get("count"));
		assertEquals(Boolean.TRUE, converted.get("flag"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-01").getTime(),
				converted.get("day"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-01 08:30:00")
				.getTime(), onConvert("{\"day\":\"2026-12-01 08:30:00\"}").get("day"));
		// A digit-only date text is taken as milliseconds already, so 1000 stays 1000; "true"
		// gives true and "no" gives false.
		assertEquals(1000, onConvert("{\"day\":\"1000\"}").get("day"));
		assertEquals(Boolean.TRUE, onConvert("{\"flag\":\"true\"}").get("flag"));
		assertEquals(Boolean.FALSE, onConvert("{\"flag\":\"no\"}").get("flag"));
		TimeZone zone = TimeZone.getDefault();
		// The default zone is switched to Asia/Shanghai and restored in finally: an ISO instant
		// ending in Z must give the same epoch milliseconds whatever the zone, and later tests
		// keep the original default.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			assertEquals(Instant.parse("2026-12-01T08:30:00Z").toEpochMilli(),
					onConvert("{\"day\":\"2026-12-01T08:30:00Z\"}").get("day"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void assertsThrowTheirCodes() throws Exception {
		try {
			service.AssertNotNullSession(null, "onQuery");
			fail();
		} catch (ServiceException e) {
			assertEquals("50001", e.getReturncode());
			// The method name passed in becomes the exception's first format argument.
			assertEquals("onQuery", e.getArgs()[0]);
		}
		try {
			// An empty params string counts as missing, just as null does.
			service.AssertNotNullParams("", "onQuery");
			fail();
		} catch (ServiceException e) {
			assertEquals("50003", e.getReturncode());
		}
		// A non-null session and non-empty JSON text pass without throwing.
		service.AssertNotNullSession(session, "onQuery");
		service.AssertNotNullParams("{}", "onQuery");
	}

	@Test
	public void lastErrMessageTakesTheCodesTextElseThePattern() {
		service.setLastErrMessage("50003", "缺{0}", "testpkey");
		// The error code stays -1, and the message is code 50003's own text; the given pattern is
		// not used.
		assertEquals(-1, service.getLastErrCode());
		assertEquals("请求参数为空", service.getLastErrMessage());
		// 59999 resolves to no text, so the pattern is formatted with the argument.
		service.setLastErrMessage("59999", "缺{0}", "testpkey");
		assertEquals("缺testpkey", service.getLastErrMessage());
	}
}
