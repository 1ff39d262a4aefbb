/*
 * Shows one route's header details and a paged list of its transport orders, and lets a logged-in
 * user follow or unfollow that route. onCreate binds the pull-to-refresh view and the adapter to
 * the shared list, then initData opens a loading dialog whose load callback runs refresh for the
 * route header and refreshTask for the first page. Pulling down reruns refreshTask, and pulling up
 * runs loadMoreTask, which appends rows starting at the current list size. The filters fromAdd and
 * lockType come back from the choose screen through onActivityResult and go into every list
 * request. The header and list callbacks dismiss mDialogFragment in onFinish, so it must be
 * assigned before those requests start.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.TransOrderModel;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;
import cn.com.valnolia.coaldriver.widget.TransListInfoAdapter;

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

public class TransListInfoActivity extends BaseActivity implements 
			AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener{

	/**
	 * Backing list shared with the adapter: refreshTask clears and refills it, loadMoreTask
	 * appends to it, and its size is the start row of the next page.
	 */
	private List<TransOrderModel> list = null;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * Obtained in onCreate; every request in this class is posted through it to the server URL
	 * from AgentUtils.
	 */
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	/**
	 * Assigned in initData and again after a filter is chosen; onFinish of refresh, refreshTask
	 * and loadMoreTask dismisses it.
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	private TransListInfoAdapter mTransListInfoAdapter = null;
	@AbIocView(id = R.id.trans_list_info_lst_trans)
	private ListView lstTrans;
	/** 头布局 **/
	@AbIocView(id = R.id.trans_list_info_title)
	private TitleBar titleBar;
	/** 图片展示 **/
	@AbIocView(id = R.id.trans_list_info_img_pic)
	private ImageView imgPic;
	@AbIocView(id = R.id.trans_list_info_txt_from)
	private TextView txtFrom;
	@AbIocView(id = R.id.trans_list_info_txt_to)
	private TextView txtTo;
	@AbIocView(id = R.id.trans_list_info_txt_distance)
	private TextView txtDistance;
	@AbIocView(id = R.id.trans_list_info_txt_freeze_num)
	private TextView txtFreezeNum;
	/**
	 * Holds the follower count as plain integer text, which joinOnClik parses to show the count
	 * after a toggle.
	 */
	@AbIocView(id = R.id.trans_list_info_txt_joinds)
	private TextView txtJoinds;
	/**关注 等按钮   **/
	@AbIocView(id = R.id.trans_list_info_img_join)
	private ImageView imgJoin;
	@AbIocView(id = R.id.trans_list_info_txt_join)
	private TextView txtJoin;
	/**
	 * The click attribute names joinOnClik as the tap handler, so the method name and this value
	 * must match.
	 */
	@AbIocView(id = R.id.trans_list_info_llyt_join,click = "joinOnClik")
	private LinearLayout llytJoin;
	/**
	 * 是否已关注
	 */
	private boolean falg = false;
	/**
	 * 是否关注标志
	 */
	private int isAttention;
	/**
	 * 路线id
	 */
	private String roadId = "";
	/**
	 * 起始煤矿
	 */
	private String fromAdd = "";
	/**
	 * 是否锁定
	 */
	private String lockType = "";
	/**
	 * roadId is read before initData runs, because every request sends it as route_id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.layout_trans_list_info);
		AbViewUtil.scaleContentView(((LinearLayout) this.findViewById(R.id.trans_list_info_root)));
		roadId = this.getIntent().getStringExtra("roadId");
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		initTitleBar();
		/**下拉刷新**/
		mAbPullToRefreshView = (AbPullToRefreshView)this.findViewById(R.id.trans_list_info_list_ptrv);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		// The adapter keeps this same list instance, so later clear/add calls followed by
		// notifyDataSetChanged update the rows; assigning a new list object would leave the
		// adapter on the old one.
		list = new ArrayList<TransOrderModel>();
		mTransListInfoAdapter = new TransListInfoAdapter(this, list);
		lstTrans.setAdapter(mTransListInfoAdapter);
		// With both flags true, image loading through ImageLoader pauses while the list is
		// scrolled or flung.
		lstTrans.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));
		// Called last, once the views, listeners and adapter exist, since the responses write into
		// them.
		initData();
	}
	/**
	 * 关注/取消关注路线，未登录时跳转登录
	 * @param v
	 */
	public void joinOnClik(View v){
		// The count is read before the request, and both neighbours are kept for the callback:
		// text "12" gives sub 11 and add 13, and only the one matching the sent direction is
		// shown.
		int num =Integer.valueOf(txtJoinds.getText().toString());
		int sub = num -1;
		int add = num+1;
		
		// A user counts as logged in only with a stored record whose name and password are
		// non-empty; otherwise the login screen opens with this class name as its action, and the
		// follow state is left untouched.
		final UserInfoModel userInfo = AgentUtils.getUserInfo(this);
		if (userInfo == null || AbStrUtil.isEmpty(userInfo.getUserName())
				|| AbStrUtil.isEmpty(userInfo.getPassword())) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);	
			intent.setAction(TransListInfoActivity.class.getName());
			startActivity(intent);
			return;
		}else{
				//切换关注状态
				if(!falg){
					// The state flips before the request is sent: with falg false the request asks
					// to follow and falg becomes true. The callbacks put falg back when the server
					// does not answer ret 1.
					isAttention = AgentConstants.IS_ATTENTIONI;
					falg = true;
				}else{
					isAttention = AgentConstants.NOT_ATTENTIONI;
					falg = false;
				}
				// The toggle request carries the user id, user_type "2", the route id and the
				// attention_type chosen above.
				AbRequestParams params = new AbRequestParams();
				params.put("fun", "trans.setAttentionCancel");
				params.put("ver",  "2_4");

				Map<String, String> map = new HashMap<String, String>();				
				map.put("user_id", AgentUtils.getUserId(this));
				map.put("user_type", "2");
				map.put("route_id", roadId);
				map.put("attention_type", String.valueOf(isAttention));
				params.put("dat", map);
				mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
					
					@Override
					public void onStart() {}

					@Override
					public void onFinish() {}

					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
						if (result != null){
							if(1 == result.getRet()){
								// Only the block matching the attention_type that was sent runs;
								// it updates the icon, the label and the follower count together.
								if(AgentConstants.NOT_ATTENTIONI == isAttention){
									AbToastUtil.showToast(TransListInfoActivity.this, "取消关注成功");
									imgJoin.setBackgroundResource(R.drawable.circle_forum_list_no_join);
									txtJoin.setText("关注");
									txtJoinds.setText(String.valueOf(sub));
								}
								
								if(AgentConstants.IS_ATTENTIONI == isAttention){
									AbToastUtil.showToast(TransListInfoActivity.this, "关注成功");
									imgJoin.setBackgroundResource(R.drawable.circle_forum_list_join);
									txtJoin.setText("已关注");
									txtJoinds.setText(String.valueOf(add));
								}
							} else {
								// Rejected by the server, so falg goes back to its value before
								// the click: an unfollow request means the route was followed, so
								// falg becomes true again.
								falg = (AgentConstants.NOT_ATTENTIONI == isAttention);
								AbToastUtil.showToast(TransListInfoActivity.this, result.getMsg());
							}
						} else {
							// The same rollback as for a rejected request, applied when the
							// response cannot be parsed.
							falg = (AgentConstants.NOT_ATTENTIONI == isAttention);
							AbToastUtil.showToast(TransListInfoActivity.this, "数据解析失败");
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {

						// Only status 600 is reported to the user; other failures end silently. The
						// follow flag goes back to its state before the click.
						falg = (AgentConstants.NOT_ATTENTIONI == isAttention);
						if (statusCode == 600 ) {
							PublicToast.showToast(TransListInfoActivity.this, "请检查您的网络连接是否可用",
									Toast.LENGTH_LONG);
						}
					}
				});
			}
	}
	
	
	/**
	 * Loads the first page (start_row 0, 10 rows) with the current filters and, on success,
	 * replaces the whole list; used by initData, by pull-down and after a filter is chosen.
	 */
	public void refreshTask() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "trans.getRouteTransList");
		params.put("ver",  "2_4");

		Map<String, String> map = new HashMap<String, String>();				
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		map.put("route_id", roadId);
		// mine_name carries the chosen mine filter; an empty string means no mine filter.
		if("".equals(fromAdd)){
			map.put("mine_name", "");
		}else{
			map.put("mine_name", fromAdd);
		}
		// With no lock filter chosen, is_lock is sent as "0".
		if("".equals(lockType)){
			map.put("is_lock","0");	
		}else{
			map.put("is_lock",lockType);
		}
		
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {}

			@Override
			public void onFinish() {
				// Closes the loading dialog and stops the header spinner once the request is over.
				mDialogFragment.dismiss();
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if (result != null){
					if(1 == result.getRet()){
						// An empty first page also clears the list, so rows from an earlier filter
						// do not stay on screen.
						if(result.getDat()==null || result.getDat().isEmpty()){							
								DialogUtils.getInstance(TransListInfoActivity.this).createDialog("没有查询到运单", "确定", null);
								list.clear();
								mTransListInfoAdapter.notifyDataSetChanged();
								return;
						}
						list.clear();
						// Each row map becomes a TransOrderModel; values are converted with
						// objectToString and objectToInt rather than cast.
						for (Map<String, Object> map : result.getDat()) {							
							TransOrderModel orderModel = new TransOrderModel();							
							orderModel.setTransId(AgentUtils.objectToString(map.get("trans_id")));
							orderModel.setLockStatus(AgentUtils.objectToInt(map.get("is_lock")));
							orderModel.setTransTime(AgentUtils.objectToString(map.get("trans_time")));
							orderModel.setToAdds(AgentUtils.objectToString(map.get("to_adds")));
							orderModel.setFromAdds(AgentUtils.objectToString(map.get("from_adds")));
							orderModel.setLeftNum(AgentUtils.objectToInt(map.get("left_num")));
							orderModel.setFreight(AgentUtils.objectToInt(map.get("freight")));
							orderModel.setAllowanceType(AgentUtils.objectToInt(map.get("allowance_type")));
							orderModel.setAllowance(AgentUtils.objectToInt(map.get("allowance")));
							orderModel.setActivityText(AgentUtils.objectToString(map.get("activity_text")));
							list.add(orderModel);
						}
						// One notify after the loop redraws the list once for the whole page.
						mTransListInfoAdapter.notifyDataSetChanged();
					} else {
						AbToastUtil.showToast(TransListInfoActivity.this, result.getMsg());
					}
				} else {
					AbToastUtil.showToast(TransListInfoActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {

				if (statusCode == 600 ) {
					PublicToast.showToast(TransListInfoActivity.this, "请检查您的网络连接是否可用",
							Toast.LENGTH_LONG);
				}
			}
		});	
	}
	
	/**
	 * 上拉加载更多
	 */
	public void loadMoreTask(){
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "trans.getRouteTransList");
		params.put("ver",  "2_4");

		Map<String, String> map = new HashMap<String, String>();				
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		// The next page starts where the loaded rows end: after two pages, list.size() is 20 and
		// rows from 20 onward are requested, 10 at a time.
		map.put("start_row", String.valueOf(list.size()));
		map.put("rows_per_page", "10");
		map.put("route_id", roadId);
		if("".equals(fromAdd)){
			map.put("mine_name", "");
		}else{
			map.put("mine_name", fromAdd);
		}
		if("".equals(lockType)){
			map.put("is_lock","0");	
		}else{
			map.put("is_lock",lockType);
		}
		params.put("dat", map);
		// Uses the same request fields and filters as refreshTask, so appended rows follow the
		// filter currently in force.
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {}

			@Override
			public void onFinish() {
				mDialogFragment.dismiss();
				// Stops the footer spinner, not the header one.
				mAbPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if (result != null){
					if(1 == result.getRet()){
						// An empty page only shows the "no more orders" dialog; the rows already
						// loaded are kept.
						if( result.getDat()==null || result.getDat().isEmpty()){						
							DialogUtils.getInstance(TransListInfoActivity.this).createDialog("没有更多运单", "确定", null);
							return;
						}

						for (Map<String, Object> map : result.getDat()) {							
							TransOrderModel orderModel = new TransOrderModel();							
							orderModel.setTransId(AgentUtils.objectToString(map.get("trans_id")));
							orderModel.setLockStatus(AgentUtils.objectToInt(map.get("is_lock")));
							orderModel.setTransTime(AgentUtils.objectToString(map.get("trans_time")));
							orderModel.setToAdds(AgentUtils.objectToString(map.get("to_adds")));
							orderModel.setFromAdds(AgentUtils.objectToString(map.get("from_adds")));
							orderModel.setLeftNum(AgentUtils.objectToInt(map.get("left_num")));
							orderModel.setFreight(AgentUtils.objectToInt(map.get("freight")));
							orderModel.setAllowanceType(AgentUtils.objectToInt(map.get("allowance_type")));
							orderModel.setAllowance(AgentUtils.objectToInt(map.get("allowance")));
							orderModel.setActivityText(AgentUtils.objectToString(map.get("activity_text")));
							list.add(orderModel);
						}
						mTransListInfoAdapter.notifyDataSetChanged();
					} else {
						AbToastUtil.showToast(TransListInfoActivity.this, result.getMsg());
					}
				} else {
					AbToastUtil.showToast(TransListInfoActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {

				if (statusCode == 600 ) {
					PublicToast.showToast(TransListInfoActivity.this, "请检查您的网络连接是否可用",
							Toast.LENGTH_LONG);
				}
			}
		});	
	}
	/**
	 * Fetches the route header (addresses, distance, freeze count, follower count, picture and
	 * follow state) and syncs falg with the server so the next tap toggles from the real state. If
	 * several rows come back, the last one's values stay on screen.
	 */
	public void refresh(){
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "trans.getRouteInfo");
		params.put("ver",  "2_4");

		Map<String, String> map = new HashMap<String, String>();				
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("route_id", roadId);
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {}

			@Override
			public void onFinish() {
				mDialogFragment.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);				
				if (result != null){
					if(1 == result.getRet()){
						for (Map<String, Object> map : result.getDat()) {
							txtFrom.setText(AgentUtils.objectToString(map.get("address_from")));
							txtTo.setText(AgentUtils.objectToString(map.get("address_end")));
							txtDistance.setText(AgentUtils.objectToString(map.get("distance")));
							txtFreezeNum.setText(AgentUtils.objectToString(map.get("freeze_num")));
							txtJoinds.setText(AgentUtils.objectToString(map.get("attention_num")));
							// The picture address is the resource base URL followed by the row's
							// route_img value.
							AgentUtils.displayImageView(AgentUtils.getResourceUrl(getApplicationContext())+AgentUtils.objectToString(map.get("route_img")), imgPic);						
							// An is_attention value equal to neither constant leaves falg and the
							// follow button as they were.
							if(AgentConstants.NOT_ATTENTIONI == AgentUtils.objectToInt(map.get("is_attention"))){
								falg = false;
								imgJoin.setBackgroundResource(R.drawable.circle_forum_list_no_join);
								txtJoin.setText("关注");
							}
							if(AgentConstants.IS_ATTENTIONI == AgentUtils.objectToInt(map.get("is_attention"))){
								falg = true;
								imgJoin.setBackgroundResource(R.drawable.circle_forum_list_join);
								txtJoin.setText("已关注");
							}								
						}	
					} else {
						AbToastUtil.showToast(TransListInfoActivity.this, result.getMsg());
					}
				} else {
					AbToastUtil.showToast(TransListInfoActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {

				if (statusCode == 600 ) {
					PublicToast.showToast(TransListInfoActivity.this, "请检查您的网络连接是否可用",
							Toast.LENGTH_LONG);
				}
			}
		});
	}
	/**
	 * Shows the loading dialog; its load listener then starts both the header request and the
	 * first-page request.
	 */
	private void initData() {
		
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				refresh();
				refreshTask();
			}
		});
	}
	
	// 下拉刷新
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Pull-down always reloads from row 0 with the current filters.
		refreshTask();
	}

	// 加载更多
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Pull-up appends the next page after the rows already shown.
		loadMoreTask();
	}
		
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		// Hides the base activity's title bar; this screen uses the TitleBar from its own layout
		// instead.
		this.getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("选择运单");
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TransListInfoActivity.this.finish();
			}
		});
		titleBar.getBtnChoose().setVisibility(View.VISIBLE);
		titleBar.getBtnChoose().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// The current filters are handed to the choose screen, so it can start from them.
				Intent intent = new Intent(TransListInfoActivity.this,TransListChooseActivity.class);
				intent.putExtra("fromAdd", fromAdd);
				intent.putExtra("lockType", lockType);
				// Request code 30 is the one onActivityResult checks, together with result code
				// 300.
				startActivityForResult(intent,30);
			}
		});
	}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any other request or result code, such as leaving the choose screen without picking, keeps
    // the current filters and list.
    if(requestCode == 30 && resultCode==300) {
    	// The chosen filters replace the old ones, then a new loading dialog reloads only the
    	// first page; the route header is not fetched again.
    	fromAdd = data.getStringExtra("fromAdd");
    	lockType = data.getStringExtra("lockType");
    	mDialogFragment = AbDialogUtil.showLoadDialog(TransListInfoActivity.this, R.drawable.ic_load, "查询中,请等一小会");
    	mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				refreshTask();
			}
		});
    }
    
}
@Override
public boolean dispatchKeyEvent(KeyEvent event) {
	// Back key down closes the screen directly and returns false, so the event does not go on to
	// the default dispatch.
	if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}  			
	// Every other key event goes through normal dispatch.
	return super.dispatchKeyEvent(event);
}
}
