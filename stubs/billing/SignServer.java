// Stand-in for TotalPay's UnionPay sign server (not rebuilt), on this machine (127.0.0.1, a free
// port); start(Context) points the app's settings TP_SIGN_HOST and TP_SIGN_PORT at it. A client
// writes one order as JSON and keeps its side open; the server answers one JSON {merchantId,
// merchantOrderId, merchantOrderTime, sign, respCode, respDesc} for its merchant MERCHANT_ID and
// closes the connection. An order with its id, time and amount is signed with the server's own RSA
// key (respCode "0000"); any other gets "0001".
package billing;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPairGenerator;
import java.security.Signature;

import me.gall.totalpay.android.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SignServer implements Runnable {

	public static final String MERCHANT_ID = "898000000000001";

	private final ServerSocket server;
	private final Signature signer;

	private SignServer() throws Exception {
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
		keys.initialize(1024);
		signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.generateKeyPair().getPrivate());
		Thread thread = new Thread(this, "SignServer");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Starts a server and points the app's sign server settings at it.
	 */
	public static SignServer start(Context context) throws Exception {
		SignServer sign = new SignServer();
		DeviceUtils.getSetting(context).edit().putString("TP_SIGN_HOST", "127.0.0.1")
				.putInt("TP_SIGN_PORT", sign.server.getLocalPort()).commit();
		return sign;
	}

	public void stop() throws IOException {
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
		answer.put("merchantId", MERCHANT_ID);
		answer.put("merchantOrderId", id);
		answer.put("merchantOrderTime", time);
		if (id.length() == 0 || time.length() == 0 || amount.length() == 0) {
			answer.put("sign", "");
			answer.put("respCode", "0001");
			answer.put("respDesc", "\u8ba2\u5355\u4e0d\u5b8c\u6574");
		} else {
			signer.update((MERCHANT_ID + id + time + amount).getBytes("UTF-8"));
			answer.put("sign", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
			answer.put("respCode", "0000");
			answer.put("respDesc", "\u6210\u529f");
		}
		return answer;
	}
}
