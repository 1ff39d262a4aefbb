/*
 * Shows return trips as list rows: each row shows the departure and destination cities, the
 * posting time and the address text from a ReturnModel, with the distance text cleared. The detail
 * button and a tap anywhere on the row both open ReturnDetailActivity with the same three extras:
 * bt_id and both cities.
 */
package cn.com.valnolia.coaldriver.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.ReturnDetailActivity;
import cn.com.valnolia.coaldriver.model.ReturnModel;

import com.ab.util.AbViewUtil;

import java.util.List;

public class ReturnAdapter extends BaseAdapter
{

	private Context mContext;

	/**
	 * Kept as passed in; getView casts each entry to ReturnModel.
	 */
	private List mList;

	private LayoutInflater mInflater;

	public ReturnAdapter(Context context, List list)
	{
		mContext = context;
		mList = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		// A null list counts as zero rows; getItem has no such guard.
		return (mList == null) ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			// Fresh rows are inflated from the context and scaled once; recycled rows reuse the
			// ViewHolder stored in the tag.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_return_list, null);
			holder = new ViewHolder();
			holder.txtToAdds = (TextView) convertView
					.findViewById(R.id.item_return_list_txt_to_adds);
			holder.txtNum = (TextView) convertView
					.findViewById(R.id.item_return_list_txt_num);
			holder.txtAddress = (TextView) convertView
					.findViewById(R.id.item_return_list_txt_address);
			holder.btnDetail = (Button) convertView
					.findViewById(R.id.item_return_list_btn_detail);
			holder.txtFromAdds = (TextView) convertView
					.findViewById(R.id.item_return_list_txt_from_adds);
			holder.txtKilometre = (TextView) convertView
					.findViewById(R.id.item_return_list_txt_kilometre);
			AbViewUtil
					.scaleContentView((LinearLayout) convertView
							.findViewById(R.id.item_return_list_llyt_root));
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so both click listeners capture this row's trip.
		final ReturnModel returnModel = (ReturnModel) mList.get(position);

		// 行驶公里数置空
		holder.txtKilometre.setText("");
		// 设置发货地
		holder.txtFromAdds.setText(returnModel.getFromCity());
		// 设置收货地
		holder.txtToAdds.setText(returnModel.getToCity());
		// 设置发布时间
		holder.txtNum.setText(returnModel.getDateline());
		// 设置详细地址
		holder.txtAddress.setText(returnModel.getContent());
		// 按钮点击事件
		holder.btnDetail.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(mContext, ReturnDetailActivity.class);
				intent.putExtra("bt_id", returnModel.getBtId());
				intent.putExtra("toAdds", returnModel.getToCity());
				intent.putExtra("fromAdds", returnModel.getFromCity());
				mContext.startActivity(intent);
			}
		});
		// The row tap repeats the button's navigation, so either target opens the same detail
		// page.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(mContext, ReturnDetailActivity.class);
				intent.putExtra("bt_id", returnModel.getBtId());
				intent.putExtra("toAdds", returnModel.getToCity());
				intent.putExtra("fromAdds", returnModel.getFromCity());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches one row's child views so that rebinding skips findViewById.
	 */
	static class ViewHolder
	{
		TextView txtToAdds, txtNum, txtAddress, txtFromAdds, txtKilometre;
		Button btnDetail;
	}
}
