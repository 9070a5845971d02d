/*
 * fastjson serialization filter that decides, property by property, whether a name is written, and
 * leaves values unchanged. Names given to the constructor or to addFilterFields form a whitelist,
 * and addIgnoreFields builds a blacklist; both are stored lower-cased. apply checks the blacklist
 * first, then the whitelist if it is non-empty.
 */
package com.easy.base.util;

import com.alibaba.fastjson.serializer.PropertyFilter;
import com.alibaba.fastjson.serializer.ValueFilter;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

public class SimplePropertyFilter implements PropertyFilter, ValueFilter {
	protected Logger logger = null;

	/**
	 * The logger is created lazily and named after the runtime class, so subclasses log under
	 * their own name.
	 */
	public Logger getLogger() {
		if (logger == null) {
			logger = Logger.getLogger(this.getClass().getName());
		}
		return logger;
	}

	private List<String> ignoreList = null;
	private List<String> filterList = null;

	/** {@code List<String> fields} 过滤忽略 {@code Object object} 字段条件 **/
	public SimplePropertyFilter(String... fields) {
		ignoreList = new ArrayList<String>();
		filterList = new ArrayList<String>();
		addFilterFields(fields);
	}

	public void clearFilterFields() {
		filterList.clear();
	}

	public void clearIgnoreFields() {
		ignoreList.clear();
	}

	/** {@code List<String> fields} 过滤忽略 {@code Object object} 字段条件 **/
	public void addFilterFields(String... fields) {
		// Null or empty arrays and null or empty names are skipped, so calling with no fields
		// leaves the whitelist empty, and then every property passes.
		if ((fields != null) && (fields.length > 0)) {
			for (int i = 0; i < fields.length; i++) {
				String fieldname = fields[i];
				if (!StringUtils.isEmpty(fieldname)) {
					filterList.add(fieldname.toLowerCase());
				}
			}
		}
	}

	/** {@code List<String> fields} 过滤忽略 {@code Object object} 字段条件 **/
	public void addIgnoreFields(String... fields) {
		if ((fields != null) && (fields.length > 0)) {
			for (int i = 0; i < fields.length; i++) {
				String fieldname = fields[i];
				if (!StringUtils.isEmpty(fieldname)) {
					ignoreList.add(fieldname.toLowerCase());
				}
			}
		}
	}

	/*** @param Object 来源对象 @param name 来源字段 @param value 来源字段值 **/
	@Override
	public boolean apply(Object object, String name, Object value) {
		if (getLogger().isDebugEnabled()) {
			getLogger()
					.debug(String.format("Bean:[%1$s] apply:{Object:%2$s,Name%3$s,Value:%4$s}", this.getClass()
							.getCanonicalName(), object.toString(), StringUtils.isEmpty(name) ? "" : name,
							value == null ? "" : value.toString()));
		}
		if (!StringUtils.isEmpty(name)) {
			// Lower-casing makes matching case-insensitive: with whitelist name and no ignores,
			// property NAME is kept and age is dropped; an ignored name is dropped even if it is
			// also whitelisted.
			String fieldname = name.toLowerCase();
			if (ignoreList.contains(fieldname)) {
				return false;
			}
			if (filterList.size() > 0) {
				if (!filterList.contains(fieldname)) {
					return false;
				}
			}
		}
		// A null or empty name always passes.
		return true;
	}

	/*** @param Object 来源对象 @param name 来源字段 @param value 来源字段值 **/
	@Override
	public Object process(Object object, String name, Object value) {
		return value;
	}
}
