/*
 * Holds one playable audio file of a song (rate, link, extension, size, duration and related
 * links) as strings read from a JSON object by parse. Music creates these directly or through
 * JSONHelper and adds their calculateMemSize to its own.
 */
package com.baidu.music.model;

import org.json.JSONObject;

/**
 * 单个歌曲文本信息.
 */
public class MusicFile extends BaseObject {

	// 歌曲音质
	public String mFileBitrate;

	// 下载链接
	public String mFileLink;

	// 下载后是文件扩展名
	public String mFileExt;

	// uditon地址
	public String mIsUditionUrl;

	// 文件大小
	public String mFileSize;

	// 文件时长
	public String mFileDuration;

	// 文件预加载链接
	public String mPreload;

	// web端播放链接
	public String mShowLink;

	/**
	 * constructor.
	 */
	public MusicFile() {

	}

	@Override
	public String toString() {
		return "AudioFile [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mFileBitrate=" + mFileBitrate
				+ ", mFileLink=" + mFileLink + ", mFileExt=" + mFileExt
				+ ", mIsUditionUrl=" + mIsUditionUrl + ", mFileSize="
				+ mFileSize + ", mFileDuration=" + mFileDuration
				+ ", mPreload=" + mPreload + ", mShowLink=" + mShowLink + "]";
	}

	/**
	 * Sums the character lengths of the eight string fields, with null counting 0. After parse
	 * none is null, since optString returns "" for absent keys.
	 */
	public long calculateMemSize() {
		long size = 0;
		size += (mFileBitrate == null ? 0 : mFileBitrate.length());
		size += (mFileLink == null ? 0 : mFileLink.length());
		size += (mFileExt == null ? 0 : mFileExt.length());
		size += (mIsUditionUrl == null ? 0 : mIsUditionUrl.length());
		size += (mFileSize == null ? 0 : mFileSize.length());
		size += (mFileDuration == null ? 0 : mFileDuration.length());
		size += (mPreload == null ? 0 : mPreload.length());
		size += (mShowLink == null ? 0 : mShowLink.length());
		return size;
	}

	/**
	 * Each key is read with optString, so a missing key gives "" rather than null or an exception,
	 * and non-string values are turned into their text form.
	 */
	@Override
	protected void parse(JSONObject json) {
		mFileBitrate = json.optString("file_bitrate");
		mFileLink = json.optString("file_link");
		mFileExt = json.optString("file_extension");
		mFileSize = json.optString("file_size");
		mFileDuration = json.optString("file_duration");
		mIsUditionUrl = json.optString("is_udition_url");
		mPreload = json.optString("preload");
		mShowLink = json.optString("show_link");
	}
}
