/*
 * Lists the payment methods available for one coal type and heat value. onCreate binds an empty
 * list to the adapter, reads a CoalModel from the intent and shows its type and heat. initData
 * then opens a loading dialog whose onLoad runs refreshTask. refreshTask posts the type and heat
 * ids, rebuilds the shared list in place from the reply, notifies the adapter, and dismisses the
 * dialog in onFinish.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.CoalModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.PayTypeListAdapter;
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
 * 支付方式列表
 */
public class PayTypeListActivity extends BaseActivity {
	
    // 标题栏中控件
    @AbIocView(id = R.id.pay_type_list_title)
    private TitleBar titleBar;
	
    // 传递过来的数据
    private CoalModel mCoalModel;
    
    @AbIocView(id = R.id.pay_type_list_txt_type)
	private TextView txtType;
    @AbIocView(id = R.id.pay_type_list_txt_heat)
	private TextView txtHeat;
    
	/**
	 * The adapter receives this same list instance, so refreshTask fills it in place rather than
	 * replacing it. Otherwise notifyDataSetChanged would not show the new rows.
	 */
	private List<CoalModel> mCoalModelList = null;
	private ListView mListView = null;
	private PayTypeListAdapter mPayTypeListAdapter;
	
	// 加载框
	private AbLoadDialogFragment mDialogFragment = null;
	
    // 实例化AbHttpUtil
    private AbHttpUtil mAbHttpUtil = null;
    
    private Gson gson = new Gson();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//添加主布局
		setAbContentView(R.layout.layout_pay_type_list);
		// 屏幕适配
		AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.pay_type_list_root));
		// 实例化AbHttpUtil
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		//初始化头部标题
		initTitleBar();
		
	    mListView = (ListView) this.findViewById(R.id.pay_type_list_lstv);
	    mCoalModelList = new ArrayList<CoalModel>();
	    
        // 添加并且显示
        mPayTypeListAdapter = new PayTypeListAdapter(PayTypeListActivity.this, mCoalModelList);
        mListView.setAdapter(mPayTypeListAdapter);
	    
	    // 获取传递的数据
	    mCoalModel = (CoalModel) getIntent().getSerializableExtra("transfer_key");
	    // The intent must carry a CoalModel under "transfer_key". It is used here and again for
	    // the request ids in refreshTask.
	    txtType.setText(mCoalModel.getType());
	    // For example, heat "5500" is shown as "5500(±100)Kcal/kg".
	    txtHeat.setText(mCoalModel.getHeat() + "(±100)" + "Kcal/kg");
	    
	    //初始化
	    initData();
	}
	
	
    private void initTitleBar() {
        // 不用原有标题栏
        getTitleBar().setVisibility(View.GONE);
        // 标记标题栏样式
        titleBar.getTxtTitle().setText("支付方式");
        // 返回按钮
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // 返回按钮显示
        titleBar.getBtnLeft().setVisibility(View.VISIBLE);        
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    
	private void  initData(){
        // 显示正等对话框
        mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
        // refreshTask runs only once the dialog's onLoad fires, so the dialog exists before the
        // request and onFinish can dismiss it.
        mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
            @Override
            public void onLoad() {
                // 请求数据
                refreshTask();
            }
        });
	}
	
    /**
     * 刷新列表
     */
    public void refreshTask() {
        //配置公共请求参数
        AbRequestParams params = new AbRequestParams();
        params.put("fun", "buy.getCoalPayTypeList");
        params.put("ver", "2_4");
        //公共参数
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", AgentUtils.getUserId(PayTypeListActivity.this));
        map.put("user_type", "2");
        // Both ids come from the model passed in the intent, not from the list rows.
        map.put("coal_type_id", mCoalModel.getTypeId());
        map.put("caloricity_id", mCoalModel.getHeatId());
        params.put("dat", map);
        String apiUrlAddress = AgentUtils.getServerUrl(getApplicationContext());
        mAbHttpUtil.post(apiUrlAddress, params, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                ResultModelForString mResultModel = AgentUtils.fromJson(gson, content, ResultModelForString.class);
                if(mResultModel != null){
                    if(1 == mResultModel.getRet()){
                        // 获取支付方式成功
                        List<Map<String, String>> listDat = mResultModel.getDat();
                        // Clearing before the loop makes a repeated refresh replace the rows
                        // instead of appending duplicates.
                        mCoalModelList.clear();
                        // Each returned map becomes one row. The row copies type, typeId, heat and
                        // heatId from the passed model and takes payType and payTypeId from the
                        // "payment_name" and "payment_type" keys; a missing key gives null.
                        for (Map<String, String> map : listDat) {
                            // This local shadows the field, which is why the source model is
                            // reached through PayTypeListActivity.this.
                            CoalModel mCoalModel = new CoalModel();
                            mCoalModel.setTypeId(PayTypeListActivity.this.mCoalModel.getTypeId());
                            mCoalModel.setType(PayTypeListActivity.this.mCoalModel.getType());
                            mCoalModel.setHeat(PayTypeListActivity.this.mCoalModel.getHeat());
                            mCoalModel.setHeatId(PayTypeListActivity.this.mCoalModel.getHeatId());
                            mCoalModel.setPayType(map.get("payment_name"));
                            mCoalModel.setPayTypeId(map.get("payment_type"));
                            mCoalModelList.add(mCoalModel);
                        }
                        // 添加并且显示
                        mPayTypeListAdapter.notifyDataSetChanged();
                    } else {
                        // A ret other than 1 leaves any earlier rows unchanged and shows the
                        // server's message.
                        AbToastUtil.showToast(PayTypeListActivity.this, mResultModel.getMsg());
                    }
                } else {
                    AbToastUtil.showToast(PayTypeListActivity.this, "数据解析失败");
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Only status 600 gives a long network toast; other failure statuses leave the
                // list as it was, and onFinish still dismisses the dialog.
                switch (statusCode) {// 网络连接失败
                    case 600:
                        PublicToast.showToast(
                                PayTypeListActivity.this,
                                "请检查您的网络连接是否可用",
                                Toast.LENGTH_LONG);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFinish() {
                // 取消正在显示对话框
                mDialogFragment.dismiss();
            }

        });
    }	
    
	@Override
	public void onPause() {
		super.onPause();
	}
	
}
