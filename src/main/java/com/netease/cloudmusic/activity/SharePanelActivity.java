/*
 * Bottom-anchored share panel that reads share text, image URL, WeChat title, link and
 * description, and a resource type from the launching intent. It builds a list of share targets
 * and shows them in a three-column grid. The panel height depends on how many targets there are
 * and, in landscape, is capped by a fraction of the screen height. Results from the share flow
 * come back through onActivityResult to a result handler when one has been set.
 */
package com.netease.cloudmusic.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lenovo.music.R;
import com.netease.cloudmusic.module.share.ShareResultHandler;
import com.netease.cloudmusic.task.SharePlatformHelper;
import com.netease.cloudmusic.theme.ThemeManager;
import com.netease.cloudmusic.ui.widget.NovaRecyclerView;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;

import java.util.ArrayList;
import java.util.List;

public class SharePanelActivity extends BaseActivity2 {

	String shareContent;
	String shareImageUrl;
	String wxTitle;
	String wxUrl;
	String wxDes;
	int resType;

	ThemeManager theme;
	ShareResultHandler shareResultHandler;
	SharePlatformHelper sharePlatformHelper;

	@Override
	protected boolean needToolbar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		theme = ThemeManager.getInstance(this);
		getWindow().setGravity(Gravity.BOTTOM);
		setContentView(R.layout.activity_share_panel);
		Intent intent = getIntent();
		shareContent = intent.getStringExtra("content");
		shareImageUrl = intent.getStringExtra("img_url");
		wxTitle = intent.getStringExtra("wx_title");
		wxUrl = intent.getStringExtra("wx_url");
		wxDes = intent.getStringExtra("wx_des");
		// A missing res_type extra leaves resType at -1, and the string extras stay null when
		// absent.
		resType = intent.getIntExtra("res_type", -1);

		List<ShareItem> items = new ArrayList<ShareItem>();
		// Each ShareItem takes a numeric target id, a label and an icon; the first entry uses id 1
		// and the copy-link entry uses id 4.
		items.add(new ShareItem(this, 1, R.string.wxQQ, R.drawable.logo_weixin_big));

		if(!NeteaseMusicUtils.isAnonymous()){
		}
		items.add(new ShareItem(this, 4, R.string.copyLink, R.drawable.logo_link_big));

		View panel = findViewById(R.id.panel);
		TextView title = (TextView) findViewById(R.id.title);
		NovaRecyclerView target = (NovaRecyclerView) findViewById(R.id.target);

		Resources res = getResources();
		DisplayMetrics outMetrics = res.getDisplayMetrics();
		int width = outMetrics.widthPixels;
		int height = outMetrics.heightPixels;

		// With the two items added above, the list size is 2, so the 174 dp height is used; four
		// or more items would use 275 dp.
		int panelH_px = NeteaseMusicUtils.dpToPx(items.size() < 4 ? 174.0f : 275.0f);
		// in landscape the panel is limited to a share of the screen height
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int panelH = 0;
			if(items.size() < 4){
				panelH = (int) (height * 0.5);
			} else {
				panelH = (int) (height * 0.618);
			}
			// Example: a 720 px tall landscape screen with two items gives 360 px, and if 174 dp
			// converts to 522 px at density 3 the panel is cut to 360 px; this step only ever
			// lowers the height.
			if (panelH < panelH_px) {
				panelH_px = panelH;
			}
		}
		panel.setLayoutParams(new FrameLayout.LayoutParams(width, panelH_px));

		title.setTextColor(theme.getThemeColor(0xFF888888));
		// Three columns means the two items sit in a single row.
		target.setLayoutManager(new GridLayoutManager(this, 3));
		ShareItemAdapter adapter = new ShareItemAdapter(this);
		target.setAdapter(adapter);
		adapter.setItems(items);
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Zero animation ids turn off the window transition when the panel is paused.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 32973 is forwarded, and only when a handler has been set, so every
		// other result reaches the base class alone.
		if (requestCode == 32973 && shareResultHandler != null) {
			shareResultHandler.handleActivityResult(requestCode, resultCode, data);
		}
	}


	/**
	 * The argument order has wxUrl before wxTitle, while the extras keys must match the ones
	 * onCreate reads.
	 */
	public static void launch(Context context,String content,String imgUrl,String wxUrl,String wxTitle,String wxDes,int resType){
		Intent intent = new Intent(context,SharePanelActivity.class);
		intent.putExtra("content",content);
		intent.putExtra("img_url",imgUrl);
		intent.putExtra("wx_title",wxTitle);
		intent.putExtra("wx_url",wxUrl);
		intent.putExtra("wx_des",wxDes);
		intent.putExtra("res_type",resType);
		context.startActivity(intent);
	}
}
