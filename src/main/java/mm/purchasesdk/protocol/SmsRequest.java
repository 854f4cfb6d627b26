package mm.purchasesdk.protocol;

/**
 * Asks the server to send the SMS verification code to the user's phone; its body is
 * toString().
 */
public class SmsRequest extends AuthRequest {
	public SmsRequest() {
		super("SmsCodeReq");
	}

	@Override
	public String toString() {
		// The XML body, or null when serializing fails.
		return toXml();
	}
}
