/*
 * Shows forum circles as list rows with an image, name, message, thread count and member count,
 * and opens CircleForumListActivity for the tapped circle's fid. The type string given to the
 * constructor picks the binding branch in getView. FORUM and MY_FORUM bind the same fields and
 * start the same screen.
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
import cn.com.valnolia.coaldriver.activity.CircleForumListActivity;
import cn.com.valnolia.coaldriver.model.CircleForumModel;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

import com.ab.util.AbViewUtil;

import java.util.List;

public class CircleForumAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<CircleForumModel> mData;
	/**
	 * Compared with AgentConstants.FORUM and MY_FORUM in getView. With any other value, rows come
	 * back without data or a click listener.
	 */
	private String type;

	public CircleForumAdapter(Context context, List<CircleForumModel> data,
			String type) {
		this.mContext = context;
		this.mData = data;
		this.type = type;
		this.mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView index it directly.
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
		// Inflation, lookups and scaling happen only for a new row; a recycled row takes its
		// holder from the tag.
		if (view == null) {
			view = mInflater.inflate(R.layout.item_circle_forum, null);
			v = new ViewHolder();
			v.picAll = (ImageView) view
					.findViewById(R.id.item_circle_forum_img_pic);
			v.titleaAll = (TextView) view
					.findViewById(R.id.item_circle_forum_txt_title_all);
			v.contentAll = (TextView) view
					.findViewById(R.id.item_circle_forum_txt_content_all);
			v.threadAll = (TextView) view
					.findViewById(R.id.item_circle_forum_txt_thread_all);
			v.joinsAll = (TextView) view
					.findViewById(R.id.item_circle_forum_txt_joins_all);
			AbViewUtil
					.scaleContentView((LinearLayout) view
							.findViewById(R.id.item_circle_forum_root));
			view.setTag(v);
		} else {
			v = (ViewHolder) view.getTag();
		}

		// Final so the click listener can capture this row's model and launch the circle it shows.
		final CircleForumModel circleModel = mData.get(i);

		// Binding and the click listener happen only inside a matching branch. An unmatched type
		// leaves a recycled row with its previous text and listener.
		if (AgentConstants.FORUM.equals(type)) {
			AgentUtils.displayImageView(circleModel.getFimg(),
					v.picAll);

			v.titleaAll.setText(circleModel.getName());
			v.contentAll.setText(circleModel.getMessage());
			v.threadAll.setText(circleModel.getThread());
			v.joinsAll.setText(circleModel.getJoins());
			// The listener is set on the whole row on every bind, replacing the one from the
			// record this view showed before.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clicked) {
					Intent intent = new Intent();
					intent.setClass(mContext, CircleForumListActivity.class);
					// The next screen receives only the circle's fid, under the key fid.
					intent.putExtra("fid", circleModel.getFid());
					mContext.startActivity(intent);

				}
			});

		}
		// Same binding and target screen as the FORUM branch.
		if (AgentConstants.MY_FORUM.equals(type)) {
			AgentUtils.displayImageView(circleModel.getFimg(),
					v.picAll);

			v.titleaAll.setText(circleModel.getName());
			v.contentAll.setText(circleModel.getMessage());
			v.threadAll.setText(circleModel.getThread());
			v.joinsAll.setText(circleModel.getJoins());
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clicked) {
					Intent intent = new Intent();
					intent.setClass(mContext, CircleForumListActivity.class);
					intent.putExtra("fid", circleModel.getFid());
					mContext.startActivity(intent);

				}
			});
		}

		return view;
	}

	/**
	 * Caches the image and the four text views of one row.
	 */
	class ViewHolder {
		public ImageView picAll;
		public TextView titleaAll, contentAll, threadAll, joinsAll;
	}
}
