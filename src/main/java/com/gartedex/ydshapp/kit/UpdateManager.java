/*
 * Checks for and installs app updates. It compares the installed versionCode with the
 * "versioncode" value from ConfigProvider, and when that value is higher it shows a dialog whose
 * positive button queues the "downloadurl" file with DownloadManager. The same class is also a
 * BroadcastReceiver: when a download completes, it finds the finished file whose local name
 * contains AppConstants.APP_NAME. It then checks that the file has the same package name and
 * signatures as the installed app before opening it in the package installer. The version and
 * download methods need the Activity from the one-argument constructor, while onReceive uses only
 * the Context it is given.
 */
package com.gartedex.ydshapp.kit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * @desc 自动更新管理器
 */
public class UpdateManager extends BroadcastReceiver{
	/**
	 * Used for package info, the dialog and the DownloadManager lookup; only the one-argument
	 * constructor sets it.
	 */
	private Activity activity;
	/**
	 * Holds the dialog from the last checkVersion call that found a newer version, so dialogDismis
	 * can close it.
	 */
	private AlertDialog alertDialog;
	
	/**
	 * Leaves activity null, so on such an instance only onReceive, which uses its own Context, can
	 * do its work.
	 */
	public UpdateManager() { }

	public UpdateManager(Activity activity) {
		this.activity = activity;
	}
	
	/** 判断是否有新版本，有则弹出更新对话框并返回新版本号，否则返回null*/
	public String checkVersion() {
		int curVersion = AppConstants.getPackInfo(activity).versionCode;
		
		// An empty "versioncode" counts as 1, so an installed versionCode of 1 sees no update; a
		// non-numeric value throws NumberFormatException.
		int config_version_code = Integer.parseInt(ConfigProvider.getConfigUrl("versioncode").equals("")? "1":ConfigProvider.getConfigUrl("versioncode"));
		String config_version = ConfigProvider.getConfigUrl("version");
		final String url = ConfigProvider.getConfigUrl("downloadurl");
		// The regex matches a literal backslash followed by n, so a stored "Fix A\nFix B" is shown
		// on two lines.
		String des = ConfigProvider.getConfigUrl("newversiondes").trim().replaceAll("\\\\n", "\n");
		// The test is strictly lower, so equal version codes show no dialog.
		if (curVersion < config_version_code){
			alertDialog = new AlertDialog.Builder(activity)
			.setTitle("发现新版本("+config_version+")")
			.setMessage(des)
			.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {  
				@Override
				public void onClick(DialogInterface dialog, int which) {  
					download(url);  
				}  
			})  
			.setNegativeButton("以后再说", null).show();
			((TextView)alertDialog.findViewById(android.R.id.message)).setTextSize(14);
		}else{
			// A null return tells the caller that no newer version was found.
			config_version = null;
		}
		return config_version;
	}

	/** 判断是否有新版本*/
	public boolean hasNewVersion() {
		int curVersion = AppConstants.getPackInfo(activity).versionCode;
		
		// Uses the same default of 1 as checkVersion, so both methods agree on whether an update
		// exists.
		int config_version_code = Integer.parseInt(ConfigProvider.getConfigUrl("versioncode").equals("")? "1":ConfigProvider.getConfigUrl("versioncode"));
		if (curVersion < config_version_code){
			return true;
		}else{
			return false;
		}
	}
	
	public String currentVersion() {
		return AppConstants.getPackInfo(activity).versionName;
	}
	public void dialogDismis() {
		if (alertDialog != null){
			alertDialog.dismiss();
		}
	}
	
	/** 下载更新的APK*/
	public void download(String url) {
		// A null url is ignored; DownloadManager.Request accepts only http and https URIs and
		// throws for other schemes.
		if (null != url) {
			DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri uri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
			// The id returned by enqueue is not kept, so onReceive matches the finished file by
			// name, not by id.
			dm.enqueue(request);
		}
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){  
			// Falls back to 0 when the extra is missing.
			long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadApkId);
			DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			Cursor cursor = dm.query(query);
			int columnCount = cursor.getColumnCount();
			// Walks every column of every row, but only the local file name column is acted on.
			while (cursor.moveToNext()){
				for (int j= 0; j < columnCount; j++){
					String columnName = cursor.getColumnName(j);
					String value = cursor.getString(j);
					// Only rows whose local file name contains AppConstants.APP_NAME are acted on.
					// Other downloads finishing at the same time, and rows without a file, are ignored.
					if (columnName.equals(DownloadManager.COLUMN_LOCAL_FILENAME) && value != null && value.contains(AppConstants.APP_NAME)){
						File apkfile = new File(value);
						// The cursor is closed before this early return because the return skips
						// the close after the loop.
						if (!apkfile.exists()) {
							cursor.close();
							return;
						}
						// A package or signature mismatch skips this column and moves on without
						// opening the installer.
						if (!isSignedAsInstalledApp(context, apkfile)) {
							continue;
						}
						Intent i = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// A file URI with the package-archive MIME type lets the system installer
						// handle the APK.
						i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}
				}
			}
			cursor.close();
		}  
	}

	/** 下载的APK须与当前应用包名相同且签名一致 */
	private static boolean isSignedAsInstalledApp(Context context, File apkfile) {
		PackageManager pm = context.getPackageManager();
		// Reads the package name and signatures from the APK file without installing it.
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Compares the signatures as sets, so order and duplicates do not matter; for example,
			// one identical certificate on each side gives true.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
