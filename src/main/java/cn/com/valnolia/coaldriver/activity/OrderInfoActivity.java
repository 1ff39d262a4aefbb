/*
 * Shows one coal order's details for the order id passed in the launching intent, and offers the
 * actions that fit its status: pay, view the coal pickup sheet, view logistics, or cancel. Each
 * time the screen resumes, initData opens a loading dialog whose load callback runs download.
 * download posts order.getOrderDetail, builds an OrderModel from each returned entry and passes it
 * to downloadinfo, which sets the labels, images and buttons. downloadinfo leaves the action code
 * inten, plus coalnum and payTypeId, for bigOnClick to use on the next tap. Back, whether from the
 * title bar or the hardware key, goes through back(), which returns to the order center.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.OrderModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields marked with AbIocView are tied by id to views in layout_order_info. Their click attribute
 * names the method a tap runs, so btnBig runs bigOnClick and btnSmall runs abrogateOnClick. inten
 * is 1 for pay, 2 for pickup sheet and 3 for logistics. Any other value, including the initial 0
 * before details load, makes the big button do nothing. fromAction is the launching intent's
 * action, which back() uses to pick its route.
 */
public class OrderInfoActivity extends BaseActivity
{
    /** 标题栏 */
    @AbIocView(id = R.id.order_info_title)
    private TitleBar titleBar;

    /** 启动来源 */
    private String fromAction;

    /** 订单状态图片 */
    @AbIocView(id = R.id.order_info_img_pic)
    private ImageView imgPic;

    /** 按钮区域 */
    @AbIocView(id = R.id.order_info_rlyt_button)
    private LinearLayout rlytButton;

    /** 大按钮 */
    @AbIocView(id = R.id.order_info_btn_big, click = "bigOnClick")
    private Button btnBig;

    /** 大按钮点击类型 */
    private int inten;

    /** 小按钮 */
    @AbIocView(id = R.id.order_info_btn_small, click = "abrogateOnClick")
    private Button btnSmall;

    /** 订单编号 */
    @AbIocView(id = R.id.order_info_txt_ordernum)
    private TextView txtOrdernum;

    /** 联系电话 */
    @AbIocView(id = R.id.order_info_txt_two_phone)
    private TextView txtTwoPhone;

    /** 付款方式-需显示的信息 */
    @AbIocView(id = R.id.order_info_llyt_txt)
    private LinearLayout llytTxt;

    /** 付款方式 */
    @AbIocView(id = R.id.order_info_txt_three_mess)
    private TextView txtThreeMess;

    /** 付款备注 */
    @AbIocView(id = R.id.order_info_txt_four_mess)
    private TextView txtFourMess;

    /** 收货地址 */
    @AbIocView(id = R.id.order_info_llyt_five)
    private LinearLayout llytFive;

    /** 收货地址 */
    @AbIocView(id = R.id.order_info_txt_five_add)
    private TextView txtFiveAdd;

    /** 收货人 */
    @AbIocView(id = R.id.order_info_llyt_six)
    private LinearLayout llytSix;

    /** 收货人 */
    @AbIocView(id = R.id.order_info_txt_six_name)
    private TextView txtSixName;

    /** 收货人电话 */
    @AbIocView(id = R.id.order_info_llyt_seven)
    private LinearLayout rlytSeven;

    /** 收货人电话 */
    @AbIocView(id = R.id.order_info_txt_seven_mess)
    private TextView txtSevenMess;

    /** 煤种 */
    @AbIocView(id = R.id.order_info_txt_coallei)
    private TextView txtCoallei;

    /** 工艺 */
    @AbIocView(id = R.id.order_info_txt_craft)
    private TextView txtCraft;

    /** 煤矿 */
    @AbIocView(id = R.id.order_info_txt_coalname)
    private TextView txtCoalname;

    /** 发热量 */
    @AbIocView(id = R.id.order_info_txt_calorific)
    private TextView txtCalorific;

    /** 煤单价 */
    @AbIocView(id = R.id.order_info_txt_eachprice)
    private TextView txtEachprice;

    /** 购买吨数 */
    @AbIocView(id = R.id.order_info_txt_baynum)
    private TextView txtBaynum;

    /** 运费 */
    @AbIocView(id = R.id.order_info_txt_freight)
    private TextView txtFreight;

    /** 总金额 */
    @AbIocView(id = R.id.order_info_txt_allmoney)
    private TextView txtAllmoney;

    /** 下单时间 */
    @AbIocView(id = R.id.order_info_txt_ordertime)
    private TextView txtOrdertime;

    /** 订单类型 */
    @AbIocView(id = R.id.order_info_txt_one_mess)
    private TextView txtOneMess;

    /** 订单编号 */
    private String orderId = "";

    /** 网络请求 */
    private AbHttpUtil mAbHttpUtil = null;

    /** 对话框 */
    private AbLoadDialogFragment mDialogFragment = null;

    /** 解析对象 */
    private Gson gson = new Gson();

    /** 提煤单Id */
    private String coalnum;
    
    /** 付款方式id */
    private String payTypeId = "";
    
    /**
     * Only sets up the layout, the HTTP helper and the intent extras. The first load happens in
     * onResume, which always runs after onCreate, so details are not fetched twice on launch.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_order_info);
		// Scales the root LinearLayout of the inflated layout through AbViewUtil, so the views it
		// holds are scaled as a whole.
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.order_info_root));

		initTitleBar();

		// The same mAbHttpUtil instance sends the detail, cancel and reminder requests.
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		
        Intent intent = this.getIntent();

        // getStringExtra returns null when the caller put no "transfer_key" extra. That null
        // orderId is then sent unchanged as order_id in every request.
        orderId = intent.getStringExtra("transfer_key");
        
        // Keeps the action string the caller put on the intent. back() compares it with
        // OrderCenterActivity's class name to decide whether to simply finish.
        fromAction = intent.getAction();
	}
    
    /**
     * 下载订单详情
     */
    public void download()
    {
        // Each request has the same shape: "fun" names the server function, "ver" the API version,
        // and "dat" is a map holding the user id, user type and order id.
        AbRequestParams params = new AbRequestParams();
        params.put("fun", "order.getOrderDetail");
        params.put("ver", "2_4");
        Map<String, String> json = new HashMap<String, String>();
        json.put("user_id", AgentUtils.getUserId(this));
        json.put("user_type", "2");
        json.put("order_id", orderId);
        params.put("dat", json);

        // The reply arrives later through the listener callbacks, and the order is onStart, then
        // onSuccess or onFailure, then onFinish.
        mAbHttpUtil.post(
               AgentUtils.getServerUrl(getApplicationContext()),
                params,
                new AbStringHttpResponseListener()
                {

                    @Override
                    public void onStart()
                    {
                    }

                    @Override
                    public void onSuccess(int statusCode, String content)
                    {
                        // A body Gson maps to null, or one that is not valid JSON, gives the
                        // parse-failure toast.
                        ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
                        if (result != null)
                        {
                            // A ret of 1 means success. Any other value shows the server's msg
                            // text as a toast and leaves the screen unchanged.
                            if (1 == result.getRet())
                            {
                                List<Map<String, String>> datAy = result.getDat();
                                // A success reply with no dat list toasts a parse failure and
                                // returns, so the screen keeps whatever it showed before.
                                if (datAy == null)
                                {
                                    AbToastUtil.showToast(OrderInfoActivity.this, "数据解析失败");
                                    return;
                                }
                                // downloadinfo runs once per entry, and every entry writes to the
                                // same shared views. With several entries the last one decides
                                // what is shown, and an empty list changes nothing.
                                for (Map<String, String> dat : datAy)
                                {
                                    OrderModel om = new OrderModel();
                                    om.setOrderId(AgentUtils.objectToString(dat.get("order_id")));
                                    om.setOrderStatus(AgentUtils.objectToString(dat.get("order_status")));
                                    om.setOrderType(AgentUtils.objectToString(dat.get("order_type")));
                                    om.setOrderTime(AgentUtils.objectToString(dat.get("order_time")));
                                    om.setReceiver(AgentUtils.objectToString(dat.get("receiver")));
                                    om.setMobile(AgentUtils.objectToString(dat.get("mobile")));
                                    om.setAddress(AgentUtils.objectToString(dat.get("address")));
                                    om.setCoalName(AgentUtils.objectToString(dat.get("coal_name")));
                                    om.setCarNum(AgentUtils.objectToString(dat.get("trucks")));
                                    om.setOnePrice(AgentUtils.objectToString(dat.get("price")));
                                    om.setCaloricity(AgentUtils.objectToString(dat.get("caloricity")));
                                    om.setCoalProcess(AgentUtils.objectToString(dat.get("process")));
                                    om.setTon(AgentUtils.objectToString(dat.get("ton")));
                                    om.setYunFei(AgentUtils.objectToString(dat.get("order_freight")));
                                    // The naming is crossed: yunFei holds order_freight, which is
                                    // shown as freight per ton, while orderFreight holds
                                    // order_count_price, which is shown as the total amount.
                                    om.setOrderFreight(AgentUtils.objectToString(dat.get("order_count_price")));
                                    om.setOrderFirsePrice(AgentUtils.objectToString(dat.get("order_first_price")));
                                    om.setTransName(AgentUtils.objectToString(dat.get("trans_name")));
                                    om.setTransPhone(AgentUtils.objectToString(dat.get("trans_tel")));
                                    om.setTransAddress(AgentUtils.objectToString(dat.get("trans_adds")));
                                    om.setTransTime(AgentUtils.objectToString(dat.get("trans_time")));
                                    om.setMineName(AgentUtils.objectToString(dat.get("mine_name")));
                                    om.setMineOrefield(AgentUtils.objectToString(dat.get("mine_orefield")));
                                    om.setMinePhone(AgentUtils.objectToString(dat.get("mine_tel")));
                                    om.setMineAdd(AgentUtils.objectToString(dat.get("mine_address")));
                                    om.setPaymentType(AgentUtils.objectToString(dat.get("payment_type")));
                                    // Stored in a field so bigOnClick can pass the payment type to
                                    // OrderPayActivity later.
                                    payTypeId = AgentUtils.objectToString(dat.get("payment_type"));
                                    om.setTel(AgentUtils.objectToString(dat.get("tel")));
                                    om.setNote(AgentUtils.objectToString(dat.get("note")));
                                    om.setColliery(AgentUtils.objectToString(dat.get("colliery")));
                                    om.setProcess(AgentUtils.objectToString(dat.get("process")));
                                    // coalnum must be assigned before downloadinfo runs.
                                    // downloadinfo reads it to decide whether a self-pickup order
                                    // shows the pickup sheet button.
                                    coalnum = AgentUtils.objectToString(dat.get("coal_number"));
                                    downloadinfo(om);
                                }
                            }
                            else
                            {
                                AbToastUtil.showToast(OrderInfoActivity.this, result.getMsg());
                            }
                        }
                        else
                        {
                            AbToastUtil.showToast(OrderInfoActivity.this, "数据解析失败");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error)
                    {
                        // Only status code 600 shows the network toast. Any other failure code
                        // shows nothing and is not retried.
                        if (statusCode == 600)
                        {
                            PublicToast.showToast(OrderInfoActivity.this, "请检查您的网络连接是否可用", 1);
                        }
                    }

                    @Override
                    public void onFinish()
                    {
                        // mDialogFragment is assigned only in initData, so download expects
                        // initData to have run first. onFinish closes that loading dialog after
                        // both success and failure.
                        mDialogFragment.dismiss();
                    }
                });
    }

    /**
     * Maps one OrderModel onto the screen. The payment type, order type and order status are each
     * compared with string codes in separate if statements, not else-if chains. Within one order
     * type, a later matching block can therefore override button state set by an earlier one.
     */
    public void downloadinfo(OrderModel om)
    {
        /**付款方式设定*/
        if ("0".equals(om.getPaymentType()))
        {
            llytTxt.setVisibility(View.GONE);
            txtThreeMess.setText("未付款");
        }
        if ("1".equals(om.getPaymentType()))
        {
            llytTxt.setVisibility(View.GONE);
            txtThreeMess.setText("微信支付");
        }
        if ("2".equals(om.getPaymentType()))
        {
            llytTxt.setVisibility(View.GONE);
            txtThreeMess.setText("支付宝支付");
        }
        if ("3".equals(om.getPaymentType()))
        {
            llytTxt.setVisibility(View.GONE);
            txtThreeMess.setText("线下支付");
        }
        if ("4".equals(om.getPaymentType()))
        {
            llytTxt.setVisibility(View.VISIBLE);
            txtFourMess.setText(om.getNote());
            txtThreeMess.setText("承兑汇票");
        }
        if ("6".equals(om.getPaymentType()))
        {
           llytTxt.setVisibility(View.VISIBLE);
            txtFourMess.setText(om.getNote());
            txtThreeMess.setText("银行转账");
        }
        if ("7".equals(om.getPaymentType()))
        {
            llytTxt.setVisibility(View.VISIBLE);
            txtFourMess.setText(om.getNote());
            txtThreeMess.setText("电汇");
        }
        
        if ("8".equals(om.getPaymentType()))
        {
            llytTxt.setVisibility(View.VISIBLE);
            txtFourMess.setText(om.getNote());
            txtThreeMess.setText("赊销");
        }
        
        /**自提订单*/
        if ("1".equals(om.getOrderType()))
        {
            //自提不显示地址
            llytFive.setVisibility(View.GONE);
            // A self-pickup order hides all three receiver rows. The receiver text views are still
            // filled in at the end of the method.
            llytSix.setVisibility(View.GONE);
            rlytSeven.setVisibility(View.GONE);
            txtOneMess.setText("自提");
            // This runs before the status checks, so a status block may replace its text and
            // inten. Statuses 101, 103, 106 and 108 hide the whole button row but leave inten at
            // 2.
            if(AbStrUtil.isEmpty(coalnum))
            {
                btnBig.setVisibility(View.GONE);
            }
            else
            {
                btnBig.setVisibility(View.VISIBLE);
                btnBig.setText("查看提煤单");
                inten=2;
                btnBig.setBackgroundResource(R.drawable.return_blue);
            }
            // This branch runs after the coalnum check. For example, with status "100" and a
            // non-empty coal_number, the check first sets inten to 2 and "查看提煤单", then this block
            // resets it to 1 and "付款". The big button therefore opens payment.
            if ("100".equals(om.getOrderStatus()))
            {
                /** 未付款 */
                imgPic.setBackgroundResource(R.drawable.order_info_nopay);
                btnSmall.setVisibility(View.VISIBLE);
                btnSmall.setBackgroundResource(R.drawable.btn_quxiao);
                btnSmall.setText("取消订单");
                btnBig.setVisibility(View.VISIBLE);
                btnBig.setText("付款");
                inten=1;
                btnBig.setBackgroundResource(R.drawable.btn_default_nor);
                rlytButton.setVisibility(View.VISIBLE);
            }if ("101".equals(om.getOrderStatus()))
            {
                // An order in review hides both buttons by hiding their row and shows only the
                // status image.
                rlytButton.setVisibility(View.GONE);
                imgPic.setBackgroundResource(R.drawable.order_info_now);
            }
            // Status 102 hides the cancel button and shows the button row only when the coalnum
            // check above left the coal sheet button.
            if ("102".equals(om.getOrderStatus()))
            {
                /** 已付款 */
                imgPic.setBackgroundResource(R.drawable.order_info_pay);
                btnSmall.setVisibility(View.GONE);
                rlytButton.setVisibility(AbStrUtil.isEmpty(coalnum) ? View.GONE : View.VISIBLE);
            }
            if ("103".equals(om.getOrderStatus()))
            {
               /**等待提煤*/
                rlytButton.setVisibility(View.GONE);
                imgPic.setBackgroundResource(R.drawable.order_info_waitpick);
            }
            if ("106".equals(om.getOrderStatus()))
            {
                //订单成功
                rlytButton.setVisibility(View.GONE);
                imgPic.setBackgroundResource(R.drawable.order_info_ok);
            }
            
            // The same button setup as status 100, with a different image and the text "重新付款".
            // inten is 1, so the big button reopens OrderPayActivity.
            if ("107".equals(om.getOrderStatus()))
            {
                //付款未通过，可重新付款或取消订单
                imgPic.setBackgroundResource(R.drawable.order_info_nopass);
                inten = 1;
                rlytButton.setVisibility(View.VISIBLE);
                btnSmall.setVisibility(View.VISIBLE);
                btnSmall.setBackgroundResource(R.drawable.btn_quxiao);
                btnSmall.setText("取消订单");
                btnBig.setText("重新付款");
                btnBig.setVisibility(View.VISIBLE);
                btnBig.setBackgroundResource(R.drawable.btn_default_nor);
            }
            
            // A cancelled order hides the button row and shows the cancelled image.
            if ("108".equals(om.getOrderStatus()))
            {
                //订单已取消
                rlytButton.setVisibility(View.GONE);
                imgPic.setBackgroundResource(R.drawable.order_info_no);
            }
        
        }
        //包运订单
        if ("2".equals(om.getOrderType()))
        {
            //包运显示地址
            llytFive.setVisibility(View.VISIBLE);
            // A delivered order shows the address, receiver and receiver phone rows that
            // self-pickup hides.
            llytSix.setVisibility(View.VISIBLE);
            rlytSeven.setVisibility(View.VISIBLE);
            txtOneMess.setText("包运");
            
            // An unpaid delivered order shows cancel and pay. There is no coalnum check in this
            // branch, so a delivered order never gets the pickup sheet button.
            if ("100".equals(om.getOrderStatus()))
            {
                 /**未付款*/
                 imgPic.setBackgroundResource(R.drawable.order_info_nopay);
                 btnSmall.setVisibility(View.VISIBLE);
                 btnSmall.setBackgroundResource(R.drawable.btn_quxiao);
                 btnSmall.setText("取消订单");
                 rlytButton.setVisibility(View.VISIBLE);
                 btnBig.setText("付款");
                 btnBig.setVisibility(View.VISIBLE);
                  
                 inten =1;
                 btnBig.setBackgroundResource(R.drawable.btn_default_nor);
            }
             if ("101".equals(om.getOrderStatus()))
             {
                 rlytButton.setVisibility(View.GONE);
                 imgPic.setBackgroundResource(R.drawable.order_info_now);
             }
             
             // Both the row and the big button are hidden here, yet inten is still set to 3. The
             // button text and action are ready, but nothing is visible to tap.
             if ("102".equals(om.getOrderStatus()))
             {
                 /**已付款*/
                 imgPic.setBackgroundResource(R.drawable.order_info_pay);
                 rlytButton.setVisibility(View.GONE);
                 btnBig.setVisibility(View.GONE);
                 btnBig.setText("查看物流");
                 inten=3;
                 btnBig.setBackgroundResource(R.drawable.return_blue);
             }
             
             // Statuses 103, 104, 105 and 106 differ only in their image. Each one hides the
             // cancel button and shows the logistics button with inten 3.
             if ("103".equals(om.getOrderStatus()))
             {
                 /**待发货*/
                 imgPic.setBackgroundResource(R.drawable.order_info_waitsend);
                 btnSmall.setVisibility(View.GONE);
                 rlytButton.setVisibility(View.VISIBLE);
                 btnBig.setVisibility(View.VISIBLE);
                 btnBig.setText("查看物流");
                 inten=3;
                 btnBig.setBackgroundResource(R.drawable.return_blue);
             }
             
             if ("104".equals(om.getOrderStatus()))
             {
                 /**配送中*/
                 imgPic.setBackgroundResource(R.drawable.order_info_send);
                 btnSmall.setVisibility(View.GONE);
                 rlytButton.setVisibility(View.VISIBLE);
                 btnBig.setVisibility(View.VISIBLE);
                 btnBig.setText("查看物流");
                 inten=3;
                 btnBig.setBackgroundResource(R.drawable.return_blue);
             }
             
             if ("105".equals(om.getOrderStatus()))
             {
                 /**已到货*/
                 imgPic.setBackgroundResource(R.drawable.order_info_scess);
                 btnSmall.setVisibility(View.GONE);
                 rlytButton.setVisibility(View.VISIBLE);
                 btnBig.setText("查看物流");
                 btnBig.setVisibility(View.VISIBLE);
                 inten=3;
                 btnBig.setBackgroundResource(R.drawable.return_blue);
             }
             
             if ("106".equals(om.getOrderStatus()))
             {
                 /**订单完成*/
                 imgPic.setBackgroundResource(R.drawable.order_info_ok);
                 btnSmall.setVisibility(View.GONE);
                 btnBig.setVisibility(View.VISIBLE);
                 rlytButton.setVisibility(View.VISIBLE);
                 btnBig.setText("查看物流");
                 inten=3;
                 btnBig.setBackgroundResource(R.drawable.return_blue);
             }
             
             if ("107".equals(om.getOrderStatus()))
             {
                 //付款未通过，可重新付款或取消订单
                 imgPic.setBackgroundResource(R.drawable.order_info_nopass);
                 rlytButton.setVisibility(View.VISIBLE);
                 btnSmall.setVisibility(View.VISIBLE);
                 btnSmall.setBackgroundResource(R.drawable.btn_quxiao);
                 btnSmall.setText("取消订单");
                 btnBig.setText("重新付款");
                 btnBig.setVisibility(View.VISIBLE);
                 inten=1;
                 btnBig.setBackgroundResource(R.drawable.btn_default_nor);
             }
             // A cancelled delivered order hides the button row, the same as a cancelled
             // self-pickup order.
             if ("108".equals(om.getOrderStatus()))
             {
                 //订单已取消
                 rlytButton.setVisibility(View.GONE);
                 imgPic.setBackgroundResource(R.drawable.order_info_no);
             }
        }
        /**订单编号*/
        txtOrdernum.setText(om.getOrderId());
        /**手机号*/
        txtTwoPhone.setText(om.getTel());
        /**收货地址*/
        txtFiveAdd.setText(om.getAddress());
        
        // These fields are set for every order, including one whose type is neither "1" nor "2".
        // In that case the type label, visibility and buttons above are left untouched.
        txtSixName.setText(om.getReceiver());
        txtSevenMess.setText(om.getMobile());
        
        txtCoallei.setText(om.getCoalName());
        txtCraft.setText(om.getProcess());
        txtCoalname.setText(om.getColliery());
        // Values are shown as the server sent them, with a fixed suffix. For example, a caloricity
        // of "5500" shows "5500(±100)Kcal/kg", and a price of "600" shows "600元".
        txtCalorific.setText(om.getCaloricity() + "(±100)Kcal/kg");
        txtEachprice.setText(om.getOnePrice() + "元");
        
        txtBaynum.setText(om.getTon() + "吨");
        txtFreight.setText(om.getYunFei() + "元/吨");
        // The total comes from order_count_price, which was stored through setOrderFreight.
        txtAllmoney.setText(om.getOrderFreight() + "元");
        txtOrdertime.setText(om.getOrderTime());
    }
    /**
     * Acts on the inten code that the last downloadinfo call left behind, and does not read the
     * button's label.
     */
    public void bigOnClick(View view)
    {
        switch (inten)
            {
       
        case 1:
            /** 付款*/
            Intent intentSet = new Intent(OrderInfoActivity.this,OrderPayActivity.class);
            // Sends the order id and the payment type from the last detail reply. payTypeId stays
            // "" if no reply has set it.
            intentSet.putExtra("transfer_key", orderId);
            intentSet.putExtra("pay_type_id", payTypeId);
            startActivity(intentSet);
            break;
        case 2:
            /** 提煤单 */
            Intent intentCoal = new Intent(OrderInfoActivity.this, CarryCoalSheetDetailActivity.class);
            // The pickup sheet screen gets the coal_number, not the order id, under the same
            // "transfer_key" extra name.
            intentCoal.putExtra("transfer_key", coalnum);
            startActivity(intentCoal);
           break;
        case 3:
            /** 物流 */
            Intent intent = new Intent(OrderInfoActivity.this,LogisticsListActivity.class);
            // The logistics list is looked up by the order id.
            intent.putExtra("transfer_key", orderId);
            startActivity(intent);
            break;
        default:
            break;
        }
        
    }
    
    /**
     * Only opens a confirmation dialog. The order.cancelOrder request is sent only from the
     * dialog's confirm listener.
     */
    public void abrogateOnClick(View view)
    {
        DialogUtils.getInstance(this).createDialog("", "确认取消", "", null, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AbRequestParams params = new AbRequestParams();
                params.put("fun", "order.cancelOrder");
                params.put("ver", "2_4");
                Map<String,String> json = new HashMap<String,String>();
                json.put("user_id", AgentUtils.getUserId(OrderInfoActivity.this));
                // The cancel request sends user_type "1", while the detail and reminder requests
                // send "2".
                json.put("user_type", "1");
                json.put("order_id", orderId);
                params.put("dat", json);

                mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
                        if (result != null) {
                            if (1 == result.getRet()) {
                                AbToastUtil.showToast(OrderInfoActivity.this, "取消成功");
                                // initData reloads the details in the background. The two lines
                                // after it show the cancelled state right away, until that
                                // reload's downloadinfo call redraws from the server's status.
                                initData();
                                rlytButton.setVisibility(View.GONE);
                                imgPic.setBackgroundResource(R.drawable.order_info_no);
                            } else {
                                AbToastUtil.showToast(OrderInfoActivity.this, result.getMsg());
                            }
                        } else {
                            AbToastUtil.showToast(OrderInfoActivity.this, "数据解析失败");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        if (statusCode == 600) {
                            PublicToast.showToast(OrderInfoActivity.this, "请检查您的网络连接是否可用", 1);
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                });
                // Closes the confirmation dialog as soon as the request is handed to post, without
                // waiting for the listener to run.
                DialogUtils.dismissDialog();
            }
        });
    }
    
    /**
     * Posts order.alertSendGoods for this order. It only shows a toast with the result and changes
     * no view or field.
     */
    public void remindOnClick(View view)
    {

        AbRequestParams params = new AbRequestParams();
        params.put("fun", "order.alertSendGoods");
        params.put("ver", "2_4");
        Map<String,String> json = new HashMap<String,String>();
        json.put("user_id", AgentUtils.getUserId(this));
        json.put("user_type", "2");
        json.put("order_id", orderId);
        params.put("dat", json);

        mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
                if (result != null) {
                    // ret 1 gives the success toast, and any other ret shows the server's msg.
                    if (1 == result.getRet()) {
                        AbToastUtil.showToast(OrderInfoActivity.this, "提醒成功");
                    } else {
                        AbToastUtil.showToast(OrderInfoActivity.this, result.getMsg());
                    }
                } else {
                    AbToastUtil.showToast(OrderInfoActivity.this, "数据解析失败");
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                if (statusCode == 600) {
                    PublicToast.showToast(OrderInfoActivity.this, "请检查您的网络连接是否可用", 1);
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }
    
    /** 
     * 生命周期 onResume 
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloading on every resume means that coming back from the payment, pickup sheet or
        // logistics screens refreshes the status and buttons.
        initData();
    }
    
    /** 
     * 初始化 
     */
    private void initData()
    {
        // Keeps the dialog in mDialogFragment so download's onFinish can close it after the reply.
        mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "请等一小会");

        mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener()
        {
            @Override
            public void onLoad()
            {
                // The detail request starts from the loading dialog's load callback, so the dialog
                // is already showing when the request begins.
                download();
            }
        });
    }

    private void initTitleBar()
    {
        // Hides the base activity's shared title bar and uses the TitleBar from this layout, so
        // only one title shows.
        this.getTitleBar().setVisibility(View.GONE);
        titleBar.getTxtTitle().setText("订单详情");
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The title bar's left button takes the same path as the hardware back key.
                back();
            }
        });
    }
    
    /**
     * 返回按钮事件
     */
    private void back()
    {
        // When the caller's action names OrderCenterActivity, finishing returns to that screen.
        // Otherwise an OrderCenterActivity is started before finishing, so back always lands on
        // the order center.
        if (OrderCenterActivity.class.getName().equals(fromAction)) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, OrderCenterActivity.class);
            //如果activity要启动的目标已经在最顶端了，那它是不会重新启动的
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean result = true;
        
        // Only the key-down of the back key is intercepted. Every other event, including the back
        // key's key-up, goes through the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            back();
            
            // The back key-down is not passed to super, so the default back handling does not run
            // for it. back() has already finished the activity.
            result = false;
        }
        else
        {
            result = super.dispatchKeyEvent(event);
        }
        
        return result;
    }
}
