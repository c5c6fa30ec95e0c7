// Stand-in for the update SDK's settings (com.lenovo.lps.sus.SUSSetting), which no registry
// serves. The version list has no patches, so the flag is only kept.
package com.lenovo.lps.sus;

public class SUSSetting {
    static boolean patchUpdateEnabled;

    public static void setPatchUpdateEnableFlag(boolean enable) {
        patchUpdateEnabled = enable;
    }
}
