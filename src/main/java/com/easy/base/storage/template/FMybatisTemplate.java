/*
 * Runs Spring Data MongoDB Query and Update objects as SQL through the mapped statements
 * mybatis.sql.select, insert, update and delete. Each public method builds a parameter map with
 * the quoted table name under "table" and a list of column/value maps under "criteria"; select
 * adds "order", "limit" and "offset", insert puts "row" in place of "criteria", and update adds
 * "set". All statements go through one MySqlSessionTemplate, whose tenant context onSetContext
 * decides for later statements. update and delete run in a TransactionTemplate over the factory's
 * own DataSource, so that batched row counts can be flushed and read on the same session.
 */
package com.easy.base.storage.template;

import com.easy.base.entity.ServiceSession;
import com.easy.base.storage.mybatis.TotalResultHandler;
import com.easy.base.storage.strategy.MySqlSessionTemplate;
import com.easy.base.util.TypeUtils;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.executor.BatchExecutor;
import org.apache.ibatis.executor.BatchResult;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 以MyBatis执行Spring Data MongoDB的Query和Update: 条件为各键等于其值, 以AND连接; 表名和列名以
 * MariaDB标识符引用, 值均以参数绑定(映射语句mybatis.sql.select/insert/update/delete)
 */
public class FMybatisTemplate {
	private final MySqlSessionTemplate sqlSessionTemplate;
	private final TransactionTemplate transactionTemplate;

	public FMybatisTemplate(SqlSessionFactory sqlSessionFactory, ExecutorType executorType) {
		sqlSessionTemplate = new MySqlSessionTemplate(sqlSessionFactory, executorType);
		// The transaction manager is built over the same DataSource the session factory uses, so
		// statements inside one of its transactions share one connection and one SqlSession.
		transactionTemplate = new TransactionTemplate(new DataSourceTransactionManager(
				sqlSessionFactory.getConfiguration().getEnvironment().getDataSource()));
	}

	public MySqlSessionTemplate getSqlSessionTemplate() {
		return sqlSessionTemplate;
	}

	public void onSetContext(ServiceSession session) {
		sqlSessionTemplate.onSetContext(session);
	}

	/**
	 * 符合条件的行数, 由TotalResultHandler计数, 不计分页
	 */
	public long count(Query query, String collectionName) {
		// No order, limit or offset is added here, so the total covers every matching row.
		TotalResultHandler handler = new TotalResultHandler();
		sqlSessionTemplate.select("mybatis.sql.select",
				onParams(collectionName, query.getQueryObject()), handler);
		return handler.getTotal();
	}

	/**
	 * 符合条件的行, 按Query的skip和limit分页, 并转换为entityClass的实例: Map类放入各列, 其他类按属性转换
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> select(Query query, Class<T> entityClass, String collectionName) {
		List<T> response = new ArrayList<T>();
		for (Map<String, Object> row : select(query, collectionName)) {
			// Map targets are created by their no-argument constructor and filled with the row's
			// columns as they are; other classes are converted by fastjson's castToJavaBean.
			if (Map.class.isAssignableFrom(entityClass)) {
				T entity = BeanUtils.instantiateClass(entityClass);
				((Map<String, Object>) entity).putAll(row);
				response.add(entity);
			} else {
				response.add(TypeUtils.castToJavaBean(row, entityClass));
			}
		}
		return response;
	}

	/**
	 * 符合条件的行, 按Query的排序, 并按其skip和limit分页
	 */
	public List<Map<String, Object>> select(Query query, String collectionName) {
		Map<String, Object> params = onParams(collectionName, query.getQueryObject());
		// Sort keys become column entries whose value is the direction from the sort document; for
		// example {createdate: -1} gives column `createdate` with value -1.
		if (query.getSortObject() != null) {
			params.put("order", onColumns(query.getSortObject().toMap()));
		}
		// A limit of 0 means unpaged, so offset is sent only with a positive limit and a skip
		// without a limit is ignored. Example: limit 2 and skip 2 fetch the second page of two
		// rows.
		if (query.getLimit() > 0) {
			params.put("limit", query.getLimit());
			params.put("offset", query.getSkip());
		}
		return sqlSessionTemplate.selectList("mybatis.sql.select", params);
	}

	/**
	 * 插入一行, objectToSave为Map, 其键为列名
	 */
	@SuppressWarnings("unchecked")
	public void insert(Object objectToSave, String collectionName) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("table", onQuote(collectionName));
		// The cast requires objectToSave to be a Map with String keys; any other object fails with
		// ClassCastException.
		params.put("row", onColumns((Map<String, Object>) objectToSave));
		sqlSessionTemplate.insert("mybatis.sql.insert", params);
	}

	/**
	 * 更新符合条件的行: $set的列赋值, $unset的列置为NULL; 没有列时不更新
	 * 
	 * @return 符合条件的行数
	 */
	@SuppressWarnings("unchecked")
	public int update(Query query, Update update, String collectionName) {
		DBObject updateObject = update.getUpdateObject();
		Map<String, Object> params = onParams(collectionName, query.getQueryObject());
		List<Map<String, Object>> columns = onColumns((Map<String, Object>) updateObject
				.get("$set"));
		// Each $unset key becomes a column with a null value, bound as a null parameter.
		DBObject unset = (DBObject) updateObject.get("$unset");
		if (unset != null) {
			for (String keyName : unset.keySet()) {
				columns.add(onColumn(keyName, null));
			}
		}
		// With no column to set, no UPDATE is sent and the matching row count stands in as the
		// result, so callers still learn how many rows the query hits.
		if (columns.isEmpty()) {
			return (int) count(query, collectionName);
		}
		params.put("set", columns);
		return onUpdateCount("mybatis.sql.update", params);
	}

	/**
	 * 删除符合条件的行
	 * 
	 * @return 删除的行数
	 */
	public int delete(Query query, String collectionName) {
		return onUpdateCount("mybatis.sql.delete",
				onParams(collectionName, query.getQueryObject()));
	}

	/**
	 * 在事务中执行语句并返回其行数: BATCH执行器只将语句排队并返回占位值, 故先发送批次, 取其最后一个
	 * 行数, 即本语句的行数
	 */
	private int onUpdateCount(String statement, Map<String, Object> params) {
		// The update and the flush must use one SqlSession: inside this transaction mybatis-spring
		// reuses the same session, while outside it each call would get a fresh session and
		// flushStatements would find nothing queued.
		return transactionTemplate.execute(status -> {
			int count = sqlSessionTemplate.update(statement, params);
			if (count != BatchExecutor.BATCH_UPDATE_RETURN_VALUE) {
				return count;
			}
			List<BatchResult> results = sqlSessionTemplate.flushStatements();
			// Statements queued earlier in the same transaction come back in earlier BatchResults,
			// so only the last entry belongs to this call.
			int[] counts = results.get(results.size() - 1).getUpdateCounts();
			return counts[counts.length - 1];
		});
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> onParams(String collectionName, DBObject criteria) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("table", onQuote(collectionName));
		// Each top-level key of the query document becomes one column entry; its value is passed
		// unchanged, so a nested document such as {$gt: 1} reaches the statement as the value
		// itself.
		params.put("criteria", onColumns(criteria.toMap()));
		return params;
	}

	private List<Map<String, Object>> onColumns(Map<String, Object> dataMap) {
		List<Map<String, Object>> columns = new ArrayList<Map<String, Object>>();
		// A null map gives an empty list instead of failing, which update relies on when $set is
		// absent.
		if (dataMap != null) {
			for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
				columns.add(onColumn(entry.getKey(), entry.getValue()));
			}
		}
		return columns;
	}

	private Map<String, Object> onColumn(String name, Object value) {
		Map<String, Object> column = new HashMap<String, Object>();
		column.put("column", onQuote(name));
		column.put("value", value);
		return column;
	}

	/**
	 * 以MariaDB标识符引用名称
	 */
	private String onQuote(String name) {
		// Doubling each backtick keeps the name one identifier: a`b becomes `a``b`.
		return "`" + name.replace("`", "``") + "`";
	}
}
