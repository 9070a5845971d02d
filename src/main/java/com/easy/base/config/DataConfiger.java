/*
 * Declares the application's data-access and helper beans for Spring. It builds two connection
 * pools. A primary pool is bound entirely from properties and backs the JdbcTemplate. A Druid pool
 * marked @Primary backs the MyBatis session factory and, through it, the batch-mode storage
 * template. Message lookup is wired by creating a resource bundle source and handing that same
 * bean to a helper, while the remaining beans are utility and test services built with fixed
 * arguments.
 */
package com.easy.base.config;

import com.alibaba.druid.pool.DruidDataSource;
import com.easy.base.component.test.TestJdbcServiceImpl;
import com.easy.base.component.test.TestMongoServiceImpl;
import com.easy.base.storage.template.FMybatisTemplate;
import com.easy.base.util.MessageSourceHelper;
import com.easy.base.util.ServiceMethodReflect;
import com.easy.base.util.SpringContext;
import com.easy.base.util.UniqueID;

import javax.sql.DataSource;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceBuilder;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.jdbc.core.JdbcTemplate;

@Configuration
@EnableAutoConfiguration
public class DataConfiger {
	// ============ ID产生器 ========================

	@Autowired
	@Qualifier("sqlSessionFactory")
	SqlSessionFactoryBean sqlSessionFactory;

	/**
	 * The initializer is only a default, because field injection runs after construction and
	 * replaces it with the context's ResourceLoader.
	 */
	@Autowired
	private ResourceLoader resourceLoader = new DefaultResourceLoader();

	@Bean(name = "UniqueID")
	UniqueID onUniqueIDTemplate() throws Exception {
		UniqueID instance = new UniqueID();
		// The host id is a fixed literal rather than a property, so every process running this
		// configuration gets the same value.
		instance.setHostId("120");
		return instance;
	}

	// ============ Spring jdbc support ===================

	// ============ primary database ===============
	@Bean(name = "primaryDataSource")
	@Qualifier("primaryDataSource")
	@ConfigurationProperties(prefix = "spring.datasource.primary")
	public DataSource onDataSource() {
		// Every connection setting comes from properties under the spring.datasource.primary
		// prefix, which Spring binds onto the built pool.
		return DataSourceBuilder.create().build();
	}
	
	@Bean(name = "JdbcTemplate")
	public JdbcTemplate onJdbcTemplate(@Qualifier("primaryDataSource") DataSource dataSource) {
		// The qualifier selects the primary pool; without it the @Primary Druid pool would be
		// injected instead.
		return new JdbcTemplate(dataSource);
	}
	
	// ============ secondaryDataSource ===============
	@Bean(name = "secondaryDataSource")
	@Qualifier("secondaryDataSource")
	@ConfigurationProperties(prefix = "spring.datasource.secondary")
	@Primary
	public DruidDataSource onDruidDataSource() {
		// Values set below act as defaults, since properties under spring.datasource.secondary are
		// bound after this method returns and override any keys that are present.
		DruidDataSource service = new DruidDataSource();
		service.setDriverClassName("oracle.jdbc.driver.OracleDriver");
		service.setUrl("jdbc:oracle:thin:@203.0.113.10:1521:omcomp");
		service.setUsername("dbuser");
		service.setPassword("CHANGE_ME");
		service.setMaxActive(10);
		service.setInitialSize(1);
		// 1000 * 60 * 10 = 600000 ms, so a borrower waits up to ten minutes for a free connection.
		service.setMaxWait(1000 * 60 * 10);
		service.setMaxIdle(20);
		service.setMinIdle(3);
		service.setRemoveAbandoned(true); // 打开removeAbandoned功能
		// The timeout is in seconds, so a connection held for 1800 s, thirty minutes, is
		// reclaimed.
		service.setRemoveAbandonedTimeout(1800);
		service.setTestOnBorrow(true);
		// Because testOnBorrow is on, this query runs on every borrow, and it relies on Oracle's
		// dual table.
		service.setValidationQuery("select 1 from dual");
		return service;
	}

	@Autowired
	@Bean(name = "sqlSessionFactory")
	public SqlSessionFactoryBean onSqlSessionFactoryBean(
			@Qualifier("secondaryDataSource") DataSource datasource) {
		// Spring exposes this factory bean's product, a SqlSessionFactory, under the same bean
		// name.
		SqlSessionFactoryBean service = new SqlSessionFactoryBean();
		Resource resource = resourceLoader
				.getResource("classpath:mybatis-config.xml");
		service.setConfigLocation(resource);
		service.setDataSource(datasource);
		return service;
	}

	// ============ mybatis template inject ===============
	@Bean(name = "StorageOperation")
	public FMybatisTemplate onFMybatisTemplate(
			@Qualifier("sqlSessionFactory") SqlSessionFactory sqlSessionFactory) {
		// The sqlSessionFactory qualifier resolves to the SqlSessionFactory that the factory bean
		// produces. With BATCH, statements are queued and sent on flush or commit; update and
		// delete send the batch themselves, so they return real row counts.
		return new FMybatisTemplate(sqlSessionFactory, ExecutorType.BATCH);
	}

	// ============ Component service ===============
	@Bean(name = "SpringContext")
	public SpringContext onSpringContext() {
		return new SpringContext();
	}

	@Bean(name = "ServiceMethodReflect")
	public ServiceMethodReflect onServiceMethodReflect() {
		return new ServiceMethodReflect();
	}

	// ================ Message Source =======================
	@Bean(name = "messageSource")
	public ResourceBundleMessageSource onResourceBundleMessageSource() {
		ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
		// Resolves bundles named message, such as message.properties and its locale variants, from
		// the classpath.
		messageSource.setBasenames("message");
		messageSource.setDefaultEncoding("UTF-8");
		return messageSource;
	}

	@Bean(name = "messageSourceHelper")
	public MessageSourceHelper onMessageSourceHelper() {
		MessageSourceHelper messageSourceHelper = new MessageSourceHelper();
		// Inside a @Configuration class this call returns the singleton messageSource bean rather
		// than building a second instance.
		messageSourceHelper.setMessageSource(onResourceBundleMessageSource());
		return messageSourceHelper;
	}

	@Bean(name = "testMongo")
	public TestMongoServiceImpl onMongoServiceImpl() {
		String collectionName = "testTable";
		String keyfieldName = "testpkey";
		return new TestMongoServiceImpl(collectionName, keyfieldName);
	}

	@Bean(name = "testJdbc")
	public TestJdbcServiceImpl onJdbcServiceImpl() {
		// Uses the same collection and key field names as the Mongo test service.
		String collectionName = "testTable";
		String keyfieldName = "testpkey";
		return new TestJdbcServiceImpl(collectionName, keyfieldName);
	}

}
