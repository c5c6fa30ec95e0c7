/*
 * Holds one category entry (id, category, label) read from a JSON object through the parseFields
 * hook, and prints it as pipe-joined text.
 */
package com.lenovo.music.onlinesource.leserver.entity;

import com.lenovo.music.onlinesource.model.BaseObject2;

import org.json.JSONObject;

public class LeServerCategoryEntity extends BaseObject2 {
    /**
     * The fields start as empty strings, so a default-constructed or never-parsed entity prints
     * "||" rather than nulls.
     */
    private String category = "";
    private String label = "";
    private String id = "";

    public LeServerCategoryEntity() {
    }

    public LeServerCategoryEntity(String category, String id, String label) {
        this.category = category;
        this.id = id;
        this.label = label;
    }

    public String getCategory() {
        return category;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String mLabel) {
        label = mLabel;
    }

    public String getId() {
        return id;
    }

    public void setId(String mId) {
        id = mId;
    }

    @Override
    public String toString() {
        // Example: id "7", category "pop" and label "Pop" give "7|pop|Pop".
        return id + "|" + category + "|" + label;
    }

    @Override
    protected void parseFields(JSONObject json) {
        // A null object keeps the current values; optString without a default yields "" for an
        // absent key.
        if (json != null) {
            category = json.optString("category");
            label = json.optString("label");
            id = json.optString("id");
        }
    }
}
