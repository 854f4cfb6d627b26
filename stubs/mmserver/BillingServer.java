// Stand-in for the MM billing and licence server, which is not part of this project: a small HTTP
// server on this machine, at the address mmiap.xml's <server> names, which the SDK's requests
// reach through AppContext's server setting. It answers the SDK's auth check (AuthReq), order
// (OrderReq), query (Trusted2QueryReq), SMS code (SmsCodeReq) and copyright
// (applyCopyrightDeclaration) requests. The user has not bought anything and the order is
// refused for lack of balance (ReturnCode 2008), unless setPaid(true): then the product counts
// as bought and an order is charged, and the reply carries the licence. Replies are signed with
// the app key it is started with (mm.purchasesdk.util.StringUtil, security.ResponseVerifier).
package mmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import mm.purchasesdk.security.ResponseVerifier;
import mm.purchasesdk.util.StringUtil;

public final class BillingServer {
	/**
	 * The root element of each request, in order.
	 */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * The user's phone number, shown on the order form.
	 */
	public volatile String phone = "";
	private volatile boolean paid = false;
	private final String appKey;
	private final HttpServer server;
	private final AtomicInteger orders = new AtomicInteger();

	private BillingServer(String appKey) throws IOException {
		this.appKey = appKey;
		InputStream in = BillingServer.class.getClassLoader().getResourceAsStream("mmiap.xml");
		String config = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		URI address = URI.create(field(config, "server"));
		server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static BillingServer start(String appKey) throws IOException {
		return new BillingServer(appKey);
	}

	public void stop() {
		server.stop(0);
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	private static String field(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	private void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		String request = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		Matcher root = Pattern.compile("<([A-Za-z]\\w*)").matcher(request);
		String type = root.find() ? root.group(1) : "";
		requests.add(type);
		String reply;
		if ("applyCopyrightDeclaration".equals(type)) {
			reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Resp><result>1</result>"
					+ "<MM_Application_Copyright_Declaration><appuid>" + field(request, "appuid")
					+ "</appuid></MM_Application_Copyright_Declaration></Resp>";
		} else if ("SmsCodeReq".equals(type)) {
			reply = signed("<ReturnCode>0</ReturnCode>");
		} else if ("AuthReq".equals(type) || "OrderReq".equals(type) || "Trusted2QueryReq".equals(type)) {
			reply = paid ? signed(licence(field(request, "PayCode"))) : notBought(type, request);
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String signed(String body) {
		String text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Resp>" + body;
		return text + "<Signature>" + StringUtil.sign(text, appKey) + "</Signature></Resp>";
	}

	private String licence(String payCode) {
		String orderId = "MMORDER" + orders.incrementAndGet();
		return "<ReturnCode>0</ReturnCode><OrderID>" + orderId + "</OrderID><OnderValidDate>30</OnderValidDate>"
				+ "<TradeID>T" + orderId + "</TradeID><Content>"
				+ ResponseVerifier.makeContent(payCode, orderId, appKey) + "</Content>";
	}

	private String notBought(String type, String request) throws IOException {
		if ("Trusted2QueryReq".equals(type))
			return signed("<ReturnCode>2</ReturnCode>");
		if ("OrderReq".equals(type))
			return signed("<ReturnCode>2008</ReturnCode>");
		BufferedImage captcha = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 30; y++)
			for (int x = 0; x < 80; x++)
				captcha.setRGB(x, y, 0xdddddd);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(captcha, "png", png);
		int session = orders.incrementAndGet();
		return signed("<ReturnCode>2</ReturnCode><SessionID>S" + session + "</SessionID><CheckID>C" + session
				+ "</CheckID><CheckCode>" + Base64.getEncoder().encodeToString(png.toByteArray())
				+ "</CheckCode><NeedInput>1</NeedInput><NeedPasswd>0</NeedPasswd><Phone>" + phone + "</Phone>"
				+ "<Item><Name>应用:</Name><Value>" + field(request, "AppID") + "</Value></Item>"
				+ "<Item><Name>计费代码:</Name><Value>" + field(request, "PayCode") + "</Value></Item>"
				+ "<Item><Name>数量:</Name><Value>1</Value></Item>");
	}
}
