/*
 * Adapts a list of date models to list rows, reusing recycled rows through a ViewHolder kept in
 * each row's tag. getCount treats a null list as empty. getItem and getView read the list
 * directly, so they expect it to be set and the position to be in range.
 */
package cn.com.valnolia.coaldriver.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.BayNumDateModel;

import com.ab.util.AbViewUtil;

import java.util.List;

/**
 * 靠台日期列表适配器
 * A row shows a date and its weekday; the list's item listener handles the taps.
 */
public class BayNumDateListAdapter extends BaseAdapter {
	private Context mContext;
	private List<BayNumDateModel> mList;

	public BayNumDateListAdapter(Context context, List<BayNumDateModel> list) {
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
		// The id is just the position, so ids shift when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Scaling and view lookup run only when a row is first inflated; recycled rows already
		// carry their holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bay_num_date_list, parent, false);
			//屏幕适配
			AbViewUtil.scaleContentView((LinearLayout) convertView.findViewById(R.id.item_bay_num_date_list_root));
			holder = new ViewHolder();
			holder.txtDate = (TextView) convertView.findViewById(R.id.item_bay_num_date_list_txt_date);
			holder.txtWeek = (TextView) convertView.findViewById(R.id.item_bay_num_date_list_txt_week);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Texts are set on every call because a recycled row still shows whatever row it displayed
		// last.
		BayNumDateModel bayNumDateModel = mList.get(position);
		holder.txtDate.setText(bayNumDateModel.getDate());
		holder.txtWeek.setText(bayNumDateModel.getWeek());
		return convertView;
	}

	static class ViewHolder {
		TextView txtDate; //日期
		TextView txtWeek; //星期
	}
}
