/*
 * Answers every request with the bytes of properties/crossdomain.xml, read relative to the working
 * directory, whatever file name was requested. Like the download flow, it runs the cloud step and
 * then the response step. Here the cloud step reads the local file into the response instead of
 * asking cloud storage, and any read error answers 404.
 */
package com.cyridex.css.sgs.business.flow;

import com.cyridex.css.sgs.exception.BusinessException;
import com.cyridex.css.sgs.pojo.FlowOperator;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public class DownloadLocalFileBusinessFlow extends BusinessFlow {
	private static Logger logger = Logger.getLogger(DownloadLocalFileBusinessFlow.class);
	public DownloadLocalFileBusinessFlow(){
		enableOperator(FlowOperator.CLOUD_OPERATOR);
		enableOperator(FlowOperator.RESPONSE_OPERATOR);
	}
	@Override
public void cloudOperator() throws BusinessException{
	ByteArrayOutputStream arrayStream = null;
	FileInputStream fileInputStream=null;
	byte[] bytes = null;
	try {
		arrayStream = new ByteArrayOutputStream();
		fileInputStream=new FileInputStream("properties/crossdomain.xml");
		// The buffer is sized by available() and filled by a single read, whose byte count is
		// logged.
		bytes=new byte[fileInputStream.available()];
		int length=fileInputStream.read(bytes);
		logger.info("local file length="+length);
		}catch(Exception e){
			throw new BusinessException(404,"local file read error");
		} finally {
			try {
				if (arrayStream != null) {
					arrayStream.close();
				}
				if(fileInputStream!=null){
					fileInputStream.close();
				}
			} catch (IOException e) {
		}
	}
		
		ByteBuf buffer = Unpooled.copiedBuffer(bytes);
		response.setContent(buffer);
		response.setContentType(contentType);
		response.setKeepAlived(false);
		logger.info("download local file "+" success, name=crossdomain.xml");
		// This later call wins, so the body is always sent as text/xml, whatever content type was
		// set before.
		response.setContentType("text/xml");
	}
}
