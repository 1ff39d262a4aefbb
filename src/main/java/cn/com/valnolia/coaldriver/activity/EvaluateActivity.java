/*
 * Collects a one-to-five star rating and a text review for one transport order and posts them to
 * the server. The transport id and license number arrive as intent extras and are only displayed.
 * The rating lives in the num field, which each star's click handler overwrites. Submitting checks
 * the rating and the text, then opens a loading dialog whose load callback runs refreshTask; that
 * request's listener closes the dialog when the request ends. On a successful result the screen
 * returns RESULT_OK with the transport id to its caller and closes.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
 * 评价页面
 *
 */
public class EvaluateActivity extends BaseActivity {
	@AbIocView(id = R.id.evaluate_title)
	private TitleBar titleBar;// 标题
	@AbIocView(id = R.id.evaluate_txt_transid)
	private TextView txtTransid;
	@AbIocView(id = R.id.evaluate_txt_carnum)
	private TextView txtCarnum;
	@AbIocView(id = R.id.evaluate_edt_evaluate)
	private EditText edtEvaluate;
	@AbIocView(id = R.id.evaluate_btn_commit, click = "commitOnClick")
	private Button btnCommit;

	@AbIocView(id = R.id.evaluate_img_startone, click = "startoneOnClick")
	private ImageView imgStartone;
	@AbIocView(id = R.id.evaluate_img_starttwo, click = "starttwoOnClick")
	private ImageView imgStarttwo;
	@AbIocView(id = R.id.evaluate_img_startthree, click = "startthreeOnClick")
	private ImageView imgStartthree;
	@AbIocView(id = R.id.evaluate_img_startfour, click = "startfourOnClick")
	private ImageView imgStartfour;
	@AbIocView(id = R.id.evaluate_img_startfive, click = "startfiveOnClick")
	private ImageView imgStartfive;

	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	private AbLoadDialogFragment mDialogFragment = null;

	/**
	 * An empty string means no star has been tapped yet; commitOnClick refuses to submit while it
	 * stays empty, and the value is sent as-is in the "star" field.
	 */
	private String num = "";// 星级：1-5

	private String orderId = "";
	/**
	 * Sent as trans_id in the request, and handed back to the caller as the "transId" extra after
	 * a successful submit.
	 */
	private String transId;
	private String licenseNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_evaluate);
		LinearLayout rootLayout = (LinearLayout) this
				.findViewById(R.id.evaluate_root);
		AbViewUtil.scaleContentView(rootLayout);
		initTitleBar();
		mAbHttpUtil = AbHttpUtil.getInstance(EvaluateActivity.this);
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		transId = intent.getStringExtra("transId");
		licenseNumber = intent.getStringExtra("licenseNumber");

		txtTransid.setText(transId);
		txtCarnum.setText(licenseNumber);
	}

	// 点击星星
	public void startoneOnClick(View v) {
		num = "1";
		imgStartone.setBackgroundResource(R.drawable.evaluate_star);
		imgStarttwo.setBackgroundResource(R.drawable.evaluate_star_no);
		imgStartthree.setBackgroundResource(R.drawable.evaluate_star_no);
		imgStartfour.setBackgroundResource(R.drawable.evaluate_star_no);
		imgStartfive.setBackgroundResource(R.drawable.evaluate_star_no);
	}

	public void starttwoOnClick(View v) {
		num = "2";
		imgStartone.setBackgroundResource(R.drawable.evaluate_star);
		imgStarttwo.setBackgroundResource(R.drawable.evaluate_star);
		imgStartthree.setBackgroundResource(R.drawable.evaluate_star_no);
		imgStartfour.setBackgroundResource(R.drawable.evaluate_star_no);
		imgStartfive.setBackgroundResource(R.drawable.evaluate_star_no);
	}

	public void startthreeOnClick(View v) {
		num = "3";
		imgStartone.setBackgroundResource(R.drawable.evaluate_star);
		imgStarttwo.setBackgroundResource(R.drawable.evaluate_star);
		imgStartthree.setBackgroundResource(R.drawable.evaluate_star);
		imgStartfour.setBackgroundResource(R.drawable.evaluate_star_no);
		imgStartfive.setBackgroundResource(R.drawable.evaluate_star_no);
	}

	public void startfourOnClick(View v) {
		num = "4";
		imgStartone.setBackgroundResource(R.drawable.evaluate_star);
		imgStarttwo.setBackgroundResource(R.drawable.evaluate_star);
		imgStartthree.setBackgroundResource(R.drawable.evaluate_star);
		imgStartfour.setBackgroundResource(R.drawable.evaluate_star);
		imgStartfive.setBackgroundResource(R.drawable.evaluate_star_no);
	}

	public void startfiveOnClick(View v) {
		num = "5";
		imgStartone.setBackgroundResource(R.drawable.evaluate_star);
		imgStarttwo.setBackgroundResource(R.drawable.evaluate_star);
		imgStartthree.setBackgroundResource(R.drawable.evaluate_star);
		imgStartfour.setBackgroundResource(R.drawable.evaluate_star);
		imgStartfive.setBackgroundResource(R.drawable.evaluate_star);
	}

	public void commitOnClick(View v) {
		// The checks run in order: a missing rating first, then empty review text. The comparison
		// is against an exactly empty string, so text made only of spaces still passes and is
		// submitted.
		if ("".equals(num)) {
			AbToastUtil.showToast(EvaluateActivity.this, "您没有选择星级，无法提交");
		} else if ("".equals(edtEvaluate.getText().toString())) {
			AbToastUtil.showToast(EvaluateActivity.this, "您没有进行评价，无法提交");
		} else {
			// The request is not sent here; it starts from the dialog's onLoad callback, and
			// onFinish in refreshTask dismisses this same dialog.
			mDialogFragment = AbDialogUtil.showLoadDialog(
					EvaluateActivity.this, R.drawable.ic_load, "查询中,请等一小会");
			mDialogFragment
					.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
						@Override
						public void onLoad() {
							refreshTask();
						}
					});
		}

	}

	/**
	 * 提交
	 */
	public void refreshTask() {
		// Builds the request envelope: the server API name goes in "fun", a version in "ver", and
		// every business field in the nested "dat" map.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "buy.saveWayBillEvaluation");
		params.put("ver", "2_4");

		// dat里放参数
		Map<String, String> dat = new HashMap<String, String>();
		dat.put("user_id", AgentUtils.getUserId(EvaluateActivity.this));
		dat.put("user_type", "2");
		dat.put("trans_id", transId);
		// Reads num and the edit text at send time, so they match whatever was on screen when the
		// dialog started loading.
		dat.put("star", num);
		dat.put("content", edtEvaluate.getText().toString());
		params.put("dat", dat);

		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						// An empty or malformed body parses to null, which is caught below.
						ResultModelForString tm = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (null == tm) {
							AbToastUtil.showToast(EvaluateActivity.this,
									"数据解析失败");
							return;
						}
						// A ret of 1 is the only value treated as success; any other ret shows the
						// server's msg as a toast and leaves the screen open so the user can
						// retry.
						if (1 == tm.getRet()) {
							AbToastUtil.showToast(EvaluateActivity.this, "评价成功");
							Intent intent = new Intent();
							intent.putExtra("transId", transId);
							// Hands the rated transport id back to the activity that started this
							// one for a result, before finish() closes the screen.
							setResult(RESULT_OK, intent);
							finish();
						} else {
							AbToastUtil.showToast(EvaluateActivity.this,
									tm.getMsg());
						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
						// Runs after both success and failure, so the loading dialog does not stay
						// up once the request ends.
						mDialogFragment.dismiss();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 shows the network hint; any other failure status shows
						// no message, though onFinish still closes the dialog.
						if (statusCode == 600) {
							PublicToast.showToast(EvaluateActivity.this,
									"请检查您的网络连接是否可用", 1);
						}
					}
				});
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		// Hides the base activity's own title bar so only the layout's TitleBar shows; its left
		// button closes the screen.
		this.getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("评价");
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// When the back key is pressed down, the screen finishes at once and false is returned
		// without passing the event to the superclass; every other key event takes the normal
		// dispatch path.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
