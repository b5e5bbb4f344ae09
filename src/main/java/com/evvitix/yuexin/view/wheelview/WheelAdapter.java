/*
 * Contract a wheel uses to read its item count, width hint and item text.
 */
package com.evvitix.yuexin.view.wheelview;

public interface WheelAdapter {
	/**
	 * 获取item数量
	 */
	int getItemsCount();

	/**
	 * 获取布局大小
	 */
	int getMaximumLength();

	/**
	 * 获取传入元素item对象
	 */
	String getItem(int index);
}
