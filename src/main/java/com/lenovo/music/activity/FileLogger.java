/*
 * Keeps one log file, named by the constructor argument under the Music folder of the sdcard path.
 * write overwrites it with a single timestamped entry, checkAndDeleteOnExit reports whether it
 * exists and schedules its removal, and delete removes it at once.
 */
package com.lenovo.music.activity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class FileLogger {
	public static final String LINE_SEPARATOR = System.getProperty("line.separator"); 
	
	private String filePath = null;
	
	public FileLogger(String checkerName) {
		this.filePath = "/sdcard/Music/" + checkerName;
	}
	
	public void write(String info) {
		if (filePath == null || filePath.isEmpty())
			return;
		File file = new File(filePath);
		FileOutputStream fos = null;
		try {
			// Opened without append, so each call replaces the file with the date, a separator and
			// info; errors are only printed.
			fos = new FileOutputStream(file);
			fos.write((new Date().toString()+" : ").getBytes());
			fos.write(info.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public boolean checkAndDeleteOnExit() {
		if (filePath == null || filePath.isEmpty())
			return false;
		File file = new File(filePath);
		if (file != null) {
			boolean exists = file.exists();
			// Removal waits until the virtual machine exits.
			if (exists)
				file.deleteOnExit();
			return exists;
		}
		return false;
	}
	
	public void delete() {
		if (filePath == null || filePath.isEmpty())
			return;
		File file = new File(filePath);
		if (file != null) {
			file.delete();
		}
	}
}
