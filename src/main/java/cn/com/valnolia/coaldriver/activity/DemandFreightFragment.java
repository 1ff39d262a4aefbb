/*
 * Collects a goods or freight posting form and posts it to the server, and loads nothing when it
 * is created. onCreateContentView binds the views and the submit button. A tap on submit runs
 * submitOnClick, which checks login and the required fields in order, then opens a load dialog
 * whose onLoad calls sendDemandInfo. That request's onFinish dismisses the dialog, and a reply
 * with ret 1 closes the host activity.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener, and only the submit button is registered.
 */
public class DemandFreightFragment extends AbFragment implements View.OnClickListener {

    private EditText edtGoodsName;
    private EditText edtInput1;
    private EditText edtInput2;
    private EditText edtInput3;
    private EditText edtInput4;
    private EditText edtInput5;
    private EditText edtInput6;
    private EditText edtInput7;
    private Button btnSubmit;
    private AbHttpUtil mAbHttpUtil = null;
    private Gson gson = new Gson();
    /**
     * Assigned only in submitOnClick; sendDemandInfo's onFinish dismisses it, which works because
     * sendDemandInfo is called only from that dialog's onLoad.
     */
    private AbLoadDialogFragment mDialogFragment = null;

    @Override
    public View onCreateContentView(LayoutInflater inflater,
                                    ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_demand_freight, null);
        edtGoodsName = (EditText) view.findViewById(R.id.demand_freight_edt_goods_name);
        edtInput1 = (EditText) view.findViewById(R.id.demand_freight_edt_input1);
        edtInput2 = (EditText) view.findViewById(R.id.demand_freight_edt_input2);
        edtInput3 = (EditText) view.findViewById(R.id.demand_freight_edt_input3);
        edtInput4 = (EditText) view.findViewById(R.id.demand_freight_edt_input4);
        edtInput5 = (EditText) view.findViewById(R.id.demand_freight_edt_input5);
        edtInput6 = (EditText) view.findViewById(R.id.demand_freight_edt_input6);
        edtInput7 = (EditText) view.findViewById(R.id.demand_freight_edt_input7);
        btnSubmit = (Button) view.findViewById(R.id.demand_freight_btn_submit);
        btnSubmit.setOnClickListener(this);
        LinearLayout mLLyt = (LinearLayout) view.findViewById(R.id.demand_freight_llyt_root);
        AbViewUtil.scaleContentView(mLLyt);
        // 获取Http工具类
        mAbHttpUtil = AbHttpUtil.getInstance(getActivity());


        // Unlike the purchase form, no request or load dialog starts here.
        return view;
    }

    /**
     * 发布货源信息
     */
    public void sendDemandInfo() {
        // Posts with fun "demand.sendBackInfo" and ver "2_4", with the form fields in a "dat" map.
        AbRequestParams params = new AbRequestParams();
        params.put("fun", "demand.sendBackInfo");
        params.put("ver", "2_4");
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", AgentUtils.getUserId(getActivity()));
        map.put("user_type", "2");
        // Each key takes the current text of one field, so checks in submitOnClick see the same
        // values that get sent.
        map.put("goods_name", edtGoodsName.getText().toString());
        map.put("from_city", edtInput1.getText().toString());
        map.put("to_city", edtInput2.getText().toString());
        map.put("content", edtInput3.getText().toString());
        map.put("contactname", edtInput4.getText().toString());
        map.put("tel", edtInput5.getText().toString());
        map.put("send_date", edtInput6.getText().toString());
        // edtInput7 is not checked in submitOnClick, so mileage_num may be sent empty.
        map.put("mileage_num", edtInput7.getText().toString());
        params.put("dat", map);
        mAbHttpUtil.post(AgentUtils.getServerUrl(getActivity()), params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // A null result is reported as a parse failure; otherwise a ret of 1 counts as
                // success and any other ret shows the server's message.
                ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
                if (null != result) {
                    if (1 == result.getRet()) {
                        AbToastUtil.showToast(getActivity(), "提交成功");
                        // Closes the host activity once the post succeeds.
                        getActivity().finish();
                    } else {
                        AbToastUtil.showToast(getActivity(), result.getMsg());
                    }
                } else {
                    AbToastUtil.showToast(getActivity(), "数据解析失败");
                }
            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                // Only status 600 gets the network toast; other failures show nothing, but
                // onFinish still closes the dialog.
                if (statusCode == 600) {
                    PublicToast.showToast(getActivity(), "请检查您的网络连接是否可用", 1);
                }
            }

            @Override
            public void onFinish() {
                // Closes the dialog from submitOnClick whatever the outcome.
                mDialogFragment.dismiss();
            }

        });
    }

    /**
     * If isLogined returns false, nothing happens. Otherwise the checks run in order and stop at
     * the first empty field, showing one toast; for example a filled goods name with an empty
     * edtInput1 shows only "请填写发货地址". Only when all seven checked fields are filled is the load
     * dialog opened.
     */
    private void submitOnClick() {
        if (AgentUtils.isLogined(getActivity())) {
            if (AbStrUtil.isEmpty(edtGoodsName.getText().toString())) {
                AbToastUtil.showToast(getActivity(), "请填写货物品名");
            } else if (AbStrUtil.isEmpty(edtInput1.getText().toString())) {
                AbToastUtil.showToast(getActivity(), "请填写发货地址");
            } else if (AbStrUtil.isEmpty(edtInput2.getText().toString())) {
                AbToastUtil.showToast(getActivity(), "请填写收货地址");
            } else if (AbStrUtil.isEmpty(edtInput3.getText().toString())) {
                AbToastUtil.showToast(getActivity(), "请填写信息内容");
            } else if (AbStrUtil.isEmpty(edtInput4.getText().toString())) {
                AbToastUtil.showToast(getActivity(), "请填写联系人");
            } else if (AbStrUtil.isEmpty(edtInput5.getText().toString())) {
                AbToastUtil.showToast(getActivity(), "请填写联系电话");
            } else if (AbStrUtil.isEmpty(edtInput6.getText().toString())) {
                AbToastUtil.showToast(getActivity(), "请填写发货日期");
            } else {
                //显示进度框
                mDialogFragment = AbDialogUtil.showLoadDialog(getActivity(),
                        R.drawable.ic_load, "查询中,请等一小会");
                // The post is started from onLoad rather than here, so mDialogFragment already
                // refers to this dialog when onFinish dismisses it.
                mDialogFragment
                        .setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

                            @Override
                            public void onLoad() {
                                //发送请求
                                sendDemandInfo();

                            }
                        });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The default branch only runs for an id other than the submit button.
        switch (v.getId()) {
            case R.id.demand_freight_btn_submit:
                submitOnClick();
                break;
            default:

                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only passes the flag to AbFragment.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Calls AbFragment's showContentView once the host activity exists.
        showContentView();
    }
}
