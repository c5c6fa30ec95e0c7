/*
 * Lays out six album tiles and fills them in order from a list of recommended albums. The loader
 * given to setListPhotoLoader is passed to every tile in bindAlbums and used again by recycle to
 * cancel pending covers, so it must be set before either is called.
 */
package com.lenovo.music.activity.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lenovo.music.R;
import com.lenovo.music.onlinesource.model.Album2;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.LogHelper;

import java.util.List;

public class LeOnlineRecommendAlbumView extends LinearLayout {

    private LeOnlineRecommendAlbumItemView albumItemView1;

    private LeOnlineRecommendAlbumItemView albumItemView2;

    private LeOnlineRecommendAlbumItemView albumItemView3;

    private LeOnlineRecommendAlbumItemView albumItemView4;

    private LeOnlineRecommendAlbumItemView albumItemView5;

    private LeOnlineRecommendAlbumItemView albumItemView6;

    private ImageLoadHelper imageLoader;

    public LeOnlineRecommendAlbumView(Context context) {
        super(context);

        initView(context);
    }

    public LeOnlineRecommendAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public LeOnlineRecommendAlbumView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    /**
     * The loader is shared with the caller, and this view does not clear it.
     */
    public void setListPhotoLoader(ImageLoadHelper loader) {
        imageLoader = loader;
    }

    private void initView(Context context) {

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View mRootView = mInflater.inflate(
                R.layout.online_recommend_album_view, this, true);

        albumItemView1 = (LeOnlineRecommendAlbumItemView) mRootView
                .findViewById(R.id.album_item_view1);
        albumItemView2 = (LeOnlineRecommendAlbumItemView) mRootView
                .findViewById(R.id.album_item_view2);
        albumItemView3 = (LeOnlineRecommendAlbumItemView) mRootView
                .findViewById(R.id.album_item_view3);
        albumItemView4 = (LeOnlineRecommendAlbumItemView) mRootView
                .findViewById(R.id.album_item_view4);
        albumItemView5 = (LeOnlineRecommendAlbumItemView) mRootView
                .findViewById(R.id.album_item_view5);
        albumItemView6 = (LeOnlineRecommendAlbumItemView) mRootView
                .findViewById(R.id.album_item_view6);

    }

    /**
     * A null or empty list is logged and returns, leaving the tiles as they were. Otherwise tile i
     * gets album i, or null when the list is shorter: with 4 albums, tiles 5 and 6 get null and
     * show only their placeholder. Albums after the sixth are ignored.
     */
    public void bindAlbums(List<Album2> albums) {

        if (albums == null || albums.isEmpty()) {
            LogHelper.error(LeOnlineRecommendActivity.TAG, "please check List<Album> size.");
            return;
        }

        albumItemView1.bindAlbum(albums.size() > 0 ? albums.get(0) : null, imageLoader);
        albumItemView2.bindAlbum(albums.size() > 1 ? albums.get(1) : null, imageLoader);
        albumItemView3.bindAlbum(albums.size() > 2 ? albums.get(2) : null, imageLoader);
        albumItemView4.bindAlbum(albums.size() > 3 ? albums.get(3) : null, imageLoader);
        albumItemView5.bindAlbum(albums.size() > 4 ? albums.get(4) : null, imageLoader);
        albumItemView6.bindAlbum(albums.size() > 5 ? albums.get(5) : null, imageLoader);
    }

    /**
     * Cancels every tile's pending cover load before releasing the tiles, so no late image lands
     * in a released tile.
     */
    public void recycle() {

        imageLoader.cancelDisplay(albumItemView1.getPicView());
        imageLoader.cancelDisplay(albumItemView2.getPicView());
        imageLoader.cancelDisplay(albumItemView3.getPicView());
        imageLoader.cancelDisplay(albumItemView4.getPicView());
        imageLoader.cancelDisplay(albumItemView5.getPicView());
        imageLoader.cancelDisplay(albumItemView6.getPicView());

        albumItemView1.release();
        albumItemView2.release();
        albumItemView3.release();
        albumItemView4.release();
        albumItemView5.release();
        albumItemView6.release();
    }
}
