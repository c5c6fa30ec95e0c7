/*
 * Copies an id, a text and a type from a flat object as strings; the size estimate is the text
 * length.
 */
package com.baidu.music.model;

import org.json.JSONObject;

/**
 * 榜单描述.
 */
public class TopListDescription extends BaseObject {

    public String id;
    public String content;
    public String type;

    public long calculateMemSize() {
        return content == null ? 0 : content.length();
    }

    @Override
    protected void parse(JSONObject obj) {
        id = obj.optString("id");
        content = obj.optString("content");
        type = obj.optString("type");
    }
}
