package mm.purchasesdk.util;

import android.util.Log;

/**
 * The SDK's log, through android.util.Log.
 */
public class Logger
{
    /**
     * String.valueOf makes a null message log as the text "null", in every method here.
     */
    public static void info(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }

    public static void debug(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }

    public static void error(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

    public static void error(String tag, String msg, Throwable t) { Log.e(tag, String.valueOf(msg), t); }

    /**
     * e and logException are aliases of error.
     */
    public static void e(String tag, String msg) { error(tag, msg); }

    public static void logException(String tag, String msg, Exception e) { error(tag, msg, e); }
}
