/*
 * Inflates the app's top title bar layout into this LinearLayout and keeps references to its
 * title, logo, buttons, search box and inner root so screens can show, hide or wire them. The
 * constructor looks each child up once by id; everything else is plain get/set access to those
 * references. Setters only swap the stored reference and do not change what is in the layout. In
 * the layout editor nothing is inflated and every field stays null.
 */
package cn.com.valnolia.coaldriver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;

/**
 * 应用顶部标题栏
 */
public class TitleBar extends LinearLayout {
    /**
     * Every field starts null and is set only by the constructor or its matching setter.
     */
    private TextView txtTitle = null;// 标题
    private ImageView imgLogo = null;// logo 图片
    private ImageView imgMsg = null;
    private LinearLayout btnLeft = null;//返回键(左一)
    private LinearLayout btnShare = null;//分享 （最右）
    private LinearLayout btnRoutePlan = null;//路线规划(最右)
    private LinearLayout btnPhoto = null;//照相键(左三)
    private TextView txtBtnLeft = null;//返回键 键值（我的订单，返回）
    private LinearLayout btnChoose = null; //筛选 （闪烁，右一)
    private LinearLayout btnHistory = null;//筛选历史
    private LinearLayout btnMsg = null;// 消息（右三）
    private LinearLayout btnRight = null;//应用 添加 （右二）（最左 关闭）
    private Button btnDate = null;// 日期选择按钮
    private Button btnCity = null;// 城市选择按钮
    private EditText edtSearch = null;//搜索
    private LinearLayout btnSearch = null;//搜索
    private LinearLayout btnLook = null;// 查询
    private TextView txtClose = null;// 关闭
    private TextView txtLook = null;
    private LinearLayout btnQuick = null;//快速搜索
    private ImageView imgQuick = null;//快速搜索
    private RelativeLayout rlytRoot = null;

    /**
     * The only constructor takes an AttributeSet, which matches inflation from XML; code creating
     * the bar directly must use this same two-argument form.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Returning before inflation means the editor preview shows an empty LinearLayout.
        if (isInEditMode())
            return;
        // attachToRoot true adds the inflated views as children of this bar, so the findViewById
        // calls below search them.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        // Each cast must match the view type in view_title_bar, or construction throws
        // ClassCastException here. Most controls are LinearLayout containers, while btnDate and
        // btnCity are Buttons. An id missing from the layout leaves that field null.
        txtTitle = (TextView) findViewById(R.id.title_bar_txt_title);
        imgLogo = (ImageView) findViewById(R.id.title_bar_img_logo);
        imgMsg = (ImageView) findViewById(R.id.title_bar_img_msg);
        btnLeft = (LinearLayout) findViewById(R.id.title_bar_btn_left);
        btnShare = (LinearLayout) findViewById(R.id.title_bar_btn_share);
        btnRoutePlan = (LinearLayout) findViewById(R.id.title_bar_btn_route_plan);
        btnPhoto = (LinearLayout) findViewById(R.id.title_bar_btn_photo);
        txtBtnLeft = (TextView) findViewById(R.id.title_bar_txt_left);
        btnChoose = (LinearLayout) findViewById(R.id.title_bar_btn_choose);//筛选
        btnHistory = (LinearLayout) findViewById(R.id.title_bar_btn_history);//筛选历史
        btnMsg = (LinearLayout) findViewById(R.id.title_bar_btn_msg);
        btnRight = (LinearLayout) findViewById(R.id.title_bar_btn_right);
        btnDate = (Button) findViewById(R.id.title_bar_btn_date);
        btnCity = (Button) findViewById(R.id.title_bar_btn_city);
        edtSearch = (EditText) findViewById(R.id.title_bar_edt_search);
        btnSearch = (LinearLayout) findViewById(R.id.title_bar_btn_search);
        btnLook = (LinearLayout) findViewById(R.id.title_bar_btn_look);
        txtLook = (TextView) findViewById(R.id.title_bar_txt_look);
        txtClose = (TextView) findViewById(R.id.title_bar_txt_close);
        btnQuick = (LinearLayout) findViewById(R.id.title_bar_btn_quick);
        imgQuick = (ImageView) findViewById(R.id.title_bar_img_quick);
        rlytRoot = (RelativeLayout) findViewById(R.id.title_bar_root);
    }

    /**
     * Like every getter here, returns the stored reference, which is null in the editor preview or
     * when the id is absent from the layout.
     */
    public LinearLayout getBtnShare() {
        return btnShare;
    }

    /**
     * Like every setter here, only changes which view the getter returns; the view inflated
     * earlier stays in the bar unchanged.
     */
    public void setBtnShare(LinearLayout btnShare) {
        this.btnShare = btnShare;
    }

    public TextView getTxtTitle() {
        return txtTitle;
    }

    public void setTxtTitle(TextView txtTitle) {
        this.txtTitle = txtTitle;
    }

    public TextView getTxtBtnLeft() {
        return txtBtnLeft;
    }

    public void setTxtBtnLeft(TextView txtBtnLeft) {
        this.txtBtnLeft = txtBtnLeft;
    }

    public LinearLayout getBtnLeft() {
        return btnLeft;
    }

    public void setBtnLeft(LinearLayout btnLeft) {
        this.btnLeft = btnLeft;
    }

    public LinearLayout getBtnChoose() {
        return btnChoose;
    }

    public void setBtnChoose(LinearLayout btnChoose) {
        this.btnChoose = btnChoose;
    }

    public LinearLayout getBtnMsg() {
        return btnMsg;
    }

    public void setBtnMsg(LinearLayout btnMsg) {
        this.btnMsg = btnMsg;
    }

    /**
     * A real Button, unlike most controls in this bar, so it carries its own text.
     */
    public Button getBtnDate() {
        return btnDate;
    }

    public void setBtnDate(Button btnDate) {
        this.btnDate = btnDate;
    }

    public Button getBtnCity() {
        return btnCity;
    }

    public void setBtnCity(Button btnCity) {
        this.btnCity = btnCity;
    }

    /**
     * The EditText from title_bar_edt_search; this class never reads or changes its contents.
     */
    public EditText getEdtSearch() {
        return edtSearch;
    }

    public void setEdtSearch(EditText edtSearch) {
        this.edtSearch = edtSearch;
    }

    public ImageView getImgLogo() {
        return imgLogo;
    }

    public void setImgLogo(ImageView imgLogo) {
        this.imgLogo = imgLogo;
    }

    public LinearLayout getBtnRight() {
        return btnRight;
    }

    public void setBtnRight(LinearLayout btnRight) {
        this.btnRight = btnRight;
    }

    public ImageView getImgMsg() {
        return imgMsg;
    }

    public void setImgMsg(ImageView imgMsg) {
        this.imgMsg = imgMsg;
    }

    public LinearLayout getBtnRoutePlan() {
        return btnRoutePlan;
    }

    public void setBtnRoutePlan(LinearLayout btnRoutePlan) {
        this.btnRoutePlan = btnRoutePlan;
    }

    public LinearLayout getBtnSearch() {
        return btnSearch;
    }

    public void setBtnSearch(LinearLayout btnSearch) {
        this.btnSearch = btnSearch;
    }

    public LinearLayout getBtnLook() {
        return btnLook;
    }

    public void setBtnLook(LinearLayout btnLook) {
        this.btnLook = btnLook;
    }

    public TextView getTxtLook() {
        return txtLook;
    }

    public void setTxtLook(TextView txtLook) {
        this.txtLook = txtLook;
    }

    public LinearLayout getBtnQuick() {
        return btnQuick;
    }

    public void setBtnQuick(LinearLayout btnQuick) {
        this.btnQuick = btnQuick;
    }

    public ImageView getImgQuick() {
        return imgQuick;
    }

    public void setImgQuick(ImageView imgQuick) {
        this.imgQuick = imgQuick;
    }

    /**
     * Returns the RelativeLayout found under title_bar_root. It lies inside this bar after
     * inflation and is not the bar itself.
     */
    public RelativeLayout getRlytRoot() {
        return rlytRoot;
    }

    public void setRlytRoot(RelativeLayout rlytRoot) {
        this.rlytRoot = rlytRoot;
    }

    public LinearLayout getBtnHistory() {
        return btnHistory;
    }

    public void setBtnHistory(LinearLayout btnHistory) {
        this.btnHistory = btnHistory;
    }

    public LinearLayout getBtnPhoto() {
        return btnPhoto;
    }

    public void setBtnPhoto(LinearLayout btnPhoto) {
        this.btnPhoto = btnPhoto;
    }

    /**
     * Like txtLook, a plain TextView looked up separately from the clickable containers.
     */
    public TextView getTxtClose() {
        return txtClose;
    }

    public void setTxtClose(TextView txtClose) {
        this.txtClose = txtClose;
    }
}
