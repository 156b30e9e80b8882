/*
 * Starts the server: loads fts.properties, schedules the retransmission task, initialises the
 * cloud adapter, binds the upload port and starts the register timer, in that order. Any exception
 * during start-up is logged and ends the process with status 1.
 */
package com.cyridex.css;

import com.cyridex.base.cloud.storage.CloudManger;
import com.cyridex.base.cloud.storage.util.PropertyUtil;
import com.cyridex.css.netty.FileUploadServer;
import com.cyridex.css.task.RetransmissionLocalFile;
import com.cyridex.css.task.RsRegister;

import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class MainServer {
	/**
	 * One entry per open connection, keyed by its remote address hash. ReceiveHandler adds and
	 * removes the entries, and the values stay empty.
	 */
	public static ConcurrentHashMap<Integer, String> payload = new ConcurrentHashMap<Integer, String>();
	private static Logger logger = Logger.getLogger(MainServer.class);

	private static void initSchedule(){
		ScheduledExecutorService service = Executors.newScheduledThreadPool(2);		
		// First run after 1 s, then every 60 s.
		service.scheduleAtFixedRate(new RetransmissionLocalFile(), 1000, 60000, TimeUnit.MILLISECONDS); 
	}
	
	private static void initRegisterTimmer(){
		Timer timer = new Timer();
		timer.schedule(new RsRegister(), 1000, 3000);
		
	}

	public static void main(String[] args) {
		try {
			PropertyUtil.init("properties/fts.properties");
			initSchedule();// 初始化回传任务	
			CloudManger.getInstance().initCloudAdapter();
			FileUploadServer.initChannel();
			initRegisterTimmer();

		} catch (Exception e) {
			logger.error("init fts faild", e);
			System.exit(1);
		}

	}

}
