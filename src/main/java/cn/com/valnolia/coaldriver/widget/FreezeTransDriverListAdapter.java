/*
 * Displays FreezeTransDriverListModel entries as rows showing driver name, license number and
 * freeze time. getView inflates a row only when no recycled view is given, caches its three text
 * views in a ViewHolder tag, and then fills them from the item at that position. Rows have no
 * click handling.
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
import cn.com.valnolia.coaldriver.model.FreezeTransDriverListModel;

import com.ab.util.AbViewUtil;

import java.util.List;

/**
 * 冻结在途司机列表
 */
public class FreezeTransDriverListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's list is kept by reference; a null list means no rows.
     */
    private List<FreezeTransDriverListModel> mData;
    private LayoutInflater mInflater;

    public FreezeTransDriverListAdapter(Context mContext, List<FreezeTransDriverListModel> data) {
        this.mContext = mContext;
        this.mData = data;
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
        // The position doubles as the row id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Lookups and scaling happen once per inflated row; recycled rows take their holder from
        // the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_freeze_trans_list, null);
            viewHolder = new ViewHolder();

            viewHolder.name = (TextView) convertView.findViewById(R.id.freeze_trans_list_name);
            viewHolder.carnum = (TextView) convertView.findViewById(R.id.freeze_trans_list_carnum);
            viewHolder.time = (TextView) convertView.findViewById(R.id.freeze_trans_list_time);

            AbViewUtil.scaleContentView((LinearLayout) convertView.findViewById(R.id.freeze_trans_list_root));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // All three texts are overwritten on every bind, so no value from a recycled row's earlier
        // item remains.
        FreezeTransDriverListModel freezeModel = mData.get(position);
        viewHolder.name.setText(freezeModel.getDriverName());
        viewHolder.carnum.setText(freezeModel.getLicenseNumber());
        viewHolder.time.setText(freezeModel.getFreezeTime());


        return convertView;
    }

    /**
     * The three text views of one row, stored as that row's tag.
     */
    class ViewHolder {
        TextView name;
        TextView carnum;
        TextView time;
    }
}
