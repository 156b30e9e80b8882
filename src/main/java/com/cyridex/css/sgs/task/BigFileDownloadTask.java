/*
 * Runs one synchronous cloud download on its own thread. The constructor stores the file name,
 * callback, bucket mode and range index, and run passes them unchanged to the shared CloudManger
 * instance.
 */
package com.cyridex.css.sgs.task;

import com.cyridex.base.cloud.storage.CloudManger;
import com.cyridex.base.cloud.storage.callback.SynDownLoadCallBack;
import com.cyridex.base.cloud.storage.pojo.BucketMode;

public class BigFileDownloadTask extends Thread{

    String fileName;
    SynDownLoadCallBack synDownloadCallback;
    BucketMode bucketMode;
    /**
     * The constructor always overwrites this default of 0.
     */
    long rangeIndex = 0;

    public BigFileDownloadTask(String fileName, SynDownLoadCallBack synDownloadCallback, BucketMode bucketMode, long rangeIndex) {
        super();
        this.fileName = fileName;
        this.synDownloadCallback = synDownloadCallback;
        this.bucketMode = bucketMode;
        this.rangeIndex = rangeIndex;
    }

    @Override
    public void run() {
        CloudManger.getInstance().downloadBySynCallBack(fileName,synDownloadCallback,bucketMode,rangeIndex);
    }
}
