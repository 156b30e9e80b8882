package com.cyridex.css.sgs.util;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

/**
 * http request util
 */
public class HttpClient {

	private static Logger logger = Logger.getLogger(HttpClient.class);

	/**
	 * Posts content to url with the given headers (null for none). Returns the answer's body for
	 * status 200, and null for any other status or a failure.
	 */
	public static String sendPost(String url, String content, Map<String, String> headers) {
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			HttpPost post = new HttpPost(url);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					post.addHeader(header.getKey(), header.getValue());
				}
			}
			post.setEntity(new StringEntity(content, StandardCharsets.UTF_8));
			try (CloseableHttpResponse response = client.execute(post)) {
				String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
				if (response.getStatusLine().getStatusCode() != 200) {
					logger.error("post to " + url + " answered " + response.getStatusLine());
					return null;
				}
				return body;
			}
		} catch (Exception e) {
			logger.error("post to " + url + " failed", e);
			return null;
		}
	}
}
