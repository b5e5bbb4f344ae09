/*
 * Gives the milliseconds elapsed since a FORMAT_LONG time string by the device clock; unparsable
 * text gives 0 and a future time a negative value.
 */
package com.evvitix.yuexin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 推送消息用到的工具
 */
public class CommonUtils {

	/**
	 * 距离一个时间 ("yyyy-MM-dd HH:mm:ss", DateUtil.dateToStrLong) 已经过去的毫秒数; 不是时间时为 0
	 */
	public static long elapsedMillis(String time) {
		try {
			return System.currentTimeMillis() - new SimpleDateFormat(DateUtil.FORMAT_LONG).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
