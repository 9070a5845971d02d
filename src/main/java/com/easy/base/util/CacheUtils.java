/*
 * Abstract cache facade in which subclasses supply keyed put, get and delete with a timeout in
 * seconds. The helpers generate a random key and store through the Spring bean named "CacheUtils".
 */
package com.easy.base.util;

import java.util.UUID;

public abstract class CacheUtils {
	public abstract String putData(String key, Object object, int timeout);

	public abstract Object getData(String key);

	public abstract boolean deleteData(String key);

	/**
	 * 放置数据到缓存中
	 * 
	 * @param object
	 * @return 返回key值
	 */
	public String putData(Object object) {
		return putData(object, CacheTimeOut.Day);
	}

	/**
	 * 放置数据到缓存中
	 * 
	 * @param object
	 * @return 返回key值
	 */
	public String putData(Object object, int timeout) {
		// A random UUID with dashes removed and letters upper-cased gives a 32-character hex key;
		// the value is stored by the bean from getCacheUtils, which need not be this instance.
		String key = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		return getCacheUtils().putData(key, object, timeout);
	}

	public interface CacheTimeOut {
		/** 失效时间,五分钟 **/
		public final static int Min = 60 * 5;
		/** 失效时间,半小时 **/
		public final static int HalfHour = 60 * 30;
		/** 失效时间 单位s 一小时 **/
		public final static int Hour = 60 * 60;
		/** 失效时间 单位s 24小时 **/
		public final static int Day = 60 * 60 * 24;
	}

	public static CacheUtils getCacheUtils() {
		return SpringBeanFactory.getBean(CacheUtils.class.getSimpleName(), CacheUtils.class);
	}
}
