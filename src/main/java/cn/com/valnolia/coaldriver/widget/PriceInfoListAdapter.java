/*
 * Binds each CoalModel to a row with three texts and reuses rows through a ViewHolder stored as
 * the row's tag. When getView runs, it checks whether the parent AdapterView has an item click
 * listener. If it has none, the row gets its own click handler that opens CoalDetailActivity with
 * that row's model. If it has one, taps are left to it. The list may be null, which shows as
 * empty.
 */
package cn.com.valnolia.coaldriver.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.CoalDetailActivity;
import cn.com.valnolia.coaldriver.model.CoalModel;

import com.ab.util.AbViewUtil;

import java.util.List;

/**
 * 煤炭报价列表适配器
 * A row shows the colliery (held in orefield), the price and the process. In a list without an
 * item listener, tapping a row opens the coal's details; a list with an item listener handles
 * the taps itself.
 */
public class PriceInfoListAdapter extends BaseAdapter {

	private Context mContext;
	private List<CoalModel> mList;

	public PriceInfoListAdapter(Context context, List<CoalModel> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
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
		// Inflation, scaling and view lookups happen once per row view; a recycled view keeps its
		// holder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_price_info_list, parent, false);
			//屏幕适配
			AbViewUtil.scaleContentView((LinearLayout) convertView.findViewById(R.id.item_price_info_list_llyt_root));
			holder = new ViewHolder();
			holder.txtOrefield = (TextView) convertView.findViewById(R.id.item_price_info_list_txt_orefield);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.item_price_info_list_txt_price);
			holder.txtProcess = (TextView) convertView.findViewById(R.id.item_price_info_list_txt_process);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Captured as final so each row's click opens the model it was last bound to.
		final CoalModel coalModel = mList.get(position);
		holder.txtOrefield.setText(coalModel.getOrefield()); //煤矿
		// Appends the per-ton unit to the old price; a price of 550 shows as "550元/吨".
		holder.txtPrice.setText(coalModel.getOldPrice() + "元/吨"); //价格
		holder.txtProcess.setText(coalModel.getProcess()); //加工工艺
		// The row-level listener is installed only when the hosting list has no item listener, so
		// the two never both fire for one tap. The parent is cast to AdapterView, so this adapter
		// expects to sit in one.
		if (((AdapterView<?>) parent).getOnItemClickListener() == null) {
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, CoalDetailActivity.class);
					// The detail screen receives the model under "transfer_key".
					intent.putExtra("transfer_key", coalModel);
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	static class ViewHolder {
		TextView txtOrefield; //煤矿
		TextView txtPrice; //价格
		TextView txtProcess; //加工工艺
	}
}
