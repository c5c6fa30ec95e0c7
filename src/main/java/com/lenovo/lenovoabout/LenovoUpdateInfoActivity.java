/*
 * Presents the stored result of the last update check as a dialog for one package, taken from the
 * package_name extra or else this app. onCreate and onNewIntent both rebuild the helpers and call
 * showDialog. showDialog creates the dialog once, fills its views from the stored UpdateInfo,
 * attaches the dismiss listener and shows it. The update button starts a download when a network
 * is available. Each dismissal stores the checkbox state and finishes the activity, so the
 * activity lasts only as long as its dialog.
 */
package com.lenovo.lenovoabout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.api.UpdateManager;
import com.lenovo.lenovoabout.ui.AlertDialogBuilderFactory;
import com.lenovo.lenovoabout.update.AppInfo;
import com.lenovo.lenovoabout.update.UpdatePrefHelper;
import com.lenovo.lenovoabout.update.base.NetworkHelper;
import com.lenovo.lenovoabout.update.base.ToastHelper;
import com.lenovo.lenovoabout.utils.UpdateInfo;
import com.lenovo.music.R;

public class LenovoUpdateInfoActivity extends Activity {
    public static final String EXTRA_PACKAGE_NAME = "package_name";
    TextView tvNewVersion;
    TextView tvDescription;
    ImageView ivAppIcon;
    CheckBox cbDontPromtNext;
    Dialog mDialog;
    String mPackageName;
    AboutConfig mAboutConfig;
    NetworkHelper mNetworkHelper;
    ToastHelper mToastHelper;

    AppInfo mLocalAppInfo;
    UpdatePrefHelper mUpdatePrefHelper;
    UpdateManager mUpdateManager;
    UpdateInfo mUpdateInfo;

    AlertDialogBuilderFactory mAlertDialogBuilderFactory = new AlertDialogBuilderFactory();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAboutConfig = new AboutConfig(this);
        // The theme is set before any view is inflated, so the dialog built from this activity
        // uses the dark or light style chosen by the config.
        if ("dark".equals(mAboutConfig.getTheme())) {
            setTheme(R.style.UpdateActivityTheme_Dark);
        } else {
            setTheme(R.style.UpdateActivityTheme_Light);
        }

        mNetworkHelper = new NetworkHelper(this);
        mToastHelper = new ToastHelper(this);

        initUpdateHelpers();
        showDialog();
    }

    private void initUpdateHelpers() {
        // A missing or empty extra falls back to this app's own package.
        mPackageName = getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
        if (TextUtils.isEmpty(mPackageName)) {
            mPackageName = getPackageName();
        }

        mLocalAppInfo = new AppInfo(this, mPackageName);
        mUpdatePrefHelper = new UpdatePrefHelper(this, mPackageName);
        mUpdateManager = new UpdateManager(this, mPackageName);
        // The dialog is built from this stored record, not from a new query; createDialog and
        // initViews read it and its query_result directly, and anything they throw makes
        // showDialog finish the activity.
        mUpdateInfo = mUpdatePrefHelper.getLastUpdateInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets initUpdateHelpers read the new package_name extra
        // instead of the first one.
        setIntent(intent);
        initUpdateHelpers();
        showDialog();
    }

    private void showDialog() {
        // Any exception while building, filling or showing the dialog ends the activity.
        try {
            createDialog();
            initViews();
            setListeners();
            mDialog.show();
        } catch (Exception e) {
            finish();
        }
    }

    private void createDialog() {
        // The dialog is built only on the first call. Later calls from onNewIntent reuse it, so
        // the title, buttons and cancel behavior stay as first set, while initViews refreshes the
        // texts.
        if (mDialog == null) {
            AlertDialog.Builder builder = mAlertDialogBuilderFactory.create(this,
                    mAboutConfig);
            builder.setTitle(mLocalAppInfo.label + " " +getString(R.string.SUS_FIND_NEW_VERSION));

            // A forced update makes the dialog non-cancelable, swallows the back key and offers no
            // cancel button; otherwise a cancel button dismisses it.
            if ("Yes".equals(mUpdateInfo.ForceUpdate)) {
                builder.setOnKeyListener(keylistener).setCancelable(false);
            } else {
                builder.setNegativeButton(android.R.string.cancel, null);
            }

            // The button's listener is set once the dialog shows, so that a tap does not close it.
            builder.setPositiveButton(R.string.SUS_UPDATE, null);

            View contentView = LayoutInflater.from(this).inflate(
                    R.layout.ab_update_new_version_dialog, null);
            tvNewVersion = (TextView) contentView
                    .findViewById(R.id.tvVersionInfo);
            tvDescription = (TextView) contentView
                    .findViewById(R.id.tvDescription);
            cbDontPromtNext = (CheckBox) contentView
                    .findViewById(R.id.cbNewVersionPrompt);
            ivAppIcon = (ImageView) contentView
                    .findViewById(R.id.ivAppIcon);
            builder.setView(contentView);

            final AlertDialog alertDialog = builder.create();
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    // With no network the dialog stays open and shows a toast; otherwise the
                    // download starts and the explicit dismiss runs the dismiss listener set in
                    // setListeners.
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!mNetworkHelper.isNetworkAvailable()) {
                                        mToastHelper
                                                .showToast(R.string.SUS_MSG_FAIL_NETWORKUNAVAILABLE);
                                    } else {
                                        mUpdateManager.downloadUpdate();
                                        mDialog.dismiss();
                                    }
                                }
                            });
                }
            });
            mDialog = alertDialog;
        }
    }

    private void setListeners() {

        // Each dismissal, whether by cancel, update or back on a normal update, passes here, so
        // the checkbox choice is saved and the activity ends with its dialog.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                mUpdatePrefHelper
                        .setPromtNewVersion(cbDontPromtNext.isChecked());
                finish();
            }
        });
    }

    private void initViews() {
        // The full package size is formatted for the device locale, e.g. as a value in MB.
        String filesize = Formatter.formatFileSize(this,
                mUpdateInfo.query_result.newFullPKGSize);
        String verName = getString(R.string.SUS_CURRENT_VERSION) + ":   "
                + mLocalAppInfo.versionName + "\n"
                + getString(R.string.SUS_NEW_VERSION) + ":   "
                + mUpdateInfo.getVersionName() + "\n"
                + getString(R.string.SUS_UPDATEVERPROMPT_VERSIZE);

        // With patch update enabled, the full size is struck through and the smaller download size
        // follows. For example, if verName has 40 characters and filesize is "12 MB", the span
        // covers positions 40 to 45, exactly the size text.
        if (mUpdateInfo.query_result.bPatchUpdateEnableFlag) {
            String download_size = Formatter.formatFileSize(
                    this,
                    mUpdateInfo.query_result.downloadPKGRealSize);

            SpannableString ss = new SpannableString(verName + filesize + " \n"
                    + getString(R.string.ab_patch_update) + ": " + download_size);
            ss.setSpan(new StrikethroughSpan(), verName.length(), verName.length() + filesize.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvNewVersion.setText(ss);
        } else {
            tvNewVersion.setText(verName + filesize);
        }

        ivAppIcon.setImageDrawable(mLocalAppInfo.getIcon());
        ivAppIcon.setContentDescription(mLocalAppInfo.label);

        tvDescription.setText(mUpdateInfo.UpdateDesc);
        // The checkbox starts from the saved preference and is written back on dismiss.
        cbDontPromtNext.setChecked(mUpdatePrefHelper
                .isPromtNewVersion());
    }

    public DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the initial back event is consumed; repeats from a held key return false.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };
}
