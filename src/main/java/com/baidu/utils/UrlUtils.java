/*
 * Splits a url at '?' and '#' and decodes each key=value pair of the query and then the fragment
 * into one Bundle. Because the fragment is decoded second, its value wins when both hold the same
 * key.
 */
package com.baidu.utils;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Reads the parameters of a redirect url (its query and its fragment) into a Bundle.
 */
public class UrlUtils {

    public static Bundle parseUrl(String url) {
        Bundle values = new Bundle();
        if (StringUtils.isBlank(url)) {
            return values;
        }
        int q = url.indexOf('?');
        int h = url.indexOf('#');
        // The query stops at '#' only when the '#' comes after the '?': "a?x=1#y=2" gives query
        // "x=1" and fragment "y=2".
        if (q >= 0) {
            decode(h > q ? url.substring(q + 1, h) : url.substring(q + 1), values);
        }
        if (h >= 0) {
            decode(url.substring(h + 1), values);
        }
        return values;
    }

    private static void decode(String query, Bundle values) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // A pair with no '=' or with an empty key ("=v") is skipped, while "k=" stores k with
            // an empty value.
            if (eq <= 0) {
                continue;
            }
            try {
                values.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
