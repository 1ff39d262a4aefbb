/*
 * Binds a list of DailyMarketQuotationModel rows to a list view, using one of two row modes picked
 * by the type string given at construction. getCount and getItem read the shared list. getView
 * inflates or reuses a row, caches its child views in a ViewHolder tag, then fills either the coal
 * section or the transport section, depending on whether type matches AgentConstants.COAL_PRICE or
 * AgentConstants.TRANS_PRICE. Tapping a coal row opens DailyMarketQuotationListActivity with
 * search extras. Tapping a transport row opens DailyMarketQuotationDetailActivity with the model
 * itself.
 */
package cn.com.valnolia.coaldriver.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.DailyMarketQuotationDetailActivity;
import cn.com.valnolia.coaldriver.activity.DailyMarketQuotationListActivity;
import cn.com.valnolia.coaldriver.model.DailyMarketQuotationModel;
import cn.com.valnolia.coaldriver.utils.AgentConstants;

import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;

import java.util.List;

/**
 * 今日行情
 *
 */
public class DailyMarketQuotationAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list is kept by reference, so later changes to it show up after
     * notifyDataSetChanged; a null list is allowed and counts as empty.
     */
    private List<DailyMarketQuotationModel> mData;
    private LayoutInflater mInflater;
    /**
     * Fixed for the adapter's lifetime, so every row is rendered in the same mode.
     */
    private String type;

    public DailyMarketQuotationAdapter(Context mContext, List<DailyMarketQuotationModel> data, String type) {
        this.mContext = mContext;
        this.mData = data;
        this.type = type;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so an adapter built before data arrives still shows an
        // empty list.
        if (mData == null)
            return 0;
        else
            return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id does not follow its item if the list is reordered.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a newly inflated row looks up its children and is scaled. A recycled row gets the
        // same views back from the tag set below, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_daily_market_quotation, null);
            viewHolder = new ViewHolder();
            viewHolder.llytCoal=(LinearLayout) convertView.findViewById(R.id.item_daily_market_quotation_llyt_coal) ;
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_daily_market_quotation_txt_name);

            viewHolder.llytTrans = (LinearLayout) convertView.findViewById(R.id.item_daily_market_quotation_llyt_trans);
            viewHolder.collieryTrans = (TextView) convertView.findViewById(R.id.item_daily_market_quotation_txt_colliery_trans);
            viewHolder.destination = (TextView) convertView.findViewById(R.id.item_daily_market_quotation_txt_destination);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.item_daily_market_quotation_txt_distance);
            viewHolder.allowance = (TextView) convertView.findViewById(R.id.item_daily_market_quotation_txt_allowance);
            viewHolder.freight = (TextView) convertView.findViewById(R.id.item_daily_market_quotation_txt_freight);

            viewHolder.add = (TextView) convertView.findViewById(R.id.item_daily_market_quotation_txt_add);


            AbViewUtil.scaleContentView((LinearLayout) convertView.findViewById(R.id.item_daily_market_quotation_root));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final DailyMarketQuotationModel dailyModel = mData.get(position);

        // Both sections exist in every row layout, so the mode's section is shown and the other
        // one is hidden explicitly.
        if (AgentConstants.COAL_PRICE.equals(type)) {
            viewHolder.llytCoal.setVisibility(View.VISIBLE);
            viewHolder.llytTrans.setVisibility(View.GONE);
            viewHolder.name.setText(dailyModel.getName());
            // A new listener replaces the row's previous one on every bind, so the captured
            // dailyModel always matches the item now shown in this row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, DailyMarketQuotationListActivity.class);
                    intent.putExtra("transfer_key", dailyModel);
                    intent.putExtra("type", type);
                    // The colliery name becomes the search key, with an empty coal name and "0"
                    // for both calorific bounds; the list screen receives these as its starting
                    // filter.
                    intent.putExtra("search_colliery",dailyModel.getName());
                    intent.putExtra("search_coal","");
                    intent.putExtra("search_calo_min","0");
                    intent.putExtra("search_calo_max","0");
                    mContext.startActivity(intent);
                }
            });
        }

        // A type matching neither constant gets no visibility change and no new listener in this
        // pass.
        if (AgentConstants.TRANS_PRICE.equals(type)) {
            viewHolder.llytTrans.setVisibility(View.VISIBLE);
            viewHolder.llytCoal.setVisibility(View.GONE);
            viewHolder.collieryTrans.setText(dailyModel.getCollieryTrans());
            viewHolder.destination.setText(dailyModel.getDestination());
            // The distance value is shown as text with a unit suffix appended.
            viewHolder.distance.setText(dailyModel.getDistance() + "公里");
            // The allowance and its companion add label are shown or hidden together. Both are
            // hidden when the allowance is empty or equals either zero-amount string; any other
            // value shows both, with that value as the allowance text.
            if (AbStrUtil.isEmpty(dailyModel.getAllowance()) || ("0元/吨".equals(dailyModel.getAllowance())) || ("0元/车".equals(dailyModel.getAllowance()))) {
                viewHolder.allowance.setVisibility(View.GONE);
                viewHolder.add.setVisibility(View.GONE);
            } else {
                viewHolder.allowance.setVisibility(View.VISIBLE);
                viewHolder.add.setVisibility(View.VISIBLE);
                viewHolder.allowance.setText(dailyModel.getAllowance());
            }
            // Concatenating with an empty string turns the freight value into text for setText.
            viewHolder.freight.setText(dailyModel.getFreight() + "");

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, DailyMarketQuotationDetailActivity.class);
                    intent.putExtra("transfer_key", dailyModel);
                    intent.putExtra("type", type);
                    mContext.startActivity(intent);
                }
            });

        }

        return convertView;
    }

    /**
     * Holds one row's child views after the first lookup, stored as that row's tag.
     */
    class ViewHolder {
        LinearLayout llytCoal;
        TextView name;

        LinearLayout llytTrans;
        TextView collieryTrans;
        TextView destination;
        TextView distance;
        TextView allowance;
        TextView freight;

        TextView add;
    }

}
