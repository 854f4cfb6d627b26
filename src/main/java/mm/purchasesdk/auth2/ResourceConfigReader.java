package mm.purchasesdk.auth2;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import mm.purchasesdk.protocol.XmlRequest;
import mm.purchasesdk.protocol.XmlResponse;
import mm.purchasesdk.util.AppContext;
import mm.purchasesdk.util.Logger;

/**
 * 本地资源文件读取器<br>
 * 1. 读取mmiap.xml<br>
 * 2. 读取免责声明（免责声明可以放在资源文件中，也可以放在数据库文件中）
 */
public class ResourceConfigReader implements AuthChannel {
	private static final String TAG = ResourceConfigReader.class.getSimpleName();

	public static String getVersion(Context context) {
		// Returns null when the VERSION resource is missing or cannot be read.
		String version = readResourceFile("VERSION", context);
		return version;
	}

	/**
	 * 读取本地资源文件
	 * 
	 * @param filename
	 *            文件名
	 * @return 文件内容字符串
	 */
	private static String readResourceFile(String filename, Context context) {
		String content = null;
		// The resource name is resolved by the class loader of the context's class, not by
		// Android's asset or resource APIs.
		InputStream in = context.getClass().getClassLoader()
				.getResourceAsStream(filename);
		if (in == null) {
			Logger.error(TAG, "failed to find resource file(" + filename + "}");
			return content;
		}
		StringBuilder sb = new StringBuilder();
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		try {
			// Lines are appended without separators, so the line breaks of the file are lost, and
			// reading continues only while the reader reports it is ready.
			while (br.ready()) {
				sb.append(br.readLine());
			}
			br.close();
		} catch (IOException e) {
			// An IOException returns null and discards anything read so far.
			Logger.error(TAG, "failed to read resource file(" + filename + ")");
			return content;
		}
		Logger.info(TAG, "file content->" + sb.toString());
		content = sb.toString();
		return content;
	}

	/**
	 * 读取mmiap.xml配置信息
	 */
	public static String readMmiapXml() {
		// Returns null when mmiap.xml cannot be found or read.
		String xml = readResourceFile("mmiap.xml", AppContext.getContext());
		return xml;
	}

	@Override
	public final boolean checkAuth(XmlRequest request, XmlResponse objResponseTo) {
		return false;
	}

	@Override
	public final String getAuthResult(XmlRequest request, XmlResponse objResponseTo) {
		return null;
	}

	@Override
	public final String getCopyright() {
		String copyright = null;
		String filename = "CopyrightDeclaration.xml";
		// Returns null when the declaration resource is missing, and nothing here falls back to
		// the database or the network.
		copyright = readResourceFile(filename, AppContext.getContext());
		return copyright;
	}

	@Override
	public final String getOrderId(XmlResponse objResponseTo) {

		return null;
	}
}
