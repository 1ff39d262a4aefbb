/*
 * Shows one row per coal entry with a type image, type name, heat value and a price line. Tapping
 * a row opens HeatInfoListActivity and passes the whole model under "transfer_key". Because the
 * model goes into an Intent extra, CoalModel has to be Serializable or Parcelable.
 */
package cn.com.valnolia.coaldriver.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.HeatInfoListActivity;
import cn.com.valnolia.coaldriver.model.CoalModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

import com.ab.util.AbViewUtil;

import java.util.List;

public class CoalInfoListAdapter extends BaseAdapter {

	private Context mContext;
	//煤炭集合
	private List<CoalModel> mList;

	/**
	 * The list is kept by reference; a null list shows as zero rows.
	 */
	public CoalInfoListAdapter(Context context, List<CoalModel> mList) {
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
			// Inflating against the parent without attaching lets the row root's layout parameters
			// resolve against the list.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coal_info_list, parent, false);
			LinearLayout rootView = (LinearLayout) convertView.findViewById(R.id.item_coal_info_list_llyt_root);
			AbViewUtil.scaleContentView(rootView);
			holder = new ViewHolder();
			holder.imgCoal = (ImageView) convertView.findViewById(R.id.item_coal_info_list_img_coal);
			holder.txtType = (TextView) convertView.findViewById(R.id.item_coal_info_list_txt_name);
			holder.txtHeat = (TextView) convertView.findViewById(R.id.item_coal_info_list_txt_heat);
			// The holder field named txtOrefield is bound to the price view id.
			holder.txtOrefield = (TextView) convertView.findViewById(R.id.item_coal_info_list_txt_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CoalModel coalModel = mList.get(position);
		
		//设置煤炭类型图片
		AgentUtils.displayImageView(coalModel.getBgUrl(), holder.imgCoal);
		holder.txtType.setText(coalModel.getType());
		holder.txtHeat.setText(coalModel.getHeat() + "(±100)Kcal/kg"); //设置大卡
		// The price view shows getOrefield() followed by the unit 元/吨. For example, a value of 650
		// displays as "650元/吨".
		holder.txtOrefield.setText((coalModel.getOrefield()) + "元/吨"); //设置现价
		// The listener is set on the whole row and replaced on each bind, so a recycled row opens
		// its current model.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, HeatInfoListActivity.class);
				intent.putExtra("transfer_key", coalModel);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView imgCoal; //图标
		TextView txtType; //种类
		TextView txtHeat; //大卡
		TextView txtOrefield; //现价
	}
}
