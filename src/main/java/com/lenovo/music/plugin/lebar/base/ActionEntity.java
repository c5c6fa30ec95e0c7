/*
 * Holds one action's parameters in a string-keyed map and forwards start and done notifications to
 * an optional EntityCallback. The typed getters convert between Integer and String values, and
 * release also releases an ActionExecutor stored under "actionexcutor".
 */
package com.lenovo.music.plugin.lebar.base;

import java.util.HashMap;

/***
 * 动作数据实体
 */
public class ActionEntity {
    //数据存放容器
	private HashMap<String, Object> values = new HashMap<String, Object>();
	
	public ActionEntity() {
	}
	
	//回调函数
	private EntityCallback listener;

	public void setListener(EntityCallback en){
		this.listener = en;
	}
	
	/***
	 * 开始通知
	 */
	public void notifyStart(){
		if(listener != null){
			listener.onStart(this);
		}
	}
	
	/***
	 * 结束通知
	 */
	public void notifyDone(){
		if(listener != null){
			listener.onDone(this);
		}
	}
	
	/***
	 * 添加数据
	 */
	public void put(String key, Object value){
		// A null key or value is dropped rather than stored, so any existing value under that key
		// stays.
		if(key != null && value != null){
			values.put(key, value);
		}
	}
	
	public void put(String key, int value){
		values.put(key, value);
	}
	
	public void put(String key, String value){
		// Empty strings are dropped too, so the previous value under the key is kept.
		if(key != null && value != null && value.length() > 0){
			values.put(key, value);
		}
	}
	
	public Object getValue(String key){
		return values.get(key);
	}
	
	public int getInt(String key){
		Object obj = values.get(key);
		try{
			if(obj != null){
				if(obj instanceof Integer){
				    return (Integer)obj;
				}else if( obj instanceof String){
				    return Integer.parseInt((String)obj);
			    }
			}
		}catch(Exception ex){}
		// Missing keys, other types and unparsable strings all give -1: "12" gives 12 but "abc"
		// gives -1, and a stored -1 looks the same.
		return -1;
	}
	
	public String getString(String key){
		Object obj = values.get(key);
		try{
		    if(obj != null){
			    if(obj instanceof Integer){
				    return String.valueOf(obj);
			    }else if(obj instanceof String){
				    return (String)obj;
			    }
		    }
		}catch(Exception ex){}
		return null;
	}
	
	/**
	 * Empties the map but keeps it for reuse, unlike release, which discards it.
	 */
	public void clearValues(){
		if(values != null){
			values.clear();
		}
		listener = null;
	}
	
	public void release(){
		if(values != null){
			Object objTemp = getValue("actionexcutor");
			if(objTemp != null && objTemp instanceof ActionExecutor){
			    ((ActionExecutor) objTemp).release();
			}
			values.clear();
			values = null;
			
		}
		listener = null;
		
	}
	
}
