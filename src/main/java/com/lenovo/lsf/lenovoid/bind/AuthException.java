/*
 * Checked exception carrying a message and an integer error code, which stays 0 when the
 * one-argument constructor is used.
 */
package com.lenovo.lsf.lenovoid.bind;

public class AuthException extends Exception {
  private static final long serialVersionUID = 1L;

  private int errorCode = 0;

  public AuthException(String message) {
    super(message);
  }

  public AuthException(String message, int errCode) {
    super(message);
    errorCode = errCode;
  }
}
