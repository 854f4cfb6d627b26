package mm.purchasesdk.query;

import payment.purchasesdk.PurchaseCode;
import payment.purchasesdk.PurchaseException;
import mm.purchasesdk.auth2.NetworkAuthenticator;
import mm.purchasesdk.protocol.OrderResponse;

/**
 * Asks the server whether the current product is bought (Trusted2QueryReq).
 */
public class QueryTask {
	/**
	 * 0 when it is (AppContext then holds the order), else the PurchaseCode, which is also stored.
	 */
	public static int query() {
		try {
			// getOrderId stores its status itself. The exception path stores the code here, so
			// both paths read it below.
			new NetworkAuthenticator().getOrderId(new OrderResponse());
		} catch (PurchaseException e) {
			PurchaseCode.setStatusCode(e.getCode());
		}
		int status = PurchaseCode.getStatusCode();
		// The server's 101 (bought) is reported as 0.
		return status == 101 ? 0 : status;
	}
}
