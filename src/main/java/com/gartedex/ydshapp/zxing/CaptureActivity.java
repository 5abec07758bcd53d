/*
 * Scans codes from the camera preview. onResume opens the camera and surfaceCreated supplies the
 * holder; whichever happens second starts the preview and asks for a single frame. onPreviewFrame
 * decodes each frame and asks for another after a failure, so frames are handled one at a time.
 * onPause releases the camera. A successful scan opens links in MainActivity or shows other text,
 * then closes.
 */
package com.gartedex.ydshapp.zxing;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.gartedex.ydshapp.activity.MainActivity;
import com.gartedex.ydshapp.kit.UiJump;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫一扫：相机预览，逐帧解码；扫到链接在 MainActivity 中打开。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locked to portrait to match the fixed 90-degree display rotation set on the camera.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SurfaceView surfaceView = new SurfaceView(this);
		surfaceView.getHolder().addCallback(this);
		setContentView(surfaceView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws when the camera is busy or not permitted, and returns null when
			// there is no back camera; both cases end in the toast.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			return;
		}
		Camera.Parameters params = camera.getParameters();
		// Continuous focus is set only when supported, since setParameters rejects unsupported
		// values.
		if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(params);
		}
		camera.setDisplayOrientation(90);
		// On first launch the surface is usually not ready yet; surfaceCreated starts the preview
		// then.
		if (holder != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before release so that no frame arrives for a released
			// camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			return;
		}
		camera.startPreview();
		// A one-shot callback delivers exactly one frame, and the next is requested only after a
		// failed decode, so decodes do not pile up.
		camera.setOneShotPreviewCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
	}

	/** 预览帧（NV21，亮度在前 width*height 字节）在主线程解码：没扫到就取下一帧，扫到链接则打开，其它内容提示后关闭 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// Only the luminance plane is read. The crop is the full preview size with no mirroring,
		// so the whole frame is searched.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		String text;
		try {
			text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// No code was found in this frame, so another single frame is requested.
			cam.setOneShotPreviewCallback(this);
			return;
		}
		// Only http and https texts are opened; any other text is shown as a long toast.
		if (text.startsWith("http://") || text.startsWith("https://")) {
			UiJump.MainGo(this, "default", text, MainActivity.class);
		} else {
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
		// Closes after any successful decode, whether or not it was a link.
		finish();
	}
}
