/*
 * Shows a two-item chooser on start, then launches either the camera, which writes into srcFile,
 * or the gallery picker. The result comes back to onActivityResult, which copies a gallery pick
 * into the same srcFile so that both paths decode, read EXIF and rotate the same way. It then
 * passes the bitmap through process and writes it as a new JPEG in the external cache. Every
 * failure or cancel ends through onCancel with RESULT_CANCELED.
 */
package com.gartedex.ydshapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.gartedex.ydshapp.kit.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片：拍照或从相册选取，缩小后写成JPEG文件，
 * 返回 "photo_path"（文件路径）和调用者传入的 "no"；取消返回 RESULT_CANCELED。
 */
public class SelectPicActivity extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	// 解码时图片的目标尺寸(px)
	private static final int PIC_SIZE = 1024;
	// 拍照输出或相册图片的副本
	private File srcFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every pick reuses the same file, so each new capture or copy overwrites the previous
		// one.
		srcFile = new File(getExternalCacheDir(), "select_pic_src.jpg");
		new AlertDialog.Builder(this).setItems(new String[] { "拍照", "从相册选择" }, this)
				.setNegativeButton("取消", this).setOnCancelListener(this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the item index 0 or 1 from setItems; the negative button arrives as a negative
		// constant and falls to the else branch.
		if (which == 0) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(srcFile));
			startActivityForResult(intent, TAKE_PHOTO);
		} else if (which == 1) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PICK_PHOTO);
		} else {
			onCancel(dialog);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			// A cancelled camera or picker finishes this activity too, because the chooser dialog
			// has already closed and nothing else is left on screen.
			onCancel(null);
			return;
		}
		try {
			// 相册图片先复制到本地文件，和拍照一样按文件处理（可读EXIF方向）
			if (requestCode == PICK_PHOTO) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(srcFile);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
				out.close();
			}
			Bitmap bm = Tool.getBitmapFromFile(srcFile.getPath(), PIC_SIZE, PIC_SIZE);
			if (bm == null) {
				// Decoding gives null for content that is not an image; turning that into an
				// IOException sends it down the same toast-and-cancel path.
				throw new IOException("not an image");
			}
			// 按EXIF方向转正（写出的JPEG不带EXIF）
			int orientation = new ExifInterface(srcFile.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotation tags are mapped; flipped or unknown orientations give
			// 0, so the bitmap stays as decoded.
			bm = Tool.RotateBitmap(bm, orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
			// The timestamp gives each result its own file, so a path already handed to a caller
			// is not overwritten by a later pick.
			File photo = new File(getExternalCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
			OutputStream out = new FileOutputStream(photo);
			process(bm).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			Intent result = new Intent();
			result.putExtra("photo_path", photo.getPath());
			result.putExtra("no", getIntent().getStringExtra("no"));
			setResult(RESULT_OK, result);
			finish();
		} catch (IOException e) {
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
			onCancel(null);
		}
	}

	/** 返回前对图片的处理，这里原样返回 */
	protected Bitmap process(Bitmap bm) {
		return bm;
	}
}
