/*
 * Parses yyyy-MM-dd date text into epoch milliseconds in the device's default time zone.
 */
package com.norsalio.sankong.operate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeOperate {

	/***
	 * 将 yyyy-MM-dd 格式的日期字符串转换为毫秒数，解析失败返回0
	 * 
	 * @param data
	 *            日期字符串
	 * @return
	 */
	public static long dataStr2Long(String data) {
		SimpleDateFormat sdf = null;
		Date d = null;
		try {
			sdf = new SimpleDateFormat("yyyy-MM-dd"); // 字符串格式转换
			// The parser is lenient by default, so an out-of-range month rolls over instead of
			// failing. A null string throws rather than returning 0.
			d = sdf.parse(data);
			return d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return 0;
	}
}
