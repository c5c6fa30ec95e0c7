package com.lenovo.lsf.lenovoid.util;

import android.content.Context;

/**
 * Resources by name. getId and getResourceId add the com_lenovo_lsf_ prefix (ids excepted),
 * getIdentifier takes the name as given.
 */
public class ResourceUtil {

    public static int getId(Context context, String type, String name) {
        return ResourceLookup.getPrefixedResId(context, type, name);
    }

    public static int getResourceId(Context context, String type, String name) {
        return ResourceLookup.getPrefixedResId(context, type, name);
    }

    public static int getIdentifier(Context context, String type, String name) {
        return ResourceLookup.getResId(context, type, name);
    }
}
