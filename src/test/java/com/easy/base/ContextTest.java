package com.easy.base;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easy.base.component.BaseCompomentServiceImpl;
import com.easy.base.config.DataConfiger;
import com.easy.base.entity.RowMap;
import com.easy.base.entity.ServiceResponse;
import com.easy.base.entity.ServiceSession;
import com.easy.base.util.UniqueID;

import java.util.List;

import mongo.MongoServerStandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * The context as the start builds it from DataConfiger, on MariaDB and the MongoDB stand-in.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = DataConfiger.class)
public abstract class ContextTest {
	private static boolean standIn;
	protected ServiceSession session;

	@BeforeClass
	public static void onStandIn() throws Exception {
		if (!standIn) {
			MongoServerStandIn.main(new String[0]);
			standIn = true;
		}
	}

	protected static void assertSuccess(ServiceResponse response) {
		assertEquals(response.getMessage(), "0", response.getReturncode());
	}

	/**
	 * The rows that the service's onQuery gives for the params, all of them on one page.
	 */
	@SuppressWarnings("unchecked")
	protected List<RowMap> onRows(BaseCompomentServiceImpl<?, ?> service, String params) {
		ServiceResponse response = service.onQuery(session, JSON.parseObject(params));
		assertSuccess(response);
		JSONObject data = (JSONObject) response.getData();
		List<RowMap> rows = (List<RowMap>) data.get("testTable");
		assertEquals((long) rows.size(), data.get("total_results"));
		return rows;
	}

	/**
	 * A session of a new enterprise, so that each test sees only its own rows.
	 */
	@Before
	public void onSession() {
		session = new ServiceSession();
		session.setEnt_id(UniqueID.getUniqueID());
	}
}
