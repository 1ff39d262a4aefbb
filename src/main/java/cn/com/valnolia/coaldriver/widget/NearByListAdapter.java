/*
 * Binds nearby-service models to recycled rows through a ViewHolder kept in each row's tag. The
 * picture is loaded by AgentUtils.displayImageView from the model's image value, and the two texts
 * are set directly. A null list shows as empty, but getItem and getView expect the list to be set
 * and the position to be in range. Rows set no click handler, so taps are left to the list.
 */
package cn.com.valnolia.coaldriver.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.NearByModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

import com.ab.util.AbViewUtil;

import java.util.List;

/**
 * 周边服务列表适配器
 * A row shows the service's picture, name and explanation.
 */
public class NearByListAdapter extends BaseAdapter {
	private Context mContext;
	private List<NearByModel> mList;

	public NearByListAdapter(Context context, List<NearByModel> list) {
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
		// Position doubles as the id; the model's own identity is not used.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated against parent without attaching, so the layout's own params are kept for
			// the list to apply.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_near_by_list, parent, false);
			//屏幕适配
			AbViewUtil.scaleContentView((LinearLayout) convertView.findViewById(R.id.item_near_by_list_llyt_root));
			holder = new ViewHolder();
			holder.imgPic = (ImageView) convertView.findViewById(R.id.item_near_by_list_img_pic);
			holder.txtName = (TextView) convertView.findViewById(R.id.item_near_by_list_txt_name);
			holder.txtExplain = (TextView) convertView.findViewById(R.id.item_near_by_list_txt_explain);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NearByModel nearByModel = mList.get(position);
		// Called on every bind, recycled rows included, so each bind requests the current model's
		// picture rather than keeping the previous one.
		AgentUtils.displayImageView(nearByModel.getServiceImg(), holder.imgPic);
		holder.txtName.setText(nearByModel.getServiceName());
		holder.txtExplain.setText(nearByModel.getServiceExplain());
		return convertView;
	}

	static class ViewHolder {
		ImageView imgPic; //服务图片
		TextView txtName; //服务名称
		TextView txtExplain; //服务说明
	}
}
