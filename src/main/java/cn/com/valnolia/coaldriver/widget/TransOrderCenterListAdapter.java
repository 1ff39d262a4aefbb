/*
 * Binds a list of transport orders to rows inflated from item_trans_order_list. Each row shows
 * route, tonnage, coal, price, allowance and date text, and the order's trans status code picks
 * its status label, background and which buttons are visible. Row views are cached in a ViewHolder
 * kept as the convertView tag, so each bind must reset whatever a previously bound order changed.
 * The arrived button opens a confirm dialog, then a loading dialog whose onLoad posts the arrived
 * request; a result with ret 1 marks the order "123" in the list and redraws it. The other buttons
 * and the row itself only start activities, passing the order's trans id.
 */
package cn.com.valnolia.coaldriver.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.ChargeSaleServiceActivity;
import cn.com.valnolia.coaldriver.activity.TransOrderCenterActivity;
import cn.com.valnolia.coaldriver.activity.TransOrderInfoActivity;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.model.TransOrderModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransOrderCenterListAdapter extends BaseAdapter {
	private Context mContext;
	private List<TransOrderModel> mData;
	/**
	 * Taken from AbHttpUtil.getInstance on every getView, so it is set before any arrived click
	 * can use it in onLoad.
	 */
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	/**
	 * Holds the most recent loading dialog; onFinish dismisses whatever this shared field refers
	 * to when the response ends, not a per-row dialog.
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	public TransOrderCenterListAdapter(Context context,List<TransOrderModel> data) {
		mContext=context;
		mData=data;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	private LayoutInflater mInflater;
	/**
	 * Caches one row's looked-up views so recycled rows skip findViewById; the fields are filled
	 * only when a row is first inflated.
	 */
	class ViewHolder{
		Button order_list_btn_check,order_list_btn_arrived,order_list_btn_added;
		TextView order_list_txt_order_status,order_list_txt_toadds,order_list_txt_ton,order_list_txt_freight,order_list_txt_allowance,order_list_txt_caloricity,order_list_txt_transdate,order_list_txt_startAdd,txtCoalType;
		LinearLayout order_list_llyt_barkground_color,order_list_llyt_line,order_list_llyt_allowance;
	}
	@Override
	public int getCount() {
		
		// A null list is shown as zero rows rather than failing; getItem and getView still assume
		// a non-null list.
		return mData==null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		mAbHttpUtil = AbHttpUtil.getInstance(mContext);
		ViewHolder viewHolder;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.item_trans_order_list, null);
			viewHolder=new ViewHolder();
			viewHolder.order_list_btn_check=(Button) convertView.findViewById(R.id.order_list_btn_check);
			viewHolder.order_list_btn_arrived=(Button) convertView.findViewById(R.id.order_list_btn_arrived);
			viewHolder.order_list_btn_added = (Button) convertView.findViewById(R.id.order_list_btn_added);
			viewHolder.order_list_txt_order_status=(TextView) convertView.findViewById(R.id.order_list_txt_order_status);
			viewHolder.order_list_txt_toadds=(TextView) convertView.findViewById(R.id.order_list_txt_toadds);
			viewHolder.order_list_txt_ton=(TextView) convertView.findViewById(R.id.order_list_txt_ton);
			viewHolder.order_list_txt_freight=(TextView) convertView.findViewById(R.id.order_list_txt_freight);
			viewHolder.order_list_txt_allowance=(TextView) convertView.findViewById(R.id.order_list_txt_allowance);
			viewHolder.order_list_txt_caloricity=(TextView) convertView.findViewById(R.id.order_list_txt_caloricity);
			viewHolder.order_list_txt_transdate=(TextView) convertView.findViewById(R.id.order_list_txt_transdate);
			viewHolder.order_list_txt_startAdd=(TextView) convertView.findViewById(R.id.order_list_txt_startAdd);
			viewHolder.txtCoalType = (TextView) convertView.findViewById(R.id.order_list_txt_coal_type);
			viewHolder.order_list_llyt_barkground_color=(LinearLayout) convertView.findViewById(R.id.order_list_llyt_barkground_color);
			viewHolder.order_list_llyt_line=(LinearLayout) convertView.findViewById(R.id.order_list_llyt_line);
			viewHolder.order_list_llyt_allowance=(LinearLayout) convertView.findViewById(R.id.order_list_llyt_allowance);
			// Scaling runs only on newly inflated rows, so a recycled row that is already scaled
			// is not scaled again.
			AbViewUtil.scaleContentView((LinearLayout)convertView.findViewById(R.id.item_order_list_root));
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		// Final so the click listeners below capture the order bound at this moment; a recycled
		// row replaces its listeners on the next bind.
		final TransOrderModel orderModel=mData.get(position);
		viewHolder.order_list_txt_toadds.setText(orderModel.getToAdds());
		viewHolder.order_list_txt_ton.setText(orderModel.getTon() + "吨");
		viewHolder.txtCoalType.setText(orderModel.getCoaltype());
		viewHolder.order_list_txt_caloricity.setText(orderModel.getCaloricity() + "(±100)Kcal/kg");
		viewHolder.order_list_txt_freight.setText(orderModel.getFreight() + "元/吨");
		viewHolder.order_list_txt_freight.getPaint().setFakeBoldText(true);
		// An allowance of 0 hides both the divider and the allowance block; any other value shows
		// them and sets the text. For example, allowance 50 with type 1 reads "50元/车", and with
		// any other type reads "50元/吨".
		if (0 == orderModel.getAllowance()) {
			viewHolder.order_list_llyt_line.setVisibility(View.GONE);
			viewHolder.order_list_llyt_allowance.setVisibility(View.GONE);
		} else {
			viewHolder.order_list_llyt_line.setVisibility(View.VISIBLE);
			viewHolder.order_list_llyt_allowance.setVisibility(View.VISIBLE);
			int typeAllowance = orderModel.getAllowanceType();
			if (1 == typeAllowance) {
				viewHolder.order_list_txt_allowance.setText(orderModel.getAllowance() +"元/车");
			} else {
				viewHolder.order_list_txt_allowance.setText(orderModel.getAllowance() + "元/吨");
			}
		}
		
		viewHolder.order_list_txt_allowance.getPaint().setFakeBoldText(true);
		viewHolder.order_list_txt_transdate.setText(orderModel.getTransTime());
		viewHolder.order_list_txt_startAdd.setText(orderModel.getFromAdds());
		// Defaults reset on every bind: arrived hidden and added shown, so the status checks below
		// only need to turn on or off what differs.
		viewHolder.order_list_btn_arrived.setVisibility(View.GONE);
		viewHolder.order_list_btn_added.setVisibility(View.VISIBLE);
		// The codes are compared as strings in separate checks, and since they are distinct at
		// most one matches. A code matching none of them sets no label, background or check
		// visibility here.
		if ("120".equals(orderModel.getTransStatus())) {
			viewHolder.order_list_txt_order_status.setText("未抢单");

			viewHolder.order_list_btn_check.setVisibility(View.VISIBLE);
			viewHolder.order_list_llyt_barkground_color.setBackgroundResource(R.drawable.return_list_item_top);
			// Only status "120" hides the added button. Every bind shows it first, so a row
			// recycled from a "120" order shows it again for other statuses.
			viewHolder.order_list_btn_added.setVisibility(View.GONE);
		}
		if ("121".equals(orderModel.getTransStatus())) {

			viewHolder.order_list_txt_order_status.setText("已抢单");
			viewHolder.order_list_btn_check.setVisibility(View.VISIBLE);
			viewHolder.order_list_llyt_barkground_color.setBackgroundResource(R.drawable.return_list_item_top);
		}
		if ("122".equals(orderModel.getTransStatus())) {
			viewHolder.order_list_txt_order_status.setText("运输中");
			viewHolder.order_list_btn_check.setVisibility(View.VISIBLE);
			viewHolder.order_list_llyt_barkground_color.setBackgroundResource(R.drawable.return_list_item_top);
			// Only code "122" shows the arrived button; every other code keeps the hidden state
			// set above.
			viewHolder.order_list_btn_arrived.setVisibility(View.VISIBLE);
		}
		if ("123".equals(orderModel.getTransStatus())) {
			viewHolder.order_list_txt_order_status.setText("已送达");
			viewHolder.order_list_btn_check.setVisibility(View.VISIBLE);
			viewHolder.order_list_llyt_barkground_color.setBackgroundResource(R.drawable.return_list_item_top);
		}
		if ("124".equals(orderModel.getTransStatus())) {
			viewHolder.order_list_txt_order_status.setText("已完成");
			viewHolder.order_list_btn_check.setVisibility(View.VISIBLE);
			// Code "124" is the only one that uses the grey background; the others use
			// return_list_item_top.
			viewHolder.order_list_llyt_barkground_color.setBackgroundResource(R.drawable.trans_list_back_grey);
		}
		if ("125".equals(orderModel.getTransStatus())) {
			viewHolder.order_list_txt_order_status.setText("已结算");
			viewHolder.order_list_btn_check.setVisibility(View.VISIBLE);
			viewHolder.order_list_llyt_barkground_color.setBackgroundResource(R.drawable.return_list_item_top);
		}
		//送达
		viewHolder.order_list_btn_arrived.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm listener passed here does the work; it does not send the request
				// itself but opens the loading dialog that does.
				DialogUtils.getInstance(mContext).createDialog("", "是否送达","",null,"",new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// The request is started from this dialog's onLoad callback rather than
						// directly, so the loading dialog is on screen while it runs.
						mDialogFragment = AbDialogUtil.showLoadDialog(mContext, R.drawable.ic_load, "提交中,请等一小会");
						mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
							
							@Override
							public void onLoad() {
								// The request carries a fun name and ver, plus a dat map holding
								// the logged-in user id, user_type "2" and this order's trans id.
								AbRequestParams params = new AbRequestParams();
								params.put("fun", "waybill.setWayBillArrived");
								params.put("ver", "2_4");
								Map<String, String> map = new HashMap<String, String>();
								map.put("user_id", AgentUtils.getUserId(mContext));
								map.put("user_type", "2");
								map.put("trans_id", orderModel.getTransId());
								params.put("dat",map);
								mAbHttpUtil.post(AgentUtils.getServerUrl(mContext), params, new AbStringHttpResponseListener() {
									
									@Override
									public void onStart() {
										
									}
									
									@Override
									public void onSuccess(int statusCode, String content) {
										// A null result, which empty or malformed content gives,
										// is reported as a parse failure.
										ResultModelForString result=AgentUtils.fromJson(gson, content, ResultModelForString.class);
										if(result!=null){
											if(1==result.getRet()){
												// Updates the local model to code "123" rather than
												// reloading from the server. After
												// notifyDataSetChanged the row rebinds with that
												// label, and the arrived button stays hidden because
												// only "122" shows it.
												mData.get(position).setTransStatus("123");
												TransOrderCenterListAdapter.this.notifyDataSetChanged();
												AbToastUtil.showToast(mContext, result.getMsg());
												// Clears the saved trans_id value once the arrival
												// succeeds; any ret other than 1 leaves it unchanged
												// and only shows the server message.
												AgentUtils.saveKeyValue(mContext, "trans_id", "");
											}else{
												AbToastUtil.showToast(mContext, result.getMsg());
											}
										}else{
											AbToastUtil.showToast(mContext, "数据解析失败");
										}
									}
									
									@Override
									public void onFailure(int statusCode, String content, Throwable error) {
										// Only status 600 shows a message; for any other failure
										// nothing is shown, and onFinish still closes the loading
										// dialog.
										switch(statusCode){
										case 600:
											PublicToast.showToast(mContext, "请检查您的网络连接是否可用",1);
											break;
										}
									}
									
									@Override
									public void onFinish() {
										mDialogFragment.dismiss();
									}
								});
							}
						});
						
						
						// Closes the confirm dialog right after the loading dialog is shown,
						// without waiting for the request to finish.
						DialogUtils.dismissDialog();
					}
					
				});
			}
		});
		
		viewHolder.order_list_btn_added.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ChargeSaleServiceActivity.class);
				// Sends only the trans id, under the "transid" extra, to the added-service screen.
				String chargeSaleServiceInfo = orderModel.getTransId();
				intent.putExtra("transid", chargeSaleServiceInfo);
				mContext.startActivity(intent);
				
			}
		});
		// The check button and the whole-row click below build the same intent: trans id, lock
		// status as "islock", and the order center activity's class name as the action.
		viewHolder.order_list_btn_check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String chargeSaleServiceInfo = orderModel.getTransId();
				Intent intent = new Intent();
				intent.setClass(mContext, TransOrderInfoActivity.class);
				
				intent.putExtra("islock", orderModel.getLockStatus());
				intent.setAction(TransOrderCenterActivity.class.getName());
				intent.putExtra("transid", chargeSaleServiceInfo);
				
				mContext.startActivity(intent);
				
				
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String chargeSaleServiceInfo = orderModel.getTransId();
				Intent intent = new Intent();
				intent.setClass(mContext, TransOrderInfoActivity.class);
				intent.putExtra("transid", chargeSaleServiceInfo);
				intent.putExtra("islock", orderModel.getLockStatus());
				intent.setAction(TransOrderCenterActivity.class.getName());
				mContext.startActivity(intent);
				
				
			}
		});
		
		
		return convertView;
	}

}
