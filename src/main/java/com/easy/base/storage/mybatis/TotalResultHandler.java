/*
 * MyBatis result handler that records the running result count on each row callback, so total ends
 * at the number of rows handled.
 */
package com.easy.base.storage.mybatis;

import org.apache.ibatis.session.ResultContext;
import org.apache.ibatis.session.ResultHandler;

/** mybatis sql结果分页处理 **/
public class TotalResultHandler implements ResultHandler {
	public long total = 0;

	@Override
	public void handleResult(ResultContext resultContext) {
		total = resultContext.getResultCount();
	}

	public long getTotal() {
		return total;
	}
}
