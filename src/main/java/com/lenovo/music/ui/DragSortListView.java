package com.lenovo.music.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List whose rows can be dragged to another place (drop) or swiped away (remove). The touch
 * handling is done by the FloatViewManager set on it, normally a DragSortController.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    /** Takes the touches that drag or remove rows of the list. */
    public interface FloatViewManager {
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private FloatViewManager floatViewManager;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener l) {
        dropListener = l;
    }

    public void setRemoveListener(RemoveListener l) {
        removeListener = l;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public FloatViewManager getFloatViewManager() {
        return floatViewManager;
    }

    /** Positions are those of the adapter, headers not counted. */
    void drop(int from, int to) {
        if (dropListener != null) {
            dropListener.drop(from, to);
        }
    }

    void remove(int which) {
        if (removeListener != null) {
            removeListener.remove(which);
        }
    }
}
