/*
 * Holds the most recent authentication error as a code and message in one shared, lazily created
 * instance, with every accessor synchronized on it. Callers record an error directly with
 * setError, or turn a server code into a localized message with loadErrorMessage or
 * getErrorString; both of these also overwrite the stored code and message. Any code that is not
 * listed maps to the psauthen_error8 text.
 */
package com.lenovo.lsf.lenovoid.util;

import android.content.Context;
import android.content.res.Resources;

public class ErrorManager {
	private String errorCode;
	private String errorMessage;
	private static ErrorManager instance = null;

	/**
	 * Created on first use under the class lock, so every caller shares the same code and message.
	 */
	public static synchronized ErrorManager getInstance() {
		if (instance == null) {
			instance = new ErrorManager();
		}
		return instance;
	}

	private ErrorManager() {
	}

	public synchronized String getErrorCode() {
		return errorCode;
	}

	public synchronized String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * The pair is logged in every case but stored only when both parts are non-null, so a partial
	 * update leaves the previous error in place.
	 */
	public synchronized void setError(String error_code, String error_message) {
		Logger.log("ErrorManager","Error code = " + error_code+";Error message = "+error_message);
		if (error_code != null && error_message != null) {
			errorCode = error_code;
			errorMessage = error_message;
		}
	}

	/**
	 * Codes are compared as strings, so a null errorCode throws at the first comparison. Example:
	 * "135", like "100" and "103", resolves com_lenovo_lsf_psauthen_error3.
	 */
	public synchronized void loadErrorMessage(String errorCode, Context context) {
		String pkgName;
		Resources res;
		// If the context cannot supply its package or resources, the stack trace is printed and
		// the stored error stays unchanged.
		try {
			pkgName = context.getPackageName();
			res = context.getResources();
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		// The code is stored before the lookup, so it is updated even though the message is set
		// last.
		this.errorCode = errorCode;
		int resId = -1;
		if (errorCode.equalsIgnoreCase("-1")) {
			resId = res.getIdentifier("com_lenovo_lsf_psauthen_error1",
					"string", pkgName);
		} else if (errorCode.equalsIgnoreCase("101")) {
			resId = res.getIdentifier("com_lenovo_lsf_psauthen_error4",
					"string", pkgName);
		} else if (errorCode.equalsIgnoreCase("100")||errorCode.equalsIgnoreCase("103")||errorCode.equalsIgnoreCase("135")) {
			resId = res.getIdentifier("com_lenovo_lsf_psauthen_error3",
					"string", pkgName);
		} else if (errorCode.equalsIgnoreCase("105")) {
			resId = res.getIdentifier("com_lenovo_lsf_psauthen_error5",
					"string", pkgName);
		} else if (errorCode.equalsIgnoreCase("111")) {
			resId = res.getIdentifier("com_lenovo_lsf_psauthen_error6",
					"string", pkgName);
		} else if (errorCode.equalsIgnoreCase("151")) {
			resId = res.getIdentifier("com_lenovo_lsf_psauthen_error7",
					"string", pkgName);
		} else if (errorCode.equalsIgnoreCase("200")) {
			resId = res.getIdentifier("com_lenovo_lsf_psauthen_error8",
					"string", pkgName);
		} else if (errorCode.equalsIgnoreCase("202")) {
			resId = res.getIdentifier("com_lenovo_lsf_psauthen_error2",
					"string", pkgName);
		} else if (errorCode.equalsIgnoreCase("204")) {
			// These codes use the prefixed lookup, which yields the same com_lenovo_lsf_ names as
			// the direct getIdentifier calls above.
			resId = ResourceLookup.getPrefixedResId(context, "string", "psauthen_error10");
		} else if (errorCode.equalsIgnoreCase("999")) {
			resId = ResourceLookup.getPrefixedResId(context, "string", "psauthen_text20");
		} else if (errorCode.equalsIgnoreCase("120")) {
			resId = ResourceLookup.getPrefixedResId(context, "string", "tgt_error");
		} else {
			resId = res.getIdentifier("com_lenovo_lsf_psauthen_error8",
					"string", pkgName);
		}
		if (resId != -1) {
			errorMessage = res.getString(resId);
		} else {
			errorMessage = "unknown error";
		}
	}

	/**
	 * Covers the same codes as loadErrorMessage plus "121" and "195", resolves every name through
	 * the com_lenovo_lsf_ prefix, stores both the code and the message, and returns the message.
	 */
	public synchronized String getErrorString(Context context, String errorCode) {
		Resources res = context.getResources();
		String resStr = "";
		if (errorCode.equalsIgnoreCase("-1")) {
			resStr = res.getString(ResourceLookup.getPrefixedResId(context, "string",
					"psauthen_error1"));
		} else if (errorCode.equalsIgnoreCase("101")) {
			resStr = res.getString(ResourceLookup.getPrefixedResId(context, "string",
					"psauthen_error4"));
		} else if (errorCode.equalsIgnoreCase("100")||errorCode.equalsIgnoreCase("103")||errorCode.equalsIgnoreCase("135")) {
			resStr = res.getString(ResourceLookup.getPrefixedResId(context, "string",
					"psauthen_error3"));
		} else if (errorCode.equalsIgnoreCase("105")) {
			resStr = res.getString(ResourceLookup.getPrefixedResId(context, "string",
					"psauthen_error5"));
		} else if (errorCode.equalsIgnoreCase("111")) {
			resStr = res.getString(ResourceLookup.getPrefixedResId(context, "string",
					"psauthen_error6"));
		} else if (errorCode.equalsIgnoreCase("151")) {
			resStr = res.getString(ResourceLookup.getPrefixedResId(context, "string",
					"psauthen_error7"));
		} else if (errorCode.equalsIgnoreCase("200")) {
			resStr = res.getString(ResourceLookup.getPrefixedResId(context, "string",
					"psauthen_error8"));
		} else if (errorCode.equalsIgnoreCase("202")) {
			resStr = res.getString(ResourceLookup.getPrefixedResId(context, "string",
					"psauthen_error2"));
		} else if (errorCode.equalsIgnoreCase("204")) {
			resStr = res.getString(ResourceLookup.getPrefixedResId(context, "string",
					"psauthen_error10"));
		} else if (errorCode.equalsIgnoreCase("999")) {
			resStr = res.getString(ResourceLookup.getPrefixedResId(context, "string",
					"psauthen_text20"));
		} else if (errorCode.equalsIgnoreCase("120")) {
			resStr = res.getString(ResourceLookup.getPrefixedResId(context, "string",
					"tgt_error"));
		} else if (errorCode.equalsIgnoreCase("121")) {
			resStr = res.getString(ResourceLookup.getPrefixedResId(context, "string",
					"lenovouser_login_error13"));
		} else if (errorCode.equalsIgnoreCase(("195"))){
			resStr = res.getString(ResourceLookup.getPrefixedResId(context, "string",
					"psauthen_error9"));
		}else {
			// Unlisted codes, such as "300", get the same text as "200".
			resStr = res.getString(ResourceLookup.getPrefixedResId(context, "string",
					"psauthen_error8"));
		}
		errorMessage = resStr;
		this.errorCode = errorCode;
		return errorMessage;

	}
}
