/*
 * Draws two lyric lines for the desktop display, with the current row in the upper slot for even
 * indices and in the lower slot for odd ones. onDraw fills both slots, right-aligns the lower line
 * and scrolls an over-wide current line leftward. It then sets LinearGradient shaders whose stop
 * tracks the played fraction of the row. The paints array and the two scroll offsets carry state
 * between frames.
 */
package com.lenovo.music.plugin.lyrics.desk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.lenovo.music.R;

public class DesktopLrc
        extends LrcViewBase {
    /**
     * Horizontal inset in pixels: the upper line starts here and the lower line ends this far
     * before getTotalX().
     */
    private static int textMargin = 10;
    /**
     * Both multiply the played fraction fp in onDraw; half a row played gives fp = 0.5 * 1.0 * 1.1
     * = 0.55.
     */
    private static float timeScale = 1.0F;
    private static float gradientScale = 1.1F;
    /**
     * Indexed by getIndex() % 2: slot 0 is the non-current paint, which draws the upper line; slot
     * 1 is the current paint, which draws the lower line.
     */
    private Paint[] paints;
    private Context context;
    /**
     * Leftward scroll built up for each slot; each is reset to 0 whenever its slot holds the
     * non-current row.
     */
    private float upScrollX = 0.0F;
    private float downScrollX = 0.0F;

    public DesktopLrc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.paints = new Paint[]{getNcPaint(), getcPaint()};
    }

    public DesktopLrc(Context context) {
        this(context, null, 0);
    }

    public DesktopLrc(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float fp;
        LinearGradient linearGradient;
        int i = this.getIndex() % 2;
        // Fraction of the current row already played, e.g. 1500 into a 3000-long row gives 0.5,
        // then 0.55 after gradientScale.
        fp = (this.getcTime() - this.getsTime()) * timeScale / this.getlTime();
        fp *= gradientScale;

        // With no index or no rows, a fixed resource string is drawn centered, and the method
        // returns before any row slot is used.
        if (this.getIndex() == -1 || this.getLrcpac()==null || this.getLrcpac().size() == 0) {
            //no lyrics available, draw a default lyric line
            this.getcPaint().setTextAlign(Paint.Align.CENTER);
            String message = context.getResources().getString(R.string.online_radio_for_love_music);
            String tempStr = context.getResources().getString(R.string.online_radio_for_love_music);
            canvas.drawText(message, this.getCenterX(), this.getCenterY(), this.getcPaint());
            linearGradient = new LinearGradient(this.getCenterX() - tempStr.length()/2, this.getCenterY(), this.getCenterX() + tempStr.length()/2, this.getCenterY(),
                    new int[] {this.getcColor(), this.getcColor()}, new float[] {fp , fp}, Shader.TileMode.CLAMP);
            this.getcPaint().setShader(linearGradient);
            return;
        }

        this.getcPaint().setTextAlign(Paint.Align.LEFT);
        // Even index: step 1 and upOffset 0, so upper = index and lower = index + 1. Odd index:
        // step -1 and upOffset 1, so upper = index + 1 and lower = index.
        int step = i == 0 ? 1 : -1;
        int upOffset = -(step - 1) >> 1;
        float nLen = 0;
        // Skip a slot whose row would be one past the end; e.g. index 4 of 5 rows leaves the lower
        // slot empty.
        if ((this.getIndex() + upOffset) != this.getLrcpac().size()) {
            String upLrc;
            if (this.getLrcpac().get(this.getIndex() + upOffset).getContent().equals(""))
                upLrc = this.getELLIPSIS();
            else
                upLrc = this.getLrcpac().get(this.getIndex() + upOffset).getContent();

            if (i == 0) {
                drawUpLrc(canvas, upLrc);
            } else {
                this.upScrollX = 0;
                canvas.drawText(upLrc, textMargin, this.getUpLrcY(), this.getNcPaint());
            }
        }

        if ((this.getIndex() + upOffset + step) != this.getLrcpac().size()) {
            String downLrc;
            if (this.getLrcpac().get(this.getIndex() + upOffset + step).getContent().equals(""))
                downLrc = this.getELLIPSIS();
            else
                downLrc = this.getLrcpac().get(this.getIndex() + upOffset + step).getContent();
            float nX = this.getcPaint().measureText(downLrc);
            nLen = nX;
            // Right-align the lower line: getTotalX() 720 and a 300 px line give x = 410; a line
            // too wide for that is clamped to textMargin.
            float mX = this.getTotalX() - nX - textMargin <= 0 ? textMargin : (this.getTotalX() - nX - textMargin);
            if (i == 1) {
                drawDownLrc(canvas, downLrc, nX, mX);
            } else {
                this.downScrollX = 0;
                canvas.drawText(downLrc, mX, this.getDownLrcY(), this.getcPaint());
            }
        }
        // This frame's text is already drawn, so these shaders take effect on the next onDraw. The
        // current slot's paint gets a hard cColor/NcColor edge at fp across its line; the other
        // paint is solid NcColor.
        if (i == 0) {
            linearGradient = new LinearGradient(textMargin, this.getUpLrcY(), this.getLen() + textMargin, this.getUpLrcY(),
                    new int[] {this.getcColor(), this.getNcColor()}, new float[] {fp , fp}, Shader.TileMode.CLAMP);
            this.paints[i].setShader(linearGradient);
            linearGradient = new LinearGradient(textMargin, this.getUpLrcY(), this.getLen() + textMargin, this.getUpLrcY(),
                    new int[] {this.getNcColor(), this.getNcColor()}, new float[] {fp , fp}, Shader.TileMode.CLAMP);
            this.paints[(i+1)%2].setShader(linearGradient);
        } else {
            float mX = this.getTotalX() - nLen - textMargin <= 0 ? textMargin : (this.getTotalX() - nLen - textMargin);
            linearGradient = new LinearGradient(mX, this.getDownLrcY(), mX + nLen, this.getDownLrcY(),
                    new int[] {this.getcColor(), this.getNcColor()}, new float[] {fp , fp}, Shader.TileMode.CLAMP);
            this.paints[i].setShader(linearGradient);
            linearGradient = new LinearGradient(mX, this.getDownLrcY(), mX + nLen, this.getDownLrcY(),
                    new int[] {this.getNcColor(), this.getNcColor()}, new float[] {fp , fp}, Shader.TileMode.CLAMP);
            this.paints[(i+1)%2].setShader(linearGradient);
        }
    }

    private void drawDownLrc(Canvas canvas, String downLrc, float nX, float mX) {
        // Pixels per time unit for this line. Scrolling starts only when the line is wider than
        // getTotalX() and its played width exceeds getLineOffsetPX().
        float mPer = (nX / this.getlTime());
        if (nX > this.getTotalX() && (this.getcTime() - this.getsTime()) * mPer > this.getLineOffsetPX()) {
            drawDownScrolling(canvas, downLrc, mPer, nX, mX);
        } else {
            canvas.drawText(downLrc, mX, this.getDownLrcY(), this.getcPaint());
        }
    }

    private void drawDownScrolling(Canvas canvas, String downLrc, float mPer, float nX, float mX) {
        // Once the played width reaches the full line width, the offset stops changing. Before
        // that, each frame moves it 50 * mPer further left, so the speed depends on how often
        // onDraw runs.
        if ((this.getcTime() - this.getsTime()) * mPer >= nX) {
            canvas.drawText(downLrc, this.downScrollX - mX, this.getDownLrcY(), this.getcPaint());
        } else {
            this.downScrollX -= 50 * mPer;
            canvas.drawText(downLrc, this.downScrollX - mX, this.getDownLrcY(), this.getcPaint());
        }
    }

    private void drawUpLrc(Canvas canvas, String upLrc) {
        float mPer = (this.getLen() / this.getlTime());
        if (this.getLen() > this.getTotalX() && (this.getcTime() - this.getsTime()) * mPer > this.getLineOffsetPX()) {
            drawUpScrolling(canvas, mPer, upLrc);
        } else {
            canvas.drawText(upLrc, textMargin, this.getUpLrcY(), this.getNcPaint());
        }
    }

    private void drawUpScrolling(Canvas canvas, float mPer, String upLrc) {
        if ((this.getcTime() - this.getsTime()) * mPer >= this.getLen()) {
            canvas.drawText(upLrc, this.upScrollX -textMargin, this.getUpLrcY(), this.getNcPaint());
        } else {
            this.upScrollX -= 50 * mPer;
            canvas.drawText(upLrc, this.upScrollX - textMargin, this.getUpLrcY(), this.getNcPaint());
        }
    }

    @Override
    protected void updateLrcColors() {
        super.updateLrcColors();
        // Same parity rule as onDraw: the paint drawing the current row's slot gets cColor, and
        // the other gets NcColor.
        this.paints[this.getIndex() % 2].setColor(this.getcColor());
        this.paints[(this.getIndex() + 1) % 2].setColor(this.getNcColor());
    }
}
