// Stand-in for the Alipay SDK's result checker (outside code). A result string from the Alipay app
// reads resultStatus={..};memo={..};result={<fields>&sign_type="RSA"&sign="<Base64>"}; the
// checker verifies the signature of <fields> with Alipay's public key.
package com.alipay.android;

public final class ResultChecker {

	private static final int RESULT_CHECK_SIGN_FAILED = 1;
	private static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private final String content;

	public ResultChecker(String content) {
		this.content = content;
	}

	/**
	 * RESULT_CHECK_SIGN_SUCCEED when the result carries a signature that rsaPublic verifies, else
	 * RESULT_CHECK_SIGN_FAILED.
	 */
	public int A(String rsaPublic) {
		int start = content.indexOf("result={");
		int end = content.lastIndexOf('}');
		if (start < 0 || end < start) {
			return RESULT_CHECK_SIGN_FAILED;
		}
		String result = content.substring(start + "result={".length(), end);
		int signType = result.indexOf("&sign_type=");
		int sign = result.indexOf("&sign=\"");
		if (signType < 0 || sign < 0 || !result.endsWith("\"")) {
			return RESULT_CHECK_SIGN_FAILED;
		}
		String signature = result.substring(sign + "&sign=\"".length(), result.length() - 1);
		return Rsa.verify(result.substring(0, signType), signature, rsaPublic)
				? RESULT_CHECK_SIGN_SUCCEED : RESULT_CHECK_SIGN_FAILED;
	}
}
