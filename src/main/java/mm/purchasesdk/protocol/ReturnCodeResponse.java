/*
 * Builds a response holding only the ReturnCode element's text, read from XML bytes in the given
 * encoding, through a static factory rather than the inherited parse. The object is created on the
 * START_DOCUMENT event, which is the parser's first event after setInput, so it exists before any
 * tag is handled.
 */
package mm.purchasesdk.protocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReturnCodeResponse extends XmlResponse {
	public static ReturnCodeResponse parseFrom(byte[] data, String encode) throws IOException, XmlPullParserException {
		// 创建解析对象
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		
		// 设置输入流
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		parser.setInput(in, encode);
		
		// 开始事件
		final int eventType = parser.getEventType();
		
		// 解析数据流
		ReturnCodeResponse response = null;
		String name;
		int processedTagCount = eventType;
		while(processedTagCount != XmlPullParser.END_DOCUMENT) {
			switch(processedTagCount) {
				case XmlPullParser.START_DOCUMENT:
					response = new ReturnCodeResponse();
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					
					// If ReturnCode occurs more than once the last value wins; if it is absent,
					// the return code stays null.
					if ("ReturnCode".equals(name)) {
						response.setReturnCode(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
			}
			
			processedTagCount = parser.next();
		}
		
		// 返回结果
		return response;
	}
}
