/*
 * Binds each CoalModel to a row showing its pay type and reuses rows through a ViewHolder kept in
 * the row's tag. Taps are handled in one of two ways, chosen per row at bind time. If the hosting
 * AdapterView has no item click listener, the row itself starts PriceInfoListActivity with the
 * row's CoalModel. Otherwise the host's listener gets the tap.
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
import cn.com.valnolia.coaldriver.activity.PriceInfoListActivity;
import cn.com.valnolia.coaldriver.model.CoalModel;

import com.ab.util.AbViewUtil;

import java.util.List;

/**
 * 支付方式列表适配器
 * A row shows one pay type. In a list without an item listener, tapping a row opens the offers
 * for that type, heat and pay type; a list with an item listener handles the taps itself.
 */
public class PayTypeListAdapter extends BaseAdapter {

	private Context mContext;
	private List<CoalModel> mList;

	public PayTypeListAdapter(Context context, List<CoalModel> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view instead of failing.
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
		// Only a freshly inflated row is scaled and given a holder, so a reused row is not scaled
		// a second time.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pay_type_list, parent, false);
			//屏幕适配
			AbViewUtil.scaleContentView((LinearLayout) convertView.findViewById(R.id.item_pay_type_list_llyt_root));
			holder = new ViewHolder();
			holder.txtPayType = (TextView) convertView.findViewById(R.id.item_pay_type_list_txt_pay_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the click listener below captures this row's model, not whatever the row is
		// later rebound to.
		final CoalModel coalModel = mList.get(position);
		holder.txtPayType.setText(coalModel.getPayType()); //设置支付方式
		// The cast assumes the parent is an AdapterView. Because the listener is set on every
		// bind, a reused row is rebound to the current position's model.
		if (((AdapterView<?>) parent).getOnItemClickListener() == null) {
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, PriceInfoListActivity.class);
					// The whole model travels under "transfer_key", the key the opened screen
					// reads it from.
					intent.putExtra("transfer_key", coalModel);
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	static class ViewHolder {
		TextView txtPayType; //支付方式
	}
}
