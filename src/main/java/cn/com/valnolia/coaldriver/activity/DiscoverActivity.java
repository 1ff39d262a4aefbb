/*
 * Acts as a menu of tappable rows, each wired by its AbIocView click name to a handler that starts
 * one target activity with a plain intent. Only the buyer-recommendation entry checks login first.
 * With no stored user, or an empty user name or password, it sends the user to LoginActivity with
 * this class's name as the intent action and stops there. The title setup hides the base title bar
 * and uses the layout's own TitleBar with no left button.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;

/**
 * 发现页面
 */
public class DiscoverActivity extends BaseActivity{
	/**
	 * The layout's own title bar; the one from the base class is hidden in initTitleBar.
	 */
	@AbIocView(id = R.id.discover_title)
	private TitleBar titleBar;

	// 行情
	@AbIocView(click = "dailyOnClick", id = R.id.discover_llyt_daily)
	private LinearLayout llytDaily;
	// 求购推荐
	@AbIocView(click = "buyersOnClick", id = R.id.discover_llyt_buyers)
	private LinearLayout llytBuyers;
	// 附近
	@AbIocView(click = "nearOnClick", id = R.id.discover_llyt_near)
	private LinearLayout llytNear;
	// 煤炭圈
	@AbIocView(click = "circleOnClick", id = R.id.discover_llyt_circle)
	private LinearLayout llytCircle;
	// 排行榜
	@AbIocView(click = "rowNumOnClick", id = R.id.discover_llyt_row_num)
	private LinearLayout llytRowNum;
	// 退货
	@AbIocView(click = "returnOnClick", id = R.id.discover_llyt_return)
	private LinearLayout llytReturn;
	// 评价
	@AbIocView(click = "evaluateOnClick", id = R.id.discover_llyt_evaluate)
	private LinearLayout llytEvaluate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_discover);
		// Must follow setAbContentView, because discover_root only exists once the content view is
		// set.
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.discover_root));	
		initTitleBar();
	}

	/**
	 * 排行
	 * 
	 * @Title: rowNumOnClick
	 * @param v
	 * @return: void
	 */
	public void rowNumOnClick(View v){
		Intent intent = new Intent();
		intent.setClass(this, PersonalRowNumberActivity.class);
		startActivity(intent);
	}

	/**
	 * 煤炭圈
	 * 
	 * @Title: circleOnClick
	 * @return: void
	 */
	public void circleOnClick(View v){
		Intent intent = new Intent(this,CircleForumActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 买家点评
	 * 
	 * @Title: evaluateOnClick
	 * @return: void
	 */
	public void evaluateOnClick(View v){
		Intent intent = new Intent(this,EventsActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 退货列表
	 * 
	 * @Title: returnOnClick
	 * @return: void
	 */
	public void returnOnClick(View v){
		Intent intent = new Intent(this,ReturnActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 行情
	 * 
	 * @Title: dailyOnClick
	 * @return: void
	 */
	public void dailyOnClick(View v){
		Intent intent = new Intent(this,DailyMarketQuotationActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 求购推荐
	 * 
	 * @Title: buyersOnClick
	 * @return: void
	 */
	public void buyersOnClick(View v){
		// 是否登录
		UserInfoModel userInfo = AgentUtils.getUserInfo(this);
		// Login counts only if stored info exists with both a non-empty user name and password.
		// For example, a saved user with a blank password still goes to LoginActivity.
		if(userInfo == null || AbStrUtil.isEmpty(userInfo.getUserName()) || AbStrUtil.isEmpty(userInfo.getPassword())){
			Intent intent = new Intent(this,LoginActivity.class);		
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Uses this class's name as the caller tag, the same convention DisclaimerActivity
			// reads back through getIntent().getAction().
			intent.setAction(DiscoverActivity.class.getName());
			startActivity(intent);
			// Returns here so the recommendation screen is not opened on top of the login screen.
			return;
		}
		
		Intent intent = new Intent();
		intent.setClass(this, BuyersRecommendAddActivity.class);
		startActivity(intent);
	}

	/**
	 * 附近
	 * 
	 * @Title: nearOnClick
	 * @return: void
	 */
	public void nearOnClick(View v){
		Intent intent = new Intent(this,MapWebviewActivity.class);
		startActivity(intent);
	}

	/**
	 * 初始化标题
	 * 
	 * @Title: initTitleBar
	 * @return: void
	 */
	private void initTitleBar(){
		// Hides the base activity's title bar and, further down, the left button, so this page
		// offers no title-bar way to leave.
		getTitleBar().setVisibility(View.GONE);

		titleBar.getTxtTitle().setText("发现");
		titleBar.getBtnLeft().setVisibility(View.GONE);
	}
}
