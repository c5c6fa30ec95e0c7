// Stand-in for the feedback SDK's file list of a message (com.lenovo.RPSFeedback.sdk.model.local),
// which no registry serves: the types (FileAttachment.FileType) and urls of the stored files, by
// index.
package com.lenovo.RPSFeedback.sdk.model.local;

import java.util.ArrayList;
import java.util.List;

public class MessageFile {
    final ArrayList<FileAttachment.FileType> dataType = new ArrayList<FileAttachment.FileType>();
    final ArrayList<String> url = new ArrayList<String>();

    @SuppressWarnings("rawtypes")
    public List getDataType() { return dataType; }

    @SuppressWarnings("rawtypes")
    public List getUrl() { return url; }
}
