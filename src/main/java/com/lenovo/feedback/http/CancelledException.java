/*
 * Checked exception thrown when an HTTP request is stopped by its cancelled flag.
 */
package com.lenovo.feedback.http;

/**
 * http取消异常
 * 
 */
public class CancelledException extends Exception {

    private static final long serialVersionUID = 1L;

}
