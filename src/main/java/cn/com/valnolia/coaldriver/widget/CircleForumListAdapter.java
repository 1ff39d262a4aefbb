/*
 * Shows forum posts as list rows with author photo, subject, author, date, reply and click counts,
 * plus an attachment picture and a digest badge shown by flag. Tapping a row starts
 * CirclePostInfoActivity with the whole post model under the extra key transfer_key.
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
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

import com.ab.util.AbViewUtil;

import java.util.List;

public class CircleForumListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference; getCount treats null as empty, while getItem and getView index it
	 * directly.
	 */
	private List<CircleForumModel> mData;

	public CircleForumListAdapter(Context context, List<CircleForumModel> data) {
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
		return position;
	}

	@Override
	public View getView(int i, View view, ViewGroup vg) {
		ViewHolder v;
		// A new row is inflated and its eight child views looked up once. Recycled rows reuse the
		// holder stored as the tag.
		if (view == null) {
			view = mInflater.inflate(R.layout.item_circle_forum_list, null);
			v = new ViewHolder();
			v.imgPhoto = (ImageView) view
					.findViewById(R.id.item_circle_forum_list_img_photo);
			v.imgGood = (ImageView) view
					.findViewById(R.id.item_circle_forum_list_img_good);
			v.title = (TextView) view
					.findViewById(R.id.item_circle_forum_list_txt_title);
			v.picture = (ImageView) view
					.findViewById(R.id.item_circle_forum_list_img_picture);
			v.name = (TextView) view
					.findViewById(R.id.item_circle_forum_lis_txt_name);
			v.time = (TextView) view
					.findViewById(R.id.item_circle_forum_lis_txt_time);
			v.replies = (TextView) view
					.findViewById(R.id.item_circle_forum_lis_txt_replies);
			v.clickRate = (TextView) view
					.findViewById(R.id.item_circle_forum_lis_txt_click_rate);
			// Scaling runs only when the row is created, so reuse does not scale it again.
			AbViewUtil.scaleContentView((LinearLayout) view
					.findViewById(R.id.item_circle_forum_list_root));

			view.setTag(v);
		} else {
			v = (ViewHolder) view.getTag();
		}

		// Final so the click listener can capture this row's post.
		final CircleForumModel circleModel = mData.get(i);
		// The author photo value is passed to AgentUtils.displayImageView for the photo view on
		// every bind.
		AgentUtils.displayImageView(circleModel.getUserPhoto(),
				v.imgPhoto);
		String attachment = circleModel.getAttachment();
		// The attachment flag drives the picture: NOT_ATTENTION hides it and IS_ATTENTION shows
		// it.
		if (AgentConstants.NOT_ATTENTION.equals(attachment)) {
			v.picture.setVisibility(View.GONE);
		}
		if (AgentConstants.IS_ATTENTION.equals(attachment)) {
			v.picture.setVisibility(View.VISIBLE);
		}
		String digest = circleModel.getDigest();
		// The digest flag drives the badge the same way: NOT_DIGEST hides it and IS_DIGEST shows
		// it.
		if (AgentConstants.NOT_DIGEST.equals(digest)) {
			v.imgGood.setVisibility(View.GONE);
		}
		if (AgentConstants.IS_DIGEST.equals(digest)) {
			v.imgGood.setVisibility(View.VISIBLE);
		}
		v.title.setText(circleModel.getSubject());
		v.name.setText(circleModel.getAuthor());
		v.time.setText(circleModel.getDateline());
		v.replies.setText(circleModel.getReplies());
		v.clickRate.setText(circleModel.getClickRate());

		// Rebound on every call so a recycled row opens the post it now shows.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clicked) {
				Intent intent = new Intent(mContext,
						CirclePostInfoActivity.class);
				// The whole model is passed as an extra, so CircleForumModel must be Serializable
				// or Parcelable for this putExtra overload to compile.
				intent.putExtra("transfer_key", circleModel);
				mContext.startActivity(intent);

			}
		});
		return view;
	}

	/**
	 * Caches the three image views and five text views of one row.
	 */
	class ViewHolder {
		public ImageView imgPhoto, imgGood, picture;
		public TextView title, name, time, replies, clickRate;
	}
}
