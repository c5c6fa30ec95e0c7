package com.lenovo.music.onlinesource.model;

import org.json.JSONObject;

/**
 * FocusPic: one focus picture.
 * 
 */
public class FocusPic extends BaseObject2 {

    /**
     * ImageUrl.
     */
    public String imageUrl;

    /**
     * description.
     */
    public String description;

    /**
     * type.
     */
    public int type;

    /**
     * code.
     */
    public String code;

    /**
     * String.
     * 
     * @return strings.
     */
    @Override
    public String toString() {
        String pic = "Focus" + "thisData [mImageUrl=" + imageUrl
                + ", mDescription=" + description + ", mType=" + type
                + ", mCode=" + code + "]";
        return pic;
    }

    @Override
    protected void parseFields(JSONObject jsonObj) {
        // optString gives an empty string rather than null for a missing key.
        imageUrl = jsonObj.optString("randpic");
        description = jsonObj.optString("randpic_desc");
        type = jsonObj.optInt("type");
        code = jsonObj.optString("code");
        if (code != null) {
            code = code.trim();
        }
    }

    /**
     * isValid: judge the type
     * @return whether the type is between 1 and 3.
     */
    public boolean isValid() {
        // optInt gives 0 when "type" is missing or not numeric, so such pictures are invalid and
        // FocusList2 drops them.
        return (type >= 1 && type <= 3);
    }
}
