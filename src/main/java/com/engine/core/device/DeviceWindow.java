package com.engine.core.device;

/**
 * 代表一个装置的窗口。
 */
public interface DeviceWindow {

	/**
	 * Message codes for key, touch and refresh requests. The three values are consecutive and must
	 * stay distinct.
	 */
	final static int MSG_DEVICE_KEY_EVENT = 0xACFD;

	final static int MSG_DEVICE_TOUCH_EVENT = 0xACFE;

	final static int MSG_DEVICE_REQUEST_REFRESH = 0xACFF;

	/**
	 * 初始化装置窗口。
	 */
	public void onCreate();

	/**
	 * 销毁装置窗口。
	 */
	public void onDestroy();

	/**
	 * 获得窗口的宽度。
	 * @return 窗口宽度。
	 */
	public int getWidth();

	/**
	 * 获得窗口的高度。
	 * @return 窗口高度。
	 */
	public int getHeight();

}
