/*
 * Models a list of artists parsed from JSON. parseFields stores the nums value as raw text and
 * builds Artist2 items from the artist array through JsonListParser. getCount converts that text
 * only when asked and returns 0 when it is blank or not a number, so a malformed count never makes
 * parsing fail. reset resets and clears the artists before restoring the base error code.
 */
package com.lenovo.music.onlinesource.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lenovo.music.onlinesource.parser.JsonListParser;
import com.lenovo.music.onlinesource.util.StringUtils;

public class ArtistList2 extends BaseObject2{
    /**
     * Stored unparsed; use getCount to read it as a number.
     */
    public String count;
    public List<Artist2> artists;

    /*
     * (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Add arrtists.
     *
     * @param artist
     */
    public void addArtist(Artist2 artist) {
        if (artists == null) {
            artists = new ArrayList<Artist2>();
        }

        artists.add(artist);
    }

    /**
     * @return the mItems
     */
    public List<Artist2> getArtists() {
        return artists;
    }

    /**
     * @return the num
     */
    public int getCount() {
        // "35" gives 35, and "" gives 0 without any parsing. "35k" gives 0 after the
        // NumberFormatException is printed.
        int num = 0;
        if(!StringUtils.isBlank(count)) {
            try {
                num = Integer.parseInt(count);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    public void setArtists(List<Artist2> artists) {
        this.artists = artists;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "ArtistList [mErrorCode=" + errorCode + ", mErrorDescription="
                + errorDescription + ", mNum=" + count + ", mItems="
                + artists + "]";
    }

    @Override
    protected void parseFields(JSONObject obj) {
        // Unlike AlbumList2, there is no fallback key, and the count is never taken from the list
        // size.
        count = obj.optString("nums");

        JSONArray array = obj.optJSONArray("artist");
        JsonListParser<Artist2> plugin = new JsonListParser<Artist2>();

        List<Artist2> items = plugin.parseList(array, new Artist2());
        setArtists(items);
    }

    @Override
    public BaseObject2 copy() {
        return ModelCopier.copyArtistList(this);
    }

    @Override
    public void reset() {
        if (artists != null && artists.size() > 0) {
            for (Artist2 i : artists) {
                i.reset();
            }

            artists.clear();
        }

        super.reset();
    }
}
