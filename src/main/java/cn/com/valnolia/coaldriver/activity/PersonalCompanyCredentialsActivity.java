/*
 * Shows the review status of five company credential documents and lets the user upload a photo
 * for any document that may still be changed. On each resume, initData opens a load dialog whose
 * onLoad callback runs Uploadfile, which posts a status query. Its reply either resets every row
 * to "not uploaded" or passes each returned entry to downLoadInfo, which sets the icons, the
 * clickable rows and the return note. Tapping a row stores a business-type code in num and the
 * row's view id in falg, then opens PhotoPickActivity. onActivityResult turns the picked path into
 * photoFile, and Commit uploads it with num, then queries the status again, so num, falg and
 * photoFile must be set in that order before each upload.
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
 * 个人_认证资质
 */
public class PersonalCompanyCredentialsActivity extends BaseActivity {
	// 头部标题栏
	@AbIocView(id = R.id.personal_company_credentials_title)
	private TitleBar titleBar;
	/**
	 * Status icons, one per document. Uploadfile sets them in its empty-result branch, and
	 * downLoadInfo sets them from each document's state.
	 */
	@AbIocView(id = R.id.personal_company_credentials_img_tax_enrol_certificate)
	private ImageView imgTax;//税务登记证
	@AbIocView(id = R.id.personal_company_credentials_img_business)
	private ImageView imgBusiness;//营业执照
	@AbIocView(id = R.id.personal_company_credentials_img_organization_code)
	private ImageView imgOrganizationCode;//组织机构代码证
	@AbIocView(id = R.id.personal_company_credentials_img_licence_operations)
	private ImageView imgLicenceOperations;//道路运输经营许可证
	@AbIocView(id = R.id.personal_company_credentials_img_person_id_card)
	private ImageView imgPersonIdCard;//法人身份证正反面照片
	/**
	 * Second set of icons, one per document, showing either the take-photo drawable or the
	 * cannot-take-photo drawable. Each one changes together with the clickability of its
	 * document's row.
	 */
	@AbIocView(id = R.id.personal_company_credentials_img_mtax_enrol_certificate)
	private ImageView imgMtax;//税务登记证
	@AbIocView(id = R.id.personal_company_credentials_img_mbusiness)
	private ImageView imgMbusiness;//营业执照
	@AbIocView(id = R.id.personal_company_credentials_img_morganization_code)
	private ImageView imgMorganizationCode;//组织机构代码证
	@AbIocView(id = R.id.personal_company_credentials_img_mlicence_operations)
	private ImageView imgMlicenceOperations;//道路运输经营许可证
	@AbIocView(id = R.id.personal_company_credentials_img_mperson_id_card)
	private ImageView imgMpersonIdCard;//法人身份证正反面照片
	
	/**
	 * Holds the server's ret_msg text and is only filled when at least one document has been
	 * returned.
	 */
	@AbIocView(id = R.id.personal_company_credentials_txt_mess)
	private TextView txtMess;//说明文字
	
	/**
	 * Container for the note; downLoadInfo shows it only when some document has state "3", and the
	 * empty-result branch hides it.
	 */
	@AbIocView(id = R.id.personal_company_credentials_llyt_mess)
	private LinearLayout llytMess;//说明文字

	@AbIocView(id = R.id.personal_company_credentials_txt_mphone)
	private TextView txtMphone;//客服电话
	
	/**
	 * The click value names the handler method below, so it must keep matching that public
	 * method's name and its View parameter.
	 */
	@AbIocView(click = "taxOnClick",id = R.id.personal_company_credentials_llyt_tax_enrol_certificate)
	private LinearLayout llytTax;//税务登记证的点击按钮
	@AbIocView(click = "businessOnClick",id = R.id.personal_company_credentials_llyt_business)
	private LinearLayout llytBusiness;//营业执照的点击按钮
	@AbIocView(click = "organizationCodeOnClick",id = R.id.personal_company_credentials_llyt_organization_code)
	private LinearLayout llytOrganizationCode;//组织机构代码证的点击按钮
	@AbIocView(click = "licenceOperationsOnClick",id = R.id.personal_company_credentials_llyt_licence_operations)
	private LinearLayout llytLicenceOperations;//道路运输经营许可证的点击按钮
	@AbIocView(click = "personIdCardOnClick",id = R.id.personal_company_credentials_llyt_person_id_card)
	private LinearLayout llytPersonIdCard;//法人身份证正反面照片的点击按钮
	
	private Gson gson = new Gson();
	/**
	 * Multipart helper, used by Commit to send the picked file.
	 */
	private MultiFileHttpUtil mAbHttpUtil = null;
	/**
	 * Plain request helper, used only by the status query in Uploadfile.
	 */
	private AbHttpUtil mAbHttpUti = null;
	/**
	 * Created in initData; the onFinish of both request listeners dismisses this same instance.
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	
	/**
	 * Filled in onActivityResult. fileOne holds the business licence, fileTwo the tax certificate,
	 * fileThree the organization code, fileFour the road transport permit and fileFive the ID
	 * card; the upload itself sends only photoFile.
	 */
	private String fileOne;//存储要上传的文件的地址
	private String fileTwo;//存储要上传的文件的地址
	private String fileThree;//存储要上传的文件的地址
	private String fileFour;//存储要上传的文件的地址
	private String fileFive;//存储要上传的文件的地址
	/**
	 * business_type value sent by Commit, from "9" to "13". Each click handler sets it before
	 * opening the picker, so it always names the row that was tapped last.
	 */
	private String num="";//存储上传文件的代号的
	/**
	 * Receives ret_msg from each status entry just before downLoadInfo runs, which copies it into
	 * txtMess.
	 */
	private String flag="";//申诉意见
	private File photoFile;//上传的文件
	/**
	 * View id of the tapped row. Every handler calls startActivityForResult with request code 0,
	 * so this field, not the request code, tells onActivityResult which document the photo belongs
	 * to.
	 */
	private int falg;//点击事件进行区分

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_personal_company_cred);
		// Scales the whole layout from its root so the fixed sizes fit the screen before the
		// injected views are used.
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.personal_company_credentials_root));// 初始化界面缩放
		initTitleBar();
		txtMphone.setText("如有任何疑问，或想重新上传资质审核，请点击拨打客服电话：400-0000-000");
		// Both helpers are fetched once here and reused for every request this screen makes.
		mAbHttpUtil = MultiFileHttpUtil.getInstance(this);//创建MultiFileHttpUtil   
		mAbHttpUti = AbHttpUtil.getInstance(this);
	}
	/**
	 *营业执照的点击事件
	 * @param v
	 */
	public void businessOnClick(View v) {
		// For example, tapping the business licence row leaves num="9", and falg holds this row's
		// id until the picker returns.
		num = "9";
		falg = R.id.personal_company_credentials_llyt_business;
		Intent intent = new Intent(PersonalCompanyCredentialsActivity.this,
				PhotoPickActivity.class);
		startActivityForResult(intent, 0);
	}
	/**
	 *组织机构代码证的点击事件
	 * @param v
	 */
	public void organizationCodeOnClick(View v) {
		// Organization code uses business_type "10".
		num = "10";
		falg = R.id.personal_company_credentials_llyt_organization_code;
		Intent intent = new Intent(PersonalCompanyCredentialsActivity.this,
				PhotoPickActivity.class);
		startActivityForResult(intent, 0);
	}
	/**
	 *税务登记证的点击事件
	 * @param v
	 */
	public void taxOnClick(View v) {
		// Tax certificate uses business_type "11", although it is listed first in the layout
		// fields.
		num = "11";
		falg = R.id.personal_company_credentials_llyt_tax_enrol_certificate;
		Intent intent = new Intent(PersonalCompanyCredentialsActivity.this,
				PhotoPickActivity.class);
		startActivityForResult(intent, 0);
	}
	/**
	 *道路运输经营许可证的点击事件
	 * @param v
	 */
	public void licenceOperationsOnClick(View v) {
		// Road transport permit uses business_type "12".
		num = "12";
		falg = R.id.personal_company_credentials_llyt_licence_operations;
		Intent intent = new Intent(PersonalCompanyCredentialsActivity.this,
				PhotoPickActivity.class);
		startActivityForResult(intent, 0);
	}
	/**
	 *法人身份证正反面照片的点击事件
	 * @param v
	 */
	public void personIdCardOnClick(View v) {
		// Legal person ID card uses business_type "13".
		num = "13";
		falg = R.id.personal_company_credentials_llyt_person_id_card;
		Intent intent = new Intent(PersonalCompanyCredentialsActivity.this,
				PhotoPickActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the photo picker, so the status query is
		// sent again alongside any upload started in onActivityResult.
		initData();
	}
	/**
	 * 初始化数据显示
	 */
	private void initData() {
		// The query starts only when the dialog's onLoad callback fires, so the dialog is already
		// on screen while the request runs.
		mDialogFragment = AbDialogUtil.showLoadDialog(this,
				R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
					@Override
					public void onLoad() {
						Uploadfile();
					}
				});
	}
	/**
	 * 当点击打开相册，放回数据后的处理事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed pick is handled; a cancelled pick leaves every field and the UI
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (falg) {
			// "9=营业执照照片
			case R.id.personal_company_credentials_llyt_business:
				// The picker returns the chosen image's path in the "mCurrentPhotoPath" extra.
				fileOne = data.getStringExtra("mCurrentPhotoPath");
				photoFile = new File(fileOne);
				Commit();
				break;
			// "10=组织机构代码证照片 
			case R.id.personal_company_credentials_llyt_organization_code:
				fileThree = data.getStringExtra("mCurrentPhotoPath");
				photoFile = new File(fileThree);
				Commit();
				break;
			// "11=税务登记证照片 
			case R.id.personal_company_credentials_llyt_tax_enrol_certificate:
				fileTwo = data.getStringExtra("mCurrentPhotoPath");
				photoFile = new File(fileTwo);
				Commit();
				break;
			// "12=道路运输经营许可证照片 
			case R.id.personal_company_credentials_llyt_licence_operations:
				fileFour = data.getStringExtra("mCurrentPhotoPath");
				photoFile = new File(fileFour);
				Commit();
				break;
			// "13=法人身份证正反面 
			case R.id.personal_company_credentials_llyt_person_id_card:
				fileFive = data.getStringExtra("mCurrentPhotoPath");
				photoFile = new File(fileFive);
				Commit();
				break;
			default:
				break;
			}
		}
		// Called after the switch so the base class still sees every result, including those
		// handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 调用网络判断资质认证申请的状态的接口
	 */
	public void Uploadfile() {
		AbRequestParams params = new AbRequestParams();
		// fun names the server method and ver its version; every request on this screen sends
		// "2_4".
		params.put("fun", "users.getCompanyCheckStatus");
		params.put("ver", "2_4");

		Map<String, String> mapOne = new HashMap<String, String>();
		mapOne.put("user_id", AgentUtils.getUserId(this));
		// user_type "2" is sent by both the status query and the upload.
		mapOne.put("user_type", "2");

		params.put("dat", mapOne);

		mAbHttpUti.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForString result = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (result != null) {
							if (1 == result.getRet()) {
								// An empty dat list means nothing has been submitted yet. All five
								// rows become tappable with the not-uploaded and take-photo icons,
								// and the note is hidden.
								if (result.getDat().isEmpty()) {
									// 营业执照照片
									imgBusiness
											.setBackgroundResource(R.drawable.personal_credentials_nosend);// 未上传
									// 组织机构代码证照片
									imgOrganizationCode
											.setBackgroundResource(R.drawable.personal_credentials_nosend);// 未上传
									// 税务登记证
									imgTax
											.setBackgroundResource(R.drawable.personal_credentials_nosend);// 未上传
									// 道路运输经营许可证
									imgLicenceOperations
											.setBackgroundResource(R.drawable.personal_credentials_nosend);// 未上传
									// 法人身份证正反面
									imgPersonIdCard
											.setBackgroundResource(R.drawable.personal_credentials_nosend);// 未上传
									// 营业执照照片
									imgMbusiness.setBackgroundResource(R.drawable.personal_credentials_press);// 拍照
									// 组织机构代码证照片
									imgMorganizationCode.setBackgroundResource(R.drawable.personal_credentials_press);// 拍照
									// 税务登记证
									imgMtax.setBackgroundResource(R.drawable.personal_credentials_press);// 拍照
									// 道路运输经营许可证
									imgMlicenceOperations
											.setBackgroundResource(R.drawable.personal_credentials_press);// 拍照
									// 法人身份证正反面
									imgMpersonIdCard.setBackgroundResource(R.drawable.personal_credentials_press);// 拍照

									llytBusiness
									.setClickable(true);
									llytOrganizationCode.setClickable(true);
									llytTax
									.setClickable(true);
									llytLicenceOperations
									.setClickable(true);
									llytPersonIdCard
									.setClickable(true);
									
									llytMess.setVisibility(View.GONE);
									
								} else {
									// Each entry is copied into a CredentialsModel from its status
									// and type9_stat to type13_stat strings. If several entries
									// arrive, each call to downLoadInfo overwrites the previous
									// one's icons, so the last entry decides what is shown.
									for (Map<String, String> map : result
											.getDat()) {
										CredentialsModel credentialsModel = new CredentialsModel();
										credentialsModel
												.setStatus1(AgentUtils.objectToString(map
														.get("status")));// 状态
										credentialsModel
												.setType9(AgentUtils.objectToString(map
														.get("type9_stat")));// 营业执照照片
										credentialsModel
												.setType10(AgentUtils.objectToString(map
														.get("type10_stat")));// 组织机构代码证照片
										credentialsModel
												.setType11(AgentUtils.objectToString(map
														.get("type11_stat")));// 税务登记证
										credentialsModel
												.setType12(AgentUtils.objectToString(map
														.get("type12_stat")));// 道路运输经营许可证
										credentialsModel
												.setType13(AgentUtils.objectToString(map
														.get("type13_stat")));// 法人身份证正反面
										flag = AgentUtils
												.objectToString(map
														.get("ret_msg"));
										downLoadInfo(credentialsModel);
									}
								}

							} else {
								// ret other than 1 shows the server's msg as a toast, and the rows
								// keep their previous state.
								AbToastUtil.showToast(
										PersonalCompanyCredentialsActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(
									PersonalCompanyCredentialsActivity.this,
									"数据解析失败");
						}
					}
					public void onFinish() {
						// Closes the load dialog after either success or failure.
						mDialogFragment.dismiss();
					}
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status code 600 produces a network message; any other failure just
						// closes the dialog.
						if (statusCode == 600) {
							PublicToast.showToast(PersonalCompanyCredentialsActivity.this,
									"请检查您的网络连接是否可用",
									1);
						}
					}
				});

	}
	/**
	 * 判断各个证件的状态，有利于图像的改变，和说明文字的多少和客服电话的显示
	 */
	public void downLoadInfo(CredentialsModel credentialsModel) {// 0=未上传，1=待审核，2=通过，3=退回
		// The note appears if any document is in state "3". For example, type9 "2" and type11 "3"
		// show the note with flag's text, while all states in 0–2 hide it.
		if ("3".equals(credentialsModel.getType9())||"3".equals(credentialsModel.getType10())||"3".equals(credentialsModel.getType11())||"3".equals(credentialsModel.getType12())||"3".equals(credentialsModel.getType13())) {
			llytMess.setVisibility(View.VISIBLE);
			txtMess.setText(flag);
		}else{
			llytMess.setVisibility(View.GONE);
		}
		// 营业执照照片
		if ("0".equals(credentialsModel.getType9())) {
			imgBusiness.setBackgroundResource(R.drawable.personal_credentials_nosend);// 未上传
			imgMbusiness.setBackgroundResource(R.drawable.personal_credentials_press);// 拍照
			llytBusiness.setClickable(true);
		}
		if ("1".equals(credentialsModel.getType9())) {
			imgBusiness.setBackgroundResource(R.drawable.personal_credentials_yessend);// 已上传
			imgMbusiness
					.setBackgroundResource(R.drawable.personal_credentials_pressno);// 不可拍照
			llytBusiness.setClickable(false);
		}
		if ("2".equals(credentialsModel.getType9())) {
			imgBusiness.setBackgroundResource(R.drawable.personal_credentials_yesrress);// 认证通过
			imgMbusiness
					.setBackgroundResource(R.drawable.personal_credentials_pressno);// 不可拍照
			llytBusiness.setClickable(false);
		}
		if ("3".equals(credentialsModel.getType9())) {
			imgBusiness.setBackgroundResource(R.drawable.personal_credentials_nopress);// 认证退回
			imgMbusiness.setBackgroundResource(R.drawable.personal_credentials_press);// 拍照
			llytBusiness.setClickable(true);
		}

		// 组织机构代码证照片
		if ("0".equals(credentialsModel.getType10())) {
			imgOrganizationCode.setBackgroundResource(R.drawable.personal_credentials_nosend);// 未上传
			imgMorganizationCode.setBackgroundResource(R.drawable.personal_credentials_press);// 拍照
			llytOrganizationCode.setClickable(true);
		}
		if ("1".equals(credentialsModel.getType10())) {
			imgOrganizationCode.setBackgroundResource(R.drawable.personal_credentials_yessend);// 已上传
			imgMorganizationCode
					.setBackgroundResource(R.drawable.personal_credentials_pressno);// 不可拍照
			llytOrganizationCode.setClickable(false);
		}
		if ("2".equals(credentialsModel.getType10())) {
			imgOrganizationCode.setBackgroundResource(R.drawable.personal_credentials_yesrress);// 认证通过
			imgMorganizationCode
					.setBackgroundResource(R.drawable.personal_credentials_pressno);// 不可拍照
			llytOrganizationCode.setClickable(false);
		}
		if ("3".equals(credentialsModel.getType10())) {
			imgOrganizationCode.setBackgroundResource(R.drawable.personal_credentials_nopress);// 认证退回
			imgMorganizationCode.setBackgroundResource(R.drawable.personal_credentials_press);// 拍照
			llytOrganizationCode.setClickable(true);
		}

		// 税务登记证
		if ("0".equals(credentialsModel.getType11())) {
			imgTax.setBackgroundResource(R.drawable.personal_credentials_nosend);// 未上传
			imgMtax.setBackgroundResource(R.drawable.personal_credentials_press);// 拍照
			llytTax.setClickable(true);
		}
		if ("1".equals(credentialsModel.getType11())) {
			imgTax.setBackgroundResource(R.drawable.personal_credentials_yessend);// 已上传
			imgMtax.setBackgroundResource(R.drawable.personal_credentials_pressno);// 不可拍照
			llytTax.setClickable(false);
		}
		if ("2".equals(credentialsModel.getType11())) {
			imgTax.setBackgroundResource(R.drawable.personal_credentials_yesrress);// 认证通过
			imgMtax.setBackgroundResource(R.drawable.personal_credentials_pressno);// 不可拍照
			llytTax.setClickable(false);
		}
		if ("3".equals(credentialsModel.getType11())) {
			imgTax.setBackgroundResource(R.drawable.personal_credentials_nopress);// 认证退回
			imgMtax.setBackgroundResource(R.drawable.personal_credentials_press);// 拍照
			llytTax.setClickable(true);
		}

		// 道路运输经营许可证
		if ("0".equals(credentialsModel.getType12())) {
			imgLicenceOperations.setBackgroundResource(R.drawable.personal_credentials_nosend);// 未上传
			imgMlicenceOperations.setBackgroundResource(R.drawable.personal_credentials_press);// 拍照
			llytLicenceOperations.setClickable(true);
		}
		if ("1".equals(credentialsModel.getType12())) {
			imgLicenceOperations.setBackgroundResource(R.drawable.personal_credentials_yessend);// 已上传
			imgMlicenceOperations
					.setBackgroundResource(R.drawable.personal_credentials_pressno);// 不可拍照
			llytLicenceOperations.setClickable(false);
		}
		if ("2".equals(credentialsModel.getType12())) {
			imgLicenceOperations.setBackgroundResource(R.drawable.personal_credentials_yesrress);// 认证通过
			imgMlicenceOperations
					.setBackgroundResource(R.drawable.personal_credentials_pressno);// 不可拍照
			llytLicenceOperations.setClickable(false);
		}
		if ("3".equals(credentialsModel.getType12())) {
			imgLicenceOperations.setBackgroundResource(R.drawable.personal_credentials_nopress);// 认证退回
			imgMlicenceOperations.setBackgroundResource(R.drawable.personal_credentials_press);// 拍照
			llytLicenceOperations.setClickable(true);
		}

		// 法人身份证正反面
		if ("0".equals(credentialsModel.getType13())) {
			imgPersonIdCard.setBackgroundResource(R.drawable.personal_credentials_nosend);// 未上传
			imgMpersonIdCard.setBackgroundResource(R.drawable.personal_credentials_press);// 拍照
			llytPersonIdCard.setClickable(true);
		}
		if ("1".equals(credentialsModel.getType13())) {
			imgPersonIdCard.setBackgroundResource(R.drawable.personal_credentials_yessend);// 已上传
			imgMpersonIdCard
					.setBackgroundResource(R.drawable.personal_credentials_pressno);// 不可拍照
			llytPersonIdCard.setClickable(false);
		}
		if ("2".equals(credentialsModel.getType13())) {
			imgPersonIdCard.setBackgroundResource(R.drawable.personal_credentials_yesrress);// 认证通过
			imgMpersonIdCard
					.setBackgroundResource(R.drawable.personal_credentials_pressno);// 不可拍照
			llytPersonIdCard.setClickable(false);
		}
		if ("3".equals(credentialsModel.getType13())) {
			imgPersonIdCard.setBackgroundResource(R.drawable.personal_credentials_nopress);// 认证退回
			imgMpersonIdCard.setBackgroundResource(R.drawable.personal_credentials_press);// 拍照
			llytPersonIdCard.setClickable(true);
		}
	}
	/**
	 * 提交各项资质
	 */
	public void Commit(){
		// Sends the file at photoFile with business_type num. Both are set by the click handler
		// and onActivityResult just before this runs.
		MultiFileRequestParams params = new MultiFileRequestParams();
		params.put("fun", "users.uploadUserPhoto");
		params.put("ver", "2_4");

		Map<String, String> mapOne = new HashMap<String, String>();
		mapOne.put("user_id", AgentUtils.getUserId(this));
		mapOne.put("user_type", "2");
		mapOne.put("business_type",num);

		params.put("dat", mapOne);
		// The file goes in its own "file" part beside the dat map.
		params.put("file", photoFile);

		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForString result = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (result != null) {
							if (1 == result.getRet()) {
								AbToastUtil.showToast(
										PersonalCompanyCredentialsActivity.this,
										"提交成功");
								// A successful upload queries the status again, so the document
								// just sent is redrawn in its new state.
								Uploadfile();
							} else {
								AbToastUtil.showToast(
										PersonalCompanyCredentialsActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(
									PersonalCompanyCredentialsActivity.this,
									"数据解析失败");
						}
					}

					public void onFinish() {
						// Dismisses the dialog field created by the latest initData.
						mDialogFragment.dismiss();
					}
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if (statusCode == 600) {
							PublicToast.showToast(PersonalCompanyCredentialsActivity.this,
									"请检查您的网络连接是否可用",
									1);
						}
					}
				});
	}
	private void initTitleBar() {
		// Hides the base activity's title bar and uses the layout's own TitleBar instead, whose
		// left button closes the screen.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("上传资质证明");
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
