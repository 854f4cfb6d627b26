package mm.purchasesdk.config;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import mm.purchasesdk.auth2.ResourceConfigReader;
import mm.purchasesdk.util.AppContext;
import mm.purchasesdk.util.Logger;

/**
 * The SDK's settings: the app key the licences are checked with, and mmiap.xml's parameters
 * (&lt;mmiap&gt;&lt;server&gt;base URL of the billing server&lt;/server&gt;&lt;/mmiap&gt;).
 */
public class SdkConfig
{
    public static class Settings
    {
        public String appKey;
    }

    public static class Params
    {
        public String serverParam;
    }

    /**
     * Settings stay empty until a load succeeds.
     */
    private static SdkConfig instance = new SdkConfig();

    public final Settings settings = new Settings();
    public final Params params = new Params();

    public static SdkConfig getInstance()
    {
        return instance;
    }

    /**
     * Reads mmiap.xml again: 0, or 112 when it is missing or names no server.
     */
    public static int load()
    {
        // Built apart and published only on success, so a failed load keeps the previous settings.
        SdkConfig config = new SdkConfig();
        config.settings.appKey = AppContext.getAppKey();
        String xml = ResourceConfigReader.readMmiapXml();
        if (xml == null)
            return 112;
        try
        {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
            {
                // A later server tag overrides an earlier one.
                if (event == XmlPullParser.START_TAG && "server".equals(parser.getName()))
                    config.params.serverParam = parser.nextText().trim();
            }
        }
        catch (Exception e)
        {
            Logger.error("SdkConfig", "mmiap.xml cannot be read", e);
            return 112;
        }
        // The value was trimmed, so a server of only whitespace counts as missing.
        if (config.params.serverParam == null || config.params.serverParam.length() == 0)
            return 112;
        instance = config;
        return 0;
    }
}
