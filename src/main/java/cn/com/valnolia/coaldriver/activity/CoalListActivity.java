/*
 * Shows a paged list of coal offers fetched from the server, with three server-supplied filter
 * lists and a fixed price-sort choice. Each resume opens a load dialog whose onLoad callback runs
 * refreshTask, which posts the query with the four filter ids and start_row 0 and replaces the
 * list. Pulling up runs loadMoreTask, which requests the next 10 rows starting at the current list
 * size and appends them. Both tasks parse the same response shape: coal_list entries become
 * numbered CoalModel rows, and the three screening lists are rebuilt with a leading "全部" entry of
 * id "0". The filter buttons read those lists, store the picked id in a filter field and call
 * initData so a fresh first page is loaded with it.
 */
package cn.com.valnolia.coaldriver.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.CoalModel;
import cn.com.valnolia.coaldriver.model.KeyValueModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.CoalListAdapter;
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
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：煤种列表（交易大厅）
 */
public class CoalListActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	/**
	 * The click attribute names the method that handles taps on this button; the four filter
	 * buttons map to typeOnClick, orefieldOnClick, heatOnClick and priceOnClick below.
	 */
	@AbIocView(id = R.id.coal_list_title)
	private TitleBar titleBar;
	@AbIocView(id = R.id.coal_list_btn_type, click = "typeOnClick")
	private Button btnType;
	@AbIocView(id = R.id.coal_list_btn_orefield, click = "orefieldOnClick")
	private Button btnOrefield;
	@AbIocView(id = R.id.coal_list_btn_heat, click = "heatOnClick")
	private Button btnHeat;
	@AbIocView(id = R.id.coal_list_btn_price, click = "priceOnClick")
	private Button btnPrice;
	
	/**
	 * The adapter is built over mCoalModelList itself, so both tasks change that list in place and
	 * then call notifyDataSetChanged instead of giving the adapter a new list.
	 */
	private CoalListAdapter mCoalListAdapter;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * Rows loaded so far, in display order; its size is sent as start_row by loadMoreTask to
	 * request the next page.
	 */
	private List<CoalModel> mCoalModelList = null;
	/**
	 * Filter options from the latest successful response; dialog positions in the click handlers
	 * index these lists directly, so their order must match the labels shown.
	 */
	private List<KeyValueModel> mTypeScreeningList = null;
	private List<KeyValueModel> mOrefieldScreeningList = null;
	private List<KeyValueModel> mHeatScreeningList = null;
	private ListView mListView = null;

	/**
	 * Created by initData; both tasks dismiss it in onFinish, so initData has to have run before
	 * either task completes.
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	
	/**
	 * Filter values sent with every query; "0" matches the id of each "全部" entry, so the screen
	 * starts unfiltered and picking "全部" restores this state.
	 */
	private String mCoalTypeId = "0";
	private String mCollieryId = "0";
	private String mCaloricityId = "0";
	/**
	 * Holds the position picked in priceOnClick as text: "0", "1" or "2".
	 */
	private String mPriceSort = "0";
	
	/**
	 * Next display number for a row; refreshTask resets it to 1 and loadMoreTask continues from
	 * it, so numbers keep running across pages.
	 */
	private int mNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_coal_list);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.coal_list_root));

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// 初始化头部布局
		initTitleBar();
		// 获取下拉刷新视图
        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.coal_list_ptrv);
        mListView = (ListView) findViewById(R.id.coal_list_lstv);
        // Registering this activity for both callbacks routes pull-down to refreshTask and pull-up
        // to loadMoreTask.
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        // 构建数据
        mCoalModelList = new ArrayList<CoalModel>();
        mTypeScreeningList = new ArrayList<KeyValueModel>();
        mOrefieldScreeningList = new ArrayList<KeyValueModel>();
        mHeatScreeningList = new ArrayList<KeyValueModel>();
        // 初始化adapter
        mCoalListAdapter = new CoalListAdapter(this, mCoalModelList);
        // 设置适配器
        mListView.setAdapter(mCoalListAdapter);
	}
	
    private void initTitleBar() {
		// The base activity's own title bar is hidden and the TitleBar from this layout is used
		// instead, with its left button hidden.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("煤老板·买煤客户端");
		titleBar.getBtnLeft().setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen reloads the first page with the
		// current filter values.
		initData();
	}

	/**
	 * The query does not start here but in the dialog's onLoad callback, so a request is only made
	 * once the load dialog is running and can be closed by the task's onFinish.
	 */
	private void initData() {
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				refreshTask();
			}
		});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		loadMoreTask();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		refreshTask();
	}

	/**
	 * 描述：刷新【煤种信息】的异步任务
	 */
	@SuppressWarnings("serial")
	public void refreshTask() {
		AbRequestParams params = new AbRequestParams();
		// fun and ver select the server call; the query itself travels as the dat map, with
		// user_type fixed at "2".
		params.put("fun", "buy.getCoalList");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>() ;
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("coal_type_id", this.mCoalTypeId);
		map.put("colliery_id", this.mCollieryId);
		map.put("caloricity_id", this.mCaloricityId);
		map.put("price_sort", this.mPriceSort);
		// start_row 0 with 10 rows per page asks for the first page only.
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		params.put("dat", map);
		// 上传服务器
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				// A null result is treated as a parse failure and only shows a toast, leaving the
				// current list on screen.
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if (result != null) {
					// ret 1 means success; any other value shows the server's message and leaves
					// all lists as they were.
					if (1 == result.getRet()) { // 返回成功
						// 清空查询结果
						mCoalModelList.clear();
						mTypeScreeningList.clear();
						mOrefieldScreeningList.clear();
						mHeatScreeningList.clear();
						mNo = 1;
						// Each dat entry may carry any of the four keys; rows from several entries
						// are appended in order, and a screening list absent from every entry
						// stays empty, which the filter button then reports with a toast.
						for(Map<String, Object> map : result.getDat()) {
							// 煤种列表
							List<Map<String, String>> coalList = (List<Map<String, String>>) map.get("coal_list");
							if(coalList != null) {
								for(Map<String, String> coalMap : coalList) {
									CoalModel coalModel = new CoalModel();
									coalModel.setId(coalMap.get("coal_id"));
									coalModel.setType(coalMap.get("coal_name"));
									coalModel.setHeat(coalMap.get("caloricity"));
									coalModel.setOrefield(coalMap.get("colliery"));
									coalModel.setOldPrice(coalMap.get("price_old"));
									// %03d pads the running number to three digits: 1 becomes
									// "001", 12 becomes "012", while 1000 stays "1000".
									coalModel.setNo(String.format("%03d", mNo++));
									// 把bean放入list容器
									mCoalModelList.add(coalModel);
								}
							}
							// 煤种筛选条件
							List<Map<String, String>> typeList = (List<Map<String, String>>) map.get("coaltype_list");
							if(typeList != null) {
								// 全部
								KeyValueModel screeningModel = new KeyValueModel();
								screeningModel.setId("0");
								screeningModel.setValue("全部");
								mTypeScreeningList.add(screeningModel);
								// 把其他筛选条件放到list容器
								for(Map<String, String> typeMap : typeList) {
									screeningModel = new KeyValueModel();
									screeningModel.setId(typeMap.get("coal_type_id"));
									screeningModel.setValue(typeMap.get("coal_type_name"));
									mTypeScreeningList.add(screeningModel);
								}
							}
							// 煤矿产地筛选条件
							List<Map<String, String>> collieryList = (List<Map<String, String>>) map.get("colliery_list");
							if(collieryList != null) {
								// 全部
								KeyValueModel screeningModel = new KeyValueModel();
								screeningModel.setId("0");
								screeningModel.setValue("全部");
								mOrefieldScreeningList.add(screeningModel);
								// 把其他筛选条件放到list容器
								for(Map<String, String> collieryMap : collieryList) {
									screeningModel = new KeyValueModel();
									screeningModel.setId(collieryMap.get("id"));
									screeningModel.setValue(collieryMap.get("name"));
									mOrefieldScreeningList.add(screeningModel);
								}
							}
							// Kcal数筛选条件
							List<Map<String, String>> caloricityList = (List<Map<String, String>>) map.get("caloricity_list");
							if(caloricityList != null) {
								// 全部
								KeyValueModel screeningModel = new KeyValueModel();
								screeningModel.setId("0");
								screeningModel.setValue("全部");
								mHeatScreeningList.add(screeningModel);
								// 把其他筛选条件放到list容器
								for(Map<String, String> caloricityMap : caloricityList) {
									screeningModel = new KeyValueModel();
									screeningModel.setId(caloricityMap.get("id"));
									screeningModel.setValue(caloricityMap.get("value"));
									mHeatScreeningList.add(screeningModel);
								}
							}
						}
						// 刷新adapter
						mCoalListAdapter.notifyDataSetChanged();
					} else { // 返回失败
						AbToastUtil.showToast(CoalListActivity.this, result.getMsg());
					}
				} else {
					AbToastUtil.showToast(CoalListActivity.this, "数据解析失败");
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Only status code 600 produces a message here; other failures show nothing, and
				// onFinish still closes the dialog and the refresh header.
				if(statusCode == 600) {
					PublicToast.showToast(CoalListActivity.this, "请检查您的网络连接是否可用",	Toast.LENGTH_LONG);
				}
			}
			
			@Override
			public void onFinish() {
				// 关闭进度条
				mDialogFragment.dismiss();
				// 更新完后调用该方法结束刷新
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		});
	}
	
	/**
	 * 描述：加载更多煤种数据
	 */
	@SuppressWarnings("serial")
	public void loadMoreTask() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "buy.getCoalList");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>() ;
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("coal_type_id", this.mCoalTypeId);
		map.put("colliery_id", this.mCollieryId);
		map.put("caloricity_id", this.mCaloricityId);
		map.put("price_sort", this.mPriceSort);
		
		// The offset is the number of rows already held: after a first page of 10 rows this sends
		// "10", after a second full page "20".
		map.put("start_row", String.valueOf(mCoalModelList.size()));
		map.put("rows_per_page", "10");
		params.put("dat", map);
		// 上传服务器
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if (result != null) {
					if (1 == result.getRet()) { // 返回成功
						// 清空查询结果
						mTypeScreeningList.clear();
						mOrefieldScreeningList.clear();
						mHeatScreeningList.clear();
						for(Map<String, Object> map : result.getDat()) {
							// 煤种列表
							List<Map<String, String>> coalList = (List<Map<String, String>>) map.get("coal_list");
							if(coalList != null) {
								for(Map<String, String> coalMap : coalList) {
									CoalModel coalModel = new CoalModel();
									coalModel.setId(coalMap.get("coal_id"));
									coalModel.setType(coalMap.get("coal_name"));
									coalModel.setHeat(coalMap.get("caloricity"));
									coalModel.setOrefield(coalMap.get("colliery"));
									coalModel.setOldPrice(coalMap.get("price_old"));
									coalModel.setNo(String.format("%03d", mNo++));
									// 把bean放入list容器
									mCoalModelList.add(coalModel);
								}
							}
							// 煤种筛选条件
							List<Map<String, String>> typeList = (List<Map<String, String>>) map.get("coaltype_list");
							if(typeList != null) {
								// 全部
								KeyValueModel screeningModel = new KeyValueModel();
								screeningModel.setId("0");
								screeningModel.setValue("全部");
								mTypeScreeningList.add(screeningModel);
								// 把其他筛选条件放到list容器
								for(Map<String, String> typeMap : typeList) {
									screeningModel = new KeyValueModel();
									screeningModel.setId(typeMap.get("coal_type_id"));
									screeningModel.setValue(typeMap.get("coal_type_name"));
									mTypeScreeningList.add(screeningModel);
								}
							}
							// 煤矿产地筛选条件
							List<Map<String, String>> collieryList = (List<Map<String, String>>) map.get("colliery_list");
							if(collieryList != null) {
								// 全部
								KeyValueModel screeningModel = new KeyValueModel();
								screeningModel.setId("0");
								screeningModel.setValue("全部");
								mOrefieldScreeningList.add(screeningModel);
								// 把其他筛选条件放到list容器
								for(Map<String, String> collieryMap : collieryList) {
									screeningModel = new KeyValueModel();
									screeningModel.setId(collieryMap.get("id"));
									screeningModel.setValue(collieryMap.get("name"));
									mOrefieldScreeningList.add(screeningModel);
								}
							}
							// Kcal数筛选条件
							List<Map<String, String>> caloricityList = (List<Map<String, String>>) map.get("caloricity_list");
							if(caloricityList != null) {
								// 全部
								KeyValueModel screeningModel = new KeyValueModel();
								screeningModel.setId("0");
								screeningModel.setValue("全部");
								mHeatScreeningList.add(screeningModel);
								// 把其他筛选条件放到list容器
								for(Map<String, String> caloricityMap : caloricityList) {
									screeningModel = new KeyValueModel();
									screeningModel.setId(caloricityMap.get("id"));
									screeningModel.setValue(caloricityMap.get("value"));
									mHeatScreeningList.add(screeningModel);
								}
							}
						}
						// 刷新adapter
						mCoalListAdapter.notifyDataSetChanged();
					} else { // 返回失败
						AbToastUtil.showToast(CoalListActivity.this, result.getMsg());
					}
				} else {
					AbToastUtil.showToast(CoalListActivity.this, "数据解析失败");
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				if(statusCode == 600) {
					PublicToast.showToast(CoalListActivity.this, "请检查您的网络连接是否可用",	Toast.LENGTH_LONG);
				}
			}
			
			@Override
			public void onFinish() {
				// 关闭进度条
				mDialogFragment.dismiss();
				// 更新完后调用该方法结束刷新
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Labels are taken from mTypeScreeningList in order, so the dialog position picked indexes the
	 * same list; with no options loaded a toast is shown instead of the dialog.
	 */
	public void typeOnClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setTitle("请选择煤种");  
        List<String> strArray = new ArrayList<String>();
        for(KeyValueModel model : mTypeScreeningList) {
        	strArray.add(model.getValue());
        }
        if(strArray.isEmpty()) {
        	AbToastUtil.showToast(this, "没有获取到筛选条件");
        } else {
	        String[] dateArray = strArray.toArray(new String[strArray.size()]);
	        builder.setItems(dateArray, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	// Position 0 is "全部" when the list came from the server, giving id "0";
	            	// initData then reloads the first page with the new filter.
	            	mCoalTypeId = mTypeScreeningList.get(which).getId();
	            	// 刷新数据
	            	initData();
	            }  
	        });  
	        builder.show();
        }
	}
	
	/**
	 * Same flow as typeOnClick, using the colliery options and storing the choice in mCollieryId.
	 */
	public void orefieldOnClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setTitle("请选择煤矿产地");  
        List<String> strArray = new ArrayList<String>();
        for(KeyValueModel model : mOrefieldScreeningList) {
        	strArray.add(model.getValue());
        }
        if(strArray.isEmpty()) {
        	AbToastUtil.showToast(this, "没有获取到筛选条件");
        } else {
	        String[] dateArray = strArray.toArray(new String[strArray.size()]);
	        builder.setItems(dateArray, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	mCollieryId = mOrefieldScreeningList.get(which).getId();
	            	// 刷新数据
	            	initData();
	            }  
	        });  
	        builder.show();
        }
	}
	
	/**
	 * Same flow as typeOnClick, using the caloricity options and storing the choice in
	 * mCaloricityId.
	 */
	public void heatOnClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setTitle("请选择Kcal数");  
        List<String> strArray = new ArrayList<String>();
        for(KeyValueModel model : mHeatScreeningList) {
        	strArray.add(model.getValue());
        }
        if(strArray.isEmpty()) {
        	AbToastUtil.showToast(this, "没有获取到筛选条件");
        } else {
	        String[] dateArray = strArray.toArray(new String[strArray.size()]);
	        builder.setItems(dateArray, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	mCaloricityId = mHeatScreeningList.get(which).getId();
	            	// 刷新数据
	            	initData();
	            }  
	        });  
	        builder.show();
        }
	}
	
	/**
	 * The sort choices are fixed here rather than sent by the server, so the dialog always opens,
	 * even before any data has loaded.
	 */
	public void priceOnClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setTitle("请选择价格排序");  
        String[] dateArray = {"默认","从小到大","从大到小"};
        builder.setItems(dateArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// The position becomes the sort value sent to the server: "默认" gives "0", "从小到大"
            	// gives "1" and "从大到小" gives "2".
            	mPriceSort = new StringBuilder().append(which).toString();
            	// 刷新数据
            	initData();
            }  
        });  
        builder.show();
	}
}
