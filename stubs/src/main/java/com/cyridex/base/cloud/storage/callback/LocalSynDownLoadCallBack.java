/*
 * Stand-in for the maker's cloud-storage library (not published): the download callback of the
 * LOCAL back end; all back ends read from the same local store here.
 */
package com.cyridex.base.cloud.storage.callback;

import io.netty.channel.Channel;

public class LocalSynDownLoadCallBack extends SynDownLoadCallBack {

	public LocalSynDownLoadCallBack(Channel channel, long size, int doRate) {
		super(channel, size, doRate);
	}
}
