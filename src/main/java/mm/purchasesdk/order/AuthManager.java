package mm.purchasesdk.order;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import mm.purchasesdk.protocol.XmlResponse;
import mm.purchasesdk.security.ResponseVerifier;
import mm.purchasesdk.ui.DialogConfig;

/**
 * The server's reply to an AuthReq or OrderReq, and the order form it carries when the product
 * is not bought yet: ReturnCode, OrderID, OnderValidDate (days left), TradeID, Content (the
 * licence), SessionID, CheckID, CheckCode (the captcha, a base64 PNG), NeedInput and NeedPasswd
 * ("1" = yes), MultiSubs, OrderCount, Notice, NoticeLink, Phone, and one Item (Name, Value) per
 * product row.
 */
public class AuthManager extends XmlResponse {

	/**
	 * The order form's product rows and the user's phone number.
	 */
	public static class OrderInfo {
		/**
		 * Rows keyed by title. A repeated title keeps only the last row in the map but appears
		 * twice in itemKeys.
		 */
		private final HashMap<String, DialogConfig> itemMap = new HashMap<String, DialogConfig>();
		/**
		 * Titles in the order the rows arrived. Build the form from this list, because the map has
		 * no order.
		 */
		private final ArrayList<String> itemKeys = new ArrayList<String>();
		private String phoneNumber = "";

		public final HashMap<String, DialogConfig> getItemMap() {
			return itemMap;
		}

		public final ArrayList<String> getItemKeys() {
			return itemKeys;
		}

		public final String getPhoneNumber() {
			return phoneNumber;
		}
	}

	/**
	 * Only these tags have their text read. Item is left out because it has child elements, and
	 * nextText() throws on them. Content is left out because decodeContent reads it from the raw
	 * text.
	 */
	private static final List<String> FIELDS = Arrays.asList("ReturnCode", "OrderID", "OnderValidDate", "TradeID",
			"SessionID", "CheckID", "CheckCode", "NeedInput", "NeedPasswd", "MultiSubs", "OrderCount", "Notice",
			"NoticeLink", "Phone", "Name", "Value");

	private OrderInfo orderInfo = new OrderInfo();
	private String validDate;
	private String tradeId;
	private String content;
	private String sessionId;
	private String checkId;
	private Bitmap captchaBitmap;
	private boolean needInput;
	private boolean needPassword;
	private boolean multiSubs;
	/**
	 * Stays 1 until a reply carries OrderCount. Like the other scalar fields, parse() never resets
	 * it.
	 */
	private int orderCount = 1;
	private String noticeText;
	private String noticeLink;

	@Override
	public final boolean parse(String xml) {
		// Only the product rows and the captcha are reset per reply. The other fields keep the
		// earlier reply's value when a tag is missing.
		orderInfo = new OrderInfo();
		captchaBitmap = null;
		// Read from the raw text before parsing, so it is set even when the XML turns out broken.
		// It is null when there is no valid Content.
		content = ResponseVerifier.decodeContent(xml);
		DialogConfig item = null;
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(xml));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG)
					continue;
				String name = parser.getName();
				// Each Item starts a new row. Its Value completes the row and clears it, so a Name
				// or Value outside an Item is ignored.
				if ("Item".equals(name))
					item = new DialogConfig();
				// Other tags, Item included, are skipped. Calling nextText() on an element with
				// children would throw.
				if (!FIELDS.contains(name))
					continue;
				// This leaves the parser on the END_TAG, so the loop's next() carries on after the
				// element.
				String value = parser.nextText();
				if ("ReturnCode".equals(name))
					setReturnCode(value);
				else if ("OrderID".equals(name))
					setOrderId(value);
				else if ("OnderValidDate".equals(name))
					validDate = value;
				else if ("TradeID".equals(name))
					tradeId = value;
				else if ("SessionID".equals(name))
					sessionId = value;
				else if ("CheckID".equals(name))
					checkId = value;
				else if ("CheckCode".equals(name)) {
					// Bad base64 throws and fails the whole parse. Bytes that are not an image
					// leave the captcha null.
					byte[] png = Base64.decode(value, Base64.DEFAULT);
					captchaBitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
				} else if ("NeedInput".equals(name))
					needInput = "1".equals(value);
				else if ("NeedPasswd".equals(name))
					needPassword = "1".equals(value);
				else if ("MultiSubs".equals(name))
					multiSubs = "1".equals(value);
				else if ("OrderCount".equals(name))
					orderCount = Integer.parseInt(value);
				else if ("Notice".equals(name))
					noticeText = value;
				else if ("NoticeLink".equals(name))
					noticeLink = value;
				else if ("Phone".equals(name))
					orderInfo.phoneNumber = value;
				else if ("Name".equals(name) && item != null)
					item.title = value;
				else if ("Value".equals(name) && item != null) {
					item.mValue = value;
					// The title must be added before the map entry so that both structures stay in
					// step.
					orderInfo.itemKeys.add(item.title);
					orderInfo.itemMap.put(item.title, item);
					item = null;
				}
			}
		} catch (Exception e) {
			// Any error fails the reply. Fields set before the error keep their new values.
			return false;
		}
		// Well-formed XML without a ReturnCode also counts as a failed reply.
		return getReturnCode() != null;
	}

	public final OrderInfo getOrderInfo() {
		return orderInfo;
	}

	public final String getValidDate() {
		return validDate;
	}

	public final String getTradeId() {
		return tradeId;
	}

	public final String getContent() {
		return content;
	}

	public final String getSessionId() {
		return sessionId;
	}

	public final String getCheckId() {
		return checkId;
	}

	public final Bitmap getCaptchaBitmap() {
		return captchaBitmap;
	}

	/**
	 * The captcha must be answered.
	 */
	public final boolean needsInput() {
		return needInput;
	}

	public final boolean needsPassword() {
		return needPassword;
	}

	public final boolean isMultiSubs() {
		return multiSubs;
	}

	public final int getOrderCount() {
		return orderCount;
	}

	public final String getNoticeText() {
		return noticeText;
	}

	public final String getNoticeLink() {
		return noticeLink;
	}
}
