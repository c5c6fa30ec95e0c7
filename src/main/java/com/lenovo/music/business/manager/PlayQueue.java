/*
 * Holds the app's play list as a lazily created singleton: a linked list of Music2 entries plus a
 * current position index. Callers either replace the whole list or add single entries. The
 * current-entry getters read the entry at the position and return null (or -1 for the id) when the
 * position falls outside the list. add() detects duplicates by comparing songId strings, while
 * setQueueWithCurrent locates the current entry with List.indexOf.
 */
package com.lenovo.music.business.manager;

import java.util.LinkedList;
import java.util.List;

import com.lenovo.music.onlinesource.model.Music2;

public class PlayQueue {
	private static PlayQueue instance = null;
	private int position = -1;
	private List<Music2> list = new LinkedList<Music2>();

	private PlayQueue() {

	}
	public static PlayQueue getInstance() {
		if (instance == null) {
			instance = new PlayQueue();
		}
		return instance;
	}
	
	/**
	 * No range check is done here; getCurrent returns null for any position outside 0..size-1.
	 */
	public void setPosition(int position) {
		this.position = position;
	}
	public Music2 getCurrent() {
		Music2 entry = null;
		if (list != null && !list.isEmpty() && position >= 0 && position < list.size()) {
			entry = list.get(position);
		}
		return entry;
	}
	
	public Music2 getLast() {
		Music2 entry = null;
		if (list != null && !list.isEmpty()) {
			entry = list.get(list.size() - 1);
		}
		return entry;
	}
	
	public int size() {
		return list == null ? 0 : list.size();
	}
	
	public int getPosition() {
		return position;
	}
	
	/**
	 * The position is found in playList by equals() before the list is replaced. If current is
	 * absent, or playList is null or empty, the old entries stay and only the position becomes -1,
	 * so getCurrent then returns null.
	 */
	public void setQueueWithCurrent(List<Music2> playList, Music2 current) {
		if (playList != null && !playList.isEmpty() && playList.contains(current)) {
			int index = playList.indexOf(current);
			setPosition(index);
			
			replaceQueue(playList);
		} else {
			setPosition(-1);
		}
	}
	/**
	 * Compares songId strings, not Music2 equality, and returns the first match or -1.
	 */
	public int indexOf(Music2 musicEntry) {
		int size = list.size();
		for(int i = 0; i < size; i ++) {
			Music2 entry = list.get(i);
			if (entry.songId.equals(musicEntry.songId)) {
				return i;
			}
		}
		return -1;
	}
	public void add(Music2 entry, boolean isForce) {
		if (entry == null) {
			return;
		}
		int index = indexOf(entry);
		if (index == -1) {
			list.add(entry);
		}
		// A duplicate is not appended but can still become current. For example, with list [A,B],
		// add(B, true) finds index 1 and sets position to 1. add(C, false) appends C and leaves
		// the position alone, unless C is now the only entry, in which case the position becomes
		// 0.
		if (isForce || list.size() == 1) {
			position = (index == -1 ? list.size() - 1 : index);
		}
	}
	public void setIndex(int index) {
		position = index;
	}
	public long getCurrentId() {
		Music2 entry = this.getCurrent();
		// Long.parseLong throws NumberFormatException if songId is not a decimal long.
		return entry != null ? Long.parseLong(entry.songId) : -1;
	}
	public String getCurrentTitle() {
		Music2 entry = this.getCurrent();
		return entry != null ? entry.title : null;
	}
	public String getCurrentArtist() {
		Music2 entry = getCurrent();
		return entry != null ? entry.artist : null;
	}
	public String getCurrentAlbum() {
		Music2 entry = getCurrent();
		return entry != null ? entry.albumTitle : null;
	}
	
	public void replaceQueue(List<Music2> playList) {
		if(playList==null||playList.isEmpty()){
			return;
		}
		// The old entries are reset before being dropped. A null or empty playList returns early
		// and leaves both the queue and its entries untouched. The position is never changed here.
		for(Music2 m:list){
			m.reset();
		}
		list.clear();
		list.addAll(playList);
		
	}
	public void clear() {
		if (list != null) {
			for(Music2 m:list){
				m.reset();
			}
			list.clear();
		}
	}
	
}
