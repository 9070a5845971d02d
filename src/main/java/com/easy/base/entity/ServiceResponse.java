/*
 * Carries a service call's outcome as a return code, a message and a data object. buildSuccess
 * sets code "0" and the data and leaves the message null. buildFailure sets the given code and
 * takes its text through the messageSourceHelper bean, which getDefault looks up in the context
 * held by SpringContext, so failures can be built only after that context has been set.
 */
package com.easy.base.entity;

import com.easy.base.util.MessageSourceHelper;

/**
 * 服务层的返回结果: 返回码、消息以及数据
 */
public class ServiceResponse {
	private String returncode;
	private String message;
	private Object data;

	public String getReturncode() {
		return returncode;
	}

	public void setReturncode(String returncode) {
		this.returncode = returncode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * 成功的返回结果, 返回码为"0"
	 * 
	 * @param data
	 *            返回的数据
	 */
	public static ServiceResponse buildSuccess(Object data) {
		ServiceResponse response = new ServiceResponse();
		response.setReturncode("0");
		response.setData(data);
		return response;
	}

	/**
	 * 失败的返回结果, 消息为返回码在message.properties中的文本
	 */
	public static ServiceResponse buildFailure(ServiceSession session, String returncode) {
		// Delegates with no default message and no format arguments.
		return buildFailure(session, returncode, null);
	}

	/**
	 * 失败的返回结果, 消息为返回码在message.properties中的文本, 没有时为message, 以args格式化
	 */
	public static ServiceResponse buildFailure(ServiceSession session, String returncode,
			String message, Object... args) {
		ServiceResponse response = new ServiceResponse();
		response.setReturncode(returncode);
		// A null locale makes MessageSourceHelper use Locale.getDefault(), so the text follows the
		// JVM's default locale.
		response.setMessage(MessageSourceHelper.getDefault().getMessage(returncode, message,
				null, args));
		return response;
	}
}
