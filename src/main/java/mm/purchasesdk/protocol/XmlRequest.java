/*
 * Base for request messages: subclasses override toXml, and the SignView stored here is read by
 * subclasses when they serialize.
 */
package mm.purchasesdk.protocol;

import com.ccit.mmwlan.vo.SignView;

public class XmlRequest {
	private SignView signView = null;
	
	/**
	 * 转换成XML数据
	 * @return 当前数据对象转化的成的XML
	 */
	public String toXml(){
		return null;
	}
	
	public final void setSignView(SignView signView){
		this.signView = signView;
	}
	
	public final SignView getSignView(){
		return this.signView;
	}
}
