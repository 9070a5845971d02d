/*
 * A serializable type that declares no fields besides its serialVersionUID.
 */
package com.easy.base.storage.filter.user;

import java.io.Serializable;

/**
 * 远程用户服务返回的用户token信息
 */
public class UserTokenInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
