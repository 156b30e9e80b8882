/*
 * Checks M3uUtil on built playlist text: mergeM3u joins two playlists into one holding the
 * segments inside a time window, and m3uTransferToM3u8 rewrites .dav segment lines into .ts
 * transfer paths for a device.
 */
package com.cyridex.css.sgs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class M3uUtilTest {

	/**
	 * Builds a playlist with the given target duration, a 10 s EXTINF per segment and an end
	 * marker.
	 */
	private static String playlist(int target, String... segments) {
		StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:" + target + "\n#EXT-X-MEDIA-SEQUENCE:0\n");
		for (String segment : segments) {
			sb.append("#EXTINF:10,\n").append(segment).append("\n");
		}
		return sb.append("#EXT-X-ENDLIST\n").toString();
	}

	@Test
	public void mergeKeepsTheSegmentsBetweenBeginAndEnd() {
		String content = playlist(10, "a1.ts", "a2.ts", "a3.ts") + playlist(12, "b1.ts", "b2.ts", "b3.ts");
		// Window 1015 to 1045 over playlists starting at 1000 and 1030 keeps a2, a3 and b1; the
		// header takes the larger target 12 and one end marker remains.
		ByteBuf merged = M3uUtil.mergeM3u(Unpooled.copiedBuffer(content, StandardCharsets.UTF_8), 1015, 1045,
				new long[] { 1000, 1030 });
		assertEquals("#EXTM3U\n#EXT-X-TARGETDURATION:12\n#EXT-X-MEDIA-SEQUENCE:0\n"
				+ "#EXTINF:10,\na2.ts\n#EXTINF:10,\na3.ts\n#EXTINF:10,\nb1.ts\n#EXT-X-ENDLIST",
				merged.toString(StandardCharsets.UTF_8));
	}

	@Test
	public void davSegmentsBecomeTransferPathsForTheDevice() {
		String content = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-IFRAME\n#EXTINF:10\n/rec/a.dav\n"
				+ "#EXTINF:10\nhttp://h:80/get?file=/rec/b.dav\n#EXT-X-ENDLIST";
		String out = M3uUtil.m3uTransferToM3u8(content.getBytes(StandardCharsets.UTF_8), "dev9")
				.toString(StandardCharsets.UTF_8);
		String[] lines = out.split("\n");
		assertEquals("#EXTM3U", lines[0]);
		assertEquals("#EXT-X-TARGETDURATION:10", lines[1]);
		assertEquals("#EXT-X-MEDIA-SEQUENCE:0", lines[2]);
		// The output adds a media sequence, a comma after each EXTINF and drops the IFRAME line.
		assertEquals("#EXTINF:10,", lines[3]);
		assertEquals("/tsTransfer/rec/a/dev9.ts", lines[4]);
		// A full URL keeps its host and query but gains a 10-character alphanumeric token before
		// the device folder.
		assertTrue(lines[6], lines[6].matches("http://h:80/get\\?file=/tsTransfer/[A-Za-z0-9]{10}/dev9/rec/b\\.ts"));
		assertEquals("#EXT-X-ENDLIST", lines[7]);
		assertEquals(8, lines.length);
	}
}
