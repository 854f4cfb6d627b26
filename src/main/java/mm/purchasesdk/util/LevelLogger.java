package mm.purchasesdk.util;

/**
 * Logs at a level: 0 debug, 1 info, 2 error.
 */
public class LevelLogger
{
    public static void log(int level, String tag, String msg)
    {
        log(level, tag, msg, null);
    }

    public static void log(int level, String tag, String msg, Throwable t)
    {
        // Levels above 2 also log as errors and any level below 1 logs as debug; the Throwable is
        // kept only for errors.
        if (level >= 2)
            Logger.error(tag, msg, t);
        else if (level == 1)
            Logger.info(tag, msg);
        else
            Logger.debug(tag, msg);
    }
}
