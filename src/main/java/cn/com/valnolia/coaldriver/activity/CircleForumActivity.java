/*
 * Shows a paged list of forum circles fetched from the server, in one of two modes held in `type`:
 * all circles or the signed-in user's circles. Startup, a tab click or a pull-down each show a
 * loading dialog whose onLoad callback runs refreshTask, which asks for the first page and
 * replaces the rows. A pull-up runs loadMoreTask, which asks for the page starting at the current
 * row count and appends it. mOrderModeList is the one list the adapter draws, so both tasks change
 * it in place and then notify the adapter. Every request's onFinish dismisses mDialogFragment, so
 * a dialog is always assigned before a request is sent.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.CircleForumModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.CircleForumAdapter;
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
 * Registers itself as both the header and the footer listener of the pull view, so this one
 * activity answers pull-down refresh and pull-up load.
 */
public class CircleForumActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener{

	private AbPullToRefreshView mAbPullToRefreshView = null;

	/**
	 * Rows shown by the list; the adapter is built over this same instance, and its size is the
	 * start_row offset for the next page. A tab switch replaces the list and the adapter together,
	 * because replacing only the list would leave the adapter drawing the old one.
	 */
	private List<CircleForumModel> mOrderModeList = null;

	private CircleForumAdapter mCircleForumAdapter;

	private ListView mListView = null;

	/**
	 * Most recently shown loading dialog. initData, onHeaderRefresh and onFooterLoad each
	 * overwrite it, and each request's onFinish dismisses whatever it refers to when the response
	 * completes.
	 */
	private AbLoadDialogFragment mDialogFragment = null;

	private AbHttpUtil mAbHttpUtil = null;

	@AbIocView(id = R.id.circle_forum_title)
	private TitleBar titleBar;

	/**
	 * The click attribute names the handler method as a string, so myOnClick and allOnClick must
	 * keep names that match these annotations.
	 */
	@AbIocView(click = "myOnClick",id = R.id.circle_forum_llyt_my)
	private LinearLayout llytMy;

	@AbIocView(click = "allOnClick",id = R.id.circle_forum_llyt_all)
	private LinearLayout llytAll;

	@AbIocView(id = R.id.circle_forum_txt_my)
	private TextView txtMy;

	@AbIocView(id = R.id.circle_forum_txt_all)
	private TextView txtAll;

	@AbIocView(id = R.id.circle_forum_llyt_my_line)
	private LinearLayout llytMyLine;

	@AbIocView(id = R.id.circle_forum_llyt_all_line)
	private LinearLayout llytAllLine;

	private Gson gson = new Gson();

	/**
	 * Starts in all-circles mode. onSuccess reads this field when the response arrives, not when
	 * the request was sent, to pick the branch that fills the list.
	 */
	private String type = AgentConstants.FORUM;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置布局内容
		this.setAbContentView(R.layout.layout_circle_forum);
		AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.circle_forum_root));
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		initTitleBar();
		mAbPullToRefreshView = (AbPullToRefreshView)findViewById(R.id.circle_forum_ptrv_coal);
		mListView = (ListView)findViewById(R.id.circle_forum_lst);
		//设置监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		//设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		// The list is created first and passed to the adapter, so the adapter and mOrderModeList
		// share one instance.
		mOrderModeList = new ArrayList<CircleForumModel>();
		mCircleForumAdapter = new CircleForumAdapter(this,mOrderModeList,type);
		mListView.setAdapter(mCircleForumAdapter);
		// Universal Image Loader pauses image loading while the list scrolls or flings, and
		// resumes once scrolling stops.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		// Does not fetch directly; the first request starts from the loading dialog's onLoad
		// callback.
		initData();
	}

	/**
	 * Unlike myOnClick, this needs no login check. It puts a fresh empty list and adapter in place
	 * before fetching, so rows from the other mode are not shown while the new request runs.
	 */
	public void allOnClick(View v){
		//切换到全部圈子列表
		type = AgentConstants.FORUM;
		llytAllLine.setBackgroundResource(R.color.tabletxt);
		txtAll.setTextColor(Color.parseColor("#3D98FF"));
		llytMyLine.setBackgroundResource(R.color.white);
		txtMy.setTextColor(Color.parseColor("#58616D"));
		mOrderModeList = new ArrayList<CircleForumModel>();
		mCircleForumAdapter = new CircleForumAdapter(this,mOrderModeList,type);
		mListView.setAdapter(mCircleForumAdapter);
		initData();
	}

	public void myOnClick(View v){
		// Counts as logged in only when user info exists and both the user name and the password
		// are non-empty.
		UserInfoModel infoModel = AgentUtils.getUserInfo(this);
		if(infoModel != null && !AbStrUtil.isEmpty(infoModel.getUserName()) && !AbStrUtil.isEmpty(infoModel.getPassword())){
			//切换到我的圈子列表
			type = AgentConstants.MY_FORUM;
			llytMyLine.setBackgroundResource(R.color.tabletxt);
			txtMy.setTextColor(Color.parseColor("#3D98FF"));
			llytAllLine.setBackgroundResource(R.color.white);
			txtAll.setTextColor(Color.parseColor("#58616D"));
			mOrderModeList = new ArrayList<CircleForumModel>();
			mCircleForumAdapter = new CircleForumAdapter(this,mOrderModeList,type);
			mListView.setAdapter(mCircleForumAdapter);
			initData();
		}else{
			//这是没有登录跳转到登录页面
			Intent intent = new Intent(this,LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Sets the intent action to this class's fully qualified name.
			intent.setAction(CircleForumActivity.class.getName());
			startActivity(intent);	
		}
	}

	/**  
	 * 刷新数据
	 */  
	public void refreshTask(){
		AbRequestParams params = new AbRequestParams();
		// The fun value is chosen from type: exactly one of the two is put for the known modes,
		// and any other type value sends no fun at all.
		if(AgentConstants.FORUM.equals(type)){
			params.put("fun", "circle.getForumList");
		}
		if(AgentConstants.MY_FORUM.equals(type)){
			params.put("fun", "circle.getMyForumList");
		}
		params.put("ver", "2_4");
		Map<String,String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		// A refresh always asks for the first page of 10 rows, whatever is loaded already.
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		// The paging and user fields travel together as one nested map under the "dat" key.
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void onSuccess(int statusCode, String content) {
				// Gson returns null for an empty or null body here; malformed JSON is caught and
				// also reaches the "数据解析失败" branch.
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				// Branches: an unparsable body gives a parse-failure toast, a ret other than 1
				// toasts the server's msg, ret 1 with rows rebuilds the list, and ret 1 with no
				// rows shows a dialog and empties the list.
				if (result != null) {
					if(1 == result.getRet()){
						if(result.getDat() != null && !result.getDat().isEmpty()){
							if(AgentConstants.FORUM.equals(type)){
								// The list is cleared before the loop, so a refresh replaces the
								// rows instead of appending to them.
								mOrderModeList.clear();
								for(Object obj : (List)result.getDat()){
									Map<String, Object> map = (Map<String, Object>)obj;
									CircleForumModel circleModel = new CircleForumModel();
									circleModel.setFid(AgentUtils.objectToString(map.get("fid")));
									circleModel.setName(AgentUtils.objectToString(map.get("name")));
									// The resource base URL is prefixed only when fimg is
									// non-empty; otherwise the model's fimg is left unset.
									if(!AbStrUtil.isEmpty(AgentUtils.objectToString(map.get("fimg")))){
										circleModel.setFimg(AgentUtils.getResourceUrl(getApplicationContext())+AgentUtils.objectToString(map.get("fimg")));
									}
									circleModel.setMessage(AgentUtils.objectToString(map.get("message")));
									circleModel.setThread(AgentUtils.objectToString(map.get("thread")));
									circleModel.setJoins(AgentUtils.objectToString(map.get("joins")));
									mOrderModeList.add(circleModel);
								}
								mCircleForumAdapter.notifyDataSetChanged();
							}
							if(AgentConstants.MY_FORUM.equals(type)){
								mOrderModeList.clear();
								for(Object obj : (List)result.getDat()){
									Map<String, Object> map = (Map<String, Object>)obj;
									CircleForumModel circleModel = new CircleForumModel();
									circleModel.setFid(AgentUtils.objectToString(map.get("fid")));
									circleModel.setName(AgentUtils.objectToString(map.get("name")));
									if(!AbStrUtil.isEmpty(AgentUtils.objectToString(map.get("fimg")))){
										circleModel.setFimg(AgentUtils.getResourceUrl(getApplicationContext())+AgentUtils.objectToString(map.get("fimg")));
									}
									circleModel.setMessage(AgentUtils.objectToString(map.get("message")));
									circleModel.setThread(AgentUtils.objectToString(map.get("thread")));
									circleModel.setJoins(AgentUtils.objectToString(map.get("joins")));
									mOrderModeList.add(circleModel);
								}
								mCircleForumAdapter.notifyDataSetChanged();
							}
						}else if(result.getDat() == null || result.getDat().isEmpty()){
							//没有数据
							DialogUtils dialogUtils = DialogUtils.getInstance(CircleForumActivity.this);
							dialogUtils.createDialog("没有查询到圈子信息", "", null);
							// An empty refresh also clears the list, so rows from an earlier
							// response do not stay on screen.
							mOrderModeList.clear();
							mCircleForumAdapter.notifyDataSetChanged();
						}
					}else{
						AbToastUtil.showToast(CircleForumActivity.this, result.getMsg());
					}
				} else {
					AbToastUtil.showToast(CircleForumActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// Only status code 600 shows a toast; other failures show nothing here, while
				// onFinish still runs.
				if(statusCode == 600){
					PublicToast.showToast(CircleForumActivity.this, "请检查您的网络连接是否可用", 1);
				}
			}

			@Override
			public void onFinish() {
				// Closes the dialog set by whichever trigger started this request and stops the
				// pull-down animation.
				mDialogFragment.dismiss();
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}

		});
	}

	/**  
	 * 加载更多
	 */  
	public void loadMoreTask(){
		AbRequestParams params = new AbRequestParams();
		if(AgentConstants.FORUM.equals(type)){
			params.put("fun", "circle.getForumList");
		}
		if(AgentConstants.MY_FORUM.equals(type)){
			params.put("fun", "circle.getMyForumList");
		}
		params.put("ver", "2_4");
		Map<String,String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		// The offset is the number of rows already loaded: with 20 rows shown, this asks for rows
		// from 20 with 10 per page.
		map.put("start_row", String.valueOf(mOrderModeList.size()));
		map.put("rows_per_page", "10");
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if (result != null) {
					if(1 == result.getRet()){
						if(result.getDat() != null && !result.getDat().isEmpty()){
							if(AgentConstants.FORUM.equals(type)){
								//加载更多
								for(Object obj : (List)result.getDat()){
									Map<String, Object> map = (Map<String, Object>)obj;
									CircleForumModel circleModel = new CircleForumModel();
									circleModel.setFid(AgentUtils.objectToString(map.get("fid")));
									circleModel.setName(AgentUtils.objectToString(map.get("name")));
									if(!AbStrUtil.isEmpty(AgentUtils.objectToString(map.get("fimg")))){
										circleModel.setFimg(AgentUtils.getResourceUrl(getApplicationContext())+AgentUtils.objectToString(map.get("fimg")));
									}
									circleModel.setMessage(AgentUtils.objectToString(map.get("message")));
									circleModel.setThread(AgentUtils.objectToString(map.get("thread")));
									circleModel.setJoins(AgentUtils.objectToString(map.get("joins")));
									mOrderModeList.add(circleModel);
								}
								mCircleForumAdapter.notifyDataSetChanged();
							}
							if(AgentConstants.MY_FORUM.equals(type)){
								//加载更多
								for(Object obj : (List)result.getDat()){
									Map<String, Object> map = (Map<String, Object>)obj;
									CircleForumModel circleModel = new CircleForumModel();
									circleModel.setFid(AgentUtils.objectToString(map.get("fid")));
									circleModel.setName(AgentUtils.objectToString(map.get("name")));
									if(!AbStrUtil.isEmpty(AgentUtils.objectToString(map.get("fimg")))){
										circleModel.setFimg(AgentUtils.getResourceUrl(getApplicationContext())+AgentUtils.objectToString(map.get("fimg")));
									}
									circleModel.setMessage(AgentUtils.objectToString(map.get("message")));
									circleModel.setThread(AgentUtils.objectToString(map.get("thread")));
									circleModel.setJoins(AgentUtils.objectToString(map.get("joins")));
									mOrderModeList.add(circleModel);
								}
								mCircleForumAdapter.notifyDataSetChanged();
							}
						}else if(result.getDat() == null || result.getDat().isEmpty()){
							//没有数据
							DialogUtils dialogUtils = DialogUtils.getInstance(CircleForumActivity.this);
							// An empty page leaves the loaded rows in place and only shows the
							// no-more-data dialog.
							dialogUtils.createDialog("没有更多圈子信息", "", null);
						}
					}else{
						AbToastUtil.showToast(CircleForumActivity.this, result.getMsg());
					}
				} else {
					AbToastUtil.showToast(CircleForumActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				if(statusCode == 600){
					PublicToast.showToast(CircleForumActivity.this, "请检查您的网络连接是否可用", 1);
				}
			}

			@Override
			public void onFinish() {
				mDialogFragment.dismiss();
				// Stops the pull-up footer animation, matching the footer that started this load.
				mAbPullToRefreshView.onFooterLoadFinish();
			}

		});
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		// Hides the base activity's title bar and uses the TitleBar from this layout instead.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("朋友圈");
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CircleForumActivity.this.finish();
			}
		});
	}

	/**
	 * mDialogFragment is assigned before refreshTask can run, because refreshTask's onFinish
	 * dismisses it. The request starts from the dialog's onLoad callback.
	 */
	private void initData(){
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
		// Same dialog-then-request pattern as initData, except that onLoad appends a page through
		// loadMoreTask.
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				loadMoreTask();
			}
		});
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// A pull-down reloads the first page through the same dialog pattern that initData uses.
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				refreshTask();
			}
		});
	}

	//程序暂停时候
	@Override
	public void onPause() {
		// Only delegates to the superclass; no loading is paused or cancelled here.
		super.onPause();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back press finishes the activity on the down event and returns false without passing
		// that event to the superclass. The matching up event and every other key go through
		// super.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			finish();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	
}
