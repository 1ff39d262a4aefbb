/*
 * Lets a user fill in a driver or cargo-owner profile and upload photos of identity and vehicle
 * documents. onCreate sets up the text watchers that enable the commit button, then loads the
 * profile through downLoadInfo and the two review-status queries through initData. Role clicks
 * switch which document rows are visible. Each document click records a business type in num and a
 * target in falg; onActivityResult then routes the picked photo to Commit, and a successful upload
 * re-reads the review status for the current role. commitOnClick validates the fields before
 * UploadName and, optionally, sendreferrals post them; all requests share mAbHttpUtil or
 * mMultiFileUtil and the single mDialogFragment.
 */
package cn.com.valnolia.coaldriver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.CredentialsModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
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
import com.ab.http.MultiFileHttpUtil;
import com.ab.http.MultiFileRequestParams;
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
 * 完善个人信息
 */
public class ImprovePersonalInformationActivity extends BaseActivity {
	/** 标题 **/
	@AbIocView(id = R.id.improve_personal_info_title)
	private TitleBar titleBar;

	// 提交按钮
	@AbIocView(id = R.id.improve_personal_info_btn_commit, click = "commitOnClick")
	private Button btnCommit;
	// 司机部分
	@AbIocView(id = R.id.improve_personal_info_llyt_driver, click = "driverOnClick")
	private LinearLayout llytDriver;
	/**
	 * Driver-only region: driverOnClick and the driver_type 2 or 0 branches of downLoadInfo show
	 * it, while buyerOnClick and the driver_type 1 branch hide it.
	 */
	@AbIocView(id = R.id.improve_personal_info_llyt_driver_type)
	private LinearLayout llytDriverType;
	@AbIocView(id = R.id.improve_personal_info_img_driver)
	private ImageView imgDirver;
	/**
	 * Every edit is rewritten in uppercase by its watcher; commitOnClick checks it against
	 * stringFilter only in the driver role, but UploadName sends its text as license_number in
	 * both roles.
	 */
	@AbIocView(id = R.id.improve_personal_info_edt_car_num)
	private EditText edtCarNum;

	// 货主部分
	@AbIocView(id = R.id.improve_personal_info_llyt_buyer, click = "buyerOnClick")
	private LinearLayout llytCar;

	/**
	 * Drives the commit button through nickNameFlag; downLoadInfo leaves it blank when the
	 * server's real_name equals the mobile number.
	 */
	@AbIocView(id = R.id.improve_personal_info_edt_name)
	private EditText edtName;
	/**
	 * Filled only from the mobile value in downLoadInfo; nothing here sends it back.
	 */
	@AbIocView(id = R.id.improve_personal_info_txt_phone)
	private TextView txtPhone;
	/**
	 * Shows the masked number from downLoadInfo; any edit sets editIdentityCardFlg, and only then
	 * is the typed text sent instead of mIdentityCard.
	 */
	@AbIocView(id = R.id.improve_personal_info_edt_id_num)
	private EditText edtIdNum;
	/**
	 * Made non-focusable once the server reports an invitation code; its text goes to
	 * sendreferrals only while no such code is known.
	 */
	@AbIocView(id = R.id.improve_personal_info_edt_invitation_code)
	private EditText edtInvitationCode;

	// 服务电话
	@AbIocView(id = R.id.improve_personal_info_txt_service_line)
	private TextView txtServiceLine;

	// 头像显示
	@AbIocView(id = R.id.improve_personal_info_img_pic, click = "picOnClick")
	private RoundImageView imgPic;
	// 黑色线
	@AbIocView(id = R.id.improve_personal_info_llyt_line)
	private LinearLayout llytLine;
	// 审核失败提示
	@AbIocView(id = R.id.improve_personal_info_llyt_mess)
	private LinearLayout llytMess;
	/**
	 * Shows failDriverInfo or failBuyerInfo, depending on which role last set it.
	 */
	@AbIocView(id = R.id.improve_personal_info_txt_mess)
	private TextView txtMess;

	// 车牌号填写部分
	@AbIocView(id = R.id.improve_personal_info_llyt_car_num_line)
	private LinearLayout llytCarNumLine;
	/**
	 * Plate entry row, toggled together with llytCarNumLine so the separator never shows without
	 * the row.
	 */
	@AbIocView(id = R.id.improve_personal_info_rlyt_car_num)
	private RelativeLayout rlytCarNum;

	// 货主选择图标
	@AbIocView(id = R.id.improve_personal_info_img_car)
	private ImageView imgCar;
	// 驾驶证图片
	@AbIocView(id = R.id.improve_personal_info_img_licence, click = "licenceOnClick")
	private ImageView imgLicence;
	// 行驶证图片
	@AbIocView(id = R.id.improve_personal_info_img_license, click = "licenseOnClick")
	private ImageView imgLicense;
	// 运输证图片
	@AbIocView(id = R.id.improve_personal_info_img_operations, click = "operationsOnClick")
	private ImageView imgOperations;
	/**
	 * Every role switch and both role branches of downLoadInfo make this visible; nothing shown
	 * here hides it again.
	 */
	@AbIocView(id = R.id.improve_personal_info_llyt_all_type)
	private LinearLayout llytAllType;
	// 司机证件
	@AbIocView(id = R.id.improve_personal_info_llyt_cread_driver)
	private LinearLayout llytCreadTypeDriver;
	/**
	 * Picker for document type 4; downLoadDriverType makes it clickable only for status "0" or
	 * "3".
	 */
	@AbIocView(id = R.id.improve_personal_info_img_cread_driver, click = "creadDriverOnClick")
	private ImageView imgCreadDriver;
	/**
	 * Status icons for document types 5, 6 and 7 follow; downLoadDriverType sets each from its own
	 * status, and UploadDriverfile sets all of them to the not-submitted icon when the server
	 * returns no rows.
	 */
	@AbIocView(id = R.id.improve_personal_info_img_licence_type)
	private ImageView imgLicenceType;
	@AbIocView(id = R.id.improve_personal_info_img_license_type)
	private ImageView imgLicenseType;
	@AbIocView(id = R.id.improve_personal_info_img_operations_type)
	private ImageView imgOperationsType;

	// 货主证件
	@AbIocView(id = R.id.improve_personal_info_llyt_cread_buyer)
	private LinearLayout llytCreadTypeBuyer;
	/**
	 * Status icon for business type 3, set by downLoadBuyersType or by the empty-reply branch of
	 * UploadBuyerfile.
	 */
	@AbIocView(id = R.id.improve_personal_info_img_cread_type_buyer)
	private ImageView imgCreadTypeBuyer;
	/**
	 * Clicking sets num to "3" before the photo picker opens.
	 */
	@AbIocView(id = R.id.improve_personal_info_img_cread_buyer, click = "creadBuyerOnClick")
	private ImageView imgCreadBuyer;
	/**
	 * Status icon for business type 4, paired with imgCreadDriver.
	 */
	@AbIocView(id = R.id.improve_personal_info_img_cread_type_driver)
	private ImageView imgCreadTypeDriver;
	/**
	 * Buyer-only row for the type 18 photo; hidden whenever the driver role is shown.
	 */
	@AbIocView(id = R.id.improve_personal_info_llyt_hold_cread)
	private LinearLayout llytHoldCreadType;
	/**
	 * Clicking sets num to "18"; clickable only while downLoadBuyersType sees status "0" or "3",
	 * or while the buyer status reply is empty.
	 */
	@AbIocView(id = R.id.improve_personal_info_img_hold_cread, click = "holdCreadOnClick")
	private ImageView imgHoldCread;
	/**
	 * Status icon for business type 18.
	 */
	@AbIocView(id = R.id.improve_personal_info_img_hold_cread_type)
	private ImageView imgHoldCreadType;
	/**
	 * Separator under the type 18 row; its visibility always follows llytHoldCreadType.
	 */
	@AbIocView(id = R.id.improve_personal_info_llyt_hold_cread_line)
	private LinearLayout llytHoldCreadTypeLine;

	/**
	 * Obtained in onCreate and used only by Commit for the multipart photo upload.
	 */
	private MultiFileHttpUtil mMultiFileUtil = null;
	/**
	 * Shared by every JSON request here: UploadName, sendreferrals, downLoadInfo, UploadDriverfile
	 * and UploadBuyerfile.
	 */
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * One instance parses every reply through AgentUtils.fromJson.
	 */
	private Gson gson = new Gson();
	/**
	 * Replaced each time a loading dialog is shown; the onFinish handlers dismiss whichever
	 * instance the field holds when they run, not necessarily the one shown when their request
	 * started.
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	// 记录 类型
	private String num = "";
	// 当前图片路径
	private String filePath;
	// 当前图片文件
	private File file;
	// 记录点击的图片控件id
	private int falg;
	// 审核失败提示信息
	private String failDriverInfo = "";
	/**
	 * Set from ret_msg of the last buyer status row; shown by buyerOnClick and by the buyer branch
	 * of downLoadInfo.
	 */
	private String failBuyerInfo = "";
	// 邀请码
	private String invitationCode = "";
	// 昵称和车牌
	private String nowname = "";
	/**
	 * Baseline plate the car watcher compares against; reset to the saved value after UploadName
	 * succeeds.
	 */
	private String nowcar = "";
	// 车主or货主
	private String carDriverType = "2";// 2是司机，1是货主

	// 身份证
	private String mIdentityCard;
	// 身份证是否改变
	private boolean editIdentityCardFlg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class runs first; the injected view fields are read only after setAbContentView
		// below.
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_improve_personal_info);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.improve_personal_info_root));
		// Reads the launching intent's action to decide where the title bar's back button goes.
		initTitleBar();
		// 获取个人信息
		UserInfoModel userInfoModel = AgentUtils.getUserInfo(this);
		// Both HTTP helpers must exist before downLoadInfo and initData post their requests
		// further down.
		mMultiFileUtil = MultiFileHttpUtil
				.getInstance(ImprovePersonalInformationActivity.this);
		mAbHttpUtil = AbHttpUtil
				.getInstance(ImprovePersonalInformationActivity.this);
		// 设置服务电话
		txtServiceLine.setText("若有疑问请联系客服  400-0000-000");
		// 初始化按钮状态 不可用
		btnCommit.setClickable(false);
		// The button starts disabled; only the watchers below, and none of the validation, turn it
		// on.
		btnCommit.setEnabled(false);
		// 昵称和车牌
		nowname = userInfoModel.getNickname();
		// The baselines come from locally stored user info, not from the server reply that
		// downLoadInfo later loads.
		nowcar = userInfoModel.getCarNumber();

		// onTextChanged fires before afterTextChanged for each edit, so the comparison with
		// nowname in afterTextChanged decides the final button state.
		edtName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					btnCommit.setClickable(true);
					btnCommit.setEnabled(true);
				} else {
					btnCommit.setClickable(false);
					btnCommit.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: nowname "Li" and the user types "Lin": the text differs, so
				// nickNameFlag becomes true and the button is enabled. Deleting back to "Li"
				// clears the flag, and the button then stays enabled only if carNumFlag is set.
				if (nowname.equals(edtName.getText().toString())) {
					nickNameFlag = false;
					if (carNumFlag) {
						btnCommit.setClickable(true);
						btnCommit.setEnabled(true);
					} else {
						btnCommit.setClickable(false);
						btnCommit.setEnabled(false);
					}
				} else {
					nickNameFlag = true;
					btnCommit.setClickable(true);
					btnCommit.setEnabled(true);
				}
			}
		});

		// Only the length of this field matters: clearing the code disables the button even if the
		// name was changed, and typing one character enables it.
		edtInvitationCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					btnCommit.setClickable(true);
					btnCommit.setEnabled(true);
				} else {
					btnCommit.setClickable(false);
					btnCommit.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The button follows this field's length alone, like the invitation code field.
		edtIdNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					btnCommit.setClickable(true);
					btnCommit.setEnabled(true);
				} else {
					btnCommit.setClickable(false);
					btnCommit.setEnabled(false);
				}
				// Set on any change, including the setText in downLoadInfo, which is why that
				// method clears it again right after.
				editIdentityCardFlg = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Besides the changed/unchanged logic, each edit here re-enters afterTextChanged twice,
		// because the text is rewritten in uppercase.
		edtCarNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Mirrors the name watcher with the roles of the two flags swapped.
				if (nowcar.equals(edtCarNum.getText().toString())) {
					carNumFlag = false;
					if (nickNameFlag) {
						btnCommit.setClickable(true);
						btnCommit.setEnabled(true);
					} else {
						btnCommit.setClickable(false);
						btnCommit.setEnabled(false);
					}
				} else {
					carNumFlag = true;
					btnCommit.setClickable(true);
					btnCommit.setEnabled(true);
				}

				// 车牌号转为大写：先清空再追加大写内容
				if (changeCase == 0) {
					// Example: the user types "a" after a Chinese character. changeCase 0 stores
					// the uppercased text in srString, sets 1, and clears the field.
					srString = s.toString().toUpperCase();
					if (s.toString().equals("")) {
						changeCase = 0;
					} else {
						changeCase = 1;
					}
					// clear() calls afterTextChanged again at once with empty text; changeCase is
					// 1, so that pass appends srString and sets 2.
					s.clear();
				} else if (changeCase == 1) {
					changeCase = 2;
					// The append triggers a third pass, which sees 2 and only resets to 0, ending
					// the cycle; the flag block in that last pass runs on the uppercase text, so
					// its button decision wins.
					s.append(srString);
				} else {
					changeCase = 0;
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					btnCommit.setClickable(true);
					btnCommit.setEnabled(true);
				} else {
					btnCommit.setClickable(false);
					btnCommit.setEnabled(false);
				}
			}
		});

		// Profile loading starts from the dialog's onLoad callback, so downLoadInfo runs only once
		// the dialog has loaded.
		mDialogFragment = AbDialogUtil.showLoadDialog(
				ImprovePersonalInformationActivity.this, R.drawable.ic_load,
				"查询中,请等一小会");
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
					@Override
					public void onLoad() {
						downLoadInfo();
					}
				});
		// Both status queries are fired straight away, outside the dialog callback; their onFinish
		// handlers are what dismiss the loading dialog, since downLoadInfo's handler does not.
		initData();
	}

	// 初始化标志
	private boolean carNumFlag;
	/**
	 * True while the name differs from nowname; the car watcher reads it so the button stays
	 * enabled when the plate returns to nowcar but the name is still changed. carNumFlag plays the
	 * same part for the name watcher.
	 */
	private boolean nickNameFlag;
	/**
	 * State of the uppercase rewrite in the car watcher: 0 waits for a user edit, 1 means the text
	 * was just cleared, 2 means the uppercase text was just appended.
	 */
	private int changeCase;
	/**
	 * Holds the uppercased plate between the clear and the append of one rewrite cycle.
	 */
	private String srString;

	// 司机事件
	public void driverOnClick(View v) {
		// Switching role disables the commit button until a watched field is edited; the role
		// reaches the server only through UploadName's driver_type.
		carDriverType = "2";// 2是司机
		btnCommit.setClickable(false);
		btnCommit.setEnabled(false);
		// 设置图片
		imgDirver.setBackgroundResource(R.drawable.return_choose_yes);
		imgCar.setBackgroundResource(R.drawable.return_choose_no);
		// 显示司机控件部分， 隐藏货主控件部分
		llytAllType.setVisibility(View.VISIBLE);
		llytDriverType.setVisibility(View.VISIBLE);
		rlytCarNum.setVisibility(View.VISIBLE);
		llytCarNumLine.setVisibility(View.VISIBLE);
		llytHoldCreadType.setVisibility(View.GONE);
		llytHoldCreadTypeLine.setVisibility(View.GONE);
		llytCreadTypeBuyer.setVisibility(View.GONE);
		llytCreadTypeDriver.setVisibility(View.VISIBLE);
		// In the driver role the separator is always visible, whereas buyerOnClick ties it to
		// whether there is a message.
		llytLine.setVisibility(View.VISIBLE);

		// An empty failDriverInfo hides the message box; it is filled from ret_msg by
		// UploadDriverfile.
		if (AbStrUtil.isEmpty(failDriverInfo)) {
			llytMess.setVisibility(View.GONE);
		} else {
			llytMess.setVisibility(View.VISIBLE);
			txtMess.setText(failDriverInfo);
		}
	}

	// 货主事件
	public void buyerOnClick(View v) {
		// Same layout switch as driverOnClick with the opposite views visible.
		carDriverType = "1";// 1是货主
		btnCommit.setClickable(false);
		btnCommit.setEnabled(false);
		// 设置图片
		imgDirver.setBackgroundResource(R.drawable.return_choose_no);
		imgCar.setBackgroundResource(R.drawable.return_choose_yes);
		// 显示货主控件部分， 隐藏司机控件部分
		llytAllType.setVisibility(View.VISIBLE);
		llytHoldCreadType.setVisibility(View.VISIBLE);
		llytHoldCreadTypeLine.setVisibility(View.VISIBLE);
		llytDriverType.setVisibility(View.GONE);
		rlytCarNum.setVisibility(View.GONE);
		llytCarNumLine.setVisibility(View.GONE);
		llytCreadTypeBuyer.setVisibility(View.VISIBLE);
		llytCreadTypeDriver.setVisibility(View.GONE);

		// The buyer role shows the message and separator only when failBuyerInfo is non-empty.
		if (AbStrUtil.isEmpty(failBuyerInfo)) {
			llytMess.setVisibility(View.GONE);
			llytLine.setVisibility(View.GONE);
		} else {
			llytMess.setVisibility(View.VISIBLE);
			llytLine.setVisibility(View.VISIBLE);
			txtMess.setText(failBuyerInfo);
		}
	}

	// 点击头像事件
	public void picOnClick(View v) {
		// "1" is the business type for the avatar; Commit's success branch checks for it to store
		// and show the new picture.
		num = "1";
		// Every picker uses request code 0, so this field, not requestCode, selects the branch in
		// onActivityResult.
		falg = R.id.improve_personal_info_img_pic;
		startActivityForResult(new Intent(ImprovePersonalInformationActivity.this,
				PhotoPickActivity.class), 0);
	}

	// 点击持证照事件
	public void holdCreadOnClick(View v) {
		// Each handler below follows the same pattern: set num, which Commit sends as
		// business_type, and set falg, then open PhotoPickActivity.
		num = "18";
		falg = R.id.improve_personal_info_img_hold_cread;
		startActivityForResult(new Intent(ImprovePersonalInformationActivity.this,
				PhotoPickActivity.class), 0);
	}

	// 司机证件按钮
	public void creadDriverOnClick(View v) {
		// 调起相机
		num = "4";
		falg = R.id.improve_personal_info_img_cread_driver;
		startActivityForResult(new Intent(ImprovePersonalInformationActivity.this,
				PhotoPickActivity.class), 0);
	}

	// 货主证件按钮
	public void creadBuyerOnClick(View v) {
		// 调起相机
		num = "3";
		falg = R.id.improve_personal_info_img_cread_buyer;
		startActivityForResult(new Intent(ImprovePersonalInformationActivity.this,
				PhotoPickActivity.class), 0);
	}

	// 驾驶证按钮
	public void licenceOnClick(View v) {
		// Business type 5 matches the type5_stat status shown on imgLicenceType.
		num = "5";
		falg = R.id.improve_personal_info_img_licence;
		startActivityForResult(new Intent(ImprovePersonalInformationActivity.this,
				PhotoPickActivity.class), 0);
	}

	// 行驶证按钮
	public void licenseOnClick(View v) {
		num = "6";
		falg = R.id.improve_personal_info_img_license;
		startActivityForResult(new Intent(ImprovePersonalInformationActivity.this,
				PhotoPickActivity.class), 0);
	}

	// 运输证按钮
	public void operationsOnClick(View v) {
		num = "7";
		falg = R.id.improve_personal_info_img_operations;
		startActivityForResult(new Intent(ImprovePersonalInformationActivity.this,
				PhotoPickActivity.class), 0);
	}

	// 提交按钮
	public void commitOnClick(View v) {
		// The returned user info is discarded; the checks below read the input fields directly.
		AgentUtils.getUserInfo(ImprovePersonalInformationActivity.this);
		// Checks run in order, and the first failing one shows a toast or dialog and returns
		// before any request is made.
		if ("".equals(edtName.getText().toString())) {
			AbToastUtil.showToast(ImprovePersonalInformationActivity.this,
					"您的姓名没填");
			return;
		}
		// Example: "张三abc" counts 2+2+1+1+1 = 7 units, within 16; nine Chinese characters count 18
		// and are rejected.
		if (!validateStrByLength(edtName.getText().toString(), 16)) {
			// 出现弹框
			DialogUtils.getInstance(ImprovePersonalInformationActivity.this)
					.createDialog("姓名最多只能输入8个汉字，或者16个字母", "", null);
			return;
		}
		if ("".equals(carDriverType)) {
			// 出现弹框
			DialogUtils.getInstance(ImprovePersonalInformationActivity.this)
					.createDialog("请选择身份", "", null);
			return;
		}
		// An empty field is rejected here before the length rule below can apply.
		if ("".equals(edtIdNum.getText().toString())) {
			// 出现弹框
			DialogUtils.getInstance(ImprovePersonalInformationActivity.this)
					.createDialog("您的身份证号没填", "", null);
			return;
		}
		// An unedited field still holds the masked form with '*', but UploadName replaces it with
		// mIdentityCard, so only typed values are checked.
		if (editIdentityCardFlg) {
			if (edtIdNum.getText().toString().contains("*")) {
				// 出现弹框
				DialogUtils.getInstance(ImprovePersonalInformationActivity.this)
						.createDialog("身份证号中不能包含'*'", "", null);
				return;
			}
		}
		// The plate is required and pattern-checked only in the driver role.
		if ("2".equals(carDriverType)) {
			if ("".equals(edtCarNum.getText().toString())) {
				AbToastUtil.showToast(ImprovePersonalInformationActivity.this,
						"您没有输入车牌号");
				return;
			} else {
				// 判断车牌是否符合规则
				if (!stringFilter(edtCarNum.getText().toString())) {
					AbToastUtil.showToast(ImprovePersonalInformationActivity.this,
							"您输入的车牌号有误");
					return;
				}
			}
		}
		// Length is checked last: 17 characters shows this dialog, while 15 or 18 go on to
		// submission.
		if ((15 != edtIdNum.getText().length())
				&& (18 != edtIdNum.getText().length())) {
			// 出现弹框
			DialogUtils.getInstance(ImprovePersonalInformationActivity.this)
					.createDialog("请输入正确的身份证号", "", null);
		} else {
			// The requests start from onLoad, after the loading dialog has appeared.
			mDialogFragment = AbDialogUtil.showLoadDialog(
					ImprovePersonalInformationActivity.this, R.drawable.ic_load,
					"查询中,请等一小会");
			mDialogFragment
					.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
						@Override
						public void onLoad() {
							// UploadName's onFinish dismisses the dialog; sendreferrals, started
							// right after, does not wait for it.
							UploadName();
							// 发送邀请人信息
							if (AbStrUtil.isEmpty(invitationCode)
									&& !AbStrUtil
											.isEmpty(edtInvitationCode.getText()
													.toString())) {
								// Only sent when the server knew no code at load time and the user
								// typed one.
								sendreferrals(edtInvitationCode.getText()
										.toString());
							}
						}
					});
		}
	}

	// 姓名车牌身份证上传
	public void UploadName() {
		// Form fields are sent under "dat" as a string map, next to the "fun" and "ver" keys.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "users.updateUserInfo");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		// user_type is always "2" in every request in this file; the chosen role travels in
		// driver_type instead.
		map.put("user_type", "2");
		map.put("user_id", AgentUtils.getUserId(this));
		// 车牌字段
		map.put("license_number", edtCarNum.getText().toString());
		map.put("real_name", edtName.getText().toString());
		map.put("driver_type", carDriverType);
		// An unedited field would send the masked text, so the full number from downLoadInfo is
		// sent instead.
		if (editIdentityCardFlg) {
			map.put("identity_card", edtIdNum.getText().toString());
		} else {
			map.put("identity_card", mIdentityCard);
		}
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForString result = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						// A null result from AgentUtils.fromJson is reported as a parse failure.
						if (null != result) {
							// ret 1 is success; any other ret shows the server's msg.
							if (1 == result.getRet()) {
								UserInfoModel userInfoModel = AgentUtils
										.getUserInfo(ImprovePersonalInformationActivity.this);
								// The local copy stores the field text, so the saved ID number is
								// the masked form whenever the field was not edited.
								userInfoModel.setNickname(edtName.getText()
										.toString());
								userInfoModel.setCarNumber(edtCarNum.getText()
										.toString());
								// 设置身份证
								userInfoModel.setIdNum(edtIdNum.getText()
										.toString());
								AgentUtils.saveUserInfo(
										ImprovePersonalInformationActivity.this,
										userInfoModel);
								// Disabling the button and resetting nowname and nowcar makes the
								// next edits compare with what was just saved.
								btnCommit.setClickable(false);
								btnCommit.setEnabled(false);
								nowname = userInfoModel.getNickname();
								nowcar = userInfoModel.getCarNumber();
								// 保存身份
								AgentUtils.saveKeyValue(
										ImprovePersonalInformationActivity.this,
										"user_type", carDriverType);
								AbToastUtil.showToast(
										ImprovePersonalInformationActivity.this,
										"提交成功");
							} else {
								AbToastUtil.showToast(
										ImprovePersonalInformationActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(
									ImprovePersonalInformationActivity.this,
									"数据解析失败");
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 produces a message; other failures are silent apart from
						// dismissing the dialog in onFinish.
						if (600 == statusCode) {
							PublicToast
									.showToast(
											ImprovePersonalInformationActivity.this,
											"请检查您的网络连接是否可用", 1);
						}
					}

					@Override
					public void onFinish() {
						// This is the only place the commit's loading dialog is dismissed.
						mDialogFragment.dismiss();
					}
				});
	}

	// 邀请人
	private void sendreferrals(String phone) {
		// The invitation code text arrives as phone and is sent as referrer_username.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "users.sendreferrals");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("referrer_username", phone);
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForString result = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						// Success is silent; only a parsed reply with ret other than 1 shows its
						// msg.
						if (null != result && 1 != result.getRet()) {
							AbToastUtil.showToast(
									ImprovePersonalInformationActivity.this,
									result.getMsg());
						}
					}

					// Network failures and parse failures of this request are ignored.
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
					}

					@Override
					public void onFinish() {
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers change nothing, but super still runs below.
		if (resultCode == Activity.RESULT_OK) {
			// falg is the id stored by the last document click; an unknown id falls to default and
			// uploads nothing.
			switch (falg) {
			case R.id.improve_personal_info_img_pic:
				// The picker returns the photo path in the "mCurrentPhotoPath" extra, which Commit
				// later reads through filePath.
				filePath = data.getStringExtra("mCurrentPhotoPath");
				// Only the avatar branch previews the photo at once; document images change only
				// through the status icons.
				PictureUtil.imagePreview(imgPic, filePath);
				// The upload starts from onLoad; Commit's onFinish dismisses this dialog.
				mDialogFragment = AbDialogUtil.showLoadDialog(
						ImprovePersonalInformationActivity.this,
						R.drawable.ic_load, "查询中,请等一小会");
				mDialogFragment
						.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
							@Override
							public void onLoad() {
								// 上传图片服务
								Commit();
							}
						});
				break;
			case R.id.improve_personal_info_img_cread_driver:
				filePath = data.getStringExtra("mCurrentPhotoPath");
				mDialogFragment = AbDialogUtil.showLoadDialog(
						ImprovePersonalInformationActivity.this,
						R.drawable.ic_load, "查询中,请等一小会");
				mDialogFragment
						.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
							@Override
							public void onLoad() {
								// 司机证件上传服务
								Commit();
							}
						});
				break;
			case R.id.improve_personal_info_img_cread_buyer:
				filePath = data.getStringExtra("mCurrentPhotoPath");
				mDialogFragment = AbDialogUtil.showLoadDialog(
						ImprovePersonalInformationActivity.this,
						R.drawable.ic_load, "查询中,请等一小会");
				mDialogFragment
						.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
							@Override
							public void onLoad() {
								// 货主证件上传服务
								Commit();
							}
						});
				break;
			case R.id.improve_personal_info_img_hold_cread:
				filePath = data.getStringExtra("mCurrentPhotoPath");
				mDialogFragment = AbDialogUtil.showLoadDialog(
						ImprovePersonalInformationActivity.this,
						R.drawable.ic_load, "查询中,请等一小会");
				mDialogFragment
						.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
							@Override
							public void onLoad() {
								// 持证照证件上传服务
								Commit();
							}
						});
				break;
			// The remaining branches are identical apart from falg: each stores the path and
			// uploads through Commit with the num set by its click handler.
			case R.id.improve_personal_info_img_licence:
				filePath = data.getStringExtra("mCurrentPhotoPath");
				mDialogFragment = AbDialogUtil.showLoadDialog(
						ImprovePersonalInformationActivity.this,
						R.drawable.ic_load, "查询中,请等一小会");
				mDialogFragment
						.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
							@Override
							public void onLoad() {
								// 驾驶证图片上传
								Commit();
							}
						});
				break;
			case R.id.improve_personal_info_img_license:
				filePath = data.getStringExtra("mCurrentPhotoPath");
				mDialogFragment = AbDialogUtil.showLoadDialog(
						ImprovePersonalInformationActivity.this,
						R.drawable.ic_load, "查询中,请等一小会");
				mDialogFragment
						.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
							@Override
							public void onLoad() {
								// 行驶证图片上传
								Commit();
							}
						});
				break;
			case R.id.improve_personal_info_img_operations:
				filePath = data.getStringExtra("mCurrentPhotoPath");
				mDialogFragment = AbDialogUtil.showLoadDialog(
						ImprovePersonalInformationActivity.this,
						R.drawable.ic_load, "查询中,请等一小会");
				mDialogFragment
						.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
							@Override
							public void onLoad() {
								// 运输证图片上传
								Commit();
							}
						});
				break;
			default:
				break;
			}
		}
		// Always forwarded to the base class, whether or not a branch ran.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void Commit() {
		// The photo goes as a multipart part named "file", next to the same fun/ver/dat fields the
		// JSON requests use.
		MultiFileRequestParams par = new MultiFileRequestParams();
		par.put("fun", "users.uploadUserPhoto");
		par.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		// Examples of num: "1" avatar, "4" to "7" driver documents, "3" and "18" buyer documents,
		// each set by its click handler.
		map.put("business_type", num);
		par.put("dat", map);
		// filePath is the path from the most recent picker result, so Commit must run after
		// onActivityResult has set it.
		File myfile = new File(filePath);
		par.put("file", myfile);
		mMultiFileUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				par, new AbStringHttpResponseListener() {
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// As in the other requests, only status 600 shows a network message.
						if (600 == statusCode) {
							PublicToast
									.showToast(
											ImprovePersonalInformationActivity.this,
											"请检查您的网络连接是否可用", 1);
						}
					}

					@Override
					public void onFinish() {
						mDialogFragment.dismiss();
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForString result = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (null != result) {
							// On ret 1 a toast appears first, then the avatar, temp file and
							// status steps follow.
							if (1 == result.getRet()) {
								AbToastUtil.showToast(
										ImprovePersonalInformationActivity.this,
										"提交成功");
								// 如果是修改头像
								if ("1".equals(num)) {
									// 用字段保存头像照片
									UserInfoModel userInfoModel = AgentUtils
											.getUserInfo(ImprovePersonalInformationActivity.this);
									// The last row with a non-empty user_pic wins; its relative
									// path is appended to AgentUtils.getResourceUrl to form the
									// stored picture address.
									for (Map<String, String> map : result
											.getDat()) {
										if (!AbStrUtil
												.isEmpty(AgentUtils.objectToString(map
														.get("user_pic")))) {
											userInfoModel
													.setUserPic(AgentUtils
															.getResourceUrl(getApplicationContext())
															+ AgentUtils.objectToString(map
																	.get("user_pic")));
										}
									}
									// The user info is saved even when no row carried a picture.
									AgentUtils.saveUserInfo(
											ImprovePersonalInformationActivity.this,
											userInfoModel);
									// 展示图片
									AgentUtils.displayImageView(
											userInfoModel.getUserPic(), imgPic);
								}
								// 清除照相生成的图片文件
								PictureUtil.deleteTempFile(filePath);
								// 重新请求服务器资质展示
								if ("2".equals(carDriverType)) {
									// Only the current role's status is re-read; its onFinish
									// dismisses mDialogFragment again.
									UploadDriverfile();
								}
								if ("1".equals(carDriverType)) {
									UploadBuyerfile();
								}
							} else {
								// On failure the temp file is kept and the statuses are not
								// refreshed.
								AbToastUtil.showToast(
										ImprovePersonalInformationActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(
									ImprovePersonalInformationActivity.this,
									"数据解析失败");
						}
					}
				});
	}

	// 重新加载界面
	@Override
	protected void onResume() {
		// Runs on every resume, including the return from the picker, which comes after
		// onActivityResult; the stored avatar is shown in imgPic until Commit saves a new one.
		super.onResume();
		UserInfoModel userInfoModel = AgentUtils
				.getUserInfo(ImprovePersonalInformationActivity.this);
		// 展示图片
		AgentUtils.displayImageView(userInfoModel.getUserPic(), imgPic);
	}

	private void initData() {
		// The two queries run concurrently; each writes only its own role's widgets and failure
		// text.
		UploadDriverfile();
		UploadBuyerfile();
	}

	public void downLoadInfo() {
		// Requests the user's profile; the reply fills the form, picks the role layout and saves
		// the result locally.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "users.getUserInfo");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForString result = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (null != result) {
							if (1 == result.getRet()) {
								// Each row overwrites the fields, so with several rows the last
								// one wins.
								for (Map<String, String> map : result.getDat()) {
									txtPhone
											.setText(AgentUtils
													.objectToString(map
															.get("mobile")));
									// 获取身份证
									mIdentityCard = AgentUtils
											.objectToString(map
													.get("identity_card"));

									// 设置身份证（后6位以*显示）
									String strIdentityCard = AgentUtils
											.objectToString(map
													.get("identity_card"));
									// Masking keeps all but the last six characters:
									// "ABCDEFGHIJKL" becomes "ABCDEF******"; a value shorter than
									// six becomes "******"; an empty value stays empty.
									if (!AbStrUtil.isEmpty(strIdentityCard)) {
										if (6 <= strIdentityCard
												.length()) {
											strIdentityCard = strIdentityCard
													.substring(
															0,
															strIdentityCard
																	.length()
																	- 6);
											strIdentityCard += "******";
										} else {
											strIdentityCard = "******";
										}
									}
									// This setText triggers the ID watcher, which sets
									// editIdentityCardFlg; the next line clears it so the masked
									// text counts as unedited.
									edtIdNum.setText(strIdentityCard);
									editIdentityCardFlg = false;

									// 获取邀请码
									invitationCode = AgentUtils
											.objectToString(map
													.get("invitation_code"));
									edtInvitationCode.setText(AgentUtils
											.objectToString(map
													.get("invitation_code")));
									// A known code locks the field, and commitOnClick then skips
									// sendreferrals because invitationCode is non-empty.
									if (!AbStrUtil.isEmpty(invitationCode)) {
										edtInvitationCode.setFocusable(false);
									}
									// A real_name equal to the mobile number is shown as an empty
									// name field, which commitOnClick rejects until the user types
									// a name.
									if (AgentUtils.objectToString(
											map.get("mobile")).equals(
											AgentUtils.objectToString(map
													.get("real_name")))) {
										edtName.setText("");
									} else {
										// Setting the text runs the name watcher, so the button
										// ends up reflecting whether this value differs from the
										// locally stored nowname.
										edtName.setText(AgentUtils
												.objectToString(map
														.get("real_name")));
									}
									// 选择车主
									edtCarNum
											.setText(AgentUtils
													.objectToString(map
															.get("license_number")));
									// driver_type 1 selects the buyer layout; 2 and 0 both select
									// the driver layout; any other value leaves the role and
									// layout unchanged.
									if (1 == AgentUtils.objectToInt(map
											.get("driver_type"))) {
										carDriverType = "1";
										// 设置图片
										imgDirver
												.setBackgroundResource(R.drawable.return_choose_no);
										imgCar.setBackgroundResource(R.drawable.return_choose_yes);
										// 显示货主控件部分， 隐藏司机控件部分
										llytAllType.setVisibility(View.VISIBLE);
										llytHoldCreadType
												.setVisibility(View.VISIBLE);
										llytHoldCreadTypeLine
												.setVisibility(View.VISIBLE);
										llytDriverType.setVisibility(View.GONE);
										rlytCarNum.setVisibility(View.GONE);
										llytCarNumLine.setVisibility(View.GONE);
										llytCreadTypeBuyer
												.setVisibility(View.VISIBLE);
										llytCreadTypeDriver
												.setVisibility(View.GONE);
										// A status reply may have come before the role was known,
										// so the buyer's own message is shown, as buyerOnClick does.
										if (AbStrUtil.isEmpty(failBuyerInfo)) {
											llytMess.setVisibility(View.GONE);
											llytLine.setVisibility(View.GONE);
										} else {
											llytMess.setVisibility(View.VISIBLE);
											llytLine.setVisibility(View.VISIBLE);
											txtMess.setText(failBuyerInfo);
										}
									} else if (2 == AgentUtils.objectToInt(map
											.get("driver_type"))) {
										// Unlike the buyer branch, this branch leaves llytMess
										// alone; UploadDriverfile and downLoadDriverType decide
										// the driver message.
										carDriverType = "2";
										// 设置图片
										imgDirver
												.setBackgroundResource(R.drawable.return_choose_yes);
										imgCar.setBackgroundResource(R.drawable.return_choose_no);
										// 显示司机控件部分， 隐藏货主控件部分
										llytAllType.setVisibility(View.VISIBLE);
										llytDriverType
												.setVisibility(View.VISIBLE);
										rlytCarNum.setVisibility(View.VISIBLE);
										llytCarNumLine
												.setVisibility(View.VISIBLE);
										llytHoldCreadType
												.setVisibility(View.GONE);
										llytHoldCreadTypeLine
												.setVisibility(View.GONE);
										llytCreadTypeBuyer
												.setVisibility(View.GONE);
										llytCreadTypeDriver
												.setVisibility(View.VISIBLE);
									} else if (AgentUtils.objectToInt(map
											.get("driver_type")) == 0) {
										// A driver_type of 0 is handled exactly like 2, so
										// carDriverType becomes "2".
										carDriverType = "2";
										// 设置图片
										imgDirver
												.setBackgroundResource(R.drawable.return_choose_yes);
										imgCar.setBackgroundResource(R.drawable.return_choose_no);
										// 显示司机控件部分， 隐藏货主控件部分
										llytAllType.setVisibility(View.VISIBLE);
										llytDriverType
												.setVisibility(View.VISIBLE);
										rlytCarNum.setVisibility(View.VISIBLE);
										llytCarNumLine
												.setVisibility(View.VISIBLE);
										llytHoldCreadType
												.setVisibility(View.GONE);
										llytHoldCreadTypeLine
												.setVisibility(View.GONE);
										llytCreadTypeBuyer
												.setVisibility(View.GONE);
										llytCreadTypeDriver
												.setVisibility(View.VISIBLE);
									}
									// 保存个人信息
									UserInfoModel info = AgentUtils
											.getUserInfo(ImprovePersonalInformationActivity.this);
									// The local copy is rebuilt from the fields just set, so it
									// holds the masked ID number, the server's plate and the
									// possibly blank name.
									info.setNickname(edtName.getText()
											.toString());
									info.setCarNumber(edtCarNum.getText()
											.toString());
									// 设置身份证
									info.setIdNum(edtIdNum.getText().toString());
									AgentUtils
											.saveUserInfo(
													ImprovePersonalInformationActivity.this,
													info);
								}
							} else {
								AbToastUtil.showToast(
										ImprovePersonalInformationActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(
									ImprovePersonalInformationActivity.this,
									"数据解析失败");
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if (600 == statusCode) {
							PublicToast
									.showToast(
											ImprovePersonalInformationActivity.this,
											"请检查您的网络连接是否可用", 1);
						}
					}

					// No dismiss here; the loading dialog is closed by the status queries started
					// in initData.
					@Override
					public void onFinish() {
					}
				});
	}

	/**
	 * Queries the review status of the driver documents, types 4 to 8, and updates their icons,
	 * pickers and failure text.
	 */
	public void UploadDriverfile() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "users.getCheckStatus");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForString result = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (null != result) {
							if (1 == result.getRet()) {
								// An empty dat list means nothing was submitted, so all four
								// driver documents get the not-submitted icon and stay clickable.
								if (result.getDat().isEmpty()) {
									imgCreadTypeDriver
											.setBackgroundResource(R.drawable.personal_credentials_nosend);
									imgLicenceType
											.setBackgroundResource(R.drawable.personal_credentials_nosend);
									imgLicenseType
											.setBackgroundResource(R.drawable.personal_credentials_nosend);
									imgOperationsType
											.setBackgroundResource(R.drawable.personal_credentials_nosend);
									imgCreadDriver
											.setBackgroundResource(R.drawable.personal_credentials_press);
									imgLicence
											.setBackgroundResource(R.drawable.personal_credentials_press);
									imgLicense
											.setBackgroundResource(R.drawable.personal_credentials_press);
									imgOperations
											.setBackgroundResource(R.drawable.personal_credentials_press);
									imgCreadDriver.setClickable(true);
									imgLicence.setClickable(true);
									imgLicense.setClickable(true);
									imgOperations.setClickable(true);
									// The message is hidden only when the driver role is showing,
									// so a buyer message on screen is kept.
									if ("2".equals(carDriverType)) {
										llytMess.setVisibility(View.GONE);
										llytLine.setVisibility(View.GONE);
									}
								} else {
									// Every row is applied in turn; the last row's ret_msg ends up
									// in failDriverInfo.
									for (Map<String, String> map : result
											.getDat()) {
										CredentialsModel credentialsModel = new CredentialsModel();
										credentialsModel
												.setStatus(AgentUtils
														.objectToString(map
																.get("status")));// 审核标志
										credentialsModel
												.setType4(AgentUtils
														.objectToString(map
																.get("type4_stat")));// 司机证件
										credentialsModel
												.setType5(AgentUtils
														.objectToString(map
																.get("type5_stat")));// 驾驶证
										credentialsModel
												.setType6(AgentUtils
														.objectToString(map
																.get("type6_stat")));// 行驶证
										credentialsModel
												.setType7(AgentUtils
														.objectToString(map
																.get("type7_stat")));// 运输证
										credentialsModel
												.setType8(AgentUtils
														.objectToString(map
																.get("type8_stat")));
										// Stored before downLoadDriverType runs, because that
										// method displays failDriverInfo when a document was
										// rejected.
										failDriverInfo = AgentUtils
												.objectToString(map
														.get("ret_msg"));
										downLoadDriverType(credentialsModel);
									}
								}
							} else {
								AbToastUtil.showToast(
										ImprovePersonalInformationActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(
									ImprovePersonalInformationActivity.this,
									"数据解析失败");
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if (600 == statusCode) {
							PublicToast
									.showToast(
											ImprovePersonalInformationActivity.this,
											"请检查您的网络连接是否可用", 1);
						}
					}

					@Override
					public void onFinish() {
						// Closes whichever loading dialog mDialogFragment holds, including one
						// shown by Commit.
						mDialogFragment.dismiss();
					}
				});
	}

	/**
	 * Buyer counterpart of UploadDriverfile, reading types 3 and 18 from a different "fun".
	 */
	public void UploadBuyerfile() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "users.getUserCheckStatus");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForString result = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (null != result) {
							if (1 == result.getRet()) {
								// An empty reply resets both buyer documents to not-submitted and
								// clickable.
								if (result.getDat().isEmpty()) {
									imgCreadTypeBuyer
											.setBackgroundResource(R.drawable.personal_credentials_nosend);// 货主证件
									imgCreadBuyer
											.setBackgroundResource(R.drawable.personal_credentials_press);
									imgCreadBuyer.setClickable(true);
									imgHoldCreadType
											.setBackgroundResource(R.drawable.personal_credentials_nosend);// 持证照
									imgHoldCread
											.setBackgroundResource(R.drawable.personal_credentials_press);
									imgHoldCread.setClickable(true);
									// The message is hidden only while the buyer role is showing.
									if ("1".equals(carDriverType)) {
										llytMess.setVisibility(View.GONE);
										llytLine.setVisibility(View.GONE);
									}
								} else {
									for (Map<String, String> map : result
											.getDat()) {
										CredentialsModel credentialsModel = new CredentialsModel();
										credentialsModel
												.setBayStatus(AgentUtils
														.objectToString(map
																.get("status")));// 审核标志
										credentialsModel
												.setType3(AgentUtils
														.objectToString(map
																.get("type3_stat")));// 货主证件
										credentialsModel
												.setType18(AgentUtils
														.objectToString(map
																.get("type18_stat")));// 持证照证
										// Last row wins; the text is shown by buyerOnClick or the
										// buyer branch of downLoadInfo, not by downLoadBuyersType.
										failBuyerInfo = AgentUtils
												.objectToString(map
														.get("ret_msg"));
										downLoadBuyersType(credentialsModel);
									}
								}
							} else {
								AbToastUtil.showToast(
										ImprovePersonalInformationActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(
									ImprovePersonalInformationActivity.this,
									"数据解析失败");
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if (600 == statusCode) {
							PublicToast
									.showToast(
											ImprovePersonalInformationActivity.this,
											"请检查您的网络连接是否可用", 1);
						}
					}

					@Override
					public void onFinish() {
						// As in UploadDriverfile, this dismisses the shared dialog.
						mDialogFragment.dismiss();
					}
				});
	}

	/**
	 * Maps one status row onto the driver message box and the four driver document rows; each type
	 * is handled by four independent checks on its status string.
	 */
	public void downLoadDriverType(CredentialsModel credentialsModel) {
		// In the driver role, shows the rejection message if any of document types 4–7 was
		// rejected. Type 8 is read but not checked here.
		if ("2".equals(carDriverType)) {
			// Example: type5 "3" with the others "2" shows failDriverInfo; all "1" or "2" hides
			// the box.
			if ("3".equals(credentialsModel.getType4())
					|| "3".equals(credentialsModel.getType5())
					|| "3".equals(credentialsModel.getType6())
					|| "3".equals(credentialsModel.getType7())) {
				llytMess.setVisibility(View.VISIBLE);
				llytLine.setVisibility(View.VISIBLE);
				txtMess.setText(failDriverInfo);
			} else {
				llytMess.setVisibility(View.GONE);
				llytLine.setVisibility(View.GONE);
			}
		}
		// Status "0" and "3" leave the picker clickable so the document can be uploaded again; "1"
		// and "2" lock it. Any other value, including an empty string, leaves the widgets as they
		// were.
		if ("0".equals(credentialsModel.getType4())) {
			imgCreadTypeDriver
					.setBackgroundResource(R.drawable.personal_credentials_nosend);// 未提交
			imgCreadDriver
					.setBackgroundResource(R.drawable.personal_credentials_press);
			imgCreadDriver.setClickable(true);
		}
		if ("1".equals(credentialsModel.getType4())) {
			imgCreadTypeDriver
					.setBackgroundResource(R.drawable.personal_credentials_yessend);// 待审核
			imgCreadDriver
					.setBackgroundResource(R.drawable.personal_credentials_pressno);
			imgCreadDriver.setClickable(false);
		}
		if ("2".equals(credentialsModel.getType4())) {
			imgCreadTypeDriver
					.setBackgroundResource(R.drawable.personal_credentials_yesrress);// 审核通过
			imgCreadDriver
					.setBackgroundResource(R.drawable.personal_credentials_pressno);
			imgCreadDriver.setClickable(false);
		}
		if ("3".equals(credentialsModel.getType4())) {
			imgCreadTypeDriver
					.setBackgroundResource(R.drawable.personal_credentials_nopress);// 审核未通过
			imgCreadDriver
					.setBackgroundResource(R.drawable.personal_credentials_press);
			imgCreadDriver.setClickable(true);
		}

		// Same four-state mapping for type 5 on imgLicenceType and imgLicence.
		if ("0".equals(credentialsModel.getType5())) {
			imgLicenceType
					.setBackgroundResource(R.drawable.personal_credentials_nosend);// 未提交
			imgLicence
					.setBackgroundResource(R.drawable.personal_credentials_press);
			imgLicence.setClickable(true);
		}
		if ("1".equals(credentialsModel.getType5())) {
			imgLicenceType
					.setBackgroundResource(R.drawable.personal_credentials_yessend);// 待审核
			imgLicence
					.setBackgroundResource(R.drawable.personal_credentials_pressno);
			imgLicence.setClickable(false);
		}
		if ("2".equals(credentialsModel.getType5())) {
			imgLicenceType
					.setBackgroundResource(R.drawable.personal_credentials_yesrress);// 审核通过
			imgLicence
					.setBackgroundResource(R.drawable.personal_credentials_pressno);
			imgLicence.setClickable(false);
		}
		if ("3".equals(credentialsModel.getType5())) {
			imgLicenceType
					.setBackgroundResource(R.drawable.personal_credentials_nopress);// 审核未通过
			imgLicence
					.setBackgroundResource(R.drawable.personal_credentials_press);
			imgLicence.setClickable(true);
		}

		// Same mapping for type 6 on imgLicenseType and imgLicense.
		if ("0".equals(credentialsModel.getType6())) {
			imgLicenseType
					.setBackgroundResource(R.drawable.personal_credentials_nosend);// 未提交
			imgLicense
					.setBackgroundResource(R.drawable.personal_credentials_press);
			imgLicense.setClickable(true);
		}
		if ("1".equals(credentialsModel.getType6())) {
			imgLicenseType
					.setBackgroundResource(R.drawable.personal_credentials_yessend);// 待审核
			imgLicense
					.setBackgroundResource(R.drawable.personal_credentials_pressno);
			imgLicense.setClickable(false);
		}
		if ("2".equals(credentialsModel.getType6())) {
			imgLicenseType
					.setBackgroundResource(R.drawable.personal_credentials_yesrress);// 审核通过
			imgLicense
					.setBackgroundResource(R.drawable.personal_credentials_pressno);
			imgLicense.setClickable(false);
		}
		if ("3".equals(credentialsModel.getType6())) {
			imgLicenseType
					.setBackgroundResource(R.drawable.personal_credentials_nopress);// 审核未通过
			imgLicense
					.setBackgroundResource(R.drawable.personal_credentials_press);
			imgLicense.setClickable(true);
		}

		// Same mapping for type 7 on imgOperationsType and imgOperations.
		if ("0".equals(credentialsModel.getType7())) {
			imgOperationsType
					.setBackgroundResource(R.drawable.personal_credentials_nosend);// 未提交
			imgOperations
					.setBackgroundResource(R.drawable.personal_credentials_press);
			imgOperations.setClickable(true);
		}
		if ("1".equals(credentialsModel.getType7())) {
			imgOperationsType
					.setBackgroundResource(R.drawable.personal_credentials_yessend);// 待审核
			imgOperations
					.setBackgroundResource(R.drawable.personal_credentials_pressno);
			imgOperations.setClickable(false);
		}
		if ("2".equals(credentialsModel.getType7())) {
			imgOperationsType
					.setBackgroundResource(R.drawable.personal_credentials_yesrress);// 审核通过
			imgOperations
					.setBackgroundResource(R.drawable.personal_credentials_pressno);
			imgOperations.setClickable(false);
		}
		if ("3".equals(credentialsModel.getType7())) {
			imgOperationsType
					.setBackgroundResource(R.drawable.personal_credentials_nopress);// 审核未通过
			imgOperations
					.setBackgroundResource(R.drawable.personal_credentials_press);
			imgOperations.setClickable(true);
		}
	}

	/**
	 * Buyer counterpart for types 3 and 18; unlike the driver version it never touches the message
	 * box.
	 */
	public void downLoadBuyersType(CredentialsModel credentialsModel) {
		if ("0".equals(credentialsModel.getType3())) {
			imgCreadTypeBuyer
					.setBackgroundResource(R.drawable.personal_credentials_nosend);// 未提交
			imgCreadBuyer
					.setBackgroundResource(R.drawable.personal_credentials_press);
			imgCreadBuyer.setClickable(true);
		}
		if ("1".equals(credentialsModel.getType3())) {
			imgCreadTypeBuyer
					.setBackgroundResource(R.drawable.personal_credentials_yessend);// 待审核
			imgCreadBuyer
					.setBackgroundResource(R.drawable.personal_credentials_pressno);
			imgCreadBuyer.setClickable(false);
		}
		if ("2".equals(credentialsModel.getType3())) {
			imgCreadTypeBuyer
					.setBackgroundResource(R.drawable.personal_credentials_yesrress);// 审核通过
			imgCreadBuyer
					.setBackgroundResource(R.drawable.personal_credentials_pressno);
			imgCreadBuyer.setClickable(false);
		}
		if ("3".equals(credentialsModel.getType3())) {
			imgCreadTypeBuyer
					.setBackgroundResource(R.drawable.personal_credentials_nopress);// 审核未通过
			imgCreadBuyer
					.setBackgroundResource(R.drawable.personal_credentials_press);
			imgCreadBuyer.setClickable(true);
		}

		// The type 18 row uses the same rule: "0" or "3" clickable, "1" or "2" locked.
		if ("0".equals(credentialsModel.getType18())) {
			imgHoldCreadType
					.setBackgroundResource(R.drawable.personal_credentials_nosend);// 未提交
			imgHoldCread
					.setBackgroundResource(R.drawable.personal_credentials_press);
			imgHoldCread.setClickable(true);
		}
		if ("1".equals(credentialsModel.getType18())) {
			imgHoldCreadType
					.setBackgroundResource(R.drawable.personal_credentials_yessend);// 待审核
			imgHoldCread
					.setBackgroundResource(R.drawable.personal_credentials_pressno);
			imgHoldCread.setClickable(false);
		}
		if ("2".equals(credentialsModel.getType18())) {
			imgHoldCreadType
					.setBackgroundResource(R.drawable.personal_credentials_yesrress);// 审核通过
			imgHoldCread
					.setBackgroundResource(R.drawable.personal_credentials_pressno);
			imgHoldCread.setClickable(false);
		}
		if ("3".equals(credentialsModel.getType18())) {
			imgHoldCreadType
					.setBackgroundResource(R.drawable.personal_credentials_nopress);// 审核未通过
			imgHoldCread
					.setBackgroundResource(R.drawable.personal_credentials_press);
			imgHoldCread.setClickable(true);
		}
	}

	// 正则判断，车牌号规范
	public static boolean stringFilter(String str) {
		String regEx = "^[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}$";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		boolean flag = m.matches();
		return flag;
	}

	// 字符数量判读
	public boolean validateStrByLength(String strParameter, int limitLength) {
		int temp_int = 0;
		String chinese = "[\u0391-\uFFE5]";
		for (int i = 0; i < strParameter.length(); i++) {
			String temp = strParameter.substring(i, i + 1);
			if (temp.matches(chinese)) {
				temp_int += 2;
			} else
				temp_int += 1;
		}
		// The limit is inclusive: a total of exactly 16 passes.
		if (temp_int <= limitLength)
			return true;
		else
			return false;
	}

	/** 初始化Title条 **/
	private void initTitleBar() {
		// Hides the base activity's bar and uses the layout's TitleBar instead.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("个人信息");
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The back target depends on the launching intent's action: from
				// PersonalCenterActivity it selects the mine tab, from StartAdActivity or
				// WelcomeActivity the home tab, otherwise the activity just finishes.
				if (PersonalCenterActivity.class.getName().equals(
						getIntent().getAction())) {
					AgentUtils.selectTab(ImprovePersonalInformationActivity.this,
							AgentConstants.TAB_ID_MINE);
				} else if (StartAdActivity.class.getName().equals(
						getIntent().getAction())
						|| WelcomeActivity.class.getName().equals(
								getIntent().getAction())) {
					AgentUtils.selectTab(ImprovePersonalInformationActivity.this,
							AgentConstants.TAB_ID_HOME);
				} else {
					finish();
				}
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is handled on its key-down event with the same routing as the title bar's
		// back button.
		boolean value = true;
		if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: {
				if (PersonalCenterActivity.class.getName().equals(
						getIntent().getAction())) {
					AgentUtils.selectTab(ImprovePersonalInformationActivity.this,
							AgentConstants.TAB_ID_MINE);
				} else if (StartAdActivity.class.getName().equals(
						getIntent().getAction())
						|| WelcomeActivity.class.getName().equals(
								getIntent().getAction())) {
					AgentUtils.selectTab(ImprovePersonalInformationActivity.this,
							AgentConstants.TAB_ID_HOME);
				} else {
					finish();
				}
				// The down event of back returns false without reaching super.dispatchKeyEvent.
				value = false;
				break;
			}
			default: {
				value = super.dispatchKeyEvent(event);
				break;
			}
			}
		} else {
			// Key-up events, including back's, always go to the base class.
			value = super.dispatchKeyEvent(event);
		}
		return value;
	}
}
