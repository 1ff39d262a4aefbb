/*
 * Collects a coal purchase demand form, fills the coal-type choices from the server when the view
 * is created, and posts the finished form. onCreateContentView binds the views and calls initData,
 * which opens a load dialog whose onLoad starts getDemandCoalTypeList; on success that request
 * chains getDemandCaloricityList, and the two share mDialogFragment, which is dismissed by
 * whichever request finishes last. Tapping txtInput1 picks a coal type from mCoalTypeList, and
 * tapping submit validates the fields, opens a fresh load dialog and calls sendDemandInfo from its
 * onLoad. Every request posts a "fun" name, a "ver" of "2_4" and a "dat" map to
 * AgentUtils.getServerUrl, and parses the reply with the shared Gson through AgentUtils.fromJson.
 */
package cn.com.valnolia.coaldriver.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.KeyValueModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for its own views, and onClick routes each click by view id.
 */
public class DemandBuyFragment extends AbFragment implements View.OnClickListener {

    /**
     * Read-only text that is set only by the coal-type dialog in input1OnClick; submitOnClick
     * requires it and sendDemandInfo sends it as info1.
     */
    private TextView txtInput1;
    /**
     * The edit fields map to request keys by number: edtInput3 to edtInput5 become info3 to info5,
     * edtInput6 to edtInput17 become param1 to param12, and edtInput18 to edtInput20 become info6
     * to info8.
     */
    private EditText edtInput3;
    private EditText edtInput4;
    private EditText edtInput5;
    private EditText edtInput6;
    private EditText edtInput7;
    private EditText edtInput8;
    private EditText edtInput9;
    private EditText edtInput10;
    private EditText edtInput11;
    private EditText edtInput12;
    private EditText edtInput13;
    private EditText edtInput14;
    private EditText edtInput15;
    private EditText edtInput16;
    private EditText edtInput17;
    private EditText edtInput18;
    private EditText edtInput19;
    private EditText edtInput20;
    private Button btnSubmit;

    private AbHttpUtil mAbHttpUtil = null;
    private Gson gson = new Gson();
    /**
     * Each showLoadDialog call replaces this reference, and the request onFinish callbacks dismiss
     * whichever dialog it holds at that moment.
     */
    private AbLoadDialogFragment mDialogFragment = null;

    /**
     * Cleared and rebuilt on each successful coal-type reply; its order is the order of the items
     * in the selection dialog.
     */
    private List<KeyValueModel> mCoalTypeList = new ArrayList<KeyValueModel>();//煤种下拉框List
    /**
     * Cleared and rebuilt on each successful heat reply, always with a "不限" entry first.
     */
    private List<KeyValueModel> mHeatList = new ArrayList<KeyValueModel>();//热量下拉框List

    @Override
    public View onCreateContentView(LayoutInflater inflater,
                                    ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_demand_buy, null);
        txtInput1 = (TextView) view.findViewById(R.id.demand_buy_txt_input1);
        edtInput3 = (EditText) view.findViewById(R.id.demand_buy_edt_input3);
        edtInput4 = (EditText) view.findViewById(R.id.demand_buy_edt_input4);
        edtInput5 = (EditText) view.findViewById(R.id.demand_buy_edt_input5);
        edtInput6 = (EditText) view.findViewById(R.id.demand_buy_edt_input6);
        edtInput7 = (EditText) view.findViewById(R.id.demand_buy_edt_input7);
        edtInput8 = (EditText) view.findViewById(R.id.demand_buy_edt_input8);
        edtInput9 = (EditText) view.findViewById(R.id.demand_buy_edt_input9);
        edtInput10 = (EditText) view.findViewById(R.id.demand_buy_edt_input10);
        edtInput11 = (EditText) view.findViewById(R.id.demand_buy_edt_input11);
        edtInput12 = (EditText) view.findViewById(R.id.demand_buy_edt_input12);
        edtInput13 = (EditText) view.findViewById(R.id.demand_buy_edt_input13);
        edtInput14 = (EditText) view.findViewById(R.id.demand_buy_edt_input14);
        edtInput15 = (EditText) view.findViewById(R.id.demand_buy_edt_input15);
        edtInput16 = (EditText) view.findViewById(R.id.demand_buy_edt_input16);
        edtInput17 = (EditText) view.findViewById(R.id.demand_buy_edt_input17);
        edtInput18 = (EditText) view.findViewById(R.id.demand_buy_edt_input18);
        edtInput19 = (EditText) view.findViewById(R.id.demand_buy_edt_input19);
        edtInput20 = (EditText) view.findViewById(R.id.demand_buy_edt_input20);
        btnSubmit = (Button) view.findViewById(R.id.demand_buy_btn_submit);
        // Only these two views get a listener, so onClick sees only their ids.
        txtInput1.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        LinearLayout mLLyt = (LinearLayout) view.findViewById(R.id.demand_buy_llyt_root);
        AbViewUtil.scaleContentView(mLLyt);
        // 获取Http工具类
        mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
        //初始化数据
        initData();

        // mAbHttpUtil is assigned before initData, so the option requests that the load dialog
        // starts can post right away.
        return view;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //显示进度框
        mDialogFragment = AbDialogUtil.showLoadDialog(getActivity(),
                R.drawable.ic_load, "查询中,请等一小会");
        // The listener is set on the dialog just shown, so by the time onLoad starts the request,
        // mDialogFragment already points at this dialog for the onFinish callbacks to dismiss.
        mDialogFragment
                .setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

                    @Override
                    public void onLoad() {
                        //发送请求
                        getDemandCoalTypeList();
                    }
                });
    }

    /**
     * 购煤商发布采购信息
     */
    public void sendDemandInfo() {
        // Called only from the submit dialog's onLoad, after submitOnClick has validated the
        // fields.
        AbRequestParams params = new AbRequestParams();
        params.put("fun", "demand.sendDemandInfo");
        params.put("ver", "2_4");
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", AgentUtils.getUserId(getActivity()));
        map.put("user_type", "2");
        map.put("demand_type", "1");
        // This is the coal type name shown in txtInput1, not the id from mCoalTypeList, because
        // input1OnClick stores only the name.
        map.put("info1", txtInput1.getText().toString());
        map.put("info2", "");
        map.put("info3", edtInput3.getText().toString());
        map.put("info4", edtInput4.getText().toString());
        map.put("info5", edtInput5.getText().toString());
        // Field N goes to param(N−5) in order; for example edtInput14, one of the two heat fields
        // that submitOnClick checks, is sent as param9.
        map.put("param1", edtInput6.getText().toString());
        map.put("param2", edtInput7.getText().toString());
        map.put("param3", edtInput8.getText().toString());
        map.put("param4", edtInput9.getText().toString());
        map.put("param5", edtInput10.getText().toString());
        map.put("param6", edtInput11.getText().toString());
        map.put("param7", edtInput12.getText().toString());
        map.put("param8", edtInput13.getText().toString());
        map.put("param9", edtInput14.getText().toString());
        map.put("param10", edtInput15.getText().toString());
        map.put("param11", edtInput16.getText().toString());
        map.put("param12", edtInput17.getText().toString());
        // Per the validation messages, edtInput18 and edtInput19 hold the contact person and
        // phone; edtInput20 is sent as info8 without any check.
        map.put("info6", edtInput18.getText().toString());
        map.put("info7", edtInput19.getText().toString());
        map.put("info8", edtInput20.getText().toString());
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
                        // Closes the host activity, which leaves the form once the post succeeds.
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
                // Only status 600 gets the network toast; any other failure shows nothing here,
                // but onFinish still closes the dialog.
                if (statusCode == 600) {
                    PublicToast.showToast(getActivity(), "请检查您的网络连接是否可用", 1);
                }
            }

            @Override
            public void onFinish() {
                // Dismisses the load dialog that submitOnClick opened for this post.
                mDialogFragment.dismiss();
            }

        });
    }

    /**
     * 获取热值信息
     */
    public void getDemandCaloricityList() {
        // Reached only from the coal-type request's onSuccess, which by then has set that
        // listener's flag so that it leaves the dialog open.
        AbRequestParams params = new AbRequestParams();
        params.put("fun", "demand.getDemandCaloricityList");
        params.put("ver", "2_4");
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", AgentUtils.getUserId(getActivity()));
        map.put("user_type", "2");
        params.put("dat", map);
        mAbHttpUtil.post(AgentUtils.getServerUrl(getActivity()), params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
                if (null != result) {
                    if (1 == result.getRet()) {
                        // Clearing first means a repeated reply replaces the list instead of
                        // adding to it; with three items in the reply the list ends with four
                        // entries, the "不限" one plus three.
                        mHeatList.clear();
                        KeyValueModel screeningModel = new KeyValueModel();
                        screeningModel.setId("");
                        screeningModel.setValue("不限");
                        mHeatList.add(screeningModel);
                        List<Map<String, String>> list = result.getDat();
                        // Heat items use the keys "id" and "value", unlike the coal-type keys.
                        for (Map<String, String> item : list) {
                            KeyValueModel screeningModel1 = new KeyValueModel();
                            screeningModel1.setId(item.get("id"));
                            screeningModel1.setValue(item.get("value"));
                            mHeatList.add(screeningModel1);
                        }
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
                if (statusCode == 600) {
                    PublicToast.showToast(getActivity(), "请检查您的网络连接是否可用", 1);
                }
            }

            @Override
            public void onFinish() {
                // Ends the loading chain by dismissing the dialog that initData opened and the
                // coal-type request left open.
                mDialogFragment.dismiss();
            }
        });
    }

    /**
     * 获取煤种
     */
    public void getDemandCoalTypeList() {
        // Started from the initData dialog's onLoad; its success is the only path into the heat
        // request.
        AbRequestParams params = new AbRequestParams();
        params.put("fun", "demand.getDemandCoalTypeList");
        params.put("ver", "2_4");
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", AgentUtils.getUserId(getActivity()));
        map.put("user_type", "2");
        params.put("dat", map);
        mAbHttpUtil.post(AgentUtils.getServerUrl(getActivity()), params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
                if (null != result) {
                    if (1 == result.getRet()) {
                        // No placeholder is added here, so an empty reply leaves the list empty
                        // and input1OnClick shows its toast instead of a dialog.
                        mCoalTypeList.clear();
                        List<Map<String, String>> list = result.getDat();
                        for (Map<String, String> item : list) {
                            KeyValueModel screeningModel = new KeyValueModel();
                            screeningModel.setId(item.get("coal_type_id"));
                            screeningModel.setValue(item.get("coal_type_name"));
                            mCoalTypeList.add(screeningModel);
                        }
                        // Set before the heat request starts, so this listener's onFinish skips
                        // the dismiss and leaves the dialog for the heat request's onFinish to
                        // close.
                        heatRequestStarted = true;
                        getDemandCaloricityList();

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
                if (statusCode == 600) {
                    PublicToast.showToast(getActivity(), "请检查您的网络连接是否可用", 1);
                }
            }

            // Belongs to this one listener instance; it stays false after a non-1 ret, a parse
            // failure or a failed request, so on those paths this onFinish dismisses the dialog
            // itself.
            private boolean heatRequestStarted = false;

            @Override
            public void onFinish() {
                if (!heatRequestStarted) {
                    mDialogFragment.dismiss();
                }
            }
        });
    }

    /**
     * Does nothing unless the user is logged in. The checks run in order and stop at the first
     * empty field. Of the two heat fields (edtInput6 and edtInput14), at least one must be
     * filled.
     */
    private void submitOnClick() {
        // If isLogined returns false, this method does nothing more.
        if (AgentUtils.isLogined(getActivity())) {
            if (AbStrUtil.isEmpty(txtInput1.getText().toString())) {
                AbToastUtil.showToast(getActivity(), "请选择煤炭种类");
            } else if (AbStrUtil.isEmpty(edtInput3.getText().toString())) {
                AbToastUtil.showToast(getActivity(), "请填写采购量");
            } else if (AbStrUtil.isEmpty(edtInput4.getText().toString())) {
                AbToastUtil.showToast(getActivity(), "请填写日需求量");
            } else if (AbStrUtil.isEmpty(edtInput5.getText().toString())) {
                AbToastUtil.showToast(getActivity(), "请填写价格区间");
            } else if (AbStrUtil.isEmpty(edtInput18.getText().toString())) {
                AbToastUtil.showToast(getActivity(), "请填写联系人");
            } else if (AbStrUtil.isEmpty(edtInput19.getText().toString())) {
                AbToastUtil.showToast(getActivity(), "请填写联系电话");
            } else if (AbStrUtil.isEmpty(edtInput6.getText().toString())
                    && AbStrUtil.isEmpty(edtInput14.getText().toString())) {
                AbToastUtil.showToast(getActivity(), "高位、低位发热量：其中一项必填");
            } else {
                //显示进度框
                mDialogFragment = AbDialogUtil.showLoadDialog(getActivity(),
                        R.drawable.ic_load, "查询中,请等一小会");
                // The new dialog replaces mDialogFragment before onLoad calls sendDemandInfo, so
                // that request's onFinish closes this dialog.
                mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
                    @Override
                    public void onLoad() {
                        sendDemandInfo();

                    }
                });
            }
        }
    }

    /**
     * 选择煤种
     */
    private void input1OnClick() {
        // Builds the choices from whatever mCoalTypeList holds at tap time.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请选择煤种");
        //设置列表
        List<String> strArray = new ArrayList<String>();
        for (KeyValueModel cityModel : mCoalTypeList) {
            strArray.add(cityModel.getValue());
        }
        // The list is empty if the coal-type reply has not arrived, failed, or had no items, so a
        // toast is shown instead of an empty dialog.
        if (strArray.isEmpty()) {
            AbToastUtil.showToast(getActivity(), "没有获取到筛选条件");
        } else {
            // The array has the same order as mCoalTypeList, so which = 0 picks the first coal
            // type's name.
            final String[] dateArray = strArray
                    .toArray(new String[strArray.size()]);
            builder.setItems(dateArray, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    txtInput1.setText(dateArray[which]);
                }
            });
            builder.show();
        }
    }


    @Override
    public void onClick(View v) {
        // The default branch only runs for an id other than the two registered views.
        switch (v.getId()) {
            case R.id.demand_buy_txt_input1:
                input1OnClick();
                break;
            case R.id.demand_buy_btn_submit:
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
