/*
 * Hosts the app's main screen as a five-tab footer in which every tab embeds MainActivity. Each
 * tab's MainActivity gets extras that choose a header style and a page URL read from
 * ConfigProvider. onCreate adds the tabs in a fixed order, and the change listener depends on that
 * order because it resets idle icons by position. Three seconds after creation a one-shot timer
 * posts a message to a main-thread Handler, which runs UpdateManager.checkVersion. On each tab
 * change the listener swaps icons, sets the window's soft-input mode and stores the selected tab
 * id in AppConstants.th_TabMainStr.
 */
package com.gartedex.ydshapp.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

import com.gartedex.ydshapp.R;
import com.gartedex.ydshapp.kit.AppConstants;
import com.gartedex.ydshapp.kit.ConfigProvider;
import com.gartedex.ydshapp.kit.UpdateManager;

import java.util.Timer;
import java.util.TimerTask;

public class TabMainActivity extends ActivityGroup {
	private TabHost tabs;
	private ImageView home, shop, cart, mine,openshop;
	@Override
	@SuppressLint("NewApi") 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);

		// Timer(true) runs its task on a daemon thread; the task fires once and this class never
		// cancels the timer.
		Timer timer = new Timer(true);
		// This Handler is created on the main thread, so its messages are handled there. The timer
		// task only posts message 1, and the update check itself runs on the main thread.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Only what == 1 is handled; any other code goes straight to the default handling.
				switch (msg.what) {
				case 1:// 检查版本
					try {
						UpdateManager updateManager = new UpdateManager(TabMainActivity.this);
						updateManager.checkVersion();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};

		timer.schedule(task, 3000);// 延时三秒检测更新
		
		// 初始化控件
		tabs = (TabHost) findViewById(R.id.tabhost_footer2);
		// Setup with the local activity manager is needed because each tab's content is an Intent
		// that the ActivityGroup runs as an embedded activity; TabHost rejects intent content
		// without it.
		tabs.setup(getLocalActivityManager());
		// The listener field is already set by its initializer when onCreate runs. Adding the
		// first tab selects it, so the listener also fires while the tabs are being built.
		tabs.setOnTabChangedListener(TabChangeListener);

		home = new ImageView(this);
		// 首页
		home.setImageDrawable(this.getResources().getDrawable(R.drawable.footer_home));

		// The tab ids given here are the strings the listener compares, so renaming one means
		// changing both places.
		TabHost.TabSpec tab1 = tabs.newTabSpec("home");
		tab1.setIndicator(home);

		Intent intentHome = new Intent();
		intentHome.setClass(this, MainActivity.class);
		intentHome.putExtra("isMainTab", true);
		// The tab pages start with isMainTab true, while the standalone page launched from the
		// fourth indicator gets false.
		intentHome.putExtra("headerType", "home");
		intentHome.putExtra("footerType", "visiable");
		intentHome.putExtra("url", ConfigProvider.getConfigUrl("ydshhomepage"));// 首页
		tab1.setContent(intentHome);
		tabs.addTab(tab1);
		// 店铺
		shop = new ImageView(this);
		// The shop tab shows the footer_mine icon, and the listener resets index 1 to that same
		// drawable, so the two must stay in step.
		shop.setImageDrawable(this.getResources().getDrawable(R.drawable.footer_mine));

		TabHost.TabSpec tab2 = tabs.newTabSpec("shop");
		tab2.setIndicator(shop);
		Intent intentShop = new Intent();
		intentShop.setClass(this, MainActivity.class);
		intentShop.putExtra("isMainTab", true);
		intentShop.putExtra("headerType", "shop");
		intentShop.putExtra("footerType", "visiable");
		intentShop.putExtra("url", ConfigProvider.getConfigUrl("shop"));// 进入店铺
		tab2.setContent(intentShop);
		tabs.addTab(tab2);

		// 采购圈
		cart = new ImageView(this);
		cart.setImageDrawable(this.getResources().getDrawable(R.drawable.footer_shop));
		TabHost.TabSpec tab3 = tabs.newTabSpec("cart");
		tab3.setIndicator(cart);
		Intent intentCart = new Intent();
		intentCart.setClass(this, MainActivity.class);
		intentCart.putExtra("isMainTab", true);
		intentCart.putExtra("headerType", "circle");
		intentCart.putExtra("footerType", "visiable");
		intentCart.putExtra("url", ConfigProvider.getConfigUrl("business"));// 进入采购圈
		tab3.setContent(intentCart);
		tabs.addTab(tab3);

		// 友币邮
		mine = new ImageView(this);
		mine.setImageDrawable(this.getResources().getDrawable(R.drawable.footer_cart));

		TabHost.TabSpec tab4 = tabs.newTabSpec("mine");
		tab4.setIndicator(mine);
		Intent intentMine = new Intent();
		intentMine.setClass(this, MainActivity.class);
		intentMine.putExtra("isMainTab", true);
		intentMine.putExtra("headerType", "lable");
		intentMine.putExtra("footerType", "visiable");
		intentMine.putExtra("url", ConfigProvider.getConfigUrl("youbimail"));// 进入友币邮
		tab4.setContent(intentMine);
		tabs.addTab(tab4);

		// 个人中心
		openshop = new ImageView(this);
		openshop.setImageDrawable(this.getResources().getDrawable(R.drawable.footer_openshop));

		TabHost.TabSpec tab5 = tabs.newTabSpec("openshop");
		tab5.setIndicator(openshop);
		Intent intentOpenshop = new Intent();
		intentOpenshop.setClass(this, MainActivity.class);
		intentOpenshop.putExtra("isMainTab", true);
		intentOpenshop.putExtra("headerType", "mine");
		intentOpenshop.putExtra("footerType", "visiable");
		intentOpenshop.putExtra("url", ConfigProvider.getConfigUrl("usercenter"));// 进入个人中心
		tab5.setContent(intentOpenshop);
		tabs.addTab(tab5);

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.footer_tabback);// 背景图片
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		// Repeats the background bitmap horizontally so that it fills the whole footer width.
		drawable.setTileModeX(Shader.TileMode.REPEAT);
		drawable.setDither(true);
		// setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable; the NewApi suppression covers this branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			tabs.getTabWidget().setBackground(drawable);
		} else {
			tabs.getTabWidget().setBackgroundDrawable(drawable);
		}

		Intent intent = this.getIntent();
		// Callers may choose the opening tab by index, and tab 0 (home) opens when the extra is
		// absent. Choosing index 3 here shows that tab's embedded content, because no click is
		// involved.
		int tabindex = intent.getIntExtra("tabindex", 0);
		tabs.setCurrentTab(tabindex);

		// 第四个标签点击时直接打开商城页
		tabs.getTabWidget().getChildAt(3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentMall = new Intent(TabMainActivity.this, MainActivity.class);
				intentMall.putExtra("isMainTab", false);
				intentMall.putExtra("headerType", "default");
				intentMall.putExtra("footerType", "visiable");
				intentMall.putExtra("url", ConfigProvider.getConfigUrl("ydshmaill"));
				intentMall.putExtra("domain", ConfigProvider.getConfigUrl("malldomain"));
				startActivity(intentMall);
			}
		});
	}

	/**
	 * Runs on every tab switch, including the first addTab. For the selected position it loads the
	 * clicked icon chosen by tab id. Every other position gets its normal icon chosen by index 0
	 * to 4, which matches the order the tabs were added.
	 */
	private TabHost.OnTabChangeListener TabChangeListener = new TabHost.OnTabChangeListener() {
		public void onTabChanged(String tabId) {
			int count = tabs.getTabWidget().getTabCount();
			ImageView currentView = (ImageView) tabs.getCurrentTabView();

			for (int i = 0; i < count; i++) {
				if (tabs.getCurrentTab() == i) {
					currentView.setEnabled(true);
					if (tabId.equals("home")) {
						// The cart tab resizes the window for the soft keyboard, while the other
						// four tabs pan it.
						TabMainActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
						currentView.setImageResource(R.drawable.footer_home_clicked);
						// Other classes can read the current tab id from this static field.
						AppConstants.th_TabMainStr = "home";
					} else if (tabId.equals("shop")) {
						TabMainActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
						currentView.setImageResource(R.drawable.footer_mine_clicked);
						AppConstants.th_TabMainStr = "shop";
					} else if (tabId.equals("cart")) {
						TabMainActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						currentView.setImageResource(R.drawable.footer_shop_clicked);
						AppConstants.th_TabMainStr = "cart";
					} else if (tabId.equals("mine")) {
						TabMainActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

						currentView.setImageResource(R.drawable.footer_cart_clicked);
						AppConstants.th_TabMainStr = "mine";
					} else if (tabId.equals("openshop")) {
						TabMainActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
						currentView.setImageResource(R.drawable.footer_openshop_clicked);
						AppConstants.th_TabMainStr = "openshop";
					}
				} else {
					// Missing indicators are skipped. With five tabs, i stays within the cases, so
					// nofocus always gets a drawable.
					if (tabs.getTabWidget().getChildTabViewAt(i) != null) {
						ImageView imageView = (ImageView) tabs.getTabWidget().getChildTabViewAt(i);
						int nofocus = 0;
						switch (i) {
						case 0:
							nofocus = R.drawable.footer_home;
							break;
						case 1:
							nofocus = R.drawable.footer_mine;
							break;
						case 2:
							nofocus = R.drawable.footer_shop;
							break;
						case 3:
							nofocus = R.drawable.footer_cart;
							break;
						case 4:
							nofocus = R.drawable.footer_openshop;
							break;
						default:
							break;
						}
						imageView.setImageResource(nofocus);
						imageView.setEnabled(true);
					}
				}
			}
		}
	};
}
