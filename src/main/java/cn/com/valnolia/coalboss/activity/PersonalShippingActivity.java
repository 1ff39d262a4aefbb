/*
 * Lists the signed-in user's shipping addresses and, when opened from the order-submission screen,
 * lets the user pick one and hand it back. onCreate reads the intent action to record where the
 * screen was opened from. For order submission it also takes the currently chosen address id, then
 * binds an adapter to a list that the activity keeps and changes in place. Each onResume shows a
 * loading dialog whose load callback runs GetAddress, which posts the request, refills the list on
 * success and dismisses the dialog when the response finishes.
 */
package cn.com.valnolia.coalboss.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.valnolia.coalboss.widget.AddressListViewAdapter;
import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.BaseActivity;
import cn.com.valnolia.coaldriver.activity.PersonalCenterActivity;
import cn.com.valnolia.coaldriver.model.PersonalShoppingModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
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
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收货地址Activity
 */
public class PersonalShippingActivity extends BaseActivity {
	/**
	 * Injected title bar from this layout; initTitleBar hides the base activity's own bar and
	 * configures this one instead.
	 */
	@AbIocView(id = R.id.personal_shipping_title)
	private TitleBar titleBar;

	public int returna = -1;

	/**
	 * 收货地址列表
	 */
	@AbIocView(id = R.id.personal_shipping_lst_address)
	private ListView lstAddress;
	/**
	 * 新增地址布局
	 */
	@AbIocView(id = R.id.personal_shipping_rlyt_add)
	private RelativeLayout rlytAdd;

	/**
	 * json转换
	 */
	private Gson gson = new Gson();
	/**
	 * http请求
	 */
	private AbHttpUtil mAbHttpUtil = null;

	/**
	 * Set only when the launching action is OrderSubmitActivity, from its "transfer_key" extra;
	 * otherwise it stays null but is still passed to the adapter and copied into every row.
	 */
	private String addId;
	/**
	 * Stays null when the action matches neither known class, in which case item taps show no
	 * dialog.
	 */
	private String fromAction;

	// 遮罩
	private AbLoadDialogFragment mDialogFragment = null;
	// 适配器
	private AddressListViewAdapter adapter;
	// 用户存放地址集合
	private List<PersonalShoppingModel> list = null;

	/**
	 * 编辑
	 */
	private static final String EDIT_STATE = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置布局内容
		setAbContentView(R.layout.layout_personal_shipping);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.personal_shipping_root));
		initTitleBar();
		// The caller is identified by the intent action string, so a launcher must set the action
		// to the full class name for either branch to apply.
		if (OrderSubmitActivity.class.getName().equals(
				this.getIntent().getAction())) {
			this.fromAction = OrderSubmitActivity.class.getName();
			this.addId = this.getIntent().getStringExtra(
					"transfer_key");
		} else if (PersonalCenterActivity.class.getName().equals(
				this.getIntent().getAction())) {
			this.fromAction = PersonalCenterActivity.class.getName();
		}
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		lstAddress.setSelector(new ColorDrawable(Color.TRANSPARENT));// 点击透明
		// The adapter holds this same list instance, so GetAddress can clear and refill it and
		// only needs notifyDataSetChanged, not a new adapter.
		list = new ArrayList<PersonalShoppingModel>();
		adapter = new AddressListViewAdapter(this, list, this.addId,
				this.fromAction);
		lstAddress.setAdapter(adapter);
		/*
		 * 新增监听
		 */
		rlytAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalShippingActivity.this,
						PersonalShippingAddActivity.class);
				intent.putExtra("state", EDIT_STATE);// 新增
				// No result is requested here; the new address shows up because onResume reloads
				// the list on return.
				startActivity(intent);
			}
		});
		/*
		 * 点击列表监听
		 */
		lstAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				AlertDialog.Builder b = new AlertDialog.Builder(
						PersonalShippingActivity.this);
				// arg2 is the tapped position, which indexes list directly because the adapter is
				// backed by the same list.
				final PersonalShoppingModel pershoppingModel = list.get(arg2);
				if (OrderSubmitActivity.class.getName().equals(
						PersonalShippingActivity.this.fromAction)) {// 购物车进来的

					b.setTitle("是否选择此地址")
							.setMessage(pershoppingModel.getAddress())
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {// 确定
											Intent intent = new Intent();
											intent.putExtra(
													"transfer_key",
													pershoppingModel);
											// Result code 1 with the chosen model under
											// "transfer_key"; putExtra compiles only because
											// PersonalShoppingModel is Serializable or Parcelable.
											PersonalShippingActivity.this
													.setResult(1, intent);
											PersonalShippingActivity.this
													.finish();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {// 取消

										}
									}).create().show();
				}// 个人中心进来的不作任何反应

			}
		});
	}

	/**
	 * 获取地址列表
	 */
	private void GetAddress() {
		// 请求参数
		AbRequestParams params = new AbRequestParams();
		// "fun" names the server function and "dat" carries the nested parameter map built below.
		params.put("fun", "mine.getUserAddressList");
		params.put("ver", "2_0");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_type", "2");
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("business_type", "1");
		// Only the first page is requested, start 0 with 10 rows, and this screen has no further
		// paging.
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForString result = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (result != null) {
							// 判断是否是错误
							if (1 == result.getRet()) {
								// The list is cleared only when ret is 1, so a server error or
								// parse failure leaves the previous rows on screen.
								list.clear();
								List<Map<String, String>> loginList = result
										.getDat();
								for (Map<String, String> map : loginList) {
									PersonalShoppingModel pershoppingModel = new PersonalShoppingModel();
									pershoppingModel.setAddressId(map
											.get("address_id"));
									pershoppingModel
											.setName(map.get("receiver"));
									pershoppingModel.setPhone(map.get("mobile"));
									pershoppingModel
											.setAddress(map.get("address"));
									pershoppingModel.setTof(map
											.get("is_default"));
									// Every row also carries the id from the launching intent,
									// null when not opened from order submission.
									pershoppingModel
											.setAddid(PersonalShippingActivity.this.addId);
									list.add(pershoppingModel);
								}
								adapter.notifyDataSetChanged();
							} else {
								AbToastUtil.showToast(
										PersonalShippingActivity.this,
										result.getMsg());
							}
						} else {
							// 解析失败
							AbToastUtil.showToast(
									PersonalShippingActivity.this, "数据解析失败");
						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 produces a toast; any other failure ends silently apart
						// from onFinish dismissing the dialog.
						if (statusCode == 600) {
							Toast.makeText(PersonalShippingActivity.this,
									"请检查您的网络连接是否可用", Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void onFinish() {
						// mDialogFragment is already set here because GetAddress runs only from
						// the onLoad callback of the dialog initData just created.
						mDialogFragment.dismiss();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list after returning from the add-address
		// screen.
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The request is deferred until the dialog's onLoad fires, so the dialog is showing before
		// any network call starts and is dismissed in GetAddress's onFinish.
		mDialogFragment = AbDialogUtil.showLoadDialog(
				PersonalShippingActivity.this, R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

					@Override
					public void onLoad() {
						GetAddress();
					}
				});
	}

	/**
	 * 初始化头部
	 */
	private void initTitleBar() {
		this.getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("收货地址");
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PersonalShippingActivity.this.finish();
			}
		});
		titleBar.getBtnRight().setVisibility(View.GONE);
	}
}
