/*
 * An AlertDialog built around a caller-supplied view, in which both buttons report to one shared
 * click listener and a cancel finishes the owning Activity.
 */
package com.lenovo.music.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.lenovo.music.R;

public class MusicDialog extends AlertDialog {

	private Activity activity;
	private final DialogInterface.OnClickListener listener;
	private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			if (null != activity) {
				  activity.finish();
			}
		}};
	private View view;
	
	public MusicDialog(Context context,
    		DialogInterface.OnClickListener listener, View view) {
    	super(context, R.style.dialog_device_theme);
    	// The context must be an Activity, or this cast throws ClassCastException.
    	activity = (Activity) context;
    	this.listener = listener;
    	this.view = view;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view is set before super.onCreate, where AlertDialog builds its layout from what has
        // been set.
        if (null != view ) {
           setView(view);
        }
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void setCancelable(boolean flag) {
    	super.setCancelable(flag);
    	// Passing false leaves any cancel listener installed by an earlier true call in place.
    	if (flag) {
    		setOnCancelListener(cancelListener);
    	}
    	
    }
    
    public void setPositiveButton(CharSequence text) {
    	setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
    }
    
    public void setNegativeButton(CharSequence text) {
    	// This button is registered as BUTTON_NEUTRAL, so the shared listener sees that value for
    	// it.
    	setButton(DialogInterface.BUTTON_NEUTRAL, text, listener);
    }
}
