package com.evvitix.yuexin.util;

/**
 * 按微博的方式计算字数: 汉字等全角字符算 1 个, 两个半角字符算 1 个
 */
public class CountTextLength {
	/**
	 * @return 还能输入的字数, 小于 0 表示超出 max
	 */
	public int countText(String text, int max) {
		int halfWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			halfWidth += text.charAt(i) < 128 ? 1 : 2;
		}
		return max - (halfWidth + 1) / 2;
	}
}
