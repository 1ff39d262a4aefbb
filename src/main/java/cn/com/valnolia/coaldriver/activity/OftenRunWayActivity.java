/*
 * Shows the driver's list of frequently run routes, loaded ten at a time from the server's
 * mine.getDriverLineList function, with pull-down refresh and pull-up load-more. onCreate sets up
 * the views and calls initData, which shows a load dialog whose onLoad callback runs GetAddress
 * for the first page. GetAddress always asks for rows from 0 and replaces the list's contents.
 * loadMoreTask asks from list.size() and appends. Both work in place on the one list the adapter
 * wraps and then call notifyDataSetChanged, and both onFinish callbacks dismiss the same load
 * dialog.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.OftenRunWayModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.OftenRunWayAdapter;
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
 * 功能:常跑路线页面
 */
public class OftenRunWayActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener {
    /** 修改状态 **/
    private static final String EDIT_STATE = AgentConstants.EDIT_STATE;
    /** 转化Gson **/
    private Gson gson = new Gson();
    /** 初始化网络请求对象 **/
    private AbHttpUtil mAbHttpUtil = null;
    /** 常跑路线实体集合 **/
    private List<OftenRunWayModel> list = null;
    /** 过渡动画 **/
    private AbLoadDialogFragment mDialogFragment = null;
    /** 下拉刷新，上拉加载对象 **/
    private AbPullToRefreshView mAbPullToRefreshView = null;
    /** 常跑路线的list显示 **/
    @AbIocView(id = R.id.often_run_way_lst_address)
    private ListView lstAddress;
    /** 添加地址 **/
    @AbIocView(id=R.id.often_run_way_rlyt_add)
    private RelativeLayout rlytAdd;
    /** 适配器对象 **/
    private OftenRunWayAdapter adapter;
    /** 标题栏 **/
    @AbIocView(id=R.id.often_run_way_title)
    private TitleBar titleBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_often_run_way);
		// The cast requires the layout's root view to be a LinearLayout; any other type would
		// throw ClassCastException here.
		AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.often_run_way_root));
		initTitleBar();
		initData();
		
		//初始化网络请求对象
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		
		// A transparent selector stops a tapped row from showing the default highlight.
		lstAddress.setSelector(new ColorDrawable(Color.TRANSPARENT));
		//获得下拉刷新，上拉加载对象
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.often_run_way_list_ptrv);
		//设置监听
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		// This activity is both listeners: a pull-down calls onHeaderRefresh and then GetAddress,
		// and a pull-up calls onFooterLoad and then loadMoreTask.
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		//设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		
		//初始化常跑路线实体集合
		list = new ArrayList<>();
		//初始化适配器
	    adapter = new OftenRunWayAdapter(this, list);
		//给列表设置适配器
		lstAddress.setAdapter(adapter);
		
		// Tapping the add row opens AddOftenRunWayActivity with "state" set to EDIT_STATE; it does
		// not wait for a result.
		rlytAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OftenRunWayActivity.this, AddOftenRunWayActivity.class);
				intent.putExtra("state", EDIT_STATE);
				startActivity(intent);
			}
		});
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		//获取加载对话框
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load,"查询中,请等一小会");
		// No request is sent straight from onCreate; the first fetch starts only when the dialog
		// invokes this onLoad callback, which uses mAbHttpUtil, list and adapter, all assigned
		// further down in onCreate.
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				GetAddress();
			}
		});
	}
	
	/**
	 * 功能:从第一条开始查询常跑路线
	 */
	private void GetAddress() {
		//初始化网络请求对象参数
		AbRequestParams params = new AbRequestParams();
		//设置请求功能
		params.put("fun","mine.getDriverLineList");
		//设置版本
		params.put("ver","2_4");
		//数据实体
		Map<String, String> map = new HashMap<String, String>();
		//设置用户类型 ,司机
		map.put("user_type", "2");
		//设置用户ID
		map.put("user_id", AgentUtils.getUserId(OftenRunWayActivity.this));
		//设置起始位置
		map.put("start_row", "0");
		//设置每页查询条数
		map.put("rows_per_page", "10");
		//添加到请求对象的请求字段
		params.put("dat", map);
		//进行网络请求
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener(){
			
			// The request always asks for start_row 0 with 10 rows per page, so a refresh returns
			// only the first page. A ret of 1 counts as success, and each entry in dat is a string
			// map describing one route.
			@Override
			public void onSuccess(int statusCode, String content) {
				//对数据进行解析
				ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
				//如果解析成功
				if (result != null) {
					//如果请求成功
					if (1 == result.getRet()) {
						// Clearing first lets the fresh first page replace everything shown. For
						// example, 25 loaded rows become the 10 just returned; without the clear,
						// refreshed rows would be added again after the old ones.
						list.clear();
						//遍历data
						for (Map<String, String> map : result.getDat()) {
							//创建一个地址模型对象
							OftenRunWayModel oftenrunwayModel = new OftenRunWayModel();
							//给地址模型对象赋值
							oftenrunwayModel.setAddreId(map.get("address_id"));
							// Keys missing from a dat map give null, so those model fields stay
							// null.
							oftenrunwayModel.setCity(map.get("city"));
							// The "address" key is stored through setSaddress.
							oftenrunwayModel.setSaddress(map.get("address"));
							//将地址模型添加到列表集合
							list.add(oftenrunwayModel);
						}
						//刷新适配器
						adapter.notifyDataSetChanged();
					} else {
						// A ret other than 1 shows the server's msg and leaves the current list
						// unchanged.
						AbToastUtil.showToast(OftenRunWayActivity.this, result.getMsg());
					}
				} else {
					// A null result from AgentUtils.fromJson is treated as a parse failure.
					AbToastUtil.showToast(OftenRunWayActivity.this, "数据解析失败");
				}
			
			}
			
			// Nothing is done at start, because initData has already shown the loading dialog.
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				
				// Only statusCode 600 produces the network-check toast; other failures show no
				// message, and the list is left unchanged.
				if (statusCode == 600) {
					PublicToast.showToast(OftenRunWayActivity.this, "请检查您的网络连接是否可用", 1);
				}
				
			}
			
			// This closes both the dialog and the header refresh state, whether the fetch came
			// from the dialog or from a pull-down.
			@Override
			public void onFinish() {
				//取消对话框
				mDialogFragment.dismiss();
				//下拉刷新，上拉加载结束
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		});

	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// A pull-up appends the next page rather than reloading.
		loadMoreTask();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// A pull-down reloads from row 0, the same request as the first load.
		GetAddress();
	}
	
	/**
	 * 功能:加载更多
	 */
	public void loadMoreTask() {
        
        //初始化网络请求对象
        AbRequestParams params = new AbRequestParams();
        //设置请求功能
        params.put("fun","mine.getDriverLineList");
        //设置版本
        params.put("ver","2_4");
        //初始化请求对象参数实体map
        Map<String, String> map = new HashMap<>();
        //设置用户id
        map.put("user_id",AgentUtils.getUserId(OftenRunWayActivity.this));
        //设置用户类型 ，司机类型
        map.put("user_type","2");
        //设置从第多少条数据开始查询，在现在的数据上往后查询
        map.put("start_row", String.valueOf(list.size()));
        //设置每页的条数
        map.put("rows_per_page","10");
        //加入请求参数中
        params.put("dat", map);
        //进行网络请求
        mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,new AbStringHttpResponseListener() {
            // start_row is list.size(), so the next page follows the rows already shown. With 10
            // rows loaded, it asks for rows 10 to 19 and appends them without clearing. An empty
            // dat adds nothing, but the adapter is still notified.
            @Override
            public void onSuccess(int statusCode, String content) {
                //对数据进行解析
                ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
                //如果解析成功
                if (result != null) {
                    //如果请求成功
                    if (1 == result.getRet()){
                        //遍历data
                        for ( Map<String,String> map : result.getDat()) {
                            //创建一个地址模型对象
                            OftenRunWayModel oftenrunwayModel = new OftenRunWayModel();
                            //给地址模型对象赋值
                            oftenrunwayModel.setAddreId(map.get("address_id"));
                            // As in GetAddress, keys missing from the map leave the model's fields
                            // null.
                            oftenrunwayModel.setCity(map.get("city"));
                            oftenrunwayModel.setSaddress(map.get("address"));
                            //将地址模型添加到列表集合
                            list.add(oftenrunwayModel);
                        }
                        //刷新适配器
                        adapter.notifyDataSetChanged();
                    }else {
                        //请求失败就显示接口返回的msg
                        AbToastUtil.showToast(OftenRunWayActivity.this, result.getMsg());
                    }
                }else {
                    //解析失败
                    AbToastUtil.showToast(OftenRunWayActivity.this,"数据解析失败");
                }
            }
            // No start handling is needed for a pull-up, since the footer view shows its own
            // progress.
            @Override
            public void onStart() {
            }

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				
				// As in GetAddress, only statusCode 600 leads to a toast.
				if (statusCode == 600) {
					PublicToast.showToast(OftenRunWayActivity.this, "请检查您的网络连接是否可用", 1);
				}
				
			}

            // This ends the footer state and calls dismiss again on the dialog that initData
            // created.
            @Override
            public void onFinish() {
                //取消对话框
                mDialogFragment.dismiss();
                //下拉刷新，上拉加载结束
                mAbPullToRefreshView.onFooterLoadFinish();
            }
        });
    }
	/**
     * 功能:初始化标题栏
     */
    private void initTitleBar() {
        // The BaseActivity title bar is hidden so that only the layout's own TitleBar is shown.
        this.getTitleBar().setVisibility(View.GONE);
        titleBar.getTxtTitle().setText("常跑路线");
        titleBar.getBtnLeft().setVisibility(View.VISIBLE);
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The left button closes this screen.
				finish();
			}
		});
        // The message button is hidden on this screen.
        titleBar.getBtnMsg().setVisibility(View.GONE);
    }
}
