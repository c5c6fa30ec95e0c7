/*
 * Lets the user pick a single download folder in a file browser view that starts at the configured
 * download directory. OK returns the selected folder to the caller in a "download_path_key" extra
 * with RESULT_OK and finishes. A create-folder dialog checks names against forbidden characters
 * and opens a second naming dialog when creation returns 1. The activity registers as an
 * FsStateObserver with the FileSystemManager singleton, so each file system state change
 * re-evaluates the buttons, which are disabled at a storage root; it unregisters in onDestroy.
 */
package com.lenovo.music.activity.phone;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.BaseActivity;
import com.lenovo.music.business.service.DownloadProxy;
import com.lenovo.music.ui.EditDialog;
import com.lenovo.music.ui.phone.file.FileManagerView;
import com.lenovo.music.ui.phone.file.FileSystemManager;
import com.lenovo.music.ui.phone.file.FsStateObserver;
import com.lenovo.music.ui.phone.file.SdCardSystem;
import com.lenovo.music.utils.MusicUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 列出本地文件夹选择页面。
 */
public class LocalDownloadFolderActivity extends BaseActivity implements
		FsStateObserver {

	// 控件对象
	private FileManagerView fileManagerView = null;
	/**
	 * Enabled only while the current path is not a storage root.
	 */
	private TextView okButton = null;
	private TextView createFolderButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MusicUtils.pushActivity(this);
		MusicUtils.adjustOrientation(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 刷新文件管理器列表路径
		FileSystemManager.getInstance().reloadPath();
		setContentView(R.layout.download_folder_select_activity);
		fileManagerView = (FileManagerView) findViewById(R.id.file_manager_view);
		// Set after reloadPath, so browsing starts in the download directory from DownloadProxy.
		FileSystemManager.getInstance().setCurPath(
				DownloadProxy.getInstance().getDownloadDir(this));
		okButton = (TextView) findViewById(R.id.btn_ok);
		if (okButton != null) {
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (fileManagerView != null) {
						// 获得选定路径，
						String folder = fileManagerView
								.getCurrentSelectedFolder();
						// 返回配置页面。
						Intent intent = new Intent(LocalDownloadFolderActivity.this,
								SettingsActivity.class);
						// The SettingsActivity component starts nothing; setResult only hands this
						// intent back to the activity that started this one.
						intent.putExtra("download_path_key",
								folder);
						LocalDownloadFolderActivity.this.setResult(RESULT_OK, intent);
					}

					// Finishes even when no result was set, and the caller then receives
					// RESULT_CANCELED.
					LocalDownloadFolderActivity.this.finish();
				}
			});
		}

		createFolderButton = (TextView) findViewById(R.id.btn_create_folder);
		if (createFolderButton != null) {
			createFolderButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					createFolderDialog();
				}
			});
		}

		// 下载目录只可单选
		fileManagerView.setIsMultiChoice(false);
		// 隐藏拉页按钮,取消拉页实现
		View mSliding = findViewById(R.id.action_bar_slide_btn);
		mSliding.setVisibility(View.GONE);
		TextView mTitle = (TextView) findViewById(R.id.action_bar_title_text);
		mTitle.setText(R.string.download_select_folder);
		// 返回按钮事件，
		ImageView ivBack = (ImageView) findViewById(R.id.action_bar_back_btn);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		// 注册观察者
		FileSystemManager.getInstance().registerObserver(this);

		// 更新确定和新建文件夹按钮状态.
		updateButtonsState();
	}

	/*
	 * 判断输入字符串，是否符合文件名命名规则。
	 */
	private boolean isValidFileName(String filename) {
		// A single match anywhere rejects the name: "a/b" or "x?" are invalid, "music" is valid.
		String cmpStr = "[?*:<>\\|\\\"/\\\\]";// ?*:<>\|"/\
		Pattern pt = Pattern.compile(cmpStr);
		Matcher matcher = pt.matcher(filename);
		return !matcher.find();
	}

	/**
	 * Input is trimmed first; empty or whitespace-only text returns false without an error, and
	 * invalid characters set an error on the field.
	 */
	private boolean validateInput(EditText editText) {
		if (null != editText && null != editText.getText()) {
			String input = editText.getText().toString().trim();
			if (!TextUtils.isEmpty(input)) {
				if (!isValidFileName(input)) {
					editText.setError(getString(R.string.invalid_filename_input));
					return false;
				} else {
					editText.setError(null);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * @Description: (在当前目录创建文件夹)
	 */
	private void createFolderDialog() {
		final EditDialog.EditDialogBuilder builder = new EditDialog.EditDialogBuilder(
				this);
		builder.setTitle(R.string.download_create_folder);
		// The dialog is created with placeholder listeners; the folder-creating listener is
		// attached to the builder afterwards.
		final EditDialog dlg = builder.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, null).create();
		final EditText input = builder.getEditText();

		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (null != input) {
					String name = input.getText().toString();
					// The new folder goes into the current path; result 1 opens the naming dialog
					// and any other result refreshes the listing.
					int result = FileSystemManager.getInstance().createFolder(
							FileSystemManager.getInstance().getCurrentPath()
									+ File.separator + name);
					// 创建成功再弹窗
					if (result == 1) {
						renameFolderDialog();
					} else {
						FileSystemManager.getInstance().refreshPath();
					}
				}
			}
		});

		// Names are limited to 60 characters.
		input.setFilters(new android.text.InputFilter[] { new InputFilter.LengthFilter(
				60) });
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View view, final boolean hasFocus) {
				// Keyboard show or hide runs 500 ms after the focus change, not at once.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) (view
								.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE));
						if (hasFocus) {
							imm.showSoftInput(input, 0);
						} else {
							imm.hideSoftInputFromWindow(view.getWindowToken(),
									0);
						}
					}
				}, 500);
			}
		});

		final Button button = builder.getPositiveButton();
		// OK starts disabled and each text change re-runs validateInput to enable it.
		button.setEnabled(false);
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				button.setEnabled(validateInput(input));
			}
		});
		dlg.show();
		input.requestFocus();
	}

	private void renameFolderDialog() {
		final EditDialog.EditDialogBuilder builder = new EditDialog.EditDialogBuilder(
				this);
		builder.setTitle(R.string.download_rename_folder);
		final EditDialog dlg = builder.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, null).create();

		final EditText input = builder.getEditText();
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (null != input) {
					String name = input.getText().toString();
					// Creates a folder with the entered name in the current path, then refreshes
					// the listing.
					FileSystemManager.getInstance().createFolder(
							FileSystemManager.getInstance().getCurrentPath()
									+ File.separator + name);
					FileSystemManager.getInstance().refreshPath();
				}
			}
		});

		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View view, final boolean hasFocus) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) (view
								.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE));
						if (hasFocus) {
							imm.showSoftInput(input, 0);
						} else {
							imm.hideSoftInputFromWindow(view.getWindowToken(),
									0);
						}
					}
				}, 500);
			}
		});

		final Button button = builder.getPositiveButton();
		button.setEnabled(false);
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				String name = input.getText().toString();
				// OK is additionally disabled while a file or folder with that name already exists
				// in the current path.
				boolean isFileExist = new File(FileSystemManager.getInstance().getCurrentPath()
						+ File.separator + name).exists();
				button.setEnabled(validateInput(input) && (!isFileExist));
			}
		});
		dlg.show();
		input.requestFocus();
	}

	// 存储根目录不可选中，不可新建文件夹。
	private void updateButtonsState() {
		// Checked against the file manager's current path, so it changes as the user browses.
		boolean isRoot = SdCardSystem.isStorageRoot(FileSystemManager
				.getInstance().getCurrentPath());
		okButton.setEnabled(!isRoot);
		createFolderButton.setEnabled(!isRoot);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit animation with a fade.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onDestroy() {
		if (fileManagerView != null) {
			// Views are released and the field cleared before unregistering the observer.
			fileManagerView.releaseViews();
			fileManagerView = null;
		}
		// 取消注册观察者。
		FileSystemManager.getInstance().unregisterObserver(this);
		MusicUtils.popActivity(this);
		super.onDestroy();
	}

	@Override
	public void onStateChanged(int type, String msg, String param) {
		// Type, message and parameter are ignored; every state change re-checks the current path.
		updateButtonsState();
	}
}
