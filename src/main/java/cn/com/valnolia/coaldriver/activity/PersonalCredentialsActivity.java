/*
 * Lets the user upload five credential photos, one per business type "4" to "8", and shows the
 * server's review status for each one. On every resume, initData shows a loading dialog whose load
 * callback runs Uploadfile. Uploadfile posts users.getCheckStatus, turns each returned map into a
 * CredentialsModel, and passes it to downLoadInfo, which sets each row's icons, whether it can be
 * tapped, and the review message. Tapping a row stores num and selectedViewId and opens
 * PhotoPickActivity; onActivityResult then builds photoFile from the chosen path and calls Commit.
 * Commit posts users.uploadUserPhoto and re-queries the status on success, so num, selectedViewId
 * and photoFile must stay set from the tap until the upload is built.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.CredentialsModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;
import cn.com.valnolia.coaldriver.widget.imagecompress.PhotoPickActivity;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.MultiFileHttpUtil;
import com.ab.http.MultiFileRequestParams;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人证件上传
 */
public class PersonalCredentialsActivity extends BaseActivity {

    @AbIocView(id = R.id.personal_credentials_title)
    private TitleBar titleBar;

    /**
     * One Gson instance used by both response handlers; AgentUtils.fromJson parses each response
     * body with it.
     */
    private Gson gson = new Gson();

    @AbIocView(click = "creadOnClick", id = R.id.personal_credentials_llyt_cread)
    private LinearLayout llytCread;

    @AbIocView(id = R.id.personal_credentials_img_cread)
    private ImageView imgCread;

    @AbIocView(id = R.id.personal_credentials_img_mcread)
    private ImageView imgMcread;

    /**
     * Layout id of the row that was last tapped; onActivityResult switches on it, not on the
     * request code, to decide which row the picked photo belongs to.
     */
    private int selectedViewId;

    /**
     * Both HTTP helpers are null until onCreate fetches them, and every request goes through them.
     */
    private MultiFileHttpUtil multiFileHttpUtil = null;
    private AbHttpUtil abHttpUtil = null;
    /**
     * Set by initData each time a status query starts; the onFinish of both the status request and
     * the upload request dismisses whatever dialog this field holds at that moment.
     */
    private AbLoadDialogFragment mDialogFragment = null;

    @AbIocView(click = "licenceOnClick", id = R.id.personal_credentials_llyt_licence)
    private LinearLayout llytLicence;

    @AbIocView(id = R.id.personal_credentials_img_licence)
    private ImageView imgLicence;

    @AbIocView(id = R.id.personal_credentials_img_mlicence)
    private ImageView imgMlicence;

    @AbIocView(click = "licenseOnClick", id = R.id.personal_credentials_llyt_license)
    private LinearLayout llytLicense;

    @AbIocView(id = R.id.personal_credentials_img_license)
    private ImageView imgLicense;

    @AbIocView(id = R.id.personal_credentials_img_mlicense)
    private ImageView imgMlicense;

    @AbIocView(click = "operationsOnClick", id = R.id.personal_credentials_llyt_operations)
    private LinearLayout llytOperations;

    @AbIocView(id = R.id.personal_credentials_img_operations)
    private ImageView imgOperations;

    @AbIocView(id = R.id.personal_credentials_img_moperations)
    private ImageView imgMoperations;

    @AbIocView(click = "roadTransportOnClick", id = R.id.personal_credentials_llyt_road_transport)
    private LinearLayout llytRoadTransport;

    @AbIocView(id = R.id.personal_credentials_img_road_transport)
    private ImageView imgRoadTransport;

    @AbIocView(id = R.id.personal_credentials_img_mroad_transport)
    private ImageView imgMroadTransport;

    // 审核信息
    @AbIocView(id = R.id.personal_credentials_llyt_mess)
    private LinearLayout llytMess;

    @AbIocView(id = R.id.personal_credentials_txt_mess)
    private TextView txtMess;

    @AbIocView(id = R.id.personal_credentials_txt_phone)
    private TextView txtPhone;

    /**
     * num holds the business type string "4" to "8" set by the row tap handlers, and Commit sends
     * it as business_type; flag holds the ret_msg of the last status map, which downLoadInfo shows
     * in the review message area.
     */
    private String num = "";
    private String flag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setAbContentView(R.layout.layout_personal_credentials);
        // Scales the inflated layout from the root LinearLayout, so that id must exist in
        // layout_personal_credentials.
        AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.personal_credentials_root));

        initTitleBar();
        txtPhone.setText("如有任何疑问，或想重新上传资质审核，请点击拨打客服电话：400-0000-000");
        // The helpers are created here, and onResume always runs after onCreate, so they exist
        // before initData starts the first status query.
        multiFileHttpUtil = MultiFileHttpUtil.getInstance(this);
        abHttpUtil = AbHttpUtil.getInstance(this);
    }

    /**
     * 选择证件照片上传，业务类型 4
     */
    public void creadOnClick(View view) {
        // Example: tapping the first row sets num to "4", so the next Commit sends business_type
        // "4". Request code 0 is shared by all five rows and is never checked.
        num = "4";
        selectedViewId = R.id.personal_credentials_llyt_cread;
        startActivityForResult(new Intent(this, PhotoPickActivity.class), 0);
    }

    /**
     * 选择证件照片上传，业务类型 5
     */
    public void licenceOnClick(View view) {
        // Same pattern as creadOnClick; this row's uploads carry business_type "5".
        num = "5";
        selectedViewId = R.id.personal_credentials_llyt_licence;
        startActivityForResult(new Intent(this, PhotoPickActivity.class), 0);
    }

    /**
     * 选择证件照片上传，业务类型 6
     */
    public void licenseOnClick(View view) {
        // This row's uploads carry business_type "6".
        num = "6";
        selectedViewId = R.id.personal_credentials_llyt_license;
        startActivityForResult(new Intent(this, PhotoPickActivity.class), 0);
    }

    /**
     * 选择证件照片上传，业务类型 7
     */
    public void operationsOnClick(View view) {
        // This row's uploads carry business_type "7".
        num = "7";
        selectedViewId = R.id.personal_credentials_llyt_operations;
        startActivityForResult(new Intent(this, PhotoPickActivity.class), 0);
    }

    /**
     * 选择证件照片上传，业务类型 8
     */
    public void roadTransportOnClick(View view) {
        // This row's uploads carry business_type "8".
        num = "8";
        selectedViewId = R.id.personal_credentials_llyt_road_transport;
        startActivityForResult(new Intent(this, PhotoPickActivity.class), 0);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Android calls onActivityResult before onResume, so after a photo is picked the upload
        // starts first and a fresh status query follows as soon as the screen returns.
        initData();
    }

    /**
     * 查询个人证件信息
     */
    private void initData() {
        // Uploadfile is not called directly; it runs from the dialog's onLoad callback, so the
        // dialog exists before the request it will be dismissed by.
        mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
        mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
            @Override
            public void onLoad() {
                Uploadfile();
            }
        });;

    }

    /**
     * The file Commit attaches. Each case in onActivityResult assigns it just before calling
     * Commit.
     */
    private File photoFile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed pick uploads nothing. The status query from onResume still runs.
        if (resultCode == RESULT_OK) {
            // The path fields do not follow row order: the licence row stores into filePathThree
            // and the license row into filePathTwo. Each path is read only here, to build
            // photoFile.
            switch (selectedViewId) {
                case R.id.personal_credentials_llyt_cread:
                    filePathOne = data.getStringExtra("mCurrentPhotoPath");
                    photoFile = new File(filePathOne);

                    Commit();

                    break;
                case R.id.personal_credentials_llyt_licence:
                    filePathThree = data.getStringExtra("mCurrentPhotoPath");
                    photoFile = new File(filePathThree);

                    Commit();

                    break;
                case R.id.personal_credentials_llyt_license:
                    filePathTwo = data.getStringExtra("mCurrentPhotoPath");
                    photoFile = new File(filePathTwo);

                    Commit();

                    break;
                case R.id.personal_credentials_llyt_operations:
                    filePathFour = data.getStringExtra("mCurrentPhotoPath");
                    photoFile = new File(filePathFour);

                    Commit();

                    break;
                case R.id.personal_credentials_llyt_road_transport:
                    filePathFive = data.getStringExtra("mCurrentPhotoPath");
                    photoFile = new File(filePathFive);

                    Commit();

                    break;
            }
        }
        // The superclass receives the result after the upload has been started.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String filePathOne;

    private String filePathTwo;

    private String filePathThree;

    private String filePathFour;

    private String filePathFive;

    /**
     * Queries the review status of this user's credentials and updates the rows through
     * downLoadInfo. It is started from the initData dialog and again after each successful Commit.
     */
    public void Uploadfile(){

        AbRequestParams params = new AbRequestParams();

        // Every request uses the same shape: fun names the server method, ver the API version, and
        // dat a map of arguments. user_type "2" is sent with each request here.
        params.put("fun", "users.getCheckStatus");
        params.put("ver", "2_4");
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", AgentUtils.getUserId(this));
        map.put("user_type", "2");
        params.put("dat", map);
        abHttpUtil.post(AgentUtils.getServerUrl(
                getApplicationContext()), params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {

                // A null result from fromJson is treated as a parse failure and reported with a
                // toast.
                ResultModelForString resultModel = AgentUtils.fromJson(gson, content,
                        ResultModelForString.class);

                if (resultModel != null) {

                    // Only ret 1 updates the views; any other ret shows the server's msg and
                    // leaves the rows as they were.
                    if (1 == resultModel.getRet()) {

                        //根据返回的结果,给view进行字段赋值
                        if (resultModel.getDat().isEmpty()){
                            //默认状态
                            imgCread.setBackgroundResource(R.drawable.personal_credentials_nosend);
                            // An empty dat list resets all five rows to the not-sent icon, the
                            // upload-enabled icon and clickable, and hides the review message.
                            // This matches what downLoadInfo does for status "0".
                            imgLicence.setBackgroundResource(R.drawable.personal_credentials_nosend);
                            imgLicense.setBackgroundResource(R.drawable.personal_credentials_nosend);
                            imgOperations.setBackgroundResource(R.drawable.personal_credentials_nosend);
                            imgRoadTransport.setBackgroundResource(R.drawable.personal_credentials_nosend);

                            imgMcread.setBackgroundResource(R.drawable.personal_credentials_press);
                            imgMlicence.setBackgroundResource
                                    (R.drawable.personal_credentials_press);
                            imgMlicense.setBackgroundResource(R.drawable.personal_credentials_press);
                            imgMoperations.setBackgroundResource(R.drawable.personal_credentials_press);
                            imgMroadTransport.setBackgroundResource(R.drawable.personal_credentials_press);

                            llytCread.setClickable(true);
                            llytLicence.setClickable(true);
                            llytLicense.setClickable(true);
                            llytOperations.setClickable(true);
                            llytRoadTransport.setClickable(true);

                            llytMess.setVisibility(View.GONE);
                        }else {

                            // downLoadInfo is applied once per map. Each call writes to the same
                            // views and to flag, so when there are several maps the last one
                            // decides what is shown.
                            for(Map<String,String> datMap:resultModel.getDat()){
                                CredentialsModel credentialsModel = new CredentialsModel();
                                credentialsModel
                                        .setStatus(AgentUtils.objectToString(datMap.get("status")));
                                credentialsModel
                                        .setType4(AgentUtils.objectToString(datMap.get("type4_stat")));
                                credentialsModel
                                        .setType5(AgentUtils.objectToString(datMap.get("type5_stat")));
                                credentialsModel
                                        .setType6(AgentUtils.objectToString(datMap.get("type6_stat")));
                                credentialsModel
                                        .setType7(AgentUtils.objectToString(datMap.get("type7_stat")));
                                credentialsModel
                                        .setType8(AgentUtils.objectToString(datMap.get("type8_stat")));
                                // flag must be assigned before downLoadInfo runs, because
                                // downLoadInfo reads it to fill txtMess.
                                flag = AgentUtils.objectToString(datMap.get("ret_msg"));

                                downLoadInfo(credentialsModel);
                            }
                        }

                    } else {
                        AbToastUtil.showToast(PersonalCredentialsActivity.this,resultModel.getMsg());
                    }
                } else {
                    AbToastUtil.showToast(PersonalCredentialsActivity.this,"数据解析失败");
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Only status 600 produces a network toast; any other failure ends silently apart
                // from the dialog being dismissed in onFinish.
                if (600 == statusCode) {
                    PublicToast.showToast(PersonalCredentialsActivity.this, "请检查您的网络连接是否可用", 1);
                }
            }

            // onFinish runs after both success and failure, so the loading dialog is closed on
            // either path.
            @Override
            public void onFinish() {
                // 结束加载对话框
                mDialogFragment.dismiss();
            }
        });

    }

    /**
     * 根据返回结果设置字段
     */
    public void downLoadInfo(CredentialsModel credentialsModel){

        // 任一类型状态为 3 时显示返回信息
        if ("3".equals(credentialsModel.getType4()) || "3".equals(
                credentialsModel.getType5()) || "3".equals(
                credentialsModel.getType6()) || "3".equals(
                credentialsModel.getType7())) {
            // The review message is shown when type 4, 5, 6 or 7 reports "3", using the ret_msg
            // held in flag; otherwise the message area is hidden.
            llytMess.setVisibility(View.VISIBLE);
            txtMess.setText(flag);

        } else{
            llytMess.setVisibility(View.GONE);
        }

        // 类型 4
        if ("0".equals(credentialsModel.getType4())) {
            // Each type uses four states. "0" means not sent: the row stays clickable. "1" shows
            // the sent icon and "2" the yesrress icon, and both lock the row. "3" shows the
            // nopress icon and reopens the row so the photo can be uploaded again. Any other value
            // leaves the row unchanged.
            imgCread.setBackgroundResource(R.drawable.personal_credentials_nosend);
            imgMcread.setBackgroundResource(R.drawable.personal_credentials_press);
            llytCread.setClickable(true);
        }
        if ("1".equals(credentialsModel.getType4())) {
            imgCread.setBackgroundResource(R.drawable.personal_credentials_yessend);
            imgMcread.setBackgroundResource(R.drawable.personal_credentials_pressno);
            llytCread.setClickable(false);
        }
        if ("2".equals(credentialsModel.getType4())) {
            imgCread.setBackgroundResource(R.drawable.personal_credentials_yesrress);
            imgMcread.setBackgroundResource(R.drawable.personal_credentials_pressno);
            llytCread.setClickable(false);
        }
        if ("3".equals(credentialsModel.getType4())) {
            imgCread.setBackgroundResource(R.drawable.personal_credentials_nopress);
            imgMcread.setBackgroundResource(R.drawable.personal_credentials_press);
            llytCread.setClickable(true);
        }

        // 类型 5
        if ("0".equals(credentialsModel.getType5())) {
            // The same four-state mapping for type 5, which drives the licence row's icons and
            // clickability.
            imgLicence.setBackgroundResource(R.drawable.personal_credentials_nosend);
            imgMlicence.setBackgroundResource(R.drawable.personal_credentials_press);
            llytLicence.setClickable(true);
        }
        if ("1".equals(credentialsModel.getType5())) {
            imgLicence.setBackgroundResource(R.drawable.personal_credentials_yessend);
            imgMlicence.setBackgroundResource(R.drawable.personal_credentials_pressno);
            llytLicence.setClickable(false);
        }
        if ("2".equals(credentialsModel.getType5())) {
            imgLicence.setBackgroundResource(R.drawable.personal_credentials_yesrress);
            imgMlicence.setBackgroundResource(R.drawable.personal_credentials_pressno);
            llytLicence.setClickable(false);
        }
        if ("3".equals(credentialsModel.getType5())) {
            imgLicence.setBackgroundResource(R.drawable.personal_credentials_nopress);
            imgMlicence.setBackgroundResource(R.drawable.personal_credentials_press);
            llytLicence.setClickable(true);
        }

        // 类型 6
        if ("0".equals(credentialsModel.getType6())) {
            // The same mapping for type 6, the license row.
            imgLicense.setBackgroundResource(R.drawable.personal_credentials_nosend);
            imgMlicense.setBackgroundResource(R.drawable.personal_credentials_press);
            llytLicense.setClickable(true);
        }
        if ("1".equals(credentialsModel.getType6())) {
            imgLicense.setBackgroundResource(R.drawable.personal_credentials_yessend);
            imgMlicense.setBackgroundResource(R.drawable.personal_credentials_pressno);
            llytLicense.setClickable(false);
        }
        if ("2".equals(credentialsModel.getType6())) {
            imgLicense.setBackgroundResource(R.drawable.personal_credentials_yesrress);
            imgMlicense.setBackgroundResource(R.drawable.personal_credentials_pressno);
            llytLicense.setClickable(false);
        }
        if ("3".equals(credentialsModel.getType6())) {
            imgLicense.setBackgroundResource(R.drawable.personal_credentials_nopress);
            imgMlicense.setBackgroundResource(R.drawable.personal_credentials_press);
            llytLicense.setClickable(true);
        }

        // 类型 7
        if ("0".equals(credentialsModel.getType7())) {
            // The same mapping for type 7, the operations row.
            imgOperations.setBackgroundResource(R.drawable.personal_credentials_nosend);
            imgMoperations.setBackgroundResource(R.drawable.personal_credentials_press);
            llytOperations.setClickable(true);
        }
        if ("1".equals(credentialsModel.getType7())) {
            imgOperations.setBackgroundResource(R.drawable.personal_credentials_yessend);
            imgMoperations.setBackgroundResource(R.drawable.personal_credentials_pressno);
            llytOperations.setClickable(false);
        }
        if ("2".equals(credentialsModel.getType7())) {
            imgOperations.setBackgroundResource(R.drawable.personal_credentials_yesrress);
            imgMoperations.setBackgroundResource(R.drawable.personal_credentials_pressno);
            llytOperations.setClickable(false);
        }
        if ("3".equals(credentialsModel.getType7())) {
            imgOperations.setBackgroundResource(R.drawable.personal_credentials_nopress);
            imgMoperations.setBackgroundResource(R.drawable.personal_credentials_press);
            llytOperations.setClickable(true);
        }

        // 类型 8
        if ("0".equals(credentialsModel.getType8())) {
            // The same mapping for type 8, the road transport row. Type 8 can reopen its row on
            // "3" even though it is not part of the message check above.
            imgRoadTransport.setBackgroundResource(R.drawable.personal_credentials_nosend);
            imgMroadTransport.setBackgroundResource(R.drawable.personal_credentials_press);
            llytRoadTransport.setClickable(true);
        }
        if ("1".equals(credentialsModel.getType8())) {
            imgRoadTransport.setBackgroundResource(R.drawable.personal_credentials_yessend);
            imgMroadTransport.setBackgroundResource(R.drawable.personal_credentials_pressno);
            llytRoadTransport.setClickable(false);
        }
        if ("2".equals(credentialsModel.getType8())) {
            imgRoadTransport.setBackgroundResource(R.drawable.personal_credentials_yesrress);
            imgMroadTransport.setBackgroundResource(R.drawable.personal_credentials_pressno);
            llytRoadTransport.setClickable(false);
        }
        if ("3".equals(credentialsModel.getType8())) {
            imgRoadTransport.setBackgroundResource(R.drawable.personal_credentials_nopress);
            imgMroadTransport.setBackgroundResource(R.drawable.personal_credentials_press);
            llytRoadTransport.setClickable(true);
        }
    }

    /**
     * 提交个人证件信息
     */
    public void Commit(){

        // Builds a multipart request that carries the same fun/ver/dat fields as the status query
        // plus the image file.
        MultiFileRequestParams params = new MultiFileRequestParams();

        params.put("fun", "users.uploadUserPhoto");
        params.put("ver", "2_4");
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", AgentUtils.getUserId(this));
        map.put("user_type", "2");
        // business_type comes from num, which the last row tap set; photoFile was assigned in
        // onActivityResult just before this call.
        map.put("business_type",num);
        params.put("dat", map);
        params.put("file", photoFile);

        multiFileHttpUtil.post(AgentUtils.getServerUrl(
                getApplicationContext()), params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {

                ResultModelForString resultModel = AgentUtils.fromJson(gson, content,
                        ResultModelForString.class);

                if (resultModel != null) {

                    if (1 == resultModel.getRet()) {

                        // After a successful upload the status is queried again directly, without
                        // a new loading dialog, so the row icons change to the server's new state,
                        // for example from "0" to "1" with the row locked.
                        AbToastUtil.showToast(PersonalCredentialsActivity.this, "提交成功");
                        Uploadfile();

                    } else {
                        AbToastUtil.showToast(PersonalCredentialsActivity.this,
                                resultModel.getMsg());
                    }
                } else {
                    AbToastUtil.showToast(PersonalCredentialsActivity.this, "数据解析失败");
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // As in Uploadfile, only status 600 shows the network toast.
                if (600 == statusCode) {
                    PublicToast.showToast(PersonalCredentialsActivity.this, "请检查您的网络连接是否可用", 1);
                }
            }

            // Dismisses the dialog held in mDialogFragment, which is the one shown by the most
            // recent initData.
            @Override
            public void onFinish() {
                // 结束加载对话框
                mDialogFragment.dismiss();
            }
        });

    }

    /**
     * 初始化 标题栏
     */
    private void initTitleBar() {

        // Hides the base activity's title bar; this screen uses the TitleBar from its own layout
        // instead.
        getTitleBar().setVisibility(View.GONE);

        titleBar.getTxtTitle().setText("上传资质证明");

        // The left button is made visible and closes this screen when tapped.
        titleBar.getBtnLeft().setVisibility(View.VISIBLE);
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalCredentialsActivity.this.finish();
            }
        });

    }
}
