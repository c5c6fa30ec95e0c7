/*
 * Shows one feedback thread as a chat screen: the original feedback's details, any attached images
 * as the first list rows, then replies drawn as incoming or outgoing bubbles, with an editor for
 * posting new replies. Pulling the list header calls loadMore, then queryReplies, and the page
 * arrives in queryListener, which merges it into replyInfos and copies that into displayedReplies
 * for ReplyAdapter. A send adds a SENDING placeholder keyed by its timestamp, and the send
 * callback later marks it SUCESS or FAIL. Hide and replied-report requests go through
 * HttpRequestManager and come back in onResult, which tells them apart by URL. Each image's state
 * lives in ImageInfo.index: 1 while downloading, 2 once a local file exists, 3 after a failed
 * download; any other value shows the default placeholder.
 */
package com.lenovo.feedback.feedback.im;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.feedback.helper.DialogHelper;
import com.lenovo.feedback.feedback.BugTypeManager;
import com.lenovo.feedback.feedback.FeedbackInfoUtils;
import com.lenovo.feedback.http.HttpRequestManager;
import com.lenovo.feedback.http.HttpResultListener;
import com.lenovo.feedback.packet.FeedbackDetail;
import com.lenovo.feedback.packet.FeedbackInfo;
import com.lenovo.feedback.net.packet.ImageDownloadTask;
import com.lenovo.feedback.packet.ImageInfo;
import com.lenovo.feedback.packet.QueryReplyTask;
import com.lenovo.feedback.packet.Result;
import com.lenovo.feedback.packet.SendMessageTask;
import com.lenovo.feedback.packet.TopicInfo;
import com.lenovo.feedback.packet.TopicInfo.SendStatus;
import com.lenovo.feedback.setting.SettingManager;
import com.lenovo.feedback.util.BitmapUtil;
import com.lenovo.feedback.util.FileUtil;
import com.lenovo.feedback.util.InputUtil;
import com.lenovo.feedback.util.Logger;
import com.lenovo.feedback.util.NetworkUtils;
import com.lenovo.feedback.util.TimeFormatter;
import com.lenovo.feedback.util.ToastUtils;
import com.lenovo.feedback.util.cache.BitmapCache;
import com.lenovo.feedback.widget.ImageDialog;
import com.lenovo.music.R;
import com.lenovo.pulltorefresh.PullToRefreshView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Reply rows are kept in replyInfos, and displayedReplies is the copy the adapter reads. Image
 * rows sit ahead of them and are counted by headerCount.
 */
public class FbIMFragment extends Fragment implements HttpResultListener {
    private SettingManager settings;

    protected FeedbackDetail feedbackDetail;

    private FeedbackInfo feedbackInfo;

    private Context context;

    protected BugTypeManager feedbackController;

    private View infoView;

    private String orientation;

    private TextView contentText;

    private TextView appNameText;

    private TextView timeText;

    private TextView versionText;

    private PullToRefreshView pullRefreshView;

    private ListView replyList;

    private ReplyAdapter adapter;

    /**
     * Master reply list. Each reply of a server page is inserted at index 0, so a page [a, b, c]
     * ends up as c, b, a ahead of the existing entries, while local sends are appended at the end.
     */
    private ArrayList<TopicInfo> replyInfos = new ArrayList<TopicInfo>();

    /**
     * Timestamps of replies sent from this screen. A query drops one replyInfos entry per recorded
     * time whose serverTime matches, then clears the whole list.
     */
    private ArrayList<Long> sentTimes = new ArrayList<Long>();

    private Bitmap defaultImage;

    private Bitmap failImage;

    private HttpRequestManager httpHelper;

    private View rootView;

    private EditText editText;

    private ImageView sendButton;

    private int layoutRes;

    private int maxImageWidth;

    private int maxImageHeight;

    private int selectedPosition;

    private TopicInfo selectedReply;

    /**
     * Stays null until a page with replies arrives; it is then the topicId of replyInfos' first
     * entry and is passed to queryReplies as the cursor for the next page.
     */
    private String lastReplyId = null;

    private String currentUserId;

    /**
     * Number of image rows shown above the replies; it stays 0 until a successful query finds
     * images on the feedback.
     */
    private int headerCount;

    private BitmapCache imageLoader = new BitmapCache();

    String draft = "";

    /**
     * Rebuilt only by refreshList, except for the single removals made on resend and on hide.
     */
    private ArrayList<TopicInfo> displayedReplies = new ArrayList<TopicInfo>();

    /**
     * Receives each page of replies; on a null packet or a nonzero code it only shows a
     * load-failure toast.
     */
    private QueryReplyTask.QueryReplyListener queryListener = new QueryReplyTask.QueryReplyListener() {
        @Override
        public void onResult(QueryReplyTask.ReplyListResult packet) {
            Logger.debug(getClass(), "onQueriedReply");
            // Ended first so the pull header stops spinning whatever the outcome.
            pullRefreshView.onHeaderRefreshComplete();
            if (packet != null && packet.code == 0) {
                // In the vertical layout infoView is a list header that stays GONE until the first
                // successful load.
                if ("vertical".equals(orientation)) {
                    infoView.setVisibility(View.VISIBLE);
                }
                // hasMore 0 turns off pulling, so no further page can be requested.
                if (packet.hasMore == 0) {
                    pullRefreshView.setPullRefreshEnabled(false);
                }
                // 有图片要展示
                if (feedbackInfo.images != null && feedbackInfo.images.size() > 0) {
                    // Set before notifyDataSetChanged so the adapter counts the image rows; with 2
                    // images, getCount grows by 2.
                    headerCount = feedbackInfo.images == null ? 0 : feedbackInfo.images.size();
                    adapter.notifyDataSetChanged();
                    String imageDir = FileUtil.getImageDir();
                    if (!TextUtils.isEmpty(imageDir)) {
                        // Downloads start on their own only over Wi-Fi. Otherwise an image with no
                        // local file keeps its index and shows the default image until it is
                        // tapped.
                        boolean isWifi = NetworkUtils.isNetworkAvailable(context) && NetworkUtils.isWifiConnected(context) ? true : false;
                        int imageIndex = 1;
                        for (ImageInfo info : feedbackInfo.images) {
                            // Paths are numbered from 1 per feedback, e.g. topicId t9 with two
                            // images gives imageDir/t9_1.jpg and imageDir/t9_2.jpg. An existing
                            // file is marked 2 and is not downloaded again.
                            info.path = imageDir + "/" + feedbackInfo.topicId + "_" + imageIndex + ".jpg";
                            if (new File(info.path).exists()) {
                                info.index = 2;
                            } else if (isWifi) {
                                info.index = 1;
                                feedbackController.downloadImage(info.url, info.path, imageLoadListener);
                            }
                            imageIndex++;
                        }
                    }
                }
                if (packet.replies != null && !packet.replies.isEmpty()) {
                    // A null cursor means this is the first page with replies, so the header
                    // switches to its load-more wording.
                    if (lastReplyId == null) {
                        setHeaderTexts(false);
                    }
                    Iterator<TopicInfo> it = packet.replies.iterator();
                    while (it.hasNext()) {
                        TopicInfo reply = it.next();
                        replyInfos.add(0, reply);
                    }
                    // 去掉本地发送且已由服务器返回的回复
                    Iterator<TopicInfo> it2 = replyInfos.iterator();
                    while (it2.hasNext()) {
                        TopicInfo reply = it2.next();
                        if (sentTimes.contains(reply.serverTime)) {
                            it2.remove();
                            sentTimes.remove(Long.valueOf(reply.serverTime));
                        }
                    }
                    // Flag 0 refreshes the list without scrolling.
                    refreshList(0);
                    sentTimes.clear();
                    lastReplyId = replyInfos.get(0).topicId;
                } else {
                    // An empty page with nothing more to load gets a toast. An empty page with
                    // hasMore set ends quietly.
                    if (packet.hasMore == 0) {
                        ToastUtils.showToast(context, R.string.fb_no_reply);
                    }
                }
                // new Handler() binds to the calling thread's looper, so the switch to
                // always-scroll transcript mode runs as a queued message after this callback
                // returns.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        replyList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    }
                };
                handler.sendEmptyMessage(0);
            } else {
                Toast.makeText(context, R.string.fb_load_fail, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Instance method that builds a new fragment. onCreate reads back the "feedback" and
     * "orientation" keys, so a fragment created without these arguments fails there.
     */
    public FbIMFragment newInstance(FeedbackInfo info, String orientation) {
        FbIMFragment fragment = new FbIMFragment();
        Bundle args = new Bundle();
        args.putSerializable("feedback", info);
        args.putString("orientation", orientation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        httpHelper = HttpRequestManager.getInstance();
        settings = SettingManager.getInstance(context);
        feedbackController = BugTypeManager.getInstance(context);
        // Image decode bounds are half the screen; a 1080x1920 display gives 540x960, which
        // imageDecoder passes to BitmapUtil.decodeSampled.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        maxImageWidth = dm.widthPixels * 1 / 2;
        maxImageHeight = dm.heightPixels * 1 / 2;
        currentUserId = settings.getUserId();
        feedbackInfo = (FeedbackInfo) getArguments().getSerializable("feedback");
        orientation = getArguments().getString("orientation");
        // Any value other than "vertical", including null, selects the landscape layout.
        if ("vertical".equals(orientation)) {
            layoutRes = R.layout.fb_im_fragment;
        } else {
            layoutRes = R.layout.fb_im_fragment_land;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container no view is built, so initViews, setListeners and bindData are skipped.
        if (container == null) {
            return null;
        }
        Logger.debug(getClass(), "进入我的反馈IM界面FbIMFragment  onCreateView");
        rootView = inflater.inflate(layoutRes, container, false);
        // Inflated without a parent; it becomes a list header only in the vertical layout.
        infoView = inflater.inflate(R.layout.fb_im_info, null);
        infoView.setVisibility(View.GONE);
        initViews();
        setListeners();
        bindData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        imageLoader.clear();
        BitmapUtil.recycle(failImage);
        BitmapUtil.recycle(defaultImage);
        feedbackController.unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        editText = (EditText) rootView.findViewById(R.id.editor);
        sendButton = (ImageView) rootView.findViewById(R.id.btn_send);
        pullRefreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_refresh);
        replyList = (ListView) rootView.findViewById(R.id.reply_list);
        // In landscape the info fields live in the root layout itself rather than in the list
        // header.
        if ("vertical".equals(orientation)) {
            initInfoViews(infoView);
        } else {
            initInfoViews(rootView);
        }
    }

    private void initInfoViews(View rootView) {
        contentText = (TextView) rootView.findViewById(R.id.feedback_content);
        appNameText = (TextView) rootView.findViewById(R.id.feedback_appname);
        timeText = (TextView) rootView.findViewById(R.id.feedback_time);
        versionText = (TextView) rootView.findViewById(R.id.feedback_version);
    }

    private void setListeners() {
        editText.addTextChangedListener(textWatcher);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                InputUtil.hideSoftInput(context, v);
                // The trimmed text is used only to reject blank input; onConfirm sends the
                // editor's untrimmed text.
                final String text = editText.getEditableText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    // The send happens only in onConfirm; on cancel the editor keeps its text.
                    new DialogHelper(context).confirmIfCmcc("isNoWarnFlowMyfeedbackIm",
                            new DialogHelper.ChoiceListener() {
                                @Override
                                public void onConfirm() {
                                    if (!NetworkUtils.isNetworkAvailable(context)) {
                                        ToastUtils.showNetworkClosedToast(context);
                                    } else {
                                        sendReply(editText.getEditableText().toString());
                                        editText.setText("");
                                        // Disabled until the text watcher sees non-blank input
                                        // again.
                                        sendButton.setEnabled(false);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                } else {
                    editText.requestFocus();
                    editText.setError(context.getString(R.string.fb_input_reply));
                }
            }
        });
        // Only the header pull is used, and it loads older pages; the footer is turned off and
        // removed.
        pullRefreshView.setPullLoadEnabled(false);
        pullRefreshView.removeFooterView();
        pullRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(final PullToRefreshView view) {
                loadMore();
            }
        });
    }

    private void bindData() {
        // The send button starts disabled until textWatcher sees non-blank text.
        sendButton.setEnabled(false);
        feedbackDetail = FeedbackInfoUtils.buildShowInfo(context, feedbackInfo);
        contentText.setText(feedbackDetail.content);
        appNameText.setText(feedbackDetail.appName);
        timeText.setText(feedbackDetail.time);
        versionText.setText(feedbackDetail.versionName);
        adapter = new ReplyAdapter();
        if ("vertical".equals(orientation)) {
            // Added before setAdapter, which older ListView versions require for header views.
            replyList.addHeaderView(infoView);
        }
        replyList.setAdapter(adapter);
        // On confirm the header texts switch and, with a network, the pull view is put into its
        // refreshing state; on cancel any refresh is ended.
        new DialogHelper(context).confirmIfCmcc("isNoWarnFlowMyfeedbackIm", new DialogHelper.ChoiceListener() {
            @Override
            public void onConfirm() {
                setHeaderTexts(false);
                if (NetworkUtils.isNetworkAvailable(context)) {
                    pullRefreshView.headerRefreshing();
                }
            }

            @Override
            public void onCancel() {
                pullRefreshView.onHeaderRefreshComplete();
            }
        });
    }

    /**
     * Adds a SENDING placeholder at the end of replyInfos before the request goes out. Its
     * System.currentTimeMillis value is the key that links the placeholder, sentTimes and the send
     * callback.
     */
    private void sendReply(String editText) {
        Logger.debug(getClass(), "onClickSendBtn");
        final TopicInfo info = new TopicInfo();
        info.body = editText;
        info.name = settings.getUserName();
        info.loginId = settings.getUserId();
        info.serverTime = System.currentTimeMillis();
        info.status = SendStatus.SENDING;
        replyInfos.add(info);
        sentTimes.add(info.serverTime);
        refreshList(1);
        SendMessageTask.SendPacket packet = new SendMessageTask.SendPacket();
        packet.productId = feedbackInfo.topicId;
        packet.contact = settings.getContact();
        packet.content = settings.getAccount();
        packet.loginId = info.body;
        packet.timestamp = info.serverTime;
        packet.topicId = info.loginId;
        packet.title = info.name;
        // On success every replyInfos entry with the same serverTime is replaced by the captured
        // info, gets the server's message as topicId, and triggers notifyReplied and
        // reportReplied. On failure the matches are only marked FAIL. If a query has already
        // removed the placeholder, nothing matches.
        feedbackController.sendReply(packet, new SendMessageTask.SendListener() {
            TopicInfo sendingInfo = info;

            long sentTime = sendingInfo.serverTime;

            @Override
            public void onResult(final Result packet) {
                Logger.debug(getClass(), "onRepliedFeedback");
                if (packet != null && packet.code == 0) {
                    sendingInfo.status = SendStatus.SUCESS;
                    for (int i = 0; i < replyInfos.size(); i++) {
                        TopicInfo bean = replyInfos.get(i);
                        if (sentTime == bean.serverTime) {
                            replyInfos.set(i, sendingInfo);
                            feedbackController.notifyReplied();
                            replyInfos.get(i).topicId = packet.message;
                            reportReplied(feedbackInfo.topicId, packet.message);
                        }
                    }
                } else {
                    sendingInfo.status = SendStatus.FAIL;
                    for (int i = 0; i < replyInfos.size(); i++) {
                        TopicInfo bean = replyInfos.get(i);
                        if (sentTime == bean.serverTime) {
                            replyInfos.set(i, sendingInfo);
                        }
                    }
                }
                // Refreshes and scrolls down for both success and failure, so the row's status is
                // redrawn.
                refreshList(1);
            }
        });
    }

    /**
     * Without a network the refresh is ended right away so the header does not keep spinning.
     */
    private void loadMore() {
        Logger.debug(getClass(), "onLoadMoreData");
        if (NetworkUtils.isNetworkAvailable(context)) {
            queryReplies(lastReplyId);
        } else {
            ToastUtils.showNetworkClosedToast(context);
            pullRefreshView.onHeaderRefreshComplete();
        }
    }

    private class ReplyAdapter extends BaseAdapter {
        private final int TYPE_INCOMING = 0;

        private final int TYPE_OUTGOING = 1;

        private final int TYPE_IMAGE = 2;

        @Override
        public int getCount() {
            // Image rows come first, e.g. 2 images and 3 replies give 5 rows.
            return headerCount > 0 ? displayedReplies.size() + headerCount : displayedReplies.size();
        }

        @Override
        public Object getItem(int position) {
            // For an image row this returns the whole images list rather than one image, and
            // getView indexes it by position. With headerCount 2, position 3 maps to
            // displayedReplies.get(1).
            return headerCount > 0 && position < headerCount ? feedbackInfo.images : headerCount > 0 ? displayedReplies
                    .get(position - headerCount) : displayedReplies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            int type;
            if (headerCount > 0 && position < headerCount) {
                type = TYPE_IMAGE;
            } else {
                TopicInfo item = (TopicInfo) getItem(position);
                // Rows whose loginId equals the current user's id use the outgoing layout. loginId
                // must be non-null for every reply row.
                type = item.loginId.equals(currentUserId) ? TYPE_OUTGOING : TYPE_INCOMING;
            }
            return type;
        }

        @Override
        public int getViewTypeCount() {
            // Three types (image, incoming, outgoing) so the ListView only recycles a view into a
            // row of the same layout.
            return 3;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            Object item = getItem(position);
            int type = getItemViewType(position);
            // A recycled view always holds the holder for the same type, because getViewTypeCount
            // and getItemViewType keep the types apart.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                if (type == TYPE_IMAGE) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.fb_item_image, null);
                    viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                    viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
                    viewHolder.timeText = (TextView) convertView.findViewById(R.id.nametime);
                } else if (type == TYPE_OUTGOING) {
                    convertView = LinearLayout.inflate(context, R.layout.fb_item_outgoing, null);
                    viewHolder.timeText = (TextView) convertView.findViewById(R.id.nametime);
                    viewHolder.outgoingImage = (ImageView) convertView.findViewById(R.id.out_img_view);
                    viewHolder.contentText = (TextView) convertView.findViewById(R.id.outgoing);
                } else {
                    convertView = LinearLayout.inflate(context, R.layout.fb_item_incoming, null);
                    viewHolder.timeText = (TextView) convertView.findViewById(R.id.nametime);
                    viewHolder.contentText = (TextView) convertView.findViewById(R.id.incoming);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (type == TYPE_IMAGE) {
                @SuppressWarnings("unchecked")
                final ArrayList<ImageInfo> imageInfoList = (ArrayList<ImageInfo>) item;
                // position is below headerCount here, and headerCount equals the images list size,
                // so the index stays in range.
                final ImageInfo imageInfo = imageInfoList.get(position);
                if (imageInfo != null) {
                    viewHolder.image.setImageBitmap(loadImage(imageInfo));
                    // 判断加载图片的状态,改变进度圈显示
                    if (1 == imageInfo.index) {
                        viewHolder.progress.setVisibility(View.VISIBLE);
                    } else {
                        if (null != viewHolder.progress) {
                            viewHolder.progress.setVisibility(View.GONE);
                        }
                    }
                    viewHolder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onImageClick(imageInfo);
                        }
                    });
                } else {
                    // 初始化
                    if (failImage == null) {
                        failImage = BitmapFactory.decodeResource(getResources(), R.drawable.fb_download_fail);
                    }
                    viewHolder.image.setImageBitmap(failImage);
                    viewHolder.progress.setVisibility(View.GONE);
                }
                // Image rows show the time of the original feedback.
                viewHolder.timeText.setText(TimeFormatter.format(feedbackInfo.serverTime));
            } else if (type == TYPE_OUTGOING) {
                TopicInfo replyInfo = (TopicInfo) item;
                // A failed send shows the outgoing image and hides the time.
                if (SendStatus.FAIL == replyInfo.status) {
                    bindLongClick(position, convertView, replyInfo, SendStatus.FAIL);
                    viewHolder.outgoingImage.setVisibility(View.VISIBLE);
                    viewHolder.timeText.setVisibility(View.GONE);
                } else if (SendStatus.SENDING == replyInfo.status) {
                    bindLongClick(position, convertView, replyInfo, SendStatus.SENDING);
                    viewHolder.timeText.setVisibility(View.VISIBLE);
                    // Fragment.getString throws IllegalStateException when the fragment is no
                    // longer attached, for example when a late send callback redraws the row.
                    try{
                    viewHolder.timeText.setText(getString(R.string.fb_sending));
                    }catch(IllegalStateException e){
                        e.printStackTrace();
                    }
                    viewHolder.outgoingImage.setVisibility(View.GONE);
                } else {
                    bindLongClick(position, convertView, replyInfo, SendStatus.SUCESS);
                    viewHolder.timeText.setVisibility(View.VISIBLE);
                    viewHolder.timeText.setText(TimeFormatter.format(replyInfo.serverTime));
                    viewHolder.outgoingImage.setVisibility(View.GONE);
                }
                viewHolder.contentText.setText(replyInfo.body);
            } else {
                TopicInfo replyInfo = (TopicInfo) item;
                viewHolder.timeText.setText(FeedbackInfoUtils.resolveDisplayName(context, replyInfo.name,
                        replyInfo.loginId, replyInfo.loginIdType)
                        + "\n" + TimeFormatter.format(replyInfo.serverTime));
                viewHolder.contentText.setText(replyInfo.body);
            }
            return convertView;
        }

        /**
         * The menu depends on status: SENDING gets none, SUCESS offers only delete, and FAIL
         * offers resend and delete. Returning false leaves the long click unconsumed.
         */
        private void bindLongClick(final int position, View convertView, final TopicInfo replyInfo,
                final SendStatus status) {
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (SendStatus.SENDING != status) {
                        AlertDialog.Builder builder = new DialogHelper(context).newAlertBuilder();
                        builder.setTitle(R.string.fb_option);
                        String[] items;
                        if (SendStatus.SUCESS == status) {
                            items = new String[] { getString(R.string.fb_delete) };
                        } else {
                            items = new String[] { getString(R.string.fb_resend), getString(R.string.fb_delete) };
                        }
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                new DialogHelper(context).confirmIfCmcc("isNoWarnFlowIMLong",
                                        new DialogHelper.ChoiceListener() {
                                            @Override
                                            public void onConfirm() {
                                                // Item 0 is resend for FAIL, and delete for SUCESS.
                                                // A resend drops the old entry and its time, then
                                                // sendReply adds a fresh placeholder with a new
                                                // timestamp.
                                                if (which == 0 && SendStatus.SUCESS != status) {
                                                    replyInfos.remove(replyInfo);
                                                    sentTimes.remove(Long.valueOf(replyInfo.serverTime));
                                                    displayedReplies.remove(replyInfo);
                                                    sendReply(replyInfo.body);
                                                } else if (SendStatus.FAIL == status) {
                                                    // Deleting a failed send is local only, since the
                                                    // server never stored it.
                                                    replyInfos.remove(replyInfo);
                                                    sentTimes.remove(Long.valueOf(replyInfo.serverTime));
                                                    refreshList(0);
                                                } else {
                                                    // Deleting a sent reply first asks the server to
                                                    // hide it.
                                                    hideReply(replyInfo.topicId);
                                                    // Kept for onResult, which removes this reply once
                                                    // the hide request succeeds. Position 4 with 2 image
                                                    // rows gives index 2.
                                                    selectedReply = replyInfo;
                                                    selectedPosition = position - headerCount;
                                                }
                                            }

                                            @Override
                                            public void onCancel() {
                                            }
                                        });
                            }
                        });
                        builder.show();
                    }
                    return false;
                }
            });
        }

        private class ViewHolder {
            TextView contentText;

            TextView timeText;

            ImageView outgoingImage;

            ImageView image;

            ProgressBar progress;
        }

    }

    /**
     * Picks the bitmap from index: 2 decodes the local file through the cache; 3 uses the failure
     * image; any other value uses the default image. Both placeholders are decoded once and
     * shared.
     */
    private Bitmap loadImage(final ImageInfo info) {
        Bitmap item = null;
        if (info.index == 2) {
            item = imageLoader.get(info.path, imageDecoder);
        } else {
            if (info.index == 3) {
                if (failImage == null) {
                    failImage = BitmapFactory.decodeResource(getResources(), R.drawable.fb_download_fail);
                }
                item = failImage;
            } else {
                if (defaultImage == null) {
                    defaultImage = BitmapFactory.decodeResource(getResources(), R.drawable.fb_def_image);
                }
                item = defaultImage;
            }
        }
        return item;
    }

    /**
     * Receives the key passed to imageLoader.get, which is the image's local file path. A null or
     * 1-pixel result is replaced by the shared failure image.
     */
    private BitmapCache.BitmapDecoder imageDecoder = new BitmapCache.BitmapDecoder() {
        @Override
        public Bitmap decodeBitmap(String url) {
            Bitmap image = BitmapUtil.decodeSampled(url, maxImageWidth, maxImageHeight);
            if (image == null || image.getWidth() <= 1 || image.getHeight() <= 1) {
                if (failImage == null) {
                    failImage = BitmapFactory.decodeResource(getResources(), R.drawable.fb_download_fail);
                }
                image = failImage;
            }
            return image;
        }
    };

    /**
     * true restores the pull view's default texts, and false sets the load-more wording; every
     * call here passes false.
     */
    private void setHeaderTexts(boolean isInit) {
        if (isInit) {
            pullRefreshView.setDefaultHeaderTexts();
        } else {
            pullRefreshView.setHeaderTexts(context.getString(R.string.fb_pull_load),
                    context.getString(R.string.fb_release_load), context.getString(R.string.fb_loading), null);
        }
    }

    /**
     * Rebuilds displayedReplies as a full copy of replyInfos. Flag 1 also asks the list to scroll
     * down and is used after sends; flag 0 only notifies the adapter.
     */
    private void refreshList(int flag) {
        displayedReplies.clear();
        ArrayList<TopicInfo> infos = replyInfos;
        if (infos != null && !infos.isEmpty()) {
            displayedReplies.addAll(infos);
        }
        if (flag == 1) {
            adapter.notifyDataSetChanged();
            replyList.smoothScrollToPosition(replyList.getBottom());
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the first image with the given URL, marks it 2 on success or 3 on failure, and redraws
     * the list.
     */
    private ImageDownloadTask.ImageCallback imageLoadListener = new ImageDownloadTask.ImageCallback() {
        @Override
        public void onComplete(final boolean isSuccess, final String url) {
            for (ImageInfo info : feedbackInfo.images) {
                if (info.url.equals(url)) {
                    if (isSuccess) {
                        info.index = 2;
                    } else {
                        info.index = 3;
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    /**
     * Enables sending only for non-blank text and warns once at 140 characters. Typing the 140th
     * character shows the toast, the 141st does not, and dropping back to 139 re-arms it.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        private boolean isWarned = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = editText.getText().toString().trim().length();
            if (length > 0) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }
            if (editText.length() >= 140 && !isWarned) {
                isWarned = true;
                Toast.makeText(context, R.string.fb_error_rp_texttolong, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (editText.length() < 140) {
                isWarned = false;
            }
        }
    };

    /**
     * Taps are ignored while a download runs. A local file opens in ImageDialog, and a default or
     * failed image starts a download after confirmation.
     */
    public void onImageClick(final ImageInfo info) {
        Logger.debug(getClass(), "onClickImage");
        if (info.index != 1) {
            if (info.index == 2) {
                ImageDialog imageDialog = new ImageDialog(getActivity(), info.path);
                imageDialog.show();
            } else {
                new DialogHelper(context).confirmIfCmcc("isNoWarnFlowMyfeedback", new DialogHelper.ChoiceListener() {
                    @Override
                    public void onConfirm() {
                        // Set before the download starts so the row shows its spinner at once.
                        info.index = 1;
                        adapter.notifyDataSetChanged();
                        feedbackController.downloadImage(info.url, info.path, imageLoadListener);
                    }

                    @Override
                    public void onCancel() {
                        // do nothing
                    }
                });
            }
        }
    }

    /**
     * Tells the server a reply was posted on this feedback; the response reaches onResult and is
     * only logged.
     */
    private void reportReplied(String feedbackId, String replyId) {
        String url = "http://feedback-server.example/feedbackWeb/replied";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("messageId", feedbackId));
        params.add(new BasicNameValuePair("replyId", replyId));
        httpHelper.postAsync(params, url, this);
    }

    /**
     * The cursor is carried in the packet's loginId field; it is null for the first page.
     */
    private void queryReplies(String replyId) {
        QueryReplyTask.QueryReplyPacket packet = new QueryReplyTask.QueryReplyPacket();
        packet.topicId = feedbackInfo.topicId;
        packet.loginId = replyId;
        feedbackController.queryReplies(packet, queryListener);
    }

    /**
     * The response is matched in onResult by this URL, which then removes selectedReply locally.
     */
    private void hideReply(final String messageId) {
        String url = "http://feedback-server.example/feedbackWeb/hide";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("messageID", messageId));
        params.add(new BasicNameValuePair("type", "hide"));
        httpHelper.postAsync(params, url, this);
    }

    @Override
    public void onResult(Integer code, String url, String body) {
        if (code.intValue() == -2) {
            Toast.makeText(context, R.string.fb_load_fail, Toast.LENGTH_SHORT).show();
        } else if (code.intValue() == -1) {
            Toast.makeText(context, R.string.fb_load_fail, Toast.LENGTH_SHORT).show();
        } else if (code.intValue() != -3 && code.intValue() == 0) {
            if (url.equalsIgnoreCase("http://feedback-server.example/feedbackWeb/hide")) {
                try {
                    // selectedReply is the reply recorded at the long click. If the removal
                    // fails, the error is logged.
                    TopicInfo info = selectedReply;
                    replyInfos.remove(info);
                    sentTimes.remove(Long.valueOf(info.serverTime));
                    displayedReplies.remove(info);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(getClass(), "mFormReplyInfos.get(mPosition) ", e);
                }
                // Notified even when the removal failed, so the list matches whatever
                // displayedReplies now holds.
                adapter.notifyDataSetChanged();
            } else {
                Logger.debug(getClass(), "NewReply Notify Success");
            }
        }
    }
}
