/*
 * Parses the tag-type-value stream from one ByteBuffer whose position all reads share. Every read
 * first checks for the wanted tag and consumes tag and type; it then parses the value by type,
 * recursing for map entries, list elements and nested structs.
 */
package com.king.uranus.daemon;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads what JceOutputStream writes, in the written order: a field whose tag is not next is absent,
 * which throws when it is required and gives the default otherwise. A struct fills the
 * proto given; the rest come back as written.
 */
public final class InputReader {
	private final ByteBuffer in;
	private final String encoding;

	public InputReader(byte[] bytes, String encoding) {
		this.in = ByteBuffer.wrap(bytes);
		this.encoding = encoding;
	}

	/**
	 * Returns the type byte after consuming the tag. When fewer than two bytes remain, or the next
	 * byte is another tag, it returns -1 without moving. The tag is compared with a signed byte,
	 * so only tags 0 to 127 can ever match.
	 */
	private int at(int tag, boolean isRequire) {
		if (in.remaining() >= 2 && in.get(in.position()) == tag) {
			in.get();
			return in.get();
		}
		if (isRequire) {
			throw new PacketRuntimeException("required tag " + tag + " is missing");
		}
		return -1;
	}

	private byte[] bytes() {
		// The 4-byte big-endian prefix sizes the array. A negative length throws
		// NegativeArraySizeException, and a length past the end throws BufferUnderflowException.
		byte[] value = new byte[in.getInt()];
		in.get(value);
		return value;
	}

	public short read(short value, int tag, boolean isRequire) {
		// The type byte is not checked against the width read here. Any present tag is read as two
		// bytes, so reading a field with the wrong width throws the rest of the stream out of
		// step.
		return at(tag, isRequire) < 0 ? value : in.getShort();
	}

	public byte read(byte value, int tag, boolean isRequire) {
		return at(tag, isRequire) < 0 ? value : in.get();
	}

	public int read(int value, int tag, boolean isRequire) {
		return at(tag, isRequire) < 0 ? value : in.getInt();
	}

	public String readString(int tag, boolean isRequire) {
		// A tag written with another type gives a ClassCastException here rather than a
		// PacketRuntimeException.
		return (String) read(null, tag, isRequire);
	}

	public byte[] readBytes(int tag, boolean isRequire) {
		return (byte[]) read(null, tag, isRequire);
	}

	public Map readMap(Map proto, int tag, boolean isRequire) {
		// proto comes back only when the tag is absent; a present map is always a new HashMap.
		return (Map) read(proto, tag, isRequire);
	}

	public Object read(Object proto, int tag, boolean isRequire) {
		int type = at(tag, isRequire);
		try {
			switch (type) {
			case -1:
				return proto;
			case 3:
				return new String(bytes(), encoding);
			case 4:
				return bytes();
			case 5:
				Map map = new HashMap();
				// Each entry is a required key at tag 0 and a required value at tag 1, matching
				// JceOutputStream. Entries decode with a null proto, so a nested struct inside a
				// map throws.
				for (int n = in.getInt(); n > 0; n--) {
					map.put(read(null, 0, true), read(null, 1, true));
				}
				return map;
			case 6:
				List list = new ArrayList();
				for (int n = in.getInt(); n > 0; n--) {
					list.add(read(null, 0, true));
				}
				return list;
			case 7:
				((BasePacket) proto).readFrom(new InputReader(bytes(), encoding));
				return proto;
			default:
				// Types 0 to 2 land here too: primitives decode only through the typed overloads,
				// so numbers inside a map or list can't be read this way.
				throw new PacketRuntimeException("unknown type " + type + " at tag " + tag);
			}
		} catch (UnsupportedEncodingException e) {
			throw new DaemonRuntimeException(e);
		}
	}
}
