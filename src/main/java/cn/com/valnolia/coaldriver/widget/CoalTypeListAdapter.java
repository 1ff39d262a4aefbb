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

/**
 * 煤炭品种列表适配器
 * A row shows the coal type's picture, name, heat and price (the price is held in orefield);
 * tapping it opens the heat values of that type.
 */
public class CoalTypeListAdapter extends BaseAdapter {

	private Context mContext;
	//煤炭集合
	private List<CoalModel> mList;

	public CoalTypeListAdapter(Context context, List<CoalModel> mList) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coal_type_list, parent, false);
			//屏幕适配
			AbViewUtil.scaleContentView((LinearLayout) convertView.findViewById(R.id.item_coal_type_list_llyt_root));
			holder = new ViewHolder();
			holder.imgCoal = (ImageView) convertView.findViewById(R.id.item_coal_type_list_img_coal);
			holder.txtType = (TextView) convertView.findViewById(R.id.item_coal_type_list_txt_name);
			holder.txtHeat = (TextView) convertView.findViewById(R.id.item_coal_type_list_txt_heat);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.item_coal_type_list_txt_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CoalModel coalModel = mList.get(position);
		//设置煤炭类型图片
		AgentUtils.displayImageView(coalModel.getBgUrl(), holder.imgCoal);
		holder.txtType.setText(coalModel.getType());
		holder.txtHeat.setText(coalModel.getHeat() + "(±100)Kcal/kg"); //设置大卡
		holder.txtPrice.setText(coalModel.getOrefield() + "元/吨"); //设置现价
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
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
		TextView txtPrice; //现价
	}
}
