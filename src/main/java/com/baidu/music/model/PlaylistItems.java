/*
 * Holds one playlist summary: id, title, tag, two picture links, and the listen, collect, width
 * and height counts. These are read from a JSON object by parse and exposed through plain getters
 * and setters. Playlist builds a list of these from its "content" array.
 */
package com.baidu.music.model;

import com.baidu.utils.StringUtils;

import org.json.JSONObject;

/**
 * 歌单信息.
 */
public class PlaylistItems extends BaseObject {

	private String mListid;

	private int mListenum;
	
	private int mCollectnum;
	
	private String mTitle;
	
	private String mPic_300;

	private int mWidth;

	private int mHeight;
	
	private String mTag;
	
	private String mPic_w300;
	
	public int getListenum() {
		return mListenum;
	}

	public void setListenum(int listenum) {
		this.mListenum = listenum;
	}

	public int getCollectnum() {
		return mCollectnum;
	}

	public void setCollectnum(int collectnum) {
		this.mCollectnum = collectnum;
	}
	
	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		this.mWidth = width;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		this.mHeight = height;
	}

	public String getListid() {
		return mListid;
	}

	public void setListid(String listid) {
		this.mListid = listid;
	}
	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}
	public String getPic_300() {
		return mPic_300;
	}

	public void setPic_300(String pic_300) {
		this.mPic_300 = pic_300;
	}
	
	public String getTag() {
		return mTag;
	}

	public void setTag(String tag) {
		this.mTag = tag;
	}

	public String getPic_w300() {
		return mPic_w300;
	}
	public void setPic_w300(String pic_w300) {
		this.mPic_w300 = pic_w300;
	}

	@Override
	public String toString() {
		return "MusicList [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mListid=" + mListid
				+ ", mListenum=" + mListenum + ", mCollectnum=" + mCollectnum
				+ ", mTitle=" + mTitle + ", mPic_300=" + mPic_300 
				+ ", mTag=" + mTag + ", mPic_w300=" + mPic_w300 + ", mWidth=" + mWidth
				+ ", mHeight=" + mHeight + "]";
	}

	/**
	 * Charges 4 bytes for each of the four ints plus the character length of each string field.
	 * For example, title "Top" and listid "7" with the other strings null gives 16 + 3 + 1 = 20.
	 */
	public long calculateMemSize() {
		long size = 0;
         size += (mListid == null ? 0 : mListid.length());
         size += 4;  //mListenum
         size += 4;//mCollectnum
         size += (mTitle == null ? 0 : mTitle.length());
         size += (mPic_300 == null ? 0 : mPic_300.length());
         size += (mTag == null ? 0 : mTag.length());
         size += (mPic_w300 == null ? 0 : mPic_w300.length());
         size += 4;  //mWidth
         size += 4; //mHeight

		return size;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		 // String fields keep "" for absent keys, as optString returns that.
		 mListid = jsonObj.optString("listid");
		 String str = jsonObj.optString("listenum");
		 // A blank or absent value gives 0; otherwise the key is read again and parsed. A
		 // non-numeric value such as "1.5" throws NumberFormatException out of parse, which has no
		 // catch of its own. The same rule applies to collectnum, width and height.
		 mListenum = StringUtils.isBlank(str) ? 0 : Integer.parseInt(jsonObj.optString("listenum"));
		 str = jsonObj.optString("collectnum");
		 mCollectnum = StringUtils.isBlank(str) ? 0 : Integer.parseInt(jsonObj.optString("collectnum"));
		 mTitle = jsonObj.optString("title");
		 mPic_300 = jsonObj.optString("pic_300");
		 mTag =   jsonObj.optString("tag");
		 mPic_w300 = jsonObj.optString("pic_w300");
		 str = jsonObj.optString("width");
         mWidth = StringUtils.isBlank(str) ? 0 : Integer.parseInt(jsonObj.optString("width"));
         str = jsonObj.optString("height"); 
         mHeight = StringUtils.isBlank(str) ? 0 : Integer.parseInt(jsonObj.optString("height"));
	}

}
