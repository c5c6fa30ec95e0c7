/*
 * Holds one top-list description as three strings, id, content and type, each read with optString
 * so missing keys give empty strings. copy delegates to ModelCopier, and toString leaves out the
 * inherited error fields.
 */
package com.lenovo.music.onlinesource.model;

import org.json.JSONObject;

/**
 *
 * @brief 排行榜描述
 */
public class TopListDescription2 extends BaseObject2 {

    /**编号*/

    public String id;

    /**描述内容*/

    public String content;

    /**类型*/

    public String type;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "TopListDescription [id=" + id + ", content=" + content
                + ", type=" + type + "]";
    }

    @Override
    protected void parseFields(JSONObject obj) {
        id = obj.optString("id");
        content = obj.optString("content");
        type = obj.optString("type");
    }

    @Override
    public BaseObject2 copy() {
        return ModelCopier.copyTag(this);
    }

}
