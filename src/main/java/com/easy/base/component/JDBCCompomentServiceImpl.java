package com.easy.base.component;

import com.alibaba.fastjson.JSONObject;
import com.easy.base.entity.ServiceSession;
import com.easy.base.storage.template.FMybatisTemplate;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.List;

import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

/**
 * Jdbc模板为实现类
 */
public abstract class JDBCCompomentServiceImpl<X> extends
		BaseCompomentServiceImpl<FMybatisTemplate, X> {

	public JDBCCompomentServiceImpl(String collectionName, String keyfieldName) {
		super(collectionName, keyfieldName);
	}

	/**
	 * 分页时,获取分页条数的具体实现方法
	 * 
	 * @param session
	 *            会话参数
	 * @param template
	 *            连接参数
	 * @param query
	 *            查询参数
	 * @param collectionName
	 *            表名称
	 * @return
	 */
	@Override
	protected long onCount(ServiceSession session, FMybatisTemplate template,
			Query query, String collectionName) {
		// The session context is set on the template before every call.
		template.onSetContext(session);
		return template.count(query, collectionName);
	}

	/**
	 * 查询业务数据
	 * 
	 * @param session
	 *            会话参数
	 * @param template
	 *            连接参数
	 * @param query
	 *            查询参数
	 * @param entityClass
	 *            返回的实体类型
	 * @param collectionName
	 *            表名称
	 * @return 业务数据
	 */
	@Override
	protected <T> List<T> onFind(ServiceSession session,
			FMybatisTemplate template, Query query, Class<T> entityClass,
			String collectionName) {
		template.onSetContext(session);
		return template.select(query, entityClass, collectionName);
	}

	/**
	 * 更新未命中数据时,生成待插入的数据行
	 * 
	 * @param query
	 *            查询参数
	 * @param update
	 *            更新参数
	 */
	protected abstract DBObject onBeforeRowInsert(Query query, Update update);

	/**
	 * Merge order is $set, then $setOnInsert, then the query criteria. Later entries overwrite
	 * earlier ones. For example, query {id:1} with $set {id:2} inserts id 1.
	 */
	protected DBObject onDefaultRowInsert(Query query, Update update) {
		DBObject dbInsert = new BasicDBObject();
		DBObject dbUpdateObject = update.getUpdateObject();
		Object oDataSet = dbUpdateObject.get("$set");
		Object oDataInsert = dbUpdateObject.get("$setOnInsert");
		if (oDataSet != null && oDataSet instanceof DBObject)
			dbInsert.putAll((DBObject) oDataSet);
		if (oDataInsert != null && oDataInsert instanceof DBObject)
			dbInsert.putAll((DBObject) oDataInsert);
		dbInsert.putAll(query.getQueryObject());
		return dbInsert;
	}

	/**
	 * upsert更新操作的具体实现方法
	 * 
	 * @param session
	 *            会话参数
	 * @param template
	 *            连接参数
	 * @param query
	 *            查询参数
	 * @param update
	 *            更新参数
	 * @param collectionName
	 *            表名称
	 */
	@Override
	protected void onUpsert(ServiceSession session,
			FMybatisTemplate template, Query query, Update update,
			String collectionName) {
		template.onSetContext(session);
		int n = template.update(query, update, collectionName);
		// An update count of zero or less means no row matched. The row built by the subclass is
		// then inserted in a second call.
		if (n <= 0) {// 没有更新到数据,则进行插入
			DBObject dbInsert = onBeforeRowInsert(query, update);
			template.insert(dbInsert, collectionName);
		}
	}

	/**
	 * 插入数据的具体实现方法
	 * 
	 * @param session
	 *            会话参数
	 * @param template
	 *            连接参数
	 * @param dataRow
	 *            数据JSON对象
	 * @param collectionName
	 *            表名称
	 */
	@Override
	protected void onInsert(ServiceSession session,
			FMybatisTemplate template, JSONObject dataRow,
			String collectionName) {
		template.onSetContext(session);
		template.insert(dataRow, collectionName);
	}

	/**
	 * 删除操作的具体实现方法
	 * 
	 * @param session
	 *            会话参数
	 * @param template
	 *            连接参数
	 * @param query
	 *            查询条件
	 * @param collectionName
	 *            表名称
	 */
	@Override
	protected void onRemove(ServiceSession session,
			FMybatisTemplate template, Query query, String collectionName) {
		template.onSetContext(session);
		template.delete(query, collectionName);
	}

}
