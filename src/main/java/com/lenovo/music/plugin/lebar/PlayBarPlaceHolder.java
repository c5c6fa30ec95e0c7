/*
 * A placeholder layout that, when attached inside an Activity, inflates a CollapseViewGroup,
 * inserts it into that Activity's content_container and then reports through AttachListener.
 * expand, collapse, toggle and setVisibility forward to that inflated group and do nothing before
 * it exists. When attached outside an Activity, it inflates nothing and only calls
 * onPlaceHolderAttachedNoActivity.
 */
package com.lenovo.music.plugin.lebar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lenovo.music.R;

public class PlayBarPlaceHolder extends LinearLayout {

	AttachListener attachListener;

	public AttachListener getOnAttachListener() {
		return attachListener;
	}

	public void setOnAttachListener(AttachListener mAttachListener) {
		attachListener = mAttachListener;
	}

	public interface AttachListener {

		void onPlaceHolderAttached(PlayBarPlaceHolder mNowPlaying2ContentPlaceHolder);

		void onPlaceHolderAttachedNoActivity(PlayBarPlaceHolder mNowPlaying2ContentPlaceHolder);
	}

	public PlayBarPlaceHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private FrameLayout contentContainer;
	CollapseViewGroup collapseView;

	/**
	 * Returns null until a group has been inflated on attach.
	 */
	public View findGroupView(int id) {
		return collapseView != null ? collapseView.findViewById(id) : null;

	}

	/**
	 * expand pauses the play bar through the group, collapse resumes it and toggle stops it.
	 */
	public void expand() {
		if (collapseView != null) {
			collapseView.pausePlayBar();
		}
	}

	public void collapse() {
		if (collapseView != null) {
			collapseView.resumePlayBar();
		}
	}

	public void toggle() {
		if (collapseView != null) {
			collapseView.stopPlayBar();
		}
	}

	@Override
	@RemotableViewMethod
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (collapseView != null) {
			collapseView.setVisibility(visibility);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!(getContext() instanceof Activity)) {
			if (attachListener != null) {
				attachListener.onPlaceHolderAttachedNoActivity(PlayBarPlaceHolder.this);
			}
			return;
		}

		// A group left over from an earlier attach is removed from its parent before a new one is
		// inflated, so re-attaching does not leave two copies.
		if (collapseView != null && collapseView.getParent() instanceof ViewGroup) {
			((ViewGroup) collapseView.getParent()).removeView(collapseView);
		}
		contentContainer = (FrameLayout) ((Activity) getContext()).findViewById(R.id.content_container);
		collapseView = (CollapseViewGroup) View.inflate(getContext(), R.layout.c_playgroup, null);
		FrameLayout.LayoutParams paras = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		paras.gravity = Gravity.CENTER;
		collapseView.setLayoutParams(paras);
		// Index childCount - 1 places the group just below the container's last child, which stays
		// on top. With an empty container, -1 simply appends it.
		contentContainer.addView(collapseView, contentContainer.getChildCount() - 1);

		if (attachListener != null) {
			attachListener.onPlaceHolderAttached(PlayBarPlaceHolder.this);
		}
	}

}
