/*
 * Maps the height of a touch on the bar to one of 26 letters. While the finger is down it shows
 * that letter in the attached letter text and view, and it calls the listener, which reads the
 * choice with getCurrentLetter. onDraw draws the letters in 26 equal cells from top to bottom.
 */
package com.lenovo.music.ui.pad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Letter bar A to Z of the pad's artist list. Touching a letter shows it in the letter view and
 * tells the listener, which loads that letter's artists.
 */
public class AlphabetScrollerView extends View {

    public interface OnLetterChangeListener {
        void onLetterChanged();
    }

    /**
     * The lookahead splits between every character except before the first, which gives 26
     * one-letter strings.
     */
    private static final String[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".split("(?!^)");

    private TextView letterText;
    private View letterView;
    private OnLetterChangeListener listener;
    private String currentLetter = LETTERS[0];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AlphabetScrollerView(Context context) {
        this(context, null);
    }

    public AlphabetScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xff888888);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void attachListView(ListView list, TextView letterText, View letterView, Activity activity) {
        this.letterText = letterText;
        this.letterView = letterView;
    }

    public void setOnEventListener(OnLetterChangeListener l) {
        listener = l;
    }

    public String getCurrentLetter() {
        return currentLetter;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // With a height of 520 px each letter gets 20 px, so y 45 gives 2.25, index 2, the
            // letter C. max(1, ...) avoids a zero divisor before layout.
            int i = (int) (event.getY() * LETTERS.length / Math.max(1, getHeight()));
            // Clamps touches that move above or below the bar.
            i = Math.max(0, Math.min(LETTERS.length - 1, i));
            if (letterText != null) {
                letterText.setText(LETTERS[i]);
            }
            if (letterView != null) {
                letterView.setVisibility(View.VISIBLE);
            }
            // A down always notifies the listener, but a move only when the letter changes.
            if (action == MotionEvent.ACTION_DOWN || !LETTERS[i].equals(currentLetter)) {
                currentLetter = LETTERS[i];
                if (listener != null) {
                    listener.onLetterChanged();
                }
            }
        } else if (letterView != null) {
            letterView.setVisibility(View.GONE);
        }
        // Consumes every action so that the moves and the up keep coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // Puts the baseline at the middle of the cell plus half the text size, which roughly
            // centres each letter in its cell.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 2, paint);
        }
    }
}
