/*
 * Copies a product's id, name and begin and end times from a flat object. The times stay as the
 * text sent, unparsed, and the size estimate is the name length.
 */
package com.baidu.music.model;

import org.json.JSONObject;

/**
 * One product a user holds (包月): its name and period.
 */
public class FirmProductList extends BaseObject {

    public String productId;
    public String name;
    public String beginTime;
    public String endTime;

    public long calculateMemSize() {
        return name == null ? 0 : name.length();
    }

    @Override
    protected void parse(JSONObject obj) {
        productId = obj.optString("product_id");
        name = obj.optString("name");
        beginTime = obj.optString("begin_time");
        endTime = obj.optString("end_time");
    }
}
