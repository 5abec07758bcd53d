/*
 * Lets the user set a shop logo and up to six promotional images: it loads the existing ones from
 * the server, and it uploads or deletes single slots. initView builds two parallel lists where
 * index 0 is the logo and 1 to 6 are the promotional slots. A background thread then fetches the
 * current images and signals initHandler to fill the views. Tapping a slot records its index in
 * imageNo and opens CropPicActivity; the returned path is uploaded through UploadUtil, whose
 * callbacks become messages for picResultHandler. Deleting posts the slot index to the server and
 * restores the add placeholder on success.
 */
package com.gartedex.ydshapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartedex.ydshapp.R;
import com.gartedex.ydshapp.custom.AccountBean;
import com.gartedex.ydshapp.custom.AccountDBTask;
import com.gartedex.ydshapp.custom.BaseActivity;
import com.gartedex.ydshapp.custom.MyApplication;
import com.gartedex.ydshapp.kit.AsyncHttpGet;
import com.gartedex.ydshapp.kit.AsyncHttpRequest;
import com.gartedex.ydshapp.kit.ConfigProvider;
import com.gartedex.ydshapp.kit.Tool;
import com.gartedex.ydshapp.kit.UploadUtil;
import com.gartedex.ydshapp.unit.Header;
import com.gartedex.ydshapp.unit.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopPicActivity extends BaseActivity implements UploadUtil.OnUploadProcessListener {
	private static final int TO_UPLOAD_FILE = 1;
	private static final int UPLOAD_INIT_PROCESS = 4;
	protected static final int UPLOAD_FILE_DONE = 2;
	private static final int UPLOAD_IN_PROCESS = 5;
	public static final int TO_SELECT_PHOTO = 3;
	private String picPath;
	private String cookie;
	/**
	 * Slot being picked or uploaded, 0 for the logo and 1 to 6 for promotional images; the click
	 * listeners set it and the progress messages read it, so it must be set before the crop
	 * activity starts.
	 */
	private int imageNo;
	/**
	 * Total upload size reported by initUpload, used as the denominator for percentage progress.
	 */
	private int mFileSize;
	private ImageView shopLogo;
	private FrameLayout progressWrap;
	private ImageView broadcastingOne;
	private ImageView broadcastingTwo;
	private ImageView broadcastingThree;
	private ImageView broadcastingFour;
	private ImageView broadcastingFive;
	private ImageView broadcastingSix;
	private FrameLayout frameLayoutOne;
	private FrameLayout frameLayoutTwo;
	private FrameLayout frameLayoutThree;
	private FrameLayout frameLayoutFour;
	private FrameLayout frameLayoutFive;
	private FrameLayout frameLayoutSix;
	private ImageView goback;
	private ImageView home;

	/**
	 * Indexed by slot number: 0 is shopLogo and 1 to 6 are the promotional images, so a slot index
	 * picks its view directly.
	 */
	private ArrayList<ImageView> imageArray = new ArrayList<ImageView>();
	/**
	 * Same indexing as imageArray; in each frame child 0 is the progress bar, child 1 the progress
	 * text and child 2 the delete button.
	 */
	private ArrayList<FrameLayout> frameArray = new ArrayList<FrameLayout>();
	private String requestURL;
	private String accessToken;
	private String initErrorMsg = "获取图片失败";
	private String errorMsg;
	private LinearLayout progress_wrap_layout;
	private boolean isMainTab = false;
	/**
	 * Promotional images decoded in the order the server lists them; entry i belongs to slot i +
	 * 1, with null for an empty entry so positions stay aligned.
	 */
	private ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();
	/**
	 * Written by toInitImage on the background thread and read by initHandler after it is
	 * signalled.
	 */
	private boolean initState;
	private Bitmap logoImageBitmap;
	private MyProgressDialog progressDialog;

	/**
	 * Applies upload events to the views on the main thread; the UploadUtil callbacks only post
	 * messages here and never touch views themselves.
	 */
	private Handler picResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case TO_UPLOAD_FILE:
					String no = msg.getData().getString("no");
					toUploadFile(no);
					break;
				case UPLOAD_INIT_PROCESS:
					// The logo has its own progress frame; other slots also reveal the shared
					// progress layout and wire the delete button for the slot being uploaded.
					switch (imageNo) {
					case 0:
						progressWrap.setVisibility(View.VISIBLE);
						break;
					default:
						progress_wrap_layout.setVisibility(View.VISIBLE);
						FrameLayout wrap = frameArray.get(imageNo);
						wrap.setVisibility(View.VISIBLE);
						ImageView deleteButton = (ImageView) wrap.getChildAt(2);
						deleteButton.setOnClickListener(new DeleteImageOnClickListener(imageNo));
						break;
					}
					// Stored after the views are shown; every later UPLOAD_IN_PROCESS message
					// divides by it.
					mFileSize = msg.arg1;
					break;
				case UPLOAD_IN_PROCESS:
					int value = msg.arg1;
					// Casting to float first avoids integer division; for example 51200 of 204800
					// bytes gives 0.25 * 100 = 25%.
					int progress = (int) ((float) value / mFileSize * 100);
					switch (imageNo) {
					case 0:
						TextView view = (TextView) progressWrap.findViewById(R.id.text_progress);
						view.setText(progress + "%");
						break;
					default:
						FrameLayout progressElement = frameArray.get(imageNo);
						TextView textProgress = (TextView) progressElement.getChildAt(1);
						textProgress.setText(progress + "%");
						break;
					}
					break;
				case UPLOAD_FILE_DONE:
					if (msg.arg1 == 1) {
						// A successful reply is a JSON array whose first element is "success"; any
						// other first element leaves the views unchanged.
						JSONArray array = new JSONArray(msg.obj.toString());
						if (array.getString(0).equals("success")) {
							// Re-decodes the uploaded file into a 100dp square; the slot comes
							// from the "no" carried by the done message, not from imageNo.
							Bitmap bitmap = Tool.getBitmapFromFile(picPath, Tool.dp2px(ShopPicActivity.this, 100), Tool.dp2px(ShopPicActivity.this, 100));
							int no_i = Integer.parseInt(msg.getData().getString("no"));
							switch (no_i) {
							case 0:
								shopLogo.setImageBitmap(bitmap);
								progressWrap.getChildAt(0).setVisibility(View.INVISIBLE);
								progressWrap.getChildAt(1).setVisibility(View.INVISIBLE);
								break;
							default:
								ImageView image = imageArray.get(no_i);
								image.setImageBitmap(bitmap);
								// A filled image stops opening the cropper until a delete restores
								// its listener.
								image.setClickable(false);
								FrameLayout progressFrame = frameArray.get(no_i);
								progressFrame.getChildAt(0).setVisibility(View.INVISIBLE);
								progressFrame.getChildAt(1).setVisibility(View.INVISIBLE);
								// The delete button becomes visible only once the server confirms
								// the upload.
								progressFrame.getChildAt(2).setVisibility(View.VISIBLE);
								break;
							}
						}
						break;
					} else {
						Toast.makeText(ShopPicActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
					}
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Dismisses the loading dialog, then either fills the slots fetched by toInitImage or shows
	 * initErrorMsg.
	 */
	private Handler initHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (initState) {
				progress_wrap_layout.setVisibility(View.VISIBLE);
				int length = bitmapArray.size();
				for (int i = 0; i < length; i++) {
					Bitmap bitmap = bitmapArray.get(i);
					if (bitmap != null) {
						// Offset by one because slot 0 is the logo; server entry i = 2 goes to
						// broadcastingThree at index 3.
						ImageView v = imageArray.get(i + 1);
						v.setImageBitmap(bitmap);
						// 设置图片不可点击
						v.setClickable(false);
						FrameLayout p = frameArray.get(i + 1);
						p.setVisibility(View.VISIBLE);
						// 隐藏进度条
						p.getChildAt(0).setVisibility(View.INVISIBLE);
						// 隐藏进度条文字
						p.getChildAt(1).setVisibility(View.INVISIBLE);
						// 删除按钮点击监听
						ImageView deleteButton = (ImageView) p.getChildAt(2);
						DeleteImageOnClickListener listener = new DeleteImageOnClickListener(i + 1);
						deleteButton.setOnClickListener(listener);
					}
				}
				if (logoImageBitmap != null) {
					shopLogo.setImageBitmap(logoImageBitmap);
				}
			} else {
				Toast.makeText(ShopPicActivity.this, initErrorMsg, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_pic);
		// 添加到当前Activity列表
		MyApplication.getInstance().addActivity(this);
		initView();
		// 获取cookieDomain
		String cookieDomain = ConfigProvider.getConfigUrl("maindomain");
		requestURL = ConfigProvider.getConfigUrl("storeimg");
		AccountBean bean = AccountDBTask.getAccountBean();
		accessToken = bean.getAccessToken();
		// Cookie string for UploadUtil, of the form token=<accessToken>;domain=.<maindomain>.
		cookie = "token=" + accessToken + ";domain=." + cookieDomain;
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("");
			progressDialog.show();
		}
		// The fetch runs off the main thread after a one second pause; toInitImage catches its own
		// exceptions, so initHandler is signalled after it returns whether or not it succeeded.
		new Thread() {
			public void run() {
				try {
					sleep(1000);
					toInitImage(accessToken);
					initHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void initView() {
		Intent intent = getIntent();
		isMainTab = intent.getBooleanExtra("isMainTab", false);
		String headerType = args("headerType", "default");
		header = new Header(ShopPicActivity.this, headerType);
		header.setTitle(getResources().getString(R.string.shop_logo_and_shop_bar));
		shopLogo = (ImageView) findViewById(R.id.shop_logo_add);
		progressWrap = (FrameLayout) findViewById(R.id.logo_progress_wrap);
		broadcastingOne = (ImageView) findViewById(R.id.broadcastingOne);
		broadcastingTwo = (ImageView) findViewById(R.id.broadcastingTwo);
		broadcastingThree = (ImageView) findViewById(R.id.broadcastingThree);
		broadcastingFour = (ImageView) findViewById(R.id.broadcastingFour);
		broadcastingFive = (ImageView) findViewById(R.id.broadcastingFive);
		broadcastingSix = (ImageView) findViewById(R.id.broadcastingSix);
		imageArray.add(0, shopLogo);
		imageArray.add(1, broadcastingOne);
		imageArray.add(2, broadcastingTwo);
		imageArray.add(3, broadcastingThree);
		imageArray.add(4, broadcastingFour);
		imageArray.add(5, broadcastingFive);
		imageArray.add(6, broadcastingSix);

		// 宣传图片包裹FramLayout
		frameLayoutOne = (FrameLayout) findViewById(R.id.frameLayout_wrapOne);
		frameLayoutTwo = (FrameLayout) findViewById(R.id.frameLayout_wrapTwo);
		frameLayoutThree = (FrameLayout) findViewById(R.id.frameLayout_wrapThree);
		frameLayoutFour = (FrameLayout) findViewById(R.id.frameLayout_wrapFour);
		frameLayoutFive = (FrameLayout) findViewById(R.id.frameLayout_wrapFive);
		frameLayoutSix = (FrameLayout) findViewById(R.id.frameLayout_wrapSix);
		// 将宣传图片包裹的FramLayout添加到数组
		frameArray.add(0, progressWrap);
		frameArray.add(1, frameLayoutOne);
		frameArray.add(2, frameLayoutTwo);
		frameArray.add(3, frameLayoutThree);
		frameArray.add(4, frameLayoutFour);
		frameArray.add(5, frameLayoutFive);
		frameArray.add(6, frameLayoutSix);
		progress_wrap_layout = (LinearLayout) findViewById(R.id.progress_wrap_layout);
		shopLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageNo = 0;
				// 启动裁剪框
				Intent intent = new Intent(ShopPicActivity.this, CropPicActivity.class);
				intent.putExtra("no", "0");
				startActivityForResult(intent, TO_SELECT_PHOTO);
			}
		});
		// 开通宣传图片点击监听事件
		broadcastingOne.setOnClickListener(new BroadcastIngOnClickListener());
		broadcastingTwo.setOnClickListener(new BroadcastIngOnClickListener());
		broadcastingThree.setOnClickListener(new BroadcastIngOnClickListener());
		broadcastingFour.setOnClickListener(new BroadcastIngOnClickListener());
		broadcastingFive.setOnClickListener(new BroadcastIngOnClickListener());
		broadcastingSix.setOnClickListener(new BroadcastIngOnClickListener());
	}

	/**
	 * Fetches the stored logo and promotional image URLs, downloads and decodes each, and records
	 * the outcome in initState and initErrorMsg for initHandler. If an exception escapes,
	 * initState keeps its prior value, false by default, and the generic initErrorMsg stands.
	 */
	private boolean toInitImage(String accessToken) {
		JSONObject initObject;
		boolean state = false;
		try {

			initObject = initQuery(accessToken);
			int result = initObject.getInt("result");
			if (result == 1) {
				String entityshoplogo = initObject.getString("entityshoplogo");
				if (!entityshoplogo.equals("")) {
					logoImageBitmap = BitmapFactory.decodeStream(Tool.getImageStream(entityshoplogo));
				}
				// get() is compared with "" before getJSONArray because an empty string, not an
				// array, marks no images.
				if (!initObject.get("entityshopimg").equals("")) {
					JSONArray jsonArray = initObject.getJSONArray("entityshopimg");
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						String imageString = jsonArray.getString(i);
						if (!imageString.equals("")) {
							bitmapArray.add(i, BitmapFactory.decodeStream(Tool.getImageStream(imageString)));
						} else {
							bitmapArray.add(i, null);
						}
					}
				}
				state = true;
				initState = true;
			} else {
				initState = false;
				// Maps known failure codes to user messages; codes not listed keep the default
				// failure message.
				switch (result) {
				case 2:
					initErrorMsg = "网络连接不可用，请稍后重试";
					break;
				case 3:
					initErrorMsg = "无法连接到服务器，请检查你的网络或稍后再试";
					break;
				case 4:
					initErrorMsg = "接收数据超时，请检查你的网络或稍后再试";
					break;
				case 10001:
					initErrorMsg = "登录已经失效";
					break;
				case 10018:
					initErrorMsg = "系统异常";
					break;
				case 10600:
					initErrorMsg = "登录已经失效";
					break;
				case 10601:
					initErrorMsg = "用户不存在";
					break;
				case 10602:
					initErrorMsg = "该用户未开通实体店铺";
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * Issues a GET with the token as a query parameter and blocks on get() until the response
	 * arrives, so it is called from the background thread.
	 */
	private JSONObject initQuery(String accessToken) throws JSONException {
		if (accessToken == null) {
			return null;
		}
		AsyncHttpGet httpRequst = new AsyncHttpGet();
		String path = ConfigProvider.getConfigUrl("tgentityshopimg");
		String finalUrl = path + "?token=" + accessToken;
		String response = null;
		try {
			response = httpRequst.execute(finalUrl).get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new JSONObject(response);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful crop result that carries a path starts an upload; the slot number
		// comes back from the crop activity as "no".
		if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO) {
			picPath = data.getStringExtra("photo_path");
			if (picPath != null) {
				Message msg = new Message();
				msg.what = TO_UPLOAD_FILE;
				Bundle b = new Bundle();
				String no = data.getStringExtra("no");
				b.putString("no", no);
				msg.setData(b);
				// Posting rather than calling toUploadFile directly lets the upload start after
				// onActivityResult has returned.
				picResultHandler.sendMessage(msg);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Registers this activity as the listener before uploading, so initUpload, onUploadProcess and
	 * onUploadDone report back here; the slot number is sent as the "no" form field.
	 */
	private void toUploadFile(String no) {
		String fileKey = "input_file";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("no", no);
		uploadUtil.uploadFile(picPath, fileKey, requestURL, params, cookie);
	}

	/**
	 * Each upload callback only packs its arguments into a message, so view changes happen on the
	 * handler's thread.
	 */
	@Override
	public void onUploadDone(String no, int responseCode, String message) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		Bundle b = new Bundle();
		b.putString("no", no);
		msg.setData(b);
		picResultHandler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		picResultHandler.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		picResultHandler.sendMessage(msg);
	}

	// 宣传图片点击监听
	private class BroadcastIngOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View clickedView) {
			// Yields 1 to 6, because only the promotional views carry this listener.
			imageNo = imageArray.indexOf(clickedView);
			// 启动裁剪框
			Intent intent = new Intent(ShopPicActivity.this, CropPicActivity.class);
			intent.putExtra("no", String.valueOf(imageNo));
			startActivityForResult(intent, TO_SELECT_PHOTO);
		}
	}

	/**
	 * Bound to one slot; on server success it resets that slot so the user can pick an image for
	 * it again.
	 */
	private class DeleteImageOnClickListener implements View.OnClickListener {
		private int index;

		public DeleteImageOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View clickedView) {
			try {
				JSONObject delObject = query(index);
				int result = delObject.getInt("result");
				if (result == 1) {
					switch (index) {
					case 0:
						shopLogo.setImageResource(R.drawable.image_add);
						// Same reset for the logo, with a listener that selects slot 0 again.
						shopLogo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								imageNo = 0;
								// 启动裁剪框
								Intent intent = new Intent(ShopPicActivity.this, CropPicActivity.class);
								intent.putExtra("no", "0");
								startActivityForResult(intent, TO_SELECT_PHOTO);
							}
						});
						break;
					default:
						// Setting the listener again also makes the view clickable, undoing the
						// setClickable(false) applied when the slot was filled.
						ImageView delImageView = imageArray.get(index);
						// 将图片设置为添加图标
						delImageView.setImageResource(R.drawable.image_add);
						// 重新注册监听事件
						delImageView.setOnClickListener(new BroadcastIngOnClickListener());
						// 隐藏图片删除按钮
						FrameLayout pWrap = frameArray.get(index);
						ImageView deleteButton = (ImageView) pWrap.getChildAt(2);
						deleteButton.setVisibility(View.INVISIBLE);
						break;
					}

				} else {
					// For codes other than 2 to 4, errorMsg keeps whatever it last held.
					switch (result) {
					case 2:
						errorMsg = "网络连接不可用，请稍后重试";
						break;
					case 3:
						errorMsg = "无法连接到服务器，请检查你的网络或稍后再试";
						break;
					case 4:
						errorMsg = "接收数据超时，请检查你的网络或稍后再试";
						break;
					default:
						break;
					}
					Toast.makeText(ShopPicActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 访问服务器，查询宣传图片删除结果
	 * 
	 * @return 从服务器返回结果
	 * @throws JSONException
	 */
	private JSONObject query(int index) throws JSONException {

		// 设置post方式的请求参数
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// Posts the slot index, with the token as a cookie on the main domain and path "/", and
		// blocks until the server replies.
		hashMap.put("index", String.valueOf(index));
		AsyncHttpRequest queryRequest = new AsyncHttpRequest(hashMap);
		queryRequest.setHttpRequestMethod("post");
		// 添加cookies
		queryRequest.setCookie("token", accessToken);
		queryRequest.setCookieDomain("." + ConfigProvider.getConfigUrl("maindomain"));
		queryRequest.setCookiePath("/");
		// 获取路径
		String path = ConfigProvider.getConfigUrl("storeimgdel");
		String response = null;
		try {
			response = queryRequest.execute(path).get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject responseObject = new JSONObject(response);
		return responseObject;
	}
}
