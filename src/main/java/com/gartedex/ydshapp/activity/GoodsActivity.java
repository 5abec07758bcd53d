/*
 * Hosts a web form for adding or editing a goods item, plus a native strip of product pictures.
 * onCreate needs a stored account; without one it opens MainActivity on the login URL and
 * finishes. Otherwise it loads the add or edit page into a JavaScript-enabled WebView, with a
 * LifeInterface bridge named "Life". A picked picture comes back through onActivityResult to
 * picResultHandler, which locks the page form, uploads via UploadUtil, shows a percentage and
 * appends the result to MyImageViewManager. Every change to the strip is sent back to the page
 * through refreshImg. The page in turn calls receivePic to preload existing pictures,
 * receiveResult to close or show an error, and deleteGoods to ask before delGoods runs.
 */
package com.gartedex.ydshapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartedex.ydshapp.R;
import com.gartedex.ydshapp.custom.AccountBean;
import com.gartedex.ydshapp.custom.AccountDBTask;
import com.gartedex.ydshapp.custom.BaseActivity;
import com.gartedex.ydshapp.custom.MyWebView;
import com.gartedex.ydshapp.custom.UserBean;
import com.gartedex.ydshapp.custom.UserSPTask;
import com.gartedex.ydshapp.kit.ConfigProvider;
import com.gartedex.ydshapp.kit.MyImageViewManager;
import com.gartedex.ydshapp.kit.Tool;
import com.gartedex.ydshapp.kit.UploadUtil;
import com.gartedex.ydshapp.unit.Header;
import com.gartedex.ydshapp.unit.MyImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsActivity extends BaseActivity implements 
														UploadUtil.OnUploadProcessListener,
														MyImageViewManager.OnChangeListner,
														MyWebView.Delegate
{	
	/**
	 * Set in onCreate and used as the context for the add-tile listener.
	 */
	static GoodsActivity instance;
	/**
	 * Becomes true when the page reports a successful save (code 1); nothing in this class resets
	 * it.
	 */
	public static boolean isOnsale = false;
	
	private static final String TAG = "uploadImage";
	public static final int TO_SELECT_PHOTO = 3;
	private String picPath;
	private static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2;
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
	private String imageName;
	private String requestURL;
	private String accessToken;
	/**
	 * Total bytes reported by initUpload, used as the divisor for the progress percentage.
	 */
	private int mFileSize;
	private String domain;	
	private String cookie;
	
	private MyImageView addImage;
	private LinearLayout LLimage;
	private WebView webview;
	private MyImageViewManager myImageViewManager;
	private String action;
	private String webViewUrl;
	private int ADD_ACTION = 1;
	private int EDIT_ACTION = 2;
	/**
	 * Records which of the two branches in onCreate was taken.
	 */
	private int actionType;
	private ImageView goback;
	private static OnGoodsChangedListener mListener;
	
	public interface OnGoodsChangedListener {
		public void onGoodsChanged(String goodsInfo);
	}
	
	private Handler picResultHandler = new Handler() {
		@SuppressLint("NewApi") 
		@Override
		public void handleMessage(Message msg) {
		
			// Looked up on every message; it wraps the percentage text that the progress branch
			// updates.
			FrameLayout progressWrap = (FrameLayout) findViewById(R.id.progress_wrap);
			
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				String no = msg.getData().getString("no");
				toUploadFile(no);
				break;
			case UPLOAD_INIT_PROCESS:
				// While a file uploads, the add tile is hidden and the progress overlay takes its
				// place.
				addImage.setVisibility(View.INVISIBLE);
				progressWrap.setVisibility(View.VISIBLE);
				mFileSize = msg.arg1;
				break;
			
			case UPLOAD_IN_PROCESS:
				// Float division keeps fractions; for example 51200 of 204800 bytes gives 0.25,
				// which becomes "25%" rather than integer 0.
				int percent = (int) (msg.arg1 / (float) mFileSize * 100);
				TextView text_progress = (TextView) progressWrap.findViewById(R.id.text_progress);
				text_progress.setText(percent+"%");
				break;
			case UPLOAD_FILE_DONE:
				Log.i(TAG, msg.arg2 + "");
				// Whatever the outcome, the progress gives way to the add image again (a new
				// picture may hide it once more).
				progressWrap.setVisibility(View.INVISIBLE);
				addImage.setVisibility(View.VISIBLE);
				// On code 1 the body is a JSON array whose first element must be "success" and
				// whose second is the stored image name. Codes 4 and 5 toast the text, and any
				// other code changes nothing beyond restoring the tile.
				if (msg.arg1 == 1) {
					try {
						JSONArray jsonArray = new JSONArray(msg.obj.toString());
						
						if (jsonArray.getString(0).equals("success")) {
							imageName = jsonArray.getString(1);
							try {
								// A failure while adding to the strip is only logged.
								myImageViewManager.append(picPath,imageName);
							} catch (Exception e) {
								e.printStackTrace();
							}
							progressWrap.setVisibility(View.INVISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(msg.arg1 == 4){
					Toast.makeText(GoodsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}else if(msg.arg1 == 5){
					Toast.makeText(GoodsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public class AddImageListener implements View.OnClickListener {
		/**
		 * Sent to the picker as "no"; it comes back in the result and becomes the suffix of the
		 * upload key.
		 */
		private String AddImageNo;

		/**
		 * 
		 * @param context
		 * @param no
		 *            pos 0 为Add
		 */
		public AddImageListener(Activity context, String no) {
			this.AddImageNo = no;

		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(GoodsActivity.this, SelectPicActivity.class);
			intent.putExtra("no", this.AddImageNo);
			startActivityForResult(intent, TO_SELECT_PHOTO);
		}

	}
	
	/**
	 * Receives bitmaps posted by receivePic's threads. Null bitmaps, or a screen whose strip was
	 * never found, are dropped.
	 */
	private Handler setImageHandler = new Handler(){
		public void handleMessage(Message msg){
			
			Bitmap bitmap =(Bitmap)msg.obj;
			
			if (bitmap == null || LLimage == null) {
				return;
			}

			// scale to a width of 512 keeping the aspect ratio
			int nw = 512;
			// Scales to width 512; for example 1024x768 gives a factor of 0.5 and a height of 384.
			// Narrower images are scaled up the same way.
			int nh = (int) (bitmap.getHeight() * (nw / (double) bitmap.getWidth()));
			bitmap = Bitmap.createScaledBitmap(bitmap, nw, nh, true);
			// Preloaded pictures are named "or_" plus their 1-based position, which sets them
			// apart from names returned by uploads.
			String imageName = "or_"+Integer.toString(msg.arg1);
			myImageViewManager.append(bitmap, imageName);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods); 
		
		instance = this;
		
		// Without an account nothing else is set up; the return stops onCreate right after finish.
		AccountBean accountBean = AccountDBTask.getAccountBean();
		if (accountBean != null) {
			accessToken = accountBean.getAccessToken();
		}else {
			Intent intent = new Intent(GoodsActivity.this, MainActivity.class);
			String loginUrl = ConfigProvider.getConfigUrl("login");
			intent.putExtra("url", loginUrl);
			startActivity(intent);
			this.finish();
			return;
		}
		
		initView();
		
		myImageViewManager = new MyImageViewManager(this,LLimage,this);
		Intent intent = getIntent();
		// The action extra is required: a missing one makes equals throw. A value other than "add"
		// or "edit" leaves addImage and webViewUrl null.
		action = intent.getStringExtra("action");
		UserBean userBean = UserSPTask.getUserBean();
		domain = userBean.getDomain();
		requestURL = ConfigProvider.getConfigUrl("mygoodsimgupload");
		
		if(action.equals("add")){
			actionType = ADD_ACTION;
			header.setTitle(getResources().getString(R.string.add_good));
			LLimage.setVisibility(View.VISIBLE);
			
			addImage = (MyImageView)findViewById(R.id.addImageTwo);
			// The single add tile always uses slot "0", so uploads here are keyed "img_0".
			addImage.setOnClickListener(new AddImageListener(instance,"0"));
			
			webViewUrl = ConfigProvider.getConfigUrl("mygoodsadd");
			
		}else if(action.equals("edit")){
			actionType = EDIT_ACTION;
			header.setTitle(getResources().getString(R.string.edit_good));
			LLimage.setVisibility(View.VISIBLE);
			
			addImage = (MyImageView)findViewById(R.id.addImageTwo);
			addImage.setOnClickListener(new AddImageListener(instance,"0"));
			
			String id = intent.getStringExtra("id");
			// The id is appended directly to the configured edit URL, with no separator added
			// here.
			webViewUrl = ConfigProvider.getConfigUrl("mygoodsedit")+id;
		}
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new GoodsWebViewClient());
		// "Life" is the object name the page's script uses to call LifeInterface methods.
		webview.addJavascriptInterface(new LifeInterface(this), "Life");
		webview.loadUrl(webViewUrl);
	
	}
	
	private void initView() 
	{
		header = new Header(this,args("headerType","default"));
		
		LLimage = (LinearLayout) findViewById(R.id.ll_image);
		
		webview = (WebView)findViewById(R.id.goods_webview);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// As on the avatar screen, only a successful pick with this request code starts an upload.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == TO_SELECT_PHOTO) {
			picPath = data.getStringExtra("photo_path");
			if (picPath != null) {
				Message msg = new Message();
				msg.what = TO_UPLOAD_FILE;
				Bundle b = new Bundle();
				String no = data.getStringExtra("no");
				b.putString("no", no);
				msg.setData(b);

				picResultHandler.sendMessage(msg);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void toUploadFile(String no) {
		
		//上传时锁定按钮
		this.webview.loadUrl("javascript:lockForm();");
		addImage.setClickable(false);
		
		// For example, no "0" gives the key "img_0".
		String fileKey = "img_"+no;
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

		Map<String, String> params = new HashMap<String, String>();
		params.put("no", no);

		String cookieDomain = ConfigProvider.getConfigUrl("maindomain");
		// Rebuilt for each upload from the current token and the configured main domain. The
		// user's domain read in onCreate is not used here.
		cookie = "token=" + accessToken + ";domain=." + cookieDomain;

		uploadUtil.uploadFile(picPath, fileKey, requestURL, params, cookie);
	}

	@Override
	public void onUploadDone(String no,int responseCode, String message) {
		//上传完成解锁按钮
		recoveImageAddHandler.sendEmptyMessage(0);
		
		// The unlock message was queued first on the same looper, so the form is unlocked before
		// the result is handled.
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
	
	/**
	 * size is the number of pictures in the strip; at five the add tile is removed from the
	 * layout, and below that it shows again.
	 */
	@Override
	public void onChage(int size,String result) {
		
		if(size == 5){
			addImage.setVisibility(View.GONE);
		}else {
			addImage.setVisibility(View.VISIBLE);
		}
		
		// The manager's result is passed to the page quoted through toJsStringLiteral, so it stays
		// one string argument.
		String jsString ="javascript:refreshImg("+toJsStringLiteral(result)+");";
		this.webview.loadUrl(jsString);
	}
	
	private static String toJsStringLiteral(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '-' || c == ',') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.append('\'').toString();
	}
	
	/**
	 * The WebView calls these methods on its own background thread rather than the main thread, so
	 * each one hands UI work to a Handler.
	 */
	public class LifeInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        LifeInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void receivePic(String picName) {
            
            // Expects a trailing separator: "a,b," becomes "a,b" and then two entries. An empty
            // string makes substring throw.
            String picNames = picName.substring(0,picName.length()-1);
          
            String[] picUri = picNames.split(",");
            List<Bitmap> bitmapList = new ArrayList<Bitmap>();
            for (String uri : picUri) {
                
                try {
                    // Downloads run one after another on the bridge thread. A failed entry is
                    // logged and skipped, so later pictures move up a position; a null decode is
                    // kept and dropped later by the handler.
                    Bitmap bitmap = BitmapFactory.decodeStream(Tool.getImageStream(uri));
                    bitmapList.add(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (final Bitmap bitmap : bitmapList) {
                Thread newThread = new Thread(){
                    public void run(){
                        try {
                            Message msg = Message.obtain();
                            msg.obj = bitmap;
                            // Positions are 1-based. The threads may post in any order, but each
                            // message carries its own index, so the names stay stable.
                            msg.arg1 = bitmapList.indexOf(bitmap)+1;
                            setImageHandler.sendMessage(msg);
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                newThread.start();
            }
        }
        
        @JavascriptInterface
        public void receiveResult(String result){
            // Code 1 closes the screen; any other code toasts the page's "msg". Bad JSON is only
            // logged.
            try {
				JSONObject jsonObj = new JSONObject(result);
				int code = jsonObj.getInt("code");
				switch (code) {
				case 1:
					Message msg = Message.obtain();
					msg.what = 1;
					saveGoodsHandler.sendMessage(msg);
					break;
				default:
					Message msgError = Message.obtain();
					msgError.what = 2;
					msgError.obj = jsonObj.getString("msg");
					saveGoodsHandler.sendMessage(msgError);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        @SuppressLint("NewApi") 
        @JavascriptInterface
        public void deleteGoods(){
        	
        	// Only opens a confirmation dialog; the page's delete runs only if the user says yes.
        	DeleteGoodsDialogFragment deleteGoodsDialogFragment = new DeleteGoodsDialogFragment();
        	FragmentManager fragmentManager = getFragmentManager();
        	deleteGoodsDialogFragment.show(fragmentManager, "deleteGoods");
        	
        }
        
    }
	
	/**
	 * Undoes toUploadFile's lock: the page form is unlocked and the add tile is clickable again.
	 */
	Handler recoveImageAddHandler = new Handler(){
		public void handleMessage(Message msg){
			String javascript = "javascript:unlockForm();";
			webview.loadUrl(javascript);
			addImage.setClickable(true);
		}
	};
	
	Handler saveGoodsHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1:
				// The flag is set after finish is requested; finish only schedules teardown, so
				// the assignment still runs.
				GoodsActivity.this.finish();
				isOnsale = true;
				break;
			case 2:
				Toast.makeText(GoodsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	@SuppressLint({ "ValidFragment", "NewApi" })
	public static class DeleteGoodsDialogFragment extends DialogFragment {
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
		    // Use the Builder class for convenient dialog construction
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    builder.setMessage(R.string.dialog_delete_goods)
		           .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                   // Runs the page's delete in the host WebView; the negative button just
		                   // closes the dialog.
		                   String javascript = "javascript:delGoods();";
		   				((GoodsActivity) getActivity()).webview.loadUrl(javascript);
		               }
		           })
		           .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                   // User cancelled the dialog
		               }
		           });
		    // Create the AlertDialog object and return it
		    return builder.create();
		}
		
	}

	public static void setOnGoodsChangedListener(OnGoodsChangedListener listener) {
		// Stored in a static field shared by all instances; nothing in this class calls it back.
		mListener = listener;
	}
	
	
	@Override
	public void onBackPressed() {
	}
	
	private class GoodsWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links that carry newActivity=1 open in MainActivity, and this WebView stays where it
			// is.
			if (url.contains("newActivity=1")) {
				Intent intent = new Intent(GoodsActivity.this, MainActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				return true;
			}
			
			if(url.indexOf("")!=-1){
				Intent intent = new Intent(GoodsActivity.this, GoodsActivity.class);
				intent.putExtra("action", "add");
				intent.putExtra("headerType", "home");
				intent.putExtra("footerType", "visiable");
				startActivity(intent);
			}else if (url.indexOf("")!=-1) {
				Map<String, String> map = Tool.urlStringToMap(url);
				String id = map.get("id");
				Intent intent = new Intent(GoodsActivity.this, GoodsActivity.class);
				intent.putExtra("action", "edit");
				intent.putExtra("id", id);
				intent.putExtra("headerType", "home");
				intent.putExtra("footerType", "visiable");
				startActivity(intent);
			}else if (url.indexOf("/egoods/addindex")==-1&&url.indexOf("/egoods/modifyindex")==-1) {
				LLimage.setVisibility(View.GONE);
			}
			
			view.loadUrl(url);
			return false;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Back closes the screen straight away, without asking the page first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, keyEvent);
		}
	}
	
	/**
	 * Callback from MyWebView.Delegate; this screen does nothing with it.
	 */
	@Override
	public void onLoad() {
	}
	
}
