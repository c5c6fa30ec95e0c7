package com.baidu.music.net;

import android.content.Context;

import com.baidu.utils.LogUtil;
import com.baidu.utils.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Fetches a resource (an image) by url.
 */
public class NetClient {

    /**
     * The body of url, or null when offline or the request fails. mimeType is the major type the
     * answer must have ("image"); another one throws MIMEException.
     */
    public static InputStream getStreamFromUrl(Context context, String url, String mimeType)
            throws MIMEException {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return null;
        }
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse response = HttpHelper.createHttpClient().execute(get);
            if (response.getStatusLine().getStatusCode() != 200 || response.getEntity() == null) {
                get.abort();
                return null;
            }
            Header type = response.getEntity().getContentType();
            if (mimeType != null && (type == null || !type.getValue().startsWith(mimeType))) {
                EntityUtils.consume(response.getEntity());
                throw new MIMEException(type == null ? "no content type" : type.getValue());
            }
            return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
        } catch (IOException e) {
            LogUtil.error("NetClient", "getStreamFromUrl : " + e.getMessage());
            get.abort();
            return null;
        }
    }
}
