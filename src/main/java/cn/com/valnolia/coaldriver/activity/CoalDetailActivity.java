/*
 * Shows one coal listing taken from the intent extra "transfer_key", then loads its detail rows
 * from the server and opens the order form or web pages from it. onCreate fills the header text
 * from that CoalModel and binds an empty list to the adapter. It then opens a loading dialog whose
 * onLoad callback runs refreshTask. The response refills the shared list in place and writes URL
 * and contact fields back into the same CoalModel. The click handlers read those stored fields.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.CoalModel;
import cn.com.valnolia.coaldriver.model.KeyValueModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.CoalDetailListAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 煤炭信息
 */
public class CoalDetailActivity extends BaseActivity  {
	@AbIocView(id = R.id.coal_detail_title)
	private TitleBar titleBar;
	@AbIocView(id = R.id.coal_detail_txt_type)
	private TextView txtType;
	@AbIocView(id = R.id.coal_detail_txt_heat)
	private TextView txtHeat;
	@AbIocView(id = R.id.coal_detail_txt_process)
	private TextView txtProcess;
	@AbIocView(id = R.id.coal_detail_txt_orefield)
	private TextView txtOrefield;
	@AbIocView(id = R.id.coal_detail_llyt_orefield, click = "orefieldOnClick")
	private LinearLayout llytOrefield;
	@AbIocView(id = R.id.coal_detail_txt_price)
	private TextView txtPrice;
	@AbIocView(id = R.id.coal_detail_nslv_detail)
	private NoScrollListView nslvDetail;
    @AbIocView(id = R.id.coal_detail_btn_next, click = "nextOnClick")
    private Button btnNext;
    @AbIocView(id = R.id.coal_detail_llyt_process_line)
    private LinearLayout llytProcessLine;
    @AbIocView(id = R.id.coal_detail_llyt_laboratory_sheet, click = "laboratorySheetOnClick")
    private LinearLayout llytLaboratorySheet;
	
	private AbHttpUtil mAbHttpUtil = null;
	
	private Gson gson = new Gson();
	
	private AbLoadDialogFragment mDialogFragment = null;
	/**
	 * Shared state: refreshTask writes the server's URL and contact fields into it, the web page
	 * handlers build their URLs from it, and nextOnClick forwards it to the order screen.
	 */
	private CoalModel coalModel;
	/**
	 * The same list instance is handed to the adapter, so refreshTask must clear and refill it in
	 * place and then notify; assigning a new list would leave the adapter showing the old one.
	 */
	private List<KeyValueModel> mlist; 
	private CoalDetailListAdapter mCoalDetailListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_coal_detail);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.coal_detail_root));
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		
		initTitleBar();
		// May be null when the extra is absent; the header is then left unfilled.
		coalModel = (CoalModel) getIntent().getSerializableExtra("transfer_key");
		
		mlist = new ArrayList<KeyValueModel>();
		mCoalDetailListAdapter = new CoalDetailListAdapter(this, mlist);
		nslvDetail.setAdapter(mCoalDetailListAdapter);
		
		if (coalModel != null){
			txtType.setText("煤炭类型："+coalModel.getType());
			txtHeat.setText("发热量："+coalModel.getHeat()+"(±100)Kcal/kg");
			// An empty process hides both the text and its separator line, so no blank row is left
			// behind.
			if (AbStrUtil.isEmpty(coalModel.getProcess())){
				txtProcess.setVisibility(View.GONE);
				llytProcessLine.setVisibility(View.GONE);
			} else {
				txtProcess.setText("加工工艺："+coalModel.getProcess());
			}
			txtOrefield.setText(coalModel.getOrefield());
			// Price text is old price, unit and pay type in brackets: an old price of 650 with pay
			// type P shows "650元/吨(P)".
			txtPrice.setText(coalModel.getOldPrice()+"元/吨"+"("+coalModel.getPayType()+")");
		}

		// Runs after the adapter is bound because the response writes rows into mlist.
		initData();
	}
	
	/**
	 * 初始化加载数据对话框
	 */
	private void initData() {
		// The request starts from this dialog's onLoad callback, not directly here; onFinish in
		// refreshTask closes the same dialog.
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
        // 设置回调监听
        mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
            @Override
            public void onLoad() {
                // 加载任务
            	refreshTask();
            }
        });
	}
	
	private void initTitleBar() {
		// Hides the base activity's title bar so only the layout's own TitleBar is shown.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("煤炭信息");
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * Posts fun "buy.getCoalInfo", ver "2_4" and a dat map of user id, user_type "2" and coal_id;
	 * it reads coalModel.getId(), so coalModel must be set first.
	 */
	public void refreshTask() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "buy.getCoalInfo");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("coal_id", coalModel.getId());
		params.put("dat", map);

		AbStringHttpResponseListener mAbStringHttpResponseListener = new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// A null parse result, from an empty or a malformed body, is reported as a parse
				// failure.
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if (result != null) {
					if (1 == result.getRet()) {
						// Clearing first keeps a repeated load from duplicating rows.
						mlist.clear();
						// Each dat entry adds all its "info" name/value rows, while the scalar
						// fields are overwritten per entry, so the last entry wins: two entries
						// with three info rows each give six rows and the second entry's URLs.
						for (Map<String, Object> obj : result.getDat()){
							for (Map<String, String> c : (List<Map<String, String>>) obj.get("info")) {
								KeyValueModel model = new KeyValueModel();
								model.setId(c.get("name"));
								model.setValue(c.get("value"));
								mlist.add(model);
							}
							coalModel.setMineUrl(AgentUtils.objectToString(obj.get("mine_url")));
							coalModel.setTestsUrl(AgentUtils.objectToString(obj.get("tests_url")));
							coalModel.setSelfAddress(AgentUtils.objectToString(obj.get("address")));
							coalModel.setSelfName(AgentUtils.objectToString(obj.get("name")));
							coalModel.setSelfTel(AgentUtils.objectToString(obj.get("tel")));
						}
						mCoalDetailListAdapter.notifyDataSetChanged();
					} else {
						// Any ret other than 1 shows the server's own message and leaves the list
						// unchanged.
						AbToastUtil.showToast(CoalDetailActivity.this, result.getMsg());
					}
				} else {
					AbToastUtil.showToast(CoalDetailActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Only status 600 shows the network toast; other failures close the dialog without
				// any message.
				if (statusCode == 600) {
					PublicToast.showToast(CoalDetailActivity.this, "请检查您的网络连接是否可用", Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onFinish() {
				// Dismisses the dialog opened in initData once the request ends.
				mDialogFragment.dismiss();
			}
		};
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, mAbStringHttpResponseListener);
	}
	
	public void nextOnClick(View v){
		// Only logged-in users reach the order form; otherwise the click does nothing.
		if (AgentUtils.isLogined(this)){
			Intent intent = new Intent();
			intent.setClass(this, OrderSubmitActivity.class);
			intent.putExtra("transfer_key", coalModel);
			startActivity(intent);
		} 
	}
	
	public void orefieldOnClick(View v){
		Intent intent = new Intent();  
        intent.setClass(this, CommonWebviewActivity.class);
        intent.putExtra("title", "煤矿信息");  
        // The coal id is appended to the mine URL with no separator, so the stored URL must end
        // exactly where the id begins.
        intent.putExtra("url", coalModel.getMineUrl()+coalModel.getId());
        startActivity(intent);
	}
	
	public void laboratorySheetOnClick(View v){
		Intent intent = new Intent();  
        intent.setClass(this, CommonWebviewActivity.class);
        intent.putExtra("title", "化验单");  
        // Built the same way as the mine page, with the tests URL in place of the mine URL.
        intent.putExtra("url", coalModel.getTestsUrl()+coalModel.getId());
        startActivity(intent);
	}
}
