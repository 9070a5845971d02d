/*
 * A checked exception carrying a return code, the message pattern as its message, and the
 * arguments for that pattern, read back through getReturncode and getArgs.
 */
package com.easy.base.exception;

/**
 * 服务层的异常: 返回码、消息格式以及其参数
 */
public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;
	private String returncode;
	private Object[] args;

	public ServiceException(String returncode, String message, Object... args) {
		super(message);
		this.returncode = returncode;
		this.args = args;
	}

	public String getReturncode() {
		return returncode;
	}

	public Object[] getArgs() {
		return args;
	}
}
