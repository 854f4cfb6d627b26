package mm.purchasesdk.protocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import mm.purchasesdk.util.Logger;

public class CopyrightDeclarationResponse extends XmlResponse {
    private static final String TAG = CopyrightDeclarationResponse.class.getSimpleName();
    public String result;
    public String errorMessage;
    /**
     * Raw XML from the first opening MM_Application_Copyright_Declaration tag through the end of
     * the last closing one, tags included; stays null when parse returns false.
     */
    public String copyrightDeclaration;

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
        while (processedTagCount != XmlPullParser.END_DOCUMENT) {
            switch (processedTagCount) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // 解析keyValue
                    if (name.compareToIgnoreCase("result") == 0) {
                        // nextText leaves the parser on the matching end tag, so the following
                        // next() moves past this element.
                        result = parser.nextText();
                    } else if(name.compareToIgnoreCase("errormsg") == 0){
                        errorMessage = parser.nextText();
                    }
                    break;
                default:
                    break;
            }

            processedTagCount = parser.next();
        }

        int start = xml.indexOf("<MM_Application_Copyright_Declaration>");
        if (start != -1) {
            int end = xml.lastIndexOf("</MM_Application_Copyright_Declaration>");
            if (end != -1) {
                // include the closing tag
                end += 39;
                copyrightDeclaration = xml.substring(start, end);
                return true;
            }
        }

        Logger.debug(TAG, "no copyright content found in the response");
        return false;
    }
}
