/*
 * Builds a custom edit dialog from one fixed inflated layout. The builder collects the title and
 * button texts from string resources, along with the click listeners. create() then inflates the
 * layout, keeps references to the edit text and title view, and wires each button to dismiss the
 * dialog before calling its listener. A button with no text is hidden. The title can still be
 * changed after create(), because setTitle also writes into the stored title view.
 */
package com.lenovo.music.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.music.R;

public class EditDialog extends Dialog {
	public EditDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Holds the settings between the setter calls and create(). editText, titleView,
	 * positiveButton and negativeButton are assigned only inside create(), so they are null before
	 * it runs.
	 */
	public static class EditDialogBuilder {
		private Context context;
		private String title;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private EditText editText;
		private TextView titleView;
		private Button positiveButton;
		private Button negativeButton;
		private OnClickListener positiveClickListener,
				negativeClickListener;

		public EditDialogBuilder(Context context) {
			this.context = context;
		}

		public EditDialogBuilder setTitle(int title) {
			this.title = ((String) context.getText(title));
			// titleView exists only after create(). Before that, the title is only stored, and
			// create() applies it. After create(), the visible title updates at once.
			if(this.titleView != null) {
				this.titleView.setText((String)context.getText(title));
			}
			return this;
		}

		public EditDialogBuilder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveClickListener = listener;
			return this;
		}

		/**
		 * Returns null until create() has inflated the layout; after that it returns the field to
		 * read the typed text from.
		 */
		public EditText getEditText(){
			return editText;
		}

		public EditDialogBuilder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeClickListener = listener;
			return this;
		}
		
		public void setEditText(EditText editText) {
			this.editText = editText;
		}
		
		public void setTitleView(TextView titleView) {
			this.titleView = titleView;
		}
		
		/**
		 * Returns the button even when it was hidden for lack of text, and returns null before
		 * create().
		 */
		public Button getPositiveButton() {
			return positiveButton;
		}
		
		public EditDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final EditDialog dialog = new EditDialog(context, R.style.dialog_device_theme);
			// Android requires window features to be requested before any content is added, so
			// this must come before addContentView.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = inflater.inflate(R.layout.dialog_edit_layout, null);
			EditText v = (EditText)layout.findViewById(R.id.dialog_edittext);
			setEditText(v);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView textView = ((TextView) layout.findViewById(R.id.title));
			textView.setText(title);
			setTitleView(textView);
			
			positiveButton = (Button) layout.findViewById(R.id.positiveButton);
			// A null text means the button is not wanted, so it is set to GONE and no listener is
			// attached.
			if (positiveButtonText != null) {
				positiveButton
						.setText(positiveButtonText);
				positiveButton
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The dialog is dismissed first, so the listener runs with the
								// dialog already closed; it receives BUTTON_POSITIVE as the which
								// argument.
								dialog.dismiss();
								if (positiveClickListener != null)
									positiveClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
							}
						});
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.positiveButton)
						.setVisibility(View.GONE);
			}
			// set the cancel button
			negativeButton = (Button) layout.findViewById(R.id.negativeButton);
			if (negativeButtonText != null) {
				negativeButton.setText(negativeButtonText);
				negativeButton
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Mirrors the positive button, passing BUTTON_NEGATIVE, so one
								// shared listener can tell the two buttons apart.
								dialog.dismiss();
								if (negativeClickListener != null)
									negativeClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
							}
						});
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(R.id.negativeButton)
						.setVisibility(View.GONE);
			}
			if (contentView != null) {
				// add the contentView to the dialog body
				((LinearLayout) layout.findViewById(R.id.content))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content)).addView(
						contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
