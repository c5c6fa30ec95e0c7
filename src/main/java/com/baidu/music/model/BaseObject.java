package com.baidu.music.model;

import com.baidu.music.net.HttpHelper;
import com.baidu.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the parsed response models: error state, the raw JSON text, and copying. The code
 * starts at -800 and a response with no error code (or 22000) maps to 50000, success.
 */
public abstract class BaseObject implements Cloneable {

    protected int mErrorCode = -800;

    protected String mErrorDescription;

    private String mJSON;

    protected abstract void parse(JSONObject json);

    public abstract long calculateMemSize();

    public void parse(String json) {
        if (StringUtils.isBlank(json)) {
            setErrorCode(-902);
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            setErrorCode(-902);
            return;
        }
        mJSON = json;
        if (jsonObject.has("error_code")) {
            setErrorCode(jsonObject.optInt("error_code"));
        }
        if (jsonObject.has("error_msg")) {
            setErrorDescription(jsonObject.optString("error_msg"));
        }
        HttpHelper.parseSeverError(this);
        parse(jsonObject);
    }

    public String getJSON() {
        return mJSON;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        mErrorDescription = errorDescription;
    }

    public boolean isAvailable() {
        return mErrorCode == 50000;
    }

    /** Back to the state before a request: no code, no text. */
    public void resetState() {
        mErrorCode = -800;
        mErrorDescription = null;
        mJSON = null;
    }

    /** Field-by-field copy; null if cloning fails. */
    public BaseObject cloneShallow() {
        try {
            return (BaseObject) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
