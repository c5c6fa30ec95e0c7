/*
 * Shows the folders of the shared current path kept by FileSystemManager. The adapter registers
 * itself as an observer when it is built and reloads the child names whenever the path changes. A
 * row click navigates by setting the path to that child, which in turn triggers the reload.
 * Checkbox ticks are kept as row indices and reported to the choice listener as full paths built
 * from the current path, and a list of preferred full paths can pre-tick matching rows. A storage
 * change disables the list until the next path update enables it again.
 */
package com.lenovo.music.ui.phone.file;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.ui.LeCheckBox;
import com.lenovo.music.utils.OverScrollHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileListView extends ListView {
	private FileListAdapter adapter = null;
	private List<String> loadPreferPaths = null;
	
	public List<String> getmLoadPreferPaths() {
		return loadPreferPaths;
	}

	public void setmLoadPreferPaths(List<String> mLoadPreferPaths) {
		this.loadPreferPaths = mLoadPreferPaths;
		// Only adds ticks for rows whose full path is in the new list; ticks already held are
		// kept, and a null list adds nothing.
		adapter.restoreSelection();
	}

	private FileListChoiceListener choiceListener = null;
	private boolean multiChoice = true;
	public interface FileListChoiceListener {
		public void onFileChoiceChanged(List<String> selectedFileList);
	}
	
	public FileListView(Context context) {
		this(context, null);
	}
	
	public FileListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FileListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		OverScrollHelper.applyAbsListViewEdgeEffect(context, this);
		// The adapter registers with the singleton here and stays in its observer list until
		// releaseAdapter is called, so the manager keeps notifying it until then.
		adapter = new FileListAdapter(context);
		this.setAdapter(adapter);
		// The adapter also serves as the click listener, so a row click goes straight to
		// navigation.
		this.setOnItemClickListener(adapter);
		this.setSelector(R.drawable.all_list_item_bg_sel);
	}
	
	/**
	 * Removes the adapter from the manager's observers; the list keeps its adapter and still shows
	 * the last data.
	 */
	public void releaseAdapter() {
		FileSystemManager.getInstance().unregisterObserver(adapter);
	}
	
	/**
	 * Changing the path notifies every observer synchronously, including this list's adapter and
	 * any path bar.
	 */
	private void setCurFolder(String folder) {
		FileSystemManager.getInstance().setCurPath(folder);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}
	
	/**
	 * Reads the enabled flag directly from the superclass; onStateChanged uses it to decide
	 * whether to enable the list again.
	 */
	public boolean isViewEnabled() {
		return super.isEnabled();
	}
	
	/**
	 * Returns null, not an empty list, when nothing is ticked.
	 */
	public List<String> getSelectedFileList() {
		if (adapter != null) {
			return adapter.getSelectedFileList();
		} else {
			return null;
		}
	}
	
	public void setOnFileChoiceChangedListener(FileListChoiceListener listener) {
		this.choiceListener = listener;
	}
	
	public boolean isMultiChoice() {
		return multiChoice;
	}
	
	/**
	 * Read in getView at each bind, so it affects rows bound after the call rather than rows
	 * already shown.
	 */
	public void setIsMultiChoice(boolean isMultiChoice) {
		this.multiChoice = isMultiChoice;
	}
	
	public String getCurrentSelectedFolder() {
		return FileSystemManager.getInstance().getCurrentPath();
	}
	
	class FileListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
		FsStateObserver {
		
		/**
		 * Child folder names of the current path, or mount point names at the storage root; null
		 * when the folder has no visible subfolders.
		 */
		private List<String> pathList = null;
		/**
		 * Row indices into pathList, so they are only valid for the list they were ticked in;
		 * reloadData clears them.
		 */
		private Set<Integer> selectedPositions = null;
		private LayoutInflater inflater = null;
		private Context context = null;
		
		/**
		 * With a null context nothing is set up, pathList stays null and the list shows no rows.
		 */
		public FileListAdapter(Context c) {
			if (c != null) {
				inflater = LayoutInflater.from(c);
				FileSystemManager.getInstance().registerObserver(this);
				context = c;
				selectedPositions = new HashSet<Integer>();
				// Runs inside the FileListView constructor, before any choice listener can be set,
				// so the listener check in reloadData does nothing here.
				reloadData();
			}
		}

		@Override
		public int getCount() {
			int count = 0;
			if (pathList != null) {
				FileSystemManager.log(null, "getCount:" + pathList.size());
				count = pathList.size();
			} else {
				FileSystemManager.log(null, "getCount:0");
			}
			
			return count;
		}

		@Override
		public Object getItem(int position) {
			Object item = null;
			if (pathList != null) {
				FileSystemManager.log(null, "getItem:" + pathList.get(position).toString());
				item = pathList.get(position);
			} else {
				FileSystemManager.log(null, "getItem: null");
			}
			
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			FileSystemManager.log(null, "getView:" + pathList.get(position).toString());
			FileListViewHolder holder = new FileListViewHolder();
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.filelist_item_layout, null);
				holder.fileNameView = (TextView) convertView.findViewById(R.id.file_path);
				holder.checkBox = (LeCheckBox) convertView.findViewById(R.id.file_path_choice);
				convertView.setTag(holder);
			} else {
				holder = (FileListViewHolder) convertView.getTag();
			}
			
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			
			// The listener is replaced on every bind because a recycled checkbox may have served
			// another position; the handler captures this bind's position.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						selectedPositions.add(position);
					} else {
						selectedPositions.remove(position);
					}
					
					if (choiceListener != null) {
						choiceListener.onFileChoiceChanged(
								getSelectedFileList());
					}
				}
			});
			
			// The checked listener is already attached, so when setChecked changes the box state
			// it fires with this position; it only adds or removes what selectedPositions already
			// holds, but the choice listener still gets a callback.
			if (isMultiChoice()) {
				holder.checkBox.setChecked(selectedPositions.contains(position));
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			
			// The label is resolved from the full path; for example, current path /a with entry b
			// gives the label for /a/b.
			holder.fileNameView.setText(SdCardSystem.getPathLabel(context, 
					FileSystemManager.getInstance().getCurrentPath() 
					+ File.separator + pathList.get(position)));
			
			return convertView;
		}
		
		private void restoreSelection() {
			Log.i("FileListView", "getSelectedPaths in mLoadPreferPaths= " + loadPreferPaths + " mData = " + pathList);
			// Matching is exact string equality: with current path /a and entry Music, only
			// "/a/Music" ticks that row, and a trailing separator or different case matches
			// nothing.
			if ((pathList != null) && (loadPreferPaths != null)) {
				for (int i = 0; i < pathList.size(); i++) {
					String mTempData = FileSystemManager.getInstance().getCurrentPath()
			 				 + File.separator + pathList.get(i);
					Log.i("FileListView", "getSelectedPaths mTempData = " + mTempData);
					for (int j = 0; j < loadPreferPaths.size(); j++) {
						if (mTempData.equals(loadPreferPaths.get(j))) {
							selectedPositions.add(i);
							Log.i("FileListView", "getSelectedPaths i = " + i);
						}
					}
				}
				notifyDataSetChanged();
			}
		}
		
		private void reloadData() {
			// Positions refer to the previous list, so they are dropped before the new list is
			// loaded.
			selectedPositions.clear();
			pathList = FileSystemManager.getInstance().getFolderList(context);
			
			// After the clear, getSelectedFileList returns null, so the listener learns that the
			// selection is empty through a null list.
			if (FileListView.this.choiceListener != null) {
				FileListView.this.choiceListener.onFileChoiceChanged(
						getSelectedFileList());
			}
		}

		@Override
		public void onStateChanged(int state, String oldPath, String newPath) {
			FileSystemManager.log(null, "FileListAdapter.onStateChanged: state=" + state 
					+ ", oldPath=" + oldPath + ", newPath=" + newPath);
			// State 0 means the requested path existed and state 1 that it was replaced by an
			// existing ancestor; both reload the rows.
			switch(state) {
			case 0:
				reloadData();
				break;
			case 1:
				reloadData();
				break;
			case 2:
				// storage changed: keep the list disabled until the next path update
				notifyDataSetChanged();
				FileListView.this.setEnabled(false);
				return;
			default:
				break;
			}
			
			// Any state other than 2, including unknown ones that skip the reload, enables a list
			// that state 2 disabled.
			if (!isViewEnabled()) {
				FileListView.this.setEnabled(true);
			}
			notifyDataSetChanged();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The folder is not checked here; setCurPath falls back to the nearest existing
			// ancestor when it is missing.
			setCurFolder(FileSystemManager.getInstance().getCurrentPath() 
						+ File.separator + pathList.get(position));
		}
		
		/**
		 * Paths come out in HashSet iteration order, not row order, and are built from the current
		 * path at call time.
		 */
		public List<String> getSelectedFileList() {
			List<String> list = null;
			if ((selectedPositions != null) 
					&& !selectedPositions.isEmpty()
					&& (pathList != null)) {
				list = new ArrayList<String>();
				for (Integer value : selectedPositions) {
					list.add(FileSystemManager.getInstance().getCurrentPath() 
							+ File.separator + pathList.get(value));
				}
			}
			
			return list;
		}
		
		private class FileListViewHolder {
			private TextView fileNameView;
			private LeCheckBox checkBox;
		}
	}
}
