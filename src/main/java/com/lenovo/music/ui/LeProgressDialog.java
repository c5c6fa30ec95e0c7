/*
 * A progress dialog whose content is a custom layout with an animated frame image and a message
 * line. The constructor builds the view and takes its AnimationDrawable, and create builds an
 * instance with its message and cancel behaviour. The show, hide and dismiss methods start or stop
 * the frame animation around the dialog's own visibility changes.
 */
package com.lenovo.music.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.music.R;

/**
 * easy to use progressDialog
 * 
 */
public final class LeProgressDialog extends ProgressDialog {
	private View contentView;
	private AnimationDrawable loadingAnimation;
	private TextView messageView;
	private Context context;

	public LeProgressDialog(Context context) {
		super(context, R.style.progress_dialog_style);
		this.context= context;
		contentView = View.inflate(context, R.layout.online_progress_dialog_view, null);
		ImageView mLoadingImgView = (ImageView)contentView.findViewById(R.id.loading_img);
		mLoadingImgView.setImageResource(R.drawable.loading_sel);
		loadingAnimation = (AnimationDrawable)mLoadingImgView.getDrawable();
		messageView = (TextView) contentView.findViewById(R.id.loading_text);
	}

	/**
	 * Returns null when the context is a finishing Activity or when building the dialog throws, so
	 * callers must check for null before calling show.
	 */
	public static LeProgressDialog create(Context context, int strResId, boolean isCancelable) {
        if (context instanceof Activity) {
			Activity activity = (Activity)context;
			if (activity.isFinishing()) {
				return null;
			}
		}
		LeProgressDialog progressDialog= null;
		try {
			progressDialog= new LeProgressDialog(context);
	        // A resource id of zero or less leaves the message text as the layout defines it.
	        if (strResId > 0) {
	        	progressDialog.setMessageRes(strResId);
	        }
	        progressDialog.setCanceledOnTouchOutside(isCancelable);
	        progressDialog.setCancelable(isCancelable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return progressDialog;
	}

	/**
	 * Set resource ID of message text.
	 * 
	 * @param strResId
	 *            ID of message text. But NOT text.
	 */
	public void setMessageRes(int strResId) {
		if (messageView != null) {
			messageView.setText(context.getResources().getString(strResId));
		}
	}

	@Override
	public void show() {
		super.show();
		// The content view is installed after super.show. Stopping the animation before starting
		// it makes a second show restart it, since AnimationDrawable.start has no effect on a
		// running animation.
		setContentView(contentView);
		if (loadingAnimation != null) {
			loadingAnimation.stop();
			loadingAnimation.start();
		}
	}

	@Override
	public void hide() {
		if (loadingAnimation != null) {
			loadingAnimation.stop();
		}
		super.hide();
	}

	@Override
	public void dismiss() {
		if (loadingAnimation != null) {
			loadingAnimation.stop();
		}
		super.dismiss();
	}
}
