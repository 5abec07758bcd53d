/*
 * Builds and wires the title bar of a host BaseActivity: a type string picks one of several header
 * layouts already inside the activity, and click, keyboard and text listeners are attached to its
 * views. The constructor runs setType, which looks up the chosen header, stores its views in a
 * Units holder, makes the header visible and hooks up a back button; later methods read those
 * stored views. Search flows URL-encode the typed keyword into a configured search URL, start a
 * new MainActivity with extras, and then finish the current activity. Two popups are built on
 * first use, and the category pick sets the searchUrl field and the global AppConstants.ISSHOPCITY
 * flag, which decides whether typing fetches keyword suggestions over HTTP.
 */
package com.gartedex.ydshapp.unit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gartedex.ydshapp.R;
import com.gartedex.ydshapp.activity.MainActivity;
import com.gartedex.ydshapp.activity.TabMainActivity;
import com.gartedex.ydshapp.custom.BaseActivity;
import com.gartedex.ydshapp.custom.CoordinatesSPTask;
import com.gartedex.ydshapp.kit.AppConstants;
import com.gartedex.ydshapp.kit.ConfigProvider;
import com.gartedex.ydshapp.kit.HttpUtil;
import com.gartedex.ydshapp.kit.NetWorkUtil;
import com.gartedex.ydshapp.kit.NoDoubleClickListener;
import com.gartedex.ydshapp.kit.Tool;
import com.gartedex.ydshapp.kit.UiJump;
import com.gartedex.ydshapp.zxing.CaptureActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Header
{

    static ImageButton news_mark;

    /**
     * Host activity, used for view lookups, launch arguments, starting activities and finishing
     * itself.
     */
    BaseActivity mActivity;

    private String type = "default";

    /**
     * Holds the views found by setType; fields stay null for types that never look them up, so
     * setTitle checks for null but InShopChangeHead, proformSearch and searchToMainAcitvity use
     * header, title or cat directly and need a type that set them.
     */
    Units         units   = new Units();
	/**
	 * Category popup, built on the first proformCatMenu call and then reused.
	 */
	private PopupWindow catMenu;
	/**
	 * "More" popup, built on the first ToggleMore click and then reused.
	 */
	private PopupWindow moreMenu;
	/**
	 * Base URL that the encoded keyword is appended to; it starts as the searchenshop URL and is
	 * replaced by category picks or by the label check in searchToMainAcitvity.
	 */
	private String searchUrl = ConfigProvider.getConfigUrl("searchenshop");
    /**
     * setType runs at once, so the activity's content view must already hold the header layouts;
     * otherwise findViewById returns null and the following units.header.findViewById throws.
     */
    public Header(BaseActivity activity, String type)
    {
        mActivity = activity;
        setType(type);
    }

    /**
     * Does nothing when the chosen type found no title view.
     */
    public void setTitle(String title)
    {
        if (units.title != null)
        {
            units.title.setText(title);
        }
    }

    /**
     * Each branch looks up a different header container and its children; an empty type or an
     * unknown one uses the default layout, and a null type throws NullPointerException on the
     * first equals. A second call shows the new header but does not hide one shown before.
     */
    @SuppressLint("NewApi")
	public void setType(String type)
    {
		if (type.equals("default"))
        {
            units.header = (LinearLayout) mActivity.findViewById(R.id.header_default);
            units.backer = (ImageButton) units.header.findViewById(R.id.backer);
            units.title = (TextView) units.header.findViewById(R.id.title);
            if (units.title != null)
            {
                // Tapping the title finishes the activity, the same as the back button.
                units.title.setOnClickListener(new Back());
            }
        } else if (type.equals("lable"))
        {
            units.header = (LinearLayout) mActivity.findViewById(R.id.header_lable);
            units.title = (TextView) units.header.findViewById(R.id.title_lable);
            units.more = (ImageButton) units.header.findViewById(R.id.more_shop);
            units.shop_search = (ImageButton) units.header.findViewById(R.id.my_speak);
            if (units.more != null)
            {
                // shop_search is looked up here but gets no listener in this branch.
                units.more.setOnClickListener(new ToggleMore());
            }
		} else if (type.equals("shop"))
        {
            units.header = (LinearLayout) mActivity.findViewById(R.id.header_shop);
            units.title = (TextView) units.header.findViewById(R.id.shop_category);
            // title and shop_category are the same view, so setTitle rewrites the category label.
            units.shop_category = units.title;
            units.more = (ImageButton) units.header.findViewById(R.id.more_shop);
			if (units.more != null)
			{
				units.more.setOnClickListener(new ToggleMore());
			}
			if (units.shop_category != null)
            {
                units.shop_category.setOnClickListener(new MyShopListener());
            }
            // shop_search is only assigned by the lable branch, so this listener is attached only
            // if an earlier setType call on this Header took that branch.
            if (units.shop_search != null)
            {
                units.shop_search.setOnClickListener(new MyShopListener());
			}
			// 点击搜索跳转页面
			LinearLayout searchBar = (LinearLayout) units.header.findViewById(R.id.shop_search);
			// Opens the general search page in a new MainActivity.
			searchBar.setOnClickListener(new NoDoubleClickListener()
			{
				@Override
				public void onNoDoubleClick(View v)
				{
					UiJump.MainGo(mActivity, "default", ConfigProvider.getConfigUrl("search"), MainActivity.class);
		
				}
			});
		}else if(type.equals("")){
            units.header = (LinearLayout) mActivity.findViewById(R.id.header_default);
            units.backer = (ImageButton) units.header.findViewById(R.id.backer);
            units.title = (TextView) units.header.findViewById(R.id.title);
            if (units.title != null)
            {
                units.title.setOnClickListener(new Back());
            }
        } else if (type.equals("mine"))
		{
			units.header = (LinearLayout) mActivity.findViewById(R.id.header_mine);
			units.title = (TextView) units.header.findViewById(R.id.title_login);
		}else if(type.equals("inShopSearch")){
	    	units.header = (LinearLayout) mActivity.findViewById(R.id.inshop_search_header);
            units.backer = (ImageButton) units.header.findViewById(R.id.backer);
            units.more = (ImageButton) units.header.findViewById(R.id.inshop_more);
	    	final ImageButton	imageButton = (ImageButton) units.header.findViewById(R.id.inshop_search_btn);
	    	final AutoCompleteTextView editText = (AutoCompleteTextView) units.header.findViewById(R.id.inshop_kw);
	        
	        // Asks for the soft keyboard when the window gets focus; focus is requested through
	        // post, so it runs on a later pass of the main thread queue instead of inside setType.
	        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            editText.post(new Runnable()
            { 
            	public void run()
                { 
                    editText.requestFocus();
                } 
            }); 
	    	// Shop id from the launch arguments, defaulting to "", captured by both search
	    	// triggers below.
	    	final String shopid  = mActivity.args("shopid", "");
	    	imageButton.setOnClickListener(new View.OnClickListener()
	        {

	            @Override
	            public void onClick(View v)
	            {
	            	InShopKeywordSearch( editText,shopid);
	            }
	        });
	   
	    	// The keyboard's search key runs the same in-shop search as the button; returning true
	    	// consumes that action, and any other action falls through to default handling.
	    	editText.setOnEditorActionListener(new TextView.OnEditorActionListener() 
	        {  
	        	
	            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	            {   
	                boolean handled = false;  
	                // 软键盘搜索键触发店内搜索
	                if (actionId == EditorInfo.IME_ACTION_SEARCH ) {  
	                	InShopKeywordSearch( editText,shopid);
	                    handled = true;  
	                }  
	                return handled;  
	            }

				}); 
	    	 // Prefills the keyword passed by InShopKeywordSearch and puts the cursor after its
	    	 // last character.
	    	 String keyword  = mActivity.args("keyword", "");
			 if (keyword != null)
	        {
				 editText.setText(keyword);
				 editText.setSelection(keyword.length());

	        }
        }else if (type.equals("home"))
        {
            units.header = (LinearLayout) mActivity.findViewById(R.id.header_home);

            units.title = (TextView) units.header.findViewById(R.id.location_place);
          
            //首页刷新位置
    		String cityName = CoordinatesSPTask.getCoordinatesBean().getDistrict();
    		
    		units.title.setText(cityName);
            
            RelativeLayout locationBar = (RelativeLayout) units.header.findViewById(R.id.location_RL);
            locationBar.setOnClickListener(new NoDoubleClickListener()
            {
                @Override
                public void onNoDoubleClick(View v)
                {
                    // The city-switch page is opened before the network check, so on no network
                    // the toast appears alongside it rather than instead of it.
                    UiJump.MainGo(mActivity, "default", ConfigProvider.getConfigUrl("cityswitch"), MainActivity.class);
                    if (!NetWorkUtil.isNetConnected(mActivity))
                    {
                        Toast.makeText(mActivity, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
                    }
                }

            });
            LinearLayout searchBar = (LinearLayout) units.header.findViewById(R.id.search);
            searchBar.setOnClickListener(new NoDoubleClickListener()
            {

                @Override
                public void onNoDoubleClick(View v)
                {
                    UiJump.MainGo(mActivity, "default", ConfigProvider.getConfigUrl("search"), MainActivity.class);
                }
            });
            units.news_rl = (RelativeLayout) units.header.findViewById(R.id.news_rl);
            if (units.news_rl != null)
            {
                units.news_rl.setOnClickListener(new NoDoubleClickListener()
                {
                    @Override
                    public void onNoDoubleClick(View v)
                    {
                        // Logged-in users go to the usersign page; everyone else goes to
                        // usercenter.
                        if (Tool.isLogin())
                        {
                            Intent inte = new Intent(mActivity, MainActivity.class);
                            inte.putExtra("url", ConfigProvider.getConfigUrl("usersign"));
                            mActivity.startActivity(inte);
                        } else
                        {
                            Intent inte = new Intent(mActivity, MainActivity.class);
                            inte.putExtra("url", ConfigProvider.getConfigUrl("usercenter"));
                            mActivity.startActivity(inte);
                        }

                    }
                });
            }
            // The scan area opens the zxing CaptureActivity.
            units.inshopSearch = (RelativeLayout) units.header.findViewById(R.id.scan_relativeLayout);
            units.inshopSearch.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    mActivity.startActivity(new Intent(mActivity, CaptureActivity.class));

                }
            });
        } else if (type.equals("search"))
        {
            units.header = (LinearLayout) mActivity.findViewById(R.id.header_search);
            units.backer = (ImageButton) units.header.findViewById(R.id.backer);
            
            // The text of this category label later decides which search URL and searchType
            // searchToMainAcitvity uses.
            units.cat = (TextView) units.header.findViewById(R.id.cat);
            LinearLayout catBg = (LinearLayout) units.header.findViewById(R.id.catBg);
            catBg.setOnClickListener(new ToggleCat());
            
            final ImageButton imageButton = (ImageButton) units.header.findViewById(R.id.search_btn);
            final AutoCompleteTextView editText = (AutoCompleteTextView) units.header.findViewById(R.id.kw);
            // This watcher requests suggestions on each text change, but only while
            // AppConstants.ISSHOPCITY is true.
            editText.addTextChangedListener(new MyTextWatcher(editText));
			editText.requestFocus();
            imageButton.setOnClickListener(new SearchListener());
            
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
            	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            	{
            		boolean handled = false;
            		// 软键盘搜索键触发搜索
            		if (actionId == EditorInfo.IME_ACTION_SEARCH)
            		{
            			proformSearch();
            			handled = true;
            		}
            		return handled;
            	}
			});
            
            // Restores the category label and keyword when a results page is opened with this
            // header; searchToMainAcitvity puts exactly these extras. An unrecognised searchType
            // leaves the label unchanged.
            String searchType = mActivity.args("searchType", "");
            String keyword = mActivity.args("keyword", "");
            if (!searchType.equals("")) {
            	if(searchType.equals("goods"))
            	{
            		TextView catLabel = (TextView) units.header.findViewById(R.id.cat);
            		catLabel.setText(mActivity.getResources().getString(R.string.shop_goods));
            	}else if(searchType.equals("enshop"))
            	{
            		TextView catLabel = (TextView) units.header.findViewById(R.id.cat);
            		catLabel.setText(mActivity.getResources().getString(R.string.vshop));
            	}else if(searchType.equals("engoods"))
            	{
            		TextView catLabel = (TextView) units.header.findViewById(R.id.cat);
            		catLabel.setText(mActivity.getResources().getString(R.string.vshop_goods));
            	}
            	
            }
            // Setting the text fires MyTextWatcher, which may start a suggestion request; focus is
            // then cleared from the field.
            if (!keyword.equals("")) {
            	((AutoCompleteTextView)units.header.findViewById(R.id.kw)).setText(keyword);
            	((AutoCompleteTextView)units.header.findViewById(R.id.kw)).clearFocus();
            }
            // This branch never assigns units.title, so the listener is attached only if an
            // earlier setType call set it.
            if (units.title != null)
            {
            	units.title.setOnClickListener(new Back());
            }
		} else if (type.equals("confirm"))
		{
			units.header = (LinearLayout) mActivity.findViewById(R.id.header_confirm);
			units.backer = (ImageButton) units.header.findViewById(R.id.backer_confirm);
			units.title = (TextView) units.header.findViewById(R.id.title_confirm);
			if (units.title != null)
			{
				units.title.setOnClickListener(new Back());
			}
		} else if (type.equals("circle"))
        {
            // In this type the more field holds the my_speak button.
            units.header = (LinearLayout) mActivity.findViewById(R.id.header_circle);
            units.title = (TextView) units.header.findViewById(R.id.title_lable);
            units.more = (ImageButton) units.header.findViewById(R.id.my_speak);

            units.more.setOnClickListener(new NoDoubleClickListener()
            {

                @Override
                public void onNoDoubleClick(View v)
                {
                    // Clears the speak flag, then opens the speak page with the saved street from
                    // the "location" preferences ("" if absent), encoded by the one-argument
                    // URLEncoder.encode, which turns "a b" into "a+b".
                    AppConstants.getInstance().setIsspeak("0");
                    String url = ConfigProvider.getConfigUrl("myspeak").trim();
                    SharedPreferences sharedPref = mActivity.getSharedPreferences("location", Activity.MODE_PRIVATE);
                    String street = sharedPref.getString("street", "");
                    UiJump.MainGo(mActivity, "default", url + "?street=" + URLEncoder.encode(street), MainActivity.class);
                }
            });

        } else
        {
            // Fallback for any unmatched type: default header with back button, and no title
            // listener.
            units.header = (LinearLayout) mActivity.findViewById(R.id.header_default);
            units.backer = (ImageButton) units.header.findViewById(R.id.backer);
            units.title = (TextView) units.header.findViewById(R.id.title);
        }

        // Runs after every branch: shows whichever header was found and wires Back to any back
        // button found.
        if (units.header != null)
        {
            units.header.setVisibility(View.VISIBLE);
        }
        if (units.backer != null)
        {
            units.backer.setOnClickListener(new Back());
        }

    }
	
	/**
	 * Requests finish on each activity in the global list; the activities close later, after this
	 * loop returns.
	 */
	private void finishAllAct()
	{
		for (int i = 0; i < AppConstants.mainActivitylist.size(); i++)
		{
			AppConstants.mainActivitylist.get(i).finish();
		}
	}
	/**
	 * Reads the kw field of the search header, so it only works after the search type was set.
	 */
	private void proformSearch()
	{
		AutoCompleteTextView editText = (AutoCompleteTextView) units.header.findViewById(R.id.kw);
		
		String  keyword = editText.getText().toString();
		searchToMainAcitvity(keyword);
	}
	
	/**
	 * Does nothing when Tool.isEmptyString reports the keyword empty. Otherwise "red shoes"
	 * becomes "red+shoes", is appended to searchUrl and passed as url. The headerType, searchType
	 * and keyword extras let the new activity's Header restore its state, and finishing this one
	 * keeps the stack from growing.
	 */
	private void searchToMainAcitvity(String keyword){
		if (!Tool.isEmptyString(keyword))
		{
			Intent intent = new Intent();
			intent.setClass(mActivity, MainActivity.class);
			intent.putExtra("headerType", "search");
			String encodeKeyword = URLEncoder.encode(keyword);
			
			// The label text picks the URL; when none of the three texts match, searchUrl keeps
			// its last value and no searchType extra is added.
			if (units.cat.getText().equals("商城商品")) {
				searchUrl = ConfigProvider.getConfigUrl("searchgoods");
				intent.putExtra("searchType", "goods");
			}else if (units.cat.getText().equals("微铺")) {
				searchUrl = ConfigProvider.getConfigUrl("searchenshop");
				intent.putExtra("searchType", "enshop");
			}else if (units.cat.getText().equals("微铺商品")) {
				searchUrl = ConfigProvider.getConfigUrl("searchengoods");
				intent.putExtra("searchType", "engoods");
				
			}
			String url = searchUrl + encodeKeyword;
			intent.putExtra("url", url);
			intent.putExtra("keyword", keyword);
			mActivity.startActivity(intent);
			mActivity.finish();
		}
	}

	
	
	 /**
	  * Search button click: same path as the keyboard search key.
	  */
	 class SearchListener implements View.OnClickListener
	 {
	
	     @Override
	     public void onClick(View v)
	     {
	         proformSearch();
	     }
	
	 }
	
	 /**
	  * Finishes the host activity; shared by the back buttons and some title views.
	  */
	 class Back implements View.OnClickListener
	 {
	
	     @Override
	     public void onClick(View v)
	     {
	         mActivity.finish();
	
	     }
	
	 }
	 
	 /**
	  * Opens the category popup under the tapped view.
	  */
	 class ToggleCat implements View.OnClickListener
	 {

	     @Override
	     public void onClick(View v)
	     {
	         proformCatMenu(v);
	     }

	 }
	 class ToggleMore implements View.OnClickListener
	 {
	
	     @Override
	     public void onClick(View v)
	     {
	    	 // Built once; the empty BitmapDrawable background together with outside-touchable
	    	 // lets a tap outside the popup dismiss it.
	    	 if (moreMenu == null)
	    	 {
	    		 LinearLayout catView = (LinearLayout) ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.more, null);
	    		 moreMenu = new PopupWindow(catView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    		 moreMenu.setFocusable(true);
	    		 moreMenu.setOutsideTouchable(true);
	    		 moreMenu.setBackgroundDrawable(new BitmapDrawable());
	    		 TextView home = (TextView) catView.findViewById(R.id.more_home);
	    		 TextView shop = (TextView) catView.findViewById(R.id.more_shop);
	    		 TextView cart = (TextView) catView.findViewById(R.id.more_cart);
	    		 TextView my = (TextView) catView.findViewById(R.id.more_my);
	    		 TextView category = (TextView) catView.findViewById(R.id.more_vshop);
	    		 
	    		 home.setOnClickListener(MoreMenuListener);
	    		 shop.setOnClickListener(MoreMenuListener);
	    		 cart.setOnClickListener(MoreMenuListener);
	    		 my.setOnClickListener(MoreMenuListener);
	    		 category.setOnClickListener(MoreMenuListener);
	    	 }
	    	 // Shown under the button, shifted 18 pixels upward.
	    	 moreMenu.showAsDropDown(v, 0, -18);
			 
		 }
	 }
	 
	/**
	 * Dismisses the popup, then finishes the tracked activities and opens a destination: the tab
	 * activity at index 0 for home, 1 for shop, 2 for cart and 4 for vshop, or, for my, a
	 * MainActivity with the youbimail URL and the lable header. Being a field initializer, it is
	 * set before the constructor body runs, so ToggleMore never sees it null.
	 */
	private View.OnClickListener MoreMenuListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (moreMenu != null)
			{
				moreMenu.dismiss();

			}

			switch (v.getId())
			{
						case R.id.more_shop:
				
							finishAllAct();
				
							UiJump.TabMainHeaderGo(mActivity, "default", 1, TabMainActivity.class);
				
							mActivity.finish();
				
							break;
						
						case R.id.more_home:
				
							finishAllAct();
							UiJump.TabMainHeaderGo(mActivity, "default", 0, TabMainActivity.class);
							mActivity.finish();
				
							break;
						
						case R.id.more_cart:
				
							finishAllAct();
				
							UiJump.TabMainHeaderGo(mActivity, "default", 2, TabMainActivity.class);
				
							mActivity.finish();
				
							break;
						
						case R.id.more_my:
				
							finishAllAct();
							
							// 我的
				
							Intent intent = new Intent(mActivity, MainActivity.class);
				
							intent.putExtra("isMainTab", false);
				
							intent.putExtra("headerType", "lable");
				
							intent.putExtra("footerType", "visiable");
				
							intent.putExtra("url", ConfigProvider.getConfigUrl("youbimail"));
				
							mActivity.startActivity(intent);
				
							mActivity.finish();
							break;
				
						case R.id.more_vshop:

							finishAllAct();

							UiJump.TabMainHeaderGo(mActivity, "default", 4, TabMainActivity.class);

							mActivity.finish();

							break;

						default :

							break;



			}
		}
};
 
	 // 选择分类搜索,具体功能实现
	 private void proformCatMenu( View v)
	 {
		 // The popup is built once; each option gets its own CatClickListener, and all three run
		 // the same switch on the clicked id.
		 if (catMenu == null)
		 {
			 LinearLayout catView = (LinearLayout) ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.cat, null);
			 catMenu = new PopupWindow(catView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			 catMenu.setFocusable(true);
			 catMenu.setOutsideTouchable(true);
			 catMenu.setBackgroundDrawable(new BitmapDrawable());
			 
			 TextView catGoods = (TextView) catView.findViewById(R.id.cat_goods);
			 TextView catShop = (TextView) catView.findViewById(R.id.cat_shop);
			 TextView catVShopGoods = (TextView) catView.findViewById(R.id.cat_vshop_goods);
			 
			 catGoods.setOnClickListener(new CatClickListener());
			 catShop.setOnClickListener(new CatClickListener());
			 catVShopGoods.setOnClickListener(new CatClickListener());
		 }
		 catMenu.showAsDropDown(v);
	 }
	 
	 
	 
	 /**
	  * Each pick sets searchUrl, the category label and AppConstants.ISSHOPCITY; only the goods
	  * pick turns that flag on and so enables keyword suggestions.
	  */
	 class CatClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				if (catMenu != null)
				{
					catMenu.dismiss();
				}
				switch (v.getId())
				{
					case R.id.cat_shop:
						searchUrl = ConfigProvider.getConfigUrl("searchenshop");
						TextView catshop = (TextView) units.header.findViewById(R.id.cat);
						catshop.setText(mActivity.getResources().getString(R.string.vshop));
						AppConstants.ISSHOPCITY = false;
						break;
					case R.id.cat_goods:
						searchUrl = ConfigProvider.getConfigUrl("searchgoods");
						TextView catgoods = (TextView) units.header.findViewById(R.id.cat);
						catgoods.setText(mActivity.getResources().getString(R.string.shop_goods));
						AppConstants.ISSHOPCITY = true;
						
						
						// Setting the field's own text again fires the watchers with ISSHOPCITY
						// now true, so suggestions for the existing keyword load at once; the
						// cursor goes after the last character.
						final AutoCompleteTextView editText = (AutoCompleteTextView) units.header.findViewById(R.id.kw);
						editText.requestFocus();
						editText.showDropDown();
						String kye = editText.getText().toString();
						editText.setText(kye);
						editText.setSelection(kye.length());
						editText.addTextChangedListener(new MyTextWatcher(editText));
						break;
					case R.id.cat_vshop_goods:
						searchUrl = ConfigProvider.getConfigUrl("searchengoods");
						TextView catvshopgoods = (TextView) units.header.findViewById(R.id.cat);
						catvshopgoods.setText(mActivity.getResources().getString(R.string.vshop_goods));
						AppConstants.ISSHOPCITY = false;
						break;
				}
			}
		};
		
	 
	
	 /**
	  * Only the shop_category id opens a page through UiJump.MainGo; clicks from any other view do
	  * nothing.
	  */
	 class MyShopListener implements View.OnClickListener
	 {
	
	     @Override
	     public void onClick(View v)
	     {
	         switch (v.getId())
	         {
	             case R.id.shop_category:
	            	 // 店铺分类
	            	 UiJump.MainGo(mActivity,"",ConfigProvider.getConfigUrl(""),MainActivity.class);
	                 break;
	             default :
	                 break;
	
	         }
	
	     }
	
	 }

    /**
     * 包含元素
     */
    class Units
    {
        /**
         * Container of the chosen header; every other lookup is made inside it.
         */
        LinearLayout header;

        ImageButton     backer;

        TextView        title;
        
        /**
         * Category label of the search header, read by searchToMainAcitvity.
         */
        TextView        cat;

        RelativeLayout      news_rl;

        TextView        shop_category;

        /**
         * Scan area in the home header, or the in-shop search box after InShopChangeHead.
         */
        RelativeLayout     inshopSearch;

        ImageButton     shop_search;

        /**
         * The more button, or in the circle type the speak button.
         */
        ImageButton     more;

    }
    

	 /**
     * EditText 改变监听内部类
     */
    class MyTextWatcher implements TextWatcher
    {

        /**
         * Field that receives the suggestion adapter when a request succeeds.
         */
        AutoCompleteTextView editText;

        private MyTextWatcher(AutoCompleteTextView editText)
        {
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Fires on every keystroke, so each change while ISSHOPCITY is true sends its own
            // request with the trimmed text.
            String mKeyWord = s.toString().trim();
            if (AppConstants.ISSHOPCITY)
            {
                associationFunction(editText, mKeyWord);
            } 

        }

    }
  /**
     * 模糊查询
     * 
     */
    private void associationFunction(final AutoCompleteTextView editText, String keyword)
    {
        // Sends a GET to maindomain + "/search/getkeyword?" with the keyword parameter. A JSON
        // array such as ["tea","teapot"] becomes two suggestion rows; a "[]" body yields an empty
        // adapter. Each success replaces the adapter and the item-click listener, and failures are
        // ignored.
        String keyWordSearchUrl = ConfigProvider.getConfigUrl("maindomain") + "/search/getkeyword?";
        RequestParams params = new RequestParams();
        if (keyword != null) {
            params.put("keyword", keyword);
        }

        HttpUtil.get(keyWordSearchUrl, params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] datas)
            {
            	List<String> keyData = new ArrayList<String>();
                try
                {
                    // The body is decoded as UTF-8; a body that is not a JSON array throws inside
                    // the try and is only printed.
                    String str = new String(datas, "UTF-8");
               	 if (!str.equals("[]"))
                    {
                        org.json.JSONArray jsonArray = new org.json.JSONArray(str);
                         keyData.clear();
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            keyData.add(jsonArray.getString(i));
                        }
                    }
                    ArrayAdapter<String> mAdapter =
                            new ArrayAdapter<String>(mActivity, R.layout.route_inputs, keyData);
                    editText.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();

                    editText.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int pointion, long id)
                        {
                        	// The chosen row's text is read from its search_item_textview, trimmed
                        	// and searched at once.
                        	String keyword = ((TextView) view.findViewById(R.id.search_item_textview)).getText().toString().trim();
                        	searchToMainAcitvity(keyword);
                        }
                    });
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int arg0, org.apache.http.Header[] arg1, byte[] arg2, Throwable arg3)
            {

            }
        });

    }
    /**
     * Replaces the title with the search_inshop box, so the current header must contain that view
     * and units.title must be set. A tap opens a MainActivity with the inShopSearch header and the
     * shop id, whose setType branch reads that id back from the arguments.
     */
    public void InShopChangeHead(final String shopid){
    	 units.inshopSearch= (RelativeLayout) units.header.findViewById(R.id.search_inshop);
	     units.inshopSearch.setVisibility(View.VISIBLE);
	     units.title.setVisibility(View.GONE);
	     units.inshopSearch.setOnClickListener(new View.OnClickListener()
	     {
			@Override
			public void onClick(View v)
			{
				
				UiJump.MainGoHaveId(mActivity, "inShopSearch", ConfigProvider.getConfigUrl("storesearchtransfer")+shopid, MainActivity.class,shopid);
			}
	     });
    	
    }
    
    
   
     /**
      * Does nothing for an empty keyword. Otherwise " tea " is trimmed to "tea" and, with shopid
      * "12", the URL is the storesearchresults base + "tea&id=12". The keyword and shopid extras
      * prefill the next page, and this activity finishes.
      */
     private void InShopKeywordSearch( AutoCompleteTextView editText ,String shopid){
    	 
    	 String keyword = editText.getText().toString().trim();
    	
    	 if (!Tool.isEmptyString(keyword))
    	 {
    		 Intent intent = new Intent();
    		 intent.setClass(mActivity, MainActivity.class);
    		 intent.putExtra("headerType", "inShopSearch");
    		 String encodeKeyword = URLEncoder.encode(keyword);
    		 String url = ConfigProvider.getConfigUrl("storesearchresults") + encodeKeyword + "&id=" + shopid;
    		 intent.putExtra("url", url);
    		 intent.putExtra("keyword", keyword);
    		 intent.putExtra("shopid", shopid);
    		 mActivity.startActivity(intent);
    		 mActivity.finish();
    	 }
     }
}
