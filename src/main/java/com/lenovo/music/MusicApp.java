/*
 * Boots the application. onCreate builds the shared AppEnvironment and MusicSettings, then detects
 * the build category. It then starts the long-lived helpers for folders, equalizer volume,
 * downloads, SD card, covers, online configuration, the love playlist, settings watching and tags.
 * Other code reaches the environment, settings and instance through static getters, which return
 * null until onCreate has run. The memory and termination callbacks only log.
 */
package com.lenovo.music;

import android.app.Application;
import android.content.ComponentCallbacks2;

import com.lenovo.music.activity.PlaylistHelper;
import com.lenovo.music.activity.phone.MainActivity;
import com.lenovo.music.business.manager.AlbumCoverManager;
import com.lenovo.music.business.service.DownloadProxyIpc;
import com.lenovo.music.effect.equalizer.EqualizerHelper;
import com.lenovo.music.onlinesource.OnlineSourceManager;
import com.lenovo.music.ui.phone.file.SdCardSystem;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.TagCatalog;

public class MusicApp extends Application implements ComponentCallbacks2 {
	
	private static MusicApp instance;
	private static AppEnvironment appEnvironment = null;
	private static MusicSettings settings = null;
	private static MainActivity mainActivity = null;
	public static boolean initialized = false;
	
	private int animInDuration;
	private int animOutDuration;
	private int animInDelay;
	private int width;
	private int height;
	private MusicSettingsWatcher settingsWatcher = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogHelper.info("Bootstrap", "[" + MusicApp.class.getSimpleName() + ".onCreate()]");
		// The environment must exist before MusicSettings is built, because the MusicSettings
		// constructor reads it through getAppEnvironment to apply channel defaults.
		appEnvironment = new AppEnvironment(this);
		settings = new MusicSettings(this);
		instance = this;
        this.setTheme(android.R.style.Theme_DeviceDefault_Light);
		   
		/* 检测apk类别 */
		appEnvironment.initAppCategory(this);
		MusicUtils.createFolders();
		EqualizerHelper.loadVolume(this);
		
		animInDuration = getResources().getInteger(R.integer.anim_activity_in_duration);
		animOutDuration = getResources().getInteger(R.integer.anim_activity_out_duration);
		animInDelay = getResources().getInteger(R.integer.amim_activity_in_delay_load_data);
		
		/* 后台下载服务初始化 */
		if (appEnvironment.isNotLite()) {
			// The download service binding is skipped for LITE, matching MusicSettingsWatcher,
			// which skips its download setup there too.
			DownloadProxyIpc.getInstance().bind(this);
		}
		/* 外置SdCard处理 */
		SdCardSystem.initSystem(this);	
		/* 列表封面数据缓存 */
		AlbumCoverManager.getInstance(this).registerThumbReceiver();
		OnlineSourceManager.getInstance(this).getConfigLoader(this).init();
		PlaylistHelper.initLovePlaylist(this);
        /*监听设置settings改变*/
		settingsWatcher = new MusicSettingsWatcher(this);
		settingsWatcher.watch();
		
		//初始化首页标签云
		TagCatalog.initTags(this);
	}
	
	@Override
	public void onLowMemory () {
		super.onLowMemory();
		LogHelper.info("Bootstrap", "[" + MusicApp.class.getSimpleName() + ".onLowMemory()]");
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		LogHelper.info("Bootstrap", "[" + MusicApp.class.getSimpleName() + ".onTerminate()]");
	}
	
	@Override
	public void onTrimMemory(int arg0) {
		super.onTrimMemory(arg0);
		LogHelper.info("Bootstrap", "[" + MusicApp.class.getSimpleName() + ".onTerminate()] <arg0=" + arg0 + ">");
	}
	
	public static MusicApp getInstance() {
		return instance;
	}
	
	public static AppEnvironment getAppEnvironment() {
		return appEnvironment;
	}
	
	public static MusicSettings getSettings() {
		return settings;
	}
	
	public static void setMainActivity(com.lenovo.music.activity.phone.MainActivity activity) {
		mainActivity = activity;
	}
	
	public static com.lenovo.music.activity.phone.MainActivity getMainActivity() {
		return mainActivity;
	}
	
	public int getAnimTotalDuration() {
		// Sum of the in-animation length and its data-loading delay from resources, e.g. 300 and
		// 100 give 400; the out duration is not included.
		return animInDuration + animInDelay;
	}

	public void setWidth(int width) {
		// Width and height are only stored here; callers set them, and nothing in this class
		// derives them.
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}
}
