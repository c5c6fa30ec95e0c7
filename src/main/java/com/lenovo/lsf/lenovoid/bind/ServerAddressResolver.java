/*
 * Resolves the base URL for a named service. getServerUrl first reconciles the stored lookup host
 * with an optional override file, maps the short service name to a service id, and returns a
 * cached address while it is still fresh. Otherwise it queries the lookup host's addr/1.0/query
 * endpoint up to three times, sending device and optional country parameters, and parses the XML
 * reply, which also refreshes the cache. Fallbacks run from the parsed address, to a value stored
 * under the bare service id, to a hard-coded default per id, which is null for unlisted ids. All
 * persistent state lives in AccountStore's lds entries keyed by service id plus "url", "ttl" or
 * "time".
 */
package com.lenovo.lsf.lenovoid.bind;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.Time;

import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.util.AccountHelper;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.util.DeviceInfo;
import com.lenovo.lsf.lenovoid.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServerAddressResolver {

	/**
	 * 根据服务名得到服务id
	 */
	private static String resolveServiceId(Context context, String sid) {
		// Maps short names to service ids, and any name not listed passes through unchanged. For
		// "uss" the region check picks the id, so an overseas device gets russ003 and any other
		// device gets russ001.
		if ("rwebdsk".equals(sid)) {
			sid = "rpbs001";
		} else if ("rfw0001".equals(sid)) {
			sid = "rfus001";
		} else if ("pay".equals(sid)) {
			sid = "rpay001";
		} else if ("psb".equals(sid)) {
			sid = "rpsb001";
		} else if ("uss".equals(sid)) {
			if (AccountHelper.isOverseasRegion(context)) {
				sid = "russ003";
			} else {
				sid = "russ001";
			}
		} else if ("wth".equals(sid)) {
			sid = "rwthr01";
		} else if ("ropenbbs001".equals(sid)) {
			sid = "ropenbbs001";
		}
		return sid;
	}

	/**
	 * 默认服务器
	 */
	private static String getDefaultServerUrl(Context context, String serverid) {
		// Returns null for any id not listed, so a name that resolveServiceId leaves unmapped has
		// no default URL. Two ids here share one host.
		if ("rpbs001".equals(serverid)) {
			return "http://pbs.lenovomm.com/";
		} else if ("rfus001".equals(serverid)) {
			return "http://fus.lenovomm.com/";
		} else if ("rpay001".equals(serverid)) {
			return "https://pay.lenovomm.com/";
		} else if ("rpsb001".equals(serverid)) {
			return "http://psb.lenovomm.com/";
		} else if ("russ001".equals(serverid)) {
			return "https://uss.lenovomm.com/";
		} else if ("russ003".equals(serverid)) {
			return "https://uss-us.lenovomm.com/";
		} else if ("rwthr01".equals(serverid)) {
			return "http://wth.lenovomm.com/";
		} else if ("rapp001".equals(serverid)) {
			return "http://ams.lenovomm.com/";
		} else if ("ropenbbs001".equals(serverid)) {
			return "http://ams.lenovomm.com/";
		} else {
			return null;
		}
	}

	/**
	 * 获取服务器域名，如果为自定义则读取自定义的值
	 */
	public static String getServerUrl(Context context, String sid) {
		// When the override file is readable and differs from the stored lookup host, the cache is
		// cleared and the override saved, so cached service addresses from the old host are
		// dropped.
		String RemoteLds = readLocalLdsAddress(context);
		String LocalLds = AccountStore.getInstance().getLdsValue(context, "lds");
		// With no stored host yet, the default lookup host is seeded and the cache cleared.
		if (LocalLds == null) {
			LocalLds = "http://lds.lenovomm.com/";
			AccountStore.getInstance().clearLdsCache(context);
			AccountStore.getInstance().saveLdsValue(context, "lds", LocalLds);
		}
		if (RemoteLds != null) {
			if (!RemoteLds.equals(LocalLds)) {
				AccountStore.getInstance().clearLdsCache(context);
				AccountStore.getInstance().saveLdsValue(context, "lds", RemoteLds);
			}
		}

		String serviceid = resolveServiceId(context, sid);
		Logger.log("ServerInfo", "sid = " + sid + " serverid = "
				+ serviceid);
		try {
			// check if localcache is null or expired
			String oldurl = AccountStore.getInstance().getLdsValue(context,serviceid + "url");
			if (oldurl!=null&&!"".equals(oldurl)) {
				String soldtime = AccountStore.getInstance().getLdsValue(context,serviceid + "time");
				String soldttl = AccountStore.getInstance().getLdsValue(context,serviceid + "ttl");
				long ttltime = (Long.valueOf(soldtime) + Long.valueOf(soldttl)-60);//expired ahead of a minute
				Time newtime = new Time();
				newtime.setToNow();
				long curtime = newtime.toMillis(false) / 1000;
				if(curtime<ttltime){
					return oldurl;
				}				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// build request arguments
		String didt = "unknown";
		String did = "unknown";
		try {
			didt = DeviceInfo.getDeviceType(context);
			did = DeviceInfo.getDeviceUuid(context);
		} catch (Exception e) {
			didt = "unknown";
		}

		String[] params = new String[] { "sid", serviceid,
				"didt", didt, "did", did };

		// On overseas devices with a non-empty SIM country, a "locale" pair is added, upper-cased
		// with Locale.US so the device locale cannot change the result, e.g. "de" becomes "DE".
		if (AccountHelper.isOverseasRegion(context)) {
			String countryCode = AppUtils.getSimCountryCode(context);
			if (!TextUtils.isEmpty(countryCode)) {
				Logger.log("ServerInfo", "countryCode = " + countryCode);

				params = new String[] { "sid", serviceid,
						"didt", didt, "did", did,
						"locale", countryCode.toUpperCase(Locale.US) };
			}
		}

		String url;
		// The host is re-read after reconciliation; if none can be read, the hard-coded default is
		// used without any network call.
		String hostUrl = AccountStore.getInstance().getLdsValue(context, "lds");
		String target = "addr/1.0/query";
		if (hostUrl == null) {
			url = getDefaultServerUrl(context, serviceid);
			Logger.log("ServerInfo", "hostUrl == null url = " + url);
		} else {
			// send request and parse response
			int tryCount = 0;
			// A 200 reply returns at once with the parsed address or its fallbacks. After a
			// non-200 reply the loop sleeps 1, 2 and then 3 seconds following attempts 0, 1 and 2.
			// An AuthException skips the sleep and retries immediately, and an interrupt restores
			// the flag and stops retrying.
			while (tryCount < 3) {
				try {
					HttpResponse response = RequestSender.sendRequest(
							RequestSender.HttpMethod.GET, hostUrl, target, params, null);
					int responseCode = response.getStatusLine().getStatusCode();
					if (responseCode == HttpStatus.SC_OK) {
						String retData = parseAddressResponse(context, response, serviceid);
						if (retData == null) {
							retData = getDefaultServerUrl(context, serviceid);
						}
						Logger.log("ServerInfo", "for loop url = " + retData);
						return retData;
					}
					if (tryCount <  3) {
						try {
							Thread.sleep(1000L
									* (tryCount + 1));
						} catch (InterruptedException e1) {
							Thread.currentThread().interrupt();
							break;
						}
					}
				} catch (AuthException e) {
					e.printStackTrace();
				}
				tryCount++;
			}

			// When every attempt fails, the hard-coded default is returned, which may be null.
			url = getDefaultServerUrl(context, serviceid);
			Logger.log("ServerInfo", "end url = " + url);

		}

		return url;
	}

	/**
	 * 解析服务器返回的内容
	 */
	private static String parseAddressResponse(Context context,
			HttpResponse response, String sid) {
		// Picks the text of Address and TTL elements anywhere in the reply, case-insensitively,
		// and a later element of the same name overwrites an earlier one. Only when both are found
		// are url, ttl and the current epoch-second time saved, which produces the cache entries
		// getServerUrl checks. Any read or parse error is printed and swallowed.
		String address = null;
		String ttl = null;
		try {
			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();
			pullParserFactory.setNamespaceAware(true);
			XmlPullParser xp = pullParserFactory.newPullParser();
			Reader reader = new StringReader(EntityUtils.toString(response
					.getEntity()));
			xp.setInput(reader);
			int eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xp.getName().equalsIgnoreCase("Address")) {
						address = xp.nextText();
					} else if (xp.getName().equalsIgnoreCase("TTL")) {
						ttl = xp.nextText();
					}
				}
				eventType = xp.next();
			}
			if (address!= null && ttl!=null) {
				Time time = new Time();
				time.setToNow();
				AccountStore.getInstance().saveLdsValue(context, sid+"url", address);
				AccountStore.getInstance().saveLdsValue(context, sid+"ttl", ttl);
				AccountStore.getInstance().saveLdsValue(context, sid+"time", String.valueOf(time.toMillis(false)/1000));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With no Address, the value stored under the bare service-id key is returned; if that is
		// null, the caller uses the hard-coded default.
		if (address == null) {
			address = AccountStore.getInstance().getLdsValue(context, sid);
		}
		return address;
	}
	
	/**
	 * Returns the first line of files/lds.cfg in another package's data directory, but only when
	 * that package's signature matches this app's. A missing package, a signature mismatch, a
	 * missing or empty file, or any read error all yield null, and the reader is closed in
	 * finally.
	 */
	private static String readLocalLdsAddress(Context context) {
		BufferedReader bw = null;
        try {
        	PackageManager pm = context.getPackageManager();
        	if (pm.checkSignatures(context.getPackageName(),
                    "com.lenovo.ChangeServerAddress") != PackageManager.SIGNATURE_MATCH) {
        		return null;
        	}
        	String filepath = pm.getApplicationInfo("com.lenovo.ChangeServerAddress",
                    PackageManager.GET_META_DATA).dataDir
                    + "/files/lds.cfg";
        	File f = new File(filepath);
			if (f.exists()) {
				bw = new BufferedReader(new FileReader(f));
				String address = null;
				if ((address = bw.readLine()) != null) {
					
					return address;
				}
			}
		} catch (Exception e) {
		} finally {
			if (bw != null) {
				try {
					bw.close();
					bw = null;
				} catch (Exception e) {
				}
			}
		}
		
		return null;
	}
}
