/*
 * Lets a driver pick a colliery and one of three consecutive days, then opens NumListActivity with
 * both choices. onCreate goes on only for a logged-in user with a car number on file; otherwise it
 * opens PersonalInfoActivity or just closes. initData opens a loading dialog whose load callback
 * runs getCollieryList, and that request's onFinish chains getServerTime, which fills the three
 * date labels and dismisses the dialog, so one dialog covers both requests. The day click handlers
 * set canDate, and bayOnClick reads it together with the colliery id held by the adapter, which
 * getCollieryList sets to the first colliery.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.CollieryModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.CollieryListAdapter;
import cn.com.valnolia.coaldriver.widget.NoScrollListView;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 选择矿石和时间，进行排号 **/
public class BayNumActivity extends BaseActivity {

	@AbIocView(id = R.id.bay_num_title)
	private TitleBar titleBar;

	// 煤矿
	@AbIocView(id = R.id.bay_num_nslv_orefield)
	private NoScrollListView mListView = null;
	/**
	 * Colliery rows shown by mCollieryListAdapter, rebuilt from each successful colliery reply.
	 */
	private List<CollieryModel> collieryModelList;
	private CollieryListAdapter mCollieryListAdapter;

	@AbIocView(id = R.id.bay_num_img_today)
	private ImageView imgToday;
	@AbIocView(id = R.id.bay_num_img_tomorrow)
	private ImageView imgTomorrow;
	@AbIocView(id = R.id.bay_num_img_after_tomorrow)
	private ImageView imgAfterTomorrow;
	// 时间的文字
	@AbIocView(id = R.id.bay_num_txt_today_date)
	private TextView txtTodayDate;
	@AbIocView(id = R.id.bay_num_txt_tomorrow_date)
	private TextView txtTomorrowDate;
	@AbIocView(id = R.id.bay_num_txt_after_tomorrow_date)
	private TextView txtAfterTomorrowDate;
	// 周几的文字
	@AbIocView(id = R.id.bay_num_txt_today_week)
	private TextView txtTodayWeek;
	@AbIocView(id = R.id.bay_num_txt_tomorrow_week)
	private TextView txtTomorrowWeek;
	@AbIocView(id = R.id.bay_num_txt_after_tomorrow_week)
	private TextView txtAfterTomorrowWeek;
	// 选择天的按钮
	@AbIocView(click = "todayOnClick", id = R.id.bay_num_llyt_today)
	private LinearLayout llytToday;
	@AbIocView(click = "tomorrowOnClick", id = R.id.bay_num_llyt_tomorrow)
	private LinearLayout llytTomorrow;
	@AbIocView(click = "afterTomorrowOnClick", id = R.id.bay_num_llyt_after_tomorrow)
	private LinearLayout llytAfterTomorrow;
	// 排号的按钮
	@AbIocView(click = "bayOnClick", id = R.id.bay_num_btn_next)
	private Button btnBay;

	/**
	 * Holds the default colliery chosen after the list loads; bayOnClick reads the id from the
	 * adapter, not from this field.
	 */
	private String orefieldId;
	/**
	 * Chosen day as yyyy-MM-dd text, null until getServerTime succeeds or a day is tapped.
	 */
	private String canDate;

	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	private AbLoadDialogFragment mDialogFragment = null;
	/**
	 * Today, tomorrow and the day after, in that order, as yyyy-MM-dd strings.
	 */
	private String[] dateArray = new String[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_bay_num);
		AbViewUtil.scaleContentView((LinearLayout) this
				.findViewById(R.id.bay_num_root));
		AbViewUtil.scaleContentView((NoScrollListView) this
				.findViewById(R.id.bay_num_nslv_orefield));
		this.mAbHttpUtil = AbHttpUtil.getInstance(this);
		initTitleBar();
		// 煤矿列表
		collieryModelList = new ArrayList<>();
		mCollieryListAdapter = new CollieryListAdapter(this, collieryModelList);
		this.mListView.setAdapter(mCollieryListAdapter);

		// Not logged in: the screen closes silently. Logged in without a car number: a toast asks
		// for one and the profile screen opens in place of this one.
		if (AgentUtils.isLogined(this)) {
			if (!AbStrUtil.isEmpty(AgentUtils.getUserInfo(this).getCarNumber())) {
				initData();
			} else {
				AbToastUtil.showToast(this, "请先完善车牌号");
				Intent intent = new Intent();
				intent.setClass(this, PersonalInfoActivity.class);
				startActivity(intent);
				finish();
			}
		} else {
			finish();
		}
	}

	private void initTitleBar() {
		// Hides the inherited title bar so the layout's own TitleBar carries the title and back
		// button.
		getTitleBar().setVisibility(View.GONE);
		this.titleBar.getTxtTitle().setText("排号");

		this.titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * @Description 初始化数据并设置监听
	 */
	private void initData() {
		// Keeping the dialog in the field lets getServerTime's onFinish dismiss it once both
		// requests are done.
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load,
				"查询中,请等一小会");
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

					@Override
					public void onLoad() {
						// Starts the chain: the colliery list first, then the server time.
						getCollieryList();
					}
				});
	}

	/**
	 * 获取煤矿列表
	 */
	private void getCollieryList() {
		AbRequestParams params = new AbRequestParams();
		// fun	String	功能	baynum.getCollieryList
		params.put("fun", "baynum.getCollieryList");
		// ver	String	接口版本	必传:2_4
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<>();

		// user_id	String	用户id	必传
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");

		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForString result = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (result != null) {
							if (1 == result.getRet()) {
								// Cleared only when ret is 1, so a rejected or unparsable reply
								// keeps the previous list.
								collieryModelList.clear();
								for (Map<String, String> map : result.getDat()) {
									CollieryModel collieryModel = new CollieryModel();
									collieryModel.setCollieryId(map
											.get("colliery_id"));
									collieryModel.setCollieryName(map
											.get("colliery_name"));
									collieryModelList.add(collieryModel);
								}
								// The first colliery becomes the default selection, stored both in
								// orefieldId and in the adapter, whose id bayOnClick later reads.
								if (!collieryModelList.isEmpty()) {
									orefieldId = collieryModelList.get(0)
											.getCollieryId();
									mCollieryListAdapter.setCollieryId(orefieldId);
									mCollieryListAdapter.notifyDataSetChanged();
								}
							} else {
								AbToastUtil.showToast(BayNumActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(BayNumActivity.this,
									"数据解析失败");
						}
					}

					@Override
					public void onStart() {
					}

					// 获取数据失败会调用这里
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 shows a network message; other failures show nothing.
						if (statusCode == 600) {
							PublicToast.showToast(BayNumActivity.this,
									"请检查您的网络连接是否可用", Toast.LENGTH_LONG);
						}
					}

					@Override
					public void onFinish() {
						// The server-time request is chained here, so it starts after the colliery
						// request ends, and the dialog stays open until it finishes too.
						getServerTime();
					}
				});
	}

	/**
	 * 获取服务器时间
	 */
	private void getServerTime() {
		// The day choices come from the server's date rather than the device clock, except when
		// that date cannot be parsed.
		AbRequestParams params = new AbRequestParams();
		// fun	String	接口名	common.getServerTime
		params.put("fun", "common.getServerTime");
		// ver	String	接口版本	必传
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<>();

		// user_id	String	用户id	必传
		map.put("user_id", AgentUtils.getUserId(this));
		// user_type	String	用户类型	必传 1厂商 2司机
		map.put("user_type", "2");

		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForString result = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (result != null) {
							if (1 == result.getRet()) {
								// Every returned row rewrites the three dates, so when several
								// rows come back the last row's server_time wins.
								for (Map<String, String> map : result.getDat()) {
									String time = map.get("server_time");
									// Starts at the device's current time, which stays in place
									// when server_time does not parse as yyyy-MM-dd, because the
									// catch block leaves the calendar unchanged.
									Calendar rightNow = Calendar.getInstance();
									SimpleDateFormat sim = new SimpleDateFormat(
											"yyyy-MM-dd");
									try {
										Date date = sim.parse(time);
										rightNow.setTime(date);
									} catch (ParseException e) {
									}
									// 提前一天，拿今天开始来
									rightNow.add(Calendar.DATE, -1);
									// Stepping back one day first lets the loop add a day before
									// every write: for server day D the calendar goes to D-1, and
									// then D, D+1 and D+2 fill dateArray[0], [1] and [2].
									for (int i = 0; i < 3; i++) {
										rightNow.add(Calendar.DATE, 1);
										dateArray[i] = sim.format(rightNow
												.getTime());
									}
									// Each date label gets its yyyy-MM-dd text, and the matching
									// weekday label is derived from that text by
									// AgentUtils.getDateFromStr.
									txtTodayDate.setText(dateArray[0]);
									txtTodayWeek.setText(AgentUtils
											.getDateFromStr(dateArray[0], 4));
									txtTomorrowDate.setText(dateArray[1]);
									txtTomorrowWeek.setText(AgentUtils
											.getDateFromStr(dateArray[1], 4));
									txtAfterTomorrowDate.setText(dateArray[2]);
									txtAfterTomorrowWeek.setText(AgentUtils
											.getDateFromStr(dateArray[2], 4));
									// 默认今天
									canDate = dateArray[0];
								}
							} else {
								AbToastUtil.showToast(BayNumActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(BayNumActivity.this,
									"数据解析失败");
						}
					}

					@Override
					public void onStart() {
					}

					// 获取数据失败会调用这里
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if (statusCode == 600) {
							PublicToast.showToast(BayNumActivity.this,
									"请检查您的网络连接是否可用", Toast.LENGTH_LONG);
						}
					}

					@Override
					public void onFinish() {
						// Closes the dialog opened in initData, ending the load that began with
						// getCollieryList.
						mDialogFragment.dismiss();
					}

				});
	}

	/**
	 * 点选今天
	 * 
	 * @param v
	 */
	public void todayOnClick(View v) {
		// Marks today as selected and the other two days as not selected.
		imgToday.setBackgroundResource(R.drawable.order_delivery_selected);
		imgTomorrow
				.setBackgroundResource(R.drawable.order_delivery_not_select);
		imgAfterTomorrow
				.setBackgroundResource(R.drawable.order_delivery_not_select);
		// The day is read back from the label text, so it is a server date only after
		// getServerTime has filled the labels.
		canDate = txtTodayDate.getText().toString();
	}

	/**
	 * 点选明天
	 * 
	 * @param v
	 */
	public void tomorrowOnClick(View v) {
		imgTomorrow.setBackgroundResource(R.drawable.order_delivery_selected);
		imgToday.setBackgroundResource(R.drawable.order_delivery_not_select);
		imgAfterTomorrow
				.setBackgroundResource(R.drawable.order_delivery_not_select);
		canDate = txtTomorrowDate.getText().toString();
	}

	/**
	 * 点选后天
	 * 
	 * @param v
	 */
	public void afterTomorrowOnClick(View v) {
		imgAfterTomorrow
				.setBackgroundResource(R.drawable.order_delivery_selected);
		imgTomorrow
				.setBackgroundResource(R.drawable.order_delivery_not_select);
		imgToday.setBackgroundResource(R.drawable.order_delivery_not_select);
		canDate = txtAfterTomorrowDate.getText().toString();
	}

	/**
	 * 跳转到排队
	 * 
	 * @param v
	 */
	public void bayOnClick(View v) {
		// Checks the adapter's colliery id, not orefieldId; either missing value shows a toast and
		// closes this screen instead of leaving the user on it to retry.
		if (AbStrUtil.isEmpty(mCollieryListAdapter.getCollieryId())) {
			Toast.makeText(this, "没有获取到煤矿,请重试", Toast.LENGTH_LONG).show();
			finish();
		} else if (AbStrUtil.isEmpty(canDate)) {
			Toast.makeText(this, "没有获取到时间,请重试", Toast.LENGTH_LONG).show();
			finish();
		} else {
			// Passes the colliery id as "orefield_id" and the day as "can_date"; this screen is
			// not finished, so the user can come back to it.
			Intent intent = new Intent();
			intent.setClass(this, NumListActivity.class);
			intent.putExtra("orefield_id",
					mCollieryListAdapter.getCollieryId());
			intent.putExtra("can_date", canDate);
			startActivity(intent);
		}
	}
}
