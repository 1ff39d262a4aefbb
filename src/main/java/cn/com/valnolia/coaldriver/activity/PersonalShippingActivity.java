/*
 * Lists the user's saved delivery addresses, lets them add one, and, when opened from
 * OrderSubmitActivity, lets them pick one to return. onCreate reads the intent action into
 * fromAction (and, from the order screen, the preselected addId from "transfer_key") and builds
 * the adapter on a list that GetAddress later refills. Each onResume shows a loading dialog whose
 * onLoad runs GetAddress, so the list also reloads after returning from
 * PersonalShippingAddActivity. Item taps act only in order-screen mode: after confirmation the
 * chosen model is returned through setResult and the screen finishes.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.PersonalShoppingModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.AddressListViewAdapter;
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
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 功能描述:收货地址
 */
public class PersonalShippingActivity extends BaseActivity
{
	/**
	 * 头部自定义标题
	 */
	@AbIocView(id = R.id.personal_shipping_title)
	private TitleBar titleBar;

	/**
	 * Tapping this row opens PersonalShippingAddActivity.
	 */
	@AbIocView(id = R.id.personal_shipping_rlyt_add)
	private RelativeLayout rlytAdd;

	@AbIocView(id = R.id.personal_shipping_lst_address)
	private ListView lstAddress;

	public int returna = -1;

	/**
	 * json解析
	 * 
	 */
	private Gson gson = new Gson();

	/**
	 * Sent as the "state" extra when opening the add screen.
	 */
	private static final String EDIT_STATE = "1";
	/**
	 * 获取网络访问的工具类
	 * 
	 */
	private AbHttpUtil mAbHttpUtil = null;

	/**
	 * 收货地址列表
	 * 
	 */
	private List<PersonalShoppingModel> list = null;

	/**
	 * 获取适配器
	 * 
	 */
	private AddressListViewAdapter adapter;
	
	/**
	 * 来源Action
	 */
	private String fromAction;
	
	/**
	 * 已选地址ID
	 */
	private String addId;
	/**
	 * 全局的等待窗口
	 * 
	 */
	private AbLoadDialogFragment mDialogFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setAbContentView(R.layout.layout_personal_shipping);

		LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.personal_shipping_root);

		AbViewUtil.scaleContentView(layout);

		// 头部的设置
		this.initTitleBar();
		// The intent action picks the mode; any other action leaves fromAction and addId null, so
		// the adapter receives nulls and item taps do nothing.
		if (OrderSubmitActivity.class.getName().equals(getIntent().getAction())) 
		{
			fromAction = OrderSubmitActivity.class.getName();
			addId = getIntent().getStringExtra("transfer_key");
		}
		else if (PersonalCenterActivity.class.getName().equals(getIntent().getAction()))
		{
			fromAction = PersonalCenterActivity.class.getName();
		}

		// 获取访问连接的工具
		mAbHttpUtil = AbHttpUtil.getInstance(this);

		// 去掉列表点击背景
		lstAddress.setSelector(new ColorDrawable(0));
		
		// 适配器
		list = new ArrayList<PersonalShoppingModel>();
		// addId and fromAction are handed over once at construction, so the adapter keeps the
		// values read in onCreate.
		adapter = new AddressListViewAdapter(this, list, addId, fromAction);
		lstAddress.setAdapter(adapter);

		// 新增地址的监听
		rlytAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(PersonalShippingActivity.this,
						PersonalShippingAddActivity.class);
				intent.putExtra("state", EDIT_STATE);
				startActivity(intent);

			}
		});

		lstAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// 收货地址信息
				final PersonalShoppingModel pershoppingModel = list.get(arg2);
				
				// Only in order-screen mode does a tap open the confirmation dialog; otherwise the
				// tap has no effect.
				if (OrderSubmitActivity.class.getName().equals(fromAction))
				{
					DialogUtils.getInstance(PersonalShippingActivity.this).createDialog("", "是否选择此地址", "", null, "", new View.OnClickListener() 
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent();
							// putExtra with an object compiles only if PersonalShoppingModel is
							// Serializable or Parcelable.
							intent.putExtra("transfer_key", pershoppingModel);
							// Result code 1 is a custom value, distinct from Activity.RESULT_OK,
							// which is -1.
							setResult(1, intent);
							finish();
							DialogUtils.dismissDialog();
						}
					});
				}
			}
		});

	}

	/**
	 * Requests offset 0 with ten rows per page and business_type "1"; the list is cleared and
	 * refilled each time, so only this first page is held.
	 */
	private void GetAddress() {

		// 构造请求参数
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "mine.getUserAddressList");
		params.put("ver", "2_4");

		// 设置参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_type", "2");
		map.put("user_id",
				AgentUtils.getUserId(PersonalShippingActivity.this));
		map.put("business_type", "1");
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		params.put("dat", map);

		// 请求网络
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						// 数据访问成功
						ResultModelForString result = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (null != result) {
							// On ret 1 the list is cleared even if dat holds no rows, which leaves
							// the list empty; each row built also carries the preselected addId.
							if (1 == result.getRet()) {

								// 清空存储自定义属性的集合
								list.clear();

								// 循环获取每一层的值得内容
								for (Map<String, String> map : result.getDat()) {
									PersonalShoppingModel pershoppingModel = new PersonalShoppingModel();

									// 将获取到的具体值存放到自定义属性中
									pershoppingModel.setAddressId(map.get("address_id"));
									pershoppingModel.setName(map.get("receiver"));
									pershoppingModel.setPhone(map.get("mobile"));
									pershoppingModel.setAddress(map.get("address"));
									pershoppingModel.setTof(map.get("is_default"));
									pershoppingModel.setAddid(addId);

									// 加入集合
									list.add(pershoppingModel);

								}

								adapter.notifyDataSetChanged();

							} else {
								AbToastUtil.showToast(
										PersonalShippingActivity.this,
										result.getMsg());
							}
						} else {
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
						// Only status code 600 shows the connectivity toast; other failures are
						// silent.
						if (statusCode == 600) {
							PublicToast.showToast(PersonalShippingActivity.this, "请检查您的网络连接是否可用",
									Toast.LENGTH_LONG);
						}

					}

					@Override
					public void onFinish() {
						// Dismisses the loading dialog that initData stored before this request
						// ran.
						mDialogFragment.dismiss();

					}

				});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads on every resume, including the first one right after onCreate.
		this.initData();

	}

	/**
	 * 初始化方法
	 * 
	 */
	private void initData() {

		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load,
				"查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

			@Override
			public void onLoad() {

				GetAddress();
			}
		});

	}

	/**
	 * 头部的设置
	 * 
	 */
	private void initTitleBar() {
		// The left button only finishes without calling setResult, so a caller that started this
		// screen for a result receives RESULT_CANCELED.
		this.getTitleBar().setVisibility(View.GONE);
		this.titleBar.getTxtTitle().setText("收货地址");
		// 返回键监听事件
		this.titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			// 重写onclik
			public void onClick(View arg0) {

				// 返回键返回
				PersonalShippingActivity.this.finish();
			}
		});
	}

}
