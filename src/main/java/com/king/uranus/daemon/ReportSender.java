/*
 * Sends a list of report items to a server as an encoded, encrypted packet in an HTTP POST, and
 * first fetches a token when the parameters hold none. sendReport builds the request packet, calls
 * requestToken, adds phone type, app key, device info and the items, then passes both packets to
 * postKingAppReport. postKingAppReport encodes the send packet, encrypts it with the ReportParams,
 * posts it, then decrypts and decodes any reply body into the receive packet. It turns failures
 * into negative result codes. The token is stored back into the shared ReportParams, so later
 * calls reuse it.
 */
package com.king.uranus.daemon;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class ReportSender {
	/**
	 * These servant and function names and packet keys come from StringDecryptor.get once, when
	 * the class loads. Every request built below uses them as field names.
	 */
	private static String reportModule = StringDecryptor.get("8B964C16F432D58B8A5DF28E");
	private static String tokenModule = StringDecryptor.get("9A0132AEB60521F7");
	private static String reportFunction = StringDecryptor.get("3EA57AC0CD9D5680A2708899B625E429C3C390D1F344B507");
	private static String tokenFunction = StringDecryptor.get("23A27CD5CC6B23C0CAA8F268");
	
	private static String PHONE_TYPE = StringDecryptor.get("518A15B4740693F3FD0127FA88ADC815");
	private static String appKey = StringDecryptor.get("F50E1ABF5640E13F3B0A7944");
	private static String deviceInfoKey = StringDecryptor.get("7FE5236F6C2EF1A245A59B7B");
	private static String reportItemsKey = StringDecryptor.get("C30B03420EC507D7445611FC");
	private static String reportInfoKey = StringDecryptor.get("0F6CB0339856F1033FBE41FD847374A4");
	private static String responseKey = StringDecryptor.get("294576E1A4B56C526672AD7F");
	
	/**
	 * Returns 0 without contacting the server when the items are null or empty. Otherwise it
	 * returns the report post's result: 0 on success or a negative code. The context argument
	 * isn't forwarded, because both the token request and the post receive null.
	 */
	public static int sendReport(Context context, List reportItems, ReportParams reportParams) {
		if (reportItems == null || reportItems.size() == 0) {
			return 0;
		}
		
		PacketBuffer sendPacket = new PacketBuffer(true);
		PacketBuffer recvPacket = new PacketBuffer(true);
		
		initPacket(0, reportModule, reportFunction, sendPacket, recvPacket);

		// 检查是否有token
		requestToken(null, reportParams);
		
		// This runs after requestToken, whose result code is dropped, so the report goes out even
		// if no token was fetched.
		sendPacket.put(PHONE_TYPE, reportParams.getPhoneType());
		sendPacket.put(appKey, reportParams.getAppKey());
		sendPacket.put(deviceInfoKey, reportParams.getDeviceInfo());
		sendPacket.put(reportItemsKey, reportItems);

		return postKingAppReport(null, sendPacket, recvPacket, false, reportParams);
	}

	/**
	 * Request ID 0 is used for reports and 1 for token requests by the two callers. Only the send
	 * packet gets servant and function names, while the receive packet gets just its encoding.
	 */
	private static void initPacket(int aType, String aModule, String aFunction, PacketBuffer aSendPacket, PacketBuffer aRecvPacket) {
		aSendPacket.setEncoding("UTF-8");
		aSendPacket.setRequestId(aType);
		aSendPacket.setServantName(aModule);
		aSendPacket.setFuncName(aFunction);
		aRecvPacket.setEncoding("UTF-8");
	}
	
	/**
	 * Result codes are 0 on success, whatever nonzero value execute returns, -6057 for an
	 * IllegalArgumentException, and -6000 for a failed decryption or any other throwable. A 0
	 * result with a null or empty body leaves the receive packet untouched.
	 */
	private static int postKingAppReport(Context context, PacketBuffer aSendPacket, PacketBuffer aRecvPacket, boolean aShowfailTips, ReportParams reportParams) {
		HttpRequest httpRequest = null;
		int result = 0;
		try {
			byte[] postData = reportParams.encrypt(aSendPacket.encode());

			httpRequest = HttpRequest.create(context, reportParams.getServerUrl());
			httpRequest.setRequestMethod("POST");
			httpRequest.postData = postData;

			httpRequest.prepare();

			// 获取协议返回的bytes
			AtomicReference<byte[]> out = new AtomicReference<byte[]>();
			// The response bytes come back through the AtomicReference, which leaves the return
			// value free for the status code.
			result = httpRequest.execute(false, out);
			if (result == 0) {
				byte[] body = out.get();
				if (body != null && body.length > 0) {
					byte[] decryptedBody = reportParams.decrypt(body);
					if (decryptedBody != null) {
						aRecvPacket.decode(decryptedBody);
					} else {
						// A null result from decryption counts as a general failure with the same
						// code as an unexpected exception.
						result = -6000;
					}
				}
			}
		} catch (IllegalArgumentException e) {
			result = -6057;
		} catch (Exception e) {
			result = -6000;
		} catch (Throwable e) {
			result = -6000;
		}

		// The catch for Throwable means every path reaches this point, so a created request is
		// always closed.
		if (null != httpRequest) {
			httpRequest.close();
			httpRequest = null;
		}

		return result;
	}

	/**
	 * 请求token
	 */
	private static synchronized int requestToken(Context context, ReportParams reportParams) {
		// The method is synchronized on the class, so a second caller waits and then sees the
		// token stored by the first, skipping its own request. It returns the post's nonzero code,
		// -2001 when the reply carries an empty token, and 0 in all other cases, including a reply
		// without a response object.
		if (TextUtils.isEmpty(reportParams.getToken())) {
			AppInfo appInfo = reportParams.getAppInfo();
			int resultCode = 0;
			AtomicReference<TokenResponse> reference = new AtomicReference<TokenResponse>();

			PacketBuffer aSendPacket = new PacketBuffer(true);
			PacketBuffer aRecvPacket = new PacketBuffer(true);
			initPacket(1, tokenModule, tokenFunction, aSendPacket, aRecvPacket);

			// 打包接口参数
			aSendPacket.put(PHONE_TYPE, reportParams.getPhoneType());
			aSendPacket.put(appKey, reportParams.getAppKey());
			aSendPacket.put(reportInfoKey, appInfo);

			// 执行发送
			resultCode = postKingAppReport(context, aSendPacket, aRecvPacket, false, reportParams);
			if (resultCode == 0) {
				// 解析返回包
				Object resp = aRecvPacket.getObject(responseKey, new TokenResponse());
				if (resp != null) {
					reference.set((TokenResponse) resp);
				}
			}
			if (resultCode == 0) {
				// 获取返回值
				TokenResponse response = reference.get();

				if (null != response) {
					String token = response.token;
					if (!TextUtils.isEmpty(token)) {
						reportParams.setToken(token);
					} else {
						resultCode = -2001;
					}
				}
			}
			if (resultCode != 0) {
				return resultCode;
			}
		}
		
		return 0;
	}
}
