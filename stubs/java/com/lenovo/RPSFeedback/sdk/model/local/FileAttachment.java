// Stand-in for the feedback SDK's attachment (com.lenovo.RPSFeedback.sdk.model.local.FileAttachment),
// which no registry serves: a local file sent with a topic, tagged as a log or a picture.
package com.lenovo.RPSFeedback.sdk.model.local;

public class FileAttachment {
    public enum FileType {
        LOG, PIC
    }

    private String filePath;
    private FileType type;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public FileType getType() {
        return type;
    }

    public void setType(FileType type) {
        this.type = type;
    }
}
