/*
 * Maps list positions to section letters and back for a fast-scroll index, using parallel arrays
 * of letters and start positions. Null arrays become empty ones. The starts must ascend for the
 * scan in getSectionForPosition to give the right section.
 */
package com.lenovo.music.activity;

import android.widget.SectionIndexer;

import java.util.Map;

/**
 * Section index over a sorted list: section i (letter letters[i]) starts at positions[i].
 */
public class MusicSectionIndexer implements SectionIndexer {

    private final int[] positions;
    private final String[] letters;

    public MusicSectionIndexer(int[] positions, String[] letters) {
        this.positions = positions == null ? new int[0] : positions;
        this.letters = letters == null ? new String[0] : letters;
    }

    /** Start positions given by letter. */
    public MusicSectionIndexer(Map<String, Integer> index, String[] letters) {
        this.letters = letters == null ? new String[0] : letters;
        this.positions = new int[this.letters.length];
        for (int i = 0; i < this.letters.length; i++) {
            Integer p = index == null ? null : index.get(this.letters[i]);
            // A letter missing from the map takes the previous letter's start, or 0 for the first:
            // letters A,B,C with A=0 and C=5 give starts 0,0,5.
            this.positions[i] = p == null ? (i > 0 ? positions[i - 1] : 0) : p;
        }
    }

    @Override
    public Object[] getSections() {
        return letters;
    }

    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || positions.length == 0) {
            return -1;
        }
        // A section past the end maps to the last start; a negative section or an empty index
        // gives -1.
        return positions[Math.min(section, positions.length - 1)];
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        for (int i = 0; i < positions.length && i < letters.length; i++) {
            // Keeps the last section whose start is at or before the position: starts 0,3,7 and
            // position 5 give section 1, and a position before every start gives 0.
            if (positions[i] <= position) {
                section = i;
            } else {
                break;
            }
        }
        return section;
    }
}
