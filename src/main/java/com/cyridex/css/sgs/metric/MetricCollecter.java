/*
 * Counts downloads, system file downloads and failed reads in static counters, and sums read
 * times. Each time run is called, it drains these into metrics, turns the list into JSON with Gson
 * and posts it to the metric push endpoint. Callers on any thread use the static add methods. The
 * lock keeps the read time sum and the read count changing as one pair.
 */
package com.cyridex.css.sgs.metric;

import com.google.gson.Gson;
import com.cyridex.base.cloud.storage.util.PropertyUtil;
import com.cyridex.css.sgs.util.HttpClient;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;

public class MetricCollecter implements Runnable {
	private static Logger logger = Logger.getLogger(MetricCollecter.class);
	public static AtomicInteger downloadNum = new AtomicInteger();
	public static AtomicInteger sysFileDownNum = new AtomicInteger();
	public static AtomicInteger efsReadFailedNum = new AtomicInteger();
	public static float readTime = 0f;
	public static float readNum = 0f;

	public static ReentrantReadWriteLock readLock = new ReentrantReadWriteLock();

	/**
	 * Adds one read duration; sum and count change together under the write lock, so
	 * readTimeCollect always sees a matching pair.
	 */
	public static void addReadTime(long time) {
		// Metrics are off when metric.enable is 0; the property is read on each call.
		if (PropertyUtil.getPropertyAsInt("metric.enable") == 0) {
			return;
		}
		try {
			readLock.writeLock().lock();
			readTime += time;
			readNum += 1f;
		} finally {
			readLock.writeLock().unlock();
		}
	}

	public static void addSysFileDownNum() {
		if (PropertyUtil.getPropertyAsInt("metric.enable") == 0) {
			return;
		}
		sysFileDownNum.incrementAndGet();
	}

	public static void addEfsFailedNum() {
		if (PropertyUtil.getPropertyAsInt("metric.enable") == 0) {
			return;
		}
		efsReadFailedNum.incrementAndGet();
	}

	public static void addDownNum() {
		if (PropertyUtil.getPropertyAsInt("metric.enable") == 0) {
			return;
		}
		downloadNum.incrementAndGet();
	}

	@Override
	public void run() {
		// Each counter is read and zeroed as its metric is built, before the post is sent. A
		// pushed value covers only the period since the previous run, and it is not restored if
		// the post fails.
		ArrayList<BaseMetric> list = new ArrayList<>();
		BaseMetric downMetric = downLoadCollect();
		BaseMetric sysDownMetric = sysDownLoadCollect();
		BaseMetric readTimeMetric = readTimeCollect();
		BaseMetric efsFailedNumMetric = efsReadFailedNumCollect();
		list.add(downMetric);
		list.add(sysDownMetric);
		if (readTimeMetric != null) {
			list.add(readTimeMetric);
		}
		list.add(efsFailedNumMetric);
		Gson gson = new Gson();
		String content = gson.toJson(list);
		// A null reply from sendPost is logged as a failed push; any non-null reply is logged as
		// success.
		String url = "http://" + PropertyUtil.getProperty("metric.host") + "/v1/push";
		String returnStr = HttpClient.sendPost(url, content, null);
		logger.info("metric post and return:" + returnStr);
		if (returnStr != null) {
			logger.info("metric post success content=" + content);
		} else {
			logger.info("metric post error content=" + content);
		}
	}

	/**
	 * 下载量收集
	 */
	private BaseMetric downLoadCollect() {
		return new BaseMetric("sgs.download.num", downloadNum.getAndSet(0));
	}

	private BaseMetric sysDownLoadCollect() {
		return new BaseMetric("sgs.sys.download.num", sysFileDownNum.getAndSet(0));
	}

	private BaseMetric efsReadFailedNumCollect() {
		return new BaseMetric("sgs.efs.read.failed.num", efsReadFailedNum.getAndSet(0));
	}

	private BaseMetric readTimeCollect() {
		BaseMetric baseMetric = null;
		try {
			readLock.writeLock().lock();
			// Example: reads of 10 and 30 give readTime 40 and readNum 2, so the pushed average is
			// 20; with no reads the average is 0 instead of a division by zero.
			float readTimeAvg = 0f;
			if (readNum != 0f) {
				readTimeAvg = readTime / readNum;
			}
			baseMetric = new BaseMetric("sgs.efs.read.time", readTimeAvg);
			readTime = 0;
			readNum = 0;
		} finally {
			readLock.writeLock().unlock();
		}
		return baseMetric;
	}

}
