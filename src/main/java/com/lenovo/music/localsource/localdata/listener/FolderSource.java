/*
 * Read access to the folder list and to one folder's tracks, keyed by path.
 */
package com.lenovo.music.localsource.localdata.listener;

import com.lenovo.music.localsource.localdata.entity.FolderList;
import com.lenovo.music.localsource.localdata.entity.MusicList2;

public interface FolderSource extends DataSource {

	public FolderList getFolders();

	public MusicList2 getFolder(String path);
	
	/**
	 * Receives the whole folder list or one folder's tracks when either changes.
	 */
	public interface FolderListener extends DataSource.Listener {
		public void onFoldersChanged(FolderList result);

		public void onFolderChanged(MusicList2 result);
	}
}
