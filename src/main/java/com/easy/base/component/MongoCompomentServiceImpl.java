/*
 * Implements the storage hooks of BaseCompomentServiceImpl on a MongoTemplate, passing each query,
 * update or row straight to the named collection. Unlike the JDBC subclass, no method here reads
 * the session.
 */
package com.easy.base.component;

import com.alibaba.fastjson.JSONObject;
import com.easy.base.entity.ServiceSession;

import java.util.List;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

/**
 * 封装了基本的mongodb操作方法,提供给上层模块可以直接使用
 * 
 */
public abstract class MongoCompomentServiceImpl<T> extends
		BaseCompomentServiceImpl<MongoTemplate, T> {

	public MongoCompomentServiceImpl(String collectionName, String keyfieldName) {
		super(collectionName, keyfieldName);
	}

	@Override
	protected long onCount(ServiceSession session, MongoTemplate template,
			Query query, String collectionName) {
		// The session argument is ignored, so counting runs with the template's own settings.
		return template.count(query, collectionName);
	}

	@Override
	protected <X> List<X> onFind(ServiceSession session,
			MongoTemplate template, Query query, Class<X> entityClass,
			String collectionName) {
		return template.find(query, entityClass, collectionName);
	}

	@Override
	protected void onUpsert(ServiceSession session, MongoTemplate template,
			Query query, Update update, String collectionName) {
		// Mongo's upsert updates the first matching document or inserts one built from the query
		// and update in a single call, so no insert fallback is needed here.
		template.upsert(query, update, collectionName);
	}

	@Override
	protected void onInsert(ServiceSession session, MongoTemplate template,
			JSONObject dataRow, String collectionName) {
		template.insert(dataRow, collectionName);
	}

	@Override
	protected void onRemove(ServiceSession session, MongoTemplate template,
			Query query, String collectionName) {
		template.remove(query, collectionName);
	}

}
