package com.lenovo.lenovoabout.utils;

import com.lenovo.lps.sus.QueryResult;

/**
 * One answer of the update query. resultion is SUCCESS (a newer version, described by the other
 * fields), LATESTVERSION, NOTFOUND or EXCEPTION; query_result is kept for the download.
 */
public class UpdateInfo {
    public String resultion;
    public String VerCode;
    public String VerName;
    public String FileName;
    public String Size;
    public String UpdateDesc;
    public String ForceUpdate;
    public String DownloadURL;
    public QueryResult query_result;

    public UpdateInfo(QueryResult queryResult) {
        query_result = queryResult;
        resultion = queryResult.resultion;
        VerCode = String.valueOf(queryResult.verCode);
        VerName = queryResult.verName;
        FileName = queryResult.fileName;
        Size = String.valueOf(queryResult.newFullPKGSize);
        UpdateDesc = queryResult.updateDesc;
        ForceUpdate = queryResult.forceUpdate ? "Yes" : "No";
        DownloadURL = queryResult.downloadURL;
    }

    /** 0 when the code is missing or not a number. */
    public int getVersionCode() {
        try {
            return Integer.parseInt(VerCode);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getVersionName() {
        return VerName;
    }
}
