/*
 * Lets the user draw red freehand strokes over the picture an ImageView shows, and hands double
 * taps to a listener. Each touch event first goes to a GestureDetector, which reports double taps,
 * and is then used for drawing: a finger-down starts a Path, moves extend it, and lifting the
 * finger ends it. Finished strokes stay in a list, and onDraw paints them over the image. getCache
 * renders the whole view, picture and strokes, into a new bitmap.
 */
package com.lenovo.feedback.editimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows a picture the user can mark up with the finger (red strokes); a double tap goes to the
 * listener. getCache() gives the picture with the strokes.
 */
public class EditableImageView extends ImageView {
    /**
     * Receives the double taps that the detector recognises while the view is being drawn on.
     */
    public interface OtherGestureListener {
        void onDoubleTap();
    }

    /**
     * Strokes in the order drawn; a path is added on its first move, so a tap without movement
     * leaves nothing here.
     */
    private final ArrayList<Path> paths = new ArrayList<Path>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The stroke under the finger; null between strokes, so a move without a preceding down is
     * ignored.
     */
    private Path current;
    private OtherGestureListener otherGesture;
    private final GestureDetector detector;

    public EditableImageView(Context context) {
        this(context, null);
    }

    public EditableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        // The width is 4 dp turned into pixels; at density 2.0 that is 8 px.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (otherGesture != null) {
                    otherGesture.onDoubleTap();
                }
                // Returning true consumes the double tap; the drawing code below still gets the
                // same events.
                return true;
            }
        });
    }

    public void setOtherGesture(OtherGestureListener listener) {
        otherGesture = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event before drawing, so a double tap also adds small marks,
        // since its taps are separate downs.
        detector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                current = new Path();
                current.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.lineTo(event.getX(), event.getY());
                    // Path does not override equals, so contains compares identity and adds the
                    // current stroke only once, on its first move.
                    if (!paths.contains(current)) {
                        paths.add(current);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                current = null;
                break;
        }
        // Any touch causes a redraw, so the new segment shows at once.
        invalidate();
        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes are painted after super.onDraw, on top of the image.
        for (Path path : paths) {
            canvas.drawPath(path, paint);
        }
    }

    /** Ends the stroke in progress, so it is kept. */
    public void saveAllPain() {
        current = null;
    }

    public boolean isNotDraw() {
        return paths.isEmpty();
    }

    public void clearAllPain() {
        paths.clear();
        current = null;
        invalidate();
    }

    /** The view as drawn (picture and strokes); null before it is laid out. */
    public Bitmap getCache() {
        // A view that has not been laid out has no size, and a zero-sized bitmap cannot be
        // created.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // draw runs onDraw, so the bitmap holds the image with all strokes.
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
