package mm.purchasesdk.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.ccit.mmwlan.MMClientSDK_ForPad;
import com.ccit.mmwlan.phone.MMClientSDK_ForPhone;

/**
 * The SDK's process-wide state: the app's context and keys, the current call, the device and the
 * last order. The server address is the serverParam setting (mmiap.xml's server, set on every
 * init); its paths /auth, /server and /copyright take the auth and order requests, the query and
 * SMS requests, and the copyright request.
 */
public class AppContext
{
    /**
     * 0 init, 1 query, 2 order.
     */
    public static int currentAction = 0;
    public static float density = 1.0F;
    public static int screenWidth = 0;

    private static Context context;
    /**
     * Read and written only through lock() and unlock(), which are synchronized.
     */
    private static boolean busy = false;
    private static String appId;
    private static String appKey;
    private static String payCode;
    private static String version;
    /**
     * Counts as a phone until setPhone says otherwise.
     */
    private static boolean phone = true;
    private static String systemInfo;
    private static String config;
    private static String imsi;
    private static String deviceId;
    private static String serverParam;
    private static String orderId;
    private static String leftDay;
    private static String orderType;
    private static String tradeId;
    /**
     * "" until a pay mode is set.
     */
    private static String payMode = "";
    private static String payTypeCode;
    private static String errorInfo;
    private static String dialogData;

    public static Context getContext() { return context; }

    /**
     * Also takes the screen's density and width from the context.
     */
    public static void setContext(Context ctx)
    {
        // The context is kept for the whole process. The density and the screen width are in px.
        context = ctx;
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        density = metrics.density;
        screenWidth = metrics.widthPixels;
    }

    /**
     * Returns false while an earlier call has not reported yet.
     */
    public static synchronized boolean lock()
    {
        if (busy)
            return false;
        // Every lock() that returns true must be matched by unlock(), or all later calls are
        // refused.
        busy = true;
        return true;
    }

    public static synchronized void unlock() { busy = false; }

    public static String getAppId() { return appId; }

    public static String getAppKey() { return appKey; }

    public static void setAppIdAndKey(String id, String key)
    {
        appId = id;
        appKey = key;
    }

    /**
     * The program id is the app id.
     */
    public static String getProgramId() { return appId; }

    public static String getPayCode() { return payCode; }

    public static void setPayCode(String code) { payCode = code; }

    public static String getVersion() { return version; }

    public static void setVersion(String v) { version = v; }

    public static boolean isPhone() { return phone; }

    public static void setPhone(boolean isPhone) { phone = isPhone; }

    /**
     * A phone uses the phone certificate client, any other device the pad one.
     */
    public static boolean usePhoneSdk() { return phone; }

    public static void setSystemInfo(String info) { systemInfo = info; }

    /**
     * The proxy ("host:port") the HTTP client goes through; "" for none.
     */
    public static String getConfig() { return config; }

    public static void setConfig(String cmwapConfig) { config = cmwapConfig; }

    /**
     * Reads the IMSI again from the certificate client; "" when the device gives none.
     */
    public static void updateImsi()
    {
        String value = usePhoneSdk() ? MMClientSDK_ForPhone.getIMSI() : MMClientSDK_ForPad.getIMSI_PAD();
        // The result is never null, so getImsi() and the requests get "" instead.
        imsi = value == null ? "" : value;
    }

    public static String getImsi() { return imsi == null ? "" : imsi; }

    public static String getDeviceId() { return deviceId == null ? "" : deviceId; }

    public static void setDeviceId(String id) { deviceId = id; }

    public static void setServerParam(String param) { serverParam = param; }

    /**
     * The path is appended as it is. serverParam must not end with "/", and it must have been set
     * first. The ctx parameter is not used.
     */
    public static String getServerUrl(Context ctx) { return serverParam + "/server"; }

    public static String getAuthUrl(Context ctx) { return serverParam + "/auth"; }

    public static String getCopyrightUrl() { return serverParam + "/copyright"; }

    public static String getOrderId() { return orderId; }

    public static void setOrderId(String id) { orderId = id; }

    public static String getLeftDay() { return leftDay; }

    public static void setLeftDay(String days) { leftDay = days; }

    public static String getOrderType() { return orderType; }

    public static void setOrderType(String type) { orderType = type; }

    public static String getTradeId() { return tradeId == null ? "" : tradeId; }

    public static void setTradeId(String id) { tradeId = id; }

    /**
     * "3" after the third-party (Alipay) button sent the order.
     */
    public static String getPayMode() { return payMode; }

    public static void setPayMode(String mode) { payMode = mode; }

    public static String getPayTypeCode() { return payTypeCode; }

    /**
     * Always false: the SMS code input is off.
     */
    public static Boolean isSmsCodeEnabled() { return Boolean.FALSE; }

    public static String getErrorInfo() { return errorInfo; }

    public static String getDialogData() { return dialogData; }
}
