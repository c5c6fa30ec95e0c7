/*
 * Runs the feedback form screen: a text box with a 140-character counter and warning, a grid of up
 * to five attached images plus an add slot, an optional captured log, one extra picked file, and a
 * live estimate of the upload size. onCreate reads the launch extras, fills in app and device
 * details, wires the views and listeners, loads the placeholder bitmaps and then reuses or starts
 * a log capture. A submit runs from onSubmitClick through a storage check, a confirm dialog and a
 * contact-info prompt to submitPacket, which fills the one shared SubmitPacket and hands it to
 * BugTypeManager. submitListener then shows the outcome and either resets the form or closes the
 * screen. Results from the image picker, the image editor, the file browser and the settings
 * screen feed images, files and a resumed submit back into the same fields.
 */
package com.lenovo.feedback.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.RPSFeedback.sdk.api.RPSFeedback;
import com.lenovo.RPSFeedback.sdk.config.local.LocalConfigManager;
import com.lenovo.RPSFeedback.sdk.task.TaskManager;
import com.lenovo.feedback.BaseActivity;
import com.lenovo.feedback.ThemeConfig;
import com.lenovo.feedback.app.ActivityStack;
import com.lenovo.feedback.config.FeedbackFlags;
import com.lenovo.feedback.editimage.ImageEditActivity;
import com.lenovo.feedback.feedback.query.PacketBundler;
import com.lenovo.feedback.helper.DialogHelper;
import com.lenovo.feedback.helper.InternalVersionReader;
import com.lenovo.feedback.log.LogCacheManager;
import com.lenovo.feedback.model.ModuleBean;
import com.lenovo.feedback.packet.Result;
import com.lenovo.feedback.packet.SubmitFeedbackTask.CommitListener;
import com.lenovo.feedback.packet.SubmitFeedbackTask.SubmitPacket;
import com.lenovo.feedback.setting.SettingManager;
import com.lenovo.feedback.setting.SettingsActivity;
import com.lenovo.feedback.util.BitmapUtil;
import com.lenovo.feedback.util.ImagePicker;
import com.lenovo.feedback.util.DeviceInfo;
import com.lenovo.feedback.util.FileUtil;
import com.lenovo.feedback.util.InputUtil;
import com.lenovo.feedback.util.LogcatCollector;
import com.lenovo.feedback.util.Logger;
import com.lenovo.feedback.util.NetworkUtils;
import com.lenovo.feedback.util.ToastUtils;
import com.lenovo.feedback.widget.ImageDialog;
import com.lenovo.feedback.widget.ListenMenuEditText;
import com.lenovo.feedback.widget.UnscrollGridView;
import com.lenovo.lenovoabout.update.base.DeviceProperties;
import com.lenovo.music.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps all form state in fields that the lifecycle callbacks, listeners, dialogs and the log
 * handler below all read and change, so the order of the setup calls in onCreate matters.
 */
public class FeedbackActivity extends BaseActivity {
    private final String tag = FeedbackActivity.class.getSimpleName();

    /**
     * Placeholder bitmaps and their decoded sizes; the add-slot size sets the decode target for
     * thumbnails in addImageAt, and the delete-icon size sets the thumbnail padding in
     * PhotoAdapter.
     */
    private Bitmap addPicBitmap;
    private Bitmap delBitmap;
    private int addPicWidth;
    private int addPicHeight;
    private int delWidth;
    private int delHeight;

    private final int maxPhotoCount = 10;
    /**
     * Most images a user can attach. addImageAt drops the trailing add slot once the list reaches
     * this count plus one entries, so the grid then shows five images and no add slot.
     */
    private final int maxPhotoSelected = 5;
    /**
     * Drives the remaining-character counter and the too-long toasts; nothing in this class stops
     * the text from growing past it.
     */
    private final int maxTextLength = 140;
    private ListenMenuEditText contentEdit;
    private TextView dataUsageView;
    private TextView textCountView;
    private Bitmap tempBitmap;
    /**
     * Recomputed from scratch by every updateDataUsage call, in bytes: text plus attached images
     * plus any log and picked file.
     */
    private long totalSize = 0;
    private UnscrollGridView photoGrid;
    private Button submitButton;
    private Button fileSubmitBtn;
    /**
     * logReady turns true once a log file exists to send, either a cached one or a finished
     * capture reported through ActivityHandler. hasLogCache is true when LogCacheManager already
     * held a log path when initLogPath ran.
     */
    private boolean logReady = false;
    private boolean hasLogCache = false;
    private PhotoAdapter photoAdapter;
    /**
     * Grid model: image entries (type 1) followed by one add-slot entry (type 0) while fewer than
     * five images are attached. PhotoAdapter reads this list directly, so every change needs
     * notifyDataSetChanged to redraw and refresh the size.
     */
    private ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();
    private String logPath;
    /**
     * Set by prepareData when the entry extra is "about"; it shows the back button, the extra menu
     * and the my-feedback links.
     */
    public boolean isAboutMode = false;
    private final int photoLimit = 10;
    private ModuleEntry bugType;

    /**
     * One packet reused across attempts: onSubmitClick fills the attachments, submitPacket fills
     * the rest, a return from settings resubmits it, and on success it is bundled into the result.
     */
    private SubmitPacket packet = new SubmitPacket();

    private CheckBox logCheckBox;
    /**
     * File path resolved from the launching intent; initImageBitmaps attaches it as the first
     * image when it resolves to something.
     */
    String sharedFilePath;

    private String pkgName;
    private String appName;
    private int versionCode;
    private String versionName;
    private String updateTime;
    private String versionType;
    private String entry;
    private String bugModuleType;
    private LinearLayout logLayout;
    private ProgressBar logProgress;
    /**
     * Extra file picked through the file browser; counted in the size while the file exists and
     * sent as the crash log path.
     */
    private String bigLogPath;

    BugTypeManager feedbackManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: the theme extra must be stored before configTheme and
        // setContentView; initExtras must run before prepareData, which reads entry, pkgName and
        // the version extras; setListeners creates photoAdapter before setViews calls
        // updateDataUsage; and the add slot is only created by initImageBitmaps, after the views
        // are set.
        ActivityStack.register(this);

        ThemeConfig.theme = getIntent().getStringExtra("theme");
        super.configTheme();

        setContentView(R.layout.fb_activity_feedback);

        super.configActionBar();

        Logger.info(getClass(), "进入意见反馈界面FeedbackActivity");

        updateOrientation();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // submitListener.isCancelled returns this flag, so it must be false before any submit is
        // started.
        submitDone = false;

        feedbackManager = BugTypeManager.getInstance(this);
        initExtras();
        prepareData();
        findViews();
        setListeners();
        setViews();
        initImageBitmaps();

        initLogPath();

        // Launches from the "up" entry turn sync on when it is off and open the settings screen on
        // top of this form.
        if ("up".equals(entry) && !feedbackManager.isSyncEnabled()) {
            feedbackManager.setSyncEnabled(true);
            startActivity(new Intent(this, SettingsActivity.class));
        }


    }

    /**
     * Reads the device type system property, defaulting to "phone"; only the value "tablet", in
     * any letter case, counts as a tablet.
     */
    private boolean isTabletDevice() {
        String deviceType = DeviceProperties.getProperty("ro.lenovo.device", "phone");
        return !TextUtils.isEmpty(deviceType) && deviceType.equalsIgnoreCase("tablet");
    }

    /**
     * Tablets are locked to landscape and every other device to portrait.
     */
    private void updateOrientation() {
        if (isTabletDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void prepareData() {
        super.prepareData();

        // FeedbackFlags fields are static and outlive this activity; onDestroy resets
        // isNotificationCenter, but showAllButtons stays false once set.
        if ("notificationcenter".equals(entry)) {
            FeedbackFlags.isNotificationCenter = true;
            FeedbackFlags.showAllButtons = false;
        } else if ("about".equals(entry)) {
            isAboutMode = true;
        }

        if (TextUtils.isEmpty(pkgName)) {
            pkgName = getPackageName();
        }
        PackageInfo pkg = null;

        try {
            pkg = getPackageManager().getPackageInfo(pkgName, 0);
            if (TextUtils.isEmpty(appName)) {
                appName = getPackageManager().getApplicationLabel(pkg.applicationInfo).toString();
            }
            // -1 is the default initExtras uses when the version_code extra is absent, so only a
            // missing extra is replaced by the package's own code.
            if (versionCode == -1) {
                versionCode = pkg.versionCode;
            }

            if (TextUtils.isEmpty(versionName)) {
                versionName = pkg.versionName;
            }
        } catch (Exception e) {
            Logger.error(getClass(), e.toString());
        }


        // The package reported as on top, not pkgName, is checked here; if it cannot be found
        // isBuiltIn keeps its initial "false".
        sourcePackage = DeviceInfo.getTopPackageName(mContext);
        Logger.info(getClass(), "current packagename(source)：" + sourcePackage);
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(sourcePackage, PackageManager.GET_UNINSTALLED_PACKAGES);
            boolean flag = DeviceInfo.isOriginalSystemApp(packageInfo);
            isBuiltIn = flag + "";
            Logger.info(getClass(), "the app is bulit-in system application:" + isBuiltIn);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.error(getClass(), "cannot find the app PackageInfo", e);
        }
        // An explicit bugModuleType extra wins over the serialized bugType; with neither, typeName
        // stays empty.
        if (!TextUtils.isEmpty(bugModuleType)) {
            typeName = bugModuleType;
        } else if (bugType != null) {

            typeName = bugType.type;
        }

        InternalVersionReader versionReader = new InternalVersionReader();
        internalVersion = versionReader.getInternalVersion();

    }

    @Override
    protected void initExtras() {
        super.initExtras();
        sharedFilePath = ImagePicker.resolveFilePath(getApplicationContext(), getIntent());
        pkgName = getIntent().getStringExtra("pkgname");
        bugType = (ModuleEntry) getIntent().getSerializableExtra("bugType");
        appName = getIntent().getStringExtra("appName");
        versionCode = getIntent().getIntExtra("version_code", -1);
        versionName = getIntent().getStringExtra("version_name");
        updateTime = getIntent().getStringExtra("update_time");
        versionType = getIntent().getStringExtra("version_type");
        entry = getIntent().getStringExtra("entry");
        bugModuleType = getIntent().getStringExtra("bugModuleType");
    }

    @Override
    protected void findViews() {
        super.findViews();

        this.logProgress = (ProgressBar) this.findViewById(R.id.log_progress);
        this.dataUsageView = (TextView) this.findViewById(R.id.data_usage);
        this.textCountView = (TextView) this.findViewById(R.id.text_count);
        this.contentEdit = (ListenMenuEditText) this.findViewById(R.id.lenovo_suggest_edit);
        this.photoGrid = (UnscrollGridView) this.findViewById(R.id.photo_list);
        this.submitButton = (Button) this.findViewById(R.id.lenovo_suggest_btn);
        this.fileSubmitBtn = (Button) this.findViewById(R.id.fileSubmitBtn);
        this.logCheckBox = (CheckBox) this.findViewById(R.id.log_check);
        this.logLayout = (LinearLayout) this.findViewById(R.id.logLyt);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        registerMediaReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");


        // 监听提交按钮
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputUtil.hideSoftInput(mContext, v);
                onSubmitClick();
            }
        });

        this.fileSubmitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openFileBrowser();
            }
        });


        // 监听输入框变化
        this.contentEdit.addTextChangedListener(this.textWatcher);
        this.contentEdit.setOnTextContextMenuItemListener(contextMenuListener);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Caps the editor at one third of the screen height, e.g. 640 px on a 1920 px tall
        // display, so the grid and buttons stay reachable.
        this.contentEdit.setMaxHeight(dm.heightPixels / 3);

        // onCreate runs this before initLogPath, so here hasLogCache still holds its default false
        // and the initial tick is decided by the bug type and the storage state.
        if (this.hasLogCache) {
            this.logCheckBox.setChecked(true);
        } else {
            boolean sdfound = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            // Suggestions, or a device without mounted external storage, start with the log
            // unticked; otherwise it starts ticked.
            if ((bugType != null && bugType.type.equals("suggest")) || !sdfound) {
                this.logCheckBox.setChecked(false);
                this.logProgress.setVisibility(View.GONE);
            } else {
                this.logCheckBox.setChecked(true);
                if (this.logReady) {
                    this.logProgress.setVisibility(View.GONE);
                } else {
                    this.logProgress.setVisibility(View.GONE);
                }
            }
        }

        // The listener is attached only after the initial setChecked calls, so setting the
        // starting state does not trigger a log capture or a size update.
        this.logCheckBox.setOnCheckedChangeListener(checkedListener);

        photoGrid.requestFocus();
        photoAdapter = new PhotoAdapter();
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A click at a position beyond the list throws here and is only logged.
                    PhotoItem item = photoItems.get(position);
                    onPhotoClick(item, position);
                } catch (Exception e) {
                    Logger.error(tag, "onItemClick", e);
                }
            }
        });

        // Any notifyDataSetChanged on the photo list also recomputes the upload size through this
        // observer.
        photoAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateDataUsage();
            }
        });

        initGridViewSelection();

        setupTipText();

    }

    /**
     * Through reflection, finds each method GridView itself declares under the name
     * setSelectionInt and calls it on the grid with position -1. Any exception, such as a missing
     * method or refused access, is printed and ignored. The focus listener repeats the call each
     * time the grid loses focus.
     */
    private void initGridViewSelection() {
        try {
            Class c = Class.forName("android.widget.GridView");
            Method[] flds = c.getDeclaredMethods();
            for (Method f : flds) {
                if ("setSelectionInt".equals(f.getName())) {
                    f.setAccessible(true);
                    f.invoke(photoGrid, -1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        photoGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        Class c = Class.forName("android.widget.GridView");
                        Method[] flds = c.getDeclaredMethods();
                        for (Method f : flds) {
                            if ("setSelectionInt".equals(f.getName())) {
                                f.setAccessible(true);
                                f.invoke(v, -1);
                            }
                        }
                        v.setFocusable(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the tip line under the form with two clickable spans: one opens the system-info
     * dialog, the other, ending at the last character, opens WebTipActivity. The span offsets
     * depend on the locale because the tip string differs per language. For Chinese in CN or TW
     * the first span covers characters 5 to 9 and the second the last 4; everywhere else they
     * cover 15 to 33 and the last 17. For example, a 60-character English tip gets spans 15–33 and
     * 43–60. If a translation is shorter than these offsets, setSpan throws.
     */
    private void setupTipText() {
        Locale locale = getResources().getConfiguration().locale;
        String country = locale.getCountry();

        int sysInfoStart = 5;
        int sysInfoEnd = 9;
        int serviceAgreement = 4;
        Logger.info(getClass(), "------------->country:" + country);
        if (!("zh".equalsIgnoreCase(locale.getLanguage())
                && ("CN".equalsIgnoreCase(country) || "TW".equalsIgnoreCase(country)))) {
            sysInfoStart = 15;
            sysInfoEnd = 33;
            serviceAgreement = 17;
        }

        String s = this.getString(R.string.fb_feedback_tip);
        int length = s.length();
        SpannableStringBuilder ss = new SpannableStringBuilder(s);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showSystemInfoDialog();
            }
        }, sysInfoStart, sysInfoEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mContext, WebTipActivity.class);
                mContext.startActivity(intent);
            }
        }, length - serviceAgreement, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        LinearLayout ly = (LinearLayout) findViewById(R.id.ly);
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelOffset(R.dimen.feedback_vertical_margin_11);
        lp.setMargins(margin, margin, 0, 0);
        tv.setLayoutParams(lp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.feedback_text_size_12));

        TypedValue typedValue = new TypedValue();
        // The tip color comes from a theme attribute, so it follows whichever theme configTheme
        // applied.
        getTheme().resolveAttribute(R.attr.fbTipTextColor, typedValue, true);
        tv.setTextColor(typedValue.data);

        tv.setText(ss);
        // Without LinkMovementMethod the ClickableSpans draw but never receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        ly.addView(tv);
    }

    /**
     * Initializes the feedback SDK and its local config before reading device values from it, then
     * lists app, user and device fields as name and value rows in a dialog. Rows whose value is
     * null or empty are dropped by addInfoItem, so the list length varies by device.
     */
    private void showSystemInfoDialog() {
        RPSFeedback.initForFeedback(this.mContext);
        LocalConfigManager localConfigManager = TaskManager.getLocalCfgMgr();
        localConfigManager.initialize(this.mContext);
        SettingManager userModel = SettingManager.getInstance(this.mContext);

        AlertDialog.Builder builder = new DialogHelper(mContext).newTitledAlertBuilder(this.getString(R.string.fb_sys_info));
        ListView listView = (ListView) getLayoutInflater().inflate(R.layout.fb_dialog_listview, null);

        List<Map<String, String>> mSysInfoListData = new ArrayList<Map<String, String>>();
        addInfoItem(mSysInfoListData, this.getString(R.string.fb_application_name), appName);
        addInfoItem(mSysInfoListData, this.getString(R.string.fb_pkgname), pkgName);
        addInfoItem(mSysInfoListData, this.getString(R.string.fb_type), typeName);
        addInfoItem(mSysInfoListData, this.getString(R.string.fb_app_ver), versionName);
        // Concatenating with "" always yields text, so this row always shows, as "-1" when no
        // version code was found.
        addInfoItem(mSysInfoListData, this.getString(R.string.fb_app_ver_number), versionCode + "");
        addInfoItem(mSysInfoListData, this.getString(R.string.fb_user_id_title), userModel.getUserId());
        addInfoItem(mSysInfoListData, this.getString(R.string.fb_user_id_type_title), userModel.getUserIdType());

        addInfoItem(mSysInfoListData, this.getString(R.string.fb_model_number), localConfigManager.getDeviceModel());
        addInfoItem(mSysInfoListData, "SN", localConfigManager.getSN());
        addInfoItem(mSysInfoListData, "CPUABI1", localConfigManager.getCPUABI1());
        addInfoItem(mSysInfoListData, "CPUABI2", localConfigManager.getCPUABI2());
        addInfoItem(mSysInfoListData, "IMEI", localConfigManager.getIMEI());
        addInfoItem(mSysInfoListData, "MAC", localConfigManager.getMAC());
        addInfoItem(mSysInfoListData, this.getString(R.string.fb_resolution), localConfigManager.getResolution());
        addInfoItem(mSysInfoListData, "Memory", "");
        addInfoItem(mSysInfoListData, this.getString(R.string.fb_deviceId), localConfigManager.getDeviceId());
        addInfoItem(mSysInfoListData, this.getString(R.string.fb_deviceIdType), localConfigManager.getDeviceIdType());
        addInfoItem(mSysInfoListData, this.getString(R.string.fb_manufacture), localConfigManager.getManufacture());
        addInfoItem(mSysInfoListData, "IMSI", localConfigManager.getIMSI());
        addInfoItem(mSysInfoListData, "DPI", localConfigManager.getDPI());
        addInfoItem(mSysInfoListData, "Storage", "");
        addInfoItem(mSysInfoListData, this.getString(R.string.fb_android_version), localConfigManager.getOsVersion());
        addInfoItem(mSysInfoListData, this.getString(R.string.fb_baseband_version), localConfigManager.getBaseBandVersion());
        addInfoItem(mSysInfoListData, this.getString(R.string.fb_build_number), localConfigManager.getBuildVersion());
        addInfoItem(mSysInfoListData, this.getString(R.string.fb_language), localConfigManager.getLanguage());
        addInfoItem(mSysInfoListData, this.getString(R.string.fb_country), localConfigManager.getCountry());
        addInfoItem(mSysInfoListData, this.getString(R.string.fb_channel), localConfigManager.getChannel());
        addInfoItem(mSysInfoListData, "Lenovo application token", localConfigManager.getApplicationToken());
        addInfoItem(mSysInfoListData, this.getString(R.string.fb_app_source), sourcePackage);
        addInfoItem(mSysInfoListData, this.getString(R.string.fb_is_built_in), isBuiltIn);
        addInfoItem(mSysInfoListData, this.getString(R.string.fb_internal_ver_code), internalVersion);

        // The keys NAME and SUMMARY must match the ones addInfoItem stores; each maps to one text
        // view in the row layout.
        listView.setAdapter(new SimpleAdapter(this, mSysInfoListData, R.layout.fb_sys_info_item,
                new String[]{"NAME", "SUMMARY"},
                new int[]{R.id.fb_text1, R.id.fb_text2}));

        builder.setView(listView);

        builder.show();
    }

    /**
     * Adds one row map only when the summary has text, e.g. an empty IMSI adds nothing.
     */
    private void addInfoItem(List<Map<String, String>> data, String name, String summary) {
        if (!TextUtils.isEmpty(summary)) {
            Map<String, String> curGroupMap = new HashMap<String, String>();
            curGroupMap.put("NAME", name);
            curGroupMap.put("SUMMARY", summary);
            data.add(curGroupMap);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;
        if (FeedbackFlags.isNotificationCenter || isAboutMode) {
            getMenuInflater().inflate(R.menu.fb_feedback, menu);
            result = true;
        } else {
            result = super.onCreateOptionsMenu(menu);
        }
        return result;
    }

    @Override
    protected void setViews() {
        super.setViews();

        setTitle(R.string.fb_feedback);

        // Notification-center mode hides the back button; about mode keeps it; both add the
        // my-feedback and my-information actions.
        if (FeedbackFlags.isNotificationCenter) {
            hideBackButton();
            showMyFeedback();
            showMyInformation();
        } else if (isAboutMode) {
            showBackButton();
            showMyFeedback();
            showMyInformation();
        } else {
            showBackButton();
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            //如果没有外部存储设备,则不显示附件和日志选项
            logLayout.setVisibility(View.GONE);
            photoGrid.setVisibility(View.GONE);
        }

        if (bugType != null) {
            TextView typeTextView = (TextView) findViewById(R.id.buginfo);
            typeTextView.setVisibility(View.VISIBLE);
            typeTextView.setText(this.getString(R.string.fb_type) + ":" + bugType.name);
        }
        // The app header needs both a label and a package; if the package lookup fails, the
        // bundled launcher icon stays in place.
        if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(pkgName)) {
            View appInfoView = findViewById(R.id.appinfo);
            appInfoView.setVisibility(View.VISIBLE);
            ImageView iconView = (ImageView) appInfoView.findViewById(R.id.icon);
            PackageManager pm = getPackageManager();
            Drawable drawable = getResources().getDrawable(R.drawable.fb_ic_launcher);
            try {
                PackageInfo info = getPackageManager().getPackageInfo(pkgName, 0);
                drawable = info.applicationInfo.loadIcon(pm);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            iconView.setImageDrawable(drawable);

            TextView appNameView = (TextView) appInfoView.findViewById(R.id.listitem_name);
            appNameView.setText(appName);
            if (!TextUtils.isEmpty(versionName)) {
                TextView versionNameView = (TextView) appInfoView.findViewById(R.id.listitem_version);
                versionNameView.setText(getString(R.string.fb_version_name) + ":" + versionName);
            }

            if (!TextUtils.isEmpty(updateTime)) {
                TextView timeView = (TextView) appInfoView.findViewById(R.id.listitem_updatetime);
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(getString(R.string.fb_udpate_time) + ":" + updateTime);
            }
        }
        updateSubmitButton();
        updateDataUsage();
    }

    /**
     * Decodes the two placeholder images, keeping their decoded sizes from the options, then seeds
     * the grid with the add slot and any shared image.
     */
    private void initImageBitmaps() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        this.addPicBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.fb_ic_add_pic_normal_light, options);
        this.addPicWidth = options.outWidth;
        this.addPicHeight = options.outHeight;

        BitmapFactory.Options options1 = new BitmapFactory.Options();
        this.delBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.fb_ic_del, options1);
        this.delWidth = options1.outWidth;
        this.delHeight = options1.outHeight;

        // The add slot must exist before any image is added: addImageAt inserts at size()-1, which
        // on an empty list is -1 and throws.
        this.photoItems.add(new PhotoItem(0));

        if (!TextUtils.isEmpty(this.sharedFilePath)) {
            this.addImageByPath(this.sharedFilePath);
        }
    }

    /**
     * Reuses a cached log when LogCacheManager has a non-empty path. Otherwise it clears the cache
     * flag, makes a fresh target path and starts a logcat dump into it. logReady stays false until
     * the handler receives the completion message. When createLogPath returns null, as without
     * storage, no capture starts and logPath stays null.
     */
    private void initLogPath() {
        // The handler is created once and then reused, because the checkbox listener can call this
        // method again and the collector reaches it through logListener.getHandler.
        if (activityHandler == null) {
            activityHandler = new ActivityHandler(this);
        }

        LogCacheManager logInfo = LogCacheManager.getInstance();
        this.hasLogCache = logInfo.hasCache();
        if (this.hasLogCache) {
            this.logPath = logInfo.getCachePath();
            if (this.logPath != null && !TextUtils.isEmpty(this.logPath)) {
                this.logReady = true;
                Logger.info("FeedBack", "Start to get log, log path is " + this.logPath);
                return;
            } else {
                logInfo.setCacheFlag(false);
            }
        }

        this.logReady = false;
        this.logPath = createLogPath();
        if (!TextUtils.isEmpty(this.logPath)) {
            LogcatCollector logcatCollector = new LogcatCollector(this.logPath, logListener);
            logcatCollector.dumpLogcat();
        }
        Logger.info("FeedBack", "Start to get log, log path is " + this.logPath);
    }

    /**
     * Media mount and unmount broadcasts carry file: data URIs, so the filter must add the "file"
     * scheme or it never matches them.
     */
    private void registerMediaReceiver() {
        //监听多媒体变化，对异常情况，尤其是移除设备时除错
        IntentFilter sdCarMonitorFilter = new IntentFilter();
        sdCarMonitorFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        sdCarMonitorFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        sdCarMonitorFilter.addDataScheme("file");
        registerReceiver(this.mediaReceiver, sdCarMonitorFilter);
    }

    /**
     * On unmount, unticks the log box unless the log comes from the cache; any media broadcast
     * refreshes the size, since attachment files may have come or gone.
     */
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
                if (FeedbackActivity.this.logCheckBox.isChecked() && !FeedbackActivity.this.hasLogCache) {
                    FeedbackActivity.this.logCheckBox.setChecked(false);
                }
                FeedbackActivity.this.updateDataUsage();
            } else {
                FeedbackActivity.this.updateDataUsage();
            }
        }
    };

    /**
     * Pasting while the text is already at or over the limit only shows the too-long toast; the
     * paste itself still goes ahead.
     */
    private ListenMenuEditText.TextContextMenuItemListener contextMenuListener = new ListenMenuEditText.TextContextMenuItemListener() {

        @Override
        public void onTextContextMenuItem(int id) {
            if (FeedbackActivity.this.contentEdit.length() >= maxTextLength) {
                if (android.R.id.paste == id) {
                    Toast.makeText(FeedbackActivity.this, R.string.fb_error_fb_texttolong, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Keeps the counter, size label and submit button current. The warned flag limits the too-long
     * toast to one per crossing: typing from 139 to 140 characters warns, 141 stays silent, and
     * deleting back to 139 clears the flag so the next crossing warns again.
     */
    TextWatcher textWatcher = new TextWatcher() {
        private boolean warned = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            updateTextCount();
            updateDataUsage();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateTextCount();
            updateDataUsage();
            if (FeedbackActivity.this.contentEdit.length() >= maxTextLength) {
                if (!warned) {
                    warned = true;
                    Toast.makeText(FeedbackActivity.this, R.string.fb_error_fb_texttolong, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitButton();
            if (FeedbackActivity.this.contentEdit.length() < maxTextLength) {
                warned = false;
            }
        }
    };

    /**
     * Gives the log collector the activity handler for its completion message; onZipComplete only
     * logs.
     */
    private LogcatCollector.Listener logListener = new LogcatCollector.Listener() {
        @Override
        public void onZipComplete(String filePath) {
            Logger.info(tag, "onGetLogComplete");
        }

        @Override
        public Handler getHandler() {
            return activityHandler;
        }
    };

    /**
     * Static, holding the activity through a WeakReference, so queued messages do not keep a
     * destroyed activity alive. Message 1 reports a finished log: it adopts a non-empty "filepath"
     * from the data as logPath, hides the progress bar, marks the log ready and refreshes the
     * size. If the activity is gone, the message is dropped without calling super.
     */
    static class ActivityHandler extends Handler {
        WeakReference<FeedbackActivity> activityRef;

        public ActivityHandler(FeedbackActivity activity) {
            this.activityRef = new WeakReference<FeedbackActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (this.activityRef != null) {
                        FeedbackActivity self = this.activityRef.get();
                        if (self != null) {
                            String filepath = msg.getData().getString("filepath");
                            if (filepath != null && !filepath.isEmpty()) {
                                self.logPath = filepath;
                            }

                            if (self.logProgress != null) {
                                self.logProgress.setVisibility(View.GONE);
                            }

                            self.logReady = true;
                            self.updateDataUsage();
                            break;
                        }
                    }
                    return;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }

    private ActivityHandler activityHandler;
    /**
     * Created on first submit and reused afterwards; onDestroy dismisses it if it is still
     * showing.
     */
    private ProgressDialog submitDialog;
    private boolean submitDone;

    /**
     * Ticking with a cached log only refreshes the size. With storage but no log path yet, it
     * starts a capture. Without storage it unticks the box again and toasts; that
     * setChecked(false) re-enters this listener with isChecked false before the outer call
     * finishes. Every path ends with a size refresh.
     */
    CheckBox.OnCheckedChangeListener checkedListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (FeedbackActivity.this.hasLogCache) {
                    updateDataUsage();
                    return;
                }

                boolean sdfound = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                if (sdfound) {
                    if (logPath == null) {
                        FeedbackActivity.this.logProgress.setVisibility(View.GONE);
                        initLogPath();
                    }
                } else {
                    FeedbackActivity.this.logCheckBox.setChecked(false);
                    Toast.makeText(FeedbackActivity.this, FeedbackActivity.this.getString(R.string.fb_error_sdnotfound), Toast.LENGTH_SHORT).show();
                }
            }

            if (FeedbackActivity.this.logProgress.getVisibility() == View.VISIBLE && !isChecked) {
                FeedbackActivity.this.logProgress.setVisibility(View.GONE);
            }

            FeedbackActivity.this.updateDataUsage();
        }
    };

    /**
     * Sums the upload size in bytes. Text bytes use the default charset, then come image files of
     * entries that have a thumbnail, the log when ticked, and the picked file. Missing files are
     * skipped. Without storage only a cached, ticked log adds to the text. Up to 1 KB the label
     * shows bytes through String.valueOf of a double, e.g. 1024 bytes shows "1024.0"; above that
     * it shows kilobytes to two places, e.g. 2048 bytes shows "2.00".
     */
    private void updateDataUsage() {
        boolean sdfound = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        totalSize = contentEdit.getText().toString().getBytes().length;
        if (sdfound) {
            int count = this.photoAdapter.getCount();
            for (int i = 0; i < count; i++) {
                PhotoItem item = (PhotoItem) this.photoAdapter.getItem(i);
                if (item == null)
                    continue;

                // Only entries with a thumbnail are images; the add slot has no bitmap or file
                // path.
                if (item.bitmap != null) {
                    File map = new File(item.filePath);
                    if (map == null || !map.exists())
                        continue;

                    totalSize += map.length();
                }
            }

            Logger.info(getClass(), "feedback image size:" + totalSize);

            if (this.logCheckBox.isChecked() && this.logPath != null && !TextUtils.isEmpty(this.logPath)) {
                File logFile = new File(this.logPath);

                if (logFile != null && logFile.exists()) {
                    totalSize += logFile.length();
                    Logger.info(getClass(), "feedback Log size:" + logFile.length());
                }
            }

            if (bigLogPath != null && !TextUtils.isEmpty(bigLogPath)) {
                File bigLogFile = new File(bigLogPath);
                if (bigLogFile != null && bigLogFile.exists()) {
                    totalSize += bigLogFile.length();
                }
            }
        } else if (this.hasLogCache) {
            if (this.logCheckBox.isChecked() && this.logPath != null && !TextUtils.isEmpty(this.logPath)) {
                File logFile = new File(this.logPath);
                if (logFile != null && logFile.exists()) {
                    totalSize += logFile.length();
                }
            }
        }
        double data = (double) totalSize / (double) 1024;
        if (data <= 1) {
            data = totalSize;
            this.dataUsageView.setText(this.getString(R.string.fb_commit_datausage) + String.valueOf(data) + this.getString(R.string.fb_commit_datausageforB));
            Logger.info(getClass(), "feedback Attachment total size:" + data + " B");
        } else {
            // String.format without a Locale uses the default locale, so the decimal separator can
            // be a comma.
            this.dataUsageView.setText(this.getString(R.string.fb_commit_datausage) + String.format("%.2f", data) + this.getString(R.string.fb_commit_datausageforKB));
            Logger.info(getClass(), "feedback Attachment total size:" + data + " kB");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(this.tag, "onActivityResult:" + requestCode + "--" + resultCode);
        boolean result = true;
        switch (requestCode) {

            case ImagePicker.REQUEST_PICK_IMAGE: {
                if (Activity.RESULT_OK == resultCode && data != null) {
                    String path = ImagePicker.resolveFilePath(this, data);
                    this.openImageEditor(path);
                }
            }
            break;

            case 10:
                if (RESULT_OK == resultCode && data != null) {
                    handleFileResult(data);
                    updateDataUsage();
                }
                break;
            case 20://保存
                if (null != data) {
                    String saved = data.getStringExtra("saved");
                    if ("saved".equals(saved)) {
                        submitPacket(packet);
                    }
                }
                break;
            case 200:
                if (RESULT_OK == resultCode) {
                    // OK from the editor carries an imageId: -1 appends before the add slot, any
                    // other value replaces the image at that position.
                    String path = data.getStringExtra("imagePath");
                    if (!TextUtils.isEmpty(path)) {
                        int id = data.getIntExtra("imageId", -1);
                        boolean added = this.addImageAt(path, id);
                        if (added) {
                            this.photoAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (RESULT_CANCELED == resultCode && data != null) {
                    String path = data.getStringExtra("imagePath");
                    if (!TextUtils.isEmpty(path)) {
                        boolean added = this.addImageByPath(path);
                        if (added) {
                            this.photoAdapter.notifyDataSetChanged();
                        }
                    }

                }
                break;
            default:
                result = false;
                break;
        }

        if (!result) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Text made only of whitespace counts as empty, so the button stays disabled until some other
     * character is typed.
     */
    private void updateSubmitButton() {
        boolean isEditEmpty = TextUtils.isEmpty(this.contentEdit.getText()
                .toString().trim());
        if (isEditEmpty) {
            this.submitButton.setEnabled(false);
        } else {
            this.submitButton.setEnabled(true);
        }
    }

    /**
     * Starts a custom action for a file browser with request 10; when no app handles it,
     * startActivityForResult throws ActivityNotFoundException, which is caught and turned into a
     * toast.
     */
    private void openFileBrowser() {
        try {
            String action = "com.lenovo.filebrowser.ADD_FILE";
            Intent i = new Intent(action);
            startActivityForResult(i, 10);
        } catch (Exception e1) {
            ToastUtils.showToast(mContext, R.string.fb_not_install_file_brower);
            return;
        }
    }

    /**
     * Without mounted storage the picked file is dropped and bigLogPath cleared, so the size and
     * the packet no longer include it.
     */
    private void handleFileResult(Intent data) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            this.bigLogPath = ImagePicker.resolveFilePath(this, data);
        } else {
            this.bigLogPath = null;
            Toast.makeText(this, this.getString(R.string.fb_error_sdnotfound), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(this.tag, "onDestroy");
        BitmapUtil.recycle(this.addPicBitmap);
        BitmapUtil.recycle(this.delBitmap);
        BitmapUtil.recycle(this.tempBitmap);
        this.feedbackManager.unregisterListener(submitListener);
        if (this.mediaReceiver != null) unregisterReceiver(this.mediaReceiver);
        FeedbackFlags.isNotificationCenter = false;
        if (submitDialog != null && submitDialog.isShowing()) submitDialog.dismiss();
    }

    /**
     * Renders photoItems: entries with a thumbnail get the image and a delete badge, and the add
     * slot shows only its background. Views are recycled through a ViewHolder in the row tag.
     */
    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photoItems.size();
        }

        @Override
        public Object getItem(int position) {
            return photoItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PhotoItem item = (PhotoItem) getItem(position);

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LinearLayout.inflate(FeedbackActivity.this, R.layout.fb_item_photo, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.backgroundView = (ImageView) convertView.findViewById(R.id.imageViewBackground);
                viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.del);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (item.bitmap != null) {
                viewHolder.deleteView.setVisibility(View.VISIBLE);
                viewHolder.deleteView.setImageBitmap(delBitmap);
                // The click listener is set again on every bind, so a recycled row always deletes
                // the entry it currently shows.
                viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDeletePhoto(item);
                    }
                });

                viewHolder.backgroundView.setVisibility(View.GONE);
                viewHolder.imageView.setVisibility(View.VISIBLE);
                viewHolder.imageView.setImageBitmap(item.bitmap);

                // Insets the thumbnail by a quarter of the delete icon's size on each side, e.g.
                // 10 px for a 40 px icon.
                int hpadding = delWidth / 4;
                int vpadding = delHeight / 4;
                viewHolder.imageView.setPadding(hpadding, vpadding, hpadding, vpadding);
            } else {
                viewHolder.deleteView.setVisibility(View.GONE);
                viewHolder.imageView.setVisibility(View.GONE);
                viewHolder.backgroundView.setVisibility(View.VISIBLE);

            }

            return convertView;
        }

        private class ViewHolder {
            ImageView imageView;
            ImageView backgroundView;
            ImageView deleteView;
        }
    }

    /**
     * Appends before the add slot; -1 is the position addImageAt reads as "append".
     */
    private boolean addImageByPath(String path) {
        return addImageAt(path, -1);
    }

    /**
     * Rejects an empty path and, with a toast, a path already in the list. The image is decoded at
     * twice the add-slot size and its corners rounded; if decoding gives null nothing is added.
     * Appending from [a,b,c,d,slot] gives [a,b,c,d,e,slot], six entries, so the slot at index 5 is
     * removed. With an id, the new entry goes in at id and the old one, shifted to id+1, is
     * removed. Returns whether the list changed, so callers know to notify the adapter.
     */
    private boolean addImageAt(String path, int id) {
        boolean added = false;
        if (!TextUtils.isEmpty(path)) {
            //判断是否已经添加了重复的图片
            if (photoItems != null && !photoItems.isEmpty()) {
                for (PhotoItem item : photoItems) {
                    if (path.equals(item.filePath)) {
                        ToastUtils.showToast(this, R.string.fb_same_photo);
                        return added;
                    }
                }
            }
            Bitmap bitmap = BitmapUtil.roundCorners(
                    BitmapUtil.decodeSampled(path, this.addPicWidth * 2, this.addPicHeight * 2), 10);

            if (bitmap != null) {
                PhotoItem item = new PhotoItem(1, bitmap, path);
                if (id == -1) {
                    this.photoItems.add(photoItems.size() - 1, item);
                    if (photoItems.size() == (maxPhotoSelected + 1)) {
                        photoItems.remove(maxPhotoSelected);
                    }
                } else {
                    this.photoItems.add(id, item);
                    this.photoItems.remove(id + 1);
                    if (photoItems.size() == (maxPhotoSelected + 1)) {
                        photoItems.remove(maxPhotoSelected);
                    }
                }
                added = true;
            }
        }
        return added;
    }

    /**
     * Needs a network and non-blank text first. With mounted storage it fills the log, image and
     * crash-file paths into the shared packet and goes to the confirm step. Without storage, any
     * ticked log, picked file or attached image makes it untick the log and ask first; confirming
     * clears the log path and continues, and cancelling stops.
     */
    private void onSubmitClick() {

        Logger.info(this.tag, "onClickSubmitBtn");

        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showNetworkClosedToast(this);
        } else if (!TextUtils.isEmpty(this.contentEdit.getEditableText().toString())
                && !TextUtils.isEmpty(this.contentEdit.getEditableText().toString().trim())) {

            boolean sdfound = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (sdfound) {
                if (logCheckBox.isChecked() && !TextUtils.isEmpty(this.logPath)) {
                    packet.logFilePath = this.logPath;
                } else {
                    packet.logFilePath = null;
                }

                packet.imagePaths = new ArrayList<String>();
                for (PhotoItem item : this.photoItems) {
                    if (item.type == 1) {
                        packet.imagePaths.add(item.filePath);
                    }
                }

                if (!TextUtils.isEmpty(this.bigLogPath)) {
                    packet.crashLogPath = this.bigLogPath;
                } else {
                    packet.crashLogPath = null;
                }

                checkNoWarnFlow(packet);
            } else {
                if (hasLogCache && logCheckBox.isChecked() && !TextUtils.isEmpty(this.logPath)) {
                    packet.logFilePath = this.logPath;
                } else {
                    packet.logFilePath = null;
                }

                boolean logPrepare = false;
                if ((logCheckBox.isChecked() && !TextUtils.isEmpty(this.logPath))) {
                    logPrepare = true;
                }

                if (logPrepare || !TextUtils.isEmpty(this.bigLogPath)) {
                    logPrepare = true;
                }

                boolean photoPrepare = false;
                // More than one entry means at least one image; a single entry is an image only
                // when it is not the add slot.
                if (this.photoItems.size() > 1) {
                    photoPrepare = true;
                } else {
                    PhotoItem item = this.photoItems.get(0);
                    if (item.type == 1) {
                        photoPrepare = true;
                    }
                }

                if (!logPrepare && !photoPrepare) {
                    checkNoWarnFlow(packet);
                } else {
                    if (logCheckBox.isChecked()) {
                        this.logCheckBox.setChecked(false);
                    }

                    AlertDialog.Builder builder = new DialogHelper(mContext).newAlertBuilder();
                    builder.setPositiveButton(R.string.fb_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            packet.logFilePath = null;
                            checkNoWarnFlow(packet);
                        }
                    });
                    builder.setNegativeButton(R.string.fb_cancel, null);
                    builder.setMessage(R.string.fb_error_sdnotfound_incommit);
                    builder.show();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.fb_submit_empty, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Filled by prepareData and shown in the info dialog; submitPacket copies them into the
     * packet, and isBuiltIn holds "true" or "false" as text.
     */
    private String typeName = "";
    private String sourcePackage = "";
    private String isBuiltIn = "false";
    private String internalVersion = "";
    List<ModuleBean> modules = null;
    /**
     * Timestamps for the submit duration that submitListener logs.
     */
    long submitStartTime = 0;
    long submitEndTime = 0;

    /**
     * Fills the shared packet from the saved user settings, the text, the app and device metadata
     * and the launch entry, shows the progress dialog and hands the packet to BugTypeManager with
     * submitListener. The assignments below decide which value travels in which packet field, e.g.
     * typeName in description and pkgName in category, so any code reading the packet, such as
     * PacketBundler, must follow this mapping.
     */
    void submitPacket(SubmitPacket packet) {
        submitStartTime = System.currentTimeMillis();
        SettingManager userModel = SettingManager.getInstance(this);
        packet.loginId = userModel.getUserId();
        packet.phone = userModel.getUserName();
        packet.userName = userModel.getUserEmail();
        packet.email = userModel.getUserPhone();
        packet.productId = this.contentEdit.getEditableText().toString();
        // The text is normally non-blank here; if it is empty, the bug type name or the default
        // content string is sent instead.
        if (TextUtils.isEmpty(packet.productId)) {
            if (bugType == null) {
                packet.productId = getString(R.string.fb_def_submit_content);
            } else {
                packet.productId = bugType.name;
            }
        }
        packet.description = typeName;
        packet.category = pkgName;
        packet.deviceModel = appName;
        packet.platform = versionCode;
        packet.packageName = versionName;
        packet.appVersion = Build.MODEL;
        packet.appName = Build.DISPLAY;
        packet.timestamp = System.currentTimeMillis();

        packet.resolution = entry;
        packet.buildVersion = sourcePackage;
        packet.verName = isBuiltIn;
        packet.osVersion = internalVersion;

        packet.extraInfo = new HashMap<String, String>();
        // The version type is only sent through extraInfo, and only when it was passed in.
        if (!TextUtils.isEmpty(versionType)) {
            packet.extraInfo.put("vertype", versionType);
        }
        if (submitDialog == null) {
            submitDialog = new DialogHelper(mContext).newProgressDialog();
            submitDialog.setMessage(this.getString(R.string.fb_submiting));
        }

        // Reset before the dialog shows so isCancelled reports false while this submit runs.
        submitDone = false;
        submitDialog.setCanceledOnTouchOutside(false);
        submitDialog.show();

        this.feedbackManager.submit(packet, this.submitListener);
    }

    /**
     * Hands over to DialogHelper under the "isNoWarnFlow" key; only onConfirm leads on to
     * checkUserInfo, so a cancel ends the submit attempt.
     */
    private void checkNoWarnFlow(final SubmitPacket packet) {
        new DialogHelper(mContext).showConfirmDialog("isNoWarnFlow", new DialogHelper.ChoiceListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                checkUserInfo(packet);
            }
        });
    }

    /**
     * Without an account and with no name, phone, email or QQ saved, offers two paths. Adding info
     * opens settings with ADD_CONTACTS through request 20, which resumes the submit once settings
     * report "saved"; the other button submits anonymously. The tip is marked shown each time it
     * is displayed. Any saved contact field skips the prompt.
     */
    private void checkUserInfo(final SubmitPacket packet) {
        SettingManager userModel = SettingManager.getInstance(this);
        String userName = userModel.getUserName();
        String userPhone = userModel.getUserPhone();
        String userEmail = userModel.getUserEmail();
        String userQQ = userModel.getUserQq();
        if (!userModel.hasAccount() && TextUtils.isEmpty(userName) && TextUtils.isEmpty(userPhone) &&
                TextUtils.isEmpty(userEmail) && TextUtils.isEmpty(userQQ)) {
            AlertDialog.Builder builder = new DialogHelper(mContext).newAlertBuilder();
            builder.setMessage(R.string.fb_addinfo_tip);
            builder.setNegativeButton(R.string.fb_addinfo, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(FeedbackActivity.this, SettingsActivity.class);
                    intent.putExtra("ADD_CONTACTS", "1");
                    FeedbackActivity.this.startActivityForResult(intent, 20);
                }
            });
            builder.setPositiveButton(R.string.fb_anonymity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitPacket(packet);
                }
            });
            builder.show();
            userModel.markTipShown();
        }
        else {
            submitPacket(packet);
        }
    }

    /**
     * The add slot opens the image picker; an image opens a preview whose long press opens the
     * editor for that position, so the edit replaces it.
     */
    private void onPhotoClick(final PhotoItem item, final int id) {
        Logger.info(tag, "onClickPhoto");
        if (item.type == 0) {
            ImagePicker.openPicker(this);
        } else if (item.type == 1) {
            final ImageDialog imageDialog = new ImageDialog(this, item.filePath);
            imageDialog.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    openImageEditorAt(item.filePath, id);
                    imageDialog.dismiss();
                    return true;
                }
            });
            imageDialog.show();
        }
    }

    /**
     * Removing an image may leave no add slot, as when all five were attached. The slot is added
     * back when the list is empty or its last entry is an image, e.g. deleting from [a,b,c,d,e]
     * gives [a,c,d,e,slot].
     */
    private void onDeletePhoto(PhotoItem item) {
        Logger.info(tag, "onDelPhoto");
        this.photoItems.remove(item);
        if (this.photoItems.size() == 0
                || this.photoItems.get(this.photoItems.size() - 1).type != 0) {
            this.photoItems.add(new PhotoItem(0));
        }
        this.photoAdapter.notifyDataSetChanged();
    }

    /**
     * type 0 is the add slot with no bitmap or path; type 1 is an attached image with its
     * thumbnail and source path.
     */
    private class PhotoItem {
        int type;
        Bitmap bitmap;
        String filePath;

        PhotoItem(int type) {
            this(type, null, null);
        }

        PhotoItem(int type, Bitmap bitmap, String filePath) {
            this.type = type;
            this.bitmap = bitmap;
            this.filePath = filePath;
        }
    }

    /**
     * Returns the log target path, or null when storage is not mounted or the log directory is
     * empty. Without storage it also toasts and unticks the log box. An old file at the path is
     * deleted first so the new dump does not mix with it.
     */
    private String createLogPath() {
        String path = null;
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Logger.info(tag, "SD card not found");
            Toast.makeText(this, this.getString(R.string.fb_error_sdnotfound),
                    Toast.LENGTH_SHORT).show();
            if (this.logCheckBox != null) {
                this.logCheckBox.setChecked(false);
            }
        } else {
            String dir = FileUtil.getLogDirectory();
            if (!TextUtils.isEmpty(dir)) {
                path = dir + "/catchlog";

                // Remove a previous file if it exists
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        return path;
    }

    /**
     * Shows characters left, clamped at zero: 100 typed shows 40, and 150 typed shows 0, not -10.
     */
    private void updateTextCount() {
        int count = this.maxTextLength;
        count -= this.contentEdit.length();
        if (count < 0) {
            count = 0;
        }
        this.textCountView.setText(String.valueOf(count));
    }

    /**
     * Opens the editor with imageId -1 so its result is appended as a new image through request
     * 200.
     */
    private void openImageEditor(String imagePath) {
        Intent intent = new Intent(this, ImageEditActivity.class);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("imageId", -1);
        startActivityForResult(intent, 200);
    }

    /**
     * Passes the grid position, so an OK result through request 200 replaces the image at that
     * position.
     */
    private void openImageEditorAt(String imagePath, int Id) {
        Intent intent = new Intent(this, ImageEditActivity.class);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("imageId", Id);
        startActivityForResult(intent, 200);
    }

    /**
     * Leaves at once only when the text is empty and the grid holds at most one entry, the add
     * slot. Whitespace counts as content, so it triggers the discard prompt.
     */
    @Override
    public void onBackPressed() {
        String content = this.contentEdit.getEditableText().toString();
        if (TextUtils.isEmpty(content) && this.photoItems.size() <= 1) {
            finish();
        } else {
            AlertDialog.Builder builder = new DialogHelper(mContext).newAlertBuilder();
            builder.setMessage(R.string.fb_abandon_edit);
            builder.setPositiveButton(R.string.fb_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    FeedbackActivity.super.onBackPressed();
                }
            });
            builder.setNegativeButton(R.string.fb_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * onResult dismisses the progress dialog and sets submitDone, which isCancelled reports. A
     * code of 0 counts as success: it clears pending work, then either resets the form, for the
     * feedback-Apps and feedback-BugType entries, or finishes every tracked activity. When
     * launched with MYFB it also returns the topic id and the bundled packet. It then clears the
     * log cache flag and schedules the log for deletion at VM exit. Any other result only shows
     * the failure toast.
     */
    private CommitListener submitListener = new CommitListener() {
        @Override
        public void onResult(Result packet) {
            submitEndTime = System.currentTimeMillis();
            Logger.info(tag, "onCommitedFeedback, take time：" + (submitEndTime - submitStartTime) + "ms");

            if (submitDialog != null && submitDialog.isShowing()) {
                submitDialog.dismiss();
                FeedbackActivity.this.submitDone = true;
            }

            if (null != packet && packet.code == 0) {
                Toast.makeText(mContext, R.string.fb_submit_ok, Toast.LENGTH_SHORT).show();
                feedbackManager.clearPending();
                // These two entries keep the screen open for another submission, so the text,
                // images and picked file are cleared and the add slot restored.
                if ("feedback-Apps".equals(entry) || "feedback-BugType".equals(entry)) {
                    bigLogPath = null;
                    FeedbackActivity.this.contentEdit.setText("");
                    FeedbackActivity.this.photoItems.clear();
                    FeedbackActivity.this.photoItems.add(new PhotoItem(0));
                    FeedbackActivity.this.photoAdapter.notifyDataSetChanged();
                } else {
                    List<Activity> activities = mFeedbackApplication.getActivities();
                    for (Activity act : activities) {
                        act.finish();
                    }
                    boolean isFromMyFb = getIntent().getBooleanExtra("MYFB", false);
                    if (isFromMyFb) {
                        Intent intent = new Intent();
                        intent.putExtra(PacketBundler.topicId, packet.message);
                        Bundle data = PacketBundler.toBundle(FeedbackActivity.this.packet);
                        intent.putExtras(data);
                        setResult(Activity.RESULT_OK, intent);
                    }
                    finish();
                }
                // The cached log has been sent, so the next form captures a fresh one;
                // deleteOnExit only removes the file when the process ends.
                LogCacheManager.getInstance().setCacheFlag(false);
                if (FeedbackActivity.this.logPath != null && !FeedbackActivity.this.logPath.isEmpty()) {
                    File file = new File(FeedbackActivity.this.logPath);
                    if (file != null && file.exists()) {
                        file.deleteOnExit();
                    }
                }

                //删除当前日志
                boolean isFormMyFb = getIntent().getBooleanExtra("MYFB", false);
                // Launches from my-feedback keep the stored logs; every other successful submit
                // clears them.
                if (!isFormMyFb) {
                    FileUtil.clearLogs();
                }
            } else {
                Toast.makeText(mContext, R.string.fb_submit_fail, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public boolean isCancelled() {
            return FeedbackActivity.this.submitDone;
        }
    };
}
