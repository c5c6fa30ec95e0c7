/*
 * Integer result codes for push service outcomes: zero means success, and each failure has its own
 * negative value.
 */
package com.lenovo.pushsdk;

public class ServiceCode {

	/**
	 * 成功
	 */
	public static final int OK = 0;

	/**
	 * 超时
	 */
	public static final int TIMEOUT = -2;

	/**
	 * 网络错误
	 */
	public static final int NET_ERROR = -3;

	/**
	 * 服务端剔除
	 */
	public static final int SERVER_KICK = -22;

	/**
	 * 未知错误
	 */
	public static final int UNKNOWN = -1;

	/**
	 * 参数缺失
	 */
	public static final int PARAMS_DEFECT = -26;

	/**
	 * 数据错误
	 */
	public static final int DATA_ERROR = -25;

	/**
	 * 用户主动取消
	 */
	public static final int USER_CANCEL = -24;

	/**
	 * push已经停止
	 */
	public static final int FORCE_STOP = -31;
	/**
	 * push权限缺失
	 */
	public static final int PERMISSION_MISS = -32;
}
