/*
 * Offers four fixed coal-type buttons. Each click handler builds a CoalModel with a hard-coded
 * type id from "1" to "4" and a type name, then opens CoalSelectDetailActivity with that model
 * under the "transfer_key" extra. The handlers are bound by name through the AbIocView click
 * attribute.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.CoalModel;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;

public class CoalTypeShowActivity extends BaseActivity {

    /**
     * This field is overwritten on every click, so it only ever holds the most recent choice.
     */
    private CoalModel coalModel;
	@AbIocView(id = R.id.coal_type_show_title)
	private TitleBar titleBar;
	/**
	 * Each click string must match the name of a public method on this class that takes a View;
	 * renaming a handler means changing the string here too.
	 */
	@AbIocView(id = R.id.coal_type_show_btn_1, click = "coalType1OnClick")
	private Button btnCoalType1;
	@AbIocView(id = R.id.coal_type_show_btn_2, click = "coalType2OnClick")
	private Button btnCoalType2;
	@AbIocView(id = R.id.coal_type_show_btn_3, click = "coalType3OnClick")
	private Button btnCoalType3;
	@AbIocView(id = R.id.coal_type_show_btn_4, click = "coalType4OnClick")
	private Button btnCoalType4;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setAbContentView(R.layout.layout_coal_type_show);
        // Scaling runs on the root that was just inflated, so it has to come after
        // setAbContentView.
        AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.coal_type_show_root));

        initTitleBar();
	}

	/**
	 * 初始化按钮bar
	 */
	private void initTitleBar() {
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("煤炭交易");
		// 为返回按钮添加事件
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * 煤炭类型按钮
	 * @param v
	 */
	public void coalType1OnClick(View v){
		coalModel = new CoalModel();
		// Button 1 sends id "1" with its name. The receiving screen gets only this id and name,
		// because no other fields are set.
		coalModel.setTypeId("1");
		coalModel.setType("面煤");
		
		Intent intent = new Intent();
		intent.setClass(this, CoalSelectDetailActivity.class);
		// The model is passed through the Intent, so CoalModel must be a type an Intent extra
		// accepts, and the receiver must read the same "transfer_key" key.
		intent.putExtra("transfer_key", coalModel);
		startActivity(intent);
	}
	public void coalType2OnClick(View v){
		coalModel = new CoalModel();
		coalModel.setTypeId("2");
		coalModel.setType("三八块");
		
		Intent intent = new Intent();
		intent.setClass(this, CoalSelectDetailActivity.class);
		intent.putExtra("transfer_key", coalModel);
		startActivity(intent);
	}
	public void coalType3OnClick(View v){
		coalModel = new CoalModel();
		coalModel.setTypeId("3");
		coalModel.setType("中块");
		
		Intent intent = new Intent();
		intent.setClass(this, CoalSelectDetailActivity.class);
		intent.putExtra("transfer_key", coalModel);
		startActivity(intent);
	}
	public void coalType4OnClick(View v){
		coalModel = new CoalModel();
		coalModel.setTypeId("4");
		coalModel.setType("籽煤");
		
		Intent intent = new Intent();
		intent.setClass(this, CoalSelectDetailActivity.class);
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
    
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
    	//点击返回键时关闭页面
    	if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
    	{
    		// The back key-down closes the screen and is not passed on to super.
    		finish();
    		return false;
    	}
    	else {
    		return super.dispatchKeyEvent(event);
    	}
    }
}
