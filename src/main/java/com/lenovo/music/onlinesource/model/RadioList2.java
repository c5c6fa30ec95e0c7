/*
 * Holds the list of radio categories built from the "catalog" array. The array goes to
 * JsonListParser with a RadioCategory instance, and the result replaces radios. reset walks the
 * tree: each RadioCategory.reset resets its own channels, then this list is cleared in place and
 * super.reset() runs.
 */
package com.lenovo.music.onlinesource.model;

import java.util.ArrayList;
import java.util.List;

import com.lenovo.music.onlinesource.parser.JsonListParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * @brief 电台列表
 */
public class RadioList2 extends BaseObject2 {

    /**电台类别链表*/
    public List<RadioCategory> radios;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     *
     * @param dlid 将电台类别添加到链表中
     */
    public void addRadio(RadioCategory dlid) {
        if (radios == null) {
            radios = new ArrayList<RadioCategory>();
        }
        radios.add(dlid);
    }

    /**
     *
     * @return 电台类别链表
     */
    public List<RadioCategory> getRadios() {
        return radios;
    }

    /**
     *
     * @param items 电台类别链表
     */
    public void setRadios(List<RadioCategory> items) {
        this.radios = items;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "RadioList [mErrorCode=" + errorCode + ", mErrorDescription="
                + errorDescription + ", mItems=" + radios + "]";
    }

    /**
     * optJSONArray gives null when "catalog" is missing or not an array, and that value is passed
     * to the parser unchanged.
     */
    @Override
    protected void parseFields(JSONObject obj) {
        JSONArray catalogs = obj
                .optJSONArray("catalog");
        JsonListParser<RadioCategory> listParser = new JsonListParser<RadioCategory>();
        List<RadioCategory> items = listParser.parseList(catalogs, new RadioCategory());
        setRadios(items);
    }

    @Override
    public BaseObject2 copy() {
        return ModelCopier.copyPlaylistGroup(this);
    }

    @Override
    public void reset() {
        if (radios != null && radios.size() > 0) {
            for (RadioCategory i : radios) {
                i.reset();
            }
            radios.clear();
        }
        super.reset();
    }
}
