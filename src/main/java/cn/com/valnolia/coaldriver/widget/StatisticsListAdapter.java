/*
 * Binds each KeyValueModel to a row showing its id as the name and its value beside it. Rows are
 * reused through a ViewHolder kept in the row's tag. Rows have no click handling of their own; any
 * taps are left to the list.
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
import cn.com.valnolia.coaldriver.model.KeyValueModel;

import com.ab.util.AbViewUtil;

import java.util.List;

/**
 * 统计列表适配器
 * A row shows a figure's name (held in id) and its value.
 */
public class StatisticsListAdapter extends BaseAdapter {
	private Context mContext;
	private List<KeyValueModel> mList;

	public StatisticsListAdapter(Context context, List<KeyValueModel> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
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
			// Inflation, scaling and lookup of the two text views happen only when no row is
			// available for reuse.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_statistics_list, parent, false);
			//屏幕适配
			AbViewUtil.scaleContentView((LinearLayout) convertView.findViewById(R.id.item_statistics_list_llyt_root));
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.item_statistics_list_txt_name);
			holder.txtValue = (TextView) convertView.findViewById(R.id.item_statistics_list_txt_value);
			convertView.setTag(holder);
		} else {
			// A reused row already holds its holder in its tag, so no view lookups are repeated.
			holder = (ViewHolder) convertView.getTag();
		}

		// Both texts are overwritten on every bind, so a recycled row shows nothing from its
		// previous position.
		KeyValueModel keyValueModel = mList.get(position);
		holder.txtName.setText(keyValueModel.getId());
		holder.txtValue.setText(keyValueModel.getValue());
		return convertView;
	}

	static class ViewHolder {
		TextView txtName; //名称
		TextView txtValue; //数值
	}
}
