package com.lenovo.lsf.lenovoid.ui.widget;

/**
 * One country of the address list (res/raw/addresslist_*): its id and its name.
 */
public class LocationInfo {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
