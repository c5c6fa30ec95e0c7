/*
 * A titled dialog made by its nested Builder from a layout with a title row, a content area and a
 * button bar. create inflates the layout and hides each section that has nothing to show. It then
 * wires either the positive button or a replacement button view so that a tap dismisses the dialog
 * before the stored listener runs. create also keeps the title row and title text in the builder,
 * which lets a setTitle call made after create update the dialog already built.
 */
package com.lenovo.music.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.music.R;

public class SimpleDialog extends Dialog {

	public SimpleDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String positiveText;
		private String title;
		private View customView;
		private View messageView;
		private View positionView;
		private Button positiveButton;
		private TextView titleView;
		private View.OnClickListener positionListener;
		private OnClickListener positiveListener;
		/**
		 * True by default; false makes create hide the whole button bar.
		 */
		private boolean buttonsEnabled = true;
		private LinearLayout titleLayout;
		private LinearLayout contentLayout;
		private LinearLayout buttonLayout;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the title using the given resource id.
		 *
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder setTitle(int title) {
			// Before create runs, titleLayout is null and the title is only stored. Afterwards the
			// row of the most recently created dialog is shown with the text, or hidden when the
			// text is empty.
			this.title = (String) context.getText(title);
			if (titleLayout != null) {
				if (!TextUtils.isEmpty(this.title) && null != titleView) {
					titleLayout.setVisibility(View.VISIBLE);
					titleView.setText(this.title);
				} else {
					titleLayout.setVisibility(View.GONE);
				}
			}
			return this;
		}

		/**
		 * Set the title directly using the given string.
		 *
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder setTitle(String title) {
			// Follows the same rules as the resource-id form, and a null title counts as empty
			// through TextUtils.isEmpty.
			this.title = title;
			if (titleLayout != null) {
				if (!TextUtils.isEmpty(title) && null != titleView) {
					titleLayout.setVisibility(View.VISIBLE);
					titleView.setText(title);
				} else {
					titleLayout.setVisibility(View.GONE);
				}
			}
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			positiveText = (String) context.getText(positiveButtonText);
			positiveListener = listener;
			return this;
		}

		/**
		 * create adds this view to the content area in place of the layout's own children; without
		 * a view the content area is hidden.
		 */
		public Builder setContentView(View msgview) {
			messageView = msgview;
			return this;
		}

		public Builder setButtonsEnabled(boolean enable) {
			buttonsEnabled = enable;
			return this;
		}

		public SimpleDialog create() {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final SimpleDialog dialog = new SimpleDialog(context,
					R.style.dialog_device_theme);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = inflater.inflate(R.layout.dialog_simple_layout, null);
			// Because these layouts are stored in builder fields, a later create overwrites them
			// and setTitle then acts on the newer dialog.
			titleLayout = (LinearLayout) layout.findViewById(R.id.title_layout);
			if (TextUtils.isEmpty(title)) {
				titleLayout.setVisibility(View.GONE);
			}
			contentLayout = (LinearLayout) layout.findViewById(R.id.content);
			if (messageView == null) {
				contentLayout.setVisibility(View.GONE);
			} else {
				contentLayout.removeAllViews();
				contentLayout.addView(messageView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			buttonLayout = (LinearLayout) layout.findViewById(R.id.btn_layout);
			// When buttons are enabled, both divider lines are made visible.
			if (!buttonsEnabled) {
				buttonLayout.setVisibility(View.GONE);
			} else {
				((ImageView) layout.findViewById(R.id.dialog_horizontal_line_1))
						.setVisibility(View.VISIBLE);
				((ImageView) layout.findViewById(R.id.dialog_horizontal_line_2))
						.setVisibility(View.VISIBLE);
			}

			if (positionView != null) { // a custom button view replaces the button bar
				buttonLayout.removeAllViews();
				buttonLayout.addView(positionView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// A tap dismisses the dialog first and then passes the tapped view to
				// positionListener.
				positionView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i("Dialog", "enter positionView click:");
						dialog.dismiss();
						positionListener.onClick(v);
					}
				});
			}

			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			titleView = (TextView) layout.findViewById(R.id.title);
			titleView.setText(title);
			if (positionView == null) { // otherwise only the positive button
				positiveButton = (Button) layout.findViewById(R.id.positiveButton);
				if (positiveText != null) {
					positiveButton.setText(positiveText);
					// The dialog is dismissed before positiveListener runs, so a null listener
					// still gets the dismissal.
					positiveButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (null != positiveListener) {
								positiveListener.onClick(dialog,
										DialogInterface.BUTTON_POSITIVE);
							}
						}
					});
				} else {
					layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
				}
			}
			// When customView is set, it replaces whatever the content area holds, including a
			// messageView added above.
			if (null != customView) {
				((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content)).addView(
						customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}


	}
}
