package com.cyridex.css.ffmpeg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs ffmpeg on one input video and waits for it to finish.
 */
public class FfmpegUtil {

	private static Logger logger = Logger.getLogger(FfmpegUtil.class);

	private final String inputFile;

	public FfmpegUtil(String inputFile) {
		this.inputFile = inputFile;
	}

	/**
	 * Grabs the first frame of the video as a picture of the given size, written "800*600".
	 */
	public void makeScreenCut(String picturePath, String size) {
		run(Arrays.asList("ffmpeg", "-nostdin", "-y", "-i", inputFile, "-frames:v", "1", "-s", size.replace('*', 'x'),
				picturePath));
	}

	/**
	 * Cuts the video into HLS segments of the given seconds (a key frame starts each) beside the
	 * playlist, named like the playlist with a number (abc0.ts, abc1.ts, ...), all kept in the
	 * playlist under their bare names, which ends with #EXT-X-ENDLIST.
	 */
	public void videoHlsSegment(String seconds, String m3u8Path) {
		run(Arrays.asList("ffmpeg", "-nostdin", "-y", "-i", inputFile, "-force_key_frames",
				"expr:gte(t,n_forced*" + seconds + ")", "-f", "hls", "-hls_time", seconds, "-hls_list_size", "0",
				"-hls_playlist_type", "vod", m3u8Path));
	}

	/**
	 * Runs the command, logging what it prints, and waits for it to end.
	 */
	private void run(List<String> command) {
		IStringGetter getter = logger::debug;
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					getter.dealString(line);
				}
			}
			int exit = process.waitFor();
			if (exit != 0) {
				logger.error("ffmpeg failed with exit code " + exit + ": " + command);
			}
		} catch (IOException e) {
			logger.error("ffmpeg could not run: " + command, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
