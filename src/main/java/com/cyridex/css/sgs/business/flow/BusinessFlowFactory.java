/*
 * Builds a download flow for every URI, using the URI only to choose its content type.
 */
package com.cyridex.css.sgs.business.flow;

import com.cyridex.css.util.HttpUtil;

public class BusinessFlowFactory {
    public static BusinessFlow createBusinessFlow(String uri){
    	return new DownloadBusinessFlow(HttpUtil.getContentType(uri));
    }
}
