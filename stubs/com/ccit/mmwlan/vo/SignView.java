// Stand-in for the operator's certificate client library (com.ccit.mmwlan), which is not part of
// this project: a signature made by MMClientSDK_ForPhone / MMClientSDK_ForPad.
package com.ccit.mmwlan.vo;

public class SignView {
	private final int result;
	private final String userSignature;

	public SignView(int result, String userSignature) {
		this.result = result;
		this.userSignature = userSignature;
	}

	/**
	 * 0 when signed; otherwise userSignature is null.
	 */
	public int getResult() {
		return result;
	}

	public String getUserSignature() {
		return userSignature;
	}
}
