/*
 * Resolves return-code texts through an injected MessageSource. getDefault fetches the bean named
 * messageSourceHelper from the context in SpringContext, so it works only once that context is set
 * and only if setMessageSource was called on that bean.
 */
package com.easy.base.util;

import java.util.Locale;

import org.springframework.context.MessageSource;

/**
 * 消息资源的帮助类: 按返回码取得message.properties中的文本
 */
public class MessageSourceHelper {
	private MessageSource messageSource;

	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}

	/**
	 * 返回名为messageSourceHelper的Bean
	 */
	public static MessageSourceHelper getDefault() {
		return SpringBeanFactory.getBean("messageSourceHelper", MessageSourceHelper.class);
	}

	/**
	 * 返回码的文本, 没有时为defaultMessage, 以args格式化
	 * 
	 * @param locale
	 *            为null时使用默认的Locale
	 */
	public String getMessage(String code, String defaultMessage, Locale locale, Object... args) {
		// args fill MessageFormat placeholders such as {0} in the resolved text.
		return messageSource.getMessage(code, args, defaultMessage,
				locale == null ? Locale.getDefault() : locale);
	}
}
