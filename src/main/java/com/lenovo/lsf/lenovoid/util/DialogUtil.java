/*
 * Builds and shows one app-wide custom dialog from layouts and ids looked up by name, with an
 * optional title, tip, embedded extra view and up to two buttons that report to an
 * AccountOperation. The static fields hold the current dialog and the container of its extra view.
 * Each showDialog dismisses the previous dialog and detaches the extra view before building a new
 * one, and dismissDialog detaches it again so the caller can reuse that view. The two loading
 * helpers work on a Dialog the caller owns and do not touch the shared fields.
 */
package com.lenovo.lsf.lenovoid.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DialogUtil{
	/**
	 * The current dialog; dismissDialog does not null it, so a later showDialog dismisses it again
	 * before replacing it.
	 */
	static Dialog dialog;
	/**
	 * The view most recently put into extraLayout, kept so dismissDialog can remove it from the
	 * dialog.
	 */
	static View extraView;
	/**
	 * Container for the extra view inside the current dialog; it is reassigned on every
	 * showDialog.
	 */
	static LinearLayout extraLayout;
	/**
	 * Assigned only by the overload that takes a tip resource id.
	 */
	static RelativeLayout tipLayout;
	/**
	 * Title is a string name resolved with the com_lenovo_lsf_ prefix, or null to hide it; the tip
	 * and both button texts are resource ids, with -1 hiding them.
	 */
	public static synchronized void showDialog(Context cc, String stringId, final int strTips,View extraView,
			int btTextID1, int btTextID2,boolean cancelable,final AccountOperation operation) {
		if (dialog != null) {
			try{
			dialog.dismiss();
			}catch(Exception e){
				Logger.log("DialogUtil",e.toString());
			}
			dialog = null;
		}
		// A View can have only one parent, so if the caller passes the same view again while it is
		// still in the old container, addView further down would fail; it is detached first.
		if(extraLayout!=null&&extraView!=null){
			if(extraView.getParent()!=null){
				extraLayout.removeView(extraView);
			}
		}
		DialogUtil.extraView = extraView;
		// The style and layout names are used as given, with no prefix.
		dialog = new Dialog(cc,ResourceLookup.getResId(cc, "style", "LenovoSDKDialog"));
		dialog.setContentView(ResourceLookup.getResId(cc, "layout", "com_lenovo_lsf_dialog_lenovo"));
		Window rrdialog = dialog.getWindow();
		WindowManager.LayoutParams params = rrdialog.getAttributes();
		rrdialog.setGravity(Gravity.CENTER);
		// Only the country picker gets a fixed height of 77.5% of the screen, rounded by adding
		// 0.5 and truncating: with 1920 px, 0.775*1920+0.5 = 1488.5, which gives 1488.
		if("country_select_title".equals(stringId))
			params.height = (int) (0.775*cc.getResources().getDisplayMetrics().heightPixels+0.5);

		rrdialog.setAttributes(params);
		View devider = rrdialog
				.findViewById(ResourceLookup.getResId(cc, "id", "lenovodialog_ok_cancel_mid"));
		TextView dialogTitle = (TextView) rrdialog
				.findViewById(ResourceLookup.getResId(cc, "id", "lenovodialog_title"));
		RelativeLayout titleLayout = (RelativeLayout) rrdialog
				.findViewById(ResourceLookup.getResId(cc, "id", "lenovodialog_titlelayout"));
		TextView dialogTip = (TextView) rrdialog
				.findViewById(ResourceLookup.getResId(cc, "id", "lenovodialog_tip"));
		extraLayout = (LinearLayout) rrdialog
				.findViewById(ResourceLookup.getResId(cc, "id", "lenovodialog_extralayout"));
		tipLayout = (RelativeLayout) rrdialog
				.findViewById(ResourceLookup.getResId(cc, "id", "lenovodialog_tiplayout"));
		TextView renrendialog_ok = (TextView) rrdialog
				.findViewById(ResourceLookup.getResId(cc, "id", "lenovodialog_ok"));
		TextView renrendialog_cancel = (TextView) rrdialog
				.findViewById(ResourceLookup.getResId(cc, "id", "lenovodialog_cancel"));
		if(stringId!=null){
			// Example: stringId "country_select_title" resolves the string
			// com_lenovo_lsf_country_select_title.
			dialogTitle.setText(ResourceLookup.getPrefixedResId(cc, "string", stringId));
		}else{
			titleLayout.setVisibility(View.GONE);
		}
		if (strTips != -1) {
			dialogTip.setText(strTips);
		} else {
			// With no tip, both the text and its container are hidden, so no empty row is left.
			dialogTip.setVisibility(View.GONE);
			tipLayout.setVisibility(View.GONE);
		}
		if(extraView!=null){
			extraLayout.setVisibility(View.VISIBLE);
			extraLayout.addView(extraView);
		}
		if (btTextID1 != -1) {
			renrendialog_ok.setText(btTextID1);
			renrendialog_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The dialog is closed before the callback runs, so operate() may open another
					// dialog through this class without it being dismissed straight away.
					dismissDialog();
					if (operation != null) {
						operation.operate();
					}

				}

			});
		} else {
			// The divider sits between the two buttons, so it is hidden whenever either button is
			// missing.
			devider.setVisibility(View.GONE);
			renrendialog_ok.setVisibility(View.GONE);
		}
		if (btTextID2 != -1) {

			renrendialog_cancel.setText(btTextID2);
			renrendialog_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismissDialog();
					if(operation!=null)
						operation.cancel();
				}
			});
		} else {
			devider.setVisibility(View.GONE);
			renrendialog_cancel.setVisibility(View.GONE);
		}
		dialog.setCancelable(cancelable);
		
		if(cancelable){
			// The cancel callback is attached only when the dialog can be cancelled.
			dialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(operation!=null)
						operation.cancel();
				}
			});
		}
		
		// BACK is consumed here whatever cancelable says: it closes the dialog through
		// dismissDialog, and because dismiss does not fire the OnCancelListener, operation.cancel
		// is not called for it.
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismissDialog();
					flag = true;
				}
				return flag;
			}
		});

		// Exceptions from show are logged rather than thrown, so the caller continues as if the
		// dialog appeared.
		try{
		dialog.show();
		}catch(Exception e){
			Logger.log("DialogUtil",e.toString());
		}
	}
	/**
	 * Variant with a title resource id (-1 hides it) and literal tip text (null hides it). Unlike
	 * the other overload, the tip container stays visible and back follows the cancelable flag.
	 */
	public static synchronized void showDialog(Context cc, final int strID, final String strTips,View extraView,
			int btTextID1, int btTextID2,boolean cancelable,final AccountOperation operation){
		if (dialog != null) {
			try{
			dialog.dismiss();
			}catch(Exception e){

				Logger.log("DialogUtil",e.toString());
			}
			dialog = null;
		}
		// Detached for the same reason as in the other overload: the view must have no parent
		// before it is added again.
		if(extraLayout!=null&&extraView!=null){
			if(extraView.getParent()!=null){
				extraLayout.removeView(extraView);
			}
		}
		DialogUtil.extraView = extraView;
		dialog = new Dialog(cc,ResourceLookup.getResId(cc, "style", "LenovoSDKDialog"));
		dialog.setContentView(ResourceLookup.getResId(cc, "layout", "com_lenovo_lsf_dialog_lenovo"));
		Window ttdialog = dialog.getWindow();
		WindowManager.LayoutParams params = ttdialog.getAttributes();
		ttdialog.setGravity(Gravity.CENTER);
		ttdialog.setAttributes(params);
		View devider =  ttdialog
				.findViewById(ResourceLookup.getResId(cc, "id", "lenovodialog_ok_cancel_mid"));
		TextView dialogTitle = (TextView) ttdialog
				.findViewById(ResourceLookup.getResId(cc, "id", "lenovodialog_title"));
		RelativeLayout titleLayout = (RelativeLayout) ttdialog
				.findViewById(ResourceLookup.getResId(cc, "id", "lenovodialog_titlelayout"));
		TextView dialogTip = (TextView) ttdialog
				.findViewById(ResourceLookup.getResId(cc, "id", "lenovodialog_tip"));
		extraLayout = (LinearLayout) ttdialog
				.findViewById(ResourceLookup.getResId(cc, "id", "lenovodialog_extralayout"));
		TextView renrendialog_ok = (TextView) ttdialog
				.findViewById(ResourceLookup.getResId(cc, "id", "lenovodialog_ok"));
		TextView renrendialog_cancel = (TextView) ttdialog
				.findViewById(ResourceLookup.getResId(cc, "id", "lenovodialog_cancel"));
		if(strID!=-1){
			dialogTitle.setText(strID);
		}else{
			titleLayout.setVisibility(View.GONE);
		}
		// Only the tip text is hidden; the tip container stays in the layout.
		if (strTips != null) {
			dialogTip.setText(strTips);
		} else {
			dialogTip.setVisibility(View.GONE);
		}
		if(extraView!=null){
			extraLayout.setVisibility(View.VISIBLE);
			extraLayout.addView(extraView);
		}
		if (btTextID1 != -1) {
			renrendialog_ok.setText(btTextID1);
			renrendialog_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismissDialog();
					if (operation != null) {
						operation.operate();
					}

				}

			});
		} else {
			devider.setVisibility(View.GONE);
			renrendialog_ok.setVisibility(View.GONE);
		}
		if (btTextID2 != -1) {

			renrendialog_cancel.setText(btTextID2);
			renrendialog_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismissDialog();
					if(operation!=null)
						operation.cancel();
				}
			});
		} else {
			devider.setVisibility(View.GONE);
			renrendialog_cancel.setVisibility(View.GONE);
		}
		dialog.setCancelable(cancelable);
		
		if(cancelable){
			dialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(operation!=null)
						operation.cancel();
				}
			});
		}
		try{
		dialog.show();
		}catch(Exception e){
			Logger.log("DialogUtil",e.toString());
		}
	
	}
	/**
	 * Removes the extra view after dismissing, so the caller can put it into the next dialog. Both
	 * steps share one catch, which means a failing dismiss skips the removal.
	 */
	public static synchronized void dismissDialog() {
		if (dialog != null) {
			try{
			dialog.dismiss();
			if(extraLayout!=null&&extraView!=null){
				extraLayout.removeView(extraView);
			}
			}catch(Exception e){
				Logger.log("DialogUtil",e.toString());
			}
		}
		
	}
	
	/**
	 * The caller's dialog is made non-cancellable and shown before its content is set; the layout
	 * comes from com_lenovo_lsf_alert_dialog_doing, and the tip view id is looked up without a
	 * prefix.
	 */
	public static void showLoadingDialog(Context context,Dialog mydialog,String tips) {
		
		mydialog.setCancelable(false);
		mydialog.show();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(ResourceLookup.getPrefixedResId(context, "layout", "alert_dialog_doing"),
				null);
		TextView tipsText = (TextView) view.findViewById(ResourceLookup.getPrefixedResId(context, "id", "iv_progress_dialog_tips"));
		if (tipsText != null){
			tipsText.setText(tips);
		}
		mydialog.setContentView(view);
	}
	/**
	 * Changes the tip of a dialog prepared by showLoadingDialog, and does nothing when the dialog
	 * is null or has no such view.
	 */
	public static void setDialogTips(Dialog dialog,String tips){
		if(dialog!=null){
			TextView tipsText = (TextView) dialog.findViewById(ResourceLookup.getPrefixedResId(dialog.getContext(), "id", "iv_progress_dialog_tips"));
			if(tipsText!=null){
				tipsText.setText(tips);
			}
		}
	}
}
