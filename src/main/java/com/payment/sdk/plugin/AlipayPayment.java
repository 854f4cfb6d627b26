package com.payment.sdk.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alipay.android.BaseHelper;
import com.alipay.android.MobileSecurePayHelper;
import com.alipay.android.MobileSecurePayer;
import com.alipay.android.ResultChecker;
import com.alipay.android.Rsa;

import java.net.URLEncoder;

import me.gall.totalpay.android.BillingManager;
import me.gall.totalpay.android.DeviceUtils;
import me.gall.totalpay.android.PaymentContext;
import me.gall.totalpay.android.PaymentDetail;
import me.gall.totalpay.android.TotalPay;
import me.gall.totalpay.android.TotalPay.PaymentListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flow: pay ensures the secure pay plugin is installed, an order id is requested, then
 * requestBillingComplete signs the order string and starts the payer. The result arrives on
 * mHandler as what 1.
 */
public final class AlipayPayment extends OrderPlugin {

    /**
     * Kept clear of 1, which the payer's result uses on the same handler.
     */
    private static final int SHOW_PAYING_MSG = 0xff25;
    private static final int SHOW_PLUGIN_NOT_INSTALLED_TOAST = 0xff26;
    private boolean startInstallPlugin;

    public interface PluginCallback {
        void installed();
        void cancel();
        void startInstall();
    }

    private Context context;
    private PaymentListener listener;
    private PaymentDetail paymentDetail;
    private JSONObject billing;
    private String outTradeNo;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so this object must be
     * created on a looper thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (msg.what == SHOW_PLUGIN_NOT_INSTALLED_TOAST) {
                    Toast.makeText(context, "安装支付宝快捷支付插件失败", Toast.LENGTH_LONG).show();
                } else if (msg.what == SHOW_PAYING_MSG) {
                    closeProgress();
                    mProgress = BaseHelper.a(context, null, "正在支付", false);
                } else if (msg.what == 1) {
                    String strRet = (String) msg.obj;
                    Log.e(DeviceUtils.getLogName(), strRet);
                    closeProgress();

                    try {
                        // 获取交易状态码
                        String tradeStatus = "resultStatus={";
                        // Takes the text between "resultStatus={" and "};memo=".
                        // "resultStatus={9000};memo={}" gives "9000". A missing marker makes
                        // substring throw, reported below as a failure.
                        int imemoStart = strRet.indexOf("resultStatus=");
                        imemoStart += tradeStatus.length();
                        int imemoEnd = strRet.indexOf("};memo=");
                        tradeStatus = strRet.substring(imemoStart, imemoEnd);

                        // 先验签通知
                        ResultChecker resultChecker = new ResultChecker(strRet);

                        // A check result of 1 only shows the sign-failure dialog. The listener
                        // gets no callback.
                        if (resultChecker.A(paymentDetail.getParam(
                                    "rsa_public")) == 1) {
                            BaseHelper.a((Activity)context, "提示",
                                    context.getString(DeviceUtils.getStringIdentifier(context, "check_sign_failed")), 
                                    android.R.drawable.ic_dialog_alert);
                        } else {
                            // 验证业务处理状态
                            if (tradeStatus.equals("9000")) {
                                // resultStatus 为"9000"表示支付成功
                                if (listener != null) {
                                    listener.onSuccess(paymentDetail);
                                }
                            } else {
                                DeviceUtils.getLogName();
                                listener.onFail(tradeStatus, paymentDetail);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DeviceUtils.getLogName();
                        DeviceUtils.getLogName();
                        listener.onFail(e.getMessage(), paymentDetail);
                    }

                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                DeviceUtils.getLogName();
                listener.onFail(e.getMessage(), paymentDetail);
            }
        }
    };

    private MobileSecurePayHelper mspHelper;

    private ProgressDialog mProgress = null;

    public boolean forceNetwork() {
        return true;
    }

    public int getPaymentType() {
        // Matches the "/escrow/5/" segment of the callback URL.
        return 5;
    }

    String getSignType() {
        return "sign_type=\"RSA\"";
    }

    private String getCallbackURL() {
        return new StringBuilder(
                TotalPay.isTestMode(context) ? "http://staging.example" : 
                    "http://server.example").append("/payserver/escrow/5/order/result").toString();
    }

    String getCharset() {
        return "charset=\"utf-8\"";
    }

    void closeProgress() {
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // signType 未使用，使用 rsa_private 对 content 签名
    String sign(String signType, String content) {
        return Rsa.sign(content, paymentDetail.getParam("rsa_private"));
    }

    String getOrderInfo() {
        String signInfo = null;
        try {
            // Each field is key="value", joined by '&'. total_fee is price / 100 as a float, so a
            // price of 150 gives "1.5".
            signInfo = "partner=" + '"' + paymentDetail.getParam("partner") + '"';
            signInfo += '&';
            signInfo += "seller=" + '"' + paymentDetail.getParam("seller") + '"';
            signInfo += '&';
            signInfo += "out_trade_no=" + '"' + outTradeNo + '"';
            signInfo += '&';
            signInfo += "subject=" + '"' + BillingManager.getBillingProductName(billing) + '"';
            signInfo += '&';
            signInfo += "body=" + '"' + BillingManager.getBillingProductName(billing) + '"';
            signInfo += '&';
            signInfo += "total_fee=" + '"' + (paymentDetail.getPrice() / 100f) + '"';
            signInfo += '&';
            signInfo += "notify_url=" + '"' + getCallbackURL() + '"';
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return signInfo;
    }

    @Override
    public void onResume() {
        // The flag is cleared first, so only the first resume after startInstall checks the plugin
        // again. If it is still missing, the user gets a toast and the listener gets a cancel.
        if (startInstallPlugin) {
            startInstallPlugin = false;
            if (mspHelper != null) {
                if (mspHelper.v()) {
                    BillingManager.getInstance(context).requestBillingOrderId(paymentDetail, this, billing);
                } else {
                    mHandler.sendEmptyMessage(SHOW_PLUGIN_NOT_INSTALLED_TOAST);
                    listener.onCancel();
                }
            }
        }
    }

    public void onResult(Intent data) {
    }

    public void pay(PaymentContext ctx, final PaymentDetail detail,
            final PaymentListener listener) {
        this.context = ctx.getContext(); 
        this.listener = listener;
        this.paymentDetail = detail;
        this.billing = ctx.getBilling();
        // appid must be set before the order id is requested.
        BillingManager.getInstance(context).addBillingProperty("appid", context.getPackageName());
        mspHelper = new MobileSecurePayHelper(context);
        mspHelper.a(new PluginCallback() {
            public void installed() {
                BillingManager.getInstance(context).requestBillingOrderId(detail, AlipayPayment.this, billing);
            }
            public void startInstall() {
                startInstallPlugin = true;
            }
            public void cancel() {
                mHandler.sendEmptyMessage(SHOW_PLUGIN_NOT_INSTALLED_TOAST);
                listener.onCancel();
            }
        });
    }

    @Override
    public void requestBillingError(Exception ex) {
        Log.w(DeviceUtils.getLogName(), "Fail to create billing." + ex);
        listener.onFail(ex.getMessage(), paymentDetail);
    }

    @Override
    public void requestBillingComplete(JSONObject result) throws JSONException {
        // A missing "orderid" throws JSONException to the caller, outside the try below.
        outTradeNo = result.getString("orderid");
        try {
            String orderInfo = getOrderInfo();
            String signType = getSignType();
            String sign = sign(signType, orderInfo);
            // The signature covers only the order fields. The encoded sign and then sign_type are
            // appended after it, giving ...notify_url="..."&sign="..."&sign_type="RSA".
            sign = URLEncoder.encode(sign);
            orderInfo += '&';
            orderInfo += "sign=" + '"' + sign + '"' + '&';
            orderInfo += signType;
            // 调用支付插件
            MobileSecurePayer msp = new MobileSecurePayer();
            // The paying dialog is shown through the handler. The payment result comes later as
            // what 1.
            if (msp.a(orderInfo, mHandler, 1, (Activity)context)) {
                mHandler.sendEmptyMessage(SHOW_PAYING_MSG);
            } else {
                Log.w(DeviceUtils.getLogName(), "Fail to start billing.");
                listener.onFail("Start Billing Error", paymentDetail);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(DeviceUtils.getLogName(), "Fail to call plugin.");
            listener.onFail(e.getMessage(), paymentDetail);
        }
    }

    @Override
    public boolean onBack() {
        return false;
    }

}
