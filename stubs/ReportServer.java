package com.king.uranus.daemon;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the report server, which can't be had here: on a free loopback port, it answers a token
 * request (id 1) with a new token and keeps the items of each report (id 0), all under the shared key.
 */
public final class ReportServer {
	public final List<Object> items = new CopyOnWriteArrayList<Object>();
	private final ReportParams crypto;
	private final HttpServer server;

	public ReportServer(byte[] key) throws IOException {
		crypto = new ReportParams(null, null, null, null, null, key);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = crypto.decrypt(exchange.getRequestBody().readAllBytes());
		byte[] reply = new byte[0];
		if (body != null) {
			RequestPacket request = new RequestPacket();
			request.readFrom(new InputReader(body, "UTF-8"));
			PacketBuffer packet = new PacketBuffer(true);
			packet.decode(body);
			if (request.requestId == 1) {
				TokenResponse response = new TokenResponse();
				response.token = UUID.randomUUID().toString();
				PacketBuffer out = new PacketBuffer(true);
				out.setServantName(request.servantName);
				out.setFuncName(request.funcName);
				out.put(StringDecryptor.get("294576E1A4B56C526672AD7F"), response);
				try {
					reply = crypto.encrypt(out.encode());
				} catch (Exception e) {
					throw new IOException(e);
				}
			} else {
				items.addAll((List) packet.getObject(StringDecryptor.get("C30B03420EC507D7445611FC"), null));
			}
		}
		exchange.sendResponseHeaders(body == null ? 400 : 200, reply.length > 0 ? reply.length : -1);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}

	public String url() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}
}
