/*
 * Shows and edits the user's profile: phone (read-only), nickname, plate number, who drives the
 * vehicle, and avatar. onCreate reads the cached UserInfoModel for change baselines. It attaches
 * watchers that enable or disable the commit button and force plate input to uppercase, then loads
 * the profile from the server. Commit checks name length and plate format and posts
 * users.updateUserInfo. A photo picked in PhotoPickActivity is previewed and posted through
 * users.uploadUserPhoto. Each request starts from a loading dialog's onLoad callback and dismisses
 * the dialog held in mDialogFragment when it finishes; successful replies are written back to the
 * cached model through AgentUtils.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.RoundImageView;
import cn.com.valnolia.coaldriver.widget.TitleBar;
import cn.com.valnolia.coaldriver.widget.imagecompress.PhotoPickActivity;
import cn.com.valnolia.coaldriver.widget.imagecompress.PictureUtil;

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

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 个人信息
 */
public class PersonalInfoActivity extends BaseActivity {
    @AbIocView(id = R.id.personal_info_title)
    private TitleBar titleBar;
    @AbIocView(id = R.id.personal_info_txt_phone)
    private TextView txtPhone;
    /**
     * Row holding the two driver-type options; it is shown only while a plate number is present.
     */
    @AbIocView(id = R.id.personal_info_llyt_driver_type)
    private LinearLayout llytDriverTyre;
    @AbIocView(id = R.id.personal_info_edt_car_number)
    private EditText edtCarNumber;
    @AbIocView(id = R.id.personal_info_edt_nickname, click = "nicknameOnClick")
    private EditText edtNickname;
    @AbIocView(id = R.id.personal_info_btn_commit, click = "commitOnClick")
    private Button btnCommit;
    @AbIocView(id = R.id.personal_info_img_driver)
    private ImageView imgDriver;
    @AbIocView(id = R.id.personal_info_img_car)
    private ImageView imgCar;
    @AbIocView(id = R.id.personal_info_img_pic, click = "picOnClick")
    private RoundImageView imgPic;
    @AbIocView(id = R.id.personal_info_rlyt_driver, click = "driverOnClick")
    private RelativeLayout rlytDriver;
    @AbIocView(id = R.id.personal_info_rlyt_car, click = "carOnClick")
    private RelativeLayout rlytCar;
    /**
     * The loading dialog of the latest request; every request's onFinish dismisses whatever this
     * field holds at that moment.
     */
    private AbLoadDialogFragment mDialogFragment = null;
    /**
     * One parser shared by all three response handlers.
     */
    private Gson gson = new Gson();
    private AbHttpUtil mAbHttpUtil = null;
    /**
     * Copies of the field text taken when a request is built.
     */
    private String name =null;
    private String carname =null;
    /**
     * Set by the watchers when the text differs from nowname or nowcar; after an edit, commit
     * stays enabled while either flag is true.
     */
    private boolean nameChanged;
    private boolean carChanged;
    /**
     * Change baselines: filled from the cached model in onCreate and refreshed after a successful
     * update.
     */
    private String nowname ="";
    private String nowcar ="";
    /**
     * This is sent as driver_type. It stays "0" until the car option is tapped or a value of 1 is loaded.
     */
    private String cardriver="0";// 0表示司机驾驶,1表示本车辆驾驶
    private int changeCase;// 0表示待转大写,1表示待写回大写内容,2表示写回完成
    /**
     * Uppercase copy of the plate text, kept between the clear pass and the append pass of the
     * case cycle.
     */
    private String srString;
    /**
     * Set by onActivityResult, read by Uploadfile and cleared by picOnClick.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.layout_personal_info);
        AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.personal_info_root));
        initTitleBar();
        UserInfoModel userInfoModel = AgentUtils.getUserInfo(PersonalInfoActivity.this);
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        // Commit starts disabled; edits, a tap on a driver option, or a successful update change
        // this state later.
        btnCommit.setClickable(false);
        btnCommit.setEnabled(false);
        // Baselines come from the cached model, not from the server reply that downLoad loads
        // later.
        nowname =userInfoModel.getNickname();
        nowcar =userInfoModel.getCarNumber();
        edtNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // afterTextChanged runs after this for the same edit and sets the final enabled
                // state.
                if(s.length()>0){
                    btnCommit.setClickable(true);
                    btnCommit.setEnabled(true);
                }else{
                    btnCommit.setClickable(false);
                    btnCommit.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: baseline "Li" and the user types "Lia": nameChanged becomes true and
                // commit is enabled. Deleting back to "Li" clears the flag, and commit stays
                // enabled only if carChanged is set.
                if(nowname.equals(edtNickname.getText().toString())){
                    nameChanged=false;
                    if (carChanged) {
                        btnCommit.setClickable(true);
                        btnCommit.setEnabled(true);
                    }
                    else {
                        btnCommit.setClickable(false);
                        btnCommit.setEnabled(false);
                    }
                }else{
                    nameChanged=true;
                    btnCommit.setClickable(true);
                    btnCommit.setEnabled(true);
                }

            }
        });





        // The watcher is chosen once, from the cached plate. A null plate takes the else branch,
        // because "".equals(null) is false.
        if("".equals(userInfoModel.getCarNumber())){
            edtCarNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length()>0){
                        // The driver-type row appears as soon as any plate text exists and hides
                        // again when the field is emptied.
                        llytDriverTyre.setVisibility(View.VISIBLE);
                        btnCommit.setClickable(true);
                        btnCommit.setEnabled(true);
                    }else {
                        llytDriverTyre.setVisibility(View.GONE);
                        btnCommit.setClickable(false);
                        btnCommit.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    carChanged=false;
                    if (nameChanged) {
                        btnCommit.setClickable(true);
                        btnCommit.setEnabled(true);
                    }
                    else {
                        btnCommit.setClickable(false);
                        btnCommit.setEnabled(false);
                    }
                    // Editing the Editable inside afterTextChanged calls this method again,
                    // nested. Typing "a" gives pass 0: store "A", set 1, clear. Pass 1: set 2,
                    // append "A". Pass 2: reset to 0. The field ends as "A".
                    if (changeCase == 0) {
                        srString = s.toString().toUpperCase();// 把输入框中的字符大写化然后保存在这个字符串中
                        if (s.toString().equals("")) {
                            changeCase = 0;
                        } else {
                            changeCase = 1;
                        }
                        // This clear starts the nested pass that appends srString. If the text was
                        // already empty, changeCase stays 0 and no append follows.
                        s.clear();
                    } else if (changeCase == 1) {
                        changeCase = 2;
                        s.append(srString);// 把上面的字符串放入到输入框中
                    } else {
                        changeCase = 0;// 重置为原状态
                    }
                }
            });
        }else{
            // A plate is already cached, so the driver-type choice is visible from the start.
            llytDriverTyre.setVisibility(View.VISIBLE);
            edtCarNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length()>0){
                        btnCommit.setClickable(true);
                        btnCommit.setEnabled(true);
                    }else {
                        btnCommit.setClickable(false);
                        btnCommit.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // The nested case-cycle passes also reach this check, and the last nested pass
                    // compares the final uppercase text with nowcar.
                    if(nowcar.equals(edtCarNumber.getText().toString())){
                        carChanged=false;
                        if (nameChanged) {
                            btnCommit.setClickable(true);
                            btnCommit.setEnabled(true);
                        }
                        else {
                            btnCommit.setClickable(false);
                            btnCommit.setEnabled(false);
                        }
                    }else{
                        carChanged=true;
                        btnCommit.setClickable(true);
                        btnCommit.setEnabled(true);
                    }

                    // Same three-pass uppercase cycle as in the other plate watcher; the field
                    // content is replaced by its uppercase form.
                    if (changeCase == 0) {
                        srString = s.toString().toUpperCase();// 把输入框中的字符大写化然后保存在这个字符串中
                        if (s.toString().equals("")) {
                            changeCase = 0;
                        } else {
                            changeCase = 1;
                        }
                        s.clear();
                    } else if (changeCase == 1) {
                        changeCase = 2;
                        s.append(srString);// 把上面的字符串放入到输入框中
                    } else {
                        changeCase = 0;// 重置为原状态
                    }
                }
            });
        }
        // Runs last, after mAbHttpUtil is set and the watchers are attached, so the server values
        // pass through the watchers (uppercased, change flags computed).
        initData();
    }

    /**
     * 头像及封面（个人照片item点击事件）
     *
     */
    public void picOnClick(View view) {
        // 清空上次选择的图片路径
        filePath = "";
        // Request code 0; onActivityResult does not check the code and acts on any RESULT_OK.
        Intent intent = new Intent(this, PhotoPickActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * 司机驾驶item点击事件
     *
     */
    public void driverOnClick(View view) {
        // Enables commit directly, without touching nameChanged or carChanged.
        cardriver ="0";
        btnCommit.setClickable(true);
        btnCommit.setEnabled(true);
        imgDriver.setBackgroundResource(R.drawable.return_choose_yes);
        imgCar.setBackgroundResource(R.drawable.return_choose_no);
    }

    /**
     * 本车辆驾驶item点击事件
     *
     */
    public void carOnClick(View view) {
        // The choice is only remembered here; it is sent with the next UploadName call.
        cardriver="1";
        btnCommit.setClickable(true);
        btnCommit.setEnabled(true);
        imgDriver.setBackgroundResource(R.drawable.return_choose_no);
        imgCar.setBackgroundResource(R.drawable.return_choose_yes);
    }

    /**
     * 提交按钮点击事件
     *
     */
    public void commitOnClick(View view) {
        // The cached plate decides whether an empty plate field is allowed.
        UserInfoModel userInfoModel = AgentUtils.getUserInfo(PersonalInfoActivity.this);
        carname=edtCarNumber.getText().toString();
        // Checks in order: empty name, then length, then plate. Only the first failing check is
        // reported.
        if("".equals(edtNickname.getText().toString())){
            AbToastUtil.showToast(this, "您的姓名没填");
        }else if (!validateStrByLength(edtNickname.getText().toString(),16)){
            DialogUtils.getInstance(PersonalInfoActivity.this).createDialog("姓名最多只能输入8个汉字，或者16个字母", "", null);
        }else {
            // No cached plate: an empty plate field is accepted and sent as an empty
            // license_number.
            if ("".equals(userInfoModel.getCarNumber())) {
                if ("".equals(edtCarNumber.getText().toString())) {
                    // The request is started from the dialog's onLoad callback, so it begins after
                    // the dialog is shown.
                    mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
                    mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
                        @Override
                        public void onLoad() {
                           UploadName();
                        }
                    });
                } else if (!stringFilter(carname)) {
                    AbToastUtil.showToast(this, "您输入的车牌号有误");
                } else {
                    mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
                    mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
                        @Override
                        public void onLoad() {
                            UploadName();
                        }
                    });
                }
            } else {
                // A plate is already cached, so the field may not be emptied and must match
                // stringFilter.
                if ("".equals(edtCarNumber.getText().toString())){
                    AbToastUtil.showToast(this, "您没有输入车牌号");
                }else if (!stringFilter(carname)) {
                    AbToastUtil.showToast(this, "您输入的车牌号有误");
                } else {
                    mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
                    mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
                        @Override
                        public void onLoad() {
                            UploadName();
                        }
                    });
                }
            }
        }
    }


    /**
     * 个人头像上传接口
     */
    public void Uploadfile() {
        // fun and ver go at top level; the user fields are nested in the dat map, with the image
        // as a multipart "file" entry.
        AbRequestParams params = new AbRequestParams();
        params.put("fun", "users.uploadUserPhoto");
        params.put("ver", "2_4");
        params.put("user_type", "2");
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", AgentUtils.getUserId(this));
        map.put("user_type", "2");
        map.put("business_type", "1");
        params.put("dat", map);
        // filePath must already hold the picked path; onActivityResult checks that it is non-empty
        // before this runs.
        File file = new File(filePath);
        params.put("file", file);
        mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // Dismisses on success and failure alike.
                mDialogFragment.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
                if (result != null) {
                    if (1 == result.getRet()) {
                        UserInfoModel userInfoModel = AgentUtils.getUserInfo(PersonalInfoActivity.this);
                        // The server returns a relative path, which is joined to the resource base
                        // URL. If several entries carry user_pic, the last one wins.
                        for (Map<String, String> data : result.getDat()) {
                            if(!AbStrUtil.isEmpty(AgentUtils.objectToString(data.get("user_pic")))) {
                                userInfoModel.setUserPic(AgentUtils.getResourceUrl(getApplicationContext())+AgentUtils.objectToString(data.get("user_pic")));
                            }
                        }
                        AgentUtils.saveUserInfo(PersonalInfoActivity.this, userInfoModel);
                        AgentUtils.displayImageView(userInfoModel.getUserPic(),imgPic);
                            // The temporary file is deleted only after a successful reply; on
                            // failure it is left in place.
                            PictureUtil.deleteTempFile(filePath);
                            AbToastUtil.showToast(PersonalInfoActivity.this,"图片提交成功");
                    } else {
                        AbToastUtil.showToast(PersonalInfoActivity.this,result.getMsg());
                    }
                } else {
                    AbToastUtil.showToast(PersonalInfoActivity.this,"数据解析失败");
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Only status 600 produces a message; other failures just close the dialog.
                if(statusCode == 600) {
                    PublicToast.showToast(PersonalInfoActivity.this, "请检查您的网络连接是否可用", 1);
                }
            }
        });
    }
    /**
     * 个人信息修改接口
     */
    public void UploadName() {
        // Values are read when the request is built, after the dialog's onLoad fires, not when
        // commit was tapped.
        name =edtNickname.getText().toString();
        carname =edtCarNumber.getText().toString();
        AbRequestParams params = new AbRequestParams();
        params.put("fun", "users.updateUserInfo");
        params.put("ver", "2_4");
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_type", "2");
        map.put("user_id", AgentUtils.getUserId(this));
        map.put("license_number", carname);
        map.put("nickname", name);
        // This sends "0" unless the car option was tapped in this session or a value of 1 was
        // loaded from the server.
        map.put("driver_type", cardriver);
        params.put("dat", map);
        mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                mDialogFragment.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
                if (result != null) {
                    if (1 == result.getRet()) {
                        UserInfoModel userInfoModel = AgentUtils.getUserInfo(PersonalInfoActivity.this);
                        // Each returned entry overwrites both fields, so the last entry decides
                        // the saved values.
                        for (Map<String, String> data : result.getDat()) {
                            userInfoModel.setNickname(AgentUtils.objectToString(data.get("nickname")));
                            userInfoModel.setCarNumber(AgentUtils.objectToString(data.get("license_number")));
                        }
                        AgentUtils.saveUserInfo(PersonalInfoActivity.this, userInfoModel);
                        // Commit is disabled and the baselines are moved to the saved values, so
                        // later edits are compared with what the server accepted.
                        btnCommit.setClickable(false);
                        btnCommit.setEnabled(false);
                        nowname =userInfoModel.getNickname();
                        nowcar =userInfoModel.getCarNumber();
                        AbToastUtil.showToast(PersonalInfoActivity.this,"提交成功");
                    } else {
                        AbToastUtil.showToast(PersonalInfoActivity.this,result.getMsg());
                    }
                } else {
                    AbToastUtil.showToast(PersonalInfoActivity.this,"数据解析失败");
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                if(statusCode == 600) {
                    PublicToast.showToast(PersonalInfoActivity.this, "请检查您的网络连接是否可用", 1);
                }
            }
        });
    }
    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // Hides the base activity's title bar and uses the TitleBar from this layout; its left
        // button closes the screen.
        this.getTitleBar().setVisibility(View.GONE);
        titleBar.getTxtTitle().setText("个人设置");
        titleBar.getBtnLeft().setVisibility(View.VISIBLE);
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                PersonalInfoActivity.this.finish();
            }
        });
    }

    /**
     * (重写父类方法)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        UserInfoModel userInfoModel = AgentUtils.getUserInfo(PersonalInfoActivity.this);
        // Reloads the avatar from the cached model each time the activity comes to the foreground,
        // after a successful upload for example.
        AgentUtils.displayImageView(userInfoModel.getUserPic(), imgPic);
    }

    /**
     * 加载数据
     */
    private void initData() {
        // The profile request is sent from onLoad, so the dialog is visible before the network
        // call starts.
        mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "保存中,请等一小会");
        mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
            @Override
            public void onLoad() {
                downLoad();
            }
        });
    }

    /**
     * Fetches the profile and fills the form. The setText calls below fire the watchers attached
     * in onCreate.
     */
    public void downLoad() {
        AbRequestParams params = new AbRequestParams();
        params.put("fun", "users.getUserInfo");
        params.put("ver", "2_4");
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", AgentUtils.getUserId(this));
        map.put("user_type", "2");
        params.put("dat", map);

        mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                mDialogFragment.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
                if (result != null) {
                    if (1 == result.getRet()) {
                        for (Map<String, String> data : result.getDat()) {
                            txtPhone.setText(AgentUtils.objectToString(data.get("mobile")));
                            edtNickname.setText(AgentUtils.objectToString(data.get("nickname")));
                            edtCarNumber.setText(AgentUtils.objectToString(data.get("license_number")));
                            // Only a value of 1 changes cardriver. Any other value leaves the
                            // current value ("0" unless already set).
                            if (1 == AgentUtils.objectToInt(data.get("driver_type"))) {
                                cardriver = "1";
                            }
                            // Visibility is set after setText, so it overrides whatever the plate
                            // watcher decided on that change.
                            if(AbStrUtil.isEmpty(edtCarNumber.getText().toString())){
                                llytDriverTyre.setVisibility(View.GONE);
                            }else{
                                llytDriverTyre.setVisibility(View.VISIBLE);
                                // Values other than 0 or 1 leave both option icons as they were.
                                if (AgentUtils.objectToInt(data.get("driver_type")) ==0){
                                    imgDriver.setBackgroundResource(R.drawable.return_choose_yes);
                                    imgCar.setBackgroundResource(R.drawable.return_choose_no);
                                }
                                if (1 ==AgentUtils.objectToInt(data.get("driver_type"))){
                                    imgDriver.setBackgroundResource(R.drawable.return_choose_no);
                                    imgCar.setBackgroundResource(R.drawable.return_choose_yes);
                                }
                            }
                        }
                    } else {
                        AbToastUtil.showToast(PersonalInfoActivity.this,result.getMsg());
                    }
                } else {
                    AbToastUtil.showToast(PersonalInfoActivity.this,"数据解析失败");
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                if(statusCode == 600) {
                    PublicToast.showToast(PersonalInfoActivity.this, "请检查您的网络连接是否可用", 1);
                }
            }
        });
    }
    public static boolean stringFilter(String str) {
        String regEx = "^[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}$";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        boolean flag = m.matches();
        return flag;
    }
    /**
     * 判断字符串中含有汉字，并判断字符串的长度或汉字的个数是否在规定的范围内
     *
     * @param strParameter
     *            :要判断的字符串
     * @param limitLength
     *            :要判断的长度
     * @return true表示在范围内；false表示超出范围
     */
    public boolean validateStrByLength(String strParameter, int limitLength) {
        int temp_int = 0;
        // 假设一个中文占两个英文或数字
        String chinese = "[\u0391-\uFFE5]";
        for (int i = 0; i < strParameter.length(); i++) {
            /* 获取一个字符 */
            String temp = strParameter.substring(i, i + 1);
            /* 判断是否为中文字符 */
            if (temp.matches(chinese)) {
                temp_int += 2;
            } else {
                temp_int += 1;
            }
        }
        // 判断字符串的长度或汉字的个数是否在规定的范围内
        if (temp_int <= limitLength) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 处理回调结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks leave filePath as cleared by picOnClick, so nothing is uploaded.
        if (resultCode == RESULT_OK) {
            filePath = data.getStringExtra("mCurrentPhotoPath");
            // The picked image is previewed at once, before the upload result is known.
            PictureUtil.imagePreview(imgPic, filePath);
            // 上传图片
            if (!AbStrUtil.isEmpty(filePath)) {
                mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "图片上传中,请等一小会");
                mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
                    @Override
                    public void onLoad() {
                        Uploadfile();
                    }
                });
            }
        }
        // The superclass runs after the upload is scheduled, for every result code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
