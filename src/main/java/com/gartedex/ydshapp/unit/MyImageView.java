/*
 * Provides only the two-argument constructor that layout inflation calls.
 */
package com.gartedex.ydshapp.unit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 布局中的"添加图片"按钮（GoodsActivity 的 addImageTwo），只用到 ImageView 自身的方法
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
