/*
 * Contract for views that run actions: an identifier, execution, start, done, finish and event
 * hooks, recording event/action pairs, and release.
 */
package com.lenovo.music.plugin.lebar.base;

public interface ActionExecutor {
	
    //action标识位
    int getActionIdentifier();

    //执行action
    void onExecute(ActionEntity entity);
    
    void onStart(ActionEntity en);
    
    void onDone(ActionEntity en);
    
    void onFinish(ActionEntity en);
    
    void onEvent(ActionEntity entity, String type);
    
    void addAction(String eid, String aid);
    
    void release();
    
}
