/*
 * Backs the lyric gallery with one parsed row list per lyric file path. loadLrcFiles reads each
 * path through readLrcText, turns the text into rows with LrcParser, and stores the rows by
 * position. getView builds one page per position: position 0 shows the lrc_text_view, and every
 * other position fills its scroll container with one TextView per row.
 */
package com.lenovo.music.ui.phone;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.plugin.lyrics.LrcParser;
import com.lenovo.music.plugin.lyrics.LrcRow;
import com.lenovo.music.utils.OverScrollHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LrcGalleryAdapter extends BaseAdapter {

	/**
	 * The index matches the adapter position and the path's index. An entry is null when its path
	 * was null or its file could not be read.
	 */
	private List<List<LrcRow>> lrcRows = new ArrayList<List<LrcRow>>();
	private Context context;

	public LrcGalleryAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Clearing first makes each call replace the previous set. A null result is still added, which
	 * keeps positions aligned with the path list. One parser is shared across all files.
	 */
	public void loadLrcFiles(List<String> lrcPath) {
		lrcRows.clear();
		LrcParser builder = new LrcParser();
		for (String filePath : lrcPath) {
			List<LrcRow> rows = parseLrcFile(builder, filePath);
			lrcRows.add(rows);
		}
	}

	@Override
	public int getCount() {
		return lrcRows.size();
	}

	@Override
	public Object getItem(int position) {
		return lrcRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		private View lrcScrollView;
		private LinearLayout lrcContainer;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewItem;
		// The view-holder lookup and the edge effect run only when a page is first inflated.
		// Recycled pages reuse the holder stored in the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.gallery_adapter_lrc,
					parent, false);
			viewItem = new ViewHolder();
			viewItem.lrcScrollView = convertView
					.findViewById(R.id.lrc_scroll_view);
			OverScrollHelper.applyScrollViewEdgeEffect(context, viewItem.lrcScrollView);
			viewItem.lrcContainer = (LinearLayout) convertView
					.findViewById(R.id.touch_lrc_view);
			convertView.setTag(viewItem);
		} else {
			viewItem = (ViewHolder) convertView.getTag();
		}
		
		// Position 0 shows lrc_text_view whatever lrcRows holds at index 0.
		if (position == 0) {
			convertView.findViewById(R.id.lrc_text_view).setVisibility(
					View.VISIBLE);
			viewItem.lrcScrollView.setVisibility(View.INVISIBLE);
		} else {
			// A recycled page may still hold the rows of another position, so its container is
			// emptied before it is refilled.
			viewItem.lrcContainer.removeAllViews();
			convertView.findViewById(R.id.lrc_text_view).setVisibility(
					View.INVISIBLE);
			viewItem.lrcScrollView.setVisibility(View.VISIBLE);
			// When the entry is null, empty or out of range, the page is left with an empty
			// container.
			if (position < lrcRows.size() && lrcRows.get(position) != null  && lrcRows.get(position).size() > 0) {
				for (LrcRow mLrcRow : lrcRows.get(position)) {
					viewItem.lrcContainer.addView(createLrcTextView(mLrcRow));
				}
			}
		}
		
		return convertView;
	}

	private View createLrcTextView(LrcRow lrcrow) {
		TextView textView = new TextView(this.context);
		textView.setText(lrcrow.getContent());
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		// Pixel units are used because getDimension already returns pixels, so the size is not
		// scaled a second time.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(
				R.dimen.media_search_lrc_text_size));
		textView.setTextColor(context.getResources().getColor(
				R.color.normal_sentence));
		return textView;
	}

	public List<LrcRow> parseLrcFile(LrcParser builder, String lrcfile) {
		if (lrcfile == null) {
			return null;
		}
		// Strips every '<' and '>' from the path before reading, so "<a.lrc>" becomes "a.lrc".
		String lrc = this.readLrcText(lrcfile.replaceAll("(\\<|\\>)", ""));
		if (lrc != null) {
			return builder.parseLrc(lrc);
		}
		return null;
	}

	/**
	 * Returns null when the path is not a regular file or when any exception occurs. A file
	 * holding only blank lines yields an empty string.
	 */
	public String readLrcText(String fileName) {
		String encoding = "UTF-8";
		try {
			File saveFile = new File(fileName);
			if (saveFile.isFile()) {
				FileInputStream fidr = new FileInputStream(saveFile);
				try {
					BufferedReader br = new BufferedReader(new InputStreamReader(
							fidr, encoding));
					String lineStr = "";
					String text = "";
					while ((lineStr = br.readLine()) != null) {
						// Lines that are blank after trimming are dropped, and each kept line is
						// followed by a CRLF pair.
						if (!lineStr.trim().equals(""))
							text += lineStr + "\r\n";
					}
					br.close();
					return text;
				} finally {
					// Runs even when reading throws, so the stream is closed on both the normal
					// and the failing path.
					fidr.close();
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
