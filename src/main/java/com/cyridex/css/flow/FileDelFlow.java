/*
 * Deletes the public-bucket object named by the whole request URI and records 200 on success or
 * 500 on a CloudException. The RP_OPERATOR flag leaves answering to the later response stage.
 */
package com.cyridex.css.flow;

import com.cyridex.base.cloud.storage.CloudException;
import com.cyridex.base.cloud.storage.CloudManger;
import com.cyridex.base.cloud.storage.pojo.BucketMode;
import com.cyridex.css.sgs.pojo.BusinessResponse;

import org.apache.log4j.Logger;

public class FileDelFlow extends BusinessFlow{
	
	private static Logger logger = Logger.getLogger(FileDelFlow.class);
	
	/**
	 * Hides the base field, so getCloudName on this flow returns the base value, which stays null.
	 */
	private String cloudName = null;

	public FileDelFlow(String cloudName) {
		super();
		this.cloudName = cloudName;
		enableOperator(FlowOperator.CLOUD);
		enableOperator(FlowOperator.RP_OPERATOR);
	}
	
	

	@Override
	public void cloudOprator() {
		try {
			CloudManger.getInstance().deleteObject(BucketMode.PUBLIC, cloudName);
			response = new BusinessResponse(BusinessResponse.HTTP_RESPONSE_OK);
		} catch (CloudException e) {
			logger.error("delete file error filename="+cloudName,e);
			response = new BusinessResponse(BusinessResponse.HTTP_RESPONSE_SERVER_ERROR);
		}
	}

	@Override
	public BusinessResponse responseOperator() {
		return response;
	}

	@Override
	public void dealException() {
		
	}

}
