package com.easy.base.util;

/**
 * 注册为名为ServiceMethodReflect的Bean
 */
public class ServiceMethodReflect {
}
