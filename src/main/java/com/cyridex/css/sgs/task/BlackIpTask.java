/*
 * Rate-limits client IPs and bans those that exceed a configured request count within a time
 * window. addIpTimes is called once per request and updates the public static concurrent maps. run
 * sweeps out bans that have expired and IPs that have been idle for over an hour. addIpTimes is
 * synchronized but the sweep is not, so entries can disappear between two reads of the same map.
 */
package com.cyridex.css.sgs.task;

import com.cyridex.base.cloud.storage.util.PropertyUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class BlackIpTask implements Runnable {

    private static Logger logger = Logger.getLogger(BlackIpTask.class);

    /**
     * Maps an IP to the epoch-millisecond time its ban ends. removeBlackIp drops the entry once
     * that time has passed.
     */
    public static Map<String,Long> blackIpMap = new ConcurrentHashMap<String,Long>();

    public static Map<String,Integer> ipblackTimesMap = new ConcurrentHashMap<String,Integer> ();//ip列入黑名单次数

    /**
     * Value is {request count, window start millis}, updated in place by addIpTimes.
     */
    public static Map<String,Object []> sysFileDowmTimesMap = new ConcurrentHashMap<String,Object []> ();//记录访问ip时间，与次数

    public static Map<String,Long> ipRequestTimesMap = new ConcurrentHashMap<String,Long> ();//记录访问ip时间

    @Override
    public void run() {
        removeBlackIp();
        removeInvalidMap();
    }

    //移除无效的ip
    public void removeInvalidMap(){
        Iterator<String> it = ipRequestTimesMap.keySet().iterator();
        long curTime = System.currentTimeMillis();
        while(it.hasNext()){
            String ip = it.next();
            // Removing here also clears the IP's counter window, so its next request starts a
            // fresh count.
            if(curTime - ipRequestTimesMap.get(ip) > 60*60*1000){//1个小时内没有访问过的ip
                sysFileDowmTimesMap.remove(ip);
                it.remove();
            }
        }
    }

    //移除失效的黑名单
    public void removeBlackIp() {
        Iterator<String> it = blackIpMap.keySet().iterator();
        long curTime = System.currentTimeMillis();
        while(it.hasNext()){
            String ip = it.next();
            if(blackIpMap.get(ip) < curTime){
                it.remove();
            }
        }
    }

    //统计
    public static synchronized void addIpTimes(String ip) {
        int limitTime = PropertyUtil.getPropertyAsInt("limit_time");//限制的时长
        int limitNum = PropertyUtil.getPropertyAsInt("limit_num");//触发限制的次数
        int barredTime = PropertyUtil.getPropertyAsInt("barred_time");//禁限时长

        long curTime = System.currentTimeMillis();
        ipRequestTimesMap.put(ip, curTime);
        // One get, since the sweep may remove the entry at any time.
        Object [] obj = sysFileDowmTimesMap.get(ip);
        if (obj != null) {
            long hisTime = Long.parseLong(String.valueOf(obj[1]));
            int tempNum = Integer.parseInt(String.valueOf(obj[0]))+1;
            obj[0] = tempNum;
            // Example with limit_num 10 and limit_time 60: the 11th request within 60 seconds of
            // the window start triggers a ban. The 1000L keeps the multiplication in long.
            if (tempNum > limitNum && curTime - hisTime < limitTime*1000L) {
                logger.info("ip:" + ip + " add into BlackIpList");
                int temp = 0;
                if (ipblackTimesMap.containsKey(ip)) {
                    temp = ipblackTimesMap.get(ip) + 1;
                } else {
                    temp++;
                }
                ipblackTimesMap.put(ip, temp);
                // The ban length grows with each repeat ban. With barred_time 300, the first ban
                // lasts 300 s and the second 600 s.
                blackIpMap.put(ip, curTime + temp*barredTime*1000L);
                sysFileDowmTimesMap.remove(ip);
            }else if(curTime - hisTime > limitTime*1000L){
                obj[0] = 1;
                obj[1] = curTime;
            }
        } else {
            obj = new Object[] {1,System.currentTimeMillis()};
            sysFileDowmTimesMap.put(ip, obj);
        }
    }
}
