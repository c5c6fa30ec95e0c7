package com.lenovo.lenovoabout;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.ui.BaseActivity;
import com.lenovo.lenovoabout.ui.ListItemView;
import com.lenovo.lenovoabout.ui.panel.ActivityPanel;
import com.lenovo.lenovoabout.ui.panel.ListPanel;
import com.lenovo.lenovoabout.ui.panel.PanelController;
import com.lenovo.lenovoabout.update.AppInfo;
import com.lenovo.lenovoabout.update.BackgroundDataPrompt;
import com.lenovo.lenovoabout.update.CmccPrompt;
import com.lenovo.lenovoabout.update.base.DeviceProperties;
import com.lenovo.lenovoabout.update.base.IntentHelper;
import com.lenovo.lenovoabout.update.base.NetworkHelper;
import com.lenovo.lenovoabout.update.base.PackageHelper;
import com.lenovo.lenovoabout.update.base.RefreshTimer;
import com.lenovo.lenovoabout.update.base.ToastHelper;
import com.lenovo.lenovoabout.utils.AboutItem;
import com.lenovo.music.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 关于 Activity
 *
 */
public class LenovoAboutActivity extends BaseActivity {
    // 文字
    TextView tvCopyrightCN, tvCopyrightEN, tvAppName, tvAppVersion, tvTitle;
    // 图标
    ImageView ivAppIcon;
    // 列表项目
    ListItemView tivSina, tivQQGroup, tivEmail, tivWebsite, tivWeixin, tivBBS, tivNewVersionIntroduction;
    // 列表项目
    ListItemView tivContact, tivCheckUpdate, tivFeedback;
    // 切页的列表
    ViewFlipper vfList;
    // 中间的视图
    View llCenter;
    // 列表顶部的内容
    ViewGroup llListTop;
    // 分割线
    View vCenterLine, vTopLine;
    // 更新提示检测定时器
        RefreshTimer mRefreshTimer = new RefreshTimer(new Runnable() {

            @Override
            public void run() {
                // Each tick lets the update section refresh through refreshUpdateViews, and ticks
                // only happen between onResume and onPause, where the timer is started and
                // stopped.
                refreshUpdateViews();
            }
        }, 3000);

    ToastHelper mToastHelper;
    IntentHelper mIntentHelper;
    NetworkHelper mNetworkHelper;
    AboutConfig mAboutConfig;
    ClipboardHelper mClipboardHelper;
    BackgroundDataPrompt mBackPromptHelper;
    PendingIntent mVersionIntroduction;

    // ---------------------cmcc--------------------
    CmccPrompt mCmccPromptHelper;
    PackageHelper mPackageHelper;

    DebugTrigger mAboutCheckerHiddenInvoker;
    PanelController mAboutScreen;
    AboutSection mCheckUpdateUIHelper;
    FeedbackEntry mFeedbackUIHelper;
    ContactSection mContactsUIHelper;

    // 缓存keys
    public static final String SAVE_STATE_VIEW_FLIPPER_INDEX = "view_flipper_index";

    // ListIndex
    public static final int LIST_INDEX_TOP = 0;
    /**
     * Together with LIST_INDEX_TOP these are the page indices held in mListIndex, passed to
     * displayList and saved under SAVE_STATE_VIEW_FLIPPER_INDEX.
     */
    public static final int LIST_INDEX_CONTACT = 1;
    public static final int LIST_INDEX_CHECK_UPDATE = 2;

    // AppInfo
    AppInfo mLocalAppInfo;

    // 是否所有上方列表都被隐藏
    private boolean isAllListInvisible = false;
    // 记录当前显示列表下标
    int mListIndex = LIST_INDEX_TOP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Helpers are created before the layout and extras are handled because initExtras,
        // setViews and setListeners all use them.
        mLocalAppInfo = new AppInfo(this);
        mNetworkHelper = new NetworkHelper(this);
        // cmcc
        mCmccPromptHelper = new CmccPrompt(this);

        mIntentHelper = new IntentHelper(this);
        mAboutConfig = new AboutConfig(this);
        mToastHelper = new ToastHelper(this);
        mPackageHelper = new PackageHelper(this);
        mClipboardHelper = new ClipboardHelper(this);
        mBackPromptHelper = new BackgroundDataPrompt(this);

        super.configTheme();
        // 平板横屏，其他竖屏
        setOrientation();
        setContentView(R.layout.ab_about);
        // initExtras must precede setViews: it writes the intent's settings into mAboutConfig and
        // sets mVersionIntroduction, both of which setViews reads to choose the icon and row
        // visibilities.
        initExtras();
        // findViews must run before setListeners, setViews and the overridden setTitle, which all
        // dereference the view fields.
        findViews();
        setListeners();
        setViews();
        setTitle(R.string.lenovo_about);
        super.configActionBar();
        // A boolean resource picks the panel style: ListPanel when ab_tablet_land is true,
        // otherwise ActivityPanel.
        boolean tablet_land = getResources().getBoolean(R.bool.ab_tablet_land);
        if (tablet_land) {
            mAboutScreen = new ListPanel(this);
        } else {
            mAboutScreen = new ActivityPanel(this);
        }
        mFeedbackUIHelper = new FeedbackEntry(this);
        mContactsUIHelper = new ContactSection(this);
        // When any configured sub app is installed, updates are handled by UpdateListController;
        // otherwise a single-item controller works on tivCheckUpdate for this package.
        if (isSubAppInstalled()) {
            mCheckUpdateUIHelper = new UpdateListController(this);
        }
        else {
            mCheckUpdateUIHelper = new UpdateCheckItemController(this, tivCheckUpdate, this.getPackageName(), true);
        }
        mAboutCheckerHiddenInvoker = new DebugTrigger(this);
        // All sections are bound before the panel controller initialises, and checkListTop runs
        // last so it sees the visibilities already set by setViews.
        mAboutCheckerHiddenInvoker.bind();
        mFeedbackUIHelper.bind();
        mContactsUIHelper.bind();
        mCheckUpdateUIHelper.bind();
        mAboutScreen.init();
        checkListTop();
    }
    
    private boolean isPadProduct(){
    	// The device kind comes from the ro.lenovo.device property with "phone" as the fallback;
    	// only a case-insensitive "tablet" counts as a pad, which setOrientation turns into
    	// landscape and everything else into portrait.
    	String type = DeviceProperties.getProperty("ro.lenovo.device", "phone");
    	return !TextUtils.isEmpty(type) && type.equalsIgnoreCase("tablet");
    }
    
    private void setOrientation(){
    	if(isPadProduct()){
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	}else{
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
    }

    boolean isSubAppInstalled() {
        // Returns true at the first installed sub app; an empty list yields false.
        List<String> subApps = mAboutConfig.getSubApps();
        for (String subApp : subApps) {
            if (mPackageHelper.isAppInstalled(subApp)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the current page index is saved; onRestoreInstanceState reselects it through the
        // panel controller.
        outState.putInt(SAVE_STATE_VIEW_FLIPPER_INDEX, mListIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A missing key falls back to LIST_INDEX_TOP.
        mListIndex = savedInstanceState.getInt(SAVE_STATE_VIEW_FLIPPER_INDEX, LIST_INDEX_TOP);
        displayList(mListIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRefreshTimer.start();
        mCheckUpdateUIHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mRefreshTimer.stop();
    }

    /**
     * 设置内容
     */
    private void setViews() {
        // A positive icon resource from the config wins; zero or a negative value falls back to
        // the installed app's own icon.
        if (mAboutConfig.getAppIcon() > 0) {
            ivAppIcon.setImageResource(mAboutConfig.getAppIcon());
        } else {
        	ivAppIcon.setImageDrawable(mLocalAppInfo.getIcon());
		}

        tvAppName.setText(mLocalAppInfo.label);
        ivAppIcon.setContentDescription(mLocalAppInfo.label);
        tvAppVersion.setText("V" + mLocalAppInfo.versionName);
		//设置版权年份
        Calendar c = Calendar.getInstance();
        int iYear = c.get(Calendar.YEAR);
        if(iYear<2014){
        	iYear = 2014;
        }
        tvCopyrightEN.setText(getString(R.string.lenovo_about_AboutInfoCopyRight_En).replaceFirst("\\d{4}", Integer.toString(iYear)));
        // 有新版本介绍时显示
        tivNewVersionIntroduction.setVisibility(mVersionIntroduction != null ? View.VISIBLE : View.GONE);

        // Row版本
        if (mAboutConfig.isRow()) {
        	tvCopyrightCN.setVisibility(View.GONE);
            tivSina.setVisibility(View.GONE);
            tivQQGroup.setVisibility(View.GONE);
            tivWeixin.setVisibility(View.GONE);
        }
        if(!mAboutConfig.isShowCheckUpdate()){
        	tivCheckUpdate.setVisibility(View.GONE);
        }
        if(!mAboutConfig.isShowFeedback()){
        	tivFeedback.setVisibility(View.GONE);
        }

        // The background-data prompt is considered only when background data is off and the build
        // is neither ROW nor CMCC.
        if (!mAboutConfig.isBackgroundDataEnabled() && !mAboutConfig.isRow() && !mAboutConfig.isCmcc()) {
                mBackPromptHelper.promptIfNeeded();
        }

    }

    /**
     * 检测上方列表是否全部隐藏，如果是，则隐藏中间分割线和列表
     */
    void checkListTop() {
        // Any VISIBLE child clears the flag; INVISIBLE and GONE children both count as hidden, and
        // an empty llListTop leaves the flag true.
        isAllListInvisible = true;

        int count = llListTop.getChildCount();

        for (int i = 0; i < count; i++) {
            View view = llListTop.getChildAt(i);
            switch (view.getVisibility()) {
                case View.VISIBLE:
                    isAllListInvisible = false;
                    break;
            }
        }

        // The flag is also read later by showCenterView, which keeps the center line hidden while
        // it is set.
        if (isAllListInvisible) {
            vCenterLine.setVisibility(View.GONE);
            vfList.setVisibility(View.GONE);
        }
    }

    /*
     * 刷新检测更新相关的UI界面
     */
    void refreshUpdateViews() {
        // Called on every timer tick; it only forwards to the update section's onDebugUnlock.
        mCheckUpdateUIHelper.onDebugUnlock();
    }

    private void findViews() {

        tvCopyrightCN = (TextView) findViewById(R.id.tvCopyrightCN);
        tvCopyrightEN = (TextView) findViewById(R.id.tvCopyrightEN);

        ivAppIcon = (ImageView) findViewById(R.id.ivAppIcon);
        tvAppName = (TextView) findViewById(R.id.tvAppName);
        tvAppVersion = (TextView) findViewById(R.id.tvAppVersion);

        tivSina = (ListItemView) findViewById(R.id.tivSina);
        tivEmail = (ListItemView) findViewById(R.id.tivEmail);
        tivQQGroup = (ListItemView) findViewById(R.id.tivQQGroup);
        tivWebsite = (ListItemView) findViewById(R.id.tivWebsite);
        tivWeixin = (ListItemView) findViewById(R.id.tivWeixin);
        tivBBS = (ListItemView) findViewById(R.id.tivBBS);
        tivContact = (ListItemView) findViewById(R.id.tivContact);
        tivCheckUpdate = (ListItemView) findViewById(R.id.tivCheckUpdate);
        tivFeedback = (ListItemView) findViewById(R.id.tivFeedback);
        tivNewVersionIntroduction = (ListItemView) findViewById(R.id.tivNewVersionIntroduction);

        vfList = (ViewFlipper) findViewById(R.id.vfList);

        tvTitle = (TextView) findViewById(R.id.title);

        llCenter = findViewById(R.id.llCenter);
        llListTop = (ViewGroup) findViewById(R.id.llListTop);
        vCenterLine = findViewById(R.id.vCenterLine);
        vTopLine = findViewById(R.id.vTopLine);
    }

    @Override
    public void setTitle(int title) {
        // tvTitle is set as well as the framework title, so this must not be called before
        // findViews.
        tvTitle.setText(title);
        super.setTitle(title);
    }

    /**
     * Changes the flipper page directly and records the index that onSaveInstanceState will store.
     */
    public void setListIndex(int index) {
        mListIndex = index;
        vfList.setDisplayedChild(mListIndex);
    }

    public ViewFlipper getList() {
        return vfList;
    }

    public int getListIndex() {
        return mListIndex;
    }

    public View getCenterView() {
        return llCenter;
    }

    /**
     * The center divider reappears only if at least one top list item was visible at the last
     * checkListTop.
     */
    public void showCenterView() {
        llCenter.setVisibility(View.VISIBLE);
        if (isAllListInvisible) {
            vCenterLine.setVisibility(View.GONE);
        } else {
            vCenterLine.setVisibility(View.VISIBLE);
        }
    }

    public void hideCenterView() {
        llCenter.setVisibility(View.GONE);
        vCenterLine.setVisibility(View.GONE);
    }

    /**
     * 显示对应下标的 Panel
     *
     * @param index 显示的 Panel 下标
     */
    void displayList(int index) {
        mAboutScreen.select(index);
    }

    public PanelController getAboutScreen() {
        return mAboutScreen;
    }

    @Override
    public void onBackPressed() {
        // The panel controller gets the first claim on Back; the default Back handling runs only
        // when goBack returns false.
        if (!mAboutScreen.goBack()) {
            super.onBackPressed();
        }
    }

    /**
     * 设置监听器
     */
    void setListeners() {


        tivSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty Weibo URL the tap does nothing; otherwise opening the URL is
                // handed as a Runnable to the CMCC prompt check under the cmcc_prompt_weibo key.
                if (!TextUtils.isEmpty(mAboutConfig.getWeiboUrl())) {
                    mCmccPromptHelper.checkAndPrompt("cmcc_prompt_weibo", new Runnable() {
                        @Override
                        public void run() {
                            mIntentHelper.openUrl(mAboutConfig.getWeiboUrl());
                        }
                    });

                }
            }
        });

        tivSina.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mClipboardHelper.copy(mAboutConfig.getWeiboUrl());
                // Returning true consumes the long press so the click action does not also fire.
                return true;
            }
        });
        tivSina.setLongClickable(true);


        tivEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCmccPromptHelper.checkAndPrompt("cmcc_prompt_eamil", new Runnable() {
                    @Override
                    public void run() {
                        mIntentHelper.sendEmail(mAboutConfig.getEmail());
                    }
                });
            }
        });
        tivEmail.setLongClickable(true);
        tivEmail.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                mClipboardHelper.copy(mAboutConfig.getEmail());
                return true;
            }
        });


        tivWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCmccPromptHelper.checkAndPrompt("cmcc_prompt_website", new Runnable() {
                    @Override
                    public void run() {
                        mIntentHelper.openUrl(mAboutConfig.getWebSite());
                    }
                });

            }
        });


        // The QQ group and Weixin rows get no click action here; a long press copies their value
        // to the clipboard.
        tivQQGroup.setLongClickable(true);
        tivQQGroup.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                mClipboardHelper.copy(mAboutConfig.getQQGroup());
                return true;
            }
        });

        tivWeixin.setLongClickable(true);
        tivWeixin.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                mClipboardHelper.copy(mAboutConfig.getWeixin());
                return true;
            }
        });


        tivBBS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCmccPromptHelper.checkAndPrompt("cmcc_prompt_website", new Runnable() {
                    @Override
                    public void run() {
                        mIntentHelper.openUrl(mAboutConfig.getBBS());
                    }
                });
            }
        });

        // 查看新版本介绍
        tivNewVersionIntroduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The row is visible only when mVersionIntroduction is non-null, as set by
                    // initExtras; a cancelled PendingIntent is only logged.
                    mVersionIntroduction.send();
                } catch (PendingIntent.CanceledException e) {

                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * 初始化extras
     */
    private void initExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // Only the first AboutItem of the key_about_list extra is used; a missing or empty
            // list leaves AboutConfig unchanged.
            ArrayList<AboutItem> list = intent.getParcelableArrayListExtra("key_about_list");
            if (list != null && !list.isEmpty()) {
                AboutItem item = list.get(0);
                // All fields go through one editor chain and a single commit, so the rest of
                // onCreate reads them back through mAboutConfig.
                mAboutConfig.edit()
                        .appIcon(item.getIcon())
                        .email(item.getEmail())
                        .QQGroup(item.getQQGroup())
                        .weibo(item.getWeibo())
                        .weiboUrl(item.getWeiboURL())
                        .weixin(item.getWeixin())
                        .BBS(item.getBBS())
                        .channel(item.getProjectName())
                        .cmcc(item.getCmcc())
                        .row(item.getRowVersion())
                        .autoCheckUpdateOnAboutActivityCreate(item.getAutoUpdate())
                        .commit();
            }


            // Read even when no list was passed; if the extra is absent, mVersionIntroduction
            // stays null and setViews hides the introduction row.
            mVersionIntroduction = (PendingIntent) intent.getParcelableExtra("version_introduction");
        }
    }


}
