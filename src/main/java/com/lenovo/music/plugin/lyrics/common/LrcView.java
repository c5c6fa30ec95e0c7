/*
 * Shows lyrics for the playing track as a centered, vertically draggable list and highlights the
 * row group for the current play time. Loading looks for a sidecar .lrc next to the media file, or
 * asks LyricFiles for a path, guesses the file's charset, and hands the text to LrcParser, which
 * wraps rows to screenWidth with normalPaint. Callers set the play position through
 * getIndexByTime, which picks currentRow and visibleRowCount; onDraw reads these together with
 * offsetY. Dragging changes offsetY and a delayed message puts it back. Offset edits are kept per
 * path and written back to the file on a background thread.
 */
package com.lenovo.music.plugin.lyrics.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lenovo.music.R;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.RadioServiceHolder;
import com.lenovo.music.plugin.lyrics.BomDetector;
import com.lenovo.music.plugin.lyrics.LrcParser;
import com.lenovo.music.plugin.lyrics.LrcRow;
import com.lenovo.music.plugin.lyrics.desk.DesktopLrcHelper;
import com.lenovo.music.utils.LyricFiles;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Displays the content of .lrc file.
 *
 */
public class LrcView extends View implements GestureDetector.OnGestureListener, LrcView2{

	private List<LrcRow> lrcRows;
	
	private Paint normalPaint;
	private Paint highlightPaint;
	
	/**
	 * Value of the loaded lyric's [offset:] tag; getSavedOffset falls back to it for paths with no
	 * saved offset.
	 */
	private int defaultOffset = 0;
	/**
	 * First highlighted row and the number of rows sharing its start time; getIndexByTime keeps
	 * currentRow + visibleRowCount within the list size, which onDraw depends on.
	 */
	private int currentRow = 0;
	private int visibleRowCount = 0;
	private int highlightColor = Color.GREEN;
	private int normalColor = Color.WHITE;
	private int fontSize = 45;
	private int rowSpacing = 36; // pixel
	private float offsetY = 0; // pixel
	/**
	 * Baseline y of row 0 when not scrolled; row i is drawn at offsetY + (fontSize + rowSpacing) *
	 * i.
	 */
	private float firstOffsetY = 0;
	private boolean lrcLoaded = false;
	
	private boolean firstDraw = true;
	/**
	 * When true, touches are not handled, so the list cannot be dragged.
	 */
	private volatile boolean radioMode = false;

	/**
	 * Height of all rows minus the trailing gap, e.g. 10 rows at 45 + 36 px give 10 * 81 - 36 =
	 * 774; it bounds upward dragging.
	 */
	float totalHeight = 0;
	
	int screenWidth = 0;
	
	GestureDetector gestureDetector;
	
	/**
	 * offsetY saved when a drag begins, which message 300 restores, and the last touch y, used to
	 * compute each move delta.
	 */
	float touchStartOffsetY = 0;
	float touchStartY = 0;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Three seconds after a touch ends, jumps back to the position held before dragging
			// and reports the current row to the listener.
			case 300:
			{
				offsetY = touchStartOffsetY;
				invalidate();
				
				touchStartOffsetY = 0;
				if (listener != null && lrcRows != null) {
					try {
						listener.onLrcLineChanged(currentRow,
								lrcRows.get(currentRow));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				break;
			}
			// Fires 100 ms after the last offset change. The flag is set before the writer thread
			// starts because addOffset clears it to stop an older run.
			case 238:
			{
				saveActive = true;
				if (msg.obj != null && msg.obj instanceof String) {
					new Thread(new SaveLrcTask((String) msg.obj, msg.arg1)).start();
				}
				break;
			}
			}
		}
	};
	
	private volatile LrcListener listener;

	private void init(Context context, AttributeSet attr) {
		gestureDetector = new GestureDetector(context, this);
		normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		// Resource values replace the field defaults; firstOffsetY is replaced again by half the
		// view height on the first draw.
		firstOffsetY = getResources().getDimension(R.dimen.lrc_offsety);
		rowSpacing = (int)getResources().getDimension(R.dimen.lrc_paddingY);
		offsetY = firstOffsetY;
		highlightColor = getResources().getColor(R.color.highlight_sentence);
		normalColor = getResources().getColor(R.color.normal_sentence);
		fontSize = (int) getResources().getDimension(R.dimen.media_lrc_normal_font_size);
		
		highlightPaint.setColor(highlightColor);
		highlightPaint.setTextSize(fontSize);
		highlightPaint.setTextAlign(Paint.Align.CENTER);
		
		normalPaint.setColor(normalColor);
		normalPaint.setTextSize(fontSize);
		normalPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	public LrcView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context, attr);
	}
	
	@Override
	public void setScreenshowwidth(int screenshowwidth) {
		screenWidth = screenshowwidth;
	}
	
	public Paint getDefaultPaint() {
		return normalPaint;
	}
	
	@Override
	public void setListener(LrcListener l) {
		this.listener = l;
	}
	
	@Override
	public void invalidateLrc() {
		// Returns to the unscrolled, nothing-highlighted state and drops any pending restore so it
		// cannot override the reset offset.
		currentRow = 0;
		visibleRowCount = 0;
		offsetY = firstOffsetY;
		firstDraw = true;
		if (handler.hasMessages(300)) {
			handler.removeMessages(300);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		// Centering row 0 needs the measured height. This runs on every draw until one gets past
		// the empty-list checks below and clears firstDraw.
		if (firstDraw) {
			firstOffsetY = (float) this.getMeasuredHeight() / 2;
			offsetY = firstOffsetY;
		}
		if (lrcRows == null || lrcRows.size() == 0) {
			return;
		}
		
		if (currentRow < 0) {
			return;
		}
		
		int rowX = width / 2;
		for (int i = 0; i < visibleRowCount; i++) {
			String highlightText = lrcRows.get(currentRow + i).getContent();
			if (highlightText == null) {
				return;
			}
			
			// On the first draw the current rows use the normal colour; highlighting starts with
			// the next draw.
			if (firstDraw) {
				canvas.drawText(highlightText, rowX, offsetY + (fontSize + rowSpacing) * (currentRow + i), normalPaint);
			} else {
				canvas.drawText(highlightText, rowX, offsetY + (fontSize + rowSpacing) * (currentRow + i), highlightPaint);
			}
		}
		
		
		// Rows above the current group are drawn upward until one would sit above the top edge,
		// and rows below are drawn until one passes the bottom. For example, with offsetY 400 and
		// 81 px per row, row 5 lands at 805.
		for (int i = currentRow - 1; i >= 0; i--) {
			if ((offsetY + (fontSize + rowSpacing) * i) < 0) {
				break;
			}
			
			String text = lrcRows.get(i).getContent();
			canvas.drawText(text, rowX, offsetY + (fontSize + rowSpacing) * i, normalPaint);
		}

		for (int i = currentRow + visibleRowCount; i < lrcRows.size(); i++) {
			if ((offsetY + (fontSize + rowSpacing) * i) > getHeight()) {
				break;
			}
			
			String text = lrcRows.get(i).getContent();
			canvas.drawText(text, rowX, offsetY + (fontSize + rowSpacing) * i, normalPaint);
		}
		
		firstDraw = false;
	}


	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {

		// Drags are handled only outside radio mode and with rows loaded; otherwise the event gets
		// View's default handling.
		if (!radioMode && lrcRows != null && lrcRows.size() != 0) {
			gestureDetector.onTouchEvent(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				{
					// A new touch before the restore fires cancels it but keeps the older
					// touchStartOffsetY, so the later restore still returns to where the first
					// drag began.
					if (handler.hasMessages(300)) {
						handler.removeMessages(300);
					} else {
						touchStartOffsetY = offsetY;
					}
					touchStartY = event.getY();
					if (listener != null) {
						listener.onLrcShown();
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				{
					handler.sendEmptyMessageDelayed(
							300, 3000);
				}
				break;
			case MotionEvent.ACTION_MOVE: {
				// Two-finger moves are ignored. Each move adds the y change since the last event,
				// and offsetY is held within [firstOffsetY - totalHeight, firstOffsetY], e.g.
				// [-374, 400] for 400 and 774. touchStartY is not advanced while clamped.
				if (event.getPointerCount() != 2) {
					float mMoveY =  event.getY() - touchStartY;
					if (mMoveY < 0) {
						if (offsetY + mMoveY + totalHeight < firstOffsetY) {
							offsetY = firstOffsetY - totalHeight;
						} else {
							offsetY += mMoveY;
							touchStartY = event.getY();
						}
					} else {
						if (offsetY + mMoveY > firstOffsetY) {
							offsetY = firstOffsetY;
						} else {
							offsetY += mMoveY;
							touchStartY = event.getY();
						}
					}
					invalidate();
				}
			}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void setLrc(List<LrcRow> lrcRows) {
		this.lrcRows = lrcRows;
	}
	
	@Override
	public void reset() {
		if (this.lrcRows != null && this.lrcRows.size() != 0) {
			invalidate();
		}
	}
	
	@Override
	public float getTotalWidth(){
		float speed = 0;
		// When the last highlighted row lies below firstOffsetY, returns one twentieth of how far
		// the current row sits below it; otherwise returns 0. For example, offsetY 400, row 3 and
		// 81 px per row give (643 - 400) / 20 = 12.15.
		if((offsetY + (fontSize + rowSpacing) * (currentRow + visibleRowCount -1)) > firstOffsetY){
			speed = (offsetY + (fontSize + rowSpacing) * currentRow - firstOffsetY) / 20;
		} else if((offsetY + (fontSize + rowSpacing) * currentRow) < firstOffsetY){
			speed = 0;
		}
		
		return speed;
	}
	
	@Override
	public synchronized int getIndexByTime(long time) {
		try {
			// Until a file has loaded, nothing is highlighted.
			if (lrcRows == null || lrcRows.size() <= 0 || !lrcLoaded) {
				currentRow = 0;
				visibleRowCount = 0;
				return currentRow;
			}
			int index = 0;
			int tmplen = 0;
			int len = 0;
			long lasttime = Long.MIN_VALUE;
			// Rows must be sorted by time. The walk stops at the first row later than time, so
			// index ends on the last row not later, and len counts the rows ending at index that
			// share its start time. Times 0, 1000, 1000, 2000 at time 1500 give index 2 and len 2,
			// so currentRow 1 and visibleRowCount 2; a time before the first row gives 0 and 0.
			for (LrcRow temp : lrcRows) {
				if (temp.getTime() > time) {
					break;
				}
				index = tmplen;
				if (lasttime != temp.getTime()) {
					len = 0; 
				}
				lasttime = temp.getTime();
				len++;
				tmplen++;
			}
			if (index + 1 == lrcRows.size()) {
				if (lrcRows.get(index).getTime() > time) {
					len = 0;
				}
			}
			currentRow = len > 0 ? index - len + 1 : 0;
			visibleRowCount = len;
		} catch (NullPointerException ex) {
		}
		return currentRow;
	}
	
	@Override
	public void setBlLrc(boolean blLrc) {
		this.lrcLoaded = blLrc;
	}
	
	@Override
	public float getOffsetY() {
		return offsetY;
	}
	
	@Override
	public synchronized void setOffsetY(float offsetY) {
		// Cancels a pending restore so it cannot overwrite the offset set here.
		if (handler.hasMessages(300)) {
			handler.removeMessages(300);
		}
		this.offsetY = offsetY;
	}
	
	@Override
	public float getSIZEWORD() {
		return fontSize;
	}
	
	@Override
	public float getFristOffsetY() {
		return firstOffsetY;
	}
	
	@Override
	public float getINTERVAL() {
		return rowSpacing;
	}
	
	@Override
	public void setLrcVisibile(int type) {
		setVisibility(type);
	}
	
	/**
	 * Returns the file's non-blank lines joined with "\r\n", or null when the path is not a file
	 * or reading fails. lrcLoaded follows the outcome and gates getIndexByTime. A null path also
	 * ends in the catch, since the File constructor rejects it.
	 */
	public String loadLrcFile(String path) {
		String mLrcContent = null;
		try {
			File file = new File(path);
			if (file.isFile()) {
				lrcLoaded = true;
				InputStream fileStream = new FileInputStream(file);
				String mCharset = detectCharset(new FileInputStream(file));
				// Without a BOM or clear UTF-8 multi-byte evidence, the first non-blank line
				// decides between UTF-8 and GBK.
				if ("None".equals(mCharset)) {
					if (isUtf8Stream(new FileInputStream(file))) {
						mCharset = "utf-8";
					} else {
						mCharset = "gbk";
					}
				}
				BufferedReader reader 
					= new BufferedReader(new InputStreamReader(fileStream, mCharset));
				mLrcContent = "";
				while (true) {
					String mLineStr = reader.readLine();
					if (mLineStr == null) {
						break;
					}
					if (!mLineStr.trim().equals("")) {
						mLrcContent = mLrcContent + mLineStr + "\r\n";
					}
				}
				reader.close();
			} else {
				lrcLoaded = false;
			}
		} catch (Exception ex) {
			lrcLoaded = false;
			ex.printStackTrace();
			mLrcContent = null;
		}
		return mLrcContent;
	}
	
	private String detectCharset(InputStream stream) {
		String code = "None";
		DataInputStream inputstream = new DataInputStream(stream);
		int i = 0;
		byte[] buf = new byte[512];
		try {
			inputstream.read(buf);
			// Combines the first two bytes big-endian: 61371 is 0xEFBB, the start of utf8Bom,
			// while 65279 (0xFEFF) and 65534 (0xFFFE) match the byte pairs of utf16BeBom and
			// utf16LeBom.
			i = ((buf[0] & 0xFF) << 8) + (buf[1] & 0xFF);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputstream.close();
			} catch (IOException e) {
			}
		}
		// BomDetector.isUtf8 scans the whole buffer and is true only for a UTF-8 BOM, or for at
		// least one complete multi-byte sequence with none broken, so pure ASCII text gives
		// "None".
		if ((i == 61371) || (i == 65279) || BomDetector.isUtf8(buf) )
			code = "UTF-8";
		else if (i == 65534)
			code = "Unicode";
		return code;
	}
	
	private boolean isUtf8Stream(InputStream stream) {
		boolean utf8 = false;
		try {
			BufferedReader stringbuffer = new BufferedReader(new InputStreamReader(stream, "utf-8"));
			String tempstring = null;
			// Skips blank lines and tests only the first non-blank line decoded as UTF-8. If there
			// is no such line the result is UTF-8; otherwise the line must come back unchanged
			// from a GBK encode and decode.
			while ((tempstring = stringbuffer.readLine()) != null && TextUtils.isEmpty(tempstring.trim())) {}
			if (tempstring == null) {
				utf8 = true;
			} else {
				if (tempstring.equals(new String(tempstring.getBytes("gbk"), "gbk"))) {
					utf8 = true;
				}
			}
			stringbuffer.close();
		} catch (Exception ex) {
		}
		
		return utf8;
	}
	
	@Override
	public List<LrcRow> loadLrcFromFile(String file, LrcParser builder, boolean isOfflineRadio){
		radioMode = isOfflineRadio;
		lrcRows = null;
		defaultOffset = 0;
		String lrcfile = null;
		String lrc = null;
		Scanner scn = new Scanner(file);
		// The greedy match runs up to the last dot after a slash, so "/music/song.mp3" gives
		// "/music/song." and the sidecar path "/music/song.lrc".
		String tmp = scn.findInLine(Pattern.compile(".*/.*\\."));
		if (tmp != null) {
			lrcfile = new StringBuilder(tmp).append("lrc").toString();
			lrc = loadLrcFile(lrcfile);
		}
		// Without a readable sidecar file, falls back to the lookup by track tags.
		if (lrcfile != null && lrc != null) {
			defaultOffset = builder.parseOffset(lrc);
			lrcRows = builder.parseLrcWithWidth(lrc, screenWidth, getDefaultPaint());
			if (lrcRows != null && lrcRows.size() > 0) {
				totalHeight = (lrcRows.size()) * (fontSize + rowSpacing) - rowSpacing;
			} else {
				totalHeight = 0.0f;
			}
		} else {
			lrcRows = loadLrcFromBuilder(builder, isOfflineRadio);
		}
		scn.close();
		return lrcRows;
	}

	private Map<String, Integer> offsetByPath = new HashMap<String, Integer>();
	
	/**
	 * Per-path offsets live only in memory; an unknown or null path gets the current lyric's tag
	 * offset.
	 */
	public synchronized int getSavedOffset(String path) {
		if (offsetByPath == null) {
			offsetByPath = new HashMap<String, Integer>();
		}
		if (path == null || !offsetByPath.containsKey(path)) {
			return defaultOffset;
		} else {
			return offsetByPath.get(path);
		}
	}
	
	public synchronized void saveOffset(String path, int time) {
		if (offsetByPath == null) {
			offsetByPath = new HashMap<String, Integer>();
		}
		offsetByPath.put(path, time);
	}

	public int getCurrentSavedOffset(String curLrcSavePath) {
		return getSavedOffset(curLrcSavePath);
	}
	
	@Override
	public List<LrcRow> loadLrcFromBuilder(LrcParser builder, boolean isOfflineRadio) {
		
		String trackName = null;
		String artistName = null;
		String albumName = null;
		String filePath = null;
		
		if (isOfflineRadio) {
			// Radio mode looks lyrics up by the radio service's title, artist and album and passes
			// no file path.
			trackName = RadioServiceHolder.getTitle();
			artistName = RadioServiceHolder.getArtistName();
			albumName = RadioServiceHolder.getAlbumName();
		} else {
			trackName = MusicProxy.getTrackName();
			artistName = MusicProxy.getKnownArtistName();
			albumName = MusicProxy.getAlbumName();
			filePath = MusicProxy.getFilePath();
		}
		
		String lrcfile = LyricFiles.findLrcPath(trackName, albumName, artistName, filePath);
		String lrc = loadLrcFile(lrcfile);
		// If nothing loads, lrcRows keeps its earlier value; loadLrcFromFile clears it before
		// calling here.
		if (lrc != null) {
			defaultOffset = builder.parseOffset(lrc);
			lrcRows = builder.parseLrcWithWidth(lrc, screenWidth, getDefaultPaint());
		} else {
			defaultOffset = 0;
		}
		if (lrcRows != null && lrcRows.size() > 0) {
			totalHeight = (lrcRows.size()) * (fontSize + rowSpacing) - rowSpacing;
		} else {
			totalHeight = 0.0f;
		}
		return lrcRows;
	}
	
	public void setHighLightRowColor(int color) {
		highlightColor = color;
		highlightPaint.setColor(highlightColor);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		// A single tap asks the listener to hide the lyrics.
		if (listener != null) {
			listener.onLrcHidden();
		}
		return false;
	}
	
	/**
	 * Adds diff to the path's offset (tag 500 and diff -100 give 400) and pushes the result to the
	 * desktop lyric. It then stops any running save by clearing saveActive and queues a fresh one.
	 * Returns false and does nothing without a path or rows.
	 */
	public synchronized boolean addOffset(String path, int diff) {
		if (path != null && lrcRows != null && lrcRows.size() > 0) {
			int time = getSavedOffset(path);
			time += diff;
			saveOffset(path, time);
			DesktopLrcHelper.setLrcTime(path, time);
			
			saveActive = false;
			scheduleOffsetSave(path, time);
			
			return true;
		}
		
		return false;
	}
	
	private void scheduleOffsetSave(String path, int time) {
		if (handler != null) {
			// Removing the pending message folds changes made within 100 ms of each other into one
			// write of the latest value.
			if (handler.hasMessages(238)) {
				handler.removeMessages(238);
			}
			Message msg = Message.obtain(handler);
			msg.what = 238;
			msg.arg1 = time;
			msg.obj = path;
			handler.sendMessageDelayed(msg, 100);
		}
	}
	
	class SaveLrcTask implements Runnable {
		
		private String savePath;
		private int offsetValue;
		
		SaveLrcTask(String path, int time) {
			this.savePath = path;
			this.offsetValue = time;
		}

		@Override
		public void run() {
			// Rebuilds the file as an [offset:] line followed by one "[timeText]content" line per
			// row, so wrapped pieces each get their own line with the same time. saveActive is
			// checked between rows and between 1024-character chunks, so a newer addOffset can
			// abandon this run.
			if (savePath != null && lrcRows != null && lrcRows.size() > 0) {
				StringBuffer lrcContent = new StringBuffer();
				lrcContent.append("[offset:").append("" + offsetValue).append("]\r\n");
				
				for (LrcRow temp : lrcRows) {
					if (!saveActive) {
						return;
					}
					if (temp != null) {
						lrcContent.append("[").append(temp.getTimeText()).append("]");
						if (!TextUtils.isEmpty(temp.getContent())){
							lrcContent.append(temp.getContent());
						}
						lrcContent.append("\r\n");
					}
				}
				
				if (lrcContent.length() > 0) {
					BufferedWriter writer = null;
					try {
						// Text goes to savePath plus ".tmp" as UTF-8. It is renamed over savePath
						// only once every chunk has been written; an abandoned run leaves the temp
						// file and the original in place.
						File tmpFile = new File(savePath + ".tmp");
						if (tmpFile.exists()) {
							tmpFile.delete();
						}
						tmpFile.createNewFile();
						writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpFile), "UTF-8"));
						
						int start = 0;
						int len = 1024;
						while (true) {
							if (start >= lrcContent.length()) {
								tmpFile.renameTo(new File(savePath));
								break;
							}
							
							if (!saveActive) {
								return;
							}
							
							if (start + 1024 < lrcContent.length()) {
								len = 1024;
							} else {
								len = lrcContent.length() - start;
							}
							writer.write(lrcContent.substring(start, start + len));
							
							start += len;
						}
					} catch (IOException e) {
					} finally {
						try {
							if (writer != null) {
								writer.close();
							}
						} catch (IOException e) {
						}
					}
				}
			}
		}
    	
    }
	
	/**
	 * The UI thread sets and clears this flag and the writer thread only reads it; volatile makes
	 * a cleared flag visible to a running task.
	 */
	private volatile boolean saveActive = false;

}
