/*
 * Shows one transport order's details, fetched from the server, and lets a logged-in driver claim
 * it. The order arrives as a TransOrderModel under the "transfer_key" intent extra. Its trans id
 * and lock status drive both requests: the detail query in refreshTask and the claim in
 * submitTrans. Each request starts only from a load dialog's onLoad callback, and mDialogFragment,
 * shared by both requests, is dismissed in onFinish. The submit path runs submitOnClick, then
 * commit's confirmation dialog, then submitTrans, then toNextPage's follow-up dialog. The title
 * bar's right button opens a one-item popup menu that launches route planning with the displayed
 * addresses.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.model.TransOrderModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;
import cn.com.valnolia.coaldriver.widget.TransListTitltPopAdapter;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.model.AbMenuItem;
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
 * 功能描述:运单详细信息页面
 * 
 */
public class TransDetailActivity extends BaseActivity {
	/** 应用程序的头view. */
	@AbIocView(id = R.id.trans_detail_title)
	private TitleBar titleBar;

	/** 根据ID 加载指定LinearLayout 对象. */
	@AbIocView(id = R.id.trans_detail_llyt_line)
	private LinearLayout llytLine;

	/** 根据ID加载指定LinearLayout 对象. */
	@AbIocView(id = R.id.trans_detail_llyt_trans_id)
	private LinearLayout llytTransId;

	/**
	 * Shown only when the order's lock status is nonzero; refreshTask toggles it together with
	 * llytTransId and txtMess.
	 */
	@AbIocView(id = R.id.trans_detail_llyt_lineone)
	private LinearLayout llytOne;

	@AbIocView(id = R.id.trans_detail_llyt_linetwo)
	private LinearLayout llytTwo;

	/** 应用程序补贴 LinearLayout. */
	@AbIocView(id = R.id.trans_detail_llyt_allowance)
	private LinearLayout llytAllowance;

	/** 车数 LinearLayout. */
	@AbIocView(id = R.id.trans_detail_llyt_car_num)
	private LinearLayout llytCarNum;

	/** 根据ID加载指定TextView 对象. */
	@AbIocView(id = R.id.trans_detail_txt_trans_id_name)
	private TextView txtTransIdName;

	/** 根据ID加载指定TextView 对象. */
	@AbIocView(id = R.id.trans_detail_txt_freight)
	private TextView txtFreight;

	/** 根据ID加载指定TextView 对象. */
	@AbIocView(id = R.id.trans_detail_txt_allowance)
	private TextView txtAllowance;

	/** 根据ID加载指定TextView 对象. */
	@AbIocView(id = R.id.trans_detail_txt_loading_time)
	private TextView txtLoadingTime;

	/** 根据ID加载指定TextView 对象. */
	@AbIocView(id = R.id.trans_detail_txt_unloading_time)
	private TextView txtUnloadingTime;

	/** 根据ID加载指定TextView 对象. */
	@AbIocView(id = R.id.trans_detail_txt_loading_money)
	private TextView txtLoadingMoney;

	/** 根据ID加载指定TextView 对象. */
	@AbIocView(id = R.id.trans_detail_txt_unloading_money)
	private TextView txtUnloadingMoney;

	/**
	 * Hidden by refreshTask whenever the response's "content" value is empty, otherwise shown with
	 * that text.
	 */
	@AbIocView(id = R.id.trans_detail_llyt_remarks_section)
	private LinearLayout llytRemarksSection;

	@AbIocView(id = R.id.trans_detail_txt_remarks_section)
	private TextView txtRemarksSection;

	@AbIocView(id = R.id.trans_detail_txt_coaltype)
	private TextView txtCoaltype;

	/** 根据ID加载指定TextView 对象. */
	@AbIocView(id = R.id.trans_detail_txt_caloricity)
	private TextView txtCaloricity;

	/** 根据ID加载指定TextView 对象. */
	@AbIocView(id = R.id.trans_detail_txt_date)
	private TextView txtDate;

	/** 根据ID加载指定TextView 对象. */
	@AbIocView(id = R.id.trans_detail_txt_orefield)
	private TextView txtOrefield;

	/** 根据ID加载指定TextView 对象. */
	@AbIocView(id = R.id.trans_detail_txt_from_adds)
	private TextView txtFromAdds;

	/** 根据ID加载指定TextView 对象. */
	@AbIocView(id = R.id.trans_detail_txt_car_num)
	private TextView txtCarNum;

	/** 根据ID加载指定TextView 对象. */
	@AbIocView(id = R.id.trans_detail_txt_to_adds)
	private TextView txtToAdds;

	/** 根据ID加载指定TextView 对象. */
	@AbIocView(id = R.id.trans_detail_txt_service_line)
	private TextView txtServiceLine;

	/**
	 * Visible only for locked orders, following the same lock-status rule as llytOne.
	 */
	@AbIocView(id = R.id.trans_detail_txt_mess)
	private TextView txtMess;

	/** 根据ID加载指定EditText 对象. */
	@AbIocView(id = R.id.trans_detail_edt_trans_num)
	private EditText edtTransNum;

	/** 根据ID加载指定Button 对象. */
	@AbIocView(id = R.id.trans_detail_btn_driver_list, click = "driverListOnClick")
	private Button btnDriverList;

	/** 根据ID加载指定Button 对象. */
	@AbIocView(id = R.id.trans_detail_btn_submit, click = "submitOnClick")
	private Button btnSubmit;

	/** 弹出窗口. */
	private PopupWindow popupWindow;

	/** 弹出列表. */
	private ListView popListView;

	/** 列表项. */
	private List<AbMenuItem> list;

	/** Http请求*. */
	private AbHttpUtil mAbHttpUtil = null;

	/**
	 * A single Gson instance parses both the detail response and the claim response.
	 */
	private Gson gson = new Gson();

	/** 加载框对象. */
	private AbLoadDialogFragment mDialogFragment = null;

	/**
	 * Must be non-null before initData runs, because refreshTask and the submit path read its
	 * trans id and lock status without checks.
	 */
	private TransOrderModel orderMode;

	/**
	 * Stays null until a detail response sets it from "trans_id", so opening the driver list
	 * earlier passes null as the extra.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.layout_trans_detail);
		// Scales the root layout's children before any view is filled.
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.trans_detail_root));

		// 获取Http工具类
		this.mAbHttpUtil = AbHttpUtil.getInstance(this);

		this.initTitleBar();

		txtServiceLine.setText("400-0000-000");
		// Has to run before initData, since the detail request started from the load dialog reads
		// orderMode.
		orderMode = (TransOrderModel) getIntent().getSerializableExtra(
				"transfer_key");
		// 初始化控件数据
		this.initData();
	}

	/**
	 * 功能描述:初始化控件数据
	 */
	private void initData() {
		// 显示进度框，加载完成后查询运单详情
		mDialogFragment = AbDialogUtil.showLoadDialog(this,
				R.drawable.ic_load, "查询中,请等一小会");
		// The request starts only once the dialog has loaded, so mDialogFragment is assigned
		// before onFinish dismisses it.
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				refreshTask();
			}
		});
	}

	/**
	 * 功能描述:初始化头菜单
	 */
	private void initTitleBar() {
		// Hides the base activity's title bar; this screen uses its own TitleBar from the layout
		// instead.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("运单信息");
		/** 左侧按钮监听事件 */
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TransDetailActivity.this.finish();
			}
		});

		/** 右侧按钮监听事件 */
		titleBar.getBtnRight().setVisibility(View.VISIBLE);
		// Each tap inflates a fresh popup view and item list, so nothing from an earlier tap is
		// reused except the popupWindow field, which is replaced.
		titleBar.getBtnRight().setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// 弹出菜单
				View popView = mInflater
						.inflate(R.layout.item_trans_title_list, null);
				popListView = (ListView) popView
						.findViewById(R.id.item_trans_title_list_lst);
				AbViewUtil.scaleContentView((LinearLayout) popView
						.findViewById(R.id.item_trans_title_list_root));
				// A ColorDrawable of 0 is fully transparent, so the list shows no selector
				// highlight.
				popListView.setSelector(new ColorDrawable(0));
				list = new ArrayList<AbMenuItem>();
				AbMenuItem item1 = new AbMenuItem();
				item1.setText("路线规划");
				item1.setIconId(R.drawable.icon_route_plan);
				list.add(item1);
				// 加载适配器
				TransListTitltPopAdapter mListPopAdapter = new TransListTitltPopAdapter(
						TransDetailActivity.this, list);
				popListView.setAdapter(mListPopAdapter);
				popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The list holds only one item, so position 0 is the only case that can
						// occur.
						switch (position) {
						case 0:
							// 路线规划
							Intent intent = new Intent();
							intent.setClass(TransDetailActivity.this,
									RoutePlanActivity.class);
							// Removes every hyphen from the displayed address, so a text of "A-B"
							// is sent as "AB".
							String startAdd = txtFromAdds.getText().toString()
									.trim().replace("-", "");
							String toAdd = txtToAdds.getText().toString()
									.trim().replace("-", "");
							intent.putExtra("address_from_place", startAdd);
							intent.putExtra("address_to_place", toAdd);
							startActivity(intent);
							break;
						}
						// Runs after any item click, whether or not a case matched.
						hideWindow();
					}
				});
				// 弹出框的定位
				showWindow(titleBar, popView, true);
			}
		});
	}

	/**
	 * 弹出下拉菜单，显示的位置为父view的正下方.
	 * 
	 * @param parent
	 *            传入的父view
	 * @param view
	 *            传入的弹出显示的view
	 * @param offsetMode
	 *            是否按弹出view的宽度显示并右对齐
	 */
	@SuppressWarnings("deprecation")
	public void showWindow(View parent, View view, boolean offsetMode) {
		// 测量高度
		AbViewUtil.measureView(view);
		// With offset mode on, the measured width becomes the popup's width.
		int popWidth = view.getMeasuredWidth();
		int popMarginX = 0;
		int popMarginY = 0;
		// If the popup is wider than its anchor, right alignment is dropped: the popup spans full
		// width with no x offset.
		if (view.getMeasuredWidth() > parent.getMeasuredWidth()) {
			offsetMode = false;

		} else {
			int offsetX = (parent.getMeasuredWidth() - view
					.getMeasuredWidth()) - 20;
			// Right-aligns the popup under the anchor with a 2-pixel inset; for example, a
			// 720-wide title bar and a 300-wide popup give an x offset of 418.
			popMarginX = (parent.getMeasuredWidth() - view.getMeasuredWidth())
					- 2;
		}

		// 创建对象
		if (offsetMode) {
			popupWindow = new PopupWindow(view, popWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
		} else {
			popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
		}

		// Focusable plus outside-touchable lets a tap outside the popup or the back key dismiss
		// it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// 设置点击窗口外边窗口消失
		popupWindow.setBackgroundDrawable(new ColorDrawable(
				android.R.color.transparent));
		// 显示在父view的下方
		popupWindow.showAsDropDown(parent, popMarginX, popMarginY);
	}

	/**
	 * 隐藏弹出窗口.
	 */
	public void hideWindow() {
		// The field is null until the menu has been opened once, so dismissing before that is
		// skipped.
		if (null != popupWindow) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 刷新.
	 */
	public void refreshTask() {
		// 设置参数
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "trans.getTransDetail");
		// The detail query and the claim both send the same "ver" value.
		params.put("ver", "2_4");

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		// Both requests send a user_type of "2".
		map.put("user_type", "2");
		map.put("trans_id", orderMode.getTransId());
		// The lock status is sent as its decimal string, for example "0" or "1".
		map.put("is_lock", orderMode.getLockStatus() + "");

		// The per-call fields go nested under the "dat" key, beside "fun" and "ver".
		params.put("dat", map);
		// 获取运单详情
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// 解析Json
						ResultModelForObject result = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);
						// A null result means the JSON could not be parsed, which is reported by
						// the "数据解析失败" toast below.
						if (result != null) {
							// A ret of 1 is treated as success; any other value shows the server's
							// message.
							if (1 == result.getRet()) {
								// Uses the lock status from the intent's model, not from the
								// response.
								if (orderMode.getLockStatus() == 0) {
									llytTransId.setVisibility(View.GONE);
									llytOne.setVisibility(View.GONE);
									txtMess.setVisibility(View.GONE);
								} else {
									llytTransId.setVisibility(View.VISIBLE);
									llytOne.setVisibility(View.VISIBLE);
									txtMess.setVisibility(View.VISIBLE);
								}
								List<Map<String, Object>> data = result
										.getDat();
								// Every entry writes the same views, so with several entries the
								// last one wins; an empty list changes no field data and leaves id
								// unset.
								for (Map<String, Object> map : data) {
									// 运费
									int freight = AgentUtils
											.objectToInt(map.get("freight"));
									txtFreight.setText(new StringBuilder()
											.append(freight).append("元/吨")
											.toString());
									// 补贴
									int typeAllowance = AgentUtils
											.objectToInt(map.get("allowance_type"));
									// An allowance of 0 hides both the allowance row and its
									// divider line.
									if (AgentUtils.objectToInt(map
											.get("allowance")) == 0) {
										llytLine.setVisibility(View.GONE);
										llytAllowance.setVisibility(View.GONE);
									} else {
										llytLine.setVisibility(View.VISIBLE);
										llytAllowance.setVisibility(View.VISIBLE);
										// An allowance_type of 1 is labelled per vehicle, any
										// other type per ton; for example, an allowance of 50 with
										// type 1 shows "50元/车".
										if (1 == typeAllowance) {
											txtAllowance.setText(new StringBuilder().append(AgentUtils.objectToString(map
													.get("allowance"))).append("元/车").toString());
										} else {
											txtAllowance.setText(new StringBuilder().append(AgentUtils.objectToString(map
													.get("allowance"))).append("元/吨").toString());
										}
									}
									// 装货时间
									txtLoadingTime.setText(AgentUtils
											.objectToString(map
													.get("load_time")));
									// 卸货时间
									txtUnloadingTime.setText(AgentUtils
											.objectToString(map
													.get("unload_time")));
									// 装车费用
									txtLoadingMoney.setText(AgentUtils
											.objectToString(map.get("load_fee")));
									// 卸车费用
									txtUnloadingMoney.setText(AgentUtils
											.objectToString(map
													.get("unload_fee")));
									// 特殊说明
									if (AbStrUtil.isEmpty(AgentUtils
											.objectToString(map.get("content")))) {
										// Empty or missing remarks hide the whole section instead
										// of showing a blank row.
										llytRemarksSection.setVisibility(View.GONE);
									} else {
										llytRemarksSection
												.setVisibility(View.VISIBLE);
										txtRemarksSection.setText(AgentUtils
												.objectToString(map
														.get("content")));
									}
									// 煤种
									txtCoaltype.setText(AgentUtils
											.objectToString(map
													.get("coal_type_id")));
									// 发热量
									txtCaloricity
											.setText(new StringBuilder()
													.append(AgentUtils
															.objectToString(map
																	.get("caloricity")))
													.append("(±100)Kcal/kg")
													.toString());
									// 时间
									txtDate.setText(AgentUtils
											.objectToString(map
													.get("trans_time")));
									// 始发矿区
									txtOrefield.setText(AgentUtils
											.objectToString(map.get("from_adds")));
									// 始发地
									txtFromAdds.setText(AgentUtils
											.objectToString(map
													.get("from_detail_adds")));
									// 剩余数量
									txtCarNum
											.setText(new StringBuilder()
													.append(AgentUtils
															.objectToInt(map
																	.get("left_num")))
													.append("单").toString());
									// 目的地
									txtToAdds.setText(AgentUtils
											.objectToString(map
													.get("to_detail_adds")));
									// 运单ID
									id = AgentUtils.objectToString(map
											.get("trans_id"));
								}
							} else {
								// A non-success ret shows the server's own message text.
								AbToastUtil.showToast(TransDetailActivity.this, result.getMsg());
							}
						} else {
							AbToastUtil.showToast(TransDetailActivity.this, "数据解析失败");
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						// Only status 600 gives the user feedback here; other failures of the
						// detail request are silent.
						if (statusCode == 600) {
							PublicToast.showToast(TransDetailActivity.this, "请检查您的网络连接是否可用",
									1);

						}
					}

					@Override
					public void onFinish() {
						// Dismisses the load dialog after success or failure alike.
						mDialogFragment.dismiss();
					}
				});
	}

	/**
	 * 功能描述:司机列表
	 * 
	 * @param v
	 */
	public void driverListOnClick(View v) {
		// Passes the id field taken from the detail response, not orderMode's trans id.
		Intent intent = new Intent(this, FreezeTransDriverListActivity.class);
		intent.putExtra("trans_id", id);
		startActivity(intent);
	}

	/**
	 * 抢单
	 * @param v
	 */
	public void submitOnClick(View v) {
		// When the user is not logged in, nothing happens at all.
		if (AgentUtils.isLogined(this)) {
			// A blank car number blocks claiming and sends the user to complete their profile
			// first.
			if (!AbStrUtil.isEmpty(AgentUtils.getUserInfo(this).getCarNumber())) {
				// Only locked orders require a non-empty check code in edtTransNum before commit.
				if (1 == orderMode.getLockStatus()) {
					if (!AbStrUtil.isEmpty(edtTransNum.getText().toString())) {
						commit();
					}else {
						AbToastUtil.showToast(this, "校验码为空无法抢单，请填写校验码");
					}
				} else {
					commit();
				}
			} else {
				AbToastUtil.showToast(this, "请先完善车牌号");
				Intent intent = new Intent();
				intent.setClass(this, ImprovePersonalInformationActivity.class);
				startActivity(intent);
			}
		}

	}

	public void commit() {
		// Opens a confirmation dialog; only its positive button, set below, starts the claim.
		DialogUtils.getInstance(this).createDialog("", "是否确认抢单", "",
				null, "", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 显示进度框
						mDialogFragment = AbDialogUtil.showLoadDialog(
								TransDetailActivity.this, R.drawable.ic_load,
								"提交中,请等一小会");
						// As with the detail query, the claim request is issued from the load
						// dialog's onLoad.
						mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
							@Override
							public void onLoad() {
								submitTrans();
							}
						});
						// Closes the confirmation dialog once the load dialog has been requested.
						DialogUtils.dismissDialog();
					}
				});
	}

	private void submitTrans() {
		// 设置参数
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "trans.sendFreezeTransOrder");
		params.put("ver", "2_4");

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		// The claim uses orderMode's trans id, not the id field filled from the response.
		map.put("trans_id", orderMode.getTransId());
		map.put("is_lock", orderMode.getLockStatus() + "");
		// The check code is sent even for unlocked orders, where it may be empty.
		map.put("pass_code", edtTransNum.getText().toString());

		params.put("dat", map);
		// 提交抢单
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// 解析Json
						ResultModelForString result = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (result != null) {
							if (1 == result.getRet()) {
								AbToastUtil.showToast(TransDetailActivity.this, "抢单成功");
								// The follow-up dialog opens first; the trans id is then saved and
								// the location service started in the same callback.
								toNextPage();
								// Stores the claimed order's id under "trans_id" through
								// AgentUtils.saveKeyValue.
								AgentUtils.saveKeyValue(TransDetailActivity.this, "trans_id", orderMode.getTransId());
								AgentUtils.startLocationService(getApplicationContext());

							} else {
								AbToastUtil.showToast(TransDetailActivity.this, result.getMsg());
							}
						} else {
							AbToastUtil.showToast(TransDetailActivity.this, "数据解析失败");
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						// Status 600 shows the network toast; every other failure gets a generic
						// "try again later" toast.
						if (statusCode == 600) {
							PublicToast.showToast(TransDetailActivity.this, "请检查您的网络连接是否可用",
									1);

						} else {
							AbToastUtil.showToast(TransDetailActivity.this, "抢单失败,请稍后重试");
						}
					}

					@Override
					public void onFinish() {
						// The same mDialogFragment field holds the "提交中" dialog here, because
						// commit reassigned it.
						mDialogFragment.dismiss();
					}
				});
	}

	private void toNextPage() {
		// Both choices open another screen and finish this one, so the detail page never stays on
		// the back stack after a successful claim.
		DialogUtils.getInstance(this).createDialog("", "是否进行装车预约?", "暂不",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Declining the loading booking goes to TransOrderCenterActivity.
						Intent intent = new Intent();
						intent.setClass(TransDetailActivity.this,
								TransOrderCenterActivity.class);
						startActivity(intent);
						finish();
						DialogUtils.dismissDialog();
					}
				}, "是", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Accepting the loading booking goes to PersonalRowNumberActivity.
						Intent intent = new Intent();
						intent.setClass(TransDetailActivity.this,
								PersonalRowNumberActivity.class);
						startActivity(intent);
						finish();
						DialogUtils.dismissDialog();
					}
				});
	}
}
