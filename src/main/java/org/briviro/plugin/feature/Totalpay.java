/*
 * Adapts the TotalPay SDK to MessageManager. aG loads price, channel, product, type, message, test
 * and blacklist settings, then registers the listener. A 15391744 request with a text message or
 * with no object fills in the payment fields and starts TotalPay.pay. The SDK callbacks then
 * broadcast outcome messages and statistics events. Price, product, type and payMessage persist
 * across requests, so a request that omits them reuses earlier values.
 */
package org.briviro.plugin.feature;

import android.os.Message;
import android.util.Log;

import com.engine.core.util.b;

import me.gall.totalpay.android.DeviceUtils;
import me.gall.totalpay.android.PaymentDetail;
import me.gall.totalpay.android.TotalPay;

import org.briviro.core.AppContext;
import org.briviro.core.MessageManager;

public class Totalpay implements TotalPay.PaymentListener, MessageManager.MessageListener,
		AbstractPaymentManager.Payment {

	private int price;
	private String product;
	private String type;
	private String payMessage;
	private String carrierName;
	private String resultId;
	private String resultRemark;
	private int resultPrice;

	/**
	 * Indexed by PaymentDetail.getMode() when reporting the type of a failure or success.
	 */
	private final static String[] modeNames = { "话费", "第三方支付", "禁用" };

	public Totalpay() {
	}

	private void pay2() {
		// A zero price, unset by both config and message, defaults to 400. A missing product falls
		// back to the app name.
		if (price == 0) {
			price = 400;
		}
		if (product == null) {
			product = AppContext.getAppName();
		}
		try {
			carrierName = DeviceUtils.getCarrierName();
			TotalPay.pay(price, product, type, payMessage, this); // 计费调用
		} catch (Exception e) {
			e.printStackTrace();
			onCancel();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 15391744) {
			// 判断消息类型为短信息后，拦截
			if (msg.obj == null) {
				pay2();
				return true;
			} else {
				com.a.a.g.TextMessage tm = (com.a.a.g.TextMessage) msg.obj;
				String addr = tm.getAddress();
				if (addr.startsWith("sms://")) {
					addr = addr.substring(6);
				}
				if (addr.startsWith("+86")) {
					addr = addr.substring(3);
				}
				// messages to ordinary mobile numbers are not payments
				if (addr.length() == 11
						&& (addr.startsWith("13") || addr.startsWith("15")
								|| addr.startsWith("18") || addr
								.startsWith("14"))) {
					return false;
				}
				String content = tm.getBody();
				try {
					// either "product:::type:::message:::price" or just the price
					if (content.contains(":::")) {
						// For example, 'Gold:::A:::buy:::200' sets product Gold, type A,
						// payMessage buy and price 200. Fewer than four parts throws after the
						// earlier fields are assigned, and the exception is only logged.
						String[] strs = content.split(":::");
						product = strs[0];
						type = strs[1];
						payMessage = strs[2];
						price = Integer.parseInt(strs[3]);
					} else {
						price = Integer.parseInt(content);
					}
				} catch (Exception e) {
					Log.w(this.getClass().getSimpleName(),
							"Sms content is not valid price no["
									+ tm.getBody() + "]." + e);
				}
				// Payment starts even after a parse failure, using whatever fields remain from
				// config or earlier requests.
				pay2();
				return true;
			}
		} else if (msg.what == 61697) {
			((AbstractPaymentManager) msg.obj).addPayment(this);
		}
		return false;
	}

	@Override
	public String getPaymentName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public void aG(String name) {
		b ini = new b(name);

		String pvalue = ini.aI("PRICE");
		if (pvalue != null) {
			price = Integer.parseInt(pvalue);
		}
		pvalue = ini.aI("CID");
		if (pvalue != null) {
			TotalPay.setChannelId(AppContext.getActivity(), pvalue);
		}
		pvalue = ini.aI("PRODUCT");
		if (pvalue != null) {
			product = pvalue;
		}
		pvalue = ini.aI("TYPE");
		if (pvalue != null) {
			type = pvalue;
		}
		pvalue = ini.aI("MSG");
		if (pvalue != null) {
			payMessage = pvalue;
		}
		pvalue = ini.aI("TEST");
		if (pvalue != null) {
			TotalPay.setTestMode(AppContext.getActivity(), Boolean.parseBoolean(pvalue));
		}
		try {
			TotalPay.init(AppContext.getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// BLACKLIST only acts when false, which disables the blacklist. True or absent leaves
		// TotalPay's default.
		pvalue = ini.aI("BLACKLIST");
		if (pvalue != null) {
			boolean bl = Boolean.parseBoolean(pvalue);
			if (!bl) {
				TotalPay.disableBlacklist(AppContext.getActivity());
			}
		}

		MessageManager.registerListener(this);
	}

	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public void onCancel() {
		// Cancellation and failure send the same pair of messages, 15391746 and 61699 carrying
		// this payment. Completion sends 15391745 and 61698.
		MessageManager.dispatchMessage(MessageManager.obtainMessage(15391746, null));
		MessageManager.dispatchMessage(MessageManager.obtainMessage(61699, this));
		MessageManager.sendMessage(47887, new String[] { "TotalpayCancel", "应用名称",
				AppContext.getAppName(), "运营商", carrierName });
		String nfoStr = "Totalpay cancel." + resultId;
	}

	@Override
	public void onComplete() {
		MessageManager.dispatchMessage(MessageManager.obtainMessage(15391745, null));
		MessageManager.dispatchMessage(MessageManager.obtainMessage(61698, this));
		// The completion event pairs a 'total' key with the app name and price joined by an
		// underscore; for example, price 400 gives name_400.
		MessageManager.sendMessage(47887, new String[] { "TotalpayComplete", "total",
				AppContext.getAppName() + "_" + price,
				"应用名称", AppContext.getAppName(), "运营商", carrierName,
				"总价", String.valueOf(price) });
	}

	@Override
	public void onDestroy() {
		TotalPay.destroy();
	}

	@Override
	public void onFail(String type, PaymentDetail detail) {

		// A null detail is recorded as id -1, price 0 and an unknown type.
		if (detail == null) {
			resultId = "-1";
			resultRemark = "未知";
			resultPrice = 0;
		} else {
			resultId = detail.getId();
			resultRemark = detail.getRemark();
			if (resultRemark == null) {
				resultRemark = "";
			}
			resultPrice = detail.getPrice();
		}
		MessageManager.dispatchMessage(MessageManager.obtainMessage(15391746, null));
		MessageManager.dispatchMessage(MessageManager.obtainMessage(61699, this));
		MessageManager.sendMessage(47887, new String[] { "TotalpayFail", "应用名称",
				AppContext.getAppName(), "fid", resultId,
				"价格", String.valueOf(resultPrice),
				"运营商", carrierName, "类型",
				detail == null ? "未知" : modeNames[detail.getMode()] });
		String nfoStr = "Totalpay fail..." + resultId;
	}

	@Override
	public void onSuccess(PaymentDetail detail) {
		// A null detail produces an empty-result event carrying device model and IMEI instead of
		// payment fields.
		if (detail == null) {
			MessageManager.sendMessage(47887, new String[] { "TotalpayEmpty", "应用名称",
					AppContext.getAppName(), "运营商", carrierName,
					"机型", AppContext.getDeviceModel(),
					"IMEI", AppContext.getImei() });
		} else {
			resultId = detail.getId();
			resultRemark = detail.getRemark();
			if (resultRemark == null) {
				resultRemark = "";
			}
			resultPrice = detail.getPrice();
			// Payments of type mercury are reported with price 0.
			if (detail.getType().equals("mercury")) {
				resultPrice = 0;
			}
			int mode = detail.getMode();
			MessageManager.sendMessage(47887, new String[] { "TotalpaySuccess",
					"应用名称", AppContext.getAppName(), "fid", resultId,
					"价格", String.valueOf(resultPrice),
					"运营商", carrierName,
					"类型", modeNames[mode] });
		}
		String nfoStr = "Totalpay success." + resultId;
	}
}
