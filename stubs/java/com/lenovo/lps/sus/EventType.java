// Stand-in for the update SDK's event types (com.lenovo.lps.sus.EventType), which no registry
// serves: the events that SUS below reports to its listener.
package com.lenovo.lps.sus;

public enum EventType {
    SUS_QUERY_RESP,
    SUS_DOWNLOADSTART,
    SUS_DOWNLOADPROGRESS,
    SUS_DOWNLOADCOMPLETE,
    SUS_FAIL_DOWNLOAD_EXCEPTION,
    SUS_FAIL_DOWNOLADFOLDER_FOLDER_NOTEXIST,
    SUS_FAIL_INSUFFICIENTSTORAGESPACE,
    SUS_FAIL_NETWORKUNAVAILABLE
}
