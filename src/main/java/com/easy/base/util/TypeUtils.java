package com.easy.base.util;

/**
 * fastjson的类型转换
 */
public class TypeUtils extends com.alibaba.fastjson.util.TypeUtils {
}
