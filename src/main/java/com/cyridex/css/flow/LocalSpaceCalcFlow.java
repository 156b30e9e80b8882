/*
 * Reports the disk space of the configured local storage root as a JSON HTTP response. The
 * constructor enables the cloud and response stages. cloudOprator rejects any storage type other
 * than LOCAL, then reads the root directory's free and total bytes into fields. responseOperator
 * later serializes those fields, so if it runs before cloudOprator, all three values are zero.
 */
package com.cyridex.css.flow;

import com.amazonaws.util.json.JSONException;
import com.amazonaws.util.json.JSONObject;
import com.cyridex.base.cloud.storage.pojo.CloudType;
import com.cyridex.base.cloud.storage.util.PropertyUtil;
import com.cyridex.css.exception.BusinessException;
import com.cyridex.css.sgs.pojo.BusinessResponse;
import com.cyridex.css.util.CloudUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.http.HttpResponseStatus;

import java.io.File;

import org.apache.log4j.Logger;

public class LocalSpaceCalcFlow extends BusinessFlow{

    private static Logger logger = Logger.getLogger(LocalSpaceCalcFlow.class);
	private long freeSpace;
	private long totalSpace;
	private long usedSpace;
	
	public LocalSpaceCalcFlow(){
		enableOperator(FlowOperator.CLOUD);
		enableOperator(FlowOperator.RP_OPERATOR);
	}
	
	@Override
	public void cloudOprator() {
		 CloudType type = CloudUtil.getCloudType();
		 if(type != CloudType.LOCAL) {
			 logger.error("CloudType error ,just support type :[LOCAL]");
			 throw new BusinessException(BusinessException.NOT_SUPPORT);
		 }
		 String property = PropertyUtil.getProperty("local.root.path");
		 File file = new File(property);
		 // A missing or non-directory root path fails with the same NOT_SUPPORT code as a wrong
		 // storage type.
		 if(file.exists() && file.isDirectory()) {
			 freeSpace = file.getFreeSpace();
			 totalSpace = file.getTotalSpace();
			 // Used space is derived rather than queried, e.g. total 1000 and free 300 give used
			 // 700 bytes.
			 usedSpace = totalSpace - freeSpace;
			 logger.info("calc space : used : "+usedSpace+",free : "+freeSpace+",total : "+totalSpace);
		 } else {
			 logger.error("get local path : "+property+"error");
			 throw new BusinessException(BusinessException.NOT_SUPPORT);
		 }
	}

	@Override
	public BusinessResponse responseOperator() {
		// Keeps a response already set on the flow; otherwise starts a 200 OK one.
		if(response == null){
			response = new BusinessResponse(HttpResponseStatus.OK.code());
		}
		JSONObject object = new JSONObject();
		try {
			object.put("freeSpace", freeSpace);
			object.put("totalSpace", totalSpace);
			object.put("usedSpace", usedSpace);
		} catch (JSONException e1) {
		}
		ByteBuf buf = Unpooled.buffer();
		buf.writeBytes(object.toString().getBytes());
		response.setContent(buf);
		response.setContentType("application/json;charset=utf-8");
		// The length is the buffer's readable byte count, which is the number of encoded JSON
		// bytes just written.
		response.setContentLength(buf.readableBytes());
		return response;
	}

	@Override
	public void dealException() {
		
	}

}
