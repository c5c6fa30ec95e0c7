/*
 * Process-wide singleton mapping event ids to their ActionGroup. Lookups find a group or a single
 * action inside it. Removing an action drops a group that is left empty, and clear releases every
 * group before emptying the map.
 */
package com.lenovo.music.plugin.lebar.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/***
 * 管理事件组数据和查询等
 */
public class EventRegistry{
    
	/**
	 * Created eagerly with the class, so getInstance always returns the same instance with an
	 * initialized map.
	 */
	private static EventRegistry instance = new EventRegistry();
	//事件组
	private HashMap<String, ActionGroup> entities;
	public static EventRegistry getInstance(){
		return instance;
	}
	private EventRegistry() {
		entities = new HashMap<String, ActionGroup>();
	}
	
	/***
	 * 是否包含
	 */
	public boolean containsEvent(String key){
		return entities.containsKey(key);
	}
	
	public int size(){
		return entities == null ? 0 : entities.size();
	}
	
    /***
     * 获取事件组
     * @param key 事件Id
     */
	public ActionGroup getEntity(String key){
		return entities.get(key);
	}
	
	/***
	 * 添加事件
	 * @param key 事件Id
	 * @param value 事件组
	 */
	public void putEntity(String key, ActionGroup value){
		entities.put(key, value);
	}
	
	public ActionEntity findAction(String eventId, String actionId){
		// Returns null when the event is unknown or maps to a null group; otherwise the group
		// decides.
		if(entities != null && entities.containsKey(eventId)){
			ActionGroup group = entities.get(eventId);
			if(group != null){
				return group.getAction(actionId);
			}
		}
		return null;
	}
	
	/***
	 * 通过事件Id和动作Id移除动作 事件组为空时移除此事件组
	 */
	public void removeAction(String eventId, String actionId){
		if(entities.containsKey(eventId)){
			ActionGroup group = entities.get(eventId);
			if(group != null){
				group.removeAction(actionId);
				// Removing the last action of event "e" deletes key "e", so containsEvent("e")
				// then reports false.
				if(group.size() <= 0){
					entities.remove(eventId);
				}
			}
		}
	}

	/***
	 * 清理所有事件组
	 */
	public void clear(){
		if(entities != null){
			Iterator<Map.Entry<String, ActionGroup>> iter = entities.entrySet().iterator();
			ActionGroup val;
			Map.Entry<String, ActionGroup> entry;
			// Groups are gathered first and released after iteration ends, so the release calls
			// cannot disturb the live iterator; null groups are skipped.
			ArrayList<ActionGroup> list = new ArrayList<ActionGroup>();
			while(iter.hasNext()){
				entry = iter.next();
				val = entry.getValue();
				if(val != null){
					list.add(val);
				}
			}
			if(list.size() > 0){
				for (ActionGroup group : list) {
					group.release();
				}
			}
			list.clear();
			entities.clear();
		}
	}
}
