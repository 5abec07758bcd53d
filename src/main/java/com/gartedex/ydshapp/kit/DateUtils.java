/*
 * Turns Unix-second timestamps into short relative labels, measured against a caller-supplied now
 * that is also in seconds.
 */
package com.gartedex.ydshapp.kit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间单位为秒（服务器的 AddTime 为 Unix 秒）
 */
public class DateUtils {

	public static long currentTime() {
		return System.currentTimeMillis() / 1000;
	}

	/** time 与 now 均为秒：刚刚 / N分钟前 / N小时前（同一天）/ 昨天 / yyyy-MM-dd */
	public static String translateDate(long time, long now) {
		long diff = now - time;
		// Midnight of now's day, in the device's default time zone, is the cutoff between hour
		// labels and the yesterday label.
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now * 1000);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long todayStart = today.getTimeInMillis() / 1000;
		// Example: time 9:00 and now 11:30 on the same day give diff 9000, so the label is
		// 9000/3600 = 2 hours ago. A time in the future gives a negative diff and lands here.
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (time >= todayStart) {
			return diff / 3600 + "小时前";
		} else if (time >= todayStart - 86400) {
			return "昨天";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000));
	}
}
