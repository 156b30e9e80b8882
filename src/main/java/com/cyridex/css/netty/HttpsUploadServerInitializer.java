/*
 * Sets up each accepted connection's pipeline for an HTTPS upload server: TLS first, then HTTP
 * decoding, chunked writing and encoding, then a chain of processing handlers. Inbound data passes
 * the handlers in the order added, from ReceiveHandler to ResponseHandler, while outbound writes
 * travel back through the encoder, chunked writer and TLS handler.
 */
package com.cyridex.css.netty;

import com.cyridex.css.hanlder.CloudHandler;
import com.cyridex.css.hanlder.DbHandler;
import com.cyridex.css.hanlder.ReceiveHandler;
import com.cyridex.css.hanlder.ResponseHandler;
import com.cyridex.css.hanlder.VideoFaceCutHandler;
import com.cyridex.css.hanlder.VideoHlsSegmentHandler;
import com.cyridex.css.hanlder.VideoTransferHandler;
import com.cyridex.css.sgs.ssl.SSLContextFactory;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpRequestDecoder;
import io.netty.handler.codec.http.HttpResponseEncoder;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.stream.ChunkedWriteHandler;
import io.netty.util.concurrent.DefaultEventExecutorGroup;
import io.netty.util.concurrent.EventExecutorGroup;

import javax.net.ssl.SSLEngine;

public class HttpsUploadServerInitializer extends ChannelInitializer<SocketChannel> {
	/**
	 * Instance field, so one ten-thread group is shared by every channel this initializer sets up.
	 */
	final EventExecutorGroup ioGroup = new DefaultEventExecutorGroup(10);

	@Override
	public void initChannel(SocketChannel ch) {
	    ChannelPipeline pipeline = ch.pipeline();
	    SSLEngine sslEngine = null;
		try {
			sslEngine = SSLContextFactory.getSslContext().createSSLEngine();
		} catch (Exception e) {
			e.printStackTrace();
		}
        if(sslEngine!=null){
            // Server mode makes the engine answer the client's hello during the handshake.
            sslEngine.setUseClientMode(false);
        }
        ch.pipeline().addLast(new SslHandler(sslEngine));
		
		
		pipeline.addLast(new HttpRequestDecoder());
		pipeline.addLast(new ChunkedWriteHandler());
		pipeline.addLast(new HttpResponseEncoder());
		pipeline.addLast(new ReceiveHandler());
		// Handlers bound to ioGroup keep media, storage and database work off the socket's I/O
		// thread.
		pipeline.addLast(ioGroup, new VideoFaceCutHandler()); // 人脸截图
		pipeline.addLast(ioGroup, new VideoTransferHandler()); // 视频转码
		pipeline.addLast(ioGroup, new VideoHlsSegmentHandler()); // hls切片
		pipeline.addLast(ioGroup, new CloudHandler()); // 上传文件到云存储
		pipeline.addLast(ioGroup, new DbHandler()); // 更新数据库
		pipeline.addLast(ioGroup, new ResponseHandler()); // 返回http响应
	}
}
