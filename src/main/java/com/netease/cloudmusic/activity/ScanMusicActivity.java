/*
 * Hosts the local music screen: a tabbed view pager of list fragments, overlay fragments for
 * search, scanning, album or artist choice and deletion, and status bars for three background
 * jobs. The jobs are matching, quality upgrade, and image and lyric fetching, run by
 * LocalMusicMatchService and LocalMusicTaskService. Jobs are started or steered by sending intents
 * to those services, and their progress comes back as local broadcasts whose receivers update
 * progress bars, result toasts and dialogs. A shared matching flag, changed only through
 * setMatching, is pushed to the list fragments and gates the overflow menu, while localMusics
 * caches the song list from DatabaseManager until refreshFragments clears it. Receivers are
 * registered in onCreate and removed in onDestroy; static helpers at the end query MediaStore
 * directly and turn rows into LocalMusicInfo objects.
 */
package com.netease.cloudmusic.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.music.R;
import com.netease.cloudmusic.ActionConstants;
import com.netease.cloudmusic.NeteaseMusicApplication;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.account.AccountManager;
import com.netease.cloudmusic.database.DatabaseManager;
import com.netease.cloudmusic.database.local.list.ListCallback;
import com.netease.cloudmusic.database.local.list.ListCategory;
import com.netease.cloudmusic.fragment.BaseFragment;
import com.netease.cloudmusic.fragment.LocalMusicChooseFragment;
import com.netease.cloudmusic.fragment.LocalMusicDeleteFragment;
import com.netease.cloudmusic.fragment.LocalMusicScanCustomFragment;
import com.netease.cloudmusic.fragment.LocalMusicScanFragment;
import com.netease.cloudmusic.fragment.LocalMusicScanGuide;
import com.netease.cloudmusic.fragment.LocalMusicSearchFragment;
import com.netease.cloudmusic.manager.PlaylistManager;
import com.netease.cloudmusic.meta.Artist;
import com.netease.cloudmusic.meta.virtual.LocalMusicInfo;
import com.netease.cloudmusic.net.ApiConfig;
import com.netease.cloudmusic.service.LocalMusicMatchService;
import com.netease.cloudmusic.service.upgrade.GetIlAction;
import com.netease.cloudmusic.service.upgrade.LocalMusicTaskService;
import com.netease.cloudmusic.service.upgrade.UpgradeChecker;
import com.netease.cloudmusic.service.upgrade.UpgradeFailReason;
import com.netease.cloudmusic.service.upgrade.UpgradeScope;
import com.netease.cloudmusic.service.upgrade.UpgradeStatus;
import com.netease.cloudmusic.service.upgrade.UpgradeTotalState;
import com.netease.cloudmusic.ui.NeteaseMusicViewFlipper;
import com.netease.cloudmusic.ui.NeteaseMusicViewPager;
import com.netease.cloudmusic.ui.PagerSlidingTabStrip;
import com.netease.cloudmusic.ui.StatusBarHolderView;
import com.netease.cloudmusic.ui.dialog.DialogUtils;
import com.netease.cloudmusic.utils.AccountPrefs;
import com.netease.cloudmusic.utils.MobileUtils;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.StatUtils;
import com.netease.cloudmusic.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Page fragments are looked up by the tag android:switcher:<matchViewPager id>:<position>, and
 * overlay fragments by fixed string tags such as LocalMusicListChooseFragmentTag. Most menu,
 * action-mode and receiver logic branches on which of these tags is present and not being removed.
 */
public class ScanMusicActivity extends BaseActivity {

    private static final String TAG = ScanMusicActivity.class.getName();

    /**
     * The body is empty and the base implementation is not called, so this activity adds nothing
     * to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Static, so the value is shared by every instance of the activity. It is written from the
     * "anonimousCreatePlayListOver" result extra in onActivityResult or through
     * setCreatePlaylistOver.
     */
    static boolean createPlaylistOver = false;

    /**
     * Minimum track length in milliseconds (60,000 ms, one minute). queryAllMusic applies it only
     * when the short-music filter preference is on.
     */
    public static int minDuration = 60 * 1000;

    public static void setCreatePlaylistOver(boolean createPlaylistOver) {
        ScanMusicActivity.createPlaylistOver = createPlaylistOver;
    }

    /**
     * Handles the result of PlaylistEditActivity, which the action mode's confirm item starts with
     * request code 2. It builds a "start" intent for LocalMusicMatchService that carries the
     * returned playlist id (0 when the extra is absent) and a list of paths or ids, then starts
     * the service and shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 2) {
            createPlaylistOver = data.getBooleanExtra("anonimousCreatePlayListOver", false);
            Intent i = new Intent(this, LocalMusicMatchService.class);
            long playListId = data.getLongExtra(Intent.EXTRA_RETURN_RESULT, 0);
            i.putExtra("playListId", playListId);
            i.setAction("start");

            // If the multi-select list fragment is still attached, its current selection is sent
            // and selection mode is closed. Otherwise the "musicIds" list returned in the result
            // data is used.
            Fragment musicListFragment = getSupportFragmentManager().findFragmentByTag("LocalMusicListChooseFragmentTag");
            if (musicListFragment != null && !musicListFragment.isRemoving()) {
                i.putExtra("musicPaths", (Serializable) ((LocalMusicChooseFragment) musicListFragment).getSelectedPaths());
                finishSelectionMode();
            } else {
                List musicIds = (List) data.getSerializableExtra("musicIds");
                // An empty id list ends the method here, so neither the service nor the toast is
                // started.
                if (musicIds.size() == 0) {
                    return;
                }
                i.putExtra("musicPaths", (Serializable) musicIds);
                // Only the first id of the list goes into the logged JSON, together with the
                // playlist id.
                StatUtils.logEventWithJson("localadd",
                        NeteaseMusicApplication.getInstance().getString(R.string.json_listid_ids, playListId, musicIds.get(0)));
            }

            startService(i);
            ToastUtils.showRes(this, R.string.localMusicImportBeginToast);
        }
    }

    @Override
    protected void onFilterSelected(long tapType, long menuId) {
        super.onFilterSelected(tapType, menuId);
        updateFilter(tapType, menuId);
    }

    private long currentId = 0;

    public long getCurrentId() {
        return currentId;
    }

    /**
     * Any tapType other than -1 forces menuId to 0. For example, (3, 42) stores 0, while (-1, 42)
     * stores 42. The stored id is pushed to page 0, to every later page, and to the album or
     * artist chooser overlay when one exists.
     */
    public void updateFilter(long tapType, long menuId) {

        if (tapType != -1) {
            menuId = 0;
        }
        this.currentId = menuId;
        // 本地音乐
        LocalMusicChooseFragment listFragment = (LocalMusicChooseFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.matchViewPager + ":" + 0);
        if (listFragment != null) {
            listFragment.updateFilter(menuId);
        }

        // 整理本地音乐
        for (int i = 1; i < viewPager.getAdapter().getCount(); i++) {
            LocalMusicDeleteFragment fragment = (LocalMusicDeleteFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.matchViewPager + ":" + i);
            if (fragment != null) {
                fragment.updateFilter(menuId);
            }
        }

        // 选择专辑或者歌手
        LocalMusicChooseFragment chooseFragment = (LocalMusicChooseFragment) getSupportFragmentManager().findFragmentByTag("LocalMusicListOtherChooseFragmentTag");
        if (chooseFragment != null) {
            chooseFragment.updateFilter(menuId);
        }
    }

    /**
     * Built once per instance. shareUpgradeResult appends the user id and the percent query
     * parameter to it.
     */
    private final String shareUrlPrefix = ApiConfig.HOST + "/hq?userId=";

    private ActionMode actionMode;

    /**
     * Set by onNewIntent and consumed by the next onResume, which then pops the album or artist
     * chooser overlay if one is showing.
     */
    boolean pendingPopBack = false;

    /**
     * Mirrors the last value given to updateSelection. The select-all action item sends its
     * opposite, so each press toggles between selecting and clearing everything.
     */
    boolean allSelected = false;

    /**
     * Set by downloadReceiver while the screen may be hidden. onResume refreshes the lists once
     * and clears the flag, so a burst of download broadcasts causes one reload.
     */
    boolean needRefresh = false;

    /**
     * Reset to 0 on match start, finish or result, and incremented on each ACTION_MATCH_ONE
     * broadcast.
     */
    int matchCount = 0;

    /**
     * True while any background job (match, scan, upgrade or image and lyric fetch) is reported as
     * running. It disables overflow items 11 and 14, and setMatching rebuilds the menu only when
     * it changes.
     */
    private boolean matching = false;

    /**
     * Follows LocalMusicMatchService. Start and per-song broadcasts keep the matching flag on,
     * progress broadcasts show child 0 of the match bar, and finish or result broadcasts show
     * child 1 with the result text and turn the flag off.
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ActionConstants.ACTION_MATCH_START.equals(action)) {
                matchCount = 0;
                setMatching(true);
            } else if (ActionConstants.ACTION_MATCH_ONE.equals(action)) {
                matchCount++;
                setMatching(true);
            } else if (ActionConstants.ACTION_MATCH_PROGRESS.equals(action)) {
                matchContainer.setVisibility(View.VISIBLE);
                matchContainer.setDisplayedChild(0);
                // Max and progress both default to 0 when the extras are missing.
                identifyProgressBar.setMax(intent.getIntExtra(LocalMusicArgs.EXTRA_PROGRESS_MAX, 0));
                identifyProgressBar.setProgress(intent.getIntExtra(LocalMusicArgs.EXTRA_PROGRESS, 0));
            } else if (ActionConstants.ACTION_MATCH_FINISH.equals(action) || ActionConstants.ACTION_MATCH_RESULT.equals(action)) {
                matchCount = 0;
                matchContainer.setVisibility(View.VISIBLE);
                matchContainer.setDisplayedChild(1);
                // The amount and the type extra feed updateMatchResult, which chooses the text and
                // icon from the type.
                updateMatchResult(intent.getIntExtra(LocalMusicArgs.EXTRA_MATCH_AMOUNT, 0),
                        intent.getIntExtra(LocalMusicArgs.EXTRA_MATCH_TYPE, 0));
                setMatching(false);
            } else if (ActionConstants.ACTION_MATCH_CATEGORY.equals(action)) {
                //更新专辑页面
                BaseFragment fragment1 = (BaseFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.matchViewPager + ":" + 2);
                // Pages 2 and 3 are only marked as not loaded. Nothing reloads here:
                // onPageSelected reloads them when they are next shown, and refreshFragments
                // reloads them if one is the current tab.
                if (fragment1 != null) {
                    fragment1.setDataLoaded(false);
                }
                //更新歌手页面
                BaseFragment fragment2 = (BaseFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.matchViewPager + ":" + 3);
                if (fragment2 != null) {
                    fragment2.setDataLoaded(false);
                }
            }
        }

    };

    /**
     * Tracks media scans. A scan start turns the matching flag on. A scan finish first reloads the
     * lists and then turns the flag off, so the menu is rebuilt after the new data has been
     * requested.
     */
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ActionConstants.ACTION_SCAN_START.equals(intent.getAction())) {
                setMatching(true);
            }
            if (ActionConstants.ACTION_SCAN_FINISH.equals(intent.getAction())) {
                refreshFragments();
                setMatching(false);
            }
        }

    };

    /**
     * Last non-null progress text shown by updateUpgradeProgress. Progress broadcasts without a
     * text keep showing this value instead of blanking the label.
     */
    private String lastProgressText = "";
    /**
     * Reacts only to GET_IL_START. Pause, continue and result commands for the image and lyric job
     * arrive through upgradeReceiver instead.
     */
    private BroadcastReceiver imageLyricReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            GetIlAction command = (GetIlAction) intent.getSerializableExtra("GET_LI_COMMAND");
            if (command == GetIlAction.GET_IL_START) {
                updateImageLyricControl(true, command);
            }
        }
    };

    /**
     * Only raises needRefresh; the reload itself waits for onResume.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            needRefresh = true;
        }

    };

    /**
     * Any local-music-changed broadcast reloads the current tab at once and marks every page as
     * stale.
     */
    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshFragments();
        }

    };

    /**
     * Chooses the upgrade bar title. Start and continue use the plain upgrading text. The three
     * paused or resumed states use the Wi-Fi auto-resume text, with a smaller size applied from
     * its fourth character on. Other states leave the title unchanged.
     */
    private void updateUpgradeTitle(UpgradeTotalState command) {
        switch (command) {

            case UPGRADE_TOTAL_START:
            case UPGRADE_TOTAL_CONTINUE:
                upgradingText.setText(getString(R.string.localMusicUpgrading));
                break;

            case UPGRADE_TOTAL_RESUME_FROM_INTERRUPT:
            case UPGRADE_TOTAL_WIFI_PAUSE:
            case UPGRADE_TOTAL_CONTROL_PAUSE:
                String wifiPauseStr = getString(R.string.localMusicUpgradingWifiAutoResume);
                Spannable sp = new SpannableString(wifiPauseStr);
                // The span runs from index 3 to the end at 12dp. The string resource must
                // therefore be at least 3 characters long, or setSpan throws.
                sp.setSpan(new AbsoluteSizeSpan(NeteaseMusicUtils.dpToPx(12.0F)), 3,
                        wifiPauseStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                upgradingText.setText(sp);
                break;

            default:
                break;
        }
    }

    /**
     * Updates the upgrade bar from a progress broadcast. When isUpgradeWifiPause is true, the bar
     * is given a percentage; otherwise it is given kilobytes done against total kilobytes. The bar
     * only moves forward, because upgradeProgress keeps the highest percentage seen.
     */
    private void updateUpgradeProgress(Intent intent, boolean isUpgradeWifiPause) {
        // While the upgrade is globally paused for Wi-Fi, ordinary progress broadcasts are
        // dropped, so only the pause or resume broadcast itself can change the bar.
        if (UpgradeStatus.isWifiPaused() && !isUpgradeWifiPause) {
            return;
        }
        finishAmount = intent.getIntExtra("UPGRADE_TOTAL_FINISH_AMOUNT", 0);
        completeByteSize = intent.getLongExtra("UPGRADE_TOTAL_COMPLETE_BYTE_SIZE", 1);
        byteSize = intent.getLongExtra("UPGRADE_TOTAL_BYTE_SIZE", 1);

        // 进度条按千字节计算
        int progress = (int) (completeByteSize / 1000 <= 0 ? 1 : completeByteSize / 1000);
        int max = (int) (byteSize / 1000 <= 0 ? 10 * 1024 * 1024 : byteSize / 1000);
        // Integer percentage. In the example above, 1,250,000 * 100 / 5,000,000 = 25; a zero or
        // negative total yields 0.
        int progressPercent = (int) (byteSize <= 0 ? 0 : (completeByteSize * 100) / byteSize);

        //获取到完成的进度的文本
        String upgradeProcessText = intent.getStringExtra("UPGRADE_TOTAL_COMPLETE_PROGRESS");

        //进度只递增
        if (upgradeProgress <= progressPercent) {
            upgradeProgress = progressPercent;
            // The pause path writes the percentage as progress but leaves the max untouched, so it
            // relies on the bar already having a matching scale.
            if (isUpgradeWifiPause) {
                upgradeProgressBar.setProgress(upgradeProgress);
            } else {
                upgradeProgressBar.setProgress(progress);
                upgradeProgressBar.setMax(max);
            }

        }

        // Shows the new text when it is non-null and differs from the last one, and stores it.
        // Otherwise it shows lastProgressText again.
        this.upgradeProcessText.setText(null != upgradeProcessText && !lastProgressText.equals(upgradeProcessText) ? (lastProgressText = upgradeProcessText) : lastProgressText);
    }

    /**
     * Highest upgrade percentage seen in the current run. It is reset to 0 by resetUpgradeState.
     */
    private int upgradeProgress = 0;

    /**
     * The byte sizes and counters below are filled from upgrade broadcasts and cleared by
     * resetUpgradeState. rawByteSize and newByteSize feed the gain percentage in
     * showUpgradeResultDialog, and successAmount picks between the result dialog and the error
     * path.
     */
    private long completeByteSize;
    private long byteSize;
    private long rawByteSize;
    private long newByteSize;
    private int failAmount;
    private int successAmount;
    private int totalAmount;
    private int finishAmount;
    /**
     * Runs on a complete or cancel broadcast. It copies the totals into fields, maps the fail
     * reason to a message, shows a dialog or toast depending on batch or single mode, and finally
     * resets the state and asks the service to shut down. The sizes and total default to 1, and
     * the counts to 0.
     */
    private void handleUpgradeResult(Intent intent, UpgradeTotalState command) {
        //获取当前获得的数据
        completeByteSize = intent.getLongExtra("UPGRADE_TOTAL_COMPLETE_BYTE_SIZE", 1);
        byteSize = intent.getLongExtra("UPGRADE_TOTAL_BYTE_SIZE", 1);
        rawByteSize = intent.getLongExtra("UPGRADE_TOTAL_RAW_BYTE_SIZE", 1);
        newByteSize = intent.getLongExtra("UPGRADE_TOTAL_NEW_BYTE_SIZE", 1);
        failAmount = intent.getIntExtra("UPGRADE_TOTAL_FAILE_AMOUNT", 0);
        successAmount = intent.getIntExtra("UPGRADE_TOTAL_SUCCESS_AMOUNT", 0);
        totalAmount = intent.getIntExtra("UPGRADE_TOTAL_AMOUNT", 1);

        // For example, 3 successes and 1 failure out of 5 songs shows "4/5".
        upgradeProcessText.setText((failAmount + successAmount) + "/" + totalAmount);

        //获取失败的原因
        UpgradeFailReason upgradeFailReason = (UpgradeFailReason) intent.getSerializableExtra("UPGRADE_FAIL_REASON");

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
            }

        }, 500);
        String reason = "";

        // A missing reason, SUCCESS, or an unlisted value leaves reason empty, which leads to the
        // success dialog rather than an error.
        if (null != upgradeFailReason) {
            switch (upgradeFailReason) {
                case SUCCESS:
                    break;

                case STORAGE_INSUFFICIENT_EXCEPTION:
                    reason = getString(R.string.localMusicUpgradeMusicStorageInsufficient);
                    break;

                case IDENTIFY_EXCEPTION:
                    // In a batch, a lone failure with no successes (success 0, fail 1) uses the
                    // single-song wording; any other mix, such as 2 successes and 1 failure, uses
                    // the total wording.
                    if (UpgradeStatus.isBatchUpgrade()) {
                        if (successAmount < 1 && failAmount == 1) {
                            reason = getString(R.string.localMusicUpgradeMusicIdentifyReason);
                        } else {
                            reason = getString(R.string.localMusicUpgradeMusicIdentifyTotalReason);
                        }
                    } else {
                        reason = getString(R.string.localMusicUpgradeMusicIdentifyReason);
                    }
                    break;

                case FILE_OPRATE_EXCEPTION:
                case FILE_ALREADY_DELETE_EXCEPTION:
                    reason = getString(R.string.localMusicUpgradeMusicFileReason);
                    break;

                case CANCEL_EXCEPTION:
                    reason = getString(R.string.localMusicAlreadyCancel);
                    break;

                case OTHER_EXCEPTION:
                    reason = getString(R.string.localMusicUpgradeMusicExeptionReason);
                    break;

                default:
            }
        }

        // Batch runs show the result dialog when at least one song succeeded, with the reason as
        // an extra note. With no successes, only an error dialog is shown, and it is skipped if
        // the reason is empty.
        if (UpgradeStatus.isBatchUpgrade()) {
            // The cancel case is found by comparing against the cancel string, so a cancelled run
            // shows no dialog or toast in either mode.
            if (!reason.equals(getString(R.string.localMusicAlreadyCancel))) {
                if (successAmount > 0) {
                    showUpgradeResultDialog(UpgradeScope.TOTAL_MUSIC_UPGRADE, reason);
                } else {
                    showErrorDialog(reason);
                }
            }
        } else {
            if (!reason.equals(getString(R.string.localMusicAlreadyCancel))) {
                if (reason.length() > 0) {
                    // For a single song, a failure reason has one resource substring swapped for
                    // another before it is toasted; only a success opens the result dialog.
                    reason = reason.replace(this.getString(R.string.localMusicUpgradePart), this.getString(R.string.localMusicUpgradeThis));
                    showToast(reason);
                } else {
                    showUpgradeResultDialog(UpgradeScope.ONE_MUSIC_UPGRADE, reason);
                }
            }
        }
        // Resetting first clears the matching flag and, on completion, fills the bar; the destroy
        // request to the service is sent afterwards.
        resetUpgradeState(command);
        stopUpgradeService();
    }

    /**
     * 从服务停止升级
     */
    private void stopUpgradeService() {
        Intent intent = new Intent(this, LocalMusicTaskService.class);
        // The shutdown is sent as an action on a start intent, so the service receives it as a
        // command rather than being stopped directly from here.
        intent.setAction("UPGRADE_SERVICE_DESTROY_ACTION");
        startService(intent);
    }

    /**
     * 从服务停止获取图片和歌词的服务
     */
    private void stopImageLyricService() {
        Intent intent = new Intent(this, LocalMusicTaskService.class);
        intent.setAction("GET_IMAGE_LYRIC_SHOW_DESTROY_ACTION");
        startService(intent);
    }

    /**
     * 重置当前的版本升级状态
     *
     * @param finishCommand
     */
    private void resetUpgradeState(UpgradeTotalState finishCommand) {
        //重置完成的情况
        upgradeProgress = 0;
        // Zeroes the counters used by the next run's progress and result. finishAmount is not part
        // of this reset.
        completeByteSize = byteSize = rawByteSize = newByteSize = 0;
        failAmount = successAmount = totalAmount = 0;
        //正常完成时,将进度条设置为100.
        if (finishCommand == UpgradeTotalState.UPGRADE_TOTAL_COMPLETE) {
            // Only a normal completion leaves the bar full at 100 of 100; a cancel keeps whatever
            // the bar last showed.
            upgradeProgressBar.setProgress(100);
            upgradeProgressBar.setMax(100);
        }
        // Clears the matching flag, which rebuilds the overflow menu when the flag changes.
        setMatching(false);
    }

    private void showToast(String msg) {
        ToastUtils.show(this, msg);
    }

    /**
     * An empty reason shows nothing at all.
     */
    private void showErrorDialog(String reason) {
        if (!StringUtils.isEmpty(reason)) {
            DialogUtils.showMessage(this, reason);
        }
    }

    /**
     * Shows the upgrade result dialog with the size gain as a percentage of the original size,
     * rounded down to a multiple of ten and held between 100% and 900%. The dialog's positive
     * button opens the share panel.
     */
    private void showUpgradeResultDialog(UpgradeScope pattern, String failReason) {

        long compPercent = 100;
        if (rawByteSize <= 0) {
            compPercent = 100;
        } else {
            // newByteSize is divided by one hundredth of rawByteSize, then the last digit is
            // dropped. For example, raw 10,000,000 and new 23,456,789 give 23,456,789 / 100,000 =
            // 234, and 234 - 4 = 230, shown as "230%".
            compPercent = newByteSize / (rawByteSize / 100) - newByteSize / (rawByteSize / 100) % 10;
        }

        // Results below 100 are raised to 100 and results above 900 are lowered to 900, so the
        // shown value always lies in 100%–900%.
        if (compPercent < 100) {
            compPercent = 100;
        }

        if (compPercent > 900) {
            compPercent = 900;
        }
        String featulCompPercent = compPercent + "%";

        //获取到需要填充的dialogView
        View messageView = null;
        // If the layout fails to inflate, the method returns without showing a dialog.
        if ((messageView = LayoutInflater.from(this).inflate(R.layout.localmusic_upgrade_result_dialog, null)) == null) {
            return;
        }

        // Batch results show the success count, with its leading characters colored; single
        // results use fixed one-song texts.
        if (pattern == UpgradeScope.TOTAL_MUSIC_UPGRADE) {
            Spannable spannable = new SpannableString(getString(R.string.localMusicUpgradeMusicSuccessInfo, successAmount));
            // Colors the first len(successAmount) + 1 characters. For example, 12 successes colors
            // characters 0 to 2 of the formatted string.
            spannable.setSpan(new ForegroundColorSpan(0xffe51313), 0, String.valueOf(successAmount).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) messageView.findViewById(R.id.upgradePromotoTitle)).setText(getString(R.string.localMusicUpgradeMusicPromotoTitle));
            ((TextView) messageView.findViewById(R.id.upgradeSuccessInfo)).setText(spannable);
        } else {
            ((TextView) messageView.findViewById(R.id.upgradePromotoTitle)).setText(getString(R.string.localMusicUpgradeOneMusicPromotoTitle));
            ((TextView) messageView.findViewById(R.id.upgradeSuccessInfo)).setText(getString(R.string.localMusicUpgradeOneMusicSuccessInfo));
        }
        //设置提升的百分比
        ((TextView) messageView.findViewById(R.id.upgradePromotoRange)).setText(featulCompPercent);
        //根据当前的情况去设置失败的原因

        if (StringUtils.isEmpty(failReason)) {
            ((TextView) messageView.findViewById(R.id.upgradeMusicFailReason)).setVisibility(View.GONE);
        } else {
            ((TextView) messageView.findViewById(R.id.upgradeMusicFailReason)).setVisibility(View.VISIBLE);
            ((TextView) messageView.findViewById(R.id.upgradeMusicFailReason)).setText("（" + failReason + "）");
        }

        // Copied into a final local so the anonymous button callback can read it.
        final String finalFeulCompPercent = featulCompPercent;
        DialogUtils
                .builder(this)
                .title(R.string.localMusicUpgradeShareResult)
                .customView(messageView, true)
                .negativeText(R.string.iKnown)
                .positiveText(R.string.localMusicUpgradeShare)
                .autoDismiss(false)
                .callback(new DialogUtils.ButtonCallback() {

                    @Override
                    public void onPositive() {
                        // The subject is passed as empty; only the percentage text varies.
                        shareUpgradeResult("", finalFeulCompPercent);
                    }

                }).show();
    }

    /**
     * Opens the share panel with a title built from the percentage and a link to the result page
     * for the current user.
     */
    private void shareUpgradeResult(String shareSubject, String shareRange) {

        String shareTitle = getString(R.string.localMusicUpgradeMusicShareContent, shareRange);
        String shareContent = getString(R.string.localMusicUpgradeMusicShareWXContent);
        // The percent sign is stripped for the query parameter. For example, "230%" and user 7
        // give prefix + "7&percent=230". getProfile() is called without a null check, so an
        // account profile must exist here.
        String shareUrl = shareUrlPrefix + AccountManager.getInstance().getProfile().getUserId() + "&percent=" + shareRange.replaceAll("%", "");
        SharePanelActivity.launch(this, shareTitle, shareSubject, shareUrl, shareContent, "", -3);
    }

    public void showMustInWifi() {
        StatUtils.logEvent("d1359");
        DialogUtils.showMessageRes(this, R.string.localMusicUpgradeMustInWifi);
    }

    /**
     * Sends a start command for the upgrade job. When musicIds or pattern is null, that extra is
     * left out and the service gets only the command.
     */
    public void startUpgrade(UpgradeTotalState command, ArrayList<Long> musicIds, UpgradeScope pattern) {
        Intent intent = new Intent(this, LocalMusicTaskService.class);
        intent.setAction("UPGRADE_SERVICE_START_ACTION");
        intent.putExtra("UPGRADE_COMMAND", command);
        if (null != musicIds) {
            intent.putExtra("UPGRADE_MUSIC_IDS", musicIds);
        }
        if (null != pattern) {
            intent.putExtra("UPGRADE_MUSIC_PATTERN", pattern);
        }
        startService(intent);
    }

    /**
     * 开始获取图片和歌词
     */
    public void startImageLyricTask() {
        // Nothing happens when there is no network. If the job is already running, only a hint
        // toast is shown. On a mobile network where mobile use is not allowed, the start command
        // is sent only after the user confirms the dialog.
        if (!ToastUtils.isNetworkUnavailable(this)) {
            if (UpgradeChecker.isRunning()) {//正在获取图片和歌词
                ToastUtils.showRes(this, R.string.getLIGettingControlStartHint);
            } else {
                if (NeteaseMusicUtils.isMobileNetwork() && !MobileUtils.isMobileNetworkAllowed()) {
                    DialogUtils.showConfirm(this, R.string.getLIOnMibileNetworkHint, R.string.goon, new DialogUtils.OnPositiveListener() {

                        @Override
                        public void onPositiveClick() {
                            sendImageLyricCommand(GetIlAction.GET_IL_START);
                        }

                    });
                } else {
                    sendImageLyricCommand(GetIlAction.GET_IL_START);
                }
            }
        }
    }

    /**
     * Single entry point for image and lyric commands. It is used by the menu start, the pause or
     * continue button, and the close button of the match bar.
     */
    public void sendImageLyricCommand(GetIlAction command) {
        Intent intent = new Intent(this, LocalMusicTaskService.class);
        intent.setAction("GET_IMAGE_LYRIC_ACTION");
        intent.putExtra("GET_LI_COMMAND", command);
        startService(intent);
    }

    /**
     * Totals from the last image and lyric result broadcast. Both default to 0 when the extras are
     * missing.
     */
    int imageLyricTotal;
    int imageLyricSuccess;

    /**
     * 处理获取图片和歌词的结果
     */
    private void handleImageLyricResult(Intent intent, GetIlAction command) {
        // The lists are reloaded before the result view (child 1 of the match bar) is shown with
        // the counts from the broadcast.
        refreshFragments();
        imageLyricTotal = intent.getIntExtra("GET_IMAGE_LYRIC_PROGRESS_TOTAL", 0);
        imageLyricSuccess = intent.getIntExtra("GET_IMAGE_LYRIC_PROGRESS_SUCCESS", 0);
        matchContainer.setDisplayedChild(1);
        showImageLyricDone(imageLyricTotal, imageLyricSuccess, command);
    }

    /**
     * 显示当前获取歌词已经完成
     *
     * @param total   全部数目
     * @param success 成功的数目
     */
    private void showImageLyricDone(int total, int success, GetIlAction command) {
        // Marks the job as idle, which clears the matching flag, and sends the destroy action to
        // the task service before the result text is set.
        setIdle(true);
        stopImageLyricService();
        TextView matchDoneToast = (TextView) matchContainer.findViewById(R.id.localMusicMatchDoneToast);
        TextView matchDoneToast2 = (TextView) matchContainer.findViewById(R.id.localMusicMatchDoneToast2);
        matchDoneToast2.setVisibility(View.GONE);
        matchDoneToast.setVisibility(View.VISIBLE);
        matchDoneToast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.local_fb_icn_ok, 0, 0, 0);
        // Failure is shown only when nothing succeeded out of a non-equal total. For example,
        // total 10 with success 0 shows the fail text, total 10 with success 4 shows the result
        // text with 4, and total 0 with success 0 also shows the result text.
        if (total != success && success == 0) {
            if (success == 0) {
                matchDoneToast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.local_fb_icn_fail, 0, 0, 0);
                matchDoneToast.setText(R.string.getLIFailHint);
            } else {
                if (command != GetIlAction.GET_IL_CANCEL) {
                    matchDoneToast.setText(getString(R.string.getLINoResultHint));
                }

            }
        } else {
            matchDoneToast.setText(getString(R.string.getLIResultHint, success));
        }
    }

    /**
     * 设置歌曲搜索的空闲
     *
     * @param isIdle true设置为空闲，false设置为开始
     */
    private void setIdle(boolean isIdle) {
        setMatching(!isIdle);
    }

    /**
     * In matchContainer, child 0 is the progress view and child 1 is the result view. topContainer
     * starts on the guide page when the scan guide should be shown.
     */
    NeteaseMusicViewFlipper topContainer, matchContainer;
    private View topContainerLine;
    private TextView upgradingText, upgradeProcessText, controlUpgradeCancelView, matchingText;
    ProgressBar upgradeProgressBar, identifyProgressBar;

    /**
     * Its tag holds a Boolean written by updateControlButton, which the click handler in onCreate
     * reads to decide between pause and continue.
     */
    TextView controlBtn;

    /**
     * Shows a match result by type. Types 1 and 2 use fixed failure texts with the fail icon. Type
     * 0 shows the matched count and reveals the second toast when number > 0, and a failure text
     * otherwise. Type 4 hides the top container. Any other type leaves the texts as they were and
     * only resets the icon and second toast.
     */
    private void updateMatchResult(int number, int type) {
        TextView matchDoneToast = (TextView) findViewById(R.id.localMusicMatchDoneToast);
        TextView matchDoneToast2 = (TextView) findViewById(R.id.localMusicMatchDoneToast2);

        matchDoneToast2.setVisibility(View.GONE);
        // The second toast is underlined every time, even while it stays hidden.
        matchDoneToast2.setPaintFlags(matchDoneToast2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        matchDoneToast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.local_fb_icn_ok, 0, 0, 0);
        if (type == 1) {
            matchDoneToast.setText(R.string.localMusicMatchDesc1);
            matchDoneToast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.local_fb_icn_fail, 0, 0, 0);
        } else if (type == 2) {
            matchDoneToast.setText(R.string.localMusicMatchDesc2);
            matchDoneToast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.local_fb_icn_fail, 0, 0, 0);
        } else if (type == 0) {
            if (number > 0) {
                matchDoneToast.setText(getResources().getString(R.string.localMusicMatchSucToast1, number));
                matchDoneToast2.setVisibility(View.VISIBLE);
            } else {
                matchDoneToast.setText(getResources().getString(R.string.localMusicMatchDesc3));
                matchDoneToast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.local_fb_icn_fail, 0, 0, 0);
            }
        } else if (type == 4) {
            setTopContainerVisible(false);
        }
    }

    /**
     * Stores the running state as the button's tag and swaps icon, label and status text. The tag
     * is what the click handler later reads, so the visible label and the command sent stay in
     * step.
     */
    final void updateControlButton(boolean isMatching) {
        if (isMatching) {
            controlBtn.setTag(true);
            controlBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_icn_pause, 0, 0, 0);
            matchingText.setText(R.string.localMusicMatching);
        } else {
            controlBtn.setTag(false);
            controlBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_icn_play, 0, 0, 0);
            matchingText.setText(R.string.localMusicMatchPause2);
        }
        controlBtn.setText(isMatching ? R.string.pause : R.string.goon);
    }

    /**
     * Overwrites the status text set by updateControlButton with the image and lyric wording.
     */
    private void updateImageLyricControl(boolean isMatching, GetIlAction command) {
        updateControlButton(isMatching);
        matchingText.setText(isMatching ? R.string.getLIGettingHintForScanActivity : R.string.getLIGettingControlPauseHint);
    }

    /**
     * Re-evaluated each time the overflow opens. Items 11 and 14 are enabled only when no upgrade
     * or image and lyric job runs, the cached song list is non-empty, and no match is in progress.
     */
    @Override
    protected void onPrepareOverflowMenu(final MenuItem menuItem) {
        boolean enable = !UpgradeStatus.isUpgrading() && !UpgradeChecker.isRunning() && localMusics != null && localMusics.size() > 0 && !this.matching;
        // Items 11 and 14 exist only in the full menu, so a missing item is skipped.
        MenuItem menuItem1 = menuItem.getSubMenu().findItem(11);
        if (menuItem1 != null) {
            menuItem1.setEnabled(enable);
        }
        MenuItem menuItem2 = menuItem.getSubMenu().findItem(14);
        if (menuItem2 != null) {
            menuItem2.setEnabled(enable);
        }
    }

    // 选择音乐状态时, 隐藏某些按钮
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Builds one of three menus. The full menu appears only when none of the choose, search,
        // scan or album/artist overlay fragments is active. The album or artist overlay gets a
        // single detail-page item. The scan overlay gets an OK item only while the scan setting
        // fragment is also active.
        boolean result = true;
        Fragment musicListFragment1 = getSupportFragmentManager().findFragmentByTag("LocalMusicListChooseFragmentTag");
        if (musicListFragment1 == null || musicListFragment1.isRemoving()) {
            Fragment musicListFragment2 = getSupportFragmentManager().findFragmentByTag("LocalMusicListSearchFragmentTag");
            if (musicListFragment2 == null || musicListFragment2.isRemoving()) {
                Fragment musicListFragment3 = getSupportFragmentManager().findFragmentByTag("LocalMusicListScanFragmentTag");
                if (musicListFragment3 == null || musicListFragment3.isRemoving()) {
                    Fragment listFragment = getSupportFragmentManager().findFragmentByTag("LocalMusicListOtherChooseFragmentTag");
                    if (listFragment == null || listFragment.isRemoving()) {
                        // Item ids 8, 9, 13, 11 and 14 are the ones that onOptionsItemSelected and
                        // onPrepareOverflowMenu dispatch on.
                        MenuItemCompat.setShowAsAction(menu.add(0, 8, 1, R.string.menuSystemSearch).setIcon(R.drawable.actionbar_search), MenuItem.SHOW_AS_ACTION_ALWAYS);
                        MenuItemCompat.setShowAsAction(menu.add(0, 9, 3, R.string.menuScanMusics).setIcon(R.drawable.actionbar_menu_icn_scan), MenuItem.SHOW_AS_ACTION_NEVER);
                        MenuItemCompat.setShowAsAction(menu.add(0, 13, 5, R.string.sortManner).setIcon(R.drawable.actionbar_menu_icn_order_default), MenuItem.SHOW_AS_ACTION_NEVER);

                        MenuItem adMenuItem = menu.add(0, 11, 6, R.string.menuOneKeyLyricImage).setIcon(NeteaseMusicUtils.createStateDrawable(this, R.drawable.actionbar_menu_icn_lrc, -1, -1, R.drawable.actionbar_menu_icn_lrc_dis));
                        MenuItemCompat.setShowAsAction(adMenuItem, MenuItem.SHOW_AS_ACTION_NEVER);
                        // The initial state only checks for a running upgrade;
                        // onPrepareOverflowMenu applies the full condition when the overflow
                        // opens.
                        adMenuItem.setEnabled(!UpgradeStatus.isUpgrading());

                        MenuItem upgradeMenuItem = menu.add(0, 14, 7, R.string.menuUpgradeMusic).setIcon(NeteaseMusicUtils.createStateDrawable(this, R.drawable.actionbar_menu_icn_upquality, -1, -1, R.drawable.actionbar_menu_icn_upquality_dis));
                        //开启一键升级菜单
                        MenuItemCompat.setShowAsAction(upgradeMenuItem, MenuItem.SHOW_AS_ACTION_NEVER);
                        upgradeMenuItem.setEnabled(!UpgradeStatus.isUpgrading() ? true : false);
                        // The base menu is added only in the full-menu case; every other branch
                        // returns true without calling the superclass.
                        result = super.onCreateOptionsMenu(menu);

                    } else {
                        //查看专辑/歌手菜单
                        LocalMusicChooseFragment fragment = (LocalMusicChooseFragment) listFragment;
                        if (fragment.canShowDetailPage()) {
                            // A choose type of 1 labels the item as the artist page; any other
                            // type labels it as the album page.
                            MenuItemCompat.setShowAsAction(menu.add(0, 15, 1, fragment.getChooseType() == 1 ? R.string.menuViewArtistPage : R.string.menuViewAlbumPage), MenuItem.SHOW_AS_ACTION_ALWAYS);
                        }
                    }
                } else {
                    // Item 10 pops the back stack, which closes the scan setting screen.
                    Fragment musicListFragment = getSupportFragmentManager().findFragmentByTag("LocalMusicListScanSettingFragmentTag");
                    if (musicListFragment != null && !musicListFragment.isRemoving()) {
                        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 10, 1, R.string.ok), MenuItem.SHOW_AS_ACTION_ALWAYS);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Dispatches on menu ids: 15 opens the album or artist detail page, 11 starts image and
        // lyric fetching, 9 and 8 push the scan and search overlays, 10 pops the back stack, 7
        // opens the delete chooser, 13 shows the sort dialog, and 14 starts an upgrade from page
        // 0. Unhandled ids, and id 15 after it runs, reach the superclass.
        if (menuItem.getItemId() == 15) {
            LocalMusicChooseFragment listFragment = (LocalMusicChooseFragment) getSupportFragmentManager().findFragmentByTag("LocalMusicListOtherChooseFragmentTag");
            if (listFragment != null && !listFragment.isRemoving()) {
                listFragment.openDetailPage();
            }
        } else {
            if (menuItem.getItemId() == 11) {
                StatUtils.logEvent("d1362");
                startImageLyricTask();
                return true;
            }
            if (menuItem.getItemId() == 9) {
                StatUtils.logEvent("d139");
                // Added to the back stack, so navigateBack or item 10 can remove it again.
                getSupportFragmentManager().beginTransaction().add(R.id.localMusicContainer, Fragment.instantiate(ScanMusicActivity.this, LocalMusicScanFragment.class.getName(), null), "LocalMusicListScanFragmentTag").addToBackStack(null).commitAllowingStateLoss();
                return true;
            }
            if (menuItem.getItemId() == 10) {
                StatUtils.logEvent("d1395");
                getSupportFragmentManager().popBackStack();
                return true;
            }
            if (menuItem.getItemId() == 8) {
                StatUtils.logEvent("d138");
                getSupportFragmentManager().beginTransaction().add(R.id.localMusicContainer, Fragment.instantiate(ScanMusicActivity.this, LocalMusicSearchFragment.class.getName(), null), "LocalMusicListSearchFragmentTag").addToBackStack(null).commitAllowingStateLoss();
                return true;
            }
            if (menuItem.getItemId() == 7) {
                openDeleteChooser();
                return true;
            }
            if (menuItem.getItemId() == 13) {
                if (localMusics == null || localMusics.size() == 0) {
                    ToastUtils.showRes(this, R.string.noMusicInResouce);
                    return true;
                }
                StatUtils.logEvent("d1310");
                // The saved sort is stored per tab kind, keyed by tabToSortType of the current
                // tab.
                int savedSort = AccountPrefs.getSortType(ScanMusicActivity.tabToSortType(getCurrentTab()));
                String[] items = null;
                int[] icos = null;
                final int[] sorts;
                if (getCurrentTab() == 0) {
                    items = getResources().getStringArray(R.array.localMusicSortType);
                    icos = new int[]{
                            R.drawable.lay_icn_order_song,
                            R.drawable.lay_icn_by_time,
                            R.drawable.lay_icn_order_cd,
                            R.drawable.lay_icn_order_artist
                    };
                    sorts = new int[]{
                            ListCategory.SORT_NAME,
                            ListCategory.SORT_TIME,
                            ListCategory.SORT_ALBUM,
                            ListCategory.SORT_ARTIST
                    };
                } else {
                    items = getResources().getStringArray(R.array.localMusicSortTypeOther);
                    icos = new int[]{
                            R.drawable.lay_icn_order_song,
                            R.drawable.lay_icn_order_amount
                    };
                    sorts = new int[]{
                            ListCategory.SORT_NAME,
                            ListCategory.SORT_AMOUNT,
                    };
                }
                // Preselects the saved sort's index, falling back to 0 when it is not in the list.
                // For example, on tab 1 with SORT_AMOUNT saved, index 1 is checked.
                int check = 0;
                for (int i = 0; i < sorts.length; i++) {
                    if (savedSort == sorts[i]) {
                        check = i;
                        break;
                    }
                }
                final int finalSavedSort = savedSort;
                DialogUtils.showChoiceDialog(ScanMusicActivity.this, getString(R.string.sortManner), items, icos, check, new DialogUtils.OnChoiceClickListener() {
                    @Override
                    public void onChoiceClick(int which) {
                        // Picking the sort that is already saved writes nothing and triggers no
                        // reload.
                        if (sorts[which] != finalSavedSort) {
                            AccountPrefs.setSortType(ScanMusicActivity.tabToSortType(getCurrentTab()), sorts[which]);
                            refreshFragments();
                        }
                    }
                });
                return true;
            } else if (menuItem.getItemId() == 14) {
                StatUtils.logEvent("d1364");
                // The upgrade itself is started by page 0's fragment; if that page has not been
                // created yet, the item does nothing.
                LocalMusicChooseFragment listFragment = (LocalMusicChooseFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.matchViewPager + ":" + 0);
                if (listFragment != null) {
                    listFragment.startUpgrade();
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The context is cast to Activity, so it must be one or a ClassCastException is thrown. The
     * reorder flag brings an existing instance to the front instead of creating a new one.
     */
    public static void launchForResult(Context context, int request) {
        Intent intent = new Intent(context, ScanMusicActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ((Activity) context).startActivityForResult(intent, request);
    }

    /**
     * With an instance already running, the song id reaches onNewIntent, which scrolls page 0 to
     * that song.
     */
    public static void launchWithId(Context context, long myId) {
        Intent intent = new Intent(context, ScanMusicActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(LocalMusicArgs.EXTRA_MUSIC_ID, myId);
        context.startActivity(intent);
    }

    @Override
    public void navigateBack() {
        // Overlay fragments on the back stack are closed one at a time before the activity itself
        // navigates back.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.navigateBack();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared whether or not a refresh ran.
        if (needRefresh) {
            refreshFragments();
        }
        needRefresh = false;
        // Consumes the flag set by onNewIntent, so an album or artist chooser left open is closed
        // when the activity is brought to the front again.
        if (pendingPopBack) {
            pendingPopBack = false;
            Fragment listFragment = getSupportFragmentManager().findFragmentByTag("LocalMusicListOtherChooseFragmentTag");
            if (listFragment != null && !listFragment.isRemoving()) {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // The custom scan fragment may consume the back press; if it does not, or is absent,
        // default handling runs.
        LocalMusicScanCustomFragment scanFragment = (LocalMusicScanCustomFragment) getSupportFragmentManager().findFragmentByTag("LocalMusicListScanCustomFragmentTag");
        if (scanFragment == null || scanFragment.isRemoving()) {
            super.onBackPressed();
        } else {
            if (scanFragment.handleBackPressed()) return;
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every new intent schedules the chooser pop in onResume, even when it carries no song id.
        pendingPopBack = true;
        long musicId = intent.getLongExtra(LocalMusicArgs.EXTRA_MUSIC_ID, 0);
        if (musicId != 0) {
            LocalMusicChooseFragment listFragment = (LocalMusicChooseFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.matchViewPager + ":" + 0);
            // Scrolling happens only when page 0 exists and has a view; otherwise the id is
            // ignored.
            if (listFragment != null && listFragment.getView() != null) {
                setCurrentTab(0);
                listFragment.scrollToMusic(musicId);
            }
        }
    }

    /**
     * The container and its divider line are always shown or hidden together.
     */
    private void setTopContainerVisible(boolean isVisible) {
        topContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        topContainerLine.setVisibility(!isVisible ? View.GONE : View.VISIBLE);
    }

    // 标签页序号对应的排序存储类型
    public static int tabToSortType(int tab) {
        // Maps a tab index to its sort preference key: 0 → 1, 1 → 2, 2 → 3, and any other index,
        // including negative ones, → 4.
        return tab == 0 ?
                1 :
                tab == 1 ?
                        2 :
                        tab == 2 ? 3 : 4;
    }

    public void startSelectionMode() {
        // Kept in actionMode so updateSelection and finishSelectionMode can reach the mode later;
        // the callback decides which action items exist.
        actionMode = startSupportActionMode(new ActionModeCallback());
    }

    public void updateSelection(int selected, boolean isAllSelected) {
        if (actionMode != null) {
            // Has effect only while an action mode is active. It assumes item 12 was added by
            // ActionModeCallback, which happens only when one of the two choose fragments was
            // found.
            actionMode.setTitle(getString(R.string.alreadySelectedCount, selected));
            allSelected = isAllSelected;
            actionMode.getMenu().findItem(12).setTitle(isAllSelected ? R.string.localMusicAllCancel : R.string.localMusicAll);
        }
    }

    public void finishSelectionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Clears the song cache, marks every page as not loaded, and reloads only the current tab; the
     * others reload in onPageSelected. Because the cache was just cleared, the list argument
     * passed to tab 0 is null.
     */
    public void refreshFragments() {
        localMusics = null;
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.matchViewPager + ":" + i);
            if (fragment != null) {
                fragment.setDataLoaded(false);
                if (getCurrentTab() == i) {
                    Bundle args = new Bundle();
                    if (i == 0) {
                        args.putBoolean(LocalMusicArgs.ARG_SHOW_ALL, true);
                        args.putSerializable(LocalMusicArgs.ARG_MUSIC_LIST, (Serializable) localMusics);
                        args.putBoolean(LocalMusicArgs.ARG_MAIN_TAB, true);
                    } else {
                        // Positions 1 and 2 map to list types 1 and 2; every later position maps
                        // to 3.
                        args.putInt(LocalMusicArgs.ARG_LIST_TYPE, i == 1 ?
                                1 :
                                i == 2 ?
                                        2 :
                                        3);
                    }
                    fragment.reload(args);
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        // Reloads the newly shown page only if it was marked stale, passing the current cache,
        // which may be null. The page fragment must already exist under its tag, because it is
        // used without a null check.
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.matchViewPager + ":" + position);
        if (!fragment.isDataLoaded()) {
            Bundle args = new Bundle();
            args.putSerializable(LocalMusicArgs.ARG_MUSIC_LIST, (Serializable) localMusics);
            if (position == 0) {
                args.putBoolean(LocalMusicArgs.ARG_MAIN_TAB, true);
            } else {
                args.putInt(LocalMusicArgs.ARG_LIST_TYPE, position == 1 ?
                        1 :
                        position == 2 ?
                                2 :
                                3);
            }
            fragment.reload(args);
        }
        // Logs only positions 0 to 3; later positions log nothing.
        if (position == 0) {
            StatUtils.logEvent("d134");
        } else if (position == 1) {
            StatUtils.logEvent("d135");
        } else if (position == 2) {
            StatUtils.logEvent("d136");
        } else if (position == 3) {
            StatUtils.logEvent("d137");
        }
    }

    /**
     * Returns without a dialog when any argument is null or the list is empty.
     */
    public static void showDeleteConfirm(Context context, final PlaylistManager playlistManager, final List<LocalMusicInfo> musicInfos) {
        if (context == null || playlistManager == null || musicInfos == null || musicInfos.size() == 0)
            return;
        DialogUtils.showThreeButtons(context, R.string.localMusicDelPrompt1, R.string.localMusicDelPrompt1HintContent, R.string.localMusicDelPrompt1First,
                R.string.localMusicDelPrompt1Second, R.string.cancel, new DialogUtils.OnButtonClickListener() {

                    @Override
                    public void onButtonClick(int which) {
                        // The list is deleted on either action button; the boolean is true only
                        // for button index 1. Cancel does nothing.
                        playlistManager.deleteMusics(musicInfos, which == 1);
                    }

                }, true);
    }

    /**
     * Needs the album or artist chooser overlay. Its list is copied into a new chooser fragment in
     * choose and delete mode under the delete tag, and selection mode is then started, with the
     * action mode reading that tag to add its items.
     */
    public void openDeleteChooser() {
        LocalMusicChooseFragment listFragment = (LocalMusicChooseFragment) getSupportFragmentManager().findFragmentByTag("LocalMusicListOtherChooseFragmentTag");
        if (listFragment == null || listFragment.isRemoving()) return;
        List<LocalMusicInfo> musicInfos = listFragment.getMusicList();
        // An empty list only shows a toast, and no fragment or selection mode is started.
        if (musicInfos.size() == 0) {
            ToastUtils.showRes(this, R.string.noMusicToEdit);
        } else {

            Bundle args = new Bundle();
            args.putBoolean(LocalMusicArgs.ARG_CHOOSE_MODE, true);
            args.putBoolean(LocalMusicArgs.ARG_DELETE_MODE, true);
            args.putBoolean(LocalMusicArgs.ARG_CHOOSE_FLAG, listFragment.getChooseFlag());
            args.putSerializable(LocalMusicArgs.ARG_MUSIC_LIST, (Serializable) musicInfos);
            args.putString(LocalMusicArgs.ARG_TITLE, getResources().getString(R.string.manageDownloadMusic));
            Fragment fragment = Fragment.instantiate(ScanMusicActivity.this, LocalMusicChooseFragment.class.getName(), args);
            getSupportFragmentManager().beginTransaction().add(R.id.localMusicContainer, fragment, "LocalMusicDelChooseFragmentTag").addToBackStack(null).commitAllowingStateLoss();
            startSelectionMode();
        }
    }

    /**
     * Action mode for the two selection screens. The delete chooser gets select-all and confirm,
     * which leads to a delete prompt. The list chooser gets select-all and a handle item, which
     * opens the playlist editor. Ending the mode removes the delete chooser.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            // Both lookups run, so the items are added once for whichever of the two fragments is
            // present.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("LocalMusicDelChooseFragmentTag");
            if (fragment != null && !fragment.isRemoving()) {
                MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 12, 1, R.string.localMusicAll), MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 7, 2, R.string.confirm), MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
            fragment = getSupportFragmentManager().findFragmentByTag("LocalMusicListChooseFragmentTag");
            if (fragment != null && !fragment.isRemoving()) {
                MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 12, 1, R.string.localMusicAll), MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 7, 2, R.string.handle), MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false tells the framework the menu was not changed here.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            LocalMusicChooseFragment fragment;
            // The delete chooser takes precedence over the list chooser. The new state is the
            // opposite of allSelected, which updateSelection keeps current.
            if (menuItem.getItemId() == 12) {
                fragment = (LocalMusicChooseFragment) getSupportFragmentManager().findFragmentByTag("LocalMusicDelChooseFragmentTag");
                if (fragment == null) {
                    fragment = (LocalMusicChooseFragment) getSupportFragmentManager().findFragmentByTag("LocalMusicListChooseFragmentTag");
                }
                if (fragment != null) {
                    fragment.selectAll(!allSelected);
                }
            } else if (menuItem.getItemId() == 7) {
                // With the delete chooser, confirm shows the delete prompt, or a toast when
                // nothing is in its list. With only the list chooser, its list goes to
                // PlaylistEditActivity.
                fragment = (LocalMusicChooseFragment) getSupportFragmentManager().findFragmentByTag("LocalMusicDelChooseFragmentTag");
                if (fragment == null) {
                    fragment = (LocalMusicChooseFragment) getSupportFragmentManager().findFragmentByTag("LocalMusicListChooseFragmentTag");
                    if (fragment != null) {
                        // 把已选择的歌曲信息以 Serializable 形式传过去
                        Intent createPlaylist = new Intent(ScanMusicActivity.this, PlaylistEditActivity.class);
                        createPlaylist.putExtra("musicIds", (Serializable) fragment.getMusicList());
                        // Request code 2 is the one onActivityResult checks before it starts the
                        // import.
                        startActivityForResult(createPlaylist, 2);
                        actionMode.finish();
                        return true;
                    }
                }
                if (fragment != null) {
                    if (fragment.getMusicList().size() == 0) {
                        ToastUtils.showRes(ScanMusicActivity.this, R.string.localMusicLeastOne);
                    } else {
                        showDeleteConfirm(ScanMusicActivity.this, fragment.getPlaylistManager(), fragment.getMusicList());
                    }
                }
            }
            // Returns false in every case except the playlist path, including the select-all and
            // delete cases.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Removing the delete chooser here means that closing the action mode by any route
            // also closes the delete screen.
            Fragment delete;
            if ((delete = getSupportFragmentManager().findFragmentByTag("LocalMusicDelChooseFragmentTag")) != null) {
                getSupportFragmentManager().beginTransaction().remove(delete).commitAllowingStateLoss();
            }
        }

    }

    @Override
    public void setupActivity() {
    }

    /**
     * Extra status bar view added over the window during action mode, shown or hidden through
     * setStatusBarVisible.
     */
    private StatusBarHolderView statusBarHolder;

    @Override
    protected void setupStatusBar() {
        super.setupStatusBar();
        // The holder is attached to the window's decor view rather than the content layout.
        // setStatusBarVisible ignores calls made before this runs.
        statusBarHolder = createStatusBarHolder(R.id.statusBarViewForActionMode);
        ((ViewGroup) getWindow().getDecorView()).addView(statusBarHolder);
    }

    public void setStatusBarVisible(boolean isVisible) {
        if (statusBarHolder != null) {
            statusBarHolder.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Cache of the song list shared by the tabs. It is filled by loadLocalMusics, set to null by
     * refreshFragments, and checked before the sort and upgrade actions are enabled.
     */
    List<LocalMusicInfo> localMusics = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = getResources();
        // Builds pathNameMap from two parallel string arrays. For each key index i and each
        // storage root, root/key/ maps to value i. For example, roots "/a" and "/b" with key "K"
        // give "/a/K/" and "/b/K/". The value array must be at least as long as the key array.
        String[] pathnames = res.getStringArray(R.array.localMusicPathNameKey), bindnames = res.getStringArray(R.array.localMusicPathNameValue);
        List<String> allMusicPath = NeteaseMusicUtils.getStoragePaths(false, false);
        int i = 0;
        for (String pathname : pathnames) {
            for (String path : allMusicPath) {
                pathNameMap.put(path + File.separator + pathname + File.separator, bindnames[i]);
            }
            i++;
        }

        setTitle(R.string.headerTitleLocalMusic);
        setContentView(R.layout.activity_scan_music);

        topContainerLine = findViewById(R.id.topContainerLine);
        topContainer = (NeteaseMusicViewFlipper) findViewById(R.id.topContainer);
        // The top bar color depends on whether the night theme is active.
        topContainer.setBackgroundColor(getResources().getColor(getThemeConfig().isNightTheme() ? R.color.nightNormalBackground : R.color.tabColor));
        if (LocalMusicScanGuide.shouldShow()) {
            topContainer.setDisplayedChild(LocalMusicPages.GUIDE_PAGE);
            setTopContainerVisible(true);
        }

        setTabTitles(getResources().getStringArray(R.array.localMusicTabText));

        setViewPager((NeteaseMusicViewPager) findViewById(R.id.matchViewPager));
        setTabStrip((PagerSlidingTabStrip) findViewById(R.id.matchTab));

        // The adapter must be set before setupTabs and before any code that reads
        // viewPager.getAdapter().
        setPagerAdapter(new ScanMusicPagerAdapter(this, getSupportFragmentManager()));

        setupTabs();

        RelativeLayout upgradeView = (RelativeLayout) findViewById(R.id.upgradeView);
        controlUpgradeCancelView = (TextView) findViewById(R.id.controlUpgradeCancelView);


        upgradeProgressBar = (ProgressBar) (upgradeView.findViewById(R.id.upgradeProcessBar));
        upgradeProcessText = (TextView) (upgradeView.findViewById(R.id.localMusicUpgradeProcess));
        controlUpgradeCancelView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_icn_stop, 0, 0, 0);
        controlUpgradeCancelView.setBackgroundDrawable(NeteaseMusicUtils.createStateDrawable(this, R.drawable.btn_white_normal, R.drawable.btn_white_normal_prs, -1, -1));
        controlUpgradeCancelView.setPadding(NeteaseMusicUtils.dpToPx(7.0F), 0, 0, 0);
        upgradingText = (TextView) (upgradeView.findViewById(R.id.upgradingText));
        // The cancel button asks the task service to stop the upgrade. The bar is reset later,
        // when the cancel broadcast reaches handleUpgradeResult.
        controlUpgradeCancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                Intent cancelIntent = new Intent(ScanMusicActivity.this, LocalMusicTaskService.class);
                cancelIntent.setAction("UPGRADE_SERVICE_STOP_ACTION");
                startService(cancelIntent);
            }

        });

        matchingText = (TextView) findViewById(R.id.matchingText);
        matchContainer = (NeteaseMusicViewFlipper) findViewById(R.id.matchContainer);
        matchContainer.findViewById(R.id.localMusicMatchDoneToast2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        });
        identifyProgressBar = (ProgressBar) matchContainer.findViewById(R.id.identifyProcessBar);
        TextView button = (TextView) findViewById(R.id.controlCancelBtn);
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_icn_stop, 0, 0, 0);
        button.setBackgroundDrawable(NeteaseMusicUtils.createStateDrawable(this, R.drawable.btn_white_normal, R.drawable.btn_white_normal_prs, -1, -1));
        button.setPadding(NeteaseMusicUtils.dpToPx(7.0F), 0, 0, 0);


        // Sends the cancel action to the match service; the bar is updated when the service
        // broadcasts its result.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                Intent cancelIntent = new Intent(ScanMusicActivity.this, LocalMusicMatchService.class);
                cancelIntent.setAction(ActionConstants.ACTION_MATCH_CANCEL);
                startService(cancelIntent);
            }

        });

        controlBtn = (TextView) matchContainer.findViewById(R.id.controlBtn);
        controlBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_icn_pause, 0, 0, 0);
        controlBtn.setBackgroundDrawable(NeteaseMusicUtils.createStateDrawable(this, R.drawable.btn_white_normal, R.drawable.btn_white_normal_prs, -1, -1));
        controlBtn.setPadding(NeteaseMusicUtils.dpToPx(7.0F), 0, 0, 0);
        controlBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                // Reads the Boolean tag set by updateControlButton: true sends pause, false sends
                // continue. No tag yet matches the initial pause icon.
                if (!Boolean.FALSE.equals(view.getTag())) {
                    sendImageLyricCommand(GetIlAction.GET_IL_PAUSE);
                } else {
                    sendImageLyricCommand(GetIlAction.GET_IL_GOON);
                }

            }

        });

        ImageView closeBtn = (ImageView) matchContainer.findViewById(R.id.localMusicCloseBtn);
        closeBtn.setImageDrawable(NeteaseMusicUtils.createStateDrawable(this, R.drawable.local_fb_icn_close, R.drawable.local_fb_icn_close_prs, -1, -1));
        // Hides the match bar at once and cancels the image and lyric job.
        matchContainer.findViewById(R.id.localMusicCloseBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                matchContainer.setVisibility(View.GONE);
                sendImageLyricCommand(GetIlAction.GET_IL_CANCEL);
            }

        });

        IntentFilter matchFilter = new IntentFilter(ActionConstants.ACTION_MATCH_START);
        matchFilter.addAction(ActionConstants.ACTION_MATCH_ONE);
        matchFilter.addAction(ActionConstants.ACTION_MATCH_FINISH);
        matchFilter.addAction(ActionConstants.ACTION_MATCH_CATEGORY);
        matchFilter.addAction(ActionConstants.ACTION_MATCH_PROGRESS);
        matchFilter.addAction(ActionConstants.ACTION_MATCH_RESULT);

        // All six match actions go to scanReceiver through LocalBroadcastManager, so only
        // broadcasts sent inside this app process reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(scanReceiver, matchFilter);

        //一键升级广播监听
        IntentFilter upgradeFilter = new IntentFilter("UPGRADE_BROADCAST_TASK_ACTION");
        //升级进度广播监听
        upgradeFilter.addAction("UPGRADE_BROADCAST_PROCESS_ACTION");

        //获取图片和歌词的广播监听
        upgradeFilter.addAction("GET_IMAGE_LYRIC_ACTION");
        //获取图片和歌词的进度监听
        upgradeFilter.addAction("GET_IMAGE_LYRIC_PROGRESS_ACTION");
        // upgradeReceiver handles both the upgrade actions and the image and lyric actions. That
        // is why the two groups share one filter.
        LocalBroadcastManager.getInstance(this).registerReceiver(upgradeReceiver, upgradeFilter);

        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("cloudmusic.broadcast.action.DOWNLOAD_STATE_CHANGE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(imageLyricReceiver, new IntentFilter("cloudmusic.broadcast.action.GET_MUSIC_IMAGE_LYRIC"));
        //扫描媒体库的广播监听
        IntentFilter mediaFilter = new IntentFilter(ActionConstants.ACTION_SCAN_START);
        mediaFilter.addAction(ActionConstants.ACTION_SCAN_FINISH);
        LocalBroadcastManager.getInstance(this).registerReceiver(mediaReceiver, mediaFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(musicReceiver, new IntentFilter(ActionConstants.ACTION_LOCAL_MUSIC_CHANGED));

        // Replays a match result that finished while no activity was listening, then clears it, so
        // it is shown only once. Index 0 is the amount and index 1 is the type.
        if (null != LocalMusicMatchService.lastMatchResult) {
            matchCount = 0;
            matchContainer.setVisibility(View.VISIBLE);
            matchContainer.setDisplayedChild(1);
            updateMatchResult((int) LocalMusicMatchService.lastMatchResult[0], (int) LocalMusicMatchService.lastMatchResult[1]);
            LocalMusicMatchService.lastMatchResult = null;
        }
        // Started without an action.
        startService(new Intent(ScanMusicActivity.this, LocalMusicMatchService.class));

        Intent upgradeIntent = new Intent(ScanMusicActivity.this, LocalMusicTaskService.class);
        // Only the first matching state is acted on: interrupted, then still upgrading, then
        // finished with a result not yet shown.
        if (UpgradeStatus.isInterrupted()) {
            upgradeIntent.setAction("UPGRADE_SERVICE_RESUME_FROM_INTERRUPT_ACTION");
            startService(upgradeIntent);
        } else if (UpgradeStatus.isUpgrading()) {//上次升级未完成，恢复
            upgradeIntent.setAction("UPGRADE_SERVICE_RESUME_ACTION");
            startService(upgradeIntent);
        } else if (UpgradeStatus.hasUnshownResult()) {//上次升级完成，但是未显示结果
            upgradeIntent.setAction("UPGRADE_SERVICE_SHOW_RESULT_ACTION");
            startService(upgradeIntent);
        }

        Intent imageLyricIntent = new Intent(ScanMusicActivity.this, LocalMusicTaskService.class);
        // Same priority scheme for the image and lyric job: running, then result not yet shown,
        // then paused by interruption.
        if (UpgradeChecker.isRunning()) {
            imageLyricIntent.setAction("GET_IMAGE_LYRIC_RESUME_ACTION");
            startService(imageLyricIntent);
        } else if (UpgradeChecker.hasUnshownResult()) {
            imageLyricIntent.setAction("GET_IMAGE_LYRIC_SHOW_RESULT_ACTION");
            startService(imageLyricIntent);
        } else if (UpgradeChecker.isPausedFromInterrupt()) {
            imageLyricIntent.setAction("GET_IMAGE_LYRIC_PAUSE_FROM_INTERUPT");
            startService(imageLyricIntent);
        }

        // The guide is shown only on the first visit, and the preference is cleared right after.
        if (AccountPrefs.isFirstOpenLocalMusic()) {
            LocalMusicScanGuide.show(this, false);
            AccountPrefs.setFirstOpenLocalMusic(false);
        }

    }

    //单曲
    public List<LocalMusicInfo> getLocalMusics(int pos, ListCallback listCallback) {
        // Never forces a reload, so a non-empty cache is handed straight to the callback.
        return loadLocalMusics(pos, listCallback, false);
    }

    /**
     * Synchronized on the activity, so concurrent callers do not query twice in parallel. A query
     * runs when the cache is null or empty or when forceUpdate is set; the callback is then passed
     * to DatabaseManager. Otherwise the callback gets the cached list immediately. An empty result
     * is queried again on every call.
     */
    public synchronized List<LocalMusicInfo> loadLocalMusics(final int pos, final ListCallback listCallback, boolean forceUpdate) {
        if (localMusics == null || localMusics.size() == 0 || forceUpdate) {
            localMusics = DatabaseManager.getInstance().queryLocalMusics(false, null, pos, listCallback);
        } else if (listCallback != null) {
            listCallback.onLoaded(localMusics);
        }
        return localMusics;
    }

    Map<String, String> extraMap = new HashMap<>();

    /**
     * The context argument is not used; the count comes from DatabaseManager.
     */
    public static int getLocalMusicCount(Context context) {
        return DatabaseManager.getInstance().getLocalMusicCount();
    }

    public boolean isMatching() {
        return this.matching;
    }

    /**
     * Stores the flag and pushes it to every page fragment of a known type, the search overlay and
     * the album or artist chooser. The options menu is invalidated only when the value actually
     * changed, which re-runs onPrepareOverflowMenu.
     */
    private void setMatching(boolean matching) {
        boolean needInvalidateOptionsMenu = this.matching != matching;
        this.matching = matching;
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.matchViewPager + ":" + i);
            if (fragment instanceof LocalMusicChooseFragment) {
                ((LocalMusicChooseFragment) fragment).setMatching(matching);
            } else if (fragment instanceof LocalMusicDeleteFragment) {
                ((LocalMusicDeleteFragment) fragment).setMatching(matching);
            }
        }

        LocalMusicSearchFragment searchFragment = (LocalMusicSearchFragment) getSupportFragmentManager().findFragmentByTag("LocalMusicListSearchFragmentTag");
        if (searchFragment != null) {
            searchFragment.setMatching(matching);
        }

        LocalMusicChooseFragment choseFragment = (LocalMusicChooseFragment) getSupportFragmentManager().findFragmentByTag("LocalMusicListOtherChooseFragmentTag");
        if (choseFragment != null) {
            choseFragment.setMatching(matching);
        }

        if (needInvalidateOptionsMenu) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Maps storage folder paths, ending in a separator, to display names. It is filled once in
     * onCreate and returned without copying by getPathNameMap.
     */
    private ArrayMap<String, String> pathNameMap = new ArrayMap<>();

    public ArrayMap<String, String> getPathNameMap() {
        return pathNameMap;
    }

    @Override
    public void onDestroy() {
        // This receiver is removed before the superclass teardown; the other five are removed
        // after it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(imageLyricReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(scanReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(upgradeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mediaReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(musicReceiver);
    }

    /**
     * Each of these deprecated getters opens a separate preference file by name with mode 0, which
     * is MODE_PRIVATE.
     */
    @Deprecated
    public static SharedPreferences getMusicNamePrefs() {
        return NeteaseMusicApplication.getInstance().getSharedPreferences("localmusic_musicname", 0);
    }

    @Deprecated
    public static SharedPreferences getAlbumPrefs() {
        return NeteaseMusicApplication.getInstance().getSharedPreferences("localmusic_album", 0);
    }

    @Deprecated
    public static SharedPreferences getArtistPrefs() {
        return NeteaseMusicApplication.getInstance().getSharedPreferences("localmusic_artist", 0);
    }

    @Deprecated
    public static SharedPreferences getMatchAllPrefs() {
        return NeteaseMusicApplication.getInstance().getSharedPreferences("localmusic_matchall", 0);
    }

    @Deprecated
    public static SharedPreferences getRemovePrefs() {
        return NeteaseMusicApplication.getInstance().getSharedPreferences("localmusic_remove", 0);
    }

    /**
     * Looks up one external audio row by media id and converts it with buildMusicInfo. It returns
     * null when there is no cursor, no row, a row rejected by buildMusicInfo, or a SQLiteException
     * or IllegalStateException. The cursor is closed in every case.
     */
    public static LocalMusicInfo findMusicById(Context context, long id) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)}, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToNext()) {
                return buildMusicInfo(cursor);
            }
            return null;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks up one external audio row by file path. It returns null when nothing is found or on a
     * caught exception.
     */
    public static String[] queryMusicInfoByPath(Context context, String file) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Audio.Media.DATA + "=?", new String[] { file }, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToNext()) {
                int albumId = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int title = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int artist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int album = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                String titleStr = cursor.isNull(title) ?
                        "" :
                        cursor.getString(title);
                String artistStr = cursor.isNull(artist) ?
                        "" :
                        cursor.getString(artist);
                String albumStr = cursor.isNull(album) ?
                        "" :
                        cursor.getString(album);
                // The array order is album art URI, title, album, artist. A missing album id gives
                // an empty URI, and the "<unknown>" placeholder becomes an empty string.
                return new String[]{
                        cursor.isNull(albumId) ?
                                "" :
                                ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), cursor.getLong(albumId)).toString(),
                        "<unknown>".equals(titleStr) ? "" : titleStr,
                        "<unknown>".equals(albumStr) ? "" : albumStr,
                        "<unknown>".equals(artistStr) ? "" : artistStr
                };
            }
            return null;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Collects the file paths of all external audio rows; duplicate paths collapse into one entry.
     * Caught exceptions return an empty immutable set.
     */
    public static Set<String> queryMusicPaths(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
            Set<String> paths = new HashSet<>();
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            return paths;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return Collections.emptySet();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return Collections.emptySet();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads every external audio row at least mMinLength milliseconds long. Rows that
     * buildMusicInfo rejects are left out, and a null cursor or a caught query exception gives an
     * empty list.
     */
    public static List<LocalMusicInfo> queryAllMusic(Context context) {
        List<LocalMusicInfo> musicList = new ArrayList<>();
        Cursor cursor;
        try {
            //过滤的时长
            int mMinLength = AccountPrefs.isFilterShortMusic() ? ScanMusicActivity.minDuration : 0;
            // With the filter on, the clause is duration >= 60000, so a 59,000 ms track is
            // excluded and a 60,000 ms track is kept; with it off, the clause is duration >= 0.
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Audio.Media.DURATION + ">=" + mMinLength, null, null);
            if (cursor == null) {
                return musicList;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return musicList;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return musicList;
        }
        // Stops at either the row count or the end of the cursor, whichever comes first.
        for (int i = 0; i < cursor.getCount() && cursor.moveToNext(); i++) {
            LocalMusicInfo info = buildMusicInfo(cursor);
            if (info != null) {
                musicList.add(info);
            }
        }
        cursor.close();
        return musicList;
    }

    /**
     * Converts the cursor's current row into a LocalMusicInfo, or returns null. Media ids are
     * stored negated.
     */
    private static LocalMusicInfo buildMusicInfo(Cursor cursor) {
        LocalMusicInfo musicInfo = null;
        if (cursor != null) {
            int mimeType = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
            String mimeTypeString = cursor.isNull(mimeType) ? "" : cursor.getString(mimeType).toLowerCase();
            // Rows whose lower-cased MIME type is application/ogg, audio/midi or audio/amr are
            // rejected.
            if (!mimeTypeString.equals("application/ogg") && !mimeTypeString.equals("audio/midi") && !mimeTypeString.equals("audio/amr")) {
                int duration = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                long durationValue = cursor.isNull(duration) ?
                        0 :
                        cursor.getInt(duration);
                int id = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                long idValue = cursor.isNull(id) ?
                        0 :
                        cursor.getLong(id);
                int musicName = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int artissts = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int album = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int albumId = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int filePath = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                int fileName = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                String filePathStr = cursor.isNull(filePath) ?
                        "" :
                        cursor.getString(filePath);
                // A row also needs a non-empty file path containing a slash; otherwise the method
                // returns null.
                if (!StringUtils.isEmpty(filePathStr) && filePathStr.lastIndexOf("/") != -1) {
                    String musicNameStr = cursor.isNull(musicName) ?
                            "" :
                            cursor.getString(musicName);
                    String artistsStr = cursor.isNull(artissts) ?
                            "" :
                            cursor.getString(artissts);
                    String albumStr = cursor.isNull(album) ?
                            "" :
                            cursor.getString(album);
                    String fileNameStr = cursor.isNull(fileName) ?
                            "" :
                            cursor.getString(fileName);
                    musicInfo = new LocalMusicInfo();
                    musicInfo.setDuration((int) durationValue);
                    // The match id starts equal to the negated id. For example, MediaStore id 42
                    // is stored as -42 for both.
                    musicInfo.setId(-idValue);
                    musicInfo.setMatchId(musicInfo.getId());
                    musicInfo.getAlbum().setId(cursor.isNull(albumId) ?
                            0 :
                            -cursor.getLong(albumId));
                    // The album id is stored negated, so it is negated again here to build the
                    // album art URI from the positive MediaStore album id.
                    musicInfo.setInnerAlbumImage(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), -musicInfo.getAlbum().getId()).toString());
                    musicInfo.getAlbum().setName("<unknown>".equals(albumStr) ? "" : albumStr);
                    // An empty title falls back to the display file name.
                    musicInfo.setMusicName(!StringUtils.isEmpty(musicNameStr) ? musicNameStr : fileNameStr);
                    Artist mArtist = new Artist();
                    mArtist.setName("<unknown>".equals(artistsStr) ? "" : artistsStr);
                    musicInfo.getArtists().add(mArtist);
                    musicInfo.setFilePath(filePathStr);
                    // File bytes times 8, divided by milliseconds, gives kilobits per second; the
                    // int cast happens before the multiplication by 1000. For example, 5,000,000
                    // bytes over 200,000 ms gives 200, stored as 200,000. A zero duration gives 0.
                    musicInfo.setBitrate(musicInfo.getDuration() <= 0 ? 0 : (int) (new File(musicInfo.getFilePath()).length() * 8 / (double) musicInfo.getDuration()) * 1000);
                }
            }
        }
        return musicInfo;
    }

    /**
     * Handles upgrade state changes, upgrade progress, and the image and lyric job's commands and
     * progress. Start and resume states set the matching flag, fix the title, and for pause or
     * resume push the progress. Complete and cancel go to handleUpgradeResult.
     */
    private BroadcastReceiver upgradeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("UPGRADE_BROADCAST_TASK_ACTION".equals(intent.getAction())) {
                UpgradeTotalState command = (UpgradeTotalState) intent.getSerializableExtra("UPGRADE_COMMAND");
                if (command == UpgradeTotalState.UPGRADE_TOTAL_START) {
                    setMatching(true);
                    updateUpgradeTitle(command);
                } else if (command == UpgradeTotalState.UPGRADE_TOTAL_COMPLETE || command == UpgradeTotalState.UPGRADE_TOTAL_CANCEL) {
                    handleUpgradeResult(intent, command);
                } else if (command == UpgradeTotalState.UPGRADE_TOTAL_WIFI_PAUSE) {
                    // A Wi-Fi pause is applied only when no job is already marked as running, so
                    // it does not overwrite an active display.
                    if (!matching) {
                        setMatching(true);
                        updateUpgradeTitle(command);
                        updateUpgradeProgress(intent, true);
                    }
                } else if (command == UpgradeTotalState.UPGRADE_TOTAL_RESUME_FROM_INTERRUPT) {
                    setMatching(true);
                    updateUpgradeTitle(command);
                    updateUpgradeProgress(intent, true);
                } else if (command == UpgradeTotalState.UPGRADE_TOTAL_CONTINUE) {
                    setMatching(true);
                    updateUpgradeTitle(command);
                    updateUpgradeProgress(intent, false);
                }
            } else if ("UPGRADE_BROADCAST_PROCESS_ACTION".equals(intent.getAction())) {
                updateUpgradeProgress(intent, false);
            } else if ("GET_IMAGE_LYRIC_ACTION".equals(intent.getAction())) {
                GetIlAction command = (GetIlAction) intent.getSerializableExtra("GET_LI_COMMAND");
                // Pause only flips the control button. Start and continue mark the job busy. Every
                // other command, including cancel, is treated as a finished result.
                if (command == GetIlAction.GET_IL_PAUSE) {
                    updateImageLyricControl(false, command);
                } else if (command == GetIlAction.GET_IL_START || command == GetIlAction.GET_IL_GOON) {
                    setIdle(false);
                    updateImageLyricControl(true, command);
                } else {
                    handleImageLyricResult(intent, command);
                }
            } else if ("GET_IMAGE_LYRIC_PROGRESS_ACTION".equals(intent.getAction())) {
                //获取图片和歌词的进度
                matchContainer.setVisibility(View.VISIBLE);
                // Image and lyric progress uses the same bar as matching: child 0 shows success
                // count against total, both defaulting to 0.
                matchContainer.setDisplayedChild(0);
                identifyProgressBar.setMax(intent.getIntExtra("GET_IMAGE_LYRIC_PROGRESS_TOTAL", 0));
                identifyProgressBar.setProgress(intent.getIntExtra("GET_IMAGE_LYRIC_PROGRESS_SUCCESS", 0));
            }
        }

    };

}
