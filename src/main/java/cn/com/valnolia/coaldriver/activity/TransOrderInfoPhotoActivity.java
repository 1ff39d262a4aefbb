/*
 * Shows up to five photos for one transport order, identified by the "transId" intent extra, and
 * lets the driver add and upload them. On open, a loading dialog starts uplodPhoto, which asks the
 * server for photos already stored. If there are none, the screen stays in "commit" mode: each
 * slot opens the picker, and onActivityResult fills the slot that imgFlg names. The cancel
 * handlers shift later photos left so the filled slots always form a prefix, and payOnClick
 * confirms before commit posts them as a multipart request. If stored photos come back, type
 * becomes "upload" and taps open a viewer instead.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运单照片界面
 */
public class TransOrderInfoPhotoActivity extends BaseActivity {
	/* 标题栏 */
	@AbIocView(id = R.id.trans_order_info_photo_title)
	private TitleBar titleBar;
	
	/**
	 * The AbIocView annotation binds this field to its layout id, and its click attribute names
	 * the handler method as a string, so renaming a handler means changing that string too.
	 */
	@AbIocView(id = R.id.trans_order_info_photo_txt_title)
	private TextView txtTitlt;
	/**
	 * The multipart client used only by commit, which attaches files; nAbHttpUtil below is the
	 * plain client used by uplodPhoto.
	 */
	private MultiFileHttpUtil mAbHttpUtil = null;
	private AbHttpUtil nAbHttpUtil = null;
	private Gson gson = new Gson();
	private AbLoadDialogFragment mDialogFragment = null;
	/**
	 * Each slot holds a local file path in "commit" mode or a full URL in "upload" mode, and ""
	 * marks an empty slot. The cancel handlers keep the filled slots contiguous from slot 1, and
	 * both commit and the shift logic rely on that.
	 */
	private String imgPath1 = "";
	private String imgPath2 = "";
	private String imgPath3 = "";
	private String imgPath4 = "";
	private String imgPath5 = "";
	/**
	 * The slot (1 to 5) whose picker result is pending, or 0 when none is pending. It is set by
	 * the picNOnClick handlers and cleared after every result.
	 */
	private int imgFlg = 0;
	
	@AbIocView(id = R.id.trans_order_info_photo_img_pic1, click = "pic1OnClick")
	private ImageView imgPic1;
	@AbIocView(id = R.id.trans_order_info_photo_img_pic2, click = "pic2OnClick")
	private ImageView imgPic2;
	@AbIocView(id = R.id.trans_order_info_photo_img_pic3, click = "pic3OnClick")
	private ImageView imgPic3;
	@AbIocView(id = R.id.trans_order_info_photo_img_pic4, click = "pic4OnClick")
	private ImageView imgPic4;
	@AbIocView(id = R.id.trans_order_info_photo_img_pic5, click = "pic5OnClick")
	private ImageView imgPic5;
	
	@AbIocView(id = R.id.trans_order_info_photo_btn_pic1_cancel, click = "pic1CancelOnClick")
	private Button imgPic1Cancel;
	@AbIocView(id = R.id.trans_order_info_photo_btn_pic2_cancel, click = "pic2CancelOnClick")
	private Button imgPic2Cancel;
	@AbIocView(id = R.id.trans_order_info_photo_btn_pic3_cancel, click = "pic3CancelOnClick")
	private Button imgPic3Cancel;
	@AbIocView(id = R.id.trans_order_info_photo_btn_pic4_cancel, click = "pic4CancelOnClick")
	private Button imgPic4Cancel;
	@AbIocView(id = R.id.trans_order_info_photo_btn_pic5_cancel, click = "pic5CancelOnClick")
	private Button imgPic5Cancel;
	
	@AbIocView(id = R.id.trans_order_info_photo_btn_pay, click = "payOnClick")
	private Button btnPay;
	/**
	 * Read from the intent in onCreate and sent as trans_id in both requests. It stays null if the
	 * extra is missing.
	 */
	private String transId = "";
	
	/**
	 * Holds the full URLs of stored photos, filled only by uplodPhoto. It is never cleared, so a
	 * second call would append duplicates.
	 */
	private List<String> list = null;
	
	/**
	 * Either "commit" (pick and upload) or "upload" (stored photos are only viewable). It switches
	 * to "upload" only in uplodPhoto.
	 */
	private String type = "commit";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局内容
		setAbContentView(R.layout.layout_trans_order_info_photo);
		mAbHttpUtil = MultiFileHttpUtil.getInstance(this);
		nAbHttpUtil = AbHttpUtil.getInstance(this);
		// 自适应布局
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.trans_order_info_photo_root));
		// This is read before the dialog below is created, because the dialog's load callback
		// sends transId in uplodPhoto.
		transId = getIntent().getStringExtra("transId");
		initTitleBar();
		
		list = new ArrayList<String>();
		//创建对话框
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load,
				"提交中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				uplodPhoto();
			}
		});
	}
	
	/**
	 * In pick mode a tap opens the picker; the slot's path changes only when a photo comes back, so
	 * a cancelled pick keeps the old photo.
	 */
	public void pic1OnClick(View v) {
		// The two checks are separate ifs, but type holds only one value at a time, so exactly one
		// branch runs.
		if("commit".equals(type)) {
			// Records the target slot before launching the picker, because onActivityResult uses
			// imgFlg rather than requestCode to decide which slot gets the path.
			imgFlg = 1;
			startActivityForResult(new Intent(TransOrderInfoPhotoActivity.this, PhotoPickActivity.class), 0);
		}
		if("upload".equals(type)) {
			Intent intent = new Intent(TransOrderInfoPhotoActivity.this, CirclePostInfoImageActivity.class);
			intent.putExtra("photo", imgPath1);
			startActivity(intent);
		}
	}
	
	public void pic2OnClick(View v) {
		if("commit".equals(type)) {
			imgFlg = 2;
			startActivityForResult(new Intent(TransOrderInfoPhotoActivity.this, PhotoPickActivity.class), 0);
		}
		if("upload".equals(type)) {
			Intent intent = new Intent(TransOrderInfoPhotoActivity.this, CirclePostInfoImageActivity.class);
			intent.putExtra("photo", imgPath2);
			startActivity(intent);
		}
	}
	
	public void pic3OnClick(View v) {
		if("commit".equals(type)) {
			imgFlg = 3;
			startActivityForResult(new Intent(TransOrderInfoPhotoActivity.this, PhotoPickActivity.class), 0);
		}
		if("upload".equals(type)) {
			Intent intent = new Intent(TransOrderInfoPhotoActivity.this, CirclePostInfoImageActivity.class);
			intent.putExtra("photo", imgPath3);
			startActivity(intent);
		}
	}
	
	public void pic4OnClick(View v) {
		if("commit".equals(type)) {
			imgFlg = 4;
			startActivityForResult(new Intent(TransOrderInfoPhotoActivity.this, PhotoPickActivity.class), 0);
		}
		if("upload".equals(type)) {
			Intent intent = new Intent(TransOrderInfoPhotoActivity.this, CirclePostInfoImageActivity.class);
			intent.putExtra("photo", imgPath4);
			startActivity(intent);
		}
	}
	
	public void pic5OnClick(View v) {
		if("commit".equals(type)) {
			imgFlg = 5;
			startActivityForResult(new Intent(TransOrderInfoPhotoActivity.this, PhotoPickActivity.class), 0);
		}
		if("upload".equals(type)) {
			Intent intent = new Intent(TransOrderInfoPhotoActivity.this, CirclePostInfoImageActivity.class);
			intent.putExtra("photo", imgPath5);
			startActivity(intent);
		}
	}
	
	public void pic1CancelOnClick(View v) {
		// Removing slot 1 moves every later photo one place to the left. The branches are chosen
		// by which later slots are filled, so the prefix rule makes the else branch mean slot 5 is
		// filled. For example, with slots 1–3 filled, the third branch applies: path1 becomes
		// path2, path2 becomes path3, slot 3 goes back to the add image, and slot 4 is hidden.
		if(AbStrUtil.isEmpty(imgPath5) && AbStrUtil.isEmpty(imgPath4) && AbStrUtil.isEmpty(imgPath3) && AbStrUtil.isEmpty(imgPath2)){
			// pic都没有
			imgPath1 = "";
			imgPic1.setImageResource(R.drawable.photo_add_default);
			imgPic1Cancel.setVisibility(View.GONE);
			// With no photos left, slot 1 shows the add image and slot 2 is hidden, so only one
			// empty slot is offered.
			imgPic2.setVisibility(View.GONE);
		} else if (AbStrUtil.isEmpty(imgPath5) && AbStrUtil.isEmpty(imgPath4) && AbStrUtil.isEmpty(imgPath3) && !AbStrUtil.isEmpty(imgPath2)){
			// pic1装入 img2 img2设为empty
			imgPath1 = imgPath2;
			PictureUtil.imagePreview(imgPic1, imgPath1);
			imgPath2 = "";
			imgPic2.setImageResource(R.drawable.photo_add_default);
			imgPic2Cancel.setVisibility(View.GONE);
			imgPic3.setVisibility(View.GONE);
		} else if (AbStrUtil.isEmpty(imgPath5) && AbStrUtil.isEmpty(imgPath4) && !AbStrUtil.isEmpty(imgPath3) && !AbStrUtil.isEmpty(imgPath2)){
			// pic1装入 img2 img2装入img3 , img3设为empty
			imgPath1 = imgPath2;
			PictureUtil.imagePreview(imgPic1, imgPath1);
			imgPath2 = imgPath3;
			PictureUtil.imagePreview(imgPic2, imgPath2);
			imgPath3 = "";
			imgPic3.setImageResource(R.drawable.photo_add_default);
			imgPic3Cancel.setVisibility(View.GONE);
			imgPic4.setVisibility(View.GONE);
		} else if(AbStrUtil.isEmpty(imgPath5) && !AbStrUtil.isEmpty(imgPath4) && !AbStrUtil.isEmpty(imgPath3) && !AbStrUtil.isEmpty(imgPath2)) {
			// pic1装入 img2 img2装入img3 img3装入img4 , img4设为empty
			imgPath1 = imgPath2;
			PictureUtil.imagePreview(imgPic1, imgPath1);
			imgPath2 = imgPath3;
			PictureUtil.imagePreview(imgPic2, imgPath2);
			imgPath3 = imgPath4;
			PictureUtil.imagePreview(imgPic3, imgPath3);
			imgPath4 = "";
			imgPic4.setImageResource(R.drawable.photo_add_default);
			imgPic4Cancel.setVisibility(View.GONE);
			imgPic5.setVisibility(View.GONE);
		} else {
			// pic1装入 img2 img2装入img3 img3装入img4 img4装入img5 img5设为empty
			imgPath1 = imgPath2;
			PictureUtil.imagePreview(imgPic1, imgPath1);
			imgPath2 = imgPath3;
			PictureUtil.imagePreview(imgPic2, imgPath2);
			imgPath3 = imgPath4;
			PictureUtil.imagePreview(imgPic3, imgPath3);
			imgPath4 = imgPath5;
			PictureUtil.imagePreview(imgPic4, imgPath4);
			imgPath5 = "";
			imgPic5.setImageResource(R.drawable.photo_add_default);
			imgPic5Cancel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Slot 1 is untouched and only slots 2–5 are compacted. For example, with slots 1–4 filled,
	 * the third branch copies 3→2 and 4→3, then clears slot 4 and hides slot 5.
	 */
	public void pic2CancelOnClick(View v) {
		if(AbStrUtil.isEmpty(imgPath5) && AbStrUtil.isEmpty(imgPath4) && AbStrUtil.isEmpty(imgPath3)){
			// pic2设为empty
			imgPath2 = "";
			imgPic2.setImageResource(R.drawable.photo_add_default);
			imgPic2Cancel.setVisibility(View.GONE);
			imgPic3.setVisibility(View.GONE);
		} else if (AbStrUtil.isEmpty(imgPath5) && AbStrUtil.isEmpty(imgPath4) && !AbStrUtil.isEmpty(imgPath3)){
			// pic2装入 img3 img3设为empty
			imgPath2 = imgPath3;
			PictureUtil.imagePreview(imgPic2, imgPath2);
			imgPath3 = "";
			imgPic3.setImageResource(R.drawable.photo_add_default);
			imgPic3Cancel.setVisibility(View.GONE);
			imgPic4.setVisibility(View.GONE);
		} else if(AbStrUtil.isEmpty(imgPath5) && !AbStrUtil.isEmpty(imgPath4) && !AbStrUtil.isEmpty(imgPath3)) {
			// pic2装入 img3 img3装入img4 img4设为empty
			imgPath2 = imgPath3;
			PictureUtil.imagePreview(imgPic2, imgPath2);
			imgPath3 = imgPath4;
			PictureUtil.imagePreview(imgPic3, imgPath3);
			imgPath4 = "";
			imgPic4.setImageResource(R.drawable.photo_add_default);
			imgPic4Cancel.setVisibility(View.GONE);
			imgPic5.setVisibility(View.GONE);
		} else {
			// pic2装入img3 img3装入img4 img4装入img5 img5设为empty
			imgPath2 = imgPath3;
			PictureUtil.imagePreview(imgPic2, imgPath2);
			imgPath3 = imgPath4;
			PictureUtil.imagePreview(imgPic3, imgPath3);
			imgPath4 = imgPath5;
			PictureUtil.imagePreview(imgPic4, imgPath4);
			imgPath5 = "";
			imgPic5.setImageResource(R.drawable.photo_add_default);
			imgPic5Cancel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * This follows the same shift rule as the handlers above, limited to slots 3–5.
	 */
	public void pic3CancelOnClick(View v) {
		if(AbStrUtil.isEmpty(imgPath5) && AbStrUtil.isEmpty(imgPath4)){
			// pic3设为empty
			imgPath3 = "";
			imgPic3.setImageResource(R.drawable.photo_add_default);
			imgPic3Cancel.setVisibility(View.GONE);
			imgPic4.setVisibility(View.GONE);
		} else if (AbStrUtil.isEmpty(imgPath5) && !AbStrUtil.isEmpty(imgPath4)){
			// pic3装入 img4 img4设为empty
			imgPath3 = imgPath4;
			PictureUtil.imagePreview(imgPic3, imgPath3);
			imgPath4 = "";
			imgPic4.setImageResource(R.drawable.photo_add_default);
			imgPic4Cancel.setVisibility(View.GONE);
			imgPic5.setVisibility(View.GONE);
		} else {
			// pic3装入img4 img4装入img5 img5设为empty
			imgPath3 = imgPath4;
			PictureUtil.imagePreview(imgPic3, imgPath3);
			imgPath4 = imgPath5;
			PictureUtil.imagePreview(imgPic4, imgPath4);
			imgPath5 = "";
			imgPic5.setImageResource(R.drawable.photo_add_default);
			imgPic5Cancel.setVisibility(View.GONE);
		}
	}
	
	public void pic4CancelOnClick(View v) {
		// If slot 5 is empty, slot 4 is simply cleared and slot 5 hidden. Otherwise slot 5's photo
		// moves into slot 4, and slot 5 stays visible as the empty add slot.
		if(AbStrUtil.isEmpty(imgPath5)){
			// pic4设为empty
			imgPath4 = "";
			imgPic4.setImageResource(R.drawable.photo_add_default);
			imgPic4Cancel.setVisibility(View.GONE);
			imgPic5.setVisibility(View.GONE);
		} else {
			// pic4装入img5 img5设为empty
			imgPath4 = imgPath5;
			PictureUtil.imagePreview(imgPic4, imgPath4);
			imgPath5 = "";
			imgPic5.setImageResource(R.drawable.photo_add_default);
			imgPic5Cancel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Slot 5 is the last one, so nothing needs shifting and no further slot is hidden.
	 */
	public void pic5CancelOnClick(View v) {
		// pic5设为empty
		imgPath5 = "";
		imgPic5.setImageResource(R.drawable.photo_add_default);
		imgPic5Cancel.setVisibility(View.GONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick leaves every slot as it was. data is read only on RESULT_OK,
		// where the picker is expected to return "mCurrentPhotoPath".
		if (resultCode == RESULT_OK) {
			if (1 == imgFlg) {
				imgPath1 = data.getStringExtra("mCurrentPhotoPath");
				// 刷新图片
				PictureUtil.imagePreview(imgPic1, imgPath1);
				// Filling slot n shows its cancel button and reveals slot n+1. Re-picking a filled
				// slot only replaces its path, because the next slot is already visible.
				imgPic1Cancel.setVisibility(View.VISIBLE);
				imgPic2.setVisibility(View.VISIBLE);
			}
			if (2 == imgFlg) {
				imgPath2 = data.getStringExtra("mCurrentPhotoPath");
				// 刷新图片
				PictureUtil.imagePreview(imgPic2, imgPath2);
				imgPic3.setVisibility(View.VISIBLE);
				imgPic2Cancel.setVisibility(View.VISIBLE);
			}
			if (3 == imgFlg) {
				imgPath3 = data.getStringExtra("mCurrentPhotoPath");
				// 刷新图片
				PictureUtil.imagePreview(imgPic3, imgPath3);
				imgPic4.setVisibility(View.VISIBLE);
				imgPic3Cancel.setVisibility(View.VISIBLE);
			}
			if (4 == imgFlg) {
				imgPath4 = data.getStringExtra("mCurrentPhotoPath");
				// 刷新图片
				PictureUtil.imagePreview(imgPic4, imgPath4);
				imgPic5.setVisibility(View.VISIBLE);
				imgPic4Cancel.setVisibility(View.VISIBLE);
			}
			if (5 == imgFlg) {
				imgPath5 = data.getStringExtra("mCurrentPhotoPath");
				// 刷新图片
				PictureUtil.imagePreview(imgPic5, imgPath5);
				imgPic5Cancel.setVisibility(View.VISIBLE);
			}
		}
		// The flag is cleared after every result, including a cancelled pick, so a later result
		// cannot land in a stale slot.
		imgFlg=0;
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Nothing is uploaded until the user confirms. Confirming creates a new loading dialog whose
	 * onLoad runs commit, then closes the confirmation.
	 */
	public void payOnClick(View v){
		// 弹出提示框
		DialogUtils.getInstance(TransOrderInfoPhotoActivity.this).createDialog("",
				"是否确认上传", "", null, "", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 创建对话框
						mDialogFragment = AbDialogUtil.showLoadDialog(TransOrderInfoPhotoActivity.this, R.drawable.ic_load,
								"提交中,请等一小会");
						mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
							@Override
							public void onLoad() {
								commit();
							}
						});
						DialogUtils.dismissDialog();
					}
				});
	}
	
	/**
	 * 提交图片
	 */
	private void commit() {
		MultiFileRequestParams params = new MultiFileRequestParams();
		// The endpoint is chosen by the fun/ver parameters, and the user, type and order fields
		// travel together as the dat map.
		params.put("fun", "trans.uploadTransTruckPic");// 接口参数
		params.put("ver", "2_4");// 接口参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(TransOrderInfoPhotoActivity.this));// 用户id
		map.put("user_type", "2");// 用户类型
		map.put("trans_id", transId);// 运单ID
		params.put("dat", map);
		// Only non-empty slots are attached, so because slots are contiguous, the keys run from
		// upload_pic1 upwards without gaps. If no photo is chosen, the request carries only the
		// dat fields.
		if(!AbStrUtil.isEmpty(imgPath1)) {
			params.put("upload_pic1", new File(imgPath1));
		}
		if(!AbStrUtil.isEmpty(imgPath2)) {
			params.put("upload_pic2", new File(imgPath2));
		}
		if(!AbStrUtil.isEmpty(imgPath3)) {
			params.put("upload_pic3", new File(imgPath3));
		}
		if(!AbStrUtil.isEmpty(imgPath4)) {
			params.put("upload_pic4", new File(imgPath4));
		}
		if(!AbStrUtil.isEmpty(imgPath5)) {
			params.put("upload_pic5", new File(imgPath5));
		}
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}
					
					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
						if (result != null) {
							// A ret of 1 means success: the button is disabled before finishing so
							// it cannot be pressed again while the activity closes. Any other ret
							// shows the server's msg and keeps the screen open for a retry.
							if (1 == result.getRet()) {
								// 提交成功
								AbToastUtil.showToast(TransOrderInfoPhotoActivity.this, result.getMsg());
								btnPay.setEnabled(false);
								
								finish();
							} else {
								AbToastUtil.showToast(TransOrderInfoPhotoActivity.this, result.getMsg());
							}
						} else {
							AbToastUtil.showToast(TransOrderInfoPhotoActivity.this, "数据解析失败");
						}
					}
					
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 produces a message here, and other failure codes end
						// silently after onFinish dismisses the dialog.
						if (statusCode == 600) {
							PublicToast
									.showToast(
											TransOrderInfoPhotoActivity.this,
											"请检查您的网络连接是否可用",
											1);
						}
					}
					
					@Override
					public void onFinish() {
						// onFinish runs whether the request succeeds or fails, so the loading
						// dialog is always closed.
						mDialogFragment.dismiss();
					}
				});
	}
	
	/**
	 * 获取已上传的图片
	 */
	public void uplodPhoto() {
		// This request uses the same dat fields as commit but a different fun and no files, so it
		// goes through the plain client.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "trans.getTransTruckPic");// 接口参数
		params.put("ver", "2_4");// 接口参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(TransOrderInfoPhotoActivity.this));// 用户id
		map.put("user_type", "2");// 用户类型
		map.put("trans_id", transId);// 运单ID
		params.put("dat", map);
		nAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}
					
					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
						if (result != null) {
							if (1 == result.getRet()) {
								// An empty or missing result leaves the screen in "commit" mode
								// with the upload button shown. Otherwise the button stays hidden
								// and type switches to "upload" below.
								if(result.getDat() == null || result.getDat().isEmpty()) {
									btnPay.setVisibility(View.VISIBLE);
									return;
								}
								
								for(Map<String, String> map : result.getDat()) {
									// Entries with an empty pic_url are skipped, and the rest
									// become full URLs by prefixing the resource base URL.
									if(!AbStrUtil.isEmpty(AgentUtils.objectToString(map.get("pic_url")))) {
										list.add(AgentUtils.getResourceUrl(getApplicationContext()) + AgentUtils.objectToString(map.get("pic_url")));
									}
								}
								// The mode switches as soon as dat is non-empty, even if every
								// entry was skipped. In that case list is empty and no slot is
								// filled.
								type = "upload";
								btnPay.setVisibility(View.GONE);
								txtTitlt.setVisibility(View.GONE);
								// Each size branch fills that many slots in order and makes them
								// visible; slot 1 is never hidden in this code, so it needs no
								// visibility call. For example, 3 URLs fill slots 1–3 and show
								// slots 2 and 3.
								if(1 == list.size()) {
									imgPath1 = list.get(0);
									AgentUtils.displayImageView(imgPath1, imgPic1);
								}
								
								if(2 == list.size()) {
									imgPath1 = list.get(0);
									AgentUtils.displayImageView(imgPath1, imgPic1);
									imgPath2 = list.get(1);
									AgentUtils.displayImageView(imgPath2, imgPic2);
									imgPic2.setVisibility(View.VISIBLE);
								}
								
								if(3 == list.size()) {
									imgPath1 = list.get(0);
									AgentUtils.displayImageView(imgPath1, imgPic1);
									imgPath2 = list.get(1);
									AgentUtils.displayImageView(imgPath2, imgPic2);
									imgPath3 = list.get(2);
									AgentUtils.displayImageView(imgPath3, imgPic3);
									
									imgPic2.setVisibility(View.VISIBLE);
									imgPic3.setVisibility(View.VISIBLE);
								}
								
								if(4 == list.size()) {
									imgPath1 = list.get(0);
									AgentUtils.displayImageView(imgPath1, imgPic1);
									imgPath2 = list.get(1);
									AgentUtils.displayImageView(imgPath2, imgPic2);
									imgPath3 = list.get(2);
									AgentUtils.displayImageView(imgPath3, imgPic3);
									imgPath4 = list.get(3);
									AgentUtils.displayImageView(imgPath4, imgPic4);
									
									
									imgPic2.setVisibility(View.VISIBLE);
									imgPic3.setVisibility(View.VISIBLE);
									imgPic4.setVisibility(View.VISIBLE);
								}
								
								if(5 == list.size()) {
									imgPath1 = list.get(0);
									AgentUtils.displayImageView(imgPath1, imgPic1);
									imgPath2 = list.get(1);
									AgentUtils.displayImageView(imgPath2, imgPic2);
									imgPath3 = list.get(2);
									AgentUtils.displayImageView(imgPath3, imgPic3);
									imgPath4 = list.get(3);
									AgentUtils.displayImageView(imgPath4, imgPic4);
									imgPath5 = list.get(4);
									AgentUtils.displayImageView(imgPath5, imgPic5);
									
									
									imgPic2.setVisibility(View.VISIBLE);
									imgPic3.setVisibility(View.VISIBLE);
									imgPic4.setVisibility(View.VISIBLE);
									imgPic5.setVisibility(View.VISIBLE);
								}
								
								// With more than five photos, only the first five are shown and
								// the rest are ignored.
								if(5 < list.size()) {
									imgPath1 = list.get(0);
									AgentUtils.displayImageView(imgPath1, imgPic1);
									imgPath2 = list.get(1);
									AgentUtils.displayImageView(imgPath2, imgPic2);
									imgPath3 = list.get(2);
									AgentUtils.displayImageView(imgPath3, imgPic3);
									imgPath4 = list.get(3);
									AgentUtils.displayImageView(imgPath4, imgPic4);
									imgPath5 = list.get(4);
									AgentUtils.displayImageView(imgPath5, imgPic5);
									
									
									imgPic2.setVisibility(View.VISIBLE);
									imgPic3.setVisibility(View.VISIBLE);
									imgPic4.setVisibility(View.VISIBLE);
									imgPic5.setVisibility(View.VISIBLE);
								}
								
							} else {
								AbToastUtil.showToast(TransOrderInfoPhotoActivity.this, result.getMsg());
							}
						} else {
							AbToastUtil.showToast(TransOrderInfoPhotoActivity.this, "数据解析失败");
						}
					}
					
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// This is the same failure handling as in commit.
						if (statusCode == 600) {
							PublicToast
									.showToast(
											TransOrderInfoPhotoActivity.this,
											"请检查您的网络连接是否可用",
											1);
						}
					}
					
					@Override
					public void onFinish() {
						// This dismisses the dialog created in onCreate, which started this fetch.
						mDialogFragment.dismiss();
					}
				});
	}
	
	/**
	 * 功能描述：初始化标题栏
	 * 
	 * @return void
	 */
	private void initTitleBar() {
		// The base activity's own title bar is hidden and the layout's TitleBar is used instead,
		// with its left button closing the screen.
		this.getTitleBar().setVisibility(View.GONE);
		// 标题
		titleBar.getTxtTitle().setText("添加照片");
		// 左侧按钮
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				//后退
				finish();
			}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back finishes on the key-down event and returns false without calling super, so the
		// default back handling does not also run. All other keys go to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
}
