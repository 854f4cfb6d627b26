package mm.purchasesdk.auth2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

import payment.purchasesdk.PurchaseCode;
import mm.purchasesdk.protocol.XmlRequest;
import mm.purchasesdk.protocol.XmlResponse;
import mm.purchasesdk.util.AppContext;
import mm.purchasesdk.util.Logger;
import mm.purchasesdk.config.SdkConfig;
import mm.purchasesdk.security.ResponseVerifier;

/**
 * authorization database
 */
public class AuthDatabase implements AuthChannel {
	/**
	 * Both fields are replaced on every open() call and are only usable until helper.close() is
	 * called at the end of that same method.
	 */
	protected DatabaseHelper helper;
	protected SQLiteDatabase database;
	private static final String TAG = AuthDatabase.class.getSimpleName();

	private void open() {
		helper = new DatabaseHelper(AppContext.getContext());
		database = helper.getWritableDatabase();
	}


	/**
	 * Returns the named column from the first unexpired auth row for the current app id, pay code
	 * and IMSI, or null when no row matches. The current time in milliseconds is the lower bound
	 * for notAfter.
	 */
	private String queryAuthColumn(String columnName) {
		open();
		String notAfter = String.valueOf(Calendar.getInstance()
				.getTimeInMillis());
		Cursor c = database
				.query("auth",
						new String[] { columnName },
						"appid=? and paycode=? and imsi=? and notAfter>?",
						new String[] { AppContext.getAppId(),
								AppContext.getPayCode(), AppContext.getImsi(),
								notAfter }, null, null, null);

		c.moveToFirst();
		String columnContent = null;
		// On an empty result the cursor and helper are released before returning null, because
		// reading a column from an empty cursor would fail.
		if (c.getCount() == 0) {
			c.close();
			helper.close();
			return columnContent;
		}
		columnContent = c.getString(c.getColumnIndex(columnName));
		c.close();
		helper.close();
		
		return columnContent;
	}

	@Override
	public final String getOrderId(XmlResponse objResponseTo) {
		// The two columns come from two separate queries, and each query opens and closes the
		// database on its own.
		String content = queryAuthColumn("content");
		String orderId = queryAuthColumn("orderId");
		Logger.info(TAG, "content =" + content + " orderID=" + orderId);
		if (content == null)
			return null;
		int statusCode = ResponseVerifier.checkContent(content,
				SdkConfig.getInstance().settings.appKey, orderId);
		// Only verifier code 104 yields the cached order id. Any other code returns null, and
		// unlike checkAuth no status code is recorded here.
		if (statusCode == 104) {
			return orderId;
		} else {
			return null;
		}
	}

	/**
	 * Removes every row for the triple, whether or not it has expired.
	 */
	public final void deleteAuth(String appId, String paycode, String imsi) {
		open();
		database.delete("auth",
				"appID = ? and paycode = ? and imsi = ?",
				new String[] { appId, paycode, imsi, });
		helper.close();
	}

	public final void saveAuth(String appId, String paycode, String content,
			long notBefore, long notAfter, String orderId, String imsi) {
		ContentValues values = new ContentValues();
		values.put("imsi", imsi);
		values.put("appid", appId);
		values.put("paycode", paycode);
		values.put("notBefore", notBefore);
		values.put("notAfter", notAfter);
		values.put("orderId", orderId);
		values.put("content", content);

		// remove older data and insert new data
		open();
		// Deleting before inserting keeps a single row per appId, paycode and imsi triple, as long
		// as every write goes through this method.
		database.delete("auth",
				"appID = ? and paycode = ? and imsi = ?", new String[] {
						appId, paycode, imsi });
		database.insert("auth", null, values);

		helper.close();
	}

	@Override
	public final boolean checkAuth(XmlRequest request, XmlResponse objResponseTo) {

		boolean retVal = false;
		String content = queryAuthColumn("content");
		String orderId = queryAuthColumn("orderId");
		if (content == null)
			return retVal;
		
		int statusCode = ResponseVerifier.checkContent(content,
				SdkConfig.getInstance().settings.appKey, orderId);
		// The verifier's code becomes the purchase status even when it rejects the content. On 104
		// the cached order id is copied into the response.
		PurchaseCode.setStatusCode(statusCode);
		if (statusCode == 104) {
			objResponseTo.setOrderId(orderId);
			retVal = true;
		}
		return retVal;
	}

	@Override
	public final String getAuthResult(XmlRequest request, XmlResponse objResponseTo) {

		// No raw server response is stored, so this always returns null.
		return null;
	}

	public final void saveCopyright(String appId, String content, String imsi) {
		ContentValues values = new ContentValues();
		values.put("imsi", imsi);
		values.put("appid", appId);
		values.put("content", content);

		// remove older data and insert new data
		open();
		// Uses the same replace pattern as saveAuth, keyed only by appId and imsi.
		database.delete("copyright", "appID = ? and imsi = ?",
				new String[] { appId, imsi });
		database.insert("copyright", null, values);

		helper.close();
	}

	@Override
	public final String getCopyright() {
		open();
		Cursor c = database
				.query("copyright", new String[] { "content" },
						"appid=? and imsi=?",
						new String[] { AppContext.getAppId(),
								AppContext.getImsi() }, null, null, null);

		c.moveToFirst();
		String content = null;
		if (c.getCount() == 0) {
			c.close();
			helper.close();
			return content;
		}
		content = c.getString(c.getColumnIndex("content"));
		c.close();
		helper.close();
		return content;
	}

}
