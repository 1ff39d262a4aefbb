/*
 * Lets the user order a coal type received through the intent extra "transfer_key". The user sets
 * a tonnage in steps of 40 tons (one truck), picks self pickup or delivery, and then submits. A
 * text watcher on the amount field keeps totalAmount and the shown total tons and cost in step
 * with what is typed. On start, a request fills the delivery address from the user's default
 * address, and a picked address returned from PersonalShippingActivity replaces it. Submission
 * checks the address and the amount, asks for confirmation, shows a loading dialog whose load
 * callback posts the order, and on success moves to OrderPayActivity with the new order id.
 */
package cn.com.valnolia.coalboss.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.BaseActivity;
import cn.com.valnolia.coaldriver.model.CoalModel;
import cn.com.valnolia.coaldriver.model.PersonalShoppingModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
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
import java.util.Map;

/**
 * 提交订单
 *
 */
public class OrderSubmitActivity extends BaseActivity {

    @AbIocView(id = R.id.order_submit_title)
    private TitleBar titleBar;
    @AbIocView(id = R.id.order_submit_txt_coal_type)
    private TextView txtCoalType;
    @AbIocView(id = R.id.order_submit_txt_coal_heat)
    private TextView txtCoalHeat;
    @AbIocView(id = R.id.order_submit_txt_coal_price)
    private TextView txtCoalPrice;
    @AbIocView(id = R.id.order_submit_llyt_add, click = "addOnClick")
    private LinearLayout llytAdd;
    @AbIocView(id = R.id.order_submit_llyt_sub, click = "subOnClick")
    private LinearLayout llytSub;
    @AbIocView(id = R.id.order_submit_edt_amount)
    private EditText edtAmount;
    @AbIocView(id = R.id.order_submit_txt_total_amount)
    private TextView txtTotalAmount;
    @AbIocView(id = R.id.order_submit_txt_total_cost)
    private TextView txtTotalCost;

    @AbIocView(id = R.id.order_submit_llyt_self, click = "selfOnClick")
    private LinearLayout llytSelf;
    @AbIocView(id = R.id.order_submit_llyt_other, click = "otherOnClick")
    private LinearLayout llytOther;
    @AbIocView(id = R.id.order_submit_llyt_address_self)
    private LinearLayout llytAddressSelf;
    @AbIocView(id = R.id.order_submit_llyt_address_other)
    private LinearLayout llytAddressOther;

    @AbIocView(id = R.id.order_submit_llyt_address_self_title)
    private LinearLayout llytAddressSelfTitle;
    @AbIocView(id = R.id.order_submit_llyt_address_other_title)
    private LinearLayout llytAddressOtherTitle;

    @AbIocView(id = R.id.order_submit_img_self)
    private ImageView imgSelf;
    @AbIocView(id = R.id.order_submit_img_other)
    private ImageView imgOther;
    @AbIocView(id = R.id.order_submit_txt_name_self)
    private TextView txtNameSelf;
    @AbIocView(id = R.id.order_submit_txt_name_other)
    private TextView txtNameOther;
    @AbIocView(id = R.id.order_submit_txt_phone_self)
    private TextView txtPhoneSelf;
    @AbIocView(id = R.id.order_submit_txt_phone_other)
    private TextView txtPhoneOther;
    @AbIocView(id = R.id.order_submit_txt_address_select, click = "addressSelectOnClick")
    private TextView txtAddressSelect;
    @AbIocView(id = R.id.order_submit_txt_address_other)
    private TextView txtAddressOther;
    @AbIocView(id = R.id.order_submit_txt_address_self)
    private TextView txtAddressSelf;

    @AbIocView(id = R.id.order_submit_btn_submit, click = "submitOnClick")
    private Button btnSubmit;
    @AbIocView(id = R.id.order_submit_edt_comment_self)
    private EditText edtCommentSelf;
    @AbIocView(id = R.id.order_submit_edt_comment_other)
    private EditText edtCommentOther;

    private AbHttpUtil mAbHttpUtil = null;
    /**
     * Read from the intent in onCreate and used for display, pricing and the order request, so
     * every later step expects it to be non-null.
     */
    private CoalModel coalModel;

    private Gson gson = new Gson();

    /**
     * Assigned only when the user confirms submission; submit's onFinish dismisses it, so submit
     * is meant to run only from that dialog's load callback.
     */
    private AbLoadDialogFragment mDialogFragment = null;

    /**
     * One truck load in tons; every amount rule (minimum, step, multiple check, truck count) is
     * based on this value.
     */
    private final int coalUnit = 40;    // 每车吨数
    /**
     * "1" means self pickup and "2" means delivery to another address; it is sent as pick_up and
     * also decides which remark field is sent and whether an address is required.
     */
    private String pickUpstatus = "1";
    /**
     * Kept in sync by the amount watcher and sent as "ton"; divided by coalUnit it gives the truck
     * count.
     */
    private int totalAmount = coalUnit;
    /**
     * Empty until the default-address request or the address picker supplies an id; an empty id
     * blocks submission only in delivery mode.
     */
    private String addressId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAbContentView(R.layout.layout_order_submit);
        AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.order_submit_root));// 解决分辨率缩放问题
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        initTitleBar();

        // Cast without a null check, so this screen must be started with a CoalModel under this
        // key.
        coalModel = (CoalModel) getIntent().getSerializableExtra("transfer_key");

        // Must run before the next line: initData attaches the amount watcher, so setting the text
        // to 40 fires changeTotalCost(40) and fills in the totals at start.
        initData();
        edtAmount.setText(String.valueOf(coalUnit));
    }

    /**
     * 初始化
     */
    private void initData() {
        // When the coal has no process value, only the type is shown; otherwise the process is
        // appended in parentheses, e.g. type "A" with process "B" shows "A(B)".
        if (AbStrUtil.isEmpty(coalModel.getProcess())) {
            txtCoalType.setText(coalModel.getType());
        } else {
            txtCoalType.setText(coalModel.getType() + "(" + coalModel.getProcess() + ")");
        }
        txtCoalHeat.setText(coalModel.getHeat() + "(±100)Kcal/kg");
        txtCoalPrice.setText(coalModel.getOldPrice() + "元");

        txtNameSelf.setText(coalModel.getSelfName());
        txtPhoneSelf.setText(coalModel.getSelfTel());
        txtAddressSelf.setText(coalModel.getSelfAddress());

        // Only afterTextChanged does any work; each edit, including the setText calls in the add,
        // subtract and check methods, recomputes the totals.
        edtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that is empty or not an integer leaves amount at 0, so the totals show 0
                // rather than an error.
                int amount = 0;
                try {
                    amount = Integer.valueOf(edtAmount.getText().toString());
                } catch (Exception e) {

                }
                changeTotalCost(amount);
            }
        });
        getDefaultAddress();
    }

    /**
     * 获取默认地址
     */
    private void getDefaultAddress() {
        AbRequestParams params = new AbRequestParams();
        /**动态参数**/
        params.put("fun", "mine.getUserDefaultAddress");
        params.put("ver", "2_0");
        // The default-address lookup sends user_id and user_type "2" inside the "dat" map, like
        // the other requests in this file.
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", AgentUtils.getUserId(this));
        map.put("user_type", "2");
        params.put("dat", map);

        mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,
                new AbStringHttpResponseListener() {

                    // 获取数据成功会调用这里
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
                        if (result != null) {
                            if (1 == result.getRet()) {
                                String address = "";
                                String name = "";
                                String phone = "";
                                // If several rows come back, each one overwrites the values before
                                // it, so the last row wins; with no rows, addressId keeps its
                                // previous value.
                                for (Map<String, String> map : result.getDat()) {
                                    addressId = map.get("address_id");
                                    name = map.get("receiver");
                                    phone = map.get("mobile");
                                    address = map.get("address");
                                }
                                // The delivery name, phone and address are filled only when an id
                                // was found, so a reply without address_id leaves the fields
                                // blank.
                                if (!AbStrUtil.isEmpty(addressId)) {
                                    txtNameOther.setText(name);
                                    txtPhoneOther.setText(phone);
                                    txtAddressOther.setText(address);
                                }
                            } else {
                                AbToastUtil.showToast(OrderSubmitActivity.this, result.getMsg());
                            }
                        } else {
                            AbToastUtil.showToast(OrderSubmitActivity.this, "数据解析失败");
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
                        // Only status 600 produces a message here; other failures of this request
                        // are silent.
                        if (statusCode == 600) {
                            Toast.makeText(OrderSubmitActivity.this,
                                    "请检查您的网络连接是否可用", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }

                    // 完成后调用，失败，成功
                    @Override
                    public void onFinish() {
                    }

                });
    }

    /**
     * 改变数量后刷新总数量总金额
     *
     * @param amount 数量
     */
    private void changeTotalCost(int amount) {

        // Stores the typed amount even when it is not a multiple of 40; checkAmount enforces that
        // rule only at submission.
        totalAmount = amount;
        txtTotalAmount.setText(String.valueOf(totalAmount) + "吨");
        int price = 0;
        // The price comes from getOldPrice as a string; if it does not parse as an integer the
        // price counts as 0. For example, price "500" and 80 tons give 40000元.
        try {
            price = Integer.valueOf(coalModel.getOldPrice());
        } catch (Exception e) {

        }
        int totalCost = price * totalAmount;
        txtTotalCost.setText(String.valueOf(totalCost) + "元");
    }

    /**
     * Subtracts one truck load only while the amount is above 40, so pressing it at 40 leaves the
     * value unchanged (e.g. 120 → 80 → 40 → 40).
     */
    public void subOnClick(View v) {
        int amount = 0;
        try {
            amount = Integer.valueOf(edtAmount.getText().toString());
        } catch (Exception e) {

        }
        if (amount > coalUnit) {
            amount = amount - coalUnit;
            edtAmount.setText(String.valueOf(amount));
        }
    }

    /**
     * Adds one truck load; an empty or unparseable field counts as 0, so the result becomes 40.
     */
    public void addOnClick(View v) {
        int amount = 0;
        try {
            amount = Integer.valueOf(edtAmount.getText().toString());
        } catch (Exception e) {

        }
        amount += coalUnit;
        edtAmount.setText(String.valueOf(amount));
    }

    /**
     * 选择其他收货地址
     *
     * @param v 界面组件
     */
    public void addressSelectOnClick(View v) {
        // Passes the current addressId to the picker and starts it with request code 1; the result
        // is handled in onActivityResult.
        Intent intent = new Intent();
        intent.setClass(this, PersonalShippingActivity.class);
        intent.setAction(OrderSubmitActivity.class.getName());
        intent.putExtra("transfer_key", addressId);
        startActivityForResult(intent, 1);
    }

    /**
     * Switches the highlighted option and the shown address and remark block to self pickup; the
     * delivery address stays stored and is still sent with the order.
     */
    public void selfOnClick(View v) {
        imgSelf.setBackgroundResource(R.drawable.order_delivery_selected);
        imgOther.setBackgroundResource(R.drawable.order_delivery_not_select);
        llytSelf.setBackgroundResource(R.drawable.order_submit_trans_left_selected);
        llytOther.setBackgroundResource(R.drawable.order_submit_trans_right_select_not);

        llytAddressSelf.setVisibility(View.VISIBLE);
        llytAddressSelfTitle.setVisibility(View.VISIBLE);
        llytAddressOther.setVisibility(View.GONE);
        llytAddressOtherTitle.setVisibility(View.GONE);

        pickUpstatus = "1";
    }

    /**
     * Mirror of selfOnClick for delivery: shows the other-address block and sets the mode that
     * requires addressId at submission.
     */
    public void otherOnClick(View v) {
        imgOther.setBackgroundResource(R.drawable.order_delivery_selected);
        imgSelf.setBackgroundResource(R.drawable.order_delivery_not_select);
        llytSelf.setBackgroundResource(R.drawable.order_submit_trans_left_select_not);
        llytOther.setBackgroundResource(R.drawable.order_submit_trans_right_selected);

        llytAddressSelf.setVisibility(View.GONE);
        llytAddressOther.setVisibility(View.VISIBLE);
        llytAddressSelfTitle.setVisibility(View.GONE);
        llytAddressOtherTitle.setVisibility(View.VISIBLE);

        pickUpstatus = "2";
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // Hides the base activity's title bar and uses the layout's own TitleBar, whose left
        // button closes the screen.
        getTitleBar().setVisibility(View.GONE);
        titleBar.getTxtTitle().setText("提交订单");

        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.getBtnRight().setVisibility(View.GONE);
    }

    /**
     * 提交方法
     */
    public void submit() {
        AbRequestParams params = new AbRequestParams();
        /**动态参数**/
        params.put("fun", "buy.saveGoodsOrder");
        params.put("ver", "2_0");
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", AgentUtils.getUserId(this));
        map.put("user_type", "2");
        map.put("coal_id", coalModel.getId());
        map.put("payment_type", coalModel.getPayTypeId());
        map.put("pick_up", pickUpstatus);
        map.put("trucks", String.valueOf(totalAmount / coalUnit));
        map.put("ton", String.valueOf(totalAmount));
        map.put("address_id", addressId);
        // The remark comes from the text box of the block that is currently shown; the empty
        // branch covers any other mode value.
        if ("1".equals(pickUpstatus)) {
            map.put("remark", edtCommentSelf.getText().toString());
        } else if ("2".equals(pickUpstatus)) {
            map.put("remark", edtCommentOther.getText().toString());
        } else {
            map.put("remark", "");
        }
        params.put("dat", map);

        mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,
                new AbStringHttpResponseListener() {

                    // 获取数据成功会调用这里
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
                        if (result != null) {
                            if (1 == result.getRet()) {
                                String orderId = "";
                                // Takes order_id from the last returned row; with no rows, an
                                // empty id is passed on to the payment screen.
                                for (Map<String, String> map : result.getDat()) {
                                    orderId = map.get("order_id");
                                }

                                // 转向订单支付页面
                                Intent intent = new Intent();
                                intent.setClass(OrderSubmitActivity.this, OrderPayActivity.class);
                                intent.putExtra("transfer_key", orderId);
                                intent.putExtra("pay_type_id", coalModel.getPayTypeId());
                                // The payment screen gets the order id and the coal's payment
                                // type, and this screen is finished so the order cannot be
                                // submitted twice from it.
                                startActivity(intent);
                                OrderSubmitActivity.this.finish();
                            } else {
                                AbToastUtil.showToast(OrderSubmitActivity.this, result.getMsg());
                            }
                        } else {
                            AbToastUtil.showToast(OrderSubmitActivity.this, "数据解析失败");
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
                        if (statusCode == 600) {
                            Toast.makeText(OrderSubmitActivity.this,
                                    "请检查您的网络连接是否可用", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }

                    // 完成后调用，失败，成功
                    @Override
                    public void onFinish() {
                        // Runs after success or failure, so the loading dialog from submitOnClick
                        // always closes.
                        mDialogFragment.dismiss();
                    }

                });
    }

    /**
     * 提交按钮监听事件
     *
     * @param v 界面组件
     */
    public void submitOnClick(View v) {
        // Delivery needs an address id; self pickup does not.
        if ("2".equals(pickUpstatus) && AbStrUtil.isEmpty(addressId)) {
            AbToastUtil.showToast(this, "请选择收货地址");
        } else {
            // When checkAmount returns false it has already reset or offered to correct the
            // amount, and the user must press submit again.
            if (checkAmount()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                AlertDialog alertDialog = builder
                        .setTitle("是否提交订单")
                        .setPositiveButton(
                                "确认",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The order request is not sent from here directly: it is
                                        // sent from the loading dialog's onLoad callback, so the
                                        // dialog exists before submit's onFinish dismisses it.
                                        mDialogFragment = AbDialogUtil.showLoadDialog(
                                                OrderSubmitActivity.this,
                                                R.drawable.ic_load, "提交中,请等一小会");
                                        mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

                                            @Override
                                            public void onLoad() {
                                                submit();
                                            }
                                        });
                                    }
                                }).setNegativeButton("取消", null).create();
                alertDialog.show();
            }
        }
    }

    /**
     * 检查购买数量
     *
     * @return boolean 检查状态是否合格
     */
    private boolean checkAmount() {
        boolean status = false;
        int amount = 0;
        try {
            amount = Integer.valueOf(edtAmount.getText().toString());
        } catch (Exception e) {

        }
        if (amount < coalUnit) {
            edtAmount.setText(String.valueOf(coalUnit));
            AbToastUtil.showToast(this, "购买数量至少为" + coalUnit + "吨");
        } else {
            if (amount % coalUnit == 0) {
                status = true;
            } else {
                // Rounds up one ton at a time to the next multiple of 40, e.g. 90 becomes 120 and
                // 121 becomes 160.
                do {
                    amount++;
                } while (amount % coalUnit != 0);
                final String strAmount = String.valueOf(amount);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                AlertDialog alertDialog = builder
                        .setTitle("请确认购煤数量")
                        .setMessage("购煤数量必须为" + coalUnit + "的倍数,您现在为" + edtAmount.getText().toString() + "吨,是否修改为" + strAmount + "吨?")
                        .setPositiveButton(
                                "确认",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Setting the text fires the amount watcher, so the totals
                                        // update to the rounded amount before the next submit.
                                        edtAmount.setText(strAmount);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("重新填写", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Keeps the typed value and puts focus back in the amount field for manual
                        // correction.
                        edtAmount.requestFocus();
                        dialog.dismiss();
                    }
                }).create();
                alertDialog.show();
            }
        }
        return status;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Checks the result code, not the request code, so any screen started from here that
        // returns code 1 must put a PersonalShoppingModel under "transfer_key".
        if (1 == resultCode) {
            PersonalShoppingModel pershoppingModel = (PersonalShoppingModel) data
                    .getSerializableExtra("transfer_key");
            // Replaces any default address id, so the picked address is the one sent with the
            // order.
            addressId = pershoppingModel.getAddressId();
            String name = pershoppingModel.getName();
            String phone = pershoppingModel.getPhone();

            txtNameOther.setText(name);
            txtPhoneOther.setText(phone);
            txtAddressOther.setText(pershoppingModel.getAddress());
        }
    }
}
