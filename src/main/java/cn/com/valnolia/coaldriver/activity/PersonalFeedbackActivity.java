/*
 * Lets the user type feedback and post it to the server. Tapping commit rejects empty text,
 * otherwise it shows a load dialog whose load callback sends the stored message. A ret of 1 toasts
 * success and closes the screen, any other ret toasts the server's msg, and status 600 toasts a
 * network hint.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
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
 * 个人中心-点击意见反馈跳转页面
 */
public class PersonalFeedbackActivity extends BaseActivity {

	@AbIocView(id = R.id.personal_feek_back_title)
	private TitleBar titleBar;
	@AbIocView(id = R.id.personal_feek_back_txt_help_phone)
	private TextView txtHelpPhone;// 反馈帮助热线
	@AbIocView(id = R.id.personal_feek_back__edt_advice)
	private EditText edtAdvice;// 反馈意见
	/**
	 * The click attribute names toCommit as this button's handler, so that method must keep its
	 * name and its View parameter.
	 */
	@AbIocView(id = R.id.personal_feek_back__btn_commit, click = "toCommit")
	private Button btnCommit;// 提交
	/**
	 * Set by toCommit and read later by Uploadfile, so the upload always sends the text captured
	 * at the last commit tap.
	 */
	private String message = null;
	private Gson gson = new Gson();
	private AbHttpUtil mAbHttpUtil = null;
	private AbLoadDialogFragment mDialogFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置页面样式
		setAbContentView(R.layout.layout_personal_feed_back);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.personal_feek_back_root));
		// 初始化
		initTitleBar();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		txtHelpPhone.setText("您的宝贵意见对我们很重要；如有紧急问题可拨打客服电话:400-0000-000获得及时帮助");
	}

	// 提交意见
	public void toCommit(View v) {
		// Only an exactly empty string is rejected; text made only of spaces passes and is sent.
		message = edtAdvice.getText().toString();
		if (message.equals("")) {
			AbToastUtil.showToast(PersonalFeedbackActivity.this,
					"内容不能为空，请重新输入！");
		} else {
			// A new dialog is created on each valid tap, and its onLoad starts the upload.
			mDialogFragment = AbDialogUtil.showLoadDialog(
					PersonalFeedbackActivity.this,
					R.drawable.ic_load, "查询中,请等一小会");
			mDialogFragment
					.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
						@Override
						public void onLoad() {
							Uploadfile();
						}
					});
		}
	}

	// 提交的网络连接
	public void Uploadfile() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "common.saveFeedBack");
		params.put("ver", "2_4");
		// Here user_type goes in the top-level params beside fun and ver, not inside dat.
		params.put("user_type", "2");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("content", message);
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						// 开始执行前
					}

					// Runs after success or failure, so the dialog always closes.
					@Override
					public void onFinish() {
						// 完成后调用，失败，成功，都要调用
						mDialogFragment.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, String content) {

						ResultModelForString resultModel = AgentUtils.fromJson(gson,
								content, ResultModelForString.class);
						// A null result leaves the screen open and shows no message.
						if (resultModel != null) {
							if (1 == resultModel.getRet()) {
								AbToastUtil.showToast(
										PersonalFeedbackActivity.this,
										"提交成功");
								// Closes the screen only after the server confirms with ret 1.
								finish();
							} else {
								AbToastUtil.showToast(
										PersonalFeedbackActivity.this,
										resultModel.getMsg());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// 网络联接错误
						if (statusCode == 600) {
							PublicToast
									.showToast(
											PersonalFeedbackActivity.this,
											"请检查您的网络连接是否可用",
											Toast.LENGTH_LONG);
						}
					}
				});

	}

	// 标题栏
	private void initTitleBar() {
		// Hides the base activity's title bar so only the layout's TitleBar is shown.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("意见反馈");
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

}
