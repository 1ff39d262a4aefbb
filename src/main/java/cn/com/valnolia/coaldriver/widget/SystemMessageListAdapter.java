/*
 * Turns a list of system messages into rows showing read state, title, content, and the date and
 * time parts of each timestamp. getView reuses rows through a ViewHolder and restyles them by the
 * is_read flag. It also attaches a click listener that opens MessageDetailActivity with the
 * message as an extra. The list is held by reference, and a null list shows no rows.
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
import cn.com.valnolia.coaldriver.activity.MessageDetailActivity;
import cn.com.valnolia.coaldriver.activity.SystemMessageListActivity;
import cn.com.valnolia.coaldriver.model.MessageModel;

import com.ab.util.AbViewUtil;

import java.util.List;

public class SystemMessageListAdapter extends BaseAdapter {

    private Context mContext;
    private List<MessageModel> mList;

    /**
     * The list is stored as given, not copied, so later changes appear only after
     * notifyDataSetChanged.
     */
    public SystemMessageListAdapter(Context context,
                                    List<MessageModel> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        if (mList == null) {
            return 0;
        }
        return mList.size();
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
            // Inflating against parent without attaching keeps the root's layout params from the
            // XML.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_system_message_list, parent, false);

            LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.item_system_message_list_llyt_root);
            AbViewUtil.scaleContentView(linearLayout); //控件宽高自适应

            holder = new ViewHolder();
            holder.imgMsg = (ImageView) convertView
                    .findViewById(R.id.item_system_message_list_img_msg);
            holder.txtTitle = (TextView) convertView
                    .findViewById(R.id.item_system_message_list_txt_title);
            holder.txtContent = (TextView) convertView
                    .findViewById(R.id.item_system_message_list_txt_content);
            holder.txtDate = (TextView) convertView
                    .findViewById(R.id.item_system_message_list_txt_date);
            holder.txtTime = (TextView) convertView
                    .findViewById(R.id.item_system_message_list_txt_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the click listener below captures this row's message.
        final MessageModel messageModel = mList.get(position);
        //是否已读不同的样式
        int isRead = messageModel.getIs_read();
        // Only 0 counts as unread; every other value gets the read styling. Both branches set all
        // five views, so a recycled row never keeps the previous row's colours.
        if (isRead == 0) {//未读
            holder.imgMsg.setBackgroundResource(R.drawable.icon_unread);
            holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.txtContent.setTextColor(mContext.getResources().getColor(R.color.darkgrey));
            holder.txtDate.setTextColor(mContext.getResources().getColor(R.color.grey));
            holder.txtTime.setTextColor(mContext.getResources().getColor(R.color.grey));
        } else {//已读
            holder.imgMsg.setBackgroundResource(R.drawable.icon_readed);
            holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.light_gray));
            holder.txtContent.setTextColor(mContext.getResources().getColor(R.color.light_gray));
            holder.txtDate.setTextColor(mContext.getResources().getColor(R.color.light_gray));
            holder.txtTime.setTextColor(mContext.getResources().getColor(R.color.light_gray));
        }
        holder.txtTitle.setText(messageModel.getTitle());
        holder.txtContent.setText(messageModel.getContent());

        String dateline = messageModel.getDateline();//格式：yyyy-MM-dd HH:mm:ss
        String formatDate = "";
        try {
            // Characters 5 to 9 of a yyyy-MM-dd HH:mm:ss value are the MM-dd part. A null or
            // shorter string throws, which is caught and leaves an empty date.
            formatDate = dateline.substring(5, 10);
        } catch (Exception e) {

        }
        String formatTime = "";
        try {
            // Characters 11 to 18 are HH:mm:ss. Each substring fails on its own, so a string 10 to
            // 18 characters long yields a date but an empty time.
            formatTime = dateline.substring(11, 19);
        } catch (Exception e) {

        }
        holder.txtDate.setText(formatDate);
        holder.txtTime.setText(formatTime);

        // A new listener is set on every bind and replaces the one from the view's earlier row, so
        // a recycled row opens its current message.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(mContext, MessageDetailActivity.class);
                // The whole model travels as an extra under the key "transfer_key".
                intent.putExtra("transfer_key", messageModel);
                // The action carries the list activity's fully qualified class name rather than a
                // standard intent action.
                intent.setAction(SystemMessageListActivity.class.getName());
                // No new-task flag is added, so this expects mContext to be an Activity.
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView imgMsg;// 消息图片
        TextView txtTitle;// 消息title
        TextView txtContent;// 消息详细内容
        TextView txtDate;// 消息日期
        TextView txtTime;// 消息时间
    }
}
