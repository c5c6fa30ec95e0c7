/*
 * Builds a side menu as a vertical list of seven fixed entries and turns taps into navigation: the
 * two local-library entries mark their row as selected, close the sliding menu and switch the main
 * activity's page, while scanner, effect, timer and settings start their own activities and quit
 * asks for confirmation before stopping the music service. The local-songs row shows a song count
 * loaded in the background: refreshSongCount posts a message to queryHandler, which starts an
 * AsyncQueryHandler query on the external audio table, and onQueryComplete stores the row count
 * and redraws the list. Broadcast receivers and a content observer, registered on attach and
 * unregistered on detach, redraw the list when the timer or effect changes and rerun the count
 * when the media store changes. Each redraw goes through MenuAdapter.getView, which reads the
 * shared fields selectedPosition, songCount and timerValue.
 */
package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.audiofx.AudioEffect;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.service.DownloadProxyIpc;
import com.lenovo.music.business.service.MusicService;
import com.lenovo.music.effect.equalizer.EqualizerHelper;
import com.lenovo.music.plugin.lebar.LebarEventRequester;
import com.lenovo.music.plugin.lebar.PlaybackEventHub;
import com.lenovo.music.ui.CommonDialog;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.StateDrawableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Expects an Activity as its context: the screen launchers cast context to Activity to set the
 * opening transition.
 */
public class MenuLiteView extends LinearLayout {
    protected static final String TAG = MenuLiteView.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;
    /**
     * Index of the highlighted row; starts at 0, the local-songs row, and only taps on the two
     * local-library rows change it.
     */
    private int selectedPosition = 0;

    private ListView listView;
    private List<SlidingMenuItem> menuTypes;

    /**
     * One-element holder for the latest song count, written by onQueryComplete and read by getView
     * when it labels the local-songs row; stays 0 until the first query returns.
     */
    private int[] songCount = { 0 };
    /**
     * Created on the first count request by queryHandler and reused afterwards, so earlier queries
     * can be cancelled by token.
     */
    private SongCountQueryHandler countQueryHandler;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Rows built by MenuAdapter carry a ViewHolder tag, so the tapped entry is read from
            // the tag rather than looked up by position.
            if (view != null && view.getTag() != null && view.getTag() instanceof MenuAdapter.ViewHolder) {
                MenuAdapter.ViewHolder viewItem = (MenuAdapter.ViewHolder) view.getTag();
                SlidingMenuItem menuType = viewItem.getMenuType();
                // Only LOCAL_SONGS and LOCAL_PLAYLISTS move the highlight and close the sliding
                // menu; the other entries open a screen or dialog and leave the highlight where it
                // was, and SETTINGS is the one entry that skips updateLebarState.
                switch (menuType) {
                    case LOCAL_SONGS:
                        // The highlight is stored before the page switch so the next getView pass
                        // paints this row as selected.
                        setSelectedPosition(position);
                        onMenuItemSelected(menuType);
                        updateLebarState();
                        openLocalSongs();
                        break;
                    case LOCAL_PLAYLISTS:
                        setSelectedPosition(position);
                        onMenuItemSelected(menuType);
                        updateLebarState();
                        openLocalPlaylists();
                        break;
                    case SCANNER:
                        updateLebarState();
                        openScanner();
                        break;
                    case EFFECT:
                        updateLebarState();
                        openEffect();
                        break;
                    case TIMER:
                        updateLebarState();
                        openTimer();
                        break;
                    case SETTINGS:
                        openSettings();
                        break;
                    case QUIT:
                        updateLebarState();
                        confirmQuit();
                        break;
                    default:
                        // Every entry added by initMenus has a case above, so this branch only
                        // logs an entry type outside that list.
                        Log.i("MenuView", "[onClick()] <menuType=" + menuType+ ">");
                        break;
                }
            }
        }
    };

    // quit confirmation dialog
    private CommonDialog quitDialog = null;
    /**
     * Latest value from the timer broadcast's time extra, 0 when the extra is absent; shown in the
     * TIMER row's tip while TimerActivity.timerEnabled is set.
     */
    private int timerValue;

    private BroadcastReceiver timerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.info(TAG, "mLoginReceiver is in");
            // The value is stored before the redraw so getView reads the new number.
            if (intent.getAction().equals("com.lenovo.music.timer_action")) {
                timerValue = intent.getIntExtra("time", 0);
                if (listView != null && listView.getAdapter() != null) {
                    ((MenuAdapter) listView.getAdapter()).notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Carries no data from the intent: any effect broadcast just redraws the list, and getView
     * reads the current preset back from EqualizerHelper.
     */
    private BroadcastReceiver effectReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (listView != null && listView.getAdapter() != null) {
                ((MenuAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }
    };
    /**
     * The Handler is created on the thread that builds the view, so onChange runs there and queues
     * a fresh count for each media-store change.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            Log.i(TAG, "[mObserver.onChanged()] <------>");
            refreshSongCount();
        }
    };
    /**
     * Runs count requests on the thread that built the view; arg1 carries the query token.
     */
    private Handler queryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {

                // Asks AsyncQueryHandler to cancel any earlier query with the same token that has
                // not run yet, so an older request does not run again behind the new one.
                if (countQueryHandler != null) {
                    countQueryHandler.cancelOperation(msg.arg1);
                } else {
                    // The first request builds the handler; there is nothing to cancel yet.
                    countQueryHandler = new SongCountQueryHandler(context.getContentResolver());
                }
                if (msg.arg1 == SongCountQueryHandler.TOKEN_SONGCOUNT) {

                    // Uses the projection and selection that LocalAllSongsActivity builds, so the
                    // count is taken with that same filter; no cookie, selection args or sort
                    // order are passed because only getCount is read.
                    countQueryHandler.startQuery(msg.arg1, null,
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            LocalAllSongsActivity.getProjection(context),
                            LocalAllSongsActivity.buildSelection(context),
                            null, null);
                }
            }
        }
    };

    /**
     * All three constructors end in init, so the menu is populated and a first count is requested
     * however the view is created.
     */
    public MenuLiteView(Context context) {
        super(context);
        init(context);
    }

    public MenuLiteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuLiteView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * @see android.view.View#onAttachedToWindow()
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Receivers and the observer are tied to window attachment, so each attach registers them
        // and each detach unregisters them as a pair.
        registerReceivers();
    }

    /**
     * @see android.view.View#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        unregisterReceivers();
        super.onDetachedFromWindow();
    }

    /**
     * Order matters: menuTypes must exist before initViews hands it to the adapter, and the
     * adapter must be set before a count result calls notifyDataSetChanged on it.
     */
    private void init(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initMenus();
        initViews(context);
        // The first count is requested at construction, before the content observer is registered
        // on attach.
        refreshSongCount();
    }

    /**
     * Insertion order is the row order on screen; selectedPosition refers to these indexes, so
     * reordering changes which row starts highlighted.
     */
    private void initMenus() {
        menuTypes = new ArrayList<SlidingMenuItem>();
        menuTypes.add(SlidingMenuItem.LOCAL_SONGS);
        menuTypes.add(SlidingMenuItem.LOCAL_PLAYLISTS);
        menuTypes.add(SlidingMenuItem.SCANNER);
        menuTypes.add(SlidingMenuItem.EFFECT);
        menuTypes.add(SlidingMenuItem.TIMER);
        menuTypes.add(SlidingMenuItem.SETTINGS);
        menuTypes.add(SlidingMenuItem.QUIT);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout here and returns this view, so the
        // list is found inside it.
        View rootView = inflater.inflate(R.layout.menu_lite_view, this);
        listView = (ListView) rootView.findViewById(R.id.menu_listview);
        listView.setOnItemClickListener(itemClickListener);
        MenuAdapter menuAdapter = new MenuAdapter();
        menuAdapter.setMenus(menuTypes);
        listView.setAdapter(menuAdapter);
    }

    /**
     * Called only for the two local-library entries; QUIT never closes the sliding menu.
     */
    private void onMenuItemSelected(SlidingMenuItem menuType) {
        if (menuType != SlidingMenuItem.QUIT) {
            closeSlidingMenu();
        }
    }

    private void setSelectedPosition(int position) {
        // Negative positions are ignored; the redraw repaints both the old and new highlighted
        // rows.
        if (position >= 0) {
            selectedPosition = position;
            MenuAdapter menuAdapter = (MenuAdapter) listView.getAdapter();
            menuAdapter.notifyDataSetChanged();
        }
    }

    private void updateLebarState() {
        // As MenuView.refreshLebar: with the playlist on, a previous request goes to the main
        // dispatcher and a stop to the status dispatcher; otherwise a stop only while playing.
        if (!PlaybackEventHub.isPlaylistOff()) {
            LebarEventRequester.requestPrevious(PlaybackEventHub.getMainDispatcher());
            LebarEventRequester.requestStop(PlaybackEventHub.getStatusDispatcher());
        } else {
            if (PlaybackEventHub.isPlaying()) {
                LebarEventRequester.requestStop(PlaybackEventHub.getStatusDispatcher());
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // Menu Feature Delegates
    // /////////////////////////////////////////////////////////////////////////

    private void openLocalSongs() {
        MainActivity mMainActivity = MusicApp.getMainActivity();
        mMainActivity.switchPageWithExtras(MusicPageType.LOCAL_ALL_SONGS, null);
        mMainActivity.showPlayBar(true);
    }

    private void openLocalPlaylists() {
        MainActivity mMainActivity = MusicApp.getMainActivity();
        mMainActivity.switchPageWithExtras(MusicPageType.LOCAL_PLAYLIST, null);
        mMainActivity.showPlayBar(true);
    }

    /**
     * ACTION_PICK is set as the action but the explicit class decides which activity starts;
     * CLEAR_TOP brings an existing instance forward and closes the activities above it in the
     * task.
     */
    private void openScanner() {
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(context, LocalScannerActivity.class);
            // The slide-down animation is set right after startActivity, since
            // overridePendingTransition applies to the transition just requested.
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_down_in, 0);
        }
    }

    private void openEffect() {
        if (context != null) {
            Intent intent = new Intent(context, EqualizerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The playback service's audio session is passed to the equalizer only when positive;
            // a session of 0 leaves the extra out.
            int sessionId = MusicProxy.getService().getAudioSessionId();
            if (sessionId > 0) {
                intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId);
            }
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_down_in, 0);
        }
    }

    /**
     * Same launch pattern and animation as openScanner, for the timer screen.
     */
    private void openTimer() {
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(context, TimerActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_down_in, 0);
        }
    }

    /**
     * Same launch pattern and animation as openScanner, for the settings screen.
     */
    private void openSettings() {
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(context, SettingsActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_down_in, 0);
        }
    }

    private void confirmQuit() {
        showQuitDialog();
    }

    private void showQuitDialog() {
        // The dialog is built once and reused for later quit taps; its listeners read the context
        // field at click time.
        if (quitDialog == null) {
            CommonDialog.CommonDialogBuilder customBuilder = new CommonDialog.CommonDialogBuilder(
                    context);
            customBuilder.setTitle(R.string.title_quit)
                    .setMessage(R.string.msg_quit)
                    .setNegativeButton(R.string.dialog_cancel_button_text,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(R.string.dialog_ok_button_text,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Quit sequence: stop the playback service through the
                                    // application context, send the com.music.openlrc broadcast,
                                    // set the quitting flag before every activity is destroyed,
                                    // then destroy the download proxy IPC.
                                    dialog.dismiss();
                                    if (context != null) {
                                        Intent intent = new Intent(context.getApplicationContext(),
                                                MusicService.class);
                                        context.getApplicationContext().stopService(intent);
                                        context.sendBroadcast(new Intent("com.music.openlrc"));
                                        MusicUtils.setQuiting(true);
                                        MusicUtils.destroyAllActivities();

                                        DownloadProxyIpc.destroy();
                                    }
                                }
                            });
            quitDialog = customBuilder.create();
        }
        quitDialog.show();
    }

    // /////////////////////////////////////////////////////////////////////////
    // Sliding Menu Control
    // /////////////////////////////////////////////////////////////////////////

    private void closeSlidingMenu() {
        // Does nothing when MusicApp holds no main activity.
        MainActivity mMainActivity = MusicApp.getMainActivity();
        if (mMainActivity != null) {
            mMainActivity.toggleSlidingMenu();
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // Background Data Query
    // /////////////////////////////////////////////////////////////////////////

    private void registerReceivers() {
        // reg timerReceiver
        IntentFilter filter = new IntentFilter();
        // Each filter matches a single action, so each receiver gets only its own broadcast.
        filter.addAction("com.lenovo.music.timer_action");
        if (timerReceiver != null) {
            context.registerReceiver(timerReceiver, filter);
        }
        // reg effectReceiver
        IntentFilter effectIntentFilter = new IntentFilter();
        effectIntentFilter.addAction("com.lenovo.music.effect.changed");
        context.registerReceiver(effectReceiver, effectIntentFilter);

        // notifyForDescendants is true, so changes to individual tracks under the audio URI also
        // trigger a recount.
        context.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true,
                contentObserver);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * this relies on onAttachedToWindow having run first.
     */
    private void unregisterReceivers() {
        if (timerReceiver != null) {
            context.unregisterReceiver(timerReceiver);
        }
        if (effectReceiver != null) {
            context.unregisterReceiver(effectReceiver);
        }
        context.getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Every recount uses the single song-count token.
     */
    private void refreshSongCount() {
        requestSongCount(SongCountQueryHandler.TOKEN_SONGCOUNT);
    }

    /**
     * Posts the request instead of querying directly, handing the work to queryHandler's thread;
     * handleMessage reads the token from arg1.
     */
    private void requestSongCount(int token) {
        queryHandler.removeMessages(token);
        Message message = queryHandler.obtainMessage();
        message.what = 0;
        message.arg1 = token;
        queryHandler.sendMessage(message);
    }

    private class SongCountQueryHandler extends AsyncQueryHandler {

        /**
         * Token shared by requestSongCount, cancelOperation and onQueryComplete to identify count
         * queries.
         */
        public static final int TOKEN_SONGCOUNT = 0x101;

        public SongCountQueryHandler(ContentResolver cr) {
            super(cr);
        }

        /**
         * @see android.content.AsyncQueryHandler#onQueryComplete(int,
         *      java.lang.Object, android.database.Cursor)
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null or closed cursor keeps the previous count and skips the redraw; otherwise the
            // count is the row count, e.g. 250 matching audio rows make the local-songs title end
            // in " ( 250 ) ".
            if (cursor != null && !cursor.isClosed()) {
                switch (token) {
                    case SongCountQueryHandler.TOKEN_SONGCOUNT:
                        songCount[0] = cursor.getCount();
                        break;
                    default:
                        break;
                }

                // The cursor is only needed for its count, so it is closed before the redraw.
                MusicUtils.closeCursor(cursor);
                MenuAdapter menuAdapter = (MenuAdapter) listView.getAdapter();
                menuAdapter.notifyDataSetChanged();
            }
        }

    }

    // /////////////////////////////////////////////////////////////////////////
    // Adapter
    // /////////////////////////////////////////////////////////////////////////

    class MenuAdapter extends BaseAdapter {
        /**
         * Holds the same list object as menuTypes, not a copy, so row order follows initMenus.
         */
        private List<SlidingMenuItem> menus;

        public void setMenus(List<SlidingMenuItem> menusType) {
            this.menus = menusType;
        }

        @Override
        public int getCount() {
            // A null list gives an empty menu.
            return menus == null ? 0 : menus.size();
        }

        @Override
        public Object getItem(int position) {
            return menus.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; taps are dispatched on the ViewHolder's entry, not on the
            // id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SlidingMenuItem menuType = menus.get(position);
            ViewHolder viewItem = null;
            // Recycled rows reuse their ViewHolder, so every field below is set again for each
            // position instead of trusting the recycled state.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.menu_lite_item_view, parent, false);
                viewItem = new ViewHolder();
                viewItem.icon = (ImageView) convertView.findViewById(R.id.menuImageView);
                viewItem.title = (TextView) convertView.findViewById(R.id.menuTextView);
                viewItem.tip = (TextView) convertView.findViewById(R.id.menuTipView);
                convertView.setTag(viewItem);
            } else {
                viewItem = (ViewHolder) convertView.getTag();
            }

            // The tip is hidden first so a recycled row that showed an effect or timer tip does
            // not keep it when bound to another entry.
            viewItem.tip.setVisibility(View.GONE);
            if (menuType == SlidingMenuItem.EFFECT) {
                // The effect tip appears only while the equalizer is enabled and shows the current
                // preset's name in parentheses.
                if (EqualizerHelper.isEffectEnabled(context)) {
                    EqualizerHelper.EffectPreset effectType = EqualizerHelper.getEffectType(context);
                    String effectTypeStr = context.getResources().getString(effectType.getNameResId());
                    viewItem.tip.setText(" ( " + effectTypeStr + " ) ");
                    viewItem.tip.setVisibility(View.VISIBLE);
                }
            }

            if (menuType == SlidingMenuItem.TIMER) {
                // With the timer on and timerValue 15, the tip reads " ( 15" followed by the
                // timer_prompt string and " ) ".
                if (TimerActivity.timerEnabled) {
                    viewItem.tip.setText(" ( " + timerValue
                            + context.getResources().getString(R.string.timer_prompt) + " ) ");
                    viewItem.tip.setVisibility(View.VISIBLE);
                } else {
                    viewItem.tip.setText("");
                    viewItem.tip.setVisibility(View.GONE);
                }
            }

            // Only the local-songs title carries a count; the other rows use the title resource of
            // their entry.
            if (menuType == SlidingMenuItem.LOCAL_SONGS) {
                viewItem.title.setText(getResources().getString(R.string.sliding_menu_title_local_songs)
                        + " ( " + songCount[0] + " ) ");
            } else {
                viewItem.title.setText(menuType.getTitleResId());
            }

            // The highlighted row gets the press text color and the pressed-state child of its
            // icon drawable; other rows get the color state list and the plain icon resource.
            if (menuTypes.contains(menuType) && position == selectedPosition) {
                viewItem.title.setTextColor(getResources().getColor(R.color.menu_item_text_press_color));

                Drawable menuDrawable = context.getResources().getDrawable(menuType.getIconResId());
                Drawable stateDrawable = StateDrawableUtils.getChildDrawableForState(menuDrawable,
                        new int[] { android.R.attr.state_pressed });
                viewItem.icon.setImageDrawable(stateDrawable);
            } else {
                viewItem.title.setTextColor(getResources().getColorStateList(
                        R.color.sliding_menu_item_text_color_sel));
                viewItem.icon.setImageResource(menuType.getIconResId());
            }
            // The entry is stored on the holder last, since onItemClick reads it from the tag to
            // decide what a tap does.
            viewItem.setMenuType(menuType);
            return convertView;
        }

        /**
         * Tag object for a row: the three views found once at inflation plus the entry currently
         * bound to the row.
         */
        public class ViewHolder {
            private ImageView icon;
            private TextView title;
            private TextView tip;
            private SlidingMenuItem menuType;

            public void setMenuType(SlidingMenuItem menuType) {
                this.menuType = menuType;
            }

            public SlidingMenuItem getMenuType() {
                return menuType;
            }
        }
    }
}
