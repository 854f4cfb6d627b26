/*
 * Keeps local copies of three configuration files (charges, escrow, blacklist) that are fetched
 * from the billing host. updateLocalCache builds one URL per file from the cid and passes each URL
 * to updateFile. updateFile runs a DownloadTask either inline or through DeviceUtils.executeTask.
 * On HTTP 200 the task overwrites the app-private file and stores the current time in settings
 * under the filename plus a fixed suffix; on 304 the existing copy is kept. openFile reads the
 * private copy, or the bundled asset of the same name if there is none. A per-day counter in
 * settings limits how often a non-forced refresh may run.
 */
package me.gall.totalpay.android;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

/**
 * 
 * 下载资料配置(曾计费点，黑名单等)
 */
public final class DataFileManager {
	private static DataFileManager dataFileManager;
	private Context context;

	static final String TP_LAST_UPDATE_TIMESTAMP = "TP_LAST_UPDATE_TIMESTAMP";
	static final String CHARGES_CONF_FILE = "totalpay.conf";
	static final String ESCROW_CONF_FILE = "escrow.conf";
	static final String SMS_BLACKLIST_FILE = "blacklist.conf";

	private DataFileManager(Context context) {
		this.context = context;
	}

	public static DataFileManager getInstance(Context context) {
		if (dataFileManager == null) {
			dataFileManager = new DataFileManager(context);
		}
		// The context is replaced on every call, so the shared instance always uses the most
		// recent caller's context.
		dataFileManager.context = context;
		return dataFileManager;
	}

	/**
	 * Joins the year and day-of-year with a hyphen, so the key changes daily and the refresh
	 * counter effectively restarts at 0 each day.
	 */
	private String getTodayTimestamp() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int dayOfYear = c.get(Calendar.DAY_OF_YEAR);
		return year + "-" + dayOfYear;
	}

	/**
	 * 获取上次需要下载文件的更新时间
	 */
	public final long getFileUpdateTimestamp(String filename) {
		// The key is, for example, "totalpay.conf_TP_LAST_UPDATE_TIMESTAMP"; the default 0 means
		// the file was never downloaded, and that 0 is sent as since=0.
		return DeviceUtils.getSetting(context).getLong(
				filename + "_" + TP_LAST_UPDATE_TIMESTAMP, 0);
	}

	/**
	 * 读取 totalpay.conf escrow.conf blacklist.conf
	 * 
	 * @return 指定文件的流
	 */
	public final InputStream openFile(String filename) {
		InputStream is = null;
		// A downloaded private file takes precedence over the asset. The method returns null if
		// neither exists, and the caller must close the returned stream.
		try {
			is = context.openFileInput(filename);
		} catch (Exception e) {
			// Try to get the default one
			DeviceUtils.getLogName();
			String msg = "Updated " + filename + " not found. Try default one."
					+ e;
			try {
				is = context.getAssets().open(filename);
			} catch (IOException e1) {
				Log.w(DeviceUtils.getLogName(),
						"Offline " + filename + " not found in assets. " + e1);
			}
		}
		return is;
	}

	/**
	 * 存放上次更新的时间戳
	 */
	public final void setFileUpdateTimestamp(String filename, long timestamp) {
		DeviceUtils.getSetting(context)
				.edit()
				.putLong(filename + "_" + TP_LAST_UPDATE_TIMESTAMP, timestamp)
				.commit();
	}

	/**
	 * charges escrow blacklist之一文件下载配置配置文件或者<br/>
	 * getFileUpdateTimestamp 上次更新时间
	 * 
	 * @param url
	 *            文件需要下载地址
	 * @param filename
	 *            不带路径
	 * @param isUpdate
	 *            true 在当前线程同步下载，否则交给后台任务执行
	 */
	public final void updateFile(String url, String filename, boolean isUpdate) {
		DownloadTask task = new DownloadTask(context, url, filename);
		// With true, the download blocks the calling thread for the whole network request.
		if (isUpdate) {
			task.run();
		} else {
			DeviceUtils.executeTask(task);
		}
	}

	/**
	 * 需要手动/自动（启动）刷新 本地缓存线程
	 * 
	 * @param cid
	 *            渠道编码
	 * @param isForce
	 *            是否强制更新，无防抖动机制
	 */
	public final void updateLocalCache(String cid, boolean isForce) {
		// A null or empty cid does nothing and leaves the counter untouched.
		if (cid != null && cid.length() > 0) {
			int maxRefreshCount = DeviceUtils.getSetting(context).getInt(
					getTodayTimestamp(), 0);
			// Stored counts 0, 1 and 2 allow a refresh; at 3 the refresh is skipped unless isForce
			// is set. Forced runs still increment the counter.
			if (maxRefreshCount > 2 && !isForce) {
				DeviceUtils.getLogName();
				String msg = getTodayTimestamp() + " already update "
						+ maxRefreshCount + " times.";
			} else {
				updateChargesPayments(cid);
				updateEscrowPayments(cid);
				updateBlacklist(cid);
				// The counter is incremented as soon as the downloads are scheduled, so it counts
				// attempts, whether or not they succeed.
				DeviceUtils.getSetting(context).edit()
						.putInt(getTodayTimestamp(), ++maxRefreshCount)
						.commit();
			}
		}
	}

	/**
	 * 下载计费点线程
	 * 
	 * @param cid
	 *            渠道号，uid系统自动生成
	 */
	private void updateChargesPayments(String cid) {
		StringBuilder sb = new StringBuilder();
		sb.append(BillingManager.getBillingHost(context));
		// params:
		// cid: channel id
		// uid: device unique id
		// since: last update timestamp
		sb.append("payments/").append(cid).append("/@all?uid=")
				.append(DeviceUtils.getDeviceUniqueID(context))
				.append("&since=")
				.append(getFileUpdateTimestamp(CHARGES_CONF_FILE));

		updateFile(sb.toString(), CHARGES_CONF_FILE, false);
	}

	/**
	 * 下载第三方支付渠道和设定
	 * 
	 * @param cid
	 *            渠道号
	 */
	private void updateEscrowPayments(String cid) {
		StringBuilder sb = new StringBuilder();
		sb.append(BillingManager.getBillingHost(context));
		// No since value is sent for escrow, only the carrier, so this request does not carry the
		// last update time.
		sb.append("escrow/").append(cid).append("?carrier=")
				.append(DeviceUtils.getCurrentCarrier());

		updateFile(sb.toString(), ESCROW_CONF_FILE, false);
	}

	/**
	 * 下载黑名单
	 * 
	 * @param cid
	 *            渠道号
	 */
	private void updateBlacklist(String cid) {
		StringBuilder sb = new StringBuilder();
		sb.append(BillingManager.getBillingHost(context));
		// Unlike the charges URL, the cid goes in the query string here, not in the path.
		sb.append("blacklist?since=")
				.append(getFileUpdateTimestamp(SMS_BLACKLIST_FILE))
				.append("&cid=").append(cid);

		updateFile(sb.toString(), SMS_BLACKLIST_FILE, false);
	}

	/**
	 * Although this extends Thread, updateFile either calls run() directly or hands the task to
	 * DeviceUtils.executeTask; it never calls start() itself.
	 */
	private final class DownloadTask extends Thread {
		public DownloadTask(Context context, String url, String filename) {
			this.context = context;
			this.url = url;
			this.filename = filename;
		}

		// OpenFileOutput 不带路径否则异常
		private String filename;
		private String url;
		private Context context;

		@Override
		public final void run() {
			HttpURLConnection con = null;
			try {
				URL url2 = new URL(url);
				DeviceUtils.getLogName();
				String fileMsg = "FILE:" + url2.toString();
				con = (HttpURLConnection) url2.openConnection();
				con.setDoInput(true);
				// Gives up connecting after 10 seconds.
				con.setConnectTimeout(10000);
				con.setRequestMethod("GET");
				con.connect();
				int responseCode = con.getResponseCode();
				DeviceUtils.getLogName();
				String respMsg = "ResponseCode:" + responseCode;
				// On 304 the stored file and its timestamp are both left unchanged.
				if (responseCode == 304) {
					// Not modified
					DeviceUtils.getLogName();
				} else if (responseCode == 200) {
					DeviceUtils.getLogName();
					// Mode 0 is Context.MODE_PRIVATE and replaces any existing file; the filename
					// must not contain a path separator.
					OutputStream os = context.openFileOutput(filename, 0);
					DeviceUtils.copy(con.getInputStream(), os);
					os.close();
					long timestamp = System.currentTimeMillis();
					// The timestamp is stored only after the copy completes; it becomes the since
					// value of the next request.
					setFileUpdateTimestamp(filename, timestamp);
					DeviceUtils.getLogName();
					String msg1 = "Update complete at " + timestamp;
				} else {
					// Not OK
					throw new Exception("responseCode:" + responseCode);
				}
			} catch (Exception t) {
				DeviceUtils.getLogName();
				String msg2 = "Network problem:" + t + ". Will try it next time.";
			} finally {
				if (con != null)
					con.disconnect();
			}
		}
	}
}
