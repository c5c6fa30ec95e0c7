/*
 * Shows a share screen that sends music resources, lyric or comment images, invitations or plain
 * web links to the Yixin app through its SDK, then reacts to the SDK's reply. The static start
 * methods put an action (invite, share or common share), a resource type and the resource or texts
 * into the intent. onCreate reads them, fills the preview and the title, prefix, URL and id
 * fields, and wires two buttons. Each button stores sendScene as 1 or 2 before a send method
 * builds a YXMessage, attaches a JPEG thumbnail squeezed toward 32 KB and sends it. The reply
 * comes back through onNewIntent to callbackHandler, which reads the action, resourceType,
 * sendScene, resourceId and threadId fields left over from the send.
 */
package com.netease.cloudmusic.yxapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.lenovo.music.R;
import com.netease.cloudmusic.NeteaseMusicApplication;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.activity.BaseActivity2;
import com.netease.cloudmusic.activity.EmbedBrowserActivity;
import com.netease.cloudmusic.api.ApiConfig;
import com.netease.cloudmusic.fragment.CommentFragment;
import com.netease.cloudmusic.meta.Album;
import com.netease.cloudmusic.meta.Comment;
import com.netease.cloudmusic.meta.MV;
import com.netease.cloudmusic.meta.MusicInfo;
import com.netease.cloudmusic.meta.PlayList;
import com.netease.cloudmusic.meta.Program;
import com.netease.cloudmusic.meta.Radio;
import com.netease.cloudmusic.meta.Subject;
import com.netease.cloudmusic.module.resource.ResourceHelper;
import com.netease.cloudmusic.ui.NeteaseMusicSimpleDraweeView;
import com.netease.cloudmusic.utils.BitmapLoadListener;
import com.netease.cloudmusic.utils.BitmapUtils;
import com.netease.cloudmusic.utils.ImageLoader;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.StatUtils;

import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.IYXAPICallbackEventHandler;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXMusicMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;

import org.image.loader.bitmap.callback.BitmapCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * All share state lives in instance fields that onCreate sets once. The send methods and the SDK
 * callback read those fields later, so they must be filled before either button is pressed.
 */
public class YXEntryActivity extends BaseActivity2 {
    /**
     * Codes carried in the resource_type extra. Non-negative values name a resource to share;
     * negative ones mark lyric images or the caller of a common share. getIntExtra defaults to -1,
     * so an intent without the extra reads as FROM_TASTE_TEST.
     */
    public static final int ALBUM = 3;
    public static final int COMMENT = 13;
    public static final int DJPROGRAM = 1;
    public static final int DJRADIO = 14;
    public static final int FROM_COMMON_SHARE = -3;
    public static final int FROM_EMBED_BROWSER = -2;
    public static final int FROM_TASTE_TEST = -1;
    public static final int LYRICIMG = -5;
    public static final int MUSIC = 4;
    public static final int MV = 5;
    public static final int PLAYLIST = 0;
    public static final int SUBJECT = 6;
    private static final String ACTION_INVITE = "invite";
    private static final String ACTION_SHARE = "share";
    private static final String ACTION_COMMON_SHARE = "common_share";
    /**
     * The field is static because startLyricShare does not put the bitmap in the intent. It is set
     * before the activity starts and cleared in onDestroy.
     */
    static Bitmap lyricBitmap;
    String action;
    Bitmap commentBitmap;
    CommentFragment commentFragment;
    String commonShareContent;
    String commonShareTitle;
    Bitmap coverBitmap;
    private String descriptionPrefix;
    /**
     * True from creating the comment fragment until its bitmap callback reports. While it is true,
     * both buttons refuse a comment share with a toast.
     */
    boolean fragmentLoading;
    /**
     * Set by the fragment's failure callback. While it is set, comment shares stay blocked even
     * though a bitmap was still taken from the fragment.
     */
    boolean loadFailed;
    private String presetContent;
    long resourceId;
    private Object resourceObject;
    int resourceType;
    private String resourceTypeTag;
    /**
     * Holds 1 for the friend button and 2 for the circle button. It stays set after the send, so
     * onResp and shareWebPageUrl read the scene of the last click.
     */
    int sendScene;
    NeteaseMusicSimpleDraweeView shareImage;
    private String shareSubtitle;
    private String shareTitle;
    String shareUrl;
    private String titlePrefix;
    /**
     * Only playlists, programs and subjects fill this. While it stays empty, a successful share
     * does not call ResourceHelper.onThreadShared.
     */
    String threadId;
    private String imageUrl;
    private IYXAPI yxApi;
    private ImageView inviteLogo;
    /**
     * Set on the first focus gain of a comment share and never cleared. The fragment callback
     * draws the bitmap only once this is true; until then onWindowFocusChanged does it.
     */
    boolean windowFocused;

    /**
     * The text fields start as empty strings so that concatenations such as titlePrefix +
     * shareTitle never produce the text "null" for types that leave a prefix unset. The DJ program
     * branch, for example, sets descriptionPrefix to "" explicitly.
     */
    public YXEntryActivity() {
        this.shareTitle = "";
        this.shareSubtitle = "";
        this.descriptionPrefix = "";
        this.titlePrefix = "";
        this.commonShareTitle = "";
        this.imageUrl = "";
        this.resourceTypeTag = "";
        this.threadId = "";
        this.loadFailed = false;
    }

    /**
     * Receives the SDK's reply to a sent request. For a common share, every outcome except -2 ends
     * in openEmbedBrowser, which acts only when the caller was the embedded browser.
     */
    private IYXAPICallbackEventHandler callbackHandler = new IYXAPICallbackEventHandler() {
        @Override
        public void onReq(BaseReq req) {
        }

        @Override
        public void onResp(BaseResp resp) {
            // Codes -4, -5, -3 and -1 each show their own toast. Code -2 shows nothing and does
            // not return to the browser. Any other non-zero code only returns to the browser.
            switch (resp.errCode) {
                case -4:
                    ToastUtils.show(YXEntryActivity.this, R.string.shareAuthDenied);
                    if (ACTION_COMMON_SHARE.equals(action)) {
                        openEmbedBrowser();
                    }
                    break;
                case -5:
                    ToastUtils.show(YXEntryActivity.this, R.string.shareUnsupport);
                    if (ACTION_COMMON_SHARE.equals(action)) {
                        openEmbedBrowser();
                    }
                    break;
                case -3:
                    ToastUtils.show(YXEntryActivity.this, R.string.sendFailed);
                    if (ACTION_COMMON_SHARE.equals(action)) {
                        openEmbedBrowser();
                    }
                    break;
                case -1:
                    ToastUtils.show(YXEntryActivity.this, R.string.shareCommError);
                    if (ACTION_COMMON_SHARE.equals(action)) {
                        openEmbedBrowser();
                    }
                    break;
                case -2:
                    break;
                case 0:
                    // An invite success shows a toast only for scene 2; scene 1 stays silent.
                    if (ACTION_INVITE.equals(action)) {
                        if (sendScene == 2)
                            ToastUtils.show(YXEntryActivity.this, R.string.recommendSuc);
                    } else if (ACTION_COMMON_SHARE.equals(action)) {
                        // Only a taste-test common share logs a success event, with type 11 for
                        // scene 2 and 10 otherwise. The browser is reopened whatever the type.
                        if (resourceType == FROM_TASTE_TEST) {
                            if (sendScene == 2) {
                                StatUtils.logEvent("tasteTestShareSuc", YXEntryActivity.this.getString(R.string.json_type, 11));
                            } else {
                                StatUtils.logEvent("tasteTestShareSuc", YXEntryActivity.this.getString(R.string.json_type, 10));
                            }
                        }
                        openEmbedBrowser();
                    } else {
                        // A normal share records the type and id set in onCreate. Lyric images
                        // never set resourceId, so they record id 0.
                        NeteaseMusicUtils.recordShareSuccess(resourceType, resourceId);
                        if (!TextUtils.isEmpty(threadId)) {
                            ResourceHelper.onThreadShared(threadId);
                        }
                    }
                    break;
                default:
                    if (ACTION_COMMON_SHARE.equals(action)) {
                        openEmbedBrowser();
                    }
                    break;
            }
        }
    };

    /**
     * Picks the thumbnail source: the loaded cover copy when it exists and is not recycled,
     * otherwise the bitmap shown in inviteLogo (invite) or shareImage. If the view holds no
     * BitmapDrawable, the cast or call throws. The exception is printed, and the message goes out
     * without thumbData.
     */
    private void attachThumbnailFromView(YXMessage yxMessage, boolean isInvite) {
        try {
            ImageView imageView = isInvite ? inviteLogo : shareImage;
            Bitmap bitmap = (coverBitmap != null && !coverBitmap.isRecycled()) ? coverBitmap : ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            compressThumbnail(yxMessage, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes at JPEG quality 100 with no size check and returns null for a null bitmap. The
     * size-limiting overload uses it as its last step.
     */
    private byte[] compressThumbnail(Bitmap bitmap) {
        byte[] result = null;
        if (bitmap != null) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                result = baos.toByteArray();
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    // 缩略图数据限制在32KB以内：先缩放，再逐步降低JPEG质量
    private void compressThumbnail(YXMessage yxMessage, Bitmap bitmap) {
        // Keeps thumbnail data within 32 KB. The first test uses the raw pixel size (rowBytes
        // times height), not the encoded size. An 80 x 80 ARGB_8888 bitmap is 320 x 80 = 25,600
        // bytes, under 32,768, so it is encoded once at quality 100. A larger one takes the
        // scaling path.
        try {
            if (bitmap.getRowBytes() * bitmap.getHeight() > 32 * 1024) {

                // Scaling to a fixed 156 x 156 square ignores the aspect ratio. In ARGB_8888 that
                // is 624 x 156 = 97,344 raw bytes, so the loop below runs. In ALPHA_8 it is 24,336
                // bytes, the loop is skipped and data stays null.
                bitmap = Bitmap.createScaledBitmap(bitmap, 156, 156, false);

                byte[] data = null;

                int quality = 100;
                int bmpLength = bitmap.getRowBytes() * bitmap.getHeight();
                // Tries quality 100, 95, ... down to 0, at most 21 encodes, and stops at the first
                // result of 32 KB or less. After the first pass, bmpLength holds the encoded
                // length instead of the raw size.
                while (bmpLength > 32 * 1024 && quality >= 0) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    quality = quality - 5;
                    data = baos.toByteArray();
                    bmpLength = data.length;
                    baos.close();
                }

                if (data != null) {
                    // Even quality 0 was too large here. The result is decoded, and each side is
                    // divided by the square root of the size ratio rounded up. For example, 70,000
                    // bytes gives k = ceil(2.14) = 3 and a side of ceil(156 / 1.73) = 91. That
                    // bitmap is re-encoded at quality 100, and its bytes are used without another
                    // size check.
                    if (data.length > 32 * 1024) {
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        double k = Math.ceil(data.length / (32 * 1024.0));
                        int newSize = (int) Math.ceil(bitmap.getWidth() / Math.sqrt(k));
                        bitmap = Bitmap.createScaledBitmap(bitmap, newSize, newSize, false);
                        yxMessage.thumbData = compressThumbnail(bitmap);
                    } else {
                        yxMessage.thumbData = data;
                    }
                } else {
                    // Reached only when the scaled bitmap was already 32 KB or less raw, so the
                    // loop never ran.
                    yxMessage.thumbData = compressThumbnail(bitmap);
                }
            } else {
                yxMessage.thumbData = compressThumbnail(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the layout by hand so the toolbar can be inserted as child 1 of the root. The root
     * must be a RelativeLayout or the cast throws. initToolbar runs first so that toolbar exists.
     * The child pushed to index 2 by the insert is then laid out below R.id.toolbar.
     */
    @Override
    protected void inflateContentView(int resId) {
        View v = getLayoutInflater().inflate(resId, null);
        initToolbar();
        super.setContentView(v);
        RelativeLayout relativeLayout = (RelativeLayout) v;
        relativeLayout.addView(toolbar, 1, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, NeteaseMusicUtils.getToolbarHeight(this)));
        if (relativeLayout.getChildCount() > 1) {
            ((RelativeLayout.LayoutParams) relativeLayout.getChildAt(2).getLayoutParams()).addRule(RelativeLayout.BELOW,
                    R.id.toolbar);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API handle is created first because every send method and onNewIntent use it.
        yxApi = YXAPIFactory.createYXAPI(this, "YOUR_YIXIN_APP_ID");
        setContentView(R.layout.activity_share_2_yixin);
        Intent intent = getIntent();
        // The action set by the start method decides the layout, the button texts, the logging and
        // what each button sends.
        action = intent.getAction();
        bindScrollView((View) findViewById(R.id.yxShareScrollView));
        FrameLayout imageLayout = (FrameLayout) findViewById(R.id.share2YixinImageWrapper);
        inviteLogo = (ImageView) findViewById(R.id.inviteLogo);
        TextView textView1 = (TextView) findViewById(R.id.share2YixinInfo1);
        TextView textView2 = (TextView) findViewById(R.id.share2YixinInfo2);
        LinearLayout yixinFriendBtn = (LinearLayout) findViewById(R.id.share2YixinFriendBtn);
        LinearLayout yixinFriendCircleBtn = (LinearLayout) findViewById(R.id.share2YixinFriendCircleBtn);
        yixinFriendBtn.setBackgroundResource(NeteaseMusicUtils.isNightMode() ? R.drawable.follow_btn_night_selector : R.drawable.follow_btn_selector);
        yixinFriendCircleBtn.setBackgroundResource(NeteaseMusicUtils.isNightMode() ? R.drawable.follow_btn_night_selector : R.drawable.follow_btn_selector);
        // Invite mode shows only the app logo and name. resourceType stays 0 here, so the callback
        // and senders rely on the action, not the type, to treat this as an invite.
        if (ACTION_INVITE.equals(action)) {
            setTitle(R.string.findYiXinTitle);
            imageLayout.setVisibility(View.GONE);
            inviteLogo.setVisibility(View.VISIBLE);
            textView1.setText(R.string.appName);
            textView2.setVisibility(View.GONE);
            TextView textView3 = (TextView) findViewById(R.id.share2YixinFriendText);
            textView3.setText(R.string.inviteYixinFriend);
            textView3 = (TextView) findViewById(R.id.share2YixinFriendCircleText);
            textView3.setText(R.string.inviteYixinCircle);
        } else {
            setTitle(R.string.share2Yixin);
            imageLayout.setVisibility(View.VISIBLE);
            inviteLogo.setVisibility(View.GONE);
            shareImage = (NeteaseMusicSimpleDraweeView) findViewById(R.id.share2YixinImage);
            View yixinCover = findViewById(R.id.share2YixinCover);
            // A missing type extra gives -1, the FROM_TASTE_TEST code. The object key is spelled
            // the same way in startShare, so the two must change together.
            resourceType = intent.getIntExtra("resource_type", -1);
            resourceObject = intent.getSerializableExtra("resouce_object");
            // Lyric and comment shares show a square 230 dp image and hide both text lines.
            if (resourceType == LYRICIMG || resourceType == COMMENT) {
                int size = NeteaseMusicUtils.dpToPx(230.0f);
                FrameLayout.LayoutParams shareImageParams = (FrameLayout.LayoutParams) shareImage.getLayoutParams();
                shareImageParams.width = NeteaseMusicUtils.dpToPx(230.0f);
                shareImageParams.height = shareImageParams.width;
                FrameLayout.LayoutParams yixinCoverParams = (FrameLayout.LayoutParams) yixinCover.getLayoutParams();
                yixinCoverParams.width = shareImageParams.width;
                yixinCoverParams.height = shareImageParams.width;
                textView1.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                if (resourceType == LYRICIMG) {
                    // Without a lyric bitmap the preview stays empty; shareImage then falls back
                    // to whatever the view draws.
                    if (lyricBitmap != null) {
                        Bitmap bitmap = BitmapUtils.scaleBitmap(lyricBitmap, size);
                        bitmap = BitmapUtils.fitBitmap(bitmap, size, 1);
                        shareImage.setImageBitmap(bitmap);
                    }
                    resourceTypeTag = "lyricimg";
                } else {
                    // The fragment is created only on a fresh start. After recreation
                    // commentFragment stays null and both flags stay false, so
                    // onWindowFocusChanged refreshes nothing and a send falls back to the view's
                    // drawable.
                    if (savedInstanceState == null) {
                        Bundle args = new Bundle();
                        args.putSerializable("comment", (Comment) resourceObject);
                        commentFragment = (CommentFragment) Fragment.instantiate(YXEntryActivity.this,
                                CommentFragment.class.getName(), args);
                        fragmentLoading = true;

                        // Both results end loading. The bitmap is taken from the fragment even on
                        // failure, but loadFailed then blocks sending. If focus has not arrived
                        // yet, onWindowFocusChanged takes the bitmap instead, so either order of
                        // events ends with the preview set.
                        commentFragment.setBitmapCallback(new BitmapCallback() {
                            @Override
                            public void onNewResult(Bitmap result, PlatformBitmapFactory bitmapFactory, ExecutorSupplier executorSupplier) {
                                fragmentLoading = false;
                                loadFailed = false;
                                if (windowFocused) {
                                    commentBitmap = commentFragment.getShareBitmap();
                                    shareImage.setImageBitmap(commentBitmap);
                                }
                            }

                            @Override
                            public void onFailure(String dataSourceUri, Throwable throwable) {
                                fragmentLoading = false;
                                loadFailed = true;
                                if (windowFocused) {
                                    commentBitmap = commentFragment.getShareBitmap();
                                    shareImage.setImageBitmap(commentBitmap);
                                }
                            }
                        });

                        getSupportFragmentManager().beginTransaction().replace(R.id.container, commentFragment).commit();
                    }
                    resourceTypeTag = "comment";
                    // This cast runs on every start, including recreation, so a comment share
                    // always needs a Comment in the intent.
                    Comment comment = (Comment) resourceObject;
                    resourceId = comment.getCommentId();
                }
            } else {
                // Common-share extras are read for every non-image share. For a typed resource,
                // the branches below overwrite imageUrl and shareUrl; a common share keeps them.
                // Missing extras leave these fields null rather than empty.
                presetContent = intent.getStringExtra("preset_content");
                commonShareContent = intent.getStringExtra("common_share_content");
                imageUrl = intent.getStringExtra("common_share_imgurl");
                commonShareTitle = intent.getStringExtra("common_share_title");
                shareUrl = intent.getStringExtra("common_share_url");
                // MVs get a wider 307.6 dp preview and an MV-specific cover frame before the type
                // branches run.
                if (resourceType == MV) {
                    FrameLayout.LayoutParams shareImageParams = (FrameLayout.LayoutParams) shareImage.getLayoutParams();
                    shareImageParams.width = NeteaseMusicUtils.dpToPx(307.6f);
                    FrameLayout.LayoutParams yixinCoverParams = (FrameLayout.LayoutParams) yixinCover.getLayoutParams();
                    yixinCoverParams.width = shareImageParams.width;
                    yixinCover.setBackgroundResource(R.drawable.share_cover_mv);
                }

                if (resourceType == MUSIC) {
                    MusicInfo musicInfo = (MusicInfo) resourceObject;
                    imageUrl = musicInfo.getAlbum().getImage();
                    // When the album has no image URL, one is built from the API base URL and the
                    // album id.
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = ApiConfig.apiBaseUrl + "album/getpic/" + musicInfo.getAlbum().getId();
                    }
                    shareTitle = musicInfo.getMusicNameAndTransNames(null, false).toString();
                    shareSubtitle = musicInfo.getSingerName();
                    shareUrl = getString(R.string.trackUrl, ApiConfig.webHost, musicInfo.getId());
                    resourceTypeTag = "song";
                    resourceId = musicInfo.getId();
                } else if (resourceType == PLAYLIST) {
                    PlayList playList = (PlayList) resourceObject;
                    imageUrl = playList.getCoverUrl();
                    shareTitle = playList.getName();
                    shareSubtitle = playList.getCreateUser().getNickname();
                    titlePrefix = getString(R.string.sharePlaylistPre);
                    descriptionPrefix = getString(R.string.creatorPre);
                    shareUrl = getString(R.string.playlistUrl, ApiConfig.webHost, playList.getId(),
                            playList.getCreateUser().getUserId());
                    resourceTypeTag = "list";
                    resourceId = playList.getId();
                    // Only playlists, programs and subjects set threadId, which onResp uses after
                    // a successful share.
                    threadId = playList.getThreadId();
                } else if (resourceType == ALBUM) {
                    Album album = (Album) resourceObject;
                    imageUrl = album.getImage();
                    shareTitle = album.getName();
                    shareSubtitle = album.getArtist().getName();
                    titlePrefix = getString(R.string.shareAlbumPre);
                    descriptionPrefix = getString(R.string.artistPre);
                    shareUrl = getString(R.string.albumUrl, ApiConfig.webHost, album.getId());
                    resourceTypeTag = "album";
                    resourceId = album.getId();
                } else if (resourceType == DJPROGRAM) {
                    Program program = (Program) resourceObject;
                    imageUrl = program.getCoverUrl();
                    shareTitle = program.getName();
                    shareSubtitle = program.getBrand();
                    titlePrefix = getString(R.string.shareProgramPre);
                    descriptionPrefix = "";
                    shareUrl = getString(R.string.programUrl, ApiConfig.webHost, program.getId(), program.getDj()
                            .getUserId());
                    resourceTypeTag = "dj";
                    resourceId = program.getId();
                    threadId = program.getThreadId();
                } else if (resourceType == MV) {
                    MV mv = (MV) resourceObject;
                    imageUrl = mv.getCover();
                    shareTitle = mv.getName();
                    shareSubtitle = mv.getArtistName();
                    titlePrefix = getString(R.string.shareMVPre);
                    descriptionPrefix = getString(R.string.artistPre);
                    shareUrl = getString(R.string.mvUrl, ApiConfig.webHost, mv.getId());
                    resourceTypeTag = "mv";
                    resourceId = mv.getId();
                } else if (resourceType == SUBJECT) {
                    Subject subject = (Subject) resourceObject;
                    imageUrl = subject.getCoverUrl();
                    shareTitle = subject.getMainTitle();
                    shareSubtitle = subject.getCreator().getNickname();
                    titlePrefix = getString(R.string.shareSubjectPre);
                    descriptionPrefix = getString(R.string.creatorPre);
                    shareUrl = subject.getUrl();
                    resourceTypeTag = "topic";
                    resourceId = subject.getId();
                    threadId = subject.getThreadId();
                } else if (resourceType == DJRADIO) {
                    Radio radio = (Radio) resourceObject;
                    imageUrl = radio.getPicUrl();
                    shareTitle = radio.getName();
                    shareSubtitle = radio.getDj().getNickname();
                    titlePrefix = getString(R.string.shareRadioPre);
                    descriptionPrefix = getString(R.string.creatorPre);
                    // resourceId is set before shareUrl because the radio URL is built from it.
                    resourceId = radio.getRadioId();
                    shareUrl = getString(R.string.radioUrl, ApiConfig.webHost, resourceId);
                    resourceTypeTag = "djradio";
                }
                // The cover is requested as a 173 dp square. On success a mutable copy is kept in
                // coverBitmap, and attachThumbnailFromView prefers it over the view's drawable.
                // For a common share the URL is the one passed in the intent.
                int size = NeteaseMusicUtils.dpToPx(173.0f);
                ImageLoader.loadImage(shareImage, NeteaseMusicUtils.getSizedImageUrl(imageUrl, size, size), false, new BitmapLoadListener(this, new BitmapCallback() {
                    @Override
                    public void onNewResult(Bitmap result, PlatformBitmapFactory bitmapFactory, ExecutorSupplier executorSupplier) {
                        super.onNewResult(result, bitmapFactory, executorSupplier);
                        coverBitmap = result.copy(result.getConfig(), true);
                    }
                }));
                // A common share shows only its title; the invite texts were already set above.
                if (ACTION_SHARE.equals(action)) {
                    textView1.setText(shareTitle);
                    textView2.setText(shareSubtitle);
                } else if (ACTION_COMMON_SHARE.equals(action)) {
                    textView1.setText(commonShareTitle);
                    textView2.setVisibility(View.GONE);
                }
            }
        }
        // Both buttons run the same dispatch and differ only in the scene they store: 1 here and 2
        // for the circle button. A change to one listener must be copied to the other.
        yixinFriendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendScene = 1;
                logShareClick(sendScene);
                if (ACTION_INVITE.equals(action)) {
                    shareWebPage(sendScene, true);
                } else if (ACTION_SHARE.equals(action)) {
                    // Comment images cannot be sent while the fragment is still loading or after
                    // it failed. Lyric images go straight through.
                    if (resourceType == LYRICIMG || resourceType == COMMENT) {
                        if (resourceType == COMMENT) {
                            if (fragmentLoading) {
                                ToastUtils.show(YXEntryActivity.this, R.string.plLoadDataManage);
                                return;
                            }
                            if (loadFailed) {
                                ToastUtils.show(YXEntryActivity.this, R.string.loadFail);
                                return;
                            }
                        }
                        if (resourceType == LYRICIMG) {
                            shareImage(sendScene, YXEntryActivity.this.getString(R.string.shareLrc), lyricBitmap);
                        } else {
                            shareImage(sendScene, YXEntryActivity.this.getString(R.string.shareCommentImg), commentBitmap);
                        }
                    } else {
                        // Songs and programs go out as music messages; the other typed resources
                        // go out as web pages.
                        if (resourceType == MUSIC || resourceType == DJPROGRAM) {
                            shareMusic(sendScene);
                        } else {
                            shareWebPage(sendScene, false);
                        }
                    }
                } else if (ACTION_COMMON_SHARE.equals(action)) {
                    // shareWebPageUrl reads the sendScene field just stored above, not a
                    // parameter.
                    shareWebPageUrl(shareUrl, commonShareTitle, commonShareContent);
                }
            }
        });
        // Same dispatch as the friend button, with scene 2.
        yixinFriendCircleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendScene = 2;
                logShareClick(sendScene);
                if (ACTION_INVITE.equals(action)) {
                    shareWebPage(sendScene, true);
                } else if (ACTION_SHARE.equals(action)) {
                    if (resourceType == LYRICIMG || resourceType == COMMENT) {
                        if (resourceType == COMMENT) {
                            if (fragmentLoading) {
                                ToastUtils.show(YXEntryActivity.this, R.string.plLoadDataManage);
                                return;
                            }
                            if (loadFailed) {
                                ToastUtils.show(YXEntryActivity.this, R.string.loadFail);
                                return;
                            }
                        }
                        if (resourceType == LYRICIMG) {
                            shareImage(sendScene, YXEntryActivity.this.getString(R.string.shareLrc), lyricBitmap);
                        } else {
                            shareImage(sendScene, YXEntryActivity.this.getString(R.string.shareCommentImg), commentBitmap);
                        }
                    } else {
                        if (resourceType == MUSIC || resourceType == DJPROGRAM) {
                            shareMusic(sendScene);
                        } else {
                            shareWebPage(sendScene, false);
                        }
                    }
                } else if (ACTION_COMMON_SHARE.equals(action)) {
                    shareWebPageUrl(shareUrl, commonShareTitle, commonShareContent);
                }
            }
        });
    }

    /**
     * The SDK reports a send result by delivering a new intent to this activity. handleIntent
     * passes that reply to callbackHandler.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        yxApi.handleIntent(intent, callbackHandler);
    }

    /**
     * Only comment shares react to focus. The first focus lets the fragment callback draw; if the
     * fragment already finished, its bitmap is shown here instead.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && resourceType == COMMENT) {
            windowFocused = true;
            if (!fragmentLoading && commentFragment != null) {
                commentBitmap = commentFragment.getShareBitmap();
                shareImage.setImageBitmap(commentBitmap);
            }
        }
    }

    /**
     * Recycles the comment bitmap and drops the static lyric reference so it does not outlive this
     * screen. coverBitmap is not recycled here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (commentBitmap != null) {
            commentBitmap.recycle();
        }
        lyricBitmap = null;
    }

    /**
     * Invite uses a fixed URL and the app's invite title and description. Otherwise title and
     * description are prefix plus text, for example the playlist prefix followed by the playlist
     * name and the creator prefix followed by the nickname.
     */
    private void shareWebPage(int sendScene, boolean isInvite) {
        // 初始化YXWebPageMessageData，设置一个网页链接
        YXWebPageMessageData yxWebPageMessageData = new YXWebPageMessageData();
        yxWebPageMessageData.webPageUrl = isInvite ? "http://music.example" : shareUrl;
        // 用YXWebPageMessageData对象初始化一个YXMessage对象，填写标题、描述
        YXMessage yxMessage = new YXMessage(yxWebPageMessageData);

        String title = titlePrefix + shareTitle;
        String description = descriptionPrefix + shareSubtitle;

        if (isInvite) {
            title = NeteaseMusicApplication.getInstance().getString(R.string.weixinInviteMsgTitle);
            description = NeteaseMusicApplication.getInstance().getString(R.string.weixinInviteMsgDesc);
        }

        // 设置标题
        yxMessage.title = title;
        // 设置描述
        yxMessage.description = description;

        // 设置缩略图
        attachThumbnailFromView(yxMessage, isInvite);

        SendMessageToYX.Req req = new SendMessageToYX.Req();
        // The transaction id is the message kind plus the current time in milliseconds, so
        // repeated sends get different ids.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = yxMessage;
        // Button scene 2 maps to SDK scene 1; any other value maps to 0.
        req.scene = sendScene == 2 ? 1 : 0;
        yxApi.sendRequest(req);
    }

    /**
     * Falls back to the preview's drawable when the passed bitmap is null or recycled. The bitmap
     * is capped at 8 MB through limitBitmapSize, sent whole, and given a thumbnail made from the
     * same bitmap by the 32 KB routine.
     */
    private void shareImage(int sendScene, String title, Bitmap bitmap1) {
        if (bitmap1 == null || bitmap1.isRecycled()) {
            bitmap1 = ((BitmapDrawable) shareImage.getDrawable()).getBitmap();
        }
        bitmap1 = BitmapUtils.limitBitmapSize(bitmap1, 8 * 1024 * 1024);
        YXImageMessageData yxImageMessageData = new YXImageMessageData(bitmap1);
        YXMessage yxMessage = new YXMessage(yxImageMessageData);
        yxMessage.title = title;
        compressThumbnail(yxMessage, bitmap1);
        SendMessageToYX.Req req = new SendMessageToYX.Req();
        req.transaction = "image" + System.currentTimeMillis();
        req.message = yxMessage;
        req.scene = sendScene == 2 ? 1 : 0;
        yxApi.sendRequest(req);
    }

    /**
     * A program is shared through its main song. The music URL is the share page, and the data URL
     * comes from ResourceHelper for that song's id. A non-empty preset content from startShare
     * becomes the message comment. This is the only sender that catches ActivityNotFoundException.
     */
    final void shareMusic(int sendScene) {
        MusicInfo musicInfo = resourceType == MUSIC ? ((MusicInfo) resourceObject) : ((Program) resourceObject)
                .getMainSong();
        YXMusicMessageData musicMessageData = new YXMusicMessageData();
        musicMessageData.musicUrl = shareUrl;
        musicMessageData.musicDataUrl = ResourceHelper.getMusicDataUrl(musicInfo.getId());
        YXMessage yxMessage = new YXMessage();
        yxMessage.messageData = musicMessageData;
        yxMessage.title = titlePrefix + shareTitle;
        yxMessage.description = descriptionPrefix + shareSubtitle;
        if (!TextUtils.isEmpty(presetContent)) {
            yxMessage.comment = presetContent;
        }
        attachThumbnailFromView(yxMessage, false);
        SendMessageToYX.Req req = new SendMessageToYX.Req();
        req.transaction = "music" + System.currentTimeMillis();
        req.message = yxMessage;
        req.scene = sendScene == 2 ? 1 : 0;
        try {
            yxApi.sendRequest(req);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(YXEntryActivity.this, R.string.cannotopenbrowser);
        }
    }

    /**
     * An empty or null link falls back to the same fixed URL that invites use. Title and summary
     * go in as given, even when null.
     */
    private void shareWebPageUrl(String link, String title, String summary) {
        YXWebPageMessageData yxWebPageMessageData = new YXWebPageMessageData();
        link = TextUtils.isEmpty(link) ? "http://music.example" : link;
        yxWebPageMessageData.webPageUrl = link;
        YXMessage yxMessage = new YXMessage(yxWebPageMessageData);
        yxMessage.title = title;
        yxMessage.description = summary;
        attachThumbnailFromView(yxMessage, false);
        SendMessageToYX.Req req = new SendMessageToYX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = yxMessage;
        req.scene = sendScene == 2 ? 1 : 0;
        yxApi.sendRequest(req);
    }

    /**
     * Invite clicks log nothing. Share clicks log an action code and a scene-specific event
     * carrying the type tag and id. Common shares log only for the taste-test and common-share
     * codes; other types, including FROM_EMBED_BROWSER, log nothing.
     */
    final void logShareClick(int sendScene) {
        if (!ACTION_INVITE.equals(action)) {
            if (ACTION_SHARE.equals(action)) {
                if (sendScene == 1) {
                    StatUtils.logAction("l162");
                    StatUtils.logEvent("toyxsession", getString(R.string.json_type_id, resourceTypeTag, resourceId));
                } else if (sendScene == 2) {
                    StatUtils.logAction("l163");
                    StatUtils.logEvent("toyxtimeline", getString(R.string.json_type_id, resourceTypeTag, resourceId));
                }
            } else if (ACTION_COMMON_SHARE.equals(action)) {
                String activityName = null;
                if (resourceType == FROM_TASTE_TEST) {
                    activityName = "taste";
                } else if (resourceType == FROM_COMMON_SHARE) {
                    activityName = "upgrade";
                }
                if (!TextUtils.isEmpty(activityName)) {
                    StatUtils.logEvent(sendScene == 1 ? "toyxsession" : "toyxtimeline",
                            NeteaseMusicApplication.getInstance().getString(R.string.json_type, activityName));
                }
            }
        }
    }

    /**
     * Only a common share started with FROM_EMBED_BROWSER reopens the browser and closes this
     * screen. Every other type stays open after the result.
     */
    final void openEmbedBrowser() {
        if (resourceType == FROM_EMBED_BROWSER) {
            EmbedBrowserActivity.launch(this);
            finish();
        }
    }

    /**
     * Does nothing for a null object. content becomes presetContent, which only music messages
     * use.
     */
    public static void startShare(Context context, Serializable obj, int type, String content) {
        if (obj != null) {
            Intent intent = new Intent(context, YXEntryActivity.class);
            intent.setAction(ACTION_SHARE);
            intent.putExtra("resouce_object", obj);
            intent.putExtra("resource_type", type);
            intent.putExtra("preset_content", content);
            context.startActivity(intent);
        }
    }

    /**
     * Passes the bitmap through the static field, not the intent, and starts nothing for a null
     * bitmap. The lyric layout and sender are used only when type is LYRICIMG.
     */
    public static void startLyricShare(Context context, Bitmap bitmap, int type) {
        if (bitmap != null) {
            Intent intent = new Intent(context, YXEntryActivity.class);
            intent.setAction(ACTION_SHARE);
            intent.putExtra("resource_type", type);
            lyricBitmap = bitmap;
            context.startActivity(intent);
        }
    }

    /**
     * Starts invite mode, which needs no extras.
     */
    public static void startInvite(Context context) {
        Intent intent = new Intent(context, YXEntryActivity.class);
        intent.setAction(ACTION_INVITE);
        context.startActivity(intent);
    }

    /**
     * type decides the success logging and whether the embedded browser is reopened after a
     * result. The other arguments are shown and sent as given.
     */
    public static void startCommonShare(Context context, String content, String imageurl, String title, String url,
                                        int type) {
        Intent intent = new Intent(context, YXEntryActivity.class);
        intent.setAction(ACTION_COMMON_SHARE);
        intent.putExtra("resource_type", type);
        intent.putExtra("common_share_content", content);
        intent.putExtra("common_share_imgurl", imageurl);
        intent.putExtra("common_share_title", title);
        intent.putExtra("common_share_url", url);
        context.startActivity(intent);
    }
}
