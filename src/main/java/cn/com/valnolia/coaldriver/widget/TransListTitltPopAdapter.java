/*
 * Binds each AbMenuItem to a row showing its text and its icon, for a title-bar pop-up menu. Rows
 * are reused through a ViewHolder stored in the row's tag. The adapter sets no click handling, so
 * the menu's owner must handle item taps.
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

import com.ab.model.AbMenuItem;
import com.ab.util.AbViewUtil;

import java.util.List;

/**
 * 标题栏弹出菜单适配器
 * A row shows a menu item's icon and text; each screen sets its own item listener.
 */
public class TransListTitltPopAdapter extends BaseAdapter {
	private Context mContext;
	private List<AbMenuItem> mList;

	public TransListTitltPopAdapter(Context context, List<AbMenuItem> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list shows an empty menu.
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
			// Inflation and scaling run only for a new row; later binds reuse the holder.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_trans_list_pop, parent, false);
			//屏幕适配
			AbViewUtil.scaleContentView((LinearLayout) convertView.findViewById(R.id.item_trans_list_pop_root));
			holder = new ViewHolder();
			holder.itemText = (TextView) convertView.findViewById(R.id.item_trans_list_pop_name);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.item_trans_list_pop_img_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AbMenuItem item = mList.get(position);
		holder.itemText.setText(item.getText());
		// The item's icon id is used directly as a drawable resource id.
		holder.imgIcon.setImageResource(item.getIconId());
		return convertView;
	}

	static class ViewHolder {
		ImageView imgIcon; //图标
		TextView itemText; //文字
	}
}
