/*
 * Parses a VIP product response. Under success code 50000, the product array in result becomes a
 * list of FirmProductList items; under any other code, result is kept as text. calculateMemSize
 * adds up the items' own estimates.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipProduct extends BaseObject {
    private List<FirmProductList> mItems;
    private String mResult;

    private void setItems(List<FirmProductList> list) {
        this.mItems = list;
    }

    public List<FirmProductList> getItems() {
        return mItems;
    }

    public String getResult() {
        return mResult;
    }

    /**
     * Skips null items, and a null or empty list gives 0.
     */
    public long calculateMemSize() {
        long lRet = 0;
        if (!CollectionUtils.isEmpty(mItems)) {
            for (FirmProductList music : mItems) {
                if (music != null) {
                    lRet += music.calculateMemSize();
                }
            }
        }
        return lRet;
    }

    @Override
    protected void parse(JSONObject jsonObj) {
        // 50000: request succeeded, the result carries the product list
        if (getErrorCode() == 50000) {
            try {
                JSONObject result = jsonObj.getJSONObject("result");
                // optJSONArray gives null when product is missing or not an array, and
                // parseJSONArray receives that value as it is.
                JSONArray array = result.optJSONArray("product");
                JSONHelper<FirmProductList> j = new JSONHelper<FirmProductList>();
                List<FirmProductList> list = j.parseJSONArray(array,
                        new FirmProductList());
                setItems(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // If result is missing, getString throws; the exception is only printed, so
                // mResult keeps its earlier value.
                mResult = jsonObj.getString("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
