/*
 * Static wrapper around one JedisPool that the server uses for Redis sets, hashes and string keys.
 * init must run once before any other method, since every method borrows a connection from the
 * pool and returns it in a finally block, even when the command throws. The set helpers back the
 * per-file download permits, and delOffLineDeviceIdInSet reads device state from hashes named
 * "device:" plus the device id.
 */
package com.cyridex.css.sgs.cache;

import com.cyridex.base.cloud.storage.util.PropertyUtil;
import com.cyridex.base.cloud.storage.util.StringUtil;
import com.cyridex.css.sgs.util.EncryptionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * redis client
 *
 */
public class RedisClient {
	private static Logger logger = Logger.getLogger(RedisClient.class);
	/**
	 * Null until init runs; any call before that fails with a NullPointerException.
	 */
	private static JedisPool pool=null;
	
	public static void init(){
		JedisPoolConfig config=new JedisPoolConfig();
		
		config.setMaxActive(PropertyUtil.getPropertyAsInt("redis.pool.maxActive"));
		config.setMaxIdle(PropertyUtil.getPropertyAsInt("redis.pool.maxIdle"));
		config.setMaxWait(PropertyUtil.getPropertyAsInt("redis.pool.maxWait"));
		config.setTestOnBorrow(Boolean.parseBoolean(PropertyUtil.getProperty("redis.pool.testOnBorrow")));
		config.setTestOnReturn(Boolean.parseBoolean(PropertyUtil.getProperty("redis.pool.testOnReturn")));

		String password = PropertyUtil.getProperty("redis.password");
		// A blank password connects without authentication; otherwise the stored value is
		// decrypted first and passed with a 2000 ms timeout.
		if(StringUtil.stringIsBlank(password)){
			 pool=new JedisPool(config,PropertyUtil.getProperty("redis.ip"),
					PropertyUtil.getPropertyAsInt("redis.port"));
		}
		else{
			password = EncryptionUtil.decrypt(password);
			pool=new JedisPool(config,PropertyUtil.getProperty("redis.ip"),
						PropertyUtil.getPropertyAsInt("redis.port"),2000,password);

		  }
		
		logger.info("redis init success");
	}
	/**
	 * 读取hash表
	 * @param key
	 * @return
	 * */
	public static Map<String,String> hgetallValue(String key){
		Jedis jedis = null;
		try{
				jedis = pool.getResource();
		
				// Returns the fields of the hash; a missing key yields an empty map.
				return jedis.hgetAll(key);
			
			}finally{
				if(jedis!=null){
					pool.returnResource(jedis);
				}
		}
	}
	public static void sadd(String key,String value,int expiretime){
		Jedis jedis = null;
		logger.info("redis sadd "+key+":"+value+":"+expiretime);
		try{
			jedis = pool.getResource();
	
			 jedis.sadd(key, value);
			 // The expiry in seconds applies to the whole set, not the single member, and is reset
			 // on every add.
			 jedis.expire(key, expiretime);
			  
		  }finally{
			  if(jedis!=null){
				 pool.returnResource(jedis);
		  	  }
		  }
	}
	/**
	 * 查询value是否为key的一员
	 * @param key
	 * @param value
	 * */
	public static boolean sismember(String key,String value){
		Jedis jedis = null;
		try{
				jedis = pool.getResource();
		
				 return jedis.sismember(key, value);
			  
			  }finally{
				  if(jedis!=null){
					 pool.returnResource(jedis);
			  	  }
			  }
	}
	/**
	 * 移除一个set中的一个值
	 * @param key
	 * @param value
	 * */
	public static void srem(String key,String value){
		Jedis jedis = null;
		logger.info("redis srem "+key+":"+value);
		try{
				jedis = pool.getResource();
			
				jedis.srem(key, value);
			}finally{
				if(jedis!=null){
					pool.returnResource(jedis);
				}
			}
	}
	public static long scard(String key) {
		Jedis jedis = null;
		
		try{
				jedis = pool.getResource();
		
				// Returns 0 when the key does not exist.
				return jedis.scard(key);
			  
			  }finally{
				  if(jedis!=null){
					 pool.returnResource(jedis);
			  	  }
			  }
	}
	/**
	 * 删除集合中为离线的元素
	 * @param key
	 * 
	 * */
	public static void delOffLineDeviceIdInSet(String key){

		Jedis jedis = null;
		try{
			jedis = pool.getResource();
			
			
			// Offline ids are gathered during the scan and removed afterwards, all on the one
			// borrowed connection.
			Set<String> set = jedis.smembers(key);
			
			Iterator<String> it = set.iterator();
			
			List<String> deletes = new ArrayList<String>();
			while(it.hasNext()){
				String deviceId = it.next();
			
				Map<String,String> map = jedis.hgetAll("device:"+deviceId);
				// A device with no hash at all is treated as offline.
				if(map==null||map.size()==0){
					deletes.add(deviceId);
					logger.info("device is offline remove downpermit "
							+ "deviceId="+deviceId
							+" key="+key);
					continue;
				}
				String temp = map.get("isOnline");
				// Only an isOnline field equal to "1" keeps the device; a missing field or any
				// other value, such as "0", removes it.
				if(temp==null||!"1".equals(temp)){
					logger.info("device is offline remove downpermit "
							+ "deviceId="+deviceId
							+" key="+key);
					deletes.add(deviceId);
				}
			}
			
			
			for(int i=0;i<deletes.size();i++){
				String deviceId = deletes.get(i);
				logger.info("redis srem " +key+":"+deviceId);
				jedis.srem(key, deviceId);
			}
			
	}finally{
		if(jedis!=null){
			pool.returnResource(jedis);
		}
	}
		
	}
	/**
	 * 设置缓存值
	 * @param key
	 * @param value
	 * */
	public static void set(String key ,String value){
		Jedis jedis = null;
		
		try{
				jedis = pool.getResource();
		
				jedis.set(key, value);
			
			}finally{
				if(jedis!=null){
					pool.returnResource(jedis);
				}
		}
	}

	public static void expire(String key ,int second){
		Jedis jedis = null;
		
		try{
				jedis = pool.getResource();
		
				// Expiry is in seconds; on a missing key Redis does nothing.
				jedis.expire(key, second);
			
			 }finally{
				if(jedis!=null){
					pool.returnResource(jedis);
				}
		 }
	}
	
	public static void setEx(String key ,String value,int second){
		Jedis jedis = null;
		
		try{
				jedis = pool.getResource();
		
				// Jedis takes the seconds before the value here, the reverse of this method's
				// parameter order.
				jedis.setex(key, second,value);
			
			}finally{
				if(jedis!=null){
					pool.returnResource(jedis);
				}
		}
	}
	public static String get(String key ){
		
		Jedis jedis = null;
		String value = null;
		try{
			 jedis = pool.getResource();
			 // value stays null when the key is absent.
			 value = jedis.get(key);			
			 }finally{
				if(jedis!=null){
					pool.returnResource(jedis);
				}
		}
		return value;
		
	}
	
	public static void delKey(String key ){
		Jedis jedis = null;
		try{
			jedis = pool.getResource();
			// Deleting a missing key is a no-op.
			jedis.del(key);
		}finally{
			if(jedis!=null){
				pool.returnResource(jedis);
			}
		}
		
	}
}
