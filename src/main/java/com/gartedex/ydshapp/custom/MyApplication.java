/*
 * Keeps a static reference to itself and creates the shared LocationService. It fills the device
 * fields of AppConstants once and installs itself as the default handler for uncaught exceptions.
 * The order matters: instance is set first so that code run afterwards can reach getInstance. The
 * previous handler is saved before it is replaced, so a crash still reaches it.
 */
package com.gartedex.ydshapp.custom;

import android.app.Activity;
import android.app.Application;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.gartedex.ydshapp.kit.AppConstants;

/**
 * 应用入口：定位服务、设备信息、闪退日志
 */
public class MyApplication extends Application implements Thread.UncaughtExceptionHandler {
	private static MyApplication instance;
	public LocationService locationService;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		locationService = new LocationService(getApplicationContext());
		initDeviceInfo();
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/** 退出时 AppConstants.mainActivitylist 中的界面都会被关闭 */
	public void addActivity(Activity activity) {
		AppConstants.mainActivitylist.add(activity);
	}

	// 设备信息，LogUtility 读取
	private void initDeviceInfo() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		AppConstants.IMEI = tm.getDeviceId();
		AppConstants.ICCID = tm.getSimSerialNumber();
		AppConstants.PHONE_SIMOPERATOR = tm.getSimOperator();
		AppConstants.MAC = ((WifiManager) getSystemService(WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		AppConstants.PHONE_MANUFACTURER = Build.MANUFACTURER;
		AppConstants.PHONE_MODEL = Build.MODEL;
		AppConstants.ANDROID_VERSION = Build.VERSION.RELEASE;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Stored as width*height in pixels, for example "1080*1920".
		AppConstants.PHONE_DISPLAYMETRICS = dm.widthPixels + "*" + dm.heightPixels;
		AppConstants.APP_VERSION = AppConstants.getPackInfo(this).versionName;
	}

	// 保存闪退日志（AppLogService 发送），再交给原来的处理器
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		CrashLogBean crashLogBean = new CrashLogBean();
		crashLogBean.setImei(AppConstants.IMEI);
		crashLogBean.setIccid(AppConstants.ICCID);
		crashLogBean.setMac(AppConstants.MAC);
		crashLogBean.setErrorText(Log.getStackTraceString(ex));
		crashLogBean.setAppType(2);
		new CrashLogDao(crashLogBean).write();
		// Passing the exception on after writing the log lets the earlier handler still run; if
		// there was none, the method just returns.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
