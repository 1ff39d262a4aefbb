/*
 * Shows the coal types available to buy. On every resume, initData shows a loading dialog, and the
 * dialog's load callback runs refreshTask. refreshTask posts buy.getCoalTypeList for the first ten
 * rows, turns each returned row map into a CoalModel, refills the list shared with the adapter and
 * redraws it. Failures show a network toast or the server's message. Both request methods dismiss
 * the dialog that initData stores, so a request must only run after initData has set it.
 */
package cn.com.valnolia.coalboss.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.valnolia.coalboss.widget.CoalTypeListAdapter;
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
 * 买煤列表activity的实现
 * */
public class CoalTypeListActivity extends BaseActivity{

	//Title
	@AbIocView(id=R.id.coal_type_list_title)
	private TitleBar titleBar;
	//ListView
	private ListView mListView = null;
	
	/**
	 * Passed to the adapter in onCreate. Requests clear and refill this same list object rather
	 * than assigning a new one, then call notifyDataSetChanged.
	 */
	private List<CoalModel> mCoalModelList = null;
	private CoalTypeListAdapter mCoalTypeListAdapter = null;
	
	/**
	 * Null until the first onResume, then replaced on every resume by initData. It is dismissed in
	 * each request's onFinish.
	 */
	private AbLoadDialogFragment mDialogFragment = null;//加载dialog  
	
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加载主视图   
		this.setAbContentView(R.layout.layout_coal_type_list);
		AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.coal_type_list_root));

		mAbHttpUtil = AbHttpUtil.getInstance(this);

		initTitleBar();

		mListView = (ListView) findViewById(R.id.coal_type_list);
		mCoalModelList = new ArrayList<CoalModel>();
		mCoalTypeListAdapter = new CoalTypeListAdapter(this, mCoalModelList);
		mListView.setAdapter(mCoalTypeListAdapter);
	}

	/**
	 * 设置titlebar
	 * */
	private void initTitleBar()
	{
		//隐藏父类的titlebar
		getTitleBar().setVisibility(View.GONE);
		//标题
		titleBar.getTxtTitle().setText("买煤");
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
	
	@Override
	protected void onResume() {
		// Runs on every resume, not only the first, so coming back to this screen fetches the list
		// again. Because the success path clears the list first, rows are not duplicated.
		super.onResume();
		//加载数据
		initData();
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
					// The request starts from the dialog's load callback, so the dialog already
					// exists when onFinish dismisses it.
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
		// fun names the server call and ver its version, while dat holds the call's own fields.
		// start_row 0 with rows_per_page 10 asks for the first ten rows only.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "buy.getCoalTypeList");
		params.put("ver", "2_0");

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		params.put("dat", map);

		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,
			new AbStringHttpResponseListener() {
				// 定义返回失败时处理方式
				@Override
				public void onFailure(int statusCode, String content,
					Throwable error) {
					// Only status code 600 shows the network toast. Any other failure shows
					// nothing, though onFinish still closes the dialog.
					if (statusCode == 600) {
						Toast.makeText(CoalTypeListActivity .this, "请检查您的网络连接是否可用",
							Toast.LENGTH_LONG).show();
					}
				}

				// 定义返回成功时处理方式
				@Override
				public void onSuccess(int statusCode, String content) {
					// A null parse result shows 数据解析失败. A ret of 1 counts as success, and any
					// other ret shows the server's msg text.
					ResultModelForString mResultModel = AgentUtils
						.fromJson(gson, content, ResultModelForString.class);
					if (mResultModel != null) {
						if (1 == mResultModel.getRet()) {
							// Clearing before the loop makes the response replace the rows instead
							// of adding to them. An empty dat leaves the list empty.
							mCoalModelList.clear();
							for (Map<String, String> map : mResultModel.getDat()) {
								CoalModel coalModel = new CoalModel();
								coalModel.setTypeId(map.get("coal_type_id"));
								coalModel.setType(map.get("coal_type_name"));
								// dis_caloricity is stored as the heat and dis_price through
								// setOrefield. picture is appended to the resource base URL, so a
								// value such as x.png becomes that base followed by x.png.
								coalModel.setHeat(map.get("dis_caloricity"));
								coalModel.setOrefield(map.get("dis_price"));
								coalModel.setBgUrl(AgentUtils
										.getResourceUrl(CoalTypeListActivity.this)
										+ map.get("picture"));
								mCoalModelList.add(coalModel);
							}
							mCoalTypeListAdapter.notifyDataSetChanged();
						} else {
							AbToastUtil.showToast(CoalTypeListActivity.this,
								mResultModel.getMsg());
						}
					} else {
						AbToastUtil.showToast(CoalTypeListActivity.this, "数据解析失败");
					}
				}

				@Override
				public void onStart() {

				}

				// 完成后调用，失败，成功
				@Override
				public void onFinish() {
					// Runs after both success and failure, so the loading dialog closes either
					// way.
					mDialogFragment.dismiss();
				}
			});
	}
	
	/**
	 * 刷新
	 * */
	public void loadMoreTask(){
		// Builds the same first-page request as refreshTask, with start_row 0, and its success
		// path also clears the list, so a call replaces the rows rather than appending.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "buy.getCoalTypeList");
		params.put("ver", "2_0");

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		params.put("dat", map);

		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,
			new AbStringHttpResponseListener() {
				// 定义返回失败时处理方式
				@Override
				public void onFailure(int statusCode, String content,
					Throwable error) {
					if (statusCode == 600) {
						Toast.makeText(CoalTypeListActivity .this, "请检查您的网络连接是否可用",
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
							mCoalModelList.clear();
							for (Map<String, String> map : mResultModel.getDat()) {
								CoalModel coalModel = new CoalModel();
								coalModel.setTypeId(map.get("coal_type_id"));
								coalModel.setType(map.get("coal_type_name"));
								coalModel.setHeat(map.get("dis_caloricity"));
								coalModel.setOrefield(map.get("dis_price"));
								coalModel.setBgUrl(AgentUtils
										.getResourceUrl(CoalTypeListActivity.this)
										+ map.get("picture"));
								mCoalModelList.add(coalModel);
							}
							mCoalTypeListAdapter.notifyDataSetChanged();
						} else {
							AbToastUtil.showToast(CoalTypeListActivity.this,
								mResultModel.getMsg());
						}
					} else {
						AbToastUtil.showToast(CoalTypeListActivity.this, "数据解析失败");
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
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	//按了返回键时，关闭这个activity，并且不传递到下层的activity中
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On back key down the activity finishes and returns false without calling super, so the
		// default back handling does not also run. Every other event goes to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finish();
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
