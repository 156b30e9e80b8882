/*
 * Pipeline stage that splits the video into HLS segments only when VIDEO_HLS_SEGMENT is enabled.
 */
package com.cyridex.css.hanlder;

import com.cyridex.css.flow.BusinessFlow;

public class VideoHlsSegmentHandler extends BaseOperateHandler
{
	@Override
	public BusinessFlow businessOperator(BusinessFlow msg)
	{
		if (msg.hasOperator(BusinessFlow.FlowOperator.VIDEO_HLS_SEGMENT))
			msg.segmentHlsVideo();
		return msg;
	}
}
