/*
 * Binds each ProvinceModel to a grid cell with a picture taken from the model's picture URL and
 * the province's name. Cells are reused through a ViewHolder kept in the view tag. Unlike the list
 * adapters, every cell always gets its own click handler. The handler starts TransListActivity
 * with that province under "transfer_key", whether or not the grid has an item listener.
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
import cn.com.valnolia.coaldriver.activity.TransListActivity;
import cn.com.valnolia.coaldriver.model.ProvinceModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

import com.ab.util.AbViewUtil;

import java.util.List;

/**
 * 省份网格适配器
 * A cell shows the province's picture and name; tapping it opens the routes of that province.
 */
public class ProvinceGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<ProvinceModel> mList;

	public ProvinceGridAdapter(Context context, List<ProvinceModel> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list yields an empty grid.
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
			// Views are looked up only on inflation; reused cells take them from the tag.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_province_grid, parent, false);
			//屏幕适配
			AbViewUtil.scaleContentView((LinearLayout) convertView.findViewById(R.id.item_province_grid_llyt_root));
			holder = new ViewHolder();
			holder.imgPic = (ImageView) convertView.findViewById(R.id.item_province_grid_img_pic);
			holder.txtName = (TextView) convertView.findViewById(R.id.item_province_grid_txt_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the click handler opens the province this cell currently shows.
		final ProvinceModel provinceModel = mList.get(position);
		AgentUtils.displayImageView(provinceModel.getProvincePicUrl(), holder.imgPic);
		holder.txtName.setText(provinceModel.getProvinceName());
		// Replaced on every bind, so a recycled cell never opens the province it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, TransListActivity.class);
				intent.putExtra("transfer_key", provinceModel);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView imgPic; //省份图片
		TextView txtName; //省份名称
	}
}
