package com.lenovo.common.ormdb;

/**
 * Thrown when a class cannot be mapped to a table or a value cannot be read from an object.
 */
public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
