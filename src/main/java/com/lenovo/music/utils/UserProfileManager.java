/*
 * A process-wide holder for the logged-in user's profile, meaning login name, nickname, avatar URL
 * and user id, which refreshUser copies from the OAuth login user that OnlineSourceManager
 * provides. It also covers the avatar flow: starting a camera capture, a gallery pick or a crop
 * activity with shared crop extras, building per-user avatar paths under MusicUtils.userHeadPath,
 * and writing or decoding the avatar bitmap. The getters return whatever refreshUser or a setter
 * last stored, so refreshUser has to run before they hold user data. The update methods write to
 * the login user object, not to these fields.
 */
package com.lenovo.music.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lenovo.music.R;
import com.lenovo.music.onlinesource.OnlineSourceManager;
import com.lenovo.music.onlinesource.leserver.LeServerOperator;
import com.lenovo.music.onlinesource.oauth.LenovoAccountStore;
import com.lenovo.music.onlinesource.oauth.UserAccountStore;
import com.lenovo.music.onlinesource.util.FileNameHasher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserProfileManager {

	private String nickName = "";
	private String headUrl;
	private String loginName;
	private int userId;
	private static UserProfileManager instance;
	private boolean nickNameChanged = false;

	private UserProfileManager() {
	}

	/**
	 * The instance is created on the first call and reused afterwards.
	 */
	public static UserProfileManager getInstance() {
		if (instance == null) {
			instance = new UserProfileManager();
		}
		return instance;
	}

	/**
	 * 返回用户名(优先走:nickName)
	 * 
	 */
	public String getDisplayName() {
		// Falls back to the login name when the nickname is null or empty.
		return TextUtils.isEmpty(nickName) ? loginName : nickName;
	}

	/**
	 * 返回用户登录名
	 * 
	 */
	public String getLoginName() {
		return loginName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String userHeadUrl) {
		headUrl = userHeadUrl;
	}

	public int getUserId() {
		return userId;
	}

	/**
	 * With a null context, returns false and leaves the fields unchanged. Otherwise the fields are
	 * overwritten, whether or not the user is logged in, and the Lenovo id and token are passed on
	 * to LeServerOperator. The login state is returned last.
	 */
	public boolean refreshUser(Context mContext) {
		if (mContext == null) {
			return false;
		}
		UserAccountStore mLoginUser = OnlineSourceManager.getInstance(mContext)
				.getOAuth(mContext).getLoginUser();
		loginName = mLoginUser.getLoginName();
		nickName = mLoginUser.getNickName();
		userId = mLoginUser.getUserId();
		headUrl = mLoginUser.getAvatarSmall();
		LenovoAccountStore mLenovoAccountUser = LenovoAccountStore
				.getInstance(mContext);

		LeServerOperator.getInstance().setAccessToken(
				mLenovoAccountUser.getLenovoId(),
				mLenovoAccountUser.getLenovoToken());
		return mLoginUser.isLoggedIn();
	}

	/**
	 * Writes the nickname to the OAuth login user, not to this object's nickName, and returns
	 * true.
	 */
	public boolean updateNickName(Context mContext, String nick, int userId) {
		OnlineSourceManager.getInstance(mContext).getOAuth(mContext).getLoginUser()
				.setNickName(nick);
		return true;
	}

	public boolean updateHeadUrl(Context mContext, String url, int userId) {
		OnlineSourceManager.getInstance(mContext).getOAuth(mContext).getLoginUser()
				.setAvatarSmall(url);
		return true;
	}

	public void startCropCamera(Activity activity, Uri oldImage, Uri newImage,
			int requestCode) {

		// Opens a crop activity on oldImage, and the "output" extra in the bundle directs the
		// cropped result to newImage.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(oldImage, "image/*");
		Bundle extras = buildCropExtras(activity, newImage);
		intent.putExtras(extras);
		activity.startActivityForResult(intent, requestCode);
	}

	public void startCropPick(Activity activity, Uri oldImage, Uri newImage,
			int requestCode) {

		// The same crop extras are attached to the pick request, so the chosen image is asked to
		// be cropped into newImage.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(oldImage, "image/*");
		Bundle extras = buildCropExtras(activity, newImage);
		intent.putExtras(extras);
		activity.startActivityForResult(intent, requestCode);
	}

	public void startCameraCapture(Activity activity, Uri newImage,
			int requestCode) {
		// EXTRA_OUTPUT asks the camera to write the full image to newImage instead of returning
		// only a thumbnail.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, newImage);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The aspect ratio and output size come from integer resources. With return-data set to false,
	 * the crop result goes to outputUri as JPEG rather than being returned in the result intent.
	 */
	public Bundle buildCropExtras(Context mContext, Uri outputUri) {

		int aspectX = mContext.getResources().getInteger(
				R.integer.user_info_head_pic_aspectX);
		int aspectY = mContext.getResources().getInteger(
				R.integer.user_info_head_pic_aspectY);
		int outputX = mContext.getResources().getInteger(
				R.integer.user_info_head_pic_outputX);
		int outputY = mContext.getResources().getInteger(
				R.integer.user_info_head_pic_outputY);
		Bundle localBundle = new Bundle();
		localBundle.putString("crop", "true");
		localBundle.putInt("aspectX", aspectX);
		localBundle.putInt("aspectY", aspectY);
		localBundle.putInt("outputX", outputX);
		localBundle.putInt("outputY", outputY);
		localBundle.putBoolean("scale", true);
		localBundle.putBoolean("scaleUpIfNeeded", true);
		localBundle.putBoolean("return-data", false);
		localBundle.putString("circleCrop", "false");
		localBundle.putParcelable("output", outputUri);
		localBundle.putString("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		localBundle.putBoolean("noFaceDetection", true);
		return localBundle;
	}

	public Uri getAvatarFile(int userID, String name) {
		// Uri保存头像

		String avatarCacheDir = MusicUtils.userHeadPath;
		// The file name is a hash of user id, directory and name, so the same inputs always give
		// the same file. The slash is added only after hashing, so the hash uses the directory
		// exactly as configured.
		String avatarCateogry = FileNameHasher.hash(userID + avatarCacheDir + name)
				+ ".jpg";

		if (!avatarCacheDir.endsWith("/")) {
			avatarCacheDir += "/";
		}
		File avatar = new File(avatarCacheDir + avatarCateogry);
		if (!avatar.getParentFile().exists()) {
			avatar.getParentFile().mkdirs();
		}

		return Uri.fromFile(avatar);
	}

	public Uri getTempAvatarFile(int userID, String name) {
		// Uri保存头像

		String avatarCacheDir = MusicUtils.userHeadPath;
		// Adding "temp" to the hash input gives a separate file for the same user and name.
		String avatarCateogry = FileNameHasher.hash(userID + avatarCacheDir + name
				+ "temp") + ".jpg";

		if (!avatarCacheDir.endsWith("/")) {
			avatarCacheDir += "/";
		}
		File avatar = new File(avatarCacheDir + avatarCateogry);
		if (!avatar.getParentFile().exists()) {
			avatar.getParentFile().mkdirs();
		}

		return Uri.fromFile(avatar);
	}

	/**
	 * Builds the same file name as getAvatarFile and also creates the parent directory, but
	 * returns a plain path.
	 */
	public String getAvatarPath(int userID, String name) {
		String avatarCacheDir = MusicUtils.userHeadPath;
		String avatarCateogry = FileNameHasher.hash(userID + avatarCacheDir + name)
				+ ".jpg";
		if (!avatarCacheDir.endsWith("/")) {
			avatarCacheDir += "/";
		}
		File avatar = new File(avatarCacheDir + avatarCateogry);
		if (!avatar.getParentFile().exists()) {
			avatar.getParentFile().mkdirs();
		}
		return avatarCacheDir + avatarCateogry;
	}

	public void saveBitmap(Bitmap bm, String path) {
		File avatar = new File(path);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(avatar);
			// The quality value is ignored for PNG because PNG is lossless.
			if (bm.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				out.flush();
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
	 */
	public Bitmap decodeBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
