/*
 * Pipeline stage that runs the flow's database step only when DB_OPERATOR is enabled.
 */
package com.cyridex.css.hanlder;

import com.cyridex.css.flow.BusinessFlow;

public class DbHandler extends BaseOperateHandler
{
	@Override
	public BusinessFlow businessOperator(BusinessFlow msg)
	{
		if (msg.hasOperator(BusinessFlow.FlowOperator.DB_OPERATOR))
			msg.dbOperator();
		return msg;
	}
}
