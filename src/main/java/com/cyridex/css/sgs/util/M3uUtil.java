/*
 * Rewrites HLS playlist text into new unpooled Netty buffers. mergeM3u reads a concatenation of
 * playlists twice. The first pass finds the largest target duration. The second emits one playlist
 * under a fresh header, keeping segments whose running end time falls inside the requested window.
 * m3uTransferToM3u8 turns one playlist's .dav segment lines into .ts paths. On any exception, both
 * print the error and return what was written so far.
 */
package com.cyridex.css.sgs.util;

import com.cyridex.css.util.CommonUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class M3uUtil {

	/**
	 * m3uStartTime needs one entry per #EXTM3U line in content, in order. content is read through
	 * array(), so it must be heap-backed, and it is always released before returning.
	 */
	public static ByteBuf mergeM3u(ByteBuf content, long beginTime, long endTime, long[] m3uStartTime) {
		BufferedReader br = null;
		ByteArrayInputStream inputStream = null;
		InputStreamReader reader = null;
		ByteBuf buffer = Unpooled.buffer();
		try {
			inputStream = new ByteArrayInputStream(content.array());
			reader = new InputStreamReader(inputStream);
			br = new BufferedReader(reader);
			String line = null;
			int maxTsSecond = 0;
			while ((line = br.readLine()) != null) {
				if (line.indexOf("#EXT-X-TARGETDURATION:") >= 0) {
					// A non-integer value here throws and aborts the whole merge through the
					// catch.
					int temp = Integer.parseInt(line.split(":")[1]);
					maxTsSecond = temp > maxTsSecond ? temp : maxTsSecond;
				}
			}
			// Second pass: keep only the segments that fall within [beginTime, endTime]
			inputStream = new ByteArrayInputStream(content.array());
			reader = new InputStreamReader(inputStream);
			br = new BufferedReader(reader);
			boolean isRead = true;
			long startTime = 0;
			int index = 0;
			buffer.writeBytes(("#EXTM3U\n" + "#EXT-X-TARGETDURATION:" + maxTsSecond + "\n" + "#EXT-X-MEDIA-SEQUENCE:0" + "\n").getBytes());
			while ((line = br.readLine()) != null) {
				if (line.indexOf("#EXTM3U") >= 0) {
					// Each embedded header resets the running clock to its own playlist's start
					// time.
					startTime = m3uStartTime[index];
					index++;
					continue;
				}
				if (line.indexOf("#EXT-X-TARGETDURATION:") >= 0 || line.indexOf("#EXT-X-ENDLIST") >= 0 || line.indexOf("#EXT-X-MEDIA-SEQUENCE:") >= 0) {
					continue;
				}
				if (line.indexOf("#EXTINF:") >= 0) {
					int second = Integer.parseInt(line.split(":")[1].replace(",", ""));
					// startTime now holds the segment's end. Example: start 100 and EXTINF:10 give
					// 110, kept when beginTime is 105 and dropped when it is 115.
					startTime+=second;
					if (startTime < beginTime) {
						isRead = false;
						continue;
					}
					if (startTime > endTime) {
						// Stopping here also skips every later playlist in content.
						break;
					}
					isRead = true;
				}
				// URI lines inherit the keep-or-drop decision of the EXTINF line before them.
				if (isRead) {
					buffer.writeBytes((line + "\n").getBytes());
				}
			}
			buffer.writeBytes("#EXT-X-ENDLIST".getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (reader != null) {
					reader.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
			}
		}
		content.release();
		return buffer;
	}

	public static ByteBuf m3uTransferToM3u8(byte content[], String deviceId) {
		BufferedReader br = null;
		ByteArrayInputStream inputStream = null;
		InputStreamReader reader = null;
		ByteBuf buffer = Unpooled.buffer();
		try {
			inputStream = new ByteArrayInputStream(content);
			reader = new InputStreamReader(inputStream);
			br = new BufferedReader(reader);
			String line = null;
			// One random token is shared by every http segment URL of this playlist.
			String uuid = CommonUtil.getRandomString(10);
			while ((line = br.readLine()) != null) {
				if (line.indexOf("#EXTM3U") >= 0) {
					buffer.writeBytes((line + "\n").getBytes());
					continue;
				}
				if (line.indexOf("#EXT-X-TARGETDURATION:") >= 0) {
					buffer.writeBytes((line + "\n" + "#EXT-X-MEDIA-SEQUENCE:0" + "\n").getBytes());
					continue;
				}
				if (line.indexOf("#EXTINF:") >= 0) {
					buffer.writeBytes((line + "," + "\n").getBytes());
					continue;
				}
				if (line.indexOf("#EXT-X-IF") >= 0) {
					continue;
				}
				if (line.endsWith(".dav")) {
					if (line.startsWith("http://")) {
						String address = line.substring(0, line.indexOf("=") + 1);
						String tempStr = line.substring(line.indexOf("=") + 1);
						String url = tempStr.substring(0, tempStr.lastIndexOf("."));
						buffer.writeBytes((address + Constant.TRANSFER_TS + "/" + uuid + "/" + deviceId + url + ".ts" + "\n").getBytes());
						continue;
					}
					// Other paths keep their stem and get "/" + deviceId + ".ts" appended. Lines
					// matching no case above are dropped.
					String url = line.substring(0, line.lastIndexOf("."));
					buffer.writeBytes((Constant.TRANSFER_TS + url + "/" + deviceId + ".ts" + "\n").getBytes());
					continue;
				}
				if (line.indexOf("#EXT-X-ENDLIST") >= 0) {
					buffer.writeBytes(line.getBytes());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (reader != null) {
					reader.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
			}
		}
		return buffer;
	}
	public static void createUuid() {
		
	}
}
