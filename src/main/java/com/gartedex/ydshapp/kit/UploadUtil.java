/*
 * Uploads a file as multipart/form-data. uploadFile runs toUploadFile on a new thread and reports
 * progress and the final code to the listener set beforehand. uploadLogFile runs the same routine
 * synchronously, with no listener, and only reports success. toUploadFile writes one form part per
 * parameter, then the file part, streams the file in chunks, writes the closing boundary and reads
 * the reply into message.
 */
package com.gartedex.ydshapp.kit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.UUID;

/**
 * 以 multipart/form-data 上传文件：普通参数为表单字段，文件放在 fileKey 字段
 */
public class UploadUtil {

	/** 上传成功，message 为服务器应答内容 */
	private static final int UPLOAD_SUCCESS_CODE = 1;
	/** 文件不存在 */
	private static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	/** 服务器应答码不是 200 */
	private static final int UPLOAD_SERVER_ERROR_CODE = 3;
	/** 超时 */
	private static final int UPLOAD_TIMEOUT_CODE = 4;
	/** 无法连接或传输出错 */
	private static final int UPLOAD_NETWORK_ERROR_CODE = 5;

	private static final String LINE_END = "\r\n";
	private static final int BUFFER_SIZE = 8 * 1024;

	/**
	 * One shared instance, so every caller of getInstance shares the same listener field.
	 */
	private static UploadUtil uploadUtil = new UploadUtil();

	/**
	 * The last listener set wins. uploadFile copies it at call time, so a later setter call does
	 * not redirect an upload that has already started.
	 */
	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	public static UploadUtil getInstance() {
		return uploadUtil;
	}

	public interface OnUploadProcessListener {
		/** 上传结束：no 为参数里的 "no"，responseCode 见 UPLOAD_*_CODE（GoodsActivity 对 4、5 提示 message） */
		void onUploadDone(String no, int responseCode, String message);

		/** 已上传的字节数 */
		void onUploadProcess(int uploadSize);

		/** 开始上传，文件字节数 */
		void initUpload(int fileSize);
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * 在新线程上传，进度与结果交给监听器
	 * 
	 * @param cookie 形如 "token=xxx;domain=.xxx"，只发出 name=value
	 */
	public void uploadFile(final String filePath, final String fileKey, final String requestURL,
			final Map<String, String> params, final String cookie) {
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread() {
			@Override
			public void run() {
				StringBuilder message = new StringBuilder();
				int code = toUploadFile(filePath, fileKey, requestURL, params, cookie, listener, message);
				// Runs on the upload thread, not the main thread, so the listener must post any UI
				// work. params must be non-null here, unlike in toUploadFile.
				listener.onUploadDone(params.get("no"), code, message.toString());
			}
		}.start();
	}

	/** 同步上传日志文件，成功返回 true */
	public boolean uploadLogFile(String filePath, String fileKey, String requestURL,
			Map<String, String> params, String cookie) {
		return toUploadFile(filePath, fileKey, requestURL, params, cookie, null, new StringBuilder()) == UPLOAD_SUCCESS_CODE;
	}

	/** 发出 multipart 请求，返回 UPLOAD_*_CODE，信息写入 message；listener 可为 null */
	private int toUploadFile(String filePath, String fileKey, String requestURL, Map<String, String> params,
			String cookie, OnUploadProcessListener listener, StringBuilder message) {
		File file = new File(filePath);
		// Missing paths and directories both fail before any network activity.
		if (!file.isFile()) {
			message.append("文件不存在");
			return UPLOAD_FILE_NOT_EXISTS_CODE;
		}
		// A random UUID as the boundary makes a clash with the file content practically
		// impossible.
		String boundary = UUID.randomUUID().toString();
		try {
			HttpURLConnection conn = HttpUtility.connect(requestURL);
			conn.setDoOutput(true);
			// Chunked mode streams the body without buffering it or knowing its length in advance.
			conn.setChunkedStreamingMode(BUFFER_SIZE);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie.split(";")[0]);
			}
			StringBuilder head = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					// Each parameter part is the boundary line, the disposition header, a blank
					// line, the value and CRLF; keys and values are written unescaped.
					head.append("--").append(boundary).append(LINE_END);
					head.append("Content-Disposition: form-data; name=\"").append(param.getKey()).append("\"").append(LINE_END);
					head.append(LINE_END).append(param.getValue()).append(LINE_END);
				}
			}
			head.append("--").append(boundary).append(LINE_END);
			head.append("Content-Disposition: form-data; name=\"").append(fileKey)
					.append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
			// The blank line after the content type ends the part headers; the raw file bytes
			// follow directly.
			head.append("Content-Type: application/octet-stream").append(LINE_END).append(LINE_END);

			OutputStream out = conn.getOutputStream();
			out.write(head.toString().getBytes("UTF-8"));
			if (listener != null) {
				// Progress is measured in file bytes only. onUploadProcess reports a running
				// total, so uploadSize ends equal to this size.
				listener.initUpload((int) file.length());
			}
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			int uploadSize = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				uploadSize += len;
				if (listener != null) {
					listener.onUploadProcess(uploadSize);
				}
			}
			in.close();
			// The CRLF ends the file part, and the trailing -- marks the final boundary that ends
			// the body.
			out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.close();

			// Waits for the server's reply after the whole body has been sent.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				message.append("上传失败，服务器出错(" + code + ")");
				return UPLOAD_SERVER_ERROR_CODE;
			}
			message.append(HttpUtility.read(conn));
			return UPLOAD_SUCCESS_CODE;
		} catch (SocketTimeoutException e) {
			message.append("上传超时，请检查你的网络或稍后再试");
			return UPLOAD_TIMEOUT_CODE;
		} catch (IOException e) {
			e.printStackTrace();
			message.append("上传失败，无法连接到服务器，请检查你的网络或稍后再试");
			return UPLOAD_NETWORK_ERROR_CODE;
		}
	}
}
