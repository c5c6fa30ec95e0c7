/*
 * Declares what a lyrics view must offer: loading LrcRow lists from a file or a parser, setting
 * rows, finding the row index for a time, exposing layout metrics and offset, and accepting a
 * listener.
 */
package com.lenovo.music.plugin.lyrics.common;

import com.lenovo.music.plugin.lyrics.LrcParser;
import com.lenovo.music.plugin.lyrics.LrcRow;

import java.util.List;

public interface LrcView2 {
    /**
     * Receives show, hide and current-row-change events; onLrcLineChanged carries the new row
     * index and its row.
     */
    public interface LrcListener {
        void onLrcShown();

        void onLrcLineChanged(int index, LrcRow row);

        void onLrcHidden();
    }

    List<LrcRow> loadLrcFromFile(String filePath, LrcParser parser, boolean flag);

    List<LrcRow> loadLrcFromBuilder(LrcParser parser, boolean flag);

    void setScreenshowwidth(int width);

    void setLrcVisibile(int visibility);

    void setLrc(List<LrcRow> rows);

    int getIndexByTime(long time);

    void setBlLrc(boolean blLrc);

    void reset();

    void invalidateLrc();

    float getTotalWidth();

    float getFristOffsetY();

    float getINTERVAL();

    float getOffsetY();

    float getSIZEWORD();

    void setOffsetY(float offsetY);

    void setListener(LrcListener listener);
}
