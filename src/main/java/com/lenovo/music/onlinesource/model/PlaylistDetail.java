/*
 * Models one playlist with its metadata and its songs, filled from a JSON response whose fields
 * sit under a "result" object. parseFields reads the scalar fields, turns blank numeric text into
 * 0, and passes the "content" array to JsonListParser with a Music2 instance to build the song
 * list. The getters and setters expose each field, and addItem appends songs one at a time. reset
 * resets every song before emptying the list, and clone routes through copy, which delegates to
 * ModelCopier.
 */
package com.lenovo.music.onlinesource.model;

import java.util.ArrayList;
import java.util.List;

import com.lenovo.music.onlinesource.parser.JsonListParser;
import com.lenovo.music.onlinesource.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @brief 歌单详情
 */
public class PlaylistDetail extends BaseObject2 {

    /**列表ID*/
    private String listId;

    /**标题*/
    private String title;

    /**封面高度*/
    private int height;

    /**listenum*/
    private int listenum;

    /**收藏数*/
    private int collectNum;

    /**风格标签*/
    private String tag;

    /**封面宽度*/
    private int width;

    /**列表详情URL地址*/
    private String url;

    /**歌曲链表*/
    private List<Music2> items;

    /**封面图片*/
    private String pic300;

    /**封面图(pic_w300)*/
    private String picW300;

    /**简介*/
    private String desc;

    /**
     * clone never reaches Object.clone; it returns whatever copy() builds, so the declared
     * CloneNotSupportedException is not thrown from here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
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
     * @return 标题
     */
    public String getTitle() {
        return title;
    }

    /**
     *
     * @param mTitle 标题
     */
    public void setTitle(String mTitle) {
        this.title = mTitle;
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
     * @return listenum
     */
    public int getListenum() {
        return listenum;
    }

    /**
     *
     * @param mListenum listenum
     */
    public void setListenum(int mListenum) {
        this.listenum = mListenum;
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
     * @return 风格标签
     */
    public String getTag() {
        return tag;
    }

    /**
     *
     * @param mTag 风格标签
     */
    public void setTag(String mTag) {
        this.tag = mTag;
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
     * @return 列表详情URL地址
     */
    public String getUrl() {
        return url;
    }

    /**
     *
     * @param mUrl 列表详情URL地址
     */
    public void setUrl(String mUrl) {
        this.url = mUrl;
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
     * @param mPic_300 封面图片
     */
    public void setPic300(String mPic_300) {
        this.pic300 = mPic_300;
    }

    /**
     *
     * @return 封面图(pic_w300)
     */
    public String getPicW300() {
        return picW300;
    }

    /**
     *
     * @param mPic_w300 封面图(pic_w300)
     */
    public void setPicW300(String mPic_w300) {
        this.picW300 = mPic_w300;
    }

    /**
     *
     * @return 简介
     */
    public String getDesc() {
        return desc;
    }

    /**
     *
     * @param desc 简介
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     *
     * @return 歌曲链表
     */
    public List<Music2> getItems() {
        return items;
    }

    /**
     *
     * @param list 歌曲链表
     */
    public void setItems(List<Music2> list) {
        this.items = list;
    }

    /**
     *
     * @param file 将一首音乐添加到链表中
     */
    public void addItem(Music2 file) {
        // The list is created lazily, so items stays null until addItem, setItems or a successful
        // parseFields runs.
        if (items == null) {
            items = new ArrayList<Music2>();
        }
        items.add(file);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Labels the output "MusicList" and includes the song list, so each item's own toString is
        // embedded in the result.
        return "MusicList [mErrorCode=" + errorCode + ", mErrorDescription="
                + errorDescription + ", mListid=" + listId
                + ", mListenum=" + listenum + ", mCollectnum=" + collectNum
                + ", mTitle=" + title + ", mPic_300=" + pic300 + ", mTag="
                + tag + ", mPic_w300=" + picW300 + ", mWidth=" + width
                + ", mUrl=" + url + ", mItems=" + items + ", mHeight="
                + height + ", mDesc=" + desc + "]";
    }

    /**
     * getJSONObject is used for "result", so a missing or non-object result throws JSONException
     * before any assignment; the exception is caught and printed, and every field keeps its
     * earlier value.
     */
    @Override
    protected void parseFields(JSONObject JsonObj) {
        try {
            JSONObject json = JsonObj
                    .getJSONObject("result");
            listId = json.optString("listid");
            String mListenms = json.optString("listenum");
            // Blank text maps to 0; otherwise the text is parsed, e.g. "1520" gives 1520. The key
            // is read again for the parse and yields the same text as the check.
            listenum = StringUtils.isBlank(mListenms) ? 0 : Integer
                    .parseInt(json.optString("listenum"));
            String mCollectums = json.optString("collectnum");
            collectNum = StringUtils.isBlank(mCollectums) ? 0 : Integer
                    .parseInt(json.optString("collectnum"));
            title = json.optString("title");
            pic300 = json.optString("pic_300");
            tag = json.optString("tag");
            picW300 = json.optString("pic_w300");
            String mWidths = json.optString("width");
            width = StringUtils.isBlank(mWidths) ? 0 : Integer
                    .parseInt(json.optString("width"));
            String mHeights = json.optString("height");
            height = StringUtils.isBlank(mHeights) ? 0 : Integer
                    .parseInt(json.optString("height"));
            url = json.optString("url");
            desc = json.optString("desc");

            // optJSONArray gives null when "content" is absent or not an array, and that value is
            // passed to the parser as is.
            JSONArray array = json.optJSONArray("content");
            JsonListParser<Music2> listParser = new JsonListParser<Music2>();
            // A fresh Music2 is passed to JsonListParser along with the array. The returned list
            // replaces items outright, so anything added earlier with addItem is discarded.
            List<Music2> items = listParser.parseList(array, new Music2());
            setItems(items);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public BaseObject2 copy() {
        return ModelCopier.copyChart(this);
    }

    /**
     * Each song is reset before the list is cleared, since clearing first would leave the loop
     * nothing to visit. clear works in place, so a list obtained earlier from getItems becomes
     * empty too. super.reset() runs last, after the songs are handled.
     */
    @Override
    public void reset() {
        if (this.items != null && this.items.size() > 0) {
            for (Music2 i : this.items) {
                i.reset();
            }
            this.items.clear();
        }
        super.reset();
    }
}
