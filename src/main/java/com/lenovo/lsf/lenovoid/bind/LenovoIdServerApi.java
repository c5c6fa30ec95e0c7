/*
 * Sends each account operation (registration, login tickets, third-party binding, verification
 * codes, password and account changes, user info, logout, captcha images) to the server resolved
 * for "uss" and maps the reply to a return value. Most public methods follow the same path: read
 * device and locale values from DeviceInfo, resolve the host through ServerAddressResolver, build
 * a target path (often with the account type and name in a query from RequestSender.buildQuery),
 * send one request through RequestSender.send, and parse the HttpResponse with ResponseParser,
 * HttpJsonParser or RequestSender. Failures come back as values rather than exceptions: int codes
 * such as 201 or -1, "USS-" strings, or null. Ticket (TGT) data is either passed in or read from
 * AccountStore by user name. The private operator helpers feed only the one-key SMS registration
 * request.
 */
package com.lenovo.lsf.lenovoid.bind;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.util.DeviceInfo;
import com.lenovo.lsf.lenovoid.util.Logger;
import com.lenovo.lsf.lenovoid.util.OneKeyInfo;
import com.lenovo.lsf.lenovoid.util.ReflectUtil;
import com.lenovo.lsf.lenovoid.util.TelephonyUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * All members are static and the class keeps no fields beyond the log tag, so calls share no
 * state; methods that need a ticket take it as an argument or look it up in AccountStore on each
 * call.
 */
public class LenovoIdServerApi {

	private static final String TAG = "LenovoIdServerApi";

	private static String getAccountType(String username) {
		return username != null && username.contains("@") ? "email"
				: "msisdn";
	}

	/**
	 * Returns 201 when no device id is available, -1 when sending throws AuthException, and
	 * otherwise whatever RequestSender.parseResultCode reads from the response.
	 */
	public static int registerAccount(Context context, String name,
			String password, String captcha_id, String captcha,
			String countrycode) {
		// A null device id stops the request before any network call; the other device fields are
		// not checked for null.
		String imei = DeviceInfo.getDeviceUuid(context);
		int ret;
		if (imei == null)
			ret = 201;
		else {
			String type = getAccountType(name);
			String lang = DeviceInfo.getLanguage(context);
			String source = DeviceInfo.getSourceInfo(context);
			String deviceidType = DeviceInfo.getDeviceType(context);
			String deviceCategory = DeviceInfo.getDeviceCategory(context);
			String deviceVendor = DeviceInfo.getManufacturer(context);
			String deviceFamily = DeviceInfo.getDeviceFamily(context);
			String deviceModel = DeviceInfo.getModel(context);
			String osVersion = DeviceInfo.getOsVersion(context);
			String imsi = DeviceInfo.getSubscriberId(context);
			// Values are listed as alternating names and values; "getcode" is fixed to "n", and
			// the captcha id and answer go under "t" and "c", matching the id used by
			// captGetImage.
			String[] params = new String[] { "lang", lang, "source", source,
					"deviceidtype", deviceidType, "deviceid", imei,
					"devicecategory", deviceCategory, "devicevendor",
					deviceVendor, "devicefamily", deviceFamily, "devicemodel",
					deviceModel, "osversion", osVersion, "getcode", "n", "t",
					captcha_id, "c", captcha, "reglocation", countrycode,
					"password", password, "imsi", imsi };
			String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
			// The account type and name travel in the target's query string, while the remaining
			// fields go in params with a form-encoded content type.
			String target = "accounts/1.2/user/newdevice?"
					+ RequestSender.buildQuery(new String[] { type, name });
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/x-www-form-urlencoded");
			HttpResponse response;
			try {
				response = RequestSender.send(RequestSender.HttpMethod.POST,
						hostUrl, target, params, headers);
			} catch (AuthException e) {
				Logger.error(TAG, "registerAccount", e);
				return -1;
			}
			ret = RequestSender.parseResultCode(response);
		}
		return ret;
	}

	/**
	 * Requests a login ticket with a password or, when onekey is true, a one-key pass. Returns the
	 * parsed ticket on HTTP 200, "USS-0200" if that parse yields null, the server error text on
	 * other statuses, "USS-0001" on AuthException and "USS-0201" when no device id exists.
	 */
	public static String getTgtData(Context context, String name,
			String password, boolean onekey) {
		String retData;
		String imei = DeviceInfo.getDeviceUuid(context);
		if (imei == null)
			retData = "USS-0201";
		else {
			String type = getAccountType(name);
			String lang = DeviceInfo.getLanguage(context);
			String source = DeviceInfo.getSourceInfo(context);
			String deviceidType = DeviceInfo.getDeviceType(context);
			String deviceCategory = DeviceInfo.getDeviceCategory(context);
			String deviceVendor = DeviceInfo.getManufacturer(context);
			String deviceFamily = DeviceInfo.getDeviceFamily(context);
			String deviceModel = DeviceInfo.getModel(context);
			String osVersion = DeviceInfo.getOsVersion(context);
			String imsi = DeviceInfo.getSubscriberId(context);
			// The onekey flag changes only the name of the secret field ("onekpass" versus
			// "password") and, below, the endpoint; all other fields are the same in both modes.
			String[] params = new String[] { "lang", lang, "source", source,
					"deviceidtype", deviceidType, "deviceid", imei,
					"devicecategory", deviceCategory, "devicevendor",
					deviceVendor, "devicefamily", deviceFamily, "devicemodel",
					deviceModel, "osversion", osVersion, "osname", "Android",
					onekey ? "onekpass" : "password", password, "imsi", imsi };
			String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
			String target = "";
			if (onekey) {
				target = "authen/1.2/tgt/user/get2?"
						+ RequestSender.buildQuery(new String[] { type, name });
			} else {
				target = "authen/1.2/tgt/user/get?"
						+ RequestSender.buildQuery(new String[] { type, name });
			}
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/x-www-form-urlencoded");
			HttpResponse response;
			try {
				response = RequestSender.send(RequestSender.HttpMethod.POST,
						hostUrl, target, params, headers);
			} catch (AuthException e) {
				Logger.error(TAG, "getTgtData", e);
				return "USS-0001";
			}
			// Only an exact 200 counts as success; any other status, including other 2xx codes, is
			// handed to parseError.
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				retData = ResponseParser.parseTicketInfo(response);
				if (retData == null)
					retData = "USS-0200";
			} else {
				retData = RequestSender.parseError(response);
			}
		}
		return retData;
	}

	/**
	 * Exchanges an existing service token for a login ticket: the token is sent as "passvalue"
	 * with "passtype" fixed to "lpsust" and the token type as "realm". Unlike the name-based
	 * login, no account name or query string is used, and the headers argument is null. Return
	 * values follow getTgtData.
	 */
	public static String addAccountByToken(Context context,
			String authTokenType, String token) {
		String retData;
		String imei = DeviceInfo.getDeviceUuid(context);
		if (imei == null) {
			retData = "USS-0201";
		} else {
			String lang = DeviceInfo.getLanguage(context);
			String source = DeviceInfo.getSourceInfo(context);
			String deviceidType = DeviceInfo.getDeviceType(context);
			String deviceCategory = DeviceInfo.getDeviceCategory(context);
			String deviceVendor = DeviceInfo.getManufacturer(context);
			String deviceFamily = DeviceInfo.getDeviceFamily(context);
			String deviceModel = DeviceInfo.getModel(context);
			String imsi = DeviceInfo.getSubscriberId(context);
			String[] params = new String[] { "lang", lang, "source", source,
					"deviceidtype", deviceidType, "deviceid", imei,
					"devicecategory", deviceCategory, "devicevendor",
					deviceVendor, "devicefamily", deviceFamily, "devicemodel",
					deviceModel, "imsi", imsi, "passtype", "lpsust",
					"passvalue", token, "realm", authTokenType };
			String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
			String target = "authennoup/1.0/tgt/getbypass";
			HttpResponse response;
			try {
				response = RequestSender.send(RequestSender.HttpMethod.POST,
						hostUrl, target, params, null);
			} catch (AuthException e) {
				Logger.error(TAG, "addAccountByToken", e);
				return "USS-0001";
			}
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				retData = ResponseParser.parseTicketInfo(response);
				if (retData == null)
					retData = "USS-0200";
			} else {
				retData = RequestSender.parseError(response);
			}
		}
		return retData;
	}

	/**
	 * Logs in while binding a third-party account, or binds through the one-key path when onekey
	 * is true. The flag selects three things together: the field names for the secret and the
	 * third-party name, the endpoint, and which parser reads both success and error replies
	 * (ResponseParser.parseTicketInfo with RequestSender.parseError, or
	 * ResponseParser.parseJsonTicket with HttpJsonParser.parseError). Changing one without the
	 * others would mismatch the reply format.
	 */
	public static String bindThirdPartyAccount(Context context, String name,
			String password, String appKey, String accesstoken,
			String refreshtoken, String oauthversion, String tname,
			String tdes, boolean onekey, int regist) {
		String retData;
		String imei = DeviceInfo.getDeviceUuid(context);
		if (imei == null) {
			retData = "USS-0201";
		} else {
			String type = getAccountType(name);
			String lang = DeviceInfo.getLanguage(context);
			String source = DeviceInfo.getSourceInfo(context);
			String deviceidType = DeviceInfo.getDeviceType(context);
			String deviceCategory = DeviceInfo.getDeviceCategory(context);
			String deviceVendor = DeviceInfo.getManufacturer(context);
			String deviceFamily = DeviceInfo.getDeviceFamily(context);
			String deviceModel = DeviceInfo.getModel(context);
			String imsi = DeviceInfo.getSubscriberId(context);
			// A null tdes is sent as an empty "thirddesc" value, and regist is sent as its decimal
			// string, for example 1 becomes "1".
			String[] params = new String[] { "lang", lang, "source", source,
					"deviceidtype", deviceidType, "deviceid", imei,
					"devicecategory", deviceCategory, "devicevendor",
					deviceVendor, "devicefamily", deviceFamily, "devicemodel",
					deviceModel, "imsi", imsi,
					onekey ? "onekpass" : "password", password,
					onekey ? "name" : "thirdpartyname", tname, "appkey",
					appKey, "accesstoken", accesstoken, "refreshtoken",
					refreshtoken, "oauthversion", oauthversion, "regist",
					String.valueOf(regist), "thirddesc",
					tdes == null ? "" : tdes };
			String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
			String[] datas = new String[] { type, name };
			String target = "";
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/x-www-form-urlencoded");
			if (onekey) {
				target = "authen/1.4/tgt/user/get2?"
						+ RequestSender.buildQuery(datas);
			} else {
				target = "authenthird/1.0/thirdLoginBind?"
						+ RequestSender.buildQuery(datas);
			}
			HttpResponse response;
			try {
				response = RequestSender.send(RequestSender.HttpMethod.POST,
						hostUrl, target, params, headers);
				// A null response is turned into "USS-0001", the same result as an AuthException,
				// so the status check below never dereferences null here.
				if (response == null) {
					return "USS-0001";
				}
			} catch (AuthException e) {
				Logger.error(TAG, "bindingThirdPartyAccount", e);
				return "USS-0001";
			}
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				if (onekey) {
					retData = ResponseParser.parseTicketInfo(response);
				} else {
					retData = ResponseParser.parseJsonTicket(response);
				}
				if (retData == null)
					retData = "USS-0200";
			} else {
				if (onekey)
					retData = RequestSender.parseError(response);
				else
					retData = HttpJsonParser.parseError(response);
			}
		}
		return retData;
	}

	/**
	 * get appkey from server according to thirdname
	 */
	public static AppCredentials getAppKey(Context context, String thirdName) {
		AppCredentials result = null;
		String lang = DeviceInfo.getLanguage(context);
		String imsi = DeviceInfo.getSubscriberId(context);
		String[] params = new String[] { "lang", lang, "thirdname", thirdName,
				"imsi", imsi, };
		String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
		String target = "thirdparty/1.2/user3rd/getappkey";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");

		HttpResponse response;
		try {
			response = RequestSender.send(RequestSender.HttpMethod.POST,
					hostUrl, target, params, headers);
		} catch (AuthException e) {
			Logger.error(TAG, "getAppKey", e);
			return result;
		}
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			result = ResponseParser.parseKeyValueResult(response);

		return result;
	}

	/**
	 * Renews the login ticket stored in AccountStore under "TgtData" for username. A missing
	 * stored ticket returns "USS-0202" without a network call; a 200 reply is read with
	 * parseTicketBasic, a null parse becomes "USS-0200", and other statuses go through parseError.
	 */
	public static String getNewTgtData(Context context, String username) {
		String retData;
		String tgtData = AccountStore.getInstance().getUserInfo(context,
				"TgtData", username);
		if (tgtData == null) {
			retData = "USS-0202";
		} else {
			String lang = DeviceInfo.getLanguage(context);
			String source = DeviceInfo.getSourceInfo(context);
			String[] params = new String[] { "source", source, "lang", lang,
					"lpsutgt", tgtData };
			String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
			String target = "authen/1.2/tgt/renew";
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/x-www-form-urlencoded");

			HttpResponse response;
			try {
				response = RequestSender.send(RequestSender.HttpMethod.POST,
						hostUrl, target, params, headers);
			} catch (AuthException e) {
				Logger.error(TAG, "getNewTgtData", e);
				return "USS-0001";
			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				retData = ResponseParser.parseTicketBasic(response);
				if (retData == null)
					retData = "USS-0200";
			} else
				retData = RequestSender.parseError(response);
		}
		return retData;
	}

	/**
	 * Fetches a service ticket for realm rid using a caller-supplied TGT plus the calling
	 * package's name, signature and app name, sent with GET. A null tgtData returns "USS-0202"
	 * before any request.
	 */
	public static String getStCredentialByServer(Context context, String rid,
			String userName, String tgtData, String packageName,
			String packageSign, String appName) {
		String retData = null;
		if (tgtData == null) {
			retData = "USS-0202";
		} else {
			String source = DeviceInfo.getSourceInfo(context);
			String lang = DeviceInfo.getLanguage(context);
			String[] params = new String[] { "source", source, "lang", lang,
					"lpsutgt", tgtData, "realm", rid, "packagename",
					packageName, "packagesign", packageSign, "appname", appName };
			String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
			String target = "authen/1.2/st/getbycredential";
			Logger.debug(TAG, "getbycredential realid = " + rid);
			HttpResponse response;
			try {
				response = RequestSender.send(RequestSender.HttpMethod.GET,
						hostUrl, target, params, null);
			} catch (AuthException e) {
				Logger.error(TAG, "getStCredentialByServer", e);
				return "USS-0001";
			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// A 200 body that itself parses to a USS code, as judged by AppUtils.isUssCode, is
				// collapsed into "USS-0200", so callers see one failure code for every error that
				// arrives inside a success reply.
				retData = ResponseParser.parseStatusResponse(response);
				if (AppUtils.isUssCode(retData))
					retData = "USS-0200";
			} else
				retData = RequestSender.parseError(response);
		}
		return retData;
	}

	/**
	 * Same flow as getStCredentialByServer but takes the TGT from AccountStore for username and
	 * sends no package details; the AppUtils.isUssCode check again folds error codes in a 200 body
	 * into "USS-0200".
	 */
	public static String getStData(Context context, String rid, String username) {
		String retData;
		String tgtData = AccountStore.getInstance().getUserInfo(context,
				"TgtData", username);
		if (tgtData == null) {
			retData = "USS-0202";
		} else {
			String source = DeviceInfo.getSourceInfo(context);
			String lang = DeviceInfo.getLanguage(context);
			String[] params = new String[] { "source", source, "lang", lang,
					"lpsutgt", tgtData, "realm", rid, "" };
			String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
			String target = "authen/1.2/st/get";
			HttpResponse response;
			try {
				response = RequestSender.send(RequestSender.HttpMethod.GET,
						hostUrl, target, params, null);
			} catch (AuthException e) {
				Logger.error(TAG, "getStData", e);
				return "USS-0001";
			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				retData = ResponseParser.parseStatusResponse(response);
				if (AppUtils.isUssCode(retData))
					retData = "USS-0200";
			} else
				retData = RequestSender.parseError(response);
		}
		return retData;
	}

	/**
	 * Changes the password of username given the old and new passwords. There is no device id
	 * check here; it returns -1 on AuthException and otherwise the parsed result code.
	 */
	public static int setPasswdInfo(Context context, String oldPassword,
			String newPassword, String username) {
		String type = getAccountType(username);
		String source = DeviceInfo.getSourceInfo(context);
		String lang = DeviceInfo.getLanguage(context);

		String[] params = new String[] { "source", source, "lang", lang,
				"password", oldPassword, "newpassword", newPassword };
		String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
		String target = "accounts/1.2/passwd/modify?"
				+ RequestSender.buildQuery(new String[] { type, username });
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");

		HttpResponse response;
		try {
			response = RequestSender.send(RequestSender.HttpMethod.POST,
					hostUrl, target, params, headers);
		} catch (AuthException e) {
			Logger.error(TAG, "setPasswdInfo", e);
			return -1;
		}
		return RequestSender.parseResultCode(response);
	}

	/**
	 * Looks up user details for a service token and its realm with GET. The headers map is built
	 * but null is passed to send. Returns null on AuthException or any non-200 status, otherwise
	 * the result of HttpJsonParser.parseUserInfo.
	 */
	public static UserInfo getUserInfoByToken(Context context,
			String authToken, String authTokenType) {
		UserInfo userinfo = null;
		String lang = DeviceInfo.getLanguage(context);

		String[] params = new String[] { "lang", lang, "realm", authTokenType,
				"lpsust", authToken };
		String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
		String target = "verifyst/1.2/getuserinfo";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		HttpResponse response;
		try {
			response = RequestSender.send(RequestSender.HttpMethod.GET,
					hostUrl, target, params, null);
		} catch (AuthException e) {
			Logger.error(TAG, "getUserInfoByToken", e);
			return userinfo;
		}
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			userinfo = HttpJsonParser.parseUserInfo(response);
		}
		return userinfo;
	}

	/**
	 * A non-null tgt argument takes priority; only when it is null is the ticket read from
	 * AccountStore for username.
	 */
	public static UserInfo getUserInfoByTgt(Context context, String username,
			String tgt) {
		UserInfo userinfo = null;

		String tgtData;
		if (tgt == null)
			tgtData = AccountStore.getInstance().getUserInfo(context,
					"TgtData", username);
		else
			tgtData = tgt;

		// Null is returned in two cases, no ticket or AuthException, while a non-200 reply yields
		// a UserInfo carrying the error text, so callers can tell a server refusal from a local
		// failure.
		if (tgtData == null)
			userinfo = null;
		else {
			String source = DeviceInfo.getSourceInfo(context);
			String lang = DeviceInfo.getLanguage(context);
			String[] params = new String[] { "source", source, "lang", lang,
					"lpsutgt", tgtData };
			String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
			String target = "autheninfo/1.2/getuserinfobytgt";
			HttpResponse response;
			try {
				response = RequestSender.send(RequestSender.HttpMethod.GET,
						hostUrl, target, params, null);
			} catch (AuthException e) {
				Logger.error(TAG, "getUserInfoByTgt", e);
				return userinfo;
			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				userinfo = HttpJsonParser.parseUserInfo(response);
			} else {
				String error = HttpJsonParser.parseError(response);
				Logger.warn(TAG, "getUserInfoByTgt error = " + error);
				userinfo = new UserInfo();
				userinfo.setError(error);
			}
		}
		return userinfo;
	}

	/**
	 * Ends the session tied to tgtData. tgtData is sent as given with no null check; the result is
	 * -1 on AuthException, otherwise the parsed result code.
	 */
	public static int logout(Context context, String username, String tgtData) {
		String source = DeviceInfo.getSourceInfo(context);
		String lang = DeviceInfo.getLanguage(context);
		String[] params = null;

		params = new String[] { "source", source, "lang", lang, "lpsutgt",
				tgtData };
		String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
		String target = "authen/1.2/clientlogout";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		HttpResponse response;
		try {
			response = RequestSender.send(RequestSender.HttpMethod.POST,
					hostUrl, target, params, headers);
		} catch (AuthException e) {
			Logger.error(TAG, "logout", e);
			return -1;
		}
		return RequestSender.parseResultCode(response);

	}

	/**
	 * Downloads the captcha image for captcha_id and decodes it into a Drawable. Null is returned
	 * when the status is not 200, when the entity yields no bytes, when reading throws IOException
	 * or AuthException, or when decoding produces nothing.
	 */
	public static Drawable captGetImage(Context context, String captcha_id) {
		String source = DeviceInfo.getSourceInfo(context);
		String lang = DeviceInfo.getLanguage(context);
		Drawable drawable = null;
		String[] params = new String[] { "source", source, "lang", lang, "t",
				captcha_id };
		String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
		String target = "capt/1.2/getimage";

		HttpResponse response;
		try {
			response = RequestSender.send(RequestSender.HttpMethod.GET,
					hostUrl, target, params, null);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The body is buffered fully into memory before decoding, so the stream passed to
				// Drawable.createFromStream is always complete.
				byte[] buff = EntityUtils.toByteArray(response.getEntity());
				if (buff != null) {
					drawable = Drawable.createFromStream(
							new ByteArrayInputStream(buff), "");
				}
			}
		} catch (AuthException e) {
			Logger.error(TAG, "captGetImage", e);
		} catch (IOException e) {
			Logger.error(TAG, "captGetImage", e);
		}
		return drawable;
	}

	/**
	 * Prefers the subscriber id of slot 0 and falls back to slot 1; null or empty values are
	 * skipped, and null is returned when neither slot has one.
	 */
	private static String getImsi(Context context) {
		String imsi = null;

		String imsi1 = TelephonyUtils.getImsi(context, 0);
		String imsi2 = TelephonyUtils.getImsi(context, 1);
		if (imsi1 != null && !imsi1.isEmpty()) {
			imsi = imsi1;
		} else if (imsi2 != null && !imsi2.isEmpty()) {
			imsi = imsi2;
		}
		return imsi;
	}

	/**
	 * Finds the SIM operator code. The TelephonyManager value is passed through matchOperator
	 * first, which may itself fall back to the first five characters of imsi.
	 */
	private static String getSimOperator(Context context, String imsi) {
		String simoperator = null;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simoperator_1 = tm.getSimOperator();
		simoperator = matchOperator(imsi, simoperator_1);
		if(simoperator == null)
		{
			// fall back to the vendor multi-SIM API and take the MCC+MNC prefix of an IMSI
			Object multiSIMUtils = ReflectUtil.invokeStaticMethod("android.provider.MultiSIMUtils", "getDefault", new Class[]{Context.class}, new Object[]{context});
			// If the multi-SIM class cannot be reached by reflection, null is returned even though
			// matchOperator already ran, so no further fallback is tried.
			if(null == multiSIMUtils)
				return null;
			// The imsi argument is overwritten here; slot 0 wins when its id is longer than five
			// characters, otherwise slot 1 is tried under the same length rule. If both are too
			// short, null is returned.
			imsi= (String) ReflectUtil.invokeMethod(multiSIMUtils, "getSubscriberId", new Class[]{int.class}, Integer.valueOf(0));
			if(imsi != null && imsi.length() > 5)
			{
				simoperator =imsi.substring(0, 5);
			}
			else
			{
				 imsi = (String) ReflectUtil.invokeMethod(multiSIMUtils, "getSubscriberId", new Class[]{int.class}, Integer.valueOf(1));
				 if(imsi != null && imsi.length() > 5)
					{
						simoperator =imsi.substring(0, 5);
					}
			}

		}
		return simoperator;
	}

	/**
	 * Prefers the network operator from TelephonyManager, cleaned by matchOperator, and falls back
	 * to getSimOperator when the result is null or empty. getOneKeyRegisterDataNew also calls
	 * getSimOperator, so the SIM lookup may run twice.
	 */
	private static String getNetworkOperator(Context context, String imsi) {
		String simoperator = null;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		simoperator = tm.getNetworkOperator();
		simoperator = matchOperator(imsi, simoperator);
		Logger.debug(TAG, "getNetworkOperator getSimOperator = " + simoperator);
		if (TextUtils.isEmpty(simoperator)) {
			simoperator = getSimOperator(context, imsi);
			Logger.debug(TAG, "getNetworkOperator getSimOperator = " + simoperator);
		}
		return simoperator;
	}

	/**
	 * get simoperator by mcc
	 */
	private static String matchOperator(String imsi, String simoperator) {
		String result = null;
		if (simoperator != null && simoperator.trim().length() > 0) {
			// some device on these firmware will return "xxxxx,xxxxx"
			// eg:04681-652,20811-657
			if (!simoperator.contains(",")) {
				return simoperator;
			}
			// For a comma list in which neither of the first two entries contains "46", such as
			// "a,b", the result is null and the imsi is not consulted; the imsi branch below is
			// reached only when split returns an empty array, for example on ",".
			String[] s = simoperator.split(",");
			if (s.length > 0) {
				if (s[0].contains("46")) {
					return s[0];
				} else if (s.length > 1 && s[1].contains("46")) {
					return s[1];
				}
			} else if (imsi != null && imsi.length() > 5) {
				result = imsi.substring(0, 5);
			}
		} else if (imsi != null && imsi.length() > 5) {
			result = imsi.substring(0, 5);
		}

		return result;
	}

	/**
	 * Starts one-key SMS registration. The result is a OneKeyInfo holding the error "USS-0201"
	 * when no device id exists, the parsed info with the generated password on HTTP 200, an info
	 * holding the server error on other statuses, and null on AuthException or when a 200 reply
	 * cannot be parsed.
	 */
	public static OneKeyInfo getOneKeyRegisterDataNew(Context context) {
		OneKeyInfo oinfo = null;
		String imei = DeviceInfo.getDeviceUuid(context);
		if (imei == null) {
			oinfo = new OneKeyInfo();
			oinfo.setErrorMessage("USS-0201");
		} else {
			String imsi = getImsi(context);
			String simoperator = getSimOperator(context, imsi);
			String networkoperator = getNetworkOperator(context, imsi);
			Logger.debug(TAG, "start imsi = " + imsi + ",simoperator = "
					+ simoperator + ",networkoperator = " + networkoperator);
			// Blank values and the literal text "null" both count as no network operator, and the
			// SIM operator is sent in their place.
			if (null == networkoperator || TextUtils.isEmpty(networkoperator)
					|| "null".equals(networkoperator)) {
				Logger.debug(TAG, "use simoperator instead of networkoperator");
				networkoperator = simoperator;
			}

			String source = DeviceInfo.getSourceInfo(context);
			String lang = DeviceInfo.getLanguage(context);
			String devicetype = DeviceInfo.getDeviceType(context);
			String devicecategory = DeviceInfo.getDeviceCategory(context);
			String devicevendor = DeviceInfo.getManufacturer(context);
			String devicefamily = DeviceInfo.getDeviceFamily(context);
			String devicemodel = DeviceInfo.getModel(context);
			// nextInt(999999) gives 0 to 999998, and values below 100000 are shifted up, so the
			// password is always six digits, from 100000 to 999998. For example i = 4321 gives
			// "104321" and i = 523000 stays "523000".
			int i = new SecureRandom().nextInt(999999);
			String password;
			if (i < 100000) {
				password = String.valueOf(100000 + i);
			} else {
				password = String.valueOf(i);
			}
			String[] params = new String[] { "password", password, "source",
					source, "deviceidtype", devicetype, "deviceid", imei,
					"devicecategory", devicecategory, "devicevendor",
					devicevendor, "devicefamily", devicefamily, "devicemodel",
					devicemodel, "lang", lang, "type", "1", "imsi", imsi, "so",
					simoperator, "no", networkoperator };

			String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
			String target = "accounts/1.4/user/new/sms";
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/x-www-form-urlencoded");

			HttpResponse response;
			try {
				response = RequestSender.send(RequestSender.HttpMethod.POST,
						hostUrl, target, params, headers);
			} catch (AuthException e) {
				Logger.error(TAG, "getOneKeyRegisterDataNew", e);
				return oinfo;
			}
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				oinfo = ResponseParser.parseOneKeyInfo(response);
				if (oinfo != null) {
					// The server reply does not carry the generated password, so it is stored on
					// the parsed info for the caller to use in the next step.
					oinfo.setPassword(password);
				} else {
					oinfo = null;
				}
			} else {
				Logger.debug(TAG, "imsi = " + imsi + ",simoperator = "
						+ simoperator + ",networkoperator = "
						+ networkoperator);
				String errMsg = RequestSender.parseError(response);
				oinfo = new OneKeyInfo();
				oinfo.setErrorMessage(errMsg);
			}
		}
		return oinfo;
	}

	/**
	 * Polls the result of a one-key registration for key, with "type" fixed to "1" as in the start
	 * request. Returns the parsed login info on 200, "USS-0200" if that parse is null, the server
	 * error otherwise, and "USS-0001" on AuthException.
	 */
	public static String getOneKeyRegisterResultNew(Context context, String key) {
		String retData;
		String[] params = new String[] { "k", key, "type", "1" };

		String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
		String target = "accounts/1.4/user/q/sms";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");

		HttpResponse response;
		try {
			response = RequestSender.send(RequestSender.HttpMethod.POST,
					hostUrl, target, params, headers);
		} catch (AuthException e) {
			Logger.error(TAG, "getOneKeyRegisterResultNew", e);
			return "USS-0001";
		}
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			retData = ResponseParser.parseLoginInfo(response);
			if (retData == null)
				retData = "USS-0200";
		} else
			retData = RequestSender.parseError(response);
		return retData;
	}

	/**
	 * Resets the password of name using a verification code. Returns 201 when no device id exists,
	 * -1 on AuthException and otherwise the parsed result code.
	 */
	public static int modifyPassword(Context context, String name,
			int modifyType, String verifyCode, String newPassord,
			String countrycode) {
		String imei = DeviceInfo.getDeviceUuid(context);
		int ret;
		if (imei == null)
			ret = 201;
		else {
			String type = getAccountType(name);
			String lang = DeviceInfo.getLanguage(context);
			String source = DeviceInfo.getSourceInfo(context);
			String deviceidType = DeviceInfo.getDeviceType(context);
			String osVersion = DeviceInfo.getOsVersion(context);
			String[] params = new String[] { "type",
					String.valueOf(modifyType), "verifycode", verifyCode,
					"password", newPassord, "deviceidtype", deviceidType,
					"deviceid", imei, "source", source, "areacode", countrycode,
					"osVersion", osVersion, "lang", lang };
			String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
			String target = "accounts/1.4/mpwd?"
					+ RequestSender.buildQuery(new String[] { type, name });
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/x-www-form-urlencoded");

			HttpResponse response;
			try {
				response = RequestSender.send(RequestSender.HttpMethod.POST,
						hostUrl, target, params, headers);
			} catch (AuthException e) {
				Logger.error(TAG, "modifyPassword", e);
				return -1;
			}
			ret = RequestSender.parseResultCode(response);
		}
		return ret;
	}

	/**
	 * Requests a registration verification code for phone and returns it as an ApiResult. phone
	 * must not be null. AuthException yields ApiResult.UNKNOWN.
	 */
	public static ApiResult getRegistByPhoneVC(Context context, String phone) {
		int requestType = 1;
		String areaCode = "";
		String phonencr = phone;
		// Any number starting with "+" is split at a fixed width of three characters, so "+99555"
		// becomes area code "+99" and number "555"; longer or shorter country prefixes are split
		// the same way.
		if(phone.startsWith("+"))
		{
			areaCode = phone.substring(0, 3);
			phonencr = phone.substring(3, phone.length());
		}
		String type = getAccountType(phonencr);
		String lang = DeviceInfo.getLanguage(context);
		String[] params = new String[] { "type",
				String.valueOf(requestType), "lang", lang ,"areacode",areaCode};
		String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
		String[] datas = new String[] { type, phonencr };
		String target = "accounts/1.4/sendVerifyCode?"
				+ RequestSender.buildQuery(datas);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");

		HttpResponse response;
		try {
			response = RequestSender.send(RequestSender.HttpMethod.POST,
					hostUrl, target, params, headers);
		} catch (AuthException e) {
			Logger.debug(TAG, "getRegistByPhoneVC", e);
			return ApiResult.UNKNOWN;
		}
		// When the parsed code is empty, the HTTP status text takes its place, so a 500 reply
		// without a code becomes "500" before ApiResult.of maps it.
		String result = ResponseParser.parseCodeUrlResponse(response);
		int statusCode = response.getStatusLine().getStatusCode();
		if (TextUtils.isEmpty(result))
			result = Integer.toString(statusCode);
		return ApiResult.of(result);
	}

	/**
	 * Requests a verification code of the given type for name. Types 4 and 5 also send the
	 * caller's ticket as "lpsutgt"; every other type omits it. Returns -1 on AuthException,
	 * otherwise the parsed result code.
	 */
	public static int getVerifyCode(Context context, String name,
			int getVerifyType, String countrycode, String tgt) {
		String type = getAccountType(name);
		String[] params = null;
		String lang = DeviceInfo.getLanguage(context);
		if (getVerifyType == 5 || getVerifyType == 4)
			params = new String[] { "type", String.valueOf(getVerifyType),
					"lang", lang, "areacode", countrycode, "lpsutgt", tgt };
		else
			params = new String[] { "type", String.valueOf(getVerifyType),
					"lang", lang, "areacode", countrycode };
		String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
		String[] datas = new String[] { type, name };
		String target = "accounts/1.4/sendVerifyCode?"
				+ RequestSender.buildQuery(datas);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");

		HttpResponse response;
		try {
			response = RequestSender.send(RequestSender.HttpMethod.POST,
					hostUrl, target, params, headers);
		} catch (AuthException e) {
			Logger.debug(TAG, "getVerifyCode", e);
			return -1;
		}
		return RequestSender.parseResultCode(response);
	}

	/**
	 * Checks verifyCode for name and type against the server. Returns -1 on AuthException,
	 * otherwise the parsed result code.
	 */
	public static int validVerifyCode(Context context, String name,
			int getVerifyType, String verifyCode, String countrycode) {
		String type = getAccountType(name);
		String[] params = new String[] { "type",
				String.valueOf(getVerifyType), "code", verifyCode, "areacode",
				countrycode };
		String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
		String[] datas = new String[] { type, name };
		String target = "accounts/1.4/verifySendCode?"
				+ RequestSender.buildQuery(datas);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");

		HttpResponse response;
		try {
			response = RequestSender.send(RequestSender.HttpMethod.POST,
					hostUrl, target, params, headers);
		} catch (AuthException e) {
			Logger.debug(TAG, "ValidVerifyCode", e);
			e.printStackTrace();
			return -1;
		}
		return RequestSender.parseResultCode(response);
	}

	/**
	 * Moves an account from oldName to newName, authorised by the password and a code sent to the
	 * new name. oldTgt is not sent. Returns 201 when no device id exists, -1 on AuthException and
	 * otherwise the parsed result code.
	 */
	public static int changeAccount(Context context, String oldName,
			String oldTgt, String password, String oldAreacode,
			String newName, String newVerifyCode, String newAreacode) {
		String imei = DeviceInfo.getDeviceUuid(context);
		int ret;
		if (imei == null)
			ret = 201;
		else {
			String lang = DeviceInfo.getLanguage(context);
			String source = DeviceInfo.getSourceInfo(context);
			String deviceidType = DeviceInfo.getDeviceType(context);
			String osVersion = DeviceInfo.getOsVersion(context);
			String[] params = new String[] { "oaccount", oldName, "naccount",
					newName, "password", password, "ncode", newVerifyCode,
					"oareacode", oldAreacode, "nareacode", newAreacode,
					"deviceidtype", deviceidType, "deviceid", imei, "source",
					source, "lang", lang, "osversion", osVersion };
			String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
			String target = "accounts/1.4/changeAccount";
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/x-www-form-urlencoded");

			HttpResponse response;
			try {
				response = RequestSender.send(RequestSender.HttpMethod.POST,
						hostUrl, target, params, headers);
			} catch (AuthException e) {
				Logger.debug(TAG, "changeAccount", e);
				e.printStackTrace();
				return -1;
			}
			ret = RequestSender.parseResultCode(response);
		}
		return ret;
	}

	/**
	 * Binds asAccount to the account owning tgt, verified by asCode. Returns 201 when no device id
	 * exists, -1 on AuthException and otherwise the parsed result code.
	 */
	public static int bindAccount(Context context, String tgt, String asAccount,
			String asCode, String countrycode) {
		String imei = DeviceInfo.getDeviceUuid(context);
		int ret;
		if (imei == null)
			ret = 201;
		else {
			String lang = DeviceInfo.getLanguage(context);
			String source = DeviceInfo.getSourceInfo(context);
			String deviceidType = DeviceInfo.getDeviceType(context);
			String osVersion = DeviceInfo.getOsVersion(context);
			String[] params = new String[] { "lpsutgt", tgt, "asaccount",
					asAccount, "ascode", asCode, "deviceidtype", deviceidType,
					"deviceid", imei, "source", source, "areacode", countrycode,
					"lang", lang, "osversion", osVersion };
			String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
			String target = "accounts/1.4/bindAccount";
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/x-www-form-urlencoded");

			HttpResponse response;
			try {
				response = RequestSender.send(RequestSender.HttpMethod.POST,
						hostUrl, target, params, headers);
			} catch (AuthException e) {
				Logger.debug(TAG, "bindAccount", e);
				e.printStackTrace();
				return -1;
			}
			ret = RequestSender.parseResultCode(response);
		}
		return ret;
	}

	/**
	 * Logs in, or registers and logs in, with a verification code. name must not be null, and a
	 * leading "+" drops the first three characters as in getRegistByPhoneVC, with the area code
	 * sent separately. Return values follow getTgtData.
	 */
	public static String regLogin(Context context, String name,
			String verifyCode, String areacode, String reglocation) {
		String retData;
		String username = name;
		if(username.startsWith("+"))
		{
			username = username.substring(3, username.length());
		}
		String imei = DeviceInfo.getDeviceUuid(context);
		if (imei == null)
			retData = "USS-0201";
		else {
			String type = getAccountType(username);
			String lang = DeviceInfo.getLanguage(context);
			String source = DeviceInfo.getSourceInfo(context);
			String deviceidType = DeviceInfo.getDeviceType(context);
			String deviceCategory = DeviceInfo.getDeviceCategory(context);
			String deviceVendor = DeviceInfo.getManufacturer(context);
			String deviceFamily = DeviceInfo.getDeviceFamily(context);
			String deviceModel = DeviceInfo.getModel(context);
			String osVersion = DeviceInfo.getOsVersion(context);
			String imsi = DeviceInfo.getSubscriberId(context);
			String[] params = new String[] { "lang", lang, "code", verifyCode,
					"source", source, "deviceidtype", deviceidType, "deviceid",
					imei, "devicecategory", deviceCategory, "devicevendor",
					deviceVendor, "devicefamily", deviceFamily, "devicemodel",
					deviceModel, "osversion", osVersion, "imsi", imsi,
					"areacode", areacode, "reglocation", reglocation };
			String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
			String[] datas = new String[] { type, username };
			String target = "accounts/1.4/regLogin?"
					+ RequestSender.buildQuery(datas);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/x-www-form-urlencoded");

			HttpResponse response;
			try {
				response = RequestSender.send(RequestSender.HttpMethod.POST,
						hostUrl, target, params, headers);
			} catch (AuthException e) {
				Logger.debug(TAG, "regLogin", e);
				e.printStackTrace();
				return "USS-0001";
			}
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				retData = ResponseParser.parseTicketInfo(response);
				if (retData == null)
					retData = "USS-0200";
			} else {
				retData = RequestSender.parseError(response);
				Logger.debug(TAG, "regLogin failed: " + retData);
			}
		}
		return retData;
	}

	/**
	 * Returns true only when the parsed status is 103; any other status and any AuthException give
	 * false. It uses the same endpoint and request as isAccountExist, with no params.
	 */
	public static boolean isAccountCanUse(Context context, String account) {
		String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
		String type = getAccountType(account);
		String[] datas = new String[] { type, account };
		String target = "accounts/1.4/getUid?"
				+ RequestSender.buildQuery(datas);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			HttpResponse response = RequestSender.send(RequestSender.HttpMethod.POST,
					hostUrl, target, null, headers);
			int status = HttpJsonParser.parseStatusCode(response);
			if (status == 103) {
				Logger.debug(TAG, "isAccountCanUse:can use this account = "
						+ account);
				return true;
			}
		} catch (AuthException e) {
			Logger.debug(TAG, "isAccountUsed", e);
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Returns the raw status parsed from the lookup, or -1 when sending throws, leaving the
	 * meaning of each status to the caller.
	 */
	public static int isAccountExist(Context context, String account) {
		int status = -1;
		String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
		String type = getAccountType(account);
		String[] datas = new String[] { type, account };
		String target = "accounts/1.4/getUid?"
				+ RequestSender.buildQuery(datas);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			HttpResponse response = RequestSender.send(RequestSender.HttpMethod.POST,
					hostUrl, target, null, headers);
			status = HttpJsonParser.parseStatusCode(response);
			Logger.debug(TAG, "isAccountExist exist = " + status);
		} catch (AuthException e) {
			Logger.debug(TAG, "isAccountExist", e);
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Fetches the third-party accounts bound to tgt. parseBindThirdInfo fills bindlist and returns
	 * a status, where null means success; only then is the list attached and the result returned.
	 * A non-null status or AuthException returns null, so the failure status never reaches the
	 * caller.
	 */
	public static BindResult getBindThirdList(Context context, String tgt) {
		BindResult bindresult = new BindResult();
		List<BindItem> bindlist = new ArrayList<BindItem>();
		String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
		String target = "authenthird/1.0/getBindThirdList";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		String[] params = null;
		params = new String[] { "lpsutgt", tgt };
		try {
			HttpResponse response = RequestSender.send(RequestSender.HttpMethod.POST,
					hostUrl, target, params, headers);
			bindresult.status = HttpJsonParser.parseBindThirdInfo(response,
					bindlist);
			if (bindresult.status == null) {
				bindresult.bindList = bindlist;
				return bindresult;
			} else {
				Logger.debug(TAG, "getBindThirdList = failed");
			}
		} catch (AuthException e) {
			Logger.debug(TAG, "getBindThirdList", e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Removes the binding of third-party account tid. Returns the parsed status, where 0 is the
	 * value not logged as a failure, or -1 when sending throws.
	 */
	public static int unbindThird(Context context, String tgt, String tid,
			String thirdpartyname) {
		int status = -1;
		String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
		String target = "authenthird/1.0/unBindThird";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		String[] params = new String[] { "lpsutgt", tgt, "tid", tid,
				"thirdpartyname", thirdpartyname };
		try {
			HttpResponse response = RequestSender.send(RequestSender.HttpMethod.POST,
					hostUrl, target, params, headers);
			status = HttpJsonParser.parseStatusCode(response);
			if (status != 0) {
				Logger.debug(TAG, "unbindThird failed = " + status);
			}
		} catch (AuthException e) {
			Logger.debug(TAG, "unbindThird", e);
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Unbinds account from the ticket's owner. Unlike the other device-checked methods, a missing
	 * device id returns -1 rather than 201, so callers cannot tell it from an AuthException.
	 */
	public static int unbindAccount(Context context, String tgt, String account,
			String areacode) {
		String hostUrl = ServerAddressResolver.getServerUrl(context, "uss");
		String target = "accounts/1.4/unbindAccount";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		String[] params = null;
		int ret;
		String imei = DeviceInfo.getDeviceUuid(context);
		if (imei == null)
			ret = -1;
		else {
			String source = DeviceInfo.getSourceInfo(context);
			String deviceidType = DeviceInfo.getDeviceType(context);
			// The "areacode" field is sent only when areacode is non-null; otherwise the request
			// carries no area code at all.
			if (areacode != null)
				params = new String[] { "lpsutgt", tgt, "asaccount", account,
						"source", source, "deviceidtype", deviceidType,
						"deviceid", imei, "areacode", areacode };
			else
				params = new String[] { "lpsutgt", tgt, "asaccount", account,
						"source", source, "deviceidtype", deviceidType,
						"deviceid", imei };

			try {
				HttpResponse response = RequestSender.send(RequestSender.HttpMethod.POST,
						hostUrl, target, params, headers);
				ret = HttpJsonParser.parseStatusCode(response);
				if (ret != 0) {
					Logger.debug(TAG, "unbindAccount failed = " + ret);
				}
			} catch (AuthException e) {
				Logger.debug(TAG, "unbindAccount", e);
				e.printStackTrace();
				ret = -1;
			}
		}
		return ret;
	}
}
