/*
 * Vertical layout that stacks a breadcrumb path bar above a folder list. Both follow the same
 * FileSystemManager path, so a tap in either one updates the other. It forwards choice mode,
 * preferred paths and the choice listener to the list, and releaseViews detaches both from the
 * manager.
 */
package com.lenovo.music.ui.phone.file;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lenovo.music.R;

import java.util.List;

public class FileManagerView extends LinearLayout {

	private FileListView listView = null;
	private FilePathBar pathBar = null;
	private List<String> preferPaths = null;
	
	public void setIsMultiChoice(boolean isMultiChoice) {
		if (listView != null) {
			listView.setIsMultiChoice(isMultiChoice);
		}
	}
	
	public String getCurrentSelectedFolder() {
		if (listView != null) {
			return listView.getCurrentSelectedFolder();
		} else {
			return null;
		}
	}
	
	public List<String> getmLoadPreferPaths() {
		return preferPaths;
	}

	public void setmLoadPreferPaths(List<String> mLoadPreferPaths) {
		this.preferPaths = mLoadPreferPaths;
		// Must be called before releaseViews, which sets listView to null.
		listView.setmLoadPreferPaths(mLoadPreferPaths);
	}

	public FileManagerView(Context context) {
		this(context, null);
	}
	
	public FileManagerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FileManagerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(LinearLayout.VERTICAL);
		
		// The path bar is added first so it sits above the list, which takes the remaining height.
		pathBar = new FilePathBar(context);
		pathBar.setBackgroundResource(R.drawable.file_path_bar_bg);
		LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT
				);
		addView(pathBar, params0);
		
		listView = new FileListView(context);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT
				);
		addView(listView, params1);
	}
	
	public void setOnFileChoiceChangedListener(final FileManagerChoiceListener listener) {
		if (listView != null) {
			// Wraps the caller's listener, so callers deal only with FileManagerChoiceListener and
			// not the list's own listener type.
			listView.setOnFileChoiceChangedListener(new FileListView.FileListChoiceListener() {
				@Override
				public void onFileChoiceChanged(List<String> selectedFileList) {
					listener.onFileChoiceChanged(selectedFileList);
				}
			});
		}
	}
	
	/**
	 * Unregisters both adapters from the manager; afterwards the members that check listView do
	 * nothing, and getCurrentSelectedFolder returns null.
	 */
	public void releaseViews() {
		if (listView != null) {
			listView.releaseAdapter();
			listView = null;
		}
		
		if (pathBar != null) {
			pathBar.release();
			pathBar = null;
		}
	}
	
	public static interface FileManagerChoiceListener {
		void onFileChoiceChanged(List<String> selectedFileList);
	}
}
