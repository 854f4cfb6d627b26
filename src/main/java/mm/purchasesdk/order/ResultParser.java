package mm.purchasesdk.order;

import android.os.Bundle;

import payment.purchasesdk.PurchaseCode;
import payment.purchasesdk.PurchaseException;
import payment.purchasesdk.TaskThread;
import mm.purchasesdk.auth2.AuthDatabase;
import mm.purchasesdk.auth2.NetworkAuthenticator;
import mm.purchasesdk.protocol.AuthRequest;
import mm.purchasesdk.util.AppContext;
import mm.purchasesdk.util.Logger;

/**
 * Sends the confirmed order (an OrderReq with the purchase dialog's answers) and reads the
 * billing server's reply.
 */
public class ResultParser {
	/**
	 * 86,400,000 ms.
	 */
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	/**
	 * 104 when the order is paid: the licence is cached and the Bundle gets OrderId and LeftDay.
	 * Otherwise the PurchaseCode of the refusal.
	 */
	public static int parse(Bundle data) {
		AuthRequest request = new AuthRequest("OrderReq");
		request.put("SessionId", data.getString("SessionId"));
		request.put("CheckId", data.getString("CheckId"));
		request.put("CheckAnswer", data.getString("CheckAnswer"));
		request.put("Password", data.getString("Password"));
		// getInt gives 0 when the dialog put no count.
		request.put("OrderCount", String.valueOf(data.getInt("OrderCount")));
		request.put("dyMark", data.getString("dyMark"));
		// The shared reply object. checkAuth fills it with the server's answer.
		AuthManager reply = TaskThread.getAuthManager();
		try {
			// On a refusal, checkAuth has already stored the PurchaseCode.
			if (!new NetworkAuthenticator().checkAuth(request, reply))
				return PurchaseCode.getStatusCode();
		} catch (PurchaseException e) {
			return e.getCode();
		}
		long now = System.currentTimeMillis();
		long days = 0;
		try {
			// Days left. A missing value makes parseLong throw NumberFormatException, and so does
			// a non-numeric one; either gives 0 days, so the licence expires at once. For example,
			// "30" gives now + 2,592,000,000 ms.
			days = Long.parseLong(reply.getValidDate());
		} catch (NumberFormatException e) {
			Logger.error("ResultParser", "no valid days: " + reply.getValidDate());
		}
		new AuthDatabase().saveAuth(AppContext.getAppId(), AppContext.getPayCode(), reply.getContent(),
				now, now + days * DAY_MS, reply.getOrderId(), AppContext.getImsi());
		AppContext.setTradeId(reply.getTradeId());
		data.putString("OrderId", reply.getOrderId());
		// The raw string, which may be null.
		data.putString("LeftDay", reply.getValidDate());
		return 104;
	}
}
