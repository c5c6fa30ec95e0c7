package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.localsource.LocalQueryHandler;
import com.lenovo.music.utils.MusicUtils;

/**
 * A plain list page shown inside MainActivity (layout phone_list_page): the title opens the
 * sliding menu, back goes through the main activity's page stack like the pages beside it.
 * The artist, album, folder, playlist, local search, hot and new-song pages build on it.
 */
public abstract class PhoneListPage extends Activity implements AdapterView.OnItemClickListener {

    protected ListView listView;
    protected TextView emptyView;
    protected View loadingView;
    protected MainActivity mainActivity;
    private LocalQueryHandler queryHandler;
    private int queryToken;

    protected abstract MusicPageType getPageType();

    protected abstract int getTitleId();

    protected int getLayoutId() {
        return R.layout.phone_list_page;
    }

    /** Starts loading the list; the result comes back through showList. */
    protected abstract void load();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MusicUtils.pushActivity(this);
        MusicUtils.adjustOrientation(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        mainActivity = MusicApp.getMainActivity();
        TextView titleView = (TextView) findViewById(R.id.action_bar_title_text);
        titleView.setText(getTitleId());
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainActivity != null) {
                    mainActivity.toggleSlidingMenu();
                }
            }
        });
        listView = (ListView) findViewById(R.id.list);
        emptyView = (TextView) findViewById(R.id.empty_view);
        loadingView = findViewById(R.id.loading_view);
        listView.setOnItemClickListener(this);
        load();
    }

    /** Loads a list of the local library (a LocalQueryHandler query type); its rows come to onLocalList. */
    protected void queryLocal(int token, int queryType) {
        queryToken = token;
        queryHandler = new LocalQueryHandler(this, getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                if (cursor != null && !isFinishing()) {
                    onLocalList(cursor);
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        };
        queryHandler.dispatchQuery(token, queryType, null, null, null, null, null);
    }

    /** The rows that queryLocal asked for. */
    protected void onLocalList(Cursor cursor) {
    }

    @Override
    protected void onDestroy() {
        if (queryHandler != null) {
            queryHandler.cancel(queryToken);
        }
        MusicUtils.popActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mainActivity != null) {
            mainActivity.switchPageIfAllowed(getPageType());
        } else {
            super.onBackPressed();
        }
    }

    /** Shows the adapter, or the empty text when it holds no rows. */
    protected void showList(ListAdapter adapter, CharSequence emptyText) {
        loadingView.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        boolean empty = adapter == null || adapter.getCount() == 0;
        emptyView.setText(emptyText);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /** Opens the songs of an artist, album or folder on LocalArtistSongsActivity. */
    protected void openSongs(String name, int queryType, Object tag) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putParcelable("uri", android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        bundle.putString("selection", null);
        bundle.putInt("query_type", queryType);
        if (tag instanceof Long) {
            bundle.putLong("tag", (Long) tag);
        } else {
            bundle.putString("tag", String.valueOf(tag));
        }
        if (mainActivity != null) {
            mainActivity.replacePage(MusicPageType.LOCAL_ARTIST_SONGS, bundle);
        }
    }
}
