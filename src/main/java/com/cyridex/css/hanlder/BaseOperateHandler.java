/*
 * Base for the pipeline stages that each run one operation on a BusinessFlow. channelRead0 calls
 * the subclass's businessOperator, then forwards the same flow to the next inbound handler. If
 * anything throws, the flow is not forwarded, a 500 is sent and the channel closes once the write
 * completes.
 */
package com.cyridex.css.hanlder;

import com.cyridex.css.flow.BusinessFlow;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

import org.apache.log4j.Logger;

public abstract class BaseOperateHandler extends SimpleChannelInboundHandler<BusinessFlow>
{
	private static Logger logger = Logger.getLogger(BaseOperateHandler.class);

	@Override
	public void channelRead0(ChannelHandlerContext ctx, BusinessFlow msg)
	{
		try
		{
			businessOperator(msg);
			ctx.fireChannelRead(msg);
		} catch (Exception e)
		{
			logger.error(this.getClass().getName() + "error", e);
			ChannelFuture future = ctx.channel().writeAndFlush(new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.INTERNAL_SERVER_ERROR));
			future.addListener(ChannelFutureListener.CLOSE);
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
	{
		logger.info("remote address=" + ctx.channel().remoteAddress());
		logger.error(cause.getMessage(), cause);
		ctx.close();
	}

	/**
	 * channelRead0 ignores the return value and forwards the message it received.
	 */
	public abstract BusinessFlow businessOperator(BusinessFlow msg);
}
