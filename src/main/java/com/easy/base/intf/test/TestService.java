/*
 * Declares a service interface that has no methods.
 */
package com.easy.base.intf.test;

public interface TestService {

}
