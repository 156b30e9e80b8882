package com.cyridex.css.sgs.business.flow;

import com.cyridex.css.sgs.exception.BusinessException;
import com.cyridex.css.sgs.pojo.FlowOperator;

/**
 * 媒体文件下载业务
 */
public class DownloadMediaBusinessFlow  extends BusinessFlow{
	public DownloadMediaBusinessFlow(String contentType){
		super();
		this.contentType = contentType;
		//下载首先先动用云存储算子
		enableOperator(FlowOperator.CLOUD_OPERATOR);
		enableOperator(FlowOperator.RESPONSE_OPERATOR);
	}
	/**
	 * 云操作
	 * 
	 * @throws BusinessException
	 */
	@Override
	public void cloudOperator() throws BusinessException{
		//首先获取范围请求内容
		int tempStart = fileName.lastIndexOf("-");
		int tempEnd = fileName.lastIndexOf(".");
		
		// A trailing "-start_size" before the extension carries the range, so "clip-100_2000.mp4"
		// gives rangeIndex 100, fileSize 2000 and fileName "clip". A hyphen at index 0, or one not
		// followed by "start_size" and an extension, is not treated as a range.
		if(tempStart>0 && tempEnd>tempStart && fileName.substring(tempStart+1, tempEnd).matches("\\d+_\\d+")){
			String temp[] = fileName.substring(tempStart+1, tempEnd).split("_");
			rangeIndex = Long.parseLong(temp[0]);
			fileSize = Long.parseLong(temp[1]);
			fileName = fileName.substring(0, tempStart);
			
			isRange = false;
			
		}
		// This runs after parsing, so the base operator sees the trimmed name and the parsed
		// range.
		super.cloudOperator();
	}
	

}
