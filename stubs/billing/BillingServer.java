// Stand-in for the TotalPay billing server, which is not part of this project: a small HTTP server
// on this machine (127.0.0.1, a free port) that answers what the app asks of it. start(Context)
// points the app's setting TP_BILLING_HOST at it. It answers: GET channel/{cid} (enabled unless
// setChannelEnabled(false), then 404); GET payments/{cid}/@all, escrow/{cid}, blacklist (the app's
// own totalpay.conf, escrow.conf, blacklist.conf from src/main/assets, 304 when not newer than
// "since"); POST billing (a new order: id, orderid, createtime); GET tpbilling/{id} (the order's
// state: unpaid, serState "0", unless the test called setPaid(true)); POST result (201 and kept in
// results, or 500 after setResultsAccepted(false)); POST extra and test/extra (200).
package billing;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.gall.totalpay.android.DeviceUtils;

import org.json.JSONObject;

public final class BillingServer implements HttpHandler {

	private final HttpServer server;

	private volatile boolean paid;

	private volatile boolean channelEnabled = true;

	private volatile boolean resultsAccepted = true;

	/** The orders made, in order; an order's id is its index + 1. */
	public final List<JSONObject> billings = new ArrayList<JSONObject>();

	/** The results accepted, as uploaded. */
	public final List<String> results = new ArrayList<String>();

	private BillingServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/**
	 * Starts a server and points the app's billing host setting at it.
	 */
	public static BillingServer start(Context context) throws IOException {
		BillingServer billing = new BillingServer();
		DeviceUtils.getSetting(context).edit().putString("TP_BILLING_HOST", billing.getHost()).commit();
		return billing;
	}

	public String getHost() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void setChannelEnabled(boolean enabled) {
		channelEnabled = enabled;
	}

	public void setResultsAccepted(boolean accepted) {
		resultsAccepted = accepted;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String body = DeviceUtils.consumeStream(exchange.getRequestBody());
		try {
			Matcher m;
			if (path.startsWith("/channel/")) {
				answer(exchange, channelEnabled ? 200 : 404, new JSONObject().put("channelName",
						"channel " + path.substring(9)).put("isPopMsg", 0).put("popMsg", ""));
			} else if (path.matches("/payments/[^/]+/@all")) {
				file(exchange, "totalpay.conf", query);
			} else if (path.startsWith("/escrow/")) {
				file(exchange, "escrow.conf", query);
			} else if (path.equals("/blacklist")) {
				file(exchange, "blacklist.conf", query);
			} else if (path.equals("/billing")) {
				JSONObject billing = new JSONObject(body);
				synchronized (billings) {
					billings.add(billing);
					billing.put("id", billings.size());
				}
				long now = System.currentTimeMillis();
				billing.put("orderid", now + "" + billing.getInt("id")).put("createtime", now);
				answer(exchange, 201, billing);
			} else if ((m = Pattern.compile("/tpbilling/(\\d+)").matcher(path)).matches()) {
				int id = Integer.parseInt(m.group(1));
				if (id < 1 || id > billings.size()) {
					answer(exchange, 404, null);
				} else {
					answer(exchange, 200, new JSONObject().put("serState", paid ? "1" : "0")
							.put("balanceamt", billings.get(id - 1).optString("price")));
				}
			} else if (path.equals("/result")) {
				if (resultsAccepted) {
					synchronized (results) {
						results.add(body);
					}
				}
				answer(exchange, resultsAccepted ? 201 : 500, null);
			} else if (path.equals("/extra") || path.equals("/test/extra")) {
				answer(exchange, 200, null);
			} else {
				answer(exchange, 404, null);
			}
		} catch (Exception e) {
			answer(exchange, 400, null);
		}
	}

	/**
	 * The app's own copy of the file, or 304 when it is not newer than the query's "since".
	 */
	private void file(HttpExchange exchange, String name, String query) throws IOException {
		File file = new File("src/main/assets", name);
		Matcher since = Pattern.compile("since=(\\d+)").matcher(query == null ? "" : query);
		if (since.find() && file.lastModified() <= Long.parseLong(since.group(1))) {
			answer(exchange, 304, null);
		} else {
			byte[] data = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, data.length);
			exchange.getResponseBody().write(data);
			exchange.close();
		}
	}

	private static void answer(HttpExchange exchange, int code, JSONObject json) throws IOException {
		byte[] data = json == null ? new byte[0] : json.toString().getBytes("UTF-8");
		exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			exchange.getResponseBody().write(data);
		}
		exchange.close();
	}
}
