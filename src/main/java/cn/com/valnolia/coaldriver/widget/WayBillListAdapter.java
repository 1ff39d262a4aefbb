/*
 * Binds way bill records to rows inflated from item_way_bill_list, reusing views through a
 * ViewHolder kept in the row tag. Each bind picks the row's status image by exact match on the
 * record's status string, then fills in coal name, calories, mine name, consignee and date. A row
 * click opens the way bill detail screen with the record's transorder history id.
 */
package cn.com.valnolia.coaldriver.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.WayBillDetialActivity;
import cn.com.valnolia.coaldriver.model.WayBillListModel;

import com.ab.util.AbViewUtil;

import java.util.List;

public class WayBillListAdapter extends BaseAdapter{

	private Context mContext;
	private List<WayBillListModel> mList;
	public WayBillListAdapter(Context context, List<WayBillListModel> list){
		this.mContext = context;
		this.mList = list;
		
		
	}
	
	@Override
	public int getCount() {
		
		// A null list counts as zero rows; getItem and getView still expect a non-null list.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(null == convertView){
			convertView =  LayoutInflater.from(mContext).inflate(R.layout.item_way_bill_list, null);
			viewHolder =new ViewHolder();
			viewHolder.llytPic = (LinearLayout) convertView.findViewById(R.id.item_way_bill_list_llyt_pic);
			viewHolder.txtCoalType = (TextView) convertView.findViewById(R.id.item_way_bill_list_txt_coal_type);
			viewHolder.txtCaloricity = (TextView) convertView.findViewById(R.id.item_way_bill_list_txt_caloricity);
			viewHolder.txtFromAdd = (TextView) convertView.findViewById(R.id.item_way_bill_list_txt_from_add);
			viewHolder.txtConsignee = (TextView) convertView.findViewById(R.id.item_way_bill_list_txt_consignee);
			viewHolder.txtTime = (TextView) convertView.findViewById(R.id.item_way_bill_list_txt_time);
			// Scaling runs only when a row is first inflated, so recycled rows are not scaled
			// twice.
			AbViewUtil.scaleContentView((LinearLayout)convertView.findViewById(R.id.item_way_bill_list_root));
			convertView.setTag(viewHolder);
			 
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Final so the row's click listener opens the record bound in this call; the next bind of
		// a recycled row replaces that listener.
		final WayBillListModel wayBillModel = mList.get(position);
		// Each status string maps to one background drawable by exact equality. A status matching
		// none of the seven sets no background in this call.
		if("审核成功".equals(wayBillModel.getStatus())){
			viewHolder.llytPic.setBackgroundResource(R.drawable.order_info_through);
		}
		if("审核中".equals(wayBillModel.getStatus())){
			viewHolder.llytPic.setBackgroundResource(R.drawable.order_now);
		}
		if("审核失败".equals(wayBillModel.getStatus())){
			viewHolder.llytPic.setBackgroundResource(R.drawable.order_fale);
		}
		if("待发货".equals(wayBillModel.getStatus())){
			viewHolder.llytPic.setBackgroundResource(R.drawable.order_info_shipments);
		}
		if("已发货".equals(wayBillModel.getStatus())){
			viewHolder.llytPic.setBackgroundResource(R.drawable.order_send);
		}
		if("已送达".equals(wayBillModel.getStatus())){
			viewHolder.llytPic.setBackgroundResource(R.drawable.order_yes);
		}
		if("已完成".equals(wayBillModel.getStatus())){
			viewHolder.llytPic.setBackgroundResource(R.drawable.order_info_finish);
		}
		viewHolder.txtCoalType.setText(wayBillModel.getCoalName());
		// Calories are shown with a fixed ±100 Kcal/kg suffix appended to the raw value.
		viewHolder.txtCaloricity.setText(wayBillModel.getCalories() + "(±100)Kcal/kg");
		viewHolder.txtFromAdd.setText(wayBillModel.getMineName());
		viewHolder.txtConsignee.setText(wayBillModel.getConsignee());
		viewHolder.txtTime.setText(wayBillModel.getDateline());
		
		//点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(mContext, WayBillDetialActivity.class);
				// The detail screen receives only the transorder history id, under the
				// "transordId" extra.
				intent.putExtra("transordId", wayBillModel.getTransorderHisId());
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}
	/**
	 * Holds the views looked up once when a row is inflated, reused through the row's tag on later
	 * binds.
	 */
	class ViewHolder{
		LinearLayout llytPic;
		TextView txtCoalType;
		TextView txtCaloricity;
		TextView txtFromAdd;
		TextView txtConsignee;
		TextView txtTime;
	}
}
