package com.cyridex.css;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * NettyClientTest's handler: prints the time once the connection is up, then closes it and stops
 * the client's event loops so that the program ends.
 */
class TestHandler extends ChannelInboundHandlerAdapter {

	@Override
	public void channelActive(ChannelHandlerContext ctx) {
		System.out.println(System.currentTimeMillis());
		ctx.close();
		ctx.channel().eventLoop().parent().shutdownGracefully();
	}
}
