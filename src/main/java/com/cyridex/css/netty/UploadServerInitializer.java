/*
 * Builds each connection's pipeline: HTTP decoding, chunked writing and response encoding sit in
 * front, ReceiveHandler runs on the channel's event loop, and the remaining handlers run on one
 * shared ten-thread executor group. Inbound requests pass through the handlers in the order they
 * are added, and outbound writes travel back toward the head through the encoder and then the
 * chunked write handler.
 */
package com.cyridex.css.netty;

import com.cyridex.css.hanlder.CloudHandler;
import com.cyridex.css.hanlder.DbHandler;
import com.cyridex.css.hanlder.ReceiveHandler;
import com.cyridex.css.hanlder.ResponseHandler;
import com.cyridex.css.hanlder.VideoFaceCutHandler;
import com.cyridex.css.hanlder.VideoHlsSegmentHandler;
import com.cyridex.css.hanlder.VideoTransferHandler;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpRequestDecoder;
import io.netty.handler.codec.http.HttpResponseEncoder;
import io.netty.handler.stream.ChunkedWriteHandler;
import io.netty.util.concurrent.DefaultEventExecutorGroup;
import io.netty.util.concurrent.EventExecutorGroup;

/**
 * @功能说明: netty 初始化handler
 */
public class UploadServerInitializer extends ChannelInitializer<SocketChannel> {

    //使用DefaultEventExecutorGroup 在不阻塞netty的worker线程组的情况下，处理核心的业务逻辑，这里设置10个上下文线程
    final EventExecutorGroup ioGroup = new DefaultEventExecutorGroup(10);

    @Override
    public void initChannel(SocketChannel ch) {
        ChannelPipeline pipeline = ch.pipeline();

        pipeline.addLast(new HttpRequestDecoder());
        pipeline.addLast(new ChunkedWriteHandler());
        pipeline.addLast(new HttpResponseEncoder());
        pipeline.addLast(new ReceiveHandler());
        // From here on, handlers run on ioGroup, so slow media and storage work does not hold the
        // worker thread; Netty keeps one channel's handlers on a single executor of the group, so
        // a connection's events stay in order.
        pipeline.addLast(ioGroup, new VideoFaceCutHandler());
        pipeline.addLast(ioGroup, new VideoTransferHandler());
        pipeline.addLast(ioGroup, new VideoHlsSegmentHandler());
        pipeline.addLast(ioGroup, new CloudHandler());
        pipeline.addLast(ioGroup, new DbHandler());
        pipeline.addLast(ioGroup, new ResponseHandler());
    }
}
