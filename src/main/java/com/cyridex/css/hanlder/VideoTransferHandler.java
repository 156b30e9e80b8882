/*
 * Pipeline stage that runs the flow's video transfer only when VIDEO_TRANSFER is enabled.
 */
package com.cyridex.css.hanlder;

import com.cyridex.css.flow.BusinessFlow;

public class VideoTransferHandler extends BaseOperateHandler
{
	@Override
	public BusinessFlow businessOperator(BusinessFlow msg)
	{
		if (msg.hasOperator(BusinessFlow.FlowOperator.VIDEO_TRANSFER))
			msg.transferVideo();
		return msg;
	}
}
