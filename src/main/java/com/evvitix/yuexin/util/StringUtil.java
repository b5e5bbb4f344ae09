/*
 * Truncates a string to a budget where range characters cost 2 and others cost 1. Null, blank
 * input or len <= 0 returns a fixed string instead.
 */
package com.evvitix.yuexin.util;

public class StringUtil {

	/**
	 * 截取字符串
	 * @param base 要截取的源字符串
	 * @param len 截取字符串的长度，中文为两个字节
	 */
	public static String splitString (String base, int len) {
		if (base != null && base.trim().length() > 0 && len > 0) {
        	int bytesNum = base.getBytes().length;
        	if (base.length() != bytesNum) {
				StringBuffer buf = new StringBuffer();
				// For example, "ab中文cd" with len 5 gives "ab中c...": 文 is skipped at len 1, but c
				// still fits. The "..." is appended even when nothing was cut.
				for (int i = 0; i < base.length() && len > 0; i++) {
					if (base.charAt(i) >= 0x4e00 && base.charAt(i) <= 0x9fa5) { //中文
						if (len > 1) {
							buf.append(base.charAt(i));
							len -= 2;
						}
					}
					else {
						buf.append(base.charAt(i));
						len --;
					}
				}
				base = buf.toString() + "...";
        	}
        	else {
        		if (len < base.length()) {
        			base = base.substring(0, len);
        		}
        	}
        }
		else {
			base = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
		}

		return base;
	}
}
