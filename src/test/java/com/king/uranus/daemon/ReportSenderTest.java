/*
 * Calls ReportSender.sendReport against a fresh loopback ReportServer for each test. It fixes the
 * result codes: 0 on success with the token then kept in the params, and a distinct negative code
 * for each failure.
 */
package com.king.uranus.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

public class ReportSenderTest {
	/**
	 * 16 ASCII characters give a 16-byte AES-128 key shared by client and server.
	 */
	private static final byte[] KEY = "0123456789abcdef".getBytes();
	private final ReportServer server;

	public ReportSenderTest() throws Exception {
		server = new ReportServer(KEY);
	}

	@After
	public void stop() {
		server.stop();
	}

	private static ReportParams params(String url, byte[] key) {
		return new ReportParams(url, "app", "phone", "device", new AppInfo("com.example", 7), key);
	}

	@Test
	public void reportArrivesAfterTokenAndTokenIsKept() {
		ReportParams params = params(server.url(), KEY);
		assertEquals(0, ReportSender.sendReport(null, Arrays.asList("a", "b"), params));
		assertEquals(Arrays.asList("a", "b"), server.items);
		String token = params.getToken();
		assertNotNull(token);
		assertEquals(0, ReportSender.sendReport(null, Arrays.asList("c"), params));
		// The token from the first call is expected to be reused, not replaced, on the second.
		assertEquals(token, params.getToken());
		// Items add up across reports: 2 + 1 = 3.
		assertEquals(3, server.items.size());
	}

	@Test
	public void errorPathsReturnTheirCodes() {
		ReportParams empty = params(server.url(), KEY);
		assertEquals(0, ReportSender.sendReport(null, Collections.emptyList(), empty));
		// An empty list returns 0 without a token ever being set.
		assertNull(empty.getToken());
		// A URL with no scheme or host is expected to give -6057.
		assertEquals(-6057, ReportSender.sendReport(null, Arrays.asList("a"), params("report", KEY)));
		// A key other than the server's makes the server's decryption fail and reply 400, which
		// comes back as -400.
		assertEquals(-400, ReportSender.sendReport(null, Arrays.asList("a"), params(server.url(), new byte[16])));
		// None of the failed calls delivered items.
		assertEquals(Collections.emptyList(), server.items);
		String url = server.url();
		server.stop();
		// A stopped server is expected to give -6000.
		assertEquals(-6000, ReportSender.sendReport(null, Arrays.asList("a"), params(url, KEY)));
	}
}
