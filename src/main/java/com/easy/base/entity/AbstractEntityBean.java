package com.easy.base.entity;

import java.lang.reflect.Field;

/**
 * 实体Bean的抽象父类
 */
public abstract class AbstractEntityBean {

	/**
	 * 获取类或其父类中声明的字段, 并设为可访问
	 * 
	 * @param clazz
	 *            类, 可以为null
	 * @param fieldName
	 *            字段名称
	 * @return 字段, 没有时为null
	 */
	public static Field fetchDeclaredField(Class<?> clazz, String fieldName) {
		for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
			try {
				Field field = current.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// 继续查找父类
			}
		}
		return null;
	}
}
