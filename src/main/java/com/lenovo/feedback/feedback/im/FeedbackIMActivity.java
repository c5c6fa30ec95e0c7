/*
 * Shows one feedback conversation, taken from the intent's "feedback" extra, and throws
 * IllegalArgumentException when that extra is missing. onCreate sets up the theme, layout and
 * action bar, then calls findViews, setListeners and setViews in that order; setListeners needs
 * the back button that findViews looks up. The title is the name of the bug type that matches the
 * record's type, or the app name when the type is empty, with a default string as the last
 * fallback. The conversation itself is an FbIMFragment, placed in fb_im_detail_lyt for the current
 * orientation when the views are set up and again on each configuration change.
 */
package com.lenovo.feedback.feedback.im;

import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lenovo.feedback.BaseActivity;
import com.lenovo.feedback.feedback.BugTypeManager;
import com.lenovo.feedback.feedback.ModuleEntry;
import com.lenovo.feedback.packet.FeedbackInfo;
import com.lenovo.feedback.util.Logger;
import com.lenovo.music.R;

import java.util.ArrayList;

public class FeedbackIMActivity extends BaseActivity {
    private FeedbackInfo feedbackInfo;

    private String title = "";

    // Back button.
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 主题适配
        super.configTheme();
        Logger.log(getClass(), "进入我的反馈IM界面FeedbackIMActivity  onCreate");
        // The cast expects the extra to have been stored as a Serializable FeedbackInfo.
        feedbackInfo = (FeedbackInfo) getIntent().getSerializableExtra("feedback"); // Get the selected feedbackInfo.
        if (feedbackInfo == null){
            throw new IllegalArgumentException("FeedbackInfo is null");
        }
        setContentView(R.layout.fb_activity_feedback_im);
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the input area stays
        // visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 主题适配
        super.configActionBar();

        // Iniitialize the views and the listeners of the views.
        findViews();
        setListeners();
        setViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        backButton = (ImageView) findViewById(R.id.back);
    }
    @Override
    protected void setListeners() {
        super.setListeners();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void setViews() {
        super.setViews();
        String ftype = feedbackInfo.type;
        ArrayList<ModuleEntry> bugTypes = (ArrayList<ModuleEntry>) BugTypeManager.getInstance(getApplicationContext()).getBugTypes();
        // When the type is set but matches no bug type, title stays "" and the default feedback
        // title is used below.
        if(feedbackInfo.type != null && !TextUtils.isEmpty(feedbackInfo.type)){
            for(ModuleEntry bugType : bugTypes){
                if(ftype.equals(bugType.type)) {
                    title = bugType.name;
                    break;
                }
            }
        }else{
            title = feedbackInfo.appName;
        }
        if (!TextUtils.isEmpty(title)){
            setTitle(title);
        }else{
            setTitle(R.string.fb_feedback);
        }
        showFragment();
        // 主题适配
        super.showBackButton();
    }
    @Override
    public void onConfigurationChanged(Configuration config){
        super.onConfigurationChanged(config);
        // Rebuilds the fragment so that it gets the layout argument for the new orientation.
        showFragment();
    }

    private void showFragment(){
        FbIMFragment fragment = null;
        // Landscape passes "horizontal" and portrait passes "vertical" as the fragment's layout
        // argument.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            fragment = new FbIMFragment().newInstance(feedbackInfo,"horizontal");
        }
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            fragment = new FbIMFragment().newInstance(feedbackInfo,"vertical");
        }
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        // replace, not add, so each call swaps out the previous fragment instead of stacking
        // another one on top.
        transaction.replace(R.id.fb_im_detail_lyt,fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }
}
