/*
 * Each run compares the size of the server's payload collection with the last size registered and,
 * when the change is large enough, posts a body built from the configured report addresses and the
 * new size to the configured rs host. The last size lives in a static field shared by every
 * instance and is updated before the post, so a failed post is not repeated until the size moves
 * again.
 */
package com.cyridex.css.sgs.task;

import com.cyridex.base.cloud.storage.util.PropertyUtil;
import com.cyridex.css.sgs.HswxSgsServer;
import com.cyridex.css.sgs.util.HttpClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class PayLoadChangeCheck implements Runnable{
    private static Logger logger = Logger.getLogger(PayLoadChangeCheck.class);

	/**
	 * Starts at 0, so nothing is registered until the payload size first exceeds 5.
	 */
	private static int lastPayload = 0;
	@Override
	public void run() {
		int payloadSize = HswxSgsServer.payload.size();
		// Registers again only when the payload moves by more than 5 from the last reported size.
		// From 20, a payload of 26 or 14 triggers; 25 does not.
		if(payloadSize > lastPayload+5 || payloadSize < lastPayload-5){
			lastPayload = payloadSize;
	        String rsIp = PropertyUtil.getProperty("rsIp");
	        int rsPort = PropertyUtil.getPropertyAsInt("rsPort");
			String reportIp = PropertyUtil.getProperty("reportIp");
			int reportPort = PropertyUtil.getPropertyAsInt("reportPort");		
			String reportInnerIp = PropertyUtil.getProperty("reportInnerIp");
			int reportInnerPort = PropertyUtil.getPropertyAsInt("reportInnerPort");
			// The format arguments go in this order: public report address and port, inner report
			// address and port, then the current size.
			String content = String.format(RsRegister.REGISTER_BODY, reportIp,reportPort,reportInnerIp,reportInnerPort,payloadSize);
			Map <String,String> headers = new HashMap<String,String>();
			headers.put("Host", rsIp);
			headers.put("Content-Type", "application/xml");
			
			String url = String.format(RsRegister.REGISTER_URI,rsIp,rsPort);	
			HttpClient.sendPost(url, content, headers);
			logger.info("payload change register to rs , payload="+payloadSize);
		}		
	}

}
