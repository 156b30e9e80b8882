/*
 * Turns a request type into its flow. It returns null for any other type or for a rejected upload
 * name.
 */
package com.cyridex.css.flow;

import com.cyridex.base.cloud.storage.util.PropertyUtil;
import com.cyridex.css.util.CommonUtil;
import com.cyridex.css.util.SysConstant;

import java.io.File;
import java.io.IOException;

public class BusinessFlowFactory {
	
	public static BusinessFlow createBusinessFlow(BusinessType type,String[] urls,String url){
		BusinessFlow businessFlow = null;
		switch (type) {
	
		case SYS_DEL:
			businessFlow = new FileDelFlow(url);
			break;
		case SYS_UPLOAD:
			// The last path segment names the file, so "/sysupload/a.mp4" gives "a.mp4". split
			// drops trailing empty strings, so "/sysupload/" gives "sysupload".
			String fileName = urls[urls.length - 1];
			String path = PropertyUtil.getProperty(SysConstant.UPLOAD_LOCAL_PATH)+File.separator+CommonUtil.createUuid();
			if (!isDirectChild(path, fileName)) {
				break;
			}
			businessFlow = new SysFileUploadFlow();
			businessFlow.setLocalFilePath(path);
			businessFlow.setFileName(fileName);

			break;
		default:
			break;
		}

		return businessFlow;
	}

	private static boolean isDirectChild(String folder, String fileName) {
		try {
			// Canonical paths resolve "..": with folder /up/u1 and name "..", the file becomes
			// /up, whose parent is not /up/u1, so the name is rejected. An IOException also
			// rejects it.
			File dir = new File(folder).getCanonicalFile();
			File file = new File(dir, fileName).getCanonicalFile();
			return dir.equals(file.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}
}
