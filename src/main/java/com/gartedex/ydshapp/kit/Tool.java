/*
 * Independent static helpers: string checks and URL decoding, query-string parsing, login and
 * Wi-Fi state, toasts and dp conversion, sampled bitmap decoding and rotation, network image
 * streams and local IP lookup. getImageStream goes through HttpUtility.connect, so image downloads
 * get the same timeouts as other requests.
 */
package com.gartedex.ydshapp.kit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.Toast;

import com.gartedex.ydshapp.custom.MyApplication;
import com.gartedex.ydshapp.custom.UserSPTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Tool {

	public static boolean isEmptyString(String str) {
		// A whitespace-only string counts as empty.
		return str == null || str.trim().length() == 0;
	}

	/** URL 解码（UTF-8），无法解码时原样返回 */
	public static String decodeString(String str) {
		try {
			// decode also turns + into a space.
			return URLDecoder.decode(str, "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}

	/**
	 * 把 "?" 之后的 "a=1&b=2" 解析成 Map（没有 "?" 时解析整个字符串），值不解码
	 */
	public static Map<String, String> urlStringToMap(String url) {
		Map<String, String> map = new HashMap<String, String>();
		// indexOf returns -1 when there is no '?', so substring(0) keeps the whole string.
		String[] pairs = url.substring(url.indexOf("?") + 1).split("&");
		for (String pair : pairs) {
			// The limit of 2 keeps later '=' signs in the value: "a=b=c" maps a to "b=c". "flag"
			// maps to "", pairs with an empty key are skipped, and a duplicate key keeps its last
			// value.
			String[] kv = pair.split("=", 2);
			if (kv[0].length() > 0) {
				map.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
		}
		return map;
	}

	/** 已登录：保存的用户名不为空 */
	public static boolean isLogin() {
		return !UserSPTask.getUserBean().getUserName().equals("");
	}

	public static boolean isWiFi() {
		return NetWorkUtil.isWifi(MyApplication.getInstance());
	}

	public static void showToast(Activity activity, String msg, int duration) {
		Toast.makeText(activity, msg, duration).show();
	}

	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel. Example: 3 dp at density 1.5 gives 4.5 + 0.5 =
		// 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 按目标宽高缩小采样解码图片文件 */
	public static Bitmap getBitmapFromFile(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Takes the smaller ratio so that neither side drops below its target. Example: a
		// 4000x3000 file for 1000x1000 gives min(4, 3) = 3. The result is at least 1 when the
		// image is smaller than the target.
		opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / width, opts.outHeight / height));
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap RotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Passing true for filter smooths the pixels during rotation.
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/** 打开网络图片的输入流，非 200 时返回 null */
	public static InputStream getImageStream(String path) throws Exception {
		HttpURLConnection conn = HttpUtility.connect(path);
		// Any other status yields null, so callers must check the result before reading.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return conn.getInputStream();
		}
		return null;
	}

	/** 第一个非回环 IPv4 地址，没有时返回 "" */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// IPv4 addresses are 4 bytes and IPv6 addresses 16, so IPv6 is skipped. The
					// first match in interface enumeration order wins.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
