/*
 * Base class for the JSON-backed models: it holds an error code and message, drives parsing and
 * implements CachedObject. parseJson checks the text, keeps it in a weak reference and reads
 * error_code and error_msg. It then lets JsonListParser.normalizeErrorCode adjust the code, and
 * only after that calls the subclass's parseFields. getData returns the kept JSON, and isCacheable
 * is true only when the object succeeded and that JSON is still reachable. withData parses stored
 * text back into this same instance.
 */
package com.lenovo.music.onlinesource.model;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.lenovo.music.onlinesource.util.StringUtils;
import com.lenovo.music.onlinesource.cache2.CachedObject;
import com.lenovo.music.onlinesource.parser.JsonListParser;

public abstract class BaseObject2 implements CachedObject, Serializable, Cloneable {

    /**
     * -800 is both the starting value and the value reset restores, and isSuccess is true only for
     * 50000.
     */
    protected int errorCode = -800;

    protected String errorDescription;

    protected abstract void parseFields(JSONObject jsonObj);

    /**
     * Transient and weak, so the raw JSON is never serialized and may be collected at any time.
     * getCachedJson then returns null, and isCacheable becomes false.
     */
    private transient WeakReference<String> cachedJson;

    @Override
    public CachedObject withData(String data) {
        return parseData(data);
    }
    /*
     * (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public void setCachedJson(String json) {
        cachedJson = new WeakReference<String>(json);
    }

    /**
     * @return the errorCode
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @param errorCode the errorCode to set
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return (this.errorCode == 50000);
    }

    /**
     * @return the errorDescription
     */
    public String getErrorDescription() {
        return errorDescription;
    }
    /**
     * @param errorDescription the errorDescription to set
     */
    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getCachedJson() {
        return (cachedJson != null) ? cachedJson.get() : null;
    }

    public final void parseJson(String json) {
        // Blank or unparsable input sets -902 and returns before the JSON is kept and before
        // parseFields runs, so the subclass fields are left untouched.
        if (StringUtils.isBlank(json)) {
            this.setErrorCode(-902);
            return;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            this.setErrorCode(-902);
            return;
        }
        // Stored before parseFields runs, so a subclass can already read getCachedJson while it
        // parses.
        this.cachedJson = new WeakReference<String>(json);
        
        // When error_code is absent, the current code stays as it is (for example -800 on a fresh
        // object) before normalizeErrorCode sees it.
        if (jsonObject.has("error_code")) {
            int code = jsonObject.optInt("error_code");
            setErrorCode(code);
        }

        if (jsonObject.has("error_msg")) {
            setErrorDescription(jsonObject.optString("error_msg"));
        }
        JsonListParser.normalizeErrorCode(this);
        if (jsonObject != null) {
            this.parseFields(jsonObject);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "BaseObject [mErrorCode=" + errorCode + ", mErrorDescription="
                + errorDescription + "]";
    }

    @Override
    public String getData() {
        return getCachedJson();
    }

    /**
     * Parses into this instance and returns it, so withData reuses the receiver instead of
     * creating a new object.
     */
    public BaseObject2 parseData(String data) {
        parseJson(data);
        return this;
    }

    @Override
    public boolean isCacheable() {
        return isSuccess() && !StringUtils.isBlank(getCachedJson());
    }

    public BaseObject2 copy() {
        return this.cloneShallow();
    }

    /**
     * Object.clone copies field references, so lists and strings are shared with the original. If
     * cloning fails, the exception is printed and null is returned.
     */
    public BaseObject2 cloneShallow() {
        BaseObject2 obj = null;
        try {
            obj = (BaseObject2) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return obj;
    }

    public void reset() {
        this.setErrorCode(-800);
    }
    
	/**
	 * Usable data: present and successful.
	 */
	public static boolean isEffective(BaseObject2 mBaseObject) {
		return checkSuccess(mBaseObject);
	}

	public static boolean checkSuccess(BaseObject2 mBaseObject) {
		return (mBaseObject != null) && mBaseObject.isSuccess();
	}
	
	/**
	 * Null entries are skipped, and the list is cleared afterwards, so the caller's list ends up
	 * empty.
	 */
	public static void resetAll(List<BaseObject2> mBaseObjects) {
		if (mBaseObjects != null && mBaseObjects.size() > 0) {
			for (int t = 0; t < mBaseObjects.size(); t++) {
				if(mBaseObjects.get(t) != null)
					mBaseObjects.get(t).reset();
			}

			mBaseObjects.clear();
		}
	}
}
