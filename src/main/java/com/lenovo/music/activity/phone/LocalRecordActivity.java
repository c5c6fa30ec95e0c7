/*
 * Shows the recently played songs as a list that supports drag-taps. Once the app's animation time
 * has passed, a message chain builds a selection over media-store audio rows that also applies the
 * play-record filter. RecordQueryHandler runs that query, and each result is wrapped in a
 * TrackSortCursor for the adapter. Tapping a row runs an icon animation and then plays the cursor
 * from that row; the header plays every row. The top menu clears all play records on a worker
 * thread while a progress dialog shows, and receivers redraw rows on playback changes and reload
 * or show the storage hint when external storage is mounted or unmounted.
 */
package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.business.manager.CoverManager;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.localsource.LocalQueryHandler;
import com.lenovo.music.localsource.localdata.db.contract.RecordContract;
import com.lenovo.music.plugin.dtlv.DragTapListView;
import com.lenovo.music.plugin.dtlv.DragTapTouchListener;
import com.lenovo.music.ui.CommonDialog;
import com.lenovo.music.ui.LeProgressDialog;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.MusicUtils.MenuItem2;
import com.lenovo.music.utils.PlayRecordDbUtils;
import com.lenovo.music.utils.TrackSortCursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 
 * 本地曲库-最近播放的Activity
 */
public class LocalRecordActivity extends Activity implements View.OnCreateContextMenuListener {
    private static final String TAG = "LocalRecordActivity";
    
    /**
     * Columns read from the media store: id, title, artist and album. getProjection returns this
     * same array whatever context it is given.
     */
    private static final String[] PROJECTION = new String[] {
        MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.TITLE, 
        MediaStore.Audio.Media.ARTIST,
        MediaStore.Audio.Media.ALBUM,
    };
    
    /**
     * Always this activity, set first in onCreate; the dialog builders and the worker thread that
     * deletes records use it.
     */
    private Context context;
    
    /**
     * Created with the activity on the main thread, so runnables posted here from the delete
     * worker, and delayed scrolls, run on the UI thread.
     */
    private Handler handler = new Handler();
    private TextView playControlTitle;
    private ImageButton menuButton;
    private TextView  emptyView;
    private DragTapListView listView;
    private View loadingView;
    private View headerView;
    private TextView countText;
    private View sdcardView;//SD卡提示
    
    private View toolBarView;
    
    /**
     * Stays null until the first query completes, which is why most callers check it before use.
     */
    private DragTapAdapterMain adapter;
    /**
     * Created by loadHandler when the first load message arrives; later loads reuse it after
     * cancelling the previous query that used the same token.
     */
    private RecordQueryHandler queryHandler;
    private AnimationDrawable animation;
    private DragTapTouchListener touchListener;
    
    /**
     * Fetched in initViews and may be null, in which case the back button does nothing.
     */
    private MainActivity mainActivity;
    
    /**
     * Built on the first clear request and reused for every later one.
     */
    private CommonDialog clearDialog = null;
    
    // 顶层弹出菜单回调事件
    private MusicUtils.MenuItemListener menuCallback = new MusicUtils.MenuItemListener() {                
        @Override
        public void onMenuItemClick(MenuItem2 menu, Context context, DragTapTouchListener touchListener) {
            // The popup built in initViews offers only CLEAR_RECORD, so this is the one action
            // handled.
            if (menu == MenuItem2.CLEAR_RECORD) {
                showClearDialog();
            }
        };
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "[onCreate()]");
        // Paired with popActivity in onDestroy.
        MusicUtils.pushActivity(this);
        MusicUtils.adjustOrientation(this);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.local_record_activity);
        
        context = this;
        // initViews has to run before loadWhenReady, since updateStorageState and the load path
        // touch the views it looks up.
        initViews();
        loadWhenReady();
        registerMetaReceiver();
        registerMediaReceiver();
    }
    
    /**
     * super is not called, so no view or window state is saved; a recreated activity starts over
     * with a fresh query.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "[onDestroy()]");
        unregisterMetaReceiver();
        unregisterMediaReceiver();
        if (queryHandler != null) {
            // 519 is the token every load message in this class carries, so this drops a query
            // that is still pending.
            queryHandler.cancel(519);
        }
        
        if (animation != null) {
            animation.stop();
        }
        
        if (listView != null) {
            // The list lets go of the adapter before the adapter's receiver is removed and its
            // cursor is replaced with null, so the list no longer holds the query result.
            listView.releaseAdapter();
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
        
        if (adapter != null) {
            adapter.unregisterRefreshReceiver();
            adapter.changeCursor(null);
        }
        
        MusicUtils.popActivity(this);
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        if (mainActivity != null) {
            // Back does not finish the activity; the main activity moves back from the
            // recent-records page.
            mainActivity.backToPage(MusicPageType.LOCAL_RECORD);
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfoIn) {
        // 如果本地曲库没有任何歌曲，不弹出顶层弹出菜单
        if (adapter == null || adapter.getCursor() == null || adapter.getCursor().getCount() <= 0) {
            return;
        }
        // No menu items are ever added. A long press on a song row only scrolls that row into
        // view.
        AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
        if (mi != null && mi.position >= 0) {
            adapter.getCursor().moveToPosition(mi.position);
            // 歌曲所在的Cursor位置
            int position = adapter.getCursor().getPosition() - listView.getHeaderViewsCount();
            if (position >= 0 && mi.targetView != null && mi.targetView.getTag() != null) {
                scrollToPosition(mi.position);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A result for request 521 may carry a "result_string" extra, which is shown as a
            // toast; a missing or empty string shows nothing.
            case 521:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getExtras() != null) {
                        String tipStr = data.getExtras().getString("result_string", null);
                        if (!TextUtils.isEmpty(tipStr)) {
                            ToastUtils.showToast(this, tipStr);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }
    
    /**
     * init views
     */
    private void initViews() {
        
        // Used as the anchor area when the top popup menu is shown.
        toolBarView = findViewById(R.id.tool_bar_view);
        
        //滑块隐藏
        View slideBtn = findViewById(R.id.action_bar_slide_btn);
        slideBtn.setVisibility(View.GONE);
        
        ImageButton mBackButton = (ImageButton) findViewById(R.id.action_bar_back_btn);
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        TextView titleView = (TextView) findViewById(R.id.action_bar_title_text);
        titleView.setText(R.string.local_record_title);
        titleView.setVisibility(View.VISIBLE);
        
        menuButton = (ImageButton) findViewById(R.id.action_bar_menu_sel_btn);
        menuButton.setImageResource(R.drawable.allsongs_right_more_bg_sel);
        menuButton.setOnClickListener(new View.OnClickListener() {                    
            @Override
            public void onClick(View arg0) {
                // 设置选中
                menuButton.setBackgroundColor(getResources().getColor(R.color.artist_songer_search_press));
                
                // 顶层弹出菜单，清空
                List<MenuItem2> data = new ArrayList<MenuItem2>();
                data.add(MenuItem2.CLEAR_RECORD);
                
                // The popup calls menuCallback when an item is picked, which leads to
                // showClearDialog.
                PlaylistUtils.showMenuPopup(LocalRecordActivity.this, data, 
                        menuButton, 
                        toolBarView, 
                        menuCallback);
            }
        });
        
        listView = (DragTapListView) findViewById(R.id.playlist_list);
        touchListener = new DragTapTouchListener(listView);
        listView.setOnDragTapTouchListener(touchListener);
        listView.setOnItemClickListener(itemClickListener);
        
        // The returned footer text is updated later by updateCount with the loading text or the
        // song count.
        countText = MusicUtils.addCountFooter(this, listView, -1);
        // initViews runs only once, from onCreate, so headerView is still null here and this
        // removal is skipped.
        if(headerView != null){
            try{
                if(listView.getHeaderViewsCount() > 0){
                    listView.removeHeaderView(headerView);
                }
            }catch(Exception e){
            }
        }
        // The header's play button plays every row of the adapter's current cursor.
        headerView = MusicUtils.createOnlinePlayControlHeader(this, listView, true, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PlayProxy.playCursorAll(LocalRecordActivity.this, adapter.getCursor());
            }
        });
        // Adding the header shifts every list position by getHeaderViewsCount, which is why click
        // and play code subtract it.
        listView.addHeaderView(headerView);
        playControlTitle = (TextView)headerView.findViewById(R.id.play_control_title);
        
        loadingView = findViewById(R.id.loading_view);
        sdcardView = findViewById(R.id.sdcard_view);
        sdcardView.setVisibility(View.GONE);
        
        mainActivity = MusicApp.getMainActivity();
        
        listView.setOnCreateContextMenuListener(this);
        
        listView.setTextFilterEnabled(false);
        
        emptyView = (TextView) findViewById(R.id.empty_view);
        
        // Shows the SD-card hint at once if external storage is not mounted.
        updateStorageState();
    }
    
    /**
     * 显示清空确认Dialog
     */
    private void showClearDialog() {
        if (clearDialog == null) {
            CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(context);
            builder.setTitle(R.string.local_playlist_clear_records);
            builder.setIcon(MusicUtils.getDeleteDialogIcon());
            builder.setPositiveButton(context.getResources().getString(R.string.dialog_ok_button_text),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialogInterface,
                                int button) {
                            // Only the positive button starts the delete.
                            if (button == DialogInterface.BUTTON_POSITIVE) {
                                // 显示ProgressDialog
                                showProgress(true);
                                // 清空
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 清空数据库所有记录
                                        context.getContentResolver().delete(RecordContract.CONTENT_URI,
                                                null, null);
                                        
                                        // 关闭ProgressDialog
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                //关闭Progressdialog
                                                showProgress(false);
                                            }
                                        });
                                    }
                                }).start();
                            }
                        }
                    });
            builder.setNegativeButton(context.getResources().getString(R.string.dialog_cancel_button_text),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });
            String description = context.getResources().getString(
                    R.string.local_playlist_clear_records_message);
            builder.setMessage(description);
            
            clearDialog = builder.create();
            // Both a tap outside and the back key dismiss the dialog without deleting.
            clearDialog.setCanceledOnTouchOutside(true);
            clearDialog.setCancelable(true);
        }
        clearDialog.show();
    }
    
    private LeProgressDialog progressDialog;
    /**
     * 显示ProgressDialog 
     * @param isShow
     */
    private void showProgress(boolean isShow) {
        // Any open dialog is always closed first, so showProgress(true) replaces it and
        // showProgress(false) just closes it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (isShow) {
            // create may return null, in which case no progress is shown.
            progressDialog = LeProgressDialog.create(this, R.string.progress_dialog_clearing, true);
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position,
                long arg3) {
            // Ignores taps when there are no rows or when the tap lands on a header; with one
            // header, position 0 is ignored and position 1 maps to cursor row 0 in playItem.
            if (adapter.getCursor() == null || adapter.getCursor().getCount() == 0 || 
                    (listView.getHeaderViewsCount() > 0 && position < listView.getHeaderViewsCount())){
                return;
            }
            // The row's tag holds its SongItemViewHolder; rows without one are ignored.
            SongItemViewHolder viewItem = (SongItemViewHolder)v.getTag();
            if (viewItem != null) {
                String coverUri = null;
                CoverManager.CoverEntry entry = new CoverManager.CoverEntry();
                entry.setImageType(CoverManager.CoverType.COVER_THUMB);
                entry.setSongName(viewItem.getSongName());
                
                entry.setArtistName(viewItem.getArtistName());
                entry.setAlbumName(viewItem.getAlbumName());
                coverUri = CoverManager.getInstance(LocalRecordActivity.this).buildImagePath(entry);
                
                String path = null;
                // The position is captured so that playback starts only when the icon animation
                // ends.
                final int mPosition = position;
                if(!TextUtils.isEmpty(coverUri) && new File(coverUri).exists()){
                    path = "file://" + coverUri;
                }
                MusicApp.getMainActivity().startIconAnimation(new MainActivity.AnimationEndListener(){
                    @Override
                    public void onAnimationEnd(){
                        playItem(mPosition);
                    }
                }, v, path);
            }
        }
        
    };

    
    private void playItem(int position) {
        if(listView != null){
            Cursor cursor = adapter.getCursor();
            if(cursor != null){
                int listViewHeaderCount = listView.getHeaderViewsCount();
                // Turns a list position into a cursor row; with one header, position 3 becomes row
                // 2. Results below zero or past the last row, such as the footer, are ignored.
                int i1 = position - listViewHeaderCount;
                if(i1 < 0 || i1 >= cursor.getCount()){//超出范围
                    return;
                }
                // The list's view id is passed with the cursor and row to PlayProxy.
                int temp_id = listView.getId();
                PlayProxy.playCursorWithViewId(this, cursor, i1, 0, temp_id);
            }
        }
    }
    
    /**
     * 设置列表数量
     * @param isLoading  true :正在加载     false:加载完成
     */
    private void updateCount(boolean isLoading, int total){
        if(isLoading){
           countText.setText(R.string.loading);
        }else{
            // The count is formatted with the plural resource, giving one or several songs.
            countText.setText(MusicUtils.getPluralString(context, R.plurals.local_count_songs, total));
        }
     
        // The header title shows the raw total, even while loading.
        playControlTitle.setText(""+total);
    }
    
    /**
     * Hiding the loading view does not bring the list back; makeKey decides between the list and
     * the empty view afterwards.
     */
    private void setLoadingVisible(boolean isVisiable) {
        if(isVisiable){
            loadingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }else{
            loadingView.setVisibility(View.GONE);
        }
        
    }
    private void scrollToPosition(final int position){
        // The scroll runs 50 ms later on the main handler instead of at once.
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                PlaylistUtils.scrollToPosition(listView, position);
            }
        },50);
        
    }
    private void sendLoadMessage(int token, boolean isLoadingVisiable) {
        // Dropping pending load messages makes a burst of triggers, such as the startup load
        // followed by a mount broadcast, run only one query.
        loadHandler.removeMessages(0);
        Message message = loadHandler.obtainMessage();
        message.what = 0;
        //取消相同的查询语句
        message.arg1 = token;
        // Boxed Boolean, unboxed again in loadHandler.
        message.obj = isLoadingVisiable;
        loadHandler.sendMessage(message);
    }
    
    /**
     * The selection keeps rows with a non-empty title and is_music=1, plus the clause from
     * PlayRecordDbUtils, giving "title != '' AND is_music=1 AND <record clause>" before
     * MusicUtils.buildSelection processes it further.
     */
    public static String buildSelection(Context context) {
        String playRecordSelection1 = " AND " + PlayRecordDbUtils.buildRecordSelection(context);
        String selection = MusicUtils.buildSelection(context, "title != '' AND is_music=1" + playRecordSelection1);
        
        return selection;
    }
    
    private void registerMetaReceiver() {
        // Registration failures are swallowed, leaving the rows without playback-driven redraws.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lenovo.music.metachanged_action");
            filter.addAction("com.lenovo.music.getrealmusic_action");
            filter.addAction("com.lenovo.music.playstatechanged_action");
            registerReceiver(metaReceiver, filter);
        } catch (Exception e) {
        }
    }

    private void unregisterMetaReceiver(){
        try{
            unregisterReceiver(metaReceiver);
        }catch(Exception e){
        }
    }    

    private void loadWhenReady() {
        // With storage unmounted, only the hint is shown and nothing loads; a later MOUNTED
        // broadcast starts the load.
        if (!MusicUtils.isSdCardMounted()) {
            updateStorageState();
            return;
        }
        MusicApp musicApp = (MusicApp) getApplication();
        // Waits for the app's total animation duration, then message -1 starts the first load with
        // the loading view shown.
        resultHandler.sendEmptyMessageDelayed(-1, musicApp.getAnimTotalDuration());
    }
    
    public static String[] getProjection(Context context){
        return PROJECTION;
    }
    
    private void createAdapter(TrackSortCursor c) {
        // The anonymous subclass keeps the adapter out of playlist mode, uses playlist id 0,
        // offsets columns by the header count, and turns drag-taps into a delayed scroll.
        adapter = new DragTapAdapterMain(context,
                R.layout.local_list_drag_tap_item_mysongs, c, listView){
            @Override
            public void onDragTapped(int tappedPositionHeader) {
                scrollToPosition(tappedPositionHeader);
            }

            @Override
            public boolean isPlaylistMode() {
                return false;
            }

            @Override
            public long getPlaylistId() {
                return 0;
            }
            
            @Override
            public int getColumnOffset(){
                return listView.getHeaderViewsCount();
            }
        };

        // Unregistered again in onDestroy.
        adapter.registerRefreshReceiver();
        adapter.setTouchListener(touchListener);
    }

    private void registerMediaReceiver() {
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        f.addAction(Intent.ACTION_MEDIA_EJECT);
        f.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media mount intents carry a file: data URI, so without this scheme the filter would
        // match none of them.
        f.addDataScheme("file");
        registerReceiver(mediaReceiver, f);
    }
    
    private void unregisterMediaReceiver() {
        try{
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so this call is safe to repeat.
            unregisterReceiver(mediaReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }
    
    private void updateStorageState() {
        // When unmounted, the hint replaces loading, list and empty view; when mounted, only the
        // hint is hidden and a query result decides what shows.
        if (!MusicUtils.isSdCardMounted()) {
            sdcardView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            sdcardView.setVisibility(View.GONE);
        }
    }
    
    
    /**
     * Receives the result of each records query and updates the adapter and the views for it.
     */
    class RecordQueryHandler extends LocalQueryHandler {
        public RecordQueryHandler(Context context, ContentResolver cr){
            super(context, cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // The loading view is hidden first, so it goes away even when the result is unusable.
            setLoadingVisible(false);
            if (cursor == null || cursor.isClosed()) {
                return;
            }
            TrackSortCursor mSortCursor = null;
            // A TrackSortCursor constructor that throws IllegalStateException drops the result,
            // leaving the previous list in place.
            try {
                mSortCursor = new TrackSortCursor(cursor, LocalRecordActivity.this.context);
            } catch (IllegalStateException e) {
                return;
            }
            // The first result creates and attaches the adapter; later results swap the cursor in,
            // first closing open items when the list status is 2.
            if (adapter == null) {
                createAdapter(mSortCursor);
                listView.setAdapter(adapter);
            }else{
                if(listView.getStatus() == 2){
                    listView.closeItems();
                }
                adapter.changeCursor(mSortCursor);
            }
            
            
            
            Log.i(TAG, cursor.getCount()+", "+mSortCursor.getCount());
            // The count text changes only when there are rows; zero rows leave the footer as it
            // was.
            if(cursor.getCount() > 0){
                updateCount(false, cursor.getCount());
            }
            
            // Chooses list or empty view and shows or hides the menu for this result size.
            makeKey(cursor.getCount(), token);

            // Redraws rows 10 ms later through resultHandler message 1.
            resultHandler.sendEmptyMessageDelayed(1, 10);
        }
        private void makeKey(int size, int token){
            // Example: 0 rows hide the list and the clear menu and show the empty view; 5 rows do
            // the opposite.
            if(size > 0){
                
                menuButton.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }else{
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                menuButton.setVisibility(View.GONE);
            }
            
        }
        
    }
    
    /**
     * Message 0 carries the query token in arg1 and, in obj, whether the loading view should show.
     */
    private Handler loadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch(msg.what) {
                case 0:
                    if(msg == null){
                        return;
                    }
                    boolean isLoadingVisiable = (Boolean)msg.obj;
                    Log.i(TAG, "[loadData()] <token="+msg.arg1+", isLoadingVisiable="+isLoadingVisiable+">");
                    if(isLoadingVisiable){
                        setLoadingVisible(true);
                    }
                    
                    // A query still pending under the same token is cancelled before a new one is
                    // sent; the first message creates the handler instead.
                    if (queryHandler != null) {
                        queryHandler.cancel(msg.arg1);
                    }else{
                        queryHandler = new RecordQueryHandler(LocalRecordActivity.this, getContentResolver());
                    }
                    
                    String selection = buildSelection(LocalRecordActivity.this); 
                    Log.i(TAG, "[loadData()] <selection="+selection+">");
                    
                    // Queries external audio with the shared projection and the records selection,
                    // with no selection arguments and no sort order.
                    queryHandler.dispatchQuery(msg.arg1, Integer.valueOf(788), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                            getProjection(LocalRecordActivity.this), selection,
                            null, null);
                  
                    break;
                default :
                  break;
            }
        }
    };
    /**
     * For any of the three playback actions registered, rows are redrawn from the current cursor
     * with no new query.
     */
    private BroadcastReceiver metaReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Message -1 starts the first load with the loading view; message 1 only redraws rows.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case -1:
                sendLoadMessage(519, true);
                break;
            case 1:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
        }
    };
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
       public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String status = Environment.getExternalStorageState();
            Log.i(TAG, "[onReceive()] <action="+action+", status = "+status+">");
            // Unmount and eject are only logged here; only a mount queues a reload with the
            // loading view.
            if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)) {
                Log.i(TAG, "[onReceive() <--- UNMOUNTED --->");
            } else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
                Log.i(TAG, "[onReceive() <--- MOUNTED --->");
                sendLoadMessage(519, true);
            }
            // Every one of the three media actions ends here. Mounting hides the hint, and the
            // query queued above brings the list or the empty view back.
            updateStorageState();
        }
    };
    
}
