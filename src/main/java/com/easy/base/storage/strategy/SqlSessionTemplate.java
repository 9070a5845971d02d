/*
 * Extends mybatis-spring's SqlSessionTemplate so that each statement runs right after a tenant
 * context is set or cleared on the very SqlSession that executes it. The constructor wraps the
 * given factory's Configuration in a private ContextSqlSessionFactory and links it back to the
 * template. The sessions that factory returns are proxies that, before a select, insert, update or
 * delete call, invoke the subclass's enableContext with the stored ent id, shop code and user
 * code, or disableContext when the flag is set. The setters must run before the statements they
 * should govern, and the fields are plain instance fields shared by all callers of the template.
 */
package com.easy.base.storage.strategy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.defaults.DefaultSqlSessionFactory;
import org.mybatis.spring.MyBatisExceptionTranslator;
import org.springframework.dao.support.PersistenceExceptionTranslator;

/**
 * 多租户SqlSession模板的父类: 每条语句如mybatis-spring一样取得其SqlSession(在Spring事务中为事务的
 * SqlSession, 事务外为提交并关闭的SqlSession), 并先在同一SqlSession上设置或清除租户上下文
 */
public abstract class SqlSessionTemplate extends org.mybatis.spring.SqlSessionTemplate {
	/**
	 * Read by the proxy at each statement, not when the session is opened, so a setter call takes
	 * effect on the next statement even inside a transaction that already holds its session.
	 */
	private Long entID;
	private String shopCode;
	private String userCode;
	private boolean disableContext;

	public SqlSessionTemplate(SqlSessionFactory sqlSessionFactory) {
		this(sqlSessionFactory, sqlSessionFactory.getConfiguration().getDefaultExecutorType());
	}

	public SqlSessionTemplate(SqlSessionFactory sqlSessionFactory, ExecutorType executorType) {
		// The true argument makes the translator create its SQL error-code translator lazily, on
		// first use.
		this(sqlSessionFactory, executorType, new MyBatisExceptionTranslator(sqlSessionFactory
				.getConfiguration().getEnvironment().getDataSource(), true));
	}

	public SqlSessionTemplate(SqlSessionFactory sqlSessionFactory, ExecutorType executorType,
			PersistenceExceptionTranslator exceptionTranslator) {
		// Only the given factory's Configuration is kept: sessions come from a new
		// ContextSqlSessionFactory over it, and the back-reference set next lets its proxies read
		// this template's fields. It is assigned once super returns, before any statement can run.
		super(new ContextSqlSessionFactory(sqlSessionFactory.getConfiguration()), executorType,
				exceptionTranslator);
		((ContextSqlSessionFactory) getSqlSessionFactory()).template = this;
	}

	public void setEntID(Long entID) {
		this.entID = entID;
	}

	public void setShopCode(String shopCode) {
		this.shopCode = shopCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public void setDisableContext(boolean disableContext) {
		this.disableContext = disableContext;
	}

	/**
	 * 在SqlSession上设置租户上下文
	 */
	public abstract void enableContext(SqlSession sqlSession, Long entID, String shopCode,
			String userCode);

	/**
	 * 在SqlSession上清除租户上下文
	 */
	public abstract void disableContext(SqlSession sqlSession);

	/**
	 * mybatis-spring打开SqlSession所用的工厂: 其SqlSession在每条语句之前先设置或清除租户上下文
	 */
	private static class ContextSqlSessionFactory extends DefaultSqlSessionFactory {
		/**
		 * Set once by the owning template's constructor; the proxies read its context fields
		 * through it.
		 */
		private SqlSessionTemplate template;

		ContextSqlSessionFactory(Configuration configuration) {
			super(configuration);
		}

		@Override
		public SqlSession openSession(ExecutorType executorType) {
			// The real session; the proxy forwards every call to it, so mybatis-spring's commit,
			// close and transaction-holder handling act on this session.
			final SqlSession sqlSession = super.openSession(executorType);
			return (SqlSession) Proxy.newProxyInstance(SqlSession.class.getClassLoader(),
					new Class<?>[] { SqlSession.class }, (proxy, method, args) -> {
						// Only methods named select*, insert, update or delete trigger the context
						// step; commit, close, flushStatements and the rest go straight through.
						// The context call is handed the same session, so it runs on the
						// connection that the user's statement then uses.
						if (method.getName().matches("select.*|insert|update|delete")) {
							if (template.disableContext) {
								template.disableContext(sqlSession);
							} else {
								template.enableContext(sqlSession, template.entID,
										template.shopCode, template.userCode);
							}
						}
						try {
							return method.invoke(sqlSession, args);
						} catch (InvocationTargetException e) {
							// Unwraps the reflection wrapper, so callers and mybatis-spring's
							// exception translation see the session's own exception.
							throw e.getTargetException();
						}
					});
		}
	}
}
