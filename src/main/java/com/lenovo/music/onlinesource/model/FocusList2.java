/*
 * Holds the focus pictures parsed from the pic array of a JSON object. parseFields replaces the
 * list with what JsonListParser builds from a FocusPic prototype, then removeInvalid drops each
 * picture whose type lies outside 1 to 3. Null entries, if any, are kept. Copies go through
 * ModelCopier.copyFocusList, and reset resets each picture before emptying the list.
 */
package com.lenovo.music.onlinesource.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.lenovo.music.onlinesource.parser.JsonListParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FocusList: list of focus pictures.
 * 
 */
public class FocusList2 extends BaseObject2 {

    /**
     * Stored.
     */
    public List<FocusPic> items = new ArrayList<FocusPic>();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * addItem.
     * 
     * @param item pic.
     */
    public void addItem(FocusPic item) {
        // items starts as an empty list, but setItems can store null, so the list is recreated
        // here before appending.
        if (items == null) {
            items = new ArrayList<FocusPic>();
        }

        items.add(item);
    }

    /**
     * setItems.
     * 
     * @param items all.
     */
    public void setItems(List<FocusPic> items) {
        this.items = items;
    }

    /**
     * getItems.
     * 
     * @return all.
     */
    public List<FocusPic> getItems() {
        return items;
    }

    /**
     * getItemCount.
     * 
     * @return count.
     */
    public int getItemCount() {
        // A null list, which setItems allows, counts as zero items.
        return null == items ? 0 : items.size();
    }

    @Override
    protected void parseFields(JSONObject jsonObj) {
        JSONArray array = jsonObj.optJSONArray("pic");
        List<FocusPic> items = new JsonListParser<FocusPic>().parseList(array, new FocusPic());
        setItems(items);

        removeInvalid();
    }

    /**
     * Walks with an explicit iterator so entries can be removed during the walk without a
     * ConcurrentModificationException. A picture with a missing type key gets 0 from optInt and is
     * removed; types 1, 2 and 3 stay.
     */
    private void removeInvalid() {
        if (null == items) {
            return;
        }

        Iterator<FocusPic> iter = items.iterator();
        while (iter.hasNext()) {
            FocusPic item = iter.next();
            if (item != null && !item.isValid()) {
                iter.remove();
            }
        }
    }

    @Override
    public String toString() {
        return "TopicList [mErrorCode=" + errorCode
                + ", mErrorDescription=" + errorDescription + ", mItems="
                + items + "]";
    }

    @Override
    public BaseObject2 copy() {
        return ModelCopier.copyFocusList(this);
    }

    @Override
    public void reset() {
        if (items != null && items.size() > 0) {
            for (FocusPic focusPic : items) {
                focusPic.reset();
            }
            items.clear();
        }
        super.reset();
    }
}
