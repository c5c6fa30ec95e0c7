/*
 * A plain holder for one song row. It stores the row's text, image, play and action views together
 * with the song's name, artist, album and id, so code that holds only the holder can reach both
 * the widgets and the song they show. Every member is a plain getter or setter over one field,
 * with no logic or checks, so null views are stored and returned as given.
 */
package com.lenovo.music.activity.phone;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.music.ui.FrameView;
import com.lenovo.music.ui.LeContextMenuItemView;

/**
 * Values are only as current as the last setter call; nothing here updates them when the row's
 * views change.
 */
public class SongItemViewHolder {
    /**
     * The text views are held separately from the song name fields below, so setting one does not
     * change the other.
     */
    private TextView line1;
    private TextView line2;
    private ImageView icon;
    private ImageView arrow;
    private FrameView playView;
    private LeContextMenuItemView contextMenu;
    /**
     * These action views are typed as plain View, so callers that need a subtype must cast.
     */
    private View songInfoView;
    private View addRingView;
    private View removeView;
    private View deleteView;
    private View addPlayListView;
    private View addView;
    private boolean expanded = false;
    private String songName;
    private String artistName;
    private String albumName;
    /**
     * A long that stays 0 until setSongId is called.
     */
    private long songId;

    public View getSongInfoView() {
        return songInfoView;
    }

    public void setSongInfoView(View mSongInfoView) {
        songInfoView = mSongInfoView;
    }

    public View getAddRingView() {
        return addRingView;
    }

    public void setAddRingView(View mAddRingView) {
        addRingView = mAddRingView;
    }

    public View getRemoveView() {
        return removeView;
    }

    public void setRemoveView(View mRemoveView) {
        removeView = mRemoveView;
    }

    public View getDeleteView() {
        return deleteView;
    }

    public void setDeleteView(View mDeleteView) {
        deleteView = mDeleteView;
    }

    public View getAddPlayListView() {
        return addPlayListView;
    }

    public void setAddPlayListView(View mAddPlayListView) {
        addPlayListView = mAddPlayListView;
    }

    public View getAddView() {
        return addView;
    }

    public void setAddView(View mAddView) {
        addView = mAddView;
    }

    public LeContextMenuItemView getContextMenu() {
        return contextMenu;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public TextView getLine1() {
        return line1;
    }

    public void setLine1(TextView line1View) {
        line1 = line1View;
    }

    public TextView getLine2() {
        return line2;
    }

    public void setLine2(TextView line2View) {
        line2 = line2View;
    }

    public void setPlayView(FrameView playViewLL) {
        playView = playViewLL;
    }

    public FrameView getPlayView() {
        return playView;
    }

    public ImageView getIcon() {
        return icon;
    }

    public void setIcon(ImageView iconView) {
        icon = iconView;
    }

    public ImageView getArrow() {
        return arrow;
    }

    public void setArrow(ImageView mArrowView) {
        arrow = mArrowView;
    }

    public long getSongId() {
        return songId;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public boolean isExpanded() {
        return expanded;
    }

}
