/*
 * Lets the user pick folders to scan and saves the choice for the scanner screen. The browser
 * opens near the first previously saved folder, and the folder view reports selection changes
 * through a listener. The scan button's label shows the number of selected folders. The scan
 * button saves the selection and returns RESULT_OK, which the calling scanner screen answers with
 * a new scan.
 */
package com.lenovo.music.activity.phone;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.BaseActivity;
import com.lenovo.music.business.media.scan.MediaUtils;
import com.lenovo.music.ui.phone.DrawableTextView;
import com.lenovo.music.ui.phone.file.FileManagerView;
import com.lenovo.music.ui.phone.file.FileSystemManager;
import com.lenovo.music.ui.phone.file.SdCardSystem;
import com.lenovo.music.utils.MusicUtils;

import java.io.File;
import java.util.List;

public class LocalScannerFolderActivity extends BaseActivity {
	
	private FileManagerView fileManager = null;
	private DrawableTextView scanButton = null;
	/**
	 * Updated from the folder view's choice listener and read when the scan button saves.
	 */
	private List<String> selectedFolders = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MusicUtils.pushActivity(this);
		MusicUtils.adjustOrientation( this );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.scanner_folder_select_activity);
		List<String> choiceFolders = MediaUtils.getScanFolders(this);
		// Only the first saved folder decides where the browser opens.
		if(choiceFolders != null && choiceFolders.size() > 0){
			File curFile = new File(choiceFolders.get(0));
			String parentPath = curFile.getParent();
			// A storage root has no useful parent, so the default path is reloaded. Otherwise the
			// parent is opened so that the saved folder itself appears in the list; for example,
			// /sdcard/Music/Rock opens /sdcard/Music.
			if(SdCardSystem.isExternalSdCardRoot(curFile.getPath()) ||SdCardSystem.isInternalSdCardRoot(curFile.getPath())){
				FileSystemManager.getInstance().reloadPath();
			}else{
				FileSystemManager.getInstance().setCurPath(parentPath);
			}
		}else{
			FileSystemManager.getInstance().reloadPath();
		}
		fileManager = (FileManagerView) findViewById(R.id.file_manager_view);
		fileManager.setmLoadPreferPaths(choiceFolders);
		scanButton = (DrawableTextView) findViewById(R.id.btn_scan_folder);
		if(scanButton != null){
			scanButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Folders are saved before RESULT_OK is set, so they are stored by the time
					// the caller starts its scan.
					saveScanFolders();
					setResult(RESULT_OK);
					finish();
				}
			});
			// The label starts at zero selected folders until the view reports a selection.
			scanButton.setText(getString(R.string.customized_scan,0));
		}
		
		fileManager.setOnFileChoiceChangedListener(new FileManagerView.FileManagerChoiceListener() {
			
			@Override
			public void onFileChoiceChanged(List<String> selectedFileList) {
				selectedFolders = selectedFileList;
				if(scanButton != null){
					// A null list is shown as zero folders.
					if(selectedFileList != null){
						scanButton.setText(getString(R.string.customized_scan,selectedFileList.size()));
					}else{
						scanButton.setText(getString(R.string.customized_scan,0));
					}
				}
			}
		});
		
		(findViewById(R.id.action_bar_slide_btn)).setVisibility(View.GONE);
		TextView tv = (TextView) findViewById(R.id.action_bar_title_text);
		tv.setText(R.string.scan_setting_folder);
		
		ImageView ivBack = (ImageView) findViewById(R.id.action_bar_back_btn);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@Override
	protected void onDestroy() {
		if(fileManager != null){
			// The view is released and the field is cleared in onDestroy, before the activity is
			// popped.
			fileManager.releaseViews();
			fileManager = null;
		}
		MusicUtils.popActivity(this);
		super.onDestroy();
	}
	
	private void saveScanFolders(){
		if(selectedFolders != null && selectedFolders.size() > 0){
			String folders = "";
			for(String folder : selectedFolders){
				folders += "*" + folder;
			}
			Log.i("LocalScannerFolderActivity", "saveScanFolders: folders = " + folders);
			MusicUtils.saveString(this, "scan_folder_key", folders);
		}else{
			Log.i("LocalScannerFolderActivity", "saveScanFolders: folders = " + "empty");
			MusicUtils.saveString(this, "scan_folder_key", "");
		}
	}
}
