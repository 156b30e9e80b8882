/*
 * Keeps this server registered with the RS by POSTing an XML body on a timer. Each run sends the
 * report address and the size of MainServer.payload. When the outcome differs from the schedule
 * this task is on, the task cancels itself and its own timer and starts a fresh RsRegister on a
 * new Timer after 1000 ms. The new task fires every register.interval ms after a success or every
 * 3000 ms after a failure.
 */
package com.cyridex.css.task;

import com.cyridex.base.cloud.storage.util.PropertyUtil;
import com.cyridex.css.MainServer;
import com.cyridex.css.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * @功能说明: 定时器 定期注册到rs
 */

public class RsRegister extends TimerTask {
    private static Logger logger = Logger.getLogger(RsRegister.class);
    private final String registerBody = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<body>\r\n<DeviceEntry>%s:%d</DeviceEntry>\r\n<ClientEntry></ClientEntry>\r\n<Payload>%d</Payload>\r\n</body>\r\n";
    private static final String REGISTER_URI = "http://%s:%d/online/fts";

    /**
     * True on a task scheduled after a success; a run switches schedules only when its result
     * differs from this flag.
     */
    private boolean reStatus = false;

    /**
     * The timer this task was handed to on a switch; cancelled at the next switch so that its
     * thread ends.
     */
    private Timer timer = null;

    public boolean isReStatus() {
        return reStatus;
    }

    public void setReStatus(boolean reStatus) {
        this.reStatus = reStatus;
    }

    public void register2RS() {
        String rsIp = PropertyUtil.getProperty("rsIp");
        int rsPort = PropertyUtil.getPropertyAsInt("rsPort");

        String innerIp = PropertyUtil.getProperty("reportIp");
        int innerPort = PropertyUtil.getPropertyAsInt("reportPort");
        // DeviceEntry gets reportIp:reportPort and Payload gets the current payload count.
        String content = String.format(registerBody, innerIp, innerPort, MainServer.payload.size());
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Host", rsIp);
        headers.put("Content-Type", "application/xml");
        String url = String.format(REGISTER_URI, rsIp, rsPort);

        boolean result = HttpUtil.httpPost(content, url, headers);
        logger.info("register to rs :" + result);

        if (result) {
            // A success on a task already on the success schedule changes nothing, and the same
            // task keeps firing.
            if (!reStatus) {
                int interval = PropertyUtil.getPropertyAsInt("register.interval");
                // The replacement task runs on a new Timer; this task and its own timer stop.
                this.cancel();
                if (timer != null) timer.cancel();
                RsRegister register = new RsRegister();
                register.timer = new Timer();
                register.setReStatus(result);
                register.timer.schedule(register, 1000, interval);
            }
        } else {
            if (reStatus) {
                // Example: with register.interval at 30000, a failure drops the period to 3000 ms
                // until a run succeeds again.
                int interval = 3000;
                this.cancel();
                if (timer != null) timer.cancel();
                RsRegister register = new RsRegister();
                register.timer = new Timer();
                // register has reStatus false, so the next success switches back to
                // register.interval.
                register.setReStatus(result);
                register.timer.schedule(register, 1000, interval);
            }
        }
    }

    @Override
    public void run() {
        try {
            // Caught because an exception escaping a TimerTask ends the Timer's thread and stops
            // all further registration.
            register2RS();
        } catch (Exception e) {
            logger.info("register timmer error :", e);
        }
    }
}
