/*
 * Lets the user draw on a picture named by the launching intent's "imagePath" and "imageId"
 * extras, then returns a path to the caller as the activity result. onCreate wires the views and
 * listeners, and initEditView decodes the file scaled to the visible area and shows it in the
 * EditableImageView. The OK button, a confirmed double tap and the back key each end in setResult
 * and finish, and all of them share the result intent held in data. Edited pictures are written by
 * copyImage as a new JPEG, and the result code is OK only when data's "imagePath" is non-empty.
 */
package com.lenovo.feedback.editimage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lenovo.feedback.BaseActivity;
import com.lenovo.feedback.helper.DialogHelper;
import com.lenovo.feedback.util.BitmapUtil;
import com.lenovo.feedback.util.FileUtil;
import com.lenovo.feedback.util.Logger;
import com.lenovo.music.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图像编辑界面
 */
public class ImageEditActivity extends BaseActivity {

	/**
	 * Kept so the anonymous gesture listener can pass the activity to DialogHelper, since inside
	 * that listener this refers to the listener.
	 */
	private Context mContext = this;
	// 编辑图像
	EditableImageView mEditImageView;

	// 文件路径
	private String mImagePath;

	// 标题左侧返回键
	private ImageView backBtn;

	/** 按钮 */
	private Button mBtnOk;

	// 保存设置intent
	private Intent data = new Intent();
	// 图片的ID
	private int mImageId;

	// 压缩比例
	private static final int JPEG_QUALITY = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置主题
        configTheme();

		Logger.log(getClass(), "进入图片编辑界面ImageEditActivity");
		// 先回填数据
		data.putExtra("imagePath", "");
		// These defaults mean any exit that never stores a path reports RESULT_CANCELED, and
		// imageId stays -1 unless the caller supplied one.
		data.putExtra("imageId", -1);

		// 初始化参数
		mImageId = -1;
		mImagePath = "";

		setContentView(R.layout.fb_activity_image_edit);
		//自定义标题
		super.configActionBar();
		findViews();
		setListeners();
		setViews();
		initEditView();
	}

	@Override
	protected void findViews() {
		super.findViews();
		backBtn = (ImageView) findViewById(R.id.back);
		mEditImageView = (EditableImageView) findViewById(R.id.image_edit_view);
		mBtnOk = (Button) findViewById(R.id.btn_ok);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		// 标题左侧返回键
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				data.putExtra("imagePath", "");
				// 0 is RESULT_CANCELED, and the empty path tells the caller that nothing was
				// saved.
				setResult(0, data);
				finish();
			}
		});
		mEditImageView
				.setOtherGesture(new EditableImageView.OtherGestureListener() {
					// Confirming this dialog always writes a new JPEG, even when nothing was
					// drawn, unlike the OK button.
					@Override
					public void onDoubleTap() {
						// 编辑图像确定按钮
						AlertDialog.Builder builder = new DialogHelper(mContext)
								.newAlertBuilder();
						builder.setMessage(R.string.fb_image_edit_commit);
						builder.setPositiveButton(R.string.fb_sure,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// 拷贝图片
										copyImage();
										if (mImageId != -1) {
											data.putExtra("imageId", mImageId);
										}
										// The result code follows the path: copyImage leaves it
										// unchanged when capture or saving fails, so a failed save
										// still reports RESULT_CANCELED.
										setResult("".equals(data.getStringExtra("imagePath"))
												? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
										finish();
									}
								});
						builder.setNegativeButton(R.string.fb_cancel, null);
						builder.show();
					}
				});
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// 如果图像没有编辑过，直接返回原来的路径
					// 保存所有笔迹
					mEditImageView.saveAllPain();
					// An undrawn picture returns the caller's original path and writes no file; a
					// drawn one is saved by copyImage and returns the new file's path.
					if (mEditImageView.isNotDraw()) {
						data.putExtra("imagePath", mImagePath);
					} else {
						// 已经编辑的情况需要先拷贝图片(不设置大小限制)
						copyImage();
					}
					if (mImageId != -1) {
						data.putExtra("imageId", mImageId);
					}
					setResult("".equals(data.getStringExtra("imagePath"))
							? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
					finish();
				}
		});
	}

	@Override
	protected void setViews() {
		super.setViews();
		setTitle(getString(R.string.fb_image_edit));
		showBackButton();
	}

	/**
	 * 重写按返回键的流程
	 */
	@Override
	public void onBackPressed() {
		// The first back press with strokes on the picture only clears them; a press with nothing
		// drawn, or with no path given, cancels and finishes.
		if (mImagePath != null && !mEditImageView.isNotDraw()) {
			// 撤销画笔
			mEditImageView.clearAllPain();
		} else {
			data.putExtra("imagePath", "");
			setResult(Activity.RESULT_CANCELED, data);
			finish();
		}

	}

	private Bitmap mBitmap = null;

	/**
	 * 初始化编辑框
	 */
	private void initEditView() {
		mImagePath = getIntent().getStringExtra("imagePath");
		// With no path extra nothing is loaded, the view stays empty and mImageId stays -1.
		if (mImagePath != null) {
			mImageId = getIntent().getIntExtra("imageId", -1);
			BitmapFactory.Options bfOptions = new BitmapFactory.Options();
			bfOptions.inDither = false;
			/* 制定内存释放权限 */
			bfOptions.inPurgeable = true;
			/* 建议GC回收Bitmap占用空间 */
			bfOptions.inInputShareable = true;
			/* 制定临时存储大小 */
			bfOptions.inTempStorage = new byte[32 * 1024];
			// 获取到去除标题栏和顶部通知条后的高度宽度
			Rect rect = new Rect();
			this.getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(rect);
			int windowHeight = rect.height();// 不包括标题栏和通知栏的高度
			int windowWidth = rect.width();
			LinearLayout bottomLyt = (LinearLayout) findViewById(R.id.bottomLyt);
			ViewGroup.LayoutParams bottomLytParams = bottomLyt.getLayoutParams();
			// 取消控制条的空间后获取可见的高度
			int winDisplayHeight = windowHeight - bottomLytParams.height;
			Logger.info(getClass().getName(), "可视区域宽2：" + windowWidth + ", 可视区域高2：" + winDisplayHeight);
				try{
					mBitmap = BitmapUtil.decodeSampledFile(mImagePath,
							windowWidth, winDisplayHeight);
				}catch (Exception e){
					Logger.log(getClass(), "decodeFileDescriptor error ",e);
				}
			// A decode that throws or returns null shows a toast and closes the activity without
			// calling setResult.
			if(mBitmap == null){
				// 加载不了图片直接自动退出
				Toast.makeText(this, R.string.fb_image_edit_error_analyze, Toast.LENGTH_SHORT).show();
				finish();
			}else{
				int bmHeight = mBitmap.getHeight();
				int bmWidth = mBitmap.getWidth();
				Logger.info(getClass().getName(), "图片宽：" + bmWidth + ", 图片高：" + bmHeight);
				mEditImageView.setImageBitmap(mBitmap);
				// Cleared after the bitmap is handed to the view, so onDestroy's recycle call is
				// not given the picture still on screen.
				mBitmap = null;
			}
		}
	}
	/**
	 * 拷贝图片到指定目录
	 *
	 */
	private void copyImage() {
		if (mEditImageView == null) {
			mEditImageView = (EditableImageView) findViewById(R.id.image_edit_view);
		}
		Bitmap image = null;
		try{
			// An exception from getCache is logged and handled like a null bitmap, so nothing is
			// written and data keeps its previous path.
			image = mEditImageView.getCache();
		}catch (Exception e){
			Logger.log(getClass(), "ImageEditActivity: getCache error", e);
		}

		if (image == null) {
			Logger.warn(this.getClass(), "ImageEditActivity: can not decode image from path = " + mImagePath);
		} else {

			String imageDirectory = FileUtil.getSdCardRootDirectory();
			// Without an SD card root nothing is saved, and the result path stays as it was.
			if(imageDirectory == null){
				Logger.warn(getClass(), "getSDCardRootDirectory is null");
			}else {
				File savedImage = new File(imageDirectory, FileUtil.createFileName() + ".jpeg");
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(savedImage);
					// Quality 50 on Bitmap.compress's 0 to 100 scale. The path is stored only
					// after close succeeds, so an IOException leaves the result path unchanged and
					// the bitmap unrecycled.
					image.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
					fos.close();
					// 保存成功回填
					data.putExtra("imagePath", savedImage.getAbsolutePath());
					image.recycle();
				} catch (FileNotFoundException e) {
					Logger.log(getClass(), "get FileOutputStream error ", e);
				} catch (IOException e) {
					Logger.log(getClass(), "FileOutputStream close error ", e);
				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BitmapUtil.recycle(mBitmap);
	}
}
