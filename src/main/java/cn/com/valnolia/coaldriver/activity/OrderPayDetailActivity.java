/*
 * Shows a screen for submitting an offline payment for one order, passed in under "transfer_key",
 * and posts it to the server as a multipart request. When the pay type is "4" the user can attach
 * up to five photos in numbered slots. Each slot has its own pick and cancel handlers, and the
 * picker's result is routed back through onActivityResult using imgFlg. Cancelling a slot shifts
 * every later photo down one place so the filled slots stay packed from slot 1. payOnClick checks
 * that a type-4 payment has a photo, asks for confirmation, then calls pay(), which uploads the
 * form data plus only the non-empty photo paths and opens the order details screen when the server
 * accepts it.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.OrderPayDetailModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;
import cn.com.valnolia.coaldriver.widget.imagecompress.PhotoPickActivity;
import cn.com.valnolia.coaldriver.widget.imagecompress.PictureUtil;

import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.MultiFileHttpUtil;
import com.ab.http.MultiFileRequestParams;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 类名: OrderPayDetailActivity
 * 说明: 订单支付界面
 */
public class OrderPayDetailActivity extends BaseActivity {

    // titleBar
    @AbIocView(id = R.id.order_pay_detail_title)
    private TitleBar       titleBar;

    /**
     * Set in onCreate and used by pay() to send the multipart POST.
     */
    private MultiFileHttpUtil        mAbHttpUtil     = null;

    /**
     * Parses the server's reply in pay()'s success callback.
     */
    private Gson           gson            = new Gson();

    @AbIocView(id = R.id.order_pay_detail_txt_content)
    private TextView       txtContent;

    // 备注
    @AbIocView(id = R.id.order_pay_detail_edt_comment)
    private EditText       edtComment;

    // 文字说明
    @AbIocView(id = R.id.order_pay_detail_txt_pic_comment)
    private TextView       txtPicComment;

    private AbLoadDialogFragment mDialogFragment = null;

    // 按钮
    @AbIocView(id = R.id.order_pay_detail_btn_pay, click = "payOnClick")
    private Button         btnPay;


    /**
     * Each photo slot pairs an ImageView, which opens the picker, with a cancel Button that is
     * shown only while that slot holds a photo.
     */
    @AbIocView(id = R.id.order_pay_detail_img_pic1, click = "pic1OnClick")
    private ImageView      imgPic1;
    @AbIocView(id = R.id.order_pay_detail_img_pic1_cancel, click = "pic1CancelOnClick")
    private Button         imgPic1Cancel;

    @AbIocView(id = R.id.order_pay_detail_img_pic2, click = "pic2OnClick")
    private ImageView      imgPic2;
    @AbIocView(id = R.id.order_pay_detail_img_pic2_cancel, click = "pic2CancelOnClick")
    private Button         imgPic2Cancel;

    @AbIocView(id = R.id.order_pay_detail_img_pic3, click = "pic3OnClick")
    private ImageView      imgPic3;
    @AbIocView(id = R.id.order_pay_detail_img_pic3_cancel, click = "pic3CancelOnClick")
    private Button         imgPic3Cancel;

    @AbIocView(id = R.id.order_pay_detail_img_pic4, click = "pic4OnClick")
    private ImageView      imgPic4;
    @AbIocView(id = R.id.order_pay_detail_img_pic4_cancel, click = "pic4CancelOnClick")
    private Button         imgPic4Cancel;

    @AbIocView(id = R.id.order_pay_detail_img_pic5, click = "pic5OnClick")
    private ImageView      imgPic5;
    @AbIocView(id = R.id.order_pay_detail_img_pic5_cancel, click = "pic5CancelOnClick")
    private Button         imgPic5Cancel;

    // 上一页面传递的对象
    private OrderPayDetailModel orderPayDetailModel;

    /**
     * Local file paths of the chosen photos, one per slot; an empty string means the slot is
     * empty, and pay() only uploads non-empty ones.
     */
    private String imgPath1="";
    private String imgPath2="";
    private String imgPath3="";
    private String imgPath4="";
    private String imgPath5="";

    /**
     * Slot number (1 to 5) whose pick is in progress, or 0 when none is; every pick uses request
     * code 0, so this is the only thing that tells onActivityResult which slot to fill.
     */
    private int imgFlg=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.layout_order_pay_detail);
        // Obtained before any click handler can run, since pay() relies on it being non-null.
        mAbHttpUtil = MultiFileHttpUtil.getInstance(this);

        // 根据屏幕适配
        AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.order_pay_detail_root));

        // 上一页面传递的参数对象
        orderPayDetailModel = (OrderPayDetailModel) getIntent().getSerializableExtra("transfer_key");

        // Every later step reads orderPayDetailModel and its order id, so without a model or id
        // the screen closes at once; the return keeps initTitleBar and the setText below from
        // running on a null model.
        if (orderPayDetailModel==null || AbStrUtil.isEmpty(orderPayDetailModel.getOrderId())) {
            AbToastUtil.showToast(OrderPayDetailActivity.this, "对不起,请选择其他支付方式");
            finish();
            return;
        }

        // 初始化titleBar
        this.initTitleBar();

        // The content text comes straight from the model passed in; this screen does not build it.
        txtContent.setText(orderPayDetailModel.getContent());

        // 支付方式为4时显示图片选择
        if("4".equals( orderPayDetailModel.getPayType()) ){
            // Only slot 1 is revealed here; each later slot appears only after the slot before it
            // gets a photo in onActivityResult.
            txtPicComment.setVisibility(View.VISIBLE);
            imgPic1.setVisibility(View.VISIBLE);
        }

    }


    /**
     * @Description: 初始化头部
     */
    private void initTitleBar() {
        // 隐藏标题头
        this.getTitleBar().setVisibility(View.GONE);

        // The base screen's title bar is hidden in favour of this layout's own TitleBar, which
        // shows the title carried by the model.
        titleBar.getTxtTitle().setText(orderPayDetailModel.getTitle());

        // 返回按钮
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * 
     * 功能说明:图片1点击事件
     * @param v
     * @return void
     */
    public void pic1OnClick(View v){

        // Remembers which slot the result belongs to, because the request code passed below is the
        // same for all five slots.
        imgFlg=1;
        // Not cleared here, so if the pick returns without RESULT_OK this slot keeps its previous
        // photo.
        Intent intent1 = new Intent(OrderPayDetailActivity.this,PhotoPickActivity.class);
        // Request code 0 is shared by all slots; onActivityResult ignores it and relies on imgFlg
        // instead.
        startActivityForResult(intent1, 0);

    }

    /**
     * 
     * 功能说明:图片2点击事件
     * @param v
     * @return void
     */
    public void pic2OnClick(View v){

        // Same flow as slot 1, targeting slot 2.
        imgFlg=2;
        Intent intent1 = new Intent(OrderPayDetailActivity.this,PhotoPickActivity.class);
        startActivityForResult(intent1, 0);

    }

    /**
     * 
     * 功能说明:图片3点击事件
     * @param v
     * @return void
     */
    public void pic3OnClick(View v){
        imgFlg=3;
        Intent intent1 = new Intent(OrderPayDetailActivity.this,PhotoPickActivity.class);
        startActivityForResult(intent1, 0);
    }

    /**
     * 
     * 功能说明:图片4点击事件
     * @param v
     * @return void
     */
    public void pic4OnClick(View v){
        imgFlg=4;
        Intent intent1 = new Intent(OrderPayDetailActivity.this,PhotoPickActivity.class);
        startActivityForResult(intent1, 0);
    }

    /**
     * 
     * 功能说明:图片5点击事件
     * @param v
     * @return void
     */
    public void pic5OnClick(View v){
        imgFlg=5;
        Intent intent1 = new Intent(OrderPayDetailActivity.this,PhotoPickActivity.class);
        startActivityForResult(intent1, 0);
    }

    /**
     * 
     * 功能说明:图片1取消事件
     * @param v
     * @return void
     */
    public void pic1CancelOnClick(View v){
        // Removes photo 1 and keeps the slots packed: each branch matches how many later slots are
        // filled, moves each later photo down one slot, clears the last filled slot and hides the
        // slot after it. The branches assume there are no gaps. For example, with slots 1 to 3
        // filled, the third branch runs: path1 takes old path2, path2 takes old path3, slot 3
        // shows the default image with its cancel hidden, and slot 4 is hidden.
        if(AbStrUtil.isEmpty(imgPath5)&&AbStrUtil.isEmpty(imgPath4)&&AbStrUtil.isEmpty(imgPath3)&&AbStrUtil.isEmpty(imgPath2)){
            imgPath1="";
            imgPic1.setImageResource(R.drawable.photo_add_default);
            imgPic1Cancel.setVisibility(View.GONE);
            imgPic2.setVisibility(View.GONE);
        }else if(AbStrUtil.isEmpty(imgPath5)&&AbStrUtil.isEmpty(imgPath4)&&AbStrUtil.isEmpty(imgPath3)&&!AbStrUtil.isEmpty(imgPath2)){
            // Only slots 1 and 2 are filled, so photo 2 moves into slot 1 and slot 2 becomes the
            // empty add slot.
            imgPath1=imgPath2;
            PictureUtil.imagePreview(imgPic1, imgPath1);
            imgPath2="";
            imgPic2.setImageResource(R.drawable.photo_add_default);
            imgPic2Cancel.setVisibility(View.GONE);
            imgPic3.setVisibility(View.GONE);
        }else if(AbStrUtil.isEmpty(imgPath5)&&AbStrUtil.isEmpty(imgPath4)&&!AbStrUtil.isEmpty(imgPath3)&&!AbStrUtil.isEmpty(imgPath2)){
            // Slots 1 to 3 are filled.
            imgPath1=imgPath2;
            PictureUtil.imagePreview(imgPic1, imgPath1);
            imgPath2=imgPath3;
            PictureUtil.imagePreview(imgPic2, imgPath2);
            imgPath3="";
            imgPic3.setImageResource(R.drawable.photo_add_default);
            imgPic3Cancel.setVisibility(View.GONE);
            imgPic4.setVisibility(View.GONE);
        }else if(AbStrUtil.isEmpty(imgPath5)&&!AbStrUtil.isEmpty(imgPath4)&&!AbStrUtil.isEmpty(imgPath3)&&!AbStrUtil.isEmpty(imgPath2)){
            // Slots 1 to 4 are filled.
            imgPath1=imgPath2;
            PictureUtil.imagePreview(imgPic1, imgPath1);
            imgPath2=imgPath3;
            PictureUtil.imagePreview(imgPic2, imgPath2);
            imgPath3=imgPath4;
            PictureUtil.imagePreview(imgPic3, imgPath3);
            imgPath4="";
            imgPic4.setImageResource(R.drawable.photo_add_default);
            imgPic4Cancel.setVisibility(View.GONE);
            imgPic5.setVisibility(View.GONE);
        }else{
            // Reached when slot 5 is filled, meaning all five are; slot 5 stays visible as the
            // empty add slot because it has no following slot to hide.
            imgPath1=imgPath2;
            PictureUtil.imagePreview(imgPic1, imgPath1);
            imgPath2=imgPath3;
            PictureUtil.imagePreview(imgPic2, imgPath2);
            imgPath3=imgPath4;
            PictureUtil.imagePreview(imgPic3, imgPath3);
            imgPath4=imgPath5;
            PictureUtil.imagePreview(imgPic4, imgPath4);
            imgPath5="";
            imgPic5.setImageResource(R.drawable.photo_add_default);
            imgPic5Cancel.setVisibility(View.GONE);

        }
        
    }

    /**
     * 
     * 功能说明:图片2取消事件
     * @param v
     * @return void
     */
    public void pic2CancelOnClick(View v){
        // Same packing as pic1CancelOnClick, starting at slot 2; slot 1 is not touched.
        if(AbStrUtil.isEmpty(imgPath5)&&AbStrUtil.isEmpty(imgPath4)&&AbStrUtil.isEmpty(imgPath3)){
            imgPath2="";
            imgPic2.setImageResource(R.drawable.photo_add_default);
            imgPic2Cancel.setVisibility(View.GONE);
            imgPic3.setVisibility(View.GONE);
        }else if(AbStrUtil.isEmpty(imgPath5)&&AbStrUtil.isEmpty(imgPath4)&&!AbStrUtil.isEmpty(imgPath3)){
            imgPath2=imgPath3;
            PictureUtil.imagePreview(imgPic2, imgPath2);
            imgPath3="";
            imgPic3.setImageResource(R.drawable.photo_add_default);
            imgPic3Cancel.setVisibility(View.GONE);
            imgPic4.setVisibility(View.GONE);
        }else if(AbStrUtil.isEmpty(imgPath5)&&!AbStrUtil.isEmpty(imgPath4)&&!AbStrUtil.isEmpty(imgPath3)){
            imgPath2=imgPath3;
            PictureUtil.imagePreview(imgPic2, imgPath2);
            imgPath3=imgPath4;
            PictureUtil.imagePreview(imgPic3, imgPath3);
            imgPath4="";
            imgPic4.setImageResource(R.drawable.photo_add_default);
            imgPic4Cancel.setVisibility(View.GONE);
            imgPic5.setVisibility(View.GONE);
        }else {
            imgPath2=imgPath3;
            PictureUtil.imagePreview(imgPic2, imgPath2);
            imgPath3=imgPath4;
            PictureUtil.imagePreview(imgPic3, imgPath3);
            imgPath4=imgPath5;
            PictureUtil.imagePreview(imgPic4, imgPath4);
            imgPath5="";
            imgPic5.setImageResource(R.drawable.photo_add_default);
            imgPic5Cancel.setVisibility(View.GONE);
        }
    }

    /**
     * 
     * 功能说明:图片3取消事件
     * @param v
     * @return void
     */
    public void pic3CancelOnClick(View v){
        // Same packing starting at slot 3: if slot 4 is empty, slot 3 is cleared and slot 4
        // hidden; otherwise photos 4 and 5 move down one place.
        if(AbStrUtil.isEmpty(imgPath5)&&AbStrUtil.isEmpty(imgPath4)){
            imgPath3="";
            imgPic3.setImageResource(R.drawable.photo_add_default);
            imgPic3Cancel.setVisibility(View.GONE);
            imgPic4.setVisibility(View.GONE);
        }else if(AbStrUtil.isEmpty(imgPath5)&&!AbStrUtil.isEmpty(imgPath4)){
            imgPath3=imgPath4;
            PictureUtil.imagePreview(imgPic3, imgPath3);
            imgPath4="";
            imgPic4.setImageResource(R.drawable.photo_add_default);
            imgPic4Cancel.setVisibility(View.GONE);
            imgPic5.setVisibility(View.GONE);
        }else {
            imgPath3=imgPath4;
            PictureUtil.imagePreview(imgPic3, imgPath3);
            imgPath4=imgPath5;
            PictureUtil.imagePreview(imgPic4, imgPath4);
            imgPath5="";
            imgPic5.setImageResource(R.drawable.photo_add_default);
            imgPic5Cancel.setVisibility(View.GONE);
        }
    }

    /**
     * 
     * 功能说明:图片4取消事件
     * @param v
     * @return void
     */
    public void pic4CancelOnClick(View v){
        // With slot 5 empty, slot 4 becomes the empty add slot and slot 5 is hidden; otherwise
        // photo 5 moves into slot 4.
        if(AbStrUtil.isEmpty(imgPath5)){
            imgPath4="";
            imgPic4.setImageResource(R.drawable.photo_add_default);
            imgPic4Cancel.setVisibility(View.GONE);
            imgPic5.setVisibility(View.GONE);
        }else  {
            imgPath4=imgPath5;
            PictureUtil.imagePreview(imgPic4, imgPath4);
            imgPath5="";
            imgPic5.setImageResource(R.drawable.photo_add_default);
            imgPic5Cancel.setVisibility(View.GONE);    
        }
    }

    /**
     * 
     * 功能说明:图片5取消事件
     * @param v
     * @return void
     */
    public void pic5CancelOnClick(View v){
        // As the last slot, there is nothing to shift and no later slot to hide.
        imgPath5="";
        imgPic5.setImageResource(R.drawable.photo_add_default);
        imgPic5Cancel.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves every slot unchanged; only imgFlg is reset below.
        if (resultCode == RESULT_OK){
            if(1==imgFlg){
                // The picker returns the chosen file path in the "mCurrentPhotoPath" extra;
                // picking into a filled slot replaces its photo.
                imgPath1 = data.getStringExtra("mCurrentPhotoPath");
                PictureUtil.imagePreview(imgPic1, imgPath1);
                imgPic1Cancel.setVisibility(View.VISIBLE);
                // Revealing the next slot only after this one is filled is what keeps the photos
                // packed from slot 1 for the cancel handlers.
                imgPic2.setVisibility(View.VISIBLE);
            }
            if(2==imgFlg){
                imgPath2 = data.getStringExtra("mCurrentPhotoPath");
                PictureUtil.imagePreview(imgPic2, imgPath2);
                imgPic3.setVisibility(View.VISIBLE);
                imgPic2Cancel.setVisibility(View.VISIBLE);
            }
            if(3==imgFlg){
                imgPath3 = data.getStringExtra("mCurrentPhotoPath");
                PictureUtil.imagePreview(imgPic3, imgPath3);
                imgPic4.setVisibility(View.VISIBLE);
                imgPic3Cancel.setVisibility(View.VISIBLE);
            }
            if(4==imgFlg){
                imgPath4 = data.getStringExtra("mCurrentPhotoPath");
                PictureUtil.imagePreview(imgPic4, imgPath4);
                imgPic5.setVisibility(View.VISIBLE);
                imgPic4Cancel.setVisibility(View.VISIBLE);
            }
            if(5==imgFlg){
                imgPath5 = data.getStringExtra("mCurrentPhotoPath");
                PictureUtil.imagePreview(imgPic5, imgPath5);
                // Slot 5 has no next slot to reveal.
                imgPic5Cancel.setVisibility(View.VISIBLE);
            }
        }
        // Cleared after every result so that a later result cannot write into the slot that was
        // picked last.
        imgFlg = 0;
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 
     * 功能说明:提交按钮点击事件
     * @param v
     * @return void
     */
    public void payOnClick(View v){
        // For an acceptance bill (type 4, the only one with photo slots) at least one photo is
        // required before the confirm dialog is shown.
        if("4".equals(orderPayDetailModel.getPayType())&&AbStrUtil.isEmpty(imgPath1)&&AbStrUtil.isEmpty(imgPath2)&&AbStrUtil.isEmpty(imgPath3)&&AbStrUtil.isEmpty(imgPath4)&&AbStrUtil.isEmpty(imgPath5)){
            // Submission stops here and no dialog is shown; other pay types skip this photo check.
            AbToastUtil.showToast(OrderPayDetailActivity.this, "请上传承兑汇票照片");
        }else{
            // The confirm dialog gets the listener that starts the upload.
            DialogUtils.getInstance(this).createDialog("", "是否提交订单", "", null, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pay() only queues the request; the button is disabled next so it cannot be
                    // tapped again, and onFinish enables it again when the request ends.
                    pay();
                    btnPay.setEnabled(false);
                    DialogUtils.dismissDialog();
                }
            });
        }
    }


    /**
     * 
     * 功能说明:支付提交
     * @return void
     */
    private void pay() {
        // The form carries the fields "fun" and "ver" as plain values, the order data as the "dat"
        // map, and each photo as a file part.
        MultiFileRequestParams params = new MultiFileRequestParams();
        params.put("fun", "buy.offPay");
        params.put("ver", "2_4");
        Map<String, String> map = new HashMap<String, String>();
        // The user id comes from AgentUtils; user_type is always "2" on this screen.
        map.put("user_id", AgentUtils.getUserId(this));
        map.put("user_type", "2");
        map.put("order_id", orderPayDetailModel.getOrderId());
        // The pay type from the model is sent as payment_type, so the server gets the same value
        // that decided whether photos were needed.
        map.put("payment_type", orderPayDetailModel.getPayType());
        // The comment field is sent only when the user typed something; otherwise the key is left
        // out entirely.
        if(!AbStrUtil.isEmpty(edtComment.getText().toString()))
            map.put("content", edtComment.getText().toString());
        // 订单基础数据
        params.put("dat", map);

        // 图片
        if (!AbStrUtil.isEmpty(imgPath1))
            params.put("upload_pic1", new File(imgPath1));
        // Each photo goes under the name of its own slot, so after the packing done by the cancel
        // handlers the photos are sent as upload_pic1 upward with no gaps.
        if (!AbStrUtil.isEmpty(imgPath2))
            params.put("upload_pic2", new File(imgPath2));
        if (!AbStrUtil.isEmpty(imgPath3))
            params.put("upload_pic3", new File(imgPath3));
        if (!AbStrUtil.isEmpty(imgPath4))
            params.put("upload_pic4", new File(imgPath4));
        if (!AbStrUtil.isEmpty(imgPath5))
            params.put("upload_pic5", new File(imgPath5));
        // The server URL is read from AgentUtils on each submit rather than stored on the screen.
        mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // A null result or a body that cannot be parsed is reported as a parse failure below
                // instead of being read.
                ResultModelForString resultModel = AgentUtils.fromJson(gson, content, ResultModelForString.class);
                // ret == 1 means the server accepted the payment; any other ret shows the server's
                // own msg text.
                if(resultModel!=null){
                    // 提交成功
                    if (1 == resultModel.getRet()) {
                        // The toast tells the user the request was submitted and is waiting for
                        // customer service to check it.
                        AbToastUtil.showToast(OrderPayDetailActivity.this, "支付请求已提交,请等待客服核对");
                        Intent intent = new Intent();
                        intent.setClass(OrderPayDetailActivity.this, OrderInfoActivity.class);
                        // OrderInfoActivity receives the bare order id under the same
                        // "transfer_key" name that this screen uses for its model.
                        intent.putExtra("transfer_key", orderPayDetailModel.getOrderId());

                        // CLEAR_TOP with SINGLE_TOP reuses an OrderInfoActivity already in the
                        // task and removes the screens above it, so the user returns to the order
                        // instead of stacking a new copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        startActivity(intent);
                        // Also closes this screen in case no existing order screen was found to
                        // clear it.
                        finish();
                    } else {
                        // 返回的错误信息
                        AbToastUtil.showToast(OrderPayDetailActivity.this, resultModel.getMsg());
                    }
                }else{
                    AbToastUtil.showToast(OrderPayDetailActivity.this, "数据解析失败");
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Only status 600 shows a message, asking the user to check the network; other
                // failure codes end without a toast.
                if (statusCode == 600) {
                    PublicToast.showToast(OrderPayDetailActivity.this, "请检查您的网络连接是否可用", 1);
                }
            }

            @Override
            public void onFinish() {
                // 移除对话框
                if (mDialogFragment != null) {
                    // Closes the loading dialog if one was set before the request.
                    mDialogFragment.dismiss();
                }
                // Re-enables the pay button after success or failure so the user can submit again
                // when it fails.
                btnPay.setEnabled(true);
            }
        });
    }

}
