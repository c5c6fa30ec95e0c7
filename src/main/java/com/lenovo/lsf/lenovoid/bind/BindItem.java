/*
 * Pairs a binding type, "qqsns" or "sina" from parseBindThirdInfo, with the tid read from that
 * JSON entry.
 */
package com.lenovo.lsf.lenovoid.bind;

public class BindItem {
	
	private String type;
	
	private String tid;

	public String getType() {
		return type;
	}

	public void setType(String aType) {
		this.type = aType;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String aTid) {
		this.tid = aTid;
	}

	

}
