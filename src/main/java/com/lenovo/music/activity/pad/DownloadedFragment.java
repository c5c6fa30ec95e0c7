/*
 * Lists the downloaded songs that DownloadUtils reports as visible, read from the external
 * MediaStore audio table and sorted by title through PinyinSortCursor. markLoaded subscribes to
 * MediaChangedReceiver and starts an asynchronous query. DownloadQueryHandler then builds or
 * refreshes the list adapter and records the row count, which getOffsets supplies for the tab
 * title. markNeedsLoad reverses this: it unsubscribes, cancels the pending query and empties the
 * list. Row clicks play the cursor from the chosen row, and the header row plays the whole cursor.
 */
package com.lenovo.music.activity.pad;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.business.MediaChangedReceiver;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.ui.CommonDialog;
import com.lenovo.music.ui.pad.SongViewHolder;
import com.lenovo.music.ui.pad.SongsListView;
import com.lenovo.music.utils.DownloadUtils;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.PinyinSortCursor;
import com.lenovo.music.utils.ToastManager;

/**
 * This fragment provide the display and operations of the resource
 */

public class DownloadedFragment extends TabItemFragment implements AdapterView.OnItemClickListener,MediaChangedReceiver.MediaChangedListener{

    /**
     * Row count from the last finished query. It starts at 0 and is the number getOffsets returns
     * for the tab title.
     */
    private int songCount = 0;
    private SongsListView listView;
    private TextView shuffleTitle;
    private View shuffleHeader;
    private View rootView;
    private View clearButton;
    private AnimationDrawable loadingAnimation;
    private DownloadQueryHandler queryHandler = null;
    private SongsListAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The root view is built once and reused when the fragment's view is recreated.
    	if(rootView == null) {
        rootView = inflater.inflate(R.layout.simple_list_view, container, false);

            initViews(rootView);
        }
    	// A reused view may still be attached to the old container. It is detached first, because
    	// a view that has a parent cannot be added to another one.
    	ViewGroup parent = (ViewGroup)rootView.getParent();
    	if(parent != null){
    		parent.removeView(rootView);
    	}
        return rootView;
    }

    private void initViews(View rootView) {
        listView = (SongsListView) rootView.findViewById(R.id.detailed_songs_listview);
        listView.setOnItemClickListener(this);

        // Header row that plays every row of the current cursor and shows a toast with the
        // adapter's count; markLoaded adds it to the list.
        shuffleHeader = MusicUtils.createShuffleControlView(activity, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PlayProxy.playCursorAll(getActivity(), adapter.getCursor());
                ToastManager.getInstance().showQuantityToast(activity, R.plurals.shuffle_all_songs_to_play,
                		adapter.getCount());
            }
        }, true);
        shuffleTitle = (TextView) shuffleHeader.findViewById(R.id.play_control_title);
        shuffleTitle.setText(activity.getResources().getString(R.string.track_play_control_shuffle));
		
        // Without a mounted card, the tab starts in the unmounted state before any query runs.
        if(!MusicUtils.isSdCardMounted()) {
        	setStatus(Environment.MEDIA_UNMOUNTED);
        } 
        
        clearButton = rootView.findViewById(R.id.clear_download_list);
        clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    // Confirming calls updateDownloadVisible with -1 and false. The cancel button has
			    // no listener and only closes the dialog.
			    CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(getActivity());
			    builder.setTitle(R.string.clear_download_list).setMessage(R.string.msg_clear_download_list)
			            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
				        DownloadUtils.updateDownloadVisible(getActivity(), -1, false);
                    }
                }).setNegativeButton(android.R.string.cancel, null).create().show();

			}
		});
    }

	@Override
	public void onMetaChanged() {
		// We only refresh the display of the ListView, we don't need do the query again.
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayStateChanged() {
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onMediaChanged() {
		// Before onCreateView runs, listView is null and changes are ignored. Afterwards the list
		// is re-queried without the loading indicator.
		if(listView != null)
			startQuery(519, false);
	}

	@Override
	public int[] getOffsets() {
		return new int[]{R.string.online_downloaded_title, songCount};
	}

	@Override
	public void onPlaylistChanged() {
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}

    /**
     * Query the resource
     */
    private void startQuery(int token, boolean startLoading) {
        // startLoading is true when called from markLoaded and false when called from
        // onMediaChanged.
        listView.setLoadingVisiable(startLoading);
        // Cancel the onQueryComplete first, if it is existed.
		if(queryHandler != null) {
            // cancelOperation only cancels pending work with the same token, so every caller here
            // and markNeedsLoad use 519. The handler is created once and then reused.
            queryHandler.cancelOperation(token);
        } else {
            queryHandler = new DownloadQueryHandler(activity.getContentResolver());
        }

        // Limits rows to the visible downloaded ids, non-empty titles and music. If the id list
        // were 3,7, the text would be title != '' AND is_music=1 AND _id IN(3,7) before it passes
        // through buildSelection.
        String where = "_id IN(" + DownloadUtils.getDownloadedVisibleAudioIds(getActivity()) + ")";
        where = "title != '' AND is_music=1" + " AND " + where;
	    where = MusicUtils.buildSelection(getActivity(), where);
		queryHandler.startQuery(token, null, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				SongViewHolder.getBasicProjection(), where, null, null);
    }

	/**
	 * This handler will be called when the startQuery(query) finished.
	 */
	private class DownloadQueryHandler extends AsyncQueryHandler {
		public DownloadQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A null or closed cursor leaves the list as it was.
			if (null != cursor && !cursor.isClosed()) {
				PinyinSortCursor mSortCursor;
				try {
					// If the sort wrapper cannot be built, the raw cursor is closed and the
					// previous list stays.
					mSortCursor = new PinyinSortCursor(cursor, MediaStore.Audio.Media.TITLE);
				} catch (IllegalStateException e) {
					cursor.close();
					return;
				}
				// The adapter is created on the first result, and later results swap its cursor.
				// setAdapter runs each time because markNeedsLoad detaches the adapter.
				if (adapter == null) {
		            adapter = new SongsListAdapter(activity, R.layout.grid_song_view, mSortCursor, 0);
		            adapter.setParentView(rootView);
				} else
					adapter.changeCursor(mSortCursor);
				listView.setAdapter(adapter);
				updateCount(cursor.getCount());
			}
		}

		private void updateCount(int count) {
			listView.showCount(count, true);

		    // With no rows the clear button is hidden, and the header title keeps whatever text it
		    // had before.
		    if(count > 0) {
    			clearButton.setVisibility(View.VISIBLE);
			    shuffleTitle.setText(MusicUtils.getPluralString(activity, R.plurals.header_shuffle_all_songs_to_play, count));
			} else {
			    clearButton.setVisibility(View.GONE);
			}

			// refreshTabs is called only when the count actually changes, for example from 4 to 5,
			// not on every refresh with the same count.
			if (songCount != count) {
				songCount = count;
		        // Refresh the tab titles with the new count.
				callback.refreshTabs();
			}
		}
	}

    /**
     * Play the song which is selected.
     */
    private void playSongAt(int position) {
		Cursor cursor = adapter.getCursor();
		int headerCount = listView.getHeaderViewsCount();
		// List positions include header rows. With one header, clicking position 3 plays cursor
		// row 2; positions outside the cursor play nothing.
		position = position - headerCount;
		if(position >= 0 && position < cursor.getCount()) {
			PlayProxy.playCursorFrom(activity, cursor, position, 0);
		}
	}

    @Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
        // Clicks do nothing until a non-empty cursor is loaded.
        if(adapter.getCursor() == null || adapter.getCursor().getCount() == 0) {
            return;
        }
        if(listView.getHeaderViewsCount() > 0 && position < listView.getHeaderViewsCount()) {
        }else {
            ToastManager.getInstance().showQuantityToast(activity, R.plurals.play_all_songs_to_play, adapter.getCount());
            playSongAt(position);
        }
	}

	@Override
	public void markNeedsLoad() {
		super.markNeedsLoad();
		// Undoes markLoaded. It stops media callbacks, cancels the pending query by its token,
		// stops the loading animation, detaches the list and clears the adapter's cursor.
		MediaChangedReceiver.getInstance().removeListener(this);
		if(queryHandler != null) {
			queryHandler.cancelOperation(519);
		}
		if(loadingAnimation != null) {
			loadingAnimation.stop();
		}
		if(listView != null)
			listView.setAdapter(null);
        if(adapter != null)
            adapter.changeCursor(null);
	}

	@Override
	public void markLoaded() {
		super.markLoaded();
		// Needs initViews to have run, since listView and shuffleHeader are used directly. It
		// re-subscribes, then queries with the loading indicator shown.
		MediaChangedReceiver.getInstance().addListener(this);
		listView.setHeader(shuffleHeader);
		startQuery(519, true);
	}
}
