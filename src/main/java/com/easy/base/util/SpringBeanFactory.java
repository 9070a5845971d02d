/*
 * Looks up a bean by name and type in the ApplicationContext held by SpringContext.
 */
package com.easy.base.util;

/**
 * 按名称从SpringContext持有的上下文中取得Bean
 */
public class SpringBeanFactory {

	public static <T> T getBean(String beanname, Class<T> clazz) {
		return SpringContext.getContext().getBean(beanname, clazz);
	}
}
