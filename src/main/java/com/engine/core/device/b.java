package com.engine.core.device;

/**
 * A component that can be given a name and that receives a destroy event.
 */
public interface b {

	/**
	 * 为组件命名。
	 * @param name 组件的名称。
	 */
	public void aG(String name);

	/**
	 * 获得组件的名称。
	 * @return 组件的名称。
	 */
	public String getName();

	/**
	 * 接收销毁事件。
	 */
	public void onDestroy();

}
