/*
 * Builds the pipeline for each connection on the main port. It puts TLS in front only when
 * tls.enable is 1, then adds the same HTTP chain as the HTTPS initializer.
 */
package com.cyridex.css.sgs.server;

import com.cyridex.base.cloud.storage.util.PropertyUtil;
import com.cyridex.css.sgs.handler.SgsRequestHandler;
import com.cyridex.css.sgs.ssl.SSLContextFactory;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpRequestDecoder;
import io.netty.handler.codec.http.HttpResponseEncoder;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.stream.ChunkedWriteHandler;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public class SgsServerInitializer extends ChannelInitializer<SocketChannel> {

	@Override
	public void initChannel(SocketChannel ch) {
		ChannelPipeline p = ch.pipeline();

		if (PropertyUtil.getPropertyAsInt("tls.enable") == 1) {
			SSLContext sslContext = SSLContextFactory.getSslContext();

			// With TLS enabled but no context available, it returns before adding any handler, so
			// the channel gets no HTTP handling.
			if (null == sslContext) {
				return;
			}

			SSLEngine sslEngine = sslContext.createSSLEngine();
			sslEngine.setUseClientMode(false);
			sslEngine.setNeedClientAuth(false); // 不需要验证客户端
			p.addLast("ssl", new SslHandler(sslEngine));

		}

		p.addLast(new HttpRequestDecoder());
		// Joins a request's parts into one full request, with at most 1048576 bytes of content,
		// before SgsRequestHandler receives it.
		p.addLast("aggregator", new HttpObjectAggregator(1048576));
		p.addLast(new HttpResponseEncoder());
		p.addLast(new ChunkedWriteHandler());
		p.addLast("business", new SgsRequestHandler());
	}
}
