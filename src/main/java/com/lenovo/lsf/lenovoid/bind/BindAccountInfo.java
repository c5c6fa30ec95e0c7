/*
 * Holds one bound alias name and its verification status, filled from the first "Alias" entry by
 * HttpJsonParser.parseUserInfo. toString renders them as "bindName = x , bindStatus = y".
 */
package com.lenovo.lsf.lenovoid.bind;

public class BindAccountInfo {

	private String bindName;
	
	private String bindStatus;
	

	public String getBindName() {
		return bindName;
	}

	public void setBindName(String aBindName) {
		this.bindName = aBindName;
	}

	public String getBindStatus() {
		return bindStatus;
	}

	public void setBindStatus(String aBindStatus) {
		this.bindStatus = aBindStatus;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("bindName = ").append(getBindName()).append(" , bindStatus = ").append(getBindStatus());
		return sb.toString();
	}
}
