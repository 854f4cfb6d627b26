/*
 * Base for parsed responses: holds the return code and order id that subclass parse methods or
 * factories fill in, and its own parse returns false unless overridden.
 */
package mm.purchasesdk.protocol;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class XmlResponse {
	private String returnCode = null;
	private String orderId = null;

	public final void setReturnCode(String value) {
		returnCode = value;
	}
	
	public final String getReturnCode() {
		return returnCode;
	}
	
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public boolean parse(String xml) throws IOException, XmlPullParserException {
		return false;
	}
}
