/*
 * Checks the reporting tasks against local Listeners: RsRegister and PayLoadChangeCheck post
 * registration XML to /online/sgs, and MetricCollecter pushes a JSON array to /v1/push. Each test
 * points its settings at its own listener with TestSupport.configure, and a missing post is
 * detected by next returning null within a short wait.
 */
package com.cyridex.css.sgs.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyridex.css.TestSupport;
import com.cyridex.css.TestSupport.Listener;
import com.cyridex.css.sgs.HswxSgsServer;
import com.cyridex.css.sgs.metric.MetricCollecter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class ReportTest {

	@Test
	public void registersAtMostOnceAMinuteAfterASuccess() throws Exception {
		try (Listener rs = new Listener()) {
			// reportIp and reportPort form the DeviceEntry; the inner address and port form the
			// ClientEntry.
			TestSupport.configure("rsPort", String.valueOf(rs.port), "reportIp", "10.0.0.5", "reportPort", "80",
					"reportInnerIp", "127.0.0.1", "reportInnerPort", "8080");
			RsRegister register = new RsRegister();
			register.run();
			String body = rs.next("/online/sgs", 5000);
			assertNotNull(body);
			assertTrue(body, body.contains("<DeviceEntry>10.0.0.5:80</DeviceEntry>"));
			assertTrue(body, body.contains("<ClientEntry>127.0.0.1:8080</ClientEntry>"));
			// A second run right after a success must stay silent, checked with a 300 ms wait.
			register.run();
			assertNull(rs.next("/online/sgs", 300));
		}
	}

	@Test
	public void registersAgainWhenTheConnectionCountMovesByMoreThanFive() throws Exception {
		try (Listener rs = new Listener()) {
			TestSupport.configure("rsPort", String.valueOf(rs.port), "reportIp", "10.0.0.5", "reportInnerIp",
					"127.0.0.1", "reportInnerPort", "8081");
			PayLoadChangeCheck check = new PayLoadChangeCheck();
			check.run();
			// The first run's post is consumed so the next read sees only what the changed count
			// causes.
			rs.next("/online/sgs", 1000);
			for (int i = 1; i <= 20; i++) {
				// Twenty entries with negative keys move the connection count by 20, well past 5,
				// without clashing with real entries.
				HswxSgsServer.payload.put(-i, "");
			}
			try {
				check.run();
				String body = rs.next("/online/sgs", 5000);
				assertNotNull(body);
				assertTrue(body, body.contains("<ClientEntry>127.0.0.1:8081</ClientEntry>"));
				Matcher payload = Pattern.compile("<Payload>(\\d+)</Payload>").matcher(body);
				assertTrue(body, payload.find());
				assertTrue(body, Integer.parseInt(payload.group(1)) >= 20);
				// With no further change, the check posts nothing.
				check.run();
				assertNull(rs.next("/online/sgs", 300));
			} finally {
				for (int i = 1; i <= 20; i++) {
					HswxSgsServer.payload.remove(-i);
				}
			}
		}
	}

	@Test
	public void metricsArePushedAsAJsonListAndStartAgainFromZero() throws Exception {
		try (Listener collector = new Listener()) {
			TestSupport.configure("metric.enable", "1", "metric.host", "127.0.0.1:" + collector.port);
			// The counter is zeroed first, so exactly the two increments below are reported.
			MetricCollecter.downloadNum.set(0);
			MetricCollecter.addDownNum();
			MetricCollecter.addDownNum();
			MetricCollecter.addReadTime(30);
			// Read times 30 and 50 average to 40, the value expected in the third metric.
			MetricCollecter.addReadTime(50);
			new MetricCollecter().run();
			String body = collector.next("/v1/push", 5000);
			assertNotNull(body);
			JsonArray metrics = JsonParser.parseString(body).getAsJsonArray();
			assertEquals(4, metrics.size());
			JsonObject downloads = metrics.get(0).getAsJsonObject();
			assertEquals("sgs.download.num", downloads.get("metric").getAsString());
			assertEquals(2, downloads.get("value").getAsInt());
			assertTrue(downloads.get("timestamp").getAsLong() > 0);
			assertEquals(40, metrics.get(2).getAsJsonObject().get("value").getAsDouble(), 0.001);
			assertEquals(0, MetricCollecter.downloadNum.get());
		}
	}
}
