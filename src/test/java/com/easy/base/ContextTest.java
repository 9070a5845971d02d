/*
 * Base for tests that run against the Spring Boot context built from DataConfiger. Before each
 * class it starts the MongoDB server once per JVM, and before each test it gives session a fresh
 * enterprise id from UniqueID. The shared helpers drive a service's onInsert, onQuery and onDelete
 * with JSON text and check the rows listed under the testTable key against total_results.
 */
package com.easy.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		// The response message is the failure text, so a failed assertion shows why.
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
		// The size is checked against total_results to prove that the default page held every
		// matching row; total_results is a Long, hence the cast.
		assertEquals((long) rows.size(), data.get("total_results"));
		return rows;
	}

	/**
	 * onQuery by key, by page, in descending key order, and for another enterprise.
	 */
	protected void assertQueryByKeyPagesAndRefusesOtherEnt(BaseCompomentServiceImpl<?, ?> service) {
		long id = UniqueID.getUniqueID();
		// One row with the generated key and two with an empty testpkey, which the service fills
		// in.
		assertSuccess(service.onInsert(session, JSON.parseObject("{\"testTable\":[{\"testpkey\":"
				+ id + "},{\"testpkey\":\"\"},{\"testpkey\":\"\"}]}")));
		// Querying by the generated key must return just that row, with the key read back as a
		// String.
		List<RowMap> rows = onRows(service, "{\"testpkey\":\"" + id + "\"}");
		assertEquals(1, rows.size());
		assertEquals(String.valueOf(id), rows.get(0).get("testpkey"));
		JSONObject data = (JSONObject) service.onQuery(session,
				JSON.parseObject("{\"page_no\":2,\"page_size\":2}")).getData();
		// Three rows at two per page: page 2 holds only the third row, while total_results still
		// counts all three.
		assertEquals(3L, data.get("total_results"));
		assertEquals(1, data.getJSONArray("testTable").size());
		rows = onRows(service, "{\"order_field\":\"testpkey\",\"order_direction\":\"desc\"}");
		// Keys come back as Strings, so they are compared as numbers; each must be strictly
		// smaller than the one before.
		for (int i = 1; i < rows.size(); i++) {
			assertTrue(Long.parseLong((String) rows.get(i - 1).get("testpkey")) > Long
					.parseLong((String) rows.get(i).get("testpkey")));
		}
		// A query naming an ent_id other than the session's must be refused with return code
		// 10000.
		assertEquals("10000", service.onQuery(session,
				JSON.parseObject("{\"ent_id\":" + (session.getEnt_id() + 1) + "}")).getReturncode());
	}

	/**
	 * onDelete by key, then in the batch form.
	 */
	protected void assertDeleteByKeyAndBatch(BaseCompomentServiceImpl<?, ?> service) {
		// Three fresh keys, so the remaining row count after each delete is known exactly.
		long[] ids = { UniqueID.getUniqueID(), UniqueID.getUniqueID(), UniqueID.getUniqueID() };
		assertSuccess(service.onInsert(session, JSON.parseObject("{\"testTable\":[{\"testpkey\":"
				+ ids[0] + "},{\"testpkey\":" + ids[1] + "},{\"testpkey\":" + ids[2] + "}]}")));
		assertSuccess(service.onDelete(session, JSON.parseObject("{\"testpkey\":\"" + ids[0] + "\"}")));
		assertEquals(2, onRows(service, "{}").size());
		// The batch form lists the rows to delete under testTable, each by its key.
		assertSuccess(service.onDelete(session, JSON.parseObject("{\"testTable\":[{\"testpkey\":"
				+ ids[1] + "},{\"testpkey\":" + ids[2] + "}]}")));
		assertEquals(0, onRows(service, "{}").size());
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
