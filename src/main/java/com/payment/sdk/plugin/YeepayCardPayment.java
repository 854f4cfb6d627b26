/*
 * Sells a purchase through a prepaid phone-card gateway: it shows a form for card type, face
 * value, number and password, obtains an order id from the billing backend, submits the card to
 * the gateway, then polls the backend until the payment settles. pay() stores the context,
 * billing, detail and listener, then posts SHOW_YEEPAYMAIN, and the confirm button starts the
 * order request with this object as the callback. Background runnables never touch views directly;
 * they post messages to the handler, which swaps layouts and shows or hides the progress dialog.
 * Request parameters live in the shared p-fields, so the form handler must fill them before
 * requestBillingComplete builds the gateway URL.
 */
package com.payment.sdk.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import me.gall.totalpay.android.BillingManager;
import me.gall.totalpay.android.DeviceUtils;
import me.gall.totalpay.android.PaymentContext;
import me.gall.totalpay.android.PaymentDetail;
import me.gall.totalpay.android.TotalPay;
import me.gall.totalpay.android.TotalPay.PaymentListener;

/**
 * 易宝充值卡支付
 */
public final class YeepayCardPayment extends OrderPlugin {
    /**
     * Message codes for the handler; each posted code is also stored in state, which onBack reads.
     */
    private static final int SHOW_PROCESSING_DIALOG = 1;
    private static final int HIDE_PROCESSING_DIALOG = 2;
    private static final int SHOW_YEEPAYINFO = 3;
    private static final int SHOW_YEEPAYMAIN = 4;
    private static final int SHOW_YEEPAYFAIL = 5;
    private static final int SHOW_YEEPAYSUCCESS = 6;
    private static final int SHOW_ERROR_TOAST = 7;
    /**
     * Name of the preferences file that maps a device id to the first time it paid through this
     * plugin.
     */
    private static final String TP_YEEPAY_USERS = "TP_YEEPAY_USERS";

    /**
     * The three arrays below are indexed by spinner position. Position 0 of the type list is a
     * prompt whose code is null, so picking it makes localCheckParams reject the form.
     */
    private final static String[] YEEPAY_CARD_TYPES = {"请选择充值卡类型", "\u79fb\u52a8\u5361", "\u8054\u901a\u5361", "\u7535\u4fe1\u5361"};
    /**
     * Only these two face values can be chosen, so the 0 to 1000 range check in localCheckParams
     * always passes for spinner input.
     */
    private final static String[] YEEPAY_CARD_AMT_TYPES = {"50", "100"};
    private final static String[] YEEPAY_CARD_TYPES_CODE = {null/*SZX移动,UNICOM联通,TELECOM电信*/, "SZX", "UNICOM", "TELECOM"};

    /**
     * 商户编号
     */
    private String p1_MerId;
    /**
     * 订单号 由后台生成
     */
    private String p2_Order;
    /**
     * 支付金额 单位/元 最低支付为0.1 元(1角)
     */
    private String p3_Amt;
    /**
     * 验证支付金额
     */
    private String p4_verifyAmt;
    /**
     * 商品名称
     */
    private String p5_Pid;
    /**
     * 商品种类
     */
    private String p6_Pcat;
    /**
     * 商品描述
     */
    private String p7_Pdesc;
    /**
     * 接收支付结果的页面
     */
    private String p8_Url;
    /**
     * 充值卡面额
     */
    private String pa7_cardAmt;
    /**
     * 卡序列号
     */
    private String pa8_cardNo;
    /**
     * 卡密码
     */
    private String pa9_cardPwd;
    /**
     * 充值卡类型编码
     */
    private String pd_FrpId;

    /**
     * 用户标识
     */
    private String pz_userId;
    /**
     * 用户注册时间
     */
    private String pz1_userRegTime;
    /**
     * 商户密钥
     */
    private String MerKey;

    /**
     * Billing JSON taken from the PaymentContext in pay(); it supplies the product name and the id
     * polled in requestBillingResult.
     */
    private JSONObject billing;
    /**
     * The what-code of the last handled message, including dialog show and hide codes, not only
     * view changes.
     */
    private int state;
    private Context context;
    private PaymentDetail paymentDetail;
    private PaymentListener listener;
    private ProgressDialog progressDialog;
    /**
     * Runs on the thread that created this object; the network runnables post here so that all
     * view and dialog work happens on that thread.
     */
    private Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            state = msg.what;
            switch (msg.what) {
                case SHOW_PROCESSING_DIALOG:
                    // The dialog is built once and reused. Its text is replaced only when a
                    // message is given, so a later show with null keeps whatever text was set
                    // last.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("\u8bf7\u7a0d\u5019");
                        progressDialog.setCancelable(false);
                    }
                    if (msg.obj != null) {
                        progressDialog.setMessage((String) msg.obj);
                    }
                    progressDialog.show();
                    break;
                case HIDE_PROCESSING_DIALOG:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                case SHOW_YEEPAYINFO:
                    showInfoView();
                    break;
                case SHOW_YEEPAYMAIN:
                    showMainView();
                    break;
                case SHOW_YEEPAYFAIL:
                    showFailView((String) msg.obj);
                    break;
                case SHOW_YEEPAYSUCCESS:
                    showSuccessView((String) msg.obj);
                    break;
                case SHOW_ERROR_TOAST:
                    Toast.makeText(context, (String) msg.obj, 0);
            }
        }
    };

    /**
     * Always reports that this payment needs the network.
     */
    public final boolean forceNetwork() {
        return true;
    }

    public final int getPaymentType() {
        // Type code 4; it also forms the path segment of the callback URL in getCallbackURL.
        return 4;
    }

    /**
     * Does nothing; this plugin handles no activity results.
     */
    public final void onResult(Intent intent) {

    }

    /**
     * True only while the last handled message was SHOW_YEEPAYMAIN; after any dialog, info, fail
     * or success message it is false.
     */
    public final boolean onBack() {
        return state == SHOW_YEEPAYMAIN;
    }

    /**
     * Only stores its arguments and posts the main view; no network work starts until the confirm
     * button passes localCheckParams.
     */
    public final void pay(PaymentContext context, PaymentDetail paymentDetail, PaymentListener listener) {
        this.context = context.getContext();
        this.billing = context.getBilling();
        this.listener = listener;
        this.paymentDetail = paymentDetail;

        handler.sendEmptyMessage(SHOW_YEEPAYMAIN);
    }

    /**
     * Saves the backend order id first, because constructBillingParams reads p2_Order when the
     * runnable builds the gateway URL.
     */
    public final void requestBillingComplete(JSONObject billing) throws JSONException {
        p2_Order = billing.getString("orderid");
        DeviceUtils.executeTask(new Runnable() {
            public final void run() {
                HttpURLConnection connection = null;
                try {
                    // Gateway address plus the raw query string; parseUrl then percent-encodes
                    // characters that are illegal in a URL.
                    URL url = parseUrl(getBillingAddress() + constructBillingParams());
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setRequestMethod("GET");
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        throw new Exception("\u54cd\u5e94\u7801\u9519\u8bef:" + responseCode);
                    }
                    String responseString = DeviceUtils.consumeStream(connection.getInputStream());

                    // The gateway reply is plain text. The code first looks for a marker ending in
                    // r1_Code and reads up to the next "]"; failing that, it reads from
                    // "errorCode:" to the next ";". For a reply containing "errorCode:66;" the
                    // code is 66.
                    String tag;
                    int end;
                    int index = responseString.indexOf(tag = "\u8ba2\u5355\u7684\u63d0\u4ea4\u72b6\u6001[r1_Code\uff1a");
                    if (index == -1) {
                        index = responseString.indexOf(tag = "errorCode:");
                        if (index == -1) {
                            // Neither marker found, so the reply cannot be parsed and a failure is
                            // shown.
                            throw new Exception("\u975e\u6cd5\u8ba2\u5355");
                        } else {
                            end = responseString.indexOf(";", index);
                        }
                    } else {
                        end = responseString.indexOf("]", index);
                    }
                    if (end == -1) {
                        throw new Exception("\u672a\u77e5\u9519\u8bef" + responseString);
                    }
                    // A non-numeric value between the marker and its terminator throws
                    // NumberFormatException, which the catch below turns into the fail view like
                    // any other error.
                    int code = Integer.parseInt(responseString.substring(index + tag.length(), end));
                    switch (code) {
                        case -1:
                            throw new Exception("\u7b7e\u540d\u8f83\u9a8c\u5931\u8d25\u6216\u672a\u77e5\u9519\u8bef");
                        // Code 1 is the only outcome that continues: the card was accepted, so it
                        // waits 12 seconds and starts polling with attempt 0.
                        case 1:
                            showRunningProgress("\u6b63\u5728\u83b7\u53d6\u652f\u4ed8\u7ed3\u679c\uff0c\u8be5\u8fc7\u7a0b\u53ef\u80fd\u9700\u89812\u5206\u949f\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85");
                            SystemClock.sleep(12000);
                            requestBillingResult(0);
                            // Returning skips the catch, so no fail view is posted; the polling
                            // chain decides the outcome from here.
                            return;
                        case 2:
                            throw new Exception("\u5361\u5bc6\u6210\u529f\u5904\u7406\u8fc7\u6216\u8005\u63d0\u4ea4\u5361\u53f7\u8fc7\u4e8e\u9891\u7e41");
                        case 8001:
                            throw new Exception("\u5361\u9762\u989d\u7ec4\u586b\u5199\u9519\u8bef");
                        case 11:
                            throw new Exception("\u8ba2\u5355\u53f7\u91cd\u590d");
                        case 8002:
                            throw new Exception("\u5361\u53f7\u5bc6\u7801\u4e3a\u7a7a\u6216\u8005\u6570\u91cf\u4e0d\u76f8\u7b49\uff08\u4f7f\u7528\u7ec4\u5408\u652f\u4ed8\u65f6\uff09");
                        case 5:
                            throw new Exception("\u5361\u6570\u91cf\u8fc7\u591a\uff0c\u76ee\u524d\u6700\u591a\u652f\u630110\u5f20\u5361");
                        case 66:
                            throw new Exception("\u652f\u4ed8\u91d1\u989d\u6709\u8bef");
                        case 95:
                            throw new Exception("\u652f\u4ed8\u65b9\u5f0f\u672a\u5f00\u901a");
                        case 112:
                            throw new Exception("\u4e1a\u52a1\u72b6\u6001\u4e0d\u53ef\u7528\uff0c\u672a\u5f00\u901a\u6b64\u7c7b\u5361\u4e1a\u52a1");
                        default:
                            throw new Exception("\u672a\u77e5\u9519\u8bef" + responseString);
                    }
                } catch (Exception e) {
                    handler.sendMessage(handler.obtainMessage(SHOW_YEEPAYFAIL, e.getMessage()));
                    Log.w(DeviceUtils.getLogName(), "Validate Billing Error" + e.getMessage());
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        });
    }

    /**
     * Called when the order id could not be created; it reports failure to the listener without
     * showing the fail view.
     */
    public final void requestBillingError(Exception e) {
        Log.w(DeviceUtils.getLogName(), "Fail to create billing." + e);
        listener.onFail("Create Billing Error", paymentDetail);
    }

    /**
     * Posts the hide code rather than dismissing directly, so it may be called from background
     * threads.
     */
    private void dismissPayingProgress() {
        handler.sendEmptyMessage(HIDE_PROCESSING_DIALOG);
    }

    /**
     * Chooses the test or the production host from TotalPay.isTestMode, then adds the escrow path
     * built with getPaymentType.
     */
    private String getCallbackURL() {
        return (TotalPay.isTestMode(context) ? "http://test.paycenter.example" : "http://www.paycenter.example") + "/totalpayserver/escrow/" + getPaymentType() + "/order/result";
    }

    /**
     * 充值卡网关: 设定 TP_YEEPAY_HOST, 没有时为 manifest 的 meta-data TP_YEEPAY_HOST
     */
    private String getBillingAddress() {
        // Adds the gateway request page to the configured host.
        return DeviceUtils.getSetting(context).getString("TP_YEEPAY_HOST", DeviceUtils.getManifestMetaStringValue(context, "TP_YEEPAY_HOST")) + "/cardpro/req.jsp";
    }

    /**
     * Values are appended without encoding and a null field appears as the text "null"; pa_MP is
     * always sent empty. Encoding is left to parseUrl.
     */
    private String constructBillingParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("?p1_MerId=").append(p1_MerId).append("&p2_Order=").append(p2_Order)
                .append("&p3_Amt=").append(p3_Amt).append("&p4_verifyAmt=")
                .append(p4_verifyAmt).append("&p5_Pid=").append(p5_Pid)
                .append("&p6_Pcat=").append(p6_Pcat).append("&p7_Pdesc=")
                .append(p7_Pdesc).append("&p8_Url=").append(p8_Url)
                .append("&pa_MP=").append("&pa7_cardAmt=").append(pa7_cardAmt)
                .append("&pa8_cardNo=").append(pa8_cardNo).append("&pa9_cardPwd=")
                .append(pa9_cardPwd).append("&pd_FrpId=").append(pd_FrpId)
                .append("&pz_userId=").append(pz_userId).append("&pz1_userRegTime=")
                .append(pz1_userRegTime).append("&MerKey=").append(MerKey);

        return sb.toString();
    }

    /**
     * The multi-argument URI constructor quotes characters that are illegal in each component, so
     * spaces or Chinese text in the product name or device model become percent-escapes; for
     * example "a b" in the query becomes "a%20b".
     */
    private URL parseUrl(String s) throws MalformedURLException, URISyntaxException {
        URL url = new URL(s);
        return new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), url.getRef()).toURL();
    }

    private void showRunningProgress() {
        showRunningProgress(null);
    }

    /**
     * The message goes in msg.obj; null keeps the dialog's existing text.
     */
    private void showRunningProgress(String message) {
        handler.sendMessage(handler.obtainMessage(SHOW_PROCESSING_DIALOG, message));
    }

    /**
     * 轮询支付结果，未得到结果时30秒后重试
     */
    private void requestBillingResult(final int times) {
        // Each attempt runs as a new background task. Attempts numbered 0 to 2 that end without a
        // result sleep 30 seconds and schedule the next; attempt 3 gives up. With the 12-second
        // wait before attempt 0, that is four requests over about 102 seconds.
        DeviceUtils.executeTask(new Runnable() {
            public final void run() {
                HttpURLConnection connection = null;
                String responseString;
                // Stays 0 when the request or parsing fails, so an error counts as no result yet
                // and leads to a retry instead of a failure.
                int serState = 0;
                // Default reason shown only if serState was parsed above 1 but reading failRemark
                // then threw.
                String message = "\u7f51\u7edc\u9519\u8bef";
                String amt = "0";
                try {
                    // Uses the id of the billing field; the local JSONObject declared below
                    // shadows that field only inside this try block.
                    URL url = parseUrl(BillingManager.getBillingHost(context) + "tpbilling/" + billing.getInt("id"));
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10000);
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        throw new Exception("ResponseCode:" + responseCode);
                    }
                    responseString = DeviceUtils.consumeStream(connection.getInputStream());
                    JSONObject billing = new JSONObject(responseString);
                    // serState 1 means paid, above 1 means failed, and anything else means still
                    // pending.
                    serState = Integer.parseInt(billing.getString("serState"));
                    if (serState == 1) {
                        amt = billing.getString("balanceamt");
                    } else {
                        message = billing.getString("failRemark");
                    }
                } catch (Exception e) {
                    Log.w(DeviceUtils.getLogName(), e.getMessage());
                } finally {
                    if (connection != null) connection.disconnect();
                }
                // Dismissing here as well as in the show methods is harmless, since the hide case
                // checks isShowing first.
                if (serState == 1) {
                    dismissPayingProgress();
                    // The text carries HTML tags because showSuccessView renders it through
                    // Html.fromHtml; it quotes the requested amount p3_Amt and the card balance
                    // from balanceamt.
                    handler.sendMessage(handler.obtainMessage(SHOW_YEEPAYSUCCESS, "\u652f\u4ed8\u6210\u529f\uff0c\u672c\u6b21\u652f\u4ed8\u91d1\u989d\u4e3a" + p3_Amt + "\u5143\uff0c\u5361\u5185\u4f59\u989d" +
                            amt + "\u5143<br /><b>\u4f59\u989d\u6709\u6548\u671f\u4e3a1\u4e2a\u6708<b/>\uff0c\u5728\u6709\u6548\u671f\u5185\u60a8\u53ef\u4ee5\u591a\u6b21\u4f7f\u7528\u76f4\u81f3\u4f59\u989d\u4e3a0\uff0c\u8c22\u8c22"));
                } else if (serState > 1) {
                    dismissPayingProgress();
                    handler.sendMessage(handler.obtainMessage(SHOW_YEEPAYFAIL, "\u5f88\u9057\u61be\uff0c\u672c\u6b21\u652f\u4ed8\u5931\u8d25\uff0c\u60a8\u53ef\u4ee5\u8fd4\u56de\u91cd\u65b0\u8fdb\u884c\u652f\u4ed8\u3002<br />\u5931\u8d25\u539f\u56e0\uff1a" + message));
                } else if (times > 2) {
                    dismissPayingProgress();
                    handler.sendMessage(handler.obtainMessage(SHOW_YEEPAYFAIL, getMissingErrorHint()));
                } else {
                    SystemClock.sleep(30000);
                    requestBillingResult(times + 1);
                }
            }
        });
    }

    /**
     * The order number is wrapped in bold tags because the fail view renders the text as HTML.
     */
    private String getMissingErrorHint() {
        return "\u652f\u4ed8\u672a\u5b8c\u6210\uff0c\u60a8\u7684\u8ba2\u5355\u53f7\u7801\u4e3a\uff1a<b>" + p2_Order + "</b>\uff0c\u8bf7\u7262\u8bb0\u8ba2\u5355\u53f7\u7801\uff0c\u81f4\u7535\u5ba2\u670d\u89e3\u51b3\u95ee\u9898\uff0c\u5ba2\u670d\u7535\u8bdd\uff1a010-12345678\u3002";
    }

    @SuppressWarnings("all")
    private void showSuccessView(String message) {
        dismissPayingProgress();
        Activity activity = (Activity) context;
        try {
            ViewGroup payingView = (ViewGroup) DeviceUtils.inflateView(activity, "tp_yeepaycp_success");
            activity.setContentView(payingView);

            TextView fail = (TextView) DeviceUtils.findViewByName(activity, payingView, "tp_yeepaycp_success_info");
            fail.setText(Html.fromHtml(message));

            Button backButton = (Button) DeviceUtils.findViewByName(activity, payingView, "tp_yeepaycp_back_button");
            backButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    if (listener != null)
                        listener.onSuccess(paymentDetail);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("all")
    private void showFailView(String message) {
        dismissPayingProgress();
        Activity activity = (Activity) context;
        try {
            ViewGroup payingView = (ViewGroup) DeviceUtils.inflateView(activity, "tp_yeepaycp_fail");
            activity.setContentView(payingView);

            TextView fail = (TextView) DeviceUtils.findViewByName(activity, payingView, "tp_yeepaycp_fail_reason");
            fail.setText(Html.fromHtml(message));

            Button backButton = (Button) DeviceUtils.findViewByName(activity, payingView, "tp_yeepaycp_back_button");
            backButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    if (listener != null)
                        listener.onFail("Billing fail", paymentDetail);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("all")
    private void showInfoView() {
        Activity activity = (Activity) context;
        try {
            ViewGroup infoView = (ViewGroup) DeviceUtils.inflateView(activity, "tp_yeepaycp_info");
            activity.setContentView(infoView);

            Button back = (Button) DeviceUtils.findViewByName(activity, infoView, "tp_yeepaycp_back_button");
            back.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    handler.sendEmptyMessage(SHOW_YEEPAYMAIN);
                }
            });

            TextView textView = (TextView) DeviceUtils.findViewByName(activity, infoView, "tp_yeepaycp_info_text");
            String info = context.getString(DeviceUtils.getStringIdentifier(context, "tp_yeepaycp_info_detail"));
            textView.setText(Html.fromHtml(info));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored first-payment time for this device id, or null on first use.
     */
    private String getUserReg(Context context, String userID) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(TP_YEEPAY_USERS, Context.MODE_PRIVATE);
        return preferences.getString(userID, null);
    }

    /**
     * commit() writes synchronously, so the time is on disk before the order request starts.
     */
    private void saveUserReg(Context context, String key, String value) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(TP_YEEPAY_USERS, Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).commit();
    }

    /**
     * Checks in order: a card type is chosen, the face value is non-empty and parses to 0 to 1000,
     * the card number has 1 to 20 characters, the password has 1 to 19 characters. Only the first
     * problem found gets a toast, and it returns true only when all pass.
     */
    private boolean localCheckParams() {
        boolean passed = false;
        if (pd_FrpId == null) {
            Toast.makeText(context, "\u5145\u503c\u5361\u7c7b\u578b\u672a\u9009\u62e9", Toast.LENGTH_SHORT).show();
        } else if (pa7_cardAmt.length() > 0) {
            try {
                // A value such as "abc" or "2000" lands in the catch, which shows the
                // invalid-value toast and returns false.
                int value = Integer.parseInt(pa7_cardAmt);
                if (value < 0 || value > 1000)
                    throw new NumberFormatException();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Toast.makeText(context, "\u975e\u6cd5\u7684\u5145\u503c\u5361\u9762\u989d" + pa7_cardAmt, Toast.LENGTH_SHORT).show();
                return passed;
            }
            if (pa8_cardNo.length() <= 0) {
                Toast.makeText(context, "\u5361\u53f7\u672a\u586b\u5199", Toast.LENGTH_SHORT).show();
            } else if (pa8_cardNo.length() > 20) {
                Toast.makeText(context, "\u5361\u53f7\u975e\u6cd5", Toast.LENGTH_SHORT).show();
            } else if (pa9_cardPwd.length() <= 0) {
                Toast.makeText(context, "\u5361\u5bc6\u672a\u586b\u5199", Toast.LENGTH_SHORT).show();
            } else if (pa9_cardPwd.length() > 19) {
                Toast.makeText(context, "\u5361\u5bc6\u975e\u6cd5", Toast.LENGTH_SHORT).show();
            } else {
                passed = true;
            }
        } else {
            Toast.makeText(context, "\u9762\u989d\u672a\u586b\u5199", Toast.LENGTH_SHORT).show();
        }
        return passed;
    }

    @SuppressWarnings("all")
    private void showMainView() {
        try {
            final Activity activity = (Activity) context;
            final ViewGroup mainView = (ViewGroup) DeviceUtils.inflateView(activity, "tp_yeepaycp_main");


            Spinner cardType = (Spinner) DeviceUtils.findViewByName(activity, mainView, "tp_yeepaycp_cardtype");
            ArrayAdapter<String> cardTypeAdapter = new ArrayAdapter<String>(activity,
                    DeviceUtils.getLayoutIdentifier(context, "tp_layout_spinner"), YEEPAY_CARD_TYPES);
            cardTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cardType.setAdapter(cardTypeAdapter);
            cardType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Writes the gateway code straight into the request field; position 0 stores
                    // null.
                    pd_FrpId = YEEPAY_CARD_TYPES_CODE[position];
                }

                public final void onNothingSelected(AdapterView<?> parent) {
                    pd_FrpId = null;
                }
            });

            Spinner cardAmt = (Spinner) DeviceUtils.findViewByName(activity, mainView, "tp_yeepaycp_cardamt");
            ArrayAdapter<String> cardAmtAdapter = new ArrayAdapter<String>(activity,
                    DeviceUtils.getLayoutIdentifier(context, "tp_layout_spinner"), YEEPAY_CARD_AMT_TYPES);
            cardAmtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            cardAmt.setAdapter(cardAmtAdapter);
            cardAmt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    pa7_cardAmt = YEEPAY_CARD_AMT_TYPES[position];
                }

                public final void onNothingSelected(AdapterView<?> parent) {
                    pa7_cardAmt = null;
                }
            });

            // The content view is set before the confirm button and the text fields are looked up.
            activity.setContentView(mainView);

            final Button confirm = (Button) DeviceUtils.findViewByName(activity, mainView, "tp_yeepaycp_confirm_button");
            confirm.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    p1_MerId = paymentDetail.getParam("MerId");
                    MerKey = paymentDetail.getParam("MerKey");

                    // The price is divided by 100 below, and anything under 10 is raised to 10 so
                    // at least 0.1 is sent. For example 5 becomes 10 and then "0.1"; 600 becomes
                    // "6.0".
                    int amount = paymentDetail.getPrice();
                    if (amount < 10) {
                        amount = 10;
                    }

                    p3_Amt = String.valueOf((float) amount / 100);
                    p4_verifyAmt = "true";
                    try {
                        p5_Pid = BillingManager.getBillingProductName(billing);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    p6_Pcat = "\u624b\u673a\u6e38\u620f";
                    p7_Pdesc = Build.MANUFACTURER + " " + Build.MODEL;
                    p8_Url = getCallbackURL();
                    pa8_cardNo = ((EditText) DeviceUtils.findViewByName(activity, mainView, "tp_yeepaycp_cardno")).getText().toString();
                    pa9_cardPwd = ((EditText) DeviceUtils.findViewByName(activity, mainView, "tp_yeepaycp_cardpwd")).getText().toString();
                    // The device unique id serves as the user id, and its first-payment time is
                    // created once and then reused.
                    pz_userId = DeviceUtils.getDeviceUniqueID(context);
                    pz1_userRegTime = getUserReg(activity, pz_userId);
                    if (pz1_userRegTime == null) {
                        // First payment from this device: stamp the current local time in the
                        // yyyy-MM-dd HH:mm:ss pattern and store it for later payments.
                        pz1_userRegTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        saveUserReg(context, pz_userId, pz1_userRegTime);
                    }

                    if (localCheckParams()) {
                        // Disabled to block a second submission. It is not re-enabled in this
                        // class; a later fail or success view replaces this layout.
                        confirm.setEnabled(false);
                        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (activity.getCurrentFocus() != null)
                            manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        showRunningProgress();
                        // The merchant id is registered as the appid billing property before the
                        // order id is requested.
                        BillingManager.getInstance(context).addBillingProperty("appid", p1_MerId);
                        // This object is the callback, so the result arrives in
                        // requestBillingComplete or requestBillingError.
                        BillingManager.getInstance(context).requestBillingOrderId(paymentDetail, YeepayCardPayment.this, billing);
                    }
                }
            });

            TextView info = (TextView) DeviceUtils.findViewByName(activity, mainView, "tp_yeepaycp_info");
            info.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    handler.sendEmptyMessage(SHOW_YEEPAYINFO);
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
