/*
 * Holds one song's metadata as strings and fills it from a JSON object in parse, which accepts
 * several response shapes. Audio file entries come first, from a "songurl" object's "url" array or
 * from "bitrate". The song fields are then read from "songinfo", else "content", else the object
 * itself, with fallback keys when a value is blank. Each audio entry is a MusicFile filled by its
 * own parse, and calculateMemSize adds their sizes to this song's string lengths.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtils;
import com.baidu.utils.LogUtil;
import com.baidu.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 歌曲信息.
 */
public class Music extends BaseObject {

	// 歌曲id
	public String mId;
	
	public String bitrate;
	
	// 音质信息
	public ArrayList<String> bitrates;

	// 歌词链接
	public String mLrcLink;

	// 专辑图片大
	public String mPicBig;
	
	// 最高品质图片
	public String mPicPremium;
	
	// 最高品质图片
	public String mPicHuge;

	// 专辑图片小
	public String mPicSmall;

	
	/** 用户uid. */
	public String mUid ;


	// 歌曲标题
	public String mTitle;

	// 歌手
	public String mArtist;

	// 歌手id
	public String mArtistId;
	
	public String mAlbumId;

	// 专辑号
	public String mAlbumNo;

	// 专辑名称
	public String mAlbumTitle;

	// 语种
	public String mLanguage;

	// 国籍区域
	public String mCountry;

	// 作曲
	public String mCompose;

	// 发布时间
	public String mPublishTime;

	// 母本时长
	public String mFileDuration;

	// 版权类型
	public String mCopyType;

	// 作词
	public String mLyricist;

	// 地区
	public String mArea;

	// 版本
	public String mVersion;

	// 描述
	public String mDescription;

	public String mAutoId;

	// 更新时间
	public String mUpdateDate;

	// 是否是最新的版本
	public String mIsNew;

	// 排名变化
	public String mRank;

	// 资源类型
	public String mResouceType;

	public String mRelateStatus;

	/**
	 * Starts as an empty list, so addItem works on a fresh object. parse may swap in the list
	 * JSONHelper builds through setItems, and later addItem calls append to that list.
	 */
	private List<MusicFile> mMusicFiles = new ArrayList<MusicFile>();

	/**
	 * constructor.
	 */
	public Music() {

	}

	public void addItem(MusicFile file) {
		this.mMusicFiles.add(file);
	}

	/**
	 * @return mMusicFiles
	 */
	public List<MusicFile> getItems() {
		return mMusicFiles;
	}

	/**
	 * @param files
	 *            mMusicFiles.
	 */
	public void setItems(List<MusicFile> files) {
		mMusicFiles = files;
	}

	@Override
	public String toString() {
		// Labels mId as mSongId and mLyricist as mSongWriting in the output, and leaves out
		// bitrate, bitrates, mPicPremium and mPicHuge.
		return "Music [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mSongId=" + mId + ", mLrcLink="
				+ mLrcLink + ", mPicBig=" + mPicBig + ", mPicSmall="
				+ mPicSmall + ", mUid=" + mUid + ", mTitle=" + mTitle
				+ ", mArtist=" + mArtist + ", mArtistId=" + mArtistId
				+ ", mAlbumId=" + mAlbumId + ", mAlbumNo=" + mAlbumNo
				+ ", mAlbumTitle=" + mAlbumTitle + ", mLanguage=" + mLanguage
				+ ", mCountry=" + mCountry + ", mCompose=" + mCompose
				+ ", mPublishTime=" + mPublishTime + ", mFileDuration="
				+ mFileDuration + ", mCopyType=" + mCopyType
				+ ", mSongWriting=" + mLyricist + ", mArea=" + mArea
				+ ", mVersion=" + mVersion + ", mDescription=" + mDescription
				+ ", mAutoId=" + mAutoId + ", mUpdateDate=" + mUpdateDate
				+ ", mIsNew=" + mIsNew + ", mRank=" + mRank
				+ ", mResouceType=" + mResouceType + ", mRelateStatus="
				+ mRelateStatus + ", mMusicFiles=" + mMusicFiles + "]";
	}

	
	/**
	 * Sums the character counts of the listed string fields, with null counting 0, plus
	 * calculateMemSize of each non-null MusicFile. For example mId "123" and mTitle "ab", with
	 * everything else null and no files, gives 5. The bitrate fields and the premium and huge
	 * picture links are not counted.
	 */
	public long calculateMemSize() {
		long size = 0;
		size += (mId == null ? 0 : mId.length());
		size += (mLrcLink == null ? 0 : mLrcLink.length());
		size += (mPicBig == null ? 0 : mPicBig.length());
		size += (mPicSmall == null ? 0 : mPicSmall.length());
		size += (mUid == null ? 0 : mUid.length());
		size += (mTitle == null ? 0 : mTitle.length());
		size += (mArtist == null ? 0 : mArtist.length());
		size += (mArtistId == null ? 0 : mArtistId.length());
		size += (mAlbumId == null ? 0 : mAlbumId.length());
		size += (mAlbumNo == null ? 0 : mAlbumNo.length());
		size += (mAlbumTitle == null ? 0 : mAlbumTitle.length());
		size += (mLanguage == null ? 0 : mLanguage.length());
		size += (mCountry == null ? 0 : mCountry.length());
		size += (mCompose == null ? 0 : mCompose.length());
		size += (mPublishTime == null ? 0 : mPublishTime.length());
		size += (mFileDuration == null ? 0 : mFileDuration.length());
		size += (mCopyType == null ? 0 : mCopyType.length());
		size += (mLyricist == null ? 0 : mLyricist.length());
		size += (mArea == null ? 0 : mArea.length());
		size += (mVersion == null ? 0 : mVersion.length());
		size += (mDescription == null ? 0 : mDescription.length());
		size += (mAutoId == null ? 0 : mAutoId.length());
		size += (mUpdateDate == null ? 0 : mUpdateDate.length());
		size += (mIsNew == null ? 0 : mIsNew.length());
		size += (mRank == null ? 0 : mRank.length());
		size += (mResouceType == null ? 0 : mResouceType.length());
		size += (mRelateStatus == null ? 0 : mRelateStatus.length());
		if (!CollectionUtils.isEmpty(mMusicFiles)) {
			for (MusicFile item : mMusicFiles) {
				if (item != null) {
					size += item.calculateMemSize();
				}
			}
		}
		return size;
	}

	@Override
	protected void parse(JSONObject json) {
		// A "songurl" object's "url" array becomes the file list; if "songurl" is not an object, a
		// null array is passed to parseJSONArray.
		if (json.has("songurl")) {
			JSONObject bitrate = json.optJSONObject("songurl");
			JSONArray jsonArray = null;
			if (bitrate != null) {
				jsonArray = bitrate.optJSONArray("url");
			} 
			List<MusicFile> files = new JSONHelper<MusicFile>().parseJSONArray(
					jsonArray, new MusicFile());
			setItems(files);
		}
		// The "bitrate" value may be an object or an array. An array replaces whatever list
		// "songurl" produced, while a single object is parsed into one MusicFile and appended. So
		// with both keys present, an object adds to the songurl files.
		if (json.has("bitrate")) {
			JSONObject bitrate = json.optJSONObject("bitrate");
			if (bitrate == null) {
				JSONArray jsonArray =  json.optJSONArray("bitrate");
				List<MusicFile> files = new JSONHelper<MusicFile>().parseJSONArray(
						jsonArray, new MusicFile());
				setItems(files);
			} else {
				MusicFile file = new MusicFile();
				file.parse(bitrate);
				addItem(file);
			}
		}
		// Song fields come from "songinfo", else "content", else the top-level object, so the same
		// parser serves nested and flat responses.
		JSONObject songJson = json.optJSONObject("songinfo");
		if (songJson ==null) {
			songJson = json.optJSONObject("content");
		}
		if (songJson == null) {
			songJson = json;
		}
		// optString yields "" for an absent key, so a blank "song_id" falls back to "songid";
		// isValid depends on one of them being set.
		mId = songJson.optString("song_id");
		if (StringUtils.isBlank(mId) ) {
			mId = songJson.optString("songid");
		}
		// Titles and names may carry <em> tags, which filterEmTag strips. Blank values become null
		// here, while other fields stay "".
		mTitle = filterEmTag(songJson.optString("title"));
		mArtist =  songJson.optString("artist_name");
		// The artist tries "artist_name", then "author", then "artist", taking the first non-blank
		// value, and is filtered only after the choice.
		if (StringUtils.isBlank(mArtist)) {
			mArtist =  songJson.optString("author");
		}
		if (StringUtils.isBlank(mArtist)) {
			mArtist =  songJson.optString("artist");
		}
			
		mArtist = filterEmTag(mArtist);
		mUid = songJson.optString("ting_uid");
		mArtistId = songJson.optString("artist_id");
		mAlbumId = songJson.optString("album_id");
		mLrcLink = songJson.optString("lrclink");
		mAlbumTitle =  filterEmTag(songJson.optString("album_title"));
		mLanguage = songJson.optString("language");
		mPicBig = songJson.optString("pic_big");
		mPicPremium = songJson.optString("pic_premium");
		mPicHuge = songJson.optString("pic_huge");
		// When "pic_big" is blank, "pic_s500" stands in for the large picture.
		if (StringUtils.isBlank(mPicBig)) {
			mPicBig =  songJson.optString("pic_s500");
		}
		mPicSmall = songJson.optString("pic_small");
		mCountry = songJson.optString("country");
		mCompose = songJson.optString("compose");
		mLyricist =songJson.optString("songwriting");
		mArea = songJson.optString("area");
		mPublishTime = songJson.optString("publishtime");
		mFileDuration = songJson.optString("file_duration");
		mAlbumNo = songJson.optString("album_no");
		mVersion = songJson.optString("versions");
		// Reads "versions" first and uses "version" only when that is blank.
		if (StringUtils.isBlank(mVersion)) {
			mVersion =  songJson.optString("version");
		}
		mDescription = songJson.optString("song_desc");
		mCopyType = songJson.optString("copy_type");
		mAutoId = songJson.optString("auto_id");
		mUpdateDate = songJson.optString("update_date");
		mIsNew = songJson.optString("is_new");
		mRank = songJson.optString("rank_change");
		mResouceType = songJson.optString("resource_type");
		mRelateStatus = songJson.optString("relate_status");
		// all_rate is a comma-separated list: "128,320" yields ["128", "320"], and "128," yields
		// ["128"] because split drops trailing empty parts. Blank or absent yields the single
		// default "128". Spaces around commas are kept.
		String bitratesStr = songJson.optString("all_rate");
		LogUtil.debug("music", " bitrates = " + bitratesStr);
		if (!StringUtils.isBlank(bitratesStr)) {
			ArrayList<String> bitrateList = new  ArrayList<String>();
			String[] rates = bitratesStr.split(",");
			for (String s : rates) {
				bitrateList.add(s);
			}
			this.bitrates = bitrateList;
		} else {
			this.bitrates = new  ArrayList<String>();
			this.bitrates.add("128");
		}
	}
	
	/**
	 * Returns null for blank input. Otherwise it removes "<em>", "</em>" and any "<", one
	 * character, "em>" sequence, so "<em>Love</em> Song" becomes "Love Song".
	 */
	private String filterEmTag(String str) {
		return StringUtils.isBlank(str) ? null : str.replaceAll("(<.em>)|(<em>)|(</em>)", "");
	}
	
	public boolean isValid() {
		// A song counts as valid when either id key gave a non-blank value.
		return !StringUtils.isBlank(mId);
	}
	
	public static boolean isValidId(long id) {
		// Needs a numeric id strictly above zero, so 0 and negatives are rejected.
		return id > 0;
	}

}
