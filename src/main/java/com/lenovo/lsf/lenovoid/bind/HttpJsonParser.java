/*
 * Static parsers turn Apache HttpResponse bodies into error codes, numeric status values, BindItem
 * lists and UserInfo objects. On a non-200 response, parseStatusCode and parseBindThirdInfo call
 * parseError, which reads the body and hands it to parseErrorCode to pull out Error.Code.
 * EntityUtils.toString reads the entity's content stream, so a non-repeatable entity can be read
 * by only one of these calls. Failures are printed and turned into null, the HTTP status, or a
 * partly filled result.
 */
package com.lenovo.lsf.lenovoid.bind;

import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.util.Logger;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonParser {

	/**
	 * Returns null when the body cannot be read, is not JSON, or has no "Error" object.
	 */
	public static String parseError(HttpResponse httpResponse) {
		String ret = null;
		try {
			String resultstring = EntityUtils.toString(httpResponse.getEntity());
			Logger.log("HttpJsonParser", "parseError:" + resultstring);
			ret = parseErrorCode(resultstring);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns 0 for HTTP 200. Otherwise it returns the HTTP status, unless the error code starts
	 * with "USS" in any case. Then it parses the text from the fifth character: "USS-0111" gives
	 * 111. A code shorter than three characters or with a non-numeric tail keeps the HTTP status.
	 */
	public static int parseStatusCode(HttpResponse httpResponse) {
		int ret = httpResponse.getStatusLine().getStatusCode();
		String response = null;
		if (ret != 200) {
			response = parseError(httpResponse);
			if(response != null)
			{
				// Error codes look like "USS-xxxx"; the numeric part follows the separator
				if (response.regionMatches(true, 0, "USS", 0, 3)) {
					try {
						// When the code is exactly "USS", substring(4) throws an out-of-bounds
						// exception and the HTTP status is kept. For "uss-0042" the result is 42.
						ret = Integer.valueOf(response.substring(4));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			}	
			Logger.log("HttpJsonParser", "parserIntError : ret = " + ret + ",response = "+response);
		} else {
			ret = 0;
		}
		return ret;
	}

	/**
	 * For {"Error":{"Code":"USS-0111"}} this gives "USS-0111". A missing "Code" gives "" through
	 * optString, and a missing "Error" gives null.
	 */
	private static String parseErrorCode(String jsonstring) {
		String errorCode = null;
		try {
			JSONObject JSonObj = new JSONObject(jsonstring);
			JSONObject childobj = JSonObj.getJSONObject("Error");
			errorCode = childobj.optString("Code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorCode;
	}

	/**
	 * On 200 this returns null and appends items to the caller's list: all "qqsns" entries first,
	 * then "sina". Items added before a parse error stay in the list. bindItems must not be null
	 * once a tid is found, because a NullPointerException is not caught here. Any other status
	 * returns the error code string, which may be null.
	 */
	public static String parseBindThirdInfo(HttpResponse httpresponse,List<BindItem> bindItems) {
		int ret = httpresponse.getStatusLine().getStatusCode();
		String response = null;
		if (ret == 200) {
			try {
				String resultstring = EntityUtils.toString(httpresponse.getEntity());
				JSONObject jb = new JSONObject(resultstring);
				// optJSONArray gives null when the key is missing or not an array, so either group
				// can be absent. Entries that are not objects, or that have an empty tid, are
				// skipped.
				JSONArray qqsns = jb.optJSONArray("qqsns");
				if(qqsns!=null){
					for (int i1 = 0; i1 < qqsns.length(); i1++) {
						JSONObject tidjb = qqsns.optJSONObject(i1);
						if(tidjb!=null){
							String tid = tidjb.optString("tid");
							if(!TextUtils.isEmpty(tid)){
								BindItem bti1 = new BindItem();
								bti1.setType("qqsns");
								bti1.setTid(tid);
								bindItems.add(bti1);
							}							
						}
					}
				}

				JSONArray sinas = jb.optJSONArray("sina");
				if(sinas!=null){
					for (int i1 = 0; i1 < sinas.length(); i1++) {
						JSONObject tidjb = sinas.optJSONObject(i1);
						if(tidjb!=null){
							String tid = tidjb.optString("tid");
							if(!TextUtils.isEmpty(tid)){
								BindItem bti1 = new BindItem();
								bti1.setType("sina");
								bti1.setTid(tid);
								bindItems.add(bti1);
							}							
						}
					}
				}

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			response = parseError(httpresponse);
			Logger.log("HttpJsonParser", "parserBindThirdInfo : ret = " + ret + ",response = "+response);
		}
		return response;
	}

	/**
	 * The HTTP status is not checked. A UserInfo is always returned. Fields set before a
	 * JSONException keep their values. "AccountID", "Username" and "verified" are required by
	 * getString, while "DeviceID", "location" and "Alias" are optional.
	 */
	public static UserInfo  parseUserInfo(HttpResponse aHttpResponse){
		UserInfo userInfo = new UserInfo();
		try {

			String jsonString = EntityUtils.toString(aHttpResponse.getEntity());
			JSONObject jsonObj = new JSONObject(jsonString);
			JSONObject jsonObj1 = jsonObj.getJSONObject("IdentityInfo"); 
			userInfo.setUserId(jsonObj1.getString("AccountID"));
			userInfo.setUserName(jsonObj1.getString("Username"));
			if (jsonObj1.has("DeviceID")) {
				userInfo.setDeviceId(jsonObj1.getString("DeviceID"));
			}	
			String verified = jsonObj1.getString("verified");
			// Only the exact text "1" marks the user verified, and any other value gives false.
			if(verified!=null&&verified.equals("1"))
			{
				userInfo.setVerified(true);
			}
			else
			{
				userInfo.setVerified(false);
			}
			if (jsonObj1.has("location")) {
				userInfo.setLocation(jsonObj1.getString("location"));
			}

			if (jsonObj1.has("Alias")) {
				JSONArray jsonArray = jsonObj1.getJSONArray("Alias");
				Logger.log("HttpJsonParser", "HHHHHHHH jsonArray = "+jsonArray);
				if (jsonArray != null && jsonArray.length() > 0) {
					Logger.log("HttpJsonParser", "HHHHHHHH jsonArray.length = "+jsonArray.length());
					// Only the first alias is kept, even when the array has more.
					JSONObject jobj = jsonArray.getJSONObject(0);
					BindAccountInfo bindAccountInfo = new BindAccountInfo();
					bindAccountInfo.setBindName(jobj.getString("AliasName"));
					bindAccountInfo.setBindStatus(jobj.getString("AliasVerified"));

					userInfo.setBindAccount(bindAccountInfo);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return userInfo;
		
	}
}
