/*
 * Registers this server with an RS endpoint by POSTing an XML body that carries its public
 * address, its inner address and the current payload size. preStatus and lastRegTime persist
 * across runs of one instance and throttle repeat registrations. run wraps register2RS so that any
 * exception is only logged.
 */
package com.cyridex.css.sgs.task;

import com.cyridex.base.cloud.storage.util.PropertyUtil;
import com.cyridex.css.sgs.HswxSgsServer;
import com.cyridex.css.sgs.util.HttpClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class RsRegister implements Runnable {
    private static Logger logger = Logger.getLogger(RsRegister.class);
    public final static String REGISTER_BODY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<body>\r\n<DeviceEntry>%s:%d</DeviceEntry>\r\n<ClientEntry>%s:%d</ClientEntry>\r\n<Payload>%d</Payload>\r\n</body>\r\n";
    public final static String REGISTER_URI = "http://%s:%d/online/sgs";
    private boolean preStatus = false;
    private long lastRegTime = 0;
	
	public void register2RS(){
		// After a success, calls within 60 seconds return early. After a failure preStatus is
		// false, so every call retries immediately.
		if(preStatus && System.currentTimeMillis() - lastRegTime < 60*1000)return;
		lastRegTime = System.currentTimeMillis();
        String rsIp = PropertyUtil.getProperty("rsIp");
        int rsPort = PropertyUtil.getPropertyAsInt("rsPort");
		String reportIp = PropertyUtil.getProperty("reportIp");
		int reportPort = PropertyUtil.getPropertyAsInt("reportPort");
		String reportInnerIp = PropertyUtil.getProperty("reportInnerIp");
		int reportInnerPort = PropertyUtil.getPropertyAsInt("reportInnerPort");
		
		int payloadSize = HswxSgsServer.payload.size();
		String content = String.format(REGISTER_BODY, reportIp,reportPort,reportInnerIp,reportInnerPort,payloadSize);
		Map <String,String> headers = new HashMap<String,String>();
		headers.put("Host", rsIp);
		headers.put("Content-Type", "application/xml");
		
		String url = String.format(REGISTER_URI,rsIp,rsPort);
		
		String result = HttpClient.sendPost(url, content, headers);
        logger.info("sgs registe to RS return:"+result);
		// Any non-null response counts as success, whatever its content.
		if(result != null){
			preStatus = true;
            logger.info("sgs registe to RS success");
		}else{
			preStatus = false;
		}
	}

	@Override
	public void run() {
		try {
			register2RS();
        } catch (Exception e) {
            logger.error("ads registe to RS error");
        }
	}

}
