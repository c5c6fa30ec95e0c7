/*
 * Directory helpers for FileSystemManager: one lists the visible subfolders of a path, the other
 * creates a folder tree and returns a status code.
 */
package com.lenovo.music.ui.phone.file;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileOperations {

	/**
	 * Returns null rather than an empty list for a null or empty path, a path with no entries, or
	 * one whose entries are all files or names starting with a dot; names come in listFiles order.
	 */
	public List<String> listFolders(String folder) {
		
		List<String> list = null;
		if (folder == null || folder.isEmpty()) {
			return list;
		}
		
		File file = new File(folder);
		
		FileSystemManager.log(null, "FSOpBase.listFolders: path=" + folder);
		if (file.exists() || file.isDirectory()) {			
			// listFiles returns null for a non-directory, which the null check below handles.
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				list = new ArrayList<String>();
				for (File f : files) {
					if (f.isDirectory() && !f.getName().startsWith(".")) {
						list.add(f.getName());
					}
				}
				if (list.size() <= 0) {
					list = null;
				}
			}
		}
		
		if (list != null) {
			FileSystemManager.log(null, "FSOpBase.listFolders: list=" + list.toString());
		}
		
		return list;
	}
	
	// 132: no folder given, 1: already exists, 0: created, 136: failed
	public int createFolder(String folder) {
		int status = 136;
		
		if (folder == null || folder.isEmpty()) {
			status = 132;
		} else {
			File file = new File(folder);
			// Any existing entry, even a plain file, gives 1; mkdirs also creates missing parents.
			if (file.exists()) {
				status = 1;
			} else {
				status = file.mkdirs() ?
					0 : 136;
			}
		}
		
		return status;
	}
}
