/*
 * Checks that the context holds the testJdbc and testMongo beans with their types, that onQuery
 * rejects a null session with 50001 and null params with 50003 along with their message texts, and
 * that two UniqueID calls give different ids.
 */
package com.easy.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.alibaba.fastjson.JSONObject;
import com.easy.base.component.test.TestJdbcServiceImpl;
import com.easy.base.component.test.TestMongoServiceImpl;
import com.easy.base.entity.ServiceResponse;
import com.easy.base.util.UniqueID;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class StartTest extends ContextTest {
	@Autowired
	private ApplicationContext context;

	@Test
	public void contextHoldsServicesAndResolvesMessages() {
		TestJdbcServiceImpl testJdbc = context.getBean("testJdbc", TestJdbcServiceImpl.class);
		// Only the lookup is checked: getBean throws if the bean is absent or of another type.
		context.getBean("testMongo", TestMongoServiceImpl.class);
		ServiceResponse response = testJdbc.onQuery(null, new JSONObject());
		assertEquals("50001", response.getReturncode());
		assertEquals("会话参数为空", response.getMessage());
		response = testJdbc.onQuery(session, null);
		assertEquals("50003", response.getReturncode());
		assertEquals("请求参数为空", response.getMessage());
		assertNotEquals(UniqueID.getUniqueID(), UniqueID.getUniqueID());
	}
}
