/*
 * Shows the signed-in user's personal center: nickname, avatar, points, balance, a star level, and
 * two nine-cell menu grids of which only one is visible at a time. Each onResume rebuilds both
 * grid adapters and calls first(). first() either fills the header from stored user info and then
 * asks the server for fresh level, points and balance, or sends the user to LoginActivity. The
 * typenum field records which grid is showing so a resume restores it. mDialogFragment is shared:
 * the update-check grid item creates it and checkUpdate's onFinish dismisses it, so checkUpdate
 * expects that item to have run first.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.model.VersionModel;
import cn.com.valnolia.coaldriver.utils.AgentApplication;
import cn.com.valnolia.coaldriver.utils.AgentProperties;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DataCleanManager;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.RoundImageView;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalCenterActivity extends BaseActivity {
	
	/**
	 * Fields marked with AbIocView are bound to the views of the layout passed to
	 * setAbContentView; a click attribute names the public method called when that view is tapped.
	 */
	@AbIocView(id = R.id.personal_center_title)
	private TitleBar titleBar;
	@AbIocView(id = R.id.personal_center_img_backpic)
	private ImageView imgBackpic;
	@AbIocView(id = R.id.personal_center_img_pic, click = "personpicOnClick")
	private RoundImageView imgPic;
	@AbIocView(id = R.id.personal_center_txt_name)
	private TextView txtName;
	@AbIocView(id = R.id.personal_center_txt_integral)
	private TextView txtIntegral;
	@AbIocView(id = R.id.personal_center_txt_money)
	private TextView txtMoney;
	@AbIocView(id = R.id.personal_center_img_star_1)
	private ImageView imgStar1;
	@AbIocView(id = R.id.personal_center_img_star_2)
	private ImageView imgStar2;
	@AbIocView(id = R.id.personal_center_img_star_3)
	private ImageView imgStar3;
	@AbIocView(id = R.id.personal_center_img_star_4)
	private ImageView imgStar4;
	@AbIocView(id = R.id.personal_center_img_star_5)
	private ImageView imgStar5;
	@AbIocView(id = R.id.personal_center_grd_list_one)
	private GridView grdListOne;
	@AbIocView(id = R.id.personal_center_grd_list_two)
	private GridView grdListTwo;
	@AbIocView(id = R.id.personal_center_llyt_trans_order, click = "transOrderOnClick")
	private LinearLayout transOrder;
	@AbIocView(id = R.id.personal_center_llyt_buy_order, click = "buyOrderOnClick")
	private LinearLayout buyOrder;
	
	private MyAdapter myAdapter;
	private MyAdapterTwo myAdapterTwo;
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	//列表切换
	private String typenum = "2";
	
	//列表一
	private String[] nameOne = { 	"我的钱包",
									"个人信息",
									"收货地址",
									"统计功能",
									"积分说明",
									"关于我们",
									"意见反馈",
									"系统帮助",
									"更多"};
	
	private int[] picOne = { 	R.drawable.personal_center_img_cread,
								R.drawable.percenter_uploading,
								R.drawable.percenter_address,
								R.drawable.personal_center_statistics,
								R.drawable.icon_evaluate,
								R.drawable.percenter_women,
								R.drawable.percenter_opinion,
								R.drawable.percenter_system,
								R.drawable.personal_center_right};
	//列表二
	private String[] nameTwo = { 	"返回",
									"免责声明",
									"检查更新",
									"注销",
									"清除缓存",
									"",
									"",
									"",
									""};
	
	private int[] picTwo = { 	R.drawable.personal_center_left,
								R.drawable.percenter_disclaimer,
								R.drawable.percenter_upgrade,
								R.drawable.percenter_cancel,
								R.drawable.percenter_clean_cache,
								R.color.white,
								R.color.white,
								R.color.white,
								R.color.white};
	private AbLoadDialogFragment mDialogFragment = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before initTitleBar runs, because that method reads the title bar
		// field from this layout.
		setAbContentView(R.layout.layout_personal_center);
		AbViewUtil.scaleContentView(
				(LinearLayout)findViewById(R.id.personal_center_root));
		
		initTitleBar();	
		// Kept in a field so that checkUpdate and getUserClass both post through the same HTTP
		// helper.
		mAbHttpUtil = AbHttpUtil.getInstance(this);
	}
	
	/**
	 * 事  件：“我的运单”点击事件
	 */
	public void transOrderOnClick(View v){
		Intent intent = new Intent();
		intent.setClass(PersonalCenterActivity.this, TransOrderCenterActivity.class);  
		startActivity(intent);
	}
	
	/**
	 * 事  件：“我的订单”点击事件
	 */
	public void buyOrderOnClick(View v){
		Intent intent = new Intent();
		intent.setClass(PersonalCenterActivity.this, OrderCenterActivity.class);  
		startActivity(intent);
	}
	/**
	 * 事  件：“头像”点击事件
	 */
	
	public void personpicOnClick(View v){
		Intent intent = new Intent(PersonalCenterActivity.this, 
				ImprovePersonalInformationActivity.class);
		intent.setAction(PersonalCenterActivity.class.getName());
		startActivity(intent);
		
	}
	
	/**
	 * 方  法：注销账号
	 */
	public void logoffOnClick(){
		DialogUtils.getInstance(this).createDialog("", "是否注销", "", null, "", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AgentUtils.saveUserInfo(PersonalCenterActivity.this, new UserInfoModel());
				Intent intent = new Intent(PersonalCenterActivity.this,
						StartAdActivity.class);
				startActivity(intent);
				PersonalCenterActivity.this.finish();
				DialogUtils.dismissDialog();
			}
		});
	}

	/**
	 * 方  法：版本更新请求网络
	 */
	protected void checkUpdate() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "common.getNewVersion");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("uuid", "");
		map.put("origin_type", "3");
		String version = "";
		// If the package lookup fails, local_ver is sent as an empty string instead of aborting
		// the request.
		try {
			version = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		map.put("local_ver", version);
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForString result = 
								AgentUtils.fromJson(gson, content,ResultModelForString.class);
						// If the response cannot be parsed, nothing is opened; the loading dialog
						// is still closed by onFinish.
						if(null != result){
							VersionModel versionModel = new VersionModel();
							// A ret of 0 is mapped to update type 0 without reading dat; otherwise
							// the type comes from each dat entry's own ret field.
							if(result.getRet() == 0){
								versionModel.setType(0);
							}
							else{
								List<Map<String,String>> list = result.getDat();
								// Each entry overwrites every field, so with several entries the
								// last one wins; an empty list leaves the model's defaults apart
								// from the current version set below.
								for(Map<String,String> map:list){
									versionModel.setType(AgentUtils.objectToInt(map.get("ret")));
									versionModel.setUpdateContent(map.get("msg"));
									versionModel.setAppUrl(map.get("url"));
									versionModel.setNewVer(map.get("new_version_name"));
									versionModel.setPatchUrl(map.get("patch_url"));
									versionModel.setPatchVer(map.get("patch_version"));
								}
								
							}
							String nowVersion = "";
							try {
								nowVersion = getPackageManager().getPackageInfo(getPackageName(),
										0).versionName;
							} catch (PackageManager.NameNotFoundException e) {
							}
							versionModel.setNowVer(nowVersion);
							Intent intent = new Intent();
							intent.setAction(PersonalCenterActivity.class.getName());
							intent.setClass(PersonalCenterActivity.this, VersionActivity.class);
							// The model travels to VersionActivity as an intent extra under
							// "transfer_key", so that activity must read the same key.
							intent.putExtra("transfer_key", versionModel);
							startActivity(intent);
						}
					}

					@Override
					public void onStart() {
						
					}
					
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 produces the network toast; any other failure status
						// ends silently apart from the dialog dismissal in onFinish.
						if(statusCode == 600 ){
							PublicToast.showToast(PersonalCenterActivity.this, "请检查您的网络连接是否可用",
									1);
						}
					}
					
					@Override
					public void onFinish() {
			        	// Runs after both success and failure, so the loading dialog opened by
			        	// grid two's update item is always closed here.
			        	mDialogFragment.dismiss();
					}
				});
	}
	
	/**
	 * 方  法：顶部菜单初始化
	 */
	private void initTitleBar() {
		// Hides the base activity's shared title bar and uses the TitleBar embedded in this layout
		// instead, showing its message button and hiding its back button.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("个人中心");
		titleBar.getBtnLeft().setVisibility(View.GONE);
		titleBar.getBtnMsg().setVisibility(View.VISIBLE);
		titleBar.getBtnMsg().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PersonalCenterActivity.this, SystemMessageListActivity.class);
				intent.setAction(PersonalCenterActivity.class.getName());
				startActivity(intent);
			}
		});
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Restores whichever grid was showing when the screen was left, because the grid items
		// only change visibility and typenum, not any saved state.
		if ("2".equals(typenum))  {
			grdListOne.setVisibility(View.VISIBLE);
			grdListTwo.setVisibility(View.GONE);
		}else if("1".equals(typenum)){
			grdListOne.setVisibility(View.GONE);
			grdListTwo.setVisibility(View.VISIBLE);
		}else{
			grdListOne.setVisibility(View.VISIBLE);
			grdListTwo.setVisibility(View.GONE);
		}
		// Adapters and listeners are rebuilt on every resume, not once in onCreate.
		myAdapter = new MyAdapter();
		grdListOne.setAdapter(myAdapter);
		grdListOne.setOnItemClickListener(itemOnClick);
		
		myAdapterTwo = new MyAdapterTwo();
		grdListTwo.setAdapter(myAdapterTwo);
		grdListTwo.setOnItemClickListener(itemTwoOnClick);
		
		// Reloads the header on each return, so edits made on the profile screens appear when the
		// user comes back.
		first();
		// Replaces the application-wide main handler each time this screen resumes. A message with
		// what == 1 sent to it re-runs checkMsgStatus; other codes are ignored.
		AgentApplication.get().setMainHandler(new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					checkMsgStatus();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		});
		// Called directly as well, so the icon is correct on resume without waiting for a handler
		// message.
		checkMsgStatus();
	}
	/**
	 * 方  法：检查消息状态进而改变顶部消息图标
	 */
	private void checkMsgStatus() {
		// The literal-first equals also treats a null status as "no new message".
		if("1".equals(AgentUtils.getNewMsgStatus(this))){
			titleBar.getImgMsg().setBackgroundResource(R.drawable.icon_have_new_msg);
		}
		else{
			titleBar.getImgMsg().setBackgroundResource(R.drawable.icon_not_have_new_msg);
		}
	}
	/**
	 * 方  法：页面首次加载方法
	 */
	public void first() {
		UserInfoModel userInfo = AgentUtils.getUserInfo(this);
		// The header is filled only when stored info exists with both a user name and a password;
		// otherwise the user is sent to log in. With CLEAR_TOP and SINGLE_TOP, an existing
		// LoginActivity in the task is reused instead of a new one being stacked.
		if (null != userInfo && (!AbStrUtil.isEmpty(userInfo.getUserName()) && !AbStrUtil.isEmpty(userInfo.getPassword()))) {
			if(AbStrUtil.isEmpty(userInfo.getNickname())){
				txtName.setText("");
			}
			else{
				txtName.setText(userInfo.getNickname());
			}
			
			// Stored values are shown first, and getUserClass then replaces points and stars with
			// server values once its response arrives.
			AgentUtils.displayImageView(userInfo.getUserPic(), imgPic);

			txtIntegral.setText(String.valueOf(AgentUtils.getUserInfo(
					this).getIntegral()));
			
			setStarNum(AgentUtils.getUserInfo(
					this).getLevel());
			getUserClass();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setAction(PersonalCenterActivity.class.getName());
			startActivity(intent);
		}
	}
	/**
	 * 方  法：请求用户等级
	 */
	private void getUserClass() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "mine.getUserClass");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForObject result = 
								AgentUtils.fromJson(gson, content,ResultModelForObject.class);
						if(null != result){
							List<Map<String, Object>> list = result.getDat();
							for(Map<String, Object> map:list){
								setStarNum(AgentUtils.objectToInt(map.get("user_level")));
								txtIntegral.setText(String.valueOf(AgentUtils.objectToInt(map.get("user_integral"))));
								// The balance is shown from the value's string form with "元"
								// appended, while the stored copy uses the int conversion of the
								// same field.
								txtMoney.setText(AgentUtils.objectToString(map.get("user_account"))+"元");
								// The stored model is re-read and saved once per entry, so fields
								// this request does not touch stay as they were.
								UserInfoModel userModel = AgentUtils.getUserInfo(PersonalCenterActivity.this);
								userModel.setIntegral(AgentUtils.objectToInt(map.get("user_integral")));
								userModel.setLevel(AgentUtils.objectToInt(map.get("user_level")));
								userModel.setUserAccount(AgentUtils.objectToInt(map.get("user_account")));
								AgentUtils.saveUserInfo(PersonalCenterActivity.this, userModel);
							}
						}
					}

					@Override
					public void onStart() {
						
					}
					
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if(statusCode == 600 ){
							PublicToast.showToast(PersonalCenterActivity.this, "请检查您的网络连接是否可用",
									1);
						}
					}
					
					@Override
					public void onFinish() {
					}
				});
	}
	/**
	 * 方  法：等级控制标注
	 */
	private void setStarNum(int total){
		switch(total){
		case 5:
			imgStar5.setBackgroundResource(R.drawable.evaluate_star);
			imgStar5.setVisibility(View.VISIBLE);
		case 4:
			imgStar4.setBackgroundResource(R.drawable.evaluate_star);
			imgStar4.setVisibility(View.VISIBLE);
		case 3:
			imgStar3.setBackgroundResource(R.drawable.evaluate_star);
			imgStar3.setVisibility(View.VISIBLE);
		case 2:
			imgStar2.setBackgroundResource(R.drawable.evaluate_star);
			imgStar2.setVisibility(View.VISIBLE);
		case 1:
			imgStar1.setBackgroundResource(R.drawable.evaluate_star);
		}
	}
	/**
	 * 列表一点击事件
	 */
	private AdapterView.OnItemClickListener itemOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions follow the nameOne order; for example, a tap on cell 4 opens the points
			// page and cell 8 switches grids.
			switch (position) {
			case 0:
				//我的钱包
				Intent intent = new Intent(PersonalCenterActivity.this, PersonalWalletActivity.class);
				startActivity(intent);
				break;
			case 1:
				//个人信息
				Intent intent1 = new Intent(PersonalCenterActivity.this, ImprovePersonalInformationActivity.class);
				intent1.setAction(PersonalCenterActivity.class.getName());
				startActivity(intent1);
				break;
			case 2:
				//收货地址
				Intent intent2 = new Intent(PersonalCenterActivity.this, PersonalShippingActivity.class);
				startActivity(intent2);
				break;
			case 3:
				Intent intent3 = new Intent(PersonalCenterActivity.this, StatisticsListActivity.class);
				startActivity(intent3);
				break;
			case 4:
				//积分说明
				Intent intent4 = new Intent();
				intent4.setClass(PersonalCenterActivity.this, CommonWebviewActivity.class);
				intent4.putExtra("title", "积分说明");
				// Both web pages open CommonWebviewActivity with a "title" and a full "url" extra,
				// each built on AgentProperties.SERVICE_HOST_IP.
				intent4.putExtra("url", AgentProperties.SERVICE_HOST_IP + "/coalboss/Webview/getuserintegral?uid=123456");
				startActivity(intent4);
				break;
			case 5:
				//关于我们
				Intent intent5 = new Intent(PersonalCenterActivity.this, PersonalAboutActivity.class);
				startActivity(intent5);
				break;
			case 6:
				// 意见反馈
				Intent intent6 = new Intent(PersonalCenterActivity.this, PersonalFeedbackActivity.class);
				startActivity(intent6);
				break;
			case 7:
				Intent intent7 = new Intent();
				intent7.setClass(PersonalCenterActivity.this, CommonWebviewActivity.class);
				intent7.putExtra("title", "系统帮助");
				intent7.putExtra("url", AgentProperties.SERVICE_HOST_IP + "/coalboss/Webview/meilaoban.html");
				startActivity(intent7);
				break;
			// The last cell swaps to grid two and sets typenum to "1", so the second grid is still
			// shown after leaving and resuming the screen.
			case 8:
				grdListOne.setVisibility(View.GONE);
				grdListTwo.setVisibility(View.VISIBLE);
				typenum = "1";
				break;
			}
		}
	};
	
	/**
	 * 列表二点击事件
	 */
	private AdapterView.OnItemClickListener itemTwoOnClick = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				//返回
				grdListTwo.setVisibility(View.GONE);
				grdListOne.setVisibility(View.VISIBLE);
				typenum = "2";
				
				break;
			case 1:
				//免责声明
				Intent intent5 = new Intent(PersonalCenterActivity.this, DisclaimerActivity.class);
				intent5.setAction(PersonalCenterActivity.class.getName());
				startActivity(intent5);
				break;
			case 2:
				//检查更新
				mDialogFragment = AbDialogUtil.showLoadDialog(PersonalCenterActivity.this, R.drawable.ic_load, "查询中,请等一小会");
		        mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
					
					@Override
					public void onLoad() {
				    	checkUpdate();
					}
				});
		        break;
			case 3:
				//注销
				logoffOnClick();
				break;
			case 4:
				//清除缓存
				String fileDir1 = AbFileUtil.getFileDownloadDir(getApplicationContext());
				DataCleanManager.cleanCustomCache(fileDir1);
				String fileDir2 = AbFileUtil.getImageDownloadDir(getApplicationContext());
				DataCleanManager.cleanCustomCache(fileDir2);
				String fileDir3 = AbFileUtil.getCacheDownloadDir(getApplicationContext());
				DataCleanManager.cleanCustomCache(fileDir3);
				String downloadRootDir = AbFileUtil.getDownloadRootDir(getApplicationContext());
				DataCleanManager.cleanCustomCache(downloadRootDir);
				// Both toasts are shown one right after the other, after the four clean-up calls
				// have returned.
				AbToastUtil.showToast(PersonalCenterActivity.this, "正在清除缓存...");
				AbToastUtil.showToast(PersonalCenterActivity.this, "清除图片,文件等缓存成功!");
				break;
			// Cells 5 to 8 are the blank padding cells, so taps on them do nothing.
			case 5:
				break;
			case 6:
				break;
			case 7:
				break;
			case 8:
				break;
			}
		}
	};
	
	/**
	 * 适 配 器：列表一
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return nameOne.length;
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself; no model object backs a cell.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder v;
			// A new cell is inflated and scaled only when no recycled view is offered. A recycled
			// view keeps its holder in the tag and its earlier scaling, so only the image and text
			// are reset below.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_personal_center_gridview, null);
				v = new ViewHolder();
				v.txtTitleName = (TextView) convertView.findViewById(R.id.personal_center_gridview_txt_name);
				v.imgItemPic = (ImageView) convertView.findViewById(R.id.personal_center_gridview_img_pic);
				AbViewUtil.scaleContentView((LinearLayout)convertView.findViewById(R.id.personal_center_gridview_root));
				convertView.setTag(v);
			} else {
				v = (ViewHolder) convertView.getTag();
			}			
			v.imgItemPic.setImageResource(picOne[position]);
			v.txtTitleName.setText(nameOne[position]);
			return convertView;

		}

	}
	/**
	 * 适 配 器：列表二
	 */
	class MyAdapterTwo extends BaseAdapter {
		@Override
		public int getCount() {
			return nameTwo.length;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder v;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_personal_center_gridview, null);
				v = new ViewHolder();
				v.txtTitleName = (TextView) convertView.findViewById(R.id.personal_center_gridview_txt_name);
				v.imgItemPic = (ImageView) convertView.findViewById(R.id.personal_center_gridview_img_pic);
				AbViewUtil.scaleContentView((LinearLayout)convertView.findViewById(R.id.personal_center_gridview_root));
				convertView.setTag(v);
			} else {
				v = (ViewHolder) convertView.getTag();
			}
			v.imgItemPic.setImageResource(picTwo[position]);
			v.txtTitleName.setText(nameTwo[position]);
			return convertView;

		}

	}
	/**
	 * ViewHolder
	 */
	class ViewHolder {
		TextView txtTitleName;
		ImageView imgItemPic;
	}	
}
