/*
 * Service exception that always uses code "50000" and also records the name of the field whose
 * check failed.
 */
package com.easy.base.exception;

public class BeanValidateException extends ServiceException {
	private static final long serialVersionUID = 1L;
	private String field;

	public BeanValidateException(String field, String message) {
		super("50000", message);
		this.field = field;
	}

	public String getValidateField() {
		return field;
	}
}
