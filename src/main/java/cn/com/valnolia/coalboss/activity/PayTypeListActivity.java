/*
 * Lists the payment types offered for the coal type and heat given by the intent's CoalModel. On
 * create, it shows the type and heat, then opens a loading dialog whose load callback sends the
 * query. Each returned row becomes a new CoalModel that copies the type and heat fields and adds
 * the payment name and id. The rows are kept in the list given to PayTypeListAdapter, which is
 * cleared and refilled on success and then refreshed. The loading dialog closes when the request
 * finishes.
 */
package cn.com.valnolia.coalboss.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valnolia.coalboss.widget.PayTypeListAdapter;
import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.BaseActivity;
import cn.com.valnolia.coaldriver.model.CoalModel;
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
 * 支付方式列表
 */
public class PayTypeListActivity extends BaseActivity {

    @AbIocView(id = R.id.pay_type_list_title)
    private TitleBar titleBar;
    @AbIocView(id = R.id.pay_type_list_txt_type)
    private TextView txtType;
    @AbIocView(id = R.id.pay_type_list_txt_heat)
    private TextView txtHeat;

    /**
     * The same list object is given to the adapter in onCreate, so it is changed in place and
     * never replaced, which lets notifyDataSetChanged show the new rows.
     */
    private List<CoalModel> mCoalModelList = null;
    private ListView mListView = null;
    private PayTypeListAdapter mPayTypeListAdapter;

    /**
     * Created in initData and dismissed in refreshTask's onFinish, so refreshTask should run only
     * through that dialog's load callback.
     */
    private AbLoadDialogFragment mDialogFragment = null;

    private AbHttpUtil mAbHttpUtil = null;
    private Gson gson = new Gson();
    /**
     * Cast from the intent without a null check; its type and heat ids are the query keys, and its
     * type and heat are copied into each row.
     */
    private CoalModel mCoalModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAbContentView(R.layout.layout_pay_type_list);
        AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.pay_type_list_root));// 解决分辨率缩放问题
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        initTitleBar();

        mListView = (ListView) findViewById(R.id.pay_type_list_lstv);

        mCoalModelList = new ArrayList<CoalModel>();
        mPayTypeListAdapter = new PayTypeListAdapter(this, mCoalModelList);
        mListView.setAdapter(mPayTypeListAdapter);

        mCoalModel = (CoalModel) getIntent().getSerializableExtra("transfer_key");
        txtType.setText(mCoalModel.getType());
        txtHeat.setText(mCoalModel.getHeat() + "(±100)Kcal/kg");
        initData();
    }

    /**
     * Hides the base activity's title bar and uses the layout's own TitleBar, with a visible left
     * button that closes the screen.
     */
    private void initTitleBar() {
        getTitleBar().setVisibility(View.GONE);
        titleBar.getTxtTitle().setText("支付方式");

        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.getBtnLeft().setVisibility(View.VISIBLE);
        titleBar.getBtnRight().setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {

        // The query is sent from the dialog's onLoad callback instead of directly, so the dialog
        // exists when onFinish dismisses it.
        mDialogFragment = AbDialogUtil.showLoadDialog(this,
                R.drawable.ic_load, "查询中,请等一小会");
        mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

            @Override
            public void onLoad() {
                refreshTask();
            }
        });

    }

    /**
     * 查询支付方式列表
     */
    public void refreshTask() {
        AbRequestParams params = new AbRequestParams();
        /**动态参数**/
        params.put("fun", "buy.getCoalPayTypeList");
        params.put("ver", "2_0");
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", AgentUtils.getUserId(this));
        map.put("user_type", "2");
        // Payment types are looked up by coal type id and heat id, not by coal id.
        map.put("coal_type_id", mCoalModel.getTypeId());
        map.put("caloricity_id", mCoalModel.getHeatId());
        params.put("dat", map);

        mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,
                new AbStringHttpResponseListener() {

                    // 获取数据成功会调用这里
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
                        if (result != null) {
                            if (1 == result.getRet()) {
                                // Clearing first means a repeated query replaces the rows instead
                                // of adding duplicates; the clear happens only when ret is 1, so a
                                // failed reply leaves the old rows shown.
                                mCoalModelList.clear();

                                for (Map<String, String> map : result.getDat()) {
                                    // Each row carries the coal fields needed later, such as the
                                    // payment type id that the order screen sends and passes on.
                                    CoalModel coalModel = new CoalModel();
                                    coalModel.setTypeId(mCoalModel.getTypeId());
                                    coalModel.setType(mCoalModel.getType());
                                    coalModel.setHeat(mCoalModel.getHeat());
                                    coalModel.setHeatId(mCoalModel.getHeatId());
                                    coalModel.setPayType(map.get("payment_name"));
                                    coalModel.setPayTypeId(map.get("payment_type"));
                                    mCoalModelList.add(coalModel);
                                }
                                mPayTypeListAdapter.notifyDataSetChanged();
                            } else {
                                AbToastUtil.showToast(PayTypeListActivity.this, result.getMsg());
                            }
                        } else {
                            AbToastUtil.showToast(PayTypeListActivity.this, "数据解析失败");
                        }
                    }

                    // 开始执行前
                    @Override
                    public void onStart() {
                    }

                    // 失败，调用
                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {
                        // Only status 600 produces a message; other failures leave the list empty
                        // apart from the dialog closing.
                        if (statusCode == 600) {
                            Toast.makeText(PayTypeListActivity.this,
                                    "请检查您的网络连接是否可用", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }

                    // 完成后调用，失败，成功
                    @Override
                    public void onFinish() {
                        // Called after success or failure, so the loading dialog always closes.
                        mDialogFragment.dismiss();
                    }

                });
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
