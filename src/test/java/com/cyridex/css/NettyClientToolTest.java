package com.cyridex.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class NettyClientToolTest {

	/** Runs NettyClientTest against the port and returns the lines it printed. */
	private static String[] runClient(int port) throws Exception {
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Dhost=127.0.0.1", "-Dport=" + port,
				NettyClientTest.class.getName()).start();
		assertTrue("the client did not end", process.waitFor(30, TimeUnit.SECONDS));
		return new String(TestSupport.readAll(process.getInputStream()), StandardCharsets.UTF_8).trim().split("\\s+");
	}

	@Test
	public void printsTheTimeBeforeAndOnceConnectedThenEnds() throws Exception {
		int port;
		try (ServerSocket server = new ServerSocket(0)) {
			port = server.getLocalPort();
			String[] times = runClient(port);
			assertEquals(2, times.length);
			assertTrue(Long.parseLong(times[1]) >= Long.parseLong(times[0]));
		}
		// Nothing listens there now: the client prints the first time and ends.
		assertEquals(1, runClient(port).length);
	}
}
