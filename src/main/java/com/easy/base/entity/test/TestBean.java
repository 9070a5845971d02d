/*
 * Holds one mutable Date value behind a plain getter and setter.
 */
package com.easy.base.entity.test;

import java.util.Date;

public class TestBean {
	Date createdate;

	public Date getCreatedate() {
		return createdate;
	}

	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}
}
