package com.lenovo.music.plugin.adsorbable;

/**
 * Adapter of an AdsorbableListView whose rows may hold sub items.
 */
public interface AdsorbableAdapter {

    /**
     * For a list position: {0, row} when it is a row itself, {1, row, sub item} when it is a sub
     * item of a row.
     */
    int[] getPositionInfo(int position);
}
