/*
 * Starts the app's launch sequence: it starts the log service, sets up push messaging, and either
 * leaves at once or sends returning users to WelcomeActivity. New users instead see a five-page
 * guide whose last page records that the app has started. Background tasks all go on
 * MyAsyncTask.SERIAL_EXECUTOR, so each InitConfigTask queued first finishes before the log uploads
 * queued after it. On every path that does not leave at once, startService attaches this activity
 * to the shared location service. onReceiveLocation then stores each usable fix and sends it on
 * through LocationSend.
 */
package com.gartedex.ydshapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.gartedex.ydshapp.R;
import com.gartedex.ydshapp.custom.AppLogAlarm;
import com.gartedex.ydshapp.custom.AppLogService;
import com.gartedex.ydshapp.custom.CoordinatesBean;
import com.gartedex.ydshapp.custom.CoordinatesSPTask;
import com.gartedex.ydshapp.custom.InitConfigTask;
import com.gartedex.ydshapp.custom.LocationSend;
import com.gartedex.ydshapp.custom.LocationService;
import com.gartedex.ydshapp.custom.LogUtility;
import com.gartedex.ydshapp.custom.MobileLogBean;
import com.gartedex.ydshapp.custom.MobileLogTask;
import com.gartedex.ydshapp.custom.MyApplication;
import com.gartedex.ydshapp.custom.MyWebView;
import com.gartedex.ydshapp.custom.RelegationLogBean;
import com.gartedex.ydshapp.custom.RelegationLogTask;
import com.gartedex.ydshapp.custom.UserBean;
import com.gartedex.ydshapp.custom.UserSPTask;
import com.gartedex.ydshapp.jpush.ExampleUtil;
import com.gartedex.ydshapp.kit.AppConstants;
import com.gartedex.ydshapp.kit.MyAsyncTask;
import com.gartedex.ydshapp.kit.UiJump;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 说明：APP启动引导页
 * **/

public class IntroduceActivity extends Activity implements BDLocationListener{
	private ViewPager awesomePager;
	private AwesomePagerAdapter awesomeAdapter;
	/**
	 * Holds the five inflated guide pages; a view's index in this list is its pager position, and
	 * the adapter reads only from here.
	 */
	private List<View> mListViews;
	private LayoutInflater mInflater;
	/**
	 * Only four indicator images exist for five pages; onPageSelected decides which one shows as
	 * focused.
	 */
	private ImageView mPage0;
	private ImageView mPage1;
	private ImageView mPage2;
	private ImageView mPage3;
	
	/**
	 * Looked up only when the fifth page is selected, and then given the click listener that
	 * leaves the guide.
	 */
	private RelativeLayout relativeLayout;
	
    /**
     * Taken from MyApplication in startService and null until then, which is why onDestroy checks
     * it before use.
     */
    private LocationService locationService;
	private boolean isInit = false; // 定位服务是否初始化
	
	/**
	 * Called when the activity is first created.
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//启动app日志服务
		startService(new Intent("AppLogService"));
		// 用于接受极光推送消息
		registerMessageReceiver();
		// 获取 registerID
		JPushInterface.getRegistrationID(this);
		// Runs before the brought-to-front check, so push setup and the alias happen even on a
		// launch that finishes at once.
		init();
		// The flag is set when a launch only brings an existing task forward, so finishing here
		// shows the screen the user already had.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// 如果当前Activity是被带到前台的，则关闭当前Activity
			finish();
		} else {
			setContentView(R.layout.activity_introduce);
			SharedPreferences sp = this.getSharedPreferences(AppConstants.APP_INFO, Activity.MODE_PRIVATE);
			final int curVersion = AppConstants.getPackInfo(this).versionCode;
			// Defaults to 1 when nothing is stored, and is written only when the last guide page
			// is selected. For example, stored 3 and current 4 queue an upload, while a first
			// install whose versionCode is 1 does not.
			int versionCode = sp.getInt("versionCode", 1);
			//只要版本号大于前一次的版本号，则提交之前的日志到服务器
            if(curVersion > versionCode){
            	// 日志地址来自配置：先在同一串行队列里载入配置
            	new InitConfigTask(this).executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR);
            	// The log bean is built on the main thread, but its upload is queued behind the
            	// config task so the config is loaded first.
            	RelegationLogBean relegationLogBean = LogUtility.getRelegationLog(this);
            	RelegationLogTask relegationLogTask = new RelegationLogTask(relegationLogBean);
            	relegationLogTask.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR);
            }
			// 如果程序已经启动过，则进入APP首页
			boolean started = sp.getBoolean("started", false);
			// The started flag is set only on the last guide page. Once set, the guide is skipped
			// and this activity finishes, so Back does not return to it.
			if (started) {
				UiJump.WelcomeGo(this, "home", "visiable", WelcomeActivity.class);
				finish();
			} else {

				//初始化配置
				InitConfigTask initConfigTask = new InitConfigTask(IntroduceActivity.this);
				// If the upgrade branch already queued a config task, the serial executor runs
				// both, one after the other.
				initConfigTask.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR);
				
				// 判断是否第一次运行app,加载的样式
				mListViews = new ArrayList<View>();
				mInflater = getLayoutInflater();
				View serverGuide1 = mInflater.inflate(R.layout.welcome_first,
						null);
				View serverGuide2 = mInflater.inflate(R.layout.welcome_second,
						null);
				View serverGuide3 = mInflater.inflate(R.layout.welcome_third,
						null);
				View serverGuide4 = mInflater.inflate(R.layout.welcome_fourth,
						null);
				View serverGuide5 = mInflater.inflate(R.layout.welcome_five,
						null);

				// The order of these adds fixes page order: welcome_first is position 0 and
				// welcome_five is position 4.
				mListViews.add(serverGuide1);
				mListViews.add(serverGuide2);
				mListViews.add(serverGuide3);
				mListViews.add(serverGuide4);
				mListViews.add(serverGuide5);
				awesomeAdapter = new AwesomePagerAdapter();
				awesomePager = (ViewPager) findViewById(R.id.view_welcome);
				awesomePager
						.setOnPageChangeListener(new MyOnPageChangeListener());
				// The first indicator is focused by hand because the page listener fires only when
				// the page changes, not for the first page shown.
				mPage0 = (ImageView) findViewById(R.id.img_indicator0);
				mPage0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				mPage1 = (ImageView) findViewById(R.id.img_indicator1);
				mPage2 = (ImageView) findViewById(R.id.img_indicator2);
				mPage3 = (ImageView) findViewById(R.id.img_indicator3);

				awesomePager.setAdapter(awesomeAdapter);
				
			    // A cycle of 1 asks for a one-day repeat; the task is queued behind the config
			    // task above.
			    UploadLogTask uploadLog = new UploadLogTask(this, 1);
			    uploadLog.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR);
			    MobileLogBean mobileLogBean = LogUtility.getMobileLog(this);
            	MobileLogTask mobileLogTask = new MobileLogTask(mobileLogBean);
            	mobileLogTask.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR);
			}
			
			// This runs on both the returning-user path and the first-run path, even after
			// finish() above; onDestroy releases what a finished launch started.
			startService();
			
		}
	}

	/**
	 * Uses the View-based PagerAdapter calls. Each page view is itself the key object, so
	 * isViewFromObject can compare identity.
	 */
	private class AwesomePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mListViews.size();
			
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			// The same view is returned as the key that destroyItem and isViewFromObject later
			// receive.
			return mListViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no pager state, which matches restoreState ignoring its input.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	/**
	 * On each selection this shows the llayout bar and moves the indicator focus, and hides the
	 * bar on positions 3 and 4. At position 4 it also saves the started flag and version and makes
	 * the last page clickable.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.llayout);
			layout.setVisibility(View.VISIBLE);
			switch (position) {
			case 0:
				mPage0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				mPage1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_unfocused));
				mPage2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_unfocused));
				mPage3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_unfocused));
				break;
			case 1:
				mPage0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_unfocused));
				mPage1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				mPage2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_unfocused));
				mPage3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_unfocused));
				break;
			case 2:
				mPage0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_unfocused));
				mPage1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_unfocused));
				mPage2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				mPage3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_unfocused));
				break;
			case 3:
				layout.setVisibility(View.GONE);
				mPage0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_unfocused));
				mPage1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_unfocused));
				mPage2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_unfocused));
				mPage3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				break;
			case 4:
				layout.setVisibility(View.GONE);
				mPage0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_unfocused));
				mPage1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_unfocused));
				mPage2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				mPage3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_unfocused));
				// 记录程序已启动过及当前版本号
				SharedPreferences sp = IntroduceActivity.this
						.getSharedPreferences(AppConstants.APP_INFO,
								Activity.MODE_PRIVATE);
				// Storing the current version makes the next launch's comparison in onCreate see
				// no upgrade. commit writes synchronously, so the values are saved before the user
				// can tap through.
				int curVersion = AppConstants.getPackInfo(
						IntroduceActivity.this).versionCode;
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("started", true);
				editor.putInt("versionCode", curVersion);
				editor.commit();
				// The view is found through the activity because the selected page is attached to
				// the pager. The listener is set again each time position 4 is selected, replacing
				// the previous one.
				relativeLayout = (RelativeLayout) findViewById(R.id.welcome_five);
				relativeLayout.setOnClickListener(new PageListener());
				break;
			}

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}

	class PageListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only welcome_five is given this listener, so any other id falls through and does
			// nothing.
			switch (v.getId()) {
			case R.id.welcome_five:
				// Opens TabMainActivity; this activity is not finished here.
				UiJump.TabMainGo(IntroduceActivity.this, "home", "visiable",
						TabMainActivity.class);
				break;
			}
		}

	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * Fragments need a public no-argument constructor so the framework can recreate them.
		 */
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// attachToRoot is false because the fragment machinery adds the returned view to its
			// container itself.
			View rootView = inflater.inflate(R.layout.fragment_main, container,
					false);
			return rootView;
		}
	}

	// 地图定位数据上传
	private void sendLng() {
		// Reads the fix that onReceiveLocation just stored, so it must run after
		// addOrUpdateCoordinates.
		double lat = CoordinatesSPTask.getCoordinatesBean().getGeoLat();
		double lng = CoordinatesSPTask.getCoordinatesBean().getGeoLng();
		String cityName = CoordinatesSPTask.getCoordinatesBean().getDistrict();
		LocationSend lngsend = new LocationSend(this, cityName, lat, lng);
		lngsend.send();
	}

	/**
	 * Overloads the Context method; this one sets up location, not an Android service. A "from"
	 * extra of 0, which is also the value when it is missing, picks the default option and 1 picks
	 * getOption. Any other value leaves the option unchanged, and the option is set only after
	 * start.
	 */
	private void startService() {
	    //获取locationservice实例
	    locationService = ((MyApplication) getApplication()).locationService;
		locationService.start();// 定位SDK
		locationService.registerListener(this);// 注册监听函数
		
		int type = getIntent().getIntExtra("from", 0);
		if (type == 0) {
			locationService.setLocationOption(locationService
					.getDefaultLocationClientOption());
		} else if (type == 1) {
			locationService.setLocationOption(locationService.getOption());
		}

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		// The flag is true only between onResume and onPause.
		isForeground = false;
		super.onPause();
		// Stops updates on pause; onStop also unregisters the listener.
		locationService.stop();
	}

	// 极光推送初始化
	private void init() {
		// 初始化SDK
		JPushInterface.init(getApplicationContext());

		// The alias is set only for a non-empty user name. For example, user "abc" gives
		// "Android_abc_ydsh"; the callback ignores the result.
		UserBean userBean = UserSPTask.getUserBean();
		if (!userBean.getUserName().equals("")) {
			JPushInterface.setAlias(this, "Android_" + userBean.getUserName()
					+ "_ydsh", new TagAliasCallback() {

				@Override
				public void gotResult(int arg0, String arg1, Set<String> arg2) {
				}
			});
		}
	}

	// for receive customer msg from jpush server
	private MessageReceiver mMessageReceiver;
	/**
	 * A broadcast reaches MessageReceiver only if its action equals this string exactly.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	public static boolean isForeground = false;

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		// Registered in onCreate before the early-finish check, so the paired unregister in
		// onDestroy runs on every path.
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents with any other action are ignored. The extras line is added only when
			// ExampleUtil.isEmpty reports extras as non-empty.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}
	}

	@Override
	protected void onStop() {
		// The listener is removed before stopping so no late fix reaches an activity that is going
		// away.
		locationService.unregisterListener(this);//取消监听
		locationService.stop();
		super.onStop();
		
	}
	
	/**
	 * 定位SDK监听函数 定位结果回调
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		//定位结果保存到本地并提交到服务器
		if (null != location && location.getLocType() != BDLocation.TypeServerError && 
				MyWebView.signname == false) {
			// Reached only for a non-null fix that is not a server error while MyWebView.signname
			// is false. Each such fix replaces the stored coordinates and is then sent.
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			CoordinatesBean coordinatesBean = new CoordinatesBean();
			coordinatesBean.setGeoLat(geoLat);
			coordinatesBean.setGeoLng(geoLng);
			coordinatesBean.setProvince(location.getProvince());
			coordinatesBean.setCity(location.getCity());
			coordinatesBean.setDistrict(location.getDistrict());
			coordinatesBean.setStreet(location.getStreet());
			coordinatesBean.setTime(System.currentTimeMillis());
			coordinatesBean.setAuto(false);
			// Saved before sendLng because sendLng reads its coordinates back from this store.
			CoordinatesSPTask.addOrUpdateCoordinates(coordinatesBean);
			sendLng();
		}
	}
	
	private class UploadLogTask extends MyAsyncTask<Void, Void, Void> {
		/**
		 * A weak reference keeps the queued task from holding the activity alive while it waits on
		 * the serial executor.
		 */
		private WeakReference<Activity> mActivityWeakReference;
		private int uploadCycleDay;
		/**
		 * 24 * 60 * 60 = 86400. With uploadCycleDay 1 the repeat interval passed on is 86400, and
		 * with 2 it is 172800.
		 */
		private int daySeconds = 24 * 60 * 60;
		
		public UploadLogTask(Activity activity, int uploadCycleDay){
			mActivityWeakReference = new WeakReference<Activity>(activity);
			this.uploadCycleDay = uploadCycleDay;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			System.out.println("Start App log service");
			//开启app日志服务,周期为uploadCycleDay天
			Activity activity = mActivityWeakReference.get();
			AppLogAlarm.startRepeatLogService(activity, daySeconds * 
					uploadCycleDay, AppLogService.class, 
					AppLogService.ACTION);
			return null;
		}
		
	}

	@Override
	protected void onDestroy() {
		// Balances the registerReceiver call in onCreate, which runs on every launch path.
		unregisterReceiver(mMessageReceiver);
		// A launch that finishes in onCreate gets no onPause or onStop, so the listener goes here.
		if (locationService != null) {
			locationService.unregisterListener(this);
			locationService.stop();
		}
		super.onDestroy();
	}

}
