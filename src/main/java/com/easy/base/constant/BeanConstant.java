/*
 * Shared constants: request parameter keys for field selection, ordering and paging, default page
 * number and size, and status codes kept as strings.
 */
package com.easy.base.constant;

/* 
* 功能描述: BeanConstant
*/
public interface BeanConstant {

	public static interface QueryField {
		String PARAMKEY_FIELDS = "fields";
		String PARAMKEY_ORDERFLD = "order_field";
		String PARAMKEY_ORDERDIR = "order_direction";
		String PARAMKEY_PAGENO = "page_no";
		String PARAMKEY_PAGESIZE = "page_size";
	}

	public static interface QueryPage {
		Integer DEFAULT_PAGENO = 0;
		Integer DEFAULT_PAGESIZE = 50;
	}

	public static interface Status {
		// 无效
		String INVALID = "0";
		// 正常
		String NORMAL = "1";
		// 已发布
		String PUBLISH = "2";
	}
}
