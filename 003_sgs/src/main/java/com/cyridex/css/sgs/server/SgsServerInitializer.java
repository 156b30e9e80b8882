package com.cyridex.css.sgs.server;

import com.cyridex.base.cloud.storage.util.PropertyUtil;
import com.cyridex.css.sgs.handler.SgsRequestHandler;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpRequestDecoder;
import io.netty.handler.codec.http.HttpResponseEncoder;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.stream.ChunkedWriteHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

/**
 * Builds the HTTP pipeline for each accepted channel and puts TLS first when tls.enable is 1.
 */
public class SgsServerInitializer extends ChannelInitializer<SocketChannel> {

	private SSLContext sslcontext = null;

	/**
	 * Loads the key pair once from properties/sgs.p12 using tls.pwd. It is synchronized because
	 * worker threads initialise channels concurrently. On failure it returns null and caches
	 * nothing, so the next channel tries again.
	 */
	private synchronized SSLContext getSslcontext() {
		if (sslcontext != null) {
			return sslcontext;
		}

		FileInputStream is = null;
		try {
			// 密钥管理器
			sslcontext = SSLContext.getInstance("TLS");
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");

			// 密钥库KeyStore
			KeyStore ks = KeyStore.getInstance("PKCS12");

			String keyStorePath = "properties/sgs.p12";

			String password = PropertyUtil.getProperty("tls.pwd");
			is = new FileInputStream(keyStorePath);
			ks.load(is, password.toCharArray());

			kmf.init(ks, password.toCharArray());
			// Null trust managers and random source take the platform defaults.
			sslcontext.init(kmf.getKeyManagers(), null, null);
			return sslcontext;
		} catch (Exception e) {
			sslcontext = null;
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sslcontext;
	}

	@Override
	public void initChannel(SocketChannel ch) {
		ChannelPipeline p = ch.pipeline();

		if (PropertyUtil.getPropertyAsInt("tls.enable") == 1) {
			SSLContext sslContext = getSslcontext();

			// With no context the channel gets no handlers at all, so nothing is served in
			// plaintext when TLS is on.
			if (null == sslContext) {
				return;
			}

			SSLEngine sslEngine = sslContext.createSSLEngine();
			sslEngine.setUseClientMode(false);
			sslEngine.setNeedClientAuth(false); // 不需要验证客户端
			p.addLast("ssl", new SslHandler(sslEngine));

		}

		p.addLast(new HttpRequestDecoder());
		// Merges each request into one full message. Bodies over 1048576 bytes (1 MiB) are not
		// passed on.
		p.addLast("aggregator", new HttpObjectAggregator(1048576));
		p.addLast(new HttpResponseEncoder());
		p.addLast(new ChunkedWriteHandler());
		p.addLast("business", new SgsRequestHandler());
	}
}
