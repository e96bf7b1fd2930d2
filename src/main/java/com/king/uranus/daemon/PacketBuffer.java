/*
 * Builds and parses a RequestPacket whose sBuffer carries a name-to-value map. put encodes each
 * value on its own at tag 0; encode writes the map into sBuffer and then writes the whole packet.
 * decode reverses both steps so getObject can decode one entry on demand. Set the encoding before
 * put or decode, since each call uses the current value.
 */
package com.king.uranus.daemon;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values carried in the sBuffer of one RequestPacket.
 */
public final class PacketBuffer {
	private final RequestPacket packet = new RequestPacket();
	private Map<String, byte[]> values = new HashMap<String, byte[]>();
	private String encoding = "UTF-8";

	public PacketBuffer(boolean version3) {
		if (version3) {
			packet.version = 3;
		}
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setRequestId(int requestId) {
		packet.requestId = requestId;
	}

	public void setServantName(String servantName) {
		packet.servantName = servantName;
	}

	public void setFuncName(String funcName) {
		packet.funcName = funcName;
	}

	public void put(String name, Object value) {
		JceOutputStream os = new JceOutputStream(encoding);
		os.write(value, 0);
		// A second put under the same name replaces the earlier bytes.
		values.put(name, os.toByteArray());
	}

	public byte[] encode() {
		JceOutputStream os = new JceOutputStream(encoding);
		// The stored arrays go out as type 4 values inside a type 5 map at tag 0.
		os.write(values, 0);
		packet.sBuffer = os.toByteArray();
		os = new JceOutputStream(encoding);
		packet.writeTo(os);
		return os.toByteArray();
	}

	public void decode(byte[] data) {
		packet.readFrom(new InputReader(data, encoding));
		// After this, values holds raw byte arrays again, since type 4 decodes to byte[] with no
		// proto.
		values = (Map) new InputReader(packet.sBuffer, encoding).read(null, 0, true);
	}

	public Object getObject(String name, Object proto) {
		byte[] value = values.get(name);
		// A missing name gives null and leaves proto untouched; for a struct, proto is filled and
		// returned.
		return value == null ? null : new InputReader(value, encoding).read(proto, 0, true);
	}
}
