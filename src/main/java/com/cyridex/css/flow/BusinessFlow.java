/*
 * Holds the state of one upload or delete request: local directory and file name, the derived
 * prefix and suffix, the cloud object name, the byte length and the response. Subclasses enable
 * stage flags in their constructors and override the stage hooks, whose defaults do nothing.
 * ReceiveHandler checks RP_OPERATOR to decide whether it answers 200 itself before firing the flow
 * down the pipeline.
 */
package com.cyridex.css.flow;

import com.cyridex.css.sgs.pojo.BusinessResponse;
import com.cyridex.css.util.CommonUtil;

import java.io.File;
import java.util.EnumSet;

import org.apache.log4j.Logger;

public abstract class BusinessFlow {
	
	private static Logger logger = Logger.getLogger(BusinessFlow.class);
	
	String localFilePath = null ;
	
	String fileName = null ;
	
	String prefix = null;
	
	String suffix = null;
	
	String fullFileName = null;
	
	long fileLength = 0 ;
	
	boolean isUpload = false ; 
	
	boolean isReUpload = false ;
	
	int reUploadTimes = 0;
	
    /**
     * Null until a stage sets it. SysFileUploadFlow reads null as meaning no error so far.
     */
    public BusinessResponse response;
    
    /**
     * FileDelFlow declares its own cloudName, which hides this one.
     */
    String cloudName = null  ;
    

    
    public BusinessResponse getResponse() {
		return response;
	}

	public void setResponse(BusinessResponse response) {
		this.response = response;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public String getCloudName() {
		return cloudName;
	}

	public void setCloudName(String cloudName) {
		this.cloudName = cloudName;
	}

	public boolean isReUpload() {
		return isReUpload;
	}

	public void setReUpload(boolean isReUpload) {
		this.isReUpload = isReUpload;
	}

	public static enum FlowOperator{
		VIDEO_TRANSFER,VIDEO_FACE_CUT,VIDEO_HLS_SEGMENT,CLOUD,DB_OPERATOR, RP_OPERATOR
	};
	
	public int getReUploadTimes() {
		return reUploadTimes;
	}

	public void setReUploadTimes(int reUploadTimes) {
		this.reUploadTimes = reUploadTimes;
	}

	/**
	 * Built from localFilePath and fileName on each call, and the fullFileName field is not used.
	 * Example: "/data/u1" and "a.mp4" give "/data/u1/a.mp4" on Unix.
	 */
	public String getFullFileName(){
		return localFilePath+File.separator+fileName;
	}
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
		// A name without a dot is all prefix, with an empty suffix.
		int dot = fileName.lastIndexOf(".");
		// Example: "a.b.mp4" gives prefix "a.b" and suffix "mp4".
		prefix = dot < 0 ? fileName : fileName.substring(0, dot);
		suffix = dot < 0 ? "" : fileName.substring(dot + 1, fileName.length());
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	/**
	 * Iterates in declaration order, not enabling order, and holds each flag at most once.
	 */
	private EnumSet<FlowOperator> operatorSet = EnumSet.noneOf(FlowOperator.class);
	
	public void enableOperator(FlowOperator operator) {
		if (!operatorSet.contains(operator))
			operatorSet.add(operator);
	}
	
	public void disableOperator(FlowOperator operator) {
		if (operatorSet.contains(operator))
			operatorSet.remove(operator);
	}
	
	public void removeAllOperator() {
		operatorSet.clear();
	}
	
	public boolean hasOperator(FlowOperator operator) {
		return operatorSet.contains(operator);
	}
	
	public void cutVideoFace() {
		return ;
	}

	public void transferVideo() {
		return ;
	}

	public void segmentHlsVideo() {

		return ;
	}

	public abstract void cloudOprator();

	public void dbOperator() {
		
		return;
	}

	public abstract BusinessResponse responseOperator();

	/**
	 * Deletes the whole localFilePath directory, which for uploads is the request's own UUID
	 * directory. localFilePath must be set, because new File(null) throws NullPointerException.
	 */
	public void deleteLocalFiles() {
		File rootDir = new File(localFilePath);
		CommonUtil.deleteFileDir(rootDir);
		logger.info("delete localfile success, filename="+localFilePath);
	}

	public abstract void dealException();

	
}
