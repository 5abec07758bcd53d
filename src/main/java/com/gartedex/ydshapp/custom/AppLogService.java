/*
 * Uploads pending log files in the background each time the service is started, then stops itself.
 * A new thread first loads the API configuration if it is still empty. It then sends each file in
 * the common log directory through UploadUtil and deletes the ones that upload successfully.
 * Finally it hands mobile and crash log files from the other directory to async tasks on the
 * shared thread pool. The service cannot be bound.
 */
package com.gartedex.ydshapp.custom;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.gartedex.ydshapp.kit.AppConstants;
import com.gartedex.ydshapp.kit.ConfigProvider;
import com.gartedex.ydshapp.kit.MyAsyncTask;
import com.gartedex.ydshapp.kit.UploadUtil;

import java.io.File;

public class AppLogService extends Service {
	public static final String ACTION = "com.my.service.LogService";
	@Override
	public void onCreate() {
		super.onCreate();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each start creates a new thread, so prepare runs once per thread, as Looper
				// requires.
				Looper.prepare();
				// A process started by the alarm (or before InitConfigTask) has no configuration yet.
				if ("".equals(ConfigProvider.getConfigUrl("applogupload"))) {
					try {
						ConfigProvider.initApiUrl();
					} catch (MyException e) {
						e.printStackTrace();
					}
				}
				sendCommonLog();//处理普通日志
				sendOtherLog();//处理非普通日志（闪退日志、手机日志等）
				// Stopping here does not wait for the async tasks started by sendOtherLog, which
				// keep running on the pool.
				stopSelf();
			}
		}).start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void sendCommonLog() {
		String logPath = AppConstants.COMMON_LOG_DIR;
		String apiUrl = ConfigProvider.getConfigUrl("applogupload");

		File file = new File(logPath);
		if (file.exists()) {
			File[] logs = file.listFiles();
			int length = logs.length;
			if (length > 0) {
				UploadUtil uploadUtil = UploadUtil.getInstance();
				for (int i = 0; i < length; i++) {
					File logFile = logs[i];
					String logName = logFile.getName();
					// The path is built by string concatenation, so COMMON_LOG_DIR must end with a
					// separator. Files whose upload fails stay in place and are tried again at the
					// next start.
					String filePath = logPath + logName;
					boolean result = uploadUtil.uploadLogFile(filePath,
							"logfile", apiUrl, null, null);
					if (result) {
						logFile.delete();
					}
				}
			}
		}
	}

	private void sendOtherLog() {
		String otherLogPath = AppConstants.OTHER_LOG_DIR;
		File otherLogDir = new File(otherLogPath);
		if (otherLogDir.exists()) {
			File[] otherLogs = otherLogDir.listFiles();
			int otherLength = otherLogs.length;
			if (otherLength > 0) {
				for (int i = 0; i < otherLength; i++) {
					File logFile = otherLogs[i];
					String logName = logFile.getName();

					// A name containing both markers goes to the mobile branch only, and files
					// matching neither marker are left alone. Only the name is passed to load, and
					// CrashLogBean.load prepends OTHER_LOG_DIR itself.
					if (logName.contains(AppConstants.LOG_NAME_MOBILE)) {// 手机日志信息
						MobileLogBean mobileLogBean = MobileLogBean.load(logName);
						MobileLogTask mobileLogTask = new MobileLogTask(mobileLogBean);
						mobileLogTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
					} else if (logName.contains(AppConstants.LOG_NAME_CRASH)) {// 闪退日志
						CrashLogBean crashLogBean = CrashLogBean.load(logName);
						CrashLogTask crashLogTask = new CrashLogTask(crashLogBean);
						crashLogTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			}
		}
	}
}
