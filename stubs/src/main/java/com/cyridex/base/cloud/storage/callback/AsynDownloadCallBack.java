/*
 * Stand-in for the maker's cloud-storage library (not published): takes an object that is read
 * for a download and writes it to the client's channel as the HTTP body. Its caller writes the
 * last content.
 */
package com.cyridex.base.cloud.storage.callback;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.handler.codec.http.DefaultHttpContent;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class AsynDownloadCallBack {

	protected final Channel channel;

	protected final long size;

	public AsynDownloadCallBack(Channel channel, long size) {
		this.channel = channel;
		this.size = size;
	}

	public void onData(InputStream in) throws IOException {
		send(in, 0);
	}

	/**
	 * Writes size bytes of in to the channel, at most kbPerSecond KB a second when that is above 0.
	 */
	protected void send(InputStream in, int kbPerSecond) throws IOException {
		byte[] buf = new byte[8192];
		long start = System.nanoTime();
		long sent = 0;
		while (sent < size) {
			int n = in.read(buf, 0, (int) Math.min(buf.length, size - sent));
			if (n < 0) {
				throw new EOFException("object ended after " + sent + " of " + size + " bytes");
			}
			ChannelFuture future = channel.writeAndFlush(new DefaultHttpContent(Unpooled.copiedBuffer(buf, 0, n)));
			if (!future.awaitUninterruptibly().isSuccess()) {
				throw new IOException("write to client failed", future.cause());
			}
			sent += n;
			if (kbPerSecond > 0) {
				long wait = start + sent * 1000000000L / (kbPerSecond * 1024L) - System.nanoTime();
				if (wait > 0) {
					try {
						Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						throw new IOException("download interrupted", e);
					}
				}
			}
		}
	}
}
