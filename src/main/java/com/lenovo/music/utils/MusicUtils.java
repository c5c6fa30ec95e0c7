/*
 * Gathers app-wide static helpers for a music player: a stack of live activities, network checks,
 * storage paths, list headers and footers, text formatting, preferences, a popup menu and a
 * sleep-timer alarm. Activities register through pushActivity and popActivity, and getTopActivity,
 * finishActivity and destroyAllActivities read or tear down that shared list under the class lock.
 * Storage paths are fixed once at class load from the external storage root, and createFolders
 * makes those directories. Duration and count text reuse one shared StringBuilder and Formatter,
 * which are reset before each use. showMenuPopup builds a PopupWindow around the nested adapter
 * and menu enum and reports clicks through MenuItemListener.
 */
package com.lenovo.music.utils;

import com.lenovo.music.MusicApp;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.BaseActivity;
import com.lenovo.music.business.media.scan.MediaUtils;
import com.lenovo.music.business.service.RadioService;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.plugin.dtlv.DragTapTouchListener;
import com.lenovo.music.ui.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MusicUtils {
	
	/**
	 * Holds whatever path a caller last stored through setLastPath; it stays null until then.
	 */
	private static String lastPath;
	
    /**
     * Model names that mark a device as a tablet in isPadProduct; a model matches when Build.MODEL
     * contains any entry as a substring.
     */
    private static List<String> padModels = new ArrayList<String>();
    static {
        padModels.clear();
        padModels.add("Lenovo S5000");
        padModels.add("Lenovo B6000");
        padModels.add("Lenovo B8000");
    }
    
    private static boolean mainActivityExist = false;
    
    //Judgment for Quit
    private static boolean quiting = false;

  //main app path start
    public static String rootPath;

    public static final String cachePath;
    public static final String lyricPath;
    public static final String lyricTmpPath;
    public static final String playlistPath;
    public static final String playlistTempPic;
    public static final String userHeadPath;
	public static final String userHeadTempPic;
	
	/**
	 * Ordered by registration, so the last element is the most recently pushed activity and is
	 * what getTopActivity returns. Every access goes through synchronized static methods, which
	 * lock on the class.
	 */
	private static final List<Activity> activityStack = new LinkedList<Activity>();
	
    static{
    	// The external storage root is read once, when the class loads; every derived path below
    	// is a plain string concatenation on it.
    	rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        cachePath = rootPath + "/Music" + "/online" + "/.cache";
        lyricPath = rootPath + "/Music" + "/online" + "/Lyric/";
        // Nested inside lyricPath, so File.mkdirs in createFolders also creates lyricPath if it is
        // missing.
        lyricTmpPath = rootPath + "/Music" + "/online" + "/Lyric/" + ".tmp/";
        playlistPath = rootPath + "/Music/playlist/";
        // The temporary image files sit inside their folders, so playlistPath and userHeadPath
        // must end with a slash for the concatenation to yield a path inside them.
        playlistTempPic = playlistPath + "temp.jpg";
        userHeadPath = rootPath + "/Music/userHead/";
        userHeadTempPic = userHeadPath + "temp.jpg";
    }
    
    public static void setMainActivityExist(boolean exist){
    	mainActivityExist = exist;
    }
    
    public static boolean isQuiting(){
    	return quiting;
    }
    
    public static void setQuiting(boolean flag){
    	quiting = flag;
    }
    
    public static String getLastPath() {
		return lastPath;
	}

	public static void setLastPath(String path) {
		MusicUtils.lastPath = path;
	}
	
	/**
	 * Skips duplicates, so an activity pushed twice is stored once and a single popActivity
	 * removes it.
	 */
	public static synchronized void pushActivity(Activity activity) {
	       Log.i("activity_test","pushActivity>>>" + activity);
        if (isActivityNotStacked(activity)) {
            activityStack.add(activity);
        }
    }
	
    /**
     * Removing an activity that was never pushed is a no-op.
     */
    public static synchronized void popActivity(Activity activity) {
        Log.i("activity_test", "popActivity>>>" + activity);
        if (!isActivityNotStacked(activity)) {
            activityStack.remove(activity);
        }
    }
    
    public static synchronized boolean isActivityNotStacked(Activity act) {
        return !activityStack.contains(act);
    }
	
	/**
	 * Matches by exact runtime class, so a subclass of cls is not matched, and only the earliest
	 * pushed instance is finished even if several exist.
	 */
	public static synchronized void finishActivity(Class<?> cls){
		Activity activity = null;
		for(Activity act : activityStack){
			if(act.getClass() == cls){
				activity = act;
				break;
			}
		}
		
		if(activity != null){
			activityStack.remove(activity);
			// The first stacked activity of that class is taken out of the list and finished.
			activity.finish();
		}
	}
	
	/**
	 * An activity whose isResumed call throws is skipped rather than ending the scan; an empty
	 * stack gives false.
	 */
	public static synchronized boolean isAnyActivityResumed(){
		for(Activity activity : activityStack){
			try {
				if(activity.isResumed()){
					return true;
				}
			} catch (Exception e) {
				continue;
			}
		}
		return false;
	}	
	
	 /**
	  * Each activity is unbound from the music service first if it is a BaseActivity, then
	  * finished; an exception on one activity is swallowed so the rest still get finished. The
	  * list is cleared only after the loop, because removing entries while iterating the
	  * LinkedList would throw.
	  */
	 public static synchronized void destroyAllActivities() {
	        Log.i("activity_test", "destoryActivitys----->>>");
	        for (Activity activity : activityStack) {
	            try {
	            	if(activity instanceof BaseActivity){
	            		 ((BaseActivity)activity).unbindMusicService();
	            		 
	            	}
	                activity.finish();
	                // Set inside the loop, so it becomes false once at least one activity finishes
	                // without throwing; an empty stack leaves it unchanged.
	                RadioService.isServiceRunning = false;
	            } catch (Exception e) {

	            }
	        }
	        activityStack.clear();
	    }
	 
	 /**
	  * Returns null when nothing is registered.
	  */
	 public static synchronized Activity getTopActivity(){
		
		 Activity ret = null;
		 if(!activityStack.isEmpty()){
			ret = activityStack.get(activityStack.size()-1);
		 }
		 return ret;
	 }
	
    
    /**
     * Mobile data is tested first; a null context makes both checks log an error and the result is
     * false.
     */
    public static boolean isNetworkAvailable(Context context) {
    	return isMobileNetworkAvailable(context) || isWifiNetworkAvailable(context);
    }
    
    /**
     * Judge whether mobile data is available.
     * @param context
     * @return		true if mobile data is available, false otherwise
     */
    public static boolean isMobileNetworkAvailable(Context context) {
		// A null context only logs and falls through to false, so callers never get an exception
		// from it.
		if (context == null){
			Log.e("MusicUtils", "isMobileNetworkAvailable context is null");
		} else {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (networkInfo != null) {
				NetworkInfo.State state = networkInfo.getState();
				// Only CONNECTED counts; CONNECTING or any other state gives false.
				if (state != null && NetworkInfo.State.CONNECTED == state) {
					return true;
				}
            }
		}

		return false;
	}
    
    /**
     * Judge whether Wifi data is available.
     * @param context
     * @return			true if Wifi data is available, false otherwise
     */
    public static boolean isWifiNetworkAvailable(Context context) {
		if (context == null){
			Log.e("MusicUtils", "isWifiNetworkAvailable context is null");
		} else {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo != null) {
				NetworkInfo.State state = networkInfo.getState();
				if (state != null && NetworkInfo.State.CONNECTED == state) {
					return true;
				}
            }
		}

		return false;
	}
    
    /**
     * Returns true when there is no network, after showing the no-network toast, so a caller can
     * write if (handleNoNetwork(ctx)) return; to stop an online action.
     */
    public static boolean handleNoNetwork(Context context) {
        if (!isNetworkAvailable(context)) {
            ToastUtils.showToast(context, R.string.online_no_network);
            return true;
        }

        return false;
    }
	
    /**
     * This method converts density independent pixels to device specific pixels.
     * 
     * @param context The context, which will used to get resources of application
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return A integer value to represent px equivalent to dp depending on device density
     */
    public static int dipToPx(Context context, float dp) {
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dp * scale + 0.5f);
    }
    
    /**
     * Adds the footer to the bottom of your list
     * This TextView is used to display the ListView item count
     * 
     * @param context the context
     * @param listview ListView
     * @return TextView addCountFooter
     */
    public static TextView addCountFooter(Context context, ListView listview, int count) {
    	// The footer is added as not selectable, and the returned TextView is the one created with
    	// id text1, so the caller can update the count text later without rebuilding the footer.
    	View rootView = createCountFooterView(context, count);
    	listview.addFooterView(rootView, null, false);
    	return (TextView) rootView.findViewById(R.id.text1);
    }
    
	/**
	 * Builds a vertical row of fixed height: a full-width divider line on top, then a centered
	 * text view that fills the remaining space with the plural song count.
	 */
	public static View createCountFooterView(Context context, int count) {
		LinearLayout rootView = new LinearLayout(context);

		int height = (int) context.getResources().getDimension(R.dimen.listview_count_footer_view_height);
    	rootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		rootView.setOrientation(LinearLayout.VERTICAL);

		View dividerView = new View(context);
		int divHeight = (int) context.getResources().getDimension(R.dimen.divider_line_height);
		dividerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, divHeight));
		dividerView.setBackgroundResource(R.drawable.list_view_divider);

		rootView.addView(dividerView);

		TextView footerView = new TextView(context);
		footerView.setId(R.id.text1);
		// AbsListView.LayoutParams are set on children of a LinearLayout here; the resulting sizes
		// come from the LinearLayout applying them.
		footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		footerView.setGravity(Gravity.CENTER);
		footerView.setTextColor(context.getResources().getColor(R.color.list_count_footer_text_color));

		footerView.setText(getPluralString(context, R.plurals.local_count_songs, count));
		rootView.addView(footerView);
		return rootView;
	}
	
    /**
     * The plural form is chosen by dcount and then filled with dcount as the format argument, so a
     * form like "%d songs" with 5 gives "5 songs". If the resources lookup throws a
     * NullPointerException, null is returned.
     */
    public static String getPluralString(Context context, int id, int dcount) {
        String tmp = null;
        try {
            tmp = context.getResources().getQuantityText(id, dcount).toString();
        } catch (NullPointerException np) {
            np.printStackTrace();
            return tmp;
        }
        // If the chosen text has no format specifier, String.format returns it unchanged.
        tmp = String.format(tmp, dcount);
        return tmp;
    }
    
    public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
    
    /**
     * Checks to determine whether the Bitmap is valid
     * 
     * @param bitmap the Bitmap
     * @return boolean
     */
    public synchronized static boolean isBitmapValid(Bitmap bitmap) {
        // A recycled bitmap counts as invalid even though the reference is non-null, so drawing
        // code can call this before using a cached bitmap.
        boolean flag = bitmap != null && !bitmap.isRecycled();
        Log.i("MusicUtils", "[checkBitmapIsValid()] <---debug---> <flag=" + flag + ">");
        return flag;
    }
    
    /**
     * True when any bitrate entry, after trimming, is all digits and parses to 320 or more. For
     * example ["128", "320"] gives true on the second entry, while "320k" is skipped because it is
     * not digits only. A null music, a null list or an empty list gives false.
     */
    public static boolean hasHdRate(Music2 music) {
    	boolean hasHd = false;
    	if (music != null) {
			ArrayList<String> bitrates = music.bitrates;
			if (bitrates != null && !bitrates.isEmpty()) {
				String[] rates = new String[bitrates.size()];
				rates = bitrates.toArray(rates);
				int rate;
				String r;
				for (int i = 0; i < rates.length; ++i) {
					r = rates[i].trim();
					// The digit check keeps Integer.parseInt from throwing on text. A digit string
					// too long for an int would still throw here.
					if (r.length() > 0 && TextUtils.isDigitsOnly(r)) {
						rate = Integer.parseInt(r);
						if (rate >= 320) {
							hasHd = true;
							break;
						}
					}
				}
			}
			Log.i("MusicUtils", "'" + music.title + "'" + ": " + "rate=" + music.bitrates + ", " + "hasHd=" + hasHd);
		}
    	return hasHd;
    }
    
    /**
     * One song always gives the single-song string, with no album part, whatever numalbums is.
     * Otherwise the album plural and separator are added only when isUnknown is false, followed by
     * the song plural.
     */
    public static String getAlbumSongsText(Context context, int numalbums, int numsongs, boolean isUnknown) {
        StringBuilder songs_albums = new StringBuilder();
        if (numsongs == 1) {
        	songs_albums.append(context.getString(R.string.onesong)); 
        } else {
            String fmt;
            Resources r = context.getResources();
            if (!isUnknown) {
                fmt = r.getQuantityText(R.plurals.Nalbums, numalbums).toString();
                // The shared builder behind sFormatter is emptied before each format, and its
                // contents are appended into songs_albums straight away, so the next reuse does
                // not overwrite this result.
                sFormatBuilder.setLength(0);
                sFormatter.format(Locale.getDefault(), fmt, Integer.valueOf(numalbums));
                songs_albums.append(sFormatBuilder);
                songs_albums.append(context.getString(R.string.albumsongseparator));
            }
            fmt = r.getQuantityText(R.plurals.Nsongs, numsongs).toString();
            sFormatBuilder.setLength(0);
            sFormatter.format(Locale.getDefault(), fmt, Integer.valueOf(numsongs));
            songs_albums.append(sFormatBuilder);
        }
        return songs_albums.toString();
    }
    
    /**
     * Durations under 3600 seconds use the short format resource, longer ones the long format. All
     * five values are always filled, for the format string to pick by position: for 3725 seconds
     * they are hours 1, total minutes 62, minutes within the hour 2, total seconds 3725 and
     * seconds within the minute 5.
     */
    public static String formatDuration(final Context context, final long secs) {
        String durationformat = context.getString(secs < 3600 ? R.string.durationformatshort : R.string.durationformatlong);
        sFormatBuilder.setLength(0);
        final Object[] timeArgs = sTimeArgs;
        timeArgs[0] = secs / 3600;
        timeArgs[1] = secs / 60;
        timeArgs[2] = (secs / 60) % 60;
        timeArgs[3] = secs;
        timeArgs[4] = secs % 60;
        return sFormatter.format(Locale.getDefault(), durationformat, timeArgs).toString();
    }
    
    /**
     * Static fields initialize in textual order at class load, so sFormatBuilder below exists
     * before sFormatter wraps it. The methods above rely on all three being shared and reused
     * instead of allocating per call.
     */
    private static final Object[] sTimeArgs = new Object[5];
    
    private static StringBuilder sFormatBuilder = new StringBuilder();
    
    private static Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
    
    public static int getDeleteDialogIcon() {
        return R.drawable.lemusic_ic_dialog_delete;
    }
    
    public static boolean isPadProduct() {
        // A device type property equal to "tablet" (any case) is enough; otherwise the model-name
        // list decides.
        String deviceType = SystemProperties.get("ro.lenovo.device");
        Log.i("MusicUtils", "[isPadProduct()] <deviceType=" + deviceType + ", Build.MODEL=" + Build.MODEL + ">");
        if (!TextUtils.isEmpty(deviceType) && deviceType.equalsIgnoreCase("tablet")) {
            return true;
        }
        for (String pad : padModels) {
            if (Build.MODEL.contains(pad)) {
                return true;
            }
        }

     
        return false;
    }
    
    /**
     * Tablets are locked to sensor landscape and everything else to portrait; if the tablet check
     * or the first call throws, portrait is requested as a fallback.
     */
    public static void adjustOrientation(Activity activity) {
        try {
            if (isPadProduct()) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * With shuffleAll the title shows the shuffle text and keeps the layout's own drawable.
     * Otherwise it shows play-all text with the play-all selector on the left, padded by 40
     * pixels. The click listener goes on the whole inflated view, not only the title.
     */
    public static View createPlayControlHeader(Context context, ListView listview, boolean shuffleAll, View.OnClickListener clickListener) {
    	View controlView = LayoutInflater.from(context).inflate(R.layout.play_controlbar_header_view, null);
    	TextView titlelTextView = (TextView) controlView.findViewById(R.id.play_control_title_left);
        if (shuffleAll) {
        	titlelTextView.setText(R.string.track_play_control_shuffle);
        } else {
        	titlelTextView.setText(R.string.play_all);
        	titlelTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_all_seletor, 0, 0, 0);
        	titlelTextView.setCompoundDrawablePadding(40);
        }
        
        controlView.setOnClickListener(clickListener);
        return controlView;
    }

	/**
	 * Same title and drawable rules as createPlayControlHeader, applied to the online header
	 * layout.
	 */
	public static View createOnlinePlayControlHeader(Context context, ListView listview, boolean shuffleAll,
			View.OnClickListener clickListener) {
		View controlView = LayoutInflater.from(context).inflate(R.layout.play_controlbar_header_view_online, null);
		TextView titlelTextView = (TextView) controlView.findViewById(R.id.play_control_title_left);
		if (shuffleAll) {
			titlelTextView.setText(R.string.track_play_control_shuffle);
		} else {
			titlelTextView.setText(R.string.play_all);
			titlelTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_all_seletor, 0, 0, 0);
			titlelTextView.setCompoundDrawablePadding(40);
		}

		controlView.setOnClickListener(clickListener);
		return controlView;
	}
    
    /**
     * Same title and drawable rules again, applied to the alphabet header layout.
     */
    public static View createAlphabetPlayControlHeader(Context context, ListView listview, boolean shuffleAll, View.OnClickListener clickListener) {
    	View controlView = LayoutInflater.from(context).inflate(R.layout.play_controlbar_header_view_alphabet, null);
    	TextView titlelTextView = (TextView) controlView.findViewById(R.id.play_control_title_left);
        if (shuffleAll) {
        	titlelTextView.setText(R.string.track_play_control_shuffle);
        } else {
        	titlelTextView.setText(R.string.play_all);
        	titlelTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_all_seletor, 0, 0, 0);
        	titlelTextView.setCompoundDrawablePadding(40);
        }
        controlView.setOnClickListener(clickListener);
        return controlView;
    }
    
    /**
     * Always sets up the shuffle title and icon with 10 pixels of padding; the fastIdx argument
     * does not change the result.
     */
    public static View createShuffleControlView(Context context, View.OnClickListener clickListener, boolean fastIdx) {
        LayoutInflater m_Inflater = LayoutInflater.from(context);
        View v = m_Inflater.inflate(R.layout.song_list_shuffle_all_header, null);
        TextView shuffleTitle = (TextView) v.findViewById(R.id.play_control_title);
        shuffleTitle.setText(R.string.track_play_control_shuffle);
        shuffleTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pad_shuffle_icon, 0, 0, 0);
        shuffleTitle.setCompoundDrawablePadding(10);
        v.setOnClickListener(clickListener);
        
        return v;
    }
    
    public static View createPlayAllControlView(Context context, View.OnClickListener clickListener) {
        LayoutInflater m_Inflater = LayoutInflater.from(context);
        View v = m_Inflater.inflate(R.layout.song_list_play_all_header, null);
        TextView shuffleTitle = (TextView) v.findViewById(R.id.play_control_title);
        shuffleTitle.setText(R.string.play_all);
        shuffleTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pad_play_all_icon, 0, 0, 0);
        shuffleTitle.setCompoundDrawablePadding(10);
        v.setOnClickListener(clickListener);
        return v;
    }

    /**
     * Created when the class loads, so it is bound to the Looper of the thread that first touches
     * MusicUtils.
     */
    private static Handler handler = new Handler();
    
    /**
     * Treats null, empty, and after trimming any case of "<unknown>", "unknown" or "null" as an
     * unknown name.
     */
    public static boolean isUnknownName(String oldName) {
    	if (TextUtils.isEmpty(oldName) || oldName.trim().equalsIgnoreCase("<unknown>") || oldName.trim().equalsIgnoreCase("unknown") || oldName.trim().equalsIgnoreCase("null")) {
    		return true;
    	} else {
    		return false;
    	}
    	
    }
    
    /**
     * With no existing selection the scan selection is built with false and used alone. With one,
     * the result built with true is appended directly to the old selection, with no separator
     * added here.
     */
    public static String buildSelection(Context context, String oldSelection) {
    	String resStr = "";
    	if (TextUtils.isEmpty(oldSelection)) {
    		resStr = MediaUtils.buildScanSelection(context, false);
    	} else {
    		resStr = oldSelection + MediaUtils.buildScanSelection(context, true);
    	}
    	return resStr;
    }
    
    /**
     * Null-safe equality: two nulls are equal, exactly one null is unequal, otherwise
     * objA.equals(objB) decides.
     */
    public static boolean isEqual(Object objA, Object objB ) {
		if (objA == null && objB == null) {
			return true;
		} else if(objA != null && objB != null) {
			return objA.equals(objB);
		} else {
			return false;
		}
	}

    public static Handler getHandler() {
        return handler;
    }
    
    /**
     * Writes to the private "Music" preferences file with commit, which writes synchronously
     * before returning; a null context makes this a silent no-op.
     */
    public static void saveString(Context context, String strKey, String strValue) {
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences("Music", Context.MODE_PRIVATE);
            if (mPrefs != null) {
                SharedPreferences.Editor ed = mPrefs.edit();
                ed.putString(strKey, strValue);
                ed.commit();
            }
        }
    }

    /**
     * Reads from the same "Music" preferences file saveString writes to, and falls back to
     * strDefault when the context is null or the key is absent.
     */
    public static String loadString(Context context, String strKey, String strDefault) {
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences("Music", Context.MODE_PRIVATE);
            if (mPrefs != null) {
                return mPrefs.getString(strKey, strDefault);
            }
        }
        return strDefault;
    }
    
    /**
     * Focus is requested before the keyboard is toggled, so the input goes to this field.
     * toggleSoftInput flips the current keyboard state, so it can hide a keyboard that is already
     * showing; any exception is swallowed.
     */
    public static void showSoftInput(Context context, EditText editText) {
		try {
			if (editText != null) {
				editText.requestFocus();
				InputMethodManager inputMethodManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {

		}

	}
	
	/**
	 * Clears focus and then hides the keyboard tied to the field's window token; a field not
	 * attached to a window gives a null token.
	 */
	public static void hideSoftInput(Context context, EditText editText) {
		try {
			if (editText != null) {
				editText.clearFocus();
				InputMethodManager inputMethodManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		} catch (Exception e) {

		}

	}
	
	/**
	 * Creates each of the four folders that does not yet exist; the boolean from mkdirs is
	 * ignored, so a folder that cannot be created is not reported.
	 */
	public static void createFolders() {
		List<String> folderList = new ArrayList<String>();
		folderList.add(cachePath);
		folderList.add(lyricPath);
		folderList.add(playlistPath);
		folderList.add(lyricTmpPath);
		for (String path : folderList) {
			File f = new File(path);
			if (!f.exists()) {
				try{
					f.mkdirs();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Each constant carries the string resource id that PopupMenuAdapter shows as its row text.
	 */
	public enum MenuItem2 {
		SEARCH(R.string.local_music_menu_local_search), EDIT(R.string.local_music_menu_edit), ALLSONGS(R.string.mymusic_local_text), ARTIST(
				R.string.local_music_artist), ALBUM(R.string.local_music_album), FOLDER(R.string.local_music_folder), EDIT_PLAYLIST(R.string.music_edit), RENAME_PLAYLIST(
				R.string.rename_playlist_menu), CACHE(R.string.clear_cache_song), COLLECT(R.string.cancle_collection_songlist), CLEAR_RECORD(R.string.local_playlist_clear_records);

		private int titleResId;

		private MenuItem2(int titleResId) {
			this.titleResId = titleResId;
		}

		public int getTitleResId() {
			return this.titleResId;
		}
	}
	
	/**
	 * Adapts a list of MenuItem2 values to the rows of the popup's ListView, using the position as
	 * the item id.
	 */
	private static class PopupMenuAdapter extends BaseAdapter {
		private List<MenuItem2> menuItems;

		private Context context;

		public PopupMenuAdapter(List<MenuItem2> menuItems, Context context) {
			super();
			this.menuItems = menuItems;
			this.context = context;
		}

		@Override
		public int getCount() {
			return menuItems.size();
		}

		@Override
		public Object getItem(int position) {
			return menuItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View mView = convertView;
			MenuItem2 menuItem = menuItems.get(position);
			LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Recycled rows are reused and only their text is reset, which works because every row
			// comes from the same layout.
			if (mView == null) {
				mView = mLayoutInflater.inflate(R.layout.allsongs_pop_view_item, parent, false);
			}

			// The row layout's root view is cast to TextView, so that layout must have a TextView
			// as its root.
			if (mView != null) {
				((TextView) mView).setText(context.getResources().getString(menuItem.getTitleResId()));
			}
			return mView;
		}
	}
	/**
	 * Highlights the anchor view at once and builds the popup, but does not show it; the caller
	 * must display the returned window. Any dismissal, from an item click or an outside touch,
	 * runs the dismiss listener, which restores the anchor.
	 */
	public static PopupWindow showMenuPopup(final Context context,  final MenuItemListener onItemClickListener,
			final List<MenuItem2> menuItems, final DragTapTouchListener dragTapTouchListener ,  final View mDropDownView) {

		// A TextView anchor gets a new right-hand drawable; any other view gets a highlight
		// background color instead.
		if (mDropDownView instanceof TextView) {
			((TextView) mDropDownView).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_garyback_press, 0);
		} else {
			mDropDownView.setBackgroundColor(context.getResources().getColor(R.color.local_more_pop_bg_sel));
		}

		final PopupWindow window = new PopupWindow(context);

		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.allsongs_pop_view, null);
		ListView menuListView = (ListView) view.findViewById(R.id.allsongs_pop_list);
		
		PopupMenuAdapter menuAdapter  = new PopupMenuAdapter(menuItems, context);

		menuListView.setAdapter(menuAdapter);
		menuListView.setFocusableInTouchMode(true);
		menuListView.setFocusable(true);

		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener runs before dismiss, so it sees the menu still open; with a null
				// listener a click only closes the popup.
				if (onItemClickListener != null) {
					onItemClickListener.onMenuItemClick(menuItems.get(position), context, dragTapTouchListener);
				}
				window.dismiss();
			}
		});

		window.setContentView(view);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable let a touch outside or the back key close the popup.
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mDropDownView instanceof TextView) {
					((TextView) mDropDownView).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vibe_music_local_music_all_arrow, 0);
				} else {
					// Color 0 is fully transparent, so a non-TextView anchor loses its highlight
					// on dismiss.
					mDropDownView.setBackgroundColor(0);
				}
			}
		});
		return window;
	}
	
	/**
	 * Callback for a chosen popup entry, passed the context and drag listener given to
	 * showMenuPopup.
	 */
	public interface MenuItemListener {
		public void onMenuItemClick(MenuItem2 item, Context context, DragTapTouchListener dragTapTouchListener);
	}
	
 // Maps a result code to a state: 1 for the listed codes, 0 for 50000, 2 otherwise
    public static int mapResultCode(int resultCode) {

        // Any code not named in a case keeps this default of 2.
        int mappedState = 2;

        switch (resultCode) {

            case -909 :
            case -905 :
            case -902 :
            case 100 :
            case 110 :
            case 1000 :
                mappedState = 1;
                break;

            case 50000 :
                mappedState = 0;
                break;

            default :
                break;
        }

        return mappedState;
    }
    
    /**
     * Scales by the larger of the width and height ratios so the bitmap covers the whole view,
     * pivoting at the top-left so the overflow is cropped at the right or bottom. For a 200x100
     * bitmap in a 100x100 view, the ratios are 0.5 and 1.0, so it is drawn at 200x100 and the
     * right half is cut off.
     */
    public static void scaleImageToView(Bitmap loadedImage, ImageView imageView) {
        if (loadedImage != null && imageView != null) {
            int bitMapWidth = loadedImage.getWidth();
            int bitMapHight = loadedImage.getHeight();
            int imageWith = imageView.getMeasuredWidth();
            int imageHight = imageView.getMeasuredHeight();

            if (bitMapWidth != 0 && bitMapHight != 0) {

                // Measured sizes are zero before layout, so calling this before the view is
                // measured only logs and leaves the image unchanged.
                if (imageWith != 0 && imageHight != 0) {

                    float scale1 = 1;
                    float factor = 1;
                    scale1 = imageWith * 1.0f / bitMapWidth;
                    factor = imageHight * 1.0f / bitMapHight;
                    if (scale1 > factor) {
                        factor = scale1;
                    }
                    Matrix scaleMatrix = new Matrix();
                    scaleMatrix.setScale(factor, factor, 0, 0);
                    LogHelper.error("MusicUtils", "[cropImage()] <Bitmap's width +" + bitMapWidth + "+or height+ " + bitMapHight + " scaleFactor "
                            + factor + ">");
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    imageView.setImageMatrix(scaleMatrix);
                } else {
                    LogHelper.error("MusicUtils", "[cropImage()] <ImageView's width or height is zero!>");
                }

            } else {
                LogHelper.error("MusicUtils", "[cropImage()] <Bitmap's width or height is zero!>");
            }

        } else {
            LogHelper.error("MusicUtils", "[cropImage()] <Bitmap or imageView is null!>");
        }
    }
    
    /**
     * Starts the count of a new sleep schedule and sets the minute alarm; 0 cancels it.
     */
    public static void scheduleSleepTimer(Context context, int minutes) {
        // The app-level timer is started before the alarm is set; 0 is passed through unchanged to
        // both.
        MusicApp.getAppEnvironment().startSleepTimer(minutes);
        setSleepAlarm(context, minutes);
    }

    /**
     * Any positive minute count sets a repeating wakeup alarm that fires now and then every 60000
     * ms; the count itself is not put in the intent. Zero or a negative value cancels.
     */
    public static void setSleepAlarm(Context context, int minutes) {
        Intent intent1 = new Intent("sleep_alarm").setClass(context, com.lenovo.music.business.AlarmReceiver.class);
        // The same action, receiver class and request code 0 yield a matching PendingIntent, so
        // the cancel branch reaches the alarm set by an earlier call.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent1, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (minutes > 0) {
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 60000, pi);
        } else {
            alarm.cancel(pi);
        }
    }
    
    /**
     * Closing only when not already closed lets this be called on null or already closed cursors.
     */
    public static void closeCursor(Cursor cursor) {
    	if (cursor != null && !cursor.isClosed()) {
    		cursor.close();
    	}
    }
    
    /**
     * Locks on the class, like the activity-stack methods. Null or empty lists are left alone;
     * otherwise every element is removed through the iterator before clear is also called.
     */
    public static synchronized void clearList(final List<?> tList) {
        if (tList != null && tList.size() > 0) {
            Iterator<?> iter = tList.iterator();
            while (iter.hasNext()) {
                iter.next();
                iter.remove();
            }
            tList.clear();
        }
    }
    
    /**
     * Maps a caller-chosen key to a lyric file path; lookups for an unknown key return null, and a
     * put replaces any earlier path for the same key.
     */
    private static final HashMap<String, String> lyricPaths = new HashMap<String, String>();

	public static void putLyricPath(String keyStr, String lyricPath) {
		lyricPaths.put(keyStr, lyricPath);
	}

	public static String getLyricPath(String keyStr) {
		return lyricPaths.get(keyStr);
	}
	
	/**
	 * Same key-to-path map as lyricPaths, kept separately for picture paths.
	 */
	private static final HashMap<String, String> picPaths = new HashMap<String, String>();

	public static void putPicPath(String keyStr, String picPath) {
		picPaths.put(keyStr, picPath);
	}

	public static String getPicPath(String keyStr) {
		return picPaths.get(keyStr);
	}
}
