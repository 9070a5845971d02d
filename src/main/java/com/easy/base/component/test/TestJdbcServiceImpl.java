/*
 * Test service handlers that run on the JDBC component base. Each handler builds a response string
 * from the request JSON plus data read through the FMybatisTemplate bean. The count and list
 * handlers pass a Spring Data Criteria/Query against "user". The two Batis handlers call MyBatis
 * mapped statements by id through the template's SqlSessionTemplate. The request parameters are
 * only echoed back and never change what is queried.
 */
package com.easy.base.component.test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easy.base.component.JDBCCompomentServiceImpl;
import com.easy.base.entity.ServiceSession;
import com.easy.base.entity.test.TestBean;
import com.easy.base.intf.test.TestService;
import com.easy.base.storage.mybatis.HashMapCase;
import com.easy.base.storage.template.FMybatisTemplate;
import com.mongodb.DBObject;

import java.util.List;
import java.util.Map;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class TestJdbcServiceImpl extends JDBCCompomentServiceImpl<TestBean> implements
		TestService {

	public TestJdbcServiceImpl(String collectionName, String keyfieldName) {
		super(collectionName, keyfieldName);
	}

	/**
	 * Looks up the bean named "StorageOperation" on every call; BaseConfiger defines it as an
	 * FMybatisTemplate.
	 */
	protected FMybatisTemplate getTemplate() {
		return getBean("StorageOperation", FMybatisTemplate.class);
	}

	public String onTesta(ServiceSession session, JSONObject paramsObject) {
		return String.format("你的Jdbc请求参数是:%1$s", paramsObject.toJSONString());
	}

	public String onTestCount(ServiceSession session, JSONObject paramsObject) {
		FMybatisTemplate template = getTemplate();
		// The filter is fixed to usercode "mydata2" whatever the request holds.
		Criteria criteria = Criteria.where("usercode").is("mydata2");
		Query query = new Query(criteria);
		long dataSize = template.count(query, "user");
		return String.format("你的Jdbc请求参数是:%1$s 记录数为:%2$d", paramsObject.toJSONString(),
				dataSize);
	}

	public String onTestList(ServiceSession session, JSONObject paramsObject) {
		FMybatisTemplate template = getTemplate();
		Criteria criteria = Criteria.where("usercode").is("mydata2");
		Query query = new Query(criteria);
		List<Map<String, Object>> response = template.select(query, "user");
		return String.format("你的Jdbc请求参数是:%1$s 记录数据:%2$s",
				paramsObject.toJSONString(), JSON.toJSONString(response));
	}

	public String onTestBatisBind(ServiceSession session,
			JSONObject paramsObject) {
		// Supplies "usercode" as the parameter object of the mapped statement.
		Map<String, Object> paramsMap = new HashMapCase<String, Object>();
		paramsMap.put("usercode", "mydata2");
		FMybatisTemplate template = getTemplate();
		// MyBatis selectOne returns null for no row and throws if more than one row matches.
		Map<String, Object> responseMap = template.getSqlSessionTemplate()
				.selectOne("select_user_forbind", paramsMap);
		// An absent row, an empty row or a row without a "username" column gives an explanatory
		// message instead of a value.
		if (responseMap == null || responseMap.size() == 0
				|| !responseMap.containsKey("username")) {
			return String.format("你的Jdbc请求参数是:%1$s 记录数据:%2$s",
					paramsObject.toJSONString(),
					"select_user_forbind解析失败！");
		}
		return responseMap.get("username").toString();
	}

	public String onTestBatisStr(ServiceSession session,
			JSONObject paramsObject) {
		Map<String, Object> paramsMap = new HashMapCase<String, Object>();
		// Follows the same flow as onTestBatisBind, with statement "select_user_forstr" and
		// usercode "mydata3".
		paramsMap.put("usercode", "mydata3");
		FMybatisTemplate template = getTemplate();
		Map<String, Object> responseMap = template.getSqlSessionTemplate()
				.selectOne("select_user_forstr", paramsMap);
		if (responseMap == null || responseMap.size() == 0
				|| !responseMap.containsKey("username")) {
			return String.format("你的Jdbc请求参数是:%1$s 记录数据:%2$s",
					paramsObject.toJSONString(),
					"select_user_forstr解析失败！");
		}
		return responseMap.get("username").toString();
	}

	@Override
	protected DBObject onBeforeRowInsert(Query query, Update update) {
		// Insert hook that uses the base class's default row handling unchanged.
		return onDefaultRowInsert(query, update);
	}
}
