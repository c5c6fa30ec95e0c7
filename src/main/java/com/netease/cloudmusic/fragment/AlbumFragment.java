/*
 * Shows one album: a header with cover, name, artist, counts and publish date above its track
 * list, plus actions to play, download, add to a playlist, comment, open the artist and save the
 * cover. AlbumDataLoader fetches the album into the album field, and nearly every action reads
 * that field. Most actions therefore first pass checkAlbumReady, which stops them while the album
 * or its tracks are not yet loaded. Share and comment events from elsewhere update the stored
 * counts and the header when they match this album.
 */
package com.netease.cloudmusic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.music.R;
import com.netease.cloudmusic.CacheKeys;
import com.netease.cloudmusic.NeteaseMusicApplication;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.AppConstants;
import com.netease.cloudmusic.account.AccountManager;
import com.netease.cloudmusic.activity.AlbumActivity;
import com.netease.cloudmusic.activity.ArtistActivity;
import com.netease.cloudmusic.activity.ResourceCommentActivity;
import com.netease.cloudmusic.meta.Album;
import com.netease.cloudmusic.meta.MusicInfo;
import com.netease.cloudmusic.meta.PlayList;
import com.netease.cloudmusic.meta.virtual.PlayExtraInfo;
import com.netease.cloudmusic.module.download.PlayListDownloader;
import com.netease.cloudmusic.ui.PlayListMoreDialog;
import com.netease.cloudmusic.utils.ImageLoader;
import com.netease.cloudmusic.utils.JsonArrayUtils;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.StatUtils;
import com.netease.cloudmusic.utils.StringUtils;
import com.netease.cloudmusic.utils.TimeUtils;

import java.io.File;
import java.util.LinkedHashMap;

public class AlbumFragment extends BaseListFragment {
	/**
	 * Null until the loader's first fetch completes; AlbumDataLoader sets it.
	 */
	Album album;

	@Override
	public com.netease.cloudmusic.adapter.BaseMusicAdapter getAdapter() {
		return getAlbumAdapter();
	}

	private AlbumActivity getAlbumActivity() {
		return (AlbumActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		setHeaderLayout(R.layout.album_header);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResourceShared(long resourceId, int resourceType) {
		// Only a share of resource type 3 whose id matches this album counts, and it adds one to
		// the share count.
		if ((this.album != null) && (resourceType == 3)
				&& (resourceId == this.album.getId())) {
			this.album.setShareCount(1 + this.album.getShareCount());
			updateShareCount(this.album.getShareCount());
		}
	}

	@Override
	public void onCommentCountChanged(String threadId,
			int currentCount) {
		if ((this.album == null) || (this.album.getThreadId() == null)
				|| (!this.album.getThreadId().equals(threadId))) {
			return;
		}

		// currentCount is applied as a change, not a total, and the result is clamped at zero: a
		// count of 2 with a change of -3 becomes 0.
		this.album.setCommentCount(this.album.getCommentCount()
				+ currentCount);
		if (this.album.getCommentCount() < 0) {
			this.album.setCommentCount(0);
		}

		updateCommentCount(this.album.getCommentCount());
	}

	@Override
	public boolean shouldReload(Bundle arguments) {
		long id = arguments.getLong("PL_AL_ID");
		long targetId = arguments.getLong(EXTRA_TARGET_ID, 0L);
		// Same album while the view exists: no reload, but a non-zero target id still scrolls to
		// that track.
		if ((getView() != null) && (id == this.resourceId)) {
			if (targetId != 0L) {
				scrollToMusic(targetId, this.listView);
			}
			return false;
		}
		return reloadContent();
	}

	@Override
	protected boolean reloadContent() {
		// Marks the fragment as loading and blanks the name and info texts, so the old album's
		// details do not show while the new one loads.
		setLoading(true);
		nameText.setText("");
		infoText.setText("");
		return super.reloadContent();
	}

	@Override
	public void applyArguments(Bundle arguments) {
		super.applyArguments(arguments);

		this.musicAdapter.setResource(this.resourceId, 9);
		this.musicAdapter.setPlayExtraInfo(createPlayExtraInfo());
		// A non-positive id cannot name an album, so the screen closes with a not-found toast
		// instead of loading.
		if (this.resourceId <= 0L) {
			ToastUtils.showToast(getActivity(), R.string.albumCantFind);
			getActivity().finish();
		} else {
			loadData();
		}
	}

	@Override
	protected void setupListView(LayoutInflater inflater,
			View headerView) {
		this.infoText.setVisibility(View.VISIBLE);
		this.listView.addEmptyToast();
		applyEmptyToast(this.listView.getEmptyToast());
		this.listView.addLoadingFooter();
		// The loader is bound to the list here, so createDataLoader must already have set
		// dataLoader.
		this.musicAdapter = new com.netease.cloudmusic.adapter.MusicAdapter(getActivity(), 2);
		this.listView.setAdapter(this.musicAdapter);
		this.listView.bindLoader(this, this.dataLoader);
	}

	// Returns true when the action must not go on; shows a toast where there is a reason to give
	public boolean checkAlbumReady(boolean empty, boolean network) {
		// Checks run in this order: the screen is finishing, the album or its track list is not
		// yet loaded, the album is empty when empty is set, and the device is offline when network
		// is set. Every call in this class passes network as false. Example: with empty true, a
		// loaded album of zero tracks shows noMusicInResouce and returns true.
		if ((getActivity() == null) || (getActivity().isFinishing())) {
			return true;
		}

		if (this.album == null || this.album.getMusics() == null) {
			ToastUtils.showToast(getActivity(), R.string.loading);
			return true;
		}

		if ((empty) && (this.album.getMusics().size() == 0)) {
			ToastUtils.showToast(getActivity(), R.string.noMusicInResouce);
			return true;
		}

		if ((network) && (ToastUtils.isOfflineAlerted(getActivity()))) {
			return true;
		}

		return false;
	}

	@Override
	protected void downloadAlbum() {
		if ((checkAlbumReady(true, false)))
			return;

		StatUtils.logClick("j112");
		StatUtils.logEvent(
				"download",
				JsonArrayUtils.build("type", "album", "id",
						Long.valueOf(this.album.getId())));
		// Records the album id in the account store before handing the tracks to downloadPlayList.
		AccountManager.getInstance().putValue(CacheKeys.ALBUM_DOWNLOAD,
				Long.valueOf(this.album.getId()));
		downloadPlayList(PlayList.getDefaultName(this.album), getDownloadMusics());
	}

	@Override
	protected void downloadMusics() {
		if ((checkAlbumReady(true, false)))
			return;

		StatUtils
				.logAction("album",
						"j117",
						"download",
						null,
						null != this.album ? "" + this.album.getId() : null);

		PlayListDownloader.download(getActivity(), this.album.getMusics(),
				-1);
	}

	@Override
	protected void playAlbum() {
		if ((checkAlbumReady(true, false)))
			return;

		StatUtils.logClick("j114");
		// The extra playClick event is sent only for one distribution channel; playback starts
		// either way.
		if (NeteaseMusicUtils.isChannel("baidu")) {
			StatUtils.logEvent(
					"playClick",
					JsonArrayUtils.build("resourceId", Long.valueOf(this.album
							.getId()), "position", Integer.valueOf(-1), "count",
							Integer.valueOf(this.album.getMusics().size()),
							"type", "album"));
		}

		playMusics(createPlayExtraInfo());
	}

	public PlayExtraInfo createPlayExtraInfo() {
		return new PlayExtraInfo(this.resourceId, getString(R.string.playSourceAlbum),
				9);
	}

	@Override
	protected void addToPlaylist() {
		// Passes empty as false, so an album with no tracks can still reach the dialog unless the
		// blocked-track check stops it.
		if ((checkAlbumReady(false, false))) {
			return;
		}

		StatUtils.logClick("j113");
		LinkedHashMap<Long, MusicInfo> map = new LinkedHashMap();
		if (ToastUtils.checkMusicsBlocked(getActivity(), this.album.getMusics(), map)) {
			return;
		}

		new PlayListMoreDialog(getActivity(), this.album, 3, null)
				.show();
	}

	@Override
	protected void openComments() {
		if ((checkAlbumReady(false, false)))
			return;

		StatUtils.logClick("j115");
		ResourceCommentActivity.start(
				getActivity(), this.album.getThreadId(), -1L, -1L, -1);
	}

	@Override
	protected void openArtist() {
		// No toast here: without an album or artist, the tap does nothing.
		if ((this.album != null) && (this.album.getArtist() != null)) {
			StatUtils.logClick("j111");
			ArtistActivity.start(getActivity(),
					this.album.getArtist().getId());
		}
	}

	@Override
	protected void updateHeader() {
		// Returns quietly when the fragment is detached or the album is not loaded, since
		// getString and the views need an attached fragment.
		if ((getActivity() == null) || (!isAdded()) || (this.album == null)) {
			return;
		}

		// Requests an image sized to the cover width dimension.
		setCoverImage(NeteaseMusicUtils.getSizedImageUrl(
				this.album.getImage(),
				NeteaseMusicUtils.getDimensionPixels(new int[] { R.dimen.albumImgCoverWidth }),
				NeteaseMusicUtils.getDimension(R.dimen.albumImgCoverWidth)));
		// The comment and share counts are passed as strings.
		super.setHeaderInfo(null, this.album.getNameWithTransName(null, false)
				.toString(), this.album.getArtist() != null ? this.album.getArtist().getName() : null, null, ""
				+ this.album.getCommentCount(),
				"" + this.album.getShareCount(), null, getPublishTimeText());

		onHeaderUpdated();
	}

	@Override
	public void refreshActivity() {
		getAlbumActivity().refreshPage();
	}

	@Override
	protected void onHeaderUpdated() {
	}

	private String getPublishTimeText() {
		// Uses the album field without a null check, so callers must check it first, as
		// updateHeader does.
		return getString(R.string.albumPublishTime,
				TimeUtils.formatDate(this.album.getTime()));
	}

	@Override
	protected void createDataLoader() {
		this.dataLoader = new AlbumDataLoader(this);
	}

	@Override
	protected void onPlayAllClick() {
		StatUtils.logClick("j116");
		if (checkAlbumReady(false, false)) {
			return;
		}
		super.startPlayAll();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.album_detail;
	}

	@Override
	protected void refreshContent() {
		super.refreshContent();
	}

	@Override
	protected void saveCoverImage() {
		StatUtils.logClick("n162");
		if (this.album == null) {
			ToastUtils.showAppToast(R.string.loadingAlbum);
			return;
		}

		// The file name is the album name, an underscore and the image doc id: an album named Blue
		// with id 42 saves as Blue_42. A zero id stops with a failure toast instead.
		if (this.album.getImageDocId() == 0L) {
			ToastUtils.showAppToast(R.string.downloadFail);
			return;
		}

		ImageLoader.saveToFile(
				getActivity(),
				this.album.getImage(),
				new File(AppConstants.getImagePath(this.album.getName()
						+ "_"
						+ this.album
								.getImageDocId(), false)));
	}

	@Override
	protected void updateDetailInfo() {
		if ((null == this.album) || (getActivity() == null)
				|| (getActivity().isFinishing())) {
			return;
		}

		// An empty description falls back to the no-intro text.
		showDetail(this.album.getName(), StringUtils.isEmpty(this.album
				.getDescription()) ? getString(R.string.hasNoAlbumIntro)
				: this.album.getDescription(), this.album.getImage(),
				NeteaseMusicUtils.getDimension(R.dimen.albumDetailCoverWidth));

		TextView alTranslateName = (TextView) this.detailView
				.findViewById(R.id.alTranslateName);

		// The translated-name line shows only when the album has a translated or alias name.
		if (StringUtils.isNotEmpty(this.album.getFirstTransOrAliasName(null))) {
			alTranslateName.setVisibility(View.VISIBLE);
			alTranslateName.setText(this.album.getFirstTransOrAliasName(null));
		} else {
			alTranslateName.setVisibility(View.GONE);
		}
	}

	public com.netease.cloudmusic.adapter.MusicAdapter getAlbumAdapter() {
		return getMusicAdapter();
	}

	@Override
	public String getDefaultTitle() {
		return NeteaseMusicApplication.getInstance().getString(
				R.string.albumDeailTitle);
	}

	@Override
	public String getTitle() {
		// Falls back to the default title until the album loads.
		return this.album != null ? this.album.getName() : getDefaultTitle();
	}
}
