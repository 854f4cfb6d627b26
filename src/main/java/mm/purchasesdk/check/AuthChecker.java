package mm.purchasesdk.check;

import payment.purchasesdk.PurchaseCode;
import payment.purchasesdk.PurchaseException;
import mm.purchasesdk.auth2.AuthDatabase;
import mm.purchasesdk.auth2.NetworkAuthenticator;
import mm.purchasesdk.order.AuthManager;
import mm.purchasesdk.protocol.AuthRequest;
import mm.purchasesdk.protocol.XmlResponse;
import mm.purchasesdk.util.AppContext;

/**
 * Is the current product bought? First the cached licence, then the server (an AuthReq, whose
 * reply fills the AuthManager with the order form when it is not).
 */
public class AuthChecker {
	/**
	 * True when bought (status 104), false when not (the status tells why), null when the server
	 * could not be asked.
	 */
	public static Boolean checkAuth(AuthManager manager) {
		XmlResponse cached = new XmlResponse();
		// A cached licence answers without the network, and its orderId becomes the current one.
		if (new AuthDatabase().checkAuth(null, cached)) {
			AppContext.setOrderId(cached.getOrderId());
			return Boolean.TRUE;
		}
		try {
			boolean bought = new NetworkAuthenticator().checkAuth(new AuthRequest("AuthReq"), manager);
			if (bought)
				AppContext.setOrderId(manager.getOrderId());
			return Boolean.valueOf(bought);
		} catch (PurchaseException e) {
			// The code is kept in PurchaseCode for the caller, because null carries no reason.
			PurchaseCode.setStatusCode(e.getCode());
			return null;
		}
	}
}
