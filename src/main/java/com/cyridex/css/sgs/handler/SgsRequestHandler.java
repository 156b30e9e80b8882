/*
 * Netty inbound handler that turns each full HTTP request into a BusinessFlow and hands it to
 * HswxSgsServer.requestThreadPool, so the I/O thread does no download work. Requests from
 * blacklisted IPs, unsupported paths or any failure while building the flow are answered with an
 * error status through SgsResponseHandler on the same pool, with keep-alive off. It also tracks
 * open connections in HswxSgsServer.payload.
 */
package com.cyridex.css.sgs.handler;

import com.cyridex.base.cloud.storage.pojo.BucketMode;
import com.cyridex.css.sgs.HswxSgsServer;
import com.cyridex.css.sgs.business.flow.BusinessFlow;
import com.cyridex.css.sgs.business.flow.BusinessFlowFactory;
import com.cyridex.css.sgs.exception.BusinessException;
import com.cyridex.css.sgs.metric.MetricCollecter;
import com.cyridex.css.sgs.pojo.BusinessResponse;
import com.cyridex.css.sgs.task.BlackIpTask;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpRequest;

import org.apache.log4j.Logger;

/**
 * sgs请求处理类
 * 
 *
 */
public class SgsRequestHandler  extends SimpleChannelInboundHandler<Object> {
	private static Logger logger=Logger.getLogger(SgsRequestHandler.class);

	
	@Override
	public void channelRead0(ChannelHandlerContext ctx, Object msg) {
		
		// Other message types are ignored without a reply.
		if (msg instanceof FullHttpRequest) {
			FullHttpRequest req = (FullHttpRequest) msg;
			try {
				//判断是否在黑名单中
				String address = ctx.channel().remoteAddress().toString();
				String ip = address.substring(0, address.lastIndexOf(":"));
				if (BlackIpTask.blackIpMap.containsKey(ip)) {
					throw new BusinessException(BusinessResponse.HTTP_RESPONSE_AUTHRATION_FAIL,ip+" is in black list");
				}
	
				parseRequest(req, ctx.channel());

			} catch (Exception e) {
				logger.error("SgsRequestHandler request error "+e.getMessage());
				BusinessResponse response=new BusinessResponse();
				
				// A BusinessException carries its own status code, such as 404 for an unsupported
				// path; anything else becomes a server error.
				if(e instanceof BusinessException){
					response.setResponseCode(((BusinessException)e).getErrorCode());
				}
				else{
					response.setResponseCode(BusinessResponse.HTTP_RESPONSE_SERVER_ERROR);
				}
				
				response.setKeepAlived(false);
				HswxSgsServer.requestThreadPool.execute(new SgsResponseHandler(response,ctx.channel()));
			}
		}
	}
	
	
	/**
	 * 解析请求连接体
	 * 
	 * @param request
	 * @param channel
	 * @throws BusinessException
	 */
	private void parseRequest(HttpRequest request,Channel channel)  throws BusinessException{
		
		if("/".equals(request.getUri())||"/favicon.ico".equals(request.getUri())||request.getUri().contains("..")){//首页我们不处理
			throw new BusinessException(404,"url not support "+ request.getUri());
		}
		// params[0] is the path before any query string, e.g. "/v/a.mp4?t=1" gives "/v/a.mp4"; the
		// full URI is still kept on the flow.
		String[] params = request.getUri().split("\\?");
		BucketMode bucketMode = BucketMode.PUBLIC;
		
		BusinessFlow flow = BusinessFlowFactory.createBusinessFlow(params[0]);
		flow.setUrl(request.getUri());
		
		// null when the client sent no Range header; it is passed on unchanged.
		String range = request.headers().get("Range");
		
		flow.setRangeIndex(range);
		MetricCollecter.addDownNum();		
		flow.setFileName(params[0]);
		flow.setBucketMode(bucketMode);
		flow.setChannel(channel);
		//这里已经到了处理的地方将任务提交到下一个线程池
		HswxSgsServer.requestThreadPool.execute(flow);
	}
	
	
	@Override
	public void channelRegistered(ChannelHandlerContext ctx)throws Exception {
		// Keyed by the hash code of the remote address; unregistering removes the same boxed
		// Integer key.
		HswxSgsServer.payload.put(ctx.channel().remoteAddress().hashCode(), "");
		super.channelRegistered(ctx);
	}
	
	@Override
	public void channelUnregistered(ChannelHandlerContext ctx)throws Exception {
		
		HswxSgsServer.payload.remove(Integer.valueOf(ctx.channel().remoteAddress().hashCode()));
		super.channelUnregistered(ctx);
	}
	
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
			throws Exception {
		logger.debug("SgsRequestHandler error "+cause.getMessage());
		ctx.channel().close();
	}
}
