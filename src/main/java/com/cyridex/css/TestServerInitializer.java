/*
 * Netty calls initChannel once for each new socket channel. It appends a fresh TestHandler, so
 * every connection gets its own handler instance.
 */
package com.cyridex.css;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.util.concurrent.DefaultEventExecutorGroup;
import io.netty.util.concurrent.EventExecutorGroup;

class TestServerInitializer extends ChannelInitializer<SocketChannel> {
	 
	/**
	 * A group of ten executor threads, created once per initializer instance rather than per
	 * channel.
	 */
	final EventExecutorGroup ioGroup = new DefaultEventExecutorGroup(10);
	
    @Override
    public void initChannel(SocketChannel ch) {
        ChannelPipeline pipeline = ch.pipeline();

        pipeline.addLast(new TestHandler());
    }
}
