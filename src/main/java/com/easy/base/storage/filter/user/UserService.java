package com.easy.base.storage.filter.user;

import java.util.List;

/** 远程通信接口 **/
public interface UserService {
	/**
	 * 查询用户权限数据
	 * 
	 * @param token
	 *            用户token Ticket
	 */
	UserTokenInfo getuserinfo(final String token);

	/**
	 * 查询用户权限范围
	 * 
	 * @param token
	 */
	public java.util.List<DataRange> getDataRangeBytoken(String token);

	/* 查询岗位权限范围 */
	public java.util.List<DataRange> getDataRangeBypostid(String postid);

	/**
	 * 获取新的用户token
	 * 
	 * @param usercode
	 *            用户Code
	 * @param token
	 *            已有的token(若没有让传null)
	 */
	public UserTokenInfo gettoken(String usercode, final Object token);
}
