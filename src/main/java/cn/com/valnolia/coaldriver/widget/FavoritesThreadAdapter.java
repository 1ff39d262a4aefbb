/*
 * Shows CircleForumModel forum posts as rows with author photo, subject, author, time and reply
 * count, plus an attachment icon and a digest badge. getView recycles rows through a ViewHolder
 * tag, loads the photo through AgentUtils.displayImageView, and toggles the two indicators from
 * "0"/"1" flags. Tapping a row opens CirclePostInfoActivity with the whole model under the
 * transfer_key extra.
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
import cn.com.valnolia.coaldriver.activity.CirclePostInfoActivity;
import cn.com.valnolia.coaldriver.model.CircleForumModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

import com.ab.util.AbViewUtil;

import java.util.List;

public class FavoritesThreadAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference from the caller; null counts as no rows.
     */
    private List<CircleForumModel> mData;
    private LayoutInflater mInflater;

    public FavoritesThreadAdapter(Context mContext, List<CircleForumModel> data) {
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
        // The position serves as the item id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a new row view does the child lookups and scaling; a recycled one reads its holder
        // from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_favorites_thread_list, null);
            viewHolder = new ViewHolder();
            viewHolder.imgPhoto = (ImageView) convertView.findViewById(R.id.item_facorites_thread_list_img_photo);
            viewHolder.imgGood = (ImageView) convertView.findViewById(R.id.item_facorites_thread_list_img_good);
            viewHolder.title = (TextView) convertView.findViewById(R.id.item_facorites_thread_list_txt_title);
            viewHolder.picture = (ImageView) convertView.findViewById(R.id.item_facorites_thread_list_img_picture);
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_facorites_thread_list_txt_name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.item_facorites_thread_list_txt_time);
            viewHolder.replies = (TextView) convertView.findViewById(R.id.item_facorites_thread_list_txt_replies);
            AbViewUtil.scaleContentView((LinearLayout) convertView.findViewById(R.id.item_facorites_thread_list_root));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final CircleForumModel circleModel = mData.get(position);
        // The photo is reloaded on each bind, so a recycled row shows this post's author photo.
        AgentUtils.displayImageView(circleModel.getUserPhoto(), viewHolder.imgPhoto);

        // The attachment flag is matched only against "0" and "1". Any other value, including
        // null, leaves the picture icon as the recycled row last set it.
        if ("0".equals(circleModel.getAttachment()))
            viewHolder.picture.setVisibility(View.GONE);
        if ("1".equals(circleModel.getAttachment()))
            viewHolder.picture.setVisibility(View.VISIBLE);

        // The digest badge follows the same rule: "0" hides it, "1" shows it, and any other value
        // leaves it unchanged.
        if ("0".equals(circleModel.getDigest()))
            viewHolder.imgGood.setVisibility(View.GONE);
        if ("1".equals(circleModel.getDigest()))
            viewHolder.imgGood.setVisibility(View.VISIBLE);

        viewHolder.title.setText(circleModel.getSubject());
        viewHolder.name.setText(circleModel.getAuthor());
        viewHolder.time.setText(circleModel.getDateline());
        viewHolder.replies.setText(circleModel.getReplies());
        // The listener is replaced on each bind, so the model passed on matches the post now in
        // this row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CirclePostInfoActivity.class);
                intent.putExtra("transfer_key", circleModel);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * One row's cached child views, attached as the row's tag.
     */
    class ViewHolder {
        ImageView imgPhoto;
        ImageView imgGood;
        TextView title;
        ImageView picture;
        TextView replies;
        TextView name;
        TextView time;
    }

}
