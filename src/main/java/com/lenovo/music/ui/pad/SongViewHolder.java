/*
 * Builds one row of a local song list and supplies the projection and selection strings used to
 * query the songs shown in such rows. The constructor inflates the row, looks up its views, tags
 * the root with this holder for from(), and hides columns according to the list mode. bind()
 * copies the song id and title out of a cursor row and fills the texts and play indicator.
 * showMenu and hideMenu swap the arrow button for the inline action menu, whose buttons are
 * exposed through getters for the caller to wire up.
 */
package com.lenovo.music.ui.pad;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.ui.FrameView;
import com.lenovo.music.utils.MusicUtils;

public class SongViewHolder{
	
	
    public static final String[] FULL_PROJECTION = new String[]{"_id", "title", "_data",
            "album", "artist", "artist_id", "duration", "play_order",
            "audio_id", "is_music", "album_id", "album_key"

    };
    /**
     * These are the four columns bind() reads: id, title, artist and album, at whatever indexes
     * the caller passes.
     */
    private static final String[] BASIC_PROJECTION = new String[]{"_id", "title",
            "artist", "album"};

    public static String[] getBasicProjection(){
        // The shared array itself is returned, so writing into it changes it for every later
        // caller.
        return BASIC_PROJECTION;
    }
    
      
    //All songs : selection is: "title != '' AND is_music=1"
    public static String getAllSongsSelection(Context context) {
        StringBuilder select = new StringBuilder();
        select.append("title != ''");
        select.append(" AND is_music=1");

        return MusicUtils.buildSelection(context, select.toString());
    }
    //Artist : selection is: "title != '' AND is_music=1 AND artist_id=XXX"
    public static String getArtistSelection(Context context, long artistId) {
        // Because artistId is a long, only digits and a minus sign can enter the SQL. For example,
        // 15 gives "title != '' AND is_music=1 AND artist_id=15" before buildSelection.
        String selection = " AND artist_id=" + artistId;

        return MusicUtils.buildSelection(context, "title != '' AND is_music=1" + selection);
    }
    //Album : selection is: "title != '' AND is_music=1 AND album_id=XXX"
    public static String getAlbumSelection(Context context, long albumId) {
        String selection = " AND album_id=" + albumId;

        return MusicUtils.buildSelection(context, "title != '' AND is_music=1" + selection);
    }
    //Folder : songs directly inside the given path, not in its subfolders
    public static String getFolderSelection(Context context, String path) {
        // quotes are doubled so the path stays inside the SQL string literal
        String escapedPath = String.valueOf(path).replace("\\", "\\\\").replace("%", "\\%")
                .replace("_", "\\_").replace("'", "''");
        // ESCAPE '\' makes the escaped %, _ and \ match literally. The first LIKE keeps paths
        // starting with the prefix, and the NOT LIKE drops any with a further "/" after it. For
        // example, "/sdcard/Music/" keeps "/sdcard/Music/a.mp3" but drops
        // "/sdcard/Music/sub/b.mp3", so the path should end with "/". A null path becomes the text
        // "null" through String.valueOf.
        String selection = " AND _data LIKE '" + escapedPath + "%" + "' ESCAPE '\\'" 
        + "  AND  _data NOT LIKE '" + escapedPath + "%" + "/" + "%" + "' ESCAPE '\\'";
         return MusicUtils.buildSelection(context, "title != '' AND is_music=1" + selection);
    }
    //Title : selection is: "title != ''"
    public static String getTitleSelection(Context context, long id) {
        // Unlike the other selections, this one filters only on a non-empty title and does not add
        // is_music=1.
        StringBuilder select = new StringBuilder();
        select.append("title != ''");

        return MusicUtils.buildSelection(context, select.toString());
    }
    
    private View view;
    private Context context;
    private TextView songNameText;
    private TextView artistText;
    private TextView albumText;
    private FrameView playIndicator;
    private ImageButton arrowButton;
    private View menuView;
    private ImageButton addToPlaylistButton;
    private ImageButton addToQueueButton;
    private ImageButton deleteButton;
    private ImageButton backButton;
    /**
     * bind() copies songId and title out of the cursor, so getSongId() and getTitle() stay valid
     * after the cursor moves to another row.
     */
    private long songId;
    private String title;
    
    public SongViewHolder(Context context, int mode){
        
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.song_list_item, null);
        view.setTag(this);
        
        songNameText = (TextView) view.findViewById(R.id.songlist_song_name_text);
        artistText = (TextView) view.findViewById(R.id.songlist_artist_text);
        albumText = (TextView) view.findViewById(R.id.songlist_album_text);
        playIndicator  = (FrameView) view.findViewById(R.id.play_indicator_frame);
        
        arrowButton = (ImageButton) view.findViewById(R.id.songlist_arrow_button);
        menuView = view.findViewById(R.id.songlist_item_menu);
        addToPlaylistButton = (ImageButton) view.findViewById(R.id.songlist_menu_addto_playlist);
        addToQueueButton = (ImageButton) view.findViewById(R.id.songlist_menu_addto_queue);
        deleteButton = (ImageButton) view.findViewById(R.id.songlist_menu_delete);
        backButton = (ImageButton) view.findViewById(R.id.songlist_menu_back);
        
        // applyMode runs last because it uses the views and menu looked up above.
        applyMode(mode);
    }
    
    // hides the columns and menu buttons that the given list mode does not use
    private void applyMode(int mode){
        // Mode 2 hides the artist text, mode 3 hides the album text, and mode 4 resizes the menu
        // and hides the add-to-playlist button and album text. Any other mode leaves everything
        // visible. Views are only ever hidden here, never shown again.
        switch(mode){
            case 2:
                artistText.setVisibility(View.GONE);
                break;
            
            case 3:
                albumText.setVisibility(View.GONE);
                break;
                
            case 4:
            {
                // The menu width is replaced with an integer resource value, and the params are
                // set back so the layout picks up the change.
                ViewGroup.LayoutParams pa = menuView.getLayoutParams();
                pa.width = context.getResources().getInteger(R.integer.song_item_menu_width);
                menuView.setLayoutParams(pa); 
                addToPlaylistButton.setVisibility(View.GONE);
                albumText.setVisibility(View.GONE);
            }
            break;
            
            default:
                break;
        }
    }
    
    public static final SongViewHolder from(View view){
        return (SongViewHolder) view.getTag();
    }
    
    public final View getView(){
        return view;
    }
    
    /**
     * The index arguments must match the cursor's projection, for example the order of
     * BASIC_PROJECTION. Only the artist is checked for an unknown name; the title and album are
     * shown as stored.
     */
    public void bind(Cursor cursor, int idIdx, int titleIdx, int artistIdx, int albumIdx){
        
        songId = cursor.getLong(idIdx);
        title  = cursor.getString(titleIdx);
        songNameText.setText(title);

        if (MusicUtils.isUnknownName(cursor.getString(artistIdx))) {
            artistText.setText(R.string.unknown_artist_name);
        } else {
            artistText.setText(cursor.getString(artistIdx));
        }

        albumText.setText(cursor.getString(albumIdx));
        
        // Tagging the arrow with this holder lets code holding only the arrow button reach the
        // row's song id and title.
        arrowButton.setTag(this);
        
        long audioId = songId;
        // The cursor id is compared with MusicProxy's current audio id. For example, a row with id
        // 7 shows the indicator while audio id 7 is current.
        if(audioId == MusicProxy.getAudioId()){
            playIndicator.setVisibility(View.VISIBLE);
            if (MusicProxy.isPlaying()) {
                playIndicator.startAnimations();
            } else {
                playIndicator.startAnimations();
                playIndicator.stopAnimations();
            }
        }else{
            playIndicator.stopAnimations();
            playIndicator.setVisibility(View.GONE);
        }
    }
    
    public ImageButton getArrowButton(){
        return arrowButton;
    }
    
    public ImageButton getAddToPlaylistButton(){
        return addToPlaylistButton;
    }
    
    public ImageButton getAddToQueueButton(){
        return addToQueueButton;
    }
    
    public ImageButton getDeleteButton(){
        return deleteButton;
    }
    
    public ImageButton getBackButton(){
        return backButton;
    }
    
    public long getSongId(){
        return songId;
    }
    
    public String getTitle(){
        return title;
    }

    public void showMenu(boolean animation) {
        // With animation true, each call replays the slide-in animation, even when the menu is
        // already visible.
        if (animation) {
            Animation ani = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
            menuView.startAnimation(ani);
        }
        menuView.setVisibility(View.VISIBLE);
        arrowButton.setVisibility(View.GONE);
    }

    public void hideMenu() {
        // This reverses showMenu without animation, putting the arrow back in the menu's place.
        menuView.setVisibility(View.GONE);
        arrowButton.setVisibility(View.VISIBLE);
    }
}
