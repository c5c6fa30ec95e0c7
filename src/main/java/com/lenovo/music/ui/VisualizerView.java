/*
 * A decorative level display that draws 30 vertical bars with random heights and renews them about
 * every 150 ms while visualizing. A worker thread sleeps and then posts to a handler on the view's
 * thread, which builds a new random model and invalidates the view. onDraw then turns the model
 * into line segments. startVisualizing and stopVisualizing switch the worker through the shared
 * volatile running and worker fields.
 */
package com.lenovo.music.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.lenovo.music.utils.LogHelper;

public class VisualizerView extends ImageView implements Runnable {
    private static final String TAG = VisualizerView.class.getName();
    private byte[] model;
    private Rect bounds = new Rect();
    private float[] points;
    private volatile boolean running = false;
    private volatile Thread worker;
    private Paint paint = new Paint();
    private float density = 1.0f;

    /**
     * The handler binds to the looper of the thread that constructs the view, so the model is
     * replaced and invalidate is called there rather than on the worker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            randomizeModel();
        }

    };

    public VisualizerView(Context context) {
        super(context);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        init();
    }

    private void init() {
        model = null;
        density = getResources().getDisplayMetrics().density;
        LogHelper.verbose(TAG, "density:" + density);
        paint.setStrokeWidth(2 * density);
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(0xe0, 0x17, 0xf0));
        randomizeModel();
    }

    private void  randomizeModel() {
        byte[] model = new byte[30];
        for (int i = 0; i < 30; i++) {
            // The hypotenuse falls between about 13.7 and 151. Values above 127 wrap negative in
            // the byte cast, for example 140 becomes -116, so they skip the caps below and onDraw
            // later draws them as 30.
            model[i] = (byte) (int) Math.hypot((Math.random() + 0.1) * 128, (Math.random() + 0.1) * 50);
            if (i < 5 && model[i] > 50) {
                model[i] = 50;
            } else if (i >= 5 && i < 17 && model[i] > 110) {
                model[i] = 110;
            } else if (i >= 17 && i < 26 && model[i] > 90) {
                model[i] = 90;
            } else if (i >= 26 && model[i] > 40) {
                model[i] = 40;
            }
        }
        this.model = model;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (model != null) {
            // drawLines reads four floats per segment (start x, start y, end x, end y), so 30 bars
            // need 120 entries; the array is kept between draws.
            if (points == null || points.length < model.length * 4) {
                points = new float[model.length * 4];
            }

            bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            // Dividing by 29 puts bar 0 at x 0 and bar 29 at the right edge, so a 290 px wide view
            // spaces the bars 10 px apart.
            float baseX = getMeasuredWidth() / 29.0f;
            Log.v(TAG, "baseX==:" + baseX);
            float height = getMeasuredHeight();
            for (int i = 0; i < 30; i++) {
                if (model[i] <= 0) {
                    model[i] = 30;
                }
                float xi = baseX * i;
                points[i * 4] = xi; // X offset from the start
                if (i == 0) {
                    points[i * 4 + 1] = height - (int) (15.0f * density);
                } else if (i == 1) {
                    points[i * 4 + 1] = height - (int) (10.0f * density);
                } else if (i == 2) {
                    points[i * 4 + 1] = height - (int) (5.0f * density);
                } else if (i == 3) {
                    points[i * 4 + 1] = height - (int) (2.0f * density);
                } else if (i == 27) {
                    points[i * 4 + 1] = height - (int) (1.0f * density);
                } else if (i == 28) {
                    points[i * 4 + 1] = height - (int) (2.0f * density);
                } else if (i == 29) {
                    points[i * 4 + 1] = height - (int) (7.0f * density);
                }else {
                    points[i * 4 + 1] = height; // 0 amplitude
                }

                points[i * 4 + 2] = xi; // X offset of the line's end
                // The top lies the model value in density-independent pixels above the bottom, so
                // a value of 50 at density 2 ends 100 px up.
                points[i * 4 + 3] = height - (int) (model[i] * density);
            }
            canvas.drawLines(points, paint);
        }
    }

    @Override
    public void run() {
        // The loop ends when running is cleared or another thread has become the worker. After
        // stopVisualizing, the thread can still send one more message when its current sleep ends.
        while (running && worker == Thread.currentThread()) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(1);
        }
    }

    public void startVisualizing() {
        // The guard keeps a second worker thread from starting while visualizing; a replaced
        // worker exits at its next check.
        if (!running) {
            running = true;
            worker = new Thread(this);
            worker.start();
        }
    }

    public void stopVisualizing() {
        if (running) {
            running = false;
        }
    }

}
