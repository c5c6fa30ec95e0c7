/*
 * Drives one update row in the about screen for a single package. The constructor gathers that
 * package's status, stored preferences and installed app info, and builds an update manager and an
 * update inspector whose start and finish callbacks re-render the row. bind runs the optional
 * auto-check, drops stored update info that is no longer newer than the installed version, renders
 * the row and installs the click handler. onDebugUnlock maps the shared status onto updateState
 * and the row text, and a click then chooses between downloading and checking based on that state.
 */
package com.lenovo.lenovoabout;

import android.util.Log;
import android.view.View;

import com.lenovo.lenovoabout.api.UpdateManager;
import com.lenovo.lenovoabout.ui.ListItemView;
import com.lenovo.lenovoabout.update.AppInfo;
import com.lenovo.lenovoabout.update.UpdateInspector;
import com.lenovo.lenovoabout.update.UpdateInspectorImpl;
import com.lenovo.lenovoabout.update.UpdatePrefHelper;
import com.lenovo.lenovoabout.update.UpdateStatus;
import com.lenovo.lenovoabout.utils.UpdateInfo;
import com.lenovo.music.R;

import java.io.File;

public class UpdateCheckItemController
	implements AboutSection {
		LenovoAboutActivity activity;
		ListItemView itemView;
		String packageName;
		boolean showStatusOnTitle = true;
		/**
		 * Local copy of the row state: 1 idle, 2 checking, 3 downloading, and 4 only when a stored
		 * newer version exists; clicks decide what to do from this field.
		 */
		int updateState = 1;
		AppInfo appInfo;
		UpdateInspector updateDialogHelper;
		UpdateManager updateManager;
		UpdatePrefHelper prefHelper;
		UpdateStatus updateStatus;
		public UpdateCheckItemController(
			LenovoAboutActivity lenovoaboutActivity,
			ListItemView listItemView,
			String appPackage, boolean statusOnTitle
		) {
			activity = lenovoaboutActivity;
			itemView = listItemView;
			packageName = appPackage;
			showStatusOnTitle = statusOnTitle;
			updateStatus = UpdateStatus.getStatus(packageName);
			prefHelper = new UpdatePrefHelper(activity, packageName);
			appInfo = new AppInfo(activity, packageName);
			// Start and completion of a download or a check only re-render the row, which re-reads
			// the state from updateStatus.
			updateManager =
				new UpdateManager(activity, packageName) {
					@Override
					public void onComplete(File file) {
						onDebugUnlock();
					}
					@Override
					public void onStart() {
						onDebugUnlock();
					}
				};
			updateDialogHelper =
				new UpdateInspectorImpl(activity, packageName) {
					@Override
					public void onCheckingFinished() {
						onDebugUnlock();
					}
					@Override
					public void onCheckingStarted() {
						onDebugUnlock();
					}
				};
		}

		/**
		 * Auto-check runs only for the host app's own package, only when enabled in config and the network is
		 * available. If config is Wi-Fi-only, Wi-Fi must be connected.
		 */
		boolean canAutoCheck() {
			return (activity.mAboutConfig.isAutoCheckUpdateOnAboutActivityCreate() && activity.mNetworkHelper.isNetworkAvailable() && activity.getPackageName().equals(packageName) ? ((!activity.mAboutConfig.isAutoCheckUpdateOnlyWiFi()) || activity.mNetworkHelper.isWifiConnected()) : false);
		}

		@Override
		public void bind() {
			// An auto-check turns off the update prompt first, unlike a manual check.
			if(canAutoCheck()) {
				updateDialogHelper.disableUpdatePrompt();
				updateDialogHelper.checkUpdate(true, true);
			}
			// Worked example: installed versionCode 120 and stored 118 makes the condition true,
			// so the stored info is cleared and the row cannot show the "update now" state.
			UpdateInfo updateinfo = prefHelper.getLastUpdateInfo();
			if (
				updateinfo == null ||
				appInfo.versionCode >= updateinfo.getVersionCode()
			) {
				prefHelper.clearLastLastUpdateInfo();
				prefHelper.setLastUpdateVersionCode(0);
			}
			// Renders the initial state before the click handler exists.
			onDebugUnlock();
			itemView
			.setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The finally block re-renders the row when onClick returns, including the
						// early returns.
						try{
							if(activity.mNetworkHelper.isNetworkAvailable() == false){
								activity.mToastHelper.showToast(R.string.SUS_MSG_FAIL_NETWORKUNAVAILABLE);
								return;
							}
							// A click during a check or a download is only logged and otherwise
							// ignored.
							if(updateState == 2 || updateState == 3) {
								Log.d("LenovoAboutActivity", "tivCheckUpdate.onClick: in progress-" + updateState);
								return;
							}
							activity.mCmccPromptHelper.checkAndPrompt("cmcc_prompt_btn", new Runnable()
							{
								@Override
								public void run(){
									// State 4 starts a download, but only if the stored update
									// info is still present.
									if(updateState == 4 ){
										UpdateInfo updateinfo = prefHelper.getLastUpdateInfo();
										if(updateinfo != null){
											updateManager.downloadUpdate();
										}
										return;
									}
									// State 1 runs a manual check with prompting enabled and
									// forced.
									if(updateState == 1){
										updateDialogHelper.enableUpdatePrompt();
										updateDialogHelper.setForceUpdate(true);
										updateDialogHelper.checkUpdate(true, true);
									}
								}
							}
							);
							return;
						}finally{
							onDebugUnlock();
						}
					}
				}
			);
			// In summary mode the title is the app label and the summary carries the version or
			// status.
			if (!showStatusOnTitle) {
				itemView.setTitle(appInfo.label);
				itemView.setTitleVisibility(View.VISIBLE);
				itemView.setSummary(appInfo.versionName);
				itemView.setSummaryVisibility(View.VISIBLE);
				// The earlier setSummary call is then overwritten by any status text chosen in
				// onDebugUnlock.
				onDebugUnlock();
			}
		}

		@Override
		public void onDebugUnlock() {
			boolean expected = true;
			// With cmcc or row config nothing is rendered and updateState keeps its last value.
			if (!activity.mAboutConfig.isCmcc() && !activity.mAboutConfig.isRow()) {
				// Any state other than 1, 2 or 3 leaves the row and updateState unchanged.
				switch (updateStatus.getState()) {
					case 1:
					updateState = 1;
					if (showStatusOnTitle) {
						setStatusResource(R.string.lenovo_about_update);
					}
					else
					{
						setStatusText(appInfo.versionName);
					}
					UpdateInfo updateinfo = prefHelper.getLastUpdateInfo();
					// A newer version was found earlier and its info is still stored
					if ((prefHelper.getLastUpdateVersionCode() > appInfo.versionCode) != expected || updateinfo == null) break;
					setStatusResource(R.string.lenovo_about_update_now);
					updateState = 4;
					break;
					case 2:
					updateState = 2;
					setStatusResource(R.string.ab_checking_update);
					break;
					case 3:
					updateState = 3;
					setStatusResource(R.string.ab_downloading_update);
					break;
				}
			}
		}

		@Override
		public void onResume() {
		}

		/**
		 * Re-reads the installed app info, so a version installed in the meantime is compared and
		 * shown.
		 */
		public void resetAppInfo() {
			appInfo = new AppInfo(activity, packageName);
			onDebugUnlock();
		}

		/**
		 * Same placement rules as setStatusText, but takes a string resource id.
		 */
		void setStatusResource(int resourceId) {
			itemView.setTitleVisibility(View.VISIBLE);
			if (showStatusOnTitle) {
				itemView.setTitle(resourceId);
				// In title mode the status replaces the title and the summary is hidden.
				itemView.setSummaryVisibility(View.GONE);
			}
			else
			{
				itemView.setSummary(resourceId);
				itemView.setSummaryVisibility(View.VISIBLE);
			}
		}

		void setStatusText(String text) {
			itemView.setTitleVisibility(View.VISIBLE);
			if (showStatusOnTitle) {
				itemView.setTitle(text);
				itemView.setSummaryVisibility(View.GONE);
			}
			else
			{
				itemView.setSummary(text);
				itemView.setSummaryVisibility(View.VISIBLE);
			}
		}

	}
