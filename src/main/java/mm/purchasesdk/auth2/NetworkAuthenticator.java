package mm.purchasesdk.auth2;

import android.content.Context;

import com.ccit.mmwlan.MMClientSDK_ForPad;
import com.ccit.mmwlan.phone.MMClientSDK_ForPhone;
import com.ccit.mmwlan.vo.SignView;

import java.io.UnsupportedEncodingException;

import payment.purchasesdk.PurchaseCode;
import payment.purchasesdk.PurchaseException;
import mm.purchasesdk.protocol.CopyrightDeclarationRequest;
import mm.purchasesdk.protocol.CopyrightDeclarationResponse;
import mm.purchasesdk.protocol.OrderResponse;
import mm.purchasesdk.protocol.ReturnCodeResponse;
import mm.purchasesdk.protocol.SmsRequest;
import mm.purchasesdk.protocol.TrustedQueryRequest;
import mm.purchasesdk.protocol.XmlRequest;
import mm.purchasesdk.protocol.XmlResponse;
import mm.purchasesdk.util.AppContext;
import mm.purchasesdk.util.DeviceUtil;
import mm.purchasesdk.util.LevelLogger;
import mm.purchasesdk.util.Logger;
import mm.purchasesdk.util.StringUtil;
import mm.purchasesdk.config.SdkConfig;
import mm.purchasesdk.security.ResponseVerifier;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class NetworkAuthenticator implements AuthChannel {

	private static final String TAG = NetworkAuthenticator.class
			.getSimpleName();

	/**
	 * 发送认证请求并获取认证响应
	 * @param request
	 * @param url
	 * @param objResponseTo
	 * @return 
	 */
	private static String requestAuthResponse(XmlRequest request, String url, XmlResponse objResponseTo) {
		// create http operator
		HttpClient client = DeviceUtil.createHttpClient(AppContext.getContext());
		// Without an HTTP client no attempt is made: status 110 is set and thrown at once.
		if (client == null) {
			PurchaseCode.setStatusCode(110);
			throw new PurchaseException(110);
		}
		// One HttpPost is reused for all attempts. Each attempt replaces its entity with a freshly
		// signed body.
		HttpPost postReq = new HttpPost(url);
		Logger.info(TAG, "url=" + url);
		/* 发送3次认证请求 */
		for (int i = 0; i < 3; i++) {
			/* 重新构造签名 */
			if (AppContext.isPhone()) {
				try {
					// A new signature is made on every attempt, so a retry never resends an
					// earlier one. A non-zero result destroys the phone security certificate, sets
					// 118 and returns null without retrying.
					SignView sv = MMClientSDK_ForPhone.SIDSign(
							AppContext.getAppId(), null);
					if (sv.getResult() != 0) {
						MMClientSDK_ForPhone.DestorySecCert(null);
						Logger.error(TAG,
								"mobile failed to make sidSignature.code="
										+ sv.getResult());
						PurchaseCode
								.setStatusCode(118);
						return null;
					}
					request.setSignView(sv);
				} catch (Exception e) {
					// Any exception during phone signing also ends with status 118 and null.
					Logger.error(TAG,
							"mobile failed to make sidSignature.code="
									+ 118);
					PurchaseCode.setStatusCode(118);
					return null;
				}
			} else { 
				// On the pad path the result check is the same as on the phone path, but a failure
				// while destroying the certificate is only printed, so 118 is still reported.
				SignView sv = MMClientSDK_ForPad.sidSign_PAD(
						AppContext.getAppId(), null, null, null);
				if (sv.getResult() != 0) {
					try {
						MMClientSDK_ForPad.DestorySecCert(null);
					} catch (Exception e) {
						e.printStackTrace();
					}

					Logger.error(TAG, "pad failed to make sidSignature.code="+ sv.getResult());
					PurchaseCode.setStatusCode(118);
					return null;
				}
				request.setSignView(sv);
			}
			
			String content;
			try {
				content = request.toXml();
				// A null body or a serialization exception returns null without setting any status
				// code.
				if (content == null) {
					Logger.error(TAG, "failed to make query request.code=");
					return null;
				}
				Logger.info(TAG, "request : code = " + content);
			} catch (Exception e) {
				Logger.error(TAG, "failed to make query request.exception.code=", e);
				return null;
			}
			
			StringEntity entity;
			try {
				// On encoding failure this returns null and leaves the status code untouched.
				entity = new StringEntity(content);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
			Logger.info(TAG, "request : code = " + content);
			postReq.setEntity(entity);
			
			try {
				long ts = System.currentTimeMillis();
				// A non-200 reply falls through to the next attempt, and an exception is logged
				// and retried the same way.
				HttpResponse resp = client.execute(postReq);
				Logger.info(TAG, "Req/Resp Time: " + (System.currentTimeMillis() - ts));
				// check response status
				if (resp.getStatusLine().getStatusCode() == 200) {
					
					String strResponse = EntityUtils.toString(resp.getEntity(),
							"utf-8");
					Logger.info(TAG, strResponse);
					
					// If the reply parses, the raw body is returned so callers can check its
					// signature and content. If it does not parse, status 119 is set and null is
					// returned without a retry.
					if (objResponseTo.parse(strResponse)) {
						
						return strResponse;
					} else {
						PurchaseCode.setStatusCode(119);
						return null;
					}
				}
			} catch (Exception e) {
				Logger.error(TAG, "network failed", e);
			}
		}
		// network failed
		Logger.error(TAG, "http response network timeout");
		// This is reached only after three attempts with no 200 reply. Code 115 is thrown here
		// without setting the status, unlike in verifyAuthOnline.
		throw new PurchaseException(115);
	}

	/**
	 * 在线认证
	 * 
	 * @param request
	 *            上行请求内容
	 * @param url
	 *            请求URL
	 * @return 成功返回true
	 */
	private static boolean verifyAuthOnline(String request, String url, XmlResponse objResponseTo) {
		// create http operator
		HttpClient client = DeviceUtil.createHttpClient(AppContext.getContext());
		// A missing client is reported as 115 here, not 110 as in requestAuthResponse.
		if (client == null) {
			PurchaseCode.setStatusCode(115);
			throw new PurchaseException(115);
		}
		HttpPost postReq = new HttpPost(url);
		
		StringEntity entity;
		try {
			// The body is built once before the loop. An encoding failure is reported as 300 and
			// thrown.
			entity = new StringEntity(request);
		} catch (UnsupportedEncodingException e) {
			PurchaseCode.setStatusCode(300);
			e.printStackTrace();
			throw new PurchaseException(300);
		}
		postReq.setEntity(entity);
		Logger.info(TAG, request);
		/* 发送3次认证请求 */
		for (int i = 0; i < 3; i++) {
			
			// Any exception ends the loop at once with 115, so only non-200 replies lead to
			// another attempt.
			try {
				long ts = System.currentTimeMillis();
				HttpResponse resp = client.execute(postReq);
				Logger.info(TAG, "Req/Resp Time: " + (System.currentTimeMillis() - ts));
				// check response status
				if (resp.getStatusLine().getStatusCode() == 200) {
					
					String strResponse = EntityUtils.toString(resp.getEntity(),
							"utf-8");
					Logger.info(TAG, strResponse);
					if (objResponseTo.parse(strResponse)) {
						// On success the parsed fields are left in objResponseTo for the caller to
						// read, and the status is reset to 0.
						PurchaseCode.setStatusCode(0);
						return true;
					} else {
						PurchaseCode.setStatusCode(232);
						throw new PurchaseException(232);
					}
				}
			} catch (Exception e) {
				PurchaseCode.setStatusCode(115);
				throw new PurchaseException(115);
			}
		}
		// network failed
		PurchaseCode.setStatusCode(115);
		Logger.error(TAG, "http response network timeout");
		throw new PurchaseException(115);
	}

	/**
	 * 发送短信
	 * @param request
	 * 			    上行请求内容
	 * @param objResponseTo
	 * 			    解析对象
	 */
	private static String sendSmsRequest(XmlRequest request, XmlResponse objResponseTo) {

		// Failures are reported by writing a user-facing message into objResponseTo's return code
		// and returning null. This method never throws a PurchaseException.
		String strResponse = null;
		
		Context context = AppContext.getContext();
		HttpClient client = DeviceUtil.createHttpClient(context);
		if (client == null) {
			objResponseTo.setReturnCode("短信验证码获取失败,请检查网络连接是否正常");
			return null;
		}
		String logStr;
		String url = AppContext.getServerUrl(context);
		HttpPost postReq = new HttpPost(url);
		try {
			// The body is the SmsRequest's toString() rather than toXml(). A request of another
			// type fails the cast, is caught and gets the request-error message.
			logStr = ((SmsRequest) request).toString();
			LevelLogger.log(0, TAG, "Query request : code = "
					+ logStr);
		} catch (Exception e) {
			LevelLogger.log(2, TAG,
					"failed to make query request", e);
			objResponseTo.setReturnCode("短信验证码获取失败,短信请求错误");
			return null;
		}

		StringEntity entity;
		try {
			entity = new StringEntity(logStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			objResponseTo.setReturnCode("短信验证码获取失败，系统出现错误");
			return null;
		}
		LevelLogger.log(0, TAG, logStr);
		postReq.setEntity(entity);
		
		boolean isSuccess = false;
		// The loop stops at the first 200 reply. An exception stores the network message and moves
		// on to the next attempt, and a non-200 reply retries without a message.
		for (int i = 0; i < 3; i++) {
			try {
				long ts = System.currentTimeMillis();
				HttpResponse resp = client.execute(postReq);
				LevelLogger.log(0, TAG, "SMSRequest Req/Resp Time: "
						+ (System.currentTimeMillis() - ts));
				// check response status
				if (resp.getStatusLine().getStatusCode() == 200) {
					strResponse = EntityUtils.toString(resp.getEntity(), "utf-8");
					LevelLogger.log(0, TAG, "response:" + strResponse);
					isSuccess = true;
					break;
				}
			} catch (Exception e) {
				objResponseTo.setReturnCode("短信验证码获取失败,请检查网络连接是否正常");
				LevelLogger.log(2, TAG, "sms network failed.code="+ objResponseTo.getReturnCode(), e);
			}
		}
		if (!isSuccess) {
			// network failed

			objResponseTo.setReturnCode("短信验证码获取失败,请检查网络连接是否正常");
			LevelLogger.log(1, TAG,"SMS http response status code is " + objResponseTo.getReturnCode());
			return null;
		} else {
			// Both three failed attempts and a null body end with the same network-failure message
			// and a null return.
			if (strResponse == null) {
				LevelLogger.log(1, TAG,
						"cannot read authorization response");
				objResponseTo.setReturnCode("短信验证码获取失败,请检查网络连接是否正常");
				return null;
			}
		}
		return strResponse;
	}

	@Override
	public final String getOrderId(XmlResponse objResponseTo) {
		
		// build qurey request
		TrustedQueryRequest request = new TrustedQueryRequest();

		// The cast requires callers to pass an OrderResponse, or a ClassCastException is thrown.
		OrderResponse objResponse = (OrderResponse) objResponseTo;
		
		// get authorization file from server
		String strResponse = requestAuthResponse(request, AppContext.getServerUrl(AppContext.getContext()), objResponse);
		int statusCode = 101;
		String orderId = null;
		
		// process authorization response
		if (strResponse != null) {
			
			Logger.info(TAG,"queryOrderId retcode=" + objResponse.getReturnCode());
			// Integer.valueOf throws NumberFormatException if the parsed return code is not
			// numeric.
			int retCode = Integer.valueOf(objResponse.getReturnCode());
			
			// The signature is checked only for codes 0 and 100. On failure, status 121 is set and
			// null is returned before AppContext is updated.
			if ((retCode == 0 || retCode == 100) && !StringUtil.isValidSignature(strResponse)) {
				PurchaseCode.setStatusCode(121);
				return null;
			}
			
			// Maps server return codes to purchase statuses. For example, 12 becomes 504 and 100
			// becomes 261, while any code that is not listed becomes 0.
			switch (retCode) {
			case 0: {
				String content = ResponseVerifier.decodeContent(strResponse);
				if (content == null || content.length() == 0) {
					PurchaseCode.setStatusCode(241);
					Logger.error(TAG, "auth file is null,code=" + 241);
					statusCode = 241;
					break;
				}
				int checkCode = ResponseVerifier.checkContent(content,
						SdkConfig.getInstance().settings.appKey,
						objResponse.getOrderId());
				PurchaseCode.setStatusCode(checkCode);
				if (checkCode != 104) {
					statusCode = checkCode;
				}
				break;
			}
			case 1:
				statusCode = 500;
				break;
			case 2:
				statusCode = 501;
				break;
			case 5:
				statusCode = 502;
				break;
			case 11:
				statusCode = 503;
				break;
			case 12:
				statusCode = 504;
				break;
			case 13:
				statusCode = 505;
				break;
			case 14:
				// Code 14 also destroys the device's security certificate, and any error while
				// doing so is only printed.
				try {
					if (AppContext.isPhone()) {
						MMClientSDK_ForPhone.DestorySecCert(null);
					} else {
						MMClientSDK_ForPad.DestorySecCert(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				statusCode = 506;
				break;
			case 15:
				statusCode = 507;
				break;
			case 16:
				statusCode = 508;
				break;
			case 17:
				statusCode = 509;
				break;
			case 18:
				statusCode = 511;
				break;
			case 19:
				statusCode = 512;
				break;
			case 100:
				statusCode = 261;
				break;
			default:
				statusCode = 0;
				break;
			}
			PurchaseCode.setStatusCode(statusCode);

			// Every code that reaches this point, error codes included, updates AppContext with
			// the order id, valid date and trade id. The order id is returned whatever statusCode
			// ends up being.
			AppContext.setOrderId(objResponse.getOrderId());
			AppContext.setLeftDay(objResponse.getValidDate());
			AppContext.setTradeId(objResponse.getTradeId());
			orderId = objResponse.getOrderId();
		} else {
			// When no response was obtained, null is returned and the status left by
			// requestAuthResponse stays in place.
			Logger.error(TAG, "get getOrderId failed: " + objResponse.getReturnCode());
		}
		return orderId;
	}
	
	@Override
	public final boolean checkAuth(XmlRequest request, XmlResponse objResponseTo) {
		
		boolean isSuccess = true;
		
		// get authorization file from server
		String authUrl = AppContext.getAuthUrl(AppContext.getContext());
		// PurchaseException 110 or 115 from requestAuthResponse passes straight through to the
		// caller.
		String strResponse = requestAuthResponse(request, authUrl, objResponseTo);
		
		// process authorization response
		if (strResponse == null || strResponse.length() <= 0) {
			return false;
		}
		
		int retCode = Integer.valueOf(objResponseTo.getReturnCode());
		
		// A signature is required for codes 0, 2, 6 and 100, which is a wider set than getOrderId
		// checks.
		if ((retCode == 0 || retCode == 2 || retCode == 6 || retCode == 100)
				&& !StringUtil.isValidSignature(strResponse)) {
			PurchaseCode.setStatusCode(121);
			return false;
		}
		
		Logger.info(TAG, "checkAuth return code =" + retCode);
		// Success needs both non-empty decoded content and verifier result 104. Otherwise the
		// verifier's code, or 241 for empty content, is recorded.
		if (retCode == 0) {
			// success
			int statusCode;
			String content = ResponseVerifier.decodeContent(strResponse);
			if (content == null || content.length() == 0) {
				statusCode = 241;
				PurchaseCode.setStatusCode(statusCode);
				isSuccess = false;
				Logger.error(TAG, "auth file is null,code=" + statusCode);
			} else {
				statusCode = ResponseVerifier.checkContent(content,
						SdkConfig.getInstance().settings.appKey,
						objResponseTo.getOrderId());
				PurchaseCode.setStatusCode(statusCode);
				if (statusCode != 104) {
					isSuccess = false;
				}
			}
		} else {
			int statusCode;
			// Maps every non-zero return code to a status, for example 37 to 266 and 2008 to 271.
			// Codes that are not listed become 262 and are logged.
			if (retCode == 2) {
				statusCode = 244;
			} else if (retCode == 1) {
				statusCode = 246;
			} else if (retCode == 4) {
				statusCode = 269;
			} else if (retCode == 3) {
				statusCode = 245;
			} else if (retCode == 5) {
				statusCode = 247;
			} else if (retCode == 6) {
				statusCode = 265;
			} else if (retCode == 37) {
				statusCode = 266;
			} else if (retCode == 11) {
				statusCode = 248;
			} else if (retCode == 12) {
				statusCode = 249;
			} else if (retCode == 13) {
				statusCode = 250;
			} else if (retCode == 14) {
				// As in getOrderId, code 14 also destroys the security certificate before status
				// 254 is set.
				try {
					if (AppContext.isPhone()) {
						MMClientSDK_ForPhone.DestorySecCert(null);
					} else {
						MMClientSDK_ForPad.DestorySecCert(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				statusCode = 254;
			} else if (retCode == 15) {
				statusCode = 255;
			} else if (retCode == 16) {
				statusCode = 256;
			} else if (retCode == 17) {
				statusCode = 257;
			} else if (retCode == 18) {
				statusCode = 259;
			} else if (retCode == 19) {
				statusCode = 260;
			} else if (retCode == 100) {
				statusCode = 261;
			} else if (retCode == 101) {
				statusCode = 264;
			} else if (retCode == 99) {
				statusCode = 268;
			} else if (retCode == 39) {
				statusCode = 251;
			} else if (retCode == 40) {
				statusCode = 252;
			} else if (retCode == 41) {
				statusCode = 253;
			} else if (retCode == 201) {
				statusCode = 270;
			} else if (retCode == 202) {
				statusCode = 274;
			} else if (retCode == 401) {
				statusCode = 272;
			} else if (retCode == 2008) {
				statusCode = 271;
			} else {
				statusCode = 262;
				Logger.error(TAG, "unknown error.code=" + retCode);
			}
			// Any non-zero return code makes the result false.
			PurchaseCode.setStatusCode(statusCode);
			isSuccess = false;
		}
		return isSuccess;
	}

	@Override
	public final String getAuthResult(XmlRequest request, XmlResponse objResponseTo) {
		// Returns the raw body with no signature or content check, so callers must verify it
		// themselves. It can throw the same PurchaseException codes as requestAuthResponse.
		return requestAuthResponse(request, AppContext.getAuthUrl(AppContext.getContext()), objResponseTo);
	}

	public final String getSmsMessage(XmlRequest request, XmlResponse objResponseTo) {
		
		// Returns a user-facing message for the SMS request, or null with the failure reason
		// stored in objResponseTo's return code.
		String strResponse = sendSmsRequest(request, objResponseTo);
		if (strResponse != null) {
			
			XmlResponse smsResp;
			try {
				smsResp = ReturnCodeResponse.parseFrom(strResponse.getBytes(),"utf-8");
				LevelLogger.log(0, TAG, "SMS response: code = "+ strResponse);
			} catch (Exception e) {
				LevelLogger.log(2, TAG, "parse failed", e);
				objResponseTo.setReturnCode("短信验证码获取失败,响应解析错误");
				return null;
			}

			// Codes 0, 1, 11, 12 and 13 are replaced with fixed messages. Any other code is
			// returned as it stands, so a reply code of 5 returns "5".
			String smsMessage = smsResp.getReturnCode();
			if ("0".equals(smsMessage))  {
				smsMessage = "短信正在下发,请稍后。。。";
			} else if ("1".equals(smsMessage))  {
				smsMessage = "请确认设备是否为pad，或者您是否已经启用了密码";
			} else if ("11".equals(smsMessage)) {
				smsMessage = "本次申请无效，请重新申请";
			} else if ("12".equals(smsMessage)) {
				smsMessage = "后台服务繁忙，请稍后再试";
			} else if ("13".equals(smsMessage)) {
				smsMessage = "未知错误，请稍后重新申请";
			} 
			return smsMessage;

		}
		return null;
	}

	@Override
	public final String getCopyright() {
		// xml request
		CopyrightDeclarationRequest request = new CopyrightDeclarationRequest();
		CopyrightDeclarationResponse objResponseTo = new CopyrightDeclarationResponse();
		// verifyAuthOnline throws on network or parse failure, so null is returned only when the
		// server reports a result other than 1.
		verifyAuthOnline(request.toXml(), AppContext.getCopyrightUrl(), objResponseTo);
		// Integer.valueOf throws NumberFormatException if result is missing or not numeric.
		Integer retCode = Integer.valueOf(objResponseTo.result);
		if (retCode.intValue() == 1) {
			return objResponseTo.copyrightDeclaration;
		} else {
			Logger.error(TAG, "get copyright failed: " + objResponseTo.errorMessage);
		}
		return null;
	}
}
