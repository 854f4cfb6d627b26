package mm.purchasesdk.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import mm.purchasesdk.util.AppContext;
import mm.purchasesdk.util.StringUtil;

/**
 * A licence is the base64 &lt;Content&gt; of a server reply: "payCode&amp;orderId&amp;check", where check is
 * StringUtil.sign("payCode&amp;orderId", appKey).
 */
public class ResponseVerifier
{
    public static String makeContent(String payCode, String orderId, String appKey)
    {
        // For payCode "P1" and orderId "O9", the licence is "P1&O9&" + sign("P1&O9", appKey),
        // base64 without line breaks.
        String licence = payCode + "&" + orderId;
        licence = licence + "&" + StringUtil.sign(licence, appKey);
        return Base64.encodeToString(licence.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The licence in the reply, or null when it has none.
     */
    public static String decodeContent(String response)
    {
        int start = response.indexOf("<Content>");
        // Both positions are first occurrences. A closing tag before the opening one counts as no
        // licence.
        int end = response.indexOf("</Content>");
        if (start < 0 || end < start)
            return null;
        try
        {
            // DEFAULT decoding accepts line breaks; trim drops the whitespace around the text.
            return new String(Base64.decode(response.substring(start + "<Content>".length(), end).trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    /**
     * 104 when the licence is the current product's, for orderId and signed with appKey; else 242.
     */
    public static int checkContent(String content, String appKey, String orderId)
    {
        // content must be non-null. A payCode or orderId containing "&" splits into more than 3
        // parts, which gives 242.
        String[] parts = content.split("&");
        if (parts.length == 3 && parts[0].equals(AppContext.getPayCode()) && parts[1].equals(orderId)
                && parts[2].equals(StringUtil.sign(parts[0] + "&" + parts[1], appKey)))
            return 104;
        return 242;
    }
}
