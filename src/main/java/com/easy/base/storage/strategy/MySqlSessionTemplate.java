/*
 * Tenant-aware MyBatis session template. onSetContext copies the enterprise id, shop code, user
 * code and a disable flag from a ServiceSession into the inherited template state. The two
 * overridden hooks run named mapped statements that set or clear that context inside a given
 * SqlSession, so the mapper must define both statement ids.
 */
package com.easy.base.storage.strategy;

import com.easy.base.entity.ServiceSession;

import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.dao.support.PersistenceExceptionTranslator;

/**
 * MYSQL多租户基础设置
 */
public class MySqlSessionTemplate extends SqlSessionTemplate {
	public MySqlSessionTemplate(SqlSessionFactory sqlSessionFactory) {
		super(sqlSessionFactory);
	}

	public MySqlSessionTemplate(SqlSessionFactory sqlSessionFactory, ExecutorType executorType,
			PersistenceExceptionTranslator exceptionTranslator) {
		super(sqlSessionFactory, executorType, exceptionTranslator);
	}

	public MySqlSessionTemplate(SqlSessionFactory sqlSessionFactory, ExecutorType executorType) {
		super(sqlSessionFactory, executorType);
	}

	public void onSetContext(ServiceSession session) {
		setEntID(session.getEnt_id());
		setShopCode(session.getShop_code());
		setUserCode(session.getUser_code());
		setDisableContext(session.isDisableContext());
	}

	@Override
	public void enableContext(SqlSession sqlSession, Long entID, String shopCode, String userCode) {
		// Runs the mapper statement with the keys entID, shopcode and usercode; selectOne only
		// executes it and its result is discarded.
		String statement = "mybatis.sql.setcontext";
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("entID", entID);
		parameterMap.put("shopcode", shopCode);
		parameterMap.put("usercode", userCode);
		System.out.println(
				String.format("--->debugMode current entID:%1$s shopCode:%2$s userCode:%3$s", entID, shopCode, userCode));
		sqlSession.selectOne(statement, parameterMap);
	}

	@Override
	public void disableContext(SqlSession sqlSession) {
		// Executes the clear statement with no parameters; any returned row is ignored.
		String statement = "mybatis.sql.clearcontext";
		System.out.println("--->debugMode disable context");
		sqlSession.selectOne(statement);
	}
}
