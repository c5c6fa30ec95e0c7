// Stand-in for the analytics SDK's parameter map (com.lenovo.lps.reaper.sdk.api.ParamMap), which
// no registry serves: the extra key/value pairs of one event.
package com.lenovo.lps.reaper.sdk.api;

import java.util.LinkedHashMap;

public class ParamMap extends LinkedHashMap<String, String> {

    public void putExtra(String key, String value) {
        put(key, value);
    }
}
