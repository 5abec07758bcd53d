/*
 * Boots the app through the manifest's launcher intent with the local backend running, lets
 * startup run, then prints which activity ended up in front and the texts it shows, and saves a
 * PNG of its window. NATIVE graphics mode makes draw() render real pixels, which the screenshot
 * depends on. The server must be started before the launch so that the app's first requests find
 * it.
 */
package com.gartedex.ydshapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): mvn -B test -Dtest=StartApp. Not a test: the backend stand-in, then
 * the launcher activity as the manifest declares it; prints the activity in front and its texts
 * and writes target/start-screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppRunner.server();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = AppRunner.launch(launch);
		// The pump lets startup's timed hand-offs run; front then returns the activity now in
		// front, allowing up to 4000 ms more.
		AppRunner.pump(4000);
		activity = AppRunner.front(activity, 4000);

		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		// Texts are collected from the whole decor view, not only the content area.
		AppRunner.texts(root, texts, true);
		System.out.println("== activity in front: " + activity.getClass().getName());
		System.out.println("== visible texts: " + texts.toString().replace('\n', ' '));

		// The bitmap takes the decor view's laid-out size; createBitmap throws if either the width
		// or the height is zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist.
		FileOutputStream out = new FileOutputStream("target/start-screenshot.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screenshot: target/start-screenshot.png");
	}
}
