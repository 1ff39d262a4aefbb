/*
 * Shows one waybill's details to a driver and lets the driver act on it. Each onResume opens a
 * loading dialog whose load callback calls downLoad, which posts the waybill id to the server and
 * passes each returned row to downLoadInfo to fill the views and choose which buttons show.
 * downLoadInfo records the status in num, and cancelOnClick reads num to offer either cancelling
 * or confirming arrival; each choice is confirmed in a dialog before cancel or send posts to the
 * server. The shared mDialogFragment must be set before any request starts, because every
 * request's onFinish dismisses it. A popup menu on the title bar and several buttons open other
 * screens, passing on this waybill's id, addresses or coal number.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.model.TransOrderModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.model.AbMenuItem;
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
 * 运单详情
 */
public class TransOrderInfoActivity extends BaseActivity {
	@AbIocView(id = R.id.order_info_title)
	private TitleBar titleBar;
	@AbIocView(click = "cancelOnClick", id = R.id.order_info_btn_cancel)
	private Button btnCancel;
	@AbIocView(click = "addedOnClick", id = R.id.order_info_btn_added)
	private Button btnAdded;
	@AbIocView(click = "coalOnClick", id = R.id.order_info_btn_coal)
	private Button btnCoal;
	@AbIocView(click = "toAddOnClick", id = R.id.order_info_llyt_toadd)
	private LinearLayout llytToAdd;
	@AbIocView(id = R.id.order_info_txt_loading_time)
	private TextView txtLoadingTime;
	@AbIocView(id = R.id.order_info_txt_unloading_time)
	private TextView txtUnloadingTime;
	@AbIocView(id = R.id.order_info_txt_loading_money)
	private TextView txtLoadingMoney;
	@AbIocView(id = R.id.order_info_txt_unloading_money)
	private TextView txtUnloadingMoney;
	@AbIocView(id = R.id.order_info_txt_fromadd)
	private TextView txtFromAdd;
	@AbIocView(id = R.id.order_info_txt_toadd)
	private TextView txtToAdd;
	@AbIocView(id = R.id.order_info_txt_ton)
	private TextView txtTon;
	@AbIocView(id = R.id.order_info_txt_caloricity)
	private TextView txtCaloricity;
	@AbIocView(id = R.id.order_info_txt_freight)
	private TextView txtFreight;
	@AbIocView(id = R.id.order_info_txt_allowance)
	private TextView txtAllowance;
	@AbIocView(id = R.id.order_info_freezetime)
	private TextView txtFreezeTime;
	@AbIocView(id = R.id.order_info_txt_start_add)
	private TextView txtStartAdd;
	@AbIocView(id = R.id.order_info_txt_coal_add)
	private TextView txtCoalAdd;
	@AbIocView(id = R.id.order_info_llyt_allowance)
	private LinearLayout llytAllowance;
	@AbIocView(id = R.id.order_info_llyt_line)
	private LinearLayout llytLine;
	@AbIocView(id = R.id.order_info_llyt_barkground_color)
	private LinearLayout llytBarkgroundColor;
	@AbIocView(id = R.id.order_info_txt_transstatus)
	private TextView txtTransStatus;
	@AbIocView(id = R.id.order_info_txt_coaltype)
	private TextView txtCoaltype;
	@AbIocView(id = R.id.order_info_name)
	private TextView txtName;
	@AbIocView(id = R.id.order_info_phone)
	private TextView txtPhone;
	@AbIocView(id = R.id.order_info_llyt_btn)
	private LinearLayout llytBtn;
	
	/**
	 * Id of the shown waybill, sent as "trans_id" in every request and passed on to the photo and
	 * charge screens.
	 */
	private String transId = "";
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	/**
	 * Loading dialog shared by all three requests; it is replaced each time a request starts, and
	 * each request's onFinish dismisses whichever instance is current.
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	/**
	 * Action chosen by cancelOnClick: 1 means cancel the waybill, 2 means confirm arrival, and the
	 * default 0 means the button does nothing.
	 */
	private int num;
	private PopupWindow popupWindow;
	private ListView popListView;
	/**
	 * Menu rows for the title-bar popup, rebuilt on every right-button click and read by
	 * TransOrderInfoPopAdapter.
	 */
	private List<AbMenuItem> list;
	private Intent intent;
	private int isLock;
	/**
	 * Coal number from the last row loaded; an empty value hides btnCoal, otherwise coalOnClick
	 * sends it on.
	 */
	private String coalNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.layout_trans_order_info);
		AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.order_info_root)); 
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// String.valueOf turns a missing extra into the text "null" rather than a null reference,
		// so transId is never null.
		transId = String.valueOf(getIntent().getStringExtra("transid"));
		// No data is loaded here; loading starts in onResume, so the screen also refreshes each
		// time the user returns to it.
		initTitleBar();
		
	}
	/**
	 * 跳转到收费服务页面
	 * @param v
	 */
	public void addedOnClick(View v){
		// Opens the charge service screen for this waybill under the key "transid".
		Intent intent = new Intent(TransOrderInfoActivity.this,
				ChargeSaleServiceActivity.class);
		intent.putExtra("transid", transId);
		startActivity(intent);
	}
	
	/**
	 * 下载数据的方法
	 */
	public void downLoad() {
        // The request carries the function name in "fun", the API version in "ver" and a map of
        // arguments in "dat"; user_type "2" is sent by all three requests in this class.
        AbRequestParams params = new AbRequestParams();
        params.put("fun", "waybill.getWaybillDetail");
        params.put("ver", "2_4");
        Map<String, String> map = new HashMap<String,String>();
        map.put("user_id", AgentUtils.getUserId(this));
        map.put("user_type", "2");
        map.put("trans_id", transId);
        params.put("dat", map);
        mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,new AbStringHttpResponseListener(){

			@Override
			public void onSuccess(int statusCode, String content) {
				// A null result means the body could not be parsed; ret 1 means success, and any
				// other ret shows the server's own message.
				ResultModelForString result = AgentUtils.fromJson(gson, content,ResultModelForString.class);
				if(result!=null){
					if(1 == result.getRet()){
						// Each row in dat is applied in turn, so if several rows come back the
						// views end up showing the last one; an empty dat leaves the views
						// unchanged.
						for(Map<String, String> map :result.getDat()){
							TransOrderModel orderModel = new TransOrderModel();
							orderModel.setTransId(AgentUtils.objectToString(map.get("trans_id")));
							orderModel.setTransStatus(AgentUtils.objectToString(map.get("trans_status")));
							orderModel.setTransTime(AgentUtils.objectToString(map.get("trans_time")));
							orderModel.setFreezeTime(AgentUtils.objectToString(map.get("freeze_time")));
							orderModel.setFromAdds(AgentUtils.objectToString(map.get("from_adds")));
							orderModel.setToAdds(AgentUtils.objectToString(map.get("to_adds")));

							orderModel.setDistance(AgentUtils.objectToString(map.get("distance")));
							orderModel.setTon(AgentUtils.objectToInt(map.get("ton")));
							orderModel.setFreight(AgentUtils.objectToInt(map.get("freight")));
							orderModel.setAllowanceType(AgentUtils.objectToInt(map.get("allowance_type")));
							orderModel.setAllowance(AgentUtils.objectToInt(map.get("allowance")));

							orderModel.setTransDate(AgentUtils.objectToString(map.get("trans_date")));
							orderModel.setFromDetailAdds(AgentUtils.objectToString(map.get("from_detail_adds")));
							orderModel.setToDetailAdds(AgentUtils.objectToString(map.get("to_detail_adds")));
							orderModel.setDeliveryAdds(AgentUtils.objectToString(map.get("delivery_adds")));
							orderModel.setCaloricity(AgentUtils.objectToInt(map.get("caloricity")));
							orderModel.setCoaltype(AgentUtils.objectToString(map.get("coal_type_id")));
							
							// coalNum must be set before downLoadInfo runs, because downLoadInfo
							// reads it to decide whether btnCoal is shown.
							coalNum = AgentUtils.objectToString(map.get("coal_number")); 
							// Load and unload times, fees and the contact are written straight to
							// the views instead of being kept on the model.
							txtLoadingTime.setText(AgentUtils.objectToString(map.get("load_time")));
							txtUnloadingTime.setText(AgentUtils.objectToString(map.get("unload_time")));
							txtLoadingMoney.setText(AgentUtils.objectToString(map.get("load_fee")));
							txtUnloadingMoney.setText(AgentUtils.objectToString(map.get("unload_fee")));
							txtName.setText(AgentUtils.objectToString(map.get("contact")));
							txtPhone.setText(AgentUtils.objectToString(map.get("contact_tel")));
							
							downLoadInfo(orderModel);
						}
					}else{
						AbToastUtil.showToast(TransOrderInfoActivity.this, result.getMsg());
					}
				}else{
					AbToastUtil.showToast(TransOrderInfoActivity.this, "数据解析失败");
				}
				
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Only status 600 produces a network warning; failures with other codes pass
				// without a message.
				if(statusCode== 600){
					PublicToast.showToast(TransOrderInfoActivity.this,"请检查您的网络连接是否可用",Toast.LENGTH_LONG);
				}
			}


			@Override
			public void onFinish() {
				// Dismisses the loading dialog after success or failure alike; this requires
				// mDialogFragment to have been set before the request was posted.
				mDialogFragment.dismiss();
			}
		});
	
	}
	
	/**
	 * Fills the detail views from one parsed row and sets the status label, background and buttons
	 * from trans_status.
	 */
	public void downLoadInfo(TransOrderModel orderModel){
		if(AbStrUtil.isEmpty(coalNum)){
			btnCoal.setVisibility(View.GONE);
		}else{
			btnCoal.setVisibility(View.VISIBLE);
			btnCoal.setText("查看提煤单");
		}
		
		// Numbers get their units appended, e.g. caloricity 5500 shows as "5500(±100)Kcal/kg" and
		// ton 30 as "30吨".
		txtCaloricity.setText(orderModel.getCaloricity()+"(±100)Kcal/kg");
		// The "from" text view shows the waybill id taken from trans_id.
		txtFromAdd.setText(orderModel.getTransId());
		txtToAdd.setText(orderModel.getToDetailAdds());
		txtTon.setText(orderModel.getTon()+"吨");
		txtFreight.setText(orderModel.getFreight()+"元/吨");
		txtFreight.getPaint().setFakeBoldText(true);
		// An allowance of 0 hides both the allowance row and its divider; otherwise allowance_type
		// 1 shows a per-truck figure (30 gives "30元/车") and any other type a per-ton figure
		// ("30元/吨").
		if(0==orderModel.getAllowance()){
			llytLine.setVisibility(View.GONE);
			llytAllowance.setVisibility(View.GONE);
		}else{
			llytLine.setVisibility(View.VISIBLE);
			llytAllowance.setVisibility(View.VISIBLE);
			int typeAllowance = orderModel.getAllowanceType();
			if(1==typeAllowance){
				txtAllowance.setText(String.valueOf(orderModel.getAllowance())+"元/车");
			}else{
				txtAllowance.setText(String.valueOf(orderModel.getAllowance())+"元/吨");
			}
		}
		txtCoaltype.setText(orderModel.getCoaltype());
		txtAllowance.getPaint().setFakeBoldText(true);
		txtFreezeTime.setText(orderModel.getFreezeTime());
		txtStartAdd.setText(orderModel.getFromDetailAdds());
		txtCoalAdd.setText(orderModel.getFromAdds());

		// The status checks are separate ifs on distinct codes, so at most one of them applies; an
		// unknown code leaves the label, background and buttons as they were.
		if ("120".equals(orderModel.getTransStatus())) {
			txtTransStatus.setText("未抢单");
			llytBarkgroundColor.setBackgroundResource(R.drawable.return_list_item_top);
			// Only status "120" hides llytBtn and btnAdded, and no later branch shows them again.
			llytBtn.setVisibility(View.GONE);
			btnAdded.setVisibility(View.GONE);
		}
		if ("121".equals(orderModel.getTransStatus())) {
			txtTransStatus.setText("已抢单");
			llytBarkgroundColor.setBackgroundResource(R.drawable.return_list_item_top);
			// num is set only for "121" and "122"; for other statuses it keeps the value from an
			// earlier load, so the button's action depends on it being hidden in those branches.
			num = 1;
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setText("取消运单");
		}
		if ("122".equals(orderModel.getTransStatus())) {
			txtTransStatus.setText("运输中");
			llytBarkgroundColor.setBackgroundResource(R.drawable.return_list_item_top);
			num = 2;
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setText("确认送达");
		}
		if ("123".equals(orderModel.getTransStatus())) {
			txtTransStatus.setText("已送达");
			llytBarkgroundColor.setBackgroundResource(R.drawable.return_list_item_top);
			btnCancel.setVisibility(View.GONE);
		}
		if ("124".equals(orderModel.getTransStatus())) {
			txtTransStatus.setText("已完成");
			llytBarkgroundColor.setBackgroundResource(R.drawable.trans_list_back_grey);
			btnCancel.setVisibility(View.GONE);
		}
		if ("125".equals(orderModel.getTransStatus())) {
			txtTransStatus.setText("已结算");
			llytBarkgroundColor.setBackgroundResource(R.drawable.return_list_item_top);
			btnCancel.setVisibility(View.GONE);
		}

	}

	/**
	 * Click handler for btnCancel: num picks which confirmation dialog appears, and confirming it
	 * opens the loading dialog whose load callback runs the matching request.
	 */
	public void cancelOnClick(View v) {
		switch (num) {
		case 1:
			DialogUtils.getInstance(this).createDialog("",
					"是否取消运单", "", null, "", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The loading dialog is created before cancel runs, so cancel's
							// onFinish has a dialog to dismiss.
							mDialogFragment =  AbDialogUtil.showLoadDialog(TransOrderInfoActivity.this, R.drawable.ic_load, "查询中,请等一小会");
							mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
								@Override
								public void onLoad() {
									cancel();
								}
							});
							// Closes the confirmation dialog once the loading dialog has taken
							// over.
							DialogUtils.dismissDialog();
						}
					});
			break;
		case 2:
			DialogUtils.getInstance(this).createDialog("",
					"是否确认送达", "", null, "", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same order as the cancel branch: loading dialog first, then send in
							// its load callback, then the confirmation is closed.
							mDialogFragment =  AbDialogUtil.showLoadDialog(TransOrderInfoActivity.this, R.drawable.ic_load, "查询中,请等一小会");
							mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
								@Override
								public void onLoad() {
									send();
								}
							});
							DialogUtils.dismissDialog();
						}
					});
			break;
		default:
			break;
		}
	}
	
	//确认送达
	public void send() {
        AbRequestParams params = new AbRequestParams();
        params.put("fun", "waybill.setWayBillArrived");
        params.put("ver", "2_4");
        Map<String, String> map = new HashMap<String,String>();
        map.put("user_id", AgentUtils.getUserId(this));
        map.put("user_type", "2");
        map.put("trans_id", transId);
        params.put("dat", map);
        mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,new AbStringHttpResponseListener(){
			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForString result = AgentUtils.fromJson(gson, content,ResultModelForString.class);
				if(result != null){
					if(1 == result.getRet()){
						
						// After a confirmed arrival the label and grey background are set to the
						// same look as status "124", and the action button is hidden so it cannot
						// be pressed twice.
						txtTransStatus.setText("已完成");
						llytBarkgroundColor.setBackgroundResource(R.drawable.trans_list_back_grey);
						btnCancel.setVisibility(View.GONE);
						AbToastUtil.showToast(TransOrderInfoActivity.this, "确认送达成功");
						// Clears the "trans_id" value saved through AgentUtils.
						AgentUtils.saveKeyValue(getApplicationContext(), "trans_id", "");
						
					}else{
						AbToastUtil.showToast(TransOrderInfoActivity.this, result.getMsg());
					}
					
				}else{
					AbToastUtil.showToast(TransOrderInfoActivity.this, "数据解析失败");
				}
				
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				if(statusCode== 600){
					PublicToast.showToast(TransOrderInfoActivity.this,"请检查您的网络连接是否可用",Toast.LENGTH_LONG);
				}
			}


			@Override
			public void onFinish() {
				mDialogFragment.dismiss();
			}
		});
	}

	// 取消运单
	public void cancel() {
        AbRequestParams params = new AbRequestParams();
        params.put("fun", "waybill.cancelWaybillDetail");
        params.put("ver", "2_4");
        Map<String, String> map = new HashMap<String,String>();
        map.put("user_id", AgentUtils.getUserId(this));
        map.put("user_type", "2");
        map.put("trans_id", transId);
        params.put("dat", map);
        mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,new AbStringHttpResponseListener(){
			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForString result = AgentUtils.fromJson(gson, content,ResultModelForString.class);
				if(result!=null){
					if(1 == result.getRet()){
						// A successful cancel clears the saved "trans_id" value, hides the action
						// button and closes the screen; a refused one keeps it open.
						AgentUtils.saveKeyValue(getApplicationContext(), "trans_id", "");
						btnCancel.setVisibility(View.GONE);
						AbToastUtil.showToast(TransOrderInfoActivity.this, "取消成功");
						finish();
					}else{
						AbToastUtil.showToast(TransOrderInfoActivity.this, result.getMsg());
					}
				}else{
					AbToastUtil.showToast(TransOrderInfoActivity.this, "数据解析失败");
				}
				
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				if(statusCode== 600){
					PublicToast.showToast(TransOrderInfoActivity.this,"请检查您的网络连接是否可用",Toast.LENGTH_LONG);
				}
			}


			@Override
			public void onFinish() {
				mDialogFragment.dismiss();
			}
		});
	}
	
	/**
	 * 查看提煤单
	 * @param v
	 */
	public void coalOnClick(View v){
	    
		Intent intent = new Intent(TransOrderInfoActivity.this,CarryCoalSheetDetailActivity.class);
		intent.putExtra("transfer_key", coalNum);
		startActivity(intent);
	}
	
	/**
	 * Shows the loading dialog and starts downLoad from its load callback, so the request starts
	 * only after the dialog exists.
	 */
	private void initData(){
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				downLoad();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initTitleBar() {
		// Hides the base activity's title bar and uses the layout's own TitleBar, whose left
		// button closes the screen and whose right button opens the menu popup.
		this.getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("运单详情");
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleBar.getBtnRight().setVisibility(View.VISIBLE);
		titleBar.getBtnRight().setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup view, list and adapter are built fresh on each click, so every opening
				// starts from the same two rows.
				View popView = mInflater.inflate(R.layout.item_trans_title_list, null);
				popListView = (ListView) popView.findViewById(R.id.item_trans_title_list_lst);
				//屏幕适配
				AbViewUtil
						.scaleContentView((LinearLayout) popView.findViewById(R.id.item_trans_title_list_root));
				// A transparent selector keeps rows from showing the default highlight when
				// pressed.
				popListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				list = new ArrayList<AbMenuItem>();
				AbMenuItem item = new AbMenuItem();
				item.setText("上传照片");
				item.setIconId(R.drawable.icon_photo);
				list.add(item);
				AbMenuItem item2 = new AbMenuItem();
				item2.setText("路线规划");
				item2.setIconId(R.drawable.icon_route_plan);
				list.add(item2);
				TransOrderInfoPopAdapter mListPopAdapter = new TransOrderInfoPopAdapter();
				popListView.setAdapter(mListPopAdapter);
				popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
						switch (position) {
						case 0:
							// Row 0 opens the photo screen; its extra key is "transId", with a
							// capital I, unlike the "transid" used for the charge screen.
							intent = new Intent(TransOrderInfoActivity.this, TransOrderInfoPhotoActivity.class);
							intent.putExtra("transId", transId);
							startActivity(intent);
							break;
						case 1:
							intent = new Intent(TransOrderInfoActivity.this, RoutePlanActivity.class);
							//获取起始地址
							String startAdd = txtStartAdd.getText().toString().trim().replace("-", "");
							//获取目的地址
							String toAdd = txtToAdd.getText().toString().trim().replace("-", "");
							intent.putExtra("address_from_place", startAdd);
							intent.putExtra("address_to_place", toAdd);
							startActivity(intent);
							break;
						default:
							break;
						}
						// The popup is closed after any row is tapped, including positions not
						// handled by the switch.
						hideWindow();
					}
				});
				showWindow(titleBar, popView, true);				
			}
		});
	}
	
	/**
	 * Opens the map screen with the destination text as currently shown, so it depends on
	 * downLoadInfo having run first.
	 */
	public void toAddOnClick(View v){
		Intent intent = new Intent();
		intent.setClass(TransOrderInfoActivity.this, MapActivity.class);
		intent.putExtra("transfer_key", txtToAdd.getText().toString());
		startActivity(intent);
	}
	
	/**
	 * Shows view as a dropdown under parent, right-aligned when it fits and full width when it is
	 * wider than parent.
	 */
	public void showWindow(View parent,View view,boolean offsetMode) {
		//测量view的尺寸
		AbViewUtil.measureView(view);
		int popWidth = view.getMeasuredWidth();
		
		int popMarginX = 0;
		int popMarginY = 0;
		
		//如果view width大于父视图的width，则不是用OffsetMode模式显示
		if (view.getMeasuredWidth() > parent.getMeasuredWidth()) {
			offsetMode = false;
		} else {
			//计算出水平偏移位置
			int zoffbg = 20;
			int xoff = parent.getMeasuredWidth() - view.getMeasuredWidth() - zoffbg;
			// Right-aligns the popup 2 pixels inside parent's right edge: a parent 720 wide and a
			// popup 300 wide give an x offset of 720 - 300 - 2 = 418.
			popMarginX = parent.getMeasuredWidth() - view.getMeasuredWidth() - 2;
		}
		if(offsetMode){
			popupWindow = new PopupWindow(view, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		}else{
			// In full-width mode the popup spans the screen width and popMarginX is still applied.
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		}
		// A focusable, outside-touchable popup closes when the user taps elsewhere; the background
		// drawable is set because PopupWindow needs one to react to outside touches and the back
		// key.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);		
		popupWindow.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
		// popMarginY stays 0, so the popup sits directly under the title bar.
		popupWindow.showAsDropDown(parent,popMarginX, popMarginY);
	}
	
	/**隐藏弹出窗口**/
	public void hideWindow() {
		// popupWindow is null until the menu has been opened once.
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}
	
	/**
	 * Adapter for the title-bar popup; it reads the activity's list field, which must already hold
	 * the rows when setAdapter is called.
	 */
	class TransOrderInfoPopAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			return list.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position instead of the menu item; callers that need the item read list
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
		
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the ViewHolder stored in its tag, so inflating, the view
			// lookups and screen scaling happen only when a new row is created.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(TransOrderInfoActivity.this).inflate(R.layout.item_trans_list_pop, null);
				viewHolder = new ViewHolder();
				viewHolder.itemText = (TextView) convertView	.findViewById(R.id.item_trans_list_pop_name);
				viewHolder.imgIcon = (ImageView) convertView	.findViewById(R.id.item_trans_list_pop_img_pic);
				//屏幕适配
				AbViewUtil.scaleContentView((LinearLayout) convertView.findViewById(R.id.item_trans_list_pop_root));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			AbMenuItem item = list.get(position);
			viewHolder.itemText.setText(item.getText());
			viewHolder.imgIcon.setImageResource(item.getIconId());
			return convertView;
		}
		
	}
	
	/**
	 * Holds a row's icon and text views so getView can update a recycled row without looking them
	 * up again.
	 */
	static class ViewHolder {
		ImageView imgIcon;
		TextView itemText;
	}
}
