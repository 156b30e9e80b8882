/*
 * Builds the pipeline for each accepted HTTPS connection. TLS comes first, then HTTP decoding,
 * aggregation into full requests, response encoding and chunked writes, ending in the business
 * handler.
 */
package com.cyridex.css.sgs.server;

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

import javax.net.ssl.SSLEngine;

public class HttpsSgsServerInitializer extends ChannelInitializer<SocketChannel>
{
	
	public HttpsSgsServerInitializer()
	{

	}

	@Override
	public void initChannel(SocketChannel ch)
	{
		ChannelPipeline p = ch.pipeline();

		// If creating the engine throws, the stack trace is printed and the engine stays null;
		// server mode is set only on a created engine.
		SSLEngine sslEngine = null;
		try {
			sslEngine = SSLContextFactory.getSslContext().createSSLEngine();
		} catch (Exception e) {
			e.printStackTrace();
		}
		 if(null!=sslEngine){
		     sslEngine.setUseClientMode(false);
		 }
		// Added on every channel, unlike SgsServerInitializer, which checks tls.enable first.
		ch.pipeline().addLast(new SslHandler(sslEngine));

		p.addLast(new HttpRequestDecoder());
		p.addLast("aggregator", new HttpObjectAggregator(1048576));
		p.addLast(new HttpResponseEncoder());
		p.addLast(new ChunkedWriteHandler());
		p.addLast("business", new SgsRequestHandler());
	}
}
