/*
 * Serializable holder for one feedback image, carrying a local path, a remote url and an index.
 */
package com.lenovo.feedback.packet;

import java.io.Serializable;

public class ImageInfo implements Serializable {

    private static final long serialVersionUID = 3412074340153687565L;

    public String path;
    public String url;

    public int index = 0;

    public ImageInfo() {
    }

    public ImageInfo(String url) {
        this.url = url;
    }

}
