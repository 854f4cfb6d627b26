// Stand-in for the Alipay SDK's plugin helper (outside code). The Alipay plugin app is not rebuilt:
// the app ships it as an asset, and "installing" it copies that asset into the app's files, where
// the helper then finds it installed. The install is confirmed by the user and ends, as a real
// install would, with the installer's screen, after which the payment continues in onResume.
package com.alipay.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.payment.sdk.plugin.AlipayPayment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public final class MobileSecurePayHelper {

	static final String PLUGIN = "20121018133442msp.apk";

	private final Context context;

	public MobileSecurePayHelper(Context context) {
		this.context = context;
	}

	/**
	 * Whether the plugin is installed.
	 */
	public boolean v() {
		return context.getFileStreamPath(PLUGIN).exists();
	}

	/**
	 * Calls back installed() at once when the plugin is there; otherwise asks (string
	 * confirm_install) and calls back startInstall() or cancel().
	 */
	public void a(final AlipayPayment.PluginCallback callback) {
		if (v()) {
			callback.installed();
			return;
		}
		int message = context.getResources().getIdentifier("confirm_install", "string", context.getPackageName());
		new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (install()) {
							callback.startInstall();
						} else {
							callback.cancel();
						}
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.cancel();
					}
				}).show();
	}

	private boolean install() {
		File apk = context.getFileStreamPath(PLUGIN);
		try {
			InputStream in = context.getAssets().open(PLUGIN);
			OutputStream out = context.openFileOutput(PLUGIN, Context.MODE_PRIVATE);
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			apk.delete();
			return false;
		}
		context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive"));
		return true;
	}
}
