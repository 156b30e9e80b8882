/*
 * Download flow for system files; its constructor enables the cloud storage operator on the base
 * flow.
 */
package com.cyridex.css.sgs.business.flow;

import com.cyridex.css.sgs.pojo.FlowOperator;

/**
 * 系统文件下载业务
 */
public class DownloadSysFileBusinessFlow  extends BusinessFlow{
	public DownloadSysFileBusinessFlow(){
		super();
		//下载首先先动用云存储算子
		enableOperator(FlowOperator.CLOUD_OPERATOR);
	}
	

}
