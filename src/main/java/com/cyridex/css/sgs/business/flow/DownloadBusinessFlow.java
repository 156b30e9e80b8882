/*
 * Sets up a flow that fetches from cloud storage and then sends the response, in that order, with
 * the given content type.
 */
package com.cyridex.css.sgs.business.flow;

import com.cyridex.css.sgs.pojo.FlowOperator;

public class DownloadBusinessFlow extends BusinessFlow {
    public DownloadBusinessFlow(String contentType){
    	
    	enableOperator(FlowOperator.CLOUD_OPERATOR);
    	enableOperator(FlowOperator.RESPONSE_OPERATOR);
    	this.contentType=contentType;
    }
    
}
