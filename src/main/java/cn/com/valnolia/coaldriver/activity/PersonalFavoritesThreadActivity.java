/*
 * Shows the signed-in user's favourite forum threads in a pull-to-refresh list. On create, a load
 * dialog is shown whose load callback runs the first refresh. After that, pulling the header
 * reloads from row 0 and pulling the footer fetches the next page, starting at the current list
 * size. Both requests post the same function with paging values and turn each returned record into
 * a CircleForumModel in one list shared with the adapter. Each request's finish callback dismisses
 * the shared dialog and ends the matching pull animation.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.CircleForumModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.FavoritesThreadAdapter;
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
 * 个人中心-我的收藏帖子页面
 */
public class PersonalFavoritesThreadActivity extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	/**
	 * Filled in from the layout by AbIocView; initTitleBar hides the base activity's title bar so
	 * that this in-layout bar is the one shown.
	 */
	@AbIocView(id = R.id.favorites_thread_title)
	private TitleBar titleBar;
	@AbIocView(id = R.id.favorites_thread_lst_circle)
	private ListView lstCircle;
	/**
	 * Backs the adapter: a refresh clears and refills it, a footer load appends to it, and its
	 * size gives the next page's start_row.
	 */
	private List<CircleForumModel> list = null;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	/**
	 * Created once in initData and dismissed in the onFinish of both requests, so later pulls
	 * dismiss this same instance.
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	private FavoritesThreadAdapter myCircleAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_favorites_thread);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.favorites_thread_root));
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		initTitleBar();
		// initData runs before the pull view and the list are assigned, but the request it starts
		// reads them only in its response callbacks.
		initData();
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.favorites_thread_ptrv);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		list = new ArrayList<CircleForumModel>();
		myCircleAdapter = new FavoritesThreadAdapter(this, list);
		lstCircle.setAdapter(myCircleAdapter);
		// The two true flags pause image loading both while the list is dragged and while it
		// flings.
		lstCircle.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
	}

	/**
	 * Always fetches the first page, rows 0 to 9, and replaces the list with it.
	 */
	public void refreshTask() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "circle.getFavThreadList");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						// 开始执行前
					}

					@Override
					public void onFinish() {
						// 完成后调用，失败，成功，都要调用
						mDialogFragment.dismiss();
						// Runs on success and failure alike, so the header spinner always stops.
						mAbPullToRefreshView.onHeaderRefreshFinish();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						
						ResultModelForObject result = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);
						// A null result means the response could not be parsed into
						// ResultModelForObject, and a toast says so.
						if (result != null) {
							// A ret of 1 marks success; any other value shows the server's msg
							// instead.
							if (1 == result.getRet()) {
								if (result.getDat() != null
										&& !result.getDat().isEmpty()) {
									// The list is cleared only once a non-empty page has arrived.
									// On a failure or a non-1 ret the old items stay on screen.
									list.clear();
									for (Map<String, Object> map : result
											.getDat()) {
										CircleForumModel circleModel = new CircleForumModel();
										circleModel.setTid(AgentUtils
												.objectToString(map.get("tid")));
										circleModel.setSubject(AgentUtils
												.objectToString(map
														.get("subject")));
										circleModel.setUid(AgentUtils
												.objectToString(map.get("uid")));
										circleModel.setAuthor(AgentUtils
												.objectToString(map
														.get("author")));
										circleModel
												.setReplies(AgentUtils
														.objectToString(map
																.get("replies")));
										circleModel
												.setDateline(AgentUtils
														.objectToString(map
																.get("dateline")));
										circleModel
												.setAttachment(AgentUtils
														.objectToString(map
																.get("attachment")));
										circleModel
												.setDigest(AgentUtils
														.objectToString(map
																.get("digest")));
										// The photo is set only when the value is non-empty. The
										// raw value is appended to the resource URL, so a path
										// like "p/1.jpg" becomes resource URL + "p/1.jpg";
										// otherwise userPhoto stays unset.
										if (!AbStrUtil
												.isEmpty(AgentUtils
														.objectToString(map
																.get("user_photo")))) {
											circleModel
													.setUserPhoto(AgentUtils
															.getResourceUrl(getApplicationContext())
															+ map.get("user_photo"));
										}
										list.add(circleModel);
									}
									myCircleAdapter.notifyDataSetChanged();
								} else {
									// An empty or missing dat on refresh shows a dialog and also
									// empties the list, so removed favourites disappear.
									DialogUtils.getInstance(PersonalFavoritesThreadActivity.this).createDialog("没有查询到收藏", "确定", null);
									list.clear();
									myCircleAdapter.notifyDataSetChanged();
								}
							} else {
								AbToastUtil.showToast(
										PersonalFavoritesThreadActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(
									PersonalFavoritesThreadActivity.this,
									"数据解析失败");
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// 网络联接错误
						if (statusCode == 600) {
							PublicToast
									.showToast(
											PersonalFavoritesThreadActivity.this,
											"请检查您的网络连接是否可用",
											Toast.LENGTH_LONG);
						}
					}
				});
	}

	/**
	 * Fetches the page that follows the rows already held and appends it without clearing.
	 */
	public void loadMoreTask() {

		AbRequestParams params = new AbRequestParams();
		params.put("fun", "circle.getFavThreadList");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		// Offset equals the items held: after two full pages (20 items) the request asks from row
		// 20 for up to 10 more.
		map.put("start_row", String.valueOf(list.size()));
		map.put("rows_per_page", "10");
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						// 开始执行前
					}

					@Override
					public void onFinish() {
						// 完成后调用，失败，成功，都要调用
						mDialogFragment.dismiss();
						// Ends the footer animation whatever the outcome.
						mAbPullToRefreshView.onFooterLoadFinish();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForObject result = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);
						if (result != null) {
							if (1 == result.getRet()) {
								if (result.getDat() != null
										&& !result.getDat().isEmpty()) {
									for (Map<String, Object> map : result
											.getDat()) {
										CircleForumModel circleModel = new CircleForumModel();
										circleModel.setTid(AgentUtils
												.objectToString(map
														.get("tid")));
										circleModel.setSubject(AgentUtils
												.objectToString(map
														.get("subject")));
										circleModel.setUid(AgentUtils
												.objectToString(map.get("uid")));
										circleModel.setAuthor(AgentUtils
												.objectToString(map
														.get("author")));
										circleModel
												.setReplies(AgentUtils
														.objectToString(map
																.get("replies")));
										circleModel
												.setDateline(AgentUtils
														.objectToString(map
																.get("dateline")));
										circleModel
												.setAttachment(AgentUtils
														.objectToString(map
																.get("attachment")));
										circleModel
												.setDigest(AgentUtils
														.objectToString(map
																.get("digest")));
										if (!AbStrUtil
												.isEmpty(AgentUtils
														.objectToString(map
																.get("user_photo")))) {
											circleModel
													.setUserPhoto(AgentUtils
															.getResourceUrl(getApplicationContext())
															+ map.get("user_photo"));
										}
										list.add(circleModel);
									}
									myCircleAdapter.notifyDataSetChanged();
								} else {
									// An empty page only shows a dialog; the list and adapter are
									// left unchanged.
									DialogUtils.getInstance(PersonalFavoritesThreadActivity.this).createDialog("没有更多收藏", "确定", null);
								}
							} else {
								AbToastUtil.showToast(
										PersonalFavoritesThreadActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(
									PersonalFavoritesThreadActivity.this,
									"数据解析失败");
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// 网络联接错误
						if (statusCode == 600) {
							PublicToast
									.showToast(
											PersonalFavoritesThreadActivity.this,
											"请检查您的网络连接是否可用",
											Toast.LENGTH_LONG);
						}
					}
				});

	}

	private void initTitleBar() {

		// Hides the base activity's title bar in favour of the TitleBar from this layout.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("我的收藏");
		titleBar.getBtnLook().setVisibility(View.GONE);
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * A back key press finishes the activity on key down and returns false without passing the
	 * event to super. Every other key event goes through normal dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();

			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		loadMoreTask();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		refreshTask();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Shows the load dialog and uses its onLoad callback to start the first refresh, so the first
	 * page is requested while the dialog is visible.
	 */
	private void initData() {
		// 等待加载对话框 缓存对话框部件
		mDialogFragment = AbDialogUtil.showLoadDialog(this,
				R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(
				new AbDialogFragment.AbDialogOnLoadListener() {
					@Override
					public void onLoad() {
						refreshTask();
					}
				});
	}
}
