/*
 * First handler for a connection: it turns an HTTP request and its body chunks into a
 * BusinessFlow. The request is authenticated, then mapped by method and URI to a delete or a
 * system upload, and a flow is created. Body chunks of an upload flow are streamed into a local
 * file. On the last chunk, flows without RP_OPERATOR get an immediate 200 and the channel closes,
 * and the flow is passed down the pipeline. A BusinessException answers with its error code as
 * status; other errors answer 500. Both close the channel and delete local files, except for
 * delete flows.
 */
package com.cyridex.css.hanlder;

import com.cyridex.css.MainServer;
import com.cyridex.css.exception.BusinessException;
import com.cyridex.css.filter.DigestAuthFilter;
import com.cyridex.css.flow.BusinessFlow;
import com.cyridex.css.flow.BusinessFlowFactory;
import com.cyridex.css.flow.BusinessType;
import com.cyridex.css.flow.FileDelFlow;
import com.cyridex.css.flow.SysFileUploadFlow;

import io.netty.buffer.ByteBufInputStream;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.HttpContent;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.LastHttpContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public class ReceiveHandler extends SimpleChannelInboundHandler<Object>
{
	private static Logger logger = Logger.getLogger(ReceiveHandler.class);

	/**
	 * True until the output file is opened. It is never reset, so an instance writes one upload.
	 */
	private boolean firstChunk = true;
	/**
	 * Set by a LastHttpContent; tells streamUpload to close the file and dealChunkContent to pass
	 * the flow on.
	 */
	private boolean lastChunk = false;
	private FileOutputStream os = null;
	/**
	 * Kept from channelRead0 so dealChunkContent can write the 200 reply.
	 */
	private ChannelHandlerContext ctx = null;
	private BusinessFlow businessFlow;
	/**
	 * Set once the digest filter returns; dealException runs only for authenticated requests.
	 */
	private boolean isAuthSuccess = false;

	/**
	 * 将连接信息放到全局map中保存
	 */
	@Override
	public void channelRegistered(ChannelHandlerContext ctx) throws Exception
	{
		MainServer.payload.put(ctx.channel().remoteAddress().hashCode(), "");
		super.channelRegistered(ctx);
	}

	/**
	 * 将连接信息从全局map中remove
	 */
	@Override
	public void channelUnregistered(ChannelHandlerContext ctx) throws Exception
	{
		// Integer.valueOf boxes the key the same way the autoboxed put did.
		MainServer.payload.remove(Integer.valueOf(ctx.channel().remoteAddress().hashCode()));
		// An upload that ended early, by a disconnect or an error, leaves its file open.
		if (os != null)
			os.close();
		super.channelUnregistered(ctx);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception
	{
		logger.error("netty exception", cause);
		if (businessFlow != null)
		{
			businessFlow.deleteLocalFiles();
			if (isAuthSuccess)
			{
				businessFlow.dealException();
			}
		}
		super.exceptionCaught(ctx, cause);

	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, Object msg)
	{
		this.ctx = ctx;
		try
		{
			if (msg instanceof HttpRequest)
			{
				dealRequest((HttpRequest) msg);
			}
			else if (msg instanceof HttpContent)
			{
				dealChunkContent((HttpContent) msg);
			}
		} catch (BusinessException e)
		{
			// The error code must be a numeric string. The "500" thrown by streamUpload, for
			// example, gives 500 Internal Server Error.
			HttpResponseStatus status = HttpResponseStatus.valueOf(Integer.parseInt(e.getErrorCode()));
			ChannelFuture future = ctx.channel().writeAndFlush(new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status));
			future.addListener(ChannelFutureListener.CLOSE);
			if (businessFlow != null && !(businessFlow instanceof FileDelFlow))
			{
				businessFlow.deleteLocalFiles();
				if (isAuthSuccess)
				{
					businessFlow.dealException();
				}
			}
		}
		catch(Exception exception){
			logger.error("error",exception);
			ChannelFuture future = ctx.channel().writeAndFlush(new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.INTERNAL_SERVER_ERROR));
			future.addListener(ChannelFutureListener.CLOSE);
			// Unlike the BusinessException path, this one does not call dealException.
			if (businessFlow != null  && !(businessFlow instanceof FileDelFlow))
			{
				businessFlow.deleteLocalFiles();
			}
		}
	}

	/**
	 * 根据请求方法和url选择业务
	 *
	 * @param request
	 * @throws BusinessException 
	 */
	public void dealRequest(HttpRequest request) throws BusinessException
	{
		DigestAuthFilter.getInstance().filter(request);
		// Reached only if the filter did not throw, so a rejected request leaves isAuthSuccess
		// false.
		isAuthSuccess = true;
		String uri = request.getUri();
		// "/sysupload/a/b" splits into "", "sysupload", "a", "b"; the leading slash gives an empty
		// first element.
		String[] urls = uri.split("/");

		BusinessType businessType = null;
		if (request.getMethod() == HttpMethod.DELETE)
		{
			businessType = BusinessType.SYS_DEL;
		}
		else if (request.getMethod() == HttpMethod.POST)
		{
			// "/sysupload/x" is accepted; "/upload/x" is rejected with NOT_SUPPORT.
			if (!uri.startsWith("/sysupload"))
			{
				throw new BusinessException(BusinessException.NOT_SUPPORT);
			}
			businessType = BusinessType.SYS_UPLOAD;
		}
		else
		{
			throw new BusinessException(BusinessException.NOT_SUPPORT);
		}
		businessFlow = BusinessFlowFactory.createBusinessFlow(businessType, urls, uri);
	}

	/**
	 * 处理文件流
	 *
	 * @param content
	 */

	private void dealChunkContent(HttpContent content) throws BusinessException
	{
		// A last chunk can still carry data, which is written before the flow is finished.
		if (content instanceof LastHttpContent)
			lastChunk = true;
		// 做文件流的保存
		if (businessFlow instanceof SysFileUploadFlow)
		{
			ByteBufInputStream bi = new ByteBufInputStream(content.content());
			streamUpload(bi);
		}
		// 最后一块数据块
		if (lastChunk)
		{
			// Flows with RP_OPERATOR are answered later by ResponseHandler. Others get their 200
			// here, before the later stages run.
			if (!businessFlow.hasOperator(BusinessFlow.FlowOperator.RP_OPERATOR))
			{
				ChannelFuture future = ctx.writeAndFlush(new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK));
				future.addListener(ChannelFutureListener.CLOSE);
			}
			ctx.fireChannelRead(businessFlow);
		}

	}

	private void streamUpload(ByteBufInputStream bi) throws BusinessException
	{
		if (bi == null)
			return;
		try
		{
			if (firstChunk)
			{
				File baseDir = new File(businessFlow.getLocalFilePath() + File.separator);
				File file = new File(businessFlow.getLocalFilePath() + File.separator + businessFlow.getFileName());
				if (file.getParent() == null)
				{
					return;
				}
				// Rejects names that resolve outside the local path, such as "../x".
				if (!isInsideDir(baseDir, file))
				{
					throw new IOException("upload file name outside of local path: " + businessFlow.getFileName());
				}
				File parent = new File(file.getParent());
				if (!parent.exists())
				{
					parent.mkdirs();
				}

				// An existing file is deleted and recreated by the FileOutputStream below, so the
				// upload starts from an empty file.
				if (file.exists())
				{
					file.delete();
				}
				else
				{
					file.createNewFile();
				}
				os = new FileOutputStream(file);
				firstChunk = false;
			}

			int bufSize = 0;
			byte[] buf = new byte[1024];
			// Copies the chunk in 1024-byte blocks and adds each count to fileLength, which ends
			// as the total across all chunks.
			while ((bufSize = bi.read(buf, 0, buf.length)) != -1)
			{
				businessFlow.setFileLength(businessFlow.getFileLength() + bufSize);
				os.write(buf, 0, bufSize);
			}
			if (bi != null)
			{
				bi.close();
			}
			// The file stays open between chunks and is closed only after the last one.
			if (lastChunk && os != null)
			{
				os.close();
			}
		} catch (Exception e)
		{
			// The upload is answered 500 and its flow is not fired.
			logger.error("save upload file error", e);
			throw new BusinessException("500", e);
		}
	}

	private static boolean isInsideDir(File baseDir, File file) throws IOException
	{
		// Canonical paths resolve ".." and symbolic links. The appended separator stops base
		// /data/up from matching /data/upload/x.
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
		{
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

}
