/*
 * Looks up an event's action group in the shared EventRegistry and executes it with the given
 * callback, or tells the callback the event was cancelled when it cannot run.
 */
package com.lenovo.music.plugin.lebar.base;

public class ActionDispatcher {

    EventRegistry registry = EventRegistry.getInstance();
    
    /***
     * 执行事件 handler为回调函数
     */
    public void runEvent(String eventId, PlayStateCallback handler){
    	if(registry.containsEvent(eventId)){
    		ActionGroup entity = registry.getEntity(eventId);
    		if(entity.isReady()){
    			entity.execute(handler);
    			return;
    		}
    	}
    	if(handler != null){
    		handler.notifyCancel(eventId);
    	}
    }
    
    /**
     * Unlike runEvent, this skips the isReady check and executes any registered group.
     */
    public void queueEvent(String eventId, PlayStateCallback handler){
    	if(registry.containsEvent(eventId)){
    		ActionGroup entity = registry.getEntity(eventId);
    		entity.execute(handler);
    	}else{
    		if(handler != null){
        		handler.notifyCancel(eventId);
        	}
    	}
    }
}
