/*
 * Copies a picture link, its text, a numeric type and a code from a flat object.
 */
package com.baidu.music.model;

import org.json.JSONObject;

/**
 * 焦点图: picture, its text, its type and the code it opens.
 */
public class FocusItem extends BaseObject {

    public String mImageUrl;
    public String mDescription;
    public int mType;
    public String mCode;

    public long calculateMemSize() {
        return (mImageUrl == null ? 0 : mImageUrl.length()) + (mDescription == null ? 0 : mDescription.length());
    }

    @Override
    protected void parse(JSONObject obj) {
        mImageUrl = obj.optString("randpic");
        mDescription = obj.optString("randpic_desc");
        // optInt gives 0 when "type" is missing or not a number, and the code is trimmed of outer
        // spaces.
        mType = obj.optInt("type");
        mCode = obj.optString("code").trim();
    }
}
