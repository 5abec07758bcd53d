/*
 * File helpers for image compression, byte copying, recursive deletion and path cleanup.
 * compressFile decodes the bounds first, picks a power-of-two sample size, then decodes and
 * rewrites the image as JPEG. The other helpers are independent single-call operations, and most
 * print I/O errors instead of throwing.
 */
package com.gartedex.ydshapp.kit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/** 长边超过 1280 时缩小采样，再以 JPEG 质量 70 写入 dst */
	public static void compressFile(String src, String dst) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight; no pixels are allocated.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, opts);
		int sample = 1;
		// Doubles the sample until the long side fits. Example: a 4000x3000 image gives 4000/2 =
		// 2000, then 4000/4 = 1000 ≤ 1280, so sample 4 decodes about 1000x750.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > 1280) {
			sample *= 2;
		}
		opts.inSampleSize = sample;
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(src, opts);
		try {
			OutputStream out = new FileOutputStream(dst);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs after the try, so the bitmap is recycled even when the write throws.
		bitmap.recycle();
	}

	public static void copyFile(String oldPath, String newPath) {
		try {
			InputStream in = new FileInputStream(oldPath);
			OutputStream out = new FileOutputStream(newPath);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 删除文件或整个目录 */
	public static void delete(File file) {
		// listFiles returns null for a plain file, which ends the recursion. Children are removed
		// first because a directory can be deleted only once it is empty.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	public static String getFileName(File file) {
		return file.getName();
	}

	/** 去掉 "file://" 前缀，得到文件路径 */
	public static String removeFile(String path) {
		// Cuts exactly the seven prefix characters; other paths pass through unchanged.
		return path.startsWith("file://") ? path.substring(7) : path;
	}

	public static void setMkdir(String path) {
		new File(path).mkdirs();
	}
}
