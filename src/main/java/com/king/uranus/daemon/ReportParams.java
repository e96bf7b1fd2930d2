/*
 * Holds the settings for one report target, the AES key that seals and opens messages, and a token
 * that stays null until setToken is called. encrypt puts a fresh 12-byte IV in front of the GCM
 * ciphertext and its 16-byte tag. decrypt takes the IV from the first 12 bytes of that same
 * layout.
 */
package com.king.uranus.daemon;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each message is AES-GCM under a random 12-byte IV that leads it, so another key never decrypts it.
 */
public final class ReportParams {
	private final String serverUrl;
	private final String appKey;
	private final String phoneType;
	private final String deviceInfo;
	private final AppInfo appInfo;
	private final SecretKeySpec key;
	private String token;

	public ReportParams(String serverUrl, String appKey, String phoneType, String deviceInfo, AppInfo appInfo, byte[] key) {
		this.serverUrl = serverUrl;
		this.appKey = appKey;
		this.phoneType = phoneType;
		this.deviceInfo = deviceInfo;
		this.appInfo = appInfo;
		// SecretKeySpec accepts any non-empty length. A key that is not 16, 24 or 32 bytes fails
		// only when a cipher is initialised.
		this.key = new SecretKeySpec(key, "AES");
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
		// A new Cipher is made per call, since Cipher instances are stateful and not thread-safe.
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// Only the first 12 bytes of iv are used, which lets decrypt pass the whole message. 128
		// is the tag length in bits.
		cipher.init(mode, key, new GCMParameterSpec(128, iv, 0, 12));
		return cipher;
	}

	public byte[] encrypt(byte[] data) throws GeneralSecurityException {
		byte[] iv = new byte[12];
		new SecureRandom().nextBytes(iv);
		byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(data);
		// For a 10-byte message the result is 12 + 10 + 16 = 38 bytes.
		return ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
	}

	public byte[] decrypt(byte[] data) {
		try {
			// A wrong key or altered bytes fail the tag check with AEADBadTagException. A message
			// shorter than 12 bytes fails while the parameter spec is built. Both cases give null.
			return cipher(Cipher.DECRYPT_MODE, data).doFinal(data, 12, data.length - 12);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}
}
