package me.gall.totalpay.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.payment.sdk.plugin.PaymentPlugin;
import com.payment.sdk.plugin.PaymentResults;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面 (TotalPay.pay 启动): 列出可用的计费点和第三方支付 (tp_layout_multipay), 运行选中的支付方式, 直到付清价格.
 * 结果交给 TotalPay 的 PaymentListener: 每次成功 onSuccess, 付清后 onComplete; 失败 onFail, 取消 onCancel.
 */
public class PaymentActivity extends Activity implements PaymentContext {

	/** 支付类型 => 支付方式的类 */
	private static final String[][] PLUGINS = {
			{ TYPE_SMS, "com.payment.sdk.plugin.SmsPayment" },
			{ TYPE_LTHJ, "com.payment.sdk.plugin.UnionPayPlugin" },
			{ TYPE_YEEPAYCP, "com.payment.sdk.plugin.YeepayCardPayment" },
			{ TYPE_ALIPAYWS, "com.payment.sdk.plugin.AlipayPayment" } };

	private int price;

	private int paid;

	private JSONObject billing = new JSONObject();

	private View multipayView;

	private PaymentPlugin plugin;

	private ProgressDialog progress;

	private boolean finished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		price = intent.getIntExtra("PRICE", 0);
		try {
			billing.put("cid", TotalPay.getChannelId(this));
			billing.put("uid", DeviceUtils.getDeviceUniqueID(this));
			billing.put("price", price);
			billing.put("product", intent.getStringExtra("PRODUCT"));
			billing.put("producttype", intent.getStringExtra("PRODUCTTYPE"));
			billing.put("merchantorderid", intent.getStringExtra("MERCHANTORDERID"));
			setTitle(DeviceUtils.getStringIdentifier(this, "tp_label_titlebar"));
			multipayView = DeviceUtils.inflateView(this, "tp_layout_multipay");
			DeviceUtils.findViewByName(this, multipayView, "tp_multipay_cancel").setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							onBackPressed();
						}
					});
		} catch (Exception e) {
			Log.e(DeviceUtils.getLogName(), "Totalpay runtime is not valid." + e);
			result.onCancel();
			return;
		}
		showPayments();
	}

	/**
	 * 显示支付说明, 未付金额和可用的支付方式.
	 */
	private void showPayments() {
		setContentView(multipayView);
		((TextView) DeviceUtils.findViewByName(this, multipayView, "tp_multipay_text"))
				.setText(getIntent().getStringExtra("TEXT") + "\n"
						+ DeviceUtils.convertPriceIntoString(price - paid) + "元");
		ViewGroup list = (ViewGroup) DeviceUtils.findViewByName(this, multipayView, "tp_multipay_list");
		list.removeAllViews();
		for (final PaymentDetail detail : loadPayments()) {
			Button button = new Button(this);
			button.setText(detail.getName() + " " + DeviceUtils.convertPriceIntoString(detail.getPrice())
					+ "元");
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					plugin = createPlugin(detail);
					TotalPay.currentPayment = detail;
					plugin.pay(PaymentActivity.this, detail, result);
				}
			});
			list.addView(button);
		}
	}

	/**
	 * 按 TYPE 读取计费点 (totalpay.conf) 和第三方支付 (escrow.conf), PAYCHARGESFIRST 时计费点在前.
	 */
	private List<PaymentDetail> loadPayments() {
		String type = getIntent().getStringExtra("TYPE");
		List<PaymentDetail> charges = new ArrayList<PaymentDetail>();
		List<PaymentDetail> escrow = new ArrayList<PaymentDetail>();
		if (!type.equals(TotalPay.TYPE_ESCROW) && !isBlacklisted()) {
			charges = readPayments(DataFileManager.CHARGES_CONF_FILE, PaymentDetail.MODE_CHARGES);
		}
		if (!type.equals(TotalPay.TYPE_CHARGES)) {
			escrow = readPayments(DataFileManager.ESCROW_CONF_FILE, PaymentDetail.MODE_ESCROW);
		}
		if (getIntent().getBooleanExtra("PAYCHARGESFIRST", true)) {
			charges.addAll(escrow);
			return charges;
		}
		escrow.addAll(charges);
		return escrow;
	}

	/**
	 * 只留下有支付方式可用的: 计费点须是本机运营商的且未用过 (不可重复的), 需要网络的须已联网.
	 */
	private List<PaymentDetail> readPayments(String file, int mode) {
		List<PaymentDetail> details = new ArrayList<PaymentDetail>();
		JSONArray array = readJSONArray(file);
		for (int i = 0; i < array.length(); i++) {
			PaymentDetail detail = new PaymentDetail(array.optJSONObject(i), mode);
			if (mode == PaymentDetail.MODE_CHARGES) {
				if (detail.getCarrier() != DeviceUtils.getCurrentCarrier()
						|| PaymentResults.isPaymentConsumed(this, detail)) {
					continue;
				}
			} else {
				detail.setPrice(price - paid);
			}
			PaymentPlugin p = createPlugin(detail);
			if (p != null && (!p.forceNetwork() || DeviceUtils.isConnectedOrConnecting(this))) {
				details.add(detail);
			}
		}
		return details;
	}

	private JSONArray readJSONArray(String file) {
		try {
			InputStream is = DataFileManager.getInstance(this).openFile(file);
			if (is == null) {
				throw new FileNotFoundException(file);
			}
			return new JSONArray(DeviceUtils.consumeStream(is));
		} catch (Exception e) {
			Log.w(DeviceUtils.getLogName(), "Fail to read " + file + e);
			return new JSONArray();
		}
	}

	/**
	 * 黑名单 (blacklist.conf, 设备编号的数组) 中的设备不用计费点, 除非黑名单已停用.
	 */
	private boolean isBlacklisted() {
		if (DeviceUtils.getSetting(this).getBoolean(TotalPay.TP_BLACKLIST_DISABLE, false)) {
			return false;
		}
		JSONArray blacklist = readJSONArray(DataFileManager.SMS_BLACKLIST_FILE);
		String uid = DeviceUtils.getDeviceUniqueID(this);
		for (int i = 0; i < blacklist.length(); i++) {
			if (uid.equals(blacklist.optString(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return 支付类型的支付方式, 不在程序中时为 null
	 */
	private static PaymentPlugin createPlugin(PaymentDetail detail) {
		for (String[] p : PLUGINS) {
			if (p[0].equals(detail.getType())) {
				try {
					return (PaymentPlugin) Class.forName(p[1]).getDeclaredConstructor().newInstance();
				} catch (Exception e) {
					Log.w(DeviceUtils.getLogName(), p[1] + " is not available." + e);
				}
			}
		}
		return null;
	}

	/**
	 * 支付方式的结果 (任何线程), 在 UI 线程交给 TotalPay 的 PaymentListener.
	 */
	private final TotalPay.PaymentListener result = new TotalPay.PaymentListener() {

		public void onSuccess(final PaymentDetail detail) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (finished) {
						return;
					}
					plugin = null;
					paid += detail.getPrice();
					TotalPay.getTotalPayListener().onSuccess(detail);
					if (paid >= price) {
						onComplete();
					} else {
						showPayments();
					}
				}
			});
		}

		public void onFail(final String msg, final PaymentDetail detail) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (end()) {
						TotalPay.getTotalPayListener().onFail(msg, detail);
					}
				}
			});
		}

		public void onCancel() {
			runOnUiThread(new Runnable() {
				public void run() {
					if (end()) {
						TotalPay.getTotalPayListener().onCancel();
					}
				}
			});
		}

		public void onComplete() {
			if (end()) {
				TotalPay.getTotalPayListener().onComplete();
			}
		}
	};

	/**
	 * 结束支付界面.
	 * @return 是第一次结束
	 */
	private boolean end() {
		plugin = null;
		sendUIMessage(2, null);
		if (finished) {
			return false;
		}
		finished = true;
		finish();
		return true;
	}

	@Override
	public void onBackPressed() {
		if (plugin == null) {
			result.onCancel();
		} else if (plugin.onBack()) {
			plugin = null;
			showPayments();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (plugin != null) {
			plugin.onResult(data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (plugin != null) {
			plugin.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (plugin != null) {
			plugin.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		// 没有结果就关闭的界面算作取消, 使调用者总能得到结果.
		if (end()) {
			TotalPay.getTotalPayListener().onCancel();
		}
		super.onDestroy();
	}

	public Context getContext() {
		return this;
	}

	public JSONObject getBilling() {
		return billing;
	}

	/**
	 * @param success 1 显示进度 message, 2 关闭进度
	 */
	public void sendUIMessage(final int success, final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
				if (success == 1 && !isFinishing()) {
					progress = ProgressDialog.show(PaymentActivity.this, null, message, true);
				}
			}
		});
	}
}
