/*
 * Binds DailyMarketQuotationModel price rows to a list view. getView inflates or recycles a row
 * and caches its children in a ViewHolder tag. It then decides which of the two price blocks are
 * visible from the item's two prices, fills calorific value, coal name, process and date, and
 * shows the colliery name only when type is AgentConstants.SEARCH_RELUST. Whatever the type,
 * tapping a row opens DailyMarketQuotationDetailActivity with the tapped model and the type
 * string.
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
import cn.com.valnolia.coaldriver.model.DailyMarketQuotationModel;
import cn.com.valnolia.coaldriver.utils.AgentConstants;

import com.ab.util.AbViewUtil;

import java.util.List;

/**
 * 市场价格
 */
public class DailyMarketQuotationListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference from the caller; null is treated as an empty list.
     */
    private List<DailyMarketQuotationModel> mData;
    private LayoutInflater mInflater;
    /**
     * Set once per adapter; decides whether rows show the colliery name.
     */
    private String type;

    public DailyMarketQuotationListAdapter(Context mContext, List<DailyMarketQuotationModel> data, String type) {
        this.mContext = mContext;
        this.mData = data;
        this.type = type;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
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
        // The position doubles as the item id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Child lookups and scaling run only for newly inflated rows; recycled rows take their
        // ViewHolder from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_daily_market_quotation_list, null);
            viewHolder = new ViewHolder();
            viewHolder.llytCoal = (LinearLayout) convertView.findViewById(R.id.item_daily_market_quotation_list_llyt_coal);
            viewHolder.caloricity = (TextView) convertView.findViewById(R.id.item_daily_market_quotation_list_txt_caloricity);
            viewHolder.coalName = (TextView) convertView.findViewById(R.id.item_daily_market_quotation_list_txt_coal_name);
            viewHolder.process = (TextView) convertView.findViewById(R.id.item_daily_market_quotation_list_txt_process);
            viewHolder.priceYes = (TextView) convertView.findViewById(R.id.item_daily_market_quotation_list_txt_price_yes);
            viewHolder.datelineCoal = (TextView) convertView.findViewById(R.id.item_daily_market_quotation_list_txt_dateline_coal);
            viewHolder.llytpriceYes = (LinearLayout) convertView.findViewById(R.id.item_daily_market_quotation_list_llyt_price_yes);
            viewHolder.llytpriceNo = (LinearLayout) convertView.findViewById(R.id.item_daily_market_quotation_list_llyt_price_no);
            viewHolder.priceNo = (TextView) convertView.findViewById(R.id.item_daily_market_quotation_list_txt_price_no);
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_daily_market_quotation_list_txt_coalname);
            AbViewUtil.scaleContentView((LinearLayout) convertView.findViewById(R.id.item_daily_market_quotation_list_root));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final DailyMarketQuotationModel dailyModel = mData.get(position);
        // The four checks run in order, and later ones override earlier ones, so the final
        // visibility depends on both prices, each compared by its string form against "0". Price
        // 300 with priceTwo 0 leaves only the first block shown. Price 0 with priceTwo 250 leaves
        // only the second. Both nonzero reach the third check and show both blocks. Both "0" reach
        // the last check and hide both.
        if (!"0".equals(dailyModel.getPrice() + "")) {
            viewHolder.llytpriceYes.setVisibility(View.VISIBLE);
            viewHolder.llytpriceNo.setVisibility(View.GONE);
        }
        if (!"0".equals(dailyModel.getPriceTwo() + "")) {
            viewHolder.llytpriceYes.setVisibility(View.GONE);
            viewHolder.llytpriceNo.setVisibility(View.VISIBLE);
        }
        if (!"0".equals(dailyModel.getPrice() + "") && !"0".equals(dailyModel.getPriceTwo() + "")) {
            viewHolder.llytpriceYes.setVisibility(View.VISIBLE);
            viewHolder.llytpriceNo.setVisibility(View.VISIBLE);
        }
        if ("0".equals(dailyModel.getPrice() + "") && "0".equals(dailyModel.getPriceTwo() + "")) {
            viewHolder.llytpriceYes.setVisibility(View.GONE);
            viewHolder.llytpriceNo.setVisibility(View.GONE);
        }
        // Both price texts are written even when their block is hidden, so a recycled row never
        // keeps the previous item's numbers.
        viewHolder.priceYes.setText(dailyModel.getPrice() + "");
        viewHolder.priceNo.setText(dailyModel.getPriceTwo() + "");
        // The coal-price type hides the name, and the search-result type shows it with the
        // colliery name. Any other type leaves the name's visibility as the row last had it.
        if (AgentConstants.COAL_PRICE.equals(type)) {
            viewHolder.name.setVisibility(View.GONE);
        }
        if (AgentConstants.SEARCH_RELUST.equals(type)) {
            viewHolder.name.setVisibility(View.VISIBLE);
            viewHolder.name.setText(dailyModel.getCollieryCoal());
        }
        viewHolder.priceYes.setText(dailyModel.getPrice() + "");
        // The calorific value gets a fixed tolerance and unit suffix appended.
        viewHolder.caloricity.setText(dailyModel.getCaloricity() + "(±100)Kcal/kg");
        viewHolder.coalName.setText(dailyModel.getCoalName());
        // The process text is wrapped in parentheses.
        viewHolder.process.setText("(" + dailyModel.getProcess() + ")");
        viewHolder.priceYes.setText(dailyModel.getPrice() + "");
        viewHolder.datelineCoal.setText(dailyModel.getDatelineCoal());
        // Rebinding replaces the listener, so the captured model matches the item this row now
        // shows.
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
        return convertView;
    }

    /**
     * One row's cached child views, attached as the row's tag.
     */
    class ViewHolder {
        LinearLayout llytCoal;
        TextView caloricity;
        TextView coalName;
        TextView process;
        TextView priceYes;
        TextView datelineCoal;
        LinearLayout llytpriceYes;
        LinearLayout llytpriceNo;
        TextView priceNo;
        TextView name;
    }

}
