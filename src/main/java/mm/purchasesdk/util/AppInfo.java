package mm.purchasesdk.util;

/**
 * The hosting app's package.
 */
public class AppInfo
{
    /**
     * Only ever set through setPackageName.
     */
    private static String packageName;

    public static void setPackageName(String name) { packageName = name; }
}
