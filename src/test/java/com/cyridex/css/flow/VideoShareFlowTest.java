package com.cyridex.css.flow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyridex.base.cloud.storage.CloudManger;
import com.cyridex.base.cloud.storage.pojo.BucketMode;
import com.cyridex.css.TestSupport;
import com.cyridex.css.sgs.pojo.BusinessResponse;
import com.cyridex.css.task.RetransmissionLocalFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

public class VideoShareFlowTest {

	private static File folder;

	/** A share flow as a concrete one would be after its ffmpeg steps, answering with what it set. */
	static class ShareFlow extends VideoShareFlow {
		ShareFlow(String cloudRootName) {
			this.cloudRootName = cloudRootName;
			setLocalFilePath(folder.getPath());
			setFileName("clip.mp4");
			setCutSccreenPath(new File(folder, "clip.jpg").getPath());
		}

		@Override
		public BusinessResponse responseOperator() {
			return response;
		}

		@Override
		public void dealException() {
		}
	}

	@BeforeClass
	public static void makeVideoAndCutIt() throws Exception {
		TestSupport.configure();
		folder = new File(TestSupport.WORK, "share");
		folder.mkdirs();
		Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=13:size=160x120:rate=10",
				"-pix_fmt", "yuv420p", new File(folder, "clip.mp4").getPath()).redirectErrorStream(true)
				.redirectOutput(new File(TestSupport.WORK, "ffmpeg.log")).start();
		assertEquals(0, ffmpeg.waitFor());
		ShareFlow flow = new ShareFlow("share");
		flow.cutVideoFace();
		flow.segmentHlsVideo();
		assertEquals(new File(folder, "clip.jpg").getPath(), flow.getCutSccreenPath());
	}

	private static byte[] object(String name, long offset, long size) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(name, CloudManger.getInstance().download(name, out, offset, size, BucketMode.PUBLIC));
		return out.toByteArray();
	}

	@Test
	public void coverSegmentsAndPlaylistAreUploadedUnderCloudNames() throws Exception {
		assertEquals(800, ImageIO.read(new File(folder, "clip.jpg")).getWidth());
		String playlist = new String(Files.readAllBytes(new File(folder, "clip.m3u8").toPath()), StandardCharsets.UTF_8);
		assertTrue(playlist, playlist.contains("\nclip0.ts") && playlist.contains("\nclip1.ts"));
		assertTrue(playlist, playlist.trim().endsWith("#EXT-X-ENDLIST"));

		ShareFlow flow = new ShareFlow("share");
		flow.cloudOprator();
		assertTrue(flow.isUpload);
		assertNull(flow.getResponse());

		// Each segment line now names its part of the segment object as prefix-offset_size.ts.
		String uploaded = new String(object(flow.getCloudName(), 0, new File(TestSupport.STORE, flow.getCloudName()).length()),
				StandardCharsets.UTF_8);
		Matcher part = Pattern.compile("(?m)^(/share/\\w+/clip)-(\\d+)_(\\d+)\\.ts$").matcher(uploaded);
		List<String> segments = new ArrayList<String>();
		while (part.find()) {
			byte[] local = Files.readAllBytes(new File(folder, "clip" + segments.size() + ".ts").toPath());
			assertArrayEquals(local, object(part.group(1), Long.parseLong(part.group(2)), Long.parseLong(part.group(3))));
			segments.add(part.group());
		}
		assertEquals(2, segments.size());
		assertFalse(uploaded, uploaded.contains("clip0.ts"));
		assertArrayEquals(Files.readAllBytes(new File(folder, "clip.jpg").toPath()),
				object(flow.getCutCloudName(), 0, new File(folder, "clip.jpg").length()));
	}

	@Test
	public void aFailedSegmentUploadAnswers400AndLeavesTheFlowNotUploaded() throws Exception {
		// A file where the segment folder should go makes the store refuse the segment.
		new File(TestSupport.STORE, "blocked").createNewFile();
		ShareFlow flow = new ShareFlow("blocked");
		flow.cloudOprator();
		assertEquals(400, flow.getResponse().getResponseCode());
		assertFalse(flow.isUpload);
	}

	@Test
	public void retryTaskUploadsAWaitingFlowOnceAndSkipsItAfterwards() throws Exception {
		ShareFlow flow = new ShareFlow("share");
		RetransmissionLocalFile.reMap.put("retry", flow);
		try {
			RetransmissionLocalFile task = new RetransmissionLocalFile();
			task.run();
			assertTrue(flow.isUpload);
			assertTrue(flow.isReUpload());
			assertEquals(1, flow.getReUploadTimes());
			task.run();
			assertEquals(1, flow.getReUploadTimes());
		} finally {
			RetransmissionLocalFile.reMap.remove("retry");
		}
	}
}
