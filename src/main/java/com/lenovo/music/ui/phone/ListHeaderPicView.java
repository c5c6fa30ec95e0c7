/*
 * Fills the header above a song list with a cover picture, tags, a play-all button, an expandable
 * description and either an edit bar or an offline switch. Callers pick one of four bind methods
 * per data source: topic, online playlist detail, server playlist or local playlist. The chosen
 * method shows or hides the shared child views and, when there is a description, stores its full
 * text as the first text view's tag. picUrl remembers the last cover URL so that rebinding the
 * same picture skips the loader. musicList, set by the two online playlist binds, is what the play
 * button plays, and the getters hand child views to callers that attach their own handlers and
 * state.
 */
package com.lenovo.music.ui.phone;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.entry.LocalPlaylistEntry;
import com.lenovo.music.onlinesource.leserver.entity.LeServerPlaylistEntity;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.model.PlaylistDetail;
import com.lenovo.music.onlinesource.model.Topic2;
import com.lenovo.music.plugin.lebar.MyImageView;
import com.lenovo.music.ui.EllipsizingTextView;
import com.lenovo.music.ui.LeSwitchButton;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.MusicUtils;

import java.util.List;

/**
 * 歌单头<br>
 */
public class ListHeaderPicView extends LinearLayout {
    protected static final String TAG = ListHeaderPicView.class.getName();
    
    /**
     * Kept so the click handler can start playback and show toasts.
     */
    private Context context;
    /**
     * Songs behind the play-all button; bindTopic and bindLocalPlaylist leave it as the previous
     * bind set it.
     */
    private List<Music2> musicList;
    
    private MyImageView picView;
    private DrawableTextView picAddView;
    private View picBottomView;
    private View tagParentView;
    private DrawableTextView tagView;
    private View collectParentView;
    private DrawableTextView collectNumView;
    private DrawableTextView listenNumView;
    private View playParentView;
    private View descParentView;
    private View topDividerView;
    private EllipsizingTextView descText1View; 
    private TextView descText2View;
    private ImageButton descMoreButton;
    private View editBarView;
    private DrawableTextView editBarBtn1View;
    private DrawableTextView editBarBtn2View;
    private View offlineView;
    private TextView offlineTextView;
    private LeSwitchButton offlineSwitch;
    private View playlistDividerView;
    
    /**
     * Cover URL last passed to the loader by bindTopic, bindPlaylist or bindServerPlaylist;
     * bindLocalPlaylist neither reads nor writes it.
     */
    private String picUrl;
    /**
     * Inside this class only bindServerPlaylist sets it, to true when there is no image URL; all
     * other changes come through setPicLoadCompleted.
     */
    private boolean picLoadCompleted = false;

    public ListHeaderPicView(Context context) {
        super(context);
        initView(context);
    }

    public ListHeaderPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ListHeaderPicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * @return iamgeview
     */
    public ImageView getPicView() {
        return picView;
    }

    /**
     * @return pic add
     */
    public DrawableTextView getPicAddView() {
        return picAddView;
    }

    /**
     * @return pic bottom layout
     */
    public View getPicBottomView() {
        return picBottomView;
    }

    /**
     * @return tag parent view
     */
    public View getTagParentView() {
        return tagParentView;
    }

    /**
     * @return tag view
     */
    public DrawableTextView getTagView() {
        return tagView;
    }

    /**
     * @return collect view
     */
    public DrawableTextView getCollectView() {
        return collectNumView;
    }

    /**
     * @return listen view
     */
    public DrawableTextView getListenView() {
        return listenNumView;
    }
    
    /**
     * @return play parent view
     */
    public View getPlayParentView() {
        return playParentView;
    }
    
    /**
     * @return desc parent view
     */
    public View getDescParentView() {
        return descParentView;
    }
    
    /**
     * @return edit bar
     */
    public View getEditBarView() {
        return editBarView;
    }
    
    /**
     * @return edit bar btn1
     */
    public DrawableTextView getEditBarBtn1View() {
        return editBarBtn1View;
    }
    /**
     * @return edit bar btn2
     */
    public DrawableTextView getEditBarBtn2View() {
        return editBarBtn2View;
    }
    
    /**
     * @return offline view
     */
    public View getOfflineView() {
        return offlineView;
    }
    
    /**
     * @return offline switch
     */
    public LeSwitchButton getOfflineSwitch() {
        return offlineSwitch;
    }
    
    /**
     * @return offline text view
     */
    public TextView getOfflineTextView() {
        return offlineTextView;
    }

    /**
     * @return the picLoadCompleted
     */
    public boolean isPicLoadCompleted() {
        return picLoadCompleted;
    }

    /**
     * @param mPicLoadCompleted the picLoadCompleted to set
     */
    public void setPicLoadCompleted(boolean mPicLoadCompleted) {
        this.picLoadCompleted = mPicLoadCompleted;
    }

    /**
     * @param imageLoader image loader
     * @param topic topic
     * @param loadingListener loading listener
     */
    public void bindTopic(ImageLoadHelper imageLoader, Topic2 topic,
            ImageLoadHelper.ImageLoadCompleteListener loadingListener) {
        // A missing loader or topic returns before any view changes, so the header stays as it was
        // last bound.
        if (imageLoader == null || topic == null) {
            return;
        }

        // pic
        String pictureUri = "";
        // An empty album picture becomes an empty string, so picUrl is not null after this method
        // reloads.
        if (!TextUtils.isEmpty(topic.albumPic)) {
            pictureUri = topic.albumPic;
        }
        // The loader runs when both URLs are empty, in which case an empty URL goes to it with the
        // placeholder, or when MusicUtils.isEqual reports them different. With picUrl "a", a new
        // "a" skips the loader, while "b" is loaded and becomes the cached URL.
        if ((TextUtils.isEmpty(picUrl) && TextUtils.isEmpty(pictureUri))
                || !MusicUtils.isEqual(picUrl, pictureUri)) {
            imageLoader.displayImage(picView, pictureUri, R.drawable.ic_userinfoback_ss,
                    loadingListener);
            picUrl = pictureUri;
        }

        // desc
        if (TextUtils.isEmpty(topic.desc)) {
            // This method leaves topDividerView alone, so the divider keeps whatever visibility an
            // earlier bind gave it.
            descParentView.setVisibility(View.GONE);
        } else {
            descParentView.setVisibility(View.VISIBLE);
            descText1View.setText(topic.desc);
            // The tag holds the full text, which the ellipsize listener and toggleDescription read
            // back to split and show the description again.
            descText1View.setTag(topic.desc);
        }
    }

    /**
     * @param imageLoader image loader
     * @param playlist playlist
     * @param isCollected if is collected
     * @param loadingListener pic loading complete listener
     */
    public void bindPlaylist(ImageLoadHelper imageLoader, PlaylistDetail playlist,
            boolean isCollected, ImageLoadHelper.ImageLoadCompleteListener loadingListener) {
        if (imageLoader == null || playlist == null) {
            return;
        }

        // Stored first so the play button uses this playlist's songs; a null list makes playSong
        // return without playing.
        musicList = playlist.getItems();

        // pic
        if ((TextUtils.isEmpty(picUrl) && TextUtils.isEmpty(playlist.getPicW300()))
                || !MusicUtils.isEqual(picUrl, playlist.getPicW300())) {
            imageLoader.displayImage(picView, playlist.getPicW300(),
                    R.drawable.ic_userinfoback_ss, loadingListener);
            picUrl = playlist.getPicW300();
        }

        // tag
        int songCount = playlist.getItems() == null ? 0 : playlist.getItems().size();
        String tagStr = TextUtils.isEmpty(playlist.getTag()) ? "" : playlist.getTag();
        // The bottom strip is hidden only when there are no songs and no tags; otherwise the tag
        // and the play button are shown or hidden separately.
        if (songCount <= 0 && TextUtils.isEmpty(tagStr)) {
            picBottomView.setVisibility(View.GONE);
        } else {
            picBottomView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(tagStr)) {
                tagView.setVisibility(View.GONE);
            } else {
                // Commas become spaces, so "pop,rock" reads "pop rock".
                tagStr = tagStr.replaceAll(",", " ");
                tagView.setText(tagStr);
                tagView.setVisibility(View.VISIBLE);
            }
            if (songCount > 0) {
                playParentView.setVisibility(View.VISIBLE);
            } else {
                playParentView.setVisibility(View.GONE);
            }
        }

        // desc
        if (TextUtils.isEmpty(playlist.getDesc())) {
            topDividerView.setVisibility(View.GONE);
            descParentView.setVisibility(View.GONE);
        } else {
            topDividerView.setVisibility(View.VISIBLE);
            descParentView.setVisibility(View.VISIBLE);
            descText1View.setText(playlist.getDesc());
            descText1View.setTag(playlist.getDesc());
        }

        // edit bar / offline playlist
        if (isCollected) {
            // A collected playlist shows the offline switch row in place of the edit bar and the
            // collect and listen counts.
            editBarView.setVisibility(View.GONE);
            offlineView.setVisibility(View.VISIBLE);
            collectParentView.setVisibility(View.GONE);
        } else {
            editBarView.setVisibility(View.VISIBLE);
            offlineView.setVisibility(View.GONE);
            collectParentView.setVisibility(View.VISIBLE);
            // Joining with an empty string turns the count into text, so setText never takes the
            // number as a string resource id.
            collectNumView.setText("" + playlist.getCollectNum());
            listenNumView.setText("" + playlist.getListenum());
        }
        
        // playlist divider
        playlistDividerView.setVisibility(View.VISIBLE);
    }
    
    /**
     * @param imageLoader image loader
     * @param serverPlaylist server playlist
     * @param musicList music list of the playlist
     * @param loadingListener pic loading complete listener
     */
    public void bindServerPlaylist(ImageLoadHelper imageLoader, LeServerPlaylistEntity serverPlaylist,
            List<Music2> musicList, ImageLoadHelper.ImageLoadCompleteListener loadingListener) {
        if (imageLoader == null || serverPlaylist == null) {
            return;
        }
        
        // The parameter shadows the field in the rest of this method, and after this line both
        // name the same list.
        this.musicList = musicList;

        // pic
        if ((TextUtils.isEmpty(picUrl) && TextUtils.isEmpty(serverPlaylist.getImgUrl()))
                || !MusicUtils.isEqual(picUrl, serverPlaylist.getImgUrl())) {
            // This is the only bind that passes FIT_XY, which stretches the cover to the view's
            // bounds.
            imageLoader.displayImage(picView, serverPlaylist.getImgUrl(),
                    R.drawable.ic_userinfoback_ss, ImageView.ScaleType.FIT_XY, loadingListener);
            picUrl = serverPlaylist.getImgUrl();
        }
        
        // With no image URL the picture counts as loaded straight away, so isPicLoadCompleted is
        // true without any loader callback.
        if (TextUtils.isEmpty(serverPlaylist.getImgUrl())) {
            setPicLoadCompleted(true);
        }
        
        // tag
        int songCount = (musicList == null || musicList.isEmpty()) ? 0 : musicList.size();
        String tagStr = TextUtils.isEmpty(serverPlaylist.getLabels()) ? "" : serverPlaylist.getLabels();
        if (songCount <= 0 && TextUtils.isEmpty(tagStr)) {
            picBottomView.setVisibility(View.GONE);
        } else {
            picBottomView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(tagStr)) {
                tagView.setVisibility(View.GONE);
            } else {
                tagStr = tagStr.replaceAll(",", " ");
                tagView.setText(tagStr);
                tagView.setVisibility(View.VISIBLE);
            }
            if (songCount > 0) {
                playParentView.setVisibility(View.VISIBLE);
            } else {
                playParentView.setVisibility(View.GONE);
            }
        }
        
        // desc
        if (TextUtils.isEmpty(serverPlaylist.getDescription())) {
            descParentView.setVisibility(View.GONE);
        } else {
            descParentView.setVisibility(View.VISIBLE);
            descText1View.setText(serverPlaylist.getDescription());
            descText1View.setTag(serverPlaylist.getDescription());
        }
        
        // edit bar
        editBarView.setVisibility(View.GONE);
        
        // playlist divider
        playlistDividerView.setVisibility(View.VISIBLE);
    }
    
    /**
     * @param imageLoader image loader
     * @param localPlaylist local playlist
     * @param loadingListener pic loading complete listener
     */
    public void bindLocalPlaylist(ImageLoadHelper imageLoader, LocalPlaylistEntry localPlaylist,
            ImageLoadHelper.ImageLoadCompleteListener loadingListener) {
        // Returns without changes on a missing loader or playlist; the cover below is loaded on
        // every call, without the picUrl check the other binds make.
        if (imageLoader == null || localPlaylist == null) {
            return;
        }
        
        // pic
        imageLoader.displayImage(picView, localPlaylist.getImageUri(), 
                R.drawable.ic_userinfoback_ss, loadingListener);
        
        // tag / play all button
        String tagStr = TextUtils.isEmpty(localPlaylist.getTagNames()) 
                ? "" : localPlaylist.getTagNames();
        // The song count comes from the entry because this method does not set musicList, so the
        // play button still plays whatever an earlier bind stored.
        if (localPlaylist.getSongCount() <= 0 && TextUtils.isEmpty(tagStr)) {
            picBottomView.setVisibility(View.GONE);
        } else {
            picBottomView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(tagStr)) {
                tagView.setVisibility(View.GONE);
            } else {
                tagStr = tagStr.replaceAll(",", " ");
                tagView.setText(tagStr);
                tagView.setVisibility(View.VISIBLE);
            }
            if (localPlaylist.getSongCount() > 0) {
                playParentView.setVisibility(View.VISIBLE);
            } else {
                playParentView.setVisibility(View.GONE);
            }
        }
        
        // desc
        if (TextUtils.isEmpty(localPlaylist.getDescription())) {
            descParentView.setVisibility(View.GONE);
            topDividerView.setVisibility(View.GONE);
        } else {
            topDividerView.setVisibility(View.VISIBLE);
            descParentView.setVisibility(View.VISIBLE);
            descText1View.setText(localPlaylist.getDescription());
            descText1View.setTag(localPlaylist.getDescription());
        }
        
        // playlist divider
        if (editBarView.getVisibility() == View.VISIBLE) {
            // The divider follows the edit bar, which this method does not set: its visibility
            // comes from the layout default, an earlier bind, or a caller using getEditBarView.
            playlistDividerView.setVisibility(View.VISIBLE); 
        } else {
            playlistDividerView.setVisibility(View.GONE); 
        }
    }

    private void initView(Context context) {
        this.context = context;

        LayoutInflater inflater = 
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true adds the layout's views under this LinearLayout, so the
        // findViewById calls below search them.
        inflater.inflate(R.layout.list_header_pic_view, this, true);
        
        picView = findViewById(R.id.pic_view);
        // The placeholder shows until a bind's image load replaces it.
        picView.setImageResource(R.drawable.ic_userinfoback_ss);
        picAddView = findViewById(R.id.pic_add_view);
        picBottomView = findViewById(R.id.pic_botom_view);
        tagParentView = findViewById(R.id.tag_parent_view);
        tagView = findViewById(R.id.playlist_tag_view);
        collectParentView = findViewById(R.id.collect_parent_view);
        collectNumView = findViewById(R.id.playlist_collect_num_view);
        listenNumView = findViewById(R.id.playlist_listen_num_view);
        
        playParentView = findViewById(R.id.play_parent_view);
        // clickListener is a field initializer, which runs after super() and before this
        // constructor body, so it is already non-null here.
        playParentView.setOnClickListener(clickListener);
        descParentView = findViewById(R.id.description_view);
        descText1View = findViewById(R.id.description1);
        // The line limit comes from an integer resource and decides where the ellipsize listener
        // splits the text.
        descText1View.setMaxLines(
                getResources().getInteger(R.integer.online_playlist_desc_max_lines));
        descText1View.addEllipsizeListener(new EllipsizingTextView.EllipsizeListener() {
            @Override
            public void onEllipsizeChanged(boolean ellipsized) {
                // When the text is truncated, the tag's full text after getEllipsizedStrLength
                // characters goes into the second view; for a 120-character text where that call
                // returns 80, characters 80 to 119 go there. The tag must be a String by this
                // point. The second view's visibility is left to toggleDescription, so only the
                // more button appears here.
                if (ellipsized) {
                    String descText2 = ((String) descText1View.getTag())
                            .substring(descText1View.getEllipsizedStrLength());
                    descText2View.setText(descText2);
                    descMoreButton.setVisibility(View.VISIBLE);
                } else {
                    descMoreButton.setVisibility(View.GONE);
                    descText2View.setVisibility(View.GONE);
                }
            }
        });
        // These two views are found after the listener is registered, and the listener reads their
        // fields only when it fires.
        descText2View = findViewById(R.id.description2);
        descMoreButton = findViewById(R.id.description_more_btn);
        descMoreButton.setOnClickListener(clickListener);
        editBarView = findViewById(R.id.edit_bar_view);
        editBarBtn1View = findViewById(R.id.edit_bar_btn1_view);
        editBarBtn1View.setOnClickListener(clickListener);
        editBarBtn2View = findViewById(R.id.edit_bar_btn2_view);
        editBarBtn2View.setOnClickListener(clickListener);
        offlineView = findViewById(R.id.playlist_offline_view);
        offlineSwitch = findViewById(R.id.playlist_offline_switch);
        offlineTextView = findViewById(R.id.playlist_offline_textview);
        playlistDividerView = findViewById(R.id.playlist_divider);
        topDividerView = findViewById(R.id.top_divider);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The edit bar buttons share this listener but match no case, so their clicks lead to
            // nothing here.
            switch (view.getId()) {
            case R.id.play_parent_view:
                playSong(0);
                break;
            case R.id.description_more_btn:
                toggleDescription();
                break;
            default:
                break;
            }
        }
    };

    private void playSong(int position) {
        // Rejects a null or empty list and any position outside it; the only caller asks for 0,
        // the first song.
        if (musicList == null || musicList.isEmpty() || position < 0 || position >= musicList.size()) {
            return;
        }
        Music2 curMusic = musicList.get(position);
        // A song without a songId gets a toast and is not played; otherwise PlayProxy.playOnline
        // receives the whole list together with the chosen song.
        if (curMusic != null && !TextUtils.isEmpty(curMusic.songId)) {
            PlayProxy.playOnline(context, musicList, curMusic, 0);
        } else {
            ToastUtils.showToast(context, R.string.online_unsupport_play);
        }
    }

    private void toggleDescription() {
        String descText1 = (String) descText1View.getTag();
        // isShown is true only when the second view and all its ancestors are visible, so it tells
        // whether the description is expanded.
        if (descText2View.isShown()) {
            // Collapsing turns the ellipsis back on and sets the full text from the tag again,
            // then hides the remainder and shows the down arrow.
            descText1View.addEllipsis = true;
            descText1View.setText(descText1);
            descText2View.setVisibility(View.GONE);
            descMoreButton.setBackgroundResource(R.drawable.ic_gary_down);
        } else {
            // Expanding turns the ellipsis off, sets the text again, shows the remainder in the
            // second view and switches to the up arrow.
            descText1View.addEllipsis = false;
            descText1View.setText(descText1);
            descText2View.setVisibility(View.VISIBLE);
            descMoreButton.setBackgroundResource(R.drawable.ic_gary_up);
        }
    }
    
    /**
     * releasePicView
     * 
     */
    public void releasePicView() {
        // After this call getPicView returns null, and a later bind hands null to the loader as
        // its target view.
        if (picView != null) {
            picView = null;
        }
    }
}
