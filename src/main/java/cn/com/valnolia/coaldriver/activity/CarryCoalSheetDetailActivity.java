/*
 * Shows one coal pickup sheet, named by the "transfer_key" intent extra, and lets the driver
 * confirm the pickup. onCreate reads the sheet number and calls initData, which draws a QR code of
 * that number and opens a load dialog whose load callback runs refreshTask to fetch and fill in
 * the details and store mentId. The commit button opens a confirmation dialog, then a second load
 * dialog whose callback runs commit, which posts mentId. Both requests share mDialogFragment, and
 * each request's onFinish dismisses the dialog stored there at that moment.
 */
package cn.com.valnolia.coaldriver.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.utils.qrcode.EncodingHandler;
import cn.com.valnolia.coaldriver.widget.PublicToast;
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
import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Map;

/**
 * Views are bound from the layout by the AbIocView annotations once setAbContentView has run in
 * onCreate.
 */
public class CarryCoalSheetDetailActivity extends BaseActivity {

	/** 标题类 **/
	@AbIocView(id = R.id.carry_coal_sheet_detail_title)
	private TitleBar titleBar;
	
	/** 内容类 **/
	@AbIocView(id = R.id.carry_coal_sheet_detail_img_code)
	private ImageView imgCode;
	/**
	 * Switches between the carried and not-carried status drawables depending on the sheet status
	 * or a successful confirmation.
	 */
	@AbIocView(id = R.id.carry_coal_sheet_detail_img_status)
	private ImageView imgStatus;
	@AbIocView(id = R.id.carry_coal_sheet_detail_txt_code_label)
	private TextView txtCodeLabel;
	/**
	 * Shown only when the response row has mine_type "0", which also hides the mine row and the
	 * commit button.
	 */
	@AbIocView(id = R.id.carry_coal_sheet_detail_llyt_code_label)
	private LinearLayout llytCarnum;
	/**
	 * Shown only when mine_type is "1", together with the commit button.
	 */
	@AbIocView(id = R.id.carry_coal_sheet_detail_llyt_ment)
	private LinearLayout llytMent;
	@AbIocView(id = R.id.carry_coal_sheet_detail_txt_sheet_id_label)
	private TextView txtSheetIdLabel;
	@AbIocView(id = R.id.carry_coal_sheet_detail_txt_sheet_id)
	private TextView txtSheetId;
	@AbIocView(id = R.id.carry_coal_sheet_detail_txt_order_id_label)
	private TextView txtOrderIdLabel;
	@AbIocView(id = R.id.carry_coal_sheet_detail_txt_order_id)
	private TextView txtOrderId;
	@AbIocView(id = R.id.carry_coal_sheet_detail_txt_address_label)
	private TextView txtAddressLabel;
	@AbIocView(id = R.id.carry_coal_sheet_detail_txt_address)
	private TextView txtAddress;
	@AbIocView(id = R.id.carry_coal_sheet_detail_txt_type_label)
	private TextView txtCoalTypeLabel;
	@AbIocView(id = R.id.carry_coal_sheet_detail_txt_type)
	private TextView txtCoalType;
	@AbIocView(id = R.id.carry_coal_sheet_detail_txt_process_label)
	private TextView txtProcessLabel;
	@AbIocView(id = R.id.carry_coal_sheet_detail_txt_process)
	private TextView txtProcess;
	@AbIocView(id = R.id.carry_coal_sheet_detail_txt_heat_label)
	private TextView txtHeatLabel;
	@AbIocView(id = R.id.carry_coal_sheet_detail_txt_heat)
	private TextView txtHeat;
	@AbIocView(id = R.id.carry_coal_sheet_detail_txt_help_label)
	private TextView txtHelpLabel;
	@AbIocView(id = R.id.carry_coal_sheet_detail_txt_help)
	private TextView txtHelp;
	@AbIocView(id = R.id.carry_coal_sheet_detail_txt_carnum_label)
	private TextView txtCarnumLabel;
	@AbIocView(id = R.id.carry_coal_sheet_detail_txt_carnum)
	private TextView txtCarnum;
	/**
	 * The annotation names the click handler by the string "commitOnClick", so renaming that
	 * method breaks the binding without any compile error.
	 */
	@AbIocView(click = "commitOnClick", id = R.id.carry_coal_sheet_detail_btn_commit)
	private Button btnCommit;
	@AbIocView(id = R.id.carry_coal_sheet_detail_txt_ment)
	private TextView txtMent;
	@AbIocView(id = R.id.carry_coal_sheet_detail_txt_ment_add)
	private TextView txtMentAdd;

	// 提煤单编号
	private String sheetId;
	/**
	 * Assigned in onCreate before initData, so both request methods can use it.
	 */
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	/**
	 * Replaced by each new load dialog, so onFinish in either request dismisses whichever dialog
	 * was opened last.
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	// 矿点编号
	private String mentId = "";
	/**
	 * Set to true only after the server accepts a pickup confirmation.
	 */
	private boolean falg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_carry_coal_sheet_detail);
		// Scales the root layout before any view is changed, so later text and image updates land
		// on the scaled views.
		AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.carry_coal_sheet_detail_root));
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		initTitleBar();
		// 得到提煤单编号
		sheetId = this.getIntent().getStringExtra("transfer_key");

		// initData runs only for a non-empty sheet number, so the QR code and the detail request
		// never see a null or empty sheetId; otherwise a toast is shown and the page closes.
		if(!AbStrUtil.isEmpty(sheetId)){
			txtSheetId.setText(sheetId);
			initData();
		}else{
			// 如果没有得到提煤单编号，提示，并关闭此页面
			AbToastUtil.showToast(this, "没有查询到此提煤单");
			finish();
		}
		
	}

	/**
	 * Pickup takes two steps: the confirmation dialog's positive listener opens a load dialog,
	 * closes the confirmation dialog, and the load dialog's onLoad callback then runs commit.
	 */
	public void commitOnClick(View view){
		DialogUtils.getInstance(this).createDialog("", "是否确认提煤", "", null, "",new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialogFragment = AbDialogUtil.showLoadDialog(CarryCoalSheetDetailActivity.this, R.drawable.ic_load, "查询中,请等一小会");
				mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
					@Override
					public void onLoad() {
						commit();
					}
				});
				// 取消对话框
				DialogUtils.dismissDialog();
			}
		});
	}
	
	/**
	 * Posts waybill.setCoalNumber at version 2_4 with user_id, user_type "2" and the mentId saved
	 * by refreshTask, all packed into the "dat" map.
	 */
	public void commit() {
		
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "waybill.setCoalNumber");
		params.put("ver", "2_4");
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("ment_id", mentId);
		
		params.put("dat", map);

		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						// Gson解析得到数据后
						ResultModelForObject result = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);
						// A null result means the JSON could not be parsed into
						// ResultModelForObject, which gets its own toast.
						if (result != null) {
							// ret 1 means accepted; this branch gives the same greyed look as
							// status "141" in refreshTask, so changes to one list of recoloured
							// views should be made in the other too.
							if ( 1 == result.getRet()) {
								falg = true;
								// 可用逻辑
								imgStatus
										.setImageResource(R.drawable.status_carried);
								btnCommit.setText("已提煤");
								// Disabling the button after success stops a second confirmation
								// from being sent.
								btnCommit.setClickable(false);
								btnCommit.setEnabled(false);
								txtSheetIdLabel.setTextColor(getResources().getColor(R.color.carrytxt));
								txtOrderIdLabel.setTextColor(getResources().getColor(R.color.carrytxt));
								txtAddressLabel.setTextColor(getResources().getColor(R.color.carrytxt));
								txtCoalTypeLabel.setTextColor(getResources().getColor(R.color.carrytxt));
								txtProcessLabel.setTextColor(getResources().getColor(R.color.carrytxt));
								txtHeatLabel.setTextColor(getResources().getColor(R.color.carrytxt));
								txtHelpLabel.setTextColor(getResources().getColor(R.color.carrytxt));
								txtCarnumLabel.setTextColor(getResources().getColor(R.color.carrytxt));
								txtCarnum.setTextColor(getResources().getColor(R.color.carrytxt));
								txtSheetId.setTextColor(getResources().getColor(R.color.carrytxt));
								txtOrderId.setTextColor(getResources().getColor(R.color.carrytxt));
								txtAddress.setTextColor(getResources().getColor(R.color.carrytxt));
								txtCoalType.setTextColor(getResources().getColor(R.color.carrytxt));
								txtProcess.setTextColor(getResources().getColor(R.color.carrytxt));
								txtHeat.setTextColor(getResources().getColor(R.color.carrytxt));
								txtHelp.setTextColor(getResources().getColor(R.color.carrytxt));
								txtCodeLabel.setTextColor(getResources().getColor(R.color.carrytxt));
								txtMent.setTextColor(getResources().getColor(R.color.carrytxt));
								txtMentAdd.setTextColor(getResources().getColor(R.color.carrytxt));
								// 提示确认提煤成功
								AbToastUtil.showToast(
										CarryCoalSheetDetailActivity.this,
										"确认提煤成功");
							} else {
								// 不可用逻辑
								AbToastUtil.showToast(
										CarryCoalSheetDetailActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(
									CarryCoalSheetDetailActivity.this,
									"数据解析失败");
						}
					}

					@Override
					public void onStart() {
					}

					// 请求失败后会调用这里
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 produces a network toast; any other failure code shows
						// nothing to the user.
						if(statusCode == 600){
							PublicToast.showToast(CarryCoalSheetDetailActivity.this, "请检查您的网络连接是否可用", 1);
						}
					}

					// 结束后会调用这里
					@Override
					public void onFinish() {
						// The load dialog stays up for the whole request because it is dismissed
						// only here, after success or failure.
						mDialogFragment.dismiss();
					}
			

				});
	}
	
	// 加载数据
	private void initData() {
		
		// 显示自定义加载框
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load,
				"查询中,请等一小会");
		/** 设置加载框监听器 */
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
					// 加载数据
					@Override
					public void onLoad() {
						// The detail request starts only from the dialog's load callback, so the
						// loading dialog is on screen while the request runs.
						refreshTask();
					}
				});
		// The QR code depends only on sheetId and is drawn right away, whatever the outcome of the
		// request.
		createQRCode();
	}
	
	/**
	 * 创建二维码图片
	 */
	private void createQRCode() {
		try {
			// Encodes the sheet number itself, so the image stays the same no matter what the
			// server returns.
			Bitmap qrCodeBitmap = EncodingHandler.createQRCode(sheetId, 750);
			imgCode.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			// If encoding fails, an error image is shown instead of leaving the view empty.
			imgCode.setImageResource(R.drawable.image_error);
		}
	}

	/** 初始化标题栏 */
	private void initTitleBar() {
		// Hides the base activity's title bar and uses the layout's own TitleBar, whose left
		// button closes the page.
		this.getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("提煤单");
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	


	// 执行数据请求方法
	public void refreshTask() {

		AbRequestParams params = new AbRequestParams();
		// Asks waybill.getCoalNumberDetail at version 2_4 for the sheet number read in onCreate.
		params.put("fun", "waybill.getCoalNumberDetail");
		params.put("ver", "2_4");
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("coal_number", sheetId);
		
		params.put("dat", map);

		// 执行请求
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						// Gson解析得到数据后
						ResultModelForObject result = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);
						if (result != null) {
							if ( 1 == result.getRet()) {
								// Each row in dat writes to the same views and to mentId, so with
								// several rows the last one decides what is shown and what commit
								// sends.
								for (Map<String, Object> map : result.getDat()) {
									
									// A mine_type other than "0" or "1" leaves the row and button
									// visibility as they were before.
									if("0".equals(AgentUtils.objectToString(map.get("mine_type")))) {
										llytCarnum.setVisibility(View.VISIBLE);
										llytMent.setVisibility(View.GONE);
										btnCommit.setVisibility(View.GONE);
									} 
									if("1".equals(AgentUtils.objectToString(map.get("mine_type")))) {
										llytCarnum.setVisibility(View.GONE);
										llytMent.setVisibility(View.VISIBLE);
										btnCommit.setVisibility(View.VISIBLE);
									}
									
									// Saved so that a later commit can send this row's ment_id.
									mentId = AgentUtils.objectToString(map.get("ment_id"));
									txtMentAdd.setText(AgentUtils.objectToString(map.get("ment_address")));
									txtOrderId.setText(AgentUtils.objectToString(map.get("order_id")));
									
									String status = AgentUtils.objectToString(map.get("coal_number_status"));
									
									// "141" greys the page and locks the button; "140" or "142"
									// only sets the not-carried icon; any other status leaves the
									// icon and the button unchanged.
									if ("141".equals(status)) {
										// 已提煤
										btnCommit.setText("已提煤");
										btnCommit.setClickable(false);
										btnCommit.setEnabled(false);
										imgStatus.setImageResource(R.drawable.status_carried);
										txtSheetIdLabel.setTextColor(getResources().getColor(R.color.carrytxt));
										txtOrderIdLabel.setTextColor(getResources().getColor(R.color.carrytxt));
										txtAddressLabel.setTextColor(getResources().getColor(R.color.carrytxt));
										txtCoalTypeLabel.setTextColor(getResources().getColor(R.color.carrytxt));
										txtProcessLabel.setTextColor(getResources().getColor(R.color.carrytxt));
										txtHeatLabel.setTextColor(getResources().getColor(R.color.carrytxt));
										txtHelpLabel.setTextColor(getResources().getColor(R.color.carrytxt));
										txtCarnumLabel.setTextColor(getResources().getColor(R.color.carrytxt));
										txtCarnum.setTextColor(getResources().getColor(R.color.carrytxt));
										txtSheetId.setTextColor(getResources().getColor(R.color.carrytxt));
										txtOrderId.setTextColor(getResources().getColor(R.color.carrytxt));
										txtAddress.setTextColor(getResources().getColor(R.color.carrytxt));
										txtCoalType.setTextColor(getResources().getColor(R.color.carrytxt));
										txtProcess.setTextColor(getResources().getColor(R.color.carrytxt));
										txtHeat.setTextColor(getResources().getColor(R.color.carrytxt));
										txtHelp.setTextColor(getResources().getColor(R.color.carrytxt));
										txtCodeLabel.setTextColor(getResources().getColor(R.color.carrytxt));
										txtMent.setTextColor(getResources().getColor(R.color.carrytxt));
										txtMentAdd.setTextColor(getResources().getColor(R.color.carrytxt));
									} else if ("140".equals(status)
											|| "142".equals(status)) {
										// 未提煤
										imgStatus
												.setImageResource(R.drawable.status_not_carry);
									
									}
									
									txtCoalType.setText(AgentUtils.objectToString(map.get("coal_name")));
									txtAddress.setText(AgentUtils.objectToString(map.get("colliery")));
									txtProcess.setText(AgentUtils.objectToString(map.get("process")));
									// The unit text is appended before conversion, so a caloricity
									// of 5500 is shown as "5500(±100)Kcal/kg".
									txtHeat.setText(AgentUtils.objectToString(map.get("caloricity") + "(±100)Kcal/kg"));
									txtHelp.setText(AgentUtils.objectToString(map.get("tel")));
									
									// The car number comes from the locally stored user info, not
									// from the server response.
									UserInfoModel user = AgentUtils.getUserInfo(CarryCoalSheetDetailActivity.this);
									
									txtCarnum.setText(user.getCarNumber());
								}
							} else {
								// 显示错误信息
								AbToastUtil.showToast(
										CarryCoalSheetDetailActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(
									CarryCoalSheetDetailActivity.this,
									"数据解析失败");
						}
					}

					@Override
					public void onStart() {
					}

					// 请求失败后会调用这里
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// As in commit, only status 600 gets a toast; other failures just close
						// the dialog in onFinish.
						if(statusCode == 600){
							PublicToast.showToast(CarryCoalSheetDetailActivity.this, "请检查您的网络连接是否可用", 1);
						}
					}

					// 结束后会调用这里
					@Override
					public void onFinish() {
						// Closes the dialog opened in initData once the detail request has ended.
						mDialogFragment.dismiss();
					}
			

				});
	}
	
}
