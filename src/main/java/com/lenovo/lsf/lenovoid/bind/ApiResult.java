/*
 * Wraps a server result code: a non-empty code gets its own instance that succeeds only on "200",
 * while null or empty codes share UNKNOWN, which reports a fixed message.
 */
package com.lenovo.lsf.lenovoid.bind;

import android.text.TextUtils;

public class ApiResult {
	
	public final static ApiResult UNKNOWN = new ApiResult("") {

		@Override
		public String getResult() {
			return "未知异常";
		}
	};
	
	private String result;
	
	private ApiResult(String resultCode) {
		this.result = resultCode;
	}
	
	public boolean isSuccess() {
		return "200".equals(result);
	}
	
	public String getResult() {
		return result;
	}
	
	public static ApiResult of(String resultCode) {
		return TextUtils.isEmpty(resultCode) ? UNKNOWN : new ApiResult(resultCode);
	}
}
