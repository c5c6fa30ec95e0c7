/*
 * Empty base class that the one-key, QQ and Weibo login classes extend.
 */
package com.lenovo.lsf.lenovoid.userauth.login;

public class LoginBase {
}
