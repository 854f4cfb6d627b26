package mm.purchasesdk.auth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.ccit.mmwlan.phone.MMClientSDK_ForPhone;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import mm.purchasesdk.order.AuthManager;
import mm.purchasesdk.protocol.AuthRequest;
import mm.purchasesdk.util.AppContext;
import mm.purchasesdk.util.DeviceUtil;
import payment.purchasesdk.PurchaseCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkAuthenticatorTest {

	@Test
	public void authReplyWithAnUnknownReturnCodeIsRefusedWith262() throws Exception {
		// Port 0 lets the system pick a free port, and the server URL below is built from the port
		// actually bound.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The reply is HTTP 200 and well formed, so the refusal comes from its ReturnCode
			// alone.
			byte[] body = "<Resp><ReturnCode>77</ReturnCode></Resp>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			AppContext.setContext(app);
			AppContext.setAppIdAndKey("300008888888", "A1B2C3D4E5F6");
			AppContext.setPhone(true);
			AppContext.setServerParam("http://127.0.0.1:" + server.getAddress().getPort());
			MMClientSDK_ForPhone.initialMMSDK(app, DeviceUtil.getPhoneInitParam());

			assertFalse(new NetworkAuthenticator().checkAuth(new AuthRequest("AuthReq"), new AuthManager()));
			// The refusal's reason is read from PurchaseCode's static status code, not from
			// checkAuth's return value.
			assertEquals(262, PurchaseCode.getStatusCode());
		} finally {
			// stop(0) sits in finally so the port is freed without delay even when an assertion
			// fails.
			server.stop(0);
		}
	}
}
