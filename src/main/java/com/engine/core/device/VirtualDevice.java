package com.engine.core.device;

import android.util.AttributeSet;

import java.io.IOException;

import org.briviro.core.EventManager;
import org.briviro.core.GraphicsManager;

/**
 * 代表一个虚拟装置的对象。
 */
public interface VirtualDevice {

	/**
	 * Shared log tag. As an interface field it is implicitly public, static and final for every
	 * implementer.
	 */
	final static String LOG_TAG = "VirtualDevice";

	/**
	 * 初始化虚拟装置。
	 */
	public void onCreate();

	/**
	 * 销毁虚拟装置。
	 */
	public void onDestroy();

	/**
	 * 获得横竖屏幕属性。
	 */
	public int getOrientation();

	/**
	 * 为虚拟装置的窗口设置LABEL。
	 * @param label 窗口的LABEL。
	 */
	public void setLabel(String label);

	/**
	 * 代表实现了虚拟装置的视图。
	 */
	public interface VirtualDeviceView extends GraphicsManager.Renderable,
			EventManager.EventListener {

		/**
		 * 将视图部件附着于某个虚拟装置。
		 * @param device 虚拟装置。
		 */
		public void attach(VirtualDevice device);

		/**
		 * 使虚拟装置的视图部件根据属性集填充自身页面。
		 * @see #attach(VirtualDevice)
		 */
		public void inflate(AttributeSet attrs, String p)
				throws IOException;

		/**
		 * 设置装置视图部件的可见性。
		 * @param visible 装置视图的可见性。
		 */
		public void setVisible(boolean visible);

		public boolean isReady();

		/**
		 * 判断该虚拟装置是否能接受触摸事件。
		 * @return 该虚拟装置是否能接受触摸事件。
		 */
		public boolean isTouchable();

	}

}
