/*
 * Runs one round trip against a loopback ReportServer that shares a fresh random 16-byte AES key.
 * It sends the arguments as a single report, then prints the result code, the token kept in the
 * params and the items the server received.
 */
package com.king.uranus.daemon;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Sends the command-line arguments as one report to a stand-in ReportServer.
 */
public final class ReportExample {
	public static void main(String[] args) throws Exception {
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		ReportServer server = new ReportServer(key);
		ReportParams params = new ReportParams(server.url(), "example", "phone", "device", new AppInfo("com.king.uranus.example", 1), key);
		System.out.println(ReportSender.sendReport(null, Arrays.asList(args), params));
		System.out.println(params.getToken());
		System.out.println(server.items);
		server.stop();
	}
}
