/*
 * Lets a driver pick a loading slot for one coal yard and date, then book it. The yard id and date
 * arrive as intent extras. Each onResume shows a load dialog whose onLoad callback fetches the
 * slot list. A successful fetch splits the slots into four cached period lists and shows the early
 * period. The four tab handlers copy one cached list into displayCanTimeList, the list the adapter
 * is bound to, and preselect its first slot. The book button asks for confirmation, then posts the
 * adapter's current slot id. On success it opens PersonalRowNumberActivity.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.CanTimeModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.BayNumCanTimeListAdapter;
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
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表展示装车预约功能
 */
public class NumListActivity extends BaseActivity {
	/**
	 * Bound from the layout by the AbIocView annotation. It stands in for the base activity's
	 * title bar, which initTitleBar hides.
	 */
	@AbIocView(id = R.id.num_list_title)
	private TitleBar titleBar;
	@AbIocView(id = R.id.num_list_txt_time_early_start)
	private TextView txtTimeEarlyStart;
	@AbIocView(id = R.id.num_list_txt_time_early_end)
	private TextView txtTimeEarlyEnd;
	@AbIocView(id = R.id.num_list_txt_time_early_to)
	private TextView txtTimeEarlyTo;
	@AbIocView(id = R.id.num_list_txt_time_morning_start)
	private TextView txtTimeMorningStart;
	@AbIocView(id = R.id.num_list_txt_time_morning_end)
	private TextView txtTimeMorningEnd;
	@AbIocView(id = R.id.num_list_txt_time_morning_to)
	private TextView txtTimeMorningTo;
	@AbIocView(id = R.id.num_list_txt_time_afternoon_start)
	private TextView txtTimeAfternoonStart;
	@AbIocView(id = R.id.num_list_txt_time_afternoon_end)
	private TextView txtTimeAfternoonEnd;
	@AbIocView(id = R.id.num_list_txt_time_afternoon_to)
	private TextView txtTimeAfternoonTo;
	@AbIocView(id = R.id.num_list_txt_time_night_start)
	private TextView txtTimeNightStart;
	@AbIocView(id = R.id.num_list_txt_time_night_end)
	private TextView txtTimeNightEnd;
	@AbIocView(id = R.id.num_list_txt_time_night_to)
	private TextView txtTimeNightTo;
	/**
	 * The click attribute pairs this tab with the public earlyOnClick(View) handler below. The
	 * other three tabs follow the same pattern.
	 */
	@AbIocView(click = "earlyOnClick", id = R.id.num_list_llyt_time_early)
	private LinearLayout llytTimeEarly;
	@AbIocView(click = "morningOnClick", id = R.id.num_list_llyt_time_morning)
	private LinearLayout llytTimeMorning;
	@AbIocView(click = "afternoonOnClick", id = R.id.num_list_llyt_time_afternoon)
	private LinearLayout llytTimeAfternoon;
	@AbIocView(click = "nightOnClick", id = R.id.num_list_llyt_time_night)
	private LinearLayout llytTimeNight;
	@AbIocView(id = R.id.num_list_txt_no_num)
	private TextView txtNoNum;
	@AbIocView(id = R.id.num_list_list_lstv)
	private ListView mListView = null;
	/**
	 * Pairs the book button with bayOnClick(View).
	 */
	@AbIocView(click = "bayOnClick", id = R.id.num_list_btn_bay)
	private Button btnBay;
	// 网络请求核心对象
	private AbHttpUtil mAbHttpUtil = null;
	// json解析对象
	private Gson gson = new Gson();
	// 进度条
	private AbLoadDialogFragment mDialogFragment = null;
	// 预约时间点的时间段
	private int canTimeQuantum = 4;
	// 早、中、午、夜用于存放可预约时间信息
	private List<CanTimeModel> earLyCanTimeList;
	/**
	 * Like the early list, these are cleared and refilled on each successful fetch. The tab
	 * handlers only read them.
	 */
	private List<CanTimeModel> morningCanTimeList;
	private List<CanTimeModel> afternoonCanTimeList;
	private List<CanTimeModel> nightCanTimeList;
	// 显示在界面上的预约时间信息
	private List<CanTimeModel> displayCanTimeList;
	/**
	 * Built over the same displayCanTimeList instance, so changing that list and calling
	 * notifyDataSetChanged refreshes the ListView. It also keeps its own selected slot id, and
	 * both bayOnClick and bayNumber read that id.
	 */
	private BayNumCanTimeListAdapter mBayNumCanTimeListAdapter;
	// 可预约时间点id
	private String canTimeId;
	// 选择的煤场
	private String orefieldId;
	// 日期
	private String canDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fetch is not started here. It starts from onResume, which runs after onCreate, so
		// the lists and adapter below already exist when the response arrives.
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_num_list);
		// Scales the inflated layout from its root LinearLayout.
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.num_list_root));
		// 获取网路请求核心对象
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		initTitleBar();
		// 初始化用于存放可预约时间信息
		earLyCanTimeList = new ArrayList<CanTimeModel>();
		morningCanTimeList = new ArrayList<CanTimeModel>();
		afternoonCanTimeList = new ArrayList<CanTimeModel>();
		nightCanTimeList = new ArrayList<CanTimeModel>();
		displayCanTimeList = new ArrayList<CanTimeModel>();
		// 初始化适配器
		mBayNumCanTimeListAdapter = new BayNumCanTimeListAdapter(NumListActivity.this, displayCanTimeList);
		// The adapter is attached while the list is still empty. Later fetches only change the
		// list's contents and notify.
		mListView.setAdapter(mBayNumCanTimeListAdapter);

		// 获取选择的煤场id和日期
		Intent pipeIntent = getIntent();
		// getStringExtra returns null when an extra is absent, and that value then goes into the
		// request map as is.
		orefieldId = pipeIntent.getStringExtra("orefield_id");
		canDate = pipeIntent.getStringExtra("can_date");

		// 设置字体颜色
		txtTimeEarlyStart.setTextColor(getResources().getColor(R.color.white));
		txtTimeEarlyEnd.setTextColor(getResources().getColor(R.color.white));
		txtTimeEarlyTo.setTextColor(getResources().getColor(R.color.white));

		txtTimeMorningStart.setTextColor(getResources().getColor(R.color.white));
		txtTimeMorningEnd.setTextColor(getResources().getColor(R.color.white));
		txtTimeMorningTo.setTextColor(getResources().getColor(R.color.white));

		txtTimeAfternoonStart.setTextColor(getResources().getColor(R.color.white));
		txtTimeAfternoonEnd.setTextColor(getResources().getColor(R.color.white));
		txtTimeAfternoonTo.setTextColor(getResources().getColor(R.color.white));

		txtTimeNightStart.setTextColor(getResources().getColor(R.color.white));
		txtTimeNightEnd.setTextColor(getResources().getColor(R.color.white));
		txtTimeNightTo.setTextColor(getResources().getColor(R.color.white));

		// 设置背景颜色
		llytTimeEarly.setBackgroundResource(R.drawable.tab_left_press);
		llytTimeMorning.setBackgroundResource(R.drawable.tab_middle_default);
		llytTimeAfternoon.setBackgroundResource(R.drawable.tab_middle_default);
		llytTimeNight.setBackgroundResource(R.drawable.tab_right_default);
		// The empty message stays hidden until a fetch or tab click decides whether there are
		// slots.
		txtNoNum.setVisibility(View.GONE);
	}

	/**
	 * 重载onResume方法
	 */
	@Override
	protected void onResume() {
		// Refetching on every resume also covers returning from PersonalRowNumberActivity. The
		// view goes back to the early tab with its first slot preselected.
		super.onResume();
		// 初始化界面数据
		initData();
	}

	/**
	 * 初始化TitleBar
	 */
	private void initTitleBar() {
		// Hides the base activity's title bar in favour of the layout's own one. Its back button
		// just finishes this activity.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("装车预约");
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The dialog is kept in mDialogFragment so the response's onFinish can dismiss it. The
		// request is sent from onLoad, once the dialog is ready.
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				getBayNumTimeList();
			}
		});
	}

	/**
	 * 调用接口请求装车预约列表信息
	 */
	private void getBayNumTimeList() {
		// The request carries a function name, an interface version and a dat map with the actual
		// arguments.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "baynum.getBayNumTimeList");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		// 请求接口需要带入登录账户的信息和煤场ID、日期
		map.put("user_id", AgentUtils.getUserId(this));
		// The user type is fixed at "2" in both requests of this activity.
		map.put("user_type", "2");
		map.put("colliery_id", orefieldId);
		map.put("can_date", canDate);
		params.put("dat", map);

		// 异步请求接口获取预约列表数据
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				// 将返回值转化为实体对象
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				// gson returns null for empty content, which falls to the parse-failure message.
				// Malformed JSON is caught and also falls to that message.
				if (null != result) {
					// A ret of 1 means success. Any other value shows the server's msg as a toast
					// and leaves the cached lists and the screen unchanged.
					if (1 == result.getRet()) {
						// 清空list
						earLyCanTimeList.clear();
						morningCanTimeList.clear();
						afternoonCanTimeList.clear();
						nightCanTimeList.clear();
						displayCanTimeList.clear();

						// Each entry in dat adds to all four lists. For example, one entry with
						// two time0_list items and an empty time1_list gives two early slots and
						// no morning slots. With two entries, each list holds both entries' slots
						// in order.
						for (Map<String, Object> map : result.getDat()) {
							// 分别取出早、中、午、夜的列表数据
							List<Map<String, String>> earlyList = (List<Map<String, String>>) map.get("time0_list");
							for (Map<String, String> mapInfo : earlyList) {
								CanTimeModel canTimeModel = new CanTimeModel();
								canTimeModel.setCanTimeId(mapInfo.get("can_time_id"));
								canTimeModel.setCanTime(mapInfo.get("can_time"));
								earLyCanTimeList.add(canTimeModel);
							}
							List<Map<String, String>> morningList = (List<Map<String, String>>) map.get("time1_list");
							for (Map<String, String> mapInfo : morningList) {
								CanTimeModel canTimeModel = new CanTimeModel();
								canTimeModel.setCanTimeId(mapInfo.get("can_time_id"));
								canTimeModel.setCanTime(mapInfo.get("can_time"));
								morningCanTimeList.add(canTimeModel);
							}
							List<Map<String, String>> afternoonList = (List<Map<String, String>>) map.get("time2_list");
							for (Map<String, String> mapInfo : afternoonList) {
								CanTimeModel canTimeModel = new CanTimeModel();
								canTimeModel.setCanTimeId(mapInfo.get("can_time_id"));
								canTimeModel.setCanTime(mapInfo.get("can_time"));
								afternoonCanTimeList.add(canTimeModel);
							}
							List<Map<String, String>> nightList = (List<Map<String, String>>) map.get("time3_list");
							for (Map<String, String> mapInfo : nightList) {
								CanTimeModel canTimeModel = new CanTimeModel();
								canTimeModel.setCanTimeId(mapInfo.get("can_time_id"));
								canTimeModel.setCanTime(mapInfo.get("can_time"));
								nightCanTimeList.add(canTimeModel);
							}
						}

						// After a fetch the tabs are reset to early, whatever tab was selected
						// before.
						llytTimeEarly.setBackgroundResource(R.drawable.tab_left_press);
						llytTimeMorning.setBackgroundResource(R.drawable.tab_middle_default);
						llytTimeAfternoon.setBackgroundResource(R.drawable.tab_middle_default);
						llytTimeNight.setBackgroundResource(R.drawable.tab_right_default);
						// 默认加入早晨数据
						if (!earLyCanTimeList.isEmpty()) {
							displayCanTimeList.addAll(earLyCanTimeList);
							// 默认选择第一个可预约时间点
							canTimeId = earLyCanTimeList.get(0).getCanTimeId();
							txtNoNum.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						} else {
							canTimeId = "";
							txtNoNum.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
						// 设置可预约时间点id
						mBayNumCanTimeListAdapter.setCanTimeId(canTimeId);
						// 通知listView刷新数据
						mBayNumCanTimeListAdapter.notifyDataSetChanged();
					} else { // 返回信息不正确,Toa提示错误信息
						// A non-null result with a ret other than 1 falls here.
						AbToastUtil.showToast(NumListActivity.this, result.getMsg());
					}
				} else {
					AbToastUtil.showToast(NumListActivity.this, "数据解析失败");
				}

			}

			// 开始执行前
			@Override
			public void onStart() {
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Only status code 600 shows the network message. Other failures show nothing
				// here, though onFinish still closes the dialog.
				if (statusCode == 600) {
					PublicToast.showToast(NumListActivity.this, "请检查您的网络连接是否可用", 1);
				}
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				// 结束进度条
				mDialogFragment.dismiss();
			}

		});
	}

	/**
	 * 早上时间点预约列表显示
	 * 
	 * @param v
	 */
	public void earlyOnClick(View v) {
		// Works from the cached lists only, with no network call. It repeats the display step of a
		// successful fetch.
		txtTimeEarlyStart.setTextColor(getResources().getColor(R.color.white));
		txtTimeEarlyEnd.setTextColor(getResources().getColor(R.color.white));
		txtTimeEarlyTo.setTextColor(getResources().getColor(R.color.white));

		txtTimeMorningStart.setTextColor(getResources().getColor(R.color.white));
		txtTimeMorningEnd.setTextColor(getResources().getColor(R.color.white));
		txtTimeMorningTo.setTextColor(getResources().getColor(R.color.white));

		txtTimeAfternoonStart.setTextColor(getResources().getColor(R.color.white));
		txtTimeAfternoonEnd.setTextColor(getResources().getColor(R.color.white));
		txtTimeAfternoonTo.setTextColor(getResources().getColor(R.color.white));

		txtTimeNightStart.setTextColor(getResources().getColor(R.color.white));
		txtTimeNightEnd.setTextColor(getResources().getColor(R.color.white));
		txtTimeNightTo.setTextColor(getResources().getColor(R.color.white));

		llytTimeEarly.setBackgroundResource(R.drawable.tab_left_press);
		llytTimeMorning.setBackgroundResource(R.drawable.tab_middle_default);
		llytTimeAfternoon.setBackgroundResource(R.drawable.tab_middle_default);
		llytTimeNight.setBackgroundResource(R.drawable.tab_right_default);
		displayCanTimeList.clear();
		// Switching tabs always drops the previous selection. The first slot of the new period is
		// preselected, or "" when the period is empty.
		if (!earLyCanTimeList.isEmpty()) {
			displayCanTimeList.addAll(earLyCanTimeList);
			// 默认选中第一个选项
			canTimeId = earLyCanTimeList.get(0).getCanTimeId();
			txtNoNum.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			canTimeId = "";
			txtNoNum.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		mBayNumCanTimeListAdapter.setCanTimeId(canTimeId);
		mBayNumCanTimeListAdapter.notifyDataSetChanged();
	}

	/**
	 * 上午时间点预约列表显示
	 * 
	 * @param v
	 */
	public void morningOnClick(View v) {
		txtTimeEarlyStart.setTextColor(getResources().getColor(R.color.white));
		txtTimeEarlyEnd.setTextColor(getResources().getColor(R.color.white));
		txtTimeEarlyTo.setTextColor(getResources().getColor(R.color.white));

		txtTimeMorningStart.setTextColor(getResources().getColor(R.color.white));
		txtTimeMorningEnd.setTextColor(getResources().getColor(R.color.white));
		txtTimeMorningTo.setTextColor(getResources().getColor(R.color.white));

		txtTimeAfternoonStart.setTextColor(getResources().getColor(R.color.white));
		txtTimeAfternoonEnd.setTextColor(getResources().getColor(R.color.white));
		txtTimeAfternoonTo.setTextColor(getResources().getColor(R.color.white));

		txtTimeNightStart.setTextColor(getResources().getColor(R.color.white));
		txtTimeNightEnd.setTextColor(getResources().getColor(R.color.white));
		txtTimeNightTo.setTextColor(getResources().getColor(R.color.white));

		// Pressed state moves to the morning tab. The outer tabs use left and right drawables, the
		// inner ones middle drawables.
		llytTimeEarly.setBackgroundResource(R.drawable.tab_left_default);
		llytTimeMorning.setBackgroundResource(R.drawable.tab_middle_press);
		llytTimeAfternoon.setBackgroundResource(R.drawable.tab_middle_default);
		llytTimeNight.setBackgroundResource(R.drawable.tab_right_default);
		displayCanTimeList.clear();
		// Same empty and non-empty handling as the early tab, using the morning list.
		if (!morningCanTimeList.isEmpty()) {
			displayCanTimeList.addAll(morningCanTimeList);
			// 默认选中第一个选项
			canTimeId = morningCanTimeList.get(0).getCanTimeId();
			txtNoNum.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			canTimeId = "";
			txtNoNum.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		mBayNumCanTimeListAdapter.setCanTimeId(canTimeId);
		mBayNumCanTimeListAdapter.notifyDataSetChanged();
	}

	/**
	 * 下午时间点预约列表显示
	 * 
	 * @param v
	 */
	public void afternoonOnClick(View v) {
		txtTimeEarlyStart.setTextColor(getResources().getColor(R.color.white));
		txtTimeEarlyEnd.setTextColor(getResources().getColor(R.color.white));
		txtTimeEarlyTo.setTextColor(getResources().getColor(R.color.white));

		txtTimeMorningStart.setTextColor(getResources().getColor(R.color.white));
		txtTimeMorningEnd.setTextColor(getResources().getColor(R.color.white));
		txtTimeMorningTo.setTextColor(getResources().getColor(R.color.white));

		txtTimeAfternoonStart.setTextColor(getResources().getColor(R.color.white));
		txtTimeAfternoonEnd.setTextColor(getResources().getColor(R.color.white));
		txtTimeAfternoonTo.setTextColor(getResources().getColor(R.color.white));

		txtTimeNightStart.setTextColor(getResources().getColor(R.color.white));
		txtTimeNightEnd.setTextColor(getResources().getColor(R.color.white));
		txtTimeNightTo.setTextColor(getResources().getColor(R.color.white));

		llytTimeEarly.setBackgroundResource(R.drawable.tab_left_default);
		llytTimeMorning.setBackgroundResource(R.drawable.tab_middle_default);
		// Afternoon becomes the only pressed tab. The others revert to their default drawables.
		llytTimeAfternoon.setBackgroundResource(R.drawable.tab_middle_press);
		llytTimeNight.setBackgroundResource(R.drawable.tab_right_default);
		displayCanTimeList.clear();
		// Same empty and non-empty handling, using the afternoon list.
		if (!afternoonCanTimeList.isEmpty()) {
			displayCanTimeList.addAll(afternoonCanTimeList);
			// 默认选中第一个选项
			canTimeId = afternoonCanTimeList.get(0).getCanTimeId();
			txtNoNum.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			canTimeId = "";
			txtNoNum.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		mBayNumCanTimeListAdapter.setCanTimeId(canTimeId);
		mBayNumCanTimeListAdapter.notifyDataSetChanged();
	}

	/**
	 * 晚上时间点预约列表显示
	 * 
	 * @param v
	 */
	public void nightOnClick(View v) {
		txtTimeEarlyStart.setTextColor(getResources().getColor(R.color.white));
		txtTimeEarlyEnd.setTextColor(getResources().getColor(R.color.white));
		txtTimeEarlyTo.setTextColor(getResources().getColor(R.color.white));

		txtTimeMorningStart.setTextColor(getResources().getColor(R.color.white));
		txtTimeMorningEnd.setTextColor(getResources().getColor(R.color.white));
		txtTimeMorningTo.setTextColor(getResources().getColor(R.color.white));

		txtTimeAfternoonStart.setTextColor(getResources().getColor(R.color.white));
		txtTimeAfternoonEnd.setTextColor(getResources().getColor(R.color.white));
		txtTimeAfternoonTo.setTextColor(getResources().getColor(R.color.white));

		txtTimeNightStart.setTextColor(getResources().getColor(R.color.white));
		txtTimeNightEnd.setTextColor(getResources().getColor(R.color.white));
		txtTimeNightTo.setTextColor(getResources().getColor(R.color.white));

		llytTimeEarly.setBackgroundResource(R.drawable.tab_left_default);
		llytTimeMorning.setBackgroundResource(R.drawable.tab_middle_default);
		llytTimeAfternoon.setBackgroundResource(R.drawable.tab_middle_default);
		// Night uses the right-hand pressed drawable because it is the last tab.
		llytTimeNight.setBackgroundResource(R.drawable.tab_right_press);
		displayCanTimeList.clear();
		// Same empty and non-empty handling, using the night list.
		if (!nightCanTimeList.isEmpty()) {
			displayCanTimeList.addAll(nightCanTimeList);
			// 默认选中第一个选项
			canTimeId = nightCanTimeList.get(0).getCanTimeId();
			txtNoNum.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			canTimeId = "";
			txtNoNum.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		mBayNumCanTimeListAdapter.setCanTimeId(canTimeId);
		mBayNumCanTimeListAdapter.notifyDataSetChanged();
	}

	/**
	 * 领取按钮
	 * 
	 * @param v
	 */
	public void bayOnClick(View v) {
		// Checks the id held by the adapter, so an empty period (id "") or a missing selection
		// stops here with a toast.
		if (AbStrUtil.isEmpty(mBayNumCanTimeListAdapter.getCanTimeId())) {
			AbToastUtil.showToast(NumListActivity.this, "请选择一个预约时间");
		} else {
			// Confirmation dialog. The cancel side has no listener. Pressing the confirm button
			// starts a load dialog, and its onLoad sends the booking.
			DialogUtils.getInstance(this).createDialog("", "是否领取此号码", "取消", null, "领取", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 开启进度条
					mDialogFragment = AbDialogUtil.showLoadDialog(NumListActivity.this, R.drawable.ic_load, "查询中,请等一小会");
					mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
						@Override
						public void onLoad() {
							bayNumber();
						}
					});
					// Closes the confirmation dialog after the load dialog has been requested. The
					// booking itself runs later from onLoad.
					DialogUtils.dismissDialog();
				}
			});
		}
	}

	/**
	 * 领取号码
	 */
	private void bayNumber() {
		// Same request shape and arguments as the list fetch, plus the chosen can_time_id from the
		// adapter.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "baynum.newBayNumber");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		// 请求接口需要带入登录账户的信息和煤场ID、日期
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("colliery_id", orefieldId);
		map.put("can_date", canDate);
		// The id comes from the adapter rather than the canTimeId field, matching the check in
		// bayOnClick.
		map.put("can_time_id", mBayNumCanTimeListAdapter.getCanTimeId());
		params.put("dat", map);

		// 异步请求接口领取号码
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				// 将返回值转化为实体对象
				ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
				if (null != result) {
					// On success this activity stays open beneath PersonalRowNumberActivity. Going
					// back returns here, and onResume refetches the slots.
					if (1 == result.getRet()) {
						AbToastUtil.showToast(NumListActivity.this, "领取成功!");
						Intent intent = new Intent();
						intent.setClass(NumListActivity.this, PersonalRowNumberActivity.class);
						startActivity(intent);
					} else { // 返回信息不正确,Toa提示错误信息
						// A rejected booking shows the server's message and leaves the current
						// list and selection as they were.
						AbToastUtil.showToast(NumListActivity.this, result.getMsg());
					}
				} else {
					AbToastUtil.showToast(NumListActivity.this, "数据解析失败");
				}

			}

			// 开始执行前
			@Override
			public void onStart() {
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// As in the list fetch, only status 600 produces a message. The dialog is closed
				// in onFinish either way.
				if (statusCode == 600) {
					PublicToast.showToast(NumListActivity.this, "请检查您的网络连接是否可用", 1);
				}
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				// 结束进度条
				mDialogFragment.dismiss();
			}

		});
	}
}
