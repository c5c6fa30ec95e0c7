// Stand-in for the update SDK's listener (com.lenovo.lps.sus.SUSListener), which no registry
// serves. data is a QueryResult for SUS_QUERY_RESP and a Bundle ("rate", "filesize") for
// SUS_DOWNLOADPROGRESS.
package com.lenovo.lps.sus;

public interface SUSListener {
    void onUpdateNotification(EventType eventType, String param, Object data, long extra);
}
