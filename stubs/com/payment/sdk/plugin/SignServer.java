// Stand-in for TotalPay's UnionPay sign server (not rebuilt), on this machine. A client writes one
// order as JSON and keeps its side open; the server answers one JSON {merchantId, merchantOrderId,
// merchantOrderTime, sign, respCode, respDesc} and closes the connection. An order with its id,
// time and amount is signed with the server's own RSA key (respCode "0000"); any other gets "0001".
package com.payment.sdk.plugin;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.json.JSONException;
import org.json.JSONObject;

public final class SignServer extends Thread {

	private final ServerSocket server;
	private final String merchantId;
	private final Signature signer;

	/**
	 * Listens on a free port of this machine (getPort()) and signs for the merchant merchantId.
	 */
	public SignServer(String merchantId) throws Exception {
		this.merchantId = merchantId;
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
		keys.initialize(1024);
		signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.generateKeyPair().getPrivate());
		setDaemon(true);
		start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket client = server.accept()) {
				client.setSoTimeout(10000);
				JSONObject order = read(client.getInputStream());
				if (order != null) {
					client.getOutputStream().write(answer(order).toString().getBytes("UTF-8"));
				}
			} catch (Exception e) {
				if (!server.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private static JSONObject read(InputStream in) throws IOException {
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0;) {
			read.write(buffer, 0, n);
			try {
				return new JSONObject(read.toString("UTF-8"));
			} catch (JSONException incomplete) {
			}
		}
		return null;
	}

	private JSONObject answer(JSONObject order) throws Exception {
		String id = order.optString("merchantOrderId");
		String time = order.optString("merchantOrderTime");
		String amount = order.optString("merchantOrderAmt");
		JSONObject answer = new JSONObject();
		answer.put("merchantId", merchantId);
		answer.put("merchantOrderId", id);
		answer.put("merchantOrderTime", time);
		if (id.length() == 0 || time.length() == 0 || amount.length() == 0) {
			answer.put("sign", "");
			answer.put("respCode", "0001");
			answer.put("respDesc", "\u8ba2\u5355\u4e0d\u5b8c\u6574");
		} else {
			signer.update((merchantId + id + time + amount).getBytes("UTF-8"));
			answer.put("sign", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
			answer.put("respCode", "0000");
			answer.put("respDesc", "\u6210\u529f");
		}
		return answer;
	}
}
