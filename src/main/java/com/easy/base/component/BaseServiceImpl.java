package com.easy.base.component;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.easy.base.constant.BeanConstant;
import com.easy.base.entity.AbstractEntityBean;
import com.easy.base.entity.ServiceSession;
import com.easy.base.exception.ServiceException;
import com.easy.base.util.MessageSourceHelper;
import com.easy.base.util.SpringBeanFactory;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.springframework.core.GenericTypeResolver;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.util.StringUtils;

/**
 * 基础服务实现类 用于为基础服务类提供基本的功能接口
 * 
 */
public abstract class BaseServiceImpl<T> {
	private String lastErrMessage = "";// 最后错误
	private String lastWarMessage = "";// 最后警告
	private int lastErrCode = 0;

	//日志处理类,自动设置实现类的类名
	protected Logger logger = null;

	/**
	 * Created on first use and named after the concrete subclass, not this base class.
	 */
	public Logger getLogger() {
		if (logger == null) {
			logger = Logger.getLogger(this.getClass().getName());
		}
		return logger;
	}

	/**
	 * Resolved from the concrete subclass's generic argument; this is null when the subclass does
	 * not bind T to a concrete class.
	 */
	final Class<T> beanClass = (Class<T>) GenericTypeResolver
			.resolveTypeArgument(getClass(), BaseServiceImpl.class);

	protected Class<T> getBeanClass() {
		return beanClass;
	}

	/**
	 * 是否特殊参数
	 * 
	 * @param key
	 */
	private boolean isSpecialParamKey(String key) {
		//可作为参数key的一些特殊字段
		if (key.equalsIgnoreCase(BeanConstant.QueryField.PARAMKEY_FIELDS))
			return true;
		if (key.equalsIgnoreCase(BeanConstant.QueryField.PARAMKEY_PAGENO))
			return true;
		if (key.equalsIgnoreCase(BeanConstant.QueryField.PARAMKEY_PAGESIZE))
			return true;
		if (key.equalsIgnoreCase(BeanConstant.QueryField.PARAMKEY_ORDERFLD))
			return true;
		if (key.equalsIgnoreCase(BeanConstant.QueryField.PARAMKEY_ORDERDIR))
			return true;
		// A key with a colon after its first character is also treated as special; a leading colon
		// does not count.
		if (key.indexOf(":") > 0)
			return true;
		return false;
	}

	/**
	 * 解析bean对象,将提交上来的参数转换为对应的JSONObject的Json对象, 返回目标对象类,比如:
	 * GdProvince baseParseBeanObject(param,
	 * GdProvince.class); 其对象中包含的属性对象,会被自动转换
	 * 
	 * @param text
	 *            参数
	 * @param clazz
	 *            目标类
	 * @param newParam
	 *            转换后的新字符串
	 * @return 实体对象
	 */
	public <X> X baseParseBeanObject(String text, Class<X> clazz,
			StringBuffer newParam, boolean needConvertKey) {
		JSONObject json = JSON.parseObject(text);
		return baseParseBeanObject(json, clazz, newParam, needConvertKey);
	}

	/**
	 * 解析bean对象,将提交上来的参数转换为对应的JSONObject的Json对象, 返回目标对象类,比如:
	 * GdProvince baseParseBeanObject(param,
	 * GdProvince.class); 其对象中包含的属性对象,会被自动转换
	 * 
	 * @param json
	 *            参数Json
	 * @param clazz
	 *            目标类
	 * @param newParam
	 *            转换后的新字符串
	 * @return 实体对象
	 */
	public <X> X baseParseBeanObject(JSONObject json, Class<X> clazz,
			StringBuffer newParam, boolean needConvertKey) {
		// convertBeanJSON changes the given JSON in place. newParam, when given, receives the
		// converted JSON text before it is mapped to clazz.
		json = convertBeanJSON(json, clazz, needConvertKey);
		if (newParam != null)
			newParam.append(json.toJSONString());
		return JSON.toJavaObject(json, clazz);
	}

	/**
	 * 解析JSON对象
	 * 
	 * @param jsonparam
	 *            参数json
	 * @param cl
	 *            目标对象类
	 * @param needConvertKey
	 *            是否将带点的键转换为嵌套对象
	 * @return
	 */
	private JSONObject convertBeanJSON(JSONObject jsonparam, Class<?> cl,
			boolean needConvertKey) {
		// Any exception, such as a dotted key whose parent value is not a JSON object, ends the
		// whole conversion and reaches the caller as a JSONException.
		try {
			Set<String> keys = jsonparam.keySet();// 所有字段
			// New and removed keys are queued and applied after the loop, because changing the key
			// set while iterating it would fail.
			List<String> needRemove = new ArrayList<>();// 需要移除
			List<Map<String, JSONObject>> needAddObjList = new ArrayList<>();// 需要添加的字段
			for (String key : keys) {
				if (isSpecialParamKey(key))
					continue;
				// For example "addr.city" splits into parent "addr" and child "city". A key such
				// as "a.b.c", or one whose parent is no field of cl or its superclasses, is skipped
				// unchanged.
				if (key.contains(".")) {
					// 这里只针对两层的键,转换成对象.字段=>{对象{字段:值}},多于两层的键不处理
					int pointIndex = key.indexOf(".");
					String parentKey = key.substring(0, pointIndex);
					String childKey = key.substring(pointIndex + 1);
					if (key.substring(pointIndex + 1).contains("."))
						continue;
					Map<String, JSONObject> parentKeyMap = new HashMap<>();
					// 获取field
					Field parentKeyField = AbstractEntityBean.fetchDeclaredField(cl, parentKey);
					if (parentKeyField == null)
						continue;
					Class<?> childClass = parentKeyField.getType();// 字段对应的对象
					Object formatedValue = convertBeanField(jsonparam.get(key),
							childClass, childKey);
					JSONObject tempJSONObject = new JSONObject();
					tempJSONObject.put(childKey, formatedValue);
					// With key conversion, "addr.city":v becomes "addr":{"city":v} and the dotted
					// key is dropped. Without it, the dotted key stays and only its value is
					// converted.
					if (needConvertKey) {
						parentKeyMap.put(parentKey, tempJSONObject);
						needAddObjList.add(parentKeyMap);
						needRemove.add(key);
					} else {
						// 只对简单单对象进行赋值
						jsonparam.put(key, formatedValue);
					}
				} else {
					Object value = jsonparam.get(key);
					// 判断是不是空值,如果是,则不进行类型检测处理
					if (value != null) {
						// A value is replaced only when conversion changed it. Map values always
						// stay as they are.
						Object convertedValue = convertBeanField(value, cl, key);
						// 如果是对象类型,则不跟原来的对象引用的值一样,每个跟原有对象相等,如果是空字符串,则跟第一个条件相等
						if (!value.equals(convertedValue) && !(value instanceof Map))
							jsonparam.put(key, convertedValue);
					}
				}
			}
			// 将多层对象放回到参数对象中
			for (Map<String, JSONObject> parentKeyMap : needAddObjList) {
				for (Map.Entry<String, JSONObject> entry : parentKeyMap.entrySet()) {
					String parentKey = entry.getKey();
					JSONObject childObject = entry.getValue();
					// Children are merged into an existing parent object. The cast fails, and the
					// conversion aborts, if that parent value is not a JSON object.
					if (jsonparam.get(parentKey) != null) {
						Set<String> childKeys = childObject.keySet();
						for (String childKey : childKeys) {
							Object childValue = childObject.get(childKey);
							// 只对简单单对象进行赋值
							((JSONObject) jsonparam.get(parentKey)).put(
									childKey, childValue);
						}
					} else {
						jsonparam.put(parentKey, childObject);
					}
				}
			}
			for (String delkey : needRemove) {
				jsonparam.remove(delkey);
			}
		} catch (Exception ex) {
			throw new JSONException(ex.getMessage(), ex);
		}
		return jsonparam;
	}

	// 转换字段类型,如果出错,则不进行类型转换
	private Object convertBeanField(Object obj, Class<?> cl, String key) {
		// A value for an unknown field, or a JSON object or array, is returned unchanged.
		Field fld = AbstractEntityBean.fetchDeclaredField(cl, key);
		if (fld == null)
			return obj; // 原样返回
		if (!isSimpleType(obj))
			return obj; // 原样返回
		// Compares lower-cased simple class names by prefix. An Integer value for an int field
		// gives "integer" and "int", so nothing is converted. A String value for a long field
		// gives "string" and "long", so it is parsed.
		String valueType = obj.getClass().getName().toLowerCase();
		if (valueType.lastIndexOf(".") > 0)
			valueType = valueType.substring(valueType.lastIndexOf(".") + 1);
		String fieldType = fld.getType().getName().toLowerCase();
		if (fieldType.lastIndexOf(".") > 0)
			fieldType = fieldType.substring(fieldType.lastIndexOf(".") + 1);
		if (!valueType.startsWith(fieldType)) {
			return onTypeConvert(obj, fieldType);
		}
		return obj;
	}

	/**
	 * Only JSON objects and arrays count as non-simple; every other value counts as simple.
	 */
	private boolean isSimpleType(Object o) {
		//判断是否简单类型,如果不是简单类型,则原样返回
		if (o instanceof JSONObject)
			return false;
		if (o instanceof JSONArray)
			return false;
		return true;
	}

	public String getLastWarMessage() {
		return lastWarMessage;
	}

	public void setLastWarMessage(String lastWarMessage) {
		this.lastWarMessage = lastWarMessage;
	}

	public String getLastErrMessage() {
		return lastErrMessage;
	}

	public void setLastErrMessage(String lastErrMessage) {
		this.lastErrMessage = lastErrMessage;
	}

	public void setLastErrMessage(String returncode, String formatmsg,
			Object... args) {
		// This overload always sets the error code to -1.
		setLastErrCode(-1);
		setLastErrMessage(MessageSourceHelper.getDefault().getMessage(
				returncode, formatmsg, null, args));
	}

	public int getLastErrCode() {
		return lastErrCode;
	}

	public void setLastErrCode(int lastErrCode) {
		this.lastErrCode = lastErrCode;
	}

	/**
	 * 返回指定名称的Bean对象
	 * 
	 * @param beanname
	 *            Bean名称
	 * @return
	 */
	public <X> X getBean(String beanname, Class<X> clazz) {
		return SpringBeanFactory.getBean(beanname, clazz);
	}

	/**
	 * 帮助更新指定名称的字段
	 * 
	 * @param update
	 *            更新对象
	 * @param dataMap
	 *            输入新值
	 * @param fieldName
	 *            字段名称
	 */
	protected void onAssistMap(Update update, Map<String, Object> dataMap,
			String fieldName) {
		onAssistMap(update, dataMap, fieldName, false);
	}

	/**
	 * 帮助更新指定名称的字段
	 * 
	 * @param update
	 *            更新对象
	 * @param dataMap
	 *            输入新值
	 * @param fieldName
	 *            字段名称
	 * @param isOnInsert
	 *            是否仅在插入时赋值
	 */
	protected void onAssistMap(Update update, Map<String, Object> dataMap,
			String fieldName, Boolean isOnInsert) {
		onAssistMap(update, dataMap, fieldName, false, isOnInsert);
	}

	/**
	 * 帮助更新指定名称的字段
	 * 
	 * @param update
	 *            更新对象
	 * @param dataMap
	 *            输入新值
	 * @param fieldName
	 *            字段名称
	 * @param isUnset
	 *            是否取消空值
	 */
	protected void onAssistMap(Update update, Map<String, Object> dataMap,
			String fieldName, boolean isUnset, Boolean isOnInsert) {
		onAssistMap(update, dataMap, fieldName, fieldName, isUnset, isOnInsert);
	}

	/**
	 * 字段赋值时的转换处理，子类方法重载
	 * 
	 * @param fieldname
	 *            字段名称
	 * @param value
	 *            字段的值
	 * @return
	 */
	protected Object onFieldConvert(String fieldname, Object value) {
		// The default checks the value against the field of this service's bean class; subclasses
		// may override it.
		return convertBeanField(value, getBeanClass(), fieldname);
	}

	/**
	 * 类型字段值转换
	 * 
	 * @param value
	 *            字符串
	 * @return
	 */
	protected Object onTypeConvert(Object value, String type) {
		// Any parse failure is swallowed, and the value is then returned unchanged. Type names are
		// matched by substring.
		try {
			if (type.contains("long")) {
				// An empty value becomes zero of the target type.
				value = (StringUtils.isEmpty(value)) ? 0 : Long
						.parseLong(value.toString());
			} else if (type.contains("int")) {
				value = (StringUtils.isEmpty(value)) ? 0 : Integer
						.parseInt(value.toString());
			} else if (type.contains("float")) {
				value = (StringUtils.isEmpty(value)) ? 0f : Float
						.parseFloat(value.toString());

			} else if (type.contains("double")) {
				value = (StringUtils.isEmpty(value)) ? 0d : Double
						.parseDouble(value.toString());
			} else if (type.contains("short")) {
				value = (StringUtils.isEmpty(value)) ? 0 : Short
						.parseShort(value.toString());
			}
			if (type.contains("boolean")) {
				if (value instanceof Boolean) {

				} else {
					// Only "true" or "Y", in any case, give true; any other text gives false.
					value = (StringUtils.isEmpty(value)) ? false
							: (("true".equalsIgnoreCase(value.toString()) || "Y"
									.equalsIgnoreCase(value.toString())) ? true
									: false);
				}
			} else if (type.contains("date")) {
				// 日期
				if (StringUtils.isEmpty(value)) {
					// An empty date value becomes the Integer 0, not a Date.
					value = 0;
				} else {
					String s = value.toString();
					// Text with '-' or '/' after its first character is parsed as a formatted
					// date. ISO text ending in Z has its T and Z removed first and is read in UTC.
					// Any other text is read as epoch milliseconds.
					if (s.indexOf("-") > 0 || s.indexOf("/") > 0) {
						if (s.endsWith("Z"))
							s = s.replace("T", " ").replace("Z", "");
						s = s.replace("/", "-");
						SimpleDateFormat format = null;
						// The pattern is chosen by length: up to 10 characters is date only, up to
						// 19 adds seconds, longer adds milliseconds.
						if (s.length() <= 10) {
							format = new SimpleDateFormat("yyyy-MM-dd");
						} else if (s.length() <= 19) {
							format = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
						} else {
							format = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss.SSS");
						}

						if (value.toString().endsWith("Z"))
							format.setTimeZone(TimeZone.getTimeZone("UTC"));
						value = format.parse(s);
					} else {
						value = new Date(Long.parseLong(s));
					}
				}
			} else if (type.contains("string")) {
				value = String.valueOf(value);
			}
		} catch (Exception e) {

		}
		return value;
	}

	/**
	 * 帮助更新指定名称的字段,并制定新的名称
	 * 
	 * @param update
	 *            更新对象
	 * @param dataMap
	 *            输入新值
	 * @param getFieldName
	 *            获取字段名称
	 * @param setFieldName
	 *            设置字段名称
	 * @param isUnset
	 *            如果空,则是否进行移除处理
	 */
	protected void onAssistMap(Update update, Map<String, Object> dataMap,
			String getFieldName, String setFieldName, boolean isUnset,
			Boolean isOnInsert) {
		// Nothing happens unless the key is present. A null or empty value unsets the field only
		// when isUnset is set; otherwise the field is left alone.
		if (dataMap != null && dataMap.containsKey(getFieldName)) {
			Object fieldValue = dataMap.get(getFieldName);
			if (StringUtils.isEmpty(fieldValue)) {
				if (isUnset)
					update.unset(setFieldName);
			} else {
				// The conversion looks up the type of setFieldName, not getFieldName.
				if (isOnInsert)
					update.setOnInsert(setFieldName,
							onFieldConvert(setFieldName, dataMap.get(getFieldName)));
				else
					update.set(setFieldName,
							onFieldConvert(setFieldName, dataMap.get(getFieldName)));
			}
		}
	}

	/**
	 * 帮助解析数据,并设置Json对象中
	 * 
	 * @param dataRow
	 *            数据
	 * @param dataMap
	 *            输入新值
	 * @param getFieldName
	 *            获取字段名称
	 * @param setFieldName
	 *            设置字段名称
	 */
	protected void onAssistMap(JSONObject dataRow, Map<String, Object> dataMap,
			String getFieldName, String setFieldName) {
		if (dataMap != null && dataMap.containsKey(getFieldName)) {
			// The key is copied whenever it is present. Its type is looked up by setFieldName.
			dataRow.put(setFieldName,
					onFieldConvert(setFieldName, dataMap.get(getFieldName)));
		}
	}

	/**
	 * 更新对象T作为输入对象的时候对应的赋值方法
	 * 
	 * @param bean
	 *            更新对象T
	 * @param update
	 *            更新对象mongodb
	 * @param fieldName
	 *            字段名称
	 */
	protected void onAssist(T bean, Update update, String fieldName) {
		onAssist(bean, update, fieldName, false);
	}

	/**
	 * 更新对象T作为输入对象的时候对应的赋值方法
	 * 
	 * @param bean
	 *            更新对象T
	 * @param update
	 *            更新对象mongodb
	 * @param fieldName
	 *            字段名称
	 */
	protected void onAssist(T bean, Update update, String fieldName,
			Boolean isOnInsert) {
		onAssist(bean, update, fieldName, false, isOnInsert);
	}

	/**
	 * 帮助更新指定名称的字段
	 * 
	 * @param bean
	 *            更新对象T
	 * @param update
	 *            更新对象mongodb
	 * @param fieldName
	 *            字段名称
	 * @param isUnset
	 *            是否取消空值
	 */
	protected void onAssist(T bean, Update update, String fieldName,
			boolean isUnset, Boolean isOnInsert) {
		onAssist(bean, update, fieldName, fieldName, isUnset, isOnInsert);
	}

	/**
	 * 帮助更新指定名称的字段,并制定新的名称
	 * 
	 * @param bean
	 *            更新对象T
	 * @param update
	 *            更新对象mongodb
	 * @param getFieldName
	 *            字段名称或者键值
	 * @param setFieldName
	 *            字段名称
	 * @param isUnset
	 *            如果空,则是否进行移除处理
	 */
	protected void onAssist(T bean, Update update, String getFieldName,
			String setFieldName, boolean isUnset, Boolean isOnInsert) {
		// Map beans are read by key instead of by reflection.
		if (bean instanceof Map) {// 如果是Map对象,则进行键值处理
			Map<String, Object> objectMap = (Map) bean;
			onAssistMap(update, objectMap, getFieldName, setFieldName, isUnset, isOnInsert);
			return;
		}
		// Only the part after the first dot names the bean field. For example "addr.city" reads
		// field "city", while the update still writes to setFieldName.
		int pos = getFieldName.indexOf(".");
		if (pos >= 0)
			getFieldName = getFieldName.substring(pos + 1);// 第一个点号之后的部分
		Field field = AbstractEntityBean.fetchDeclaredField(bean.getClass(),
				getFieldName);
		if (field != null) {
			Object value = null;
			try {
				value = field.get(bean);
			} catch (IllegalAccessException e) {
				// A value that cannot be read is treated as empty.
				value = null;
			}
			if (StringUtils.isEmpty(value)) {
				if (isUnset)
					update.unset(setFieldName);
			} else {
				// Bean values are written as read, with no onFieldConvert.
				if (isOnInsert)
					update.setOnInsert(setFieldName, value);
				else
					update.set(setFieldName, value);
			}
		}
	}

	/**
	 * 判断Session存在信息是否为空，如果为空，将抛出异常
	 * 
	 * @param session
	 *            会话参数信息
	 * @param errorMsg
	 *            错误消息
	 * @throws ServiceException
	 */
	public void AssertNotNullSession(ServiceSession session, String errorMsg)
			throws ServiceException {
		if (session == null) {
			String messageFormat = "{0},发生在时间:{1,date,yyyy-MM-dd HH:mm:ss},会话参数为空";
			String message = MessageFormat.format(messageFormat, errorMsg,
					new Date());
			getLogger().error(message);
			// The exception carries the pattern and its arguments, while the log line gets the
			// formatted text.
			throw new ServiceException("50001", messageFormat, errorMsg,
					new Date());
		}
	}

	public void AssertNotNullParams(Object params, String errorMsg)
			throws ServiceException {
		if (StringUtils.isEmpty(params)) {
			String messageFormat = "{0},发生在时间:{1,date,yyyy-MM-dd HH:mm:ss},请求参数为空";
			String message = MessageFormat.format(messageFormat, errorMsg,
					new Date(), JSON.toJSONString(params));
			getLogger().error(message);
			throw new ServiceException("50003", messageFormat, errorMsg,
					new Date());
		}
	}

	public void AssertInformation(ServiceSession session, Object params,
			String warningMsg) throws ServiceException {
		// This only logs at info level when params are empty; it never throws.
		if (StringUtils.isEmpty(params)) {
			String messageFormat = "{0},发生在时间:{1,date,yyyy-MM-dd HH:mm:ss},会话参数:[{2}] 请求参数:[{3}]";
			String message = MessageFormat.format(messageFormat, warningMsg,
					new Date(), JSON.toJSONString(session),
					JSON.toJSONString(params));
			getLogger().info(message);
		}
	}
}
