/*
 * Hosts a two-tab bottom menu inside an ActivityGroup. It embeds either CoalTypeShowActivity or
 * OrderCenterActivity by adding the started child activity's decor view to a container. onCreate,
 * onNewIntent and the tab clicks all pass a bundle holding the tab id to selectTabLlyt, and a
 * missing bundle defaults to the buy tab. Tapping the tab that is already selected does not reload
 * it; it sends a broadcast carrying the tab id instead. A new intent with the action "logout"
 * redirects to LoginActivity and finishes this group.
 */
package cn.com.valnolia.coalboss.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.LoginActivity;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

import com.ab.util.AbViewUtil;

/**
 * 买煤客户端主菜单Activity
 * 
 */
public class CoalBossMainMenuActivity extends ActivityGroup {
	private LinearLayout llytBuy, llytOrder, llytContainer;
	private ImageView imgBuy, imgOrder;
	private long exitTime = 0;
	/**
	 * Shared fill-parent layout params for the embedded child views. They are created in init,
	 * which runs before any selectTabLlyt call.
	 */
	private LayoutParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 手动加入布局.并使其等比例适应屏幕Density
		setContentView(R.layout.layout_coalboss_main_menu);
		LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.coalboss_main_menu_root);
		AbViewUtil.scaleContentView(linearLayout);
		// The extra is a Bundle stored under "transfer_key_for_tab", and the tab id is an int
		// under the same key inside it. It is null when absent, and init then falls back to the
		// buy tab.
		initView(getIntent().getBundleExtra("transfer_key_for_tab"));
	}

	private void initView(Bundle bd) {
		llytBuy = (LinearLayout) findViewById(R.id.coalboss_main_menu_llyt_buy);
		llytOrder = (LinearLayout) findViewById(R.id.coalboss_main_menu_llyt_order);
		imgBuy = (ImageView) findViewById(R.id.coalboss_main_menu_img_buy);
		imgOrder = (ImageView) findViewById(R.id.coalboss_main_menu_img_order);
		llytContainer = (LinearLayout) findViewById(R.id.coalboss_main_menu_llyt_container);
		// init needs the views looked up above, because it reads their selected state and attaches
		// listeners to them.
		init(bd, true);
	}

	/**
	 * 公共初始化方法,onCreate和onNewIntent都要调此方法
	 * 
	 * @param bd
	 */
	private void init(Bundle bd, boolean isInit) {
		params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// With no incoming bundle, a fresh one holding TAB_ID_BUY is built, so the first screen
		// always shows the buy tab.
		if (bd == null) {
			bd = new Bundle();
			bd.putInt("transfer_key_for_tab", AgentConstants.TAB_ID_BUY);
		}
		selectTabLlyt(bd);
		llytBuy.setOnClickListener(onTabClickListener);
		llytOrder.setOnClickListener(onTabClickListener);
	}

	/**
	 * 底部选项点击事件
	 */
	private OnClickListener onTabClickListener = new OnClickListener() {
		// A single Bundle is reused across clicks. Each click overwrites the int under the key
		// before selectTabLlyt reads it.
		Bundle bd = new Bundle();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.coalboss_main_menu_llyt_buy: {
				bd.putInt("transfer_key_for_tab", AgentConstants.TAB_ID_BUY);
				selectTabLlyt(bd);
				break;
			}

			case R.id.coalboss_main_menu_llyt_order: {
				bd.putInt("transfer_key_for_tab", AgentConstants.TAB_ID_ORDER);
				selectTabLlyt(bd);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 选择底部Tab
	 * 
	 * @param bd
	 */
	private void selectTabLlyt(Bundle bd) {
		// getInt returns 0 when the key is missing. If the id matches neither constant, both
		// images are deselected and the container keeps its current view.
		int tabId = bd.getInt("transfer_key_for_tab");
		// 买煤
		if (AgentConstants.TAB_ID_BUY == tabId) {
			// Re-selecting the active buy tab only broadcasts and returns early, so the embedded
			// activity is not restarted.
			if (imgBuy.isSelected()) {
				sendBroadCast(tabId);
				return;
			} else {
				imgBuy.setSelected(true);
				// The old child view is removed first so that the container only ever shows one
				// embedded activity. The id "Buy" names this child in the LocalActivityManager.
				llytContainer.removeAllViews();
				Intent intent = new Intent(this, CoalTypeShowActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtras(bd);
				llytContainer.addView(getLocalActivityManager().startActivity("Buy", intent).getDecorView(), params);
			}
		} else {
			// Any other tab id clears the buy highlight, so only the chosen tab stays selected.
			imgBuy.setSelected(false);
		}

		// 订单列表
		if (AgentConstants.TAB_ID_ORDER == tabId) {
			// No early return is needed here because the order block is the last step of the
			// method.
			if (imgOrder.isSelected()) {
				sendBroadCast(tabId);
			} else {
				imgOrder.setSelected(true);
				llytContainer.removeAllViews();
				Intent intent = new Intent(this, OrderCenterActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtras(bd);
				llytContainer.addView(getLocalActivityManager().startActivity("Order", intent).getDecorView(), params);
			}
		} else {
			imgOrder.setSelected(false);
		}

	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key press switches to the home tab and returns false without calling super. Only
		// the ACTION_DOWN event is intercepted; the matching up event still reaches super.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			AgentUtils.selectTab(CoalBossMainMenuActivity.this, AgentConstants.TAB_ID_HOME);
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	public OnClickListener getOnTabClickListener() {
		return onTabClickListener;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		newIntentActionCheck(intent);
		if (intent != null) {
			Bundle bd = intent.getBundleExtra("transfer_key_for_tab");
			// init is only re-run when the new intent carries a tab bundle. Otherwise the current
			// tab stays as it is.
			if (bd != null) {
				int tabId = bd.getInt("transfer_key_for_tab");
				init(bd, false);
			}
		}
	}

	/**
	 * 判断Intent的Action的处理动作
	 * 
	 * @param intent
	 */
	private void newIntentActionCheck(Intent intent) {
		// The incoming intent object is reused and retargeted to LoginActivity, so its action and
		// extras travel along unchanged.
		if ((intent != null) && "logout".equals(intent.getAction())) {
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 发送广播
	 * 
	 * @param tabID
	 */
	private void sendBroadCast(int tabID) {
		// Unlike the navigation intents, the broadcast carries the tab id as a plain int extra
		// rather than a nested Bundle.
		Intent intent = new Intent();
		intent.putExtra("transfer_key_for_tab", tabID);
		intent.setAction(AgentConstants.MAIN_MENU_BROAD_ACTION);
		sendBroadcast(intent);
	}
}
