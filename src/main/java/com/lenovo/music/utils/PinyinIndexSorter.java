/*
 * Orders songs or artist groups by a phonetic sort key of the artist name and builds letter
 * sections for an index bar. sortSongs and sortArtists clear the shared sortedEntries list, wrap
 * each name in a SortEntry that remembers its input position, and binary-insert it through
 * comparator, which fills each entry's per-character keys on demand via toSortKey. buildSections
 * then reads the first key of each sorted entry to map every header letter to its first row and
 * fills sectionTitles. sectionIndex and sectionTitles hold the result of the latest sort call, so
 * getSectionIndex and getSections are meaningful only after one.
 */
package com.lenovo.music.utils;

import android.content.Context;
import android.provider.ContactsContract.FullNameStyle;
import android.text.TextUtils;

import com.lenovo.music.R;
import com.lenovo.music.onlinesource.model.ArtistList2;
import com.lenovo.music.onlinesource.leserver.entity.LeServerSongEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class PinyinIndexSorter{
	
	/**
	 * Holds one name to sort, the index of its item in the caller's list, and the sort keys
	 * computed so far, one per character position of the title; a part at index i exists only once
	 * some comparison has reached position i.
	 */
	public class SortEntry implements Comparable{
        private String title = "";
        public ArrayList<String> pinyinParts = null;
        public int order;

        /**
         * A null title becomes the empty string, and title is assigned nowhere else, so getTitle
         * never returns null.
         */
        public SortEntry(String title, int order){
        	if (title != null)
        		this.title = title;
        	this.order = order;
        }
        
        public String getTitle(){
        	return title;
        }
        
        /**
         * Returns null both before any part exists and for an index past the parts computed so
         * far; the comparator reads that null as "not yet computed".
         */
        public String getPinyinPart(int nPyIndex){
        	if (pinyinParts != null && nPyIndex < pinyinParts.size())
        		return pinyinParts.get(nPyIndex);
        	return null;
        }
        
        public void addPinyin(String sPy){
        	if (pinyinParts == null)
        		pinyinParts = new ArrayList<String>();
        	pinyinParts.add(sPy);
        }
        /**
         * Plain String order on the raw title, reached through compareTo; insertEntry orders
         * entries through comparator instead.
         */
        public int compareTitle(SortEntry another) {
            if (title == null) {
                throw new IllegalArgumentException();
            }
            return title.compareTo(another.getTitle());
        }

		public int compareTo(Object arg0) {
			return compareTitle((SortEntry)arg0);
		}
	};
	
	/**
	 * Inserts item into list, which must already be in comparator order, by binary search. Example
	 * with titles A and C in the list and new title B: m=0 gives comp>0 so lo=1; m=1 gives comp<0
	 * so hi=0; now lo>hi with comp<0, so B goes in at index 1.
	 */
	private void insertEntry(SortEntry item, List<SortEntry> list, int idxPosition)
    {
        int lo = 0, hi = list.size() - 1;
        int m, comp;
        SortEntry temp;
        
        if (item == null)
        	return;
        
        String text = item.getTitle();
        // Empty titles skip the search, get an empty part 0 and are appended; later named entries
        // compare before them, so they stay at the end.
        if (TextUtils.isEmpty(text)){
        	item.addPinyin("");
        	list.add(item);
        	return;
        }
    
        // binary search for the insertion point in the already sorted list
        while(hi >= 0 && lo <= hi) {
        	try {
        		// hi only drops below lo inside the body, where the lo>hi check returns at once,
        		// so the loop falls through to the code after it only when the list started empty.
        		m=(hi+lo)/2;
	            temp=list.get(m);
	            // compareEntries returns only -1, 1 or a nonzero String difference, so a new entry
	            // whose title equals existing ones is placed before all of them.
	            comp = comparator.compare(item, temp);
	            if(comp > 0)
	            {
	                lo=m+1;
	            } else if(comp < 0)
	            {
	               hi=m-1;
	            } else
	            {
	                list.add(m, item);
	                return;
	            }
	            if( lo > hi)
	            {
	                // After a final step to the right the item belongs just after m; after a step
	                // to the left it takes index m and shifts the old entry right.
	                if(comp > 0)
	                {
	                    // m is the last index only when the item sorts after every entry, so it is
	                    // appended.
	                    if(m >= list.size()-1)
	                    {
	                        list.add(item);
	                    } else
	                    {
	                        list.add((m+1), item);
	                    }
	                } else
	                {
	                    list.add(m, item);
	                }
	                return;
	            }
        	}catch(ArrayIndexOutOfBoundsException e){
        		LogHelper.error("SortDebug", "***********ArrayIndexOutOfBoundsException************");
        		e.printStackTrace();
        	}catch(Exception e){
        		LogHelper.error("SortDebug", "***********Exception************");
        		e.printStackTrace();
        	}
        }
        // empty list: the entry only needs its header sort key
        String firstChar = item.getTitle().substring(0, 1);
    	// Part 0 uses the header form so that buildSections can read a section letter from every
    	// entry, including the first one inserted.
    	item.addPinyin(toSortKey(firstChar, true));
    	list.add(item);
    }
	
	/**
	 * Falls back to the unknown-artist string for an empty artist, then returns a new list of the
	 * same song objects in sorted order; musicList itself keeps its order.
	 */
	public List<LeServerSongEntity> sortSongs(List<LeServerSongEntity> musicList, Context mContext)
    {
		sortedEntries.clear();
        for(int i = 0; i < musicList.size(); i++) {
        	LeServerSongEntity music= musicList.get(i);
        	String s = TextUtils.isEmpty(music.getArtist())?mContext.getString(R.string.unknown_artist_name):music.getArtist();
        	SortEntry sortEntry = new SortEntry(s, i);
        	insertEntry(sortEntry, sortedEntries, i);
            
        }
        buildSections();
        return buildSortedSongs(musicList);
    }
	
	/**
	 * Each order value is an index into the list given to sortSongs, so that same list must be
	 * passed here.
	 */
	private List<LeServerSongEntity> buildSortedSongs(List<LeServerSongEntity> musicList2) {
		List<LeServerSongEntity> musicList = new ArrayList<LeServerSongEntity>();
		for(int j = 0; j < sortedEntries.size(); j++){
        	musicList.add(musicList2.get(sortedEntries.get(j).order));
        }
        return musicList;
    }

	/**
	 * Shared by both sort methods and cleared at the start of each; sortArtists returns this very
	 * list, so a later sort call empties and refills the list its caller holds.
	 */
	ArrayList<SortEntry> sortedEntries = new ArrayList<SortEntry>();
	/**
	 * Maps each section letter to the index of its first entry in sortedEntries.
	 */
	HashMap<String, Integer> sectionIndex = new HashMap<String, Integer>();
    /**
     * Sorted in ascending String order; '{' comes after 'Z' in character order, so the section for
     * names without a leading letter is last.
     */
    public String[] sectionTitles;
    
    Comparator<SortEntry> comparator = new Comparator<SortEntry>() {

		public int compare(SortEntry arg0, SortEntry arg1) {
	    	return compareEntries(arg0, arg1);
	    }
		
		// pinyin parts are computed lazily, then compared part by part
		public int compareEntries(SortEntry leftItem, SortEntry rightItem){
	    	String lPy, rPy;
	    	String fLetter1, fLetter2;
	    	int i = 0;
	    	do{
	    		lPy = leftItem.getPinyinPart(i);
	    		rPy = rightItem.getPinyinPart(i);
	    		// When a title has run out, the left one is checked first and returns -1, so a
	    		// shorter or equal left title sorts first. Characters equal ignoring case share
	    		// one key, so 'a' and 'A' tie at this position.
	    		if (lPy == null && rPy == null){
	    			if (i >= leftItem.getTitle().length())
	    				return -1;
	    			fLetter1 = leftItem.getTitle().substring(i, i+1);
	    			if (i >= rightItem.getTitle().length())
	    				return 1;
	    			fLetter2 = rightItem.getTitle().substring(i, i+1);
	    			if (fLetter2.equalsIgnoreCase(fLetter1)){
	    				// Only position 0 carries the header-letter prefix, which makes the
	    				// section letter the most significant part of the key.
	    				String lr = toSortKey(fLetter1, (i == 0)?true:false);
	    				leftItem.addPinyin(lr);
	    				rightItem.addPinyin(lr);
	    			}else{
	    				leftItem.addPinyin(toSortKey(fLetter1, (i == 0)?true:false));
	    				rightItem.addPinyin(toSortKey(fLetter2, (i == 0)?true:false));
	    			}
	    		}else if (lPy == null){
	    			if (i >= leftItem.getTitle().length())
	    				return -1;
	    			fLetter1 = leftItem.getTitle().substring(i, i+1);
	    			// The right entry already holds part i. Only an empty title holds a part
	    			// beyond its length, and such entries sort last.
	    			if (i >= rightItem.getTitle().length())
	    				return -1;
	    			fLetter2 = rightItem.getTitle().substring(i, i+1);
	    			if (fLetter2.equalsIgnoreCase(fLetter1))
	    				leftItem.addPinyin(rightItem.getPinyinPart(i));
	    			else
	    				leftItem.addPinyin(toSortKey(fLetter1, (i == 0)?true:false));
	    		}else if (rPy == null){
	    			if (i >= rightItem.getTitle().length())
	    				return 1;
	    			fLetter2 = rightItem.getTitle().substring(i, i+1);
	    			fLetter1 = leftItem.getTitle().substring(i, i+1);
	    			if (fLetter2.equalsIgnoreCase(fLetter1))
	    				rightItem.addPinyin(leftItem.getPinyinPart(i));
	    			else
	    				rightItem.addPinyin(toSortKey(fLetter2, (i == 0)?true:false));
	    		}else{
	    			// Both parts are ready: case-sensitive String order decides, and only on a
	    			// match does the walk move to the next position; the loop leaves only through
	    			// a return.
	    			int nRet = lPy.compareTo(rPy);
	    			if (nRet != 0)
	    				return nRet;
	    			i++;
	    		}
	    	}while(true);
	    }

	};

	/**
	 * Sorts groups by the name of the first artist in each, so each ArtistList2 must hold at least
	 * one artist. A null or empty name becomes an empty title and ends up last, with no
	 * unknown-artist fallback.
	 */
	public ArrayList<SortEntry> sortArtists(List<ArtistList2> artistlistList, Context context) {
		sortedEntries.clear();
		for(int i = 0; i < artistlistList.size(); i++) {
        	String letter = artistlistList.get(i).getArtists().get(0).name;
        	SortEntry sortEntry = new SortEntry(letter, i);
        	insertEntry(sortEntry, sortedEntries, i);
        }
		buildSections();
		return sortedEntries;
	}
	
	private void buildSections(){
    	// An empty result returns before clearing, so sectionIndex and sectionTitles keep the
    	// values from the previous sort.
    	if (sortedEntries == null || sortedEntries.size() <= 0) return;
    	sectionIndex.clear();
    	String sortKey;
    	int size = sortedEntries.size();
        for(int i = 0; i < size; i++) {
            // Part 0 starts with an uppercase letter or '{', so headerLetter returns that letter;
            // an empty-title entry has an empty part 0 and falls under '{'. Scanning in sorted
            // order keeps the first index per letter, e.g. keys A, A, B give A to 0 and B to 2.
            sortKey = sortedEntries.get(i).getPinyinPart(0);
            String alpha = headerLetter(sortKey, true);
	        if (!sectionIndex.containsKey(alpha))
                sectionIndex.put(alpha, i);
        }
        Set<String> sectionLetters = sectionIndex.keySet();
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        Collections.sort(sectionList);
        sectionTitles = new String[sectionList.size()];
        sectionList.toArray(sectionTitles);
    }
	
	public HashMap<String, Integer> getSectionIndex(){
		return sectionIndex;
	}
	
	public String[] getSections(){
		return sectionTitles;
	}
	
	
	private String toSortKey(String source, boolean bHeaderLetter) {
        return toSortKeyWithHeader(source, bHeaderLetter);
    }
    
	/**
	 * PinyinMode picks a name style for the text, UNDEFINED and CJK are narrowed by resolveStyle,
	 * and NameConverter produces the key. With addHeader, the uppercase first letter of that key
	 * is put in front, or '{' when it has none, so such names sort after A to Z.
	 */
	private String toSortKeyWithHeader(String srcString, boolean addHeader){
    	 int nMode = PinyinMode.getInstance().detectStyle(srcString);
		 if (nMode == FullNameStyle.UNDEFINED || nMode == FullNameStyle.CJK)
			 nMode = PinyinMode.getInstance().resolveStyle(nMode);
	     String translateString = NameConverter.getInstance().convert(srcString, nMode);
	     if (addHeader){ 
	         String alphaString = headerLetter(translateString, false);
	         if (alphaString == null || alphaString.compareToIgnoreCase("#") == 0)
	         	alphaString = "{";
	         translateString = alphaString + translateString;
	     }
	     return translateString;
	}
    
    /**
     * Returns the uppercase first letter of the trimmed text when it is an ASCII letter;
     * otherwise, and for null or blank text, '#' or, with bReturnUnknownIndex, '{'. For example
     * "bo" gives "B", and "3" gives "#" or "{".
     */
    private String headerLetter(String translateString, boolean bReturnUnknownIndex){
    	 String temp;
         if(translateString == null) {
         	if (bReturnUnknownIndex == false)
         		temp = "#";
         	else
         		temp = "{";
         } else if(translateString.trim().length() == 0) {
             if (bReturnUnknownIndex == false)
         		temp = "#";
         	else
         		temp = "{";
         } else {
         	char cFirst = translateString.trim().substring(0, 1).charAt(0);
         	Pattern pattern = Pattern.compile("^[A-Za-z]+$");
         	if(pattern.matcher(cFirst + "").matches()){
         		temp = ((cFirst + "")).toUpperCase();
         	}else{
         		if (bReturnUnknownIndex == false)
             		temp = "#";
             	else
             		temp = "{";
         	}
         }
         return temp;
    }
}
