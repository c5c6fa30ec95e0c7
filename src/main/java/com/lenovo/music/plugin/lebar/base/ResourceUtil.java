/*
 * Resolves resource ids by name through reflection on the static int fields of MusicResources.Id
 * and MusicResources.Anim.
 */
package com.lenovo.music.plugin.lebar.base;

import com.lenovo.music.MusicResources;

import java.lang.reflect.Field;

public class ResourceUtil {
	
    /***
     * 通过id的名字获取id的值
     */
    public static int getIdByName(String name){
    	// A null or empty name, a missing field or any reflection error leaves the result at -1.
    	int id = -1;
        if(name != null && name.length() > 0){
    	
    		Class<MusicResources.Id> cls = MusicResources.Id.class;
    		try{
    		    Field field = cls.getDeclaredField(name);
    		    id = field.getInt(null);
    		}catch(Exception ex){
    		}
    	}
        return id;
    }
    
    /***
     * 通过动画名称获取动画资源id
     */
    public static int getAnimIdByName(String name){
    	// Same -1 rule as getIdByName.
    	int id = -1;
    	if(name != null && name.length() > 0){
        	Class<MusicResources.Anim> cls = MusicResources.Anim.class;
        	try{
        	    Field field = cls.getDeclaredField(name);
        	    id = field.getInt(null);
        	}catch(Exception ex){
        	}
        }
    	return id;
    }
    
}
