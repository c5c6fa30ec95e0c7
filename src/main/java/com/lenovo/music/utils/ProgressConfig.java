/*
 * Holds settings for a progress display: a style given to the constructor and changeable through
 * setProgressStyle, plus maximum, progress, message, secondary progress, increment, four
 * result-message resource ids and two flags, each exposed only through a getter.
 */
package com.lenovo.music.utils;

import com.lenovo.music.R;

/**
  * 进度条的配置项 
 */
public class ProgressConfig {
	
	/**
	 * 进度条样式
	 */
	private int progressStyle = 0;
	/**
	 * 最大值
	 */
	private int maxValue;
	/**
	 * 当前进度值
	 */
	private int progress;
	/**
	 * 提示消息
	 */
	private CharSequence message;
	/**
	 * 二级进度值
	 */
	private int secondaryProgress = 0;
	/**
	 * 进度自增量
	 */
	private int increment = 1;
	/**
	 * 成功提示消息
	 */
	private int successTextResId = R.string.mmsstring_smsc_success;
	/**
	 * 失败提示消息
	 */
	private int failureTextResId = R.string.mmsstring_smsc_failed;
	/**
	 * 成功项目数提示消息
	 */
	private int successCountTextResId = R.string.successCount;
	/**
	 * 失败项目数提示消息
	 */
	private int failureCountTextResId = R.string.failureCount;
	/**
	 * 是否模糊进度
	 */
	private boolean indeterminate = false;
	/**
	 * 是否可取消进度
	 */
	private boolean cancelable = false;	
	
	/**
	 * Every field other than progressStyle keeps its initializer: maxValue and progress are 0,
	 * message is null, increment is 1 and both flags are false.
	 */
	public ProgressConfig(int progressStyle) {
		this.progressStyle = progressStyle;
	}
	
	public int getProgressStyle() {
		return progressStyle;
	}
	
	public void setProgressStyle(int mProgressStyle) {
		progressStyle = mProgressStyle;
	}
	
	public int getMaxValue() {
		return maxValue;
	}
	public int getProgress() {
		return progress;
	}
	public CharSequence getMessage() {
		return message;
	}
	public int getSecondaryProgress() {
		return secondaryProgress;
	}
	public int getIncrement() {
		return increment;
	}
	/**
	 * The four text ids are fixed string resources set at field initialization, and no method here
	 * changes them.
	 */
	public int getSuccessTextResId() {
		return successTextResId;
	}
	public int getFailureTextResId() {
		return failureTextResId;
	}
	public int getSuccessCountTextResId() {
		return successCountTextResId;
	}
	public int getFailureCountTextResId() {
		return failureCountTextResId;
	}
	public boolean isCancelable() {
		return cancelable;
	}
}
