/*
 * Hosts four tabs inside an ActivityGroup and embeds the chosen child activity's window in
 * llytContainer. A tab is picked by an int under "transfer_key_for_tab", read from a Bundle that
 * the intent also stores under that key. onCreate and onNewIntent go through init, while tab
 * clicks call selectTabLlyt directly. Choosing the tab that is already selected sends a broadcast
 * with its id instead of restarting the child. The back key redirects to the home tab, and a
 * "logout" intent action switches to LoginActivity.
 */
package cn.com.valnolia.coaldriver.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

import com.ab.util.AbViewUtil;

/**
 * 主界面菜单
 */
@SuppressWarnings("deprecation")
public class CoalDriverMainMenuActivity extends ActivityGroup {
	private ImageView imgTrans;
	private ImageView imgWaybill;
	private ImageView imgReturn;
	private ImageView imgBay;

	private LinearLayout llytTrans;
	private LinearLayout llytWaybill;
	private LinearLayout llytReturn;
	private LinearLayout llytBay;
	private LinearLayout llytContainer;
	/**
	 * Layout for each embedded child view; it is created in init, so it must exist before
	 * selectTabLlyt adds a view.
	 */
	private LinearLayout.LayoutParams params;
	
	private long exitTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_coaldriver_main_menu);
		AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.coaldriver_main_menu_root));
		initView(getIntent().getBundleExtra("transfer_key_for_tab"));
	}
	
	private void initView(Bundle bd){
		llytTrans = (LinearLayout)findViewById(R.id.coaldriver_main_menu_llyt_trans);
		llytWaybill = (LinearLayout)findViewById(R.id.coaldriver_main_menu_llyt_waybill);
		llytReturn = (LinearLayout)findViewById(R.id.coaldriver_main_menu_llyt_return);
		llytBay = (LinearLayout)findViewById(R.id.coaldriver_main_menu_llyt_bay);
		imgTrans = (ImageView)findViewById(R.id.coaldriver_main_menu_img_trans);
		imgWaybill = (ImageView)findViewById(R.id.coaldriver_main_menu_img_waybill);
		imgReturn = (ImageView)findViewById(R.id.coaldriver_main_menu_img_return);
		imgBay = (ImageView)findViewById(R.id.coaldriver_main_menu_img_bay);
		llytContainer = (LinearLayout)findViewById(R.id.coaldriver_main_menu_llyt_container);
		
		// 初始化数据
		init(bd, true);
	}
	
	private void init(Bundle bd , boolean isInit){
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
		// Without a bundle, the transport tab is chosen by default.
		if (bd==null){
			bd = new Bundle();
			bd.putInt("transfer_key_for_tab", AgentConstants.TAB_ID_TRANS);
		}

		// 选中选项卡
		selectTabLlyt(bd);
		
		// All four tabs share one listener, which tells them apart by view id.
		llytTrans.setOnClickListener(onTabClickListener);
		llytWaybill.setOnClickListener(onTabClickListener);
		llytReturn.setOnClickListener(onTabClickListener);
		llytBay.setOnClickListener(onTabClickListener);
	}
	
	/**
	 * 选中选项卡的LisLinearLayout
	 * 
	 * @param bd
	 */
	private void selectTabLlyt(Bundle bd) {
		// getInt gives 0 when the key is missing; an id matching no tab just deselects all four
		// images and leaves the container as it was.
		int tabId = bd.getInt("transfer_key_for_tab");

		// The four blocks run in order, and each either selects its tab or deselects it. For
		// example, picking waybill while transport is shown first deselects transport, then clears
		// the container and starts TransOrderCenterActivity. The early return on an
		// already-selected tab skips the later blocks, which only deselect other tabs.
		if (AgentConstants.TAB_ID_TRANS == tabId) {
			if (imgTrans.isSelected()) {
				sendBroadCast(tabId);
				return;// 如果当前页则只发送广播
			}
			// 选中选项卡
			imgTrans.setSelected(true);
			// 设置主菜单容器
			llytContainer.removeAllViews();
			// 在ActivityGroup中开一个内Activity
			Intent intent1 = new Intent(this, TransListActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The whole bundle is passed on, so the child also receives the tab id; its decor view
			// then replaces the container's contents under the id "Trans".
			intent1.putExtras(bd);
			// 将活动的显示内容在ActivityGroup中呈现
			llytContainer.addView(getLocalActivityManager().startActivity("Trans", intent1).getDecorView(), params);
		} else {
			imgTrans.setSelected(false);
		}

		if (AgentConstants.TAB_ID_WAYBILL == tabId) {
			if (imgWaybill.isSelected()) {
				sendBroadCast(tabId);
				return;// 如果当前页则只发送广播
			}
			// 选中选项卡
			imgWaybill.setSelected(true);
			// 设置主菜单容器
			llytContainer.removeAllViews();
			// 在ActivityGroup中开一个内Activity
			Intent intent1 = new Intent(this, TransOrderCenterActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent1.putExtras(bd);
			// 将活动的显示内容在ActivityGroup中呈现
			llytContainer.addView(getLocalActivityManager().startActivity("Waybill", intent1).getDecorView(), params);
		} else {
			imgWaybill.setSelected(false);
		}

		if (AgentConstants.TAB_ID_RETURN == tabId) {
			if (imgReturn.isSelected()) {
				sendBroadCast(tabId);
				return;// 如果当前页则只发送广播
			}
			// 选中选项卡
			imgReturn.setSelected(true);
			// 设置主菜单容器
			llytContainer.removeAllViews();
			// 在ActivityGroup中开一个内Activity
			Intent intent1 = new Intent(this, ReturnActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent1.putExtras(bd);
			// 将活动的显示内容在ActivityGroup中呈现
			llytContainer.addView(getLocalActivityManager().startActivity("Return", intent1).getDecorView(), params);
		} else {
			imgReturn.setSelected(false);
		}

		if (AgentConstants.TAB_ID_BAY == tabId) {
			if (imgBay.isSelected()) {
				sendBroadCast(tabId);
				return;// 如果当前页则只发送广播
			}
			// 选中选项卡
			imgBay.setSelected(true);
			// 设置主菜单容器
			llytContainer.removeAllViews();
			// 在ActivityGroup中开一个内Activity
			Intent intent1 = new Intent(this, BayNumMenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent1.putExtras(bd);
			// 将活动的显示内容在ActivityGroup中呈现
			llytContainer.addView(getLocalActivityManager().startActivity("Bay", intent1).getDecorView(), params);
		} else {
			imgBay.setSelected(false);
		}
	}

	/**
	 * 重写退出按钮
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On back-press down the method returns without calling super, so neither the group nor
		// its child handles back; the user is sent to the home tab instead.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// 如果不是主界面则转到主界面
			AgentUtils.selectTab(this, AgentConstants.TAB_ID_HOME);
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	
	private View.OnClickListener onTabClickListener = new View.OnClickListener() {
		// One bundle is reused for every click, with the tab key overwritten each time.
		Bundle bd =new Bundle();
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 运输
			case R.id.coaldriver_main_menu_llyt_trans:
				bd.putInt("transfer_key_for_tab", AgentConstants.TAB_ID_TRANS);
				selectTabLlyt(bd);
				break;
			case R.id.coaldriver_main_menu_llyt_waybill:
				bd.putInt("transfer_key_for_tab", AgentConstants.TAB_ID_WAYBILL);
				selectTabLlyt(bd);
				break;
			case R.id.coaldriver_main_menu_llyt_return:
				bd.putInt("transfer_key_for_tab", AgentConstants.TAB_ID_RETURN);
				selectTabLlyt(bd);
				break;
			case R.id.coaldriver_main_menu_llyt_bay:
				bd.putInt("transfer_key_for_tab", AgentConstants.TAB_ID_BAY);
				selectTabLlyt(bd);
				break;
			}
		}
	};
	
	/**
	 * Lets other code switch tabs through the same handler the tab views use.
	 */
	public View.OnClickListener getOnTabClickListener(){
		return onTabClickListener;
	}
	
	@Override  
    protected void onNewIntent(Intent intent) {  
        super.onNewIntent(intent); 
        // The logout check runs first: it retargets this same intent to LoginActivity and finishes
        // the group; the tab bundle is still processed after that if present.
        newIntentActionCheck(intent);
        if (intent != null) {  
        	Bundle bd = intent.getBundleExtra("transfer_key_for_tab");  
            if (bd != null) {  
            	int tabId = bd.getInt("transfer_key_for_tab");
                // 选中选项卡  
                init(bd, false);  
            }  
        }  
    }  
	
	private void newIntentActionCheck(Intent intent){
		if (intent != null){
			if ("logout".equals(intent.getAction())){
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}
	
	/**
	 * The tab id goes directly in as an int extra, not inside a bundle, so receivers read it with
	 * getIntExtra under "transfer_key_for_tab".
	 */
	private void sendBroadCast(int tabId){
		Intent intent = new Intent();
		intent.putExtra("transfer_key_for_tab", tabId);
		intent.setAction(AgentConstants.MAIN_MENU_BROAD_ACTION);
		sendBroadcast(intent);
	}
}
