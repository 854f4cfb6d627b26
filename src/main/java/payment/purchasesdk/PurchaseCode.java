/*
 * Holds the integer result codes of the purchase flow and maps them to display messages. getReason
 * builds a static code-to-ReasonEntry table on its first call and reuses it afterwards. Each entry
 * is built from one of the message fields below or from an inline literal, and most codes share
 * genericMessage or systemMessage. A lookup returns the entry's message, with the code appended
 * for codes above 104, and returns fixed fallback text for codes not in the table. A separate
 * static statusCode is only stored and read through its setter and getter.
 */
package payment.purchasesdk;

import java.util.HashMap;

public class PurchaseCode
{
    public static final int APPLYCERT_APP_ERR = 211;
    public static final int APPLYCERT_CONFIG_ERR = 212;
    public static final int APPLYCERT_IMEI_ERR = 210;
    public static final int APPLYCERT_OTHER_ERR = 214;
    public static final int APPLYCERT_VALUE_ERR = 213;
    /**
     * AUTH codes run from 240 to 274 with no gaps, and getReason's table has an entry for every
     * one of them.
     */
    public static final int AUTH_CSSP_BUSY = 249;
    public static final int AUTH_FORBIDDEN = 245;
    public static final int AUTH_FORBID_CHECK_CERT = 267;
    public static final int AUTH_FORBID_ORDER = 268;
    public static final int AUTH_FROZEN = 246;
    public static final int AUTH_INSUFFICIENT_FUNDS = 271;
    public static final int AUTH_INVALID_APP = 255;
    public static final int AUTH_INVALID_ORDERCOUNT = 266;
    public static final int AUTH_INVALID_SIDSIGN = 258;
    public static final int AUTH_INVALID_SIGN = 257;
    public static final int AUTH_INVALID_USER = 254;
    public static final int AUTH_LICENSE_ERROR = 256;
    public static final int AUTH_NOORDER = 240;
    public static final int AUTH_NOT_DOWNLOAD = 269;
    public static final int AUTH_NOT_FOUND = 244;
    public static final int AUTH_NO_ABILITY = 259;
    public static final int AUTH_NO_APP = 260;
    public static final int AUTH_NO_AUTHORIZATION = 248;
    public static final int AUTH_NO_BUSINESS = 264;
    public static final int AUTH_NO_DYQUESTION = 253;
    public static final int AUTH_NO_PICODE = 265;
    /**
     * AUTH_OK is 104, the highest code whose message getReason returns without a number; it sits
     * with the success codes 100 to 103 rather than with the other AUTH values.
     */
    public static final int AUTH_OK = 104;
    public static final int AUTH_OTHER_ERROR = 250;
    public static final int AUTH_OVER_COMSUMPTION = 270;
    public static final int AUTH_OVER_LIMIT = 274;
    public static final int AUTH_PARSE_FAIL = 241;
    public static final int AUTH_PAYCODE_ERROR = 247;
    public static final int AUTH_PRODUCT_ERROR = 273;
    public static final int AUTH_SDK_ERROR = 263;
    public static final int AUTH_STATICMARK_DECRY_FAILED = 251;
    public static final int AUTH_STATICMARK_FIALED = 243;
    public static final int AUTH_STATICMARK_VERIFY_FAILED = 252;
    public static final int AUTH_TIME_LIMIT = 261;
    public static final int AUTH_TRADEID_ERROR = 272;
    public static final int AUTH_UNDEFINED_ERROR = 262;
    public static final int AUTH_VALIDATE_FAIL = 242;
    /**
     * Billing codes span 400 to 422, with 407 unused. BILL_THIRDTYPE_PAY, 422, has no entry in
     * getReason's table, so getReason(422) returns the fallback text instead of a message followed
     * by 422.
     */
    public static final int BILL_CANCEL_FAIL = 401;
    public static final int BILL_CHECKCODE_ERROR = 403;
    public static final int BILL_CSSP_BUSY = 406;
    public static final int BILL_DIALOG_SHOWERROR = 402;
    public static final int BILL_DYMARK_CREATE_ERROR = 400;
    public static final int BILL_DYMARK_ERROR = 411;
    public static final int BILL_INTERNAL_FAIL = 421;
    public static final int BILL_INVALID_APP = 409;
    public static final int BILL_INVALID_ORDERCOUNT = 417;
    public static final int BILL_INVALID_SESSION = 405;
    public static final int BILL_INVALID_SIDSIGN = 413;
    public static final int BILL_INVALID_SIGN = 412;
    public static final int BILL_INVALID_USER = 408;
    public static final int BILL_LICENSE_ERROR = 410;
    public static final int BILL_NO_ABILITY = 414;
    public static final int BILL_NO_APP = 415;
    public static final int BILL_NO_BUSINESS = 419;
    public static final int BILL_PW_FAIL = 404;
    public static final int BILL_SDK_ERROR = 418;
    public static final int BILL_SMSCODE_ERROR = 420;
    public static final int BILL_THIRDTYPE_PAY = 422;
    public static final int BILL_UNDEFINED_ERROR = 416;
    /**
     * Certificate codes run from 215 to 222; every one maps to genericMessage except
     * CERT_REQUEST_CANCEL, 222, which gets certCancelMessage.
     */
    public static final int CERT_EXCEPTION = 221;
    public static final int CERT_IMSI_ERR = 218;
    public static final int CERT_NETWORK_FAIL = 219;
    public static final int CERT_PKI_ERR = 216;
    public static final int CERT_PUBKEY_ERR = 217;
    public static final int CERT_REQUEST_CANCEL = 222;
    public static final int CERT_SMS_ERR = 220;
    public static final int CETRT_SID_ERR = 215;
    public static final int COPYRIGHT_NOTFOUND_ERR = 231;
    public static final int COPYRIGHT_PARSE_ERR = 230;
    public static final int COPYRIGHT_PROTOCOL_ERR = 232;
    public static final int COPYRIGHT_VALIDATE_FAIL = 233;
    /**
     * Among the general codes, 110, 111, 114 and 115 each have a dedicated message field. Codes
     * 112, 113, 116 to 120 and LOADCHANNEL_ERR use systemMessage, and RESPONSE_ERR, 121, uses
     * genericMessage.
     */
    public static final int INIT_OK = 100;
    public static final int INVALID_SIDSIGN_ERR = 118;
    public static final int LOADCHANNEL_ERR = 200;
    public static final int NETWORKTIMEOUT_ERR = 115;
    public static final int NOGSM_ERR = 114;
    public static final int NOMOREREQUEST_ERR = 116;
    public static final int NONE_NETWORK = 110;
    public static final int NOTINIT_ERR = 113;
    public static final int NOT_CMCC_ERR = 111;
    public static final int ORDER_OK = 102;
    public static final int PARAMETER_ERR = 112;
    public static final int PROTOCOL_ERR = 119;
    /**
     * Query codes run from 500 to 513, and 501 to 512 map to genericMessage. QUERY_FROZEN, 500,
     * and QUERY_TIME_LIMIT, 513, have no table entry, so getReason returns the fallback text for
     * them.
     */
    public static final int QUERY_CSSP_BUSY = 504;
    public static final int QUERY_FROZEN = 500;
    public static final int QUERY_INVALID_APP = 507;
    public static final int QUERY_INVALID_SIDSIGN = 510;
    public static final int QUERY_INVALID_SIGN = 509;
    public static final int QUERY_INVALID_USER = 506;
    public static final int QUERY_LICENSE_ERROR = 508;
    public static final int QUERY_NOT_FOUND = 501;
    public static final int QUERY_NO_ABILITY = 511;
    public static final int QUERY_NO_APP = 512;
    public static final int QUERY_NO_AUTHORIZATION = 503;
    public static final int QUERY_OK = 101;
    public static final int QUERY_OTHER_ERROR = 505;
    public static final int QUERY_PAYCODE_ERROR = 502;
    public static final int QUERY_TIME_LIMIT = 513;
    public static final int RESPONSE_ERR = 121;
    public static final int SDK_RUNNING = 120;
    /**
     * The only String among the codes. getReason's fallback literal escapes the same characters
     * with upper-case hex digits, so both hold equal text.
     */
    public static final String UNDEFINED_ERR = "\u672a\u5b9a\u4e49\u9519\u8bef";
    /**
     * UNKNOWN_ERR has a table entry: getReason(0) returns genericMessage alone, because 0 is not
     * above 104 and gets no number appended.
     */
    public static final int UNKNOWN_ERR = 0;
    /**
     * Unsubscribe codes 460 to 469 have no entries in getReason's table, so each returns the
     * fallback text; only UNSUB_OK, 103, has a message.
     */
    public static final int UNSUB_CSSP_BUSY = 463;
    public static final int UNSUB_INTERNAL_ERROR = 469;
    public static final int UNSUB_INVALID_SIDSIGN = 462;
    public static final int UNSUB_INVALID_USER = 464;
    public static final int UNSUB_LICENSE_ERROR = 465;
    public static final int UNSUB_NOT_FOUND = 468;
    public static final int UNSUB_NO_ABILITY = 466;
    public static final int UNSUB_NO_APP = 467;
    public static final int UNSUB_NO_AUTHORIZATION = 461;
    public static final int UNSUB_OK = 103;
    public static final int UNSUB_PAYCODE_ERROR = 460;
    /**
     * Maps to systemMessage; since 300 is above 104, getReason(300) returns systemMessage followed
     * by 300.
     */
    public static final int UNSUPPORT_ENCODING_ERR = 300;
    public static final int XML_EXCPTION_ERROR = 117;

    /**
     * Raw map from Integer code to ReasonEntry. It stays null until the first getReason call fills
     * it, and the same filled map then serves every later lookup.
     */
    private static HashMap reasonMap = null;
    private static String genericMessage = "\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u7F51\u7EDC\u8FDE\u63A5\u5931\u8D25\uFF0C\u6682\u65F6\u65E0\u6CD5\u8D2D\u4E70\u3002\u8FD4\u56DE\u7801\uFF1A";
    /**
     * Used only for 222; the code is appended to it like any other code above 104.
     */
    private static String certCancelMessage = "\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u8BBE\u5907\u7ED1\u5B9A\u53D6\u6D88\uFF0C\u60A8\u5C06\u65E0\u6CD5\u8D2D\u4E70\u672C\u5E94\u7528\u5185\u5546\u54C1\u3002";
    /**
     * Shared by 112, 113, 116 to 120, 200 and 300.
     */
    private static String systemMessage = "\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u7CFB\u7EDF\u521D\u59CB\u5316\u5931\u8D25\uFF0C\u6682\u65F6\u65E0\u6CD5\u8D2D\u4E70\u3002\u8FD4\u56DE\u7801\uFF1A";
    /**
     * The field on this line and each of the next three serves one code: 110, 111, 114 and 115, in
     * that order.
     */
    private static String networkOfflineMessage = "\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u7F51\u7EDC\u672A\u8FDE\u63A5\uFF0C\u6682\u65F6\u65E0\u6CD5\u8D2D\u4E70\u3002\u8FD4\u56DE\u7801\uFF1A";
    private static String nonChinaMobileMessage = "\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u8BE5\u4E1A\u52A1\u4E0D\u652F\u6301\u975E\u4E2D\u56FD\u79FB\u52A8\u7528\u6237\uFF0C\u8BF7\u66F4\u6362\u6210\u4E2D\u79FB\u52A8\u7684SIM\u5361\u6216\u5C06\u4E2D\u79FB\u52A8SIM\u5361\u8BBE\u4E3A\u4E3B\u5361\u3002\u8FD4\u56DE\u7801\uFF1A";
    private static String nonGsmMessage = "\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u60A8\u6240\u4F7F\u7528\u7684\u662F\u975EGSM\u624B\u673A\uFF0C\u6682\u65F6\u65E0\u6CD5\u8D2D\u4E70\u3002\u8FD4\u56DE\u7801:";
    private static String networkTimeoutMessage = "\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u7F51\u7EDC\u8FDE\u63A5\u8D85\u65F6\uFF0C\u8BF7\u91CD\u65B0\u8D2D\u4E70\u3002\u8FD4\u56DE\u7801:";
    /**
     * Used only for AUTH_FROZEN, 246; QUERY_FROZEN has no entry and never reaches it.
     */
    private static String frozenMessage = "\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u8BE5\u4E1A\u52A1\u5DF2\u6682\u505C\uFF0C\u6682\u65F6\u65E0\u6CD5\u8BA2\u8D2D\u3002\u8FD4\u56DE\u7801:";
    /**
     * Used only for AUTH_OVER_LIMIT, 274.
     */
    private static String overLimitMessage = "\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u60A8\u672C\u6708\u6D88\u8D39\u7684\u91D1\u989D\u5DF2\u7D2F\u8BA1\u8D85\u8FC7\u6708\u9650\u989D\uFF0C\u6682\u65F6\u65E0\u6CD5\u8BA2\u8D2D\u3002\u8FD4\u56DE\u7801:";
    /**
     * Used only for 268.
     */
    private static String forbidOrderMessage = "\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u60A8\u5173\u95ED\u4E86\u652F\u4ED8\u529F\u80FD\uFF0C\u8BF7\u5230MM\u81EA\u670D\u52A1\u533A\u6253\u5F00\u652F\u4ED8\u529F\u80FD\u540E\u518D\u7EE7\u7EED\u8D2D\u4E70\u3002\u8FD4\u56DE\u7801:";
    /**
     * Used only for 269.
     */
    private static String notDownloadMessage = "\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u5E94\u7528\u4E0D\u662F\u6765\u81EA\u53EF\u4FE1\u7684\u4E0B\u8F7D\u6E90\uFF0C\u8BF7\u91CD\u65B0\u4E0B\u8F7D\u3002\u8FD4\u56DE\u7801:";
    /**
     * Shared by AUTH_NOORDER, 240, AUTH_NOT_FOUND, 244, and AUTH_NO_PICODE, 265.
     */
    private static String securityMessage = "\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u7F51\u7EDC\u73AF\u5883\u5B89\u5168\uFF0C\u8BF7\u652F\u4ED8\u3002\u8FD4\u56DE\u7801:";
    /**
     * Used only for 261.
     */
    private static String timeLimitMessage = "\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u60A8\u8BA2\u8D2D\u592A\u9891\u7E41\uFF0C\u8BF7\u7A0D\u540E\u518D\u8BD5\uFF01\u8FD4\u56DE\u7801:";
    /**
     * Shared by two codes: AUTH_INVALID_ORDERCOUNT, 266, and BILL_INVALID_ORDERCOUNT, 417.
     */
    private static String orderCountMessage = "\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u60A8\u6240\u8BA2\u8D2D\u5546\u54C1\u7684\u6570\u91CF\u8D85\u51FA\u9650\u5236\uFF0C\u8BF7\u91CD\u65B0\u8BA2\u8D2D\u3002\u8FD4\u56DE\u7801:";
    /**
     * Used only for AUTH_OVER_COMSUMPTION, 270.
     */
    private static String dailyLimitMessage = "\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u60A8\u4ECA\u5929\u6D88\u8D39\u7684\u91D1\u989D\u5DF2\u7D2F\u8BA1\u8D85\u8FC7\u4ECA\u65E5\u9650\u989D\uFF0C\u6682\u65F6\u65E0\u6CD5\u8BA2\u8D2D\u3002\u8FD4\u56DE\u7801:";
    /**
     * Used only for 271.
     */
    private static String insufficientFundsMessage = "\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u60A8\u76EE\u524D\u8BDD\u8D39\u4F59\u989D\u4E0D\u8DB3\uFF0C\u8BF7\u5145\u503C\u540E\u5728\u7EE7\u7EED\u8D2D\u4E70\u672C\u5E94\u7528\u5185\u5546\u54C1\u3002\u8FD4\u56DE\u7801";
    /**
     * Used only for 403.
     */
    private static String checkCodeMessage = "\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u9A8C\u8BC1\u7801\u8F93\u5165\u9519\u8BEF\uFF0C\u8BF7\u91CD\u65B0\u8BA2\u8D2D\u3002\u8FD4\u56DE\u7801:";
    /**
     * Used only for 404.
     */
    private static String passwordErrorMessage = "\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u652F\u4ED8\u5BC6\u7801\u9519\u8BEF\uFF0C\u8BF7\u91CD\u65B0\u8F93\u5165\u3002\u8FD4\u56DE\u7801\uFF1A";
    /**
     * Used only for AUTH_INVALID_USER, 254; BILL_INVALID_USER and QUERY_INVALID_USER use
     * genericMessage.
     */
    private static String simChangedMessage = "\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u7531\u4E8E\u60A8\u624B\u673ASIM\u5361\u53D8\u66F4\uFF0C\u8BF7\u4F60\u91CD\u65B0\u8BA2\u8D2D\u3002\u8FD4\u56DE\u7801\uFF1A";
    /**
     * Used only for 420.
     */
    private static String smsCodeMessage = "\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u77ED\u4FE1\u9A8C\u8BC1\u7801\u8F93\u5165\u9519\u8BEF\uFF0C\u652F\u4ED8\u5931\u8D25\u3002\u8FD4\u56DE\u7801:";
    /**
     * Used only for AUTH_PAYCODE_ERROR, 247. QUERY_PAYCODE_ERROR, 502, uses genericMessage, and
     * UNSUB_PAYCODE_ERROR has no entry.
     */
    private static String paycodeErrorMessage = "\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u8BE5\u5546\u54C1\u4E0D\u5B58\u5728\uFF0C\u6682\u65F6\u65E0\u6CD5\u8BA2\u8D2D\u3002\u8FD4\u56DE\u7801:";

    /**
     * Static value independent of the table: getReason never reads it, and it changes only through
     * setStatusCode.
     */
    private static int statusCode = 0;

    /**
     * Returns the display text for a code. On the first call it fills reasonMap, then looks the
     * code up: a hit yields the entry's message, with the code appended when it is above 104, and
     * a miss yields the fallback text. Every entry passes the same string twice to ReasonEntry, so
     * the result does not depend on which argument fills message. For example, 102 gives its
     * inline literal alone, 115 gives networkTimeoutMessage followed by 115, and 999 gives the
     * fallback.
     */
    public static String getReason(int code)
    {
        // Later calls skip this block, so the table's contents come only from this one-time fill.
        if (null == reasonMap) {
            reasonMap = new HashMap();
            // Codes 100 to 104 use inline literals instead of shared fields; none is above 104, so
            // their text is returned without a number.
            reasonMap.put(Integer.valueOf(100), new ReasonEntry("\u521D\u59CB\u5316\u6210\u529F", "\u521D\u59CB\u5316\u6210\u529F"));

            reasonMap.put(Integer.valueOf(101), new ReasonEntry("\u67E5\u8BE2\u6210\u529F", "\u67E5\u8BE2\u6210\u529F"));

            reasonMap.put(Integer.valueOf(102), new ReasonEntry("\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u5546\u54C1\u8D2D\u4E70\u6210\u529F", "\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u5546\u54C1\u8D2D\u4E70\u6210\u529F"));

            reasonMap.put(Integer.valueOf(103), new ReasonEntry("\u9000\u8BA2\u6210\u529F", "\u9000\u8BA2\u6210\u529F"));

            reasonMap.put(Integer.valueOf(104), new ReasonEntry("\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u8BE5\u5546\u54C1\u5DF2\u7ECF\u8D2D\u4E70\u3002", "\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u8BE5\u5546\u54C1\u5DF2\u7ECF\u8D2D\u4E70\u3002"));

            // Codes that share a field produce identical text apart from the appended number: 121
            // gives genericMessage followed by 121, and 502 gives genericMessage followed by 502.
            reasonMap.put(Integer.valueOf(121), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(210), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(211), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(212), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(214), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(213), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(215), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(221), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(218), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(219), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(216), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(217), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(220), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(222), new ReasonEntry(certCancelMessage, certCancelMessage));

            // SDK_RUNNING, 120, shares systemMessage with 112 and 113.
            reasonMap.put(Integer.valueOf(120), new ReasonEntry(systemMessage, systemMessage));

            reasonMap.put(Integer.valueOf(110), new ReasonEntry(networkOfflineMessage, networkOfflineMessage));

            reasonMap.put(Integer.valueOf(111), new ReasonEntry(nonChinaMobileMessage, nonChinaMobileMessage));

            reasonMap.put(Integer.valueOf(112), new ReasonEntry(systemMessage, systemMessage));

            reasonMap.put(Integer.valueOf(113), new ReasonEntry(systemMessage, systemMessage));

            reasonMap.put(Integer.valueOf(114), new ReasonEntry(nonGsmMessage, nonGsmMessage));

            reasonMap.put(Integer.valueOf(115), new ReasonEntry(networkTimeoutMessage, networkTimeoutMessage));

            reasonMap.put(Integer.valueOf(116), new ReasonEntry(systemMessage, systemMessage));

            reasonMap.put(Integer.valueOf(300), new ReasonEntry(systemMessage, systemMessage));

            reasonMap.put(Integer.valueOf(117), new ReasonEntry(systemMessage, systemMessage));

            reasonMap.put(Integer.valueOf(118), new ReasonEntry(systemMessage, systemMessage));

            reasonMap.put(Integer.valueOf(119), new ReasonEntry(systemMessage, systemMessage));

            reasonMap.put(Integer.valueOf(200), new ReasonEntry(systemMessage, systemMessage));

            reasonMap.put(Integer.valueOf(501), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(502), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(503), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(504), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(505), new ReasonEntry(genericMessage, genericMessage));

            // Code 0 sits among the query entries. It is the only entry below 100, and
            // getReason(0) returns genericMessage with no number.
            reasonMap.put(Integer.valueOf(0), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(506), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(507), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(508), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(509), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(510), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(511), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(512), new ReasonEntry(genericMessage, genericMessage));

            // Start of the AUTH block, 240 to 274; every code in it gets an entry, several with a
            // dedicated field.
            reasonMap.put(Integer.valueOf(240), new ReasonEntry(securityMessage, securityMessage));

            reasonMap.put(Integer.valueOf(241), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(242), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(243), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(244), new ReasonEntry(securityMessage, securityMessage));

            reasonMap.put(Integer.valueOf(245), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(246), new ReasonEntry(frozenMessage, frozenMessage));

            reasonMap.put(Integer.valueOf(247), new ReasonEntry(paycodeErrorMessage, paycodeErrorMessage));

            reasonMap.put(Integer.valueOf(248), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(249), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(250), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(251), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(252), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(253), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(254), new ReasonEntry(simChangedMessage, simChangedMessage));

            reasonMap.put(Integer.valueOf(255), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(256), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(257), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(258), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(259), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(260), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(261), new ReasonEntry(timeLimitMessage, timeLimitMessage));

            reasonMap.put(Integer.valueOf(262), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(263), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(264), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(265), new ReasonEntry(securityMessage, securityMessage));

            reasonMap.put(Integer.valueOf(266), new ReasonEntry(orderCountMessage, orderCountMessage));

            reasonMap.put(Integer.valueOf(267), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(268), new ReasonEntry(forbidOrderMessage, forbidOrderMessage));

            reasonMap.put(Integer.valueOf(269), new ReasonEntry(notDownloadMessage, notDownloadMessage));

            reasonMap.put(Integer.valueOf(270), new ReasonEntry(dailyLimitMessage, dailyLimitMessage));

            reasonMap.put(Integer.valueOf(271), new ReasonEntry(insufficientFundsMessage, insufficientFundsMessage));

            reasonMap.put(Integer.valueOf(272), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(273), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(274), new ReasonEntry(overLimitMessage, overLimitMessage));

            reasonMap.put(Integer.valueOf(400), new ReasonEntry(genericMessage, genericMessage));

            // BILL_CANCEL_FAIL, 401, is the only code above 104 with an inline literal, so
            // getReason(401) returns that literal followed by 401.
            reasonMap.put(Integer.valueOf(401), new ReasonEntry("\u652F\u4ED8\u7ED3\u679C\uFF0C\u53D6\u6D88\u652F\u4ED8", "\u652F\u4ED8\u7ED3\u679C\uFF0C\u53D6\u6D88\u652F\u4ED8"));

            reasonMap.put(Integer.valueOf(402), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(403), new ReasonEntry(checkCodeMessage, checkCodeMessage));

            reasonMap.put(Integer.valueOf(404), new ReasonEntry(passwordErrorMessage, passwordErrorMessage));

            reasonMap.put(Integer.valueOf(405), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(406), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(408), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(409), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(410), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(411), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(412), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(413), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(414), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(415), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(416), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(417), new ReasonEntry(orderCountMessage, orderCountMessage));

            reasonMap.put(Integer.valueOf(418), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(419), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(420), new ReasonEntry(smsCodeMessage, smsCodeMessage));

            reasonMap.put(Integer.valueOf(421), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(230), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(231), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(232), new ReasonEntry(genericMessage, genericMessage));

            reasonMap.put(Integer.valueOf(233), new ReasonEntry(genericMessage, genericMessage));
        }

        ReasonEntry entry;
        // A null from get means the code has no entry. Stored values are never null, since each
        // put stores a new ReasonEntry, so the second get returns that same object.
        if (reasonMap.get(Integer.valueOf(code)) != null) {
            entry = (ReasonEntry)reasonMap.get(Integer.valueOf(code));
            // codes above AUTH_OK get the numeric code appended to the message
            if (code > 104) {
                // Concatenation writes the int in decimal; for example, 271 gives
                // insufficientFundsMessage followed by 271.
                return entry.message + code;
            }

            // Reached only for the table's codes up to 104, which are 0 and 100 to 104; negative
            // codes have no entry and fall back.
            return entry.message;
        }

        // Fallback for codes with no entry, such as 407, 422, 460 to 469, 500 and 513. The code is
        // not appended, so callers cannot recover it from the text.
        return "\u672A\u5B9A\u4E49\u9519\u8BEF";
    }

    /**
     * Returns whatever setStatusCode last stored, or 0 before any call.
     */
    public static int getStatusCode() { return statusCode; }

    /**
     * Stores any int without checks; the field is static, so the value is shared by all callers.
     */
    public static void setStatusCode(int statusCode) {
        PurchaseCode.statusCode = statusCode;
    }
}
