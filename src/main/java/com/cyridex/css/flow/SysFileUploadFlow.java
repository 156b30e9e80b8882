/*
 * Uploads a file already saved under the request's local directory to the public bucket, then
 * deletes that directory and answers with JSON naming the stored object. cloudOprator leaves
 * response null on success and sets 500 on any failure. dbOperator, run after it, treats null as
 * success and builds the 200 body. The video hooks are empty.
 */
package com.cyridex.css.flow;

import com.amazonaws.util.json.JSONException;
import com.amazonaws.util.json.JSONObject;
import com.cyridex.base.cloud.storage.CloudException;
import com.cyridex.base.cloud.storage.CloudManger;
import com.cyridex.base.cloud.storage.pojo.BucketMode;
import com.cyridex.base.cloud.storage.pojo.CloudType;
import com.cyridex.base.cloud.storage.util.PropertyUtil;
import com.cyridex.css.sgs.pojo.BusinessResponse;
import com.cyridex.css.util.CloudUtil;
import com.cyridex.css.util.CommonUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.entity.ContentType;
import org.apache.log4j.Logger;

public class SysFileUploadFlow extends BusinessFlow {

	private static Logger logger = Logger.getLogger(SysFileUploadFlow.class);

	public SysFileUploadFlow() {
		enableOperator(FlowOperator.CLOUD);
		enableOperator(FlowOperator.DB_OPERATOR);
		enableOperator(FlowOperator.RP_OPERATOR);
	}

	@Override
	public void cutVideoFace() {
	}

	@Override
	public void segmentHlsVideo() {
	}

	@Override
	public void transferVideo() {
	}

	@Override
	public void cloudOprator() {
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(getFullFileName());
			SimpleDateFormat dateFormate = new SimpleDateFormat("yyyyMMdd");
			String dateTime = dateFormate.format(new Date());

			// Outside FASTDFS the object name is "/yyyyMMdd/<uuid>/a.mp4", with a leading
			// "/<cloud.root.dir>" added when that property is non-empty. Under FASTDFS it stays
			// null until the upload.
			if (CloudUtil.getCloudType() != CloudType.FASTDFS) {
				cloudName = "/" + dateTime + "/" + CommonUtil.createUuid() + "/" + fileName;
				if (!PropertyUtil.getProperty("cloud.root.dir").equals("")) {
					cloudName = "/" + PropertyUtil.getProperty("cloud.root.dir") + cloudName;
				}
			}

			try {
				// available() returns an int, so the recorded length cannot exceed
				// Integer.MAX_VALUE. It replaces the byte count summed by ReceiveHandler while
				// receiving.
				fileLength = inputStream.available();
				// The name passed in is replaced by the one upload returns, and that is the name
				// the JSON response reports.
				cloudName = CloudManger.getInstance().upload(cloudName, inputStream, fileLength, BucketMode.PUBLIC, true,
						suffix, false, true);
			} catch (CloudException e) {
				logger.error("upload videoshare to cloud error source finame" + fileName + "cloudfilename=" + cloudName, e);
				response = new BusinessResponse(BusinessResponse.HTTP_RESPONSE_SERVER_ERROR);
				return;
			}
			logger.info("upload sysfile to cloud success source finame" + fileName + "cloudfilename=" + cloudName);
			isUpload = true;

		} catch (Exception e) {
			logger.error("error" + e.getMessage(), e);
			response = new BusinessResponse(BusinessResponse.HTTP_RESPONSE_SERVER_ERROR);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void dbOperator() {
		// Local files are removed whatever the upload outcome, before the response is built.
		deleteLocalFiles();
		if (response == null) {
			response = new BusinessResponse(BusinessResponse.HTTP_RESPONSE_OK);
			JSONObject object = new JSONObject();
			try {
				object.put("filePath", cloudName);
			} catch (JSONException e) {

			}
			ByteBuf buf = Unpooled.buffer();
			// getBytes() uses the platform default charset.
			buf.writeBytes(object.toString().getBytes());
			response.setContent(buf);
			response.setContentType(ContentType.APPLICATION_JSON.toString());
			// The content length is the buffer's byte count, not the string length.
			response.setContentLength(buf.readableBytes());
		}
	}

	@Override
	public BusinessResponse responseOperator() {
		return response;
	}

	@Override
	public void dealException() {
	}

}
