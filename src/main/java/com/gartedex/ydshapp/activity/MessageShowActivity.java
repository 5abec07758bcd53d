/*
 * Lists one category of messages, chosen by the "mflag" extra ("system_notification" or
 * "push_assistant"), from the list MessageCenterActivity passed as "MessageData". A long press
 * opens a confirm dialog. Confirming sends a GET with the token and the item's id; on result "1"
 * the item is removed from the shared list, the adapter is refreshed and the list is published
 * through static fields and flags that MessageCenterActivity reads in onResume. The adapter takes
 * its row layout and bean type from the same flag, and push rows whose AdditionalKey is "10001"
 * show a link that opens MainActivity with AdditionalValue as the url.
 */
package com.gartedex.ydshapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gartedex.ydshapp.R;
import com.gartedex.ydshapp.custom.AccountBean;
import com.gartedex.ydshapp.custom.AccountDBTask;
import com.gartedex.ydshapp.custom.BaseActivity;
import com.gartedex.ydshapp.custom.CustomDialog;
import com.gartedex.ydshapp.custom.MyException;
import com.gartedex.ydshapp.custom.NewsMessageBean;
import com.gartedex.ydshapp.custom.PushHanderNewsBean;
import com.gartedex.ydshapp.kit.DateUtils;
import com.gartedex.ydshapp.kit.HttpUtil;
import com.gartedex.ydshapp.unit.Header;
import com.gartedex.ydshapp.unit.PullToRefreshBase;
import com.gartedex.ydshapp.unit.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心具体消息展示页面
 * @ClassName MessageShowActivity 
 */
public class MessageShowActivity<T> extends BaseActivity{
	private Intent intent;
	private PullToRefreshListView mListView;
	private String mflag;
	private MyAdapter mAdapter;
	/**
	 * Replaced in initData by the intent's list. The adapter and the delete handler share this
	 * object, so removing an item updates the display.
	 */
	private List<T> datas = new ArrayList<T>();
	/**
	 * Written only after a successful delete; MessageCenterActivity reads them in onResume and
	 * then sets them to null and false.
	 */
	public static List<NewsMessageBean> datasAfterDelete = new ArrayList<NewsMessageBean>();
	public static List<PushHanderNewsBean> pushDatasAfterDelete = new ArrayList<PushHanderNewsBean>();
	public static boolean isDeleteData = false ;
	public static boolean isPushDeleteData = false ;
	private CustomDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_show_layout);
		intent = getIntent();
		String headerType = args("headerType","default");
		header= new Header(this,headerType);
		mflag = intent.getStringExtra("mflag");
		// mflag must be present; a missing extra leaves it null and this call throws.
		if(mflag.equals("system_notification")){
			header.setTitle("系统通知");
		}else if(mflag.equals("push_assistant")){
			header.setTitle("推送助手");
		}
		initView();
	}
	
	
	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.show_notification_listview);
		// initData must run before the adapter is built, or the adapter would keep the empty
		// initial list.
		initData(); //从上一个Activity传过来数据
		mAdapter = new MyAdapter(this,datas,mflag);
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull only shows a toast and ends the refresh animation; no data is reloaded.
				Toast.makeText(MessageShowActivity.this, "刷新数据", 500).show();
				mListView.onRefreshComplete();	
			}
		});
		//listView条目点击长按事件
		mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				mDialog = new CustomDialog(MessageShowActivity.this);
				mDialog.HideTitle();
				mDialog.setMessage("确定删除这条通知吗？");
				mDialog.setMessageTextSize(20);
				mDialog.setPositiveButtonText("删除");
				mDialog.setOnPositiveListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The dialog is passed in so the response handler can dismiss it when the
						// request returns.
						LongClickDeletedData(datas,position,mDialog);						
					}
				});
				mDialog.setOnNegativeListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						
					}
				});
				mDialog.show();
		// Returning true consumes the long press, so no normal item click follows it.
		return true;
				
			}
		}); 
	}
	
	@SuppressWarnings("unchecked")
	private void initData() {
		// Unchecked cast: the real element type is NewsMessageBean or PushHanderNewsBean,
		// depending on mflag.
		datas = (List<T>) intent.getSerializableExtra("MessageData");  
	}
	
	/**
	 * 删除服务器上的消息，成功后从列表移除
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private void LongClickDeletedData(final List<T> datas, final int position, final CustomDialog mDialog){		
		String newsUrl = ""; 
		if(mflag.equals("system_notification")){
			newsUrl = "";
		}else if(mflag.equals("push_assistant")){
			newsUrl = "";
		}
		AccountBean accountBean=AccountDBTask.getAccountBean();
		RequestParams params = new RequestParams();
        if (accountBean != null) {
            String token = accountBean.getAccessToken();
            params.put("token",token);
        }
		// The cast must match the flag; a list of the other bean type would throw
		// ClassCastException.
		if(mflag.equals("system_notification")){
			params.put("msgid", ((NewsMessageBean)datas.get(position)).getId());
		}else if(mflag.equals("push_assistant")){
			params.put("msgid", ((PushHanderNewsBean)datas.get(position)).getId());
		}
		HttpUtil.get(newsUrl,params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
				// Only a 200 response with a body is examined; the dialog is dismissed for any
				// success callback, but stays open on failure.
				if(statusCode == HttpStatus.SC_OK&&(response!=null)){
					try {
						String[] res = new String[2];
						JSONObject obj = new JSONObject(new String(response));
						res[0] = obj.optString("result");
						res[1] = obj.optString("des");						
						if(res[0].equals("1")){
                            if(datas.get(position).toString()!=null){
                            	// Calls remove with an int, so the item is removed by index.
                            	datas.remove(position);
                            	mAdapter.notifyDataSetChanged();
                            	if(mflag.equals("system_notification")){
                            		isDeleteData = true;
                            		// The raw cast publishes this same list object to the static
                            		// field for MessageCenterActivity.
                            		datasAfterDelete = (List) datas;
                            	}else if(mflag.equals("push_assistant")){
                            		isPushDeleteData = true;
                            		pushDatasAfterDelete = (List) datas;
                            	}
                            }
						}else if(res[0].equals("10920")){
							throw new MyException(res[1]);
						}else if(res[0].equals("10921")){
							throw new MyException(res[1]);
						}else if(res[0].equals("10922")){
							throw new MyException(res[1]);
						}else if(res[0].equals("10923")){
							throw new MyException(res[1]);
						}else if(res[0].equals("10924")){
							throw new MyException(res[1]);
						}else if(res[0].equals("10925")){
							throw new MyException(res[1]);
						}else if(res[0].equals("10018")){
							throw new MyException(res[1]);
						}else if(res[0].equals("10001")){
							throw new MyException(res[1]);
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (MyException e) {
						e.printStackTrace();
						Toast.makeText(MessageShowActivity.this, e.getError(), Toast.LENGTH_SHORT).show();
					}					
				}
				mDialog.dismiss();
			}		
			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers,	byte[] responseBody, Throwable error) {
				
			}		
		});					
	}
	class MyAdapter<T> extends BaseAdapter{
		private Context context;
		private List<T> lists = new ArrayList<T>();
		private LayoutInflater inflater;
		String flag;
		private MyAdapter(Context context,List<T> lists,String mflag){
			this.context = context;
			this.lists = lists;
			this.flag = mflag;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// The count follows the shared list, so deletions show after notifyDataSetChanged.
			return lists.size();
		}
		@Override
		public Object getItem(int position) { 
			return position;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) { 
			ViewHolder holder;
			// Rows are inflated per flag and reused through the tag. System rows never set
			// see_details or line, and only the push branch uses them.
			if(convertView == null){
				holder = new ViewHolder();
				if(flag.equals("system_notification")){
				 convertView = inflater.inflate(R.layout.system_notification_item_layout, null);
				 holder.notification_show_time = (TextView) convertView.findViewById(R.id.notification_show_time_system);
				 holder.notification_content = (TextView) convertView .findViewById(R.id.notification_content_system);
				}else if(flag.equals("push_assistant")){
					convertView = inflater.inflate(R.layout.push_notification_item_layout, null);
					holder.notification_show_time = (TextView) convertView.findViewById(R.id.notification_show_time_push);
					holder.notification_content = (TextView) convertView .findViewById(R.id.notification_content_push);
					holder.see_details = (TextView) convertView.findViewById(R.id.notification_txet_push);
					holder.line = convertView.findViewById(R.id.separation_line);
				}
				 convertView.setTag(holder);	
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(flag.equals("system_notification")){
				holder.notification_show_time.setText(DateUtils.translateDate(
						Long.parseLong(((NewsMessageBean)lists.get(position)).getAddTime()), DateUtils.currentTime())); 
				holder.notification_content.setText(ToDBC(((NewsMessageBean)lists.get(position)).getMessage()).trim());
			}   
			if(flag.equals("push_assistant")){
				holder.notification_show_time.setText(DateUtils.translateDate(
						Long.parseLong(((PushHanderNewsBean)lists.get(position)).getAddTime()), DateUtils.currentTime())); 
				// The message is converted from full-width to half-width and trimmed before
				// display.
				holder.notification_content.setText(ToDBC(((PushHanderNewsBean)lists.get(position)).getMessage()).trim());				
				String mAdditionalKey = ((PushHanderNewsBean)lists.get(position)).getAdditionalKey(); //根据返回数据判断应该显示什么文字
				// The link and separator show only when AdditionalKey equals "10001".
				if(mAdditionalKey!=null&&!mAdditionalKey.equals("")&&mAdditionalKey.equals("10001")){
					holder.see_details.setVisibility(View.VISIBLE);
					holder.line.setVisibility(View.VISIBLE);
					// The listener is set again on every bind because rows are recycled; it
					// captures this row's position.
					holder.see_details.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String mAdditionalValue= ((PushHanderNewsBean)lists.get(position)).getAdditionalValue(); //对应的返回url
							// A null or empty value makes the tap do nothing.
							if(mAdditionalValue!=null&&!mAdditionalValue.equals("")){
									Intent intent = new Intent(MessageShowActivity.this,MainActivity.class);
									intent.putExtra("url", mAdditionalValue);
									startActivity(intent);
							}							
						}
					});		
				} else{
					// Hiding here resets recycled rows that earlier showed a link.
					holder.see_details.setVisibility(View.GONE);
					holder.line.setVisibility(View.GONE);
				}
			}			
			return convertView;
		}
	
	}
	static class ViewHolder{ //适配器优化 
		public TextView notification_show_time; //通知时间
		public TextView notification_content; //通知内容
		public TextView see_details; //查看详情
		public View line;  //查看详情分割线
	}
	/** 
	* 把全角字符转换为半角字符
	 */
	public static String ToDBC(String input) {
	// Converts by code point: the ideographic space 12288 becomes the ASCII space 32, and 65281 to
	// 65374 are shifted down by 65248, so full-width "A" (65313) becomes 65. Null input throws.
	char[] c = input.toCharArray();
	for (int i = 0; i< c.length; i++) {
	if (c[i] == 12288) {
	c[i] = (char) 32;
	continue;
	}if (c[i]> 65280&& c[i]< 65375)
	c[i] = (char) (c[i] - 65248);
	}
	return new String(c);
	}
}
