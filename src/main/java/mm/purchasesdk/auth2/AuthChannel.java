package mm.purchasesdk.auth2;

import mm.purchasesdk.protocol.XmlRequest;
import mm.purchasesdk.protocol.XmlResponse;

/**
 * 认证通道接口
 */
public interface AuthChannel {
	/**
	 * 检查认证
	 * @param request 认证请求
	 * @param objResponseTo 认证响应
	 * @return 若有效返回true，否则返回false
	 */
	boolean checkAuth(XmlRequest request, XmlResponse objResponseTo);

	/**
	 *  检查认证
	 *  
	 * @return 返回Response原文
	 */
	String getAuthResult(XmlRequest request, XmlResponse objResponseTo);
	
	/**
	 * 得到OrderId
	 */
	String getOrderId(XmlResponse objResponseTo);
	
	/**
	 * 获取免责声明内容
	 */
	String getCopyright();
}
