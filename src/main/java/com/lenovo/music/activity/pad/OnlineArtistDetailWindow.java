/*
 * A full-width popup that slides in an artist's details: avatar, name, birthday with constellation
 * and country, above a two-page pager holding the song and album views. The constructor sizes the
 * window and wires dismissal to the back key, the back button and a tap left of the content. It
 * then schedules loadArtist after the app's animation duration through the handler. loadArtist
 * shows a loading title and checks authorization; fetchArtistDetail then requests the artist by
 * id, and the network view's success callback calls showArtist. showArtist fills the header, hands
 * the artist to both pages and resets the tabs so page titles can show counts.
 */
package com.lenovo.music.activity.pad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.callback.ArtistCallbacks;
import com.lenovo.music.onlinesource.model.AlbumList2;
import com.lenovo.music.onlinesource.model.Artist2;
import com.lenovo.music.onlinesource.model.ArtistList2;
import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.ui.pad.DetailedActionBar;
import com.lenovo.music.ui.pad.EmbeddedActionBar;
import com.lenovo.music.ui.pad.LeNetworkUnavailableView;
import com.lenovo.music.ui.pad.SongQuery;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.OverScrollHelper;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线歌手展示页面,为PopupWindow
 */
public class OnlineArtistDetailWindow extends PopupWindow {
    /**
     * Must be an Activity: the constructor and scheduleArtistLoad both cast it.
     */
    private Context context;

    private View rootView;
    /**
     * View supplied by the caller; it is passed on to the album page as its root view.
     */
    private View mainView;
    private DetailedActionBar actionBar;
    private View contentView;
    private ViewPager viewPager;
    private MyPagerAdapter pagerAdapter;

    private ImageView coverImage;
    private TextView nameView;
    private TextView birthdayView;
    private TextView locationView;
    private EmbeddedActionBar tabIndicator;

    /**
     * Taken from the query and parsed to int only when fetchArtistDetail runs.
     */
    private String artistIdText;
    /**
     * Null until showArtist succeeds; getPageTitle returns blank titles until then.
     */
    private Artist2 artist;
    private String title;
    /**
     * Last name shown; setTitleLoading and the failure path of showArtist fall back to it.
     */
    private String artistName;
    private ImageLoadHelper imageLoader;
    /**
     * Fallback tab titles indexed by page position: 0 for songs, 1 for albums.
     */
    private final int[] tabTitles = new int[] { R.string.tracks_menu,
            R.string.albums_title };

    private OnlineArtistDetailSongView songView;
    private OnlineArtistDetailAlbumView albumView;
    private ArrayList<View> pages;
    /**
     * Any message triggers loadArtist; it is used only for the delayed first load.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadArtist();
        }
    };

    public OnlineArtistDetailWindow(final Context context, SongQuery info, View view) {
        super(context);
        mainView = view;

        rootView = LayoutInflater.from(context).inflate(
                R.layout.online_artist_detail, null);

        this.context = context;
        
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        Rect frame = new Rect();  
        ((Activity)(this.context)).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
        // The height is the visible frame's top offset plus the pop_window_height dimension, e.g.
        // a top of 25 and a dimension of 700 give 725.
        int statusBarHeight = frame.top;  
        int height = (int) (statusBarHeight + this.context.getResources().getDimension(R.dimen.pop_window_height));
        setHeight(height);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Outside touches do not dismiss the popup; the touch listener below handles taps beside
        // the content instead.
        setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable(0xb01a1a1a);
        setBackgroundDrawable(dw);

        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Dismisses on ACTION_UP left of the content's left edge, e.g. with the edge at
                // 300, a release at x=120 closes the window and one at x=400 does not; returning
                // true consumes every touch on the root.
                int width = v.findViewById(R.id.online_artist_detailed_content)
                        .getLeft();
                int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP && x < width) {
                    dismissWindow();
                }
                return true;
            }
        });

        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes the popup; other keys are passed on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissWindow();
                    return true;
                }
                return false;
            }
        });
        

        // Must run before initViews, which sets the action bar title from title.
        bindInfo(info);

        initViews();

        // The request is delayed rather than made at once.
        scheduleArtistLoad();
    }

    private void bindInfo(SongQuery info) {
        this.title = info.getTitle();
        this.artistIdText = info.getArtistId();
    }

    private void initViews() {
        imageLoader = new ImageLoadHelper(context);
        contentView = rootView
                .findViewById(R.id.online_artist_detailed_content);
        contentView.startAnimation(AnimationUtils.loadAnimation(context,
                R.anim.slide_left_in));

        actionBar = (DetailedActionBar) rootView
                .findViewById(R.id.online_artist_detailed_action_bar);
        actionBar.setTitle(title);
        actionBar.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissWindow();
            }
        });

        coverImage = (ImageView) rootView
                .findViewById(R.id.online_artist_detail_cover);
        // Transparent until showArtist loads the avatar into it.
        coverImage.setBackgroundResource(R.color.transparent);
        nameView = (TextView) rootView
                .findViewById(R.id.online_artist_detail_name);
        birthdayView = (TextView) rootView
                .findViewById(R.id.online_artist_detail_birthday);
        locationView = (TextView) rootView
                .findViewById(R.id.online_artist_detail_location);
        initPager();

        networkView = (LeNetworkUnavailableView) rootView.findViewById(R.id.online_network_view);
        // Success hands the Artist2 to showArtist and retry reruns loadArtist; network errors and
        // no-data do nothing here.
        networkView.setOnlineLoadListener(new LeNetworkUnavailableView.LoadListener() {
            @Override
            public void onSuccess(Object data) {
                Artist2 artist = (Artist2) data;
                showArtist(artist);
            }

            @Override
            public void onNetworkError(Object data) {
            }

            @Override
            public void onNoData(Object data) {
            }

            @Override
            public void onRetryClicked() {
                loadArtist();
            }
        });

    }

    private void initPager() {
        this.viewPager = (ViewPager) rootView.findViewById(R.id.artist_viewPager);
        OverScrollHelper.applyViewPagerEdgeEffect(context, this.viewPager);
        this.pages = new ArrayList<View>();

        // Songs are page 0 and albums page 1, matching tabTitles and the branches in getPageTitle.
        songView = new OnlineArtistDetailSongView(context);
        albumView = new OnlineArtistDetailAlbumView(context);
        albumView.setRootView(mainView);

        pages.add(songView);
        pages.add(albumView);

        this.pagerAdapter = new MyPagerAdapter(this.pages);
        viewPager.setAdapter(pagerAdapter);

        tabIndicator = (EmbeddedActionBar) rootView
                .findViewById(R.id.artist_actionbar_indicator);
        // Binding the indicator to the pager makes its tabs follow the adapter's pages and titles.
        tabIndicator.tabIndicatorEnabled = true;
        tabIndicator.setViewPager(viewPager);
        tabIndicator
                .setTabLayoutWidth((int) this.context.getResources()
                        .getDimension(R.dimen.online_artist_action_bar_width));

        // Hides the menu and divider that the embedded bar layout otherwise shows.
        rootView.findViewById(R.id.actionbar_menu).setVisibility(View.GONE);
        rootView.findViewById(R.id.navigation_divider).setVisibility(View.GONE);
    }

    /**
     * 定时器,动画结束后自动加载歌手信息
     */
    private void scheduleArtistLoad() {
        // The context is cast to Activity to reach the MusicApp application for the delay.
        MusicApp musicApp = (MusicApp) ((Activity) context).getApplication();
        handler.sendEmptyMessageDelayed(-1,
                musicApp.getAnimTotalDuration());
    }

    /**
     * 加载歌手数据 设置Ui显示loading
     */
    private void loadArtist() {
        // The title shows loading text until showArtist sets it back to the name.
        setTitleLoading(true);

        if (BaiduSdkUtil.isAuthValid(context)) {
            fetchArtistDetail();
        } else {
            BaiduSdkUtil.validateOAuth(context, new BaiduSdkUtil.ValidateListener() {
                        @Override
                        public void onValidateResult(boolean isSuccess) {
                            if (isSuccess) {
                                fetchArtistDetail();
                            } else {
                                // On failed authorization, showArtist(null) restores the title and
                                // blanks the birthday and location, and the network view gets a
                                // fixed error code.
                                showArtist(null);
                                networkView.handleResultCode(-905, -1);
                            }
                        }
                    });
        }
    }

    private void fetchArtistDetail() {
        // artistIdText is parsed here; only onGetArtist is used, and it passes the artist's error
        // code and the artist to the network view.
        ManagerFactory.getInstance(context).getArtistManager(context)
                .getArtistAsync(context, Integer.parseInt(artistIdText),
                        new ArtistCallbacks.ArtistLoadCallbacks() {

                            @Override
                            public void onGetArtist(Artist2 artist) {
                                networkView.handleResultCode(artist.getErrorCode(),
                                        artist);
                            }

                            @Override
                            public void onGetHotArtistList(ArtistList2 artistList) {

                            }

                            @Override
                            public void onGetArtistMusicList(SongList musicList) {

                            }

                            @Override
                            public void onGetArtistAlbumList(AlbumList2 albumList) {

                            }
                        });
    }

    private LeNetworkUnavailableView networkView;

    private void showArtist(Artist2 artist) {

        if (artist != null) {

            String bigAvatar = "";
            // The big avatar is preferred, falling back to the middle one when the big one is
            // empty.
            if (TextUtils.isEmpty(artist.avatarBig)) {
                bigAvatar = artist.avatarMiddle;
            } else {
                bigAvatar = artist.avatarBig;
            }
            
            
            // The cover is resized to the photo dimensions before loading, then shown fit-center
            // with rounded corners and the default singer drawable as placeholder.
            android.view.ViewGroup.LayoutParams params = coverImage.getLayoutParams();  
            int mArtistPhotoWidth = (int) context.getResources().getDimension(R.dimen.artist_photo_width);
            int mArtistPhotoHeight = (int) context.getResources().getDimension(R.dimen.artist_photo_height);
            params.width = mArtistPhotoWidth;  
            params.height = mArtistPhotoHeight;  
            coverImage.setLayoutParams(params); 
            RoundedBitmapDisplayer mRoundDisplayer = new RoundedBitmapDisplayer(
        			context.getResources().getInteger(R.integer.list_photo_round_big_pixels));
            imageLoader.displayImage(coverImage, bigAvatar,
        			R.drawable.ic_singer_cover,ImageView.ScaleType.FIT_CENTER,mRoundDisplayer);
        


            nameView.setText(artist.name);
            artistName = artist.name;

            String birthday = null;
            // isEmptyText treats both an empty string and the literal "null" in any case as
            // missing.
            if (isEmptyText(artist.birth)) {
                birthday = "";
            } else {
                birthday = artist.birth;
            }

            String constellation = null;
            if (isEmptyText(artist.constellation)) {
                constellation = "";
            } else {
                // A suffix resource is appended to the constellation; if the result contains the
                // "unknown" string, the raw constellation is used without the suffix.
                constellation = artist.constellation
                        + context.getResources().getString(
                                R.string.online_artist_detail_constellation);
            }
            
            if (constellation.contains(context.getResources().getString(
                    R.string.online_artist_detail_constellation_unknow))) {
                constellation = artist.constellation;
            }
            
            
            // Joined with a full-width comma (U+FF0C); when both parts are missing, only the comma
            // is shown.
            String d = (birthday + "\uFF0C" + constellation);
            birthdayView.setText(d);

            String location = "";

            if (isEmptyText(artist.country)) {
                location =  "";
            } else {
                location = artist.country;
            }
            
            locationView.setText(location);
            setTitleLoading(false);
            // Stored before the pages are updated and resetTabs runs, so getPageTitle can read the
            // song and album counts.
            this.artist = artist;
            // Each page starts its own load from the artist it receives.
            songView.setArtist(artist);
            albumView.setArtist(artist);
            tabIndicator.resetTabs();

        } else {
            setTitleLoading(false);
            // Keeps any name already shown from an earlier load.
            if (!isEmptyText(artistName)) {
                nameView.setText(artistName);
            }
            // The birthday and location format strings are filled with empty values.
            birthdayView.setText(context.getString(R.string.birthday, ""));
            locationView.setText(context.getString(R.string.location, ""));
        }
    }

    private boolean isEmptyText(String str) {
        return TextUtils.isEmpty(str) || "null".equalsIgnoreCase(str);
    }

    /**
     * 设置标题loading显示 正在加载... 其他时候显示歌手名字
     */
    private void setTitleLoading(boolean isVisiable) {
        String name = "";
        if (isVisiable) {
            name = context.getResources().getString(R.string.loading);
        } else {
            // Outside loading, the title falls back to an empty string when no real name is known.
            name = isEmptyText(artistName) ? "" : artistName;
        }
        actionBar.setTitle(name.toString());
    }

    private void dismissWindow() {
        dismiss();
    }

    /**
     * A fixed list of page views: instantiateItem adds the view for a position to the pager,
     * destroyItem removes it, and isViewFromObject compares by identity because the view itself is
     * returned as the key.
     */
    public class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        public List<View> views;

        public MyPagerAdapter(List<View> mListViews) {
            views = mListViews;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means no pager state is saved.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence str = "";

            // Titles stay blank until an artist is loaded.
            if (artist == null) {
                str = "";
            } else {
                // Null counts are read as "0"; the count is parsed and formatted into the title,
                // e.g. musicCount "120" gives the track string with 120.
                String musicCount = artist.musicCount == null ? "0"
                        : artist.musicCount;
                String albumCount = artist.albumCount == null ? "0"
                        : artist.albumCount;

                if (position == 0) {
                    if (artist == null) {
                        str = context.getResources()
                                .getString(tabTitles[0]);
                    } else {
                        str = String.format(
                                context.getResources()
                                        .getString(
                                                R.string.online_artist_detail_track),
                                Integer.parseInt(musicCount));
                    }
                } else {
                    if (artist == null) {
                        str = context.getResources().getString(
                                tabTitles[1]);
                    } else {
                        str = String.format(
                                context.getResources()
                                        .getString(
                                                R.string.online_artist_detail_album),
                                Integer.parseInt(albumCount));
                    }
                }
            }

            return str;
        }

        @Override
        public void onPageSelected(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

}
