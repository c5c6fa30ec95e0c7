package com.lenovo.music.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import java.lang.reflect.Field;

/**
 * 获取{@link StateListDrawable}中指定State的drawable对象
 *
 */
public class StateDrawableUtils {
	
	/**获取{@link StateListDrawable}中指定State的drawable对象
	 * @param drawable ChildDrawable容器对象
	 * @param stateSet 状态数组
	 * @return Drawable对象
	 */
	public static Drawable getChildDrawableForState(Drawable drawable, int[] stateSet) {
		Drawable result = null;
		// Returns the child whose state set is the first to match stateSet, or null when none
		// matches or the drawable is not a StateListDrawable. It reads framework fields by their
		// private names through reflection.
		if (drawable != null && drawable instanceof StateListDrawable) {
			final Object mStateListState = getFieldValue(drawable, "mStateListState");
			final DrawableContainer.DrawableContainerState mDrawableContainerState = (DrawableContainer.DrawableContainerState) getFieldValue(drawable, "mDrawableContainerState");
			final int[][] mStateSets = (int[][]) getFieldValue(mStateListState, "mStateSets");
			final int N = mDrawableContainerState.getChildCount();
			int index = -1;
			for (int i = 0; i < N; i++) {
				// The first match wins, so item order decides the result.
				if (StateSet.stateSetMatches(mStateSets[i], stateSet)) {
					index = i;
					break;
				}
			}
			
			if (index >= 0 && index < mDrawableContainerState.getChildCount()) {
				result = mDrawableContainerState.getChildren()[index];
			}
		}
		return result;
	}
	
	
	/**
	 * Finds a declared field by name in the instance's class or its superclasses.
	 */
	public static Field findField(Object instance, String name) {
	    Class<?> clazz = instance.getClass();
	    Field field = null;
	    // Stops before Object. Returns null when no class in the chain declares the field.
	    while (clazz != Object.class) {
	        try {
	            field = clazz.getDeclaredField(name);
	            break;
	        } catch (Exception e) {
	            // This class does not have the field, try the parent.
	            clazz = clazz.getSuperclass();
	        }
	    }
	    return field;
	}
	
	/**
	 * Reads a field's value via reflection, or null if it cannot be read.
	 */
	public static Object getFieldValue(Object instance, String name) {
		Object result = null;
	    Field field = findField(instance, name);
	    if (field == null) {
	        return null;
	    }
	    field.setAccessible(true);
	    try {
	    	result = field.get(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return result;
	}

}
