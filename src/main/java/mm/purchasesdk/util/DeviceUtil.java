package mm.purchasesdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * The device: is it a phone, is it online, and an HTTP client for the SDK's requests.
 */
public class DeviceUtil
{
    /**
     * 20 s for both the connect timeout and the socket timeout.
     */
    private static final int TIMEOUT_MS = 20000;

    public static boolean isPhone(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A device without telephony, or without the service, is not a phone.
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The SDK runs only with a network connection.
     */
    public static boolean isSupported(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is up.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Null when the device is offline. Goes through AppContext's proxy config when one is set.
     * Plain http only: the connection manager is given its http socket factory, because
     * HttpClient's default one also loads its TLS factory, whose org.apache.http.conn.ssl
     * package clashes with the older copy that Android itself carries.
     */
    public static HttpClient createHttpClient(Context context)
    {
        if (!isSupported(context))
            return null;
        RequestConfig.Builder config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MS)
                .setSocketTimeout(TIMEOUT_MS);
        String proxy = AppContext.getConfig();
        // HttpHost.create parses "host:port" and defaults the scheme to http.
        if (proxy != null && proxy.length() > 0)
            config.setProxy(HttpHost.create(proxy));
        // Only http is registered, so https URLs fail. The basic manager holds a single
        // connection, so one client serves one request at a time.
        return HttpClientBuilder.create().setDefaultRequestConfig(config.build())
                .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                .build();
    }

    /**
     * The certificate clients keep their device key in shared preferences of this name.
     */
    public static String getPhoneInitParam() { return "mmclient_phone"; }

    public static String getPadInitParam() { return "mmclient_pad"; }
}
