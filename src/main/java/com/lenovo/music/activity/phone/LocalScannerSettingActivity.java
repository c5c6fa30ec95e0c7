/*
 * Shows two scan filter switches, one for duration and one for MIME type, backed by
 * ScanPreferences. onStart reads both values from the preferences and rebuilds the views, so the
 * screen reflects what is stored each time it becomes visible. A tap on either row flips the
 * stored preference, reads it back into the cached flag, and then refreshes both checkboxes
 * through setChecked.
 */
package com.lenovo.music.activity.phone;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.BaseActivity;
import com.lenovo.music.business.media.scan.ScanPreferences;
import com.lenovo.music.ui.LeCheckBox;
import com.lenovo.music.utils.MusicUtils;

public class LocalScannerSettingActivity extends BaseActivity {
	private LeCheckBox durationCheckBox;
	private LeCheckBox mimeTypeCheckBox;
	/**
	 * These flags cache the stored preferences and are refreshed in onStart and after each toggle.
	 */
	private boolean filterDuration = false;
	private boolean filterMimeType = false;
	private ScanPreferences scanSettings;
	private View.OnClickListener checkBoxClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View buttonView) {
			// Clicks arrive on the parent rows, not on the checkboxes, so the row id picks the
			// setting.
			if(buttonView.getId() == R.id.checkbox_view1_parent){
				// The value is inverted from the cached flag and then re-read from the
				// preferences, so the cached value always matches what was stored.
				scanSettings.setFilterDuration(filterDuration ? false : true);
				filterDuration = scanSettings.isFilterDuration();
			}else if(buttonView.getId() == R.id.checkbox_view2_parent){
				scanSettings.setFilterMimeType(filterMimeType ? false : true);
				filterMimeType = scanSettings.isFilterMimeType();
			}
			setChecked();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MusicUtils.pushActivity(this);
		setContentView(R.layout.local_scanner_setting_activity);
		scanSettings = ScanPreferences.getInstance(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reloaded on every start, so that changes made elsewhere show when the screen returns.
		filterDuration = scanSettings.isFilterDuration();
		filterMimeType = scanSettings.isFilterMimeType();
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		MusicUtils.popActivity(this);
		super.onDestroy();
	}
	
	private void initViews(){
		(findViewById(R.id.action_bar_slide_btn)).setVisibility(View.GONE);
		ImageButton backButton = (ImageButton) findViewById(R.id.action_bar_back_btn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView tv = (TextView) findViewById(R.id.action_bar_title_text);
		tv.setText(R.string.scanning_set);
		
		View mCheckBoxView1Parent = findViewById(R.id.checkbox_view1_parent);
		mCheckBoxView1Parent.setOnClickListener(checkBoxClickListener);
		View mCheckBoxView2Parent = findViewById(R.id.checkbox_view2_parent);
		mCheckBoxView2Parent.setOnClickListener(checkBoxClickListener);
		
		
		durationCheckBox = (LeCheckBox) findViewById(R.id.scanset_checkbox_view1);
		mimeTypeCheckBox = (LeCheckBox) findViewById(R.id.scanset_checkbox_view2);
		
		
		// Views are bound on each onStart, so the checkboxes always match the flags just read.
		setChecked();
	}
	
	private void setChecked(){
		// Applies both cached flags to their checkboxes, and is called after loading and after
		// each toggle.
		if(filterDuration){
			durationCheckBox.setChecked(true);
		}else{
			durationCheckBox.setChecked(false);
		}
		
		if(filterMimeType){
			mimeTypeCheckBox.setChecked(true);
		}else{
			mimeTypeCheckBox.setChecked(false);
		}
	}
	
}
