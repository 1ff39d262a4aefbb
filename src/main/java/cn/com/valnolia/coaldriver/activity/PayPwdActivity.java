/*
 * Lets the user add or change a withdrawal password. onCreate reads an int extra, and the value 1
 * reveals the old-password row and relabels the button as a change. submitOnClick validates the
 * grid fields in a fixed order and then opens a loading dialog. The dialog's onLoad callback runs
 * submitPwd, which posts the passwords to the server and picks the server function from the same
 * flag. The dialog is dismissed in the request's onFinish, and the page closes only when the
 * server returns ret 1.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;
import cn.com.valnolia.coaldriver.widget.gridpasswordview.GridPasswordView;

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
 * 提现密码设置
 */
public class PayPwdActivity extends BaseActivity {

    @AbIocView(id = R.id.pay_pwd_title)
    private TitleBar titleBar;

    
    @AbIocView(id = R.id.pay_pwd_txt_old)
    private TextView txtOld;
    @AbIocView(id = R.id.pay_pwd_txt_new)
    private TextView txtNew;
    
    @AbIocView(id = R.id.pay_pwd_gpv_old_pwd)
    private GridPasswordView gpvOldPwd;
    @AbIocView(id = R.id.pay_pwd_gpv_new_pwd)
    private GridPasswordView gpvNewPwd;
    
    @AbIocView(id = R.id.pay_pwd_gpv_new_pwd_again)
    private GridPasswordView gpvNewPwdAgain;
    
    @AbIocView(id = R.id.pay_pwd_btn_submit, click = "submitOnClick")
    private Button btnSubmit;
    
	/**
	 * Created in submitOnClick and dismissed in the request's onFinish, so submitPwd must only run
	 * after this dialog has been shown.
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	/**
	 * Holds 1 when a password already exists; any other value, including the default 0 when the
	 * extra is absent, takes the add path. It is read once in onCreate and consulted again in
	 * submitPwd.
	 */
	private int hasPwd;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 添加主布局
        setAbContentView(R.layout.layout_pay_pwd);
		// 屏幕适配
		AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.pay_pwd_root));
		// 实例化AbHttpUtil
		mAbHttpUtil = AbHttpUtil.getInstance(this);

		// 初始化头部标题栏
        initTitleBar();
        
        // 获取传递数据
		hasPwd = getIntent().getIntExtra("transfer_key", 0);
		// Only the exact value 1 changes the old-password row; otherwise it keeps the layout's own
		// visibility. submitOnClick reads that visibility, not hasPwd, to decide whether an old
		// password is required.
		if(1 == hasPwd){
		    // 已有支付密码
		    txtOld.setVisibility(View.VISIBLE);
	        gpvOldPwd.setVisibility(View.VISIBLE);
	        btnSubmit.setText("修改");
		}
		
    }
    
    /**
     * Each check stops at the first failure with a toast: old password (unless its row is GONE),
     * new password, repeat, match, then new differs from old. The loading dialog and request start
     * only when all of them pass.
     */
    public void submitOnClick(View v){
        if(gpvOldPwd.getVisibility() != View.GONE && AbStrUtil.isEmpty(gpvOldPwd.getPassWord())){
            AbToastUtil.showToast(PayPwdActivity.this, "请输入旧密码");
            return;
        }
        if(AbStrUtil.isEmpty(gpvNewPwd.getPassWord())){
            AbToastUtil.showToast(PayPwdActivity.this, "请输入新密码");
            return;
        }
        if(AbStrUtil.isEmpty(gpvNewPwdAgain.getPassWord())){
            AbToastUtil.showToast(PayPwdActivity.this, "请再次输入新密码");
            return;
        }
        // On a mismatch both new-password fields are cleared, e.g. "1234" against "1243" empties
        // both so the pair is retyped; the old password is kept.
        if(!gpvNewPwd.getPassWord().equals(gpvNewPwdAgain.getPassWord())){
            AbToastUtil.showToast(PayPwdActivity.this, "两次新密码请保持一致");
            // 清空内容
            gpvNewPwd.clearPassword();
            gpvNewPwdAgain.clearPassword();
            return;
        }
        // Skipped when the old row is GONE, so only the change path reaches it; only the new field
        // is cleared here, leaving the repeat field filled.
        if(gpvOldPwd.getVisibility() != View.GONE && gpvOldPwd.getPassWord().equals(gpvNewPwd.getPassWord())){
            AbToastUtil.showToast(PayPwdActivity.this, "新密码不能和旧密码一样");
            // 清空内容
            gpvNewPwd.clearPassword();
            return;
        }
        
        // 显示正等对话框
        mDialogFragment = AbDialogUtil.showLoadDialog(PayPwdActivity.this, 
                R.drawable.ic_load, "查询中,请等一小会");
        // The request starts from the dialog's onLoad callback rather than directly, so the dialog
        // already exists when onFinish dismisses it.
        mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

            @Override
            public void onLoad() {
                submitPwd();
            }
        });
    }
    
    private void submitPwd(){
        //配置公共请求参数
        AbRequestParams params = new AbRequestParams();
        // hasPwd chooses between the change and add server functions; the payload shape is the
        // same for both.
        if(1 == hasPwd){
            params.put("fun", "mine.changeWithdrawPWD");
        } else {
            params.put("fun", "mine.addWithdrawPWD");
        }
        params.put("ver", "2_4");
        //公共参数
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_type", "2");
        map.put("user_id", AgentUtils.getUserId(PayPwdActivity.this));
        // ---------------------params-------------------------
        map.put("old_pwd", gpvOldPwd.getPassWord());
        map.put("withdraw_pwd", gpvNewPwd.getPassWord());
        params.put("dat", map);
        String apiUrlAddress = AgentUtils.getServerUrl(getApplicationContext());
        mAbHttpUtil.post(apiUrlAddress, params, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // A null result from fromJson is reported as a parse failure. A parsed result
                // whose ret is not 1 shows the server's message and keeps the page open for
                // another attempt.
                ResultModelForObject mResultModel = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
                if(mResultModel != null){
                    if(1 == mResultModel.getRet()){
                        // 设置成功,关闭页面
                        finish();
                    } else {
                        AbToastUtil.showToast(PayPwdActivity.this, mResultModel.getMsg());
                    }
                } else {
                    AbToastUtil.showToast(PayPwdActivity.this, "数据解析失败");
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Only status 600 gives feedback, a long network-unavailable toast; any other
                // failure status shows nothing, though onFinish still dismisses the dialog.
                switch (statusCode) {// 网络连接失败
                    case 600:
                        PublicToast.showToast(
                                PayPwdActivity.this,
                                "请检查您的网络连接是否可用",
                                Toast.LENGTH_LONG);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the dialog from submitOnClick does not
                // stay on screen.
                mDialogFragment.dismiss();
            }

        });
    }    
    
    /**
     * 初始化标题
     */
    private void initTitleBar() {
        // 不用原有标题栏
        getTitleBar().setVisibility(View.GONE);
        // 标记标题栏样式
        titleBar.getTxtTitle().setText("提现密码");
        // 标题栏返回按钮
        titleBar.getBtnLeft().setVisibility(View.VISIBLE);
        // Closes the page without submitting anything.
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
    }
    
    /**
     * 相应退出按钮
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back-key ACTION_DOWN finishes the page and returns false without passing the event on.
        // The matching ACTION_UP and every other key event go to the superclass.
        boolean ret = false;
        
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
                // 直接关闭页面
                finish();
            } else {
                ret = super.dispatchKeyEvent(event);
            }
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        
        return ret;
    }
}
