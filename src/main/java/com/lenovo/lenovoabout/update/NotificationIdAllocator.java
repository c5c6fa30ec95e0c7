/*
 * Hands out a pair of notification ids per package name from one process-wide instance, starting
 * at 7800. The update notification uses the base id and the download notification uses base plus
 * one. Repeated calls for a package return the same ids.
 */
package com.lenovo.lenovoabout.update;

import java.util.HashMap;

public class NotificationIdAllocator {
    private static NotificationIdAllocator instance = null;
    int nextId = 7800;

    HashMap<String, Integer> idsByPackage = new HashMap<String, Integer>();

    private NotificationIdAllocator() {
    }

    public static NotificationIdAllocator getInstance() {
        if (instance == null) {
            instance = new NotificationIdAllocator();
        }
        return instance;
    }

    public int getNotificationId(String packageName) {
        Integer new_version_id = idsByPackage.get(packageName);
        if (new_version_id == null) {
            new_version_id = nextId;
            idsByPackage.put(packageName, new_version_id);
            // Stepping by two keeps each package's base+1 download id clear of the next package's
            // base. For example, the first package gets 7800/7801 and the second gets 7802/7803.
            nextId += 2;
        }
        return new_version_id;
    }
    
    public int getDownloadNotificationId(String packageName) {
        Integer new_version_id = idsByPackage.get(packageName);
        if (new_version_id == null) {
            new_version_id = nextId;
            idsByPackage.put(packageName, new_version_id);
            nextId += 2;
        }
        return new_version_id + 1;
    }
}
