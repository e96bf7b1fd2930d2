/*
 * Serializes fields into one in-memory buffer. The typed overloads choose the primitive encodings;
 * everything else goes through write(Object), which dispatches on the runtime class and recurses.
 * A nested struct is first written to a child stream so its byte length can precede it.
 */
package com.king.uranus.daemon;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes each field as a tag byte, a type byte and its value. Types: 0 byte, 1 short, 2 int (big-endian),
 * then after their length 3 string, 4 byte array, 7 struct, and after their size 5 map (each key at tag
 * 0, value at tag 1), 6 list (each element at tag 0). A null byte array or map is written empty.
 */
public final class JceOutputStream {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final String encoding;

	public JceOutputStream(String encoding) {
		this.encoding = encoding;
	}

	private void put(int tag, int type, ByteBuffer value) {
		// write(int) keeps only the low 8 bits, so tag 256 goes out as 0, and a tag above 127
		// never matches when InputReader reads it back.
		out.write(tag);
		out.write(type);
		// array() returns the whole backing array whatever its position, so each value buffer must
		// be allocated to exactly its size, as every caller here does.
		out.writeBytes(value.array());
	}

	private void sized(int tag, int type, byte[] value) {
		// For example, "ab" at tag 1 becomes 01 03 00 00 00 02 61 62: tag, type, 4-byte length,
		// then the bytes.
		put(tag, type, ByteBuffer.allocate(4 + value.length).putInt(value.length).put(value));
	}

	public void writeByte(byte value, int tag) {
		put(tag, 0, ByteBuffer.allocate(1).put(value));
	}

	public void write(short value, int tag) {
		put(tag, 1, ByteBuffer.allocate(2).putShort(value));
	}

	public void write(int value, int tag) {
		put(tag, 2, ByteBuffer.allocate(4).putInt(value));
	}

	public void writeString(String value, int tag) {
		// Routes through write(Object), so a null string is not written empty like a null array or
		// map; it throws PacketRuntimeException.
		write(value, tag);
	}

	public void write(byte[] value, int tag) {
		// The cast to Object makes the call resolve to write(Object) instead of back to this
		// overload.
		write(value == null ? new byte[0] : (Object) value, tag);
	}

	public void write(Map value, int tag) {
		write(value == null ? new HashMap() : (Object) value, tag);
	}

	public void write(Object value, int tag) {
		if (value instanceof String) {
			try {
				sized(tag, 3, ((String) value).getBytes(encoding));
			} catch (UnsupportedEncodingException e) {
				throw new DaemonRuntimeException(e);
			}
		} else if (value instanceof byte[]) {
			sized(tag, 4, (byte[]) value);
		} else if (value instanceof Map) {
			Map<?, ?> map = (Map) value;
			// The count goes first so the reader knows how many pairs follow. Pairs are written in
			// the map's iteration order, which a HashMap does not fix.
			put(tag, 5, ByteBuffer.allocate(4).putInt(map.size()));
			for (Map.Entry entry : map.entrySet()) {
				write(entry.getKey(), 0);
				write(entry.getValue(), 1);
			}
		} else if (value instanceof List) {
			put(tag, 6, ByteBuffer.allocate(4).putInt(((List) value).size()));
			for (Object element : (List) value) {
				// Every element goes out at tag 0; a null element throws.
				write(element, 0);
			}
		} else if (value instanceof BasePacket) {
			JceOutputStream os = new JceOutputStream(encoding);
			((BasePacket) value).writeTo(os);
			sized(tag, 7, os.toByteArray());
		} else {
			// Also reached by null and by boxed numbers: an Integer inside a list or map is not
			// written as type 2.
			throw new PacketRuntimeException("cannot write " + value + " at tag " + tag);
		}
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}
}
