/*
 * Declares a document store API built on Spring Data MongoDB Query and Update objects. Most
 * operations come in overloads that name the target by entity class, by collection name, or by
 * both. Overloads given only a collection name exchange rows as Map<String, Object> instead of
 * typed objects. Reads are selectOne, select and count; writes are insert, insertAll, update,
 * updateOrInsert and delete.
 */
package com.easy.base.storage.template;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public interface FStorageOperations {
	/**
	 * Declared without a modifier, but it is still public like every interface method; what it
	 * releases is left to the implementation.
	 */
	void destroy();

	public <T> T selectOne(Query query, Class<T> entityClass);

	public <T> T selectOne(Query query, Class<T> entityClass, String collectionName);

	public Map<String, Object> selectOne(Query query, String collectionName);

	public <T> List<T> select(Query query, Class<T> entityClass);

	public <T> List<T> select(Query query, Class<T> entityClass, String collectionName);

	public List<Map<String, Object>> select(Query query, String collectionName);

	public long count(Query query, Class<?> entityClass);

	public long count(Query query, String collectionName);

	public void insert(Object objectToSave);

	public void insert(Object objectToSave, String collectionName);

	public void insert(Collection<? extends Object> batchToSave, Class<?> entityClass);

	public void insert(Collection<? extends Object> batchToSave, String collectionName);

	/** Collection<? extends Object> no entityClass 给对象没有类时使用 **/
	public void insertAll(Collection<? extends Object> batchToSave);

	public int updateOrInsert(Query query, Update upsert, Class<?> entityClass);

	public int updateOrInsert(Query query, Update upsert, String collectionName);

	public int updateOrInsert(Query query, Update upsert, Class<?> entityClass, String collectionName);

	public int update(Query query, Update update, Class<?> entityClass);

	public int update(Query query, Update update, String collectionName);

	public int update(Query query, Update update, Class<?> entityClass, String collectionName);

	/**
	 * Removes by passing the entity itself instead of a Query.
	 */
	public int delete(Object object);

	public int delete(Object object, String collectionName);

	public int delete(Query query, Class<?> entityClass);

	public int delete(Query query, Class<?> entityClass, String collectionName);

	public int delete(Query query, String collectionName);
}
