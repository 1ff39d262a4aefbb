/*
 * Binds a list of TransOrderModel routes to item_trans_list rows, each showing a route image, the
 * origin, the destination and an optional order count. getView inflates a row only when no
 * recycled view is given, keeps its child views in a ViewHolder stored as the view's tag, and
 * rebinds every field on each call. Tapping a row opens TransListInfoActivity with the route id
 * under "roadId".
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

public class TransListAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Kept by reference as passed in, so changes the caller makes appear after
	 * notifyDataSetChanged; a null list yields zero rows in getCount.
	 */
	private List<TransOrderModel> mList = null;

	public TransListAdapter(Context context, List<TransOrderModel> list) {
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
		// The id is simply the position, so it shifts whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder v = null;
		// Only a null convertView is inflated and scaled; a recycled view brings its ViewHolder
		// back through the tag, so findViewById and scaling run once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_trans_list, null);
			v = new ViewHolder();
			v.imgPic = (ImageView) convertView
					.findViewById(R.id.trans_list_img_pic);
			v.txtFromAdds = (TextView) convertView
					.findViewById(R.id.trans_list_txt_fron);
			v.txtTransNum = (TextView) convertView
					.findViewById(R.id.trans_list_txt_trans_num);
			v.txtToAdds = (TextView) convertView
					.findViewById(R.id.trans_list_txt_to);

			AbViewUtil.scaleContentView((LinearLayout) convertView
					.findViewById(R.id.item_trans_list_root));
			convertView.setTag(v);
		} else {
			v = (ViewHolder) convertView.getTag();
		}

		final TransOrderModel orderModel = mList.get(position);

		AgentUtils.displayImageView(orderModel.getRouteImg(), v.imgPic);

		v.txtFromAdds.setText(orderModel.getAddressFrom());
		v.txtToAdds.setText("目的城市：" + orderModel.getAddressEnd());
		// Both branches set visibility because a recycled row may still carry the previous item's
		// state; for example "3" shows "3 单", while null, empty or "0" hides the count.
		if (!AbStrUtil.isEmpty(orderModel.getTransNum())
				&& !"0".equals(orderModel.getTransNum())) {
			v.txtTransNum.setVisibility(View.VISIBLE);
			v.txtTransNum.setText(orderModel.getTransNum() + " 单");
		} else {
			v.txtTransNum.setVisibility(View.GONE);
		}
		// A fresh listener is set on every bind so a click uses the model now bound to this row,
		// not the one the recycled view showed earlier.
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
