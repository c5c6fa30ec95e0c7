/*
 * Builds signed request URLs, sends them on an HTTP client and reports the outcome through error
 * codes on a BaseObject. A public GET runs createHttpGet, then buildUrlWithSign (timestamp,
 * session key and sign, or an access token for HTTPS_IG_TYPE). Next, the private execute overloads
 * check connectivity and send the request with the preemptive authorizer. The response then goes
 * to getContent, which returns the body text, or to parse, which feeds the body to the entity and
 * maps server codes through parseSeverError. I/O failures and non-200 statuses become negative
 * error codes on the entity rather than exceptions.
 */
package com.baidu.music.net;

import android.content.Context;

import com.baidu.music.Config;
import com.baidu.music.SDKEngine;
import com.baidu.music.model.BaseObject;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.utils.EntityReader;
import com.baidu.utils.HashUtils;
import com.baidu.utils.LogUtil;
import com.baidu.utils.NetworkUtils;
import com.baidu.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpHelper {
	
    private static final String TAG = "HttpHelper";
    
	private static final String CLIENT_VERSION_HEADER = "User-Agent";
	private static final String USER_AGENT = "1";
	/**
	 * Seconds. createHttpClient multiplies by 1000, so the default connect and read timeouts are
	 * 30000 ms each.
	 */
	private static final int TIMEOUT = 30;
	
	/**
	 * http类型：TYPE_CC
	 */
	public static final int HTTP_CC_TYPE = 1;
    /**
     * http类型: TYPE_IG
     */
    public static final int HTTP_IG_TYPE = 2;
    /**
     * http类型：HTTPS
     */
    public static final int HTTPS_IG_TYPE = 3;

	/**
	 * Sends the request on a newly configured client with gzip accepted. When preemptive is set,
	 * PreemptiveAuthorizer goes in at interceptor index 0, so it runs before other request
	 * interceptors. On IOException the request is aborted and the exception rethrown, for callers
	 * to turn into an error code.
	 */
	private static HttpResponse execute(final Context context, final HttpRequestBase httpRequest,
			boolean preemptive) throws IOException {
		try {
			// the query string carries tokens and signatures, so only host and path are logged
			LogUtil.debug(TAG, "request : " + httpRequest.getURI().getHost() + httpRequest.getURI().getPath());
			
			//网络数据压缩
			httpRequest.addHeader("Accept-Encoding", "gzip");
			
			final DefaultHttpClient client = createHttpClient();
			if (preemptive) {
				client.addRequestInterceptor(new PreemptiveAuthorizer(), 0);
			}

			// Must come after createHttpClient, which swaps in a new params object; settings
			// applied before that would be lost.
			NetworkUtils.applyNetworkParams(context, client.getParams());
			return client.execute(httpRequest);
		} catch (final IOException e) {
		    LogUtil.error(TAG, "execute IOException : " + e.getMessage());
			httpRequest.abort();
			throw e;
		}
	}

	private static HttpResponse execute(final Context context, final HttpRequestBase httpRequest)
			throws IOException {
		// Same send without the authorizer interceptor.
		return execute(context, httpRequest, false);
	}

	private static HttpGet createHttpGet(final Context context,final String baseurl,
			final int type, final HashMap<String, String> params) {

		final String url = buildUrlWithSign(context, baseurl, type, params);

		final HttpGet httpGet = new HttpGet(url);
		httpGet.addHeader(CLIENT_VERSION_HEADER, USER_AGENT);
		return httpGet;
	}

	/**
	 * Writes into the caller's map itself, so a passed map comes back holding all_resource,
	 * timestamp, session_key and sign, or access_token. HTTPS_IG_TYPE sends the implicit-grant
	 * access token unsigned. HTTP_CC_TYPE signs with the client-credentials session, and any other
	 * type value signs with the implicit-grant session.
	 */
	private static String buildUrlWithSign(final Context context,
			final String url, final int type, HashMap<String, String> params) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		
		/**
		 * 增加所有资源请求字段
		 */
		int allResource = SDKEngine.getInstance().getAllResource();
		// Sent only for a positive setting, so 0 or less leaves the key out of both the query and
		// the signature.
		if (allResource > 0) {
		    params.put("all_resource", String.valueOf(allResource));
		}
		
		String sign;

		if (type == HTTPS_IG_TYPE) {
			params.put(
					"access_token",
					OAuthHelper.getToken(context,
							"user_implicit_grant_token").getAccessToken());
		} else {
		    SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = sm.format(new Date());
            params.put("timestamp", time);
            
		    String secret = null;
			if (type == HTTP_CC_TYPE) { 
			    params.put("session_key", OAuthHelper.getToken(context, "public_client_credentials_token").getSessionKey());
			    secret = OAuthHelper.getToken(context, "public_client_credentials_token").getSessionSecret();
			} else {
			    params.put("session_key", OAuthHelper.getToken(context, "user_implicit_grant_token").getSessionKey());
			    secret = OAuthHelper.getToken(context, "user_implicit_grant_token").getSessionSecret();
			}

			// Computed after timestamp and session_key are in the map, so both are covered, and
			// before sign is put, so sign is not part of its own input.
			sign = getSignature(params, secret);
			params.put("sign", sign);
		}

		// Joined with no separator, so url must already end in ? or & for a valid query.
		return url + buildParamsString(params);
	}

	/**
	 * get方式拼参数
	 * 
	 * @param params
	 * @return
	 */
	public static String buildParamsString(final HashMap<String, String> params) {
		// Keys are written raw and values URL-encoded, in HashMap order, which is unspecified; a
		// null value becomes empty. For example, {q: "a b"} gives q=a+b.
		if (params == null || params.isEmpty()) {
			return "";
		}

		final StringBuilder sb = new StringBuilder();
		for (final String key : params.keySet()) {
			String value = params.get(key);
			if (value == null) {
				value = "";
			}
			try {
				value = URLEncoder.encode(value, Config.ENCODING);
			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&").append(key).append("=").append(value);
		}
		// Drops the & left in front of the first pair.
		return sb.substring(1);
	}

	/**
	 * TreeMap sorts keys in String natural order. The pairs are joined as key=value with no
	 * separator and no encoding, the secret is appended, and the whole string is hashed. For
	 * example, {b: 2, a: 1} with secret s hashes a=1b=2s.
	 */
	private static String getSignature(final HashMap<String, String> params, final String secret) {
		final Map<String, String> sortedParams = new TreeMap<String, String>(params);
		final Set<String> keys = sortedParams.keySet();
		final StringBuilder sb = new StringBuilder();
		for (final String key : keys) {
			sb.append(key).append("=").append(sortedParams.get(key));
		}
		sb.append(secret);
		final String sign = HashUtils.hash(sb.toString());
		return sign;
	}

	/**
	 * Builds an unsigned POST: params go into the URL without timestamp or sign. The file is sent
	 * as the single multipart part named upload, typed audio/x-mpeg.
	 */
	private static HttpPost createHttpPostMultiPart(final Context context,final String baseurl,
			final HashMap<String, String> params, final String filename) {

		final String url = baseurl + buildParamsString(params);
		final HttpPost httpPost = new HttpPost(url);

		final MultipartEntity multiPart = new MultipartEntity();

		final File file = new File(filename);
		final ContentBody cbFileData = new FileBody(file, "audio/x-mpeg");

		multiPart.addPart("upload", cbFileData);

		httpPost.setEntity(multiPart);

		return httpPost;
	}

	public static final DefaultHttpClient createHttpClient() {
        return createHttpClient(TIMEOUT, true);
    }

	/**
	 * Gives the SSLHttpClient instance a new params set on each call: timeout converted from
	 * seconds to ms for both connect and read, stale checking off, 8192-byte socket buffer,
	 * redirects as isRedirect says, Expect-continue on, TCP_NODELAY off, HTTP/1.1.
	 */
	public static final DefaultHttpClient createHttpClient(int timeout,final boolean isRedirect) {
		final SSLHttpClient client =  SSLHttpClient.getInstance();
		HttpParams httpParams = new BasicHttpParams();
		
		
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);

		timeout = timeout * 1000;
		
	    HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		HttpClientParams.setRedirecting(httpParams, isRedirect);
		HttpProtocolParams.setUseExpectContinue(httpParams, true);
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
		HttpConnectionParams.setTcpNoDelay(httpParams, false);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		client.setParams(httpParams);
		return client;
	}

	/**
	 * When offline, sets -900 and sends nothing. An IOException whose message ends in "timed out"
	 * gives -901, and any other gives -907. Otherwise parse sets the code from the status and the
	 * body. Returns the same entity it was given.
	 */
	private static BaseObject executeAndParse(final Context context, final HttpRequestBase httpRequest,
			BaseObject entity) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			entity.setErrorCode(-900);
		} else {
			try {
				final HttpResponse response = execute(context, httpRequest, true);
				entity = parse(entity, response);

			} catch (final IOException e) {
				final String msg = e.getMessage();
				LogUtil.error(TAG, "executeAndParse IOException : " + msg);
				if (entity != null) {
					if (!StringUtils.isBlank(msg) && msg.endsWith("timed out")) {
						entity.setErrorCode(-901);
					} else {
						entity.setErrorCode(-907);
					}
				}
			}
		}
		return entity;
	}
	
	/**
	 * Handles offline and IOException like executeAndParse but returns the body text without
	 * parsing. The result is an empty string when offline or on IOException, with the reason in
	 * entity's error code; entity is dereferenced without a null check.
	 */
	private static String execute(final Context context, final HttpRequestBase httpRequest,
			BaseObject entity) {
		String content = "";
		if (!NetworkUtils.isNetworkAvailable(context)) {
			entity.setErrorCode(-900);
		} else {
			try {
				final HttpResponse response = execute(context, httpRequest, true);
				content = getContent(entity, response);
				
			} catch (final IOException e) {
				final String msg = e.getMessage();
				LogUtil.error(TAG, "executeAndParse IOException : " + msg);
				if (!StringUtils.isBlank(msg) && msg.endsWith("timed out")) {
					entity.setErrorCode(-901);
				} else {
					entity.setErrorCode(-907);
				}
			}
		}
		return content;
	}
	
	/**
	 * A 200 returns the body, and a failed read returns null with -907. Statuses 400, 401 and 408
	 * set -904, -905 and -901, any other sets -907, and each discards the body and returns an
	 * empty string. Server codes inside the body are left unmapped here, unlike in parse.
	 */
	private static String getContent(BaseObject entity, HttpResponse response) {
		final int statusCode = response.getStatusLine().getStatusCode();
		String strResponse = "";
		LogUtil.debug(TAG, "statusCode: " + statusCode);
		switch (statusCode) {
			case HttpStatus.SC_OK:
				try {
					
					String content = EntityReader.read(response.getEntity());
					LogUtil.debug(TAG, "response: " + content);
					strResponse = content;					
					
				} catch (final IOException e) {
					strResponse = null;
					if (entity != null) {
						entity.setErrorCode(-907);
					}
				}
				break;
			case HttpStatus.SC_BAD_REQUEST:
				entity.setErrorCode(-904);
				consume(response);
				break;
			case HttpStatus.SC_UNAUTHORIZED:
				entity.setErrorCode(-905);
				consume(response);
				break;
			case HttpStatus.SC_REQUEST_TIMEOUT:
				entity.setErrorCode(-901);
				consume(response);
				break;
			default:
				entity.setErrorCode(-907);
				try {
					response.getEntity().consumeContent();
				} catch (final IOException e1) {
					e1.printStackTrace();
				}
				break;
		}
		return strResponse;
	}
	
	/**
	 * Maps statuses like getContent, but a 200 body goes to entity.parse and the resulting code
	 * then passes through parseSeverError. If reading the body fails, -907 is set and the break
	 * skips the mapping.
	 */
	private static BaseObject parse(BaseObject entity, HttpResponse response) {
		final int statusCode = response.getStatusLine().getStatusCode();
		LogUtil.debug(TAG, "statusCode: " + statusCode);
		switch (statusCode) {
			case HttpStatus.SC_OK:
				try {
					
					String content = EntityReader.read(response.getEntity());
					LogUtil.debug(TAG, "response: " + content);
					entity.parse(content);
					
				} catch (final IOException e) {
					if (entity != null) {
						entity.setErrorCode(-907);
					}
					break;
				}
				
				// Runs after entity.parse, so it maps whatever code the entity holds once parsing
				// is done.
				parseSeverError(entity);
				break;
			case HttpStatus.SC_BAD_REQUEST:
				entity.setErrorCode(-904);
				consume(response);
				break;
			case HttpStatus.SC_UNAUTHORIZED:
				entity.setErrorCode(-905);
				consume(response);
				break;
			case HttpStatus.SC_REQUEST_TIMEOUT:
				entity.setErrorCode(-901);
				consume(response);
				break;
			default:
				entity.setErrorCode(-907);
				try {
					response.getEntity().consumeContent();
				} catch (final IOException e1) {
					e1.printStackTrace();
				}
				break;
		}
		return entity;
	}
	
	/**
	 * Reads and discards the rest of the body so HttpClient can release the connection; an
	 * IOException is only printed.
	 */
	private static void consume(final HttpResponse response) {
		try {
			response.getEntity().consumeContent();
		} catch (final IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Maps server error codes onto the SDK's own error codes.
	 */
	public static void parseSeverError(BaseObject entity) {
		// Codes not listed pass through unchanged. For example, 101 becomes -905, 22903 becomes
		// -903 and 22999 stays 22999.
		if (entity == null) {
			return;
		}
		int errcode = entity.getErrorCode();
		switch (errcode) {
            case -800:
            case 22000:
                entity.setErrorCode(50000);
                break;
            
            case 100:
            case 101:
            case 102:
            case 104:
            case 110:
            case 111:
            case 112:
                entity.setErrorCode(-905);
                break;
                
            case 22900:
            case 22901:
            case 22902:
            case 22903:
            case 22904:
                entity.setErrorCode(-903);
                break;
                
            case 22005:
                entity.setErrorCode(-904);
                break;
            case 22905:
                entity.setErrorCode(-906);
                break;
            case 22331:                
                entity.setErrorCode(22001);
                break;
                
            default:
                break;
		}
	}

	/**
	 * get远程资源
	 * 
	 * @param baseurl
	 *            接口基础url
	 * @param type
	 *            签名类型
	 * @param params
	 *            请求参数
	 * @param entity
	 *            解析类
	 * @return String 服务器请求后的返回值
	 */
	public static String execute(final Context context, final String baseurl, final int type,
			final HashMap<String, String> params, BaseObject entity) {
		// The signing step changes params in place. On failure the return is an empty string, or
		// null when a 200 body could not be read, with the cause in entity's error code.
		final HttpGet httpGet = createHttpGet(context, baseurl, type, params);
		return execute(context, httpGet, entity);
	}

}
