package com.payment.sdk.plugin;

import me.gall.totalpay.android.BillingManager;

/**
 * 附加结果的上传地址.
 */
public final class HostConfig {

	/**
	 * @return 计费服务器的 extra (测试模式为 test/extra)
	 */
	public static String getHost(boolean testMode) {
		// Example: in test mode this returns the billing host followed by "test/extra".
		return BillingManager.getBillingHost(BillingManager.getAppContext())
				+ (testMode ? "test/extra" : "extra");
	}
}
