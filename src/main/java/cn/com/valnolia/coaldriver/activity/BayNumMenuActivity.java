/*
 * A two-entry menu screen: one row opens BayNumActivity and the other opens
 * PersonalRowNumberActivity. The base title bar is hidden and the layout's own TitleBar is used
 * instead. Its left button and the back key both switch to the home tab through
 * AgentUtils.selectTab rather than closing this screen.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;

public class BayNumMenuActivity extends BaseActivity {

	@AbIocView(id = R.id.bay_num_menu_title)
	private TitleBar titleBar;
	
	@AbIocView(click = "myOnClick", id = R.id.bay_num_menu_llyt_my)
	private LinearLayout llytMy;
	
	@AbIocView(click = "bayOnClick", id = R.id.bay_num_menu_llyt_bay)
	private LinearLayout llytBay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setAbContentView(R.layout.layout_bay_num_menu);
		
		// The root lookup must come after setAbContentView, because findViewById searches the
		// content view that call installs.
		LinearLayout llytRoot = (LinearLayout)findViewById(R.id.bay_num_menu_root);
		AbViewUtil.scaleContentView(llytRoot);
		
		initTitleBar();
	}
	
	private void initTitleBar() {
		getTitleBar().setVisibility(View.GONE);
		
		titleBar.getTxtTitle().setText("装车预约");
		
		titleBar.getBtnLeft().setOnClickListener(
				new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							AgentUtils.selectTab(BayNumMenuActivity.this, AgentConstants.TAB_ID_HOME);
						}
				});
	}

	/**
	 * Each click handler starts a new activity without extras and leaves this menu open beneath
	 * it.
	 */
	public void bayOnClick(View src) {
		Intent intent = new Intent(); 
		intent.setClass(this, BayNumActivity.class);
		startActivity(intent);
	}
	
	public void myOnClick(View src) {
		Intent intent = new Intent(); 
		intent.setClass(this, PersonalRowNumberActivity.class);
		startActivity(intent);
	}
	
    @Override 
    public boolean dispatchKeyEvent(KeyEvent event) {
    	boolean isDo = false;
        // A back key-down is handled here and never reaches super, so the default back handling
        // does not run for it. The method returns false for that event. Key-up events and all
        // other keys go through super unchanged.
        if(event.getAction()==KeyEvent.ACTION_DOWN){
            switch(event.getKeyCode()){
            case KeyEvent.KEYCODE_BACK:    
                isDo = false;
                // 返回首页标签
            	AgentUtils.selectTab(BayNumMenuActivity.this, AgentConstants.TAB_ID_HOME);
                break;
            default:
            	isDo = super.dispatchKeyEvent(event);
            	break;
            }
        }else{
        	isDo = super.dispatchKeyEvent(event);
        }
        return isDo;
    }
}
