/*
 * Covers three background jobs: the service that uploads saved logs, the crash handler that writes
 * a crash log, and the receiver that opens the installer when a downloaded update finishes. Log
 * tests write files and DAO records tagged with a per-instance mark. They run AppLogService with
 * the Intent its alarm carries, then search the server's received requests for that mark. Download
 * tests register a file for an id in ShadowDownloads, set the archive's package info in the
 * package manager shadow, and broadcast DOWNLOAD_COMPLETE. Every test starts with external storage
 * reported as mounted.
 */
package com.gartedex.ydshapp;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.gartedex.ydshapp.custom.AppLogAlarm;
import com.gartedex.ydshapp.custom.AppLogService;
import com.gartedex.ydshapp.custom.CrashLogBean;
import com.gartedex.ydshapp.custom.CrashLogDao;
import com.gartedex.ydshapp.custom.LogUtility;
import com.gartedex.ydshapp.custom.MobileLogBean;
import com.gartedex.ydshapp.custom.MobileLogDao;
import com.gartedex.ydshapp.kit.AppConstants;
import com.gartedex.ydshapp.kit.ConfigProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LogsAndUpdateTest.ShadowDownloads.class)
public class LogsAndUpdateTest {

	/** Android's download provider as UpdateManager reads it: a finished download's row and local file
	 * (Robolectric's own cursor has no local_filename nor column names). */
	@Implements(DownloadManager.class)
	public static class ShadowDownloads extends ShadowDownloadManager {
		/**
		 * Maps a download id to its local file path; a null value is a download with no file. The
		 * map is static and never cleared here.
		 */
		static final Map<Long, String> files = new HashMap<Long, String>();

		@Implementation
		protected Cursor query(DownloadManager.Query query) {
			// Column names are supplied so the reader can find them by name; an id with no entry
			// yields no row.
			MatrixCursor c = new MatrixCursor(new String[] { DownloadManager.COLUMN_ID, DownloadManager.COLUMN_LOCAL_FILENAME });
			// ShadowQuery gives the ids the Query asked for, and each known id adds one row of id
			// and path, which may be null.
			for (long id : ((ShadowQuery) Shadow.extract(query)).getIds()) {
				if (files.containsKey(id)) {
					c.addRow(new Object[] { id, files.get(id) });
				}
			}
			return c;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final BackendServer server = AppRunner.server();
	/**
	 * nanoTime makes the mark differ between tests, so a match on the server comes from this
	 * test's own files.
	 */
	private final String mark = "mark-" + System.nanoTime();

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static File write(String dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		// Parent directories are created first, so the log and download folders need not exist
		// yet.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	private static List<String> logs(String prefix) {
		List<String> out = new ArrayList<String>();
		String[] names = new File(AppConstants.OTHER_LOG_DIR).list();
		// list() returns null when the directory is missing, which counts as no logs.
		for (String n : names == null ? new String[0] : names) {
			if (n.startsWith(prefix)) {
				out.add(n);
			}
		}
		return out;
	}

	private boolean sent(String path, String key, String value) throws Exception {
		for (Map<String, String> m : server.received(path)) {
			String v = m.get(key);
			// For logfile the received value is a key into server.file, whose bytes are decoded as
			// UTF-8 and compared; other keys are compared as received.
			if (v != null && value.equals(key.equals("logfile") ? new String(server.file(v), "UTF-8") : v)) {
				return true;
			}
		}
		return false;
	}

	/** Starts AppLogService as the daily alarm (AppLogAlarm, as IntroduceActivity schedules it) would,
	 * in a new process: no configuration loaded. */
	private void runLogService() throws Exception {
		// Emptying ConfigProvider's configMap by reflection makes the service start with no
		// configuration loaded.
		Field config = ConfigProvider.class.getDeclaredField("configMap");
		config.setAccessible(true);
		config.set(null, new HashMap<String, String>());
		AppLogAlarm.startRepeatLogService(app, 86400, AppLogService.class, AppLogService.ACTION);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The Intent saved in the alarm's PendingIntent is what the system would deliver, so the
		// service is started with exactly that Intent.
		Intent intent = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(AppLogService.ACTION, intent.getAction());
		// startCommand(0, 1) passes flags 0 and start id 1. Two seconds of pumping then let the
		// uploads reach the server.
		Robolectric.buildService(AppLogService.class, intent).create().startCommand(0, 1);
		AppRunner.pump(2000);
	}

	/** Common logs are uploaded and deleted; saved mobile and crash logs are sent. */
	@Test
	public void logUploadSendsSavedLogs() throws Exception {
		File common = write(AppConstants.COMMON_LOG_DIR, mark + ".log", mark);
		MobileLogBean mobile = LogUtility.getMobileLog(app);
		mobile.setIp(mark);
		new MobileLogDao(mobile).write(); // as MobileLogTask keeps an unsent log
		CrashLogBean crash = new CrashLogBean();
		crash.setErrorText(mark);
		new CrashLogDao(crash).write();

		runLogService();
		// The common log's text reached /applogupload and its file is gone. The mobile record's ip
		// reached /applogclientinfo and no mobile- file remains. The crash record's text reached
		// /applogexceptionlog.
		assertTrue(sent("/applogupload", "logfile", mark));
		assertFalse(common.exists());
		assertTrue(sent("/applogclientinfo", "ip", mark));
		assertEquals(0, logs("mobile-").size());
		assertTrue(sent("/applogexceptionlog", "errortext", mark));
	}

	/** Logs the server refuses stay for the next run, and are not saved twice. */
	@Test
	public void logUploadKeepsRefusedLogs() throws Exception {
		// Pointing both endpoints at /files/none makes the log and client-info uploads fail.
		String refusing = "http://127.0.0.1:" + AppRunner.PORT + "/files/none";
		server.config("applogupload", refusing);
		server.config("applogclientinfo", refusing);
		try {
			File common = write(AppConstants.COMMON_LOG_DIR, mark + ".log", mark);
			new MobileLogDao(LogUtility.getMobileLog(app)).write();
			// The mobile- file names from before the run must match after it, so a refused log is
			// neither deleted nor written a second time.
			List<String> mobile = logs("mobile-");
			runLogService();
			assertTrue(common.exists());
			assertEquals(mobile, logs("mobile-"));
		} finally {
			// Restoring both endpoints keeps later tests on the shared server unaffected.
			server.config("applogupload", "http://127.0.0.1:" + AppRunner.PORT + "/applogupload");
			server.config("applogclientinfo", "http://127.0.0.1:" + AppRunner.PORT + "/applogclientinfo");
		}
	}

	/** An uncaught exception leaves a crash log, then the default handler still runs. */
	@Test
	public void uncaughtExceptionSavesCrashLog() throws Exception {
		final List<Throwable> passed = new ArrayList<Throwable>();
		// This handler plays the system's default and only records what reaches it.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				passed.add(e);
			}
		});
		// The device id is set so that the crash log's imei field can be checked.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// the process starts with that system handler (Robolectric made the application before the test)
		app.onCreate();
		// Crash files present before are removed from the after list, so exactly one new file must
		// appear.
		List<String> before = logs("crash-");
		Exception ex = new IllegalStateException(mark);
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);

		List<String> after = logs("crash-");
		after.removeAll(before);
		assertEquals(1, after.size());
		// The name must be crash-, then digits, then .log.
		assertTrue(after.get(0).matches("crash-\\d+\\.log"));
		CrashLogBean saved = CrashLogBean.load(after.get(0));
		assertTrue(saved.getErrorText().contains("IllegalStateException: " + mark));
		// The saved text includes a stack frame from this test class, so the whole trace is kept,
		// not just the message.
		assertTrue(saved.getErrorText().contains("at " + getClass().getName()));
		assertEquals("860000000000001", saved.getImei());
		// The same exception object reaches the earlier handler, exactly once.
		assertEquals(Arrays.asList(ex), passed);
	}

	/** Sends DOWNLOAD_COMPLETE for a download whose file has the given package and signature;
	 * returns the activity the app then starts, or null. */
	private Intent downloadComplete(long id, String name, String pkg, Signature sign) throws Exception {
		// The file only holds two bytes, because the package manager shadow supplies its package
		// info by path.
		File apk = write(downloads(), name, "PK");
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.signatures = new Signature[] { sign };
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
		ShadowDownloads.files.put(id, apk.getPath());
		// The broadcast carries only the id; the receiver finds the file through
		// ShadowDownloads.query.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		// The installer is started from the application, so its Intent is read from the
		// application's shadow.
		return shadowOf(app).getNextStartedActivity();
	}

	private static String downloads() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
	}

	private Signature installedSignature() {
		Signature mine = new Signature("308201a1");
		// The app's installed package gets this signature, and a downloaded file must carry an
		// equal one to be installed.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { mine };
		return mine;
	}

	/** The finished update (this app, signed alike) opens the package installer. */
	@Test
	public void downloadCompleteOpensInstaller() throws Exception {
		Intent install = downloadComplete(7, "ydshapp.apk", app.getPackageName(), installedSignature());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + new File(downloads(), "ydshapp.apk"), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** Another package, another signature, or another file name open nothing. */
	@Test
	public void downloadCompleteIgnoresOtherFiles() throws Exception {
		Signature mine = installedSignature();
		// Each case changes one thing from the accepted download: the package, the signature or
		// the file name.
		assertNull(downloadComplete(8, "ydshapp-a.apk", "com.other.app", mine));
		assertNull(downloadComplete(9, "ydshapp-b.apk", app.getPackageName(), new Signature("30820002")));
		assertNull(downloadComplete(10, "other.apk", app.getPackageName(), mine));
		ShadowDownloads.files.put(11L, null); // a failed download has no file
		// Id 11 maps to a null path, so the receiver finds a row without a file and must start
		// nothing.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 11L));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
