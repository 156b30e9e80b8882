/*
 * Exercises the upload server end to end over HTTP, started once on a free port, then checks what
 * lands under TestSupport.STORE and that the upload scratch folder TestSupport.UPLOAD is left
 * empty. Requests go through TestSupport.request against the shared static base URL, and the
 * upload helper turns each answer into the stored object's name. Tests that switch a setting with
 * TestSupport.set (upload path, auth, register interval) put it back in a finally block, so the
 * next test sees the defaults. The last test drives RsRegister against a local Listener to time
 * its posts.
 */
package com.cyridex.css.netty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyridex.css.TestSupport;
import com.cyridex.css.TestSupport.Listener;
import com.cyridex.css.TestSupport.Response;
import com.cyridex.css.task.RsRegister;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;
import org.junit.BeforeClass;
import org.junit.Test;

public class FileUploadServerTest {

	/**
	 * Set once in startServer and prefixed to every request URL; the raw-socket test recovers the
	 * port by parsing what follows its last colon.
	 */
	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		// The port is configured before initChannel starts the server, so base can assume the
		// server listens on it.
		int port = TestSupport.freePort();
		TestSupport.configure("upload.port", String.valueOf(port));
		FileUploadServer.initChannel();
		base = "http://127.0.0.1:" + port;
	}

	private static byte[] randomBytes(int size) {
		byte[] bytes = new byte[size];
		// Seeding with the size makes the bytes repeatable: the same size always gives the same
		// content across runs.
		new Random(size).nextBytes(bytes);
		return bytes;
	}

	/** Uploads body as name and returns the cloud name the server answers with. */
	private static String upload(String name, byte[] body, boolean chunked, Map<String, String> headers)
			throws Exception {
		Response response = TestSupport.request("POST", base + "/sysupload/" + name, headers, body, chunked);
		// The response text is the failure message, so a wrong status shows the server's own
		// answer.
		assertEquals(response.text(), 200, response.status);
		assertTrue(response.header("Content-Type").startsWith("application/json"));
		// The filePath field is the object name, a path that resolves against TestSupport.STORE
		// and starts with "/", as the later base + name URLs need.
		return JsonParser.parseString(response.text()).getAsJsonObject().get("filePath").getAsString();
	}

	@Test
	public void uploadStoresTheBodyAndRemovesTheUploadFolder() throws Exception {
		byte[] plain = "hello upload".getBytes(StandardCharsets.UTF_8);
		String plainName = upload("hello.txt", plain, false, null);
		assertTrue(plainName.endsWith("/hello.txt"));
		assertArrayEquals(plain, Files.readAllBytes(new File(TestSupport.STORE, plainName).toPath()));

		// A name with no extension is kept as the last path segment.
		assertTrue(upload("README", plain, false, null).endsWith("/README"));

		byte[] big = randomBytes(300000);
		// A 300000-byte chunked body makes the server assemble many chunks rather than one.
		String bigName = upload("big.bin", big, true, null);
		assertArrayEquals(big, Files.readAllBytes(new File(TestSupport.STORE, bigName).toPath()));
		// The scratch folder must be empty after all three uploads, so its temporary files are
		// removed once stored.
		assertEquals(0, TestSupport.UPLOAD.list().length);
	}

	@Test
	public void deleteRemovesTheObjectAndRefusesAnUnknownName() throws Exception {
		String name = upload("gone.txt", "bye".getBytes(StandardCharsets.UTF_8), false, null);
		assertEquals(200, TestSupport.request("DELETE", base + name, null, null, false).status);
		assertFalse(new File(TestSupport.STORE, name).exists());
		// The second delete finds nothing left, which the server answers with 400.
		assertEquals(400, TestSupport.request("DELETE", base + name, null, null, false).status);
	}

	@Test
	public void otherMethodsPathsAndEscapingNamesAreRefused() throws Exception {
		// Only POST under /sysupload/ is served; a GET, a PUT or another path all get 404.
		assertEquals(404, TestSupport.request("GET", base + "/sysupload/a.txt", null, null, false).status);
		assertEquals(404, TestSupport.request("PUT", base + "/sysupload/a.txt", null, new byte[1], false).status);
		assertEquals(404, TestSupport.request("POST", base + "/upload/a.txt", null, new byte[1], false).status);

		// The work folder is listed before the ".." upload so any file it wrongly created would
		// show up as a difference afterwards.
		String[] before = TestSupport.WORK.list();
		// A hand-written request on a raw socket sends the ".." segment exactly as typed.
		try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)))) {
			OutputStream out = socket.getOutputStream();
			out.write("POST /sysupload/.. HTTP/1.1\r\nHost: x\r\nContent-Length: 3\r\n\r\nabc"
					.getBytes(StandardCharsets.US_ASCII));
			out.flush();
			InputStream in = socket.getInputStream();
			// The first CRLF-separated line is the status line, whose second space-separated token
			// is the code.
			String status = new String(TestSupport.readAll(in), StandardCharsets.US_ASCII).split("\r\n")[0];
			assertTrue(status, Integer.parseInt(status.split(" ")[1]) >= 400);
		}
		assertArrayEquals(before, TestSupport.WORK.list());
		assertEquals(0, TestSupport.UPLOAD.list().length);

		// An upload that cannot be saved, here under a plain file, is answered 500, not stored.
		File plainFile = new File(TestSupport.WORK, "plain-file");
		plainFile.createNewFile();
		// The upload folder is set below a plain file, so it can never be made and saving must
		// fail.
		TestSupport.set("upload.local.path", new File(plainFile, "upload").getPath());
		try {
			assertEquals(500, TestSupport.request("POST", base + "/sysupload/a.txt", null, new byte[1], false).status);
		} finally {
			TestSupport.set("upload.local.path", TestSupport.UPLOAD.getPath());
			plainFile.delete();
		}
	}

	/**
	 * HMAC-SHA256 in hex with the same key that the auth test sets as auth.secret.
	 */
	private static String sign(String data) {
		return new HmacUtils(HmacAlgorithms.HMAC_SHA_256, "s3cret").hmacHex(data);
	}

	@Test
	public void uploadsMustBeSignedWhenAuthIsOn() throws Exception {
		TestSupport.set("auth.enable", "1", "auth.secret", "s3cret");
		try {
			byte[] body = "signed".getBytes(StandardCharsets.UTF_8);
			assertEquals(401, TestSupport.request("POST", base + "/sysupload/s.txt", null, body, false).status);
			Map<String, String> headers = new HashMap<String, String>();
			// All five signing headers start as "1", so only the date and the signature change
			// below.
			for (String name : new String[] { "x-hs-date", "x-hs-apiver", "x-hs-username", "x-hs-contentmd5",
					"x-hs-signature" }) {
				headers.put(name, "1");
			}
			// A current date with a wrong signature, then a right signature ten minutes and a second old.
			String date = String.valueOf(System.currentTimeMillis());
			headers.put("x-hs-date", date);
			assertEquals(401, TestSupport.request("POST", base + "/sysupload/s.txt", headers, body, false).status);
			// 601000 ms is ten minutes and one second, just outside the window the test expects
			// the server to accept.
			String old = String.valueOf(System.currentTimeMillis() - 601000);
			headers.put("x-hs-date", old);
			// The signed text is the date followed by the three other header values, each "1",
			// joined by newlines.
			headers.put("x-hs-signature", sign(old + "\n1\n1\n1"));
			assertEquals(401, TestSupport.request("POST", base + "/sysupload/s.txt", headers, body, false).status);
			headers.put("x-hs-date", date);
			headers.put("x-hs-signature", sign(date + "\n1\n1\n1"));
			assertNotNull(upload("s.txt", body, false, headers));
		} finally {
			TestSupport.set("auth.enable", "0");
		}
	}

	@Test
	public void registersEveryThreeSecondsUntilTheFirstSuccessThenEveryInterval() throws Exception {
		try (Listener rs = new Listener()) {
			// The Listener's port becomes rsPort, and reportPort shows up in the DeviceEntry
			// checked below.
			TestSupport.set("rsPort", String.valueOf(rs.port), "reportPort", "8682", "register.interval", "300");
			Timer timer = new Timer();
			// Starts at once and repeats every 3000 ms; the first post must arrive within 5 s.
			timer.schedule(new RsRegister(), 0, 3000);
			try {
				String body = rs.next("/online/fts", 5000);
				assertNotNull(body);
				assertTrue(body, body.contains("<DeviceEntry>127.0.0.1:8682</DeviceEntry>"));
				assertTrue(body, body.matches("(?s).*<Payload>\\d+</Payload>.*"));
				// The first success hands over to a timer that starts after 1 s and repeats every
				// register.interval ms, so two more posts come well before the 3 s period.
				long start = System.currentTimeMillis();
				assertNotNull(rs.next("/online/fts", 2500));
				assertNotNull(rs.next("/online/fts", 2500));
				// Two posts within 2.5 s are only possible through the faster register.interval
				// timer, not the 3 s one.
				assertTrue(System.currentTimeMillis() - start < 2500);
			} finally {
				timer.cancel();
				// A one-hour interval keeps the handed-over timer from posting again during later
				// tests.
				TestSupport.set("register.interval", "3600000");
			}
		}
	}
}
