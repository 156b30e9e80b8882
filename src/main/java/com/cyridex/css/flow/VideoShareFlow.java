/*
 * Prepares an uploaded video for sharing: it makes a cover image and an HLS playlist with segments
 * from the local file, then publishes all of them to cloud storage. The constructor enables the
 * face-cut, HLS-segment, cloud and DB operators, so the matching pipeline handlers call
 * cutVideoFace, segmentHlsVideo and cloudOprator on this flow. cloudOprator depends on the two
 * earlier steps, because it reads the .ts segments and .m3u8 playlist under localFilePath and the
 * cover path stored by cutVideoFace. It uploads the segments first and records their cloud names
 * in nameMapper. It then rewrites the playlist to point at those names and uploads the playlist
 * and the cover.
 */
package com.cyridex.css.flow;

import com.cyridex.base.cloud.storage.CloudException;
import com.cyridex.base.cloud.storage.CloudManger;
import com.cyridex.base.cloud.storage.pojo.BucketMode;
import com.cyridex.base.cloud.storage.pojo.CloudType;
import com.cyridex.base.cloud.storage.util.PropertyUtil;
import com.cyridex.css.ffmpeg.FfmpegUtil;
import com.cyridex.css.sgs.pojo.BusinessResponse;
import com.cyridex.css.util.CloudUtil;
import com.cyridex.css.util.CommonUtil;
import com.cyridex.css.util.SysConstant;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class VideoShareFlow extends BusinessFlow
{
	private static Logger logger = Logger.getLogger(VideoShareFlow.class);
	public static final int SQUARE_SHARE_TYPE = 0;
	public static final int WEIXING_SHARE_TYPE = 2;
	/**
	 * Local cover image path, set by cutVideoFace and opened by cloudOprator as the source of the
	 * cover upload.
	 */
	String cutSccreenPath = null;
	/**
	 * Cloud name of the cover: the path built in cloudOprator, replaced by the name the upload
	 * returns.
	 */
	String cutCloudName = null;
	String transferPath = null;
	String hlsPath = null;
	/**
	 * First path segment of every cloud name that cloudOprator builds.
	 */
	String cloudRootName = null;
	int userId = 0;

	public String getCutSccreenPath()
	{
		return cutSccreenPath;
	}

	public void setCutSccreenPath(String cutSccreenPath)
	{
		this.cutSccreenPath = cutSccreenPath;
	}

	public String getCutCloudName()
	{
		return cutCloudName;
	}

	public void setCutCloudName(String cutCloudName)
	{
		this.cutCloudName = cutCloudName;
	}

	public String getTransferPath()
	{
		return transferPath;
	}

	public void setTransferPath(String transferPath)
	{
		this.transferPath = transferPath;
	}

	public String getHlsPath()
	{
		return hlsPath;
	}

	public void setHlsPath(String hlsPath)
	{
		this.hlsPath = hlsPath;
	}

	public int getUserId()
	{
		return userId;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	/**
	 * Maps a local .ts file name to the cloud name its upload returned. cloudOprator fills it and
	 * readM3u8LineUtil reads it. Keys are bare file names, so a playlist line is replaced only
	 * when the whole line equals such a name.
	 */
	private Map<String, String> nameMapper = new HashMap<String, String>();

	/**
	 * Only enabled operators are acted on by the pipeline handlers; VIDEO_TRANSFER is not enabled,
	 * so VideoTransferHandler skips this flow.
	 */
	public VideoShareFlow()
	{
		enableOperator(FlowOperator.VIDEO_FACE_CUT);
		enableOperator(FlowOperator.VIDEO_HLS_SEGMENT);
		enableOperator(FlowOperator.CLOUD);
		enableOperator(FlowOperator.DB_OPERATOR);
	}

	@Override
	public void cutVideoFace()
	{
		// With localFilePath /data/up and prefix abc, this is /data/up, the separator, then
		// abc.<SUFFIX_JPG>.
		this.cutSccreenPath = this.localFilePath + File.separator + prefix + "." + SysConstant.SUFFIX_JPG;
		FfmpegUtil ffmpegUtil = new FfmpegUtil(this.getFullFileName());
		ffmpegUtil.makeScreenCut(cutSccreenPath, "800*600");
	}

	@Override
	public void segmentHlsVideo()
	{

		// The playlist goes beside the source file; cloudOprator later finds its segments there by
		// prefix and SUFFIX_TS.
		this.hlsPath = this.localFilePath + File.separator + prefix + "." + SysConstant.SUFFIX_M3U8;
		FfmpegUtil ffmpegUtil = new FfmpegUtil(this.getFullFileName());
		ffmpegUtil.videoHlsSegment("10", this.hlsPath);
	}

	@Override
	public void transferVideo()
	{
	}

	/**
	 * 将m3u8中的文件都替换成对应云平台上的名称
	 */
	private byte[] readM3u8LineUtil()
	{
		// Uses the first file matching prefix and the m3u8 suffix; if none matches, get(0) throws
		// IndexOutOfBoundsException. It must run after the segment uploads, because the
		// replacement names come from nameMapper.
		File rootDir = new File(this.localFilePath);
		List<File> files = CommonUtil.getFileList(this.prefix, SysConstant.SUFFIX_M3U8, rootDir);
		File file = files.get(0);
		BufferedReader br = null;
		FileInputStream fis = null;
		InputStreamReader isr = null;
		StringBuffer sb = new StringBuffer();
		try
		{
			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis);
			br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null)
			{
				// Any line containing ".ts" is taken as a segment reference and swapped for its
				// mapped cloud name.
				if (line.indexOf(".ts") >= 0)
					sb.append(nameMapper.get(line) + "\n");
				else if (line.equals("#EXT-X-ENDLIST"))
				{
					// The end tag is written without a trailing newline, and any lines after it
					// are dropped.
					sb.append(line);
					break;
				}
				else
					sb.append(line + "\n");
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			if (isr != null)
			{
				try
				{
					isr.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (br != null)
			{
				try
				{
					br.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}

		}
		// If reading fails partway, the lines gathered so far are returned. The bytes use the
		// platform default charset.
		return sb.toString().getBytes();
	}

	@Override
	public void cloudOprator()
	{
		File rootDir = new File(this.localFilePath);
		List<File> files = CommonUtil.getFileList(this.prefix, SysConstant.SUFFIX_TS, rootDir);
		// A fresh UUID per call puts every run in its own folder, e.g. /videos/<uuid>/abc when
		// cloudRootName is videos and prefix is abc.
		String pre = CommonUtil.createUuid();
		String rootPrefix = "/" + cloudRootName + "/" + pre + "/" + this.prefix;
		for (int i = 0; i < files.size(); i++)
		{
			File temp = files.get(i);
			String tempName = temp.getName();
			String tempSuffix = tempName.substring(tempName.lastIndexOf(".") + 1, tempName.length());
			// Segments already in nameMapper are not uploaded again and keep their earlier cloud
			// names.
			if (!nameMapper.containsKey(tempName))
			{
				FileInputStream fis = null;
				try
				{
					fis = new FileInputStream(temp);
					String cloudName = null;
					try
					{

						cloudName = CloudUtil.uploadRecord(rootPrefix, fis, temp.length(), BucketMode.PUBLIC, true, tempSuffix, true);

					} catch (CloudException e)
					{
						logger.error("upload videoshare to cloud error source finame" + tempName + "cloudfilename=" + cloudName, e);
						// Returning here skips the playlist and cover uploads and leaves isUpload
						// unchanged.
						this.response = new BusinessResponse(BusinessResponse.HTTP_RESPONSE_SERVER_ERROR);
						return;
					}
					logger.info("upload videoshare to cloud success source finame" + tempName + "cloudfilename=" + cloudName);
					nameMapper.put(tempName, cloudName);

				} catch (FileNotFoundException e)
				{
					logger.error("file not founf", e);
					// Removing all operators stops the later handlers, which check hasOperator,
					// from acting on this flow. The loop itself goes on with the next file.
					this.deleteLocalFiles();
					this.removeAllOperator();
				}
				finally
				{
					if (fis != null)
					{
						try
						{
							fis.close();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}

		// Called once, after every segment, with the same rootPrefix and bucket mode the segments
		// used.
		CloudManger.getInstance().closeFile(rootPrefix, BucketMode.PUBLIC);

		// 上传m3u8文件
		byte[] bytes = this.readM3u8LineUtil();
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		// For FASTDFS the name is not built here, and cloudName keeps its prior value. Otherwise,
		// with cloud.root.dir set to r, it becomes /r/videos/<uuid>/abc.<SUFFIX_M3U8>.
		if (CloudUtil.getCloudType() != CloudType.FASTDFS)
		{

			this.cloudName = "/" + this.cloudRootName + "/" + pre + "/" + this.prefix + "." + SysConstant.SUFFIX_M3U8;
			if (!PropertyUtil.getProperty("cloud.root.dir").equals(""))
				this.cloudName = "/" + PropertyUtil.getProperty("cloud.root.dir") + this.cloudName;
		}
		try
		{
			// The name the store returns replaces the requested one.
			this.cloudName = CloudManger.getInstance().upload(this.cloudName, bais, bytes.length, BucketMode.PUBLIC, true, SysConstant.SUFFIX_M3U8, false);
			logger.info("upload videoshare  to cloud success source finame" + this.prefix + "." + SysConstant.SUFFIX_M3U8 + "cloudfilename=" + this.cloudName);
		} catch (CloudException e)
		{
			logger.info("upload videoshare  to cloud error, source finame" + this.prefix + "." + SysConstant.SUFFIX_M3U8 + "cloudfilename=" + this.cloudName);
			this.response = new BusinessResponse(BusinessResponse.HTTP_RESPONSE_SERVER_ERROR);
			return;
		}
		finally
		{
			if (bais != null)
			{
				try
				{
					bais.close();
				} catch (IOException e)
				{

				}
			}
		}
		// 上传截图
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(this.cutSccreenPath);
			if (CloudUtil.getCloudType() != CloudType.FASTDFS)
			{
				this.cutCloudName = "/" + this.cloudRootName + "/" + pre + "/" + this.prefix + "." + SysConstant.SUFFIX_JPG;
				if (!PropertyUtil.getProperty("cloud.root.dir").equals(""))
					this.cutCloudName = "/" + PropertyUtil.getProperty("cloud.root.dir") + this.cutCloudName;
			}
			// The cover's length is taken from available() on the freshly opened stream.
			this.cutCloudName = CloudManger.getInstance().upload(this.cutCloudName, fis, fis.available(), BucketMode.PUBLIC, true, SysConstant.SUFFIX_JPG, false);

		} catch (FileNotFoundException e1)
		{
			logger.error("cut picture not found " + this.cutSccreenPath, e1);
			this.response = new BusinessResponse(BusinessResponse.HTTP_RESPONSE_SERVER_ERROR);
			return;
		} catch (CloudException e)
		{
			logger.info("upload cut picture  to cloud error, source finame" + this.cutSccreenPath + "cloudfilename=" + this.cutCloudName);
			this.response = new BusinessResponse(BusinessResponse.HTTP_RESPONSE_SERVER_ERROR);
			return;
		} catch (IOException e1)
		{
			// An IOException here is only printed, so execution still reaches isUpload below.
			e1.printStackTrace();
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		// This is reached only when the cover was found and neither the playlist nor the cover
		// upload threw CloudException.
		this.isUpload = true;
	}

}
