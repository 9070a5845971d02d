/*
 * Provides a generic create, read, update and delete service over one named collection, with
 * paging and enterprise scoping, on top of storage hooks that subclasses implement. Each public
 * operation validates the session and params, forces or checks `ent_id` against the session, and
 * converts the business key to a long. It then turns the remaining JSON fields into a Spring Data
 * Mongo `Criteria`, `Update` or data row. Those go to the abstract
 * `onCount`/`onFind`/`onUpsert`/`onInsert`/`onRemove` hooks along with the template object from
 * `getTemplate`. Update, insert and delete take either one object or a list stored under the
 * collection name; in list mode a failure marks the whole transaction rollback-only.
 */
package com.easy.base.component;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easy.base.constant.BeanConstant;
import com.easy.base.entity.RowMap;
import com.easy.base.entity.ServiceResponse;
import com.easy.base.entity.ServiceSession;
import com.easy.base.util.TypeUtils;
import com.easy.base.util.UniqueID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.StringUtils;

/**
 * @title CURD逻辑的模板父类
 * @description： 通用BaseCompomentServiceImpl模板父类
 *
 * @param <X>：查询对象Query的参数构造器
 * @param <Y>：当前服务实现类的构造器
 */
abstract public class BaseCompomentServiceImpl<X, Y> extends BaseServiceImpl<Y> {
 /**
  * Plays three roles: the collection passed to every storage hook, the response key for query
  * results, and the request key that switches update, insert and delete into batch mode.
  */
 private String collectionName;
 /**
  * Business key field: its value is cast to long before matching or writing, and `onRowAfterQuery`
  * returns it as a string.
  */
 private String keyfieldName;

 /**
  * @title collectionName的get方法
  * @description： 获取数据库列表的名称
  * @return 数据库列表的名称
  */
 public String getCollectionName() {
  return collectionName;
 }

 /**
  * @title collectionName的set方法
  * @description： 设置数据库列表的名称
  * @param collectionName
  *         ：数据库列表的名称
  */
 public void setCollectionName(String collectionName) {
  this.collectionName = collectionName;
 }

 /**
  * @title keyfieldName的get方法
  * @description： 获取数据库列表的业务主键名称
  * @return 数据库列表的业务主键名称
  */
 public String getKeyfieldName() {
  return keyfieldName;
 }

 /**
  * @title keyfieldName的set方法
  * @description： 设置数据库列表的业务主键名称
  * @param keyfieldName
  *         ：数据库列表的业务主键名称
  */
 public void setKeyfieldName(String keyfieldName) {
  this.keyfieldName = keyfieldName;
 }

 /**
  *
  * @title 父类BaseCompomentServiceImpl的构造函数
  * @description：父类BaseCompomentServiceImpl的构造函数
  * @param collectionName
  *         ：默认操作的数据库列表名称
  * @param keyfieldName
  *         ：默认操作的数据库列表的主键
  */
 public BaseCompomentServiceImpl(String collectionName, String keyfieldName) {
  this.setCollectionName(collectionName);
  this.setKeyfieldName(keyfieldName);
 }

 /**
  * Called once per public operation; the same object is passed to every storage hook made during
  * that call.
  */
 protected abstract X getTemplate();

 /**
  * Must return the number of documents matching `query`; `onQuery` reads pages only when this is
  * above zero.
  */
 protected abstract long onCount(ServiceSession session, X template, Query query, String collectionName);

 protected abstract <T> List<T> onFind(ServiceSession session, X template, Query query, Class<T> clazz, String collectionName);

 /**
  * Receives the key (and usually `ent_id`) criteria plus the field changes; whether a missing
  * document is created is up to the subclass.
  */
 protected abstract void onUpsert(ServiceSession session, X template, Query query, Update update, String collectionName);

 protected abstract void onInsert(ServiceSession session, X template, JSONObject dataRow, String collectionName);

 protected abstract void onRemove(ServiceSession session, X template, Query query, String collectionName);

 /**
  * Empty by default; runs before counting, so conditions a subclass adds here affect both total
  * and page. `criteria` is null when no condition was built.
  */
 protected void onBeforeQuery(ServiceSession session, Criteria criteria) {
 }

 /**
  * Post-processes each row in place, in list order; overriding `onRowAfterQuery` changes all rows.
  */
 protected void onAfterQuery(List<RowMap> dataList) {
  for (RowMap dataMap : dataList) {
   onRowAfterQuery(dataMap);
  }
 }

 /**
  * @title 输入参数中的企业ID与用户登录企业ID始终一致
  * @description：输入参数中的企业ID与用户登录企业ID始终一致
  * @param session
  *         ：服务层交互的唯一口令以及代表了当前用户信息
  * @param params
  *         ：请求参数信息
  * @throws Exception
  *         ：业务逻辑演变的异常
  */
 protected void onDifferentWarning(ServiceSession session, JSONObject params) throws Exception {
  // No check when params are null or lack `ent_id`, so callers that need scoping must also add
  // `ent_id` afterwards.
  if (params != null && params.containsKey("ent_id")) {
   long paramsEntID = params.getLongValue("ent_id");
   // Example: session enterprise 7 and `ent_id` 8 in the params throw an exception; 7 and 7 pass.
   // `getLongValue` turns a null value into 0, which fails unless the session's value is also 0.
   if (session.getEnt_id() != paramsEntID) {
    throw new Exception(String.format("请求参数的企业ID【%1$d】和登录企业ID【%2$d】不一致！", paramsEntID, session.getEnt_id()));
   }
  }
 }

 /**
  * @title 输入参数中的企业ID与用户登录企业ID始终一致
  * @description：输入参数中的企业ID与用户登录企业ID始终一致
  * @param session
  *         ：服务层交互的唯一口令以及代表了当前用户信息
  * @param params
  *         ：请求参数信息
  * @throws Exception
  *         ：业务逻辑演变的异常
  */
 protected void onQueryForEntID(ServiceSession session, JSONObject params) throws Exception {
  onDifferentWarning(session, params);
  // Overwrites any client value, so every query built from these params filters on the logged-in
  // enterprise.
  params.put("ent_id", session.getEnt_id());
 }

 protected void onRowAfterQuery(RowMap dataMap) {
  // 主键以字符串形式返回
  if (dataMap.containsKey(getKeyfieldName())) {
   // Example: a stored key 123 is returned as "123". Callers get strings back while queries and
   // writes use longs.
   dataMap.put(getKeyfieldName(), TypeUtils.castToString(dataMap.get(getKeyfieldName())));
  }
 }

 /**
  * @title JSONObjec类型参数转配为Criteria
  * @description：JSONObjec类型参数转配为Criteria
  * @param criteria
  *         ： 待构造Criteria对象
  * @param keyName
  *         ：JSONObject参数的键
  * @param keyValue
  *         ：JSONObject参数的值
  * @return 参数的Criteria完成填充
  */
 protected Criteria onParseParamsOne(Criteria criteria, String keyName, Object keyValue) {
  // The first key creates the criteria and later keys add AND conditions. All conditions are
  // equality tests; no operator syntax is parsed.
  if (criteria == null) {
   criteria = Criteria.where(keyName).is(keyValue);
  } else {
   criteria.and(keyName).is(keyValue);
  }
  return criteria;
 }

 /**
  *
  * @title UNODB数据库查询以及分页操作
  * @description：UNODB数据库查询以及分页操作
  * @param session
  *         ：服务层交互的唯一口令以及代表了当前用户信息
  * @param paramsObject
  *         ：请求参数JSONObject格式
  * @return 返回数据的JSONObject格式
  */
 @SuppressWarnings("unchecked")
 public ServiceResponse onQuery(ServiceSession session, JSONObject paramsObject) {
  // session这个参数必须要传
  if (session == null) {
   // The session is null here, so the failure is built without user context.
   return ServiceResponse.buildFailure(session, "50001");
  }
  // 参数这个参数必须要传
  if (StringUtils.isEmpty(paramsObject)) {
   return ServiceResponse.buildFailure(session, "50003");
  }
  // 模板Query构造
  X template = this.getTemplate();
  /* 特殊字段请不要加入 */
  Map<String, Integer> keyMap = new HashMap<>();
  // These control keys (fields, sort and paging) configure the query and must not become equality
  // conditions.
  keyMap.put(BeanConstant.QueryField.PARAMKEY_FIELDS, 1);
  keyMap.put(BeanConstant.QueryField.PARAMKEY_ORDERFLD, 1);
  keyMap.put(BeanConstant.QueryField.PARAMKEY_ORDERDIR, 1);
  keyMap.put(BeanConstant.QueryField.PARAMKEY_PAGENO, 1);
  keyMap.put(BeanConstant.QueryField.PARAMKEY_PAGESIZE, 1);
  /* 权限查询 */
  try {
   // Mutates the caller's params: a mismatched `ent_id` fails with the exception text, otherwise
   // the session's `ent_id` is inserted.
   onQueryForEntID(session, paramsObject);
  } catch (Exception e) {
   return ServiceResponse.buildFailure(session, "10000", e.getMessage());
  }
  // 主键解析
  if (paramsObject.containsKey(this.getKeyfieldName())) {
   // Example: a key given as "123" becomes 123L so it matches keys stored as numbers.
   paramsObject.put(this.getKeyfieldName(), TypeUtils.castToLong(paramsObject.get(this.getKeyfieldName())));
  }
  // JSONObject条件的转换
  Set<String> keySet = paramsObject.keySet();
  Criteria criteria = null;
  // With the base `onQueryForEntID`, `ent_id` is always present here, so criteria is non-null and
  // always scoped to the enterprise.
  for (String keyName : keySet) {
   if (keyMap.containsKey(keyName)) {
    continue;
   }
   criteria = this.onParseParamsOne(criteria, keyName, paramsObject.get(keyName));
  }
  // 构造数据总条数
  this.onBeforeQuery(session, criteria);
  Query query = null;
  if (criteria != null) {
   query = new Query(criteria);
  } else {
   query = new Query();
  }
  // The count uses the query before paging and sorting are attached, so `total_results` is the
  // full match count, not the page size.
  long rowCount = onCount(session, template, query, this.getCollectionName());
  // JSONObject对象
  JSONObject response = new JSONObject();
  response.put("total_results", rowCount);
  if (rowCount > 0L) {
   Integer pageno = BeanConstant.QueryPage.DEFAULT_PAGENO;
   Integer pageSize = BeanConstant.QueryPage.DEFAULT_PAGESIZE;
   if (paramsObject.containsKey(BeanConstant.QueryField.PARAMKEY_PAGENO)) {
    // Clients send 1-based page numbers; `PageRequest` is 0-based. Example: page 3 with size 20
    // becomes index 2 and skips 40 rows.
    pageno = paramsObject.getInteger(BeanConstant.QueryField.PARAMKEY_PAGENO) - 1;// 页码的解析
   }
   if (paramsObject.containsKey(BeanConstant.QueryField.PARAMKEY_PAGESIZE)) {
    pageSize = paramsObject.getInteger(BeanConstant.QueryField.PARAMKEY_PAGESIZE);// 每页条数的解析
   }
   // Page 0 or a negative page from the client is clamped to the first page.
   if (pageno < 0) {
    pageno = 0;
   }
   // Attaches skip and limit to the query that was already counted.
   query.with(new PageRequest(pageno, pageSize));
   // Sorting applies only when an order field is given. An absent or unrecognised direction makes
   // `fromStringOrNull` return null, and Spring Data then uses ascending order.
   if (paramsObject.containsKey(BeanConstant.QueryField.PARAMKEY_ORDERFLD)) {
    // 排序的解析
    query.with(new Sort(
      Sort.Direction.fromStringOrNull(paramsObject.getString(BeanConstant.QueryField.PARAMKEY_ORDERDIR)),
      paramsObject.getString(BeanConstant.QueryField.PARAMKEY_ORDERFLD)));
   }
   // Rows are read as `RowMap` so `onAfterQuery` can rewrite values in place before they are
   // placed under the collection name.
   List<RowMap> dataList = onFind(session, template, query,
     RowMap.class, this.getCollectionName());
   this.onAfterQuery(dataList);
   // 有数据，才做下一步动作
   response.put(this.getCollectionName(), dataList);
  } else {
   // 构建结果为零的时候为空
   response.put(this.getCollectionName(), new ArrayList());
  }
  // 返回结果
  return ServiceResponse.buildSuccess(response);
 }

 protected void onBeforeUpdate(ServiceSession session, Criteria criteria, Update update) {
 }

 protected void doUpdate(ServiceSession session, X template, Query query, Update update) {
  this.onUpsert(session, template, query, update, getCollectionName());
 }

 protected void onRowUpdateForEntID(ServiceSession session, JSONObject params) throws Exception {
  onDifferentWarning(session, params);
  params.put("ent_id", session.getEnt_id());
 }

 protected void onAfterRowUpdate(X template, Query query, JSONObject params) {
 }

 /**
  *
  * @title UNODB数据库更新以及批量更新操作
  * @description：UNODB数据库更新以及批量更新操作
  * @param session
  *         ：服务层交互的唯一口令以及代表了当前用户信息
  * @param paramsObject
  *         ：请求参数JSONObject格式
  * @return 返回数据的JSONObject格式
  */
 //事务处理
 @Transactional(propagation = Propagation.REQUIRED)
 public ServiceResponse onUpdate(ServiceSession session, JSONObject paramsObject) {
  // Same entry checks as `onQuery`: a null session or null params fail before any storage call.
  if (session == null) {
   return ServiceResponse.buildFailure(session, "50001");
  }
  // 参数这个参数必须要传
  if (StringUtils.isEmpty(paramsObject)) {
   return ServiceResponse.buildFailure(session, "50003");
  }
  X template = this.getTemplate();
  // 是否存在key-value对象
  if (paramsObject.containsKey(this.getCollectionName())) {
   Object dataObject = paramsObject.get(this.getCollectionName());
   // Batch mode needs a list under the collection name. Any other value there runs no row but
   // still returns success.
   if (dataObject != null && dataObject instanceof List<?>) {
    JSONArray paramsArray = paramsObject.getJSONArray(this.getCollectionName());
    // 遍历数组
    for (int i = 0; i < paramsArray.size(); i++) {
     JSONObject params = paramsArray.getJSONObject(i);
     try {
      // Checks and then overwrites the row's `ent_id`, so the `ent_id` condition is always added
      // below.
      onRowUpdateForEntID(session, params);
     } catch (Exception e) {
      // Rows already written in this call share the transaction, so marking it rollback-only
      // undoes them too.
      TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
      return ServiceResponse.buildFailure(session, "10000", e.getMessage());
     }
     if (!params.containsKey(this.getKeyfieldName())) {
      TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
      return ServiceResponse.buildFailure(session, "50000", "请求条件缺内部ID关键字{0}", this.getKeyfieldName());
     } else {
      if (StringUtils.isEmpty(params.get(this.getKeyfieldName()))) {
       // A present but null or empty key gets a generated ID, so the update targets a new key
       // value instead of failing.
       params.put(this.getKeyfieldName(), UniqueID.getUniqueID(true));
      } else {
       // 主键解析
       params.put(this.getKeyfieldName(), TypeUtils.castToLong(params.get(this.getKeyfieldName())));
      }
     }
     /* 多个条件共同解析为Criteria */
     Map<String, Integer> keyMap = new HashMap<>();
     // The key and `ent_id` form the match condition and are excluded from the `Update`, so
     // neither field is changed by it.
     keyMap.put(this.getKeyfieldName(), 1); // 过滤之前的字段不加入到更新里面去，防止冲突
     Criteria criteria = Criteria.where(this.getKeyfieldName()).is(params.get(this.getKeyfieldName()));
     if (params.containsKey("ent_id") && !"ent_id".equals(this.getKeyfieldName())) {
      criteria.and("ent_id").is(params.get("ent_id"));
      keyMap.put("ent_id", 1);
     }
     Update update = new Update();
     Set<String> keySet = params.keySet();
     for (String keyName : keySet) {
      if (keyMap.containsKey(keyName)) {
       continue;
      } else {
       // Every remaining field, including sort or paging names if sent, goes to the `Update`
       // through the inherited `onAssistMap`.
       this.onAssistMap(update, params, keyName);
       continue;
      }
     }
     // Runs after the criteria and update are fully built, so a subclass can add conditions or
     // changes for this row only.
     this.onBeforeUpdate(session, criteria, update);
     Query query = new Query(criteria);
     System.out.println(query.toString());
     this.doUpdate(session, template, query, update);
     // Receives the params after key conversion and `ent_id` injection.
     this.onAfterRowUpdate(template, query, params);
    }
   }
  } else {
   Map<String, Integer> keyMap = new HashMap<>();
   keyMap.put(this.getKeyfieldName(), 1); // 过滤之前的字段不加入到更新里面去，防止冲突
   try {
    onRowUpdateForEntID(session, paramsObject);
   } catch (Exception e) {
    return ServiceResponse.buildFailure(session, "10000", e.getMessage());
   }
   // `ent_id` is excluded from the update here even without the check below; after
   // `onRowUpdateForEntID` the value is always the session's.
   keyMap.put("ent_id", 1);
   // No rollback is marked in single mode because no write has happened yet at any of these
   // returns.
   if (!paramsObject.containsKey(this.getKeyfieldName())) {
    return ServiceResponse.buildFailure(session, "50000", "请求条件缺内部ID关键字{0}", this.getKeyfieldName());
   } else {
    if (StringUtils.isEmpty(paramsObject.get(this.getKeyfieldName()))) {
     paramsObject.put(this.getKeyfieldName(), UniqueID.getUniqueID(true));
    } else {
     // 主键解析
     paramsObject.put(this.getKeyfieldName(), TypeUtils.castToLong(paramsObject.get(this.getKeyfieldName())));
    }
   }
   Criteria criteria = Criteria.where(this.getKeyfieldName()).is(paramsObject.get(this.getKeyfieldName()));
   if (paramsObject.containsKey("ent_id") && !"ent_id".equals(this.getKeyfieldName())) {
    criteria.and("ent_id").is(paramsObject.get("ent_id"));
    keyMap.put("ent_id", 1);
   }
   Update update = new Update();
   Set<String> keySet = paramsObject.keySet();
   for (String keyName : keySet) {
    if (keyMap.containsKey(keyName)) {
     continue;
    } else {
     this.onAssistMap(update, paramsObject, keyName);
     continue;
    }
   }
   this.onBeforeUpdate(session, criteria, update);
   Query query = new Query(criteria);
   this.doUpdate(session, template, query, update);
   this.onAfterRowUpdate(template, query, paramsObject);
  }
  // Success carries an empty object; update results from the storage hook are not reported.
  return ServiceResponse.buildSuccess(new JSONObject());
 }

 protected void onBeforeInsert(ServiceSession session, JSONObject dataRow) {
 }

 protected void doInsert(ServiceSession session, X template, JSONObject dataRow) {
  this.onInsert(session, template, dataRow, getCollectionName());
 }

 protected void onAfterRowInsert(X template, JSONObject dataRow) {
 }

 /**
  *
  * @title UNODB数据库插入对象以及批量插入操作
  * @description：UNODB数据库插入对象以及批量插入操作
  * @param session
  *         ：服务层交互的唯一口令以及代表了当前用户信息
  * @param paramsObject
  *         ：请求参数JSONObject格式
  * @return 返回数据的JSONObject格式
  */
 @Transactional(propagation = Propagation.REQUIRED)
 public ServiceResponse onInsert(ServiceSession session, JSONObject paramsObject) {
  if (session == null) {
   return ServiceResponse.buildFailure(session, "50001");
  }
  // 参数这个参数必须要传
  if (StringUtils.isEmpty(paramsObject)) {
   return ServiceResponse.buildFailure(session, "50003");
  }
  X template = this.getTemplate();
  // 是否存在key-value对象
  if (paramsObject.containsKey(this.getCollectionName())) {
   Object dataObject = paramsObject.get(this.getCollectionName());
   // Same batch switch as `onUpdate`; rows are inserted one by one in array order.
   if (dataObject != null && dataObject instanceof List<?>) {
    JSONArray paramsArray = paramsObject.getJSONArray(this.getCollectionName());
    // 遍历数组
    for (int i = 0; i < paramsArray.size(); i++) {
     JSONObject params = paramsArray.getJSONObject(i);
     try {
      // Only checks `ent_id` here; unlike update and delete, it does not overwrite it.
      onDifferentWarning(session, params);
     } catch (Exception e) {
      TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
      return ServiceResponse.buildFailure(session, "10000", e.getMessage());
     }
     // Filled in only when absent. A present value has already passed the equality check, so
     // stored rows always carry the session's enterprise.
     if (!params.containsKey("ent_id")) {
      params.put("ent_id", session.getEnt_id());
     }
     if (!params.containsKey(this.getKeyfieldName())) {
      TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
      return ServiceResponse.buildFailure(session, "50000", "请求条件缺内部ID关键字{0}", this.getKeyfieldName());
     } else {
      if (StringUtils.isEmpty(params.get(this.getKeyfieldName()))) {
       // An empty key gets a generated ID, which is then saved with the row.
       params.put(this.getKeyfieldName(), UniqueID.getUniqueID(true));
      } else {
       // 主键解析
       params.put(this.getKeyfieldName(), TypeUtils.castToLong(params.get(this.getKeyfieldName())));
      }
     }
     // A new row is built from all params keys, including the key and `ent_id`; unlike update,
     // nothing is excluded.
     JSONObject dataRow = new JSONObject();
     Set<String> keySet = params.keySet();
     for (String keyName : keySet) {
      this.onAssistMap(dataRow, params, keyName, keyName);
     }
     // Sees the finished row just before `doInsert`, so changes made here are stored.
     this.onBeforeInsert(session, dataRow);
     this.doInsert(session, template, dataRow);
     this.onAfterRowInsert(template, dataRow);
    }
   }
  } else {
   try {
    // Single-object insert: the same checks as the batch loop without rollback marking, since
    // nothing has been written yet.
    onDifferentWarning(session, paramsObject);
   } catch (Exception e) {
    return ServiceResponse.buildFailure(session, "10000", e.getMessage());
   }
   if (!paramsObject.containsKey("ent_id")) {
    paramsObject.put("ent_id", session.getEnt_id());
   }
   if (!paramsObject.containsKey(this.getKeyfieldName())) {
    return ServiceResponse.buildFailure(session, "50000", "请求条件缺内部ID关键字{0}", this.getKeyfieldName());
   } else {
    if (StringUtils.isEmpty(paramsObject.get(this.getKeyfieldName()))) {
     paramsObject.put(this.getKeyfieldName(), UniqueID.getUniqueID(true));
    } else {
     // 主键解析
     paramsObject.put(this.getKeyfieldName(), TypeUtils.castToLong(paramsObject.get(this.getKeyfieldName())));
    }
   }
   JSONObject dataRow = new JSONObject();
   Set<String> keySet = paramsObject.keySet();
   for (String keyName : keySet) {
    this.onAssistMap(dataRow, paramsObject, keyName, keyName);
   }
   this.onBeforeInsert(session, dataRow);
   this.doInsert(session, template, dataRow);
   this.onAfterRowInsert(template, dataRow);
  }
  return ServiceResponse.buildSuccess(new JSONObject());
 }

 protected void onBeforeDelete(ServiceSession session, Criteria criteria) {
 }

 protected void doDelete(ServiceSession session, X template, Query query) {
  this.onRemove(session, template, query, getCollectionName());
 }

 protected void onDeleteForEntID(ServiceSession session, JSONObject params) throws Exception {
  onDifferentWarning(session, params);
  params.put("ent_id", session.getEnt_id());
 }

 /**
  *
  * @title UNODB数据库删除以及批量删除操作
  * @description：UNODB数据库删除以及批量删除操作
  * @param session
  *         ：服务层交互的唯一口令以及代表了当前用户信息
  * @param paramsObject
  *         ：请求参数JSONObject格式
  * @return 返回数据的JSONObject格式
  */
 @Transactional(propagation = Propagation.REQUIRED)
 public ServiceResponse onDelete(ServiceSession session, JSONObject paramsObject) {
  // session这个参数必须要传
  if (session == null) {
   return ServiceResponse.buildFailure(session, "50001");
  }
  // 参数这个参数必须要传
  if (StringUtils.isEmpty(paramsObject)) {
   return ServiceResponse.buildFailure(session, "50003");
  }
  X template = this.getTemplate();
  // 是否存在key-value对象
  if (paramsObject.containsKey(this.getCollectionName())) {
   Object dataObject = paramsObject.get(this.getCollectionName());
   if (dataObject != null && dataObject instanceof List<?>) {
    JSONArray paramsArray = paramsObject.getJSONArray(this.getCollectionName());
    // 遍历数组
    for (int i = 0; i < paramsArray.size(); i++) {
     // Rebuilt for each row; only the control keys are removed, so the key, `ent_id` and every
     // other field become equality conditions.
     Map<String, Integer> keyMap = new HashMap<>();
     keyMap.put(BeanConstant.QueryField.PARAMKEY_FIELDS, 1);
     keyMap.put(BeanConstant.QueryField.PARAMKEY_ORDERFLD, 1);
     keyMap.put(BeanConstant.QueryField.PARAMKEY_ORDERDIR, 1);
     keyMap.put(BeanConstant.QueryField.PARAMKEY_PAGENO, 1);
     keyMap.put(BeanConstant.QueryField.PARAMKEY_PAGESIZE, 1);
     JSONObject params = paramsArray.getJSONObject(i);
     try {
      // Forces the row's `ent_id` to the session's, so each delete is limited to the caller's
      // enterprise.
      onDeleteForEntID(session, params);
     } catch (Exception e) {
      TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
      return ServiceResponse.buildFailure(session, "10000", e.getMessage());
     }
     // 主键解析
     if (params.containsKey(this.getKeyfieldName())) {
      // Cast to long so the string keys returned by `onQuery` match stored numeric keys.
      params.put(this.getKeyfieldName(), TypeUtils.castToLong(params.get(this.getKeyfieldName())));
     }
     // 解析JSONObject
     Set<String> keySet = params.keySet();
     Criteria criteria = null;
     for (String keyName : keySet) {
      // 特殊字段剔除
      if (keyMap.containsKey(keyName)) {
       continue;
      }
      // Example: `{id:"5", status:1}` becomes id = 5 AND status = 1 AND `ent_id` = session
      // enterprise. A row with no other fields matches every document of that enterprise.
      criteria = this.onParseParamsOne(criteria, keyName, params.get(keyName));
     }
     // Null only if `onDeleteForEntID` is overridden so that it adds no `ent_id` and the row has
     // only control keys; such rows are skipped.
     if (criteria != null) {
      this.onBeforeDelete(session, criteria);
      Query query = new Query(criteria);
      this.doDelete(session, template, query);
     }
    }
   }
  } else {
   Map<String, Integer> keyMap = new HashMap<>();
   keyMap.put(BeanConstant.QueryField.PARAMKEY_FIELDS, 1);
   keyMap.put(BeanConstant.QueryField.PARAMKEY_ORDERFLD, 1);
   keyMap.put(BeanConstant.QueryField.PARAMKEY_ORDERDIR, 1);
   keyMap.put(BeanConstant.QueryField.PARAMKEY_PAGENO, 1);
   keyMap.put(BeanConstant.QueryField.PARAMKEY_PAGESIZE, 1);
   /* 权限校验 */
   try {
    // Single-object delete follows the same steps as one batch row, but without rollback marking.
    onDeleteForEntID(session, paramsObject);
   } catch (Exception e) {
    return ServiceResponse.buildFailure(session, "10000", e.getMessage());
   }
   // 主键解析
   if (paramsObject.containsKey(this.getKeyfieldName())) {
    paramsObject.put(this.getKeyfieldName(), TypeUtils.castToLong(paramsObject.get(this.getKeyfieldName())));
   }
   // 解析JSONObject
   Set<String> keySet = paramsObject.keySet();
   Criteria criteria = null;
   for (String keyName : keySet) {
    // 特殊字段剔除
    if (keyMap.containsKey(keyName)) {
     continue;
    }
    criteria = this.onParseParamsOne(criteria, keyName, paramsObject.get(keyName));
   }
   // 删除
   if (criteria != null) {
    this.onBeforeDelete(session, criteria);
    Query query = new Query(criteria);
    this.doDelete(session, template, query);
   }
  }
  // Returns success with an empty object even when no criteria was built and nothing was removed.
  return ServiceResponse.buildSuccess(new JSONObject());
 }
}
