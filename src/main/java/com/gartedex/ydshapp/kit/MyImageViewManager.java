/*
 * Keeps a horizontal strip of thumbnails inside the FrameLayout found as R.id.cv. Each image can
 * be removed with its small icon or dragged sideways to swap places with a neighbour. append
 * builds an ImageItem, which adds its own views to the container, and setPos puts it in slot i at
 * x = 67dp × i, so list order and slot order stay equal. A touch runs startMove, move and endMove
 * in that order: a floating Drag copy follows the finger while the real frame is hidden, and each
 * swap is an animation whose end callback reorders the list. After every append, delete and
 * finished swap, the listener gets the count and an "index,name;" string of the current order.
 */
package com.gartedex.ydshapp.kit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartedex.ydshapp.R;

import java.io.File;
import java.util.ArrayList;

public class MyImageViewManager implements View.OnTouchListener,
		View.OnClickListener {
	LinearLayout imageManager;
	FrameLayout container;
	Drag drag;
	/**
	 * Index in items of the thumbnail being dragged, or -1 when no drag is active; slidDone
	 * updates it after each swap so it follows the dragged image.
	 */
	int moving = -1;
	/**
	 * Set to 1 once move starts a swap and back to 0 in slidDone, so only one swap animation runs
	 * at a time during a drag.
	 */
	int sliding = 0;
	/**
	 * Offset between the raw touch point and the dragged item's slot origin, taken at touch down
	 * so the floating copy keeps the same grip on the image.
	 */
	int xGap;
	int yGap;
	ArrayList<ImageItem> items = new ArrayList<ImageItem>();
	OnChangeListner listener;
	Activity activity;

	public MyImageViewManager(Activity activity, LinearLayout imageManager,
			OnChangeListner listener) {
		this.activity = activity;
		this.imageManager = imageManager;
		this.listener = listener;
		container = (FrameLayout) imageManager.findViewById(R.id.cv);
		container.setPadding(dp2px(7), 0, 0, 0); // 图片manage想左偏移
	}

	public void append(String path, String name) throws Exception {
		//判断图片方向
		Bitmap bm = getBitmapFromFile(path, dp2px(60), dp2px(60));	
		ExifInterface e = new ExifInterface(path);
	    int orientation = e.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);//按给定的文件路径返回EXIF属性标志
	    // Only the 90 and 180 degree EXIF tags are handled; any other value, 270 degrees included,
	    // leaves the bitmap as decoded.
	    switch (orientation) {
	    case ExifInterface.ORIENTATION_ROTATE_90:
	    bm=Tool.RotateBitmap(bm, 90f);
	        break;
	    case ExifInterface.ORIENTATION_ROTATE_180:
	    	bm=Tool.RotateBitmap(bm, 180f);
	        break;
	    default:
	        break;
	    } 

		// The new item takes the next free slot, so with three images present it gets index 3 and
		// sits at 3 × 67dp.
		int i = items.size();
		ImageItem mi = new ImageItem(i, bm, name);
		items.add(mi);
		mi.setPos(i); 
		listener.onChage(items.size(), getResult());
	}

	/**
	 * Same steps as the path overload, for a bitmap the caller already holds: no decoding and no
	 * EXIF rotation.
	 */
	public void append(Bitmap bm, String name) {
		int i = items.size();
		ImageItem mi = new ImageItem(i, bm, name);
		items.add(mi);
		mi.setPos(i); 
		listener.onChage(items.size(), getResult());
	}

	/**
	 * Finds the item whose delete icon was clicked, removes its frame and list entry, then moves
	 * every later item one slot left so indexes stay contiguous: with slots 0, 1, 2 and slot 1
	 * deleted, the old item 2 becomes 1.
	 */
	private void delete(View v) {
		ImageItem mi = null;
		for (ImageItem tmp : items) {
			if (tmp.delv == v) {
				mi = tmp;
			}
		}
		mi.remove();
		items.remove(mi);
		// 重新排图标
		for (ImageItem tmp : items) {
			if (tmp.i > mi.i) {
				tmp.setPos(tmp.i - 1);
			}
		}
		listener.onChage(items.size(), getResult());
	}

	/**
	 * Runs on touch down: finds the touched item by its frame, records the grip offset, shows a
	 * translucent Drag copy over the item's slot, and hides the real frame so only the copy is
	 * seen moving.
	 */
	private void startMove(FrameLayout v, int x, int y) {
		ImageItem mi = null;
		for (ImageItem tmp : items) {
			if (tmp.frameView == v) {
				mi = tmp;
			}
		}
		xGap = x - mi.x;
		yGap = y - mi.y;
		drag = new Drag(mi.imageView.getDrawable());
		drag.setPos((x - xGap), (y - yGap));
		moving = mi.i;
		v.setVisibility(View.INVISIBLE);
	}

	/**
	 * Moves the copy horizontally only, with its top kept at 0. When no swap is pending, it takes
	 * the first other item whose range from x to x + 180 pixels contains the raw touch x and
	 * starts swapping with it.
	 */
	private void move(int x, int y) {
		drag.setPos((x - xGap), 0);
		if (sliding != 1) {
			for (int i = 0; i < items.size(); i++) {
				if (moving != i && x > items.get(i).x
						&& x < items.get(i).x + 180) {
					slid(i);
					sliding = 1;
					break;
				}
			}
		}
	}

	/**
	 * Runs on touch up: shows the hidden frame again in whatever slot the swaps left it, clears
	 * the drag index and removes the floating copy.
	 */
	private void endMove() {
		items.get(moving).frameView.setAlpha(255);
		items.get(moving).frameView.setVisibility(View.VISIBLE);
		moving = -1;
		drag.remove();
	}

	private void slid(final int i) {
		if (i != moving) {
			movePic(i,moving);
		}
	}

	/**
	 * Called when the swap animation ends; f is the item that slid and t is the dragged item's
	 * slot. The entries trade places, setPos moves both frames, and moving becomes f. Example:
	 * dragging slot 0 over slot 1 gives f = 1 and t = 0, so the old slot-1 image ends in slot 0
	 * and moving is 1.
	 */
	private void slidDone(int f,int t) {
		ImageItem tmp = items.get(t);
		items.set(t, items.get(f));
		items.get(t).setPos(t);
		items.set(f, tmp);
		items.get(f).setPos(f);
		moving = f;
		sliding = 0;
		listener.onChage(items.size(), getResult());
	}
	/**
	 * Animates item f over 250 ms by the pixel difference between slot t and its own slot. The
	 * list changes only when onAnimationEnd calls slidDone, which is why sliding stays 1 until
	 * then.
	 */
	private void movePic(final int f,final int t){
		Animation anim = new TranslateAnimation(
				Animation.ABSOLUTE, 1f
				,Animation.ABSOLUTE, items.get(t).x-items.get(f).x, 
				Animation.ABSOLUTE, 1f,
				Animation.ABSOLUTE, items.get(t).y-items.get(f).y);// 获取位移动画
		anim.setDuration(250);// 设置动画时长
		items.get(f).frameView.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				slidDone(f,t);
			}
		});
	}

	/**
	 * Gives "index,name;" for each item in slot order, e.g. "0,a;1,b;" for images a and b, or an
	 * empty string when there are none.
	 */
	private String getResult()
	{
		String result="";
		for (ImageItem mi : items) {
			result+=mi.i+","+mi.name+";";
		}
		return result;
	}
	/**
	 * Returns null when the file does not exist or decoding throws OutOfMemoryError. If either
	 * bound is zero or less, opts stays null and the file decodes at full size.
	 */
	public Bitmap getBitmapFromFile(String pDst, int pWidth, int pHeight) {
		File dst = new File(pDst);
		if (null != dst && dst.exists()) {
			BitmapFactory.Options opts = null;
			if (pWidth > 0 && pHeight > 0) {
				opts = new BitmapFactory.Options();
				// The first pass reads only outWidth and outHeight and allocates no pixels, so the
				// sample size is known before the real decode.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(dst.getPath(), opts);
				int minSideLength = Math.min(pWidth, pHeight);
				opts.inSampleSize = computeSampleSize(opts, minSideLength,
						pWidth * pHeight);
				opts.inJustDecodeBounds = false;
				opts.inInputShareable = true;
				opts.inPurgeable = true;
			}
			try {
				return BitmapFactory.decodeFile(dst.getPath(), opts);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Rounds the raw factor up to a power of two while it is at most 8, and up to a multiple of 8
	 * above that: 5 becomes 8, and 29 becomes 32.
	 */
	public int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * lowerBound keeps the pixel count under maxNumOfPixels and upperBound keeps the shorter side
	 * at least minSideLength; -1 turns either limit off. Example: a 3000×4000 image with 120 px
	 * bounds gives lowerBound ceil(sqrt(12,000,000 / 14,400)) = 29 and upperBound min(25, 33) =
	 * 25, so 29 wins.
	 */
	private int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 7dp at density 1.5 is 10.5,
	 * which becomes 11.
	 */
	public int dp2px(float dpValue) {
	    final float scale = activity.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}
	public int px2dp(float pxValue) {
	    final float scale = activity.getResources().getDisplayMetrics().density;
	    return (int) (pxValue / scale + 0.5f);
	}
	/**
	 * Positions are raw screen coordinates; returning true consumes the down event so the
	 * following move and up events reach this listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startMove((FrameLayout) v, (int) event.getRawX(),
					(int) event.getRawY());
			break;
		case MotionEvent.ACTION_UP:
			endMove();
			break;
		case MotionEvent.ACTION_MOVE:
			move((int) (event.getRawX()), (int) (event.getRawY()));
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		delete(v);
	}

	/**
	 * Translucent 60dp copy of the dragged thumbnail that exists only for one drag: it is added to
	 * the container on construction and taken out by remove.
	 */
	private class Drag {
		ImageView imageView;

		Drag(Drawable dw) {
			imageView = new ImageView(activity);
			imageView.setImageDrawable(dw);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setAlpha(200);
			container.addView(imageView);
		}

		public void setPos(int x, int y) {
			// The cast holds because the constructor already added the view to the FrameLayout
			// container, which gives it FrameLayout.LayoutParams.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
			params.leftMargin = x;
			params.topMargin = y;
			params.height = dp2px(60);
			params.width = dp2px(60);
			imageView.setLayoutParams(params);
		}

		public void remove() {
			container.removeView(imageView);
		}
	}

	/**
	 * One thumbnail: a 67dp square frame holding the 60dp image 7dp below its top and a 14dp
	 * delete icon at 52dp from its left edge. i is its slot and x its left offset.
	 */
	private class ImageItem {
		public int x, y = 0;
		public int i;
		public String name;
		public FrameLayout frameView;
		public ImageView imageView;
		public ImageView delv;

		ImageItem(int i, Bitmap bm, String name) {
			this.i = i;
			this.name = name;
			frameView = new FrameLayout(activity);
			container.addView(frameView);
			imageView = new ImageView(activity);
			imageView.setImageBitmap(bm);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			frameView.addView(imageView);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView
					.getLayoutParams();
			params.height = dp2px(60);
			params.width = dp2px(60);
			params.topMargin = dp2px(7);
			imageView.setLayoutParams(params);

			delv = new ImageView(activity);
			delv.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.delete));
			delv.setOnClickListener(MyImageViewManager.this);
			frameView.addView(delv);
			FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) delv
					.getLayoutParams();
			params1.leftMargin = dp2px(52);
			params1.height = dp2px(14);
			params1.width = dp2px(14);
			delv.setLayoutParams(params1);

			frameView.setOnTouchListener(MyImageViewManager.this);
		}

		/**
		 * Puts the frame at x = 67dp × i, which is 134 px per slot at density 2, and records i; y
		 * stays 0.
		 */
		public void setPos(int i) {
			x = dp2px(67) * (i);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameView.getLayoutParams();
			params.leftMargin = x;
			params.topMargin = y;
			params.height = dp2px(67);
			params.width = dp2px(67);
			frameView.setLayoutParams(params);
			this.i = i;
		}

		public void slidTo(int i) {
			movePic(this.i,i);
		}

		public void remove() {
			container.removeView(frameView);
		}
	}

	/**
	 * Receives the item count and the getResult string after each append, delete and finished
	 * swap.
	 */
	public interface OnChangeListner {
		public void onChage(int count, String result);
	}
}
