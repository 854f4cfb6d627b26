package mm.purchasesdk.protocol;

import android.util.Xml;

import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

import mm.purchasesdk.util.AppContext;
import mm.purchasesdk.util.Logger;

/**
 * A request to the billing server: &lt;MSGTYPE&gt; holding MsgType, Version, AppID, PayCode, imsi,
 * imei, the fields put here, and sidSignature when the request is signed. MSGTYPE is AuthReq
 * (is the product bought? if not, the order form), OrderReq (buy it) or SmsCodeReq.
 */
public class AuthRequest extends XmlRequest {
	private static final String TAG = AuthRequest.class.getSimpleName();
	private final String msgType;
	/**
	 * Fields are written in put order. Putting a name again replaces its value but keeps its first
	 * position.
	 */
	private final Map<String, String> fields = new LinkedHashMap<String, String>();

	public AuthRequest(String msgType) {
		this.msgType = msgType;
	}

	public final AuthRequest put(String name, String value) {
		fields.put(name, value);
		return this;
	}

	private static void element(XmlSerializer serializer, String name, String value) throws Exception {
		serializer.startTag("", name);
		// A null value is written as an empty element, not left out.
		serializer.text(value == null ? "" : value);
		serializer.endTag("", name);
	}

	@Override
	public final String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", msgType);
			// The fixed header fields always come before the put fields.
			element(serializer, "MsgType", msgType);
			element(serializer, "Version", AppContext.getVersion());
			element(serializer, "AppID", AppContext.getAppId());
			element(serializer, "PayCode", AppContext.getPayCode());
			element(serializer, "imsi", AppContext.getImsi());
			element(serializer, "imei", AppContext.getDeviceId());
			for (Map.Entry<String, String> field : fields.entrySet())
				element(serializer, field.getKey(), field.getValue());
			// When there is a signature, it is always the last element.
			if (getSignView() != null)
				element(serializer, "sidSignature", getSignView().getUserSignature());
			serializer.endTag("", msgType);
			serializer.endDocument();
		} catch (Exception e) {
			Logger.error(TAG, "create " + msgType + " failed", e);
			// Callers get null when the request cannot be built.
			return null;
		}
		return writer.toString();
	}
}
