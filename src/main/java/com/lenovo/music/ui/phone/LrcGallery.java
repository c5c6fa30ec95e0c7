/*
 * Shows lyric pages in a gallery, fading each child according to how far its center is from the
 * gallery's center. getChildOffset gives that distance as a value in [-1, 1]. On API levels above
 * 15, drawChild applies the fade itself and concatenates transformMatrix around the child's draw.
 * When transformEnabled is set, transformMatrix first gets a camera depth shift. On level 15 and
 * below, the same effect goes through getChildStaticTransformation and applyStaticTransform. Touch
 * handling passes mostly vertical drags to the children, takes mostly horizontal ones, and
 * swallows flings.
 */
package com.lenovo.music.ui.phone;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;

import com.lenovo.music.MusicResources;
import com.lenovo.music.plugin.eco.EcoGallery;

public class LrcGallery extends EcoGallery {
	private Camera camera = new Camera();
	/**
	 * Horizontal pixel shift per unit of offset, 50 by default. The attribute constructor replaces
	 * it with the layout's offsetx dimension.
	 */
	private float offsetX = 50;
	private boolean transformEnabled = false;
	/**
	 * One matrix shared by every child: applyCameraTransform rewrites it for each child, so
	 * drawChild must use it at once, before the next child overwrites it.
	 */
	Matrix transformMatrix = new Matrix();

	private float touchDownX;
	private float touchDownY;

	public LrcGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this, the framework would not call getChildStaticTransformation, which the
		// older-platform path depends on.
		setStaticTransformationsEnabled(true);
		TypedArray array = context.obtainStyledAttributes(attrs,
				MusicResources.Styleable.EcoGallery);
		// getDimension returns the value already converted to pixels, or 50 when the attribute is
		// absent.
		float offsetx = array.getDimension(MusicResources.Styleable.EcoGallery_offsetx, 50);
		setOffsetx(offsetx);
		array.recycle();
	}

	public LrcGallery(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public void setOffsetx(float offsetx) {
		this.offsetX = offsetx;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// Returning false here leaves the newer platforms to drawChild, so the fade is not applied
		// twice.
		if (Build.VERSION.SDK_INT > 15) {
			return false;
		} else {
			t.clear();
			t.setTransformationType(Transformation.TYPE_MATRIX);
			float offset = getChildOffset(child);
			applyStaticTransform(child, t, offset);
			return true;
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (Build.VERSION.SDK_INT > 15) {
			float offset = getChildOffset(child);
			if (transformEnabled) {
				applyCameraTransform(child, offset);
			}
			// Alpha is 1 minus the capped distance, so it stays at or above 0.4. For example,
			// offset -0.25 gives alpha 0.75, and offset 0.9 is capped to 0.6, giving 0.4.
			float temp = Math.abs(offset);
			if (temp > 0.6f) {
				temp = 0.6f;
			}
			child.setAlpha(1 - temp);
			// Saving and restoring confines transformMatrix to this one child's drawing.
			int saveCount = canvas.save();
			canvas.concat(transformMatrix);
			boolean ret = super.drawChild(canvas, child, drawingTime);
			canvas.restoreToCount(saveCount);
			return ret;
		} else {
			return super.drawChild(canvas, child, drawingTime);
		}
	}

	void applyCameraTransform(final View child, final float offset) {
		// The canvas is in gallery coordinates, so the horizontal pivot includes child.getLeft().
		// The vertical pivot is half the child's measured height.
		int centerX = child.getLeft() + (child.getMeasuredWidth() >> 1);
		int centerY = child.getMeasuredHeight() >> 1;

		camera.save();
		// The shift grows with the offset, and the depth pushes the child away. For example,
		// offset 0.5 with offsetX 50 gives x -25 and z 100.
		camera.translate(-offset * offsetX, 0, Math.abs(offset) * 200);
		camera.getMatrix(transformMatrix);

		camera.restore();
		// The pre- and post-translation move the camera's projection pivot from the origin to the
		// child's center.
		transformMatrix.preTranslate(-centerX, -centerY);
		transformMatrix.postTranslate(centerX, centerY);
	}

	/**
	 * Midpoint of the area inside the padding. For example, width 720 with 20 px padding on each
	 * side gives 340 + 20 = 360.
	 */
	protected int getCenterOfCoverflow() {
		return ((getWidth() - getPaddingLeft() - getPaddingRight()) >> 1)
				+ getPaddingLeft();
	}

	protected int getChildCenter(View child) {
		return child.getLeft() + child.getWidth() / 2;
	}

	/**
	 * Offset of the child's center from the gallery's center, clamped to [-1, 1].
	 * */
	protected float getChildOffset(View child) {
		int pCenter = getCenterOfCoverflow();
		int cCenter = getChildCenter(child);

		// Normalised by the gallery's half-width. For example, pCenter 360 and a child center of
		// 540 give (540 - 360) / 360 = 0.5, and a child center of 900 gives 1.5, which is clamped
		// to 1.
		float offset = (cCenter - pCenter) / (pCenter * 1.0f);

		return Math.max(Math.min(offset, 1), -1);
	}

	void applyStaticTransform(final View child, final Transformation t,
			final float offset) {
		int childWidth = child.getMeasuredWidth();
		int childHeight = child.getMeasuredHeight();

		final Matrix matrix = t.getMatrix();

		if (transformEnabled) {
			// The static Transformation matrix works in the child's own coordinates, so the pivot
			// here omits getLeft().
			int centerX = childWidth >> 1, centerY = childHeight >> 1;

			camera.translate(-offset * offsetX, 0, Math.abs(offset) * 200);
			camera.getMatrix(matrix);

			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
			camera.restore();
			camera.save();
		}
		float temp = Math.abs(offset);
		if (temp > 0.6f) {
			temp = 0.6f;
		}
		child.setAlpha(1 - temp);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Returning true without calling super consumes the fling, so a fling does not carry the
		// gallery along.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = ev.getX();
			touchDownY = ev.getY();
			// The down event is fed to the gallery's own touch handling while children still
			// receive it, so a later intercept finds the gesture already started.
			super.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			float touchDistancesX = Math.abs(ev.getX() - touchDownX);
			float touchDistancesY = Math.abs(ev.getY() - touchDownY);
			// Intercepts only when the horizontal travel is at least twice the vertical travel.
			// For example, dx 30 and dy 10 give 20 > 30, which is false, so the gallery
			// intercepts. With dy 20 the test gives 40 > 30, so the child keeps the gesture.
			if (2 * touchDistancesY > touchDistancesX) {
				return false;
			}
			return true;
		}
		return false;
	}

}
