/*
 * Serves one file download as a chain of steps, each run on a thread pool from HswxSgsServer.
 * Subclasses enable the steps in order, and process() runs the first one, removes it, then hands
 * the same object to the pool of the next step, or runs the response step inline. The cloud step
 * looks up the file size and answers a small whole-file read from memory. It streams larger or
 * ranged reads straight to the Netty channel with their own headers. Fields are filled by the
 * setters before the first run and then read and changed by each step, so one instance carries one
 * request.
 */
package com.cyridex.css.sgs.business.flow;

import com.google.gson.Gson;
import com.cyridex.base.cloud.storage.CloudException;
import com.cyridex.base.cloud.storage.CloudManger;
import com.cyridex.base.cloud.storage.callback.AsynDownloadCallBack;
import com.cyridex.base.cloud.storage.callback.CephSynDownLoadCallBack;
import com.cyridex.base.cloud.storage.callback.EfsSynDownLoadCallBack;
import com.cyridex.base.cloud.storage.callback.LocalSynDownLoadCallBack;
import com.cyridex.base.cloud.storage.pojo.BucketMode;
import com.cyridex.base.cloud.storage.pojo.CloudType;
import com.cyridex.base.cloud.storage.util.PropertyUtil;
import com.cyridex.base.cloud.storage.util.StringUtil;
import com.cyridex.css.sgs.HswxSgsServer;
import com.cyridex.css.sgs.cache.MediaCache;
import com.cyridex.css.sgs.cache.RedisClient;
import com.cyridex.css.sgs.exception.BusinessException;
import com.cyridex.css.sgs.handler.SgsResponseHandler;
import com.cyridex.css.sgs.metric.MetricCollecter;
import com.cyridex.css.sgs.pojo.BusinessResponse;
import com.cyridex.css.sgs.pojo.FlowOperator;
import com.cyridex.css.sgs.pojo.SlaveDevDownRecord;
import com.cyridex.css.sgs.task.BigFileDownloadTask;
import com.cyridex.css.sgs.task.BlackIpTask;
import com.cyridex.css.sgs.util.DateUtil;
import com.cyridex.css.util.HttpUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.handler.codec.http.DefaultHttpResponse;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.LastHttpContent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;

public abstract  class BusinessFlow implements Runnable {
	private static Logger logger = Logger.getLogger(BusinessFlow.class);
    /**
     * When the stored refusal count for a device and file has reached this value, that device's
     * next request is authorized and served instead of refused.
     */
    private static final int SLAVE_DOWN_TIMES=5;
	String fileName = null;

	BucketMode bucketMode = null;

	/**
	 * Stays -1 until cloudOperator runs, and any value <= 0 makes cloudOperator ask cloud storage
	 * for the size.
	 */
	long fileSize = -1;

	BusinessResponse response = new BusinessResponse();

	Channel channel = null;

	String contentType = null;

	/**
	 * Range state set by setRangeIndex. rangeIndex is the first byte, negative for a suffix range
	 * until cloudOperator resolves it. rangeEnd is the last byte, or -1 while open. rangeSize is
	 * the byte count, or 0 while not yet known.
	 */
	boolean isRange = false;

	long rangeIndex = 0;

	long rangeEnd = -1;

	long rangeSize = 0;

	String range = null;

	String url = null;

	/**
	 * Rate handed to the streaming callbacks; any value <= 0 means it is taken from
	 * limit_down_speed when streaming starts.
	 */
	int doRate = -1;
	
	/**
	 * groupId, deviceId and src come from the query string, and all three must be non-blank for
	 * the p2p permission check in downloadByCallback.
	 */
	String groupId=null;
	
	String deviceId=null;
	
	String src=null;
	public String getUrl() {
		return url;
	}

	/**
	 * Only the text after the first '?' is parsed. Pairs are split on '&' and '=', and pairs
	 * without a value are skipped. Values are not URL-decoded, and a repeated key keeps its last
	 * value. Example: "/a.mp4?doRate=300&src=x&foo" parses doRate from "300", sets src to "x" and
	 * ignores "foo".
	 */
	public void setUrl(String url) {
		this.url = url;

		String[] params = url.split("\\?");
		if (params.length > 1) {
			String temp = params[1];
			String[] arr = temp.split("&");
			for (int i = 0; i < arr.length; i++) {
				String[] tempPra = arr[i].split("=");
				if (tempPra.length > 1
						&& "doRate".equals(tempPra[0])) {
					doRate =StringUtil.praseInt(tempPra[1]);
				}else if (tempPra.length > 1
						&& "groupId".equals(tempPra[0])) {
					groupId =tempPra[1];
				}else if (tempPra.length > 1
						&& "deviceId".equals(tempPra[0])) {
					deviceId =tempPra[1];
				}else if (tempPra.length > 1
						&& "src".equals(tempPra[0])) {
					src =tempPra[1];
				}
			}
		}

	}

	public int getDoRate() {
		return doRate;
	}

	public void setDoRate(int doRate) {
		this.doRate = doRate;
	}

	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public BusinessResponse getResponse() {
		return response;
	}

	public void setResponse(BusinessResponse response) {
		this.response = response;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public BucketMode getBucketMode() {
		return bucketMode;
	}

	public void setBucketMode(BucketMode bucketMode) {
		this.bucketMode = bucketMode;
	}

	public long getRangeIndex() {
		return rangeIndex;
	}

	/**
	 * Example: "bytes=100-199" gives start 100, end 199, size 100. "bytes=100-" leaves the end at
	 * -1 and the size at 0, and so does an end below the start. "bytes=-500", the last 500 bytes,
	 * gives start -500, resolved against the size in cloudOperator. A header without the "bytes="
	 * prefix leaves isRange false.
	 */
	public void setRangeIndex(String range) {
		if(StringUtil.stringIsBlank(range)){
			return;
		}
		int index = range.indexOf("bytes=");
		int end = range.indexOf("-");
		// The raw header is kept for the 416 message even when it is not a bytes range.
		this.range = range;
		if (index == 0) {
			// A '-' directly after "bytes=" marks a suffix range, and its length is stored
			// negated.
			if (end == "bytes=".length()) {
				rangeIndex = -Long.parseLong(range.substring(end + 1));
				isRange = true;
				return;
			}
			rangeIndex = Long
					.parseLong(range.substring("bytes=".length(), end));
			isRange = true;
			// True only when at least one character follows the '-'. Malformed numbers, such as a
			// list like "bytes=0-1,5-9", throw NumberFormatException from parseLong.
			if (end <= range.length() - 2) {
				rangeEnd = Long.parseLong(range.substring(end + 1));
				// When end < start, the range runs to the end of the file.
				if (rangeEnd >= rangeIndex) {
					rangeSize = rangeEnd - rangeIndex + 1;

				} else {
					rangeEnd = -1;
				}
			}

		}
	}

	/**
	 * Steps still to run, in the order they were enabled; enableOperator keeps each step at most
	 * once.
	 */
	private List<FlowOperator> operatorSet = new ArrayList<FlowOperator>();

	public void enableOperator(FlowOperator operator) {
		if (!operatorSet.contains(operator)) {
			operatorSet.add(operator);
		}
	}

	public void disableOperator(FlowOperator operator) {
		operatorSet.remove(operator);
	}

	@Override
	public void run() {
		try {
			process();
		} catch (Exception e) {
			logger.error("BusinessFlow process error:", e);
			disableOperator(FlowOperator.CLOUD_OPERATOR);
			disableOperator(FlowOperator.DB_OPERATOR);
			disableOperator(FlowOperator.PREPARE_REQUEST);
			disableOperator(FlowOperator.RESPONSE_OPERATOR);
			if(e instanceof BusinessException){
				response.setResponseCode(((BusinessException)e).getErrorCode());
			}else{
				response.setResponseCode(BusinessResponse.HTTP_RESPONSE_SERVER_ERROR);
			}
			response.setKeepAlived(false);
			responseOperator();
		}

	}

	public void process() throws BusinessException {
		// Takes the first remaining step. With none enabled this throws NoSuchElementException,
		// which run turns into a server error.
		FlowOperator operator = operatorSet.iterator().next();
		switch (operator) {
		case PREPARE_REQUEST:
			prepareOperator();
			disableOperator(FlowOperator.PREPARE_REQUEST);
			break;
		case CLOUD_OPERATOR:
			cloudOperator();
			disableOperator(FlowOperator.CLOUD_OPERATOR);
			break;
		case DB_OPERATOR:
			dbOperator();
			disableOperator(FlowOperator.DB_OPERATOR);
			break;
		case RESPONSE_OPERATOR:
			responseOperator();
			disableOperator(FlowOperator.RESPONSE_OPERATOR);
			break;

		}
		if (operatorSet.size() == 0) {
			return;
		}
		// Hands this object to the pool of the next step, whose run() calls process() again there.
		// Only the response step runs on the current thread, because it just queues the reply on
		// the response pool.
		switch (operatorSet.iterator().next()) {

		case PREPARE_REQUEST:
			HswxSgsServer.prepareThreadPool.execute(this);
			break;
		case CLOUD_OPERATOR:
			HswxSgsServer.cloudThreadPool.execute(this);
			break;
		case DB_OPERATOR:
			HswxSgsServer.dbThreadPool.execute(this);
			break;
		case RESPONSE_OPERATOR:
			process();
			break;

		}
	}

	public void prepareOperator() throws BusinessException {

	}

	/**
	 * A failed size lookup and a size of 0 both answer 404.
	 */
	public void cloudOperator() throws BusinessException {
		if (fileSize <= 0) {
			try {
				fileSize = CloudManger.getInstance().getObjectSize(bucketMode,
						fileName);
			} catch (CloudException e) {
			    MetricCollecter.addEfsFailedNum();
				throw new BusinessException(404, " cloud get filesize error filename="+fileName);
			}

		}
		if (fileSize == 0) {
			throw new BusinessException(404, " cloud file nout found filename="+fileName);
		}
		// Example with a 1000-byte file: "bytes=-300" gives start 700, "bytes=-5000" is clamped to
		// 0, and "bytes=1000-" gets 416.
		if (rangeIndex < 0) {
			rangeIndex = Math.max(0, fileSize + rangeIndex);
		}
		if (isRange && rangeIndex >= fileSize) {
			throw new BusinessException(416, " range start past the end, range=" + range + ",size=" + fileSize);
		}
		// Only a whole-file read of at most 65536 bytes is buffered into the response. Any range
		// or larger file is streamed.
		if (fileSize <= 65536
				&& isRange == false) {
			downloadDirect();
		} else {
			downloadByCallback();
		}
	}

	public void dbOperator() throws BusinessException {

	}

	/**
	 * The whole file is read into memory and copied into a ByteBuf, which the response step sends.
	 * Closing a ByteArrayOutputStream has no effect, so toByteArray still works after the finally
	 * block.
	 */
	public void downloadDirect() throws BusinessException{
		boolean result = false;
		ByteArrayOutputStream arrayStream = null;
		long begin=System.currentTimeMillis();
		try {
			arrayStream = new ByteArrayOutputStream();
			result = CloudManger.getInstance().download(fileName, arrayStream,
					rangeIndex, fileSize, bucketMode);
		} finally {
			if (arrayStream != null) {
				try {
					arrayStream.close();
				} catch (IOException e) {
				}
			}

		}
		long end=System.currentTimeMillis();
		if (result) {
			logger.info("download file success, name=" + fileName
					+ ",BucketMode:" + bucketMode + ",size=" + fileSize
					+ ",offset=" + rangeIndex+",cost:"+(end-begin));
			MetricCollecter.addReadTime(end-begin);
			ByteBuf buffer = Unpooled.copiedBuffer(arrayStream.toByteArray());
			response.setContent(buffer);
			response.setContentType(contentType);
			response.setKeepAlived(false);
		} else {
		    MetricCollecter.addEfsFailedNum();
			throw new BusinessException(404, "download file error, name=" + fileName
					+ ",BucketMode:" + bucketMode + ",size=" + fileSize
					+ ",offset=" + rangeIndex);
		}

	}

	/**
	 * Either refuses a p2p device with 503 through the normal response step, or writes the headers
	 * and body itself straight to the channel. When p2p is off, a parameter is blank or permission
	 * is granted, it goes straight to the download.
	 */
	public void downloadByCallback() {
		int enable=PropertyUtil.getPropertyAsInt("p2p.ennable");
		if(enable==1&&!StringUtil.stringIsBlank(deviceId)&&!StringUtil.stringIsBlank(groupId)&&!StringUtil.stringIsBlank(src)){
		// A Redis record keyed by device and file counts refusals and doubles the retry interval
		// each time. With retry_after_time 300, the first refusal stores count 1 and interval 300,
		// and later ones store 2/600, 3/1200, 4/2400 and 5/4800. The request that finds count 5
		// deletes the record, authorizes the device and is served.
		boolean result=MediaCache.hasPermmitToDownload(fileName,groupId,deviceId);
		if (!result){
			logger.info(deviceId+" has not permmit to  download file :" +this.fileName);
			boolean isTimeOut=false;
	         String key="SGS#"+deviceId+"#"+fileName+"#Salve";
	         String value=RedisClient.get(key);
	         SlaveDevDownRecord slaveDevDownRecord=null;
	         if(!StringUtil.stringIsBlank(value)){
		          Gson gson=new Gson();
		          slaveDevDownRecord=gson.fromJson(value, SlaveDevDownRecord.class);
		          if(slaveDevDownRecord!=null){
		         	 // equals boxes the constant, so this compares the counts by value.
		         	 if(slaveDevDownRecord.getAceessTime().equals(SLAVE_DOWN_TIMES)){
		         		 isTimeOut=true;
		         		 RedisClient.delKey(key);
		         		 logger.info(deviceId+" download file : "+this.fileName+" timeout , next reDownLoad file from SGS  ");
						 MediaCache.authDeviceToDownload(fileName, groupId,deviceId);
		         	 }else{
		         		slaveDevDownRecord.setAceessTime(slaveDevDownRecord.getAceessTime()+1);//记录下载次数
		         		slaveDevDownRecord.setDeviceId(deviceId);
		         		slaveDevDownRecord.setNextInterval(slaveDevDownRecord.getNextInterval()*2);
		         		Calendar now=Calendar.getInstance();
		         		// The interval is in seconds, and integer division drops the remainder, so
		         		// 90 gives one minute.
		         		now.add(Calendar.MINUTE,slaveDevDownRecord.getNextInterval()/60);
		         		slaveDevDownRecord.setNextTryTime(DateUtil.convertDate2String(now.getTime(), DateUtil.DEFAULT_DATE_TIME));
		         		RedisClient.set(key,gson.toJson(slaveDevDownRecord));
		         		logger.info(deviceId+" has not permmit to  download file : "+this.fileName+" , accessTime is :  "+slaveDevDownRecord.getAceessTime());
		         	 }
		          }else{
		         		slaveDevDownRecord=buildSlaveDevDownRecord();
		         		logger.info(deviceId+" has not permmit to  download file : "+this.fileName+" , next tryTime is :"+slaveDevDownRecord.getNextTryTime());
						RedisClient.set(key,gson.toJson(slaveDevDownRecord));
						// The expiry is set only when a record is created, not when an existing
						// one is updated.
						RedisClient.expire(key, 3600*24);
				  }
	         }else{
	     		slaveDevDownRecord=buildSlaveDevDownRecord();
	     		logger.info(deviceId+" has not permmit to  download file : "+this.fileName+" , next tryTime is :"+slaveDevDownRecord.getNextTryTime());
				Gson gson=new Gson();
				RedisClient.set(key,gson.toJson(slaveDevDownRecord));
				RedisClient.expire(key, 3600*24);
	         }
			// Not timed out: the 503, with Retry-After set to the stored interval, is sent by the
			// response step, which is still enabled.
			if(!isTimeOut){
				this.response.setResponseCode(503);
				this.response.getHeaders().put("Retry-After", slaveDevDownRecord.getNextInterval().toString());
				this.response.getHeaders().put("Connection", "close");
				return ;
			}
	    }
		
		}
		
			// From here the body goes straight to the channel, so the queued response step must
			// not also reply.
			disableOperator(FlowOperator.RESPONSE_OPERATOR);
			// cloud.type is an index into CloudType's declaration order, and a value outside it
			// throws.
			CloudType cloudType=CloudType.values()[PropertyUtil.getPropertyAsInt("cloud.type")];
			// The FASTDFS download reads the whole file from its start, so a range is answered
			// with the whole file.
			if (cloudType == CloudType.FASTDFS) {
				isRange = false;
			}
			HttpResponse httpresponse = null;
			if (isRange) {
				httpresponse = new DefaultHttpResponse(HttpVersion.HTTP_1_1,
						HttpResponseStatus.PARTIAL_CONTENT);
			} else {
				httpresponse = new DefaultHttpResponse(HttpVersion.HTTP_1_1,
						HttpResponseStatus.OK);
			}
			httpresponse.headers().set("Connection", "keep-alive");
			httpresponse.headers().set("Accept-Ranges", "bytes");
			
			// The ETag depends only on the file name, so it stays the same when the content under
			// that name changes.
			String etag = DigestUtils.sha256Hex(fileName);
			httpresponse.headers().set("ETag", "\"" + etag + "\"");
			httpresponse.headers().set("Last-Modified", "Wed, 19 Oct 2016 01:35:19 GMT");
			// Example with a 150-byte file and "bytes=100-199": end 199 goes past the file, so the
			// end becomes 149 and the size 50, sent as "bytes 100-149/150". An open "bytes=100-"
			// on a 1000-byte file gets size 900 and end 999.
			if (isRange) {
				if (rangeSize == 0) {
					rangeSize = fileSize - rangeIndex;
				}
				if (rangeEnd == -1) {
					rangeEnd = rangeIndex + rangeSize - 1;
				}
				if (rangeEnd + 1 > fileSize) {
					rangeEnd = fileSize - 1;
					rangeSize = fileSize -rangeIndex;
				}
				httpresponse.headers().set("Content-Range",
						"bytes " + rangeIndex + "-" + rangeEnd + "/" + fileSize);

			} else {
				rangeSize = fileSize;
			}
			httpresponse.headers().set("Content-Length", rangeSize);
			httpresponse.headers().set("Content-Type",
					HttpUtil.getContentType(fileName));
			// Headers go out first, and if the client has already gone, no body is started.
			channel.writeAndFlush(httpresponse);
			if(!channel.isActive()){
				return;
			}
			String address = channel.remoteAddress().toString();
			// Keeps everything before the last ':', which drops the port and leaves any IPv6
			// colons intact.
			String ip = address.substring(0, address.lastIndexOf(":"));
			// Each download of these file types is reported to BlackIpTask under the client
			// address.
			if (fileName.endsWith(".exe") || fileName.endsWith(".apk")
					|| fileName.endsWith(".bin") || fileName.endsWith(".ipa")) {
				BlackIpTask.addIpTimes(ip);
			}
			MetricCollecter.addSysFileDownNum();
			// A query doRate that is absent or <= 0 falls back to limit_down_speed, and then to
			// 512 when that property is 0.
			if(this.doRate<=0){
				doRate = PropertyUtil
						.getPropertyAsInt("limit_down_speed");
				if (doRate == 0) {
					doRate = 512;
				}
			}
			// EFS, LOCAL and CEPH stream rangeSize bytes from rangeIndex through a
			// BigFileDownloadTask that is started here.
			switch(cloudType){
			case EFS:
				EfsSynDownLoadCallBack efsCallBack=new EfsSynDownLoadCallBack(
						channel, rangeSize, doRate);
				new BigFileDownloadTask(fileName,
						efsCallBack, bucketMode, rangeIndex).start();
				break;
			case FASTDFS:
				// This path uses the full fileSize and no offset, so no range was announced. The
				// final empty chunk is written only on success.
				AsynDownloadCallBack callBack = new AsynDownloadCallBack(
						channel, fileSize);
				boolean result = CloudManger.getInstance()
						.downloadByAsynByCallBack(fileName, callBack,
								bucketMode);
				if (result) {
					channel.writeAndFlush(LastHttpContent.EMPTY_LAST_CONTENT);
				}
				break;
			case LOCAL:
				LocalSynDownLoadCallBack localCallBack=new LocalSynDownLoadCallBack(
						channel, rangeSize, doRate);
				new BigFileDownloadTask(fileName,
						localCallBack, bucketMode, rangeIndex).start();
				break;
			case CEPH:
				CephSynDownLoadCallBack cephSynDownLoadCallBack=new CephSynDownLoadCallBack(
						channel, rangeSize, doRate);
				new BigFileDownloadTask(fileName,
						cephSynDownLoadCallBack, bucketMode, rangeIndex).start();
				break;
			}
		}
	
	
	/**
	 * Builds the record for a first refusal: count 1, the interval from retry_after_time, and the
	 * next try that many whole minutes from now. A missing or non-numeric property throws
	 * NumberFormatException.
	 */
	private SlaveDevDownRecord buildSlaveDevDownRecord() {
     	SlaveDevDownRecord slaveDevDownRecord=new SlaveDevDownRecord();
   		Integer nextInterval=Integer.parseInt(PropertyUtil.getProperty("retry_after_time"));
		Calendar now=Calendar.getInstance();
		now.add(Calendar.MINUTE,nextInterval/60);
		slaveDevDownRecord.setAceessTime(1);
		slaveDevDownRecord.setDeviceId(deviceId);
		slaveDevDownRecord.setNextTryTime(DateUtil.convertDate2String(now.getTime(), DateUtil.DEFAULT_DATE_TIME));
		slaveDevDownRecord.setNextInterval(nextInterval);
		return slaveDevDownRecord;
	}

	/**
	 * This only queues the reply, and SgsResponseHandler sends it on a response pool thread.
	 */
	public void responseOperator() {
		HswxSgsServer.responseThreadPool.execute(new SgsResponseHandler(response,
				channel));

	}

	/**
	 * Parses a sample range header and prints nothing.
	 */
	public static void main(String[] args) {
		BusinessFlow flow = new DownloadBusinessFlow("aa");
		flow.setRangeIndex("bytes=0-1");
	}
}
