/*
 * Shows EventsModel items as list rows with a picture, title, content text and a begin-to-end time
 * range. getView reuses row views through a ViewHolder tag and loads the picture through
 * AgentUtils.displayImageView. It also sets a click listener that opens EventsWebviewActivity with
 * the event's page URL, order id, title, lock flag, picture and content as extras.
 */
package cn.com.valnolia.coaldriver.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.EventsActivity;
import cn.com.valnolia.coaldriver.activity.EventsWebviewActivity;
import cn.com.valnolia.coaldriver.model.EventsModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

import com.ab.util.AbViewUtil;

import java.util.List;

/**
 * 活动
 *
 */
public class EventsAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list reference; null gives zero rows.
     */
    private List<EventsModel> mData;
    private LayoutInflater mInflater;

    public EventsAdapter(Context mContext, List<EventsModel> data) {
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
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Children are looked up and the row is scaled only on first inflation; recycled rows
        // reuse the tagged holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_events_list, null);
            viewHolder = new ViewHolder();
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.item_events_lst_txt_title);
            viewHolder.txtAuthor = (TextView) convertView.findViewById(R.id.item_events_lst_txt_author);

            viewHolder.txtTime = (TextView) convertView.findViewById(R.id.item_events_lst_txt_time);
            viewHolder.imgPic = (ImageView) convertView.findViewById(R.id.item_events_lst_img_pic);

            AbViewUtil.scaleContentView((LinearLayout) convertView.findViewById(R.id.item_events_lst_root));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final EventsModel eventModel = mData.get(position);
        // The image is set on every bind, so a recycled row's picture is replaced by this item's.
        AgentUtils.displayImageView(eventModel.getPicture(), viewHolder.imgPic);

        viewHolder.txtTitle.setText(eventModel.getTitle());
        // The author text view shows the event's content, not an author name.
        viewHolder.txtAuthor.setText(eventModel.getContent());
        // The time text is the begin and end values joined by " ~ ", e.g. begin A and end B give
        // "A ~ B".
        viewHolder.txtTime.setText(eventModel.getBeginTime() + " ~ " + eventModel.getEndTime());


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, EventsWebviewActivity.class);
                intent.putExtra("url", eventModel.getPageUrl());
                intent.putExtra("order_id", eventModel.getOrderId());
                intent.putExtra("title", eventModel.getTitle());
                // The lock flag is sent as its String form, so the receiver has to read it with
                // getStringExtra.
                intent.putExtra("is_lock", String.valueOf(eventModel.getIsLock()));
                intent.putExtra("events_pic", eventModel.getPicture());
                intent.putExtra("description", eventModel.getContent());
                // Because the target class is set explicitly, the action does not choose the
                // activity; it travels with the intent and the opened screen can read it with
                // getAction.
                intent.setAction(EventsActivity.class.getName());
                mContext.startActivity(intent);
            }
        });


        return convertView;
    }

    class ViewHolder {
        ImageView imgPic;
        TextView txtTitle;
        TextView txtAuthor;
        TextView txtTime;
    }

}
