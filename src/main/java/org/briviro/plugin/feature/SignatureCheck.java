/*
 * Computes the SHA-1 digest of the app's first signing certificate and compares it with a
 * ';'-separated list read from the SIGN key. It then waits on MessageManager. When message 47872
 * arrives and no listed digest matched, it sends a statistics event carrying the digest, shows an
 * alert whose only button exits the app, and consumes the message.
 */
package org.briviro.plugin.feature;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Message;

import com.engine.core.device.b;
import com.engine.core.util.a;

import java.security.MessageDigest;

import org.briviro.core.AppContext;
import org.briviro.core.DialogHelper;
import org.briviro.core.MessageManager;

public class SignatureCheck implements b, MessageManager.MessageListener {

	private String signatureHash;
	private boolean signatureMatched = false;

	public SignatureCheck() {
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 47872) {
			if (!signatureMatched) {
				MessageManager.sendMessage(47887, new String[] {
						"SignatureCheckError", "应用名称", AppContext.getAppName(), "sign",
						signatureHash });
				DialogHelper
						.showAlert(
								"警告",
								"您正在使用破解版产品，该产品可能会侵害您的利益，请打客服电话010-12345678举报。",
								"退出", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										AppContext.exit();
									}
								});
				String msg2 = "Invalid signature:" + signatureHash;
				// Returning true consumes the message. When the digest matched, the method falls
				// through to false and the message continues.
				return true;
			}
		}
		return false;
	}

	@Override
	public void aG(String name) {
		String sign = (new com.engine.core.util.b(name)).aI("SIGN");
		// If SIGN is absent, or the lookup or hashing throws, signatureMatched stays false, so the
		// later 47872 check always shows the alert.
		try {
			PackageInfo pi = AppContext
					.getActivity()
					.getPackageManager()
					.getPackageInfo(AppContext.getActivity().getPackageName(),
							PackageManager.GET_SIGNATURES);
			Signature s = pi.signatures[0];
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(s.toByteArray());
			signatureHash = a.q(md.digest());
			if (sign != null) {
				// accepted hashes are separated by ';'
				String[] hashes = sign.split(";");
				for (int j = 0; j < hashes.length; j++) {
					String tmpHash = hashes[j];
					if (tmpHash.equals(signatureHash)) {
						signatureMatched = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Registration happens even after a failure, so the check still runs.
		MessageManager.registerListener(this);
	}

	@Override
	public String getName() {
		return "SignatureCheck";
	}

	@Override
	public void onDestroy() {
	}
}
