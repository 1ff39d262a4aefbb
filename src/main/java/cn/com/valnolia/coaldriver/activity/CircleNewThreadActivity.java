/*
 * Lets the user write a new post, optionally with one photo, and sends both in a single POST. A
 * photo picked through PhotoPickActivity keeps its path in filePath until the delete button clears
 * it, and that path decides both the request's fun value and whether a file part is sent. Commit
 * opens a loading dialog whose load callback calls Uploadfile, and the response listener dismisses
 * it when the request ends. On a server ret of 1 the temporary image is deleted and the activity
 * finishes with RESULT_OK.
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
import android.widget.RelativeLayout;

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
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 功能：发布新话题
 */
public class CircleNewThreadActivity extends BaseActivity{
	/**
	 * Fields are bound to layout views by id; a click attribute names the public method called on
	 * click, so renaming deletOnClick, picOnClick or commitOnClick breaks that binding.
	 */
	@AbIocView(id = R.id.circle_new_thread_title)
	private TitleBar titleBar;

	@AbIocView(id = R.id.circle_new_thread_img_photo)
	private ImageView imgPhoto;

	@AbIocView(id = R.id.circle_new_thread_edt_content)
	private EditText edtContent;

	@AbIocView(id = R.id.circle_new_thread_rlyt_back)
	private RelativeLayout back;

    @AbIocView(id = R.id.circle_new_thread_btn_delet,click="deletOnClick")
    private Button btnDelet;

	@AbIocView(id = R.id.circle_new_thread_img_pic,click = "picOnClick")
	private ImageView imgPic;

    @AbIocView(id = R.id.circle_new_thread_btn_commit,click = "commitOnClick")
    private Button btnCommit;

	private AbLoadDialogFragment mDialogFragment = null;
	private Gson gson = new Gson();
	private AbHttpUtil mAbHttpUtil = null;
	
	/**
	 * Empty means no photo is attached; every check on it in this class uses AbStrUtil.isEmpty.
	 */
	private String filePath = "";     
	/**
	 * Taken from the launching intent's fid extra and sent inside dat; it is null if the caller
	 * did not put that extra.
	 */
	private String fid = "";

	/**
	 * 重写onCreate方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_circle_new_thread);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.circle_new_thread_root));//缩放布局
		initTitleBar();
		mAbHttpUtil = AbHttpUtil.getInstance(CircleNewThreadActivity.this);

		fid = getIntent().getStringExtra("fid");
		imgPic.setVisibility(View.VISIBLE);
		imgPhoto.setVisibility(View.GONE);
        btnDelet.setVisibility(View.GONE);
        back.setVisibility(View.GONE);
	}


	/**
	 * 发布按钮点击事件
	 */
	public void commitOnClick(View v){
		if(AbStrUtil.isEmpty(edtContent.getText().toString())){
			AbToastUtil.showToast(CircleNewThreadActivity.this, "请填写内容");
		}else{
			//发布新话题
			mDialogFragment =AbDialogUtil.showLoadDialog(CircleNewThreadActivity.this, R.drawable.ic_load,"查询中,请等一小会");
			// The request is sent from the dialog's load callback; mDialogFragment must hold this
			// dialog because the response listener's onFinish dismisses it.
			mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener(){
				@Override
				public void onLoad(){
					Uploadfile();
				}
			});	

		}
	}
	/**
	 * 删除图片
	 * @param v
	 */
	public void deletOnClick(View v){
		filePath = "";
	    imgPic.setVisibility(View.VISIBLE);
		imgPhoto.setVisibility(View.GONE);
        btnDelet.setVisibility(View.GONE);
        back.setVisibility(View.GONE);
	}

	/**
	 * 上传操作
	 */
	public void Uploadfile(){
		AbRequestParams params = new AbRequestParams();
		// Example: with no photo the call is circle.newThread and carries no file part; after
		// picking one it becomes circle.newThreadIsPic and the file is added below.
		if(AbStrUtil.isEmpty(filePath)){
			params.put("fun", "circle.newThread");
		}else{
			params.put("fun", "circle.newThreadIsPic");
		}
		params.put("ver", "2_4");
		params.put("user_type","2");

		Map<String,String> map = new HashMap<String,String>();
		map.put("user_id",AgentUtils.getUserId(this));
		map.put("user_type","2");
		map.put("context", edtContent.getText().toString());
		map.put("fid", fid);
		// The post itself travels as one map under dat, holding the user id, user_type 2 (also
		// sent at the top level), the text as context, and fid.
		params.put("dat", map);

		if(!AbStrUtil.isEmpty(filePath)){
			File file = new File(filePath);
			params.put("file", file);
		}

		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener(){
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode,String content){
				ResultModelForString mdl = AgentUtils.fromJson(gson, content, ResultModelForString.class);
				if(null != mdl){
					// Only ret 1 is success; any other value shows the server's msg and leaves the
					// screen open for another try, while a null model counts as a parse failure.
					if(1 == mdl.getRet()){
						AbToastUtil.showToast(CircleNewThreadActivity.this, "发布成功");

						//删除目录下临时图片
						PictureUtil.deleteTempFile(filePath);

						Intent data = new Intent();
						setResult(RESULT_OK, data);
						finish();
					}else{
						AbToastUtil.showToast(CircleNewThreadActivity.this, mdl.getMsg());
					}

				}else{
					AbToastUtil.showToast(CircleNewThreadActivity.this, "数据解析失败");
				}
			}


			@Override
			public void onStart(){

			}

			// 失败，调用  
			@Override
			public void onFailure(int statusCode,String content,Throwable error){
				// Only status 600 shows the network toast; other failures stay silent, while
				// onFinish still closes the dialog.
				if(statusCode==600){
					PublicToast.showToast(CircleNewThreadActivity.this, "请检查您的网络连接是否可用", 1);
					}
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish(){
				mDialogFragment.dismiss();

			}
		});
	}
	public void picOnClick(View v){
		filePath = "";
		Intent intent=new Intent(CircleNewThreadActivity.this,PhotoPickActivity.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * 重写onActivityResult方法
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent intent){
		// Any RESULT_OK result is taken as a picked photo, since the request code is not checked;
		// the visibility changes are the inverse of deletOnClick.
		if(resultCode == RESULT_OK){  
			imgPic.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
			imgPhoto.setVisibility(View.VISIBLE);
            btnDelet.setVisibility(View.VISIBLE);
			// The picker returns the path in the mCurrentPhotoPath extra; the same path is
			// previewed here and later uploaded.
			filePath = intent.getStringExtra("mCurrentPhotoPath");
			PictureUtil.imagePreview(imgPhoto,filePath );
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar(){
		this.getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("发布新话题");  
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				// Leaves at once when neither text nor photo exists; otherwise the user must
				// confirm before they are discarded.
				if(AbStrUtil.isEmpty(edtContent.getText().toString())&&AbStrUtil.isEmpty(filePath)){
					finish();
				} else{
					DialogUtils.getInstance(CircleNewThreadActivity.this).createDialog("", "是否放弃当前内容", "", null, "", new View.OnClickListener(){

						@Override
						public void onClick(View v){
							finish();
							DialogUtils.dismissDialog();
						}
					});
				}
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		boolean ret = true;
		// Back on key down finishes directly, without the discard prompt the title-bar button
		// shows; other keys and actions go to super.
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){// 处理返回键
			finish();
			ret = false;
		}else{
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

}
