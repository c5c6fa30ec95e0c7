/*
 * Callback contract reporting a play's start, end and cancellation, each identified by a string
 * id.
 */
package com.lenovo.music.plugin.lebar.base;

public interface PlayStateCallback
{
	public void notifyStart(String id);
	public void notifyEnd(String id);
	public void notifyCancel(String id);
	
}
