/*
 * Stand-in for the maker's cloud-storage library (not published): writes size bytes of what the
 * download reads to the client's channel as the HTTP body, held to doRate KB a second, then ends
 * the response. When the object cannot be read or sent, the connection is closed.
 */
package com.cyridex.base.cloud.storage.callback;

import io.netty.channel.Channel;
import io.netty.handler.codec.http.LastHttpContent;

import java.io.IOException;
import java.io.InputStream;

public abstract class SynDownLoadCallBack extends AsynDownloadCallBack {

	private final int doRate;

	public SynDownLoadCallBack(Channel channel, long size, int doRate) {
		super(channel, size);
		this.doRate = doRate;
	}

	@Override
	public void onData(InputStream in) {
		try {
			send(in, doRate);
			channel.writeAndFlush(LastHttpContent.EMPTY_LAST_CONTENT);
		} catch (IOException e) {
			onError(e);
		}
	}

	public void onError(Exception e) {
		channel.close();
	}
}
