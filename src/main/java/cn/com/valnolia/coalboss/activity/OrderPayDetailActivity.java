/*
 * Lets the user submit an offline payment for an order, optionally with a comment and up to five
 * photos. onCreate reads an OrderPayDetailModel from the launching intent, and only pay type "4"
 * shows the photo strip. A photo slot's click handler records the slot in imgFlg and opens
 * PhotoPickActivity; onActivityResult then stores the returned path in that slot, shows its cancel
 * button and reveals the next slot. The cancel handlers shift later photos down so filled slots
 * always run from slot 1 without gaps. payOnClick confirms, then a load dialog's onLoad calls
 * pay(), which posts everything as one multipart request.
 */
package cn.com.valnolia.coalboss.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.BaseActivity;
import cn.com.valnolia.coaldriver.model.OrderPayDetailModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.TitleBar;
import cn.com.valnolia.coaldriver.widget.imagecompress.PhotoPickActivity;
import cn.com.valnolia.coaldriver.widget.imagecompress.PictureUtil;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.MultiFileHttpUtil;
import com.ab.http.MultiFileRequestParams;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Slot state is held in two places that must stay in step: imgPathN holds the photo file path
 * (empty string means no photo), and the views show it. Each filled slot shows its photo and
 * cancel button. The first empty slot after them shows the default add image, and later slots stay
 * hidden.
 */
public class OrderPayDetailActivity extends BaseActivity {
    @AbIocView(id = R.id.order_pay_detail_title)
    private TitleBar titleBar;
    @AbIocView(id = R.id.order_pay_detail_txt_content)
    private TextView txtContent;
    @AbIocView(id = R.id.order_pay_detail_txt_pic_comment)
    private TextView txtPicComment;
    @AbIocView(id = R.id.order_pay_detail_edt_comment)
    private EditText edtComment;
    @AbIocView(id = R.id.order_pay_detail_btn_pay, click = "payOnClick")
    private Button btnPay;

    @AbIocView(id = R.id.order_pay_detail_img_pic1, click = "pic1OnClick")
    private ImageView imgPic1;
    @AbIocView(id = R.id.order_pay_detail_img_pic1_cancel, click = "pic1CancelOnClick")
    private Button imgPic1Cancel;

    @AbIocView(id = R.id.order_pay_detail_img_pic2, click = "pic2OnClick")
    private ImageView imgPic2;
    @AbIocView(id = R.id.order_pay_detail_img_pic2_cancel, click = "pic2CancelOnClick")
    private Button imgPic2Cancel;

    @AbIocView(id = R.id.order_pay_detail_img_pic3, click = "pic3OnClick")
    private ImageView imgPic3;

    @AbIocView(id = R.id.order_pay_detail_img_pic3_cancel, click = "pic3CancelOnClick")
    private Button imgPic3Cancel;

    @AbIocView(id = R.id.order_pay_detail_img_pic4, click = "pic4OnClick")
    private ImageView imgPic4;
    @AbIocView(id = R.id.order_pay_detail_img_pic4_cancel, click = "pic4CancelOnClick")
    private Button imgPic4Cancel;

    @AbIocView(id = R.id.order_pay_detail_img_pic5, click = "pic5OnClick")
    private ImageView imgPic5;
    @AbIocView(id = R.id.order_pay_detail_img_pic5_cancel, click = "pic5CancelOnClick")
    private Button imgPic5Cancel;

    /**
     * Obtained in onCreate and used only by pay() to post the multipart request.
     */
    private MultiFileHttpUtil mAbHttpUtil = null;
    private Gson gson = new Gson();
    /**
     * Created when the user confirms payment; onFinish of the request dismisses it.
     */
    private AbLoadDialogFragment mDialogFragment = null;
    /**
     * Paths of the picked photos for slots 1 to 5. An empty string means the slot is empty, and
     * pay() skips empty slots when attaching files.
     */
    private String imgPath1 = "";
    private String imgPath2 = "";
    private String imgPath3 = "";
    private String imgPath4 = "";
    private String imgPath5 = "";
    // 0:init 1:pic1 2:pic2 3:pic3 4:pic4 5:pic5
    private int imgFlg = 0;

    /**
     * Passed in under the "transfer_key" extra; supplies the title, content text, order id and pay
     * type.
     */
    private OrderPayDetailModel orderPayDetailModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.layout_order_pay_detail);
        mAbHttpUtil = MultiFileHttpUtil.getInstance(this);

        AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.order_pay_detail_root));

        // The screen cannot work without an order id, so it shows a toast and finishes. The return
        // keeps the rest of onCreate from touching a null model.
        orderPayDetailModel = (OrderPayDetailModel) getIntent().getSerializableExtra("transfer_key");
        if (orderPayDetailModel == null || AbStrUtil.isEmpty(orderPayDetailModel.getOrderId())) {
            AbToastUtil.showToast(this, "对不起,请选择其他支付方式");
            finish();
            return;
        }

        // 初始化标题栏
        initTitleBar();

        txtContent.setText(orderPayDetailModel.getContent());

        // Only pay type "4" shows the photo hint and the first slot. For every other type the
        // paths stay empty, so pay() sends no files.
        if ("4".equals(orderPayDetailModel.getPayType())) {
            txtPicComment.setVisibility(View.VISIBLE);
            imgPic1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the base class title bar and fills this layout's own TitleBar. The left button
     * finishes the screen, and the right button is hidden.
     */
    private void initTitleBar() {
        // 隐藏基类的标题栏,使用本页面布局中的标题栏
        getTitleBar().setVisibility(View.GONE);
        titleBar.getTxtTitle().setText(orderPayDetailModel.getTitle());
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //不显示右按钮
        titleBar.getBtnRight().setVisibility(View.GONE);
    }

    /**
     * Each picN handler sets imgFlg to its slot number before launching the picker. All five use
     * request code 0, so onActivityResult tells slots apart only by imgFlg.
     */
    public void pic1OnClick(View view) {
        imgFlg = 1;
        // The path changes only when a photo comes back, so a cancelled pick keeps this slot's
        // photo.
        Intent intent = new Intent(OrderPayDetailActivity.this, PhotoPickActivity.class);
        startActivityForResult(intent, 0);
    }

    public void pic2OnClick(View view) {
        imgFlg = 2;
        Intent intent = new Intent(OrderPayDetailActivity.this, PhotoPickActivity.class);
        startActivityForResult(intent, 0);
    }

    public void pic3OnClick(View view) {
        imgFlg = 3;
        Intent intent = new Intent(OrderPayDetailActivity.this, PhotoPickActivity.class);
        startActivityForResult(intent, 0);
    }

    public void pic4OnClick(View view) {
        imgFlg = 4;
        Intent intent = new Intent(OrderPayDetailActivity.this, PhotoPickActivity.class);
        startActivityForResult(intent, 0);
    }

    public void pic5OnClick(View view) {
        imgFlg = 5;
        Intent intent = new Intent(OrderPayDetailActivity.this, PhotoPickActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Removes photo 1 and shifts every later photo down one slot, keeping the filled slots
     * contiguous. Each branch assumes contiguity and finds the last filled slot by testing paths
     * from slot 5 down. Example: with photos A, B, C in slots 1 to 3, the third branch runs. Slot
     * 1 gets B and slot 2 gets C. Slot 3 returns to the add image with its cancel button hidden,
     * and slot 4, the old add slot, is hidden.
     */
    public void pic1CancelOnClick(View view) {
        if (AbStrUtil.isEmpty(imgPath5) &&
                AbStrUtil.isEmpty(imgPath4) &&
                AbStrUtil.isEmpty(imgPath3) &&
                AbStrUtil.isEmpty(imgPath2)) {
            // Only slot 1 was filled, so it becomes the add slot again and slot 2, the old add
            // slot, is hidden.
            imgPath1 = "";
            imgPic1.setImageResource(R.drawable.photo_add_default);
            imgPic1Cancel.setVisibility(View.GONE);
            imgPic2.setVisibility(View.GONE);
        } else if (AbStrUtil.isEmpty(imgPath5) &&
                AbStrUtil.isEmpty(imgPath4) &&
                AbStrUtil.isEmpty(imgPath3) &&
                !AbStrUtil.isEmpty(imgPath2)) {
            imgPath1 = imgPath2;
            PictureUtil.imagePreview(imgPic1, imgPath1);
            imgPath2 = "";
            imgPic2.setImageResource(R.drawable.photo_add_default);
            imgPic2Cancel.setVisibility(View.GONE);
            imgPic3.setVisibility(View.GONE);
        } else if (AbStrUtil.isEmpty(imgPath5) &&
                AbStrUtil.isEmpty(imgPath4) &&
                !AbStrUtil.isEmpty(imgPath3) &&
                !AbStrUtil.isEmpty(imgPath2)) {
            imgPath1 = imgPath2;
            PictureUtil.imagePreview(imgPic1, imgPath1);
            imgPath2 = imgPath3;
            PictureUtil.imagePreview(imgPic2, imgPath2);
            imgPath3 = "";
            imgPic3.setImageResource(R.drawable.photo_add_default);
            imgPic3Cancel.setVisibility(View.GONE);
            imgPic4.setVisibility(View.GONE);
        } else if (AbStrUtil.isEmpty(imgPath5) &&
                !AbStrUtil.isEmpty(imgPath4) &&
                !AbStrUtil.isEmpty(imgPath3) &&
                !AbStrUtil.isEmpty(imgPath2)) {
            imgPath1 = imgPath2;
            PictureUtil.imagePreview(imgPic1, imgPath1);
            imgPath2 = imgPath3;
            PictureUtil.imagePreview(imgPic2, imgPath2);
            imgPath3 = imgPath4;
            PictureUtil.imagePreview(imgPic3, imgPath3);
            imgPath4 = "";
            imgPic4.setImageResource(R.drawable.photo_add_default);
            imgPic4Cancel.setVisibility(View.GONE);
            imgPic5.setVisibility(View.GONE);
        } else {
            imgPath1 = imgPath2;
            PictureUtil.imagePreview(imgPic1, imgPath1);
            imgPath2 = imgPath3;
            PictureUtil.imagePreview(imgPic2, imgPath2);
            imgPath3 = imgPath4;
            PictureUtil.imagePreview(imgPic3, imgPath3);
            imgPath4 = imgPath5;
            PictureUtil.imagePreview(imgPic4, imgPath4);
            imgPath5 = "";
            imgPic5.setImageResource(R.drawable.photo_add_default);
            imgPic5Cancel.setVisibility(View.GONE);
        }
    }

    /**
     * Same shift as pic1CancelOnClick, starting at slot 2. Slot 1 is left as it is, and the branch
     * is chosen from how many of slots 3 to 5 are filled.
     */
    public void pic2CancelOnClick(View view) {
        if (AbStrUtil.isEmpty(imgPath5) &&
                AbStrUtil.isEmpty(imgPath4) &&
                AbStrUtil.isEmpty(imgPath3)) {
            imgPath2 = "";
            imgPic2.setImageResource(R.drawable.photo_add_default);
            imgPic2Cancel.setVisibility(View.GONE);
            imgPic3.setVisibility(View.GONE);
        } else if (AbStrUtil.isEmpty(imgPath5) &&
                AbStrUtil.isEmpty(imgPath4) &&
                !AbStrUtil.isEmpty(imgPath3)) {
            imgPath2 = imgPath3;
            PictureUtil.imagePreview(imgPic2, imgPath2);
            imgPath3 = "";
            imgPic3.setImageResource(R.drawable.photo_add_default);
            imgPic3Cancel.setVisibility(View.GONE);
            imgPic4.setVisibility(View.GONE);
        } else if (AbStrUtil.isEmpty(imgPath5) &&
                !AbStrUtil.isEmpty(imgPath4) &&
                !AbStrUtil.isEmpty(imgPath3)) {
            imgPath2 = imgPath3;
            PictureUtil.imagePreview(imgPic2, imgPath2);
            imgPath3 = imgPath4;
            PictureUtil.imagePreview(imgPic3, imgPath3);
            imgPath4 = "";
            imgPic4.setImageResource(R.drawable.photo_add_default);
            imgPic4Cancel.setVisibility(View.GONE);
            imgPic5.setVisibility(View.GONE);
        } else {
            imgPath2 = imgPath3;
            PictureUtil.imagePreview(imgPic2, imgPath2);
            imgPath3 = imgPath4;
            PictureUtil.imagePreview(imgPic3, imgPath3);
            imgPath4 = imgPath5;
            PictureUtil.imagePreview(imgPic4, imgPath4);
            imgPath5 = "";
            imgPic5.setImageResource(R.drawable.photo_add_default);
            imgPic5Cancel.setVisibility(View.GONE);
        }
    }

    /**
     * Removes photo 3 and moves photos 4 and 5, if present, down one slot each. The slot after the
     * new last photo becomes the add slot.
     */
    public void pic3CancelOnClick(View view) {
        if (AbStrUtil.isEmpty(imgPath5) && AbStrUtil.isEmpty(imgPath4)) {
            imgPath3 = "";
            imgPic3.setImageResource(R.drawable.photo_add_default);
            imgPic3Cancel.setVisibility(View.GONE);
            imgPic4.setVisibility(View.GONE);
        } else if (AbStrUtil.isEmpty(imgPath5) && !AbStrUtil.isEmpty(imgPath4)) {
            imgPath3 = imgPath4;
            PictureUtil.imagePreview(imgPic3, imgPath3);
            imgPath4 = "";
            imgPic4.setImageResource(R.drawable.photo_add_default);
            imgPic4Cancel.setVisibility(View.GONE);
            imgPic5.setVisibility(View.GONE);
        } else {
            imgPath3 = imgPath4;
            PictureUtil.imagePreview(imgPic3, imgPath3);
            imgPath4 = imgPath5;
            PictureUtil.imagePreview(imgPic4, imgPath4);
            imgPath5 = "";
            imgPic5.setImageResource(R.drawable.photo_add_default);
            imgPic5Cancel.setVisibility(View.GONE);
        }
    }

    /**
     * With slot 5 empty, slot 4 becomes the add slot and slot 5 is hidden. Otherwise photo 5 moves
     * into slot 4, and slot 5 stays visible as the add slot.
     */
    public void pic4CancelOnClick(View view) {
        if (AbStrUtil.isEmpty(imgPath5)) {
            imgPath4 = "";
            imgPic4.setImageResource(R.drawable.photo_add_default);
            imgPic4Cancel.setVisibility(View.GONE);
            imgPic5.setVisibility(View.GONE);
        } else {
            imgPath4 = imgPath5;
            PictureUtil.imagePreview(imgPic4, imgPath4);
            imgPath5 = "";
            imgPic5.setImageResource(R.drawable.photo_add_default);
            imgPic5Cancel.setVisibility(View.GONE);
        }
    }

    /**
     * Slot 5 is the last slot, so nothing shifts and nothing is hidden. It simply returns to the
     * add image.
     */
    public void pic5CancelOnClick(View view) {
        imgPath5 = "";
        imgPic5.setImageResource(R.drawable.photo_add_default);
        imgPic5Cancel.setVisibility(View.GONE);
    }

    /**
     * The requestCode is not checked: any result is routed by imgFlg. Only RESULT_OK changes a
     * path, preview or visibility.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            if (1 == imgFlg) {
                // Storing the path and revealing the next slot keeps the add slot one past the
                // last photo. Picking again for an already filled slot just replaces its photo.
                imgPath1 = data.getStringExtra("mCurrentPhotoPath");
                PictureUtil.imagePreview(imgPic1, imgPath1);
                imgPic1Cancel.setVisibility(View.VISIBLE);
                imgPic2.setVisibility(View.VISIBLE);
            }
            if (2 == imgFlg) {
                imgPath2 = data.getStringExtra("mCurrentPhotoPath");
                PictureUtil.imagePreview(imgPic2, imgPath2);
                imgPic3.setVisibility(View.VISIBLE);
                imgPic2Cancel.setVisibility(View.VISIBLE);
            }
            if (3 == imgFlg) {
                imgPath3 = data.getStringExtra("mCurrentPhotoPath");
                PictureUtil.imagePreview(imgPic3, imgPath3);
                imgPic4.setVisibility(View.VISIBLE);
                imgPic3Cancel.setVisibility(View.VISIBLE);
            }
            if (4 == imgFlg) {
                imgPath4 = data.getStringExtra("mCurrentPhotoPath");
                PictureUtil.imagePreview(imgPic4, imgPath4);
                imgPic5.setVisibility(View.VISIBLE);
                imgPic4Cancel.setVisibility(View.VISIBLE);
            }
            if (5 == imgFlg) {
                imgPath5 = data.getStringExtra("mCurrentPhotoPath");
                PictureUtil.imagePreview(imgPic5, imgPath5);
                imgPic5Cancel.setVisibility(View.VISIBLE);
            }
        }
        // Reset for every result, including a cancelled pick, so a later result cannot land in a
        // stale slot.
        imgFlg = 0;
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 支付
     */
    public void payOnClick(View view) {
        // Nothing is sent until the user confirms. The request starts from the load dialog's
        // onLoad callback rather than directly from the confirm button.
        new AlertDialog.Builder(this)
                .setTitle("是否提交订单")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialogFragment = AbDialogUtil.showLoadDialog(OrderPayDetailActivity.this, R.drawable.ic_load, "提交中,请等一小会");
                        mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
                            @Override
                            public void onLoad() {
                                pay();
                                // Disabling the button stops a second submission while this one
                                // runs. onFinish enables it again.
                                btnPay.setEnabled(false);
                            }
                        });
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }

    /**
     * Builds a multipart request with "fun" and "ver", plus a "dat" map holding the user, order
     * and payment type. The comment is added only when the user typed one. Each non-empty slot
     * path becomes a File part named upload_picN. Because filled slots are contiguous, two photos
     * are sent as upload_pic1 and upload_pic2.
     */
    private void pay() {

        // 参数
        MultiFileRequestParams params = new MultiFileRequestParams();
        params.put("fun", "buy.offPay");
        params.put("ver", "2_0");
        Map<String, String> data = new HashMap<String, String>();
        data.put("user_id", AgentUtils.getUserId(this));
        data.put("user_type", "2");
        data.put("order_id", orderPayDetailModel.getOrderId());
        data.put("payment_type", orderPayDetailModel.getPayType());
        if (!AbStrUtil.isEmpty(edtComment.getText().toString()))
            data.put("content", edtComment.getText().toString());
        params.put("dat", data);
        if (!AbStrUtil.isEmpty(imgPath1))
            params.put("upload_pic1", new File(imgPath1));
        if (!AbStrUtil.isEmpty(imgPath2))
            params.put("upload_pic2", new File(imgPath2));
        if (!AbStrUtil.isEmpty(imgPath3))
            params.put("upload_pic3", new File(imgPath3));
        if (!AbStrUtil.isEmpty(imgPath4))
            params.put("upload_pic4", new File(imgPath4));
        if (!AbStrUtil.isEmpty(imgPath5))
            params.put("upload_pic5", new File(imgPath5));

        mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // A ret of 1 means the server accepted the request. Any other ret shows the
                // server's msg, and a null parse result shows a parse-failure toast.
                ResultModelForString modelForString = AgentUtils.fromJson(gson, content, ResultModelForString.class);
                if (modelForString != null) {
                    if (1 == modelForString.getRet()) {
                        AbToastUtil.showToast(OrderPayDetailActivity.this, "支付请求已提交,请等待客服核对");
                        Intent intent = new Intent();
                        intent.setClass(OrderPayDetailActivity.this, OrderInfoActivity.class);
                        intent.putExtra("transfer_key", orderPayDetailModel.getOrderId());
                        // CLEAR_TOP with SINGLE_TOP goes back to an existing OrderInfoActivity in
                        // the task, if there is one. It clears the screens above it and hands the
                        // intent to that instance instead of stacking a new one. finish then
                        // removes this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        AbToastUtil.showToast(OrderPayDetailActivity.this, modelForString.getMsg());
                    }
                } else {
                    AbToastUtil.showToast(OrderPayDetailActivity.this, "数据解析失败");
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Only status 600 gives the user a network-check toast. Other failures show
                // nothing here beyond what onFinish does.
                if (statusCode == 600) {
                    Toast.makeText(OrderPayDetailActivity.this, "请检查您的网络连接是否可用", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFinish() {
                mDialogFragment.dismiss();
                btnPay.setEnabled(true);
            }
        });
    }
}
