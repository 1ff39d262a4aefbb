/*
 * Shows supplier service records as list rows with supplier name, count, time and total amount,
 * plus an icon whose visibility depends on the supplier type. Rows are reused through a ViewHolder
 * kept as the view's tag, and layout scaling runs only when a row is first inflated.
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
import cn.com.valnolia.coaldriver.model.ChargeSaleServiceModel;
import cn.com.valnolia.coaldriver.utils.AgentConstants;

import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.util.AbViewUtil;
import com.google.gson.Gson;

import java.util.List;

public class ChargeSaleServiceAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference; getCount treats null as empty, while getItem and getView index it
	 * directly and so need a valid position.
	 */
	private List<ChargeSaleServiceModel> mData;
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	private AbLoadDialogFragment mDialogFragment = null;

	public ChargeSaleServiceAdapter(Context context,
			List<ChargeSaleServiceModel> data) {
		this.mContext = context;
		this.mData = data;
		this.mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated without a parent and its children are looked up once; recycled
		// rows reuse the holder from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_charge_sale_service_list, null);
			holder = new ViewHolder();
			holder.item_charge_sale_service_txt_name = (TextView) convertView
					.findViewById(R.id.item_charge_sale_service_txt_name);
			holder.item_charge_sale_service_txt_num = (TextView) convertView
					.findViewById(R.id.item_charge_sale_service_txt_num);
			holder.item_charge_sale_service_img_numone = (ImageView) convertView
					.findViewById(R.id.item_charge_sale_service_img_numone);
			holder.item_charge_sale_service_txt_time = (TextView) convertView
					.findViewById(R.id.item_charge_sale_service_txt_time);
			holder.item_charge_sale_service_txt_money = (TextView) convertView
					.findViewById(R.id.item_charge_sale_service_txt_money);

			// Scaling runs only at inflation, so a recycled row is not scaled twice.
			AbViewUtil
					.scaleContentView((LinearLayout) convertView
							.findViewById(R.id.item_charge_sale_service_list_root));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every text field is rebound on each call, so nothing from a previously shown record
		// remains in them.
		ChargeSaleServiceModel chargeModel = mData.get(position);

		holder.item_charge_sale_service_txt_name.setText(chargeModel
				.getSuppliersName());
		holder.item_charge_sale_service_txt_time.setText(chargeModel
				.getGetTimes());
		holder.item_charge_sale_service_txt_money.setText(chargeModel
				.getSumMoney());

		holder.item_charge_sale_service_txt_num.setText(chargeModel
				.getGetCount());

		// Supplier type is compared with ==: ADDED_OIL hides the icon and ADDED_CAR shows it, so a
		// recycled row gets the visibility that suits its new record.
		if (AgentConstants.ADDED_OIL == chargeModel.getSuppliersType()) {// 石油
			holder.item_charge_sale_service_img_numone
					.setVisibility(View.GONE);
		}

		if (AgentConstants.ADDED_CAR == chargeModel.getSuppliersType()) {// 车辆
			holder.item_charge_sale_service_img_numone
					.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Holds the four text views and the icon of one row.
	 */
	class ViewHolder {
		public TextView item_charge_sale_service_txt_name,
				item_charge_sale_service_txt_num,
				item_charge_sale_service_txt_time,
				item_charge_sale_service_txt_money;
		public ImageView item_charge_sale_service_img_numone;
	}
}
