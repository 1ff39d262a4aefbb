/*
 * Hosts four tab screens inside one ActivityGroup window. onCreate loads the menu layout, caches
 * the tab bar views and opens the home tab by default. Clicks on the four tab strips and tab
 * bundles delivered through onNewIntent both go through selectTabLlyt, which swaps the chosen
 * embedded activity's decor view into the container. Reselecting the tab already shown only
 * broadcasts its id. The back key is intercepted for a two-press exit that sends the app to the
 * home screen, and a "logout" action intent hands control to the login screen.
 */
package cn.com.valnolia.coaldriver.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.VersionModel;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

import com.ab.http.AbHttpUtil;
import com.ab.util.AbViewUtil;
import com.google.gson.Gson;

public class MainMenuActivity extends ActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main_menu);
		// 注册屏幕适应函数
		AbViewUtil.scaleContentView((RelativeLayout) findViewById(R.id.main_menu_llyt_root));

		// Passing null makes init fall back to the home tab. initView calls init with isInit true,
		// which is what lets the version check run on first creation.
		this.initView(null);
	}

	private LinearLayout llytHome, llytNews, llytDiscover, llytMine,
			llytContainer;
	private ImageView imgHome, imgNews, imgDiscover, imgMine;

	private void initView(Bundle bd) {
		llytHome = (LinearLayout) findViewById(R.id.main_menu_llyt_home);
		llytNews = (LinearLayout) findViewById(R.id.main_menu_llyt_news);
		llytDiscover = (LinearLayout) findViewById(R.id.main_menu_llyt_discover);
		llytMine = (LinearLayout) findViewById(R.id.main_menu_llyt_mine);

		imgHome = (ImageView) findViewById(R.id.main_menu_img_home);
		imgNews = (ImageView) findViewById(R.id.main_menu_img_news);
		imgDiscover = (ImageView) findViewById(R.id.main_menu_img_discover);
		imgMine = (ImageView) findViewById(R.id.main_menu_img_mine);

		llytContainer = (LinearLayout) findViewById(R.id.main_menu_llyt_container);

		init(bd, true);
	}

	private void init(Bundle bd, boolean isInit) {
		// Built before selectTabLlyt runs, because every tab branch passes these params to
		// addView.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		if (bd == null) {
			bd = new Bundle();
			bd.putInt("transfer_key_for_tab", AgentConstants.TAB_ID_HOME);
		}
		// The first tab is selected before the click listeners are attached.
		selectTabLlyt(bd);// 初始化默认选项卡

		llytHome.setOnClickListener(onTabClickListener);
		llytNews.setOnClickListener(onTabClickListener);
		llytDiscover.setOnClickListener(onTabClickListener);
		llytMine.setOnClickListener(onTabClickListener);

		// 检查APP版本是否需要更新
		if (isInit) {
			// Only the call from initView passes true, so onNewIntent tab switches never repeat
			// the update check.
			AgentUtils.checkUpdateVersion(MainMenuActivity.this);
		}
	}

	private LinearLayout.LayoutParams params;

	/**
	 * Each of the four blocks either selects its tab or clears its icon. Selecting means emptying
	 * the container, starting the tab's activity under a fixed id in the local activity manager,
	 * and adding that activity's window decor view. If the requested tab is already selected, the
	 * block broadcasts the id and returns early. An id matching no tab clears all four icons and
	 * leaves the container as it was.
	 */
	private void selectTabLlyt(Bundle bd) {
		// A bundle without this key yields 0.
		int tabId = bd.getInt("transfer_key_for_tab");
		// 首页
		if (AgentConstants.TAB_ID_HOME == tabId) {
			if (imgHome.isSelected()) {
				sendBroadCast(tabId);
				return;
			}
			imgHome.setSelected(true);
			// The container is emptied first so that only one embedded screen is shown at a time.
			llytContainer.removeAllViews();
			Intent intent = new Intent(MainMenuActivity.this, MainActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtras(bd);
			llytContainer.addView(getLocalActivityManager().startActivity(
					"Main", intent).getDecorView(), params);
		} else {
			imgHome.setSelected(false);
		}
		// 资讯
		if (AgentConstants.TAB_ID_NEWS == tabId) {
			if (imgNews.isSelected()) {
				sendBroadCast(tabId);
				return;
			}
			imgNews.setSelected(true);
			llytContainer.removeAllViews();
			Intent intent = new Intent(MainMenuActivity.this,
					NewsActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtras(bd);
			llytContainer.addView(getLocalActivityManager().startActivity(
					"News", intent).getDecorView(), params);
		} else {
			imgNews.setSelected(false);
		}
		// 论坛
		if (AgentConstants.TAB_ID_FORUM == tabId) {
			if (imgDiscover.isSelected()) {
				sendBroadCast(tabId);
				return;
			}
			imgDiscover.setSelected(true);
			llytContainer.removeAllViews();
			Intent intent = new Intent(MainMenuActivity.this,
					DiscoverActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtras(bd);
			llytContainer.addView(getLocalActivityManager().startActivity(
					"Forum", intent).getDecorView(), params);
		} else {
			imgDiscover.setSelected(false);
		}
		// 我的
		if (AgentConstants.TAB_ID_MINE == tabId) {
			// This is the last block, so an if/else replaces the early return used above; nothing
			// follows it either way.
			if (imgMine.isSelected()) {
				sendBroadCast(tabId);
			} else {
				imgMine.setSelected(true);
				llytContainer.removeAllViews();
				Intent intent = new Intent(MainMenuActivity.this,
						PersonalCenterActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtras(bd);
				llytContainer.addView(getLocalActivityManager().startActivity(
						"Mine", intent).getDecorView(), params);
			}
		} else {
			imgMine.setSelected(false);
		}

	}

	private long exitTime = 0;
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();

	/**
	 * A back ACTION_DOWN is consumed here and never reaches super. Back ACTION_UP and all other
	 * keys pass through normally.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 双击Back退出软件
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 隐藏当前APP
	 */
	private void backHome() {
		// Launching the home screen only moves the app to the background; this activity is not
		// finished.
		Intent mIntent = new Intent();
		mIntent.setAction(Intent.ACTION_MAIN);
		mIntent.addCategory(Intent.CATEGORY_HOME);
		startActivity(mIntent);
	}

	/**
	 * exit:两次返回，退出程序
	 */
	private void exit() {
		// With exitTime 0, a press at 10000 ms shows the toast and stores 10000. A second press at
		// 11500 ms gives a gap of 1500, which is within 2000, so backHome runs. A press at 12500
		// ms would instead show the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(MainMenuActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
					.show();
			exitTime = System.currentTimeMillis();
		} else {
			backHome();
		}
	}
	
	/**
	 * Public so that other code can reuse the same tab-switching handler.
	 */
	public View.OnClickListener getOnTabClickListener() {
		return onTabClickListener;
	}

	private View.OnClickListener onTabClickListener = new View.OnClickListener() {
		// One Bundle is shared by all clicks. Each click overwrites the tab key before
		// selectTabLlyt reads it.
		Bundle bd = new Bundle();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_menu_llyt_home:
				bd.putInt("transfer_key_for_tab", AgentConstants.TAB_ID_HOME);
				selectTabLlyt(bd);
				break;
			case R.id.main_menu_llyt_news:
				bd.putInt("transfer_key_for_tab", AgentConstants.TAB_ID_NEWS);
				selectTabLlyt(bd);
				break;
			case R.id.main_menu_llyt_discover:
				bd.putInt("transfer_key_for_tab", AgentConstants.TAB_ID_FORUM);
				selectTabLlyt(bd);
				break;
			case R.id.main_menu_llyt_mine:
				bd.putInt("transfer_key_for_tab", AgentConstants.TAB_ID_MINE);
				selectTabLlyt(bd);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The logout check runs first and may finish this activity. The tab switch below still
		// runs afterwards if a tab bundle is present.
		newIntentActionCheck(intent);
		if (intent != null) {
			// 切换Tab
			Bundle bd = intent.getBundleExtra("transfer_key_for_tab");
			if (bd != null) {
				bd.getInt("transfer_key_for_tab");
				// false keeps the version check from running again.
				init(bd, false);
			}
		}
	}

	private void newIntentActionCheck(Intent intent) {
		if (intent != null
				&& "logout".equals(intent.getAction())) {
			// 退出账号
			intent.setClass(MainMenuActivity.this, LoginActivity.class);
			startActivity(intent);
			MainMenuActivity.this.finish();

		}
	}

	private VersionModel versionModel;// 版本信息
	private String versionName;// 安装包名称

	/**
	 * 
	 * sendBroadCast:发送广播.
	 * 
	 * @param tabId
	 */
	private void sendBroadCast(int tabId) {
		// The reselected tab id is sent under the same key with MAIN_MENU_BROAD_ACTION, so a
		// receiver registered for that action can react to a repeated tap.
		Intent intent = new Intent();
		intent.putExtra("transfer_key_for_tab", tabId);
		intent.setAction(AgentConstants.MAIN_MENU_BROAD_ACTION);
		sendBroadcast(intent);
	}
}
