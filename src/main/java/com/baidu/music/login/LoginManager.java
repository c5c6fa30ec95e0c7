/*
 * Wraps an OAuth implicit-grant login and a set of account REST calls for the music SDK behind one
 * process-wide instance. Login, logout, validate and getClientId all go through OAuthHelper with
 * the same token key. Each blocking call builds a parameter map and hands an empty model object to
 * DataAcquirer, which returns the filled object. The matching asynchronous overload wraps that
 * call in a Job, submits it to DataRequestThreadPool and passes the result to a listener in
 * onPostRun.
 */
package com.baidu.music.login;

import android.app.Activity;
import android.content.Context;

import com.baidu.music.SDKEngine;
import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.User;
import com.baidu.music.model.VirtualObject;
import com.baidu.music.net.HttpHelper;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.music.oauth.OAuthToken;
import com.baidu.utils.LogUtil;
import com.baidu.utils.StringUtils;

import java.util.HashMap;

public class LoginManager {
	
	private static String TAG = "LoginManager";
	
	private Context mContext;
	
	/**
	 * Volatile so that the unsynchronized first check in getInstance sees a fully constructed
	 * instance.
	 */
	private static volatile LoginManager instance;
	
	public static final int CHECKUSER_CODE_OK = 0;
	public static final int CHECKUSER_CODE_ERROR = 8;

	// 邮箱已被注册
	public static final int USER_EMAIL_USED = 23204;
	// 手机已被注册
	public static final int USER_PHONE_USED = 23203;
	// 邮箱/手机已被绑定
	public static final int USER_NORMALIZE_HAS_BIND = 23200;
	// 未绑定百度帐号
	public static final int USER_NO_BIND_BAIDU = 23201;
	// 邮箱错误
	public static final int USER_WRONG_EMAIL = 23205;
	// 手机号错误
	public static final int USER_WRONG_PHONE = 23202;
	// 验证码错误
	public static final int USER_NORMALIZE_WRONG_CAPTCHA = 23206;
	// 密码太简单
	public static final int USER_NORMALIZE_WEAK_PASSWORD = 23207;
	
	private LoginManager(Context context){
		this.mContext = context;
	}
	
	/**
	 * Double-checked locking: only the first call constructs, so the context from that first call
	 * is kept and contexts passed on later calls are ignored.
	 */
	public static LoginManager getInstance(Context context){
		if (instance != null){
			return instance;
		}
		synchronized (LoginManager.class) {
			if (instance == null){
				instance = new LoginManager(context);
			}
		}
		
		return instance;
	}
	
	/**
	 * Credentials and scope are read from the SDKEngine singleton at call time, and the outcome
	 * reaches loginInterface through OAuthHelper rather than through a return value.
	 */
	public void login(Activity activity, String redirectUrl, LoginInterface loginInterface){
		LogUtil.debug(TAG, "login");
		OAuthHelper.requestImplicitGrantToken(
				activity, 
				SDKEngine.getInstance().getAppkey(), 
				SDKEngine.getInstance().getSecretKey(), 
				SDKEngine.getInstance().getScope(),
				redirectUrl,
				loginInterface);
	}
	
	public void logout(){
		LogUtil.debug(TAG, "logout");
		// Removes the stored token under the same key that validate and getClientId read.
		OAuthHelper.clearToken(this.mContext, "user_implicit_grant_token");
	}
	
	/**
	 * 获取用户信息，validate() < 0 时返回 null
	 * @param context 上下文context
	 * @return 用户信息
	 */
	public User getUser(Context context) {
		// A negative validate() result means no usable token, and the method then returns null
		// without any network request.
		if (validate() < 0) {
			return null;
		}

		String url = "https://openapi.baidu.com/rest/2.0/music/user/getUserBaseInfo?";
		String loggedInUserUrl = "https://openapi.baidu.com/rest/2.0/passport/users/getLoggedInUser?";
		HashMap<String, String> params = new HashMap<String, String>();
		User object = new User();
		DataAcquirer<User> acquirer = new DataAcquirer<User>();

		// Both requests reuse the same empty params map and the same acquirer, and the value
		// returned is whatever the second acquire yields.
		object = acquirer.acquire(context, url, params, object,
				0L, HttpHelper.HTTPS_IG_TYPE);
		//将第一次请求得到的对象传入第二次请求中
		object = acquirer.acquire(context, loggedInUserUrl, params, object,
				0L, HttpHelper.HTTPS_IG_TYPE);		
		return object;
	}
	
	/**
	 * Fetches only the logged-in-user endpoint, without the music base-info request that
	 * getUser(Context) makes first.
	 */
	private User getThirdUser(Context context) {
		if (validate() < 0) {
			return null;
		}

		String url = "https://openapi.baidu.com/rest/2.0/passport/users/getLoggedInUser?";

		HashMap<String, String> params = new HashMap<String, String>();
		User object = new User();
		DataAcquirer<User> acquirer = new DataAcquirer<User>();

		object = acquirer.acquire(context, url, params, object,
				0L, HttpHelper.HTTPS_IG_TYPE);
		return object;
	}
	
	public void getUser(final Context context,
			final LoginInterface.onGetUserListener listener) {
		// The anonymous Job carries the result in its user field from run, which calls the
		// blocking getUser, to onPostRun, which hands it to the listener even when it is null.
		final Job job = new Job() {

			User user;

			@Override
			protected void run() {
				user =  getUser(context);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetUser(user);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}
	
	/**
	 * 获取用户VIP开通信息
	 * 
	 * @param context
	 * @return
	 */
	private User getUserVipLevelImp(Context context) {
		// Same no-token guard as getUser: a negative validate() yields null.
		if (validate() < 0) {
			return null;
		}

		String url = "https://openapi.baidu.com/rest/2.0/music/vip/uservipinfo?";

		HashMap<String, String> params = new HashMap<String, String>();
		User object = new User();
		DataAcquirer<User> acquirer = new DataAcquirer<User>();

		object = acquirer.acquire(context, url, params, object,
				0L, HttpHelper.HTTPS_IG_TYPE);
		return object;
	}

	/**
	 * 获取用户VIP信息
	 * 
	 * @param context
	 * @return
	 */
	public User getUserVipLevel(Context context) {
		// Plain public alias of getUserVipLevelImp.
		return getUserVipLevelImp(context);
	}

	/**
	 * 异步获取用户信息，内含VIP“开通”信息
	 * 
	 * @param context
	 * @param listener
	 */
	public void getUserVipLevelAsync(final Context context,
			final LoginInterface.onGetUserListener listener) {
		
		// Works like the getUser job, but reports through onGetUserLevel instead of onGetUser.
		final Job job = new Job() {
			User user;
			@Override
			protected void run() {
				user = getUserVipLevel(context);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetUserLevel(user);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}
	
	/**
	 * 检查手机号/邮箱，返回情况码
	 * @param context
	 * @param phone
	 * @param email
	 * @return
	 */
	public int checkUserInfo(Context context, String phone, String email){
		// Two kinds of code come back from here: without a token it is the error code -1000 set on
		// a fresh User, and otherwise it is the user id code from the response rather than its
		// error code.
		User object = new User();
		if (validate() < 0) {
			object.setErrorCode(-1000);
			return object.getErrorCode();
		}
		
		String url = "https://openapi.baidu.com/rest/2.0/music/user/checkuserinfo?";
		HashMap<String, String> params = new HashMap<String, String>();
		
		// A blank phone or email is left out of the request, so with both blank the request goes
		// out with no parameters.
		if(!StringUtils.isBlank(phone)){
			params.put("phone", phone);
		}
		
		if(!StringUtils.isBlank(email)){
			params.put("email", email);
		}
		
		DataAcquirer<User> acquirer = new DataAcquirer<User>();
		object = acquirer.acquire(context, url, params, object,
				0L, HttpHelper.HTTPS_IG_TYPE);
		
		return object.getUserIdCode();
		
	}
	
	/**
	 * Asynchronous checkUserInfo: the listener's onCheckUserInfo receives the same int that the
	 * blocking call returns.
	 */
	public void checkUserInfo(final Context context, final String phone, final String email, final UserBindListener listener) {
		final Job job = new Job() {
			int userCode = 0;
			@Override
			protected void run() {
				userCode = checkUserInfo(context, phone, email);
			}
			
			@Override
			protected void onPostRun() {
				if(listener != null){
					listener.onCheckUserInfo(userCode);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**
	 * Returns -1000 when there is no token, -1 when phone and email are both blank, and otherwise
	 * the error code from the send-bind-code response.
	 */
	public int sendBindCode(Context context, String phone, String email){
		if (validate() < 0) {
			return -1000;
		}
		
		VirtualObject object = new VirtualObject();
		//手机号与邮箱不能同时为空
		if(StringUtils.isBlank(phone) && StringUtils.isBlank(email)){
			return -1;
		}
		
		String url = "https://openapi.baidu.com/rest/2.0/music/user/sendbindcode?";
		HashMap<String, String> params = new HashMap<String, String>();
		
		// phone is always put, even when blank as long as email is present, while email is added
		// only when non-blank.
		params.put("phone", phone);
		if(!StringUtils.isBlank(email)){
			params.put("email", email);
		}

		// client_id comes from the stored token and is null if no token is stored.
		params.put("client_id", getClientId(context));
		
		DataAcquirer<VirtualObject> acquirer = new DataAcquirer<VirtualObject>();
		object = acquirer.acquire(context, url, params, object,
				0L, HttpHelper.HTTPS_IG_TYPE);
		
		return object.getErrorCode();
	}
	
	public void sendBindCode(final Context context, final String phone, final String email, final UserBindListener listener) {
		final Job job = new Job() {
			int code = 0;
			
			@Override
			protected void run() {
				code = sendBindCode(context, phone, email);
			}
			
			@Override
			protected void onPostRun() {
				if(listener != null){
					listener.onSendBindCode(code);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**
	 * Same return codes as sendBindCode: -1000 without a token, -1 when phone and email are both
	 * blank, and otherwise the bind response's error code.
	 */
	public int bindCode(Context context, String phone, String email, String passWord, String verCode){
		if (validate() < 0) {
			return -1000;
		}
		
		VirtualObject object = new VirtualObject();
		//手机号与邮箱不能同时为空
		if(StringUtils.isBlank(phone) && StringUtils.isBlank(email)){
			return -1;
		}
		
		String url = "https://openapi.baidu.com/rest/2.0/music/user/bind?";
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("phone", phone);
		// phone and captcha always go in, while email and password are added only when non-blank.
		params.put("captcha", verCode);
		if(!StringUtils.isBlank(email)){
			params.put("email", email);
		}
		if(!StringUtils.isBlank(passWord)){
			params.put("password", passWord);
		}
		
		params.put("client_id", getClientId(context));
		
		DataAcquirer<VirtualObject> acquirer = new DataAcquirer<VirtualObject>();
		object = acquirer.acquire(context, url, params, object,
				0L, HttpHelper.HTTPS_IG_TYPE);
		
		return object.getErrorCode();
	}
	
	/**
	 * Asynchronous bindCode: the result goes to onBindCode.
	 */
	public void BindCode(final Context context, final String phone, final String email, final String passWord, final String verCode, final UserBindListener listener) {
		final Job job = new Job() {
			int result = 0;
			
			@Override
			protected void run() {
				result = bindCode(context, phone, email, passWord, verCode);
			}
			
			@Override
			protected void onPostRun() {
				if(listener != null){
					listener.onBindCode(result);
				}
			}
		};
		
		DataRequestThreadPool.submit(job);
	}
	
	/**
	 * Reads the token under the shared key and returns its client id, or null when no token is
	 * stored.
	 */
	private String getClientId(Context context){
		OAuthToken token = OAuthHelper.getToken(context, "user_implicit_grant_token");
		if(token != null){
			return token.getClientId();
		} else {
			return null;
		}
	}
	
	/**
	 * Returns OAuthHelper's validation value for the stored token, and every guarded call in this
	 * class treats a negative value as not logged in.
	 */
	public long validate(){
		return OAuthHelper.validate(this.mContext, "user_implicit_grant_token");
	}
	
	/**
	 * 帐号关联登录监听接口
	 *
	 */
	public interface UserBindListener {
		/**
		 * Each callback receives the int returned by the matching blocking call: checkUserInfo,
		 * sendBindCode or bindCode.
		 */
		public void onCheckUserInfo(int event);
		
		public void onSendBindCode(int event);
		
		public void onBindCode(int event);
	}
	
	public interface LoginInterface {
		
		public void onCancel();
		
		public void onLoginSuccess();
		
		public void onLoginFailed();

		/**
		 * 异步获取用户信息接口，内含VIP“开通”信息
		 * 
		 */
		public interface onGetUserListener {
			/**
			 * onGetUser is called by the getUser job and onGetUserLevel by the
			 * getUserVipLevelAsync job, and both may receive null.
			 */
			public void onGetUser(User user);

			public void onGetUserLevel(User user);
		}
	}
}
