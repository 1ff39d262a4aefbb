/*
 * Shows one transaction's remaining amount and its list of supplier charge records, both fetched
 * by posting requests to the server. Each onResume reads the "transid" extra and opens a loading
 * dialog. When the dialog loads, it sends the amount request and the list request. The list
 * callback fills the list shared with the adapter, and loadMoreTask appends further rows using the
 * current list size as the start row. The list requests dismiss the dialog held in mDialogFragment
 * when they finish, so they rely on initData having assigned it first.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ChargeSaleServiceModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.ChargeSaleServiceAdapter;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：增值服务列表
 */
public class ChargeSaleServiceActivity extends BaseActivity {
	@AbIocView(id = R.id.charge_sale_service_title)
	private TitleBar titleBar;
	
	@AbIocView(id = R.id.charge_sale_service_lst_order)
	private ListView lstOrder;
	
	@AbIocView(id = R.id.charge_sale_service_txt_surplus)
	private TextView txtSurplus;
	
	/**
	 * The same list instance is handed to the adapter in onCreate and afterwards only mutated in
	 * place, never reassigned, so notifyDataSetChanged is enough to redraw it.
	 */
	private List<ChargeSaleServiceModel> list = null;
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	/**
	 * Sent as trans_id in every request; refreshed from the intent in onCreate and again in each
	 * onResume.
	 */
	private String transid = "";
	/**
	 * Set by initData; refreshTask and loadMoreTask dismiss it in onFinish.
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	private ChargeSaleServiceAdapter myListViewAdapter = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_charge_sale_service);
		//适应屏幕
		AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.charge_sale_service_root));
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		initTitleBar();
		
		// String.valueOf turns a missing extra into the text "null", so trans_id is always a
		// non-null string.
		transid = String.valueOf(this.getIntent().getStringExtra("transid"));
		
		list = new ArrayList<ChargeSaleServiceModel>();
		myListViewAdapter = new ChargeSaleServiceAdapter(this, list);
		lstOrder.setAdapter(myListViewAdapter);
	}
	
	/**
	 * 获取了订单列表
	 */
	@SuppressWarnings("unchecked")
	public void refreshTask() {
		// Builds the request as fun/ver plus a "dat" map holding the user id, user type and
		// transaction id, with no paging fields.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "added.getChargeSaleList");
		params.put("ver", "2_4");
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("trans_id", transid);
		
		params.put("dat", map);
		
		mAbHttpUtil.post(AgentUtils.getServerUrl(this.getApplicationContext()), params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// A null result from fromJson is reported as a parse failure; a result whose ret
				// is 1 is treated as success.
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if (result != null) {
					if (1 == result.getRet()) {
						// Clearing first makes a refresh replace the rows rather than append to
						// them, unlike loadMoreTask.
						list.clear();
						
						// Each map in dat becomes one model; fields are converted through
						// objectToString and objectToInt, and suppliers_type is the only integer
						// field.
						for (Map<String, Object> map :result.getDat()) {
							ChargeSaleServiceModel chargeModel = new ChargeSaleServiceModel();
							
							chargeModel.setSuppliersName(AgentUtils.objectToString(map.get("suppliers_name")));
							chargeModel.setSuppliersType(AgentUtils.objectToInt(map.get("suppliers_type")));
							chargeModel.setGetTimes(AgentUtils.objectToString(map.get("get_times")));
							chargeModel.setGetCount(AgentUtils.objectToString(map.get("get_count")));
							chargeModel.setSumMoney(AgentUtils.objectToString(map.get("sum_money")));

							list.add(chargeModel);
						}
						
						myListViewAdapter.notifyDataSetChanged();
					} else {
						// Any ret other than 1 shows the server's own message.
						AbToastUtil.showToast(ChargeSaleServiceActivity.this, result.getMsg());
					}
				}else {
					AbToastUtil.showToast(ChargeSaleServiceActivity.this, "数据解析失败");
				}
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				//请求时发生的错误的回调
				if (statusCode == 600) {
            		PublicToast.showToast(ChargeSaleServiceActivity.this, "请检查您的网络连接是否可用", 1);
            	}
			}
			
			@Override
			public void onFinish() {
				// Closes the dialog opened by initData whether the request succeeded or failed.
				mDialogFragment.dismiss();
			}
		});
	}
	
	
	/**
	 * 描述：加载更多
	 */
	@SuppressWarnings("unchecked")
	public void loadMoreTask() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "added.getChargeSaleList");
		params.put("ver", "2_4");
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("trans_id", transid);
		// The offset is the number of rows already shown, for example 10 rows give start_row "10",
		// with 10 rows requested per page.
		map.put("start_row", String.valueOf(this.list.size()));
        map.put("rows_per_page", "10");
        
		params.put("dat", map);
		
		mAbHttpUtil.post(AgentUtils.getServerUrl(this.getApplicationContext()), params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if (result != null) {
					if (1 == result.getRet()) {
						// Rows are appended without clearing, so each loaded page extends the
						// existing list.
						for (Map<String, Object> map :result.getDat()) {
							ChargeSaleServiceModel chargeModel = new ChargeSaleServiceModel();
							
							chargeModel.setSuppliersName(AgentUtils.objectToString(map.get("suppliers_name")));
							chargeModel.setSuppliersType(AgentUtils.objectToInt(map.get("suppliers_type")));
							chargeModel.setGetTimes(AgentUtils.objectToString(map.get("get_times")));
							chargeModel.setGetCount(AgentUtils.objectToString(map.get("get_count")));
							chargeModel.setSumMoney(AgentUtils.objectToString(map.get("sum_money")));

							list.add(chargeModel);
						}
						
						myListViewAdapter.notifyDataSetChanged();
					} else {
						AbToastUtil.showToast(ChargeSaleServiceActivity.this, result.getMsg());
					}
				}else {
					AbToastUtil.showToast(ChargeSaleServiceActivity.this, "数据解析失败");
				}
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				//请求时发生的错误的回调
				if (statusCode == 600) {
            		PublicToast.showToast(ChargeSaleServiceActivity.this, "请检查您的网络连接是否可用", 1);
            	}
			}
			
			@Override
			public void onFinish() {
				mDialogFragment.dismiss();
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reading the extra and reloading on every resume refreshes both the amount and the
		// list whenever the screen returns to the foreground.
		transid = String.valueOf(this.getIntent().getStringExtra("transid"));
		initData();
	}
	
	private void initData(){
		// The dialog is shown before any request is sent; its reference is kept so the list
		// request can close it.
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
		//跳出进度条
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				// Both requests start only inside onLoad, after the dialog exists; the amount
				// request does not touch the dialog.
				getChargeSale();
				refreshTask();
			}
		});
	}
	
	/**
	 * 描述：获取剩余金额
	 */
	@SuppressWarnings("unchecked")
	public void getChargeSale() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "added.getChargeSale");
		params.put("ver", "2_4");
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("trans_id", transid);
		
		params.put("dat", map);
		
		mAbHttpUtil.post(AgentUtils.getServerUrl(this.getApplicationContext()), params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if (result != null) {
					if (1 == result.getRet()) {
						// Each entry overwrites the label, so with several entries the last
						// charge_sale wins; an empty dat leaves the label unchanged.
						for (Map<String, Object> map :result.getDat()) {
							txtSurplus.setText(AgentUtils.objectToString(map.get("charge_sale")));
						}
					} else {
						AbToastUtil.showToast(ChargeSaleServiceActivity.this, result.getMsg());
					}
				}else {
					AbToastUtil.showToast(ChargeSaleServiceActivity.this, "数据解析失败");
				}
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				//请求时发生的错误的回调
				if (statusCode == 600) {
            		PublicToast.showToast(ChargeSaleServiceActivity.this, "请检查您的网络连接是否可用", 1);
            	}
			}
			
			@Override
			public void onFinish() {
				
			}
		});
	}
	
	/**
	 * 初始化标题栏(包括返回、标题栏、菜单)
	 */
	private void initTitleBar() {
		// Hides the base activity's title bar so that only the layout's own TitleBar is visible.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("增值服务");
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Stays false when this method finishes the activity itself, so the event is not passed
		// on.
		boolean bool = false;
		
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int keyCode = event.getKeyCode();
			
			// Back is handled on ACTION_DOWN by finishing directly; the matching ACTION_UP still
			// goes to super through the outer else branch.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			} else {
				bool = super.dispatchKeyEvent(event);
			}
		} else {
			bool = super.dispatchKeyEvent(event);
		}
		
		return bool;
	}
}
