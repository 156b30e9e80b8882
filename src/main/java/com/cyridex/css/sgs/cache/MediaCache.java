/*
 * Limits how many devices may download the same file for the same group at once, using a Redis set
 * keyed by file name and group that holds permitted device ids. A check tries membership first,
 * then prunes offline devices, then admits the device only while the set is below con_down_num.
 */
package com.cyridex.css.sgs.cache;

import com.cyridex.base.cloud.storage.util.PropertyUtil;

import org.apache.log4j.Logger;

/**
 * 一个文件同时下载个数缓存
 * 
 */
public class MediaCache {
	
	private static Logger logger = Logger.getLogger(MediaCache.class);
	
	/**
	 * 如果传输认证开关开启则认证
	 * @param filename
	 * 
	 * */
	public static boolean hasPermmitToDownload(String filename,String groupId,String deviceId){
		
		//不需要认证的场景
		if(PropertyUtil.getPropertyAsInt("con_down_num")<1)return true;
		
		String key="SGS#"+filename+"#"+groupId;
		//先快速查一下redis
		boolean result = RedisClient.sismember(key, deviceId);
		// An existing permit is reused without counting against the limit again.
		if(result)return true;
		//同步一次，查下离线终端，把离线终端删除
		RedisClient.delOffLineDeviceIdInSet(key);
		
		boolean hasAuthDevice = hasAuthDevice(filename, groupId,deviceId);
		if(hasAuthDevice){
			logger.info("permit device :"+deviceId+"  groupId:"+groupId+"" +
					"to download file :"+filename);
			return true;
		}
		else
		 return false;
		
	}
	/**
	 * 查看已下载同时传输中的设备是否达到了阈值<br>
	 * 如果已经超过阈值数则不允许下载<br>
	 * 如果未超过阈值数则允许下载<br>
	 * 1.redis中的key根据filename+groupId组成<br>
	 * 2.用scard命令查询集合中已授权的设备数<br>
	 * 3.如果未达到阈值，则授权该设备并加入集合，该方法需要同步<br>
	 *
	 * @param filename
	 * 
	 * */
	public synchronized static boolean hasAuthDevice(String filename, String groupId,String deviceId) {
			String key="SGS#"+filename+"#"+groupId;
			
			long num=RedisClient.scard(key);
			
			
			// With con_down_num 3, a set holding 2 devices gives 2 < 3 and the device is added; a
			// set holding 3 is refused.
			if(num< PropertyUtil.getPropertyAsInt("con_down_num")){
				authDeviceToDownload(filename,groupId,deviceId);
				return true;
			}
			
			return false;
	}
	
	/**
	 * 授权终端下载
	 * @param filename
	 * */
   public static void authDeviceToDownload(String filename, String groupId,String deviceId) {
		
	   String key="SGS#"+filename+"#"+groupId;
		
	   boolean result = RedisClient.sismember(key, deviceId);
		if(result)return;

		// Each new member refreshes the expiry of the whole set, so all permits in it lapse
		// together permmit_time seconds after the latest grant.
		RedisClient.sadd(key, deviceId,PropertyUtil.getPropertyAsInt("permmit_time"));
		//给集合设置过期时间，过期后KEY就删了
		RedisClient.expire(key,PropertyUtil.getPropertyAsInt("permmit_time"));
		
	}


}
