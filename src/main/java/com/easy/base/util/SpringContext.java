/*
 * Keeps the ApplicationContext in a static field once Spring calls setApplicationContext on a bean
 * of this class; getContext returns null before that.
 */
package com.easy.base.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 持有Spring上下文, 在上下文启动时设置
 */
public class SpringContext implements ApplicationContextAware {
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static ApplicationContext getContext() {
		return context;
	}
}
