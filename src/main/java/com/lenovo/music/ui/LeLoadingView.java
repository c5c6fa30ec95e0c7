/*
 * A loading indicator that inflates a layout holding one image and starts the scanner animation on
 * it once inflation finishes. It ties the animation to visibility so that it runs only while the
 * view is shown.
 */
package com.lenovo.music.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.music.R;

/**
 * 加载中Loading Notice
 */
public class LeLoadingView extends LinearLayout {

	private ImageView loadingImage;
	private Animation loadingAnimation;

	public LeLoadingView(Context context) {
		super(context);
	}

	public LeLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateView(context);
	}

	private void inflateView(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching the inflated layout to this view lets onFinishInflate find loading_img.
		layoutInflater.inflate(R.layout.online_loading_view, LeLoadingView.this, true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		loadingImage = (ImageView) findViewById(R.id.loading_img);
		loadingImage.setImageResource(R.drawable.loading);
		loadingAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.scanner);
		loadingImage.startAnimation(loadingAnimation);
	}

	@Override
	@RemotableViewMethod
	public void setVisibility(int visibility) {
		// Starting or cancelling the animation before calling super keeps it from running while
		// the view is hidden or gone.
		if (visibility == View.VISIBLE) {
			loadingAnimation.start();
		} else {
			loadingAnimation.cancel();
		}
		super.setVisibility(visibility);
	}
}
