package com.lenovo.music.plugin.lyrics.desk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.music.plugin.lyrics.LrcRow;

import java.util.List;

/**
 * Keeps the state a desktop lyric view draws from: the rows, the index of the row being sung,
 * its start time and length, the play time, the two colours and paints, and the text geometry.
 * Subclasses draw in onDraw.
 */
public class LrcViewBase extends View {

    private static final String ELLIPSIS = "...";
    /** Length given to the last row, which has no next row to end it. */
    private static final long LAST_ROW_TIME = 5000;

    private List<LrcRow> lrcpac;
    private int index = -1;
    private long cTime;
    private long sTime;
    private long lTime = 1;
    private int cColor = Color.WHITE;
    private int ncColor = Color.GRAY;
    private final Paint cPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ncPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float textSize;

    public LrcViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLrcTextSize(20 * context.getResources().getDisplayMetrics().scaledDensity);
        cPaint.setColor(cColor);
        ncPaint.setColor(ncColor);
    }

    public void setLyric(List<LrcRow> rows) {
        lrcpac = rows;
        index = rows == null || rows.isEmpty() ? -1 : 0;
        seekLrc(cTime, true);
    }

    public void setFirstColor(int color) {
        cColor = color;
        applyColors();
        invalidate();
    }

    public void setSecondColor(int color) {
        ncColor = color;
        applyColors();
        invalidate();
    }

    /** Subclasses colour by the current row, so without one only the two paints are set. */
    private void applyColors() {
        if (index >= 0) {
            updateLrcColors();
        } else {
            cPaint.setColor(cColor);
            ncPaint.setColor(ncColor);
        }
    }

    public void setLrcTextSize(float size) {
        textSize = size;
        cPaint.setTextSize(size);
        ncPaint.setTextSize(size);
        invalidate();
    }

    /** Moves to the row sung at the given play time (ms). */
    public void updateProgress(long time) {
        seekLrc(time, false);
    }

    public void seekTo(long time, boolean redraw) {
        seekLrc(time, redraw);
    }

    public void seekLrc(long time) {
        seekLrc(time, false);
    }

    public void seekLrc(long time, boolean redraw) {
        cTime = time;
        int old = index;
        if (lrcpac == null || lrcpac.isEmpty()) {
            index = -1;
            sTime = 0;
            lTime = 1;
        } else {
            int i = 0;
            while (i + 1 < lrcpac.size() && lrcpac.get(i + 1).getTime() <= time) {
                i++;
            }
            index = i;
            sTime = lrcpac.get(i).getTime();
            long end = i + 1 < lrcpac.size() ? lrcpac.get(i + 1).getTime() : sTime + LAST_ROW_TIME;
            lTime = Math.max(1, end - sTime);
        }
        if (old != index) {
            applyColors();
        }
        // The service's lyric timer calls this from its own thread.
        postInvalidate();
    }

    protected void updateLrcColors() {
        cPaint.setColor(cColor);
        ncPaint.setColor(ncColor);
    }

    public List<LrcRow> getLrcpac() {
        return lrcpac;
    }

    public int getIndex() {
        return index;
    }

    public long getcTime() {
        return cTime;
    }

    public long getsTime() {
        return sTime;
    }

    public long getlTime() {
        return lTime;
    }

    public int getcColor() {
        return cColor;
    }

    public int getNcColor() {
        return ncColor;
    }

    public Paint getcPaint() {
        return cPaint;
    }

    public Paint getNcPaint() {
        return ncPaint;
    }

    public String getELLIPSIS() {
        return ELLIPSIS;
    }

    public float getTotalX() {
        return getWidth();
    }

    public float getCenterX() {
        return getWidth() / 2f;
    }

    public float getCenterY() {
        return getHeight() / 2f + textSize / 3;
    }

    /** Baseline of the upper of the two lines. */
    public float getUpLrcY() {
        return getHeight() / 2f - textSize / 4;
    }

    /** Baseline of the lower of the two lines. */
    public float getDownLrcY() {
        return getHeight() / 2f + textSize;
    }

    /** Width of the row being sung. */
    public float getLen() {
        if (lrcpac == null || index < 0 || index >= lrcpac.size()) {
            return 0;
        }
        return cPaint.measureText(lrcpac.get(index).getContent());
    }

    /** How far a long line is sung before it starts to scroll. */
    public float getLineOffsetPX() {
        return getWidth() / 2f;
    }
}
