/*
 * Holds a package name at tag 0 and a version code at tag 1. readFrom must ask for the tags in the
 * order writeTo wrote them, because InputReader only matches the next tag in the stream.
 */
package com.king.uranus.daemon;

public final class AppInfo extends BasePacket {
	public String packageName;
	public int versionCode;

	public AppInfo(String packageName, int versionCode) {
		this.packageName = packageName;
		this.versionCode = versionCode;
	}

	@Override
	public void writeTo(JceOutputStream os) {
		os.writeString(packageName, 0);
		os.write(versionCode, 1);
	}

	@Override
	public void readFrom(InputReader is) {
		packageName = is.readString(0, true);
		versionCode = is.read(versionCode, 1, true);
	}
}
