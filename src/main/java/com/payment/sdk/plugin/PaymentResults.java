/*
 * Saves and reports payment results in three private preference stores: ids of used one-time
 * payments, pending result JSON keyed by a millisecond timestamp, and pending extra results keyed
 * the same way. processPaymentTransaction builds the result JSON and passes it to
 * uploadChargesPaymentResult, which saves it before posting it through DeviceUtils.executeTask;
 * only a 201 reply clears it, through uploadPaymentResultSuccess. Whatever is still stored is
 * resent by uploadRemainPaymentResults. A sent-success result ("0") is not deleted after upload
 * but rewritten as "4", which later uploads skip.
 */
package com.payment.sdk.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import me.gall.totalpay.android.BillingManager;
import me.gall.totalpay.android.DeviceUtils;
import me.gall.totalpay.android.PaymentDetail;
import me.gall.totalpay.android.TotalPay;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PaymentResults implements PaymentPlugin {

    public static final String TP_PAYMENT_RECORD = "TP_PAYMENT_RECORD";
    public static final String TOTALPAY_RESULTS = "TP_RESULTS";
    /**
     * Codes carried in the "result" field; after a "0" result is uploaded, it is stored back as
     * "4" and never sent again.
     */
    public static final String SMS_RESULT_SEND_SUCCESS = "0";
    public static final String SMS_RESULT_SEND_FAIL = "1";
    public static final String SMS_RESULT_SEND_CANCEL = "2";
    public static final String SMS_RESULT_RECV_SUCCESS = "3";
    public static final String SMS_RESULT_SEND_NOTIFIED = "4";
    public static final String TOTALPAY_RESULTS_EXTRA = "TOTALPAY_RESULTS_EXTRA";
    private static SharedPreferences getExtraPaymentResults(Context context) {
        return context.getApplicationContext().getSharedPreferences(TOTALPAY_RESULTS_EXTRA, Context.MODE_PRIVATE);
    }

    /**
     * Unchecked cast: this store is only written with putString here, so its values are expected
     * to be strings.
     */
    public static Map<String, String> getExtraRemainPaymentResults(Context context) {
        return (Map<String, String>) getExtraPaymentResults(context).getAll();
    }
    private static SharedPreferences getPaymentRecords(Context context) {
        return context.getApplicationContext().getSharedPreferences(TP_PAYMENT_RECORD, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPaymentResults(Context context) {
        return context.getApplicationContext().getSharedPreferences(TOTALPAY_RESULTS, Context.MODE_PRIVATE);
    }

    public static Map<String, String> getRemainPaymentResults(Context context) {
        return (Map<String, String>) getPaymentResults(context).getAll();
    }

    /**
     * True only when no result is stored under this timestamp, because it was never saved or its
     * upload removed it; an entry rewritten to "4" is still present and gives false.
     */
    public static boolean hasPaymentSent(Context context, long timestamp) {
        return !getPaymentResults(context).contains(String.valueOf(timestamp));
    }

    /**
     * Repeatable payments are never reported as used; a one-time payment counts as used once
     * recordIdOfPayment has stored its id.
     */
    public static boolean isPaymentConsumed(Context context, PaymentDetail detail) {
        return (!detail.isRepeatable()) && (isPaymentRecordedById(context, detail.getId()));
    }

    public static boolean isPaymentRecordedById(Context context, String id) {
        return getPaymentRecords(context).getBoolean(id, false);
    }

    public static void processPaymentTransaction(String result, Context context, PaymentDetail detail, JSONObject responseData, String msg) {
        // Only mode 0 is handled; for any other mode nothing is recorded or uploaded.
        if(detail.getMode() == 0) {
            if (!detail.isRepeatable()) {
                // The id is recorded before the JSON is built, so a failure further down still
                // leaves the payment marked as used.
                PaymentResults.recordIdOfPayment(context, detail.getId());
                Log.d(DeviceUtils.getLogName(), "Payment id recorded.");
            }
            try {
                JSONObject obj = new JSONObject();
                obj.put("cid", TotalPay.getChannelId(context));
                obj.put("tpFid", detail.getId());
                obj.put("tpCarrier", String.valueOf(detail.getCarrier()));
                obj.put("tpType", detail.getType());
                obj.put("tpPrice", String.valueOf(detail.getPrice()));
                // A non-null msg replaces the detail's remark, even when msg is empty.
                obj.put("tpRemark", (msg != null ? msg : detail.getRemark()));
                obj.put("uid", DeviceUtils.getDeviceUniqueID(context));
                obj.put("result", result);
                String smsKeyWord = detail.getParam("TP_keyword");
                // The keywords field is added only for a non-empty TP_keyword parameter.
                if(smsKeyWord != null && smsKeyWord.length() > 0) {
                    obj.put("keywords", smsKeyWord);
                }
                // If responseData has no "orderid", get throws, the catch below only prints it,
                // and no result is saved or sent.
                obj.put("orderid", responseData.get("orderid"));
                // The current time becomes both the storage key and the Timestamp header for this
                // result.
                uploadChargesPaymentResult(context, System.currentTimeMillis(), obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.w(DeviceUtils.getLogName(), "Not a charges transaction.");
        }
    }

    public static void recordIdOfPayment(Context context, String id) {
        // commit writes synchronously, so the flag is stored before the next isPaymentConsumed
        // check.
        getPaymentRecords(context).edit().putBoolean(id, true).commit();
    }

    public static void saveExtraPaymentResult(Context context, long timestamp, String keyword) {
        getExtraPaymentResults(context).edit().putString(String.valueOf(timestamp), keyword).commit();
    }
    
    /**
     * A null result is ignored; a second save under the same timestamp replaces the first.
     */
    public static void savePaymentResult(Context context, long createTimestamp, String paymentResult) {
        try {
            if(paymentResult != null) {
                SharedPreferences.Editor editor = getPaymentResults(context).edit();
                editor.putString(String.valueOf(createTimestamp), paymentResult);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void uploadChargesPaymentResult(final Context context, final long timestamp, final String paymentResult) {
        try {
            JSONObject obj = new JSONObject(paymentResult);
            String state = obj.getString("result");
            // A result already marked "4" was uploaded before; returning here keeps it stored but
            // stops it being sent again on each retry pass. If the string is not valid JSON, this
            // check is skipped and the string is still saved and sent.
            boolean sendsm = state.equals(PaymentResults.SMS_RESULT_SEND_NOTIFIED);
            if(sendsm) {
                Log.d(DeviceUtils.getLogName(), "Skipped because has been notified once." + paymentResult);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(DeviceUtils.getLogName(), "Save first." + timestamp);
        // Saving before the network call means a failed upload leaves the entry in place for
        // uploadRemainPaymentResults to retry.
        savePaymentResult(context, timestamp, paymentResult);
        DeviceUtils.executeTask(new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = null;

                try {
                    // With no network, the exception goes straight to the catch below and the
                    // stored entry stays as it is.
                    if (!DeviceUtils.isConnectedOrConnecting(context)) {
                        throw new Exception("Network disable now.");
                    }
                    URL reqURL = new URL(BillingManager.getBillingHost(context) + "result");
                    Log.d(DeviceUtils.getLogName(), "NOTIFY:" + reqURL.toString());
                    connection = (HttpURLConnection) reqURL.openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setRequestMethod("POST");
                    // The header carries the storage key, which is when the result was created,
                    // not when this attempt is made.
                    connection.setRequestProperty("Timestamp", String.valueOf(timestamp));
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    OutputStream os = connection.getOutputStream();
                    os.write(paymentResult.getBytes("utf-8"));
                    os.flush();
                    os.close();
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    Log.d(DeviceUtils.getLogName(), "ResponseCode:" + responseCode);
                    // Only 201 Created counts as success; any other code, 200 included, keeps the
                    // entry for a later retry.
                    if (responseCode == HttpURLConnection.HTTP_CREATED) {
                        Log.d(DeviceUtils.getLogName(), "Upload success.");
                        uploadPaymentResultSuccess(context, timestamp, paymentResult);
                    } else {
                        Log.w(DeviceUtils.getLogName(), "Upload fail. Will try it next launch.");
                    }
                } catch (Exception e) {
                    Log.d(DeviceUtils.getLogName(), "Network problem:" + e + ". Will try it next launch.");
                }finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Posts a stored extra result to the HostConfig host chosen by test mode. Unlike the charges
     * upload, it does no network check and does not save first, because its only caller passes
     * entries already in the extra store.
     */
    private static void uploadExtraChargesPaymentResult(final Context context, final long timestamp, final String content) {
        DeviceUtils.executeTask(new Thread() {
            @Override
            public void run() {
                HttpURLConnection httpconn = null;
                try {
                    URL url = new URL(HostConfig.getHost(TotalPay.isTestMode(context)));
                    Log.d(DeviceUtils.getLogName(), "POST:" + url);
                    httpconn = (HttpURLConnection) url.openConnection();
                    httpconn.setRequestMethod("POST");
                    httpconn.addRequestProperty("content-type", "application/json;charset=utf-8");
                    httpconn.setDoOutput(true);
                    httpconn.setConnectTimeout(10000);
                    Log.d(DeviceUtils.getLogName(), "DATA:" + content);
                    httpconn.getOutputStream().write(content.getBytes("UTF-8"));
                    httpconn.connect();
                    int responseCode = httpconn.getResponseCode();
                    Log.d(DeviceUtils.getLogName(), "RESPONSE:" + responseCode);
                    // Both 200 and 500 remove the stored entry, so a 500 reply is never retried.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        PaymentResults.uploadExtraPaymentResultSuccess(context, timestamp, content);
                        Log.d(DeviceUtils.getLogName(), "Upload success.");
                    } else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {// Treated as success too.
                        PaymentResults.uploadExtraPaymentResultSuccess(context, timestamp, content);
                        Log.d(DeviceUtils.getLogName(), "Upload success.");
                    } else {
                        // Any other code is thrown only so it reaches the log in the catch; the
                        // entry stays stored for the next pass.
                        throw new Exception("ResponseCode:" + responseCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(DeviceUtils.getLogName(), "Woow, send error." + e);
                }finally {
                    if (httpconn != null) {
                        httpconn.disconnect();
                    }
                }
            }
        });
    }

    public static void uploadExtraPaymentResultSuccess(Context context, long timestamp, String content) {
        // The entry is removed only if it still exists, so a repeated success for the same
        // timestamp does nothing.
        if (getExtraPaymentResults(context).contains(String.valueOf(timestamp))) {
            Log.d(DeviceUtils.getLogName(), "This is an extra remain result. Time to remove it." + content);
            getExtraPaymentResults(context).edit().remove(String.valueOf(timestamp)).commit();
        }
    }

    public static void uploadPaymentResultSuccess(Context context, long timestamp, String content) {
        // Does nothing if the entry is already gone. For example, content {"result":"0",...} is
        // stored back with "result":"4", so later retries skip it; content with "result":"1" is
        // deleted. Content that is not valid JSON is neither rewritten nor deleted.
        if (getPaymentResults(context).contains(String.valueOf(timestamp))) {
            Log.d(DeviceUtils.getLogName(), "This is a remain result. Time to remove it." + content);
            try {
                JSONObject obj = new JSONObject(content);
                boolean sendSuccess = obj.getString("result").equals(PaymentResults.SMS_RESULT_SEND_SUCCESS);
                if(sendSuccess) {
                    obj.put("result", PaymentResults.SMS_RESULT_SEND_NOTIFIED);
                    getPaymentResults(context).edit().putString(String.valueOf(timestamp), obj.toString()).commit();
                }else {
                    getPaymentResults(context).edit().remove(String.valueOf(timestamp)).commit();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void uploadRemainPaymentResults(Context context) {
        // Each key must be a decimal long, as written through String.valueOf by the save methods;
        // a non-numeric key would throw NumberFormatException out of this method and stop the
        // pass.
        Set<Entry<String, String>> keys = getRemainPaymentResults(context).entrySet();
        Iterator<Entry<String, String>> it = keys.iterator();
        while (it.hasNext()) {
            Entry<String, String> entry = it.next();
            Log.d(DeviceUtils.getLogName(), "Find a remain result." + entry.getKey() + ". Try to upload again." + entry.getValue());
            // Every stored entry is sent again, including ones rewritten to "4", which
            // uploadChargesPaymentResult then returns on without a post.
            uploadChargesPaymentResult(context, Long.parseLong(entry.getKey()), entry.getValue());
        }
        keys = getExtraRemainPaymentResults(context).entrySet();
        it = keys.iterator();
        while (it.hasNext()) {
            Entry<String, String> entry = it.next();
            Log.d(DeviceUtils.getLogName(), "Find an extra remain result. Try to upload again." + entry.getValue());
            uploadExtraChargesPaymentResult(context, Long.parseLong(entry.getKey()), entry.getValue());
        }
    }

    /**
     * The lifecycle and result callbacks do nothing here; all result handling goes through the
     * static methods above.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResult(Intent intent) {

    }

    @Override
    public void onResume() {

    }

}
