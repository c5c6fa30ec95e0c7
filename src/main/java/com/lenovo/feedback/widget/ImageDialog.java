/*
 * Shows an image file in an alert dialog whose only content is an ImageView, and tapping the image
 * dismisses it. The bitmap is decoded lazily on show(), scaled against the screen size. It is
 * recycled on every dismissal, so each later show() decodes the file again and reuses the dialog
 * and view built the first time.
 */
package com.lenovo.feedback.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lenovo.feedback.helper.DialogHelper;
import com.lenovo.feedback.util.BitmapUtil;
import com.lenovo.feedback.util.Logger;
import com.lenovo.feedback.util.ScreenUtils;

public class ImageDialog implements DialogInterface.OnDismissListener{
	
	private int mWidth;
	
	private int mHeight;
	
	private Activity mContext;
	
	private String mFilePath;

	private Bitmap mBitmap;
	
	private ImageView imageView;
	
	private AlertDialog mDialog;
	
	public ImageDialog(Activity context,String filePath){
		this.mContext = context;
		this.mFilePath = filePath;
		imageView = new ImageView(mContext);
	}
	
	public void show(){
		// The dialog is built only once; if the first decode fails, show() returns without
		// creating it and the next call retries the whole setup.
		if(mDialog == null){
			// Screen size is read only here, so reloads after a dismissal reuse the bounds
			// captured on the first show.
			mWidth = ScreenUtils.getScreenWidth(mContext);
			mHeight = ScreenUtils.getScreenHeight(mContext);
			DialogHelper dialogHelper = new DialogHelper(mContext);
			AlertDialog.Builder builder = dialogHelper.newAlertBuilder();
			Bitmap bitmap = getBitmap();
			if(bitmap == null || bitmap.isRecycled()){
				return;
			}
		
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setAdjustViewBounds(true);
			imageView.setImageBitmap(bitmap);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			builder.setView(imageView);
			mDialog = builder.create();
			mDialog.setOnDismissListener(this);
		}else{
			Bitmap bitmap = getBitmap();
			if(bitmap == null || bitmap.isRecycled()){
				return;
			}
			imageView.setImageBitmap(bitmap);
		}
		mDialog.show();
	}

	public void setOnLongClickListener(View.OnLongClickListener listener){
		if(imageView != null){
			imageView.setOnLongClickListener(listener);
		}
	}
	
	public void dismiss(){
		if(mDialog != null){
			mDialog.dismiss();
		}
	}
	
	private Bitmap getBitmap(){
		if(mBitmap == null){
			mBitmap = BitmapUtil.loadBitmap(mFilePath, mWidth, mHeight);
		}
		return mBitmap;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Logger.log(getClass(), "onDismiss");
		BitmapUtil.recycle(mBitmap);
		mBitmap = null;
	}
	
	
}
