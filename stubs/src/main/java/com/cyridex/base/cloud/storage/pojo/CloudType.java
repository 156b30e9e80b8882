/*
 * Stand-in for the maker's cloud-storage library (not published): the storage back ends. The
 * setting cloud.type is an index into values(), so the order is part of the settings format.
 */
package com.cyridex.base.cloud.storage.pojo;

public enum CloudType {
	EFS, LOCAL, FASTDFS, CEPH
}
