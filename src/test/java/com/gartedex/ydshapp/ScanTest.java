/*
 * Runs CaptureActivity on Robolectric's camera and surface. It fires surfaceCreated on the
 * preview's fake holder so that the activity opens its camera, then delivers preview frames by
 * hand. A blank frame must start nothing; a frame whose luminance plane is a QR code of a shop
 * link must start MainActivity with that link and finish the scanner.
 */
package com.gartedex.ydshapp;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.*;

import com.gartedex.ydshapp.activity.MainActivity;
import com.gartedex.ydshapp.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/** The scanner decodes camera preview frames; a QR code of a link opens it in MainActivity. */
	@Test
	public void scanOpensQrLinkInMainActivity() throws Exception {
		Activity scan = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class));
		// The preview SurfaceView is the first child of the content view.
		SurfaceView view = (SurfaceView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		// camera is a private field of the activity, read by reflection to reach the shadow that
		// delivers preview frames.
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 frames: luminance, then chroma; a blank one holds no code
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// A copy is passed because frame is overwritten afterwards; decoding may run after this
		// call, while the pump is running.
		shadowOf(camera).invokePreviewCallback(frame.clone());
		AppRunner.pump(300);
		assertNull(shadowOf(scan).getNextStartedActivity());
		String link = "http://127.0.0.1:" + AppRunner.PORT + "/shop?id=1001";
		// The code is sized to the whole preview, so each preview pixel maps to one matrix cell.
		BitMatrix qr = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, size.width, size.height);
		for (int i = 0; i < size.width * size.height; i++) {
			// Dark modules become luminance 0 and light ones 255; index i is column i % width and
			// row i / width, so with width 640, i = 641 is column 1, row 1. The chroma bytes after
			// width*height stay zero.
			frame[i] = (byte) (qr.get(i % size.width, i / size.width) ? 0 : 255);
		}
		shadowOf(camera).invokePreviewCallback(frame);
		AppRunner.pump(500);
		Intent next = shadowOf(scan).getNextStartedActivity();
		// Class name and url are compared as one string, so a wrong value in either one fails the
		// test.
		assertEquals(MainActivity.class.getName() + link, next.getComponent().getClassName() + next.getStringExtra("url"));
		assertTrue(scan.isFinishing());
	}
}
