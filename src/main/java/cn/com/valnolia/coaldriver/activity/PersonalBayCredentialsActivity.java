/*
 * Shows the user's qualification review status and lets them upload a photo for review. Each
 * resume opens a loading dialog, and its load callback posts a status query; the reply picks the
 * two status drawables, whether the upload row is clickable, and whether the server message is
 * shown. Tapping the row opens the photo picker, and the returned path is posted as a multipart
 * upload. A successful upload runs the status query again. Both requests dismiss whatever dialog
 * is held in mDialogFragment when they finish.
 */
package cn.com.valnolia.coaldriver.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * 上传资质认证
 *   @文件名称：PersonalBayCredentialsActivity.java
 *
 */
public class PersonalBayCredentialsActivity extends BaseActivity {
	/** 标题栏 */
	@AbIocView(id = R.id.personal_bay_credentials_title)
	private TitleBar titleBar;
	
	/** 电话 */
	@AbIocView(click="phoneOnClick",id = R.id.personal_bay_credentials_txt_phone)
	private TextView txtPhone;
	
	/** 资质认证 */
	@AbIocView(click="creadOnClick",id = R.id.personal_bay_credentials_llyt_cread)
	private LinearLayout llytCread;
	
	/**
	 * Background switches between a "press" and a "pressno" drawable, depending on whether
	 * uploading is currently allowed.
	 */
	@AbIocView(id = R.id.personal_bay_credentials_img_mcread)
	private ImageView imgBuyCread;
	
	/** 资质证明按钮 */
	@AbIocView(id = R.id.personal_bay_credentials_img_cread)
	private ImageView imgBycread;
	
	/** 状态信息 */
	@AbIocView(id = R.id.personal_bay_credentials_llyt_mess)
	private LinearLayout llytMess;
	
	/** 状态信息 */
	@AbIocView(id = R.id.personal_bay_credentials_txt_mess)
	private TextView txtMess;
	
	/**
	 * One Gson instance parses the replies of both the status query and the upload.
	 */
	private Gson gson=new Gson();
	/** 文件路径 */
	private String filePath;
	/** 文件 */
	private File file;
	/**
	 * Multipart client, used only by Commit to send the picked file.
	 */
	private MultiFileHttpUtil mAbHttpUtil = null;
	/**
	 * Plain form-post client, used only by Uploadfile for the status query.
	 */
	private AbHttpUtil mAbHttpUti=null;
	
	/**
	 * Set by initData, and dismissed in the onFinish of both requests.
	 */
	private AbLoadDialogFragment mDialogFragment=null;
	/**
	 * Holds the ret_msg of the most recent record that was read. It is assigned before each
	 * downLoadInfo call, which shows it for status "3".
	 */
	private String falg="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置布局内容
		setAbContentView(R.layout.layout_personal_bay_credentials);
		AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.personal_bay_credentials_root));
		initTitleBar();
		txtPhone.setText("如有任何疑问，或想重新上传资质审核，请点击拨打客服电话：400-0000-000");
		// LinkMovementMethod lets any clickable spans in the text react to taps.
		txtPhone.setMovementMethod(LinkMovementMethod.getInstance());
		
		mAbHttpUtil = MultiFileHttpUtil.getInstance(this);
		mAbHttpUti=AbHttpUtil.getInstance(this);
	}
	
	/**
	 * 拨打客服电话
	 */
	public void phoneOnClick(View v){
		// ACTION_CALL dials directly rather than opening the dialer, so Android requires the
		// CALL_PHONE permission for it.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-0000-000"));
		startActivity(intent);
	}

	/**
	 * 资质认证
	 */
	public void creadOnClick(View v){
		
		Intent intent=new Intent(PersonalBayCredentialsActivity.this,PhotoPickActivity.class);
		// Request code 0 is never checked; onActivityResult looks only at the result code.
		this.startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onResume() {
	
		super.onResume();
		// Runs on every resume, so the status is re-queried after returning from the picker or
		// dialer. On Android, onActivityResult runs before onResume, so a pick leads to both an
		// upload and a query.
		initData();

	}
	

	/**
	 * 初始化
	 */
	private void initData() {
		mDialogFragment=AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
		// The query is not sent here but from onLoad, once the load dialog has started.
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
					
					@Override
					public void onLoad() {
						Uploadfile();
					}
					
				});
	}
	
	
	/**
	 * 返回码
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick does nothing. On success, the picker must return the path under the
		// "mCurrentPhotoPath" extra.
		if (Activity.RESULT_OK == resultCode) {
			filePath = data.getStringExtra("mCurrentPhotoPath");
			file = new File(filePath);
			// Commit reads the file field set just above, so this assignment must come first.
			Commit();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	 /**
		 * 查询资质审核状态
		 */
		public void Uploadfile() {
			AbRequestParams params = new AbRequestParams();
			// The server routes by the "fun" name and "ver"; the user fields travel as a map under
			// "dat".
			params.put("fun", "users.getUserCheckStatus");
			params.put("ver",
					"2_4");
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", AgentUtils.getUserId(this));
			map.put("user_type", "2");
			params.put("dat", map);
			mAbHttpUti.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
				
				@Override
				public void onSuccess(int statusCode, String content) {
					
					ResultModelForString result=AgentUtils.fromJson(gson, content, ResultModelForString.class);
					if(result!=null){
						if(1==result.getRet()){
							// An empty record list gets the same images and clickability as status
							// "0", with the message row hidden.
							if(result.getDat().isEmpty()){
								imgBycread.setBackgroundResource(R.drawable.personal_credentials_nosend);
								imgBuyCread.setBackgroundResource(R.drawable.personal_credentials_press);
								llytCread.setClickable(true);
								llytMess.setVisibility(View.GONE);
							}else{
								// Each record rewrites the whole UI, so the last record decides
								// what stays on screen. For example, records with status "1" then
								// "3" end with the message shown and the row clickable.
								for(Map<String, String> credentialsMaps:result.getDat()){
									CredentialsModel credentialsModel = new CredentialsModel();
									credentialsModel.setBayStatus(AgentUtils.objectToString(credentialsMaps.get("status")));
									falg=AgentUtils.objectToString(credentialsMaps.get("ret_msg"));
									 downLoadInfo(credentialsModel);
								}
							}
				
						}else {
							AbToastUtil.showToast(PersonalBayCredentialsActivity.this, result.getMsg());
						}
					}else {
						AbToastUtil.showToast(PersonalBayCredentialsActivity.this, "数据解析失败");
					}
				}
				
				
				@Override
				public void onStart() {
			
					
				}
				
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					// Only status code 600 gets a toast; any other failure just ends with the
					// dialog dismissed in onFinish.
					if (statusCode == 600) {
						PublicToast.showToast(
								PersonalBayCredentialsActivity.this, "请检查您的网络连接是否可用",
								Toast.LENGTH_LONG);
					}
				
				}
				
				@Override
				public void onFinish() {
					// Called after either success or failure, so the loading dialog always closes.
					mDialogFragment.dismiss();
					
				}
			});
		}
	
	/**
		 * 根据审核状态更新界面
		 * 
		 * @param credentialsModel 资质审核状态
		 */
		public void downLoadInfo(CredentialsModel credentialsModel){
			// The message row is visible only for status "3"; every other value hides it.
			if("3".equals(credentialsModel.getBayStatus())){
				llytMess.setVisibility(View.VISIBLE);
				txtMess.setText(falg);
			}else{
				llytMess.setVisibility(View.GONE);
			}
			// A status other than "0" through "3" leaves the images and clickability as they were;
			// only the message row is hidden.
			if("0".equals(credentialsModel.getBayStatus())){
				imgBycread.setBackgroundResource(R.drawable.personal_credentials_nosend);
				imgBuyCread.setBackgroundResource(R.drawable.personal_credentials_press);
				llytCread.setClickable(true);
			}else if("1".equals(credentialsModel.getBayStatus())){
				imgBycread.setBackgroundResource(R.drawable.personal_credentials_yessend);
				imgBuyCread.setBackgroundResource(R.drawable.personal_credentials_pressno);
				// Statuses "1" and "2" disable the row, blocking a new upload until the status
				// changes.
				llytCread.setClickable(false);
			}else if("2".equals(credentialsModel.getBayStatus())){
				imgBycread.setBackgroundResource(R.drawable.personal_credentials_yesrress);
				imgBuyCread.setBackgroundResource(R.drawable.personal_credentials_pressno);
				llytCread.setClickable(false);
			}else if("3".equals(credentialsModel.getBayStatus())){
				imgBycread.setBackgroundResource(R.drawable.personal_credentials_nopress);
				imgBuyCread.setBackgroundResource(R.drawable.personal_credentials_press);
				llytCread.setClickable(true);
			}
			
		}
	 /**
		 * 上传资质
		 */
		public void Commit() {

			MultiFileRequestParams params = new MultiFileRequestParams();
			params.put("fun", "users.uploadUserPhoto");
			params.put("ver",
					"2_4");
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", AgentUtils.getUserId(this));
			map.put("user_type", "2");
			map.put("business_type", "3");
			params.put("dat", map);
			// This is the file chosen in onActivityResult.
			params.put("file", file);
			mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
					params, new AbStringHttpResponseListener() {

						@Override
						public void onSuccess(int statusCode, String content) {
							ResultModelForString result = AgentUtils.fromJson(gson,
									content, ResultModelForString.class);
							if (result != null) {
								if (1 == result.getRet()) {
									AbToastUtil.showToast(
											PersonalBayCredentialsActivity.this,
											"提交成功");
									// Re-queries the status so the screen reflects the new upload.
									initData();
								} else {
									AbToastUtil.showToast(
											PersonalBayCredentialsActivity.this,
											result.getMsg());
								}

							} else {
								AbToastUtil.showToast(
										PersonalBayCredentialsActivity.this,
										"数据解析失败");
							}

						}

						@Override
						public void onStart() {

						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							if (statusCode == 600) {
								PublicToast
										.showToast(
												PersonalBayCredentialsActivity.this,
												"请检查您的网络连接是否可用",
												Toast.LENGTH_LONG);
							}

						}

						@Override
						public void onFinish() {
							mDialogFragment.dismiss();
						}
					});
		}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		// Hides the base activity's shared title bar; this screen uses the TitleBar from its own
		// layout.
		getTitleBar().setVisibility(View.GONE);
		//设置标题
		titleBar.getTxtTitle().setText("上传资质证明");
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PersonalBayCredentialsActivity.this.finish();
			}
		});
}

}
