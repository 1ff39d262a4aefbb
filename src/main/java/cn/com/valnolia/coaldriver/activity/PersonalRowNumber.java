/*
 * Shows the logged-in user's queue numbers as a list. onCreate binds an empty list to the adapter
 * once, and onResume checks the stored login on every return to the screen. With a login it opens
 * a load dialog whose onLoad callback posts the query, and without one it goes to the login
 * screen. A successful reply refills that same list in place and switches between the row layout
 * and the no-number layout. onFinish dismisses the dialog that initData stored in mDialogFragment,
 * so the request must only start after that field is set.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.MyBuyNumModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.RowNumberAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 个人中心我的排号
 *
 */
public class PersonalRowNumber extends BaseActivity {

	// 标题栏,无数据布局和有数据布局
	@AbIocView(id = R.id.personal_row_number_title)
	private TitleBar titleBar;
	/**
	 * Shown instead of llytRow when the server returns an empty dat list; buyNum always sets the
	 * two to opposite visibilities.
	 */
	@AbIocView(id = R.id.personal_row_number_llyt_nonum)
	private LinearLayout llytNoNum;
	@AbIocView(id = R.id.personal_row_number_llyt_row)
	private LinearLayout llytRow;
	// 排号数量控件
	@AbIocView(id = R.id.personal_row_number_list)
	private ListView lstRow;
	// 撤销按钮
	@AbIocView(id = R.id.personal_row_number_btn_cancellation, click = "cancellationOnClick")
	private Button btnCancellation;
	// 排号集合
	private List<MyBuyNumModel> list = null;
	// json
	private Gson gson = new Gson();
	// 网络请求工具类
	private AbHttpUtil mAbHttpUtil = null;
	// 加载对话框
	private AbLoadDialogFragment mDialogFragment = null;
	// 适配器
	private RowNumberAdapter myRowNumberAdapter = null;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.layout_personal_row_number);
		LinearLayout root = (LinearLayout) findViewById(R.id.personal_row_number_root);
		AbViewUtil.scaleContentView(root);
		initTitleBar();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// The adapter keeps this list instance, and buyNum clears and refills it rather than
		// replacing it, so notifyDataSetChanged sees the new rows.
		list = new ArrayList<MyBuyNumModel>();
		myRowNumberAdapter = new RowNumberAdapter(this, list, llytNoNum, llytRow);
		lstRow.setAdapter(myRowNumberAdapter);
    }
			
	@Override
	protected void onResume() {
		super.onResume();
		// 判断是否登录
		UserInfoModel userInfo = AgentUtils.getUserInfo(PersonalRowNumber.this);
		// A login counts only when the user info exists and both the user name and the password
		// are non-empty; anything else leads to the else branch.
		if (userInfo != null && !AbStrUtil.isEmpty(userInfo.getUserName())
				&& !AbStrUtil.isEmpty(userInfo.getPassword())) {
			// 请求服务端数据
			initData();
		} else {
			// CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already on the stack instead of
			// stacking a new one above it.
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The action carries the PersonalCenterActivity class name to LoginActivity.
			intent.setAction(PersonalCenterActivity.class.getName());
			startActivity(intent);
			// Finishing takes this screen off the back stack, so it is not left behind the login
			// screen.
			this.finish();
		}
	}

	/**
	 * 显示加载进度框
	 */
	private void initData() {
		// 显示加载进度框
		mDialogFragment = AbDialogUtil.showLoadDialog(PersonalRowNumber.this,
				R.drawable.ic_load, "查询中,请等一小会");
		// The request starts from onLoad rather than straight away, so mDialogFragment is already
		// assigned when onFinish dismisses it.
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
					@Override
					public void onLoad() {
						// 我的排号
						buyNum();
					}
				});
	}

	public void buyNum() {
		// 创建网络请求参数对象
		AbRequestParams params = new AbRequestParams();
		// 接口名称
		params.put("fun", "baynum.getMyBayNumber");
		// 版本号
		params.put("ver", "2_0");
		// 参数
		Map<String, String> map = new HashMap<String, String>();
		// The user id comes from stored data each call; the "2" type value is sent as it stands.
		map.put("user_type", "2");
		map.put("user_id", AgentUtils.getUserId(PersonalRowNumber.this));
		// The nested map is sent as the single "dat" parameter next to "fun" and "ver".
		params.put("dat", map);
		// 调用网络请求方法
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// json串对象
						ResultModelForString myReceiver = AgentUtils.fromJson(gson,
								content, ResultModelForString.class);
						// A null result means the content could not be parsed, which leads to the
						// generic toast at the end. A ret of 1 means success, and any other ret
						// shows the server's own msg.
						if (myReceiver != null) {
							if (1 == myReceiver.getRet()) {
								if (!myReceiver.getDat().isEmpty()) {
									// 显示有数据布局
									llytRow.setVisibility(View.VISIBLE);
									llytNoNum.setVisibility(View.GONE);
									// 数据解析
									list.clear();
									for (Map<String, String> dat : myReceiver.getDat()) {
										MyBuyNumModel myBuyNum = new MyBuyNumModel(); // 数据实体类
										// Each entry is a string map; every field is read by its
										// key and converted through objectToString.
										myBuyNum.setNumberId(AgentUtils.objectToString(dat.get("number_id")));
										myBuyNum.setNumber(AgentUtils.objectToString(dat.get("number")));
										myBuyNum.setNumDate(AgentUtils.objectToString(dat.get("num_date")));
										myBuyNum.setLicenseNumber(AgentUtils.objectToString(dat.get("license_number")));
										myBuyNum.setCollieryName(AgentUtils.objectToString(dat.get("colliery_name")));
										list.add(myBuyNum);
									}
									// 通知适配器数据改变
									myRowNumberAdapter.notifyDataSetChanged();
								} else {
									llytNoNum.setVisibility(View.VISIBLE);
									llytRow.setVisibility(View.GONE);
								}
							} else {
								AbToastUtil.showToast(PersonalRowNumber.this, myReceiver.getMsg());
							}
						} else {
							AbToastUtil.showToast(PersonalRowNumber.this, "数据解析失败");
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 produces a message; every other failure leaves the
						// current layout and list unchanged.
						if (statusCode == 600) {
							Toast.makeText(PersonalRowNumber.this,
									"请检查您的网络连接是否可用", Toast.LENGTH_LONG)
									.show();
						}
					}

					// Dismisses the dialog opened in initData.
					@Override
					public void onFinish() {
						// 请求服务器完毕关闭加载进度框
						mDialogFragment.dismiss();
					}
				});
	}

	/**
	 * 撤销按钮事件处理
	 * @param v
	 */
	public void cancellationOnClick(View v) {
		// Cancelling only closes the screen; no request is sent.
		this.finish();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		// Hides the base activity's title bar so that this layout's own TitleBar is the only one
		// shown.
		this.getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("排号");
		titleBar.getBtnRight().setVisibility(View.GONE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PersonalRowNumber.this.finish();
			}
		});
	}

}
