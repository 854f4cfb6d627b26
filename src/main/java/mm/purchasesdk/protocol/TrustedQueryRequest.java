/*
 * Serializes a Trusted2QueryReq message from AppContext values, the current timestamp, a
 * digest-based signature and the user signature from the attached SignView. The one timestamp
 * string feeds both the Timestamp element and createSignature, tying the signature to that exact
 * value. setSignView must be called before toXml; otherwise the null view throws, the exception is
 * logged, errorCode is set and whatever XML was written so far is returned.
 */
package mm.purchasesdk.protocol;

import android.util.Xml;

import com.ccit.mmwlan.vo.SignView;

import java.io.StringWriter;
import java.util.Calendar;

import mm.purchasesdk.fingerprint.IdentifyApp;

import org.xmlpull.v1.XmlSerializer;

import mm.purchasesdk.util.AppContext;
import mm.purchasesdk.util.Logger;

public class TrustedQueryRequest extends XmlRequest {
	private static final String TAG = TrustedQueryRequest.class.getSimpleName();
	private int errorCode = 0;

	/**
	 * 对数据进行签名
	 * @param replay
	 *            需要签名的数据
	 * @return 返回签名后的数据
	 */
	private static String createSignature(String replay) {
		// Hashes "appId&payCode&appKey&replay" with IdentifyApp.digest, writes each byte as two
		// hex digits, uppercases the hex text and Base64-encodes it; returns null if the digest is
		// null.
		StringBuilder builder = new StringBuilder();
		builder.append(AppContext.getAppId());
		builder.append("&");
		builder.append(AppContext.getPayCode());
		builder.append("&");
		builder.append(AppContext.getAppKey());
		builder.append("&");
		builder.append(replay);
		
		byte[] digestData = IdentifyApp.digest(builder.toString());
		if(digestData == null) {
			return null;
		}
		
		StringBuffer hexDigestData = new StringBuffer("");
		for (int i = 0; i < digestData.length; i++) {
			int b = digestData[i];
			// Maps the signed byte to 0–255: for example -5 becomes 251, written "fb", and 10 is
			// padded to "0a", so the pair ends up as "FB0A" after uppercasing.
			if(b < 0) {
				b += 256;
			}
			
			if (b < 16)
				hexDigestData.append("0");
			hexDigestData.append(Integer.toHexString(b));
		}
		
		String encodedSignData = IdentifyApp.base64encode(hexDigestData.toString().toUpperCase().getBytes());
		return encodedSignData;
	}
	
	@Override
	public final String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Trusted2QueryReq");
				serializer.startTag("", "MsgType");
				serializer.text("Trusted2QueryReq");
				serializer.endTag("", "MsgType");
				
				serializer.startTag("", "Version");
				serializer.text(AppContext.getVersion());
				serializer.endTag("", "Version");
				
				serializer.startTag("", "PayCode");
				serializer.text(AppContext.getPayCode());
				serializer.endTag("", "PayCode");
				
				serializer.startTag("", "AppID");
				serializer.text(AppContext.getAppId());
				serializer.endTag("", "AppID");
				
				serializer.startTag("", "ProgramId");
				serializer.text(AppContext.getProgramId());
				serializer.endTag("", "ProgramId");
				
				serializer.startTag("", "Timestamp");
				// Seconds since the epoch, truncated; this same string is passed to
				// createSignature below, so it must not be recomputed between the two uses.
				String timestamp = Long.valueOf(Calendar.getInstance().getTimeInMillis() / 1000).toString();
				serializer.text(timestamp);
				serializer.endTag("", "Timestamp");
				
				serializer.startTag("", "TradeID");
				serializer.text(AppContext.getTradeId());
				serializer.endTag("", "TradeID");
				
				serializer.startTag("", "Signature");
				String signature = createSignature(timestamp);
				serializer.text(signature);
				serializer.endTag("", "Signature");
				
				serializer.startTag("", "imsi");
				serializer.text(AppContext.getImsi());
				serializer.endTag("", "imsi");
				
				serializer.startTag("", "imei");
				serializer.text(AppContext.getDeviceId());
				serializer.endTag("", "imei");
				
				serializer.startTag("", "sidSignature");
				SignView view = this.getSignView();
				serializer.text(view.getUserSignature());
				serializer.endTag("", "sidSignature");
			serializer.endTag("", "Trusted2QueryReq");
			serializer.endDocument();
		} catch(Exception e) {
			Logger.error(TAG, "create QueryRequest xml file failed!!", e);
			errorCode = 117;
		}
		// After a failure the writer holds only what was serialized before the exception, so the
		// returned XML may be incomplete.
		return writer.toString();
	}
}
