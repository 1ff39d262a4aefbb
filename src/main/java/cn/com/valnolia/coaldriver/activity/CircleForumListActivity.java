/*
 * Shows one forum's header (name, reply, thread and member counts, image, joined state) and a
 * paged list of its threads, all fetched by POST requests to the app server. On create, a load
 * dialog is shown whose load callback runs refresh, which fills both the header and the list from
 * circle.getForumThreadInfoList. Pulling down or picking a sort order reloads page one through
 * refreshTask, and pulling up appends pages through loadMoreTask. These requests share fid, where,
 * the thread list with its adapter, and the mDialogFragment field that their onFinish dismisses.
 * Joining and posting a new thread need stored login details; without them the login screen opens.
 */
package cn.com.valnolia.coaldriver.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.CircleForumModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.CircleForumListAdapter;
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
 * Implements both pull-to-refresh callbacks itself, so header pulls reach onHeaderRefresh and
 * footer pulls reach onFooterLoad. Of the fields below, where holds the sort code sent with every
 * list request and falg mirrors whether the user has joined this forum. is holds the join action
 * of the request in flight, and fid is the forum id from the launching intent. Annotated views are
 * bound by id, and two of them route clicks to joinOnClik and commitOnClick.
 */
public class CircleForumListActivity extends BaseActivity implements
										AbPullToRefreshView.OnHeaderRefreshListener,
										AbPullToRefreshView.OnFooterLoadListener{
	
	//标题栏
	@AbIocView(id=R.id.circle_forum_list_title)
	private TitleBar titleBar;
	//点击加入按钮
	@AbIocView(id=R.id.circle_forum_list_llyt_join,click="joinOnClik")
	private LinearLayout llytJoin;
	//点击发帖按钮
	@AbIocView(id=R.id.circle_forum_list_btn_commit,click="commitOnClick")
	private Button btnCommit;
	//论坛帖子列表
	@AbIocView(id=R.id.circle_forum_list_lst_circle)
	private ListView lstCircle;
	//论坛图片
	@AbIocView(id=R.id.circle_forum_list_img_pic)
	private ImageView imgPic;
	//论坛名称
	@AbIocView(id=R.id.circle_forum_list_txt_title)
	private TextView txtTitle;
	//论坛回帖数
	@AbIocView(id=R.id.circle_forum_list_txt_replies)
	private TextView txtReplies;
	//论坛主题数
	@AbIocView(id=R.id.circle_forum_list_txt_thread)
	private TextView txtThreads;
	//论坛加入数
	@AbIocView(id=R.id.circle_forum_list_txt_joinds)
	private TextView txtJoins;
	//加入图标
	@AbIocView(id=R.id.circle_forum_list_img_join)
	private ImageView imgJoin;
	//加入文字
	@AbIocView(id=R.id.circle_forum_list_txt_join)
	private TextView txtJoin;
	//帖子集合
	private List<CircleForumModel> list = null;
	//帖子适配器
	private CircleForumListAdapter myCircleAdapter = null;
	//下拉刷新控件
	private AbPullToRefreshView mAbPullToRefreshView = null;
	//实例化
	private AbHttpUtil mAbHttpUtil = null;
	//实例化Gson
	private Gson gson = new Gson();
	//下载对话框
	private AbLoadDialogFragment mDialogFragment = null;
	//标识查询方式：默认为最后回复0；最新发表1；只看图片2
	private String where = "0";
	//是否已加入论坛
	private boolean falg = false;
	//是否加入
	private int is = AgentConstants.IS_JOINI;
	//论坛ID
	private String fid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_circle_forum_list);
		//缩放
		AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.circle_forum_list_root));
		//获得论坛Id
		Intent intent = getIntent();
		// getStringExtra gives null when the launcher put no fid, and that null is what every
		// request map then carries. initData below only shows a dialog; refresh runs later from
		// its load callback and uses list and myCircleAdapter, which are assigned further down.
		fid = intent.getStringExtra("fid");
		//实例化
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		//初始化标题栏
		initTitleBar();
		//初始化数据
		initData();
		//实例化下拉刷新
		mAbPullToRefreshView = (AbPullToRefreshView)findViewById(R.id.circle_forum_list_ptrv);
		//设置下拉刷
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		//设置上拉加加载更多
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		//设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources()
				.getDrawable(R.drawable.progress_circular));
		//设置进度条的样式
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources()
				.getDrawable(R.drawable.progress_circular));
		//实例化帖子集合
		list = new ArrayList<CircleForumModel>();
		//实例化帖子适配器
		myCircleAdapter = new CircleForumListAdapter(this,list);
		//设置列表适配器
		lstCircle.setAdapter(myCircleAdapter);
		//列表滚动监听
		lstCircle.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}
	/**
	 * 点击发帖按钮跳转到发帖页面
	 * @param v
	 */
	public void commitOnClick(View v){
		// A user counts as logged in only when stored info exists and both user name and password
		// are non-empty; otherwise the login screen opens instead of the new-thread screen.
		UserInfoModel userInfo = AgentUtils.getUserInfo(this);
		if(userInfo==null||AbStrUtil.isEmpty(userInfo.getUserName())
				||AbStrUtil.isEmpty(userInfo.getPassword())){
			Intent intent = new Intent(this, LoginActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the task and drops the
			// activities above it, instead of stacking a new one; the action passes this class
			// name to the login screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setAction(CircleForumListActivity.class.getName());
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, CircleNewThreadActivity.class);
			//数据传递
			intent.putExtra("fid", fid);
			// Request code 60 is matched in onActivityResult, which reloads the forum when the
			// new-thread screen returns.
			startActivityForResult(intent, 60);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancel, leaves the screen as it is; initData reloads both
		// the header and the first page through refresh.
		if(requestCode==60&&resultCode==RESULT_OK){
			initData();
		}
	}
	/**
	 * 点击加入或取消加入
	 * @param v
	 */
	public void joinOnClik(View v){
		//获得加入人数
		int num = Integer.valueOf(txtJoins.getText().toString());
		//加入-1
		final int countMinus = num - 1;
		//加入+1
		final int countPlus = num + 1;
		// The two counts are computed from the label before the request is sent and are captured
		// for the callback. With 12 members shown, a confirmed leave writes 11 and a confirmed
		// join writes 13. The label must hold a plain integer, as refresh sets it from joins, or
		// Integer.valueOf throws.
		UserInfoModel userInfo = AgentUtils.getUserInfo(this);
		if(userInfo==null||AbStrUtil.isEmpty(userInfo.getUserName())
				||AbStrUtil.isEmpty(userInfo.getPassword())){
			//跳到登陆界面
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setAction(CircleForumListActivity.class.getName());
			startActivity(intent);
		}else{
			// is names the action being asked for: IS_JOINI joins, NOT_JOINI leaves. The flag
			// changes only when the server confirms the action, so it stays in step with the
			// icon and text.
			if(falg==false){
				is = AgentConstants.IS_JOINI;
			}else{
				is = AgentConstants.NOT_JOINI;
			}
			//设置请求参数
			AbRequestParams params = new AbRequestParams();
			// The same endpoint both joins and leaves; the type parameter carries is, which tells
			// the server which action to take.
			params.put("fun", "circle.setJoinCircle");
			// The ver and user_type values are fixed and are the same in every request this class
			// sends.
			params.put("ver", "2_4");
			Map<String,String> map = new HashMap<String,String>();
			map.put("user_id", AgentUtils.getUserId(this));//用户ID
			map.put("user_type", "2");//用户类型
			map.put("fid", fid);
			map.put("type", String.valueOf(is));
			params.put("dat", map);
			//post请求发送
			mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
				@Override
				public void onStart() {
				}
				@Override
				public void onFailure(int statusCode, String content,Throwable error) {
					// Only status 600 gets a network message; any other failure shows nothing
					// here.
					if(statusCode==600){
						PublicToast.showToast(CircleForumListActivity.this, "请检查您的网络连接是否可用",Toast.LENGTH_LONG);
					}
				}
				@Override
				public void onSuccess(int statusCode, String content) {
					//解析json
					ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
					// A null from fromJson is reported as a parse failure. A ret other than 1
					// shows the server's msg and leaves falg, the icon and the count unchanged.
					if(result!=null){
						if(1==result.getRet()){
							// The field is is read when the response arrives, so the branch taken
							// follows the action that was sent, and falg flips only on success.
							if(AgentConstants.NOT_JOINI==is){
								AbToastUtil.showToast(CircleForumListActivity.this, "取消加入成功");
								falg = false;
								//加载取消加入的图片
								imgJoin.setBackgroundResource(R.drawable.circle_forum_list_no_join);
								//显示加入
								txtJoin.setText("加入");
								//设置加入人数
								txtJoins.setText(String.valueOf(countMinus));
							}
							if(AgentConstants.IS_JOINI==is){
								AbToastUtil.showToast(CircleForumListActivity.this, "加入成功");
								falg = true;
								//加载加入的图片
								imgJoin.setBackgroundResource(R.drawable.circle_forum_list_join);
								//显示已加入
								txtJoin.setText("已加入");
								//设置加入人数
								txtJoins.setText(String.valueOf(countPlus));
							}
						}else{
							AbToastUtil.showToast(CircleForumListActivity.this, result.getMsg());
						}
					}else{
						AbToastUtil.showToast(CircleForumListActivity.this, "数据解析失败");
					}
				}
				@Override
				public void onFinish() {
					//移除下载对话框
					mDialogFragment.dismiss();
					//刷新结束
					mAbPullToRefreshView.onHeaderRefreshFinish();
				}
			});
		}
	}
	/**
	 * 刷新任务
	 */
	public void refreshTask(){
		// Fetches the first page (start_row 0, ten rows) with the current sort code, for pull-down
		// and for the sort menu. On success it replaces the list rather than appending to it.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "circle.getForumThreadList");
		params.put("ver", "2_4");
		Map<String,String> map = new HashMap<String,String>();
		map.put("user_id", AgentUtils.getUserId(this));//用户ID
		map.put("user_type", "2");//用户类型
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		map.put("fid", fid);
		map.put("where", where);
		params.put("dat", map);
		//post请求发送
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				if(statusCode==600){
					PublicToast.showToast(CircleForumListActivity.this, "请检查您的网络连接是否可用",Toast.LENGTH_LONG);
				}
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				//解析json
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if(result!=null){
					if(1==result.getRet()){
						// A non-empty page replaces the list. An empty or null dat shows a
						// no-threads dialog and also empties the list, so no rows from an earlier
						// sort stay on screen.
						if(result.getDat()!=null&&!result.getDat().isEmpty()){
							//清除列表
							list.clear();
							// Values pass through objectToString because the parsed maps hold
							// Objects. A non-empty user_photo is prefixed with the resource base
							// URL to form the image address; otherwise the model's photo stays
							// unset.
							for(Map<String,Object> map : result.getDat()){
								CircleForumModel circleModel = new CircleForumModel();
								circleModel.setTid(AgentUtils.objectToString(map.get("tid")));//帖子ID
								circleModel.setSubject(AgentUtils.objectToString(map.get("subject")));//标题
								circleModel.setUid(AgentUtils.objectToString(map.get("uid")));//作者ID
								circleModel.setAuthor(AgentUtils.objectToString(map.get("author")));//作者
								circleModel.setReplies(AgentUtils.objectToString(map.get("replies")));//回复数
								circleModel.setDateline(AgentUtils.objectToString(map.get("dateline")));//日期
								circleModel.setAttachment(AgentUtils.objectToString(map.get("attachment")));//附件
								circleModel.setDigest(AgentUtils.objectToString(map.get("digest")));
								circleModel.setClickRate(AgentUtils.objectToString(map.get("click_rate")));//点击率
								if(!AbStrUtil.isEmpty(AgentUtils.objectToString(map.get("user_photo")))){
									circleModel.setUserPhoto(AgentUtils.getResourceUrl(getApplicationContext())+map.get("user_photo"));//用户图片
								}
								//添加到列表集合
								list.add(circleModel);
							}
							//刷新数据
							myCircleAdapter.notifyDataSetChanged();
						}else{
							DialogUtils.getInstance(CircleForumListActivity.this).createDialog("没有查询到主题", "", null);
							//清除列表
							list.clear();
							//刷新数据
							myCircleAdapter.notifyDataSetChanged();
						}
					}else{
						AbToastUtil.showToast(CircleForumListActivity.this, result.getMsg());
					}
				}else{
					AbToastUtil.showToast(CircleForumListActivity.this, "数据解析失败");
				}
			}
			// Ends the header spinner started by the pull; loadMoreTask ends the footer spinner
			// instead.
			@Override
			public void onFinish() {
				//移除下载对话框
				mDialogFragment.dismiss();
				//刷新结束
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		});
	}
	/**
	 * 加载更多任务
	 */
	public void loadMoreTask(){
		//设置请求参数
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "circle.getForumThreadList");
		params.put("ver", "2_4");
		Map<String,String> map = new HashMap<String,String>();
		map.put("user_id", AgentUtils.getUserId(this));//用户ID
		map.put("user_type", "2");//用户类型
		// The next page starts at the number of rows already shown: after two full pages of ten,
		// start_row is 20. Rows are appended, so they line up only while where is unchanged; the
		// sort menu changes where only together with a page-one reload.
		map.put("start_row", String.valueOf(list.size()));
		map.put("fid", fid);
		map.put("where", where);
		map.put("rows_per_page", "10");
		params.put("dat", map);
		//post请求发送
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				if(statusCode==600){
					PublicToast.showToast(CircleForumListActivity.this, "请检查您的网络连接是否可用",Toast.LENGTH_LONG);
				}
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				//解析json
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if(result!=null){
					if(1==result.getRet()){
						// An empty page keeps the current rows and only reports that there are no
						// more threads.
						if(result.getDat()!=null&&!result.getDat().isEmpty()){
							for(Map<String,Object> map : result.getDat()){
								CircleForumModel circleModel = new CircleForumModel();
								circleModel.setTid(AgentUtils.objectToString(map.get("tid")));//帖子ID
								circleModel.setSubject(AgentUtils.objectToString(map.get("subject")));//标题
								circleModel.setUid(AgentUtils.objectToString(map.get("uid")));//作者ID
								circleModel.setAuthor(AgentUtils.objectToString(map.get("author")));//作者
								circleModel.setReplies(AgentUtils.objectToString(map.get("replies")));//回复数
								circleModel.setDateline(AgentUtils.objectToString(map.get("dateline")));//日期
								circleModel.setAttachment(AgentUtils.objectToString(map.get("attachment")));//附件
								circleModel.setDigest(AgentUtils.objectToString(map.get("digest")));
								circleModel.setClickRate(AgentUtils.objectToString(map.get("click_rate")));//点击率
								if(!AbStrUtil.isEmpty(AgentUtils.objectToString(map.get("user_photo")))){
									circleModel.setUserPhoto(AgentUtils.getResourceUrl(getApplicationContext())+map.get("user_photo"));//用户图片
								}
								//添加到列表集合
								list.add(circleModel);
							}
							//刷新数据
							myCircleAdapter.notifyDataSetChanged();
						}else{
							DialogUtils.getInstance(CircleForumListActivity.this).createDialog("没有更多主题", "", null);
						}
					}else{
						AbToastUtil.showToast(CircleForumListActivity.this, result.getMsg());
					}
				}else{
					AbToastUtil.showToast(CircleForumListActivity.this, "数据解析失败");
				}
			}
			@Override
			public void onFinish() {
				//移除下载对话框
				mDialogFragment.dismiss();
				//刷新结束
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		});
	}
	/**
	 * 加载更多数据
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// The request runs from the dialog's load callback rather than here. The dialog is kept in
		// mDialogFragment so the response's onFinish can dismiss it.
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load,"查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				//加载更多任务
				loadMoreTask();
			}
		});
	}
	/**
	 * 刷新数据
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Same pattern as the footer path, but it leads to refreshTask, which starts again from
		// row 0.
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load,"查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				//刷新任务
				refreshTask();
			}
		});
	}

	/**
	 * Only forwards to the superclass; nothing is paused here.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		//准备下载对话框
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load,"查询中,请等一小会");
		// Used on first show and after a new thread is posted. Unlike the pull paths, it leads to
		// refresh, which also fills the forum header and the join state.
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				//刷新
				refresh();
			}
		});
	}
	/**
	 * 刷新
	 */
	public void refresh(){
		//设置请求参数
		AbRequestParams params = new AbRequestParams();
		// Unlike getForumThreadList, this call returns forum rows that carry the header fields
		// along with their threads. It asks for ten rows from row 0 with the current sort.
		params.put("fun", "circle.getForumThreadInfoList");
		params.put("ver", "2_4");
		Map<String,String> map = new HashMap<String,String>();
		map.put("user_id", AgentUtils.getUserId(this));//用户ID
		map.put("user_type", "2");//用户类型
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		map.put("fid", fid);
		map.put("where", where);
		params.put("dat", map);
		//post请求发送
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				if(statusCode==600){
					PublicToast.showToast(CircleForumListActivity.this, "请检查您的网络连接是否可用",Toast.LENGTH_LONG);
				}
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				//解析json
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if(result!=null){
					if(1==result.getRet()){
						if(result.getDat()==null){
							AbToastUtil.showToast(CircleForumListActivity.this, "数据解析失败");
							return;
						}
						//清空列表
						list.clear();
						// Each element of dat describes one forum and carries its thread rows
						// under thread_list. A ret of 1 with a null dat shows a message above.
						for(Map<String,Object> map : result.getDat()){
							@SuppressWarnings("unchecked")
							List<Map<String,String>> infoList = (List<Map<String, String>>) map.get("thread_list");
							// A forum with threads fills the list and the header. After the loop,
							// its fid is stored only on the last thread model, since circleModel
							// then holds the last one built. A forum without threads still fills
							// the header. falg and the join icon change only when is_join equals
							// one of the two constants; any other value leaves them as they were.
							if(infoList!=null&&!infoList.isEmpty()){
								//创建list需要的对象
								CircleForumModel circleModel = null;
								//获得list对应的内容
								for(Map<String,String> mapInfo : infoList){
									//创建list需要的对象
									circleModel = new CircleForumModel();
									// Thread rows are read from string-typed maps directly,
									// without objectToString as the other two list paths use.
									circleModel.setTid(mapInfo.get("tid"));//帖子ID
									circleModel.setSubject(mapInfo.get("subject"));//标题
									circleModel.setUid(mapInfo.get("uid"));//作者ID
									circleModel.setAuthor(mapInfo.get("author"));//作者
									circleModel.setReplies(mapInfo.get("replies"));//回复数
									circleModel.setDateline(mapInfo.get("dateline"));//日期
									circleModel.setAttachment(mapInfo.get("attachment"));//附件
									circleModel.setDigest(mapInfo.get("digest"));
									circleModel.setClickRate(mapInfo.get("click_rate"));//点击率
									if(!AbStrUtil.isEmpty(mapInfo.get("user_photo"))){
										circleModel.setUserPhoto(AgentUtils.getResourceUrl(getApplicationContext())+mapInfo.get("user_photo"));//用户图片
									}
									//添加到列表集合
									list.add(circleModel);
								}
								
								//显示论坛名称
								txtTitle.setText(AgentUtils.objectToString(map.get("name")));
								//显示回帖数
								txtReplies.setText(AgentUtils.objectToString(map.get("replies")));
								//显示主题数
								txtThreads.setText(AgentUtils.objectToString(map.get("thread")));
								//显示加入数
								txtJoins.setText(AgentUtils.objectToString(map.get("joins")));
								//保存论坛ID
								circleModel.setFid(AgentUtils.objectToString(map.get("fid")));
								//加载图片
								AgentUtils.displayImageView(AgentUtils.getResourceUrl(getApplicationContext())+AgentUtils.objectToString(map.get("fimg")),imgPic);
								//未加入论坛
								if(AgentConstants.NOT_JOINI==AgentUtils.objectToInt(map.get("is_join"))){
									//设置开关
									falg = false;
									//加载取消加入的图片
									imgJoin.setBackgroundResource(R.drawable.circle_forum_list_no_join);
									//显示加入
									txtJoin.setText("加入");
								}
								//已加入论坛
								if(AgentConstants.IS_JOINI==AgentUtils.objectToInt(map.get("is_join"))){
									//设置开关
									falg = true;
									//加载加入的图片
									imgJoin.setBackgroundResource(R.drawable.circle_forum_list_join);
									//显示已加入
									txtJoin.setText("已加入");
								}
								
							}else{
								//显示论坛名称
								txtTitle.setText(AgentUtils.objectToString(map.get("name")));
								//显示回帖数
								txtReplies.setText(AgentUtils.objectToString(map.get("replies")));
								//显示主题数
								txtThreads.setText(AgentUtils.objectToString(map.get("thread")));
								//显示加入数
								txtJoins.setText(AgentUtils.objectToString(map.get("joins")));
								//加载图片
								AgentUtils.displayImageView(AgentUtils.getResourceUrl(getApplicationContext())+AgentUtils.objectToString(map.get("fimg")),imgPic);
								//未加入论坛
								if(AgentConstants.NOT_JOINI==AgentUtils.objectToInt(map.get("is_join"))){
									//设置开关
									falg = false;
									//加载取消加入的图片
									imgJoin.setBackgroundResource(R.drawable.circle_forum_list_no_join);
									//显示加入
									txtJoin.setText("加入");
								}
								//已加入论坛
								if(AgentConstants.IS_JOINI==AgentUtils.objectToInt(map.get("is_join"))){
									//设置开关
									falg = true;
									//加载加入的图片
									imgJoin.setBackgroundResource(R.drawable.circle_forum_list_join);
									//显示已加入
									txtJoin.setText("已加入");
								}
								// Clearing here also drops rows added for earlier forum entries in
								// the same response.
								DialogUtils.getInstance(CircleForumListActivity.this).createDialog("没有查询到主题", "", null);
								//清除列表
								list.clear();
								//刷新数据
								myCircleAdapter.notifyDataSetChanged();
							}
							//刷新数据
							myCircleAdapter.notifyDataSetChanged();
						}
					}else{
						AbToastUtil.showToast(CircleForumListActivity.this, result.getMsg());
					}
				}else{
					AbToastUtil.showToast(CircleForumListActivity.this, "数据解析失败");
				}
			}
			// Only dismisses the dialog: refresh is not started by a pull, so there is no refresh
			// spinner to end.
			@Override
			public void onFinish() {
				//移除下载对话框
				mDialogFragment.dismiss();
			}
		});
	}
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar(){
		// Hides the base activity's title bar and this layout's title text. The look button
		// becomes the sort menu, labelled for the default where of 0.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setVisibility(View.GONE);
		titleBar.getTxtLook().setText("最后回复");
		titleBar.getBtnLook().setVisibility(View.VISIBLE);
		titleBar.getBtnLook().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CircleForumListActivity.this);  
		        // The chosen index becomes where as text, so the menu order must stay in step with
		        // the server's codes. Each choice relabels the button, shows a load dialog and
		        // reloads page one through refreshTask. Closing the menu without a choice changes
		        // nothing.
		        builder.setItems(new String[]{"最后回复","最新发表","只看图片"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						//最后回复
						case 0:
							where = "0";
							titleBar.getTxtLook().setText("最后回复");
							//准备下载对话框
							mDialogFragment = AbDialogUtil.showLoadDialog(CircleForumListActivity.this, R.drawable.ic_load,"查询中,请等一小会");
							mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
								@Override
								public void onLoad() {
									//刷新任务
									refreshTask();
								}
							});
							break;
						//最新发表
						case 1:
							where = "1";
							titleBar.getTxtLook().setText("最新发表");
							//准备下载对话框
							mDialogFragment = AbDialogUtil.showLoadDialog(CircleForumListActivity.this, R.drawable.ic_load,"查询中,请等一小会");
							mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
								@Override
								public void onLoad() {
									//刷新任务
									refreshTask();
								}
							});
							break;
						//只看图片
						case 2:
							where = "2";
							titleBar.getTxtLook().setText("只看图片");
							//准备下载对话框
							mDialogFragment = AbDialogUtil.showLoadDialog(CircleForumListActivity.this, R.drawable.ic_load,"查询中,请等一小会");
							mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
								@Override
								public void onLoad() {
									//刷新任务
									refreshTask();
								}
							});
							break;
						}
					}
		        }).create().show();
			}
		});
		// The left button closes the screen, the same as the back key.
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		// A back key press finishes the activity on key down and returns false. The matching key
		// up and every other key go through normal dispatch.
		if(event.getAction()==KeyEvent.ACTION_DOWN&&event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			flag = false;
			finish();
		}else{
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
}
