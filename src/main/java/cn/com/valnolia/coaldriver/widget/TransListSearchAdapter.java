/*
 * Binds search results, a list of TransOrderModel routes, to item_trans_list_search rows with a
 * route image, origin, destination and an optional order count. getView creates and scales a row
 * only when nothing is recycled, stores its views in a ViewHolder on the tag, then fills them from
 * the model at that position. A tap opens TransListInfoActivity with the route id passed as
 * "roadId".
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
import cn.com.valnolia.coaldriver.activity.TransListInfoActivity;
import cn.com.valnolia.coaldriver.model.TransOrderModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;

import java.util.List;

public class TransListSearchAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Used as given; a null list makes getCount return 0.
	 */
	private List<TransOrderModel> mList = null;

	public TransListSearchAdapter(Context context, List<TransOrderModel> list) {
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
		// Position doubles as the id, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder v = null;
		// New rows are inflated, looked up and scaled once; reused rows take their holder from the
		// tag instead.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_trans_list_search, null);
			v = new ViewHolder();
			v.imgPic = (ImageView) convertView
					.findViewById(R.id.trans_list_search_img_pic);
			v.txtFromAdds = (TextView) convertView
					.findViewById(R.id.trans_list_search_txt_fron);
			v.txtToAdds = (TextView) convertView
					.findViewById(R.id.trans_list_search_txt_to);
			v.txtTransNum = (TextView) convertView
					.findViewById(R.id.trans_list_search_txt_trans_num);

			AbViewUtil.scaleContentView((LinearLayout) convertView
					.findViewById(R.id.trans_list_search_root));
			convertView.setTag(v);
		} else {
			v = (ViewHolder) convertView.getTag();
		}

		final TransOrderModel orderModel = mList.get(position);

		AgentUtils.displayImageView(orderModel.getRouteImg(), v.imgPic);
		v.txtFromAdds.setText(orderModel.getAddressFrom());
		v.txtToAdds.setText("目的城市：" + orderModel.getAddressEnd());

		// The count is visible only when it is neither empty nor "0"; "5" becomes "5单" with no
		// space, and both branches set visibility so recycled rows are reset.
		if (!AbStrUtil.isEmpty(orderModel.getTransNum())
				&& !"0".equals(orderModel.getTransNum())) {
			v.txtTransNum.setVisibility(View.VISIBLE);
			v.txtTransNum.setText(orderModel.getTransNum() + "单");
		} else {
			v.txtTransNum.setVisibility(View.GONE);
		}

		// Set on every bind so the click opens the route of the item now in this row rather than a
		// recycled one.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, TransListInfoActivity.class);
				intent.putExtra("roadId", orderModel.getRouteId());
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView imgPic;
		TextView txtFromAdds;
		TextView txtToAdds;
		TextView txtTransNum;
	}

}
