/*
 * Spring bean definitions that wire one datasource into both plain JDBC and MyBatis access.
 * "datasource" takes its settings from spring.datasource.* properties and is the primary
 * DataSource. That datasource feeds both JdbcTemplate and a SqlSessionFactoryBean configured from
 * classpath mybatis-config.xml. The SqlSessionFactory that the factory bean produces is then
 * injected into the "StorageOperation" template. The remaining beans supply an id generator, a
 * method-reflection helper and UTF-8 message bundles.
 */
package com.easy.base.config;

import com.easy.base.component.EasyDataSource;
import com.easy.base.storage.template.FMybatisTemplate;
import com.easy.base.util.MessageSourceHelper;
import com.easy.base.util.ServiceMethodReflect;
import com.easy.base.util.UniqueID;

import javax.sql.DataSource;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.jdbc.core.JdbcTemplate;

/* 
* 功能描述: BaseConfiger
*/
public class BaseConfiger {

	@Autowired
	@Qualifier("sqlSessionFactory")
	SqlSessionFactoryBean sqlSessionFactory;

	/**
	 * Injection replaces the DefaultResourceLoader initializer with the context's loader; the
	 * initializer only holds until then.
	 */
	@Autowired
	protected ResourceLoader resourceLoader = new DefaultResourceLoader();

	@Bean(name = "UniqueID")
	UniqueID onUniqueIDTemplate() throws Exception {
		UniqueID id = new UniqueID();
		id.setHostId("120");
		return id;
	}

	@Bean(name = "datasource")
	@Qualifier("datasource")
	@ConfigurationProperties(prefix = "spring.datasource")
	@Primary
	public EasyDataSource onDruidDataSource() {
		return new EasyDataSource();
	}

	@Bean(name = "JdbcTemplate")
	public JdbcTemplate onJdbcTemplate(
			@Qualifier("datasource") DataSource datasource) {
		return new JdbcTemplate(datasource);
	}

	@Autowired
	@Bean(name = "sqlSessionFactory")
	public SqlSessionFactoryBean onSqlSessionFactoryBean(
			@Qualifier("datasource") DataSource datasource) {
		SqlSessionFactoryBean service = new SqlSessionFactoryBean();
		// Startup depends on mybatis-config.xml being on the classpath.
		Resource resource = resourceLoader
				.getResource("classpath:mybatis-config.xml");
		service.setConfigLocation(resource);
		service.setDataSource(datasource);
		return service;
	}

	@Bean(name = "StorageOperation")
	public FMybatisTemplate onFMybatisTemplate(
			@Qualifier("sqlSessionFactory") SqlSessionFactory sqlSessionFactory) {
		// With the BATCH executor, statements are queued until a flush or commit. Update and delete
		// send the batch themselves, so they return real row counts.
		return new FMybatisTemplate(sqlSessionFactory, ExecutorType.BATCH);
	}

	@Bean(name = "ServiceMethodReflect")
	public ServiceMethodReflect onServiceMethodReflect() {
		return new ServiceMethodReflect();
	}

	@Bean(name = "messageSource")
	public ResourceBundleMessageSource onResourceBundleMessageSource() {
		ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
		// Resolves bundles named message*.properties on the classpath, read as UTF-8.
		messageSource.setBasenames("message");
		messageSource.setDefaultEncoding("UTF-8");
		return messageSource;
	}

	@Bean(name = "messageSourceHelper")
	public MessageSourceHelper onMessageSourceHelper() {
		MessageSourceHelper messageSourceHelper = new MessageSourceHelper();
		// Builds the helper's source through the same method as the messageSource bean, so the
		// basenames and encoding match.
		messageSourceHelper.setMessageSource(onResourceBundleMessageSource());
		return messageSourceHelper;
	}
}
