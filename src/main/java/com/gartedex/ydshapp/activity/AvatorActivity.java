/*
 * Shows and changes the signed-in user's avatar picture. On creation it reads the stored account,
 * builds a token cookie for the configured main domain, and starts InitAvatorTask to fetch the
 * current picture location and decode it into the image view. Tapping the button opens
 * CropPicActivity for a result. The returned photo path is kept in picPath, and an upload request
 * is posted to picResultHandler, which hands the file to UploadUtil with the same cookie.
 * UploadUtil's callbacks are repacked as messages on that same handler, so the outcome is handled
 * on the activity's thread: a JSON code of 0 shows the local file, and anything else toasts the
 * server text.
 */
package com.gartedex.ydshapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.gartedex.ydshapp.R;
import com.gartedex.ydshapp.custom.AccountBean;
import com.gartedex.ydshapp.custom.AccountDBTask;
import com.gartedex.ydshapp.custom.BaseActivity;
import com.gartedex.ydshapp.custom.InitAvatorDao;
import com.gartedex.ydshapp.custom.MyException;
import com.gartedex.ydshapp.kit.ConfigProvider;
import com.gartedex.ydshapp.kit.MyAsyncTask;
import com.gartedex.ydshapp.kit.Tool;
import com.gartedex.ydshapp.kit.UploadUtil;
import com.gartedex.ydshapp.unit.Header;
import com.gartedex.ydshapp.unit.MyProgressDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatorActivity extends BaseActivity implements UploadUtil.OnUploadProcessListener 
{
    /**
     * Request code for the crop screen; onActivityResult only acts on this code together with
     * RESULT_OK.
     */
    public static final int TO_SELECT_PHOTO = 3;
    /**
     * Path of the chosen photo, set in onActivityResult. It is read both when uploading and after
     * a successful upload, so the avatar shown is this local file, not a downloaded copy.
     */
    private String picPath;
    private String requestUrl;
    private static final int TO_UPLOAD_FILE = 1;
    protected static final int UPLOAD_FILE_DONE = 2;
    private static final int UPLOAD_INIT_PROCESS = 4;
    private static final int UPLOAD_IN_PROCESS = 5;
    private Button avatorBtn;
    private String accessToken;
    private String cookieDomain;
    /**
     * Stays null when no account is stored, and toUploadFile then passes null as the cookie.
     */
    private String cookie;
    private ImageView avator;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so every
     * branch below may touch views whatever thread posted the message.
     */
    private Handler picResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case TO_UPLOAD_FILE:
                String no = msg.getData().getString("no");
                toUploadFile(no);
                break;
            // Size and progress messages arrive here but nothing is shown for them on this screen.
            case UPLOAD_INIT_PROCESS:
                break;
            case UPLOAD_IN_PROCESS:
                break;
            case UPLOAD_FILE_DONE:
                // Only response code 1 has its body parsed as JSON; for any other code the message
                // text is toasted as is.
                if (msg.arg1 == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        if (jsonObject.getInt("code") == 0) {
                            // Decodes the local file bounded by 100dp converted to pixels on each
                            // side, instead of re-fetching the image from the server.
                            Bitmap bitmap = Tool.getBitmapFromFile(picPath,Tool.dp2px(AvatorActivity.this, 100),Tool.dp2px(AvatorActivity.this, 100));
                            avator.setImageBitmap(bitmap);
                        }else {
                            Toast.makeText(AvatorActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged, so the user sees neither a new picture
                        // nor a toast.
                        e.printStackTrace();
                    }
                } else{
                    Toast.makeText(AvatorActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
            }
        }
    };
    /**
     * Loads the current avatar off the main thread. It holds the activity weakly only to build the
     * progress dialog; the result goes to the outer avator view.
     */
    public class InitAvatorTask extends MyAsyncTask<Void, Void, Bitmap> 
    {

    	private WeakReference<Activity> mActivityWeakReference;
    	private MyProgressDialog progressDialog;
    	/**
    	 * Keeps the MyException from the background step so onPostExecute can toast its text;
    	 * other exceptions are only logged and leave this null.
    	 */
    	private MyException e;
    	private String accessToken;
    	public InitAvatorTask(Activity activity,String accessToken) 
    	{
    		mActivityWeakReference = new WeakReference<Activity>(activity);
    		this.accessToken =accessToken;
    	}

    	@Override
    	protected void onPreExecute() 
    	{
    		super.onPreExecute();
    		Activity activity = mActivityWeakReference.get();
    		if (activity != null) 
    		{
    			progressDialog = MyProgressDialog.createDialog(activity);
    			progressDialog.setMessage("");
    			progressDialog.show();
    		}
    	}

    	@Override
    	protected Bitmap doInBackground(Void... params) 
    	{
    		try {
    			// The first entry of the DAO's result is treated as the image location; an empty
    			// value means there is nothing to decode.
    			String[] result = new InitAvatorDao(this.accessToken).get();
    			if (!Tool.isEmptyString(result[0])) {
    				return BitmapFactory.decodeStream(Tool.getImageStream(result[0]));
    			}
    		} catch (MyException e) {
    			this.e = e;
    			e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		// Null stands for no picture, a failed decode or an error alike; onPostExecute tells
    		// them apart only through e.
    		return null;
    	}

    	@Override
    	protected void onPostExecute(Bitmap bitmap)
    	{
    		super.onPostExecute(bitmap);
    		// The dialog is null if the activity was already gone in onPreExecute, so the check is
    		// needed before dismissing.
    		if (progressDialog != null) 
    		{
    			progressDialog.dismiss();
    			progressDialog = null;
    		}
    		if (bitmap != null)
    		{
    			avator.setImageBitmap(bitmap);
    		}
    		else if (e != null)
    		{
    			Toast.makeText(AvatorActivity.this, e.getError(), Toast.LENGTH_SHORT).show();
    		}
    	}
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avator);
        initView();

        cookieDomain = ConfigProvider.getConfigUrl("maindomain");
        requestUrl = ConfigProvider.getConfigUrl("memberuploadphoto");

        AccountBean accountBean = AccountDBTask.getAccountBean();
        // Without a stored account there is no token, no cookie and no initial load, but the
        // button still opens the picker.
        if (accountBean != null) 
        {
        	accessToken = accountBean.getAccessToken();
        	// For token T and domain D this gives "token=T;domain=.D"; the leading dot is added
        	// here, not in the config value.
        	cookie = "token=" + accessToken + ";domain=." + cookieDomain;

        	InitAvatorTask initAvatorTask = new InitAvatorTask(this,accessToken);
    		// Started on MyAsyncTask's pool executor rather than with a plain execute call.
    		initAvatorTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    void initView()
    {
    	header = new Header(this,args("headerType","default"));
    	header.setTitle(getResources().getString(R.string.set_avator));
    	
        avator = (ImageView)findViewById(R.id.avator);
        avatorBtn = (Button)findViewById(R.id.avator_btn);
        avatorBtn.setOnClickListener(new AvatorOnClickListener());
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled picks and other request codes skip the upload and go straight to super.
        if (resultCode == Activity.RESULT_OK && requestCode == TO_SELECT_PHOTO) {
            picPath = data.getStringExtra("photo_path");
            if (picPath != null) {
                // Forwards the "no" extra that the picker returns. This screen always sends "0",
                // and it ends up as an upload parameter.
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
        // Fixed key for the file in the upload request; unlike the goods screen, no suffix is
        // added here.
        String fileKey = "img";
        UploadUtil uploadUtil = UploadUtil.getInstance();
        // Registering before every upload points UploadUtil's callbacks at this activity.
        uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

        Map<String, String> params = new HashMap<String, String>();
        params.put("no", no);

        uploadUtil.uploadFile(picPath, fileKey, requestUrl, params, cookie);
    }

    @Override
    public void onUploadDone(String no, int responseCode, String message) {
        // Repacks the callback as a message: the response code goes in arg1, the text in obj, and
        // no in the data bundle, which the done branch does not read.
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
        // The uploaded size is forwarded in arg1, but the handler ignores it.
        Message msg = Message.obtain();
        msg.what = UPLOAD_IN_PROCESS;
        msg.arg1 = uploadSize;

        picResultHandler.sendMessage(msg);
    }

    @Override
    public void initUpload(int fileSize) {
        // The total size is forwarded in arg1, but the handler ignores it.
        Message msg = Message.obtain();
        msg.what = UPLOAD_INIT_PROCESS;
        msg.arg1 = fileSize;

        picResultHandler.sendMessage(msg);
    }
    /**
     * Opens the crop screen for a result, tagged "0", for the single avatar slot.
     */
    private class AvatorOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) 
		{
			Intent intent = new Intent(AvatorActivity.this, CropPicActivity.class);
            intent.putExtra("no", "0");
            startActivityForResult(intent, TO_SELECT_PHOTO);		
		}


    }
}
