/*
 * Shows the detail of one return-trip logistics record. onCreate reads the record id from the
 * launching intent, then initData opens a loading dialog whose load callback runs downLoad.
 * downLoad posts a backinfo.getBackInfo request with that id and, on a successful reply, passes
 * each parsed record to downLoadInfo, which writes its fields into the bound text views. The
 * dialog reference is shared with the request listener, which dismisses it when the request
 * finishes.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.model.ReturnModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReturnDetailActivity extends BaseActivity {

	@AbIocView(id = R.id.return_detail_title)
	private TitleBar titleBar;
	@AbIocView(id = R.id.return_detail_txt_number)
	private TextView number;
	@AbIocView(id = R.id.return_detail_txt_addre)
	private TextView addre;
	@AbIocView(id = R.id.return_detail_txt_ship)
	private TextView ship;
	@AbIocView(id = R.id.return_detail_txt_to_receive)
	private TextView receive;
	@AbIocView(id = R.id.return_detail_txt_delivery_release_time)
	private TextView reladseTime;
	@AbIocView(id = R.id.return_detail_txt_delivery_name)
	private TextView name;
	@AbIocView(id = R.id.return_detail_txt_delivery_phone)
	private TextView phone;
	@AbIocView(id = R.id.return_detail_txt_count)
	private TextView count;
	@AbIocView(id = R.id.return_detail_txt_car)
	private TextView car;
	
	/**
	 * Sent as bt_id in the request; filled from the "bt_id" intent extra in onCreate.
	 */
	private String btId;//物流Id
	private String to;//到达地点
	private String from;
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	private AbLoadDialogFragment mDialogFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btId = "";
		to = "";
		from = "";
		// The HTTP helper must exist before initData runs, because the request is posted from the
		// load callback of the dialog opened there.
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		setAbContentView(R.layout.layout_return_detail);
		AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.return_detail_root));
		initTitleBar();
		// Read after the layout and title bar are set up but before initData, since downLoad sends
		// this value.
		btId = getIntent().getStringExtra("bt_id") + "";
		initData();
	}

	/**
	 * 下载物流信息
	 */
	public void downLoad() {
		// The server method and version go in fun and ver; dat carries the caller's user id, user
		// type "2" and the record id.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "backinfo.getBackInfo");
		params.put("ver", "2_4");
		Map<String, String> dat = new HashMap<String, String>();
		dat.put("user_id", AgentUtils.getUserId(this));
		dat.put("user_type", "2");
		dat.put("bt_id", btId);
		params.put("dat", dat);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int mHttpCode, String mAbResult) {
						ResultModelForString resultModel = AgentUtils.fromJson(gson,
								mAbResult, ResultModelForString.class);
						if (resultModel != null) {
							// Only ret 1 is treated as success; any other value shows the server's
							// msg text as a toast.
							if (1 == resultModel.getRet()) {
								List<Map<String,String>> list = resultModel.getDat();
								// Every entry rewrites the same views, so with several entries the
								// last one stays on screen; an empty list leaves the views
								// unchanged.
								for (Map<String,String> map : list) {
									ReturnModel returnMode = new ReturnModel();
									returnMode.setFromCity(AgentUtils.objectToString(map.get("from_city")));
									returnMode.setBtId(AgentUtils.objectToString(map.get("bt_id")));
									returnMode.setToCity(AgentUtils.objectToString(map.get("to_city")));
									returnMode.setContent(AgentUtils.objectToString(map.get("content")));
									returnMode.setContactName(AgentUtils.objectToString(map.get("contactname")));
									returnMode.setTel(AgentUtils.objectToString(map.get("tel")));
									returnMode.setDateline(AgentUtils.objectToString(map.get("dateline")));
									returnMode.setExplains(AgentUtils.objectToString(map.get("explains")));
									// The server key is count, stored through setCont and shown in
									// the count view.
									returnMode.setCont(AgentUtils.objectToString(map.get("count")));
									downLoadInfo(returnMode);
								}
							} else {
								AbToastUtil.showToast(ReturnDetailActivity.this,
										resultModel.getMsg());
							}
						} else {
							AbToastUtil.showToast(ReturnDetailActivity.this,"数据解析失败");
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 produces a message here; other failures show nothing in
						// this callback.
						if (statusCode == 600) {
							PublicToast.showToast(ReturnDetailActivity.this,
									"请检查您的网络连接是否可用", 1);
						}
					}

					@Override
					public void onFinish() {
						// mDialogFragment is set in initData before downLoad can run, because in
						// this activity downLoad is only started from that dialog's load listener.
						mDialogFragment.dismiss();
					}
				});

	}
	
	
	/**
	 * 显示物流信息
	 * 
	 * @param returnMode
	 */
	public void downLoadInfo(ReturnModel returnMode) {
		//给UI赋值
		number.setText(returnMode.getBtId());
		// content goes to the address view, from_city to the ship view and to_city to the receive
		// view.
		addre.setText(returnMode.getContent());
		ship.setText(returnMode.getFromCity());
		receive.setText(returnMode.getToCity());
		reladseTime.setText(returnMode.getDateline());
		name.setText(returnMode.getContactName());
		phone.setText(returnMode.getTel());
		count.setText(returnMode.getCont());
		// Six leading spaces are prepended to the explains text before it is displayed.
		car.setText("      "+returnMode.getExplains());
	}

	private void initData() {
		// 显示进度框
		mDialogFragment = AbDialogUtil.showLoadDialog(this,
				R.drawable.ic_load, "查询中,请等一小会");
		// The request is sent from the dialog's onLoad callback rather than directly, so it starts
		// only once the loading dialog is up.
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

					@Override
					public void onLoad() {
						downLoad();
					}
				});
	}

	private void initTitleBar() {
		// Hides the base activity's shared title bar and uses the layout's own TitleBar instead,
		// whose left button just closes this screen.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("返程物流详情");
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

}
