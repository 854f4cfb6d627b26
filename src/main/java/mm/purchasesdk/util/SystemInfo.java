package mm.purchasesdk.util;

import android.os.Build;

/**
 * The device's model and Android release, as one line.
 */
public class SystemInfo
{
    public static String getSystemInfo()
    {
        // Gives "MODEL/Android RELEASE/SDK_INT", with the API level as a number after the last
        // slash.
        return Build.MODEL + "/Android " + Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT;
    }
}
