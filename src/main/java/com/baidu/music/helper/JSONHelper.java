package com.baidu.music.helper;

import com.baidu.music.model.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses each object of a JSON array into a copy of the given model.
 */
public class JSONHelper<T extends BaseObject> {

    /** Null for a null or empty array. */
    @SuppressWarnings("unchecked")
    public List<T> parseJSONArray(JSONArray jsonArray, T object) {
        if (jsonArray == null || jsonArray.length() == 0 || object == null) {
            return null;
        }
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            if (item == null) {
                continue;
            }
            T copy = (T) object.cloneShallow();
            copy.resetState();
            copy.parse(item.toString());
            list.add(copy);
        }
        return list;
    }
}
