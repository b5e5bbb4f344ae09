/*
 * Encodes bytes as Base64 on a single line, with no line breaks.
 */
package com.evvitix.yuexin.util;

import android.util.Base64;

/**
 * 图片数据转成 Base64 文字, 作为接口参数上传
 */
public class Base64Encoder {
	public String GetEncoded(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
