/*
 * Converts between a list of strings and one separator-delimited string; join followed by split
 * returns the same list when no item is empty or contains the separator.
 */
package com.lenovo.lenovoabout.update.base;

import java.util.ArrayList;
import java.util.List;

public class CollectionHelper {

    public String join(List<String> items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }

    /** Empty parts are dropped, so "" gives an empty list. */
    public List<String> split(String text, String separator) {
        List<String> items = new ArrayList<String>();
        // Pattern.quote makes the separator literal, so "." or "|" splits on that character
        // instead of acting as a regex.
        for (String item : text.split(java.util.regex.Pattern.quote(separator))) {
            if (item.length() > 0) {
                items.add(item);
            }
        }
        return items;
    }
}
