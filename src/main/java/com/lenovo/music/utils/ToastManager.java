/*
 * Shows short toasts through one shared instance; each call builds a new Toast with empty text,
 * stores it, sets the message and shows it.
 */
package com.lenovo.music.utils;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class ToastManager {
	private static ToastManager instance = null;
	private Toast toast = null;

	public static synchronized ToastManager getInstance(){
		if (instance == null) instance = new ToastManager();
		return instance;
	}

	public void showToast(Context context, int res){
		makeToast(context,Toast.LENGTH_SHORT);
		toast.setText(res);
		toast.show();
	}

	public void showToast(Context context, String res){
		makeToast(context,Toast.LENGTH_SHORT);
		toast.setText(res);
		toast.show();
	}

    /**
     * The quantity is passed twice: once to pick the plural form and once as the format argument
     * in the text.
     */
    public void showQuantityToast(Context context, int res, int quantity) {
        Resources resources = context.getResources();
        String hint = resources.getQuantityString(res, quantity, quantity);
        showToast(context, hint);
    }

	/**
	 * Replaces the stored toast on every call; the previous one is not cancelled.
	 */
	private void makeToast(Context context,int during){
		toast = Toast.makeText(context, "", during);
	}
}
