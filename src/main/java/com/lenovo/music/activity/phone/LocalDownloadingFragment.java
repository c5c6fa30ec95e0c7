/*
 * Shows the song downloads that are still in progress and keeps that list in step with a download
 * service. One list of maps (keys title, artist, state, music_id, current_bytes, total_bytes,
 * bit_rate) is shared by the fragment and its inner adapter, so rows edited on either side show in
 * the same ListView. onCreateView builds the views, fills the list from DownloadProxyIpc and then
 * registers a broadcast receiver that adds rows, updates progress, removes finished rows and marks
 * failures. Taps on a row, its icon, its delete button or the pause/resume-all bar edit the row
 * state and forward the command to DownloadProxyIpc. Every change ends in the adapter's
 * notifyDataSetChanged, which also updates the count footer, the empty view, the parent activity
 * title and the pause/resume-all button.
 */
package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.BaseFragment;
import com.lenovo.music.business.service.DownloadProxyIpc;
import com.lenovo.music.ui.phone.DrawableTextView;
import com.lenovo.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalDownloadingFragment extends BaseFragment {
    /**
     * Set in onAttach, which runs before onCreateView, so the adapter, footer and receiver
     * registration can use it there.
     */
    private Context context;
    /**
     * Set only by newInstance; if the fragment is built another way it stays null and the title
     * update in notifyDataSetChanged is skipped.
     */
    private LocalDownloadActivity downloadActivity;
    private MainActivity mainActivity;
    private TextView songCountView;
    private View currentDownloadView;
    private View noSongView;
    private View pauseOrResumeAllContainer;

    /**
     * Shared row list: the adapter keeps this same reference, so the fragment's own edits
     * (addDownloadItem, error handling) and the adapter's methods change the same rows. It is a
     * field, so it outlives one view and has to be cleared before reloading.
     */
    private List<Map<String, Object>> downloadItems = new ArrayList<Map<String, Object>>();

    /**
     * Null until onCreateView runs; loadDownloads and updatePauseAllState test for this.
     */
    private MusicDownloadManagerAdapter adapter = null;

    /**
     * Stays null if the view was built without a context; every method that touches it checks for
     * null first.
     */
    private DrawableTextView pauseOrResumeAllButton = null;

    public static LocalDownloadingFragment newInstance(
            LocalDownloadActivity downloadActivity) {
        LocalDownloadingFragment fragment = new LocalDownloadingFragment();
        fragment.downloadActivity = downloadActivity;
        return fragment;
    }

    /**
     * True during a touch scroll or fling; updateProgress then skips redraws, and the switch back
     * to idle redraws once.
     */
    private boolean scrolling = false;

    /**
     * Stops a second registration of the same receiver when onCreateView runs again for a new
     * view.
     */
    private boolean receiverRegistered = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Needed only by the empty-view click handler below.
        mainActivity = MusicApp.getMainActivity();

        View vRoot = inflater.inflate(R.layout.local_downloading_fragment,
                container, false);
        ListView lvCurDownload = (ListView) vRoot
                .findViewById(R.id.list_current_download);
        currentDownloadView = vRoot.findViewById(R.id.v_current_download);

        lvCurDownload.setTextFilterEnabled(false);

        adapter = new MusicDownloadManagerAdapter(context, downloadItems);
        // The returned text view is the footer that notifyDataSetChanged fills with the song
        // count, or blanks when the list is empty.
        songCountView = MusicUtils.addCountFooter(context, lvCurDownload, -1);
        lvCurDownload.setAdapter(adapter);
        lvCurDownload.setOnItemClickListener(itemClickListener);
        lvCurDownload.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    scrolling = false;

                    // refresh the rows that were skipped while scrolling
                    adapter.notifyDataSetChanged();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    scrolling = true;
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });

        noSongView = vRoot.findViewById(R.id.down_nosong_view);
        View mNosongViewLay = vRoot.findViewById(R.id.down_nosong_view_lay);

        // The pause/resume-all views are looked up only when a context is present; otherwise the
        // button stays null and the pause/resume-all methods do nothing.
        if (context != null) {
            pauseOrResumeAllContainer = vRoot
                    .findViewById(R.id.pause_or_resume_all_view);
            pauseOrResumeAllButton = (DrawableTextView) vRoot
                    .findViewById(R.id.pause_or_resume_all);

            // Passing true means a mixed list (some active, some paused) still gets the resume-all
            // form and so a click listener on the container; later calls pass false and keep
            // whatever form is already set.
            updatePauseAllState(true);
        }

        // Tapping the empty-list area opens the online recommendation page with
        // FLAG_ACTIVITY_CLEAR_TOP.
        mNosongViewLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mainActivity.showView(
                        MusicPageType.ONLINE_RECOMMEND.getKey(),
                        MusicPageType.ONLINE_RECOMMEND.getActivityClass(), null,
                        true, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        });

        // The list survives a view rebuild, so it is emptied first; without this every reload
        // would append duplicate rows.
        downloadItems.clear();
        loadDownloads();
        registerDownloadReceiver();
        return vRoot;
    }

    @Override
    public void onDestroy() {
        // The receiver is removed in onDestroy, not when the view goes away, so it keeps updating
        // the same list while the fragment lives.
        releaseResources();
        super.onDestroy();
    }

    private void releaseResources() {
        unregisterDownloadReceiver();
    }

    /**
     * A row tap toggles that download: state 1 pauses it, 2 or 6 resume it, and any other state
     * (such as 7) is ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // getItem returns null for an out-of-range position, so such a click does nothing.
            Map<String, Object> item = (Map<String, Object>) adapter
                    .getItem(position);
            if (item != null) {
                // These unboxing casts rely on every row carrying all seven keys, which
                // addDownloadItem always sets.
                int state = (Integer) item.get("state");
                long musicId = (Long) item.get("music_id");
                String bitRate = (String) item.get("bit_rate");
                if (state == 1) {
                    adapter.pauseItem(musicId, bitRate);
                } else if (state == 2 || state == 6) {
                    adapter.resumeItem(musicId, bitRate);
                }
            }
        }
    };

    /**
     * Binds each row map to a list item and holds the methods that change row state and tell
     * DownloadProxyIpc; every such method finishes with one notifyDataSetChanged.
     */
    public class MusicDownloadManagerAdapter extends BaseAdapter {
        public class ViewHolder {
            private ImageView iconView;
            private TextView titleView;
            private TextView statusView;
            private ProgressBar progressBar;
            private ImageView deleteView;
            private View statusContainer;
            private TextView sizeView;
        }

        private LayoutInflater inflater;
        private List<Map<String, Object>> items;

        /**
         * Keeps the given list itself, not a copy, which is what lets the fragment and adapter
         * share rows.
         */
        public MusicDownloadManagerAdapter(Context context,
                List<Map<String, Object>> data) {
            items = data;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return (items == null) ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null rather than throwing when the position is past the end or the list is
            // empty.
            return (items != null && items.size() > 0 && position < items.size()) ? items
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row replaces this holder with the one stored in its tag.
            ViewHolder mHolder = new ViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.list_item_for_downloading, null);

                mHolder.iconView = (ImageView) convertView
                        .findViewById(R.id.icon);
                mHolder.titleView = (TextView) convertView
                        .findViewById(R.id.line1);
                mHolder.statusView = (TextView) convertView
                        .findViewById(R.id.line2);
                mHolder.progressBar = (ProgressBar) convertView
                        .findViewById(R.id.progress);
                mHolder.deleteView = (ImageView) convertView
                        .findViewById(R.id.delete_view);
                mHolder.deleteView.setVisibility(View.VISIBLE);
                mHolder.statusContainer = convertView
                        .findViewById(R.id.down_text_view);
                mHolder.sizeView = (TextView) convertView
                        .findViewById(R.id.song_size);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            // Captured as finals for the click listeners; the listeners are set again on every
            // bind, so a recycled row always acts on the item it now shows.
            final long musicId = (Long) items.get(position).get("music_id");
            final String bitRate = (String) items.get(position).get("bit_rate");
            // The icon's tag carries the state so its click can flip it at once (1 to 2, or 2/6 to
            // 1); pauseItem and resumeItem then redraw, and the next bind reloads the tag from the
            // map.
            mHolder.iconView.setTag((Integer) items.get(position).get("state"));
            mHolder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int state = (Integer) v.getTag();
                    if (state == 1) {
                        pauseItem(musicId, bitRate);
                        v.setTag(2);
                    } else if (state == 2 || state == 6) {
                        resumeItem(musicId, bitRate);
                        v.setTag(1);
                    }
                }
            });
            mHolder.deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteItem(musicId, bitRate);
                }
            });

            mHolder.statusContainer.setTag((Integer) items.get(position).get(
                    "state"));

            String title = (String) items.get(position).get("title");
            String artist = (String) items.get(position).get("artist");
            // Shows "title-artist", or the title alone when the artist is blank.
            if (artist.trim().length() > 0) {
                mHolder.titleView.setText(title + "-" + artist);
            } else {
                mHolder.titleView.setText(title);
            }

            int curBytes = (Integer) items.get(position).get("current_bytes");
            int totalBytes = (Integer) items.get(position).get("total_bytes");
            int progress = 0;
            // Left at 0 when the total is 0, which is how rows from ADDITEM start, so there is no
            // division by zero. The long cast keeps curBytes*100 from overflowing: 30,000,000 of
            // 60,000,000 bytes gives 3,000,000,000, above the int maximum, and the long math gives
            // 50.
            if (totalBytes > 0 && curBytes <= totalBytes) {
                progress = (int) (((long) curBytes * 100) / totalBytes);
            }
            mHolder.progressBar.setProgress(progress);

            // Divides by 1048576 (1024*1024) to get megabytes, e.g. 5242880 of 10485760 bytes
            // shows "5.0 / 10.0 MB".
            mHolder.sizeView.setText(String.format("%.1f / %.1f MB", curBytes
                    / 1048576f, totalBytes / 1048576f));

            int state = (Integer) items.get(position).get("state");
            // State 1 shows progress, size and a pause icon; states 2 and 6 show a status text and
            // a start icon; state 7 shows the unavailable text and icon.
            if (state == 1) {
                mHolder.progressBar.setVisibility(View.VISIBLE);
                mHolder.statusView.setVisibility(View.GONE);
                mHolder.iconView
                        .setImageResource(R.drawable.down_pause_all_btn_sel);
                mHolder.sizeView.setVisibility(View.VISIBLE);
            } else if (state == 2) {
                mHolder.progressBar.setVisibility(View.GONE);
                mHolder.statusView.setVisibility(View.VISIBLE);
                mHolder.statusView.setText(R.string.download_manager_continue);
                mHolder.iconView
                        .setImageResource(R.drawable.down_start_all_btn_sel);
                mHolder.sizeView.setVisibility(View.GONE);
            } else if (state == 7) {
                mHolder.progressBar.setVisibility(View.GONE);
                mHolder.statusView.setVisibility(View.VISIBLE);
                mHolder.statusView
                        .setText(R.string.download_status_unavailable);
                mHolder.iconView
                        .setImageResource(R.drawable.track_item_unavailable_sel);
            } else if (state == 6) {
                mHolder.progressBar.setVisibility(View.GONE);
                mHolder.statusView.setVisibility(View.VISIBLE);
                mHolder.statusView.setText(R.string.download_error_pause);

                mHolder.iconView
                        .setImageResource(R.drawable.down_start_all_btn_sel);
                mHolder.sizeView.setVisibility(View.GONE);
            }

            mHolder.deleteView
                    .setImageResource(R.drawable.local_playlist_delete_sel);

            return convertView;
        }

        /**
         * Beyond the normal redraw this is the one place that syncs the footer count, the empty
         * view, the parent title and the pause/resume-all button with the current list.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // With no rows, the footer is blanked and the empty view replaces the list container.
            if (getCount() <= 0) {
                if (songCountView != null) {
                    songCountView.setText("");
                }
                noSongView.setVisibility(View.VISIBLE);
                currentDownloadView.setVisibility(View.GONE);
            } else {
                if (songCountView != null) {
                    songCountView.setText(MusicUtils.getPluralString(context,
                            R.plurals.local_count_songs, getCount()));
                }
                noSongView.setVisibility(View.GONE);
                currentDownloadView.setVisibility(View.VISIBLE);
            }

            if (downloadActivity != null) {
                downloadActivity.updateTitle("LocalDownloadingFragment", getCount());
            }

            // False keeps the current button form when the list is mixed, so a pause-all click
            // stays in its pause form.
            updatePauseAllState(false);
        }

        /**
         * Finds the first row whose music_id and bit_rate both match, marks it 2 before telling
         * the proxy, then redraws. With no match nothing changes and no pause is sent.
         */
        public void pauseItem(long id, String bitRate) {
            for (int i = 0; i < items.size(); i++) {
                long musicId = (Long) items.get(i).get("music_id");
                String mBitRate = (String) items.get(i).get("bit_rate");
                if (musicId == id && mBitRate.equals(bitRate)) {
                    items.get(i).remove("state");
                    items.get(i).put("state", 2);

                    DownloadProxyIpc.getInstance().pauseDownload(musicId,
                            bitRate);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * Same match rule as pauseItem; the row is set to 1 and the proxy is told to resume.
         */
        public void resumeItem(long id, String bitRate) {
            for (int i = 0; i < items.size(); i++) {
                long musicId = (Long) items.get(i).get("music_id");
                String mBitRate = (String) items.get(i).get("bit_rate");
                if (musicId == id && mBitRate.equals(bitRate)) {
                    items.get(i).remove("state");
                    items.get(i).put("state", 1);

                    DownloadProxyIpc.getInstance().resumeDownload(musicId,
                            bitRate);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * Removes the first matching row and tells the proxy to delete it; the loop stops right
         * after the removal, so the shifted indexes are never read.
         */
        public void deleteItem(long id, String bitRate) {
            for (int i = 0; i < items.size(); i++) {
                long musicId = (Long) items.get(i).get("music_id");
                String mBitRate = (String) items.get(i).get("bit_rate");
                if (musicId == id && mBitRate.equals(bitRate)) {
                    items.remove(i);

                    DownloadProxyIpc.getInstance().deleteDownload(musicId, bitRate);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * Only rows in state 1 are paused; rows in 2, 6 or 7 are left as they are, and the list is
         * redrawn once at the end.
         */
        public void pauseAll() {
            for (int i = 0; i < items.size(); i++) {
                if ((Integer) items.get(i).get("state") == 1) {
                    items.get(i).remove("state");
                    items.get(i).put("state", 2);

                    long musicId = (Long) items.get(i).get("music_id");
                    String bitRate = (String) items.get(i).get("bit_rate");
                    DownloadProxyIpc.getInstance().pauseDownload(musicId,
                            bitRate);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Rows in state 2 or 6 go back to 1 and are resumed; state 7 rows are not touched.
         */
        public void resumeAll() {
            for (int i = 0; i < items.size(); i++) {
                int state = (Integer) items.get(i).get("state");
                if (state == 2 || state == 6) {
                    items.get(i).remove("state");
                    items.get(i).put("state", 1);

                    long musicId = (Long) items.get(i).get("music_id");
                    String bitRate = (String) items.get(i).get("bit_rate");
                    DownloadProxyIpc.getInstance().resumeDownload(musicId,
                            bitRate);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Rows are matched by music_id alone, first match only. A report with curBytes at or above
         * totalBytes removes the row; otherwise the byte counts are stored for the next bind.
         */
        public void updateProgress(long musicId, int curBytes, int totalBytes) {
            if (curBytes >= totalBytes) {
                for (int i = 0; i < items.size(); i++) {
                    if ((Long) items.get(i).get("music_id") == musicId) {
                        items.remove(i);
                        break;
                    }
                }
            } else {
                for (int i = 0; i < items.size(); i++) {
                    if ((Long) items.get(i).get("music_id") == musicId) {
                        Map<String, Object> entry = items.get(i);
                        entry.put("current_bytes", curBytes);
                        entry.put("total_bytes", totalBytes);
                        break;
                    }
                }
            }

            // While the list scrolls only removals redraw at once, because they change the row
            // count; plain progress waits for the idle redraw. E.g. 2 of 10 MB during a fling is
            // stored but not drawn, while 10 of 10 MB removes the row and redraws.
            if (!scrolling || curBytes >= totalBytes) {
                notifyDataSetChanged();
            }
        }

        /**
         * Removes the first row with this music_id; the list is redrawn even when nothing matched.
         */
        public void removeFinishedItem(long musicId) {
            for (int i = 0; i < items.size(); i++) {
                if ((Long) items.get(i).get("music_id") == musicId) {
                    items.remove(i);
                    break;
                }
            }

            notifyDataSetChanged();
        }
    };

    /**
     * True shows the resume-all form, whose click resumes every paused row and switches to the
     * pause form; false is the reverse. Each call replaces the container's click listener.
     */
    private void updatePauseAllButton(boolean downloadAll) {
        if (pauseOrResumeAllButton != null) {
            if (downloadAll) {
                pauseOrResumeAllButton
                        .setText(R.string.download_resume_all);
                pauseOrResumeAllButton
                        .setImageResource(R.drawable.vibe_music_local_music_all_play_s);
                pauseOrResumeAllContainer
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (adapter != null) {
                                    adapter.resumeAll();
                                }
                                updatePauseAllButton(false);
                            }
                        });
            } else {
                pauseOrResumeAllButton
                        .setText(R.string.download_pause_all);
                pauseOrResumeAllButton
                        .setImageResource(R.drawable.vibe_music_local_music_all_pause_s);
                pauseOrResumeAllContainer
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (adapter != null) {
                                    adapter.pauseAll();
                                }
                                updatePauseAllButton(true);
                            }
                        });
            }
        }
    }

    /**
     * Picks the button form from the rows: [1,7] counts as all downloading and gets the pause
     * form; [2,6,7] counts as all paused and gets the resume form; [1,2] keeps the current form
     * unless init is true. An empty list or a missing adapter disables the button.
     */
    public void updatePauseAllState(boolean init) {
        if (pauseOrResumeAllButton != null) {
            if (adapter != null && adapter.getCount() > 0) {
                if (isAllDownloading()) {
                    updatePauseAllButton(false);
                } else if (isAllPaused()) {
                    updatePauseAllButton(true);
                } else {
                    if (init) {
                        updatePauseAllButton(true);
                    }
                }
                pauseOrResumeAllButton.setEnabled(true);
            } else {
                pauseOrResumeAllButton.setEnabled(false);
            }
        }
    }

    /**
     * Returns false for an empty list; state 7 rows are allowed, so a list of only state 7 rows
     * counts as all downloading.
     */
    private boolean isAllDownloading() {
        if (downloadItems != null && downloadItems.size() > 0) {
            for (int i = 0; i < downloadItems.size(); i++) {
                int state = (Integer) downloadItems.get(i).get("state");
                if (state != 1 && state != 7) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns false for an empty list; rows in 2, 6 or 7 all count as paused.
     */
    private boolean isAllPaused() {
        if (downloadItems != null && downloadItems.size() > 0) {
            for (int i = 0; i < downloadItems.size(); i++) {
                int state = (Integer) downloadItems.get(i).get("state");
                if (state != 2 && state != 6 && state != 7) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Appends one row with all seven keys and redraws each time, so loadDownloads redraws once per
     * row.
     */
    private void addDownloadItem(int downloadState, String artist,
            String songTitle, long musicId, int curBytes, int totalBytes,
            String bitRate) {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("title", songTitle);
        item.put("artist", artist);
        item.put("state", downloadState);
        item.put("music_id", musicId);
        item.put("current_bytes", curBytes);
        item.put("total_bytes", totalBytes);
        item.put("bit_rate", bitRate);
        downloadItems.add(item);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads entries from the proxy under one sync id while hasNext reports more, copies each
     * entry's fields into a row, and hands the id back with remove after the loop. Does nothing
     * before onCreateView has made the adapter.
     */
    void loadDownloads() {
        if (adapter != null) {
            DownloadProxyIpc proxy = DownloadProxyIpc.getInstance();
            int syncId = proxy.newSyncId();
            while (proxy.hasNext(syncId)) {
                long musicId = proxy.getMusicId(syncId);
                int downloadState = proxy.getState(syncId);
                String songTitle = proxy.getTitle(syncId);
                String artist = proxy.getArtist(syncId);
                int curBytes = proxy.getCurrentBytes(syncId);
                int totalBytes = proxy.getTotalBytes(syncId);
                String bitRate = proxy.getBitRate(syncId);
                addDownloadItem(downloadState, artist, songTitle, musicId,
                        curBytes, totalBytes, bitRate);
            }

            proxy.remove(syncId);
            // With nothing downloading no row was added, so the footer and empty state are set here.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles four service actions: add a row, update its progress, drop a finished row, and
     * change row states on errors.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.lenovo.music.DownloadService.ADDITEM")) {
                // -1 marks a missing music_id extra, and such broadcasts are ignored.
                long musicId = intent.getLongExtra("music_id", -1);
                if (musicId != -1) {
                    int downloadState;
                    String songTitle;
                    String artist;
                    String bitRate;
                    songTitle = intent.getStringExtra("title");
                    artist = intent.getStringExtra("artist");
                    bitRate = intent.getStringExtra("bit_rate");

                    // A missing state counts as 1; the new row starts at 0 of 0 bytes, so it shows
                    // 0% and "0.0 / 0.0 MB".
                    downloadState = intent.getIntExtra("state", 1);
                    Log.i("LocalDownloadingFragment", "addDownloadItem: title="
                            + songTitle + ", musicId=" + musicId + ", bitRate="
                            + bitRate);
                    addDownloadItem(downloadState, artist, songTitle, musicId,
                            0, 0, bitRate);
                }
            } else if (action.equals("com.lenovo.music.DownloadService.UPDATE")) {
                long musicId = intent.getLongExtra("music_id", -1);
                if (musicId != -1) {
                    int curBytes = intent.getIntExtra("current_bytes", 0);
                    int totalBytes = intent.getIntExtra("total_bytes", 0);
                    // Reports with a zero total are dropped: updateProgress would see 0 >= 0 and
                    // remove the row as finished.
                    if (totalBytes > 0) {
                        Log.i("LocalDownloadingFragment", "update progress: musicId="
                                + musicId + ", curBytes=" + curBytes + ", totalBytes="
                                + totalBytes);
                        adapter.updateProgress(musicId, curBytes, totalBytes);
                    }
                }
            } else if (action.equals("com.lenovo.music.DownloadService.STATUS_CHANGE")) {
                long musicId = intent.getLongExtra("music_id", -1);
                // A missing status becomes 0, which is not the finished case, so nothing is
                // removed.
                int status = intent.getIntExtra("status", 0);
                // 3: download finished
                if (status == 3) {
                    adapter.removeFinishedItem(musicId);
                }
            } else if(action.equals("com.lenovo.music.DownloadService.DOWNLOAD_ERROR")) {
                long musicId = intent.getLongExtra("music_id", -1);
                int errType = intent.getIntExtra("err_type", 0);
                int errCode = intent.getIntExtra("err_code", 0);
                // Type 1 marks every state 1 row as 6; type 2 marks only the row with this
                // music_id (if positive) as 6; type 3 with code 601 marks that row as 7, which no
                // tap or resume-all changes later.
                switch (errType) {
                case 1:
                    int state;
                    for(int i = 0;i < downloadItems.size();i++) {
                        state = (Integer) downloadItems.get(i).get("state");
                        if(state == 1) {
                            downloadItems.get(i).remove("state");
                            downloadItems.get(i).put("state", 6);
                        }

                    }

                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    if(musicId > 0) {
                        for(int i = 0;i < downloadItems.size();i++) {
                            if(((Long) downloadItems.get(i).get("music_id")) == musicId) {
                                downloadItems.get(i).remove("state");
                                downloadItems.get(i).put("state", 6);
                                break;
                            }
                        }

                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    if(errCode == 601) {
                        for(int i = 0;i < downloadItems.size();i++) {
                            if(((Long) downloadItems.get(i).get("music_id")) == musicId) {
                                downloadItems.get(i).remove("state");
                                downloadItems.get(i).put("state", 7);
                                break;
                            }
                        }

                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Registers once; the flag keeps a rebuilt view from adding the receiver a second time.
     */
    void registerDownloadReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.lenovo.music.DownloadService.ADDITEM");
        iFilter.addAction("com.lenovo.music.DownloadService.UPDATE");
        iFilter.addAction("com.lenovo.music.DownloadService.STATUS_CHANGE");
        iFilter.addAction("com.lenovo.music.DownloadService.DOWNLOAD_ERROR");

        if (downloadReceiver != null && !receiverRegistered) {
            context.registerReceiver(downloadReceiver, iFilter);
            receiverRegistered = true;
        }
    }

    /**
     * Clears the flag so a later registerDownloadReceiver call can register again.
     */
    void unregisterDownloadReceiver() {
        context.unregisterReceiver(downloadReceiver);
        receiverRegistered = false;
    }
}
