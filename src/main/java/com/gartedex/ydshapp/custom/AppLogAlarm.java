/*
 * Schedules a service start that repeats on the elapsed-realtime clock, which does not wake a
 * sleeping device.
 */
package com.gartedex.ydshapp.custom;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 定时启动日志服务
 */
public class AppLogAlarm {

	/** 每隔 seconds 秒以 action 启动一次服务 cls，第一次在一个周期之后 */
	public static void startRepeatLogService(Context context, int seconds, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// Request code 0 with FLAG_UPDATE_CURRENT makes a second call for the same service and
		// action replace the earlier alarm rather than add another.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The long literal keeps the product out of int range; 3,000,000 seconds would overflow as
		// an int.
		long interval = seconds * 1000L;
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, pendingIntent);
	}
}
