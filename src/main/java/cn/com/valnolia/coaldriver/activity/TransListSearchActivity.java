/*
 * Shows a driver-side list of transport routes, either search results filtered by departure
 * address or the user's own routes, chosen by the "type" extra in the launching intent. onCreate
 * wires the views and then initData opens a loading dialog whose load callback runs refreshTask
 * for the first page. Pulling down calls refreshTask, which fetches from row 0 and replaces the
 * list. Pulling up calls loadMoreTask, which fetches from the current list size and appends. Both
 * tasks fill mOrderModeList, the same list the adapter renders, then call notifyDataSetChanged.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.TransOrderModel;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;
import cn.com.valnolia.coaldriver.widget.TransListSearchAdapter;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransListSearchActivity extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener{

	/**
	 * Injected by the AbIocView annotation from the layout set in onCreate; this bar replaces the
	 * base activity's own title bar.
	 */
	@AbIocView(id = R.id.trans_list_search_title)
	private TitleBar titleBar;
	private ListView mListView = null;
	private TransListSearchAdapter mTransListAdapter;
	/**
	 * The same instance is handed to the adapter, so rows show by mutating this list and calling
	 * notifyDataSetChanged, never by replacing it.
	 */
	private List<TransOrderModel> mOrderModeList = null;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * Created in initData and dismissed in the onFinish of both request callbacks, so initData
	 * must run before any request finishes.
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	private AbHttpUtil mAbHttpUtil = null;
	// 数据解析
	private Gson gson = new Gson();
	// 出发地址（搜索条件）
	private String fromAdd = "";
	// 类型（搜索路线，我的路线）
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before the findViewById calls below and before the injected
		// titleBar is used.
		this.setAbContentView(R.layout.layout_trans_list_search);
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.trans_list_search_root);
		// Scales the root layout for the screen; it runs once, before the list is filled.
		AbViewUtil.scaleContentView(rootLayout);
		
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// The extras are read before initTitleBar because the title text depends on type.
		Intent intent = this.getIntent();
		// 出发地址
		fromAdd = intent.getStringExtra("fromAdd");
		// 类型（搜索路线，我的路线）
		type = intent.getStringExtra("type");
		// 标题初始化
		initTitleBar();

		// The refresh and load listeners set below route pull gestures back to onHeaderRefresh and
		// onFooterLoad in this class.
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.trans_list_search_ptrv_coal);
		mListView = (ListView) findViewById(R.id.trans_list_search_lst);
		// 设置监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// 设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		// Starts empty; the first rows arrive through initData's load callback.
		mOrderModeList = new ArrayList<TransOrderModel>();

		mTransListAdapter = new TransListSearchAdapter(this, mOrderModeList);
		mListView.setAdapter(mTransListAdapter);
		// Pauses image loading while the list scrolls and while it flings, so row images load only
		// when scrolling stops.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

		// 初始化数据
		initData();
	}

	/**
	 * 刷新
	 */
	public void refreshTask(){
		// The "fun" parameter is set only when type equals one of the two known constants; any
		// other type sends the request without it.
		AbRequestParams params = new AbRequestParams();
		// 调用符
		if(AgentConstants.SEARCH_TRANS.equals(type)){
			params.put("fun", "trans.getRouteList");
		}
		if(AgentConstants.MY_TRANS.equals(type)){
			params.put("fun", "trans.getMyRouteList");
		}
		params.put("ver", "2_4");
		// 参数
		Map<String, String> dat = new HashMap<String, String>();
		// 用户Id
		dat.put("user_id", AgentUtils.getUserId(this));
		// 用户类型：车主
		dat.put("user_type", "2");
		// Only the search type sends a departure-address filter; the my-routes request carries no
		// address_from at all.
		if(AgentConstants.SEARCH_TRANS.equals(type)){
			// 出发地址（搜索）
			if("".equals(fromAdd)){
				dat.put("address_from","");
			}else{
				dat.put("address_from",fromAdd);
			}
		}
		// 开始条数
		dat.put("start_row", "0");
		// 每页条数
		dat.put("rows_per_page", "10");
		// A refresh always asks for rows 0 to 9, so the result replaces whatever pages were loaded
		// before.
		params.put("dat", dat);
		mAbHttpUtil.post(
				AgentUtils.getServerUrl(getApplicationContext()), params,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// Gson returns null for empty content, which falls through to the "数据解析失败"
						// toast. Malformed JSON is caught and reaches that branch as well.
						ResultModelForObject model = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);
						// Three outcomes: ret 1 with rows fills the list, ret 1 with no rows shows
						// a dialog, and any other ret shows the server's msg as a toast.
						if (model != null) {
							if (1 == model
									.getRet()) {
								if (model.getDat() != null
										&& !model.getDat().isEmpty()) {
									// Clearing happens only once a non-empty page has arrived, so
									// a failed or rejected refresh leaves the old rows on screen.
									mOrderModeList.clear();
									if(AgentConstants.SEARCH_TRANS.equals(type)){
										// 循环取出全部的路线信息
										for (Iterator iterator = model.getDat().iterator(); iterator
												.hasNext();) {
											Map<String, Object> map = (Map<String, Object>) iterator.next();
											TransOrderModel stateModel = new TransOrderModel();
											// 路线ID
											stateModel.setRouteId(AgentUtils.objectToString(map
													.get("route_id")));
											// An image URL is built only when route_img is
											// non-empty, by prefixing the resource base URL;
											// otherwise routeImg is left unset.
											if (!AbStrUtil.isEmpty(AgentUtils
													.objectToString(map.get("route_img")))) {
												stateModel.setRouteImg(AgentUtils
														.getResourceUrl(getApplicationContext())
														+ AgentUtils.objectToString(map
																.get("route_img")));
											}
											// 装货地址
											stateModel.setAddressFrom(AgentUtils
													.objectToString(map.get("address_from")));
											// 卸货地址
											stateModel.setAddressEnd(AgentUtils
													.objectToString(map.get("address_end")));
											// 是否关注
											stateModel.setIsAttention(AgentUtils.objectToString(map
													.get("is_attention")));
											// The search branch also copies is_attention; the
											// my-routes branch below skips it, so that field stays
											// unset for those rows.
											stateModel.setTransNum(AgentUtils.objectToString(map
													.get("trans_num")));
											mOrderModeList.add(stateModel);
										}
										mTransListAdapter.notifyDataSetChanged();
									}
									// The same mapping as the search branch, minus is_attention.
									if(AgentConstants.MY_TRANS.equals(type)){
										// 循环取出全部的路线信息
										for (Iterator iterator = model.getDat().iterator(); iterator
												.hasNext();) {
											Map<String, Object> map = (Map<String, Object>) iterator.next();
											TransOrderModel stateModel = new TransOrderModel();
											// 路线ID
											stateModel.setRouteId(AgentUtils.objectToString(map
													.get("route_id")));
											if (!AbStrUtil.isEmpty(AgentUtils
													.objectToString(map.get("route_img")))) {
												stateModel.setRouteImg(AgentUtils
														.getResourceUrl(getApplicationContext())
														+ AgentUtils.objectToString(map
																.get("route_img")));
											}
											// 装货地址
											stateModel.setAddressFrom(AgentUtils
													.objectToString(map.get("address_from")));
											// 卸货地址
											stateModel.setAddressEnd(AgentUtils
													.objectToString(map.get("address_end")));
											stateModel.setTransNum(AgentUtils.objectToString(map
													.get("trans_num")));
											mOrderModeList.add(stateModel);
										}
										mTransListAdapter.notifyDataSetChanged();
									}
									
								} else {
									// No dialog is shown for a type that matches neither constant,
									// but the list is still cleared below.
									if(AgentConstants.SEARCH_TRANS.equals(type)){
										DialogUtils.getInstance(TransListSearchActivity.this).createDialog(
												"没有查询到搜索路线", "", null);
									}
									if(AgentConstants.MY_TRANS.equals(type)){
										DialogUtils.getInstance(TransListSearchActivity.this).createDialog(
												"没有查询到我的路线", "", null);
									}
									// An empty first page empties the screen, unlike loadMoreTask,
									// which keeps existing rows when a page comes back empty.
									mOrderModeList.clear();
									mTransListAdapter.notifyDataSetChanged();
								}
							} else {
								// 发送提示
								AbToastUtil.showToast(
										TransListSearchActivity.this, model.getMsg());
							}
						} else {
							// 发送提示
							AbToastUtil.showToast(TransListSearchActivity.this,
									"数据解析失败");
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 shows the network toast; other failures show nothing,
						// and onFinish still runs.
						if (statusCode == 600) {
							PublicToast
									.showToast(TransListSearchActivity.this,
											"请检查您的网络连接是否可用", 1);
						}
					}

					@Override
					public void onFinish() {
						// Closes the loading dialog and stops the header spinner whatever the
						// outcome.
						mDialogFragment.dismiss();
						// 结束下拉刷新
						mAbPullToRefreshView.onHeaderRefreshFinish();
					}

				});
	}

	/**
	 * 读取
	 */
	public void loadMoreTask(){
		// Builds the same request as refreshTask except for start_row, which comes from the
		// current list size.
		AbRequestParams params = new AbRequestParams();
		// 调用符
		if(AgentConstants.SEARCH_TRANS.equals(type)){
			params.put("fun", "trans.getRouteList");
		}
		if(AgentConstants.MY_TRANS.equals(type)){
			params.put("fun", "trans.getMyRouteList");
		}
		params.put("ver", "2_4");
		// 参数
		Map<String, String> dat = new HashMap<String, String>();
		// 用户Id
		dat.put("user_id", AgentUtils.getUserId(this));
		// 用户类型：车主
		dat.put("user_type", "2");
		if(AgentConstants.SEARCH_TRANS.equals(type)){
			// 出发地址（搜索）
			if("".equals(fromAdd)){
				dat.put("address_from","");
			}else{
				dat.put("address_from",fromAdd);
			}
		}
		// 开始条数
		dat.put("start_row", String.valueOf(mOrderModeList.size()));
		// 每页条数
		dat.put("rows_per_page", "10");
		// start_row uses mOrderModeList.size(), e.g. after 10 rows then a 7-row page the list
		// holds 17, so the next request asks from row 17.
		params.put("dat", dat);
		mAbHttpUtil.post(
				AgentUtils.getServerUrl(getApplicationContext()), params,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForObject model = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);
						if (model != null) {
							if (1 == model
									.getRet()) {
								if (model.getDat() != null
										&& !model.getDat().isEmpty()) {
									// Rows are appended without clearing, extending the pages
									// already shown.
									if(AgentConstants.SEARCH_TRANS.equals(type)){
										// 循环取出全部的路线信息
										for (Iterator iterator = model.getDat().iterator(); iterator
												.hasNext();) {
											Map<String, Object> map = (Map<String, Object>) iterator.next();
											TransOrderModel stateModel = new TransOrderModel();
											// 路线ID
											stateModel.setRouteId(AgentUtils.objectToString(map
													.get("route_id")));
											if (!AbStrUtil.isEmpty(AgentUtils
													.objectToString(map.get("route_img")))) {
												stateModel.setRouteImg(AgentUtils
														.getResourceUrl(getApplicationContext())
														+ AgentUtils.objectToString(map
																.get("route_img")));
											}
											// 装货地址
											stateModel.setAddressFrom(AgentUtils
													.objectToString(map.get("address_from")));
											// 卸货地址
											stateModel.setAddressEnd(AgentUtils
													.objectToString(map.get("address_end")));
											// 是否关注
											stateModel.setIsAttention(AgentUtils.objectToString(map
													.get("is_attention")));
											stateModel.setTransNum(AgentUtils.objectToString(map
													.get("trans_num")));
											mOrderModeList.add(stateModel);
										}
										mTransListAdapter.notifyDataSetChanged();
									}
									// The same append loop for my routes, again without
									// is_attention.
									if(AgentConstants.MY_TRANS.equals(type)){
										// 循环取出全部的路线信息
										for (Iterator iterator = model.getDat().iterator(); iterator
												.hasNext();) {
											Map<String, Object> map = (Map<String, Object>) iterator.next();
											TransOrderModel stateModel = new TransOrderModel();
											// 路线ID
											stateModel.setRouteId(AgentUtils.objectToString(map
													.get("route_id")));
											if (!AbStrUtil.isEmpty(AgentUtils
													.objectToString(map.get("route_img")))) {
												stateModel.setRouteImg(AgentUtils
														.getResourceUrl(getApplicationContext())
														+ AgentUtils.objectToString(map
																.get("route_img")));
											}
											// 装货地址
											stateModel.setAddressFrom(AgentUtils
													.objectToString(map.get("address_from")));
											// 卸货地址
											stateModel.setAddressEnd(AgentUtils
													.objectToString(map.get("address_end")));
											stateModel.setTransNum(AgentUtils.objectToString(map
													.get("trans_num")));
											mOrderModeList.add(stateModel);
										}
										mTransListAdapter.notifyDataSetChanged();
									}
								} else {
									// An empty page shows the no-results dialog but keeps the rows
									// already loaded.
									if(AgentConstants.SEARCH_TRANS.equals(type)){
										DialogUtils.getInstance(TransListSearchActivity.this).createDialog(
												"没有查询到搜索路线", "", null);
									}
									if(AgentConstants.MY_TRANS.equals(type)){
										DialogUtils.getInstance(TransListSearchActivity.this).createDialog(
												"没有查询到我的路线", "", null);
									}
								}
							} else {
								// 发送提示
								AbToastUtil.showToast(
										TransListSearchActivity.this, model.getMsg());
							}
						} else {
							// 发送提示
							AbToastUtil.showToast(TransListSearchActivity.this,
									"数据解析失败");
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if (statusCode == 600) {
							PublicToast
									.showToast(TransListSearchActivity.this,
											"请检查您的网络连接是否可用", 1);
						}
					}

					@Override
					public void onFinish() {
						// Ends the footer spinner; refreshTask ends the header one instead.
						mDialogFragment.dismiss();
						// 结束上拉加载
						mAbPullToRefreshView.onFooterLoadFinish();
					}

				});
	}
	/**
	 * 数据初始化
	 */
	private void initData() {
		// 转圈
		mDialogFragment = AbDialogUtil.showLoadDialog(this,
				R.drawable.ic_load, "查询中,请等一小会");
		// refreshTask runs from the dialog's load callback, so the first request starts only once
		// the loading dialog is up.
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				// 获取路线列表
				refreshTask();
			}
		});
	}

	/**
	 * 标题初始化
	 */
	private void initTitleBar() {
		// 标题显示隐藏
		this.getTitleBar().setVisibility(View.GONE);
		// Title text is set only for the two known types.
		if(AgentConstants.SEARCH_TRANS.equals(type)){
			// 标题名称设置
			titleBar.getTxtTitle().setText("搜索结果");
		}
		if(AgentConstants.MY_TRANS.equals(type)){
			// 标题名称设置
			titleBar.getTxtTitle().setText("我的路线");
		}
		// 标题左侧按钮监听
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 结束当前画面
				TransListSearchActivity.this.finish();
			}
		});
	}

	/**
	 * Pull-up gesture: appends the next page.
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		loadMoreTask();
	}

	/**
	 * Pull-down gesture: reloads from row 0.
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		refreshTask();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key press closes the activity on ACTION_DOWN, before super sees the event; other
		// keys and key-up events go to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finish();
				// finish has already been called, so the false return does not stop the activity
				// from closing.
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
