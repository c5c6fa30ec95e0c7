/*
 * Copies a product's id, name, month and price from a flat object, all as text. A missing key
 * becomes an empty string, and the size estimate is the name length.
 */
package com.baidu.music.model;

import org.json.JSONObject;

/**
 * 付费产品: a VIP product that is bought by months.
 */
public class Product extends BaseObject {

    public String id;
    public String name;
    public String month;
    public String price;

    public long calculateMemSize() {
        return name == null ? 0 : name.length();
    }

    @Override
    protected void parse(JSONObject obj) {
        id = obj.optString("product_id");
        name = obj.optString("name");
        month = obj.optString("month");
        price = obj.optString("price");
    }
}
