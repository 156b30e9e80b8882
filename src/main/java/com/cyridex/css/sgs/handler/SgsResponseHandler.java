/*
 * Runnable that writes one BusinessResponse to a Netty channel as a full HTTP/1.1 response, run on
 * the request thread pool. The status comes from the response code, the body from its content, and
 * the headers from its map after appendHeader adds its own.
 */
package com.cyridex.css.sgs.handler;

import com.cyridex.css.sgs.pojo.BusinessResponse;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * sgs 处理返回请求
 * 
 *
 */
public class SgsResponseHandler implements Runnable {
	private static Logger logger = Logger.getLogger(SgsResponseHandler.class);
	private BusinessResponse response = null;

	private Channel channel = null;

	public SgsResponseHandler(BusinessResponse response,Channel channel){
			
		this.response=response;
		this.channel = channel;
	}
	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		try {

			int resultCode = response.getResponseCode();
			
			FullHttpResponse httpResponse = null;	
			
			// Without content the response carries an empty body.
			if(response.getContent() == null){			
				httpResponse = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,	
						HttpResponseStatus.valueOf(resultCode));	
		   }	
			else{	
				httpResponse = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,	
						HttpResponseStatus.valueOf(resultCode),response.getContent());		
			}	
			
			// Must run before the copy below so the appended headers are sent.
			response.appendHeader();//追加响应头

			Iterator<String> it=response.getHeaders().keySet().iterator();
			while(it.hasNext()){
				 
				String key=it.next();
				httpResponse.headers().add(key,
						response.getHeaders().get(key));
			}
				
			// If the client already disconnected, the response is dropped without an error.
			if(channel!=null&&channel.isActive()){
				ChannelFuture future =channel.writeAndFlush(httpResponse);
				 if(!response.isKeepAlived()&&future!=null){
					 // Closes the connection once the write completes, which error responses
					 // request by turning keep-alive off.
					 future.addListener(ChannelFutureListener.CLOSE);
				 }
			 }	
		} catch (Exception e) {
			logger.error("BusinessResponse error",e);	
		}
	}	
}
