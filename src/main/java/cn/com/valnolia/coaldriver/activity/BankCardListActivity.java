/*
 * Shows the logged-in driver's payee bank cards and hands the tapped card back to the calling
 * screen as an activity result. onCreate builds the list and adapter, then initData opens a
 * loading dialog whose load callback calls getBankCard. That request replaces the rows in the list
 * field, while loadMoreTask appends the next page after the rows already held. Both requests
 * dismiss the dialog stored by initData and end the matching pull-to-refresh state. Leaving by the
 * back key or the title bar's left button finishes without a result.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.BankCardModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.BankCardListAdapter;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 实现银行卡列表查询，选择银行卡 **/
public class BankCardListActivity extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {

	/**
	 * The layout's own title bar, used in place of the inherited bar that initTitleBar hides.
	 */
	@AbIocView(id = R.id.bank_card_list_title)
	private TitleBar titleBar;

	private Gson gson = new Gson();
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * Set only in initData; both requests' onFinish handlers dismiss it, so initData has to run
	 * before either request is made.
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	@AbIocView(id = R.id.bank_card_list_lst_list)
	private ListView lstList;
	private BankCardListAdapter adapter;
	/**
	 * Card rows behind the adapter: getBankCard clears and refills it, loadMoreTask appends to it,
	 * and its size is the start row of the next page.
	 */
	private List<BankCardModel> list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_bank_card_list);
		AbViewUtil.scaleContentView((LinearLayout) this
				.findViewById(R.id.bank_card_list_llyt_root));
		initTitleBar();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.bank_card_list_ptrv);
		// Pull-down refresh and footer load-more are both switched off here, though the listeners
		// are still registered so onHeaderRefresh and onFooterLoad route to the fetch methods.
		mAbPullToRefreshView.setLoadMoreEnable(false);
		mAbPullToRefreshView.setPullRefreshEnable(false);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		// 去掉点击时的背景色
		lstList.setSelector(new ColorDrawable(0));
		list = new ArrayList<>();
		// The adapter is built over the list field, and each later change to that list is followed
		// by notifyDataSetChanged so the rows redraw.
		adapter = new BankCardListAdapter(this, list);
		lstList.setAdapter(adapter);
		lstList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The selected model goes back under "transfer_key" with RESULT_OK; the cast needs
				// BankCardModel to be Serializable, or it throws ClassCastException here.
				intent.putExtra("transfer_key", (Serializable) list
						.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// 初始化数据
		initData();
	}

	/**
	 * 获取收款人
	 */
	public void getBankCard() {
		// Full reload from row 0 for up to 100 rows, so a user with more cards sees only the first
		// 100 until loadMoreTask runs.
		AbRequestParams params = new AbRequestParams();
		// fun	String	接口名	users.getBankCardList
		params.put("fun", "users.getBankCardList");
		// ver	String	接口版本	2_4，必传
		params.put("ver", "2_4");
		// Here user_type sits on the outer params beside fun and ver, whereas loadMoreTask sends
		// it inside the dat map.
		params.put("user_type", "2");
		Map<String, String> map = new HashMap<>();

		// user_id	String	用户id	必传
		map.put("user_id", AgentUtils.getUserId(this));
		// start_row	String	起始行号	起始0
		map.put("start_row", "0");
		// rows_per_page	String	要取的行数
		map.put("rows_per_page", "100");
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForObject result = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);
						if (result != null) {
							if (1 == result.getRet()) {
								// The list is cleared only when ret is 1; an unparsable or
								// rejected reply keeps the rows already on screen.
								list.clear();
								if (result.getDat() != null
										&& !result.getDat().isEmpty()) {
									for (Map<String, Object> map : result
											.getDat()) {
										BankCardModel bankModel = new BankCardModel();
										// Each server row is a map of loose values, and every
										// field passes through AgentUtils.objectToString before it
										// is stored on the model.
										bankModel.setCardId(AgentUtils.objectToString(map
												.get("card_id")));
										bankModel.setBankName(AgentUtils.objectToString(map
												.get("bank_name")));
										bankModel.setName(AgentUtils.objectToString(map
												.get("name")));
										bankModel.setCardNo(AgentUtils.objectToString(map
												.get("card_no")));
										bankModel.setToProName(AgentUtils.objectToString(map
												.get("to_pro_name")));
										bankModel.setToCityName(AgentUtils.objectToString(map
												.get("to_city_name")));
										bankModel.setToAccDept(AgentUtils.objectToString(map
												.get("to_acc_dept")));
										list.add(bankModel);
									}
								} else {
									// A missing or empty dat shows a dialog saying no payee was
									// found, in place of any rows.
									DialogUtils.getInstance(
											BankCardListActivity.this)
											.createDialog("没有查询到收款人",
													"确定", null);
								}
								// Runs even when no rows came back, so an empty reply also clears
								// the rows that were shown before.
								adapter.notifyDataSetChanged();
							} else {
								AbToastUtil.showToast(BankCardListActivity.this,
										result.getMsg());
							}
						} else {
							// A null result from fromJson is reported to the user as a parse
							// failure.
							AbToastUtil
									.showToast(BankCardListActivity.this, "数据解析失败");
						}
					}

					@Override
					public void onStart() {
					}

					// 获取数据失败会调用这里
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 gives the user a network message; other failure codes
						// show nothing here.
						if (statusCode == 600) {
							PublicToast
									.showToast(BankCardListActivity.this,
											"请检查您的网络连接是否可用",
											Toast.LENGTH_LONG);
						}
					}

					@Override
					public void onFinish() {
						// Closes the loading dialog and ends the header refresh state.
						mDialogFragment.dismiss();
						mAbPullToRefreshView.onHeaderRefreshFinish();
					}
				});
	}

	/**
	 * 获取更多收款人
	 */
	public void loadMoreTask() {
		// Next page: start_row is the current list size and 10 rows are asked for, so after a
		// reload that returned 100 cards this requests rows 100 through 109.
		AbRequestParams params = new AbRequestParams();
		// fun	String	接口名	users.getBankCardList
		params.put("fun", "users.getBankCardList");
		// ver	String	接口版本	必传
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<>();

		// user_id	String	用户id	必传
		map.put("user_id", AgentUtils.getUserId(this));
		// user_type	String	用户类型 2司机	必传
		map.put("user_type", "2");
		// start_row	String	起始行号
		map.put("start_row", String.valueOf(list.size()));
		// rows_per_page	String	要取的行数
		map.put("rows_per_page", "10");

		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForObject result = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);
						if (result != null) {
							// Nothing is cleared here, unlike getBankCard, so new rows are
							// appended after the existing ones.
							if (1 == result.getRet()) {
								if (result.getDat() != null
										&& !result.getDat().isEmpty()) {
									for (Map<String, Object> map : result
											.getDat()) {
										BankCardModel bankModel = new BankCardModel();
										bankModel.setCardId(AgentUtils.objectToString(map
												.get("card_id")));
										bankModel.setBankName(AgentUtils.objectToString(map
												.get("bank_name")));
										bankModel.setName(AgentUtils.objectToString(map
												.get("name")));
										bankModel.setCardNo(AgentUtils.objectToString(map
												.get("card_no")));
										bankModel.setToProName(AgentUtils.objectToString(map
												.get("to_pro_name")));
										bankModel.setToCityName(AgentUtils.objectToString(map
												.get("to_city_name")));
										bankModel.setToAccDept(AgentUtils.objectToString(map
												.get("to_acc_dept")));
										list.add(bankModel);
									}
									// The adapter is refreshed only when rows were added; an empty
									// page leaves the list as it was and shows a dialog saying
									// there are no more payees.
									adapter.notifyDataSetChanged();
								} else {
									DialogUtils.getInstance(
											BankCardListActivity.this)
											.createDialog("没有更多收款人",
													"确定", null);
								}
							} else {
								AbToastUtil.showToast(BankCardListActivity.this,
										result.getMsg());
							}

						} else {
							AbToastUtil
									.showToast(BankCardListActivity.this, "数据解析失败");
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
							PublicToast
									.showToast(BankCardListActivity.this,
											"请检查您的网络连接是否可用",
											Toast.LENGTH_LONG);
						}
					}

					@Override
					public void onFinish() {
						mDialogFragment.dismiss();
						// Ends the footer load state rather than the header one.
						mAbPullToRefreshView.onFooterLoadFinish();
					}
				});
	}

	/**
	 * @Description 初始化数据并设置监听
	 */
	private void initData() {
		// The dialog's load callback starts getBankCard, and the field keeps the dialog so that
		// request's onFinish can dismiss it.
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load,
				"查询中,请等一小会");
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

					@Override
					public void onLoad() {
						getBankCard();
					}
				});
	}

	private void initTitleBar() {
		// Hides the inherited title bar so only the layout's TitleBar shows.
		getTitleBar().setVisibility(View.GONE);
		this.titleBar.getTxtTitle().setText("请选择收款人");

		this.titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		this.titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishing without setResult returns RESULT_CANCELED to the caller.
				finish();
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key press finishes the activity directly, again without a result, and returns
		// false instead of passing the event to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Footer load fetches the next page after the rows already held.
		loadMoreTask();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Header refresh reloads the list from the first row.
		getBankCard();
	}
}
