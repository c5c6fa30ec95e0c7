/*
 * Callback for a view event, with its id and whether it has finished.
 */
package com.lenovo.music.plugin.lebar;

import android.view.View;

public interface ViewEventListener {
    public void onViewEvent(View v, String eventId, boolean isFinish);
}
