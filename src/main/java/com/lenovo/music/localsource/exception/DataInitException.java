/*
 * Unchecked exception raised when the local data sources cannot be set up.
 */
package com.lenovo.music.localsource.exception;

public class DataInitException extends RuntimeException{
	
	public DataInitException(String errorMsg) {
		super(errorMsg);
	}

}
