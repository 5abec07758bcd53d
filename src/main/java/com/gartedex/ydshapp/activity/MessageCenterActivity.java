/*
 * Shows a message-center screen with two entries, system notifications and push-assistant
 * messages. Each entry shows the newest message's time and text and an unread mark. On create and
 * on pull-to-refresh, two asynchronous GET requests carry the stored account token, and each
 * success handler parses the JSON into its list, stores the unread count, then updates the mark
 * and the summary row. Tapping an entry passes that list to MessageShowActivity as a Serializable
 * extra. On return, onResume takes any list that MessageShowActivity left in its static fields
 * after deletions and clears those fields, so each deletion result is consumed once.
 */
package com.gartedex.ydshapp.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gartedex.ydshapp.R;
import com.gartedex.ydshapp.custom.AccountBean;
import com.gartedex.ydshapp.custom.AccountDBTask;
import com.gartedex.ydshapp.custom.BaseActivity;
import com.gartedex.ydshapp.custom.MyException;
import com.gartedex.ydshapp.custom.NewsMessageBean;
import com.gartedex.ydshapp.custom.PushHanderNewsBean;
import com.gartedex.ydshapp.kit.AppConstants;
import com.gartedex.ydshapp.kit.DateUtils;
import com.gartedex.ydshapp.kit.HttpUtil;
import com.gartedex.ydshapp.unit.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心主页
 * @ClassName MessageCenterActivity 
 */
public class MessageCenterActivity extends BaseActivity implements View.OnClickListener ,SwipeRefreshLayout.OnRefreshListener{
	private SwipeRefreshLayout swipeRefreshLayout;
	private LinearLayout system_notification_layout; //系统通知
	private LinearLayout push_assistant_layout; //推送助手
	private TextView system_notification_content; //系统通知内容
	private TextView push_assistant_content; //推送助手内容
	private TextView system_notification_time; //系统通知时间
	private TextView push_assistant_time;  //推送助手时间
	/**
	 * System notifications in server order; index 0 feeds the summary row. After a deletion,
	 * onResume replaces the whole list.
	 */
	private List<NewsMessageBean> MessageData = new ArrayList<NewsMessageBean>();
	/**
	 * Kept in reverse server order (see parsenPushData), so index 0 is the last item the server
	 * sent.
	 */
	private List<PushHanderNewsBean> PushMessageData = new ArrayList<PushHanderNewsBean>();
	private ImageButton system_notification_news_mark ; //系统通知未读消息标记
	private ImageButton push_assistant_news_mark ; //推送助手未读消息标记
	/**
	 * Unread counts from the "count" field of the last successful response; zero hides the
	 * matching mark.
	 */
	private int count;
	private	int pushCount;
	/**
	 * Set true whenever a nonzero count arrives and never set back to false in this class.
	 */
	public static boolean isSystNews = false ; //系统通知未读消息
	public static boolean isPushNews = false ; //推送助手未读消息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center_layout);	
		AppConstants.mainActivitylist.add(this);
		String headerType = args("headerType","default");
		header= new Header(this,headerType);
		header.setTitle("消息中心");
		// initView must run before the fetches, because the response handlers write into the views
		// it looks up.
		initView();
		initSystemData();
		initPushData();
	}
	private void initView() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		system_notification_layout= (LinearLayout) findViewById(R.id.system_notification_layout);
		push_assistant_layout= (LinearLayout) findViewById(R.id.push_assistant_layout);
		system_notification_content= (TextView) findViewById(R.id.system_notification_content) ;
		push_assistant_content= (TextView) findViewById(R.id.push_assistant_content);
		system_notification_time= (TextView) findViewById(R.id.system_notification_time_show);
		push_assistant_time= (TextView) findViewById(R.id.push_assistant_time_show);
		system_notification_news_mark= (ImageButton) findViewById(R.id.system_notification_news_mark);
		push_assistant_news_mark= (ImageButton) findViewById(R.id.push_assistant_news_mark);
		system_notification_layout.setOnClickListener(this);
		push_assistant_layout.setOnClickListener(this);
		
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			 swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_light, android.R.color.holo_red_light,
					 android.R.color.holo_orange_light, android.R.color.holo_green_light);
		 } else {
			 swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_light, android.R.color.holo_red_light,
					 android.R.color.holo_orange_light, android.R.color.holo_green_light);
		 }
	 	   // A pull gesture calls onRefresh below, which reloads both lists.
	 	   swipeRefreshLayout.setOnRefreshListener(this);
	}


	//系统通知标记改变
	private void setSystemNewsViewChang(){
		// A zero count only hides the mark and leaves isSystNews as it was.
		if(count==0){
			system_notification_news_mark.setVisibility(View.GONE);
		}else{
			isSystNews = true;
			system_notification_news_mark.setVisibility(View.VISIBLE);
		}
		// The summary row is refreshed whether or not there are unread messages.
		systemViewChang();
	}
	
	//推送助手标记改变
	private void setPushNewsViewChang(){
		if(pushCount==0){
			push_assistant_news_mark.setVisibility(View.GONE);
		}else{
			isPushNews = true;	
			push_assistant_news_mark.setVisibility(View.VISIBLE);
		}
		pushViewChange();
	}
	
	private void systemViewChang(){
		// With an empty list the row keeps whatever text it showed before.
		if(MessageData!=null&&MessageData.size()>0){
			if(MessageData.get(0).getAddTime()!=null){
				// AddTime arrives as a string and is parsed as a long; translateDate formats it
				// relative to the current time. A non-numeric value throws NumberFormatException.
				system_notification_time.setText(DateUtils.translateDate(
						Long.parseLong(MessageData.get(0).getAddTime()), DateUtils.currentTime())); 
			}
			if(MessageData.get(0).getMessage()!=null){
				system_notification_content.setText(MessageData.get(0).getMessage()); 
			}
		}
		
	}
	
	private void pushViewChange(){
		if(PushMessageData!=null&&PushMessageData.size()>0){
			if(PushMessageData.get(0).getAddTime()!=null){
				push_assistant_time.setText(DateUtils.translateDate(
						Long.parseLong(PushMessageData.get(0).getAddTime()), DateUtils.currentTime())); 
			}
			if(PushMessageData.get(0).getMessage()!=null){
				push_assistant_content.setText(PushMessageData.get(0).getMessage());
			}
		}
	}

	@Override
	public void onClick(View v) { //系统通知，推送助手点击事件
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.system_notification_layout:
			// Disabling the row stops a second tap from starting another screen; onResume enables
			// it again.
			system_notification_layout.setClickable(false);
			AppConstants.ClickSystemNotication= true;
			system_notification_news_mark.setVisibility(View.GONE);
			intent.setClass(this, MessageShowActivity.class);
			intent.putExtra("mflag", "system_notification");
			// MessageShowActivity reads this list back with getSerializableExtra under the same
			// key.
			intent.putExtra("MessageData", (Serializable)MessageData);
			startActivity(intent);
			break;
		case R.id.push_assistant_layout:
			push_assistant_layout.setClickable(false);
			AppConstants.ClickPushNotication= true;
			push_assistant_news_mark.setVisibility(View.GONE);
			intent.setClass(this, MessageShowActivity.class);
			intent.putExtra("mflag", "push_assistant");
			if(PushMessageData!=null){
				intent.putExtra("MessageData", (Serializable)PushMessageData);
			}
			startActivity(intent); 
			break;
	
		default:
			break;
		}
	}	
	//系统通知数据解析
	private void parseData(String datas) {
		// Clearing first means a parse that fails part-way leaves only the entries read before the
		// error.
		MessageData.clear();
		try {
			if(datas!=null){
			JSONObject obj = new JSONObject(datas);
			// getString throws JSONException if "result" is missing, which ends parsing with the
			// list still empty.
			obj.getString("result");
			JSONObject msglist=obj.getJSONObject("msglist");
			// The unread count comes from msglist.count, not from the array length.
			count = msglist.getInt("count");
			JSONArray msglistArray=msglist.getJSONArray("msglist");
			for(int i=0;i<msglistArray.length();i++){
				JSONObject msgobj=msglistArray.getJSONObject(i);
				NewsMessageBean info = new NewsMessageBean();					
				// Ids arrive as strings; a non-numeric one throws NumberFormatException, which
				// escapes this catch and reaches the catch in onSuccess, so the mark is not
				// updated.
				info.setId(Integer.parseInt(msgobj.getString("Id")));
				info.setMessageId(Integer.parseInt(msgobj.getString("MessageId")));
				info.setAddTime(msgobj.getString("AddTime"));
				info.setMessage(msgobj.getString("Message"));
				MessageData.add(info);
				}
		}
	 } catch (JSONException e) {
		e.printStackTrace();
	}			
	}
	//推送助手数据解析
	private void parsenPushData(String datas){
		PushMessageData.clear();
		try {
			if(datas!=null){
			JSONObject obj = new JSONObject(datas);
			obj.getString("result");
			JSONObject msglist=obj.getJSONObject("msglist");
			// Same layout as the system response; pushCount comes from msglist.count.
			pushCount= msglist.getInt("count");
			JSONArray msglistArray=msglist.getJSONArray("msglist");
			for(int i=0;i<msglistArray.length();i++){
				JSONObject msgobj=msglistArray.getJSONObject(i);
				PushHanderNewsBean pushNewsInfo = new PushHanderNewsBean();					
				pushNewsInfo.setId(Integer.parseInt(msgobj.getString("Id")));
				pushNewsInfo.setMessage(msgobj.getString("Message"));
				pushNewsInfo.setAdditionalKey(msgobj.getString("AdditionalKey"));
				pushNewsInfo.setAdditionalValue(msgobj.getString("AdditionalValue"));
				pushNewsInfo.setStatus(msgobj.getString("Status"));
				pushNewsInfo.setAddTime(msgobj.getString("AddTime"));
				PushMessageData.add(pushNewsInfo);	
		}
		}
	}
		 catch (JSONException e) {
			e.printStackTrace();
		}
		// The reversal also runs after a JSONException, on whatever was parsed. For example,
		// server order [A,B,C] becomes [C,B,A], so the summary shows C. It assigns a new list
		// object.
		PushMessageData = descendingList(PushMessageData);
		
	}

	 /** 
	  *   下拉刷新事件
	  * @Title onRefresh 
	  */
	@Override
	public void onRefresh() {
		// Reloads after 700 ms. setRefreshing(false) runs as soon as the requests are sent, not
		// when they complete.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initSystemData();
				initPushData();
				swipeRefreshLayout.setRefreshing(false);
			}
		}, 700);
		
	}

	 /** 
	  * 返回时恢复点击并同步已删除的数据
	  * @Title onResume 
	  */
	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the rows that onClick disabled.
		system_notification_layout.setClickable(true);
		push_assistant_layout.setClickable(true);
		// The flag is reset and the static list set to null, so the same deletion result is not
		// applied twice.
		if(MessageShowActivity.isDeleteData){
			MessageData = MessageShowActivity.datasAfterDelete;
			MessageShowActivity.datasAfterDelete =null;
			MessageShowActivity.isDeleteData = false;
		}
		if(MessageShowActivity.isPushDeleteData){
			PushMessageData = MessageShowActivity.pushDatasAfterDelete;
			MessageShowActivity.pushDatasAfterDelete =null;
			MessageShowActivity.isPushDeleteData =false;
		}
		// Redraws both summaries from the lists, which may have been replaced above; if a list is
		// now empty the old text stays.
		systemViewChang();
		pushViewChange();
	}
	/**
	 * 
	 * @Title initSystemData 获取系统通知数据
	 */
	public void initSystemData(){
		String newsUrl = ""; 
		// Without a stored account the request is sent with no token parameter.
		AccountBean accountBean=AccountDBTask.getAccountBean();
		RequestParams params = new RequestParams();
        if (accountBean != null) {
              String token = accountBean.getAccessToken();
              params.put("token",token);
        }
		HttpUtil.get(newsUrl, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
				
				try {
					// The body is decoded as UTF-8. A result other than "1" throws MyException
					// with "result:des", which the catch below swallows, so the screen keeps its
					// previous data.
					JSONObject obj= new JSONObject(new String(response,"UTF-8"));
					if(obj==null||!obj.optString("result").equals("1")){
						throw new MyException(obj.optString("result")+":"+obj.optString("des"));
					}
					String responseDatas = new String(response,"UTF-8");
                    Log.e("系统消息返回数据response:",responseDatas);
                    parseData(responseDatas);
                    // Parsing must come first, because the mark update reads the count and list
                    // that parseData sets.
                    setSystemNewsViewChang();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				
			}
			
		});	
	}
	
	/** 
	 * @Title initPushData 获取推送助手数据
	 */
	private void initPushData() {
		String newsUrl = ""; 
		AccountBean accountBean=AccountDBTask.getAccountBean();
		RequestParams params = new RequestParams();
        if (accountBean != null) {
              String token = accountBean.getAccessToken();
              params.put("token",token);
              // The push request also sends apptype and systemtype, but only when an account
              // exists.
              params.put("apptype", "2");
              params.put("systemtype","1");
        }        
        HttpUtil.get(newsUrl, params, new AsyncHttpResponseHandler(){
    		@Override
    		public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
    				try {
    					JSONObject obj= new JSONObject(new String(response,"UTF-8"));
    					if(obj==null||!obj.optString("result").equals("1")){
    						throw new MyException(obj.optString("result")+":"+obj.optString("des"));
    					}
    					String responsePushDatas = new String(response,"UTF-8");
    					Log.e("推送消息返回数据response:",responsePushDatas);
    					parsenPushData(responsePushDatas);
    					setPushNewsViewChang();
    					
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			
    			}
    			
    			@Override
    			public void onFailure(int statusCode, org.apache.http.Header[] headers,	byte[] responseBody, Throwable error) {
    				
    			}
    			
    		});	
	}
	 /** 
	  * 颠倒list集合顺序
	  * @Title descendingList 
	  * @param <T>
	  * @param datas
	  * @return
	  */
	private <T> List<T> descendingList(List<T> datas){
		// Returns a new list in reverse order; null or empty input gives an empty list, never
		// null.
		List<T> lists = new ArrayList<T>();
		if(datas!=null&&datas.size()>0){
			for(int i=datas.size()-1;i>=0;i--){
				lists.add(datas.get(i));
			}
			return lists;
		}
		return lists;
	}
}
