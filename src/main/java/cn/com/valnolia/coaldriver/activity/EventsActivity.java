/*
 * Shows a paged list of promotional activities fetched from the server. Pulling down reloads the
 * first page, and pulling up appends the next page. Both requests send the same API name and
 * parameters except the starting row, and both turn each returned map into an EventsModel in the
 * shared list the adapter displays. The first load starts from the callback of a loading dialog
 * created in initData. Both response listeners dismiss that dialog and end the matching pull
 * animation when the request ends, whatever the outcome, and an empty result shows an information
 * dialog rather than a toast.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.EventsModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.EventsAdapter;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;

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
import java.util.List;
import java.util.Map;

/**
 * 活动专区页面
 * 
 */
public class EventsActivity extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {
	// 标题栏
	@AbIocView(id = R.id.events_title)
	private TitleBar titleBar;
	@AbIocView(id = R.id.events_lstv)
	private ListView lstOrder;

	/**
	 * Shared by the adapter and both request listeners. Refresh replaces its contents, load-more
	 * appends to it, and its size is the start row of the next page.
	 */
	private List<EventsModel> list = null;// 下方显示的活动列表
	/**
	 * Not injected like the annotated views; it is looked up in onCreate, and this activity
	 * registers itself as both its header and footer listener.
	 */
	private AbPullToRefreshView mAbPullToRefreshView = null;// 刷新加载更多

	private AbHttpUtil mAbHttpUtil = null;// 网络类
	private Gson gson = new Gson();// 转换型实体
	private AbLoadDialogFragment mDialogFragment = null;// 加载动画
	private EventsAdapter myListViewAdapter = null;// 适配器

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_events);
		LinearLayout rootLayout = (LinearLayout) this
				.findViewById(R.id.events_llyt_root);
		AbViewUtil.scaleContentView(rootLayout);
		mAbHttpUtil = AbHttpUtil.getInstance(EventsActivity.this);
		initTitleBar();
		// Shows the loading dialog whose callback performs the first refresh; the list and the
		// adapter are created later in the same onCreate call.
		initData();
		// 获取下拉刷新控件
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.events_ptrv);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		// The listeners only change this list in place and then call notifyDataSetChanged on the
		// adapter built from it; they never assign a new list.
		list = new ArrayList<EventsModel>();
		myListViewAdapter = new EventsAdapter(EventsActivity.this, list);
		lstOrder.setAdapter(myListViewAdapter);
		/*
		 * 滑动listview时有可能会重新利用convertView且imageloader同时加载图片也会更新视图，所以使用PauseOnScrollListener暂停加载图片
		 */
		lstOrder.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
	}

	/**
	 * 刷新时服务器访问
	 */
	public void refreshTask() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "home.getActivityAreaList");// 服务器端API名称
		params.put("ver", "2_4");// 接口版本号
		// dat里放参数
		Map<String, String> dat = new HashMap<String, String>();
		dat.put("user_id", AgentUtils.getUserId(EventsActivity.this));
		dat.put("user_type", "2");
		// Always asks for the first ten rows, so a refresh also drops any further pages loaded
		// earlier, because the list is cleared before refilling.
		dat.put("start_row", "0");
		dat.put("rows_per_page", "10");

		params.put("dat", dat);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForObject result = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);
						if (null == result) {
							AbToastUtil.showToast(EventsActivity.this,
									"数据解析失败");
							return;
						}
						if (1 == result.getRet()) {
							// 查询成功
							List<Map<String, Object>> listMapForObject = result
									.getDat();
							// An empty first page clears the list as well, so activities from an
							// earlier load are not left on screen after the dialog says none were
							// found.
							if (null == listMapForObject
									|| listMapForObject.isEmpty()) {
								DialogUtils.getInstance(EventsActivity.this)
										.createDialog("没有查询到活动", "确定", null);
								list.clear();
								myListViewAdapter.notifyDataSetChanged();
							} else {
								// 将listMapForObject的元素转换成EventsModel放入list
								list.clear();
								// Each returned map becomes a fresh EventsModel; values are read
								// through objectToString, so the model holds strings except for
								// the lock flag.
								for (Map<String, Object> map : listMapForObject) {
									EventsModel em = new EventsModel();
									em.setBeginTime(AgentUtils
											.objectToString(map.get("begin_time")));
									em.setContent(AgentUtils
											.objectToString(map.get("content")));
									em.setEndTime(AgentUtils
											.objectToString(map.get("end_time")));
									em.setOrderId(AgentUtils
											.objectToString(map.get("order_id")));
									em.setPageUrl(AgentUtils
											.objectToString(map.get("page_url")));
									// A non-empty picture path is prefixed with the resource base
									// URL, so a relative path "a.png" becomes that base followed
									// by "a.png". An empty or missing picture leaves the model's
									// picture unset instead of pointing at the bare base URL.
									if (!AbStrUtil.isEmpty(AgentUtils
											.objectToString(map.get("picture")))) {
										em.setPicture(AgentUtils
												.getResourceUrl(EventsActivity.this)
												+ AgentUtils
														.objectToString(map
																.get("picture")));
									}
									em.setTitle(AgentUtils.objectToString(map
											.get("title")));
									em.setIsLock(AgentUtils.objectToInt(map
											.get("is_lock")));

									list.add(em);
								}
								// 刷新UI
								myListViewAdapter.notifyDataSetChanged();
							}
						} else {
							// A ret other than 1 leaves the current list untouched and shows the
							// server's message.
							AbToastUtil.showToast(EventsActivity.this,
									result.getMsg());
						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
						// Runs after both success and failure; mDialogFragment is the one created
						// in initData and is shared by both listeners.
						mDialogFragment.dismiss();// 加载动画消失
						// Releases the pull-down header so another refresh can be triggered.
						mAbPullToRefreshView.onHeaderRefreshFinish();// 刷新完成
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if (statusCode == 600) {
							PublicToast.showToast(EventsActivity.this,
									"请检查您的网络连接是否可用", 1);
						}
					}
				});

	}

	/**
	 * 加载更多时服务器访问
	 */
	public void loadMoreTask() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "home.getActivityAreaList");// 服务器端API名称
		params.put("ver", "2_4");// 接口版本号
		// dat里放参数
		Map<String, String> dat = new HashMap<String, String>();
		dat.put("user_id", AgentUtils.getUserId(EventsActivity.this));
		dat.put("user_type", "2");
		// The next page starts after the rows already held: with 10 loaded it asks for start row
		// "10", and after another full page it asks for "20". The list is never cleared here, so
		// new rows are appended.
		dat.put("start_row", String.valueOf(list.size()));
		dat.put("rows_per_page", "10");

		params.put("dat", dat);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForObject result = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);
						if (null == result) {
							AbToastUtil.showToast(EventsActivity.this,
									"数据解析失败");
							return;
						}
						if (1 == result.getRet()) {
							// 查询成功
							List<Map<String, Object>> listMapForObject = result
									.getDat();
							// An empty page keeps the existing list as it is and only reports that
							// there are no more activities.
							if (null == listMapForObject
									|| listMapForObject.isEmpty()) {
								DialogUtils.getInstance(EventsActivity.this)
										.createDialog("没有更多活动", "确定", null);
							} else {
								// 将listMapForObject的元素转换成EventsModel追加到list
								for (Map<String, Object> map : listMapForObject) {
									EventsModel em = new EventsModel();
									em.setBeginTime(AgentUtils
											.objectToString(map.get("begin_time")));
									em.setContent(AgentUtils
											.objectToString(map.get("content")));
									em.setEndTime(AgentUtils
											.objectToString(map.get("end_time")));
									em.setOrderId(AgentUtils
											.objectToString(map.get("order_id")));
									em.setPageUrl(AgentUtils
											.objectToString(map.get("page_url")));
									if (!AbStrUtil.isEmpty(AgentUtils
											.objectToString(map.get("picture")))) {
										em.setPicture(AgentUtils
												.getResourceUrl(EventsActivity.this)
												+ AgentUtils
														.objectToString(map
																.get("picture")));
									}
									em.setTitle(AgentUtils.objectToString(map
											.get("title")));
									em.setIsLock(AgentUtils.objectToInt(map
											.get("is_lock")));

									list.add(em);
								}
								// 刷新UI
								myListViewAdapter.notifyDataSetChanged();
							}
						} else {
							AbToastUtil.showToast(EventsActivity.this,
									result.getMsg());
						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
						mDialogFragment.dismiss();// 加载动画消失
						// Releases the pull-up footer so another load-more can start; the header
						// is not touched.
						mAbPullToRefreshView.onFooterLoadFinish();// 加载完成
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Status 600 is the only failure that gets a visible hint; the pull
						// animation and dialog are still ended by onFinish.
						if (statusCode == 600) {
							PublicToast.showToast(EventsActivity.this,
									"请检查您的网络连接是否可用", 1);
						}
					}
				});

	}

	// 加载更多listview
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// A pull-up on the list requests the next page.
		loadMoreTask();
	}

	// 刷新listview
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// A pull-down fetches the first page again without showing the loading dialog a second
		// time.
		refreshTask();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// The dialog's onLoad callback sends the first request, so the initial fetch goes through
		// this dialog rather than a direct call.
		mDialogFragment = AbDialogUtil.showLoadDialog(EventsActivity.this,
				R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
					@Override
					public void onLoad() {
						refreshTask();
					}
				});
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		// Hides the base activity's title bar and shows the layout's own back button, which closes
		// the screen.
		this.getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("活动专区");
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// On a back press the screen finishes at once and false is returned, skipping
		// super.dispatchKeyEvent for that event.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
