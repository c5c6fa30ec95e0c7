/*
 * Contract for an account action that can be run or cancelled.
 */
package com.lenovo.lsf.lenovoid.util;

public interface AccountOperation {
	public void operate();
	public void cancel();
	
}
