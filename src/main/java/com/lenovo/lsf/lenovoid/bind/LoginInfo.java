/*
 * Holds a login's username and result data through getters and setters, plus a public valid flag;
 * extra can only be read through its getter.
 */
package com.lenovo.lsf.lenovoid.bind;

public class LoginInfo {
	private String extra;
	private String username;
	private String resultData;
	public boolean valid;
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getResultData() {
		return resultData;
	}
	public void setResultData(String resultData) {
		this.resultData = resultData;
	}
	public String getExtra() {
		return extra;
	}
	
}
