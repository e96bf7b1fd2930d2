/*
 * Round-trips a version 3 packet carrying a string, a list and a struct, then checks the header
 * and each named value after decoding. A second test checks that a truncated packet fails.
 */
package com.king.uranus.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class PacketBufferTest {
	private static byte[] encoded() {
		PacketBuffer send = new PacketBuffer(true);
		send.setEncoding("UTF-8");
		send.setRequestId(1);
		send.setServantName("servant");
		send.setFuncName("func");
		// "值" is 3 bytes in UTF-8, so its length prefix reads 3, not the 1 character, which tests
		// the byte-length sizing.
		send.put("name", "值");
		send.put("list", Arrays.asList("a", "b"));
		TokenResponse token = new TokenResponse();
		token.token = "t";
		send.put("struct", token);
		return send.encode();
	}

	@Test
	public void encodedPacketDecodesBack() {
		byte[] data = encoded();
		RequestPacket packet = new RequestPacket();
		packet.readFrom(new InputReader(data, "UTF-8"));
		assertEquals(3, packet.version);
		assertEquals(1, packet.requestId);
		assertEquals("servant", packet.servantName);
		assertEquals("func", packet.funcName);
		RequestPacket again = new RequestPacket();
		again.readFrom(new InputReader(data, "UTF-8"));
		assertEquals(packet, again);
		assertFalse(packet.equals(null));

		PacketBuffer recv = new PacketBuffer(true);
		recv.decode(data);
		// Strings and lists decode with a null proto, while the struct needs a TokenResponse
		// instance to fill.
		assertEquals("值", recv.getObject("name", null));
		assertEquals(Arrays.asList("a", "b"), recv.getObject("list", null));
		assertEquals("t", ((TokenResponse) recv.getObject("struct", new TokenResponse())).token);
		// An unknown name gives null rather than throwing.
		assertNull(recv.getObject("absent", null));
	}

	@Test(expected = RuntimeException.class)
	public void packetCutShortFailsToDecode() {
		byte[] data = encoded();
		// With the last 3 bytes gone, decoding runs out of data or misses a required tag; the test
		// accepts any RuntimeException.
		new PacketBuffer(true).decode(Arrays.copyOf(data, data.length - 3));
	}
}
