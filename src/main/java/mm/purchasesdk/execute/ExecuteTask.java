package mm.purchasesdk.execute;

import mm.purchasesdk.auth2.AuthDatabase;
import mm.purchasesdk.util.AppContext;

/**
 * Drops the current product's cached licence, so the next order asks the server again.
 */
public class ExecuteTask {
	/**
	 * 103 once the licence is gone.
	 */
	public int execute() {
		// Keyed by app id, pay code and IMSI, so other products keep their licences.
		new AuthDatabase().deleteAuth(AppContext.getAppId(), AppContext.getPayCode(), AppContext.getImsi());
		return 103;
	}
}
