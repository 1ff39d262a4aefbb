/*
 * Renders coal listings as rows with a number, type, heat, origin and a struck-through original
 * price. Tapping a row opens CoalDetailActivity and passes the row's CoalModel under
 * "transfer_key". The view holder caches six TextViews, and getView fills five of them each time
 * it binds a row.
 */
package cn.com.valnolia.coaldriver.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.CoalDetailActivity;
import cn.com.valnolia.coaldriver.model.CoalModel;

import com.ab.util.AbViewUtil;

import java.util.List;

/**
 * 
 * 矿点动态 动态列表适配器
 * 
 * 
 */
public class CoalListAdapter extends BaseAdapter {

	private Context mContext;
	//煤炭集合
	private List<CoalModel> mList;

	/**
	 * The list is kept by reference; a null list shows as zero rows.
	 */
	public CoalListAdapter(Context context, List<CoalModel> mList) {
		mContext = context;
		this.mList = mList;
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
		ViewHolder holder;
		if (convertView == null) {
			// Inflated against the list parent without attaching, so the root's layout parameters
			// apply.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coal_list, parent, false);
			LinearLayout rootView = (LinearLayout) convertView.findViewById(R.id.item_coal_list_llyt_root);
			AbViewUtil.scaleContentView(rootView);
			holder = new ViewHolder();
			holder.txtNo = (TextView) convertView.findViewById(R.id.item_coal_list_no);
			holder.txtType = (TextView) convertView.findViewById(R.id.item_coal_list_type);
			holder.txtHeat = (TextView) convertView.findViewById(R.id.item_coal_list_heat);
			holder.txtOrefield = (TextView) convertView.findViewById(R.id.item_coal_list_orefield);
			holder.txtNowPrice = (TextView) convertView.findViewById(R.id.item_coal_list_now_price);
			holder.txtOldPrice = (TextView) convertView.findViewById(R.id.item_coal_list_old_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listener opens the model for this bind, not the recycled
		// view's earlier row.
		final CoalModel coalModel = mList.get(position);
		holder.txtType.setText(coalModel.getType()); //设置种类
		// The heat value gets a fixed "(±100)Kcal/kg" suffix; a heat of 5500 shows as
		// "5500(±100)Kcal/kg".
		holder.txtHeat.setText(coalModel.getHeat() + "(±100)Kcal/kg"); //设置大卡
		// The original price is prefixed with "¥ ", so 600 shows as "¥ 600".
		holder.txtOldPrice.setText("¥ " + coalModel.getOldPrice()); //设置原价
		// setFlags replaces the paint's whole flag set with only the strike-through flag, and it
		// does so on every bind, so all rows look the same.
		holder.txtOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //划线
		holder.txtOrefield.setText(coalModel.getOrefield()); //设置产地
		// getNo() is passed to setText directly, so it must be a CharSequence; an int overload of
		// setText would be read as a resource id.
		holder.txtNo.setText(coalModel.getNo()); //设置序号
		// Replaced on each bind so a recycled row opens the model it currently shows.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, CoalDetailActivity.class);
				intent.putExtra("transfer_key", coalModel);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView txtNo; //序号
		TextView txtType; //种类
		TextView txtHeat; //大卡
		TextView txtOrefield; //产地
		TextView txtNowPrice; //现价
		TextView txtOldPrice; //原价
	}
}
