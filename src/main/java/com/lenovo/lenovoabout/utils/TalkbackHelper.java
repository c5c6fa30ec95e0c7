/*
 * Sends a TYPE_ANNOUNCEMENT accessibility event carrying the text and the app's package name,
 * which a running screen reader such as TalkBack speaks. When the manager is missing or
 * accessibility is off, say returns without building an event.
 */
package com.lenovo.lenovoabout.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * Speaks a text through TalkBack when accessibility is on.
 */
public class TalkbackHelper {
    Context context;

    public TalkbackHelper(Context context) {
        this.context = context;
    }

    public void say(String words) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am == null || !am.isEnabled()) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.setPackageName(context.getPackageName());
        event.getText().add(words);
        am.sendAccessibilityEvent(event);
    }
}
