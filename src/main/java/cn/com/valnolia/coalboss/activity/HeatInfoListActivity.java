/*
 * Lists the heat values for one coal type, which arrives as a CoalModel in the transfer_key extra.
 * onCreate shows the type name, then initData opens a loading dialog whose load callback runs
 * refreshTask. refreshTask posts buy.getCoalCaloricityList for that coal_type_id from row 0, ten
 * rows per page, and replaces the list. loadMoreTask starts at the current list size and appends
 * instead. Both share the list, the adapter and the dialog that onFinish dismisses.
 */
package cn.com.valnolia.coalboss.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valnolia.coalboss.widget.HeatInfoListAdapter;
import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.BaseActivity;
import cn.com.valnolia.coaldriver.model.CoalModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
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
 * 煤炭发热量列表activity的实现
 * */
public class HeatInfoListActivity extends BaseActivity{

	//Title
	@AbIocView(id=R.id.heat_info_list_title)
	private TitleBar titleBar;
	
	@AbIocView(id=R.id.heat_info_list_txt_type)
	private TextView txtType;
	
	//ListView
	private ListView mListView = null;
	
	/**
	 * Shared by both requests and the adapter. Its size is the start_row of the next page in
	 * loadMoreTask.
	 */
	private List<CoalModel> mCoalModelList = null;
	private HeatInfoListAdapter mHeatInfoListAdapter = null;
	
	/**
	 * Created once by initData from onCreate. Both requests' onFinish dismiss this same dialog.
	 */
	private AbLoadDialogFragment mDialogFragment = null;//加载dialog  
	
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	
	/**
	 * Source of coal_type_id for every request, and of the type id and name copied into each row.
	 */
	private CoalModel mCoalModel = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加载主视图   
		this.setAbContentView(R.layout.layout_heat_info_list);
		AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.heat_info_list_root));

		mAbHttpUtil = AbHttpUtil.getInstance(this);

		initTitleBar();

		mListView = (ListView) findViewById(R.id.heat_info_list_lstv);
		mCoalModelList = new ArrayList<CoalModel>();
		mHeatInfoListAdapter = new HeatInfoListAdapter(this, mCoalModelList);
		mListView.setAdapter(mHeatInfoListAdapter);
		
		// The caller must put a CoalModel under transfer_key. Without it mCoalModel is null and
		// the next line throws.
		mCoalModel = (CoalModel) getIntent().getSerializableExtra("transfer_key");
		txtType.setText(mCoalModel.getType());
		
		// Unlike the coal type list, data loads only once here, from onCreate. onResume does not
		// fetch again.
		initData();
	}

	/**
	 * 设置titlebar
	 * */
	private void initTitleBar(){
		
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("煤炭发热量");
		titleBar.getBtnLeft().setOnClickListener(
			new View.OnClickListener(){
				public void onClick(View arg0) {
					finish();
				}
			});
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnRight().setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 加载数据
	 */
	private void initData(){
		// 显示加载框
		mDialogFragment = AbDialogUtil.showLoadDialog(this,
				R.drawable.ic_load, "查询中,请等一小会");
		// 设置回调
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
					@Override
					public void onLoad() {
						//刷新
						refreshTask();
					}
				});
	}
	
	/**
	 * 刷新
	 * */
	public void refreshTask(){
		AbRequestParams params = new AbRequestParams();
		// dat carries coal_type_id from the incoming model, and start_row 0 fetches the first ten
		// rows.
		params.put("fun", "buy.getCoalCaloricityList");
		params.put("ver", "2_0");

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("coal_type_id", mCoalModel.getTypeId());
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		params.put("dat", map);

		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,
			new AbStringHttpResponseListener() {
				// 定义返回失败时处理方式
				@Override
				public void onFailure(int statusCode, String content,
					Throwable error) {
					// Only code 600 gets a toast. Other failures are silent apart from the dialog
					// closing in onFinish.
					if (statusCode == 600) {
						Toast.makeText(HeatInfoListActivity.this, "请检查您的网络连接是否可用",
							Toast.LENGTH_LONG).show();
					}
				}

				// 定义返回成功时处理方式
				@Override
				public void onSuccess(int statusCode, String content) {
					// A null parse result shows 数据解析失败. A ret of 1 is success, and any other ret
					// shows the server's msg.
					ResultModelForString mResultModel = AgentUtils
						.fromJson(gson, content, ResultModelForString.class);
					if (mResultModel != null) {
						if (1 == mResultModel.getRet()) {
							// Clearing first makes a refresh replace the rows. An empty dat leaves
							// the list empty.
							mCoalModelList.clear();
							for (Map<String, String> map : mResultModel.getDat()) {
								CoalModel coalModel = new CoalModel();
								// Type id and name come from the incoming model, not the response,
								// which supplies only calor_value and caloricity_id.
								coalModel.setTypeId(mCoalModel.getTypeId());
								coalModel.setType(mCoalModel.getType());
								coalModel.setHeat(map.get("calor_value"));
								coalModel.setHeatId(map.get("caloricity_id"));
								mCoalModelList.add(coalModel);
							}
							mHeatInfoListAdapter.notifyDataSetChanged();
						} else {
							AbToastUtil.showToast(HeatInfoListActivity.this,
								mResultModel.getMsg());
						}
					} else {
						AbToastUtil.showToast(HeatInfoListActivity.this, "数据解析失败");
					}
				}

				@Override
				public void onStart() {

				}

				// 完成后调用，失败，成功
				@Override
				public void onFinish() {
					mDialogFragment.dismiss();
				}
			});
	}
	
	/**
	 * 加载更多
	 * */
	public void loadMoreTask(){
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "buy.getCoalCaloricityList");
		params.put("ver", "2_0");

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("coal_type_id", mCoalModel.getTypeId());
		// The paging offset is the number of rows already held. With 10 rows loaded this asks for
		// up to 10 rows starting at row 10.
		map.put("start_row", String.valueOf(mCoalModelList.size()));
		map.put("rows_per_page", "10");
		params.put("dat", map);

		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,
			new AbStringHttpResponseListener() {
				// 定义返回失败时处理方式
				@Override
				public void onFailure(int statusCode, String content,
					Throwable error) {
					if (statusCode == 600) {
						Toast.makeText(HeatInfoListActivity.this, "请检查您的网络连接是否可用",
							Toast.LENGTH_LONG).show();
					}
				}

				// 定义返回成功时处理方式
				@Override
				public void onSuccess(int statusCode, String content) {
					ResultModelForString mResultModel = AgentUtils
						.fromJson(gson, content, ResultModelForString.class);
					if (mResultModel != null) {
						if (1 == mResultModel.getRet()) {
							// There is no clear here, so new rows go after the existing ones. An
							// empty dat adds nothing, but the adapter is still notified.
							for (Map<String, String> map : mResultModel.getDat()) {
								CoalModel coalModel = new CoalModel();
								coalModel.setTypeId(mCoalModel.getTypeId());
								coalModel.setType(mCoalModel.getType());
								coalModel.setHeat(map.get("calor_value"));
								coalModel.setHeatId(map.get("caloricity_id"));
								mCoalModelList.add(coalModel);
							}
							mHeatInfoListAdapter.notifyDataSetChanged();
						} else {
							AbToastUtil.showToast(HeatInfoListActivity.this,
								mResultModel.getMsg());
						}
					} else {
						AbToastUtil.showToast(HeatInfoListActivity.this, "数据解析失败");
					}
				}

				@Override
				public void onStart() {

				}

				// 完成后调用，失败，成功
				@Override
				public void onFinish() {
					// Closes the dialog created in initData. loadMoreTask does not show a new one.
					mDialogFragment.dismiss();
				}
			});
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
