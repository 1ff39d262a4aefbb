/*
 * Displays one system message fetched from the server. onCreate reads the MessageModel from the
 * "transfer_key" extra and treats the intent action as the caller's class name. initData then
 * shows a load dialog whose onLoad runs refreshTask. That posts mine.getSysInfoDetail with the
 * user id, user_type "2" and the message id, fills the title, time and content views on success,
 * and dismisses the dialog when finished. The back button reopens the message list unless the
 * caller was that list.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.MessageModel;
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
 * 类描述：消息详情
 */
@SuppressWarnings("deprecation")
public class MessageDetailActivity extends BaseActivity {
	@AbIocView(id = R.id.message_detail_title)
	private TitleBar titleBar;
	@AbIocView(id = R.id.message_detail_txt_title)
	private TextView txtTitle;
	@AbIocView(id = R.id.message_detail_txt_time)
	private TextView txtTime;
	@AbIocView(id = R.id.message_detail_txt_content)
	private TextView txtContent;
	
	private MessageModel messageModel;//传入的系统消息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.layout_message_detail);
		// 注册屏幕适应函数
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.message_detail_root));
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		initTitleBar();
		// 传入消息
		messageModel = (MessageModel) this.getIntent().getSerializableExtra("transfer_key");
		// The caller is expected to put its class name in the action. If there is no action, the
		// back button always opens the list.
		fromAction = this.getIntent().getAction();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The request is deferred to the dialog's onLoad, so the dialog exists before onFinish
		// dismisses it.
		mDialogFragment = AbDialogUtil.showLoadDialog(this,
				R.drawable.ic_load, "查询中,请等一小会");

		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

			@Override
			public void onLoad() {
				refreshTask();
			}
		});
	}

	private void initTitleBar() {
		this.getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("消息详情");
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// If fromAction equals SystemMessageListActivity's class name, the screen just
				// finishes. Any other value, such as "" or null, starts the list first and then
				// finishes.
				if (!SystemMessageListActivity.class.getName().equals(fromAction)) {
					Intent intent = new Intent();
					intent.setClass(MessageDetailActivity.this, SystemMessageListActivity.class);
					startActivity(intent);
				}
				MessageDetailActivity.this.finish();
			}
		});
	}

	private AbLoadDialogFragment mDialogFragment = null;
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	private String fromAction = "";//上一个activity

	public void refreshTask() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "mine.getSysInfoDetail");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("msg_id", messageModel.getMsg_id());
		// The per-call fields travel as a nested map under "dat", next to the "fun" and "ver"
		// keys.
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {

					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForString resultModel = AgentUtils.fromJson(gson,
								content, ResultModelForString.class);
						if (null != resultModel) {
							// ret 1 means success. Any other value shows the server's own message.
							if (1 == resultModel.getRet()) {
								// Each entry overwrites all three views, so with several entries
								// the last one wins. An empty list leaves the views as laid out.
								for (Map<String, String> dataMap : resultModel
										.getDat()) {
									txtTitle.setText(dataMap.get("title"));
									txtTime.setText(dataMap.get("dateline"));
									txtContent.setText(dataMap.get("content"));
								}
							} else {
								AbToastUtil.showToast(
										MessageDetailActivity.this,
										resultModel.getMsg());
							}
						} else {
							AbToastUtil.showToast(MessageDetailActivity.this,
									"数据解析失败");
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
						// Only status 600 produces a network toast; other failures are silent
						// apart from closing the dialog.
						if (statusCode == 600) {
							PublicToast.showToast(MessageDetailActivity.this,
									"请检查您的网络连接是否可用", 1);
						}
					}

					// 完成后调用，失败，成功
					@Override
					public void onFinish() {
						// Runs after both success and failure, so the dialog is closed in every
						// case.
						mDialogFragment.dismiss();
					}
				});
	}
}
