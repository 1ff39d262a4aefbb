/*
 * Hosts two child activities in one screen and switches between them by tab: CoalTypeShowActivity
 * for the buy tab and OrderCenterActivity for the order tab. An int under transfer_key_for_tab in
 * a Bundle picks the tab, whether the bundle comes from the launching intent, a later onNewIntent
 * or a tab click. The selected state of imgBuy and imgOrder records which tab is showing, and
 * picking the showing tab again sends a broadcast instead of reloading it. A logout intent hands
 * off to LoginActivity, and back jumps to the home tab.
 */
package cn.com.valnolia.coaldriver.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

import com.ab.util.AbViewUtil;

/**
 * 
 * 功能：采购商主选项卡
 */
public class CoalBossMainMenuActivity extends ActivityGroup{
	
    /**
     * 信息
     */
    private LinearLayout llytBuy;
    
    /**
     * 司机运费采购订单 
     */
    private LinearLayout llytOrder;
    
    /**
     * 信息
     */
    private ImageView imgBuy;
    
    /**
     * 司机运费采购订单 
     */
    private ImageView imgOrder;
    
	/**
	 * 参数
	 */
	private LinearLayout.LayoutParams params;
	
	/**
	 * 容器视图
	 */
	private LinearLayout llytContainer;
	private long exitTime=0;
	
	/**
     * 重写onCreate方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_coalboss_main_menu);
        AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.coalboss_main_menu_root));//缩放布局
        Intent intent=getIntent();
        initView(intent.getBundleExtra("transfer_key_for_tab"));
        
    }

    /**
     * 初始化控件
     */
	private void initView(Bundle bd) {
		llytBuy=(LinearLayout) this.findViewById(R.id.coalboss_main_menu_llyt_buy);
		llytOrder=(LinearLayout) this.findViewById(R.id.coalboss_main_menu_llyt_order);
		imgBuy=(ImageView) this.findViewById(R.id.coalboss_main_menu_img_buy);
		imgOrder=(ImageView) this.findViewById(R.id.coalboss_main_menu_img_order);
		llytContainer=(LinearLayout) this.findViewById(R.id.coalboss_main_menu_llyt_container);
		init(bd,true);
	}

	/**
	 * 初始化视图
	 */
	private void init(Bundle bd,boolean isInit) {
        
		// Child decor views are added with MATCH_PARENT in both directions so the chosen activity
		// fills the container.
		params= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        // With no bundle, as on a plain launch, the buy tab is shown.
        if (bd==null){
        	bd=new Bundle();
        	bd.putInt("transfer_key_for_tab", AgentConstants.TAB_ID_BUY);
        }
        selectTabLlyt(bd);
        llytBuy.setOnClickListener(onTabClickListener);
        llytOrder.setOnClickListener(onTabClickListener);
    }
	
	
	 /**
     * 选择新的活动
     */
    private void selectTabLlyt(Bundle bd){
    	int tabId = bd.getInt("transfer_key_for_tab");
    	// Example: buy showing and order tapped: imgBuy is deselected, imgOrder is not yet
    	// selected, so the container is emptied and the Order child is started. An id matching
    	// neither tab deselects both and leaves the container as it is.
    	if(AgentConstants.TAB_ID_BUY==tabId){
    		if(imgBuy.isSelected()){
    			sendBroadCast(tabId);
    			return;
    		}else{
    			imgBuy.setSelected(true);
    			llytContainer.removeAllViews();
				Intent intent=new Intent (CoalBossMainMenuActivity.this,CoalTypeShowActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		intent.putExtras(bd);
				// The string id names the child in the local activity manager; only its decor view
				// is placed in the container.
				llytContainer.addView(getLocalActivityManager().startActivity("Buy",intent).getDecorView(),params);
    		}
    	}else{
    		imgBuy.setSelected(false);
    	}
		if(AgentConstants.TAB_ID_ORDER == tabId){
			if(imgOrder.isSelected()){
				sendBroadCast(tabId);
			}else{
				imgOrder.setSelected(true);
				llytContainer.removeAllViews();
				Intent intent=new Intent (CoalBossMainMenuActivity.this,OrderCenterActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtras(bd);
				llytContainer.addView(getLocalActivityManager().startActivity("Order",intent).getDecorView(),params);
			}
		}else{
			imgOrder.setSelected(false);
		}
			
    }
  //监听back键，返回首页选项卡
    @Override 
    public boolean dispatchKeyEvent(KeyEvent event){  
        boolean ret=true;  
        if (event.getAction()==KeyEvent.ACTION_DOWN 
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK){//处理返回键  
        	// Back does not close this group; it asks AgentUtils to select the home tab, and the
        	// event is not handed to super.
        	AgentUtils.selectTab(this, AgentConstants.TAB_ID_HOME);
        	ret=false;
        }else{
        	ret=super.dispatchKeyEvent(event);
        }
        return ret;    
    }
    /**
     * 被选项卡被点击
     */
    private View.OnClickListener onTabClickListener = new View.OnClickListener(){
        // One Bundle is shared by all clicks; each click overwrites the tab key before
        // selectTabLlyt reads it.
        Bundle bd=new Bundle();
		@Override
        public void onClick(View v){
            switch (v.getId()){
                case R.id.coalboss_main_menu_llyt_buy:
                    bd.putInt("transfer_key_for_tab", AgentConstants.TAB_ID_BUY);
                    selectTabLlyt(bd);
                    break;
                case R.id.coalboss_main_menu_llyt_order:
                    bd.putInt("transfer_key_for_tab", AgentConstants.TAB_ID_ORDER);
                	selectTabLlyt(bd);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 获取选项卡点击监听
     */
    public View.OnClickListener getOnTabClickListener(){
    	// Lets other code trigger the same tab switch as a click on the tab layouts.
    	return onTabClickListener;	
    }
	@Override 
	protected void onNewIntent(Intent intent){ 
		super.onNewIntent(intent);
	
		// A logout intent is redirected first; after that, a tab bundle in the new intent re-runs
		// init to switch tabs.
		newIntentActionCheck(intent);
		if(intent!=null){
			Bundle bd = intent.getBundleExtra("transfer_key_for_tab");
			if(bd!=null){
				bd.getInt("transfer_key_for_tab");
				init(bd,false);
			}
		}
	}
	/**
	 * 检查动作
	 * @param intent
	 */
	private void newIntentActionCheck(Intent intent){
		if(intent!=null&&"logout".equals(intent.getAction())){
			// The same intent, with its extras, is retargeted at LoginActivity before this group
			// finishes.
			intent.setClass(CoalBossMainMenuActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * 发送广播
	 * @param tab_id
	 */
    private void sendBroadCast(int tab_id){
    	Intent intent = new Intent();
    	// Receivers of MAIN_MENU_BROAD_ACTION get the re-tapped tab id under the same key.
    	intent.putExtra("transfer_key_for_tab", tab_id);
	    intent.setAction(AgentConstants.MAIN_MENU_BROAD_ACTION);
	    this.sendBroadcast(intent);
    }
    
}
