/*
 * Shows a list of buyer recommendations. Each row holds the customer's name and address, the
 * recommender's name and phone, the review status, whether a reward was paid and the reward
 * amount, each taken straight from the model's getter. There is no click handling and no state
 * beyond the data list, so the adapter only maps models to rows.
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
import cn.com.valnolia.coaldriver.model.BuyersRecommendModel;

import com.ab.util.AbViewUtil;

import java.util.List;

/**
 * 类名: 推荐买家列表适配器<br/>
 */
public class BuyersRecommendAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept by reference; getCount shows a null list as empty, though getItem would throw on it.
     */
    private List<BuyersRecommendModel> mData;//数据源
    private LayoutInflater mInflater;

    public BuyersRecommendAdapter(Context context, List<BuyersRecommendModel> data) {
        mContext = context;
        mData = data;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * View Holder
     */
    class ViewHolder {
        TextView customerName;//客户名称
        TextView customerAddress;//客户地址
        TextView name;//推荐人名称
        TextView phone;//推荐人电话
        TextView pass;//审核通过状态
        TextView whetherRewards;//是否发放推荐奖励
        TextView rewardsMoney;//推荐奖励金额
    }

    /**
     * A new row is inflated and its seven text views are cached in a ViewHolder tag. Recycled rows
     * reuse the holder, and all seven texts are set on each call so nothing from a previous item
     * remains.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder v = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_buyers_recommend, null);
            v = new BuyersRecommendAdapter.ViewHolder();
            //初始化View

            v.customerName = (TextView) convertView.findViewById(R.id.item_buyers_recommend_txt_customer_name);
            v.customerAddress = (TextView) convertView.findViewById(R.id.item_buyers_recommend_txt_customer_address);
            v.name = (TextView) convertView.findViewById(R.id.item_buyers_recommend_txt_name);
            v.phone = (TextView) convertView.findViewById(R.id.item_buyers_recommend_txt_phone);
            v.pass = (TextView) convertView.findViewById(R.id.item_buyers_recommend_txt_pass);
            v.whetherRewards = (TextView) convertView.findViewById(R.id.item_buyers_recommend_txt_whether_rewards);
            v.rewardsMoney = (TextView) convertView.findViewById(R.id.item_buyers_recommend_txt_rewards_money);

            //屏幕适配
            AbViewUtil.scaleContentView((LinearLayout) convertView.findViewById(R.id.item_buyers_recommend_root));
            convertView.setTag(v);
        } else {
            v = (ViewHolder) convertView.getTag();
        }

        /***********************给控件赋值*************************/
        final BuyersRecommendModel bModel = mData.get(position);
        // Each getter's value is shown as is, with no formatting here, so any wording for the
        // status or reward fields comes from the model.
        v.customerName.setText(bModel.getCustomerName());
        v.customerAddress.setText(bModel.getCustomerAddress());
        v.name.setText(bModel.getName());
        v.phone.setText(bModel.getPhone());
        v.pass.setText(bModel.getPass());
        v.whetherRewards.setText(bModel.getWhetherRewards());
        v.rewardsMoney.setText(bModel.getRewardsMoney());
        return convertView;
    }
}
