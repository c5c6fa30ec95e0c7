/*
 * Shows the signed-in user's profile: avatar, display name and login name. From here the user can
 * change the avatar, edit the nickname, open account management, bind a Baidu account or sign out.
 * loadUserInfo fills the screen once in onCreate from the UserProfileManager singleton. Each edit
 * updates that singleton, broadcasts the new value to other screens and uploads it on a background
 * thread. An avatar change passes through request codes 257 (camera) and 258 (crop), both ending
 * in onActivityResult. A receiver for "com.lenovo.music.loginOut", registered in onCreate and
 * removed in onDestroy, clears the screen and finishes it.
 */
package com.lenovo.music.activity.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.music.R;
import com.lenovo.music.activity.BaseActivity;
import com.lenovo.music.business.online.OnlineAccountManager;
import com.lenovo.music.onlinesource.OnlineSourceManager;
import com.lenovo.music.onlinesource.callback2.LoginInterface;
import com.lenovo.music.onlinesource.callback2.ResultCallback;
import com.lenovo.music.onlinesource.leserver.JsonCallback;
import com.lenovo.music.onlinesource.manager.LeServerRepository;
import com.lenovo.music.onlinesource.model.UserInfo;
import com.lenovo.music.plugin.lebar.MyImageView;
import com.lenovo.music.ui.EditDialog;
import com.lenovo.music.ui.SimpleDialog;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.BitmapUtils;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.UserProfileManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LeUserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this activity in onCreate. Used for receiver registration, preferences and the
     * background upload threads.
     */
    private Context context;
    private MyImageView headImage;
    private TextView userNameView;
    private ImageView nicknameImage;
    private RelativeLayout accountManageLayout;
    private TextView nicknameLabel; //notused now;
    private RelativeLayout bindingBaiduLayout;
    private TextView bindingBaiduView;    //notused now
    private Button quitButton;
    private TextView accountView;
    /**
     * Avatar source picker. Built lazily in showImageMenu and set back to null when an item is
     * picked or the activity is destroyed.
     */
    private SimpleDialog menuDialog;
    private DisplayImageOptions displayOptions;
    /**
     * Set from the display name when loadUserInfo finds a signed-in user; cleared by logout.
     */
    private String currentUserName;
    /**
     * Shared by the nickname dialog's buttons and listeners so that a second tap cannot open
     * another dialog while one is up.
     */
    private boolean dialogShowing = false;
    /**
     * Latest dialog from showEditDialog, kept so onDestroy can dismiss it.
     */
    EditDialog editDialog = null;
    /**
     * Edit field of the latest dialog builder, read by the button, cancel, dismiss and text
     * listeners.
     */
    EditText nicknameEdit;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        MusicUtils.adjustOrientation(this);
        MusicUtils.pushActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_info);
        // Must be set before registerLoginReceiver, which registers through context.
        context = this;
        initViews();
        registerLoginReceiver();
        // Runs after initViews because it writes into the views bound there.
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed before the window goes away, and the fields are cleared.
        if (menuDialog != null) {
            menuDialog.dismiss();
            menuDialog = null;
        }
        if (editDialog != null) {
            editDialog.dismiss();
            editDialog = null;
        }
        MusicUtils.popActivity(this);
        // Matches the registration in onCreate. The receiver field is set when the object is
        // built, so both calls always take effect.
        unregisterLoginReceiver();
        super.onDestroy();
    }

    private void initViews() {
        initActionBar();
        headImage = (MyImageView) findViewById(R.id.le_userhead);
        headImage.setOnClickListener(this);
        userNameView = (TextView) findViewById(R.id.le_username);
        nicknameImage = (ImageView) findViewById(R.id.le_user_nickname);
        nicknameImage.setOnClickListener(this);
        accountManageLayout = (RelativeLayout) findViewById(R.id.le_account_manage_rl);
        accountManageLayout.setOnClickListener(this);
        bindingBaiduLayout = (RelativeLayout) findViewById(R.id.le_binding_baidu_rl);
        bindingBaiduLayout.setOnClickListener(this);
        accountView = (TextView) findViewById(R.id.le_account);
        quitButton = (Button) findViewById(R.id.quit_account);
        quitButton.setOnClickListener(this);
    }

    private void initActionBar() {
        // Makes the toolbar transparent and hides the slide button. The back button closes the
        // screen through onBackPressed.
        findViewById(R.id.tool_bar_view).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.action_bar_slide_btn).setVisibility(View.GONE);
        ImageButton mActionBarBackBtn = (ImageButton) findViewById(R.id.action_bar_back_btn);
        mActionBarBackBtn.setVisibility(View.VISIBLE);
        mActionBarBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.action_bar_title_text);
        if (tvTitle != null) {
            tvTitle.setText(getResources().getString(R.string.user_info_title));
        }
    }

    private void loadUserInfo() {
        // refreshUser decides between two states: signed in shows the profile values; otherwise
        // the name row shows the login prompt and the default head image.
        if (UserProfileManager.getInstance().refreshUser(context)) {
            currentUserName = UserProfileManager.getInstance().getDisplayName();
            String headUrl = UserProfileManager.getInstance().getHeadUrl();
            if (userNameView != null && accountView != null) {
                showUserName(currentUserName);
                accountView.setText(UserProfileManager.getInstance().getLoginName());
                // The head image is decoded only for a non-empty URL; otherwise the image from the
                // layout stays.
                if (!TextUtils.isEmpty(headUrl)) {
                    headImage.setImageBitmap(UserProfileManager.getInstance().decodeBitmap(headUrl));
                }
            }
        } else {
            if (userNameView != null && accountView != null) {
                accountView.setText("");
                userNameView.setText(getResources().getString(R.string.login));
                headImage.setImageResource(R.drawable.my_songs_sign_sel);
            }
        }
    }

    private void showUserName(String mUserName) {
        // Cuts the name to the width in my_songs_login_text_maxwidth with a trailing ellipsis, so
        // a long nickname stays on one line.
        CharSequence charSequence = TextUtils.ellipsize(mUserName, userNameView.getPaint(),
                getResources().getDimension(R.dimen.my_songs_login_text_maxwidth), TextUtils.TruncateAt.END);
        userNameView.setText(charSequence);
    }

    @Override
    public void onClick(View view) {
        // Each case matches a view given this listener in initViews; other ids do nothing.
        switch (view.getId()) {
        case R.id.le_userhead:
            showImageMenu();
            break;
        case R.id.le_user_nickname:
            openNicknameEditor();
            break;
        case R.id.le_account_manage_rl:
            openAccountManage();
            break;
        case R.id.le_binding_baidu_rl:
            bindBaiduAccount();
            break;
        case R.id.quit_account:
            // The account part's sign-out, as its account page runs it, off the UI thread. Its end
            // drops the stored login user and broadcasts "loginOut" to the screens.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NormalSingleUserAuthHelper.logout(context, UserProfileManager.getInstance().getLoginName(), false);
                }
            }).start();
            // Runs at once, without waiting for the sign-out thread, so the screen is cleared and
            // finished while sign-out carries on in the background.
            logout();
            break;
        default:
            break;
        }
    }

    private void showImageMenu() {
        // A new view and listener are made on every call, but they are installed only when a
        // dialog is built below. A picker closed without a choice stays in menuDialog and is shown
        // again with its earlier content.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parentView = layoutInflater.inflate(R.layout.local_playlist_image_menu_view, null,
                false);
        ListView mListView = (ListView) parentView.findViewById(R.id.palylist_menu_list);
        // Order matters: position 0 is the camera and position 1 is the gallery, as the click
        // handler checks.
        String[] itemStrArr = new String[]{getResources().getString(R.string.local_playlist_menu_camera),
                getResources().getString(R.string.local_playlist_menu_gallery)};
        mListView.setAdapter(new ArrayAdapter<String>(this, R.layout.local_playlist_image_menu_item_view, itemStrArr));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dropping the dialog here means the next tap on the avatar builds a fresh one.
                if (null != menuDialog) {
                    menuDialog.dismiss();
                    menuDialog = null;
                }
                // The temporary and final avatar files are both keyed by user id and display name.
                // The same pair must be rebuilt in onActivityResult to find them again.
                Uri imageUri = UserProfileManager.getInstance().getTempAvatarFile(
                        UserProfileManager.getInstance().getUserId(), UserProfileManager.getInstance().getDisplayName());
                // The camera writes to the temporary file; result 257 then crops it into the final
                // file.
                if (position == 0) {
                    UserProfileManager.getInstance().startCameraCapture(LeUserInfoActivity.this, imageUri,
                            257);
                } else if (position == 1) {
                    // A gallery pick is cropped straight into the final file and returns as result
                    // 258, skipping the camera step.
                    Uri finalImageUri = UserProfileManager.getInstance().getAvatarFile(
                            UserProfileManager.getInstance().getUserId(), UserProfileManager.getInstance().getDisplayName());
                    UserProfileManager.getInstance().startCropPick(LeUserInfoActivity.this, imageUri, finalImageUri,
                            258);
                }
            }
        });
        if (null == menuDialog) {
            menuDialog = new SimpleDialog.Builder(this).setContentView(parentView)
                    .setButtonsEnabled(false).create();
        }
        menuDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or crop returns a code other than RESULT_OK and changes nothing.
        if (resultCode == RESULT_OK) {
            Uri imageUri;
            switch (requestCode) {
            case 257:
                // Second step of the camera path: the captured temporary image is cropped into the
                // final avatar file, and that crop also returns as 258.
                imageUri = UserProfileManager.getInstance().getTempAvatarFile(
                        UserProfileManager.getInstance().getUserId(), UserProfileManager.getInstance().getDisplayName());
                Uri finalImageUri = UserProfileManager.getInstance().getAvatarFile(
                        UserProfileManager.getInstance().getUserId(), UserProfileManager.getInstance().getDisplayName());
                UserProfileManager.getInstance().startCropCamera(this, imageUri, finalImageUri,
                        258);
                break;
            case 258:
                // Both paths end here. The cropped file is decoded, made round and saved back over
                // the same path.
                imageUri = UserProfileManager.getInstance().getAvatarFile(
                        UserProfileManager.getInstance().getUserId(), UserProfileManager.getInstance().getDisplayName());
                String path = UserProfileManager.getInstance().getAvatarPath(
                        UserProfileManager.getInstance().getUserId(), UserProfileManager.getInstance().getDisplayName());
                Bitmap mBitmap = null;
                mBitmap = UserProfileManager.getInstance().decodeBitmap(path);
                mBitmap = BitmapUtils.toRoundBitmap(mBitmap);
                try {
                    // A failure in saving, showing, updating or uploading stops the remaining
                    // steps, shows an error toast and resets the head to the default image.
                    UserProfileManager.getInstance().saveBitmap(mBitmap, path);
                    ImageLoader.getInstance().displayImage(imageUri.toString(), headImage, displayOptions);
                    // The new path is stored and broadcast locally first, then sent to the server
                    // in the background.
                    updateHeadUrl(path);
                    uploadHeadImage(path);
                } catch (Exception e) {
                    ToastUtils.show(context, R.string.image_loading_error);
                    headImage.setImageResource(R.drawable.my_songs_sign_sel);
                }
                break;
            }
        }
    }

    private void openAccountManage(){
    	OnlineSourceManager.getInstance(context).getOAuth(context).showAccountManager();
    }

    private void openNicknameEditor() {
        // Ignores taps while a nickname dialog is already open.
        if (!dialogShowing) {
            showEditDialog(false);
        }
    }

    /**
     * Resets this screen and closes it. The sign-out itself is the quit button's; the "loginOut"
     * broadcast that follows it (or a sign-out elsewhere) comes back here.
     */
    private void logout() {
        accountView.setText("");
        userNameView.setText(getResources().getString(R.string.login));
        headImage.setImageResource(R.drawable.my_songs_sign_sel);
        currentUserName = null;
        // Closes the screen after the views are reset. Both the quit button and the loginOut
        // receiver arrive here.
        finish();
    }

    private void bindBaiduAccount() {
        // Authorize the Baidu account, then save its user info and import its data
        OnlineSourceManager.getInstance(context).getOAuth(context).authorize(this, new LoginInterface(){
			@Override
			public void onLoginSuccess() {
				// The user info result is posted to the UI thread before the views and preferences
				// are touched.
				OnlineSourceManager.getInstance(context).getOAuth(context).requestUserInfo(new ResultCallback() {
					@Override
					public void onResult(final UserInfo user) {
					    LeUserInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(nicknameLabel != null && bindingBaiduView != null){
                                    nicknameLabel.setClickable(false);
                                }
                                // Stores the Baidu user name with the current user id in the
                                // "baidu_info" preferences.
                                saveBaiduInfo(context, user.getUserName(), String.valueOf(UserProfileManager.getInstance().getUserId()));

                            }
					    });

					}
				});
			    // Only whether the value is empty is logged, not the value itself.
			    String token = OnlineAccountManager.getInstance().getUserName(context);
                Log.d("LeUserInfoActivity", ",token " + (TextUtils.isEmpty(token) ? "empty" : "present"));
                // onCancel is treated as the end of the import: it broadcasts the sync action for
                // MySongsActivity and shows a success toast. onFailure does nothing.
                LeServerRepository.getInstance(context).importBaiduData(token, new JsonCallback.CancelCallback() {
                    @Override
                    public void onCancel() {
                        LogHelper.info("LeUserInfoActivity", "importBaiduUserData onFinish ");
                        Intent i = new Intent("com.lenovo.music.activity.phone.MySongsActivity.sync_online_user_data");
                        context.sendBroadcast(i);
                        ToastUtils.show(context, R.string.user_import_baidu_data_success);

                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                    }
                });
			}
			// onLoginFailed() and onCancel() both make the label clickable again.
			@Override
			public void onLoginFailed() {
			    if(nicknameLabel != null){
                    nicknameLabel.setClickable(true);
                }
			}
			@Override
			public void onCancel() {
			    if(nicknameLabel != null){
			        nicknameLabel.setClickable(true);
			    }
			}
		});

    }

    private void unbindBaiduAccount() {
        // Clearing means writing empty strings to both keys, not removing them.
        saveBaiduInfo(context, "", "");
    }

    private void saveBaiduInfo(Context context, String baidu_userName ,String userId) {
        // commit writes synchronously on the calling thread; the bind path calls it from the UI
        // thread.
        SharedPreferences sp = context.getSharedPreferences("baidu_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("baidu_info_username", baidu_userName);
        edit.putString("user_id", userId);
        edit.commit();
    }

    /**
     * With isUnBindBiaidu true the dialog asks to unbind and OK clears the stored Baidu info. With
     * false it edits the nickname and OK saves and uploads the trimmed text.
     */
    private void showEditDialog(final boolean isUnBindBiaidu) {
        final EditDialog.EditDialogBuilder editBuilder = new EditDialog.EditDialogBuilder(this);
        // Set before the dialog is built; the cancel button, OK button, cancel listener and
        // dismiss listener each reset it.
        dialogShowing = true;
        if(isUnBindBiaidu){
            editBuilder.setTitle(R.string.unbind_baidu_prompt);
        }else{
            editBuilder.setTitle(R.string.nickname_prompt);
        }
        editBuilder.setNegativeButton(R.string.dialog_cancel_button_text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialogShowing = false;
                    if(!isUnBindBiaidu){
                        MusicUtils.hideSoftInput(LeUserInfoActivity.this, nicknameEdit);
                    }
                    Log.d("LeUserInfoActivity", "BUTTON_NEUTRAL");
                }
            }).setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialogShowing = false;
                    if(isUnBindBiaidu){
                        unbindBaiduAccount();
                    }else{
                        // Trimmed text is shown and broadcast locally first, then uploaded. OK is
                        // enabled only for non-empty text, so this is never blank.
                        String editTextStr = nicknameEdit.getEditableText().toString().trim();
                        updateNickname(editTextStr);
                        uploadNickname(editTextStr);
                        MusicUtils.hideSoftInput(LeUserInfoActivity.this, nicknameEdit);
                    }
                }
            });
        editDialog = editBuilder.create();
        nicknameEdit = editBuilder.getEditText();
        // Touching outside does not close the dialog, but the back key does, and that goes through
        // the cancel listener.
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.setCancelable(true);
        editDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                // Any exception from hiding the keyboard is swallowed, so a closed dialog never
                // crashes the screen.
                try {
                    dialogShowing = false;
                    MusicUtils.hideSoftInput(LeUserInfoActivity.this, nicknameEdit);
                } catch (Exception e) {
                }
            }
        });
        editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                try {
                    dialogShowing = false;
                    MusicUtils.hideSoftInput(LeUserInfoActivity.this, nicknameEdit);
                    } catch (Exception e) {
                }
            }
        });
        if(editDialog != null){
            editDialog.show();
        }
        // In nickname mode OK starts disabled, and the watcher below turns it on only for
        // non-blank text. For example "  " trims to "" and keeps it off, while " Ann " enables it.
        if(!isUnBindBiaidu){
            editBuilder.getPositiveButton().setEnabled(false);
        }else{
            editBuilder.getPositiveButton().setEnabled(true);
        }
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Button mPositiveButton = editBuilder.getPositiveButton();
                if (nicknameEdit != null && nicknameEdit.getEditableText() != null) {
                    if(!isUnBindBiaidu){
                        String editTextStr = nicknameEdit.getEditableText().toString().trim();
                        if (!TextUtils.isEmpty(editTextStr)) {
                            mPositiveButton.setEnabled(true);
                        } else {
                            mPositiveButton.setEnabled(false);
                        }
                        // The title is set again to the nickname prompt on every text change.
                        editBuilder.setTitle(R.string.nickname_prompt);
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        if(!isUnBindBiaidu){
            // 200 ms after the dialog is shown, the field gets focus and the soft keyboard opens;
            // unbinding needs no typing, so it skips this.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    nicknameEdit.setFocusable(true);
                    nicknameEdit.setFocusableInTouchMode(true);
                    nicknameEdit.requestFocus();
                    MusicUtils.showSoftInput(LeUserInfoActivity.this, nicknameEdit);
                }
            }, 200);
        }
    }

    private void uploadNickname(final String editTextStr) {
        // Runs off the UI thread. Its result is not reported back, so the screen and the broadcast
        // already show the new nickname whatever the server does.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserProfileManager.getInstance().updateNickName(context, editTextStr,
                        UserProfileManager.getInstance().getUserId());
            }
        }).start();
    }

    private void updateNickname(String nickName) {
        if (userNameView != null) {
            showUserName(nickName);
        }
        // The singleton is updated before the broadcast so that screens reacting to it read the
        // new name.
        UserProfileManager.getInstance().setNickName(nickName);
        broadcastNickname(nickName);
    }

    private void uploadHeadImage(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserProfileManager.getInstance().updateHeadUrl(context, url,
                        UserProfileManager.getInstance().getUserId());
            }
        }).start();
    }

    private void updateHeadUrl(String url) {
        UserProfileManager.getInstance().setHeadUrl(url);
        broadcastHeadUrl(url);
    }

    private void broadcastNickname(String nickName) {
        // Receivers read the new value from the "nickName" extra of this action.
        Intent in = new Intent("com.lenovo.music.nickname");
        in.putExtra("nickName", nickName);
        sendBroadcast(in);
    }

    private void broadcastHeadUrl(String url) {
        // Receivers read the new path from the "headUrl" extra of this action.
        Intent in = new Intent("com.lenovo.music.headUrl");
        in.putExtra("headUrl", url);
        sendBroadcast(in);
    }

    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lenovo.music.loginOut");
        if (loginOutReceiver != null) {
            context.registerReceiver(loginOutReceiver, filter);
        }
    }

    private void unregisterLoginReceiver() {
        if (loginOutReceiver != null) {
            context.unregisterReceiver(loginOutReceiver);
        }
    }

    /**
     * Created with the activity, before onCreate, so it is never null when registration runs.
     */
    private BroadcastReceiver loginOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogHelper.info("LeUserInfoActivity", "action = " + action);
            // Only the loginOut action is in the filter, so every delivered intent takes this
            // branch.
            if (action.equals("com.lenovo.music.loginOut")) {
                onLoginOut();
            }
        }
    };

    private void onLoginOut() {
        // context is set in onCreate before the receiver is registered, so this check holds for
        // any broadcast that arrives.
        if(context != null) {
            logout();
        }
    }
}
