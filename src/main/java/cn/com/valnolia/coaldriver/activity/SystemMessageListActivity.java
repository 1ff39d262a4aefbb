/*
 * Lists messages from the server under two tabs, system ("0") and my ("1"), with pull-to-refresh
 * and load-more. mType holds the selected tab and is sent as msg_type in every request. Switching
 * tabs restyles both tabs and reloads through initData, but the my tab first sends the user to
 * LoginActivity when the stored user info lacks a name or password. refreshTask fetches the first
 * 10 rows and replaces the list, while loadMoreTask fetches the next 10 starting at the current
 * list size and appends them. Both methods change the same list the adapter reads.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.MessageModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.SystemMessageListAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * As header listener, a pull-down runs refreshTask; as footer listener, a pull-up runs
 * loadMoreTask.
 */
public class SystemMessageListActivity extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {

	@AbIocView(id = R.id.system_message_list_title)
	private TitleBar titleBar;

	/**
	 * The click attribute binds each tab layout to systemOnClick or myOnClick by name.
	 */
	@AbIocView(id = R.id.system_message_list_llyt_system, click = "systemOnClick")
	private LinearLayout llytAll;
	@AbIocView(id = R.id.system_message_list_llyt_my, click = "myOnClick")
	private LinearLayout llytMy;

	/**
	 * These line views act as the selected tab's underline, taking tabletxt when selected and
	 * white otherwise.
	 */
	@AbIocView(id = R.id.system_message_list_llyt_system_line)
	private LinearLayout llytAllLine;
	@AbIocView(id = R.id.system_message_list_llyt_my_line)
	private LinearLayout llytMyLine;

	@AbIocView(id = R.id.system_message_list_txt_system)
	private TextView txtAll;
	@AbIocView(id = R.id.system_message_list_txt_my)
	private TextView txtMy;

	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * Shared with the adapter and changed only in place; its size is the paging offset for
	 * loadMoreTask.
	 */
	private List<MessageModel> mMessageModelList = null;
	private SystemMessageListAdapter mSystemMessageListAdapter;
	private ListView mListView = null;
	private AbLoadDialogFragment mDialogFragment = null;// 对话框

	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();

	/**
	 * Holds the starting Intent's action, which the back button compares against class names.
	 */
	private String fromAction = "";// 记录是从哪里启动
	/**
	 * Its values match TYPE_SYSTEM and TYPE_MY, and it starts on the system tab.
	 */
	private String mType = "0";// 消息类型（0系统消息，1我的消息）
	private static final String TYPE_SYSTEM = "0";
	private static final String TYPE_MY = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置布局内容
		setAbContentView(R.layout.layout_system_message_list);

		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.system_message_list_root));

		mAbHttpUtil = AbHttpUtil.getInstance(this);

		fromAction = getIntent().getAction();

		initTitleBar();

		// 初始化ListView视图
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.system_message_list_ptrv);
		mListView = (ListView) findViewById(R.id.system_message_list_lstv);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// 设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mMessageModelList = new ArrayList<MessageModel>();
		mSystemMessageListAdapter = new SystemMessageListAdapter(this,
				mMessageModelList);
		mListView.setAdapter(mSystemMessageListAdapter);

		// 保存系统消息状态（已读取）
		AgentUtils.saveNewMsgStatus(this, "0");

		initData();
	}

	private void initTitleBar() {
		getTitleBar().setVisibility(View.GONE);

		// 标题
		this.titleBar.getTxtTitle().setText("消息通知");
		// 返回按钮
		this.titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opened from MainActivity or PersonalCenterActivity, back just finishes. Any
				// other action, including a null one, for which equals returns false, first
				// selects the home tab.
				if (MainActivity.class.getName().equals(fromAction)
						|| PersonalCenterActivity.class.getName().equals(
								fromAction)) {

				} else {
					AgentUtils.selectTab(SystemMessageListActivity.this,
							AgentConstants.TAB_ID_HOME);
				}
				SystemMessageListActivity.this.finish();
			}
		});
	}

	public void systemOnClick(View view) {

		// Selects the system tab: its text turns blue with a tabletxt underline, and the my tab
		// goes grey with a white line.
		mType = "0";
		this.llytAllLine.setBackgroundResource(R.color.tabletxt);
		this.txtAll.setTextColor(0xff3D98FF);
		this.llytMyLine.setBackgroundResource(R.color.white);
		this.txtMy.setTextColor(0xff58616D);

		initData();
	}

	public void myOnClick(View view) {

		// mType and the highlight change before the login check, so a user who is not logged in
		// sees the my tab selected but the list is not reloaded.
		mType = "1";
		this.llytMyLine.setBackgroundResource(R.color.tabletxt);
		this.txtMy.setTextColor(0xff3D98FF);
		this.llytAllLine.setBackgroundResource(R.color.white);
		this.txtAll.setTextColor(0xff58616D);

		UserInfoModel userInfo = AgentUtils
				.getUserInfo(SystemMessageListActivity.this);
		// Login counts as present only if user info exists and both the user name and password are
		// non-empty.
		if (userInfo == null || AbStrUtil.isEmpty(userInfo.getUserName())
				|| AbStrUtil.isEmpty(userInfo.getPassword())) {
			Intent intent = new Intent(SystemMessageListActivity.this,
					LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Marks the login Intent with CircleForumListActivity's class name as its action.
			intent.setAction(CircleForumListActivity.class.getName());
			startActivity(intent);
		} else {
			initData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		// Each call opens a new loading dialog and keeps it in mDialogFragment, and the dialog's
		// onLoad callback starts refreshTask.
		mDialogFragment = AbDialogUtil.showLoadDialog(this,
				R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
					public void onLoad() {
						// 下载数据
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

	public void refreshTask() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "mine.getSysInfoList");
		params.put("ver", "2_4");

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("msg_type", mType);
		// Always asks for the first page: start_row "0", 10 rows.
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		params.put("dat", map);

		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,
				new AbStringHttpResponseListener() {

					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForObject result = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);
						if (result != null) {
							if (1 == result.getRet()) {
								MessageModel messageModel = null;

								// A refresh replaces the rows, so the list is cleared before
								// refilling.
								mMessageModelList.clear();
								for (Map<String, Object> m : result.getDat()) {
									messageModel = new MessageModel();
									
									messageModel
											.setMsg_id(AgentUtils.objectToString(m.get("msg_id")));
									messageModel.setTitle(AgentUtils.objectToString(m.get("title")));
									messageModel
											.setContent(AgentUtils.objectToString(m.get("content")));
									messageModel
											.setDateline(AgentUtils.objectToString(m.get("dateline")));
									messageModel
											.setMsg_type(AgentUtils.objectToString(m.get("msg_type")));
									messageModel
											.setIs_read(AgentUtils.objectToInt(m.get("is_read")));
									mMessageModelList.add(messageModel);
								}
								mSystemMessageListAdapter.notifyDataSetChanged();
							} else {
								AbToastUtil.showToast(
										SystemMessageListActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(
									SystemMessageListActivity.this, "数据解析失败");
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 produces a network toast; any other failure is silent
						// apart from onFinish.
						if (statusCode == 600) {
							PublicToast.showToast(
									SystemMessageListActivity.this,
									"请检查您的网络连接是否可用", 1);
						}
					}

					@Override
					public void onFinish() {
						mDialogFragment.dismiss();
						// Both indicators are ended here because this method runs from initData, a
						// header pull, and tab switches.
						mAbPullToRefreshView.onHeaderRefreshFinish();
						mAbPullToRefreshView.onFooterLoadFinish();
					}
				});
	}

	public void loadMoreTask() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "mine.getSysInfoList");
		params.put("ver", "2_4");

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("msg_type", mType);
		// The offset is the current row count: with 10 rows loaded, start_row is "10" and the next
		// 10 rows are requested.
		map.put("start_row", String.valueOf(mMessageModelList.size()));
		map.put("rows_per_page", "10");
		params.put("dat", map);

		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,
				new AbStringHttpResponseListener() {

					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForObject result = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);
						if (result != null) {
							if (1 == result.getRet()) {
								MessageModel messageModel = null;

								// No clear here, so new rows are appended; an empty dat adds
								// nothing and leaves the list as it was.
								for (Map<String, Object> m : result.getDat()) {
									messageModel = new MessageModel();
									
									messageModel
											.setMsg_id(AgentUtils.objectToString(m.get("msg_id")));
									messageModel.setTitle(AgentUtils.objectToString(m.get("title")));
									messageModel
											.setContent(AgentUtils.objectToString(m.get("content")));
									messageModel
											.setDateline(AgentUtils.objectToString(m.get("dateline")));
									messageModel
											.setMsg_type(AgentUtils.objectToString(m.get("msg_type")));
									messageModel
											.setIs_read(AgentUtils.objectToInt(m.get("is_read")));
									mMessageModelList.add(messageModel);
								}
								// The adapter is notified only after every new row has been added.
								mSystemMessageListAdapter.notifyDataSetChanged();
							} else {
								AbToastUtil.showToast(
										SystemMessageListActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(
									SystemMessageListActivity.this, "数据解析失败");
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if (statusCode == 600) {
							PublicToast.showToast(
									SystemMessageListActivity.this,
									"请检查您的网络连接是否可用", 1);
						}
					}

					@Override
					public void onFinish() {
						// Dismisses whichever dialog initData last stored, and ends only the
						// footer indicator because only a pull-up starts this load.
						mDialogFragment.dismiss();
						mAbPullToRefreshView.onFooterLoadFinish();
					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
