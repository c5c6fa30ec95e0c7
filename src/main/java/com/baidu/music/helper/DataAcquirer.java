/*
 * Fills a parseable model object from a cache or from the network. acquire builds a cache key from
 * the digest of the URL plus its serialized params and asks CacheManager for it; on a missing or
 * expired entry, aquireFromNet runs the HTTP request, parses the response into the caller's object
 * and puts it into the cache. Callers read results and error codes from the returned object. The
 * shorter overloads supply defaults: a two-hour validity and the HTTP_CC_TYPE request type.
 */
package com.baidu.music.helper;

import android.content.Context;

import com.baidu.cache.CacheExpiredException;
import com.baidu.cache.CacheNotFoundException;
import com.baidu.cache.CacheManager;
import com.baidu.music.SDKEngine;
import com.baidu.music.model.BaseObject;
import com.baidu.music.net.HttpHelper;
import com.baidu.utils.DigestUtil;
import com.baidu.utils.LogUtil;
import com.baidu.utils.NetworkUtil;
import com.baidu.utils.StringUtils;

import java.util.HashMap;

public class DataAcquirer<T extends BaseObject> {
    private static final String TAG = "DataAcquirer";
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms, i.e. two hours.
     */
    private static final long VALID_TIME = 2 * 60 * 60 * 1000;

    public T acquire(Context context, String url, HashMap<String, String> params, T object) {
        return acquire(context, url, params, object, VALID_TIME);
    }

    public T acquire(Context context, String url, HashMap<String, String> params,
                     T object, long valid) {
        return acquire(context, url, params, object, valid, HttpHelper.HTTP_CC_TYPE);
    }

    public T acquire(Context context, String url, HashMap<String, String> params,
                     T object, long valid, int type) {
        T tempObject = object;
        // A null object or blank URL returns the argument unchanged without any request.
        if (object == null || StringUtils.isBlank(url)) {
            return object;
        }
        // Zero or negative validity skips the cache read, and aquireFromNet receives a null
        // cacheKey.
        if (valid <= 0) {
            tempObject = aquireFromNet(context, url, type, params, object, valid, null);
        } else {
            String cacheKey = createCacheKey(url, params);

            try {
                // On a hit the cached instance returned by get becomes the result, which need not
                // be the object that was passed in.
                tempObject = (T) CacheManager.getInstance(context).get(
                        cacheKey, object);
            } catch (CacheNotFoundException e) {
                // The return value is not needed: aquireFromNet fills tempObject in place, and it
                // is still the caller's object because the failed get never assigned it.
                aquireFromNet(context, url, type, params, tempObject, valid, cacheKey);
            }
            catch (CacheExpiredException e) {
                aquireFromNet(context, url, type, params, tempObject, valid, cacheKey);
            }
        }
        return tempObject;
    }

    private T aquireFromNet(Context context, String url, int type,
                            HashMap<String, String> params, T object, long valid, String cacheKey) {
        if (object == null) {
            return object;
        }

        T tempObject = object;
        // With no network, the object gets error code -900, no request is made and nothing is
        // cached.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            tempObject.setErrorCode(-900);
        } else {
            tempObject.resetState();
            LogUtil.debug("load from net key : " + url + HttpHelper.buildParamsString(params));
            String jsonStr = HttpHelper.execute(context, url, type, params, tempObject);
            tempObject.parse(jsonStr);
            // Cached for valid ms; CacheManager keeps only a successful result.
            CacheManager.getInstance(context).put(cacheKey,
                    tempObject, valid);
            // Checked after parsing: for -905 the SDK callback matching the request type is told
            // its token is invalid; other request types get no callback.
            if(tempObject.getErrorCode() == -905){
                if(type == HttpHelper.HTTP_CC_TYPE){
                    LogUtil.debug(TAG, "the ordinary  token is invalid");
                    SDKEngine.getInstance().getInterface().onOrdinaryInvalid();
                }
                else if(type == HttpHelper.HTTP_IG_TYPE){
                    LogUtil.debug(TAG, "the account  token is invalid");
                    SDKEngine.getInstance().getInterface().onAccountTokenInvalid();
                }
            }
        }
        return tempObject;
    }

    /**
     * create cache key
     */
    private String createCacheKey(String url, HashMap<String, String> params) {
        return DigestUtil.digest(new StringBuilder()
                .append(url).append(HttpHelper.buildParamsString(params))
                .toString());
    }
}
