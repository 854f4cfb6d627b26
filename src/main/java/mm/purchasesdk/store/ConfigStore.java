package mm.purchasesdk.store;

import android.net.Proxy;

/**
 * The network's proxy (the cmwap setting), "host:port", or "" for a direct connection.
 */
public class ConfigStore
{
    public static String getConfig()
    {
        String host = Proxy.getDefaultHost();
        int port = Proxy.getDefaultPort();
        // getDefaultPort gives -1 when no proxy is set. A missing host also means a direct
        // connection.
        if (host == null || host.length() == 0 || port < 0)
            return "";
        return host + ":" + port;
    }
}
