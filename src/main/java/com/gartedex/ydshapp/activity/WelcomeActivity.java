/*
 * Shows a splash layout while configuration loads on a worker thread, then opens TabMainActivity.
 * A timer opens it after three seconds whatever the load result is. The worker thread also opens
 * it on success, but only when isHandlerFinished is true.
 */
package com.gartedex.ydshapp.activity;

import android.app.Activity;
import android.os.Bundle;

import com.gartedex.ydshapp.R;
import com.gartedex.ydshapp.custom.InitConfigTask;
import com.gartedex.ydshapp.kit.MyAsyncTask;
import com.gartedex.ydshapp.kit.UiJump;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

public class WelcomeActivity extends Activity {
	private boolean isFinished = false;
	private boolean isHandlerFinished = false;// 闪屏页加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appstart);
		// Declared final so that the task can cancel it after firing once, which ends the timer
		// thread.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				UiJump.TabMainGo(WelcomeActivity.this, "search", "visiable", TabMainActivity.class);//进入首页
				WelcomeActivity.this.finish();
				timer.cancel();
			}
			
		};
		timer.schedule(task, 3000);
		
		// A worker thread waits for InitConfigTask, so the main thread is never blocked.
		new Thread(new Runnable() {

			@Override
			public void run() {
				InitConfigTask initConfigTask = new InitConfigTask(
						WelcomeActivity.this);
				try {
					// get() blocks this worker until the task finishes. A null result[0] leaves
					// isFinished false, and any value other than success changes nothing.
					String[] result = initConfigTask.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR).get();//串行异步执行
					if (result[0] == null) {
						isFinished = false;
					} else if (result[0].equals("success")) {
						isFinished = true;
						if (isHandlerFinished) {
							UiJump.TabMainGo(WelcomeActivity.this, "search", "visiable",TabMainActivity.class);//进入首页
							WelcomeActivity.this.finish();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}

			}
		}).start();

	}
	
}
