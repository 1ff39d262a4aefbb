/*
 * Binds TransOrderModel orders to item_trans_list_info rows showing an optional event banner, a
 * lock icon, freight, an allowance per ton or per vehicle, origin, destination, remaining count
 * and transport time. getView inflates and scales a row only when no view is recycled, caches its
 * children in a ViewHolder on the tag, and rebinds the fields on each call. Tapping a row starts
 * TransDetailActivity with the whole model as the "transfer_key" extra, so the model must be a
 * type Intent.putExtra accepts, such as Serializable or Parcelable.
 */
package cn.com.valnolia.coaldriver.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.TransDetailActivity;
import cn.com.valnolia.coaldriver.model.TransOrderModel;

import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;

import java.util.List;

public class TransListInfoAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Held by reference; null is treated as an empty list by getCount.
	 */
	private List<TransOrderModel> mList = null;

	public TransListInfoAdapter(Context context, List<TransOrderModel> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder v = null;
		// Inflation, view lookup and scaling happen only for new rows; recycled rows reuse the
		// holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_trans_list_info, null);
			v = new ViewHolder();
			v.llytEvent = (LinearLayout) convertView
					.findViewById(R.id.item_trans_list_info_llyt_event);
			// The cast requires the view with this id in the layout to be a ScrollAlwaysTextView,
			// otherwise a ClassCastException is thrown on inflation.
			v.txtEvent = (ScrollAlwaysTextView) convertView
					.findViewById(R.id.item_trans_list_info_txt_event);
			v.txtFrom = (TextView) convertView
					.findViewById(R.id.item_trans_lisr_info_txt_from);
			v.txtFreight = (TextView) convertView
					.findViewById(R.id.item_trans_lisr_info_txt_freight);
			v.txtTo = (TextView) convertView
					.findViewById(R.id.item_trans_lisr_info_txt_to);
			v.txtAllowance = (TextView) convertView
					.findViewById(R.id.item_trans_lisr_info_txt_allowance);
			v.txtLeftNum = (TextView) convertView
					.findViewById(R.id.item_trans_lisr_info_txt_left_num);

			v.imgIsLock = (ImageView) convertView
					.findViewById(R.id.item_trans_lisr_info_img_is_lock);

			v.txtTransTime = (TextView) convertView
					.findViewById(R.id.item_trans_lisr_info_txt_trans_time);

			AbViewUtil.scaleContentView((LinearLayout) convertView
					.findViewById(R.id.item_trans_lisr_info_root));
			convertView.setTag(v);
		} else {
			v = (ViewHolder) convertView.getTag();
		}

		final TransOrderModel orderModel = mList.get(position);
		
		// The fake-bold flag lives on the view's paint, so setting it again on a recycled row
		// changes nothing.
		v.txtAllowance.getPaint().setFakeBoldText(true);   //字体加黑
		v.txtFreight.getPaint().setFakeBoldText(true);

		// The banner is hidden when the activity text is null or empty, so a reused row never
		// keeps an earlier item's event.
		if (!AbStrUtil.isEmpty(orderModel.getActivityText())) {
			v.llytEvent.setVisibility(View.VISIBLE);
			v.txtEvent.setText(orderModel.getActivityText());
		} else {
			v.llytEvent.setVisibility(View.GONE);
		}

		// Only status 0 hides and 1 shows the icon; any other value leaves it as the recycled row
		// last had it.
		if (orderModel.getLockStatus() == 0) {
			v.imgIsLock.setVisibility(View.GONE);
		} else if (1 == orderModel.getLockStatus()) {
			v.imgIsLock.setVisibility(View.VISIBLE);
		}
		
		// Type 0 appends the per-ton suffix and type 1 the per-vehicle one; an allowance whose
		// string form is "0" clears the text, and an allowance that prints as 20 with type 1
		// becomes " + 20元/车". Other types leave the text as previously bound.
		if(orderModel.getAllowanceType() == 0){ //按吨
			if(!"0".equals(String.valueOf(orderModel.getAllowance())) && !"".equals(String.valueOf(orderModel.getAllowance()))){
				v.txtAllowance.setText(" + " + String.valueOf(orderModel.getAllowance()) + "元/吨");
			}else{
				v.txtAllowance.setText("");
			}
			
		}else if(1 == orderModel.getAllowanceType()){ //按车
			if(!"0".equals(String.valueOf(orderModel.getAllowance())) && !"".equals(String.valueOf(orderModel.getAllowance()))){
				v.txtAllowance.setText(" + " + String.valueOf(orderModel.getAllowance()) + "元/车");
			}else{
				v.txtAllowance.setText("");
			}
		}
		
		v.txtFrom.setText(orderModel.getFromAdds());
		v.txtTo.setText(orderModel.getToAdds());
		// Counts and freight are turned into text with String.valueOf; freight always gets the
		// per-ton suffix whatever the allowance type.
		v.txtLeftNum.setText(String.valueOf(orderModel.getLeftNum()) + "单");
		v.txtTransTime.setText(orderModel.getTransTime());
		v.txtFreight.setText(String.valueOf(orderModel.getFreight()) + "元/吨");
		
		

		// The listener is replaced on each bind so the captured model matches the row currently
		// shown.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, TransDetailActivity.class);
				intent.putExtra("transfer_key", orderModel);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		LinearLayout llytEvent;
		ScrollAlwaysTextView txtEvent;
		TextView txtFrom;
		TextView txtFreight;
		TextView txtTo;
		TextView txtAllowance;
		TextView txtLeftNum;
		TextView txtTransTime;
		ImageView imgIsLock;
	}

}
