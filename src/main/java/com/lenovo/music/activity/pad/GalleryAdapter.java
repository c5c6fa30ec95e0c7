/*
 * Supplies cover images for a gallery over the play queue, and the count always follows the
 * QueueManager size. Only the current queue position and its two neighbours look up a cover path,
 * in LandCoverRefresher's cover cache, keyed by the audio id as a string. Every other position,
 * and any position whose lookup gives an empty path, shows the default cover. getItem returns
 * null, and item ids are the positions.
 */
package com.lenovo.music.activity.pad;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lenovo.music.R;
import com.lenovo.music.business.manager.LandCoverRefresher;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.QueueManager;
import com.lenovo.music.utils.ImageLoadHelper;

public class GalleryAdapter extends BaseAdapter {
	private Context context;
	private ImageLoadHelper imageLoader;
	
	public GalleryAdapter(Context context, ImageLoadHelper imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
	}
	
	@Override
	public int getCount() {
		return QueueManager.getInstance(context).getSize();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewItem; 
		if (view == null) {
			view = ((LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.media_land_gallery_item, parent, false);
			viewItem = new ViewHolder();
			viewItem.imageView = (ImageView)view.findViewById(R.id.media_land_gallery_image);
			view.setTag(viewItem);
		} else {
			viewItem = (ViewHolder)view.getTag();
		}
		// A position not below the current queue size is not bound, and the recycled view is
		// returned unchanged.
		if (position < QueueManager.getInstance(context).getSize()) {
			// The empty default means any position other than current, current + 1 or current - 1
			// shows the default cover.
			String path = "";
			if (position == MusicProxy.getPosition()) {
				// Example: audio id 42 gives the cache key "42".
				String key = "" + MusicProxy.getAudioId();
				path = LandCoverRefresher.getInstance(context).getCoverCache().get(key);
			} else if (position == (MusicProxy.getPosition() + 1)) {
				String key = "" + QueueManager.getInstance(context).getNextEntry().getAudioId();
				path = LandCoverRefresher.getInstance(context).getCoverCache().get(key);
			} else if (position == (MusicProxy.getPosition() - 1)) {
				String key = "" + QueueManager.getInstance(context).getPreviousEntry().getAudioId();
				path = LandCoverRefresher.getInstance(context).getCoverCache().get(key);
			}
			if (TextUtils.isEmpty(path)) {
				viewItem.imageView.setImageResource(R.drawable.ic_coverdefault_s);
			} else {
				imageLoader.displayImage(viewItem.imageView, path, R.drawable.ic_coverdefault_s);
				// The transparent background is set only when a path exists; the default-cover
				// branch leaves the background as it was.
				viewItem.imageView.setBackgroundResource(R.color.transparent);
			}
		}
		return view;
	}

	class ViewHolder {
		private ImageView imageView;
	}
}
