package com.lenovo.lsf.lenovoid.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

/**
*
* loading弹框组件
*
*/
public class LoadingDialog {

	/**
	 * A showing dialog is reused across showLoading calls until dismissLoading clears it.
	 */
	private static Dialog loadingDialog;

	/**
	 * The context is used only to create the dialog; later calls reuse a showing one but reset its
	 * content view. Failures are printed, not thrown.
	 */
	public static void showLoading(Context context, int tipId) {
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = new Dialog(context, ResourceLookup.getResId(context, "style", "CustomProgressDialog"));
		}
		loadingDialog.setContentView(ResourceLookup.getResId(context, "layout", "com_lenovo_lsf_loading_dialog"));
		Window dialogWindow = loadingDialog.getWindow();
		try {
			dialogWindow.setBackgroundDrawableResource(ResourceLookup.getResId(context, "color", "com_lenovo_lsf_transparent_color"));
			TextView tvMsg = (TextView) dialogWindow.findViewById(ResourceLookup.getResId(context, "id", "loading_bar_msg"));
			tvMsg.setText(tipId);
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			loadingDialog.setCancelable(false);
		} catch (Exception e) {
			e.printStackTrace();			
		}
	}

	/**
	 * The field is cleared only when the dialog was showing; one that is not showing is kept until
	 * the next showLoading replaces it.
	 */
	public static void dismissLoading() {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
