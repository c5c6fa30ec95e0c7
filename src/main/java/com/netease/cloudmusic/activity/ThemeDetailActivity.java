/*
 * Shows one theme passed in as the "theme_info" extra: thumbnail, name, size, price, description
 * and a horizontal strip of preview images. A single action button changes its label and behavior
 * with the theme's state: in use, downloading, downloaded, needing a purchase, or free. A click
 * either downloads or applies the theme through ThemeManager2, or, for an unpaid theme that costs
 * points, first runs login, cash payment or points purchase. Four broadcast receivers keep the
 * screen in step with download state, download progress, theme changes and payment results;
 * onCreate registers them last and onDestroy unregisters them. Every finish returns the theme with
 * RESULT_OK, so the caller sees changes such as the paid flag.
 */
package com.netease.cloudmusic.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lenovo.music.R;
import com.netease.cloudmusic.storage.db.dao.DownloadDb;
import com.netease.cloudmusic.theme.ThemeInfo;
import com.netease.cloudmusic.theme.ThemeManager;
import com.netease.cloudmusic.theme.ThemeUtils;
import com.netease.cloudmusic.ui.dialog.DialogUtils;
import com.netease.cloudmusic.ui.dialog.SingleChoiceCallback;
import com.netease.cloudmusic.ui.widget.NovaRecyclerView;
import com.netease.cloudmusic.utils.DrawableUtils;
import com.netease.cloudmusic.utils.ImageLoader;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.StatUtils;

public class ThemeDetailActivity
        extends BaseActivity2 {
    com.netease.cloudmusic.theme.ThemeManager2 themeManager;
    /**
     * Main-thread handler that progress updates are posted to; onDestroy clears it so that no
     * queued update runs after the activity is gone.
     */
    Handler handler = new Handler();
    ThemeInfo theme;
    long pendingOrderId;          //支付订单号
    TextView nameText;
    TextView priceText;
    TextView sizeText;
    View buttonView;
    ImageView buttonImage;
    TextView buttonText;
    ProgressBar progressBar;
    View divider;
    TextView descText;
    /**
     * Supplies theme-dependent colors (adjustColor, getThemeColor, the night check); themeManager
     * is the object that handles download state and applying.
     */
    ThemeManager skinHelper;
    /**
     * Reacts to a download starting or stopping. State 1 swaps the button for a progress bar sized
     * to the theme's file length. Any other state restores the button, relabels it "use" if the
     * theme is now on disk, and hides the bar.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            if (paramIntent.getIntExtra("download_state", 0) == 1) {
                buttonView.setVisibility(8);
                progressBar.setVisibility(0);
                progressBar.setMax(theme.getFileLength());
                progressBar.setProgress(0);
            } else {
                buttonView.setVisibility(0);
                if (themeManager.isThemeDownloaded(theme.getId())) {
                    buttonText.setText(R.string.use);
                }
                progressBar.setVisibility(View.GONE);
            }
        }
    };
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            // Only intents with a positive theme_id update the bar; the max defaults to
            // Integer.MAX_VALUE, so a missing max leaves the bar looking almost empty.
            if (paramIntent.getIntExtra("theme_id", 0) > 0) {
                final int max = paramIntent.getIntExtra("download_max", Integer.MAX_VALUE);
                final int progress = paramIntent.getIntExtra("download_progress", 0);
                // Queued on handler instead of applied directly, so onDestroy can drop an update
                // that has not run yet.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setMax(max);
                        progressBar.setProgress(progress);
                    }
                });
            }
        }
    };

    /**
     * After a theme change, it re-skins the background, toolbar and status bar, resets the text
     * colors, and puts the button into its disabled "using" state with the used-button background
     * and a tinted icon.
     */
    private BroadcastReceiver changedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            refreshBackground();
            refreshToolbar();
            refreshStatusBar();
            nameText.setTextColor(-13421773);
            if (sizeText.getVisibility() == 0) {
                sizeText.setTextColor(-7829368);
            }
            if (priceText.getVisibility() == 0) {
                priceText.setTextColor(skinHelper.getThemeColor());
            }
            buttonText.setText(R.string.using);
            buttonText.setTextColor(-13421773);
            ThemeUtils.applyThemeColor(buttonImage.getDrawable());
            buttonImage.setVisibility(View.VISIBLE);
            buttonView.setBackgroundResource(R.drawable.skin_btn_used);
            buttonView.setEnabled(false);
            divider.setBackgroundResource(R.color.lineColor);
            descText.setTextColor(-10066330);
        }
    };
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            // Only payment results whose source extra is 1 are handled here; all others are
            // ignored.
            if (paramIntent.getIntExtra("neteasepay_source", 0) != 1) {
                return;
            }
            String tmpId = paramIntent.getStringExtra("neteasepay_order_id");
            // The order id arrives as a string, so pendingOrderId is compared through its decimal
            // text; for example, a pending 12345 matches only "12345".
            if ((paramIntent.getStringExtra("neteasepay_state").equals("true")) && (tmpId.equals(pendingOrderId + ""))) {
                // On success the theme is marked paid both in memory and in DownloadDb, and the
                // download starts at once with the downloaded flag false. pendingOrderId is then
                // reset to -1 so that a repeat broadcast for the same order no longer matches.
                theme.setPaid(true);
                buttonText.setText(R.string.download);
                themeManager.downloadOrApply(ThemeDetailActivity.this, theme, false);
                DownloadDb.getInstance().setThemePaid(theme.getId(), true);
                pendingOrderId = -1L;
            }
        }
    };

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_theme_detail);
        setTitle(R.string.themeDetail);
        // The rest of onCreate reads this theme; any changes made to it here reach the caller only
        // through the extra that finish sets.
        this.theme = ((ThemeInfo) getIntent().getSerializableExtra("theme_info"));
        this.themeManager = com.netease.cloudmusic.theme.ThemeManager2.getInstance();
        final SimpleDraweeView localSimpleDraweeView = (SimpleDraweeView) findViewById(R.id.thumbnail);
        this.nameText = ((TextView) findViewById(R.id.name));
        this.sizeText = ((TextView) findViewById(R.id.size));
        this.priceText = ((TextView) findViewById(R.id.price));
        this.buttonView = findViewById(R.id.button);
        this.buttonImage = ((ImageView) findViewById(R.id.buttonImage));
        this.buttonText = ((TextView) findViewById(R.id.buttonText));
        this.progressBar = ((ProgressBar) findViewById(R.id.progressBar));
        this.divider = findViewById(R.id.divider);
        this.descText = ((TextView) findViewById(R.id.desc));
        final NovaRecyclerView previewList = (NovaRecyclerView) findViewById(R.id.list);
        this.skinHelper = com.netease.cloudmusic.theme.ThemeManager.getInstance(this);
        final int themeId = this.theme.getId();
        // Ids 0 and -1 load bundled resource thumbnails and hide size and price; every other id
        // loads its thumbnail URL and shows both.
        if (themeId == 0) {
            ImageLoader.loadImage(localSimpleDraweeView, "res:///2130839174");
            this.sizeText.setVisibility(8);
            this.priceText.setVisibility(8);
        } else if (themeId == -1) {
            ImageLoader.loadImage(localSimpleDraweeView, "res:///2130839175");
            this.sizeText.setVisibility(8);
            this.priceText.setVisibility(8);
        } else {
            ImageLoader.loadImage(localSimpleDraweeView, this.theme.getThumbnailUrl());
            this.sizeText.setTextColor(this.skinHelper.adjustColor(-7829368));
            this.sizeText.setText(NeteaseMusicUtils.formatFileSize(this.theme.getFileLength(), false));
            int tmpPoints = this.theme.getPoints();
            String tmpPrice = this.theme.getPrice();
            // Price display in priority order: a non-empty price string is shown formatted;
            // otherwise a positive point count is shown with the points icon; otherwise the label
            // reads free.
            if (!TextUtils.isEmpty(tmpPrice)) {
                this.priceText.setText(getString(R.string.priceFormat, new Object[]{tmpPrice}));
            } else if (tmpPoints > 0) {
                this.priceText.setText(tmpPoints + "");
                this.priceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.skin_icn_jifen_big, 0, 0, 0);
                this.priceText.setCompoundDrawablePadding(NeteaseMusicUtils.dpToPx(4.0F));
            } else {
                this.priceText.setText(getString(R.string.free));
            }
            // Night theme uses a fixed night color for the price; other themes use the current
            // theme color.
            this.priceText.setTextColor(this.skinHelper.isNightTheme() ? getResources().getColor(R.color.nightY1) : this.skinHelper.getThemeColor());
        }
        this.nameText.setTextColor(this.skinHelper.adjustColor(-13421773));
        this.nameText.setText(this.theme.getName());
        this.buttonView.setBackgroundDrawable(DrawableUtils.createStateListDrawable(R.drawable.skin_btn_use, R.drawable.skin_btn_use_prs, 0, 0, R.drawable.skin_btn_used));
        if (skinHelper.isNightTheme()) {
            ThemeUtils.applyColor(buttonView.getBackground(), getResources().getColor(R.color.nightY9));
        }
        ThemeUtils.applyThemeColor(this.buttonImage.getDrawable());
        this.buttonText.setTextColor(DrawableUtils.createColorStateList(this.skinHelper.adjustColor(-13421773), -1));
        // A negative value means no download is running; a value of zero or more is shown as
        // progress against the theme's file length.
        int i = this.themeManager.getDownloadProgress(themeId);
        // The button state is chosen in priority order: current theme, then a running download,
        // then already downloaded, then unpaid with points (buy), else download. A price alone
        // never makes the label read buy.
        if (this.theme.isCurrentTheme()) {
            this.buttonText.setText(R.string.using);
            this.buttonText.setEnabled(false);
            this.buttonImage.setVisibility(0);
            this.buttonView.setEnabled(false);
        } else if (i >= 0) {
            this.buttonView.setVisibility(8);
            this.progressBar.setVisibility(0);
            this.progressBar.setMax(this.theme.getFileLength());
            this.progressBar.setProgress(i);
        } else if (this.themeManager.isThemeDownloaded(themeId)) {
            this.buttonText.setText(R.string.use);
        } else if (!this.theme.isPaid() && this.theme.getPoints() > 0) {
            this.buttonText.setText(R.string.buy);
        } else {
            this.buttonText.setText(R.string.download);
        }
        this.buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Themes that are downloaded, already paid or free of points go straight to
                // downloadOrApply, which is told whether the theme is already on disk; every other
                // theme needs a purchase first.
                boolean isDownloaded = themeManager.isThemeDownloaded(themeId);
                if ((isDownloaded) || (theme.isPaid()) || (theme.getPoints() <= 0)) {
                    if (isDownloaded) {
                        StatUtils.logEvent("f11c1a");
                    } else {
                        StatUtils.logEvent("f11c12");
                    }
                    themeManager.downloadOrApply(ThemeDetailActivity.this, theme, isDownloaded);
                } else {
                    // Login comes before any purchase; the intent passed to LoginActivity targets
                    // MainActivity.
                    if (NeteaseMusicUtils.isNotLoggedIn()) {
                        LoginActivity.start(ThemeDetailActivity.this, new Intent(ThemeDetailActivity.this, MainActivity.class));
                    } else {
                        String price = theme.getPrice();
                        // A cash price takes precedence over points. The user confirms, then picks
                        // a pay method, and the chosen index (0 or 1 in the list order) is passed
                        // to AliPayTask.
                        if (!TextUtils.isEmpty(price)) {
                            StatUtils.logEvent("f11c1b");
                            DialogUtils.showConfirmDialog(ThemeDetailActivity.this, getString(R.string.downloadThemeNeedMoney, new Object[]{price}),
                                    Integer.valueOf(R.string.download), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogUtils.showSingleChoiceDialog(ThemeDetailActivity.this, Integer.valueOf(R.string.choosePayMethod),
                                                    new int[]{R.string.aliPay, R.string.neteasePay}, null, -1, new SingleChoiceCallback() {
                                                        @Override
                                                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence title) {
                                                            new AliPayTask(ThemeDetailActivity.this, ThemeDetailActivity.this, theme, which).doExecute(new Void[0]);
                                                        }
                                                    });
                                        }
                                    });
                        } else {
                            // With no price, a positive point count shows a points confirmation
                            // and then runs PointsPurchaseTask.
                            int points = theme.getPoints();
                            if (points > 0) {
                                StatUtils.logEvent("f11c1b");
                                DialogUtils.showConfirmDialog(ThemeDetailActivity.this, getString(R.string.downloadThemeNeedPoints, new Object[]{points}),
                                        Integer.valueOf(R.string.download), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                new PointsPurchaseTask(ThemeDetailActivity.this, ThemeDetailActivity.this, theme).doExecute(new Void[0]);
                                            }
                                        });
                            }
                        }
                    }
                }
            }
        });

        // The divider color is resolved through the current theme, not taken straight from
        // resources.
        this.divider.setBackgroundColor(this.skinHelper.getThemeResColor(R.color.lineColor));
        String desc = this.theme.getDesc();
        // The description view is changed only for a non-empty description; otherwise it keeps the
        // visibility set in the layout.
        if (!TextUtils.isEmpty(desc)) {
            this.descText.setVisibility(View.VISIBLE);
            this.descText.setTextColor(this.skinHelper.adjustColor(-10066330));
            this.descText.setText(desc);
        }

        previewList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Gives the first item 10dp on both sides and every other item 10dp on its right. With
        // three items the strip reads 10, item, 10, item, 10, item, 10, so the gaps are even, ends
        // included.
        previewList.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int padding = NeteaseMusicUtils.dpToPx(10.0F);

            @Override
            public void getItemOffsets(Rect paramRect, View paramView, RecyclerView paramRecyclerView, RecyclerView.State paramState) {
                if (paramRecyclerView.getChildAdapterPosition(paramView) == 0) {
                    paramRect.set(this.padding, 0, this.padding, 0);
                } else {
                    paramRect.set(0, 0, this.padding, 0);
                }
            }
        });
        ThemePreviewAdapter previewAdapter = new ThemePreviewAdapter(this);
        previewList.setAdapter(previewAdapter);
        previewAdapter.setItems(this.theme.getPreviewImages());


        // Download and theme-change broadcasts go through LocalBroadcastManager, while the payment
        // result is registered on the regular context. Each receiver must be unregistered through
        // the same mechanism it was registered with.
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this);
        instance.registerReceiver(this.stateReceiver, new IntentFilter("cloudmusic.broadcast.action.DOWNLOAD_THEME_STATE_CHANGE"));
        instance.registerReceiver(this.progressReceiver, new IntentFilter("cloudmusic.broadcast.action.DOWNLOAD_THEME_PROGRESS_CHANGE"));
        instance.registerReceiver(this.changedReceiver, new IntentFilter("cloudmusic.broadcast.action.CHANGED_THEME"));
        registerReceiver(this.payReceiver, new IntentFilter("cloudmusic.broadcast.action.NETEASEPAY_FINISHED"));
    }

    @Override
    protected void onDestroy() {
        // Drops pending progress Runnables so none of them touches the views after destroy.
        this.handler.removeCallbacksAndMessages(null);

        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this);
        instance.unregisterReceiver(this.stateReceiver);
        instance.unregisterReceiver(this.progressReceiver);
        instance.unregisterReceiver(this.changedReceiver);
        // The payment receiver was registered on the activity context, so it is unregistered there
        // and not through LocalBroadcastManager.
        unregisterReceiver(this.payReceiver);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every call to finish returns RESULT_OK with the current theme, so the caller that used
        // request 10015 always gets the "theme" extra, including any paid flag set by payReceiver.
        Intent data = new Intent();
        data.putExtra("theme", this.theme);
        setResult(-1, data);
        super.finish();
    }

    @Override
    public void onQuitConfirmed() {
        // Both quit paths go through confirmQuit, so leaving during a running download always asks
        // first.
        confirmQuit();
    }

    @Override
    public void onBackPressed() {
        confirmQuit();
    }

    /**
     * While this theme is downloading, quitting needs confirmation; the dialog's action calls the
     * superclass back handling directly, so it does not loop back into this override's check.
     */
    private void confirmQuit() {
        if (this.themeManager.isThemeDownloading(this.theme.getId())) {
            DialogUtils.showConfirmDialog(this, Integer.valueOf(R.string.quitWhenDownloadingThemePrompt), Integer.valueOf(R.string.quit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThemeDetailActivity.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    public static void start(Activity paramActivity, ThemeInfo theme) {
        Intent localIntent = new Intent(paramActivity, ThemeDetailActivity.class);
        localIntent.putExtra("theme_info", theme);
        // Request code 10015 lets the caller recognize this screen's result and read the returned
        // theme.
        paramActivity.startActivityForResult(localIntent, 10015);
    }
}
