/*
 * Carries a single required string at tag 0; a null token throws when written.
 */
package com.king.uranus.daemon;

public final class TokenResponse extends BasePacket {
	public String token;

	@Override
	public void writeTo(JceOutputStream os) {
		os.writeString(token, 0);
	}

	@Override
	public void readFrom(InputReader is) {
		token = is.readString(0, true);
	}
}
