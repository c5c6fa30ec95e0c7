/*
 * Builds a screen for writing the text that goes with a shared item or a new post. It reads its
 * mode, the attached resource and any preset text from the host activity's intent, and reads
 * friend targets from the fragment arguments. onCreateView themes and wires the editor, the
 * emotion panel and the resource header. onActivityResult feeds results from the activities it
 * starts (people to mention, picture paths, a chosen resource, an account type) back into the
 * editor and header. onOptionsItemSelected collects the text, the picture strip and the selected
 * channels and, depending on the mode, hands them to ShareManager or starts a publish or
 * friend-share task.
 */
package com.netease.cloudmusic.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.lenovo.music.R;
import com.netease.cloudmusic.NeteaseMusicApplication;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.account.AccountManager;
import com.netease.cloudmusic.activity.AtSomebodyActivity;
import com.netease.cloudmusic.activity.PictureChooserActivity;
import com.netease.cloudmusic.activity.SearchActivity;
import com.netease.cloudmusic.meta.Album;
import com.netease.cloudmusic.meta.Artist;
import com.netease.cloudmusic.meta.Comment;
import com.netease.cloudmusic.meta.MV;
import com.netease.cloudmusic.meta.MusicInfo;
import com.netease.cloudmusic.meta.PlayList;
import com.netease.cloudmusic.meta.Program;
import com.netease.cloudmusic.meta.Radio;
import com.netease.cloudmusic.meta.Subject;
import com.netease.cloudmusic.meta.virtual.AtSomebodyEntry;
import com.netease.cloudmusic.module.share.ShareManager;
import com.netease.cloudmusic.module.share.TextLengthUtils;
import com.netease.cloudmusic.network.ApiConfig;
import com.netease.cloudmusic.theme.ThemeManager;
import com.netease.cloudmusic.theme.ui.CustomThemeIconImageView;
import com.netease.cloudmusic.ui.EmotionListener;
import com.netease.cloudmusic.ui.EmotionView;
import com.netease.cloudmusic.ui.NeteaseMusicSimpleDraweeView;
import com.netease.cloudmusic.utils.AccountPrefs;
import com.netease.cloudmusic.utils.DrawableUtils;
import com.netease.cloudmusic.utils.ImageLoader;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.StatUtils;
import com.netease.cloudmusic.utils.StringUtils;

import org.image.bitmap.processing.callback.BitmapCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareFragment extends BaseFragment
{
    /**
     * Text being composed; every mode rejects it at the menu action when it measures over 140
     * units.
     */
    EditText editText;

    /**
     * Kept as a field because the picture strip built later in onActivityResult reuses this theme
     * color.
     */
    private int contentBackground;

    /**
     * Header row for the attached resource; in mode 3 it is clickable, and it is marked selected
     * and shaken when publishing is refused.
     */
    private LinearLayout infoBlock;

    /**
     * Hidden by refreshResourceView and for type 13, so the cover only shows for intent-supplied
     * resources of other types.
     */
    private FrameLayout imageContainer;

    private SimpleDraweeView coverImage;

    /**
     * Created lazily with the picture strip; it is put back at the end of the strip whenever fewer
     * than 4 children remain.
     */
    CustomThemeIconImageView addPictureButton;

    TextView remainCountText;

    /**
     * Its tag is 0 while the face icon shows and the panel is hidden, and 1 while the keyboard
     * icon shows and the panel is visible; handlers compare with equals(0), so the tag must stay
     * an Integer.
     */
    ImageView emotionButton;

    EmotionView emotionView;

    private TextView nameText;

    /**
     * Attached item; null means none, and onCreateView then forces resourceType to
     * Integer.MIN_VALUE.
     */
    Serializable resource;

    /**
     * Set first from the intent, then overwritten by refreshResourceView from the runtime class of
     * resource.
     */
    int resourceType;

    /**
     * Becomes true only when the comment fragment's bitmap callback fires.
     */
    boolean resourceLoaded = false;

    /**
     * Stays null for types the header branch does not match, and for type 13.
     */
    String coverUrl;

    // channel selection
    private ImageView channel2Button;

    /**
     * Read by selectedChannels and written by setChannelSelected; selectedChannels treats a null
     * button as unselected.
     */
    private ImageView channel4Button;

    private ImageView channel3Button;

    /**
     * The last friend-share task started here; it is cancelled before a new one starts, so taps
     * don't pile up tasks.
     */
    private ShareFriendsTask friendShareTask;

    /**
     * Same single-task rule as friendShareTask, for mode 1.
     */
    private PublishStatusTask publishTask;

    /**
     * Created only for type 13 in mode 1 on first creation, then placed into R.id.container.
     */
    CommentFragment commentFragment;

    private ImageView highQualityIcon;

    /**
     * Parsed from the "target" argument; it stays null without that argument, and mode 2 refuses
     * to share when it is null or empty.
     */
    private List<Long> targetUids;

    /**
     * tagId and tagName come from the intent and are passed unchanged to publishStatus.
     */
    private long tagId;

    private String tagName;

    /**
     * Mode from the intent, default 0; it picks the title, the header layout, whether the mention
     * button shows, and what the menu item does.
     */
    private int actionType;

    private ThemeManager theme = NeteaseMusicApplication.getInstance().getThemeManager();

    private LinearLayout mainLayout;

    /**
     * Preset editor text, applied only in the non-3 branch and only when not empty.
     */
    String resetContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Everything is read from the host activity's intent, so the fragment must be attached to
        // an activity started with these extras.
        final FragmentActivity parentActivity = getActivity();

        Intent data = parentActivity.getIntent();
        actionType = data.getIntExtra("action_type", 0);
        resource = data.getSerializableExtra("resource_obj");
        // Integer.MIN_VALUE matches no header branch, so without a resource the non-3 header gets
        // no cover or text.
        resourceType = data.getIntExtra("resource_type", Integer.MIN_VALUE);
        if (resource == null) {
            resourceType = Integer.MIN_VALUE;
        }

        resetContent = data.getStringExtra("reset_content");
        tagId = data.getLongExtra("tag_id", 0);
        tagName = data.getStringExtra("tag_name");

        // Only modes 3 and 1 set a title; other modes keep the activity's own.
        if (actionType == 3)
            parentActivity.setTitle(R.string.postStatus);
        else if (actionType == 1)
            parentActivity.setTitle(R.string.shareToALL);

        // Colors are resolved once through the theme manager; the listeners below capture them as
        // finals.
        final int titleColor = theme.getThemeColor(0xff333333);
        theme.getThemeColor(0xff666666);
        final int hintColor = theme.getThemeColor(0xff999999);
        final int remainColor = theme.getThemeColor(Color.GRAY);
        final int lineColor = theme.getResColor(R.color.lineColor);
        final int pageBackgroundColor = theme.getResColor(R.color.normalBackground);
        final int unlinkColor = theme.getResColor(R.color.theme_color_Primary);
        contentBackground = theme.getThemeColor(Color.WHITE);

        View root = inflater.inflate(R.layout.fragment_share, container, false);

        editText = (EditText) root.findViewById(R.id.status);
        infoBlock = (LinearLayout) root.findViewById(R.id.infoBlock);
        imageContainer = (FrameLayout) root.findViewById(R.id.imageContainer);
        coverImage = (SimpleDraweeView) root.findViewById(R.id.image);
        highQualityIcon=(ImageView) root.findViewById(R.id.highQualityplaylistIcon);
        highQualityIcon.setVisibility(View.GONE);
        nameText = (TextView) root.findViewById(R.id.name);

        emotionButton = (ImageView) root.findViewById(R.id.emotionBtn);
        // Start in the face state: the panel is hidden, so the next tap opens it.
        emotionButton.setTag(0);
        remainCountText = (TextView) root.findViewById(R.id.remainCount);
        emotionView = (EmotionView) root.findViewById(R.id.emotionView);

        root.setBackgroundColor(pageBackgroundColor);
        root.findViewById(R.id.content).setBackgroundColor(contentBackground);
        root.findViewById(R.id.tools).setBackgroundColor(contentBackground);

        nameText.setTextColor(titleColor);
        editText.setTextColor(titleColor);
        editText.setHintTextColor(hintColor);
        root.findViewById(R.id.line).setBackgroundColor(lineColor);
        remainCountText.setTextColor(remainColor);

        // Returns false so the edit text still handles the touch for focus and cursor; resetting
        // the tag means the next button tap opens the panel again.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //  hide the emotion list as soon as the edit text is touched
                emotionView.setVisibility(View.GONE);
                emotionButton.setImageResource(R.drawable.msg_btn_face);
                emotionButton.setTag(0);
                return false;
            }
        });

        // text watcher
        editText.addTextChangedListener(new TextWatcher() {

            /**
             * Cursor position after the latest edit
             */
            private int selection;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // start + after is where the cursor lands once the edit applies; typing one
                // character at position 5 gives 6.
                selection = start + after;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed before counting, so leading and trailing spaces don't use up the limit.
                String content = s.toString().trim();

                // keep the cursor where the edit ended
                editText.setSelection(selection);

                // For example, text measuring 150 units gives -10, which is shown in the primary
                // theme color instead of gray.
                int remainCount = 140 - TextLengthUtils.getLength(content);

                remainCountText.setText("" + remainCount);
                if (remainCount >= 0)
                    remainCountText.setTextColor(remainColor);
                else
                    remainCountText.setTextColor(unlinkColor);

                // Re-applies emotion spans to the whole text after each change, so codes typed or
                // inserted from the panel are rendered.
                EmotionView.applyEmotionSpans(editText, s);
            }
        });

        emotionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ShareFragment.this.shouldBlockAction())
                    return;

                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                // From the face state the keyboard is hidden first and the panel is shown 200 ms
                // later, giving the keyboard time to leave; the runnable checks the activity
                // because the fragment may have been detached in the meantime.
                if (emotionButton.getTag().equals(0)) {
                    //  hide keyboard
                    View v1 = getActivity().getCurrentFocus();
                    if (v1 != null)
                        imm.hideSoftInputFromWindow(v1.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    emotionButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = getActivity();
                            if (activity == null || activity.isFinishing())
                                return;

                            emotionView.setVisibility(View.VISIBLE);
                            emotionButton.setImageResource(R.drawable.msg_btn_keyboard);
                            emotionButton.setTag(1);
                        }
                    }, 200);
                } else {
                    // From the keyboard state the panel closes, the keyboard opens on the edit
                    // text, and the button returns to tag 0.
                    emotionView.setVisibility(View.GONE);
                    imm.showSoftInput(editText, 0);

                    emotionButton.setImageResource(R.drawable.msg_btn_face);
                    emotionButton.setTag(0);
                }
            }
        });

        emotionView.setOnEmotionItemClickListener(new EmotionListener() {
            @Override
            public void onEmotionClick(String code) {
                // A null code stands for delete; a synthetic DEL key-down lets the edit text
                // delete the same way it does for the soft keyboard.
                if (code == null) {
                    // delete key
                    KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    editText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
                } else {
                    Editable edit = editText.getText();
                    // Inserts at the cursor; afterTextChanged then re-applies the spans and places
                    // the cursor after the insert.
                    edit.insert(editText.getSelectionStart(), code);
                }
            }
        });

        // The same 7 dp side padding is used for the header in both branches.
        int leftPadding = NeteaseMusicUtils.dpToPx(7f);

        // In mode 3 the header becomes a picker: it is 48.3 dp tall with a 24 dp square icon, and
        // a tap opens search in select mode under request 10012.
        if (actionType == 3) {

            ViewGroup.LayoutParams infoBlockLp = infoBlock.getLayoutParams();
            infoBlockLp.height = NeteaseMusicUtils.dpToPx(48.3f);

            ViewGroup.LayoutParams imageLp = coverImage.getLayoutParams();
            imageLp.width = NeteaseMusicUtils.dpToPx(24f);
            imageLp.height = imageLp.width;

            // night theme support
            Drawable selector = null;

            if (theme.isNightTheme())
                selector = DrawableUtils.createStateDrawable(R.drawable.nact_share_blk_prs_night,
                        R.drawable.nact_share_blk_err_night, 0, R.drawable.nact_share_blk_night);
            else
                selector = DrawableUtils.createStateDrawable(R.drawable.nact_share_blk_prs,
                        R.drawable.nact_share_blk_err, 0, R.drawable.nact_share_blk);

            // The state drawable gives pressed and error looks; the error look appears when
            // publishing sets infoBlock selected.
            infoBlock.setBackgroundDrawable(selector);
            infoBlock.setPadding(leftPadding, 0, leftPadding, 0);
            infoBlock.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    StatUtils.logEvent("e1147");
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("searchForSelect", true);
                    startActivityForResult(intent, 10012);
                }
            });
            coverImage.getHierarchy().setPlaceholderImage(R.drawable.nact_icn_music);
            nameText.setText(R.string.addMusicToStatus);
            root.findViewById(R.id.detailMark).setVisibility(View.VISIBLE);

            // The picture button exists only in mode 3, so the picture strip and its add button
            // can only be built here.
            pictureButton = (ImageView) root.findViewById(R.id.pictureBtn);
            mainLayout = (LinearLayout) root.findViewById(R.id.main);
            pictureButton.setVisibility(View.VISIBLE);

            pictureButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    StatUtils.logEvent("e1148");
                    // Requires mounted external storage and profile permission 2 before opening
                    // the picker.
                    String status = Environment.getExternalStorageState();
                    if (!status.equals(Environment.MEDIA_MOUNTED)) {
                        ToastUtils.show(R.string.noSd);
                        return;
                    }

                    // check permission
                    if (!AccountManager.getInstance().getProfile().hasPermission(2)) {
                        ToastUtils.show(AccountPrefs.getPermissionDeniedTip());
                        return;
                    }

                    // Each picture view's tag is its path; the add button has no tag and is
                    // skipped, so only real pictures are sent as pre-checked.
                    ArrayList<String> checkedPathList = new ArrayList<String>();
                    int count = picturesLayout == null ? 0 : picturesLayout.getChildCount();
                    for (int i = 0; i < count; i++) {
                        String path = (String) picturesLayout.getChildAt(i).getTag();
                        if (path != null)
                            checkedPathList.add(path);
                    }

                    Intent intent = new Intent(getActivity(), PictureChooserActivity.class);
                    intent.putStringArrayListExtra("checked_pictures", checkedPathList);
                    startActivityForResult(intent, 10009);
                }
            });

            // if have resource, show resource info
            if (resource != null) {
                // A resource that came with the intent shows as a formatted name, and the cover is
                // hidden.
                refreshResourceView();
            }
        }
        else {
            // Outside mode 3 the header is a fixed 56.3 dp row showing the intent's resource,
            // picked by resourceType; the casts assume the resource's class matches that type.
            infoBlock.setBackgroundResource(theme.isNightTheme() ? R.drawable.nact_share_blk_night : R.drawable.nact_share_blk);
            infoBlock.setPadding(leftPadding, 0, leftPadding, 0);

            ViewGroup.LayoutParams infoBlockLp = infoBlock.getLayoutParams();
            infoBlockLp.height = NeteaseMusicUtils.dpToPx(56.3f);

            TextView subText = (TextView) root.findViewById(R.id.subText);
            subText.setTextColor(theme.getThemeColor(0xff999999));

            String mainText = null;
            String subTextString = null;

            if (resourceType == 4) {
                MusicInfo music = (MusicInfo) resource;

                // try album pic first
                coverUrl = music.getAlbum().getImage();
                // The album image is preferred; when it is empty, a URL is built from the API base
                // URL and the album id.
                if (TextUtils.isEmpty(coverUrl))
                    coverUrl = ApiConfig.baseUrl + "album/getpic/" + music.getAlbum().getId();

                mainText = music.getMusicNameAndTransNames(null, false).toString();
                subTextString = getString(R.string.artistLabel) + music.getSingerName();
            }
            else if (resourceType == 0) {
                PlayList playList = (PlayList) resource;

                coverUrl = playList.getCoverUrl();
                mainText = playList.getName();
                subTextString = getString(R.string.creator, playList.getCreateUser().getNickname());
                // The high-quality badge, hidden at creation, is shown only for playlists
                // reporting high quality.
                highQualityIcon.setVisibility(playList.isHighQuality()?View.VISIBLE:View.GONE);

            } else if (resourceType == 1) {
                Program program = (Program) resource;

                coverUrl = program.getCoverUrl();
                mainText = program.getName();
                subTextString = program.getBrand();

            } else if (resourceType == 3) {
                Album album = (Album) resource;
                coverUrl = album.getImage();
                mainText = album.getName();
                subTextString = getString(R.string.artistLabel) + album.getArtist().getName();

                //set album pic side-long
                ViewGroup.LayoutParams imageLp = coverImage.getLayoutParams();
                imageLp.width = NeteaseMusicUtils.dpToPx(50f);
                imageLp.height = NeteaseMusicUtils.dpToPx(42.3f);
                coverImage.setBackgroundResource(R.drawable.nact_cover_alb);
                int border = NeteaseMusicUtils.dpToPx(1f);
                coverImage.setPadding(border, border, NeteaseMusicUtils.dpToPx(8f), border);

            } else if (resourceType == 5) {
                MV mv = (MV) resource;

                coverUrl = mv.getCover();
                mainText = mv.getName();
                subTextString = getString(R.string.artistLabel) + mv.getArtistName();

                //set cover size ratio
                ViewGroup.LayoutParams imageLp = coverImage.getLayoutParams();
                // Only the width is changed for an MV cover; the overlay view added next is 42 dp
                // tall and stacks on top of the cover in the same FrameLayout.
                imageLp.width=NeteaseMusicUtils.dpToPx(74.6f);
                coverImage.getHierarchy().setPlaceholderImage(R.drawable.placeholder_disk_150);

                // add MV cover overlay
                View playButton=new View(parentActivity);
                playButton.setBackgroundResource(R.drawable.act_cover_mv);
                FrameLayout imageFrame = (FrameLayout) root.findViewById(R.id.imageContainer);
                imageFrame.addView(playButton, new ViewGroup.LayoutParams(imageLp.width, NeteaseMusicUtils.dpToPx(42f)));

            } else if(resourceType == 6) {
                Subject subject = (Subject) resource;

                coverUrl = subject.getCoverUrl();
                mainText = subject.getMainTitle();
                subTextString = getString(R.string.subjectWhoCreate, subject.getCreator().getNickname());
            }
            else if (resourceType == 14) {
                Radio radio = (Radio) resource;

                coverUrl = radio.getPicUrl();
                mainText = radio.getName();
                subTextString = radio.getDj().getNickname();
            }
            else if (resourceType == 13) {
                Comment comment = (Comment) resource;

                // A comment has no cover; the main line is formatted from the commenter's nickname
                // and the comment content.
                mainText = getString(R.string.commentFormat3, comment.getUser().getNickname(),
                        comment.getContent());
            }

            if (!TextUtils.isEmpty(resetContent))
                editText.setText(resetContent);

            // For a comment, the cover and subtext are hidden, and the main line renders emotion
            // codes but cannot take focus.
            if (resourceType == 13) {
                imageContainer.setVisibility(View.GONE);
                subText.setVisibility(View.GONE);

                CharSequence name = EmotionView.parseEmotionText(null, new SpannableString(mainText), true);
                nameText.setText(name);
                nameText.setFocusable(false);

                // Only on first creation; after a recreation the fragment manager restores the
                // existing fragment, so it is not added twice.
                if (actionType == 1 && savedInstanceState == null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("comment", (Comment) resource);

                    commentFragment = (CommentFragment) Fragment.instantiate(parentActivity, CommentFragment.class.getName(), bundle);

                    commentFragment.setBitmapCallback(new BitmapCallback() {
                        @Override
                        public void onBitmapReady(Bitmap bitmap, PlatformBitmapFactory bitmapFactory, ExecutorSupplier executorSupplier) {
                            resourceLoaded = true;
                        }
                    });

                    parentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container, commentFragment).commit();
                }
            }
            else {
                // Every other type loads its cover by URL and shows both text lines.
                ImageLoader.loadImage(coverImage, coverUrl, true);
                nameText.setText(mainText);
                subText.setVisibility(View.VISIBLE);
                subText.setText(subTextString);
            }
        }

        // Every mode except 2 gets the mention button; its result comes back under request 10010.
        if (actionType != 2) {
            ImageView atButton = (ImageView) root.findViewById(R.id.atBtn);
            atButton.setVisibility(ImageView.VISIBLE);
            atButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatUtils.logEvent("n142");
                    Intent intent = new Intent(getActivity(), AtSomebodyActivity.class);
                    startActivityForResult(intent, 10010);
                }
            });
        }

        // for share to friends
        Bundle bundle = getArguments();
        if (bundle != null) {
            String jsTargets = bundle.getString("target");
            if (jsTargets!= null) {
                targetUids = new ArrayList<Long>();
                try {
                    JSONArray targets = new JSONArray(jsTargets);
                    for (int i = 0; i < targets.length(); i++) {
                        JSONObject target = targets.getJSONObject(i);
                        targetUids.add(target.getLong("uid"));
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Needed for onCreateOptionsMenu to add the publish or share item.
        setHasOptionsMenu(true);
        loadContent(null);

        return root;
    }

    @Override
    public void onStop()
    {
        // Hides the keyboard while the fragment is still attached, so it doesn't stay up after
        // leaving the screen.
        hideKeyboard();
        super.onStop();
    }

    /**
     * Found only in mode 3; the add button's click is forwarded to it.
     */
    ImageView pictureButton;

    /**
     * Null until the first picture result. It then holds one child per picture, tagged with its
     * path, plus the untagged add button at the end when it fits; code reading it treats null as
     * zero children.
     */
    LinearLayout picturesLayout;


    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 10010 && resultCode == Activity.RESULT_OK) {
            // 在光标处插入at人信息
            int selectionStart = editText.getSelectionStart();
            String content = editText.getText().toString();

            // Splits the text at the cursor and rebuilds it as before + "@nickname " for each
            // selected person + after; "hi |there" with one pick Ann becomes "hi @Ann there".
            String begin = content.substring(0, selectionStart);
            String end = content.substring(selectionStart, content.length());
            String name;

            name = TextUtils.isEmpty(begin) ? "" : begin;

            StringBuilder sb = new StringBuilder();
            List<AtSomebodyEntry> selectedFollows = (List<AtSomebodyEntry>) data.getSerializableExtra("selectedPersons");

            for (AtSomebodyEntry follow : selectedFollows) {
                sb.append("@" + follow.getNickname() + " ");
            }
            name += sb.toString();
            name += end;

            editText.setText(name);
            editText.requestFocus();
        }
        else if (requestCode == 10011 && resultCode == Activity.RESULT_OK) {
            // Marks the returned account's channel selected; types other than 2, 3 and 4 are
            // ignored by setChannelSelected.
            int accountType = data.getIntExtra("account_type", -1);
            setChannelSelected(true, accountType);
        }
        else if (requestCode == 10009 && resultCode == Activity.RESULT_OK) {
            // The first picture result builds the strip: a 102 dp horizontal scroll view inserted
            // at index 1 of the main layout, 10 dp below the content, holding a horizontal row and
            // an 81 dp add button.
            if (picturesLayout == null) {
                final Activity context = getActivity();
                HorizontalScrollView scrollView = new HorizontalScrollView(context);
                scrollView.setHorizontalScrollBarEnabled(false);
                scrollView.setHorizontalFadingEdgeEnabled(false);
                scrollView.setBackgroundColor(contentBackground);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        NeteaseMusicUtils.dpToPx(102f));
                params.topMargin = NeteaseMusicUtils.dpToPx(10f);
                mainLayout.addView(scrollView, 1, params);

                picturesLayout = new LinearLayout(context);
                picturesLayout.setGravity(Gravity.CENTER_VERTICAL);
                picturesLayout.setOrientation(LinearLayout.HORIZONTAL);
                int padding = getResources().getDimensionPixelSize(R.dimen.margin);
                picturesLayout.setPadding(padding, 0, padding, 0);
                scrollView.addView(picturesLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

                addPictureButton = new CustomThemeIconImageView(context, null);
                addPictureButton.setNeedApplyNormalDrawableColor(false);
                int size = NeteaseMusicUtils.dpToPx(81f);
                addPictureButton.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                int topPadding = NeteaseMusicUtils.dpToPx(4f);
                addPictureButton.setPadding(0, topPadding, topPadding, 0);
                addPictureButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                addPictureButton.setImageDrawable(DrawableUtils.createStateDrawable(R.drawable.nact_btn_addmusic_prs,
                        0, 0, R.drawable.nact_btn_addmusic));
                addPictureButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The add button reuses the picture button's storage and permission checks
                        // and its picker launch.
                        pictureButton.performClick();
                    }
                });
            }

            // Rebuilt from scratch because the picker received the current paths as checked and
            // returns the full selection.
            picturesLayout.removeAllViews();

            ArrayList<String> pathList = data.getStringArrayListExtra("pictures");

            int count = pathList.size();
            for (int i = 0; i < count; i++) {
                String path = pathList.get(i);
                final View view = LayoutInflater.from(getActivity()).inflate(R.layout.status_pic_item, picturesLayout, false);
                // The tag carries the path that the menu action, the picture button and hasContent
                // rely on.
                view.setTag(path);

                NeteaseMusicSimpleDraweeView pictureView = (NeteaseMusicSimpleDraweeView) view.findViewById(R.id.picture);
                ImageView deleteButton = (ImageView) view.findViewById(R.id.delPicBtn);

                // pressed / normal states
                Drawable selector;
                if (theme.isNightTheme())
                    selector = DrawableUtils.createStateDrawable(R.drawable.act_btn_del_night_prs, 0, 0, R.drawable.act_btn_del_night);
                else
                    selector = DrawableUtils.createStateDrawable(R.drawable.act_btn_del_prs, 0, 0, R.drawable.act_btn_del);
                deleteButton.setImageDrawable(selector);

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        picturesLayout.removeView(view);
                        // With 4 pictures there is no add button; deleting one leaves 3 children,
                        // so the button is appended again, and the parent check stops it being
                        // added twice.
                        if (picturesLayout.getChildCount() < 4 && addPictureButton.getParent() != picturesLayout)
                            picturesLayout.addView(addPictureButton);
                    }
                });
                // Adding at index i keeps pictures in the returned order, ahead of the add button.
                picturesLayout.addView(view, i);

                ImageLoader.loadImage(pictureView, "file://" + path);
            }
            // With 4 or more pictures the add button is left out of the strip.
            if (picturesLayout.getChildCount() < 4)
                picturesLayout.addView(addPictureButton);
        }
        else if (requestCode == 10012 && resultCode == Activity.RESULT_OK) {
            // Replaces the resource with the search result, refreshes the header, and clears the
            // error state a refused publish had set.
            resource = data.getSerializableExtra("returnData");
            refreshResourceView();
            infoBlock.setSelected(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Adds a single item with id 50, always shown as an action; its label depends on whether
        // the mode is 3.
        MenuItem menuItem = menu.add(0, 50, 0, actionType == 3 ?
                getString(R.string.publish) : getString(R.string.menuShare));
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

   @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retVal;

        if (item.getItemId() == 50) {

            if (actionType == 3) {
                String text = editText.getText().toString().trim();

                // This count includes the add button when present; an empty strip counts 1, and
                // one picture plus the button counts 2.
                int count = picturesLayout == null ? 0 : picturesLayout.getChildCount();

                // Without a resource, publishing needs profile permission 4; otherwise the header
                // is marked and shaken instead.
                if (resource == null) {
                    if (!AccountManager.getInstance().getProfile().hasPermission(4)) {
                        infoBlock.setSelected(true);
                        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                        infoBlock.startAnimation(shake);
                        return true;
                    }
                    // With no resource, blank text and no picture are refused.
                    if (TextUtils.isEmpty(text) && count <= 1) {  // 发分享的时候，picture按钮算一个view
                        ToastUtils.show(R.string.emptyStatusPrompt);
                        return true;
                    }
                }

                // The 140-unit limit applies whether or not a resource is attached.
                if (TextLengthUtils.getLength(text) > 140) {
                    ToastUtils.show(getActivity(), R.string.inputLengthOverLimit);
                    return true;
                }

                // Only tagged children are collected, which skips the add button.
                ArrayList<String> paths = new ArrayList<String>(4);
                for (int i = 0; i < count; i++) {
                    String path = (String) picturesLayout.getChildAt(i).getTag();
                    if (!TextUtils.isEmpty(path))
                        paths.add(path);
                }

                text = NeteaseMusicUtils.formatStatusText(text);
                // The status is handed to ShareManager together with the selected channels, and
                // the screen finishes right away without waiting for the result.
                ShareManager.getInstance().publishStatus(text, resourceType, resource, tagId, tagName, paths, selectedChannels());

                hideKeyboard();
                getActivity().finish();
            }
            else if (actionType == 1) {
                StatUtils.logEvent("l114");
                String text = editText.getText().toString().trim();

                if (TextLengthUtils.getLength(text) > 140) {
                    ToastUtils.show(getActivity(), R.string.inputLengthOverLimit);
                    return true;
                }

                // A running publish task is cancelled before the new one is created and started.
                if (publishTask != null)
                    publishTask.cancel(true);

                publishTask = new PublishStatusTask(this, getActivity(), text);
                publishTask.attachFragment(this);

                publishTask.startTask();
            }
            else if (actionType == 2) {
                StatUtils.logEvent("l125");

                // Friend sharing needs at least one target parsed from the arguments.
                if (targetUids == null || targetUids.size() == 0) {
                    ToastUtils.show(getActivity(), R.string.shareFriendEmpty);
                    return true;
                }

                String content = editText.getText().toString();
                // Unlike the other modes, this counts raw characters of the untrimmed text.
                if (content.length() > 140) {
                    ToastUtils.show(getActivity(), R.string.inputLengthOverLimit);
                    return true;
                }

                if (StringUtils.containsEmotion(content))
                    StatUtils.logEvent("l123");  // log user use emoticon

                List<Long> targets = targetUids;
                if (friendShareTask != null) friendShareTask.cancel(true);
                friendShareTask = new ShareFriendsTask(this, getActivity(), content);
                friendShareTask.startTask(targets);
            }

            // Item 50 is consumed in every mode, including modes with no branch here.
            retVal = true;
        }
        else {
            retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    @Override
    public void onRestoreState(Bundle state)
    {
        // intentionally does nothing
    }

    /**
     * Returns true only when it actually closed the panel, which lets a caller tell whether
     * anything was dismissed.
     */
    public boolean hideEmotionPanel()
    {
        if (emotionView.getVisibility() == View.VISIBLE) {
            emotionView.setVisibility(View.GONE);

            emotionButton.setImageResource(R.drawable.msg_btn_face);
            emotionButton.setTag(0);
            return true;
        }
        else {
            return false;
        }
    }

    public void hideKeyboard()
    {
        // Uses getActivity(), so it must run while the fragment is attached.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * True for non-blank text, more than one strip child (a picture plus the add button, or
     * several pictures), or a mode-3 resource; a strip holding only the add button counts as
     * empty.
     */
    public boolean hasContent()
    {
        int count = picturesLayout == null ? 0 : picturesLayout.getChildCount();
        return editText.getText().toString().trim().length() > 0
                || count > 1
                || ((actionType == 3) && (resource != null));
    }

    /**
     * Check which resource it is
     */
    private void refreshResourceView()
    {
        // Derives resourceType from the resource's runtime class, for example 60 for an Artist.
        // Other classes leave resourceType and the name text unchanged, but the cover is hidden in
        // every case.
        if (resource instanceof PlayList) {
            resourceType = 0;
            nameText.setText(getString(R.string.playlistName, ((PlayList) resource).getName()));
        }
        else if (resource instanceof MusicInfo) {
            resourceType = 4;
            nameText.setText(getString(R.string.songName, ((MusicInfo) resource).getMusicName()));
        }
        else if (resource instanceof Artist) {
            resourceType = 60;
            nameText.setText(getString(R.string.artistName, ((Artist) resource).getName()));
        }
        else if (resource instanceof Album) {
            resourceType = 3;
            nameText.setText(getString(R.string.albumName, ((Album) resource).getName()));
        }
        else if (resource instanceof Program) {
            resourceType = 1;
            nameText.setText(getString(R.string.programName, ((Program) resource).getName()));
        }
        else if (resource instanceof Radio) {
            resourceType = 14;
            nameText.setText(getString(R.string.radioName, ((Radio) resource).getName()));
        }

        imageContainer.setVisibility(View.GONE);
    }

    /**
     * Maps channel numbers 2, 3 and 4 to their buttons; any other value is ignored.
     */
    private void setChannelSelected(boolean selected, int channel)
    {
        switch (channel) {
            case 2:
                channel2Button.setSelected(selected);
                break;
            case 3:
                channel3Button.setSelected(selected);
                break;
            case 4:
                channel4Button.setSelected(selected);
                break;
            default:
                break;
        }
    }


    /**
     * Returns the selected channels in the order 2, 4, 3, skipping null buttons; the list is empty
     * when none are selected.
     */
    final ArrayList<Integer> selectedChannels()
    {
        ArrayList<Integer> selectedChannels = new ArrayList<Integer>();
        if (channel2Button != null && channel2Button.isSelected())
            selectedChannels.add(2);
        if (channel4Button != null && channel4Button.isSelected())
            selectedChannels.add(4);
        if (channel3Button != null && channel3Button.isSelected())
            selectedChannels.add(3);
        return selectedChannels;
    }

    /**
     * Takes the id from the resource for types 0, 1, 13 and 3; any other type is reported with id
     * 0.
     */
    final void logResourceEvent()
    {
        long resourceId = 0;
        if (resourceType == 0)
            resourceId = ((PlayList) resource).getId();
        else if (resourceType == 1)
            resourceId = ((Program) resource).getId();
        else if (resourceType == 13)
            resourceId = ((Comment) resource).getCommentId();
        else if (resourceType == 3)
            resourceId = ((Album) resource).getId();

        NeteaseMusicUtils.onResourceShared(resourceType, resourceId);
    }

}
