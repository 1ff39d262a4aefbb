/*
 * Offers four fixed coal types as buttons. Each click builds a CoalModel with a hard-coded type id
 * and name and opens HeatInfoListActivity with it under the transfer_key extra. The @AbIocView
 * click attribute ties each button to its handler by method name, so renaming a handler breaks
 * that link. The back key and the title bar's left button close the screen.
 */
package cn.com.valnolia.coalboss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.BaseActivity;
import cn.com.valnolia.coaldriver.model.CoalModel;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;

/**
 * 煤炭交易activity的实现
 * */
public class CoalTypeShowActivity extends BaseActivity{

	//Title
	@AbIocView(id=R.id.coal_type_show_title)
	private TitleBar titleBar;
	//面煤
	@AbIocView(id=R.id.coal_type_show_btn_1,click="coalType1OnClick")
	private Button btnCoalType1;
	//三八块
	@AbIocView(id=R.id.coal_type_show_btn_2,click="coalType2OnClick")
	private Button btnCoalType2;
	//中块
	@AbIocView(id=R.id.coal_type_show_btn_3,click="coalType3OnClick")
	private Button btnCoalType3;
	//籽煤
	@AbIocView(id=R.id.coal_type_show_btn_4,click="coalType4OnClick")
	private Button btnCoalType4;
	
	/**
	 * Overwritten by every click and used only to build the extra for the intent started in that
	 * same click.
	 */
	private CoalModel coalModel = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加载主视图
		this.setAbContentView(R.layout.layout_coal_type_show);
		AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.coal_type_show_root));
		initTitleBar();
	}
	
	/**
	 * 设置titlebar
	 * */
	private void initTitleBar(){
		//隐藏父类的titlebar
		getTitleBar().setVisibility(View.GONE);
		//标题
		titleBar.getTxtTitle().setText("煤炭交易");
		//左键处理
		titleBar.getBtnLeft().setOnClickListener(
			new View.OnClickListener(){
				public void onClick(View arg0) {
					finish();
				}
			});
		//右键
		titleBar.getBtnRight().setVisibility(View.GONE);
	}
	
	/**
	 * 面煤点击事件
	 * */
	public void coalType1OnClick(View v){
		//准备参数
		coalModel = new CoalModel();
		// The ids 1 to 4 set here are what HeatInfoListActivity sends as coal_type_id, and the
		// names are what it shows as the type label.
		coalModel.setTypeId("1");
		coalModel.setType("面煤");
		
		Intent intent=new Intent();
		intent.setClass(this, HeatInfoListActivity.class);
		// transfer_key must match the key HeatInfoListActivity reads with getSerializableExtra and
		// casts to CoalModel.
		intent.putExtra("transfer_key", coalModel);
		startActivity(intent);
	}
	/**
	 * 三八块点击事件
	 * */
	public void coalType2OnClick(View v){
		//准备参数
		coalModel = new CoalModel();
		coalModel.setTypeId("2");
		coalModel.setType("三八块");
		
		Intent intent=new Intent();
		intent.setClass(this, HeatInfoListActivity.class);
		intent.putExtra("transfer_key", coalModel);
		startActivity(intent);
	}
	/**
	 * 中块点击事件
	 * */
	public void coalType3OnClick(View v){
		//准备参数
		coalModel = new CoalModel();
		coalModel.setTypeId("3");
		coalModel.setType("中块");
		
		Intent intent=new Intent();
		intent.setClass(this, HeatInfoListActivity.class);
		intent.putExtra("transfer_key", coalModel);
		startActivity(intent);
	}
	/**
	 * 籽煤点击事件
	 * */
	public void coalType4OnClick(View v){
		//准备参数
		coalModel = new CoalModel();
		coalModel.setTypeId("4");
		coalModel.setType("籽煤");
		
		Intent intent=new Intent();
		intent.setClass(this, HeatInfoListActivity.class);
		intent.putExtra("transfer_key", coalModel);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	//按了返回键时，关闭这个activity，并且不传递到下层的activity中
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key down finishes and returns false, skipping super so the default back handling
		// does not run as well.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finish();
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
