// Stand-in for the UnionPay UPOMP plugin app (not rebuilt), started through PluginHelper. It reads
// the order the merchant hands it (Bundle: "action_cmd" "cmd_pay_plugin", "xml" the order XML) and
// answers the activity as the plugin's screen would, through onActivityResult with RESULT_OK and an
// Intent whose byte[] extra "xml" echoes merchantId, merchantOrderId and merchantOrderTime with a
// respCode: "0000" (paid) only after a test's own call to setPaid(true), else "9999" (not paid).
package com.unionpay.upomp.lthj.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.unionpay.upomp.lthj.link.PluginLink;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public final class PluginHelper {

	private static final int REQUEST_CODE = 10;

	private static boolean paid;

	public static void setPaid(boolean paid) {
		PluginHelper.paid = paid;
	}

	public static void LaunchPlugin(final Activity activity, Bundle bundle) {
		if (!"cmd_pay_plugin".equals(bundle.getString("action_cmd")) || PluginLink.getContext() == null) {
			return;
		}
		StringBuilder answer = new StringBuilder("<upomp application=\"QueryOrder.Rsp\" version=\"1.0.0\">");
		try {
			Element order = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(bundle.getByteArray("xml"))).getDocumentElement();
			for (String name : new String[] {"merchantId", "merchantOrderId", "merchantOrderTime"}) {
				answer.append('<').append(name).append('>')
						.append(order.getElementsByTagName(name).item(0).getTextContent())
						.append("</").append(name).append('>');
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		answer.append("<respCode>").append(paid ? "0000" : "9999").append("</respCode><respDesc>")
				.append(paid ? "\u652f\u4ed8\u6210\u529f" : "\u672a\u652f\u4ed8").append("</respDesc></upomp>");
		final Intent data = new Intent().putExtra("xml", answer.toString().getBytes(StandardCharsets.UTF_8));
		new Handler(PluginLink.getContext().getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					result.setAccessible(true);
					result.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
