/*
 * Retries flows that still need uploading: each VideoShareFlow in reMap that is not already marked
 * for re-upload is marked, has its attempt count raised by one, and reruns its cloud and database
 * steps. Entries of other BusinessFlow types are left untouched.
 */
package com.cyridex.css.task;

import com.cyridex.css.flow.BusinessFlow;
import com.cyridex.css.flow.VideoShareFlow;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RetransmissionLocalFile implements Runnable {

    /**
     * Shared registry keyed by flow id; a concurrent map, so it can be changed while run iterates
     * over it.
     */
    public static Map<String, BusinessFlow> reMap = new ConcurrentHashMap<String, BusinessFlow>();

    @Override
    public void run() {
        // ConcurrentHashMap iteration tolerates concurrent adds and removes without throwing.
        for (Iterator<String> it = reMap.keySet().iterator(); it.hasNext(); ) {
            String flowId = it.next();
            BusinessFlow businessFlow = reMap.get(flowId);
            if (businessFlow instanceof VideoShareFlow) {
                VideoShareFlow shareFlow = (VideoShareFlow) businessFlow;
                if (shareFlow.isReUpload()) {
                    continue;
                }
                // A count of 4 or more removes the entry from reMap, but the steps below still run
                // for it in this pass.
                if (shareFlow.getReUploadTimes() > 3) {
                    it.remove();
                }
                shareFlow.setReUpload(true);
                businessFlow.setReUploadTimes(businessFlow.getReUploadTimes() + 1);
                shareFlow.cloudOprator();
                shareFlow.dbOperator();

            }
        }
    }
}
