/*
 * Holds the caller's enterprise id, shop code and user code, plus a flag that JdbcServiceTest
 * shows making the storage layer clear the tenant context instead of setting it; toJSONString
 * serializes the bean through fastjson from its getters.
 */
package com.easy.base.entity;

import com.alibaba.fastjson.JSON;

/**
 * 服务层交互的会话: 代表了当前用户信息
 */
public class ServiceSession {
	private long ent_id;
	private String shop_code;
	private String user_code;
	private boolean disableContext;

	public long getEnt_id() {
		return ent_id;
	}

	public void setEnt_id(long ent_id) {
		this.ent_id = ent_id;
	}

	public String getShop_code() {
		return shop_code;
	}

	public void setShop_code(String shop_code) {
		this.shop_code = shop_code;
	}

	public String getUser_code() {
		return user_code;
	}

	public void setUser_code(String user_code) {
		this.user_code = user_code;
	}

	public boolean isDisableContext() {
		return disableContext;
	}

	public void setDisableContext(boolean disableContext) {
		this.disableContext = disableContext;
	}

	public String toJSONString() {
		return JSON.toJSONString(this);
	}
}
