// Stand-in for Yeepay's card gateway (not rebuilt), an HTTP server on this machine (127.0.0.1, a
// free port); start(Context) points the app's setting TP_YEEPAY_HOST at it. It reads the request
// line as UTF-8 (the app's query holds Chinese text unescaped). GET /cardpro/req.jsp takes a card
// order and answers a page with its submission status, "订单的提交状态[r1_Code：N]", or
// "errorCode:-1;" when the merchant id or key is not its merchant's (MERCHANT_ID, MERCHANT_KEY, as
// in escrow.conf). N is 1 (order taken; whether it is paid is the billing server's to say), 8002
// when the card number or password is empty, 11 for an order id it has seen, 2 for a card it has
// already taken.
package billing;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import me.gall.totalpay.android.DeviceUtils;

public final class CardGateway implements Runnable {

	public static final String MERCHANT_ID = "10000000001";
	public static final String MERCHANT_KEY = "standinmerchantkey";

	private final ServerSocket server;
	private final Set<String> orders = new HashSet<String>();
	private final Set<String> cards = new HashSet<String>();

	private CardGateway() throws IOException {
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this, "CardGateway");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Starts a gateway and points the app's setting TP_YEEPAY_HOST at it.
	 */
	public static CardGateway start(Context context) throws IOException {
		CardGateway gateway = new CardGateway();
		DeviceUtils.getSetting(context).edit().putString("TP_YEEPAY_HOST",
				"http://127.0.0.1:" + gateway.server.getLocalPort()).commit();
		return gateway;
	}

	public void stop() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket client = server.accept()) {
				client.setSoTimeout(10000);
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
				String[] request = in.readLine().split(" ");
				while (in.readLine().length() > 0) {
					// the headers
				}
				String answer = "404 Not Found";
				String page = "";
				if (request[0].equals("GET") && request[1].startsWith("/cardpro/req.jsp?")) {
					answer = "200 OK";
					page = "<html><body>" + page(request[1].substring(request[1].indexOf('?') + 1)) + "</body></html>";
				}
				byte[] body = page.getBytes("UTF-8");
				client.getOutputStream().write(("HTTP/1.0 " + answer + "\r\nContent-Type: text/html; charset=UTF-8"
						+ "\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("UTF-8"));
				client.getOutputStream().write(body);
			} catch (Exception e) {
				if (!server.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private String page(String query) throws IOException {
		Map<String, String> order = new HashMap<String, String>();
		for (String param : query.split("&")) {
			int equals = param.indexOf('=');
			if (equals > 0) {
				order.put(param.substring(0, equals), URLDecoder.decode(param.substring(equals + 1), "UTF-8"));
			}
		}
		return MERCHANT_ID.equals(order.get("p1_MerId")) && MERCHANT_KEY.equals(order.get("MerKey"))
				? "\u8ba2\u5355\u7684\u63d0\u4ea4\u72b6\u6001[r1_Code\uff1a" + code(order) + "]"
				: "errorCode:-1;";
	}

	private synchronized int code(Map<String, String> order) {
		String card = order.get("pa8_cardNo");
		String password = order.get("pa9_cardPwd");
		if (card == null || card.length() == 0 || password == null || password.length() == 0) {
			return 8002;
		}
		if (!orders.add(order.get("p2_Order"))) {
			return 11;
		}
		return cards.add(order.get("pd_FrpId") + card) ? 1 : 2;
	}
}
