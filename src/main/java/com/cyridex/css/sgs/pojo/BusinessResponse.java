/*
 * Holds the status code, body buffer and headers of one HTTP reply. appendHeader turns the body
 * and the settings below into entries in the header map that is sent.
 */
package com.cyridex.css.sgs.pojo;

import com.cyridex.base.cloud.storage.util.StringUtil;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: http响应对象
 */
public class BusinessResponse {
	/**
	 * 成功
	 */
	public static final int HTTP_RESPONSE_OK = 200;

	/**
	 * 服务器内部错误
	 */
	public static final int HTTP_RESPONSE_SERVER_ERROR = 400;

	/**
	 * validate auth error
	 */
	public static final int HTTP_RESPONSE_AUTHRATION_FAIL = 401;

	/**
	 * 响应内容
	 */
	private ByteBuf content;

	/**
	 * 响应头
	 */
	private Map<String, String> headers = new HashMap<>();

	/**
	 * 响应码
	 */
	private int responseCode = HTTP_RESPONSE_OK;

	/**
	 * Decides the Connection header written by appendHeader: keep-alive when true, close
	 * otherwise.
	 */
	private boolean keepAlived = false;

	private String contentType;

	private String cseq;

	/**
	 * Not read by appendHeader, which takes Content-Length from the body's readable bytes.
	 */
	private int contentLength;

	public BusinessResponse() {
	}

	public BusinessResponse(int responseCode) {
		this.responseCode = responseCode;
	}

	public ByteBuf getContent() {
		return content;
	}

	public void setContent(ByteBuf content) {
		this.content = content;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	/**
	 * Replaces the map itself; appendHeader later writes into whichever map is set, so it needs a
	 * non-null map.
	 */
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public void setKeepAlived(boolean isKeepAlived) {
		this.keepAlived = isKeepAlived;
	}

	public boolean isKeepAlived() {
		return this.keepAlived;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public String getCseq() {
		return cseq;
	}

	public void setCseq(String cseq) {
		this.cseq = cseq;
	}

	/**
	 * Call after the body, content type, cseq and keep-alive flag are set. Content-Type and CSeq
	 * are added only when not blank, and the other three keys are always put; calling it again
	 * just rewrites the same keys.
	 */
	public void appendHeader() {
		if (!StringUtil.stringIsBlank(this.contentType))
			this.headers.put("Content-Type", this.contentType);
		if (!StringUtil.stringIsBlank(this.cseq))
			this.headers.put("CSeq", this.cseq);
		this.headers.put("Connection", this.keepAlived ? "keep-alive" : "close");
		// Example: a buffer with 512 readable bytes gives "512"; a null or empty body gives "0".
		this.headers.put("Content-Length",
				this.content != null && this.content.readableBytes() > 0 ? this.content.readableBytes() + "" : "0");
		this.headers.put("Access-Control-Allow-Origin", "*");
	}
}
