/*
 * Parses an order response with a pull parser, storing the text of known elements: ReturnCode and
 * OrderID go into the inherited fields, and randNum, RespMd5, OnderValidDate and TradeID go into
 * this class. Names must match exactly, including case, and other tags are ignored. parse returns
 * true whenever the XML is read without an exception, even if no element matched.
 */
package mm.purchasesdk.protocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class OrderResponse extends XmlResponse {
	private String tradeId;
	private String randNum;
	/**
	 * Text of the OnderValidDate element; stays null if that element is absent.
	 */
	private String validDate;
	private String respMd5;
	
	public final String getValidDate() {
		return validDate;
	}

	public final String getTradeId() {
		return tradeId;
	}

	@Override
	public final boolean parse(String xml) throws IOException, XmlPullParserException {
		// 创建解析对象
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		
		// 设置输入流
		ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes());
		parser.setInput(in, "utf-8");
		
		// 开始事件
		final int eventType = parser.getEventType();
		String name;
		
		// 开始解析
		int processedTagCount = eventType;
		while(processedTagCount != XmlPullParser.END_DOCUMENT) {
			switch(processedTagCount) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					
					// A repeated element overwrites the earlier value, so the last occurrence
					// wins.
					if ("ReturnCode".equals(name)) {
						setReturnCode(parser.nextText());
					}
					else if ("OrderID".equals(name)) {
						setOrderId(parser.nextText());
					}
					else if("randNum".equals(name)) {
						randNum = parser.nextText();
					}
					else if("RespMd5".equals(name)) {
						respMd5 = parser.nextText();
					}
					else if("OnderValidDate".equals(name)){
						validDate = parser.nextText();
					}
					else if("TradeID".equals(name)) {
						tradeId = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
			}
			
			processedTagCount = parser.next();
		}
		
		return true;
	}
}
