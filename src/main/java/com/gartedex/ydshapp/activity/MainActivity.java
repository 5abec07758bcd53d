/*
 * Shows a web page in a pull-to-refresh MyWebView under a Header, and reacts to the page's title,
 * to results from file pickers and to location fixes. The web view is built on the main thread by
 * mWebHandler after a background thread posts message 0. After each load, onLoad reads parameters
 * carried in the page title to set pull-to-refresh, software rendering and a shop header. On the
 * main tab, two back presses within 3 seconds finish every registered activity, open the home
 * screen, delete a temporary folder and exit the process. With a "home" header, onStart starts
 * location updates; onReceiveLocation can offer to switch district and always saves the street.
 */
package com.gartedex.ydshapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.gartedex.ydshapp.R;
import com.gartedex.ydshapp.custom.BaseActivity;
import com.gartedex.ydshapp.custom.CoordinatesBean;
import com.gartedex.ydshapp.custom.CoordinatesSPTask;
import com.gartedex.ydshapp.custom.CustomDialog;
import com.gartedex.ydshapp.custom.InitConfigTask;
import com.gartedex.ydshapp.custom.LocationService;
import com.gartedex.ydshapp.custom.MyApplication;
import com.gartedex.ydshapp.custom.MyWebView;
import com.gartedex.ydshapp.kit.AppConstants;
import com.gartedex.ydshapp.kit.ConfigProvider;
import com.gartedex.ydshapp.kit.FileUtils;
import com.gartedex.ydshapp.kit.MyAsyncTask;
import com.gartedex.ydshapp.kit.NetWorkUtil;
import com.gartedex.ydshapp.kit.StringUtils;
import com.gartedex.ydshapp.kit.Tool;
import com.gartedex.ydshapp.unit.Header;
import com.gartedex.ydshapp.unit.PullToRefreshWebView;

import java.io.File;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Serves as the web view's delegate (onLoad) and as the listener that startService registers with
 * the location service.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends BaseActivity implements MyWebView.Delegate,BDLocationListener {
	private PullToRefreshWebView mPullRefreshWebView;
	/**
	 * Request code 1 is the only result whose intent data is passed straight back to the page; 2
	 * is the camera and 3 is the gallery.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Pending upload callback, answered in onActivityResult and then set to null; being static, it
	 * is shared by every instance of this activity.
	 */
	public static ValueCallback mUploadMessage;
	private CustomDialog mDialog;
	
	private String domain;// 域名
	private MyWebView wv;
	/**
	 * Set in initView during onCreate; onStart dereferences it, so it must be assigned before the
	 * activity starts.
	 */
	String headerType;//头部
	private LocationService locationService;//百度定位
	/**是否在点击返回键*/
	private boolean isExit = false;
	/**标志是否是APP主页面,区分处理后退按钮*/
	private boolean isMainTab=false;
	/**界面跳转过来的*/
	public Activity from = null;
	/**标题提示退出身份确认*/
	private String quittips_str;
	/**删除文件夹*/
	private String fileDel;
	/**
	 * Overwritten each time a title is parsed, so a parsed title without shopid sets it to null.
	 */
	private String shopid;
	/**获取历史页面url*/
	private String urlStr="";
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// The static list lets ToQuitTheApp finish every open instance; onDestroy removes the
		// entry again.
		AppConstants.mainActivitylist.add(this);
		
		initView();

	}
	/**初始化UI**/
	private void initView() {
		Intent intent = getIntent();
		domain = intent.getStringExtra("domain");
		isMainTab = intent.getBooleanExtra("isMainTab", false);
		
		if (isMainTab) {
			// Swipe-back is off on the main tab so that back goes through onKeyDown and the
			// double-press exit.
			setSwipeBackEnable(false);
		} else {
			setSwipeBackEnable(true);
		}
		
		//默认标题栏默认显示
		headerType = args("headerType","default");
		header = new Header(this, headerType);
		
		mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.wv_main);
		
		// The web view is created asynchronously, so wv stays null until the message is handled;
		// reLoadMainActivity and onResume check for null for this reason.
		webThreadLoad(0);
		
	}
	Handler mWebHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Each rebuild replaces wv with a new MyWebView on the same pull-to-refresh
				// container.
				wv = new MyWebView(MainActivity.this, mPullRefreshWebView, args("url",ConfigProvider.getConfigUrl("ydshhomepage")), MainActivity.this,domain);
				break;

			default:
				break;
			}
		}
	};

	@Override
	@SuppressLint("NewApi")
	public void onLoad() {
		urlStr = wv.getUrls();
		
		if (wv.getTitle() != null) {
			String title = wv.getTitle().trim();
			// Titles that contain the main domain, "cannot open" or "not found" text, "about:" or
			// the home-page text leave the header untouched.
			if (!title.contains(ConfigProvider.getConfigUrl("maindomain")) && !title.contains("无法打开") && !title.contains("about:") && !title.contains("找不到") && !title.contains("首页")) {
				// Splits on a literal '?'; for example, "Shop?shopid=5&isPullToRefresh=1" gives
				// the title "Shop", pull-to-refresh on and shopid "5".
				String[] arrSplit = title.split("[?]");
				if(arrSplit.length > 0) {
					
					Map<String,String> paramsTitle = Tool.urlStringToMap(title);
					String isPullToRefresh = paramsTitle.get("isPullToRefresh");
					String isAcceleration = paramsTitle.get("isAcceleration");
					shopid = paramsTitle.get("shopid");
					
					if (isPullToRefresh != null && isPullToRefresh.equals("1")) {
						mPullRefreshWebView.setPullToRefreshEnabled(true);
					} else {
						mPullRefreshWebView.setPullToRefreshEnabled(false);
					}
					// Only "0" switches the page to a software layer; no branch here switches it
					// back to hardware.
					if (isAcceleration != null && isAcceleration.equals("0")) {
						wv.getWebview().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					}
				} else {
					mPullRefreshWebView.setPullToRefreshEnabled(false);
				}
				header.setTitle(arrSplit[0]);
				// Kept so onPostResume can close this page when the title is the prompt text "提示".
				quittips_str = arrSplit[0];
				if (shopid != null) header.InShopChangeHead(shopid);
				}
			}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the main tab intercepts back; other pages use the default handling, including
		// swipe-back.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && isMainTab) {
			ToQuitTheApp();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void ToQuitTheApp() {
		if (isExit) {
			//退出时重置上次登陆状态
			SharedPreferences sp = getSharedPreferences(AppConstants.USER_INFO, MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// commit writes synchronously, so the flag is on disk before System.exit ends the
			// process.
			editor.putBoolean("signoutFromBack", true);
			editor.commit();
			
			// Each registered activity is finished, including this one.
			for (int i = 0; i < AppConstants.mainActivitylist.size(); i++) {
				AppConstants.mainActivitylist.get(i).finish();
			}
			isExit = false;
			finish();
			
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// The folder recorded in onActivityResult for gallery images with Chinese names is
			// removed before exit.
			if (AppConstants.getInstance().getDelFilePath() != null && !AppConstants.getInstance().getDelFilePath().equals("")) {
				FileUtils.delete(new File(AppConstants.getInstance().getDelFilePath()));
			}
			System.exit(0);
		} else {
			
			isExit = true;
			Toast.makeText(this, "再按一次退出APP", Toast.LENGTH_SHORT).show();
			// After 3000 ms mHandler clears isExit, so a second press must come within that
			// window.
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	/**
	 * 等待3秒，是否退出程序
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	
	public void reLoadMainActivity() {
		if (wv != null)
			wv.reRefreshWebView();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// 提示界面，点击退出APP关闭界面
		if (quittips_str != null && quittips_str.equals("提示")) {
			finish();
		}
		// 重新登陆刷新
		if (urlStr != null && !urlStr.equals("") && (urlStr.contains("") && MyWebView.isSpeak || urlStr.contains("member/hl.html"))) {
			wv = new MyWebView(this, mPullRefreshWebView, args("url",ConfigProvider.getConfigUrl("business")), this,domain);
			MyWebView.isSpeak = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		String extraHeaderType = getIntent().getStringExtra("headerType");
		
		// Only the "home" and "mine" header types rebuild the header on each resume.
		if ((extraHeaderType != null && extraHeaderType.equals("home")) || (extraHeaderType != null && extraHeaderType.equals("mine"))) {
			String headerType = args("headerType","default");
			header = new Header(this, headerType);
		}
		if (wv != null)
			wv.closeProgressDialog();
		
		// 重新获取初始化配置
		if (AppConstants.ISFLUSH && NetWorkUtil.isNetConnected(this)) {
			InitConfigTask initConfigTask = new InitConfigTask(this);
			String[] result = null;
			try {
				// get() blocks the calling thread until the task on the serial executor returns
				// its result.
				result = initConfigTask.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR).get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			// A non-null result refreshes the page (once it is built) and clears ISFLUSH whether
			// or not it is "success"; only "success" also opens TabMainActivity and finishes this page.
			if (result != null && result[0] != null) {
				if (result[0].equals("success")) {
					Intent intent = new Intent();
					intent.setClass(this, TabMainActivity.class);
					intent.putExtra("headerType", "default");
					intent.putExtra("tabindex", 0);
					startActivity(intent);
					finish();
				}
				if (wv != null)
					wv.reRefreshWebView();
				AppConstants.ISFLUSH=false;
				
			}
		}
		
	}

	/**
	 * Only flag 0 is handled: it posts message 0 so mWebHandler, created on the main thread,
	 * builds the web view there.
	 */
	private void webThreadLoad(final int flag, final String... params) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				switch (flag) {
				case 0:
					msg.what = 0;
					mWebHandler.sendMessage(msg);
					break;
				}
			}
		}.start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Location updates start only for the "home" header; onStop stops them.
		if (headerType.equals("home")) {
			startService();
		}
	}
	
	@Override
	protected void onStop() {
		if (locationService != null) {
			locationService.unregisterListener(this); // 注销掉监听
			locationService.stop(); // 停止定位服务
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		AppConstants.mainActivitylist.remove(this);
		super.onDestroy();
	}
	
	private void startService() {
		// The location service is shared through the application object and not owned by this
		// activity.
		locationService = ((MyApplication) getApplication()).locationService;
		locationService.start();// 定位SDK
		locationService.registerListener(this); // 注册监听
		// The "from" extra chooses the options: 0 or absent uses the defaults, 1 uses getOption,
		// and any other value leaves the options unchanged.
		int type = getIntent().getIntExtra("from", 0);
		if (type == 0) {
			locationService.setLocationOption(locationService.getDefaultLocationClientOption());
		} else if (type == 1) {
			locationService.setLocationOption(locationService.getOption());
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// RESULT_CANCELED is a cancel; the pending callback is still answered with null and cleared
		// so the page's file chooser is not left waiting.
		if (resultCode == RESULT_CANCELED) {
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			}
		} else {
			// Only the file-chooser request takes its URI from the result intent; the camera and
			// gallery branches set it below.
			Uri uri = requestCode == FILECHOOSER_RESULTCODE ? intent.getData() : null;
			if (null == mUploadMessage) {
				return;
			}
			// For the camera, the taken photo is added to the gallery and compressed, then the
			// stored camera URI is returned.
			if (requestCode == 2) {
				// 拍照
				afterOpenCamera();
				uri = AppConstants.getInstance().getCameraUri();
			} else if (requestCode == 3) {
				// 相册
				uri = afterChosePic(intent);
				String oldPath = uri != null ? URLDecoder.decode(uri.toString()) : null;
				// A gallery file path that contains Chinese characters is copied to a path where
				// those characters are replaced by "HJ", and the page gets the copy.
				if (oldPath != null && StringUtils.isZh(oldPath) && oldPath.startsWith("file://")) {
					String renamedPath = StringUtils.replaceZH(oldPath, "HJ");
					File readyRemove = new File(renamedPath);
					String fileName = FileUtils.getFileName(readyRemove);
					String oldFilePath = FileUtils.removeFile(oldPath);
					// The copy's folder is the renamed path with its file name removed; it is
					// saved so ToQuitTheApp can delete it.
					String renamedDir = FileUtils.removeFile(renamedPath).replace(fileName, "");
					AppConstants.getInstance().setDelFilePath(renamedDir);
					FileUtils.setMkdir(renamedDir);
					FileUtils.copyFile(oldFilePath, renamedDir + fileName);
					File file = new File(renamedDir + fileName);
					uri = Uri.fromFile(file);
				}
			}
			// A null URI reaches the page when the chooser, or the gallery lookup, gave no data.
			mUploadMessage.onReceiveValue(uri);
			mUploadMessage = null;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	// 处理拍照
	private void afterOpenCamera() {
		// The photo is registered in the media store before compressFile writes a copy to the
		// compress path.
		File f = new File(AppConstants.getInstance().getImagePaths());
		addImageGallery(f);
		FileUtils.compressFile(f.getPath(), AppConstants.getInstance().getCompressPath());
	}

	/*
	 * 添加到相册
	 */
	private void addImageGallery(File file) {
		ContentValues values = new ContentValues();
		// Media.DATA and ImageColumns.DATA name the same column, so the path is stored once.
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	// 选择照片
	private Uri afterChosePic(Intent data) {

		String[] proj = { MediaStore.Images.Media.DATA };
		Uri originalUri = data.getData();
		// 查询图片的文件路径
		Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
		Uri uri = null;
		if (cursor == null) {
			Toast.makeText(this, "未找到该图片", Toast.LENGTH_SHORT).show();
		} else {
			// 获取图片路径所在列的索引
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// 将光标移至开头 ， 这个很重要，不小心很容易引起越界
			cursor.moveToFirst();
			// 最后根据索引值获取图片路径
			String path = cursor.getString(column_index);
			cursor.close();
			// When the query gives no file path, the original content URI is returned unchanged.
			if (path != null) {
				File newFile = new File(path);
				uri = Uri.fromFile(newFile);
			} else {
				uri = originalUri;
			}
		}
		return uri;
	}
	@Override
	public void onReceiveLocation(final BDLocation location) {
		// A null fix or one of type TypeServerError is dropped before anything is read or saved.
		if (null == location || location.getLocType() == BDLocation.TypeServerError) {
			return;
		}
		final CoordinatesBean coordinatesBean = new CoordinatesBean();
		// The saved coordinates are compared with the new fix by district name only.
		CoordinatesBean mcoordinatesBean = CoordinatesSPTask.getCoordinatesBean();
		// 首次定位到的区县与已保存的不同时提示切换
		if (!mcoordinatesBean.getDistrict().equals(location.getDistrict()) && !AppConstants.isFristLocatiom) {
			AppConstants.isFristLocatiom  = true;
			mDialog = new CustomDialog(MainActivity.this);
			mDialog.setMessage("定位到当前您在" + location.getDistrict() + ",是否切换?");
			mDialog.setOnPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming saves the fix marked as automatic with the current time, then
					// rebuilds the page with the mall domain and a "home" header.
					Double geoLat = location.getLatitude();
					Double geoLng = location.getLongitude();
					coordinatesBean.setGeoLat(geoLat);
					coordinatesBean.setGeoLng(geoLng);
					coordinatesBean.setProvince(location.getProvince());
					coordinatesBean.setCity(location.getCity());
					coordinatesBean.setDistrict(location.getDistrict());
					coordinatesBean.setTime(System.currentTimeMillis());
					coordinatesBean.setAuto(true);
					CoordinatesSPTask.addOrUpdateCoordinates(coordinatesBean);
					wv = new MyWebView(MainActivity.this,mPullRefreshWebView,args("url",ConfigProvider.getConfigUrl("ydshhomepage")),MainActivity.this,ConfigProvider.getConfigUrl("malldomain"));
					header = new Header(MainActivity.this, "home");
					mDialog.dismiss();
				}
			});
			mDialog.setOnNegativeListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mDialog.show();
		}
		// 街道
		String street = location.getStreet();

		// The street is saved on every accepted fix, whether or not the dialog appeared.
		SharedPreferences preferences = this.getSharedPreferences("location", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("street", street);
		editor.commit();
	}


	
}
