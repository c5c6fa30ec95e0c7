/*
 * Models a page of albums parsed from JSON, holding a total count and an Album2 list. parseFields
 * tries several response layouts in turn to find the count and the album array. It then builds
 * Album2 items through JsonListParser, and each of them runs its own parseFields. When the
 * response gives no positive count, the number of parsed albums is used instead.
 */
package com.lenovo.music.onlinesource.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lenovo.music.onlinesource.parser.JsonListParser;
import com.lenovo.music.onlinesource.util.StringUtils;

public class AlbumList2 extends BaseObject2 {
    /**
     * 专辑总数量 
     */
    private int count;

    /**
     * 专辑信息列表 
     */
    private List<Album2> albums;

    /*
     * (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Add mItems.
     * 
     * @param album
     */
    public void addAlbum(Album2 album) {
        if (albums == null) {
            albums = new ArrayList<Album2>();
        }

        albums.add(album);
    }

    /**
     * @return the mItems
     */
    public List<Album2> getAlbums() {
        return albums;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @param count
     *            the count to set
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setAlbums(List<Album2> items) {
        albums = items;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "AlbumList [mErrorCode=" + errorCode + ", mErrorDescription="
                + errorDescription + ", mCount=" + count + ", mItems=" + albums
                + "]";
    }

    @Override
    protected void parseFields(JSONObject obj) {
        // Reads nums first and falls back to albumnums. If both are blank the count is 0. A
        // non-numeric value such as "12a" makes Integer.parseInt throw NumberFormatException out
        // of parseFields.
        String countStr = obj.optString("nums");

        if (StringUtils.isBlank(countStr)) {
            countStr = obj.optString("albumnums");
        }

        setCount(StringUtils.isBlank(countStr) ? 0 : Integer
                .parseInt(countStr));

        JSONArray array = obj.optJSONArray("albumList");
        
        if(array == null) {
            array = obj.optJSONArray("albumlist");
        }
        
        // Descends only when neither top-level key holds an array: first into plaze_album_list,
        // then RM, then album_list, each step taken only if its key is present. It then reads list
        // from wherever it stopped. For example, {"RM":{"album_list":{"list":[...]}}} skips the
        // first step and reaches the array in two.
        if(array == null) {
            if(obj.has("plaze_album_list")) {
                obj = obj.optJSONObject("plaze_album_list");
            }
            
            if(obj.has("RM")) {
                obj = obj.optJSONObject("RM");
            }
            
            if(obj.has("album_list")) {
                obj = obj.optJSONObject("album_list");
            }
            
            array = obj.optJSONArray("list");
        }
        
        JsonListParser<Album2> plugin = new JsonListParser<Album2>();
        List<Album2> items = plugin.parseList(array, new Album2());

        setAlbums(items);

        // If nums is missing and 8 albums are parsed, the count becomes 8. If nums is "120" and 20
        // albums are parsed, the count stays 120.
        if (getCount() <= 0 && items != null) {
            setCount(items.size());
        }
    }

    @Override
    public BaseObject2 copy() {
        return ModelCopier.copyAlbumList(this);
    }

    @Override
    public void reset() {
        // Resets each album, which in turn resets its tracks, then empties the list and restores
        // the base error code.
        if (albums != null && albums.size() > 0) {
            for (Album2 i : albums) {
                i.reset();
            }

            albums.clear();
        }

        super.reset();
    }

}
