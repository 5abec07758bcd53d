/*
 * Mixes static storage names and paths, process-wide mutable flags and device fields, and a lazily
 * created singleton that owns the camera file paths. Every caller shares the static fields without
 * locking. The device strings stay empty until MyApplication fills them, and getInstance creates
 * the camera folder on first use.
 */
package com.gartedex.ydshapp.kit;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局常量、标志和拍照/删除路径
 */
public class AppConstants {

	// SharedPreferences 文件名
	public static final String APP_INFO = "app_info";
	public static final String USER_INFO = "user_info";
	public static final String COORDINATES = "coordinates";

	// 数据库
	public static final String SQLITE_DB_NAME = "ydshapp.db";
	public static final String DB_TABLE_USER = "user";

	// 下载的安装包文件名须包含此名称
	public static final String APP_NAME = "ydshapp";

	// 日志目录（以分隔符结尾）和日志文件名标记
	private static final String APP_DIR = Environment.getExternalStorageDirectory() + "/ydshapp/";
	public static final String COMMON_LOG_DIR = APP_DIR + "log/common/";
	public static final String OTHER_LOG_DIR = APP_DIR + "log/other/";
	public static final String LOG_NAME_CRASH = "crash";
	public static final String LOG_NAME_MOBILE = "mobile";

	// 设备信息，应用启动时填入
	public static String IMEI = "";
	public static String ICCID = "";
	public static String MAC = "";
	public static String APP_VERSION = "";
	public static String PHONE_MANUFACTURER = "";
	public static String PHONE_MODEL = "";
	public static String PHONE_DISPLAYMETRICS = "";
	public static String ANDROID_VERSION = "";
	public static String PHONE_SIMOPERATOR = "";

	public static boolean ISFLUSH = false;
	public static boolean ISSHOPCITY = false;
	public static boolean isFristLocatiom = false;
	public static boolean isHaveAc = false;
	public static boolean isLoginUser = false;
	public static boolean ClickPushNotication = false;
	public static boolean ClickSystemNotication = false;
	public static String th_TabMainStr = "home";
	/**
	 * Filled through MyApplication.addActivity; entries stay referenced until some caller removes
	 * them.
	 */
	public static List<Activity> mainActivitylist = new ArrayList<Activity>();

	private static AppConstants instance;

	// 相机拍照写入的文件及其压缩后的文件
	private String imagePaths = APP_DIR + "camera/camera.jpg";
	private String compressPath = APP_DIR + "camera/compress.jpg";
	private String delFilePath;
	private String isspeak;
	private boolean loginHtml;

	private AppConstants() {
		// The parent of the camera path is the camera folder, so the folder exists before the
		// camera writes there; mkdirs also creates APP_DIR if needed.
		new File(imagePaths).getParentFile().mkdirs();
	}

	/**
	 * synchronized ensures that two threads asking at the same moment still get one shared
	 * instance.
	 */
	public static synchronized AppConstants getInstance() {
		if (instance == null) {
			instance = new AppConstants();
		}
		return instance;
	}

	public static PackageInfo getPackInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only when the package manager cannot find this package name.
		return null;
	}

	/** 相机输出的 Uri，即 getImagePaths() 文件 */
	public Uri getCameraUri() {
		return Uri.fromFile(new File(imagePaths));
	}

	public String getImagePaths() {
		return imagePaths;
	}

	public String getCompressPath() {
		return compressPath;
	}

	public String getDelFilePath() {
		return delFilePath;
	}

	public void setDelFilePath(String delFilePath) {
		this.delFilePath = delFilePath;
	}

	public void setIsspeak(String isspeak) {
		this.isspeak = isspeak;
	}

	public boolean isLoginHtml() {
		return loginHtml;
	}

	public void setLoginHtml(boolean loginHtml) {
		this.loginHtml = loginHtml;
	}
}
