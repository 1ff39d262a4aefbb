/*
 * Lists available time slots as rows of number and time, each with a selection marker, and tracks
 * a single selected id. Tapping a row stores that row's id in canTimeId and calls
 * notifyDataSetChanged, so every row is redrawn and shows the selected image only if its id equals
 * the stored one. Callers read the choice with getCanTimeId or preselect one with setCanTimeId.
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
import cn.com.valnolia.coaldriver.model.CanTimeModel;

import com.ab.util.AbViewUtil;

import java.util.List;

/**
 * 类名: 靠台点数可用日期适配器
 */
public class BayNumCanTimeListAdapter extends BaseAdapter {
    private Context mContext;
    private List<CanTimeModel> mList;
    /**
     * Empty until a row is tapped or a value is set from outside, so at first no row is marked
     * unless an item's own id is empty. If two items share an id, both show as selected.
     */
    private String canTimeId = "";

    public BayNumCanTimeListAdapter(Context context, List<CanTimeModel> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, but getItem and getView index the list directly.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_bay_num_can_time_list, parent, false);
            holder = new ViewHolder();
            holder.txtNum = (TextView) convertView.findViewById(R.id.item_bay_num_can_time_list_txt_num);
            holder.txtTime = (TextView) convertView.findViewById(R.id.item_bay_num_can_time_list_txt_time);
            holder.imgSelect = (ImageView) convertView.findViewById(R.id.item_bay_num_can_time_list_img_select);

            //屏幕适配
            AbViewUtil.scaleContentView((LinearLayout) convertView.findViewById(R.id.item_bay_num_can_time_list_root));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CanTimeModel coalModel = mList.get(position);
        //给控件赋值
        holder.txtNum.setText(coalModel.getCanTimeId());
        holder.txtTime.setText(coalModel.getCanTime());
        // Each row's id is compared with the stored one; a null id from the model would throw
        // here.
        if (coalModel.getCanTimeId().equals(canTimeId)) {
            holder.imgSelect.setBackgroundResource(R.drawable.order_delivery_selected);
        } else {
            holder.imgSelect.setBackgroundResource(R.drawable.order_delivery_not_select);
        }

        // The listener is reset on each bind so the captured position matches the item now shown
        // in this recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                canTimeId = mList.get(position).getCanTimeId();
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView txtNum;
        TextView txtTime;
        ImageView imgSelect;
    }

    public String getCanTimeId() {
        return canTimeId;
    }

    /**
     * Does not redraw the list; call notifyDataSetChanged afterwards for the marker to move.
     */
    public void setCanTimeId(String canTimeId) {
        this.canTimeId = canTimeId;
    }
}
