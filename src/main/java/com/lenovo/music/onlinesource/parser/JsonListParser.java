/*
 * Turns a JSON array into a list of model objects by parsing each element into a copy of a sample
 * object. normalizeErrorCode works apart from parsing and rewrites a model's error code in place.
 */
package com.lenovo.music.onlinesource.parser;

import com.lenovo.music.onlinesource.model.BaseObject2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonListParser<T extends BaseObject2> {
    
    public List<T> parseList(JSONArray jsonArray, T object) {
        List<T> list = null;
        // Null or empty input returns null rather than an empty list, so callers must check for
        // null.
        if ((jsonArray == null) || (jsonArray.length() == 0)) {
            return null;
        }

        list = new ArrayList<T>();
        int length = jsonArray.length();
        // the sample object takes the first entry, later entries get a fresh clone of it as it was before parsing
        BaseObject2 item = object;
        final BaseObject2 blank = object.cloneShallow();
        for (int i = 0; i < length; i++) {
            final JSONObject jsonObject = jsonArray.optJSONObject(i);
            // An element that is not an object skips parsing, but the current item is still added
            // unparsed, so list positions stay aligned with the array.
            if (jsonObject != null) {
                item.parseJson(jsonObject.toString());
            }
            if (item != null) {
                list.add((T) item);
            }
            // If cloneShallow returns null, the remaining items are null and are left out of the
            // list.
            item = (blank != null) ? blank.cloneShallow() : null;
        }
        return list;
    }

    // maps the service's error codes to the app's own codes
    public static void normalizeErrorCode(final BaseObject2 item) {
        if (item == null)
            return;
        // For example, 22903 becomes -903 and 22331 becomes 22001; any code not listed keeps its
        // value.
        switch (item.getErrorCode()) {
            case -800:
            case 22000:
                item.setErrorCode(50000);
                break;
            case 22005:
                item.setErrorCode(-904);
                break;
            case 100:
            case 101:
            case 102:
            case 104:
            case 110:
            case 111:
            case 112:
                item.setErrorCode(-905);
                break;
            case 22900:
            case 22901:
            case 22902:
            case 22903:
            case 22904:
                item.setErrorCode(-903);
                break;
            case 22905:
                item.setErrorCode(-906);
                break;
            case 22331:
                item.setErrorCode(22001);
                break;
            default:
                break;
        }
    }

}
