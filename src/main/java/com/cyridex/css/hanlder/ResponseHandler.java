/*
 * Final stage: for flows with RP_OPERATOR it turns the flow's BusinessResponse into an HTTP reply;
 * ReceiveHandler already answered the others.
 */
package com.cyridex.css.hanlder;

import com.cyridex.css.flow.BusinessFlow;
import com.cyridex.css.sgs.pojo.BusinessResponse;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

import org.apache.log4j.Logger;

public class ResponseHandler extends SimpleChannelInboundHandler<BusinessFlow>
{
	private static Logger logger = Logger.getLogger(ResponseHandler.class);

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, BusinessFlow msg) throws Exception
	{
		if (!msg.hasOperator(BusinessFlow.FlowOperator.RP_OPERATOR))
		{
			return;
		}
		BusinessResponse response = msg.responseOperator();
		// A null response writes nothing.
		if (response != null)
		{
			int resultCode = response.getResponseCode();
			FullHttpResponse httpResponse = null;
			if (response.getContent() != null)
			{
				httpResponse = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(resultCode), response.getContent());
				httpResponse.headers().add("Content-Type", response.getContentType());
				// Content-Length is added only when nonzero.
				if (response.getContentLength() != 0)
				{
					httpResponse.headers().add("Content-Length", response.getContentLength());
				}
			}
			else
			{
				httpResponse = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(resultCode));
			}
			ChannelFuture future = ctx.writeAndFlush(httpResponse);
			// Closes after the write unless the response asks for keep-alive.
			if (!response.isKeepAlived())
			{
				future.addListener(ChannelFutureListener.CLOSE);
			}
		}
	}

}
