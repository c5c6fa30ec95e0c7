package com.lenovo.music.onlinesource.model;

import com.lenovo.music.onlinesource.util.StringUtils;

import org.json.JSONObject;

/**
 *
 * @brief 歌单缩略信息
 */
public class Playlist2 extends BaseObject2 {

    /**列表ID*/
    private String listId;

    /**收藏数*/
    private int collectNum;

    /**列表标题*/
    private String title;

    /**封面图片*/
    private String pic300;

    /**标签*/
    private String tag;

    /**封面图片(pic_w300)*/
    private String picW300;

    /**封面宽度*/
    private int width;

    /**封面高度*/
    private int height;

    /**
     * clone returns copy(), which declares no checked exception, so CloneNotSupportedException
     * never comes from here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     *
     * @return 收藏数
     */
    public int getCollectNum() {
        return collectNum;
    }

    /**
     *
     * @param mCollectnum 收藏数
     */
    public void setCollectNum(int mCollectnum) {
        this.collectNum = mCollectnum;
    }

    /**
     *
     * @return 封面宽度
     */
    public int getWidth() {
        return width;
    }

    /**
     *
     * @param mWidth 封面宽度
     */
    public void setWidth(int mWidth) {
        this.width = mWidth;
    }

    /**
     *
     * @return 封面高度
     */
    public int getHeight() {
        return height;
    }

    /**
     *
     * @param mHeight 封面高度
     */
    public void setHeight(int mHeight) {
        this.height = mHeight;
    }

    /**
     *
     * @return 列表ID
     */
    public String getListId() {
        return listId;
    }

    /**
     *
     * @param mListid 列表ID
     */
    public void setListId(String mListid) {
        this.listId = mListid;
    }

    /**
     *
     * @return 列表标题
     */
    public String getTitle() {
        return title;
    }

    /**
     *
     * @param mTitle 列表标题
     */
    public void setTitle(String mTitle) {
        this.title = mTitle;
    }

    /**
     *
     * @return 封面图片
     */
    public String getPic300() {
        return pic300;
    }

    /**
     *
     * @param mPic_300 封面图片url
     */
    public void setPic300(String mPic_300) {
        this.pic300 = mPic_300;
    }

    /**
     *
     * @return 标签
     */
    public String getTag() {
        return tag;
    }

    /**
     *
     * @param mTag 标签
     */
    public void setTag(String mTag) {
        this.tag = mTag;
    }

    /**
     *
     * @return 封面图片(pic_w300)
     */
    public String getPicW300() {
        return picW300;
    }

    /**
     *
     * @param mPic_w300 封面图片(pic_w300)Url
     */
    public void setPicW300(String mPic_w300) {
        this.picW300 = mPic_w300;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "MusicList [mErrorCode=" + errorCode + ", mErrorDescription="
                + errorDescription + ", mListid=" + listId
                + ", mListenum=" + listenum + ", mCollectnum=" + collectNum
                + ", mTitle=" + title + ", mPic_300=" + pic300 + ", mTag="
                + tag + ", mPic_w300=" + picW300 + ", mWidth=" + width
                + ", mHeight=" + height + "]";
    }

    /**
     * Filled by parseFields and shown in toString, but no accessor exposes it.
     */
    private int listenum;

    /**
     * Reads the playlist fields straight from obj, with no "result" wrapper, unlike
     * PlaylistDetail. Numeric fields arrive as text: when StringUtils.isBlank(...) is true for the text the field
     * is 0, otherwise Integer.parseInt is used.
     */
    @Override
    protected void parseFields(JSONObject JsonObj) {
        listId = JsonObj.optString("listid");
        String mListenms = JsonObj.optString("listenum");
        // The key is read a second time for parsing, giving the same text as mListenms. A
        // non-numeric value throws NumberFormatException out of this method, since nothing here
        // catches it.
        listenum = StringUtils.isBlank(mListenms) ? 0 : Integer
                .parseInt(JsonObj.optString("listenum"));
        String mCollectums = JsonObj.optString("collectnum");
        collectNum = StringUtils.isBlank(mCollectums) ? 0 : Integer
                .parseInt(JsonObj.optString("collectnum"));
        title = JsonObj.optString("title");
        pic300 = JsonObj.optString("pic_300");
        tag = JsonObj.optString("tag");
        picW300 = JsonObj.optString("pic_w300");
        String mWidths = JsonObj.optString("width");
        width = StringUtils.isBlank(mWidths) ? 0 : Integer
                .parseInt(JsonObj.optString("width"));
        String mHeights = JsonObj.optString("height");
        height = StringUtils.isBlank(mHeights) ? 0 : Integer
                .parseInt(JsonObj.optString("height"));
    }

    @Override
    public BaseObject2 copy() {
        return ModelCopier.copyTrack(this);
    }
}
