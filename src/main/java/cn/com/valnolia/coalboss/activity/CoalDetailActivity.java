/*
 * Shows the details of one coal offer. The basic fields come from the CoalModel passed in under
 * "transfer_key". A "buy.getCoalInfo" request, started from the loading dialog's onLoad callback,
 * fills the key/value detail list. The same request writes the mine and test-sheet URLs and the
 * seller name, address and phone back onto that CoalModel. The enriched model is then forwarded to
 * OrderSubmitActivity by the next button. The two link handlers build their web addresses from
 * those response fields plus the coal id.
 */
package cn.com.valnolia.coalboss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valnolia.coalboss.widget.CoalDetailListAdapter;
import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.BaseActivity;
import cn.com.valnolia.coaldriver.model.CoalModel;
import cn.com.valnolia.coaldriver.model.KeyValueModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.NoScrollListView;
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
 * 煤炭信息详情Activity
 * 
 */
public class CoalDetailActivity extends BaseActivity {
	// 标题栏
	@AbIocView(id = R.id.coal_detail_title)
	private TitleBar titleBar;
	// 煤炭类型
	@AbIocView(id = R.id.coal_detail_txt_type)
	private TextView txtType;
	// 发热量
	@AbIocView(id = R.id.coal_detail_txt_heat)
	private TextView txtHeat;
	// 加工工艺
	@AbIocView(id = R.id.coal_detail_txt_process)
	private TextView txtProcess;
	// 煤矿名称
	@AbIocView(id = R.id.coal_detail_txt_orefield)
	private TextView txtOrefield;
	// 煤炭单价
	@AbIocView(id = R.id.coal_detail_txt_price)
	private TextView txtPrice;
	// 详细信息列表视图
	@AbIocView(id = R.id.coal_detail_nslv_detail)
	private NoScrollListView nslvDetail;
	// 煤矿信息链接
	@AbIocView(id = R.id.coal_detail_llyt_orefield, click = "orefieldOnClick")
	private LinearLayout llytOrefield;
	// 化验单链接
	@AbIocView(id = R.id.coal_detail_llyt_laboratory_sheet, click = "laboratorySheetOnClick")
	private LinearLayout llytLaboratorySheet;
	// 下一步按钮
	@AbIocView(id = R.id.coal_detail_btn_next, click = "nextOnClick")
	private Button btnNext;
	/**
	 * The adapter is bound to mlist, which is cleared and refilled in place so that
	 * notifyDataSetChanged shows the new rows.
	 */
	private CoalDetailListAdapter mCoalDetailListAdapter;// 详细信息列表适配器
	private List<KeyValueModel> mlist;// 详细信息列表数据集合
	private CoalModel coalModel;// 煤炭实体类

	// ----------网络参数-----------
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();// Json解析
	/**
	 * The dialog is kept in a field so that the request's onFinish can dismiss it.
	 */
	private AbLoadDialogFragment mDialogFragment = null;// 加载中...Fragment

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_coal_detail);
		LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.coal_detail_root);
		// 根据Density适应屏幕
		AbViewUtil.scaleContentView(linearLayout);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		initTitleBar();

		// The text views below are only filled when a model was passed in.
		coalModel = (CoalModel) getIntent().getSerializableExtra("transfer_key");

		mlist = new ArrayList<KeyValueModel>();
		// The adapter starts over an empty list; rows appear only after a successful response.
		mCoalDetailListAdapter = new CoalDetailListAdapter(this, mlist);
		nslvDetail.setAdapter(mCoalDetailListAdapter);
		if (coalModel != null) {
			txtType.setText("煤炭类型：" + coalModel.getType());
			txtHeat.setText("发热量：" + coalModel.getHeat() + "(±100)Kcal/kg");
			txtProcess.setText("加工工艺：" + coalModel.getProcess());
			txtOrefield.setText("煤矿名称：" + coalModel.getOrefield());
			// For example, an old price of "560" and a pay type of "现款" display as "560元/吨(现款)".
			txtPrice.setText(coalModel.getOldPrice() + "元/吨" + "(" + coalModel.getPayType() + ")");
		}

		initData();
	}

	/**
	 * 初始化数据(包括第一次请求)
	 */
	private void initData() {
		// 查询
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
		// The request starts only once the dialog invokes onLoad, so it runs while the loading
		// dialog is showing.
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				refreshTask();
			}
		});

	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		// 去除ab_activity_tittle_bar_for_tab的下方间隔线
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("煤炭信息");
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleBar.getBtnRight().setVisibility(View.GONE);
	}

	public void refreshTask() {
		// 设置请求链接
		// ---------------拼接查询条件和数据---------------
		AbRequestParams params = new AbRequestParams();
		// "fun" and "ver" go at the top level. The user id, user_type "2" and coal_id are nested
		// together as the "dat" map.
		params.put("fun", "buy.getCoalInfo");
		params.put("ver", "2_0");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("coal_id", coalModel.getId());
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			// 请求开始的回调接口
			@Override
			public void onStart() {
			}

			// 网络访问成功的回调
			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				// 服务器访问成功
				if (result != null) {
					// 业务处理成功
					if (1 == result.getRet()) {
						// Clearing first makes a repeated response replace the rows instead of
						// appending duplicates.
						mlist.clear();
						// Each "dat" entry adds all of its "info" rows, taking "name" as the id
						// and "value" as the value. Two entries of three rows each give six list
						// rows. When there are several entries, the URL and seller fields end up
						// with the last entry's values.
						for (Map<String, Object> map : result.getDat()) {
							for (Map<String, String> mapInfo : (List<Map<String, String>>) map.get("info")) {
								KeyValueModel keyValueModel = new KeyValueModel();
								keyValueModel.setId(mapInfo.get("name"));
								keyValueModel.setValue(mapInfo.get("value"));
								mlist.add(keyValueModel);
							}
							coalModel.setMineUrl(AgentUtils.objectToString(map.get("mine_url")));
							coalModel.setTestsUrl(AgentUtils.objectToString(map.get("tests_url")));
							coalModel.setSelfAddress(AgentUtils.objectToString(map.get("address")));
							coalModel.setSelfName(AgentUtils.objectToString(map.get("name")));
							coalModel.setSelfTel(AgentUtils.objectToString(map.get("tel")));
						}
						mCoalDetailListAdapter.notifyDataSetChanged();
					} else {
						// Any ret other than 1 shows the server's message, and the list is left
						// unchanged.
						AbToastUtil.showToast(CoalDetailActivity.this, result.getMsg());
					}
				} else {
					AbToastUtil.showToast(CoalDetailActivity.this, "数据解析失败");
				}
			}

			// 网络访问失败的回调
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				switch (statusCode) {
				// Only status 600 shows a connectivity toast; other failure codes pass silently.
				case 600: {
					Toast.makeText(CoalDetailActivity.this, "请检查您的网络连接是否可用", Toast.LENGTH_LONG).show();
					break;
				}
				default:
					break;
				}
			}

			// 网络访问结束的回调
			@Override
			public void onFinish() {
				// The dialog is dismissed here whether the request succeeded or failed.
				mDialogFragment.dismiss();
			}

		});

	}

	/**
	 * 下一步点击事件
	 */
	public void nextOnClick(View v) {
		// 判断用户是否登入
		if (AgentUtils.isLogined(this)) {
			// When AgentUtils.isLogined returns false, this method itself does nothing further.
			// Otherwise the model, including the fields filled by the response, goes to order
			// submission.
			Intent intent = new Intent();
			intent.setClass(this, OrderSubmitActivity.class);
			intent.putExtra("transfer_key", coalModel);
			startActivity(intent);
		}
	}

	/**
	 * 煤矿信息点击事件
	 */
	public void orefieldOnClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, CommonWebviewActivity.class);
		intent.putExtra("title", "煤矿信息");
		// The page address is the mine_url text with the coal id appended. For example, a URL
		// ending in "mine?id=" and id "12" gives "...mine?id=12".
		intent.putExtra("url", coalModel.getMineUrl() + coalModel.getId());
		startActivity(intent);

	}

	/**
	 * 化验单点击事件
	 */
	public void laboratorySheetOnClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, CommonWebviewActivity.class);
		intent.putExtra("title", "化验单");
		// Built the same way as the mine link, from tests_url followed by the coal id.
		intent.putExtra("url", coalModel.getTestsUrl() + coalModel.getId());
		startActivity(intent);

	}
}
