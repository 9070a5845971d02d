/*
 * Tests the Mongo-backed test service's insert, query, update, delete and two custom handlers,
 * checking results by document count and field types as read back through onRows. Each call passes
 * the session inherited from ContextTest, whose ent_id the stored documents must carry.
 * MongoTemplate writes raw documents straight into a collection, so onTestb is checked against
 * data the service did not shape.
 */
package com.easy.base.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easy.base.ContextTest;
import com.easy.base.component.test.TestJdbcServiceImpl;
import com.easy.base.component.test.TestMongoServiceImpl;
import com.easy.base.entity.RowMap;
import com.easy.base.util.UniqueID;
import com.mongodb.BasicDBObject;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;

public class MongoServiceTest extends ContextTest {
	@Autowired
	@Qualifier("testMongo")
	private TestMongoServiceImpl testMongo;
	@Autowired
	@Qualifier("testJdbc")
	private TestJdbcServiceImpl testJdbc;
	@Autowired
	private MongoTemplate mongoTemplate;

	@Test
	public void insertOneAndBatchAndMissingKey() {
		// An empty testpkey does not stay empty: the stored row gets a String key and takes its
		// ent_id from the session.
		assertSuccess(testMongo.onInsert(session, JSON.parseObject("{\"testpkey\":\"\"}")));
		List<RowMap> rows = onRows(testMongo, "{}");
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).get("testpkey") instanceof String);
		assertEquals(session.getEnt_id(), rows.get(0).get("ent_id"));
		// A JSON array under testTable inserts one document per element, so two more give a total
		// of three.
		assertSuccess(testMongo.onInsert(session,
				JSON.parseObject("{\"testTable\":[{\"testpkey\":\"\"},{\"testpkey\":\"\"}]}")));
		assertEquals(3, onRows(testMongo, "{}").size());
		// A request with no testpkey field is refused with returncode 50000 and nothing is stored.
		assertEquals("50000", testMongo.onInsert(session, JSON.parseObject("{\"a\":1}"))
				.getReturncode());
	}

	@Test
	public void queryByKeyPagesAndRefusesOtherEnt() {
		assertQueryByKeyPagesAndRefusesOtherEnt(testMongo);
	}

	@Test
	public void updateChangesKnownDocumentAndUpsertsUnknownOne() {
		long id = UniqueID.getUniqueID();
		// The key is inserted as a number but updated as a string, and the count stays at one, so
		// both reach the same document; the date string is stored as a Date.
		assertSuccess(testMongo.onInsert(session, JSON.parseObject("{\"testpkey\":" + id + "}")));
		assertSuccess(testMongo.onUpdate(session, JSON.parseObject("{\"testpkey\":\"" + id
				+ "\",\"createdate\":\"2026-12-02\"}")));
		List<RowMap> rows = onRows(testMongo, "{}");
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).get("createdate") instanceof Date);
		// A key that no document has yet makes the update insert a second document.
		assertSuccess(testMongo.onUpdate(session,
				JSON.parseObject("{\"testpkey\":" + UniqueID.getUniqueID() + ",\"a\":1}")));
		assertEquals(2, onRows(testMongo, "{}").size());
	}

	@Test
	public void deleteByKeyAndBatch() {
		assertDeleteByKeyAndBatch(testMongo);
	}

	@Test
	public void testbCountsNumericPhKeyOnly() {
		// Of these two CARDFLAG documents only the numeric ph_key is counted, so the reply ends
		// with a count of 1.
		mongoTemplate.insert(new BasicDBObject("ph_key", 1), "CARDFLAG");
		mongoTemplate.insert(new BasicDBObject("ph_key", "1"), "CARDFLAG");
		assertTrue(testMongo.onTestb(session, new JSONObject()).endsWith("记录数为:1"));
	}

	@Test
	public void testaEchoesTheRequest() {
		JSONObject params = JSON.parseObject("{\"a\":1}");
		assertEquals("你的Mongo请求参数是:{\"a\":1}", testMongo.onTesta(session, params));
		assertEquals("你的Jdbc请求参数是:{\"a\":1}", testJdbc.onTesta(session, params));
	}
}
