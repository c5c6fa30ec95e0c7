/*
 * Horizontal breadcrumb bar for the shared current path. On each state change the inner adapter,
 * registered with FileSystemManager, rebuilds the segments from the storage root down to the
 * current folder; each segment holds a label and a full path. The adapter then asks the bar to
 * redraw, and the bar drops all its child views, inflates one per segment after a fixed-width
 * spacer, and scrolls to the right end. Tapping a segment sets the path to that segment's full
 * path, which notifies every observer.
 */
package com.lenovo.music.ui.phone.file;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.utils.OverScrollHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePathBar extends HorizontalScrollView {

	private FilePathAdapter adapter = null;
	private LinearLayout pathContainer = null;
	
	public FilePathBar(Context context) {
		this(context, null);
	}
	
	public FilePathBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FilePathBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		OverScrollHelper.applyHorizontalEdgeEffect(context, this);
		pathContainer = new LinearLayout(context);
		pathContainer.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(pathContainer, params);
		// The container must exist before setAdapter, since attaching triggers a redraw into it.
		adapter = new FilePathAdapter(context);
		setAdapter(adapter);
	}
	
	/**
	 * Once the adapter is dropped, refreshPathBar does nothing, so the bar keeps its last
	 * segments.
	 */
	public void release() {
		if (adapter != null) {
			FileSystemManager.getInstance().unregisterObserver(adapter);
			adapter = null;
		}
 	}
	
	public void setAdapter(FilePathAdapter adapter) {
		this.adapter = adapter;
		if (this.adapter != null) {
			// Attaching before the redraw lets later state changes reach this bar through the
			// adapter.
			this.adapter.attachPathBar(this);
			refreshPathBar();
		}
	}
	
	public void refreshPathBar() {
		if (pathContainer != null && adapter != null) {
			// Every refresh rebuilds all views; getView always gets a null convertView, so no view
			// is reused.
			pathContainer.removeAllViews();
			
			LinearLayout headview = new LinearLayout(mContext);
			// The empty spacer at the start takes its width from a dimension resource and acts as
			// a left margin.
			int headviewWidth = (int)getResources().getDimension(R.dimen.filepathbar_marginleft);
			LinearLayout.LayoutParams headviewparams = new LinearLayout.LayoutParams(
					headviewWidth, LayoutParams.WRAP_CONTENT);
			pathContainer.addView(headview, headviewparams);

			final int childCnt = adapter.getCount();
			FileSystemManager.log(null, "FilePathBar.update: childCnt=" + childCnt);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
					);
			
			for (int position = 0; position < childCnt; position++) {
				View child = adapter.getView(position, null, pathContainer);
				pathContainer.addView(child, params);
			}
			
			// Posted so the scroll runs after the new children are laid out, keeping the last
			// segment, the current folder, in view.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			});
		}
	}
	
	class FilePathAdapter implements FsStateObserver {
					
		private List<PathSegment> segments = null;
		private LayoutInflater inflater = null;
		private Context context = null;
		private FilePathBar pathBar = null;
		
		public FilePathAdapter(Context c) {
			if (c != null) {
				inflater = LayoutInflater.from(c);
				FileSystemManager.getInstance().registerObserver(this);
				context = c;
				rebuildSegments();
			}
		}
		
		public int getCount() {
			int count = 0;
			if (segments != null) {
				count = segments.size();
			}
			return count;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			FilePathViewHolder holder = new FilePathViewHolder();
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.filepathbar_item_layout, null);
				holder.label = (TextView) convertView.findViewById(R.id.file_path);
				convertView.setTag(holder);
			} else {
				holder = (FilePathViewHolder) convertView.getTag();
			}
			
			holder.label.setText(segments.get(position).getDisplayName());
			
			// highlight the last (current) segment
			if(position == segments.size() - 1){
				holder.label.setTextColor(0xfff54696);
			}
			
			holder.label.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setCurFolder(segments.get(position).getFullPath());
				}
			});
			
			return convertView;
		}

		@Override
		public void onStateChanged(int state, String oldPath, String newPath) {
			FileSystemManager.log(null, "FilePathAdapter.onStateChanged: state=" + state 
					+ ", oldPath=" + oldPath + ", newPath=" + newPath);
			// All three known states rebuild the segments; an unknown state only redraws the
			// existing ones.
			switch(state) {
			case 0:
				rebuildSegments();
				break;
			case 1:
				rebuildSegments();
				break;
			case 2:
				rebuildSegments();
				break;
			default:
				break;
			}
			
			refreshPathBar();
		}
		
		public void attachPathBar(FilePathBar view) {
			pathBar = view;
		}
		
		public void refreshPathBar() {
			if (pathBar != null) {
				pathBar.refreshPathBar();
			}
		}
		
		private void rebuildSegments() {
			String curPath = FileSystemManager.getInstance().getCurrentPath();
			// A null or empty path leaves the previous segments in place.
			if (curPath == null || curPath.isEmpty()) {
				return;
			}
			
			// Holds the prefix already covered by segments; the loop below extends it by one name
			// per pass.
			String fullPath = "";
			
			// The storage root is always the first segment, so at the root the bar shows only that
			// one.
			segments = new ArrayList<PathSegment>();
			segments.add(new PathSegment(
					SdCardSystem.getPathLabel(context, SdCardSystem.getStorageRoot()), 
					SdCardSystem.getStorageRoot()));
			if (!SdCardSystem.isStorageRoot(curPath)) {
				// The prefix is the external card path, the internal card path or the storage
				// root, tried in that order; a path outside all of them keeps an empty prefix.
				if (SdCardSystem.isExternalSdCardPath(curPath)) {
					fullPath = SdCardSystem.getExternalSdCardPath();
				} else if (SdCardSystem.isInternalSdCardPath(curPath)) {
					fullPath = SdCardSystem.getInternalSdCardPath();
				} else if (curPath.startsWith(SdCardSystem.getStorageRoot() + File.separator)) {
					fullPath = SdCardSystem.getStorageRoot();
				}
				// A card's own segment is added only when it differs from the root, which is
				// already first.
				if (!fullPath.isEmpty() && !fullPath.equals(SdCardSystem.getStorageRoot())) {
					segments.add(new PathSegment(
							SdCardSystem.getPathLabel(context, fullPath), 
							fullPath));
				}
				if (curPath.length() > fullPath.length()) {
					// Drops the prefix and its separator: with prefix /r/in, the path
					// /r/in/Music/Pop leaves Music/Pop and adds /r/in/Music and /r/in/Music/Pop.
					// With an empty prefix, /x/y loses only its leading separator and yields /x
					// and /x/y.
					curPath = curPath.substring(fullPath.length() + 1);
					// The separator is escaped because split takes a regular expression; empty
					// pieces from doubled separators are skipped below.
					String[] paths = curPath.split("\\" + File.separator);
					if (paths != null && paths.length > 0) {
						for (String path : paths) {
							if (path.trim().isEmpty()) continue;
							fullPath = fullPath + File.separator + path;
							// A folder that is itself a storage or card root shows its label; the
							// rest show their raw name.
							if (SdCardSystem.isStorageRoot(fullPath) 
									|| SdCardSystem.isExternalSdCardRoot(fullPath)
									|| SdCardSystem.isInternalSdCardRoot(fullPath)) {
								segments.add(new PathSegment(
										SdCardSystem.getPathLabel(context, fullPath), fullPath));
							} else {
								segments.add(new PathSegment(path, fullPath));
							}
						}
					}
				}
			}
			
			FileSystemManager.log(null, "FilePathBar.update: mData.size=" + segments.size());
		}
		
		private class FilePathViewHolder {
			private TextView label;
		}
		
		/**
		 * Pairs the text shown for a breadcrumb with the absolute path it navigates to.
		 */
		class PathSegment {
			private String displayName;
			private String fullPath;
			
			public PathSegment(String displayName, String path) {
				this.displayName = displayName;
				this.fullPath = path;
			}
			
			public String getDisplayName() {
				return this.displayName;
			}
			
			public String getFullPath() {
				return this.fullPath;
			}
		}
	}

	private void setCurFolder(String folder) {
		FileSystemManager.getInstance().setCurPath(folder);
	}
	
}
