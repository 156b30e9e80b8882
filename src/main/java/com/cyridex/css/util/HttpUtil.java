/*
 * Small HTTP helpers: a MIME lookup by file name and a one-shot POST that reports only whether the
 * server answered 200. Each POST builds its own client and shuts its connection manager down
 * before returning, so no connection is reused across calls.
 */
package com.cyridex.css.util;

import java.util.Iterator;
import java.util.Map;

import javax.activation.MimetypesFileTypeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.log4j.Logger;

/**
 * @功能说明:http request util
 */

public class HttpUtil {

    private static Logger logger = Logger.getLogger(HttpUtil.class);


    public static String getContentType(String filePath) {
        // The map is built on each call from the default MIME type sources; names it cannot match
        // get application/octet-stream.
        MimetypesFileTypeMap mimeTypesMap = new MimetypesFileTypeMap();
        return mimeTypesMap.getContentType(filePath);
    }

    public static boolean httpPost(String content, String uri, Map<String, String> headers) {
        DefaultHttpClient client = null;
        try {
            client = new DefaultHttpClient();
            StringEntity entity = new StringEntity(content);
            // Chunked, so the body is sent with Transfer-Encoding: chunked rather than a
            // Content-Length.
            entity.setChunked(true);
            HttpPost httppost = new HttpPost(uri);
            for (Iterator<String> iterator = headers.keySet().iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                httppost.addHeader(key, headers.get(key));
            }
            httppost.setEntity(entity);

            HttpResponse response = client.execute(httppost);
            int httpStatus = response.getStatusLine().getStatusCode();
            // Any status other than 200, including other 2xx codes, counts as failure; exceptions
            // are logged and also give false.
            if (httpStatus != 200) {
                return false;
            }
            return true;
        } catch (Exception e) {
            logger.error("error", e);
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return false;
    }
}
