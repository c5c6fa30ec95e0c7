/*
 * Shows the current track's artist intro, artist and album names and a rounded cover, and turns
 * taps on the artist or album name into online detail pages. onCreate registers two receivers and
 * onActivityCreated binds the views, then calls refreshArtist and updateCover. refreshArtist reads
 * the stored intro, then validates the online session and calls searchArtist, which takes artist
 * and album IDs from the first search hit and broadcasts them. Unless a stored intro exists, it
 * also requests the artist detail that arrives in onGetArtist. The no-artist tip opens a manual
 * search dialog whose OK button runs searchArtist with the typed names.
 */
package com.lenovo.music.plugin.lebar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.MediaPlayerFragment;
import com.lenovo.music.activity.phone.MainActivity;
import com.lenovo.music.activity.phone.MusicPageType;
import com.lenovo.music.business.manager.AlbumCoverManager;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.entry.ArtistInfo;
import com.lenovo.music.onlinesource.callback.SearchCallbacks;
import com.lenovo.music.onlinesource.callback.ArtistCallbacks;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.model.Artist2;
import com.lenovo.music.onlinesource.model.AlbumList2;
import com.lenovo.music.onlinesource.model.ArtistList2;
import com.lenovo.music.onlinesource.model.Channel3;
import com.lenovo.music.onlinesource.model.ChannelList;
import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.ui.CommonDialog;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.ArtistDbHelper;
import com.lenovo.music.utils.BitmapUtils;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.OverScrollHelper;

/**
 * Now-playing artist page. It shows a locally stored artist intro, refreshes it through an online
 * search, and offers a manual search dialog when nothing is found. The artist detail is delivered
 * through the song list callbacks to onGetArtist.
 */
public class MPArtistFragment extends MediaPlayerFragment implements ArtistCallbacks.ArtistLoadCallbacks {

    /**
     * Set in onAttach, which runs before onCreate, so it is already set when registerReceivers
     * uses it.
     */
    Context context;
    private View rootView;
    private TextView artistNameView;
    private TextView albumNameView;
    private TextView artistInfoView;
    private TextView noArtistTipsView;
    private TextView isArtistTipsView;
    private ImageView coverView;
    private ScrollView artistLayout;
    /**
     * Created in onAttach and bound to that thread's looper; receivers and search callbacks post
     * view work through it.
     */
    private Handler handler;
    /**
     * Both IDs stay 0 until a search parses them, and the click listeners act only on values above
     * 0, so taps do nothing before the first successful search.
     */
    private int artistId;
    private int albumId;

    /**
     * Holds the first channel of the most recent search whose error code was 50000.
     */
    private Channel3 artistInfo;
    /**
     * Checks the network first, then needs a parsed artistId. Current playback is paused before
     * the page is swapped for the online artist detail, and the play bar is then shown.
     */
    private View.OnClickListener artistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (!MusicUtils.isNetworkAvailable(context)) {
                ToastUtils.showToast(context, R.string.online_no_network);
                return;
            }
            if (artistId > 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("artist_id", artistId);
                bundle.putString("artist_name", MusicProxy.getKnownArtistName());
                if (mainActivity != null) {
                    if (PlaybackEventHub.isPlaying()) {
                        LebarEventRequester.requestPause(PlaybackEventHub.getStatusDispatcher());
                    }
                    mainActivity.replacePage(MusicPageType.ONLINE_ARTIST_DETAIL, bundle);
                    mainActivity.showPlayBar(true);
                }
            }
        }
    };

    /**
     * Follows the same pattern as the artist listener but opens the album list page, using the
     * keys albumId and albumName.
     */
    private View.OnClickListener albumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (!MusicUtils.isNetworkAvailable(context)) {
                ToastUtils.showToast(context, R.string.online_no_network);
                return;
            }

            if (albumId > 0) {
                Bundle extras = new Bundle();
                extras.putInt("albumId", albumId);
                extras.putString("albumName", MusicProxy.getAlbumName());

                if (mainActivity != null) {
                    if (PlaybackEventHub.isPlaying()) {
                        LebarEventRequester.requestPause(PlaybackEventHub.getStatusDispatcher());
                    }
                    mainActivity.replacePage(MusicPageType.ONLINE_ARTIST_ALBUM_LIST, extras);
                    mainActivity.showPlayBar(true);
                }
            }
        }
    };

    /**
     * Posts refreshArtist through the handler, so it runs as its own message on the handler's
     * looper and not inside onReceive.
     */
    private BroadcastReceiver metaChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.info("MPArtistFragment", "onReceive is in.");

            handler.post(new Runnable() {
                public void run() {
                    refreshArtist();
                }
            });
        }
    };

    private BroadcastReceiver coverUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCover();
        }
    };

    /**
     * Manual search dialog
     */
    private CommonDialog searchDialog;
    /**
     * Both fields stay null until the dialog is first built; updateSearchButton and the search
     * callback read them.
     */
    EditText songNameEdit;
    EditText artistNameEdit;
    private SearchTextWatcher searchTextWatcher = new SearchTextWatcher();
    /**
     * Builds the dialog only on the first tap and reuses it afterward, filling both fields with
     * the current track and artist names each time. A tap while the dialog is showing does
     * nothing.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (searchDialog == null || !searchDialog.isShowing()) {
                searchCallback.setNames(MusicProxy.getTrackName(), MusicProxy.getKnownArtistName());
                if (searchDialog == null) {
                    dialogBuilder = new CommonDialog.CommonDialogBuilder(context);
                    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = mInflater.inflate(R.layout.search_dialog, (ViewGroup) container.findViewById(R.id.search_dialog));
                    TextView name_tv = (TextView) layout.findViewById(R.id.search_dialog_songname_text);
                    name_tv.setText(getResources().getString(R.string.search_dialog_songname));
                    dialogBuilder.setMessage(getResources().getString(R.string.media_player_artist_search_tips));
                    dialogBuilder.setContentView(layout);
                    // songName
                    songNameEdit = (EditText) layout.findViewById(R.id.search_dialog_songname_edit);
                    songNameEdit.setText(MusicProxy.getTrackName());
                    // artistName
                    artistNameEdit = (EditText) layout.findViewById(R.id.search_dialog_artistname_edit);
                    artistNameEdit.setText(MusicProxy.getKnownArtistName());
                    // add listners
                    songNameEdit.addTextChangedListener(searchTextWatcher);
                    artistNameEdit.addTextChangedListener(searchTextWatcher);

                    // The positive button goes to searchCallback; the negative button has no
                    // listener and only closes the dialog.
                    dialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_ok_button_text), searchCallback);
                    dialogBuilder.setNegativeButton(getResources().getString(R.string.dialog_cancel_button_text), null);

                    searchDialog = dialogBuilder.create();
                    // The dialog can be dismissed with back but not by touching outside it, and a
                    // cancel hides the keyboard.
                    searchDialog.setCanceledOnTouchOutside(false);
                    searchDialog.setCancelable(true);
                    searchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface arg0) {
                            hideKeyboard();
                        }
                    });
                } else {
                    // On reuse, setText fires the text watcher, so updateSearchButton resets both
                    // the button state and the title for the new names.
                    if (songNameEdit != null) {
                        songNameEdit.setText(MusicProxy.getTrackName());
                    }
                    if (artistNameEdit != null) {
                        artistNameEdit.setText(MusicProxy.getKnownArtistName());
                    }
                }

                searchDialog.show();
                // After show, the button is enabled only when both fields hold text. For example,
                // an empty artist name keeps it disabled until typing fires updateSearchButton.
                Button positiveButton = dialogBuilder.getPositiveButton();
                if (positiveButton != null) {
                    if (TextUtils.isEmpty(artistNameEdit.getText().toString()) || TextUtils.isEmpty(songNameEdit.getText().toString())) {
                        positiveButton.setEnabled(false);
                    } else {
                        positiveButton.setEnabled(true);
                    }
                }
                // Only the field that has focus gets the keyboard, after the delay in
                // toggleSoftInput.
                if (songNameEdit != null && songNameEdit.isFocused()) {
                    toggleSoftInput(songNameEdit, songNameEdit.isFocused());
                } else if (artistNameEdit != null && artistNameEdit.isFocused()) {
                    toggleSoftInput(artistNameEdit, artistNameEdit.isFocused());
                }
            }
        }
    };

    private MainActivity mainActivity;

    private CommonDialog.CommonDialogBuilder dialogBuilder;

    public static MPArtistFragment newInstance(int position) {
        return new MPArtistFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        // The context and handler are set before super.onAttach, so they exist for everything
        // later in the lifecycle.
        context = getActivity();
        handler = new Handler();
        super.onAttach(activity);
    }

    private ViewGroup container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that the search dialog can look up its inflation root.
        this.container = container;
        rootView = inflater.inflate(R.layout.media_player_artist_fragment, container, false);
        return rootView;
    }

    /**
     * Nothing is shown while MusicProxy.getQueueSize() is zero or less. Otherwise a stored entry is
     * shown at once and, with network, an online search follows. With no stored entry and no
     * network the no-artist tip is shown. With no stored entry and network the loading tip stays
     * until the search answers.
     */
    private void refreshArtist() {
        if (MusicProxy.getQueueSize() <= 0) {
            hideAll();
        } else {
            // The loading tip is shown first, so a network search that is still pending leaves it
            // visible.
            showLoading();
            // get information
            final ArtistInfo artistEntry = ArtistDbHelper.getArtistByName(context, MusicProxy.getKnownArtistName());
            if (artistEntry != null) {
                String info = artistEntry.getInfo();
                showArtistInfo(info);
            } else if (!MusicUtils.isNetworkAvailable(context)) {
                showNoArtistTips();
            }
            // The network is checked again so that a stored intro shown above is still refreshed
            // online. Passing artistEntry != null as cached means only the IDs are refreshed when
            // an intro is already stored.
            if (MusicUtils.isNetworkAvailable(context)) {
                BaiduSdkUtil.validateOAuth(context, new BaiduSdkUtil.ValidateListener() {
                    @Override
                    public void onValidateResult(boolean isSuccess) {
                        if (isSuccess) {
                            searchArtist(MusicProxy.getTrackName(), MusicProxy.getKnownArtistName(), artistEntry != null);
                        } else {
                            showNoArtistTips();
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks the search manager's lyric-picture lookup for the two names. Only an error code of
     * 50000 with at least one channel counts as a hit. Both the failure path and a bad ID post
     * showNoArtistTips through the handler.
     */
    final void searchArtist(final String songName, final String artistName, final boolean cached) {
        ManagerFactory.getInstance(context).getSearchManager(context)
                .getLyricPic(context, songName, artistName, new SearchCallbacks.LrcPicListCallback() {
                    @Override
                    public void onGetLrcPicList(ChannelList list) {
                        if (list.getErrorCode() == 50000 && list.getChannels().size() > 0) {
                            artistInfo = list.getChannels().get(0);
                            // Because artistId is parsed into a local, the fields change only when
                            // both IDs parse. For example, artist "12" with album "x" leaves both
                            // fields as they were and shows the no-artist tip.
                            final int artistId;
                            try {
                                artistId = Integer.parseInt(artistInfo.getArtistId());
                                albumId = Integer.parseInt(artistInfo.getAlbumId());
                            } catch (NumberFormatException e) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showNoArtistTips();
                                    }
                                });
                                return;
                            }
                            MPArtistFragment.this.artistId = artistId;

                            // Announces the parsed IDs and the searched names to any receiver of
                            // this action.
                            Intent intent = new Intent("com.lenovo.music.plugin.lebar.aritst_info");
                            Bundle bundle = new Bundle();
                            bundle.putInt("artistId", artistId);
                            bundle.putInt("albumId", albumId);
                            bundle.putString("artistName", artistName);
                            bundle.putString("songName", songName);
                            intent.putExtras(bundle);
                            context.sendBroadcast(intent);

                            // With cached false the detail request answers in onGetArtist, which
                            // shows and stores the intro.
                            if (!cached) {
                                ManagerFactory.getInstance(context).getArtistManager(context)
                                        .getArtistAsync(context, artistId, MPArtistFragment.this);
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showNoArtistTips();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * A null artist, or one that cannot be converted, shows the no-artist tip. Any converted
     * result is shown, but only one that passes isInvalidArtist is written to the store. It is
     * inserted when no row matches the current getKnownArtistName() value and updated otherwise.
     */
    @Override
    public void onGetArtist(Artist2 arg0) {
        if (arg0 == null) {
            showNoArtistTips();
        } else {
            ArtistInfo artistEntry = ArtistDbHelper.toArtistInfo(arg0);
            if (artistEntry != null) {
                showArtistInfo(artistEntry.getInfo());
                if (!isInvalidArtist(arg0)) {
                    // The lookup by the playing track's artist name only decides between insert
                    // and update. The row written is always the one converted from arg0.
                    ArtistInfo artist = ArtistDbHelper.getArtistByName(context, MusicProxy.getKnownArtistName());
                    if (artist == null) {
                        ArtistDbHelper.insertArtist(context, artistEntry);
                    } else {
                        ArtistDbHelper.updateArtist(context, artistEntry);
                    }
                }
            } else {
                showNoArtistTips();
            }
        }
    }

    /**
     * Only onGetArtist is acted on; this callback and the other two below ignore their results.
     */
    @Override
    public void onGetArtistAlbumList(AlbumList2 arg0) {

    }

    @Override
    public void onGetArtistMusicList(SongList arg0) {

    }

    @Override
    public void onGetHotArtistList(ArtistList2 arg0) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views must be bound before refreshArtist and updateCover run, because both set
        // visibility and content on them.
        artistNameView = (TextView) rootView.findViewById(R.id.media_player_artist_name);
        artistNameView.setOnClickListener(artistClickListener);
        albumNameView = (TextView) rootView.findViewById(R.id.media_player_artist_album);
        albumNameView.setOnClickListener(albumClickListener);
        artistInfoView = (TextView) rootView.findViewById(R.id.media_player_artist_info);
        noArtistTipsView = (TextView) rootView.findViewById(R.id.media_player_noartist_tips);
        // The no-artist tip is the only way into the manual search dialog.
        noArtistTipsView.setOnClickListener(searchClickListener);
        artistLayout = (ScrollView) rootView.findViewById(R.id.media_plsyer_artist_Layout_sc);
        OverScrollHelper.applyScrollViewEdgeEffect(context, artistLayout);
        coverView = (ImageView) rootView.findViewById(R.id.media_player_cover_name);
        isArtistTipsView = (TextView) rootView.findViewById(R.id.media_player_isartist_tips);

        refreshArtist();
        updateCover();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Can be null, and both click listeners check for that before changing pages.
        mainActivity = MusicApp.getMainActivity();
        // The receivers are registered here and removed in onDestroy, so they outlive any single
        // view of the fragment.
        registerReceivers();
    }

    @Override
    public void onDestroy() {
        unregisterReceivers();
        super.onDestroy();
    }

    /**
     * Switches to the content state and shows the names, falling back to the unknown-name strings.
     * The intro is parsed as HTML, and null becomes empty text. The cover is refreshed with it.
     */
    private void showArtistInfo(String arg0) {
        showContent();
        if (MusicUtils.isUnknownName(MusicProxy.getKnownArtistName())) {
            artistNameView.setText(R.string.unknown_artist_name);
        } else {
            artistNameView.setText(MusicProxy.getKnownArtistName());
        }
        if (MusicUtils.isUnknownName(MusicProxy.getAlbumName())) {
            albumNameView.setText(R.string.unknown_album_name);
        } else {
            albumNameView.setText(MusicProxy.getAlbumName());
        }
        if (arg0 == null) {
            artistInfoView.setText("");
        } else {
            Spanned html2text = Html.fromHtml(arg0);
            artistInfoView.setText(html2text);
        }
        updateCover();
    }

    /**
     * showLoading, hideAll, showContent and showNoArtistTips each set all three views, so
     * whichever ran last decides the state. This one leaves only the loading tip visible.
     */
    final void showLoading() {
        artistLayout.setVisibility(View.GONE);
        noArtistTipsView.setVisibility(View.GONE);
        isArtistTipsView.setVisibility(View.VISIBLE);
    }

    private void hideAll() {
        artistLayout.setVisibility(View.GONE);
        noArtistTipsView.setVisibility(View.GONE);
        isArtistTipsView.setVisibility(View.GONE);

    }

    private void showContent() {
        artistLayout.setVisibility(View.VISIBLE);
        noArtistTipsView.setVisibility(View.GONE);
        isArtistTipsView.setVisibility(View.GONE);
    }

    private void showNoArtistTips() {
        artistLayout.setVisibility(View.GONE);
        noArtistTipsView.setVisibility(View.VISIBLE);
        isArtistTipsView.setVisibility(View.GONE);
    }

    /**
     * Decides whether a result may be stored. An ID of "abc" fails to parse, so id stays -1 and
     * the artist is invalid; "0" is also invalid; "57" with a non-empty intro is valid.
     */
    private boolean isInvalidArtist(Artist2 arg0) {
        if (arg0 == null || TextUtils.isEmpty(arg0.artistId) || TextUtils.isEmpty(arg0.intro)) {
            return true;
        }
        long id = -1;
        try {
            id = Long.parseLong(arg0.artistId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (id <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Falls back to the default image when covers are turned off in settings or the small cover is
     * not a valid bitmap. Otherwise the cover is cropped round.
     */
    private void updateCover() {
        if (!MusicApp.getSettings().isCoverEnabled()) {
            coverView.setImageResource(R.drawable.ic_coverdefault_m);
            return;
        }
        
        Bitmap bmp = AlbumCoverManager.getInstance(context).getSmallCover();
        if (!MusicUtils.isBitmapValid(bmp)) {
            coverView.setImageResource(R.drawable.ic_coverdefault_m);
        } else {
            bmp = BitmapUtils.toRoundBitmap(bmp);
            coverView.setImageBitmap(bmp);
        }
    }

    /**
     * Each filter has a single action, and unregisterReceivers removes both receivers from the
     * same context.
     */
    private void registerReceivers() {
        IntentFilter metaChangeFilter = new IntentFilter();
        metaChangeFilter.addAction("com.lenovo.music.metachanged_action");
        context.registerReceiver(metaChangedReceiver, metaChangeFilter);

        IntentFilter coverUdateFilter = new IntentFilter();
        coverUdateFilter.addAction("ACTION_UPDATE_NOWPLAYING_THUMNAIL");
        context.registerReceiver(coverUpdateReceiver, coverUdateFilter);
    }

    private void unregisterReceivers() {
        context.unregisterReceiver(metaChangedReceiver);
        context.unregisterReceiver(coverUpdateReceiver);
    }

    /**
     * Re-checks the dialog's button after every text change in either field.
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSearchButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * Adds setNames to a dialog click listener so the dialog can pass the current names in before
     * it shows.
     */
    public abstract class SearchCallback implements DialogInterface.OnClickListener {
        public abstract void setNames(String songName, String artistName);
    }

    private SearchCallback searchCallback = new SearchCallback() {

        private String songName;
        private String artistName;

        @Override
        public void setNames(String songName, String artistName) {
            this.songName = songName;
            this.artistName = artistName;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (MusicUtils.handleNoNetwork(context)) {
                    return;
                }
                songName = songNameEdit.getText().toString().trim();
                artistName = artistNameEdit.getText().toString().trim();

                if (!TextUtils.isEmpty(songName) && !TextUtils.isEmpty(artistName)) {
                    showLoading();
                    // Passing cached as false makes searchArtist also request the artist detail,
                    // so onGetArtist shows and stores the intro.
                    searchArtist(songName, artistName, false);
                }
            }
        }
    };

    /**
     * Sets the button state and swaps the title between the empty-field tip and the search tip,
     * depending on whether either field is empty.
     */
    private void updateSearchButton() {
        if (searchDialog != null) {
            Button positiveButton = dialogBuilder.getPositiveButton();
            if (positiveButton != null) {
                String songName = songNameEdit.getText().toString();
                String artistName = artistNameEdit.getText().toString();
                if (TextUtils.isEmpty(songName) || TextUtils.isEmpty(artistName)) {
                    positiveButton.setEnabled(false);
                    searchDialog.setTitle(R.string.search_dialog_empty_tip);
                } else {
                    positiveButton.setEnabled(true);
                    searchDialog.setTitle(R.string.media_player_artist_search_tips);
                }
            }
        }
    }

    /**
     * Waits 500 ms, then shows the keyboard for a focused field or hides it otherwise.
     */
    private void toggleSoftInput(final EditText editText, final boolean hasFocus) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        }, 500);
    }

    /**
     * Clears focus before hiding the keyboard, and ignores any exception from doing so.
     */
    private void hideKeyboard() {
        try {
            if (artistNameEdit != null) {
                artistNameEdit.clearFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(artistNameEdit.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }
}
