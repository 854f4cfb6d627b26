package mm.purchasesdk.auth;

import payment.purchasesdk.PurchaseCallback;
import payment.purchasesdk.PurchaseException;
import mm.purchasesdk.auth2.AuthDatabase;
import mm.purchasesdk.auth2.NetworkAuthenticator;
import mm.purchasesdk.auth2.ResourceConfigReader;
import mm.purchasesdk.util.AppContext;

/**
 * The last init step: the app's copyright declaration must be at hand, from the cache, else
 * applied for at the server (and cached), else the bundled CopyrightDeclaration.xml.
 */
public class CheckTask {
	/**
	 * 100, or 230 when no declaration can be had. The listener hears before and after the
	 * application.
	 */
	public static int checkPhone(PurchaseCallback callback) {
		// The listener hears both callbacks even when the cache already holds a declaration.
		callback.onBeforeApply();
		int code = checkPad();
		callback.onAfterApply();
		return code;
	}

	public static int checkPad() {
		AuthDatabase database = new AuthDatabase();
		if (database.getCopyright() != null)
			return 100;
		String copyright;
		try {
			copyright = new NetworkAuthenticator().getCopyright();
		} catch (PurchaseException e) {
			copyright = null;
		}
		if (copyright == null)
			copyright = new ResourceConfigReader().getCopyright();
		if (copyright == null)
			return 230;
		// Only a declaration from the server or the file is saved here; a cached one returns
		// earlier.
		database.saveCopyright(AppContext.getAppId(), copyright, AppContext.getImsi());
		return 100;
	}
}
