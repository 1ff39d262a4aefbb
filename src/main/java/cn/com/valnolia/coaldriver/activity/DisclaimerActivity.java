/*
 * Shows the disclaimer text with a tick image the user can toggle, and on OK stores the current
 * choice through AgentUtils.saveDisclaimer before moving to MainMenuActivity. The status field is
 * the state shared between the toggle handler and the OK handler. The intent action read in
 * onCreate decides the exit paths: only when it equals PersonalCenterActivity's class name do the
 * title bar's left button and the back key close the screen.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;

/**
 * 免责声明
 */
public class DisclaimerActivity extends BaseActivity{
	@AbIocView(id = R.id.disclaimer_title)
	private TitleBar titleBar;
	@AbIocView(click = "okOnClick", id = R.id.disclaimer_btn_ok)
	private Button btnCall;
	@AbIocView(id = R.id.disclaimer_txt_content)
	private TextView txtContent;
	// 选中状态
	@AbIocView(click = "selectOnClick", id = R.id.disclaimer_img_select)
	private ImageView imgSelect;
	// 选中状态
	private String status = "1";
	/**
	 * Compared against PersonalCenterActivity's class name; if getAction returns null, the equals
	 * check fails and the caller is treated like any other.
	 */
	private String fromAction = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_disclaimer);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.disclaimer_root));
		fromAction = getIntent().getAction();
		initTitleBar();

		//免责声明
		txtContent.setText(getResources().getString(R.string.disclaimer_content));
	}

	/**
	 * 确定
	 * 
	 * @Title: okOnClick
	 * @return:  void
	 */
	public void okOnClick(View v){
		// Saves whatever status holds when OK is pressed, so it is "1" unless the user toggled an
		// odd number of times.
		AgentUtils.saveDisclaimer(this, status);

		Intent intent = new Intent(this,MainMenuActivity.class);    
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainMenuActivity in the task and drops
		// activities above it instead of stacking a new copy; finish() then removes this screen as
		// well.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);    
		startActivity(intent);
		finish();
	}

	/**
	 * 切换选中状态
	 * 
	 * @Title: selectOnClick
	 * @return:  void
	 */
	public void selectOnClick(View v){
		// 免责声明状态(0：未选 1：选中)
		if("0".equals(status)){
			// Example: status "0" gives the selected drawable and "1"; any other value, including
			// the starting "1", gives the not-selected drawable and "0".
			imgSelect.setBackgroundResource(R.drawable.order_delivery_selected);
			status = "1";
		}else{
			imgSelect.setBackgroundResource(R.drawable.order_delivery_not_select);
			status = "0";
		}
	}

	/**
	 * 初始化标题
	 * 
	 * @Title: initTitleBar
	 * @return: void
	 */
	private void initTitleBar(){
		// The base activity's shared title bar is hidden because this layout carries its own
		// TitleBar.
		getTitleBar().setVisibility(View.GONE);

		titleBar.getTxtTitle().setText("免责声明");
		// 来源个人中心
		if(PersonalCenterActivity.class.getName().equals(fromAction)){
			titleBar.getBtnLeft().setVisibility(View.VISIBLE);

			titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}else{
			titleBar.getBtnLeft().setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		// A back key-down never reaches super. It finishes the screen only when opened from the
		// personal center and is otherwise ignored. All other events, including the back key-up,
		// go to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// 来源个人中心
			if(PersonalCenterActivity.class.getName().equals(fromAction)){
				finish();
			}
		}else{
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
}
