/*
 * Loads one album for AlbumFragment and, once the tracks arrive, updates its header, play count,
 * action areas and list footer. loadListData stores the fetched album on the fragment and
 * onDataLoaded reads it back, so the two must run on the same fragment in that order.
 */
package com.netease.cloudmusic.fragment;

import com.lenovo.music.R;
import com.netease.cloudmusic.meta.MusicInfo;
import com.netease.cloudmusic.network.api.CloudClient;
import com.netease.cloudmusic.ui.PagerListView;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;

import java.util.List;

class AlbumDataLoader implements com.netease.cloudmusic.ui.PagerDataLoader<MusicInfo> {
	final AlbumFragment fragment;

	AlbumDataLoader(AlbumFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public List<MusicInfo> loadListData() {
		this.fragment.album = CloudClient.getApi().getAlbum(
				this.fragment.resourceId);
		// A null album hands null to prepareMusics.
		return this.fragment
				.prepareMusics(this.fragment.album == null ? null
						: this.fragment.album.getMusics());
	}

	@Override
	public void onDataLoaded(PagerListView<MusicInfo> listView,
			List<MusicInfo> list) {
		// A null album leaves the header, counts and footer untouched.
		if (this.fragment.album == null) {
			return;
		}

		this.fragment.updateHeader();

		this.fragment.setPlayState(NeteaseMusicUtils.getPlayState());
		// Scans the leading tracks that share one singer; the result is not used
		if (list != null) {
			String lastSingerName = null;
			int i = 0;

			while (i < list.size()) {
				String singerName = list.get(i).getSingerName();

				if ((i > 0) && (!singerName.equals(lastSingerName)))
					break;

				++i;
				lastSingerName = singerName;
			}
		}

		// The count shown is the number of tracks returned, or 0 when that list is null.
		this.fragment.playCountText.setText(this.fragment.getString(
				R.string.playListInfoPlayNum,
				Integer.valueOf(this.fragment.album.getMusics() == null ? 0
						: this.fragment.album.getMusics().size())));

		// Play-all and download stop responding to taps only when the album reports no songs and
		// returned no tracks.
		if ((this.fragment.album.getSongSize() == 0)
				&& (this.fragment.album.getMusics() == null
						|| this.fragment.album.getMusics().size() == 0)) {
			this.fragment.playAllArea.setClickable(false);
			this.fragment.downloadArea.setClickable(false);
		}
		this.fragment.listView.hideLoadView();

		if (listView.getRealAdapter().isEmpty())
			this.fragment.listView.showEmptyFooter();
		else {
			this.fragment.listView.hideEmptyFooter();
		}
		this.fragment.onListLoaded(this.fragment.listView);
	}

	@Override
	public void onLoadFail(Throwable e) {
		this.fragment.onLoadError(e, R.string.albumCantFind);
	}
}
