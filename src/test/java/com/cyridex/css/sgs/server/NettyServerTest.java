/*
 * Starts the download server on a plain and an HTTPS port, each chosen free, after its thread pool
 * and Redis client, then checks GET downloads of objects written straight into storage through
 * CloudManger. Each test names its object under a fresh UUID folder, so tests never read each
 * other's data. The cases cover whole and ranged bodies, rate limiting, TLS on both ports, address
 * blacklisting and per-group device permits. Settings changed with TestSupport.set are restored in
 * finally blocks, except the blacklist limits.
 */
package com.cyridex.css.sgs.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyridex.base.cloud.storage.CloudManger;
import com.cyridex.base.cloud.storage.pojo.BucketMode;
import com.cyridex.css.TestSupport;
import com.cyridex.css.TestSupport.Response;
import com.cyridex.css.sgs.HswxSgsServer;
import com.cyridex.css.sgs.cache.RedisClient;
import com.cyridex.css.sgs.task.BlackIpTask;
import com.cyridex.css.util.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

public class NettyServerTest {

	private static int port;

	private static int httpsPort;

	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		// Two separate free ports, so the plain and HTTPS listeners never collide.
		port = TestSupport.freePort();
		httpsPort = TestSupport.freePort();
		TestSupport.configure("port", String.valueOf(port), "https.port", String.valueOf(httpsPort),
				"limit_down_speed", "20480");
		HswxSgsServer.initThreadPool();
		RedisClient.init();
		NettyServer.initNetty();
		NettyServer.initNettyHttps();
		base = "http://127.0.0.1:" + port;
	}

	/** Stores size bytes under a fresh name ending in name and returns the bytes. */
	private static byte[] store(String name, int size) throws Exception {
		byte[] bytes = new byte[size];
		new Random(size).nextBytes(bytes);
		// Writes the bytes under name with override set, so the object appears exactly at that
		// path for the following GETs.
		CloudManger.getInstance().upload(name, new ByteArrayInputStream(bytes), size, BucketMode.PUBLIC, true, "",
				false);
		return bytes;
	}

	private static Response get(String path, String range) throws Exception {
		// A Range header is sent only when range is given; otherwise no headers at all.
		return TestSupport.request("GET", base + path, range == null ? null : Collections.singletonMap("Range", range),
				null, false);
	}

	@Test
	public void downloadsWholeObjectsAndRefusesMissingOnes() throws Exception {
		String small = "/" + CommonUtil.createUuid() + "/note.txt";
		byte[] smallBytes = store(small, 1000);
		Response response = get(small, null);
		assertEquals(200, response.status);
		// The type comes from the .txt extension of the object name.
		assertEquals("text/plain", response.header("Content-Type"));
		assertEquals("1000", response.header("Content-Length"));
		assertArrayEquals(smallBytes, response.body);

		String big = "/" + CommonUtil.createUuid() + "/big.dat";
		byte[] bigBytes = store(big, 200000);
		long start = System.currentTimeMillis();
		// doRate=400 asks for 400 KB/s: 200000 / (400 * 1024) is about 0.49 s, hence the 400 ms
		// floor below.
		response = get(big + "?doRate=400", null);
		long took = System.currentTimeMillis() - start;
		assertEquals(200, response.status);
		assertEquals("200000", response.header("Content-Length"));
		assertArrayEquals(bigBytes, response.body);
		// 200000 bytes at 400 KB/s take about half a second.
		assertTrue("took " + took + " ms", took >= 400);

		// A missing object, the root, favicon.ico and a path that climbs out with ".." are each
		// answered 404.
		for (String path : new String[] { "/nothing/here.txt", "/", "/favicon.ico", "/a/../" + small }) {
			assertEquals(path, 404, get(path, null).status);
		}
	}

	@Test
	public void rangesAnswerPartialContentClampedToTheSize() throws Exception {
		String name = "/" + CommonUtil.createUuid() + "/movie.mp4";
		byte[] bytes = store(name, 100000);
		// An open end and an end past the size are both clamped to the last byte, 99999.
		String[][] cases = { { "bytes=10-19", "bytes 10-19/100000" }, { "bytes=99990-", "bytes 99990-99999/100000" },
				{ "bytes=99990-200000", "bytes 99990-99999/100000" } };
		for (String[] c : cases) {
			Response response = get(name, c[0]);
			assertEquals(206, response.status);
			assertEquals(c[1], response.header("Content-Range"));
			// Splitting "bytes 10-19/100000" on space or hyphen gives "bytes", "10", "19/100000",
			// so index 1 is the start.
			int from = Integer.parseInt(c[1].split("[ -]")[1]);
			// Only the first case ends early, at byte 19, so its copy stops at 20; the others run
			// to the end.
			assertArrayEquals(Arrays.copyOfRange(bytes, from, from == 10 ? 20 : 100000), response.body);
		}
		// A start equal to the size lies past the last byte and gets 416.
		assertEquals(416, get(name, "bytes=100000-").status);

		// The FASTDFS download cannot start at an offset, so the whole file is sent.
		TestSupport.set("cloud.type", "2");
		try {
			Response response = get(name, "bytes=10-19");
			assertEquals(200, response.status);
			assertArrayEquals(bytes, response.body);
		} finally {
			TestSupport.set("cloud.type", "1");
		}
	}

	@Test
	public void servesOverTlsOnTheHttpsPortAndOnThePlainPortWhenEnabled() throws Exception {
		String name = "/" + CommonUtil.createUuid() + "/secure.txt";
		byte[] bytes = store(name, 500);
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// The server's own keystore is loaded as the trust store, so the client accepts the
		// server's certificate.
		try (InputStream in = new FileInputStream("properties/sgs.p12")) {
			keyStore.load(in, "changeit".toCharArray());
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keyStore);
		SSLContext context = SSLContext.getInstance("TLS");
		// No key managers are passed, so the client presents no certificate of its own.
		context.init(null, trust.getTrustManagers(), null);

		TestSupport.set("tls.enable", "1");
		try {
			// With tls.enable on, the plain port must also speak TLS, so both ports are tried with
			// the same client.
			for (int p : new int[] { httpsPort, port }) {
				HttpsURLConnection connection = (HttpsURLConnection) new URL("https://127.0.0.1:" + p + name)
						.openConnection();
				connection.setSSLSocketFactory(context.getSocketFactory());
				Response response = TestSupport.send(connection, "GET", null, null, false);
				assertEquals(200, response.status);
				assertArrayEquals(bytes, response.body);
			}
		} finally {
			TestSupport.set("tls.enable", "0");
		}
	}

	@Test
	public void tooManyStreamedInstallerDownloadsBlacklistTheAddressUntilSwept() throws Exception {
		// At most 3 counted downloads in 60 s, with a barred time of 1.
		TestSupport.set("limit_num", "3", "limit_time", "60", "barred_time", "1");
		String name = "/" + CommonUtil.createUuid() + "/setup.apk";
		store(name, 100);
		// Whole small downloads are not counted.
		for (int i = 0; i < 5; i++) {
			assertEquals(200, get(name, null).status);
		}
		// Four ranged requests go past the limit of 3, so the next request, even a whole download,
		// is refused with 401.
		for (int i = 0; i < 4; i++) {
			assertEquals(206, get(name, "bytes=0-9").status);
		}
		assertEquals(401, get(name, null).status);
		// Waiting past the barred time is not enough; the block lifts only after BlackIpTask runs.
		Thread.sleep(1100);
		assertEquals(401, get(name, null).status);
		new BlackIpTask().run();
		assertEquals(206, get(name, "bytes=0-9").status);
	}

	@Test
	public void devicePermitsAreLimitedPerFileAndGroup() throws Exception {
		TestSupport.set("p2p.ennable", "1", "con_down_num", "1", "retry_after_time", "60");
		String name = "/" + CommonUtil.createUuid() + "/firmware.img";
		store(name, 100);
		// A direct Redis connection on the default local port sets each device's isOnline field.
		Jedis jedis = new Jedis("127.0.0.1", 6379);
		try {
			jedis.hset("device:devA", "isOnline", "1");
			// devB and devC start with no record at all.
			jedis.del("device:devB", "device:devC");
			assertEquals(206, get(name + "?deviceId=devA&groupId=g1&src=s", "bytes=0-9").status);

			// devA is online, so devB is refused, each time asked to wait twice as long, and is
			// let through after five refusals.
			for (int wait = 60; wait <= 960; wait *= 2) {
				Response response = get(name + "?deviceId=devB&groupId=g1&src=s", "bytes=0-9");
				assertEquals(503, response.status);
				assertEquals(String.valueOf(wait), response.header("Retry-After"));
			}
			assertEquals(206, get(name + "?deviceId=devB&groupId=g1&src=s", "bytes=0-9").status);
			// Another group has its own permits.
			assertEquals(206, get(name + "?deviceId=devC&groupId=g2&src=s", "bytes=0-9").status);

			// devB has no online record, so it no longer counts; devA still does.
			assertEquals(503, get(name + "?deviceId=devC&groupId=g1&src=s", "bytes=0-9").status);
			jedis.hset("device:devA", "isOnline", "0");
			// Once devA is marked offline its permit no longer counts, so devC gets through in
			// group g1.
			assertEquals(206, get(name + "?deviceId=devC&groupId=g1&src=s", "bytes=0-9").status);
		} finally {
			jedis.disconnect();
			TestSupport.set("p2p.ennable", "0");
		}
	}
}
