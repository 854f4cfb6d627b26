package mm.purchasesdk.protocol;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

import mm.purchasesdk.util.AppContext;
import mm.purchasesdk.util.Logger;

public class CopyrightDeclarationRequest extends XmlRequest {
	private static final String TAG = CopyrightDeclarationRequest.class.getSimpleName();

	@Override
	public final String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "applyCopyrightDeclaration");
				serializer.startTag("", "version");
				serializer.text("1.0.0");
				serializer.endTag("", "version");

				serializer.startTag("", "appuid");
				serializer.text(AppContext.getAppId());
				serializer.endTag("", "appuid");

				serializer.startTag("", "programid");
				serializer.text(AppContext.getAppId());
				serializer.endTag("", "programid");

				serializer.startTag("", "osid");
				serializer.text("9");
				serializer.endTag("", "osid");
			serializer.endTag("", "applyCopyrightDeclaration");
			serializer.endDocument();

			return writer.toString();
		} catch (IllegalArgumentException e) {
			Logger.error(TAG ,"", e);
			throw new RuntimeException();
		} catch (IllegalStateException e) {
			Logger.error(TAG ,"", e);
			throw new RuntimeException();
		} catch (IOException e) {
			Logger.error(TAG ,"", e);
			throw new RuntimeException();
		}
	}
}
