/*
 * Obtains OAuth 2.0 access tokens over HTTPS and stores them in SharedPreferences, with one
 * preferences file for the app-level client-credentials token and one for the user's
 * implicit-grant token. In the client-credentials flow, a token URL is built and sent through
 * executeOAuthRequest, then parseToken reads the JSON reply and saveToken writes it to disk; the
 * listener overload runs this flow as a Job on DataRequestThreadPool. The implicit-grant flow
 * opens a WebviewDialog and reads the token from the parameters of the redirect URL instead.
 * validate, getToken and clearToken read or remove the same keys. Each save records the time in
 * epoch seconds so that the remaining lifetime can be computed later.
 */
package com.baidu.music.oauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.baidu.music.Config;
import com.baidu.music.login.LoginManager;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.net.SSLHttpClient;
import com.baidu.utils.LogUtil;
import com.baidu.utils.StringUtils;
import com.baidu.utils.UrlUtils;
import com.baidu.utils.WebviewDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权的工具类，用于获取授权信息与管理授权
 */
public class OAuthHelper {

	private static final String TAG = "OAuthHelper";

	private static final String OAUTH_URL = "https://openapi.baidu.com/oauth/2.0/token?";

	/**
	 * grant_type is already part of this base, so the builders append each further parameter with
	 * a leading "&".
	 */
	private static final String OAUTH_CC_URL = "https://openapi.baidu.com/oauth/2.0/token?grant_type=client_credentials";

	/**
	 * This authorize URL is opened in the WebviewDialog and never fetched directly; the token
	 * comes back in the redirect.
	 */
	private static final String OAUTH_IG_URL = "https://openapi.baidu.com/oauth/2.0/authorize?response_type=token";
	
	private static final String OAUTH_RT_URL = "https://openapi.baidu.com/oauth/2.0/token?grant_type=refresh_token";
	
	/**
	 * 认证无效
	 */
	public static final int INVALID_TOKEN = -1;

	/**
	 * Mutable shared state: requestImplicitGrantToken overwrites it, and the dialog callback
	 * checks each loaded URL for it as a prefix.
	 */
	public static String REDIRECT_URI = "bdconnect://success";

	/**
	 * Both authority strings are used as SharedPreferences file names, so each authority keeps its
	 * own copy of the keys below.
	 */
	public static final String PUBLIC_AUTHORITY = "public_client_credentials_token";

	public static final String USER_AUTHORITY = "user_implicit_grant_token";
	
	/**
	 * Only saveClientBaseinfo writes this file, and clearToken never touches it.
	 */
	private static final String CLIENT_BASE_INFO = "client_base_info";

	private static final String CLIENT_ID = "client_id";

	private static final String CLIENT_SECRET = "client_secret";

	private static final String REFRESH_TOKEN = "refresh_token";

	private static final String ACCESS_TOKEN = "access_token";

	private static final String SESSION_KEY = "session_key";

	private static final String SESSION_SECRET = "session_secret";

	private static final String SCOPE = "scope";

	/**
	 * SAVE_TIME is written in epoch seconds, and EXPIRE_TIME holds the lifetime in seconds taken
	 * from expires_in.
	 */
	private static final String SAVE_TIME = "save_time";

	private static final String EXPIRE_TIME = "expire_time";

	/**
	 * @param context
	 * @param authority
	 *            认证方式，支持用户认证与app认证
	 *            {@link OAuthHelper#USER_AUTHORITY},{@link OAuthHelper#PUBLIC_AUTHORITY}.
	 * @return 剩余有效秒数，未保存时为 -1
	 */
	public static long validate(final Context context,
			final String authority) {

		SharedPreferences sp = context.getSharedPreferences(authority,
				Context.MODE_PRIVATE);
		long saveTime = sp.getLong(SAVE_TIME, -1);
		long expireTime = sp.getLong(EXPIRE_TIME, -1);
		if (saveTime != -1 && expireTime != -1) {
			// Example: saved at 1000 s with an expiry of 3600 s, checked at 4000 s, gives 600
			// seconds left; the result goes negative once the token has expired.
			return saveTime + expireTime - (System.currentTimeMillis() / 1000);
		} else {
			return -1;
		}
	}

	/**
	 * 该方法需要在子线程中执行
	 * 
	 * @throws OAuthException
	 */
	public static void requestClientCredentialsToken(Context context,
			String clientId, String clientSecret, String scope) throws OAuthException {
		LogUtil.debug(TAG, "requestClientCredentialsToken appkey : " + clientId);
		String resultString = null;
		// Returns null without any network call when clientId or clientSecret is blank.
		try {
			resultString = getOAuthCcResult(clientId, clientSecret, scope);
		} catch (final SSLPeerUnverifiedException e) {
			// An SSL peer verification failure is reported as error code 17, kept apart from
			// INVALID_TOKEN.
			throw new OAuthException(17, e.getMessage());
		}

		// A blank result (no request made, a failed or timed-out request, or another status) saves
		// nothing and throws INVALID_TOKEN, so the async listener does not receive status 0.
		if (StringUtils.isBlank(resultString)) {
			LogUtil.debug(TAG, "getClientCredentialsToken json is empty.");
			throw new OAuthException(INVALID_TOKEN, "no token response");
		} else { 
			// Throws OAuthException when the JSON carries "error" or is malformed; returns null for
			// a non-numeric expires_in.
			OAuthToken token = parseToken(resultString);
			// A null token here means expires_in was not numeric: nothing is saved and nothing is
			// thrown, so the async listener still gets status 0.
			if (token != null) {
				// The response does not carry the client credentials, so they are set from the
				// arguments and retrieveToken later returns them with the token.
				token.setClientId(clientId);
				token.setClientSecret(clientSecret);
				saveToken(context, PUBLIC_AUTHORITY, token);
			}

		}
	}

	public static void requestImplicitGrantToken(Context context,
			String clientId, String clientSecret, String scope,
			String redirectUri,final LoginManager.LoginInterface loginListener) {
		LogUtil.debug(TAG, "getClientCredentialsToken appkey : " + clientId);
		// Sets the shared static before the dialog is built, because both the URL and the
		// callback's prefix check read it.
		REDIRECT_URI = redirectUri;
		getOAuthIGResult(context, clientId, clientSecret, scope,loginListener);

	}

	public static OAuthToken getToken(Context context, String authority) {

		// authority must not be null. Any authority other than the two known ones yields null,
		// while a known authority with nothing saved still yields a token filled with "" and
		// expiry 0.
		if (authority.equals(USER_AUTHORITY)) {
			return retrieveToken(context, USER_AUTHORITY);

		} else if (authority.equals(PUBLIC_AUTHORITY)) {
			return retrieveToken(context, PUBLIC_AUTHORITY);
		} else {
			return null;
		}
	}

	public static void requestClientCredentialsToken(
			final Context context,
			final String appkey,
			final String secretkey,
			final String scope,
			final OAuthInterface.onAuthorizeFinishListener listener) {
		Job job = new Job() {

			// status stays 0 unless the synchronous request throws, in which case it holds the
			// exception's error code.
			private int status = 0;

			@Override
			public void run() {
				try {
					OAuthHelper.requestClientCredentialsToken(context, appkey, secretkey, scope);
				} catch (final OAuthException e) {
					status = e.getErrorCode();
				}
			}

			@Override
			protected void onPostRun() {
				// onPostRun is called after run has finished, so it reports the status that run
				// set.
				if (listener != null) {
					listener.onAuthorizeFinish(status);
				}
			}

		};
		DataRequestThreadPool.submit(job);
	}

	private static String getOAuthCcResult(String clientId, String clientSecret, String scope)
			throws SSLPeerUnverifiedException {

		if (StringUtils.isBlank(clientId) 
				|| StringUtils.isBlank(clientSecret)) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(OAUTH_CC_URL);
		// The client id and secret are appended unencoded; only the scope goes through URLEncoder.
		sb.append("&client_id=");
		sb.append(clientId);
		sb.append("&client_secret=");
		sb.append(clientSecret);

		// scope 可以为空
		if (!StringUtils.isBlank(scope)) {
			sb.append("&scope=");
			try {
				sb.append(URLEncoder.encode(scope, Config.ENCODING));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return executeOAuthRequest(sb.toString());
	}
	
	private static void getOAuthIGResult(final Context context, final String clientId,
			final String clientSecret, String scope,final LoginManager.LoginInterface loginListener) {
		StringBuilder sb = new StringBuilder();
		sb.append(OAUTH_IG_URL);
		sb.append("&client_id=");
		sb.append(clientId);
		sb.append("&redirect_uri=");
		sb.append(REDIRECT_URI);
		sb.append("&display=");
		sb.append("mobile");
		// scopes 可以为空
		if (!StringUtils.isBlank(scope)) {
			sb.append("&scope=");
			sb.append("music_userdata_basic");
		}
		sb.append("&confirm_login=");
		sb.append("1");

		WebviewDialog dialog = new WebviewDialog(context,sb.toString(), REDIRECT_URI,
				new WebviewDialog.LoadListener() {
					@Override
					public void onCancel() {
						loginListener.onCancel();
					}

					/**
					 * 异步活动，注意调用方的线程同步
					 */
					@Override
					public void onLoad(String redirectUri) {
						// check error
						if (redirectUri.startsWith(REDIRECT_URI)) {
							// In this flow the token fields arrive as parameters of the redirect
							// URL rather than as JSON.
							Bundle values = UrlUtils.parseUrl(redirectUri);
							if (values == null || values.isEmpty()) {
								// When no parameters can be read, the method returns without
								// calling any listener method.
								return;
							}
							String error = values.getString("error");
							String errorDesp = values
									.getString("error_description");

							// The presence of either error key counts as a failed login, even if a
							// token was also returned.
							if (error != null || errorDesp != null) {
								loginListener.onLoginFailed();
								return;
							} else {
								// save the access_token
								OAuthToken token = parseToken(values);
								token.setClientId(clientId);
								token.setClientSecret(clientSecret);
								// The previous user record is wiped before the new one is written.
								clearToken(context, USER_AUTHORITY);
								saveToken(context, USER_AUTHORITY, token);
								loginListener.onLoginSuccess();

							}
						} else {
							// Any loaded URL that does not start with REDIRECT_URI is reported as
							// a failed login.
							LogUtil.debug(TAG, " authorize failed");
							loginListener.onLoginFailed();
						}

					}
				});
		dialog.show();
	}

	public static void saveToken(Context context, String redirectUri) {
		// Parses the same way as the dialog callback, but it does not set the client id or secret
		// on the token before saving.
		Bundle values = UrlUtils.parseUrl(redirectUri);
		if (values == null || values.isEmpty()) {
			return;
		}
		// save the access_token
		OAuthToken token = parseToken(values);
		clearToken(context, USER_AUTHORITY);
		saveToken(context, USER_AUTHORITY, token);
	}
	
	public static void saveToken(Context context,String client_id,String client_secret,
			String access_token, String refresh_token,
			String scope, long expires_in) {
		// Writes the user record from separate values and skips the session key and secret, which
		// clearToken has just removed. expires_in is in seconds.
		clearToken(context, USER_AUTHORITY);
		SharedPreferences sp = context.getSharedPreferences(USER_AUTHORITY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(CLIENT_ID, client_id);
		e.putString(CLIENT_SECRET, client_secret);
		e.putString(SCOPE, scope);
		e.putString(ACCESS_TOKEN, access_token);
		e.putString(REFRESH_TOKEN, refresh_token);
		e.putLong(SAVE_TIME, (System.currentTimeMillis() / 1000));
		e.putLong(EXPIRE_TIME, expires_in);
		e.commit();
	}

	/**
	 * 该token对User_Token 保存在user文件里
	 * */
	public static void saveToken(Context context, OAuthToken token) {
		// Always writes to the user file; the client-credentials file is not touched.
		if (token == null) {
			return;
		}
		clearToken(context, USER_AUTHORITY);
		saveToken(context, USER_AUTHORITY, token);
	}

	
	/**
	 * The shared writer that every token save goes through: it stamps SAVE_TIME with the current
	 * second so validate can pair it with EXPIRE_TIME, and commit writes synchronously.
	 */
	private static void saveToken(Context context, String authority,
			OAuthToken token) {
		if (token == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(authority,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(CLIENT_ID, token.getClientId());
		e.putString(CLIENT_SECRET, token.getClientSecret());
		e.putString(SCOPE, token.getScope());
		e.putString(ACCESS_TOKEN, token.getAccessToken());
		e.putString(REFRESH_TOKEN, token.getRefreshToken());
		e.putString(SESSION_KEY, token.getSessionKey());
		e.putString(SESSION_SECRET, token.getSessionSecret());
		e.putLong(SAVE_TIME, (System.currentTimeMillis() / 1000));
		e.putLong(EXPIRE_TIME, token.getExpiresTime());
		e.commit();
	}

	/**
	 * The base info goes into its own file, so clearing a token leaves it in place.
	 */
	public static void saveClientBaseinfo(Context context, String clientId, String clientSecret, String scope){
		SharedPreferences sp = context.getSharedPreferences(CLIENT_BASE_INFO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(CLIENT_ID, clientId);
		e.putString(CLIENT_SECRET, clientSecret);
		e.putString(SCOPE, scope);
		e.commit();
	}
	
	/**
	 * Missing strings come back as "" and a missing expiry as 0. SAVE_TIME is not read, so any
	 * remaining-time check must go through validate.
	 */
	private static OAuthToken retrieveToken(Context context, String authority) {
		OAuthToken token = new OAuthToken();
		SharedPreferences sp = context.getSharedPreferences(authority,
				Context.MODE_PRIVATE);
		token.setAccessToken(sp.getString(ACCESS_TOKEN, ""));
		token.setClientId(sp.getString(CLIENT_ID, ""));
		token.setClientSecret(sp.getString(CLIENT_SECRET, ""));
		token.setRefreshToken(sp.getString(REFRESH_TOKEN, ""));
		token.setScope(sp.getString(SCOPE, ""));
		token.setSessionKey(sp.getString(SESSION_KEY, ""));
		token.setSessionSecret(sp.getString(SESSION_SECRET, ""));
		token.setExpiresTime(sp.getLong(EXPIRE_TIME, 0));
		return token;
	}

	/**
	 * Removes only the token keys, all in a single commit; other keys in the same file remain.
	 */
	public static void clearToken(Context context, String authority) {
		SharedPreferences sp = context.getSharedPreferences(authority,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.remove(CLIENT_ID);
		e.remove(CLIENT_SECRET);
		e.remove(SCOPE);
		e.remove(ACCESS_TOKEN);
		e.remove(REFRESH_TOKEN);
		e.remove(SESSION_KEY);
		e.remove(SESSION_SECRET);
		e.remove(SAVE_TIME);
		e.remove(EXPIRE_TIME);
		e.commit();
	}

	private static OAuthToken parseToken(String jsonStr) throws OAuthException {
		if (StringUtils.isBlank(jsonStr)) {
			return null;
		}
		OAuthToken token = new OAuthToken();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			// A server error reply becomes an OAuthException carrying the server's error string
			// and its optional description.
			if (jsonObject.has("error")) {
				throw new OAuthException(
						jsonObject.getString("error"),
						jsonObject.optString("error_description"));
			}
			// expires_in is read as a string and then parsed, so "2592000" gives 2592000, while
			// "abc" throws NumberFormatException and the method returns null.
			long expirestime = Long.parseLong(jsonObject.getString("expires_in"));

			token.setExpiresTime(expirestime);
			// getString throws JSONException for a missing key, so a reply lacking, for example,
			// session_key is turned into INVALID_TOKEN.
			token.setAccessToken(jsonObject.getString("access_token"));
			token.setRefreshToken(jsonObject.getString("refresh_token"));
			token.setSessionSecret(jsonObject.getString("session_secret"));
			token.setSessionKey(jsonObject.getString("session_key"));
			token.setScope(jsonObject.getString("scope"));

		} catch (JSONException e) {
			e.printStackTrace();
			throw new OAuthException(INVALID_TOKEN, e.getMessage());
		}catch(NumberFormatException e){
			e.printStackTrace();
			return null;
		}
		return token;
	}

	private static OAuthToken parseToken(Bundle keyValues) {
		if (keyValues == null) {
			return null;
		}
		OAuthToken token = new OAuthToken();

		// A missing or non-numeric expires_in throws NumberFormatException up to the caller, while
		// the other fields are simply set to null when absent.
		long expirestime = Long.parseLong(keyValues.getString("expires_in"));
		token.setExpiresTime(expirestime);
		token.setAccessToken(keyValues.getString("access_token"));
		token.setRefreshToken(keyValues.getString("refresh_token"));
		token.setSessionSecret(keyValues.getString("session_secret"));
		token.setSessionKey(keyValues.getString("session_key"));
		token.setScope(keyValues.getString("scope"));

		return token;
	}
	
	
	private static String getOAuthRtResult(String refreshToken, String appkey,
			String secretkey, String scope) throws SSLPeerUnverifiedException {
		// Returns null without a request when the refresh token, appkey or secret key is blank.
		if( StringUtils.isBlank(refreshToken)
		 || StringUtils.isBlank(appkey)
		 || StringUtils.isBlank(secretkey))
			return null;
		
		StringBuilder sb = new StringBuilder();
		sb.append(OAUTH_RT_URL);
		sb.append("&refresh_token=");
		sb.append(refreshToken);
		sb.append( "&client_id="); 
		sb.append( appkey);
		sb.append("&client_secret=");
		sb.append(secretkey);

		// scope 可以为空
		if (!StringUtils.isBlank(scope)) {
			sb.append("&scope=");
			try {
				sb.append(URLEncoder.encode(scope, Config.ENCODING));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return  executeOAuthRequest(sb.toString());
	}
	
	 /**
	  * Returns the response body only for 200 and 400 and null otherwise;
	  * SSLPeerUnverifiedException is the only exception passed on to the caller.
	  */
	 private static String executeOAuthRequest(String url) throws SSLPeerUnverifiedException {

		SSLHttpClient client = SSLHttpClient.getInstance();
		HttpGet httpget = new HttpGet(url);
		String resultString = null; 
		try {
			HttpResponse response = client.execute(httpget);
			int status_code = response.getStatusLine()
					.getStatusCode();
			LogUtil.debug("ExecuteOAuthRequest", "response.getStatusLine().getStatusCode() : "
					+ status_code);

			switch (status_code) {
			case HttpStatus.SC_OK:
			// A 400 response body is also read, so that the server's error JSON reaches parseToken
			// and becomes an OAuthException.
			case HttpStatus.SC_BAD_REQUEST:
				resultString = EntityUtils
						.toString(response.getEntity());
			default:
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			LogUtil.debug(TAG, "NumberFormatException : "
					+ e.getMessage().toString());
		} catch (final SSLPeerUnverifiedException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			// Other I/O failures are logged and swallowed, so the caller sees a null result.
			e.printStackTrace();
		}

		return resultString;
	
	 }
	

}
