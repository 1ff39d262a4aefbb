/*
 * Lists the news of one category, with pull-down refresh and pull-up paging. The category id comes
 * from the "type" argument set by NewsActivity. onCreateContentView wires the views and calls
 * initData, which shows a load panel whose onLoad runs refreshTask for the first page. refreshTask
 * replaces the shared list with rows from offset 0, and loadMoreTask appends rows starting at the
 * list's current size. Both then notify the adapter that was built over that list.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.NewsModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.NewsListAdapter;
import cn.com.valnolia.coaldriver.widget.PublicToast;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资讯列表
 */
public class NewsListFragment extends AbFragment implements
		AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener{
	/**
	 * Created once in onCreateContentView and given to the adapter. refreshTask replaces its
	 * contents; loadMoreTask appends to it. Its size is the paging offset.
	 */
	private List<NewsModel> list = null;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;
	private NewsListAdapter myListViewAdapter = null;
	private AbLoadDialogFragment mDialogFragment = null;
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	private String keyword; // 关键字
	/**
	 * Category id sent as "type_id" in every request.
	 */
	private String type; // 类型

	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_news_list, null);
		AbViewUtil.scaleContentView((LinearLayout) view
				.findViewById(R.id.news_list_llyt_root));
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbPullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.news_list_ptrv);
		mListView = (ListView) view.findViewById(R.id.news_list_lstv);

		// 设置监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);

		// 设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		list = new ArrayList<NewsModel>();
		myListViewAdapter = new NewsListAdapter(getActivity(), list);
		mListView.setAdapter(myListViewAdapter);
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		Bundle bundle = getArguments();
		// Requires arguments holding a "type" string. NewsActivity sets them before adding the
		// fragment.
		type = bundle.getString("type");
		initData();
		return view;
	}

	public void initData() {
		// Fragment显示进度条
		mDialogFragment = AbDialogUtil.showLoadPanel(getActivity(),
				R.drawable.ic_load, "查询中,请等一小会");
		// The first page loads only once the panel's onLoad fires. The request's onFinish later
		// dismisses this same mDialogFragment.
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				refreshTask();
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showContentView();
	}

	/**
	 * 响应上拉加载的回调事件
	 */
	public void onFooterLoad(AbPullToRefreshView view) {
		loadMoreTask();
	}

	/**
	 * 响应下拉刷新的回调事件
	 */
	public void onHeaderRefresh(AbPullToRefreshView view) {
		refreshTask();
	}

	/**
	 * 描述：刷新任务.
	 *
	 */
	public void refreshTask() {
		// Always asks for the first page: start_row 0, 10 rows.
		AbRequestParams params = new AbRequestParams();
		// 参数
		params.put("fun", "news.getNewsList");
		params.put("ver", "2_4");
		Map<String, String> mapOfDat = new HashMap<String, String>();
		mapOfDat.put("user_id", AgentUtils.getUserId(getActivity()));
		mapOfDat.put("user_type", "2");
		mapOfDat.put("type_id", type);
		mapOfDat.put("start_row", "0");
		mapOfDat.put("rows_per_page", "10");
		params.put("dat", mapOfDat);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getActivity()), params,
				new AbStringHttpResponseListener() {
					public void onStart() {
					}

					public void onSuccess(int statusCode, String content) {
						ResultModelForString result = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (result != null) {
							if (1 == result.getRet()) {
								// The old items are dropped only after a successful reply, so a
								// failed refresh leaves the current list on screen.
								list.clear();
								for (Map<String, String> map : result.getDat()) {
									NewsModel newsModel = new NewsModel();
									newsModel.setNewsId(map.get("news_id"));
									newsModel
											.setNewsTitle(map.get("news_title"));
									// 图片地址为空时不设置图片
									if (!AbStrUtil.isEmpty(AgentUtils
											.objectToString(map.get("news_pic")))) {
										newsModel
												.setNewsPic(AgentUtils
														.getResourceUrl(getActivity())
														+ map.get("news_pic"));
									}
									newsModel.setNewsAuthor(map
											.get("news_author"));
									newsModel.setNewsUrl(map.get("news_url"));
									newsModel.setDateline(map.get("dateline"));
									newsModel.setDescription(map
											.get("description"));
									list.add(newsModel);
								}
								// The adapter was built over this list, so it only needs notifying
								// after the list changes in place.
								myListViewAdapter.notifyDataSetChanged();
							} else {
								AbToastUtil.showToast(getActivity(),
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(getActivity(), "数据解析失败");
						}
					}

					public void onFailure(int statusCode, String content,
							Throwable error) {
						if (statusCode == 600) {
							PublicToast.showToast(getActivity(),
									"请检查您的网络连接是否可用",
									1);
						}
					}

					public void onFinish() {
						mDialogFragment.dismiss();
						// Ends the pull-down header state whether the request succeeded or failed.
						mAbPullToRefreshView.onHeaderRefreshFinish();
					}

				});
	}

	/**
	 * 描述：加载更多任务
	 *
	 */
	public void loadMoreTask() {
		AbRequestParams params = new AbRequestParams();
		// 参数
		params.put("fun", "news.getNewsList");
		params.put("ver", "2_4");
		Map<String, String> mapOfDat = new HashMap<String, String>();
		mapOfDat.put("user_id", AgentUtils.getUserId(getActivity()));
		mapOfDat.put("user_type", "2");
		mapOfDat.put("type_id", type);
		// The offset is the number of items already shown. For example, with 20 items start_row is
		// "20" and up to 10 more rows are requested.
		mapOfDat.put("start_row", String.valueOf(list.size()));
		mapOfDat.put("rows_per_page", "10");
		params.put("dat", mapOfDat);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getActivity()), params,
				new AbStringHttpResponseListener() {
					public void onStart() {
					}

					public void onSuccess(int statusCode, String content) {
						ResultModelForString result = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (result != null) {
							if (1 == result.getRet()) {
								// No clear here; the new rows follow the existing items in server
								// order.
								for (Map<String, String> map : result.getDat()) {
									NewsModel newsModel = new NewsModel();
									newsModel.setNewsId(map.get("news_id"));
									newsModel
											.setNewsTitle(map.get("news_title"));
									// 图片地址为空时不设置图片
									if (!AbStrUtil.isEmpty(AgentUtils
											.objectToString(map.get("news_pic")))) {
										newsModel
												.setNewsPic(AgentUtils
														.getResourceUrl(getActivity())
														+ map.get("news_pic"));
									}
									newsModel.setNewsAuthor(map
											.get("news_author"));
									newsModel.setNewsUrl(map.get("news_url"));
									newsModel.setDateline(map.get("dateline"));
									newsModel.setDescription(map
											.get("description"));
									list.add(newsModel);
								}
								myListViewAdapter.notifyDataSetChanged();
							} else {
								AbToastUtil.showToast(getActivity(),
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(getActivity(), "数据解析失败");
						}
					}

					public void onFailure(int statusCode, String content,
							Throwable error) {
						if (statusCode == 600) {
							PublicToast.showToast(getActivity(),
									"请检查您的网络连接是否可用",
									1);
						}
					}

					public void onFinish() {
						mDialogFragment.dismiss();
						// Ends the pull-up footer state after success or failure. This same
						// mDialogFragment is dismissed again here.
						mAbPullToRefreshView.onFooterLoadFinish();
					}

				});
	}
	/**
	 * If the stored keyword is empty, it is replaced with "" before being returned, so callers get
	 * that value rather than the unset field.
	 */
	public String getKeyword() {
		if (AbStrUtil.isEmpty(keyword)) {
			keyword = "";
		}
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
