/*
 * Writes SharedPreferences edits with apply(), which is looked up once by reflection. It falls
 * back to commit() when apply() is unavailable.
 */
package com.lenovo.music.business.manager;

import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EditorCompat {
	private static final Method applyMethod = findApplyMethod();

	private static Method findApplyMethod() {
		try {
			Class<Editor> cls = Editor.class;
			return cls.getMethod("apply");
		} catch (NoSuchMethodException unused) {
		}
		return null;
	}

	public static void applyEditor(Editor editor) {
		if (applyMethod != null) {

			try {
				applyMethod.invoke(editor);
				return;
			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException unused) {
			}
		}
		// Reached when apply() is absent or its reflective call threw, so the edit is saved
		// synchronously instead.
		editor.commit();
	}
}
