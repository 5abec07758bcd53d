/*
 * Overrides the process hook of SelectPicActivity to cut the centred square, so a 1024x768 image
 * gives size 768 and a crop starting at x 128, y 0.
 */
package com.gartedex.ydshapp.activity;

import android.graphics.Bitmap;

/**
 * 选择图片并从中间裁剪成正方形，结果同 SelectPicActivity。
 */
public class CropPicActivity extends SelectPicActivity {

	@Override
	protected Bitmap process(Bitmap bm) {
		int size = Math.min(bm.getWidth(), bm.getHeight());
		return Bitmap.createBitmap(bm, (bm.getWidth() - size) / 2, (bm.getHeight() - size) / 2, size, size);
	}
}
