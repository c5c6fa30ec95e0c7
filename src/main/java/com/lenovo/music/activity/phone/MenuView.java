/*
 * Builds the sliding menu panel: two grids of menu entries plus a login button and a settings
 * button, with taps routed either to page switches in the main activity or to separate activities.
 * Each constructor runs init, which builds the entry lists, inflates the layout and attaches one
 * MenuAdapter per grid. Attaching to a window recomputes the timer value and registers three
 * broadcast receivers, and detaching unregisters them. The selectedPosition field links the click
 * handler to the adapter's getView so the chosen entry is drawn highlighted. The login button's
 * text and icon follow the login click callback and the login broadcasts.
 */
package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.audiofx.AudioEffect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.online.OAuthCallbacks;
import com.lenovo.music.business.online.OnlineAccountManager;
import com.lenovo.music.business.online.cache.FavoriteStore;
import com.lenovo.music.business.service.DownloadProxyIpc;
import com.lenovo.music.business.service.MusicService;
import com.lenovo.music.effect.equalizer.EqualizerHelper;
import com.lenovo.music.plugin.lebar.LebarEventRequester;
import com.lenovo.music.plugin.lebar.PlaybackEventHub;
import com.lenovo.music.ui.CommonDialog;
import com.lenovo.music.ui.LeProgressDialog;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.ui.phone.DrawableTextView;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.StateDrawableUtils;
import com.lenovo.music.utils.UserProfileManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The context given to any constructor must be an Activity, since several open methods cast it to
 * Activity to set the transition animation.
 */
public class MenuView extends LinearLayout {

    protected static final String TAG = MenuView.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    private List<SlidingMenuItem> onlineMenus;
    private List<SlidingMenuItem> otherMenus;
    /**
     * Index of the highlighted entry, compared in getView only for items that also appear in
     * onlineMenus. It starts at 0, which is MY_MUSIC in the online grid.
     */
    private int selectedPosition = 0;
    private GridView onlineGridView;
    private GridView otherGridView;
    private View loginButton;
    private View settingsButton;
    /**
     * Remaining timer value shown in the TIMER tip. It is set on attach as total minus elapsed
     * (total 30, elapsed 12 gives 18) and replaced by the timer broadcast.
     */
    private int timerLeft;
    /**
     * At most one dialog is held; setProgressDialog dismisses the old one before making another.
     */
    private LeProgressDialog progressDialog;

    /**
     * All three constructors lead into init, so inflation and adapter setup finish during
     * construction, before the view is attached.
     */
    public MenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuView(Context context) {
        super(context);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow ...");
        // Recomputed on every attach because the timer may have advanced while the view was
        // detached; the other grid is then rebound so the TIMER tip shows the new value.
        timerLeft = MusicApp.getAppEnvironment().getTimerTotal() - MusicApp.getAppEnvironment().getTimerElapsed();
        if (otherGridView!=null && otherGridView.getAdapter()!=null) {
            ((MenuAdapter)otherGridView.getAdapter()).notifyDataSetChanged();
        }
        // Registered here and unregistered in onDetachedFromWindow, so the receivers only run
        // while the view is attached.
        registerReceivers();
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterReceivers();
        super.onDetachedFromWindow();
    }

    // 初始化View
    private void init(Context context) {
        // Kept for receiver registration, intents and dialogs, all of which use this context
        // rather than the one passed to onReceive.
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Order matters: the lists must exist before initAdapters hands them to the adapters, and
        // initViews must create the grids before adapters are set on them.
        initMenus();
        initViews(context);
        initAdapters();

    }

    /**
     * 初始化MenuItem
     */
    private void initMenus() {

        // The online grid always holds these six entries in this order, so position 0 is MY_MUSIC.
        onlineMenus = new ArrayList<SlidingMenuItem>();

        onlineMenus.add(SlidingMenuItem.MY_MUSIC);
        onlineMenus.add(SlidingMenuItem.RECOMMEND);
        onlineMenus.add(SlidingMenuItem.PLAYLIST);
        onlineMenus.add(SlidingMenuItem.HOT);
        onlineMenus.add(SlidingMenuItem.RADIO);
        onlineMenus.add(SlidingMenuItem.SONGER);

        otherMenus = new ArrayList<SlidingMenuItem>();

        // With online enabled, otherMenus is SEARCH, DISTINGUISH, SCANNER, EFFECT, TIMER, QUIT
        // (six entries). With it disabled, it is MY_MUSIC, SCANNER, EFFECT, TIMER, QUIT (five
        // entries), so MY_MUSIC stays reachable while the online grid is hidden.
        if (MusicApp.getAppEnvironment().isOnlineEnabled()) {
            otherMenus.add(SlidingMenuItem.SEARCH);
            otherMenus.add(SlidingMenuItem.DISTINGUISH);
        } else {
            otherMenus.add(SlidingMenuItem.MY_MUSIC);
        }

        otherMenus.add(SlidingMenuItem.SCANNER);
        otherMenus.add(SlidingMenuItem.EFFECT);
        otherMenus.add(SlidingMenuItem.TIMER);
        otherMenus.add(SlidingMenuItem.QUIT);
    }

    /**
     * 初始化View
     */
    private void initViews(Context context) {

        // Inflating with this as root attaches the layout's children into this LinearLayout and
        // returns this view, so the lookups below search this view's children.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuViews = inflater.inflate(R.layout.menu_view, this);

        onlineGridView = (GridView) menuViews.findViewById(R.id.online_gridview);
        otherGridView = (GridView) menuViews.findViewById(R.id.other_gridview);

        // 登陆按钮
        loginButton = menuViews.findViewById(R.id.login_btn);
        // Both buttons share one listener that dispatches on the view id.
        loginButton.setOnClickListener(buttonClickListener);

        // Runs after loginButton is assigned, because refreshLoginState skips its updates while
        // loginButton is null.
        refreshLoginState();

        // settings按钮
        settingsButton = menuViews.findViewById(R.id.settings_btn);
        settingsButton.setOnClickListener(buttonClickListener);

        // The login button is made INVISIBLE rather than GONE, so it still takes up its space in
        // the layout.
        if (!(MusicApp.getAppEnvironment().isOnlineEnabled())) {
            onlineGridView.setVisibility(GONE);
            loginButton.setVisibility(INVISIBLE);
        }

    }

    /**
     * 初始化MenuAdapter
     */
    private void initAdapters() {
        // Each grid gets its own adapter but both share itemClickListener, which identifies the
        // entry from the ViewHolder tag rather than the position, so one handler serves both
        // grids.
        MenuAdapter adapter = new MenuAdapter();
        adapter.setMenus(onlineMenus);
        onlineGridView.setAdapter(adapter);
        onlineGridView.setOnItemClickListener(itemClickListener);
        
        MenuAdapter otherAdapter = new MenuAdapter();
        otherAdapter.setMenus(otherMenus);
        otherGridView.setAdapter(otherAdapter);
        otherGridView.setOnItemClickListener(itemClickListener);
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_btn:
                    onLoginClick();
                    break;
                case R.id.settings_btn:
                    openSettings();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * MenuItem点击响应
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only rows built by MenuAdapter.getView carry a ViewHolder tag; any other view is
            // ignored.
            if (view == null || view.getTag() == null || !(view.getTag() instanceof MenuAdapter.ViewHolder)) {
                return;
            }
            MenuAdapter.ViewHolder viewItem = (MenuAdapter.ViewHolder) view.getTag();
            SlidingMenuItem menuType = viewItem.getMenuType();
            // Page entries collapse the menu, then switch page only after the network check
            // passes; the remaining entries open activities without collapsing. Every branch first
            // calls refreshLebar.
            switch (menuType) {
                case MY_MUSIC:                  
                    // MY_MUSIC needs no network, so the selection is updated before collapsing and
                    // switching.
                    setSelectedPosition(position);
                    onMenuItemSelected(menuType); //折叠起来mainActivity
                    refreshLebar();
                    openMyMusic();
                    break;
                case RECOMMEND:               
                    onMenuItemSelected(menuType); //折叠起来mainActivity
                    refreshLebar();
                    // When handleNoNetwork returns true, the selection and page stay as they were,
                    // although the menu has already been collapsed above.
                    if(!MusicUtils.handleNoNetwork(context)) {
                        setSelectedPosition(position);
                        openOnlineRecommend();
                    }
                    break;
                case PLAYLIST:
                    onMenuItemSelected(menuType); //折叠起来mainActivity
                    refreshLebar();
                    if(!MusicUtils.handleNoNetwork(context)) {
                        setSelectedPosition(position);
                        openOnlinePlaylist();
                    }
                    break;
                case HOT:
                    onMenuItemSelected(menuType); //折叠起来mainActivity
                    refreshLebar();
                    if(!MusicUtils.handleNoNetwork(context)) {
                        setSelectedPosition(position);
                        openOnlineHot();
                    }
                    break;
                case RADIO:
                    onMenuItemSelected(menuType); //折叠起来mainActivity
                    refreshLebar();
                    if (!MusicUtils.handleNoNetwork(context)) {
                        setSelectedPosition(position);
                        openOnlineRadio();
                    }
                    break;
                case SONGER:
                    onMenuItemSelected(menuType); //折叠起来mainActivity
                    refreshLebar();
                    if (!MusicUtils.handleNoNetwork(context)) {
                        setSelectedPosition(position);
                        openOnlineArtist();
                    }
                    break;
                // SEARCH is not in onlineMenus and never updates selectedPosition, so the
                // highlight stays on the previous online entry.
                case SEARCH:
                    onMenuItemSelected(menuType); //折叠起来mainActivity
                    refreshLebar();
                    if(!MusicUtils.handleNoNetwork(context)) {
                        openOnlineSearch();
                    }
                    break;
                // From here on, entries launch their own activities and leave the menu open.
                case DISTINGUISH:
                    refreshLebar();
                    openAudioFp();
                    break;
                case SCANNER:
                    refreshLebar();
                    openLocalScanner();
                    break;
                case EFFECT:            
                    refreshLebar();
                    openEqualizer();
                    break;
                case TIMER:
                    refreshLebar();
                    openTimer();
                    break;
                case QUIT:
                    refreshLebar();
                    onQuitClick();
                    break;
                default:
                    // Reached only for an entry that no case handles, such as MY_MUSIC placed in
                    // an unexpected list; it is only logged.
                    Log.i("MenuView", "[onClick()] <menuType=" + menuType + ">");
                    break;
            }
    
        }

    };
    
    /**
     * Collapses the menu for any entry except QUIT.
     */
    private void onMenuItemSelected(SlidingMenuItem menuType) {
        if (menuType == SlidingMenuItem.QUIT) {
            return;
        }
        collapseMainActivity();
    }

    /**
     * A negative position is ignored. Only the online grid's adapter is rebound, so only that grid
     * redraws its highlight here.
     */
    private void setSelectedPosition(int position) {
        if (position >= 0) {
            selectedPosition = position;
            MenuAdapter menuAdapter = (MenuAdapter) onlineGridView.getAdapter();
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When the playlist is not off, two requests are sent: previous on the main dispatcher, then
     * stop on the status dispatcher. When the playlist is off, only stop is sent, and only while
     * playing. Nothing is sent when the playlist is off and nothing is playing.
     */
    private void refreshLebar(){
        if (!PlaybackEventHub.isPlaylistOff()) {
            LebarEventRequester.requestPrevious(PlaybackEventHub.getMainDispatcher());
            LebarEventRequester.requestStop(PlaybackEventHub.getStatusDispatcher());
        } else if (PlaybackEventHub.isPlaying()) {
            LebarEventRequester.requestStop(PlaybackEventHub.getStatusDispatcher());
        }
    }
    /**
     * 记录登陆状态
     */
    private void refreshLoginState() {

        // 判断该用户是否已经登陆
        if (UserProfileManager.getInstance().refreshUser(context)) {
            // Name and head URL are read only after refreshUser reports a user, so both come from
            // the refreshed profile.
            String userName = UserProfileManager.getInstance().getDisplayName();
            String userHead = UserProfileManager.getInstance().getHeadUrl();
            // Checked because this method is also reached from loginReceiver. The head image is
            // replaced only for a non-empty URL; otherwise the previous icon stays.
            if (loginButton != null) {
                setLoginText(userName);               
                if (!TextUtils.isEmpty(userHead)) {
                    ((DrawableTextView) loginButton).setImageBitmap(UserProfileManager.getInstance().decodeBitmap(userHead));                    
                }
            }
        } else {
            // No user: the default login text and icon are restored, the same as resetLoginState
            // does.
            if (loginButton != null) {
                ((DrawableTextView) loginButton).setText(getResources().getString(R.string.login));
                ((DrawableTextView) loginButton).setImageResource(R.drawable.menu_view_sign_sel);
            }
        }
    }

    /**
     * Called for the logout broadcast; it sets the button back to the default login text and icon
     * without querying the profile.
     */
    private void resetLoginState() {

        if (loginButton != null) {
            ((DrawableTextView) loginButton).setText(getResources().getString(R.string.login));
            ((DrawableTextView) loginButton).setImageResource(R.drawable.menu_view_sign_sel);
        }
    }

    /**
     * Refreshes only the text from the current display name, leaving the icon alone.
     */
    private void updateNickname() {
        String userName = UserProfileManager.getInstance().getDisplayName();

        if (loginButton != null) {
            setLoginText(userName);
        }
    }

    /**
     * Decodes whatever head URL is current and sets it as the icon, with no empty check here.
     */
    private void updateHeadUrl() {
        String userHead = UserProfileManager.getInstance().getHeadUrl();
        if (loginButton != null) {
            ((DrawableTextView) loginButton).setImageBitmap(UserProfileManager.getInstance().decodeBitmap(userHead));
        }
    }

    /**
     * 处理登陆登出逻辑
     */
    private void onLoginClick() {
        // If a user is present, the user info screen opens; otherwise the login flow runs behind a
        // progress dialog.
        if (UserProfileManager.getInstance().refreshUser(context)) {
            Intent in = new Intent();
            in.setClass(context, LeUserInfoActivity.class);
            context.startActivity(in);
        } else {
            // Shown before login starts; the callback dismisses it on every outcome.
            setProgressDialog(true);// 登陆请求
            OnlineAccountManager.getInstance().login(context, null, new OAuthCallbacks.LoginCallback() {

                @Override
                public void onLoginResult(boolean isSuccess, String userName) {
                    if (isSuccess) {
                        if (loginButton != null) {
                            setLoginText(userName);
                        }
                    }
                    else if (!"cancel".equals(userName)){
                        Log.d(TAG, "isSuccess " + isSuccess + "  userName=" + userName);
                        String tipStr = getResources().getString(R.string.com_lenovo_lsf_lenovouser_login_failure);
                        ToastUtils.showToast(context, tipStr);
                    }
                    // Runs after the success and failure branches, so the dialog never outlives
                    // the login result.
                    setProgressDialog(false);// 登陆请求结束，消除进度对话框
                }
            });
        }
    }

    private void setLoginText(String userName) {
        // The dimension is in pixels as a float and is truncated to int, e.g. 120.6 becomes 120.
        float width = getResources().getDimension(R.dimen.sliding_menu_login_text_maxwidth);
        ((DrawableTextView) loginButton).setText(userName, (int) width);
    }

    /**
     * 打开设置页面
     */
    private void openSettings() {
        // The cast below requires context to be an Activity.
        if (context != null) {
            // An explicit class target with FLAG_ACTIVITY_CLEAR_TOP brings back an existing
            // instance in the task and removes the activities above it, rather than stacking a new
            // copy.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(context, SettingsActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_down_in, R.anim.cover_fade_out_no_change);
        }
    }

    /**
     * 打开本地音乐
     */
    private void openMyMusic() {
        // Switches the main activity to the local music page with no extras and shows the play
        // bar.
        MainActivity mMainActivity = MusicApp.getMainActivity();
        mMainActivity.switchPageWithExtras(MusicPageType.MY_MUSIC, null);
        mMainActivity.showPlayBar(true);  
    }

    /**
     * 打开在线推荐
     */
    private void openOnlineRecommend() {
        MainActivity mMainActivity = MusicApp.getMainActivity();
        mMainActivity.switchPageWithExtras(MusicPageType.ONLINE_RECOMMEND, null);
        mMainActivity.showPlayBar(true);  
    }

    /**
     * 打开在线歌单
     */
    private void openOnlinePlaylist() {
        MainActivity mMainActivity = MusicApp.getMainActivity();
        mMainActivity.switchPageWithExtras(MusicPageType.ONLINE_PLAYLIST, null);
        mMainActivity.showPlayBar(true);  
    }

    /**
     * 打开在线热搜
     */
    private void openOnlineHot() {
        MainActivity mainActivity = MusicApp.getMainActivity();
        if (mainActivity != null) {
            mainActivity.switchPageWithExtras(MusicPageType.ONLINE_HOT, null);
            mainActivity.showPlayBar(true);
        }
    }
    
    /**
     * 打开在线电台
     */
    private void openOnlineRadio() {
        MainActivity mainActivity = MusicApp.getMainActivity();
        if(mainActivity != null) {
            mainActivity.switchPageWithExtras(MusicPageType.ONLINE_RADIO, null);
            // Radio is the one page switch here that hides the play bar.
            mainActivity.showPlayBar(false);
        }
    }

    /**
     * 打开在线歌手
     */
    private void openOnlineArtist() {
        MainActivity mainActivity = MusicApp.getMainActivity();
        if(mainActivity != null) {
            mainActivity.switchPageWithExtras(MusicPageType.ONLINE_ARTIST_TYPE, null);
            mainActivity.showPlayBar(true);
        }
    }

    /**
     * 打开在线搜索
     */
    private void openOnlineSearch() {
        MainActivity mainActivity = MusicApp.getMainActivity();
        if (mainActivity != null) {
            mainActivity.switchPageWithExtras(MusicPageType.ONLINE_SEARCH, null);
            mainActivity.showPlayBar(true);
        }
    }

    /**
     * 打开听歌识曲
     */
    private void openAudioFp() {
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(context, AudioFPActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_down_in, R.anim.cover_fade_out_no_change);
        }
    }

    /**
     * 打开本地扫描
     */
    private void openLocalScanner() {
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(context, LocalScannerActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_down_in, R.anim.cover_fade_out_no_change);
        }
    }

    /**
     * 打开均衡器
     */
    private void openEqualizer() {
        // The audio session id stays 0 when there is no service. Only a positive id is passed as
        // EXTRA_AUDIO_SESSION, so a service returning 0 also leaves the extra out.
        if (context != null) {
            Intent intent = new Intent(context, EqualizerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int audioSessionId = 0;
            if (MusicProxy.getService() != null) {
                audioSessionId = MusicProxy.getService().getAudioSessionId();
            }
            if (audioSessionId > 0) {
                intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);
            }
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_down_in, R.anim.cover_fade_out_no_change);
        }
    }

    /**
     * 打开定时器
     */
    private void openTimer() {
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(context, TimerActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_down_in, R.anim.cover_fade_out_no_change);
        }
    }

    /**
     * 处理退出逻辑
     */
    private void onQuitClick()  {
        showQuitDialog();
    }
    
    /**
     * Built on first use and reused afterwards, so later quits show the same dialog instance.
     */
    private CommonDialog quitDialog = null;
    private void showQuitDialog() {
        if(quitDialog == null) {
            CommonDialog.CommonDialogBuilder customBuilder = new CommonDialog.CommonDialogBuilder(context);
            customBuilder
                    .setTitle(R.string.title_quit)
                    .setMessage(R.string.msg_quit)
                    .setNegativeButton(R.string.dialog_cancel_button_text,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(R.string.dialog_ok_button_text,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming stops MusicService through the application
                                    // context, sends the broadcast below, clears the favorite
                                    // cache, sets the quitting flag, then destroys all activities
                                    // and the download proxy.
                                    dialog.dismiss();
                                    if (context != null) {
                                        Intent intent = new Intent(context.getApplicationContext(),
                                                MusicService.class);
                                        context.getApplicationContext().stopService(intent);
                                        // A plain broadcast with this action string and no extras.
                                        Intent iitent = new Intent("com.music.openlrc");
                                        context.sendBroadcast(iitent);
                                        FavoriteStore.clearCacheMap();
                                        // Set before destroyAllActivities so the quitting state is
                                        // already recorded while the activities are torn down.
                                        MusicUtils.setQuiting(true);// Music退出了
                                        MusicUtils.destroyAllActivities();
                                        DownloadProxyIpc.destroy();
                                    }
                                }
                            });
            quitDialog = customBuilder.create();
        }
        
        quitDialog.show();
    }

    /**
     * 折叠Main Activity
     */
    private void collapseMainActivity() {
        // Calls toggleSlidingMenu on the main activity; nothing happens when MusicApp has no main
        // activity.
        MainActivity mMainActivity = MusicApp.getMainActivity();
        if(mMainActivity != null) {
            mMainActivity.toggleSlidingMenu();
        }
    }

    /**
     * 注册登陆广播
     */
    private void registerReceivers() {

        // 注册登陆广播
        IntentFilter intentFilter = new IntentFilter();
        // All five actions, including the timer action, go to loginReceiver, which tells them
        // apart by action string.
        intentFilter.addAction("com.lenovo.music.login");
        intentFilter.addAction("com.lenovo.music.loginOut");
        intentFilter.addAction("com.lenovo.music.nickname");
        intentFilter.addAction("com.lenovo.music.headUrl");
        intentFilter.addAction("com.lenovo.music.timer_action");
        // effectReceiver and myMusicReceiver are field-initialized and registered without a check;
        // only loginReceiver is guarded.
        if (loginReceiver != null) {
            context.registerReceiver(loginReceiver, intentFilter);
        }

        // 注册均衡器广播
        IntentFilter effectFilter = new IntentFilter();
        effectFilter.addAction("com.lenovo.music.effect.changed");
        context.registerReceiver(effectReceiver, effectFilter);

        IntentFilter myMusicfilter = new IntentFilter();
        myMusicfilter.addAction("com.lenovo.music.action.goToMyMsic");
        context.registerReceiver(myMusicReceiver, myMusicfilter);
    }

    /**
     * 反注册登陆广播
     */
    private void unregisterReceivers() {
        // Depends on onAttachedToWindow having registered each receiver;
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        if (loginReceiver != null) {
            context.unregisterReceiver(loginReceiver);
        }
        if (effectReceiver != null) {
            context.unregisterReceiver(effectReceiver);
        }
        if (myMusicReceiver != null) {
            context.unregisterReceiver(myMusicReceiver);
        }
    }


    /**
     * MenuItem适配器
     */
    class MenuAdapter extends BaseAdapter {

        /**
         * The list passed to setMenus is stored directly, so changes to onlineMenus or otherMenus
         * appear after notifyDataSetChanged.
         */
        private List<SlidingMenuItem> menus;

        public void setMenus(List<SlidingMenuItem> menusType) {
            menus = menusType;
        }

        @Override
        public int getCount() {
            // A null list gives an empty grid instead of failing.
            return menus == null ? 0 : menus.size();
        }

        @Override
        public Object getItem(int position) {
            return menus.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; click handling reads the ViewHolder tag, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SlidingMenuItem menuType = menus.get(position);

            ViewHolder viewItem;
            // Reuses recycled rows: a new row is inflated only when none is given, and its
            // ViewHolder is stored as the tag that the click listener later reads.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.menu_view_item, parent, false);
                viewItem = new ViewHolder();
                viewItem.menuText = (DrawableTextView) convertView.findViewById(R.id.menuView);
                viewItem.tipView = (TextView) convertView.findViewById(R.id.menu_tip_view);
                convertView.setTag(viewItem);
            } else {
                viewItem = (ViewHolder) convertView.getTag();
            }

            //每次改状态都需要回复隐藏，否者会因为convertView复用导致判断不准确
            viewItem.tipView.setVisibility(View.GONE);
            // EFFECT shows the current preset name in parentheses, but only while the effect is
            // enabled; for a preset whose name resource reads X, the tip is "(X)".
            if (menuType == SlidingMenuItem.EFFECT && EqualizerHelper.isEffectEnabled(context)) {
                EqualizerHelper.EffectPreset effectType = EqualizerHelper.getEffectType(context);
                String effectTypeStr = context.getResources().getString(effectType.getNameResId());
                viewItem.tipView.setText("(" + effectTypeStr + ")");
                viewItem.tipView.setVisibility(View.VISIBLE);
            }
            if (menuType == SlidingMenuItem.TIMER) {
                // With the timer enabled and timerLeft at 18, the tip reads "(18" followed by the
                // timer_prompt string and ")"; with it disabled, the tip is cleared and hidden.
                if (TimerActivity.timerEnabled) {
                    viewItem.tipView.setText("(" + timerLeft + context.getResources().getString(R.string.timer_prompt)
                            + ")");
                    viewItem.tipView.setVisibility(View.VISIBLE);
                }
                else{
                    viewItem.tipView.setText("");
                    viewItem.tipView.setVisibility(View.GONE);
                }
            }
            viewItem.menuText.setText(menuType.getTitleResId());

            // 设置响应状态的icon图标
            if (onlineMenus.contains(menuType) && position == selectedPosition) {
                viewItem.menuText.setTextColor(getResources().getColor(R.color.menu_item_text_press_color));
                Drawable menuDrawable = context.getResources().getDrawable(menuType.getIconResId());
                Drawable stateDrawable = StateDrawableUtils.getChildDrawableForState(menuDrawable,
                        new int[] { android.R.attr.state_pressed });
                viewItem.menuText.setImageDrawable(stateDrawable);
            } else {
                viewItem.menuText.setTextColor(getResources()
                        .getColorStateList(R.color.sliding_menu_item_text_color_sel));
                viewItem.menuText.setImageResource(menuType.getIconResId());
            }

            // Rewritten on every bind so a recycled row reports the entry it currently shows.
            viewItem.setMenuType(menuType);

            return convertView;
        }

        /**
         * Row state stored in the view tag: the label, the tip and the entry that the click
         * listener dispatches on.
         */
        public class ViewHolder {
            private DrawableTextView menuText;
            private TextView tipView;
            private SlidingMenuItem menuType;

            public void setMenuType(SlidingMenuItem menuType) {
                this.menuType = menuType;
            }

            public SlidingMenuItem getMenuType() {
                return menuType;
            }

        }
    }

    /** 登陆监听事件 */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.info(TAG, "mLoginReceiver is in");
            String action = intent.getAction();
            // Each action is tested separately rather than with else-if, though an intent carries
            // only one action.
            if (action.equals("com.lenovo.music.login")) {
                refreshLoginState();
            }
            if (action.equals("com.lenovo.music.loginOut")) {
                resetLoginState();
            }
            // 更新昵称
            if (action.equals("com.lenovo.music.nickname")) {
                updateNickname();
            }

            // 更新头像
            if (action.equals("com.lenovo.music.headUrl")) {
                updateHeadUrl();
            }
            if(action.equals("com.lenovo.music.timer_action")) {
                // A missing "time" extra sets timerLeft to 0; the other grid is rebound so the
                // TIMER tip shows it.
                timerLeft = intent.getIntExtra("time", 0);
                if (otherGridView!=null && otherGridView.getAdapter()!=null) {
                    ((MenuAdapter)otherGridView.getAdapter()).notifyDataSetChanged();
                }
            }

        }
    };

    /** 均衡器监听事件 */
    private BroadcastReceiver effectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebinding the other grid lets getView read the new effect state into the EFFECT tip.
            if (otherGridView!=null && otherGridView.getAdapter()!=null) {
                ((MenuAdapter)otherGridView.getAdapter()).notifyDataSetChanged();
            }
        }

    };
    
    private BroadcastReceiver myMusicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Resets the highlight to position 0, which is MY_MUSIC in the online grid.
            setSelectedPosition(0);
        }
    };

    /**
     * 设置是否显示等待框
     */
    private void setProgressDialog(boolean bVisible) {
        // Any previous dialog is dismissed and cleared first, so calling with false just hides it
        // and calling with true replaces it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        if (bVisible) {
            progressDialog = LeProgressDialog.create(context,
                    R.string.progress_dialog_logging, true);
            // A null result from create leaves nothing shown and progressDialog stays null.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }
}
