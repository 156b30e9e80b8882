/*
 * Starts the server process: loads properties/sgs.properties, then sets up cloud storage, the
 * periodic tasks, the five stage thread pools, stream covers, Redis and the HTTP and HTTPS Netty
 * listeners, in that order. The pools are public statics that request flows use to pass their
 * steps between threads, so they stay null until initThreadPool has run.
 */
package com.cyridex.css.sgs;

import com.cyridex.base.cloud.storage.CloudManger;
import com.cyridex.base.cloud.storage.util.PropertyUtil;
import com.cyridex.common.MediaCommonApi;
import com.cyridex.css.sgs.cache.RedisClient;
import com.cyridex.css.sgs.metric.MetricCollecter;
import com.cyridex.css.sgs.server.NettyServer;
import com.cyridex.css.sgs.task.BlackIpTask;
import com.cyridex.css.sgs.task.PayLoadChangeCheck;
import com.cyridex.css.sgs.task.RsRegister;
import com.cyridex.css.util.SysConstant;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class HswxSgsServer {
	private static Logger logger = Logger.getLogger(HswxSgsServer.class);
	public static ConcurrentHashMap<Integer, String> payload = new ConcurrentHashMap<Integer, String>();
	/**
	 * Stage pools used by BusinessFlow: prepare, cloud and db steps are submitted to their
	 * matching pool, and replies are queued on responseThreadPool.
	 */
	public static ThreadPoolExecutor requestThreadPool;
	public static ThreadPoolExecutor prepareThreadPool;
	public static ThreadPoolExecutor cloudThreadPool;
	public static ThreadPoolExecutor dbThreadPool;
	public static ThreadPoolExecutor responseThreadPool;
	
	/**
	 * Each pool has a bounded queue of BLOCKING_QUEUE_SIZE tasks. When that queue is full and
	 * every thread is busy, AbortPolicy makes execute throw RejectedExecutionException instead of
	 * waiting.
	 */
	public static void initThreadPool(){
		requestThreadPool = new ThreadPoolExecutor(4, 4, SysConstant.KEEPALIVE_TIME, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(SysConstant.BLOCKING_QUEUE_SIZE),
                new ThreadPoolExecutor.AbortPolicy());
		prepareThreadPool =new ThreadPoolExecutor(4, 4, SysConstant.KEEPALIVE_TIME, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(SysConstant.BLOCKING_QUEUE_SIZE),
                new ThreadPoolExecutor.AbortPolicy());
		// With a bounded queue, this pool adds threads beyond its 20 core threads, up to 30, only
		// after its queue has filled.
		cloudThreadPool=new ThreadPoolExecutor(20, 30, SysConstant.KEEPALIVE_TIME, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(SysConstant.BLOCKING_QUEUE_SIZE),
                new ThreadPoolExecutor.AbortPolicy());
		dbThreadPool=new ThreadPoolExecutor(4, 4, SysConstant.KEEPALIVE_TIME, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(SysConstant.BLOCKING_QUEUE_SIZE),
                new ThreadPoolExecutor.AbortPolicy());
		responseThreadPool=new ThreadPoolExecutor(4, 4, SysConstant.KEEPALIVE_TIME, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(SysConstant.BLOCKING_QUEUE_SIZE),
                new ThreadPoolExecutor.AbortPolicy());
	}
	
	private static void initTimmer(){
		// One thread runs every periodic task, so a slow task delays the others. A task that
		// throws is not run again by scheduleAtFixedRate.
		ScheduledExecutorService schedule = Executors.newSingleThreadScheduledExecutor();
		// The timers start before the pools, Redis and Netty are set up, and their first runs come
		// after about a second, which may be before the rest of startup has finished.
		schedule.scheduleAtFixedRate(new PayLoadChangeCheck(), 1000l, 1000l, TimeUnit.MILLISECONDS);
		schedule.scheduleAtFixedRate(new RsRegister(), 1l, 3l, TimeUnit.SECONDS);
		schedule.scheduleAtFixedRate(new BlackIpTask(), 1l, 20l, TimeUnit.SECONDS);
		// The collector is scheduled every 60 seconds only when metric.enable is exactly 1.
		if(PropertyUtil.getPropertyAsInt("metric.enable")==1){
			schedule.scheduleAtFixedRate(new MetricCollecter(), 60l, 60l, TimeUnit.SECONDS);
		}
	}
	
	public static void main(String[] args) {
		try {
			// Properties must load first because initTimmer reads metric.enable.
			PropertyUtil.init("properties/sgs.properties");
			CloudManger.getInstance().initCloudAdapter();
			initTimmer();
			initThreadPool();
			MediaCommonApi.initStreamCover();
			RedisClient.init();
			NettyServer.initNetty();
			NettyServer.initNettyHttps();
		} catch (Exception e) {
			// The exception is concatenated into the message, so only its toString is logged, not
			// its stack trace.
			logger.error("server start  failed."+e);
		  // Any startup failure is logged and the process exits with a failure status.
		  System.exit(1);
		}
		
	}
	
}
