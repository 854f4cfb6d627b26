// Stand-in for Yeepay's card gateway (not rebuilt), on this machine (getUrl()). GET
// /cardpro/req.jsp takes a card order and answers a page with its submission status,
// "订单的提交状态[r1_Code：N]", or "errorCode:-1;" when the merchant id or key is wrong. N is 1 (order
// taken; whether it is paid is the billing server's to say), 8002 when the card number or password
// is empty, 11 for an order id it has seen, 2 for a card it has already taken.
package com.payment.sdk.plugin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class CardGateway implements HttpHandler {

	private final HttpServer server;
	private final String merchantId;
	private final String merchantKey;
	private final Set<String> orders = new HashSet<String>();
	private final Set<String> cards = new HashSet<String>();

	public CardGateway(String merchantId, String merchantKey) throws IOException {
		this.merchantId = merchantId;
		this.merchantKey = merchantKey;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/cardpro/req.jsp", this);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void close() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> order = new HashMap<String, String>();
		String query = exchange.getRequestURI().getQuery();
		for (String param : (query == null ? "" : query).split("&")) {
			int equals = param.indexOf('=');
			if (equals > 0) {
				order.put(param.substring(0, equals), param.substring(equals + 1));
			}
		}
		String page = merchantId.equals(order.get("p1_MerId")) && merchantKey.equals(order.get("MerKey"))
				? "\u8ba2\u5355\u7684\u63d0\u4ea4\u72b6\u6001[r1_Code\uff1a" + code(order) + "]"
				: "errorCode:-1;";
		byte[] body = ("<html><body>" + page + "</body></html>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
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
