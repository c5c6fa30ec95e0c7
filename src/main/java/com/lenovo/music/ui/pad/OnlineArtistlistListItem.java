/*
 * Holds one row of the artist list: a letter heading plus a grid of artist names. The inflated row
 * view carries this object as its tag, so fromView can recover it when a row view is reused. bind
 * sets the letter and swaps in a new artist list. A grid tap passes that artist's id and name to
 * the ArtistClickListener.
 */
package com.lenovo.music.ui.pad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.pad.OnlineArtistListWindow;
import com.lenovo.music.onlinesource.model.Artist2;
import com.lenovo.music.onlinesource.model.ArtistList2;

import java.util.List;

public class OnlineArtistlistListItem implements AdapterView.OnItemClickListener {

	private Context context;
	private ArtistAdapter adapter;

	private View rootView;
	private TextView letterView;
	private GridView gridView;

	private List<Artist2> artists;

	private OnlineArtistListWindow.ArtistClickListener artistClickListener;

	public OnlineArtistlistListItem(Context context, int itemConfig, ArtistList2 itemModel,
			OnlineArtistListWindow.ArtistClickListener onArtistItemClickListener) {
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(
				R.layout.online_artist_list_item, null);
		// fromView depends on this tag, so it must not be overwritten.
		rootView.setTag(this);

		letterView = (TextView) rootView
				.findViewById(R.id.online_artist_letter);
		gridView = (GridView) rootView.findViewById(R.id.online_artist_grid_view);
		gridView.setOnItemClickListener(this);
		artistClickListener = onArtistItemClickListener;
		// The adapter is attached only in bind, once artists is set, because getCount reads that
		// list.
		adapter = new ArtistAdapter();
	}

	public static final OnlineArtistlistListItem fromView(View view) {
		return (OnlineArtistlistListItem) view.getTag();
	}

	public final View getRootView() {
		return rootView;
	}

	public void bind(String letter, ArtistList2 artistList) {
		// Shows only the first character, e.g. "Beatles" gives "B"; an empty letter throws.
		letterView.setText(letter.subSequence(0, 1));
		artists = artistList.getArtists();
		// The first bind attaches the adapter. Later binds only notify it, since the adapter reads
		// the artists field directly.
		if (gridView.getAdapter() == null) {
			gridView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private class ArtistAdapter extends BaseAdapter {
		public int getCount() {
			return artists.size();
		}

		public Object getItem(int position) {
			return artists.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reused cells keep their holder in the tag, so the title view is looked up once per
		 * inflated cell.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Artist2 artist = artists.get(position);

			ArtistViewHolder viewHolder;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.online_artist_grid_view_item,
						parent, false);

				viewHolder = new ArtistViewHolder();
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.online_artist_grid_view_item_textview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ArtistViewHolder) convertView.getTag();
			}

			viewHolder.titleView.setText(artist.name);
			return convertView;
		}
	}

	private class ArtistViewHolder {
		private TextView titleView;
	}

	/**
	 * position indexes the list from the most recent bind.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		artistClickListener.onArtistClick(
		artists.get(position).artistId,
		artists.get(position).name);
		
	}
}
