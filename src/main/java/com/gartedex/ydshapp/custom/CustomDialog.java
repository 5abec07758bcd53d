/*
 * Builds its whole view in code in the constructor, so every setter works on views that already
 * exist and may be called before or after show. The buttons act only through the listeners given.
 * Nothing here dismisses the dialog, so a listener must call dismiss itself.
 */
package com.gartedex.ydshapp.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartedex.ydshapp.R;

/**
 * 提示对话框：标题、消息、确定/取消按钮
 */
public class CustomDialog extends Dialog {
	private TextView title;
	private TextView message;
	private Button positive;
	private Button negative;

	public CustomDialog(Context context) {
		super(context, R.style.dialog);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		// Padding values are raw pixels, not dp, so the spacing looks smaller on denser screens.
		layout.setPadding(30, 30, 30, 30);
		title = new TextView(context);
		title.setText("提示");
		title.setTextSize(18);
		layout.addView(title);
		message = new TextView(context);
		message.setPadding(0, 30, 0, 30);
		layout.addView(message);
		LinearLayout buttons = new LinearLayout(context);
		negative = new Button(context);
		negative.setText(R.string.no);
		// Zero width with weight 1 splits the row evenly between the two buttons, with the
		// negative one on the left.
		buttons.addView(negative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		positive = new Button(context);
		positive.setText(R.string.yes);
		buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);
		setContentView(layout);
	}

	public void HideTitle() {
		title.setVisibility(View.GONE);
	}

	public void setMessage(String msg) {
		message.setText(msg);
	}

	public void setMessageTextSize(int size) {
		message.setTextSize(size);
	}

	public void setPositiveButtonText(String text) {
		positive.setText(text);
	}

	public void setOnPositiveListener(View.OnClickListener listener) {
		positive.setOnClickListener(listener);
	}

	public void setOnNegativeListener(View.OnClickListener listener) {
		negative.setOnClickListener(listener);
	}
}
