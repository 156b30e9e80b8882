/*
 * Pipeline stage that makes the video cover only when VIDEO_FACE_CUT is enabled on the flow.
 */
package com.cyridex.css.hanlder;

import com.cyridex.css.flow.BusinessFlow;

public class VideoFaceCutHandler extends BaseOperateHandler
{
	@Override
	public BusinessFlow businessOperator(BusinessFlow msg)
	{
		if (msg.hasOperator(BusinessFlow.FlowOperator.VIDEO_FACE_CUT))
			msg.cutVideoFace();
		return msg;
	}
}
