/*
 * Holds shared constants: property keys read through PropertyUtil (UPLOAD_PORT names the key
 * FileUploadServer reads for its port), time and queue limits, media file suffixes and upload
 * header names. The suffixes carry no leading dot.
 */
package com.cyridex.css.util;

/**
 * AUTH_TIME_VALID works out to 600000 ms, ten minutes, and BLOCKING_QUEUE_SIZE to 1048576; both
 * products fit in int before any widening.
 */
public class SysConstant {

    /**
     * app 请求的时间戳有效期：单位ms
     */
    public static final long AUTH_TIME_VALID = 10 * 60 * 1000;


    /**
     * 上传端口
     */
    public static final String UPLOAD_PORT = "upload.port";
    /**
     * 下载端口
     */
    public static final String DOWN_PORT = "down.port";

    /**
     * 本地路径
     */
    public static final String UPLOAD_LOCAL_PATH = "upload.local.path";

    /**
     * keepalive 时间
     */
    public static final long KEEPALIVE_TIME = 1000;


    /**
     * 任务队列的大小
     */
    public static final int BLOCKING_QUEUE_SIZE = 1024 * 1024;

    // 下面是文件的后缀名
    /**
     * M3U8 后缀
     */
    public static final String SUFFIX_M3U8 = "m3u8";

    /**
     * 封面的jpg 后缀
     */
    public static final String SUFFIX_JPG = "jpg";

    /**
     * ts
     */
    public static final String SUFFIX_TS = "ts";

    /**
     * 上传x-hs-date
     */
    public static final String HEADERS_X_HS_DATE = "x-hs-date";

    /**
     * 上传x-hs-apiver
     */
    public static final String HEADERS_X_HS_APIVER = "x-hs-apiver";

    /**
     * x-hs-username
     */
    public static final String HEADERS_X_HS_USERNAME = "x-hs-username";
    /**
     * content md5
     */
    public static final String HEADERS_X_HS_CONTENTMD5 = "x-hs-contentmd5";

    /**
     * 签名
     */
    public static final String HEADERS_X_HS_SIGNATURE = "x-hs-signature";
}
