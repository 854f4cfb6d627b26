package mm.purchasesdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The server's replies are signed: their last element is &lt;Signature&gt;, the upper-case hex
 * SHA-1 of all the text before it followed by the app key.
 */
public class StringUtil
{
    public static String sign(String text, String key)
    {
        try
        {
            // The key is appended to the text, and both sides must hash the same UTF-8 bytes.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((text + key).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
                hex.append(String.format("%02X", b & 0xff));
            return hex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            // Every Java platform must provide SHA-1, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isValidSignature(String response)
    {
        int start = response.indexOf("<Signature>");
        int end = response.indexOf("</Signature>");
        // A reply without both tags, or with the closing tag before the opening one, is rejected.
        if (start < 0 || end < start)
            return false;
        String signature = response.substring(start + "<Signature>".length(), end).trim();
        // Only the text before the opening tag is hashed, so for "<R>1</R><Signature>..." the
        // input is "<R>1</R>" plus the key; the trim allows surrounding spaces, but the match is
        // case-sensitive.
        return signature.equals(sign(response.substring(0, start), AppContext.getAppKey()));
    }
}
