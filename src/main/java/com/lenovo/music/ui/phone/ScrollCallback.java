/*
 * Declares callbacks for a scroll's progress updates and its completion.
 */
package com.lenovo.music.ui.phone;

public interface ScrollCallback {

    void onScrollFinished();

    void onScrollUpdated(int startX, int startY, int scrollDuration, int[] movedXY);

}
