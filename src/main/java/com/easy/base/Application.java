/*
 * Starts Spring Boot with DataConfiger as the configuration class, passing the command-line
 * arguments on.
 */
package com.easy.base;

import com.easy.base.config.DataConfiger;

import org.springframework.boot.SpringApplication;

/**
 * 启动类: 以DataConfiger启动Spring上下文
 */
public class Application {

	public static void main(String[] args) {
		SpringApplication.run(DataConfiger.class, args);
	}
}
