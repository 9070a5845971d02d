/*
 * Test service handlers on the Mongo component base. Templates are looked up from the Spring
 * context by bean name on each call. onTestb counts documents in collection "CARDFLAG" whose
 * ph_key equals 1 and returns that count with the echoed request JSON.
 */
package com.easy.base.component.test;

import com.alibaba.fastjson.JSONObject;
import com.easy.base.component.MongoCompomentServiceImpl;
import com.easy.base.entity.ServiceSession;
import com.easy.base.entity.test.TestBean;
import com.easy.base.intf.test.TestService;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.jdbc.core.JdbcTemplate;

public class TestMongoServiceImpl extends MongoCompomentServiceImpl<TestBean>
		implements TestService {

	public TestMongoServiceImpl(String collectionName, String keyfieldName) {
		super(collectionName, keyfieldName);
	}

	protected MongoTemplate getTemplate() {
		return getBean("mongoTemplate", MongoTemplate.class);
	}

	/**
	 * Resolves the "JdbcTemplate" bean, which BaseConfiger builds over the primary datasource.
	 */
	protected JdbcTemplate getJDBCTemplate() {
		return getBean("JdbcTemplate", JdbcTemplate.class);
	}

	public String onTesta(ServiceSession session, JSONObject paramsObject) {
		return String.format("你的Mongo请求参数是:%1$s", paramsObject.toJSONString());
	}

	public String onTestb(ServiceSession session, JSONObject paramsObject) {
		MongoTemplate template = getTemplate();
		// is(1) matches the numeric value 1; a document storing the string "1" is not counted.
		Criteria criteria = Criteria.where("ph_key").is(1);
		Query query = new Query(criteria);
		long dataSize = template.count(query, "CARDFLAG");
		return String.format("你的Jdbc请求参数是:%1$s 记录数为:%2$d", paramsObject.toJSONString(),
				dataSize);
	}

}
