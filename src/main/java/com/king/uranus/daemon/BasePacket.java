/*
 * Structs that JceOutputStream writes as type 7 and that InputReader fills in place through these
 * two methods.
 */
package com.king.uranus.daemon;

public abstract class BasePacket implements Cloneable {
	public abstract void writeTo(JceOutputStream os);

	public abstract void readFrom(InputReader is);
}
