/*
 * Lets the user pick a place by typing a keyword, choosing an AMap input tip, or tapping a
 * remembered search, then geocodes it and hands the coordinates back to the caller. Typing drives
 * onTextChanged, which requests input tips and fills the autocomplete dropdown. The search button,
 * confirm image, Enter key, tip rows and history rows all end in DoConfirm, which records the
 * keyword and its adcode through SaveData before geocoding. On creation getData reads the two
 * parallel comma-joined preference strings back into the list the history adapter shows, newest
 * first.
 */
package com.gartedex.ydshapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.gartedex.ydshapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地图上的位置
 * */
public class SearchMapLocationActivity extends Activity implements TextWatcher{

	/**
	 * Cap on stored history; getData drops the oldest entry when the stored list is longer than
	 * this.
	 */
	private static final int MAX_VALUE = 6;//我这里只显示历史记录的前6条，根据自己情况设置
	private AutoCompleteTextView searchText;
	private TextView title_search_map;
	private Button clear_history;
	private ImageButton backer_map_search;
	private ImageButton search_location_btn;
	private ImageView map_location_confirm;
	private GeocodeSearch geocoderSearch ;
	GeocodeQuery query;
	
	private ListView show_history;
	private MyListAdapter adapter;
	/**
	 * data and data_adcode are parallel display lists, newest first: index i of one belongs to
	 * index i of the other. saved and saved_adcode hold the same entries in stored order.
	 */
	private List<String> data = new ArrayList<String>();
	private List<String> saved = new ArrayList<String>();
	private List<String> data_adcode = new ArrayList<String>();
	private List<String> saved_adcode = new ArrayList<String>();

	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_map_location);
		// This preference file holds two keys, history_city and history_adcode, which SaveData
		// always appends to together.
		sp = getSharedPreferences("history_record", Context.MODE_PRIVATE);
		ininViews();
	}
	
	/**
	 * 获取布局上的控件
	 * */
	private void ininViews( )
	{
		map_location_confirm = (ImageView) findViewById(R.id.map_location_confirm);
		map_location_confirm.setOnClickListener(new MyClickListener());
		backer_map_search = (ImageButton) findViewById(R.id.backer_map_search);
		title_search_map = (TextView) findViewById(R.id.title_search_map);
		backer_map_search.setOnClickListener(new MyClickListener());
		title_search_map.setOnClickListener(new MyClickListener());
		
		/*** 开始搜索****/
		search_location_btn = (ImageButton) findViewById(R.id.search_location_btn);
		search_location_btn.setOnClickListener(new MyClickListener());
		searchText = (AutoCompleteTextView) findViewById(R.id.search_map_kw);
		searchText.addTextChangedListener(this);
		// The soft keyboard opens on entry; focus is requested in a posted Runnable so it runs
		// after the view has been laid out.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		searchText.post(new Runnable() {  
            @Override  
            public void run() {  
            	searchText.requestFocus();
            }  
        }); 
		
		
		
		/**历史查询**/
		show_history = (ListView) findViewById(R.id.show_history_list);
		if(data != null)
		{		
				// Both keys are loaded with the same procedure, so the names and adcodes stay
				// index-aligned as long as the two stored strings hold the same number of entries.
				getData("history_city", saved, data);
				getData("history_adcode", saved_adcode, data_adcode);		
			adapter = new MyListAdapter(this,data);
			show_history.setAdapter(adapter);
			show_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The adcode is looked up at the same position, relying on the alignment kept
					// by getData.
					if(data.get(position) != null)
					{
						String itemtext = data.get(position);
						String adcode = data_adcode.get(position);
						/**处理查询**/
						DoConfirm(itemtext,adcode);
					}
				}
			});
			
			
			clear_history = (Button) findViewById(R.id.clear_history);
			// The clear button is only shown when at least one history entry was loaded.
			if(data.size()>0)
			{
				clear_history.setVisibility(View.VISIBLE);
			}
			else
			{
				clear_history.setVisibility(View.GONE);
			}
			clear_history.setOnClickListener(new MyClickListener());
		}
	}
	
	/**	
	 * 加载历史记录
	 * @param history	保存记录所用的键
	 * @param saved	按保存顺序读出的记录
	 * @param data	用于显示的记录，最新的在前
	 */
	private void getData(String history,List<String> saved,List<String> data)
	{
		// Both keys hold comma-joined lists with a trailing comma, e.g. "A,B,"; every piece before
		// the last comma is kept, empty ones (an adcode a tip lacked) included, giving [A, B].
		String datas = sp.getString(history, "");
		if(datas != null)
		{
			String[] dt = datas.split(",", -1);
			for (int i = 0; i < dt.length - 1; i++) {
				saved.add(dt[i]);
			}				
		}

			//超过6个项目时去掉最早的一条
		if(saved.size()>MAX_VALUE)
		{		
			// Only one entry is removed per load, and the trimmed list is written back with a
			// trailing comma; seven stored entries A to G become B to G.
			saved.remove(0);			
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < saved.size(); i++) {
				sb.append(saved.get(i)+",");
			}
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(history, sb.toString());
			edit.commit();
		}
		// Re-reading the preference means the display uses the trimmed string when a trim
		// happened.
		String citys = sp.getString(history, "");
		if(citys == null || citys.equals(""))
		{
			return;
		}
		// The list is read back from the stored string rather than from saved, and each entry is
		// inserted at index 0, so "A,B,C," is shown as C, B, A with the newest first.
		String[] cs = citys.split(",", -1);
		for (int i = 0; i < cs.length - 1; i++) {
			data.add(0, cs[i]);
		}		
	}
	
	/**
	 * 清除历史记录
	 * */
	private void clearHistoryData()
	{
		// Both keys are removed and the editor is also cleared. The in-memory lists are emptied
		// and the adapter notified, so the list empties on screen at once.
		SharedPreferences.Editor edit = sp.edit();
		edit.remove("history_city");
		edit.remove("history_adcode");
		edit.clear();
		edit.commit();
		data.clear();
		data_adcode.clear();
		adapter.notifyDataSetChanged();
		clear_history.setVisibility(View.GONE);
	}
	/**
	 * 按钮事件处理
	 * */
	class MyClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// One listener class serves every button; the clicked view's id picks the action.
			switch (v.getId()) {
			case R.id.backer_map_search:
				finish();
				break;
			case R.id.title_search_map:
				finish();
				break;
			case R.id.search_location_btn://开始搜索
				String keyword = searchText.getText().toString();
				// The typed text is used both as the address and as the city argument of the
				// query, and so it is also what gets stored as the adcode in history.
				DoConfirm(keyword,keyword);
				break;
			case R.id.map_location_confirm://点了确定按钮
				String keywordcity = searchText.getText().toString();
				DoConfirm(keywordcity,keywordcity);
				break;
			case R.id.clear_history://点击了清除历史记录
				clearHistoryData();
				break;	
			default:
				break;
			}
		}
		
	}
	
	/**
	 * 执行确定
	 * @param keywordcity	要查询的地址
	 * @param adcode	查询的城市
	 */
	private void DoConfirm(String keywordcity,String adcode)
	{
		 // A new GeocodeSearch is created on each confirm.
		 geocoderSearch = new GeocodeSearch(this);
		// An empty keyword is not saved to history but is still sent as a query.
		if(keywordcity != null && !keywordcity.equals(""))
		{
			//保存历史记录
			SaveData(keywordcity,adcode);
		}
		query = new GeocodeQuery(keywordcity,adcode);
		geocoderSearch.getFromLocationNameAsyn(query);
		geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				
			}
			
			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
				// rCode 0 is treated as success. Any other code skips straight to finish without
				// setting a result; an empty address list shows a toast and then finishes.
				if(rCode == 0)
				{
					if(result != null && result.getGeocodeAddressList() != null
							&& result.getGeocodeAddressList().size() > 0 )
					{
						GeocodeAddress address = result.getGeocodeAddressList().get(0);
						LatLonPoint s = address.getLatLonPoint();
						// A missing point returns before finish, so the activity stays open.
						if(s == null)
						{
							return ;
						}
						// The launching intent is reused as the result; the extra keys differ in
						// case, "Longitude" and "latitude", and callers must read them exactly.
						Intent intent = getIntent();
						intent.putExtra("Longitude", s.getLongitude());
						intent.putExtra("latitude", s.getLatitude());
						setResult(RESULT_OK, intent);
					}
					else
					{
						Toast.makeText(SearchMapLocationActivity.this, "找不到您要搜索的位置", Toast.LENGTH_LONG).show();
					}
				}
				//释放当前activity
				finish();
			}
		});
	}
	
	/**
	 * 保存查询条件
	 * @param keyword	查询的地址
	 * @param adcode	查询的城市
	 */
	private void SaveData(String keyword,String adcode)
	{
		if(keyword == null || keyword.equals(""))
		{
			return;
		}
		
	    String saveStr = sp.getString("history_city","");
	    String saveAdcode = sp.getString("history_adcode", "");
	    // split drops the trailing empty piece. A keyword already in history is not stored again,
	    // even when its adcode differs.
	    String[] strs = saveStr.split(",");
	    for(int i=0;i<strs.length;i++){
	        if(strs[i].equals(keyword)){
	            return ;
	        }
	    }
	    SharedPreferences.Editor edit = sp.edit();
 	    // Name and adcode are appended together, each with a trailing comma, so "A," plus B
 	    // becomes "A,B," and both strings grow by one entry.
 	    StringBuilder sb = new StringBuilder(saveStr);
 	    sb.append(keyword+",");	 	    
 	    StringBuilder save_adcode = new StringBuilder(saveAdcode);
       	save_adcode.append(adcode+",");
       	
        edit.putString("history_city", sb.toString());
        edit.putString("history_adcode", save_adcode.toString());
        
        edit.commit();	
	}
	
	/**
	 * 读取输入的关键字
	 * */
	private void proformSearch() {
		String keyWord = searchText.getText().toString();
	}
	/**
	 * 内部类，用于处理历史记录的显示
	 * */
	class MyListAdapter extends BaseAdapter {
		/**
		 * The constructor keeps the activity's data list itself, so clearing data and calling
		 * notifyDataSetChanged empties the view.
		 */
		private List<String> lists = new ArrayList<String>();
		private Context c;
		private LayoutInflater inflater;
		private MyListAdapter(Context c, List<String> lists) {
			super();
			this.c = c;
			this.lists = lists;
			inflater = LayoutInflater.from(c);
		}
		@Override
		public int getCount() {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag instead of looking up the
			// TextView again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.history_text, null);
				holder.text = (TextView) convertView.findViewById(R.id.history_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(lists.get(position));
			return convertView;
		}	
	}
	static class ViewHolder{
		public TextView text;
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every text change sends a fresh tip request for the trimmed text, with an empty city.
		String newText = s.toString().trim();
		Inputtips inputtips = new Inputtips(this, new Inputtips.InputtipsListener() {
			
			@Override
			public void onGetInputtips(final List<Tip> tipList, int rCode) {
	
				if(rCode == 0)
				{
					 // Names are added in tipList order, so an index in listString is the index of
					 // the matching Tip.
					 List<String> listString = new ArrayList<String>();
					 for(int i=0;i<tipList.size();i++){
						 listString.add(tipList.get(i).getName());
					 }
					ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.route_inputs, listString);
					searchText.setAdapter(aAdapter);
					aAdapter.notifyDataSetChanged();
					//设置项目监听事件
					searchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int pointion, long id) {
							// The row's own TextView supplies the address text that DoConfirm
							// uses.
							String textStr = ((TextView)view.findViewById(R.id.search_item_textview)).getText().toString().trim();
							if(textStr != null && !textStr.equals(""))
							{
								// The dropdown may be filtered, so the clicked name finds its
								// Tip in listString, which is built from tipList in order.
								DoConfirm(textStr, tipList.get(listString.indexOf(parent.getItemAtPosition(pointion))).getAdcode());
							}
						}
					});
				}
				
			}
		});
		try {
			inputtips.requestInputtips(newText,"");
		} catch (AMapException e) {
			e.printStackTrace();
		}		
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		// Enter is handled on key-down only: the keyboard is hidden, the typed text is searched,
		// and true stops the event from going further. Other keys and actions go to the default
		// dispatch.
		if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			InputMethodManager imm =(InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE); 
            if(imm .isActive()){  
                imm .hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken() , 0);    
            }
            String keyw = searchText.getText().toString();
            DoConfirm(keyw, keyw);
            
            flag = true;
            
		}
		else
		{
			flag = super.dispatchKeyEvent(event);
		}
		return flag ;
	}
	
}
