// Stand-in for the update SDK's query answer (com.lenovo.lps.sus.QueryResult), which no registry
// serves. resultion: SUCCESS (a newer version, described by the other fields), LATESTVERSION,
// NOTFOUND or EXCEPTION.
package com.lenovo.lps.sus;

public class QueryResult {
    public String resultion;
    public String packageName;
    public int verCode;
    public String verName;
    public String fileName;
    public String downloadURL;
    public String updateDesc;
    public boolean forceUpdate;
    public long newFullPKGSize;
    /** Bytes to download: the full package, as the list holds no patches. */
    public long downloadPKGRealSize;
    public boolean bPatchUpdateEnableFlag;
}
