/*
 * Uploads a record to the storage backend chosen by the cloud.type property, which is read as an
 * ordinal into CloudType.values() on every call. EFS and LOCAL use a multipart upload with the
 * caller's bucket mode, and FASTDFS uses a single upload. Any other type uploads nothing and
 * returns null.
 */
package com.cyridex.css.util;

import com.cyridex.base.cloud.storage.CloudException;
import com.cyridex.base.cloud.storage.CloudManger;
import com.cyridex.base.cloud.storage.pojo.BucketMode;
import com.cyridex.base.cloud.storage.pojo.CloudType;
import com.cyridex.base.cloud.storage.util.PropertyUtil;

import java.io.InputStream;

public class CloudUtil {

    /**
     * @param prefix              资源前缀
     * @param stream              文件流
     * @param size                文件大小
     * @param bucketMode          存储空间模式（私有、公有）
     * @param isUploadOverride    是否需要覆盖上传（未使用）
     * @param suffix              文件后缀名
     * @param isTrunkfile         是否为trunk文件（未使用）
     * @return 云端文件名，云类型不支持时为null
     * @throws CloudException 上传失败
     */
    public static String uploadRecord(String prefix, InputStream stream, long size, BucketMode bucketMode,
                                      boolean isUploadOverride, String suffix, boolean isTrunkfile) throws CloudException {
        String cloudName = null;
        // The property is an index in CloudType declaration order; a value outside 0 to
        // values().length - 1 throws ArrayIndexOutOfBoundsException.
        CloudType type = CloudType.values()[PropertyUtil.getPropertyAsInt("cloud.type")];
        switch (type) {
            case EFS:
                cloudName = CloudManger.getInstance().uploadByMultipart(prefix, stream, size, bucketMode, suffix);
                break;
            case LOCAL:
                cloudName = CloudManger.getInstance().uploadByMultipart(prefix, stream, size, bucketMode, suffix);
                break;
            case FASTDFS:
                // The caller's bucketMode is not passed on here: FASTDFS uploads always use
                // BucketMode.PRIVATE.
                cloudName = CloudManger.getInstance().upload(prefix, stream, size, BucketMode.PRIVATE, false, suffix, false);
                break;
            default:
                break;
        }
        return cloudName;
    }

    /**
     * Same ordinal lookup as uploadRecord, so both agree on the type while the property is
     * unchanged.
     */
    public static CloudType getCloudType() {
        return CloudType.values()[PropertyUtil.getPropertyAsInt("cloud.type")];
    }
}
