/*
 * Runs the testJdbc service and the StorageOperation FMybatisTemplate against the database through
 * the Spring context, each test under the fresh enterprise id that ContextTest sets. It covers
 * single and batch insert, update and delete, including a row of another enterprise failing a
 * whole batch and leaving earlier rows unchanged. It also covers the user statements behind the
 * onTest methods, and the tenant context set through onSetContext appearing as @entID on the
 * statement's own connection.
 */
package com.easy.base.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easy.base.ContextTest;
import com.easy.base.component.test.TestJdbcServiceImpl;
import com.easy.base.entity.RowMap;
import com.easy.base.entity.ServiceResponse;
import com.easy.base.entity.ServiceSession;
import com.easy.base.storage.mybatis.HashMapCase;
import com.easy.base.storage.strategy.MySqlSessionTemplate;
import com.easy.base.storage.template.FMybatisTemplate;
import com.easy.base.util.UniqueID;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.logging.LogLevel;
import org.springframework.boot.logging.LoggingSystem;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public class JdbcServiceTest extends ContextTest {
	@Autowired
	@Qualifier("testJdbc")
	private TestJdbcServiceImpl testJdbc;
	@Autowired
	@Qualifier("StorageOperation")
	private FMybatisTemplate storage;
	@Autowired
	@Qualifier("secondaryDataSource")
	private DataSource dataSource;
	@Autowired
	private PlatformTransactionManager transactionManager;

	/**
	 * Parses in the JVM's default zone; comparisons use getTime, so only the instant counts.
	 */
	private static Date date(String text) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
	}

	@Test
	public void insertOneGetsIdEntAndDate() throws Exception {
		// An empty testpkey is filled by the service; the test checks that the key comes back as a
		// String and that the createdate text becomes that Date.
		assertSuccess(testJdbc.onInsert(session,
				JSON.parseObject("{\"testpkey\":\"\",\"createdate\":\"2026-12-01 08:30:00\"}")));
		List<RowMap> rows = onRows(testJdbc, "{}");
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).get("testpkey") instanceof String);
		// ent_id comes from the session, not from the request.
		assertEquals(session.getEnt_id(), rows.get(0).get("ent_id"));
		assertEquals(date("2026-12-01 08:30:00").getTime(),
				((Date) rows.get(0).get("createdate")).getTime());
	}

	@Test
	public void insertBatchMissingKeyAndOtherEnt() {
		assertSuccess(testJdbc.onInsert(session,
				JSON.parseObject("{\"testTable\":[{\"testpkey\":\"\"},{\"testpkey\":\"\"}]}")));
		assertEquals(2, onRows(testJdbc, "{}").size());
		// A row without testpkey fails with 50000 and a message naming the missing key.
		ServiceResponse response = testJdbc.onInsert(session, JSON.parseObject("{\"a\":1}"));
		assertEquals("50000", response.getReturncode());
		assertEquals("请求条件缺内部ID关键字testpkey", response.getMessage());
		// A row naming ent_id 1, not the session's enterprise, is refused with 10000.
		assertEquals("10000", testJdbc.onInsert(session,
				JSON.parseObject("{\"testpkey\":\"\",\"ent_id\":1}")).getReturncode());
		// a later row of another enterprise fails the batch, and its first row is not kept
		assertEquals("10000", testJdbc.onInsert(session, JSON.parseObject(
				"{\"testTable\":[{\"testpkey\":\"\"},{\"testpkey\":\"\",\"ent_id\":1}]}")).getReturncode());
		assertEquals(2, onRows(testJdbc, "{}").size());
	}

	@Test
	public void queryByKeyPagesAndRefusesOtherEnt() {
		assertQueryByKeyPagesAndRefusesOtherEnt(testJdbc);
	}

	@Test
	public void updateChangesKnownRowAndInsertsNewOne() throws Exception {
		long id = UniqueID.getUniqueID();
		// A row with a known key, so that the updates below target it.
		assertSuccess(testJdbc.onInsert(session, JSON.parseObject("{\"testpkey\":" + id
				+ ",\"createdate\":\"2026-12-01 08:30:00\"}")));
		// the second update changes no value, yet matches the row: it inserts none
		for (int i = 0; i < 2; i++) {
			assertSuccess(testJdbc.onUpdate(session, JSON.parseObject("{\"testpkey\":\"" + id
					+ "\",\"createdate\":\"2026-12-02 09:00:00\"}")));
		}
		// Still one row, now holding the updated createdate.
		List<RowMap> rows = onRows(testJdbc, "{}");
		assertEquals(1, rows.size());
		assertEquals(date("2026-12-02 09:00:00").getTime(),
				((Date) rows.get(0).get("createdate")).getTime());
		// An empty key on update matches no row, so the service inserts a new one, giving two
		// rows.
		assertSuccess(testJdbc.onUpdate(session,
				JSON.parseObject("{\"testpkey\":\"\",\"createdate\":\"2026-12-03 10:00:00\"}")));
		assertEquals(2, onRows(testJdbc, "{}").size());
	}

	@Test
	public void updateBatch() throws Exception {
		long id = UniqueID.getUniqueID();
		assertSuccess(testJdbc.onInsert(session, JSON.parseObject("{\"testpkey\":" + id + "}")));
		// In batch form the first entry updates the known key, and the second, with an empty key,
		// is inserted.
		assertSuccess(testJdbc.onUpdate(session, JSON.parseObject("{\"testTable\":[{\"testpkey\":"
				+ id + ",\"createdate\":\"2026-12-02 09:00:00\"},{\"testpkey\":\"\"}]}")));
		assertEquals(2, onRows(testJdbc, "{}").size());
		assertEquals(date("2026-12-02 09:00:00").getTime(),
				((Date) onRows(testJdbc, "{\"testpkey\":" + id + "}").get(0).get("createdate")).getTime());
		// a later row of another enterprise fails the batch, and the first row's update is undone
		assertEquals("10000", testJdbc.onUpdate(session, JSON.parseObject("{\"testTable\":[{\"testpkey\":"
				+ id + ",\"createdate\":\"2026-12-03 10:00:00\"},{\"testpkey\":\"\",\"ent_id\":1}]}"))
				.getReturncode());
		assertEquals(date("2026-12-02 09:00:00").getTime(),
				((Date) onRows(testJdbc, "{\"testpkey\":" + id + "}").get(0).get("createdate")).getTime());
	}

	@Test
	public void deleteByKeyAndBatch() {
		assertDeleteByKeyAndBatch(testJdbc);
		long id = UniqueID.getUniqueID();
		assertSuccess(testJdbc.onInsert(session, JSON.parseObject("{\"testpkey\":" + id + "}")));
		// The batch's second entry names ent_id 1 and no key; the whole delete fails with 10000,
		// and the row inserted just before is kept.
		assertEquals("10000", testJdbc.onDelete(session, JSON.parseObject("{\"testTable\":[{\"testpkey\":"
				+ id + "},{\"ent_id\":1}]}")).getReturncode());
		assertEquals(1, onRows(testJdbc, "{}").size());
	}

	@Test
	public void userStatements() {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// Removes the two user rows the statements look for, so the first checks see neither.
		jdbc.update("DELETE FROM `user` WHERE usercode IN ('mydata2', 'mydata3')");
		JSONObject params = JSON.parseObject("{\"a\":1}");
		// With the rows absent, the count reports 0 and both single-row lookups end in their
		// failure texts.
		assertTrue(testJdbc.onTestCount(session, params).endsWith("记录数为:0"));
		assertTrue(testJdbc.onTestBatisBind(session, params).endsWith("select_user_forbind解析失败！"));
		assertTrue(testJdbc.onTestBatisStr(session, params).endsWith("select_user_forstr解析失败！"));
		jdbc.update("INSERT INTO `user` VALUES ('mydata2', '用户二'), ('mydata3', '用户三')");
		// Two users were inserted but the count is 1, so the counted statement matches only one of
		// them.
		assertTrue(testJdbc.onTestCount(session, params).endsWith("记录数为:1"));
		assertTrue(testJdbc.onTestList(session, params).contains("用户二"));
		assertEquals("用户二", testJdbc.onTestBatisBind(session, params));
		assertEquals("用户三", testJdbc.onTestBatisStr(session, params));
	}

	/**
	 * With debug logging on, as well.
	 */
	@Test
	public void tenantContextIsSetOnTheStatementsConnection() {
		// A session for enterprise 7, whose context should appear as @entID.
		ServiceSession tenant = new ServiceSession();
		tenant.setEnt_id(7);
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// The statements also run with this logger at DEBUG; passing null afterwards clears the
		// level set here.
		LoggingSystem.get(getClass().getClassLoader()).setLogLevel(MySqlSessionTemplate.class.getName(),
				LogLevel.DEBUG);
		// One transaction, so the mapped statement and the JdbcTemplate queries reading @entID
		// share the connection.
		new TransactionTemplate(transactionManager).execute(status -> {
			storage.onSetContext(tenant);
			// The select makes the session proxy apply the stored context on the transaction's
			// connection before the statement runs.
			storage.getSqlSessionTemplate().selectOne("select_user_forstr", new HashMapCase<String, Object>());
			assertEquals(Long.valueOf(7), jdbc.queryForObject("SELECT @entID", Long.class));
			// With disableContext true, the next statement clears the context, so @entID reads
			// back as NULL.
			tenant.setDisableContext(true);
			storage.onSetContext(tenant);
			storage.getSqlSessionTemplate().selectOne("select_user_forstr", new HashMapCase<String, Object>());
			assertNull(jdbc.queryForObject("SELECT @entID", Long.class));
			return null;
		});
		LoggingSystem.get(getClass().getClassLoader()).setLogLevel(MySqlSessionTemplate.class.getName(), null);
	}
}
