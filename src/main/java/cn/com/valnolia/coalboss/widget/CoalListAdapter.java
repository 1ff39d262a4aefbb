/*
 * Binds a list of CoalModel entries to rows of the item_coal_list layout, reusing inflated rows
 * through a ViewHolder kept in each row's tag. getView fills the row from the model at the given
 * position. It also makes the whole row open CoalDetailActivity, passing that model as an extra.
 */
package cn.com.valnolia.coalboss.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coalboss.activity.CoalDetailActivity;
import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.CoalModel;

import com.ab.util.AbViewUtil;

import java.util.List;

public class CoalListAdapter extends BaseAdapter {
	
	private Context mContext	 = null;
	
	/**
	 * Stored by reference, not copied, so the adapter reads whatever the caller's list holds at
	 * each call; a null list makes getCount report zero rows.
	 */
	private List<CoalModel> mList = null;
	
	public CoalListAdapter(Context context, List<CoalModel> list) {
		mContext = context;
		mList = list;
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
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		
		// A row is inflated, scaled and searched with findViewById only when no recycled view is
		// offered; a reused row gets its cached holder back from the tag instead.
		if (convertView == null) {
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coal_list, parent, false);
			
			LinearLayout linearLayout = (LinearLayout)convertView.findViewById(R.id.item_coal_list_llyt_root);
			
			// Scaling happens only in the inflate branch, so a recycled row is not scaled a second
			// time.
			AbViewUtil.scaleContentView(linearLayout);
			
			viewHolder = new ViewHolder();
			
			viewHolder.txtNo = (TextView)convertView.findViewById(R.id.item_coal_list_no);
			viewHolder.txtType = (TextView)convertView.findViewById(R.id.item_coal_list_type);
			viewHolder.txtHeat = (TextView)convertView.findViewById(R.id.item_coal_list_heat);
			viewHolder.txtOrefield = (TextView)convertView.findViewById(R.id.item_coal_list_orefield);
			viewHolder.txtNowPrice = (TextView)convertView.findViewById(R.id.item_coal_list_now_price);
			viewHolder.txtOldPrice = (TextView)convertView.findViewById(R.id.item_coal_list_old_price);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		final CoalModel coalModel = mList.get(position);
		viewHolder.txtType.setText(coalModel.getType());
		// The heat gets a fixed tolerance and unit, e.g. a heat of 5500 shows as
		// "5500(±100)Kcal/kg".
		viewHolder.txtHeat.setText(coalModel.getHeat() + "(±100)Kcal/kg");
		viewHolder.txtOldPrice.setText("¥ " + coalModel.getOldPrice());
		// Set on every bind, so the old price is drawn struck through whether the row is new or
		// recycled.
		viewHolder.txtOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		viewHolder.txtOrefield.setText(coalModel.getOrefield());
		viewHolder.txtNo.setText(coalModel.getNo());
		
		// A fresh listener replaces the old one on each bind, so a recycled row opens the detail
		// for its current model; putExtra needs CoalModel to be Serializable or Parcelable.
		convertView.setOnClickListener(new View.OnClickListener() {
					
					 @Override
					public void onClick(View view) {
					
						 Intent intent = new Intent();
						 intent.setClass(mContext, CoalDetailActivity.class);
						 intent.putExtra("transfer_key", coalModel);
						 mContext.startActivity(intent);
					 }
				});
		
		return convertView;
	}
	
	/**
	 * Static holder with no outer reference; it caches the row's TextViews so each bind only sets
	 * text.
	 */
	static class ViewHolder{
		
		TextView txtNo;
		TextView txtType;
		TextView txtHeat;
		TextView txtOrefield;
		TextView txtNowPrice;
		TextView txtOldPrice;
		
	}

}
