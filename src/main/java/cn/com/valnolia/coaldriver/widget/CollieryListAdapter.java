/*
 * Single-choice list adapter. The chosen colliery's id lives in collieryId, and each getView
 * compares it with the row's id to pick the selected or unselected marker. A row click stores that
 * row's id and calls notifyDataSetChanged. Because the row consumes the click itself, the list's
 * item click would not fire without the forwarding through performItemClick.
 */
package cn.com.valnolia.coaldriver.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.CollieryModel;

import com.ab.util.AbViewUtil;

import java.util.List;

/**
 * 煤矿列表适配器
 * A row shows the colliery's name and whether it is the chosen one. Tapping a row chooses it and
 * then passes the tap on to the list's own item listener, if it has one.
 */
public class CollieryListAdapter extends BaseAdapter {
	private Context mContext;
	private List<CollieryModel> mList;
	// 选中的煤矿ID, "" until a row is tapped or setCollieryId is called
	private String collieryId = "";

	public CollieryListAdapter(Context context, List<CollieryModel> list) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_colliery_list, parent, false);
			//屏幕适配
			AbViewUtil.scaleContentView((LinearLayout) convertView.findViewById(R.id.item_colliery_list_llyt_root));
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.item_colliery_list_txt_name);
			holder.imgSelect = (ImageView) convertView.findViewById(R.id.item_colliery_list_img_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CollieryModel collieryModel = mList.get(position);
		holder.txtName.setText(collieryModel.getCollieryName());
		// Calling equals on collieryId, which setCollieryId keeps non-null, means a row whose id
		// is null just shows as unselected.
		if (collieryId.equals(collieryModel.getCollieryId())) {
			holder.imgSelect.setBackgroundResource(R.drawable.order_delivery_selected);
		} else {
			holder.imgSelect.setBackgroundResource(R.drawable.order_delivery_not_select);
		}

		// The handler is replaced on every bind so a recycled row reports its current position,
		// not the one it was created for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				collieryId = mList.get(position).getCollieryId();
				// Redraws every visible row so the old choice loses its marker and the new one
				// gains it.
				notifyDataSetChanged();
				// parent is the list that owns this row, so the cast holds whenever the adapter is
				// set on an AdapterView.
				AdapterView<?> list = (AdapterView<?>) parent;
				if (list.getOnItemClickListener() != null) {
					list.performItemClick(v, position, getItemId(position));
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView txtName; //煤矿名称
		ImageView imgSelect; //选中标记
	}

	public String getCollieryId() {
		return collieryId;
	}

	public void setCollieryId(String collieryId) {
		// null is stored as "" so the equals call in getView never runs on null.
		this.collieryId = collieryId == null ? "" : collieryId;
	}
}
