/*
 * Chooser dialog built in code with three stacked buttons. The camera and gallery buttons start
 * activities on the owning activity and then dismiss. The cancel button, back and outside touches
 * go through the cancel listener, which answers the pending upload callback on MainActivity with
 * null. dismiss does not fire the cancel listener, so the callback stays pending until the started
 * activity returns.
 */
package com.gartedex.ydshapp.unit;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gartedex.ydshapp.activity.MainActivity;
import com.gartedex.ydshapp.kit.AppConstants;

/**
 * 网页选择文件时弹出：拍照（请求码 2）、相册（请求码 3）或取消，
 * 结果由 MainActivity.onActivityResult 交给网页的上传回调；取消时回调收到 null。
 */
public class SelectDialog extends Dialog implements View.OnClickListener {

	private Activity activity;
	private Button camera;
	private Button gallery;

	public SelectDialog(Activity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		camera = addButton(layout, "拍照");
		gallery = addButton(layout, "从相册选择");
		addButton(layout, "取消");
		setContentView(layout);
		// Clearing mUploadMessage after answering prevents a second answer to the same callback.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (MainActivity.mUploadMessage != null) {
					MainActivity.mUploadMessage.onReceiveValue(null);
					MainActivity.mUploadMessage = null;
				}
			}
		});
	}

	private Button addButton(LinearLayout layout, String text) {
		Button button = new Button(activity);
		button.setText(text);
		button.setOnClickListener(this);
		layout.addView(button, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return button;
	}

	@Override
	public void onClick(View v) {
		if (v == camera) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the photo to this URI instead of returning it in
			// the result.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, AppConstants.getInstance().getCameraUri());
			activity.startActivityForResult(intent, 2);
			// dismiss rather than cancel, so the pending callback is kept for the activity result.
			dismiss();
		} else if (v == gallery) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(intent, 3);
			dismiss();
		} else {
			// Only the third button reaches here; cancel fires the cancel listener set above.
			cancel();
		}
	}
}
