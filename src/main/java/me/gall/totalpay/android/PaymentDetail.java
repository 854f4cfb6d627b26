/*
 * Wraps one payment entry's JSON and reads it according to mode. Charges entries use TP_-prefixed
 * keys, while escrow entries use id, name and a numeric paytype mapped through payTypes. For
 * escrow, the price comes from setPrice rather than from the JSON.
 */
package me.gall.totalpay.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentDetail {

	public static final int MODE_CHARGES = 0;// 计费点

	public static final int MODE_ESCROW = 1;// 第三方支付

	// 服务端 paytype 序号 => 支付类型
	private static final String[] payTypes = { "",
			PaymentContext.TYPE_LTHJ,
			"uppay",
			"yeepayhc",
			PaymentContext.TYPE_YEEPAYCP,
			PaymentContext.TYPE_ALIPAYWS,
			PaymentContext.TYPE_ALIPAYWS, };

	private JSONObject payDetail;

	private int price;

	private int mode;

	PaymentDetail(JSONObject payDetail, int mode) {
		this.payDetail = payDetail;
		this.mode = mode;
	}

	private int getParamInt(String name) {
		int result = 0;
		// A missing key throws NullPointerException, whereas getParam returns null; a value that
		// cannot be read as an int yields 0 after the stack trace is printed.
		if (!payDetail.has(name)) {
			throw new NullPointerException(name + " not found.");
		} else {
			try {
				result = payDetail.getInt(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public final boolean containsKey(String name) {
		return payDetail.has(name);
	}

	public final int getCarrier() {
		return Integer.parseInt(getParam("TP_carrier"));
	}

	public final String getId() {
		if (mode == MODE_ESCROW) {
			return getParam("id");
		} else if (mode == MODE_CHARGES) {
			return getParam("TP_fid");
		}
		return null;
	}

	public final int getMode() {
		return mode;
	}

	public final String getName() {
		if (mode == MODE_ESCROW) {
			return getParam("name");
		} else if (mode == MODE_CHARGES) {
			return getParam("TP_remark");
		}
		return null;
	}

	public final String getParam(String name) {
		String result = null;
		if (payDetail.has(name)) {
			try {
				result = payDetail.getString(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public final int getPrice() {
		if (mode == MODE_ESCROW) {
			return price;
		} else if (mode == MODE_CHARGES) {
			// If TP_price is absent, getParam returns null and parseInt throws
			// NumberFormatException.
			return Integer.parseInt(getParam("TP_price"));
		}
		return 0;
	}

	public final String getRemark() {
		return getParam("TP_remark");
	}

	public final String getType() {
		if (mode == MODE_ESCROW) {
			// The paytype value indexes payTypes: 0 gives "", 1 gives lthj, and 5 and 6 both give
			// alipayws; any value above 6 throws ArrayIndexOutOfBoundsException.
			return payTypes[getParamInt("paytype")];
		} else if (mode == MODE_CHARGES) {
			return getParam("TP_type");
		}
		return null;
	}

	public final boolean isRepeatable() {
		// Escrow entries are always repeatable; for charges, a missing TP_repeat parses as false.
		return mode == MODE_ESCROW ? true : Boolean
				.parseBoolean(getParam("TP_repeat"));
	}

	public final void setPrice(int price) {
		this.price = price;
	}

}
