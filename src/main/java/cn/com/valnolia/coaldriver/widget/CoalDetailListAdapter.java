/*
 * Lays out a list of key/value pairs two per row, each cell reading "id：value". With n items the
 * row count is (n+1)/2. When n is odd, the first row holds only item 0 and the remaining items
 * pair up. When n is even, row p shows items 2p and 2p+1.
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
 * 
 * 煤炭分类信息 关于
 * 
 */
public class CoalDetailListAdapter extends BaseAdapter {

	private Context mContext;
	private List<KeyValueModel> mList;

	public CoalDetailListAdapter(Context context, List<KeyValueModel> mList) {
		mContext = context;
		this.mList = mList;
	}

	/**
	 * Integer division rounds up for odd sizes: 5 items give (5+1)/2 = 3 rows, and 4 items give
	 * 5/2 = 2 rows.
	 */
	@Override
	public int getCount() {
		// 每行显示两项，奇数个时第一行只显示一项
		return mList == null || mList.size() == 0 ? 0 : ((mList.size() + 1) / 2);
	}

	/**
	 * Positions here are row indexes, which are not the same as list indexes when items are
	 * paired.
	 */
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
			// Inflated without a parent; the cached holder is reused for recycled rows.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coal_detail_list, null);
			holder = new ViewHolder();
			holder.txtContent1 = (TextView) convertView.findViewById(R.id.item_coal_detail_list_txt_content1);
			holder.txtContent2 = (TextView) convertView.findViewById(R.id.item_coal_detail_list_txt_content2);
			LinearLayout rootView = (LinearLayout) convertView.findViewById(R.id.item_coal_detail_list_root);
			AbViewUtil.scaleContentView(rootView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Odd case, 5 items: row 0 shows item 0; row 1 shows items 1 and 2 (2p-1, 2p); row 2 shows
		// items 3 and 4. The largest index, 2×2 = 4, stays in range.
		if (mList.size() % 2 != 0) {
			if (position == 0) {
				KeyValueModel keyValueModel = mList.get(position);
				holder.txtContent1.setText(keyValueModel.getId() + "：" +
						keyValueModel.getValue());
				// Cleared explicitly because a recycled row may still show a second cell from a
				// paired row.
				holder.txtContent2.setText("");
			} else {
				KeyValueModel keyValueModel1 = mList.get(position * 2 - 1);
				holder.txtContent1.setText(keyValueModel1.getId() + "：" +
						keyValueModel1.getValue());
				
				KeyValueModel keyValueModel2 = mList.get(position * 2);
				holder.txtContent2.setText(keyValueModel2.getId() + "：" +
						keyValueModel2.getValue());
			}
		} else {
			// Even case, 4 items: row 0 shows items 0 and 1, and row 1 shows items 2 and 3. Row p
			// reads 2p and 2p+1, so the last index is n-1.
			KeyValueModel keyValueModel1 = mList.get(position * 2);
			holder.txtContent1.setText(keyValueModel1.getId() + "：" +
					keyValueModel1.getValue());
			
			KeyValueModel keyValueModel2 = mList.get(position * 2 + 1);
			holder.txtContent2.setText(keyValueModel2.getId() + "：" +
					keyValueModel2.getValue());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView txtContent1;
		TextView txtContent2;
	}
}
