/*
 * Wraps one HttpURLConnection for a single request. create opens the connection; the caller then
 * sets postData and the method. prepare enables output when there is a body, execute sends the
 * body and reads the reply, and close disconnects.
 */
package com.king.uranus.daemon;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.concurrent.atomic.AtomicReference;

public final class HttpRequest {
	public byte[] postData;
	private final HttpURLConnection connection;

	private HttpRequest(HttpURLConnection connection) {
		this.connection = connection;
	}

	public static HttpRequest create(Context context, String url) throws IOException {
		return new HttpRequest((HttpURLConnection) URI.create(url).toURL().openConnection());
	}

	public void setRequestMethod(String requestMethod) throws IOException {
		connection.setRequestMethod(requestMethod);
	}

	public void prepare() {
		// Must run before execute: the output flag can't change once the connection is connected,
		// and without it getOutputStream throws a ProtocolException.
		connection.setDoOutput(postData != null);
	}

	/**
	 * Sends postData; 0 with the body in out on HTTP 200, else the negated status.
	 */
	public int execute(boolean followRedirects, AtomicReference<byte[]> out) throws IOException {
		connection.setInstanceFollowRedirects(followRedirects);
		if (postData != null) {
			try (OutputStream os = connection.getOutputStream()) {
				os.write(postData);
			}
		}
		// If no body was written, getResponseCode opens the connection itself.
		int status = connection.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			// Negating keeps every non-200 status below zero, e.g. 404 gives -404, apart from
			// success (0). A 204 or an unfollowed redirect also lands here and leaves out
			// untouched.
			return -status;
		}
		try (InputStream in = connection.getInputStream()) {
			out.set(in.readAllBytes());
		}
		return 0;
	}

	public void close() {
		connection.disconnect();
	}
}
