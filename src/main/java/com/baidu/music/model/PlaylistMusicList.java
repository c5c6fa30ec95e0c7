/*
 * Holds one playlist's details and its songs, parsed from the "result" object of a response. It
 * reads text fields, four int counts and a "content" array turned into Music objects, each filled
 * by Music.parse. calculateMemSize sums 16 fixed bytes for the ints, the string lengths and every
 * song's size.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtils;
import com.baidu.utils.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌曲列表集合.
 */

public class PlaylistMusicList extends BaseObject {

	//	歌单唯一值
	private String  mListid ;

	//	歌单播放数量
	private int mListenum;

	//	歌单收藏数量
	private int mCollectnum;

	//	歌单标题
	private String  mTitle ;

	//	大图的url
	private String  mPic_300 ;

	//	宽
	private int mWidth ;

	//	高
	private int mHeight ;
	
	//	标签
	private String  mTag;
	
	//	地址
	private String  mUrl;
	
	//	简介
	private String  mDesc;
	
	//	大图
	private String  mPic_w300;
	

	//	歌曲列表
	private List<Music> mItems;

    public String getListid() {
        return mListid;
    }

    public void setListid(String mListid) {
        this.mListid = mListid;
    }
	
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
    
    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }
    
    public int getListenum() {
        return mListenum;
    }

    public void setListenum(int mListenum) {
        this.mListenum = mListenum;
    }
    
    public int getCollectnum() {
        return mCollectnum;
    }

    public void setCollectnum(int mCollectnum) {
        this.mCollectnum = mCollectnum;
    }
    
    
    public String getTag() {
        return mTag;
    }

    public void setTag(String mTag) {
        this.mTag = mTag;
    }
    
    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }
    
    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }
    
    public String getPic_300() {
        return mPic_300;
    }

    public void setPic_300(String mPic_300) {
        this.mPic_300 = mPic_300;
    }
    
    public String getPic_w300() {
        return mPic_w300;
    }

    public void setPic_w300(String mPic_w300) {
        this.mPic_w300 = mPic_w300;
    }
    
    /**
     * mDesc has a getter but no setter; only parse assigns it.
     */
    public String getDesc() {
        return mDesc;
    }
    
	/**
	 * Example: title "Mix" and listid "12", other strings null and no songs, gives 16 + 3 + 2 =
	 * 21. Each non-null Music then adds its own calculateMemSize.
	 */
	public long calculateMemSize() {
		long size = 0;
		size += 4; // mWidth
		size += 4; // mHeight
		size += 4; // mListenum
		size += 4; // mCollectnum
		size += (mTitle == null ? 0 : mTitle.length());
        size += (mListid == null ? 0 : mListid.length());
        size += (mPic_300== null ? 0 : mPic_300.length());
        size += (mTag == null ? 0 : mTag.length());
        size += (mPic_w300== null ? 0 : mPic_w300.length());
        size += (mUrl == null ? 0 : mUrl.length());
        size += (mDesc == null ? 0 : mDesc.length());
		if (!CollectionUtils.isEmpty(mItems)) {
			for (Music item : mItems) {
				if (item != null) {
					size += item.calculateMemSize();
				}
			}
		}
		return size;
	}

	@Override
	public String toString() {
		return "MusicList [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mListid=" + mListid
				+ ", mListenum=" + mListenum + ", mCollectnum=" + mCollectnum
				+ ", mTitle=" + mTitle + ", mPic_300=" + mPic_300 
				+ ", mTag=" + mTag + ", mPic_w300="+ mPic_w300
                + ", mWidth="+ mWidth + ", mUrl="+ mUrl
				+ ", mItems="+ mItems + ", mHeight=" + mHeight + ", mDesc=" 
				+ mDesc + "]";
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		try {
		    // getJSONObject throws JSONException when "result" is absent or not an object, and the
		    // catch below then leaves every field as it was.
		    JSONObject json =  jsonObj.getJSONObject("result");
			mListid = json.optString("listid");
			String str = json.optString("listenum");
			// Blank or absent numbers become 0; otherwise the key is read again and parsed with
			// Integer.parseInt. Its NumberFormatException on text like "12k" is not a
			// JSONException, so it escapes parse. collectnum, width and height follow the same
			// rule.
			mListenum = StringUtils.isBlank(str) ? 0 : Integer.parseInt(json.optString("listenum"));
			str = json.optString("collectnum");
			mCollectnum = StringUtils.isBlank(str) ? 0 : Integer.parseInt(json.optString("collectnum"));
			mTitle = json.optString("title");
			mPic_300 = json.optString("pic_300");
			mTag =   json.optString("tag");
			mPic_w300 = json.optString("pic_w300");
			str = json.optString("width"); 
			mWidth = StringUtils.isBlank(str) ? 0 : Integer.parseInt(json.optString("width"));
			str = json.optString("height"); 
			mHeight = StringUtils.isBlank(str) ? 0 : Integer.parseInt(json.optString("height"));
			// url and desc are assigned only here; toString also lists them.
			mUrl =  json.optString("url");
			mDesc = json.optString("desc");
			// Each element of "content" is parsed by Music.parse, which reads from the element's
			// own "songinfo" or "content" object if present, else from the element itself.
			JSONArray jsonArray = json.optJSONArray("content");
			List<Music> songs = new JSONHelper<Music>()
					.parseJSONArray(jsonArray, new Music());
			setItems(songs);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the song list with the given reference; parse passes whatever JSONHelper returns.
	 */
	public void setItems(List<Music> items) {
		mItems = items;

	}

	/**
	 * Returns null until parse or setItems has stored a list, as mItems has no initial value.
	 */
	public List<Music> getItems() {
		return mItems;
	
	}
}
