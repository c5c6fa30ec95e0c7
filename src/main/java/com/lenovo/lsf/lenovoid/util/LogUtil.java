package com.lenovo.lsf.lenovoid.util;

/**
 * The log calls of the login screens; the same output as Logger.
 */
public class LogUtil extends Logger {
}
