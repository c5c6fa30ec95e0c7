/*
 * Shows one album as a tile with a cover, a title line and an optional artist line, in a large or
 * small layout; tapping it opens the album list page for that album. The container binds an album
 * through bindAlbum with a shared image loader.
 */
package com.lenovo.music.activity.phone;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.MusicResources;
import com.lenovo.music.R;
import com.lenovo.music.onlinesource.model.Album2;
import com.lenovo.music.plugin.lebar.MyImageView;
import com.lenovo.music.utils.ImageLoadHelper;

public class LeOnlineRecommendAlbumItemView extends LinearLayout {

    private MyImageView picView;

    private TextView line1Text;

    private TextView line2Text;

    private Album2 album;

    /**
     * Read only by the three-argument constructor; the other two constructors leave it false,
     * which selects the small layout.
     */
    private boolean largeStyle;

    public LeOnlineRecommendAlbumItemView(Context context) {
        super(context);

        initView(context);
    }

    public LeOnlineRecommendAlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public LeOnlineRecommendAlbumItemView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        // Index 0 of the styleable array sets largeStyle; any other attribute index is skipped.
        TypedArray a = context.obtainStyledAttributes(attrs,
                MusicResources.Styleable.LeOnlineRecommendAlbumItemView);
        if (a != null) {
            int count = a.getIndexCount();
            for (int i = 0; i < count; ++i) {
                int attr = a.getIndex(i);

                switch (attr) {
                // large style flag
                case 0:
                    largeStyle = a.getBoolean(attr, largeStyle);
                    break;
                default:
                    break;
                }
            }

            a.recycle();
        }

        // Runs after the attributes are read, because the layout is chosen at inflate time.
        initView(context);
    }

    private void initView(Context context) {

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates the chosen layout into this view; it cannot change after construction.
        View mRootView = mInflater.inflate(largeStyle ? R.layout.online_recommend_album_item_large_view : R.layout.online_recommend_album_item_small_view, this,
                true);

        picView = (MyImageView) mRootView.findViewById(R.id.recommend_album_item_pic_view);
        picView.setImageResource(R.drawable.ic_mymusic);

        line1Text = (TextView) mRootView.findViewById(R.id.recommend_album_item_line1_view);
        line2Text = (TextView) mRootView.findViewById(R.id.recommend_album_item_line2_view);

        mRootView.setOnClickListener(clickListener);

    }

    /**
     * Cover pick order is picLarge, then picBig, then picSmall: an album with an empty picLarge
     * and a set picBig loads picBig. A null album gives a null cover, an empty title and a hidden
     * artist line, so a spare tile shows only its placeholder. Large tiles use the loadingback02
     * placeholder, and small ones use loadingback03.
     */
    public void bindAlbum(Album2 album, ImageLoadHelper imageLoader) {

        this.album = album;

        String pic = null;

        int loadingBg = R.drawable.ic_loadingback03;

        if (album != null) {
            if (TextUtils.isEmpty(album.picLarge)) {
                if (TextUtils.isEmpty(album.picBig)) {
                    pic = album.picSmall;
                } else {
                    pic = album.picBig;
                }
            } else {
                pic = album.picLarge;
            }
        }

        if (largeStyle) {
            loadingBg = R.drawable.ic_loadingback02;
        }

        imageLoader.displayImage(picView,
                pic,
                loadingBg,
                picView.getScaleType());

        String line1Str = (album != null && !TextUtils.isEmpty(album.title)) ? album.title
                : "";

        line1Text.setText(line1Str);

        String line2Str = (album != null && !TextUtils.isEmpty(album.artistName)) ? album.artistName : "";

        // Hiding the line, rather than leaving it blank, removes its space when no artist is
        // known.
        if (TextUtils.isEmpty(line2Str)) {
            line2Text.setVisibility(View.GONE);
        } else {
            line2Text.setText(line2Str);
            line2Text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until an album is bound. albumId must parse as an int, or Integer.parseInt
     * throws NumberFormatException.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (album != null) {

                Bundle data = new Bundle();

                data.putInt("albumId", Integer.parseInt(album.albumId));
                data.putString("albumName", album.title);

                MainActivity mainActivity = MusicApp.getMainActivity();
                mainActivity.replacePage(MusicPageType.ONLINE_ARTIST_ALBUM_LIST, data);
            }
        }
    };

    public ImageView getPicView() {
        return picView;
    }

    public void release() {

    }
}
