/*
 * Shows the details of one transport order whose id arrives as an intent extra. onCreate reads the
 * id and opens a loading dialog whose onLoad callback calls refreshTask. refreshTask posts a query
 * to the server. On success it sets a status image and fills the text fields from the returned
 * maps, and onFinish closes the dialog. The title-bar button and the back key both simply close
 * the screen.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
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
import java.util.Map;

/**
 * Unlike VersionActivity, this screen never blocks leaving.
 */
public class WayBillDetialActivity extends BaseActivity {
    //标题栏
    @AbIocView(id = R.id.way_bill_detail_title)
    private TitleBar titleBar;
    @AbIocView(id = R.id.way_bill_detail_txt_coal_name) //煤种
    private TextView txtCoalName;
    @AbIocView(id = R.id.way_bill_detail_img_pic) //状态图片
    private ImageView imgPic;
    @AbIocView(id = R.id.way_bill_detail_txt_calories)//热值
    private TextView txtCalories;
    @AbIocView(id = R.id.way_bill_detail_txt_address_from) //发货地
    private TextView txtAddressFrom;
    @AbIocView(id = R.id.way_bill_detail_txt_mine_name) //矿口名称
    private TextView txtMineName;
    @AbIocView(id = R.id.way_bill_detail_txt_add_from_detail)//发货详细地址
    private TextView txtAddFromDetail;
    @AbIocView(id = R.id.way_bill_detail_txt_add_end)//收货地
    private TextView txtAddEnd;
    @AbIocView(id = R.id.way_bill_detail_txt_consignee)//收货人
    private TextView txtConsignee;
    @AbIocView(id = R.id.way_bill_detail_txt_add_end_detail)//收货详细地址
    private TextView txtAddEndDetail;
    @AbIocView(id = R.id.way_bill_detail_txt_ton)//吨数
    private TextView txtTon;
    @AbIocView(id = R.id.way_bill_detail_txt_freight_price) //运价
    private TextView txtFreightPrice;
    @AbIocView(id = R.id.way_bill_detail_txt_contacts)//联系人
    private TextView txtContacts;
    @AbIocView(id = R.id.way_bill_detail_txt_tel)//电话
    private TextView txtTel;
    @AbIocView(id = R.id.way_bill_detail_txt_ment_address)
    private TextView txtMentAddress;
    @AbIocView(id = R.id.way_bill_detail_txt_dateline)//过期时间
    private TextView txtDateline;

    /**
     * Taken in onCreate before initData, because refreshTask posts through it.
     */
    private AbHttpUtil mAbHttpUtil = null;
    private Gson gson = new Gson();
    /**
     * Kept as a field so the response listener's onFinish can dismiss the same dialog that started
     * the request.
     */
    private AbLoadDialogFragment mDialogFragment = null;
    /**
     * Sent to the server as ut_id; the empty default is replaced in onCreate.
     */
    private String transordId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.layout_way_bill_detial);
        AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.way_bill_detail_root));

        mAbHttpUtil = AbHttpUtil.getInstance(this);
        initTitleBar();
        // String.valueOf turns a missing extra into the text "null" rather than null, and that
        // text is what refreshTask sends.
        transordId = String.valueOf(this.getIntent().getStringExtra("transordId"));
        initData();

    }

    /**
     * 初始化数据
     */
    private void initData(){
        // The request is not sent here but from the dialog's onLoad callback, so mDialogFragment
        // is assigned before onFinish can call dismiss on it.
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
     * 刷新数据
     */
    public void refreshTask(){
        AbRequestParams params = new AbRequestParams();
        // fun names the server operation and ver its version; the order fields travel as a map
        // under dat.
        params.put("fun", "demand.getBuyerTransOrderDetail");
        params.put("ver", "2_4");

        // 构造实体(转Map)
        Map<String, String> item = new HashMap<String, String>();
        item.put("user_id", AgentUtils.getUserId(this));
        // The user type is always sent as "2" from this screen.
        item.put("user_type", "2");
        item.put("ut_id", transordId);
        params.put("dat", item);

        // The server address comes from AgentUtils using the application context.
        mAbHttpUtil.post(AgentUtils.getServerUrl(this.getApplicationContext()), params,
                new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Only status 600 gets a message about the network. Any other failure shows
                // nothing beyond the dialog closing in onFinish.
                if (statusCode == 600) {
                    PublicToast.showToast(WayBillDetialActivity.this,
                            "请检查您的网络连接是否可用", 1);
                }
            }

            @Override
            public void onFinish() {
                // Called on success and on failure alike, so the loading dialog never stays open
                // after a response.
                mDialogFragment.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // A null model means the body could not be parsed into ResultModelForObject.
                ResultModelForObject model = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
                if(model != null){
                    // A ret of 1 means success; any other value shows the server's msg text
                    // instead of data.
                    if (1 == model.getRet()) {
                        // Each map overwrites the same views, so with several entries the last one
                        // is what remains on screen. An empty list leaves every view unchanged.
                        for(Map<String,Object> map:model.getDat()) {
                            // Each status text selects one image. A status matching none of these
                            // leaves the image as it was.
                            if("未付款".equals(AgentUtils
                                    .objectToString(map.get("status")))){
                                imgPic.setBackgroundResource(R.drawable.order_info_nopay);
                            }
                            if("审核中".equals(AgentUtils.objectToString(map.get("status")))){
                                imgPic.setBackgroundResource(R.drawable.order_info_now);
                            }
                            if("已付款".equals(AgentUtils
                                    .objectToString(map.get("status")))){
                                imgPic.setBackgroundResource(R.drawable.order_info_pay);
                            }
                            if("待发货".equals(AgentUtils
                                    .objectToString(map.get("status")))){
                                imgPic.setBackgroundResource(R.drawable.order_info_waitsend);
                            }
                            if("已发货".equals(AgentUtils
                                    .objectToString(map.get("status")))){
                                imgPic.setBackgroundResource(R.drawable.order_info_send);
                            }
                            if("已送达".equals(AgentUtils
                                    .objectToString(map.get("status")))){
                                imgPic.setBackgroundResource(R.drawable.order_info_scess);
                            }
                            if("已完成".equals(AgentUtils
                                    .objectToString(map.get("status")))){
                                imgPic.setBackgroundResource(R.drawable.order_info_ok);
                            }
                            if("审核失败".equals(AgentUtils
                                    .objectToString(map.get("status")))){
                                imgPic.setBackgroundResource(R.drawable.order_info_nopass);
                            }
                            if("审核成功".equals(AgentUtils
                                    .objectToString(map.get("status")))){
                                imgPic.setBackgroundResource(R.drawable.order_list_through);
                            }
                            if("已取消".equals(AgentUtils
                                    .objectToString(map.get("status")))){
                                imgPic.setBackgroundResource(R.drawable.order_info_no);
                            }
                            txtCoalName.setText(AgentUtils.objectToString(map.get("coal_name")));
                            // A calories value of "5500" is shown as "5500(±100)Kcal/kg".
                            txtCalories.setText(AgentUtils.objectToString(map.get("calories"))+ "(±100)Kcal/kg");
                            txtAddressFrom.setText(AgentUtils.objectToString(map.get("address_from")));
                            txtMineName.setText(AgentUtils.objectToString(map.get("mine_name")));
                            txtAddFromDetail.setText(AgentUtils.objectToString(map.get("address_from_detail")));
                            txtAddEnd.setText(AgentUtils.objectToString(map.get("address_end")));
                            txtConsignee.setText(AgentUtils.objectToString(map.get("consignee")));
                            txtAddEndDetail.setText(AgentUtils.objectToString(map.get("address_end_detail")));
                            // A ton value of "30" shows "30吨", and a freight price of "80" shows
                            // "80元/吨".
                            txtTon.setText(AgentUtils.objectToString(map.get("ton"))+ "吨");
                            txtFreightPrice.setText(AgentUtils.objectToString(map.get("freight_price"))+"元/吨");
                            txtContacts.setText(AgentUtils.objectToString(map.get("contacts")));
                            txtTel.setText(AgentUtils.objectToString(map.get("tel")));
                            txtMentAddress.setText(AgentUtils.objectToString(map.get("ment_address")));
                            txtDateline.setText(AgentUtils.objectToString(map.get("dateline")));
                        }
                    } else {
                        AbToastUtil.showToast(WayBillDetialActivity.this, model.getMsg());
                    }
                } else {
                    AbToastUtil.showToast(WayBillDetialActivity.this, "数据解析失败");
                }
            }
        });

    }

    /**
     * 初始化标题
     */
    private void initTitleBar(){
        // Hides the base title bar so that only the layout's TitleBar is visible.
        getTitleBar().setVisibility(View.GONE);
        titleBar.getTxtTitle().setText("发布详情");
        // 返回按钮
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                finish();
            }
        });
    }
    /**
     * A back key-down always finishes and is not passed to super. Key-up events and other keys go
     * to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean ret = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (event.getKeyCode())
            {
                case KeyEvent.KEYCODE_BACK:
                    finish();// 返回功能
                    ret = false;
                    break;
                default:
                    ret = super.dispatchKeyEvent(event);
                    break;
            }
        }
        else
        {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }
}
