/*
 * Reads per-slot device ids through a multi-SIM helper obtained once by reflection from
 * android.provider.MultiSIMUtils. When that class or its methods are missing, the helper or the
 * call result is null, so getDeviceId returns null instead of throwing.
 */
package com.lenovo.lsf.lenovoid.util;

import android.content.Context;

public class SimInfo {
    private static SimInfo instance = null;
	private Object multiSimUtils;
    private SimInfo(Context context){
    	multiSimUtils = ReflectUtil.invokeStaticMethod("android.provider.MultiSIMUtils", "getDefault",new Class<?>[]{Context.class}, context);
    }
    /**
     * The context passed on the first call creates the helper; contexts passed later are ignored.
     */
    public static synchronized SimInfo getInstance(Context context) {
    		if (instance == null){
    			instance = new SimInfo(context);
    		}
            return instance;
    }
    public String getDeviceId(int slotId) {
		Object obj = invokeDeviceMethod("getDeviceId", slotId);
		if (obj != null) {
			// The reflective result is cast directly, so the method must return a String.
			return (String) obj;
		}
		return null;
	}
    private Object invokeDeviceMethod(String methodName, int slotId) {
		Object object = null;
		if (multiSimUtils != null) {
			try {
				object = ReflectUtil.invokeMethod(multiSimUtils, methodName,
						new Class<?>[] { int.class }, slotId);
			} catch (Exception e) {
			}
		}
		return object;
	}
}
