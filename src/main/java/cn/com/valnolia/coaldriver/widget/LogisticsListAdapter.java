/*
 * Binds a list of waybill models to rows for one order and gives each row a button for one of two
 * actions. getView inflates or reuses a row and fills its text. It then picks the icon, the
 * visibilities and the button from the row's trans status string and evaluation flag, and records
 * the chosen action in the holder's num. A tap with num 1 asks for confirmation and posts a
 * completion request, which updates the model and, if the row still shows it, the row itself. A
 * tap with num 2 records the row position and starts the rating screen for a result. The order id
 * given to the constructor is shared by every row.
 */
package cn.com.valnolia.coaldriver.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.EvaluateActivity;
import cn.com.valnolia.coaldriver.activity.LogisticsListActivity;
import cn.com.valnolia.coaldriver.model.LogisticsModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;

import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogisticsListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Raw list; each element is cast to LogisticsModel in getView, so any other element type fails
	 * there.
	 */
	private List mData;
	private String morderId;
	private LayoutInflater mInflater;
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	private AbLoadDialogFragment mDialogFragment = null;
	/**
	 * Stays -1 until a rating button is tapped, then holds the position of the last row that
	 * started the rating screen.
	 */
	private int onClickPosition = -1;

	/**
	 * The context is later cast to LogisticsListActivity when a rating is started, so it must be
	 * that activity.
	 */
	public LogisticsListAdapter(Context context, List l, String orderId) {
		this.mContext = context;
		this.mData = l;
		this.morderId = orderId;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// A null list reads as an empty list, but getItem does no such check.
		return mData == null ? 0 : mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Fetched on every bind and kept in the field so the completion request posted from the
		// click listener can use it.
		mAbHttpUtil = AbHttpUtil.getInstance(mContext);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.item_logistics_list,
					null);
			holder = new ViewHolder();
			holder.txtTtrans_id = (TextView) convertView
					.findViewById(R.id.item_logistics_list_txt_Ttrans_id);
			holder.imgTtrans_status = (ImageView) convertView
					.findViewById(R.id.item_logistics_list_img_Ttrans_status);
			holder.txtTrans_time = (TextView) convertView
					.findViewById(R.id.item_logistics_list_txt_Trans_time);
			holder.txtFreeze_time = (TextView) convertView
					.findViewById(R.id.item_logistics_list_txt_Freeze_time);
			holder.txtLicense_number = (TextView) convertView
					.findViewById(R.id.item_logistics_list_txt_License_number);
			holder.btnYesSend = (Button) convertView
					.findViewById(R.id.item_logistics_list_btn_YesSend);
			holder.llytLine = (LinearLayout) convertView
					.findViewById(R.id.item_logistics_list_llyt_line);
			// scale
			LinearLayout root = (LinearLayout) convertView
					.findViewById(R.id.item_logistics_list_root);
			// Scaling runs only on a newly inflated row; a reused row keeps its scaled sizes and
			// its holder comes back through the tag.
			AbViewUtil.scaleContentView(root);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LogisticsModel logisticsModel = (LogisticsModel) mData.get(position);
		logisticsModel.getIsEvaluation();
		holder.txtTtrans_id.setText(logisticsModel.getTransId());
		holder.txtTrans_time.setText(logisticsModel.getTransTime());
		holder.txtFreeze_time.setText(logisticsModel.getFreezeTime());
		holder.txtLicense_number.setText(logisticsModel.getLicenseNumber());
		// Final copy lets the listener below reach the holder, which stays tied to this row view
		// as the view is reused for other items.
		final ViewHolder holder1 = holder;
		// The tag records which model the button currently shows; the success callback compares
		// against it to tell whether the row still belongs to that waybill.
		holder.btnYesSend.setTag(logisticsModel);
		// Status branches are separate ifs on the status string, and each of 120 to 125 sets the
		// icon and visibilities itself; a status outside those leaves whatever the reused row last
		// showed. Status 120 hides freeze time, plate, button and line.
		if ("120".equals(logisticsModel.getTransStatus())) {
			holder.imgTtrans_status
					.setBackgroundResource(R.drawable.logis_list_no);
			holder.txtFreeze_time.setVisibility(View.GONE);
			holder.txtLicense_number.setVisibility(View.GONE);
			holder.btnYesSend.setVisibility(View.GONE);
			holder.llytLine.setVisibility(View.GONE);
			
		}

		if ("121".equals(logisticsModel.getTransStatus())) {
			holder.imgTtrans_status
					.setBackgroundResource(R.drawable.logis_list_have);
			holder.txtFreeze_time.setVisibility(View.VISIBLE);
			holder.txtLicense_number.setVisibility(View.VISIBLE);
			holder.llytLine.setVisibility(View.GONE);
			holder.btnYesSend.setVisibility(View.GONE);
		}

		if ("122".equals(logisticsModel.getTransStatus())) {
			holder.imgTtrans_status
					.setBackgroundResource(R.drawable.logis_list_now);
			holder.txtFreeze_time.setVisibility(View.VISIBLE);
			holder.txtLicense_number.setVisibility(View.VISIBLE);
			holder.llytLine.setVisibility(View.GONE);
			holder.btnYesSend.setVisibility(View.GONE);
		}

		// Only status 123 sets num to 1, so only it offers the confirm-receipt action.
		if ("123".equals(logisticsModel.getTransStatus())) {
			holder.imgTtrans_status
					.setBackgroundResource(R.drawable.logis_list_toadd);
			holder.txtFreeze_time.setVisibility(View.VISIBLE);
			holder.txtLicense_number.setVisibility(View.VISIBLE);
			holder.num=1;
			holder.btnYesSend.setText("确认收货");
			holder.llytLine.setVisibility(View.VISIBLE);
			holder.btnYesSend.setVisibility(View.VISIBLE);
			holder.btnYesSend
					.setBackgroundResource(R.drawable.logis_list_btnyes);
			holder.btnYesSend.setClickable(true);
			holder.btnYesSend.setEnabled(true);
		}

		if ("124".equals(logisticsModel.getTransStatus())) {
			holder.imgTtrans_status
					.setBackgroundResource(R.drawable.logis_list_yes);
			holder.txtFreeze_time.setVisibility(View.VISIBLE);
			holder.txtLicense_number.setVisibility(View.VISIBLE);
			// Flag 0 makes the button the active rating action (num 2). Flag 1 shows it disabled
			// without touching num, and a disabled button gets no clicks. Any other flag value
			// changes neither the button nor the line.
			if ("0".equals(logisticsModel.getIsEvaluation())) {
				holder.num=2;
				holder.btnYesSend.setText("评价");
				holder.llytLine.setVisibility(View.VISIBLE);
				holder.btnYesSend.setVisibility(View.VISIBLE);
				holder.btnYesSend
						.setBackgroundResource(R.drawable.logis_list_btnyes);
				holder.btnYesSend.setClickable(true);
				holder.btnYesSend.setEnabled(true);
			}
			if ("1".equals(logisticsModel.getIsEvaluation())) {
				holder.btnYesSend.setText("已评价");
				holder.llytLine.setVisibility(View.VISIBLE);
				holder.btnYesSend.setVisibility(View.VISIBLE);
				holder.btnYesSend
						.setBackgroundResource(R.drawable.order_press);
				holder.btnYesSend.setClickable(false);
				holder.btnYesSend.setEnabled(false);
			}
		}

		// Repeats the evaluation handling of 124, with a different icon.
		if ("125".equals(logisticsModel.getTransStatus())) {
			holder.imgTtrans_status
					.setBackgroundResource(R.drawable.logis_list_pay);
			holder.txtFreeze_time.setVisibility(View.VISIBLE);
			holder.txtLicense_number.setVisibility(View.VISIBLE);
			if ("0".equals(logisticsModel.getIsEvaluation())) {
				holder.num=2;
				holder.btnYesSend.setText("评价");
				holder.llytLine.setVisibility(View.VISIBLE);
				holder.btnYesSend.setVisibility(View.VISIBLE);
				holder.btnYesSend
						.setBackgroundResource(R.drawable.logis_list_btnyes);
				holder.btnYesSend.setClickable(true);
				holder.btnYesSend.setEnabled(true);
			}
			if ("1".equals(logisticsModel.getIsEvaluation())) {
				holder.btnYesSend.setText("已评价");
				holder.llytLine.setVisibility(View.VISIBLE);
				holder.btnYesSend.setVisibility(View.VISIBLE);
				holder.btnYesSend
						.setBackgroundResource(R.drawable.order_press);
				holder.btnYesSend.setClickable(false);
				holder.btnYesSend.setEnabled(false);
			}
		}
		
		// A new listener on each bind replaces the old one, so it reads the num, model and
		// position of the current bind.
		holder.btnYesSend.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// num is read at tap time, not bind time, because a successful confirmation may
				// change it to 2 in place.
				switch (holder1.num) {
				case 1:
					// The request is sent only from the listener given to createDialog, and that
					// listener also closes the dialog.
					DialogUtils.getInstance(mContext).createDialog("", 
							"确认已送达", "", null, "",  
							new View.OnClickListener(){
									public void onClick(View v){
										
										AbRequestParams requestParams = new AbRequestParams();
										
										// Request shape: fun and ver name the call, and dat
										// carries the user id, user type 2 and this waybill's
										// trans id.
										requestParams.put("fun", "buy.setWayBillCompleted");
										requestParams.put("ver", "2_4");
										
										Map<String, String> dataMap = new HashMap<String, String>();
										dataMap.put("user_id", AgentUtils.getUserId(mContext));
										dataMap.put("user_type", "2");
										dataMap.put("trans_id", logisticsModel.getTransId());
										requestParams.put("dat", dataMap);
										mAbHttpUtil.post(AgentUtils.getServerUrl(mContext), requestParams,
										new AbStringHttpResponseListener(){
											@Override
											public void onStart() {
												
											}
											@Override
											public void onFinish() {
												
											}
											@Override
											public void onSuccess(int statusCode, String content) {
												// A null result from fromJson is reported as a parse
												// failure; a parsed result with ret other than 1
												// shows the server's message instead.
												ResultModelForString resultModel = AgentUtils.fromJson(gson, content, ResultModelForString.class);
												if(resultModel != null){
													// Only ret 1 counts as success. The row is updated
													// in place only while it still shows this waybill,
													// and the model takes the server's new status 124
													// for later binds, as a returned rating does.
													if(1 == resultModel.getRet()){
														logisticsModel.setTransStatus("124");
														if (holder1.btnYesSend.getTag() == logisticsModel) {
														// Setting num to 2 makes the next tap on this same
														// button open the rating screen without waiting for
														// a rebind.
														holder1.num=2;
														holder1.btnYesSend.setText("评价");
														holder1.llytLine.setVisibility(View.VISIBLE);
														holder1.btnYesSend.setVisibility(View.VISIBLE);
														holder1.btnYesSend
																.setBackgroundResource(R.drawable.logis_list_btnyes);
														holder1. imgTtrans_status
														.setBackgroundResource(R.drawable.logis_list_yes);
														}
														AbToastUtil.showToast(mContext,"已确认收货");
													}else{
														AbToastUtil.showToast(mContext,resultModel.getMsg());
													}
												}else
												{
													AbToastUtil.showToast(mContext,"数据解析失败");
												}
											}
											@Override
											public void onFailure(int statusCode, String content,
													Throwable error) {
												// Only status 600 gets a toast; other failures are
												// silent and leave the model and row unchanged.
												if(statusCode == 600){
													//	请检查您的网络连接是否可用
													PublicToast.showToast(mContext, "请检查您的网络连接是否可用", 1);
												}
											}
										});
									// Dismissed once post has been called, without waiting for any
									// of the response callbacks.
									DialogUtils.dismissDialog();
									}
									
								});
					break;
				case 2:
					// Stored before leaving so the row can be read back through getOnClickPosition
					// when the result comes in.
					setOnClickPosition(position);
					// Started with request code 0; the cast below requires mContext to be a
					// LogisticsListActivity, otherwise the tap throws ClassCastException.
					Intent intent = new Intent(mContext, EvaluateActivity.class);
					intent.putExtra("orderId", morderId);
					intent.putExtra("transId", logisticsModel.getTransId());
					intent.putExtra("licenseNumber", logisticsModel.getLicenseNumber());
					((LogisticsListActivity)mContext).startActivityForResult(intent, 0);
					break;
				default:
					break;
				}
			}
		});

		return convertView;
	}
	public int getOnClickPosition() {
		return onClickPosition;
	}
	
	public void setOnClickPosition(int onClickPosition) {
		this.onClickPosition = onClickPosition;
	}

	class ViewHolder {
		TextView txtTtrans_id;// 物流号
		ImageView imgTtrans_status;// 物流状态
		TextView txtTrans_time;// 调度时间
		TextView txtFreeze_time;// 冻结时间
		TextView txtLicense_number;// 车牌号
		Button btnYesSend;// 已送达
		LinearLayout llytLine;// 分割线
		int num;// 按钮操作：1 确认收货，2 评价
	}
}
