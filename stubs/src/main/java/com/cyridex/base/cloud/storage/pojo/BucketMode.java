/*
 * Stand-in for the maker's cloud-storage library (not published): the access mode of a bucket.
 */
package com.cyridex.base.cloud.storage.pojo;

public enum BucketMode {
	PUBLIC, PRIVATE
}
