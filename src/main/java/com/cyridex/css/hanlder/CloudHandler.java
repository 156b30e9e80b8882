/*
 * Pipeline stage that uploads to the cloud only when the flow has the CLOUD operator enabled.
 */
package com.cyridex.css.hanlder;

import com.cyridex.css.flow.BusinessFlow;

public class CloudHandler extends BaseOperateHandler
{
	@Override
	public BusinessFlow businessOperator(BusinessFlow msg)
	{
		if (msg.hasOperator(BusinessFlow.FlowOperator.CLOUD))
			msg.cloudOprator();
		return msg;
	}
}
