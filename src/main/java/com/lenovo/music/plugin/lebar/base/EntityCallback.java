/*
 * Receives an ActionEntity when its action starts and when it is done.
 */
package com.lenovo.music.plugin.lebar.base;

/***
 * 动作状态回调 即动作开始和停止状态
 */
public interface EntityCallback {
    
	void onStart(ActionEntity en);
    
	void onDone(ActionEntity en);
    
}
