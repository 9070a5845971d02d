/*
 * Druid connection pool subclass adding nothing but a fixed serialization ID.
 */
package com.easy.base.component;

import com.alibaba.druid.pool.DruidDataSource;

public class EasyDataSource extends DruidDataSource {

	private static final long serialVersionUID = -2017432066379443814L;
}
