/*
 * Parses the product array into Product entries, reading it from "result" when that object exists.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品列表: result.product (or "product" at the top).
 */
public class ProductList extends BaseObject {

    private List<Product> mItems;

    public List<Product> getItems() {
        return mItems;
    }

    public long calculateMemSize() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    protected void parse(JSONObject obj) {
        JSONObject result = obj.optJSONObject("result");
        // When "result" is an object, the top-level "product" is ignored even if "result" lacks
        // one.
        JSONArray array = result != null ? result.optJSONArray("product") : obj.optJSONArray("product");
        mItems = new JSONHelper<Product>().parseJSONArray(array, new Product());
    }
}
