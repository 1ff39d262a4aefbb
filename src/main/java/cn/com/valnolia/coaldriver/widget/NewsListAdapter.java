/*
 * Shows news models as rows with a picture, title, author and date, and opens a web view screen
 * for the tapped item. getView reuses rows through a holder and loads the picture through
 * AgentUtils.displayImageView. It attaches a click listener that builds the intent from the bound
 * model, falling back to a URL built from the news id when the item has none.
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
import cn.com.valnolia.coaldriver.activity.CommonWebviewActivity;
import cn.com.valnolia.coaldriver.activity.NewsActivity;
import cn.com.valnolia.coaldriver.model.NewsModel;
import cn.com.valnolia.coaldriver.utils.AgentProperties;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {
	
	private List<NewsModel> mList;
	private Context mContext;
	public NewsListAdapter(Context context ,List<NewsModel> datas){
		this.mContext = context;
		this.mList = datas;
	}
	
	public int getCount() {
		// A null list reads as an empty list; getItem and getView do no such check.
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_news_lst, null);
			viewHolder = new ViewHolder();
			viewHolder.imgPic = (ImageView) convertView
					.findViewById(R.id.item_news_lst_img_pic);
			viewHolder.txtTitle = (TextView) convertView
					.findViewById(R.id.item_news_lst_txt_title);
			viewHolder.txtAuthor = (TextView) convertView
					.findViewById(R.id.item_news_lst_txt_author);
			viewHolder.txtTime = (TextView) convertView
					.findViewById(R.id.item_news_lst_txt_time);
			// scale
			LinearLayout root = (LinearLayout) convertView
					.findViewById(R.id.item_news_lst_root);
			// Runs only when a row is first inflated, so a reused row is not scaled again.
			AbViewUtil.scaleContentView(root);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final NewsModel newsModel =  mList.get(position);
		AgentUtils.displayImageView(newsModel.getNewsPic(),viewHolder.imgPic);
		viewHolder.txtTitle.setText(newsModel.getNewsTitle());
		viewHolder.txtAuthor.setText(newsModel.getNewsAuthor());
		viewHolder.txtTime.setText(newsModel.getDateline());
		// The whole row is the tap target, and the listener is replaced on every bind so it always
		// captures the model now shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, CommonWebviewActivity.class);
				// For example, a news URL of "" with id "7" sends NEWS_URL_PREFIX followed by "7"
				// as the url extra.
				if(!AbStrUtil.isEmpty(newsModel.getNewsUrl())){
					intent.putExtra("url", newsModel.getNewsUrl());
				}else{
					intent.putExtra("url", AgentProperties.NEWS_URL_PREFIX+newsModel.getNewsId());
				}
				intent.putExtra("title", "资讯详情");
				intent.putExtra("news_title", newsModel.getNewsTitle());
				intent.putExtra("news_pic", newsModel.getNewsPic());
				intent.putExtra("news_id", newsModel.getNewsId());
				intent.putExtra("description", newsModel.getDescription());
				// The explicit class set above picks the target screen; the action only travels
				// with the intent for the receiver to read.
				intent.setAction(NewsActivity.class.getName());
				
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView imgPic; //图片
		TextView txtTitle;//标题
		TextView txtAuthor;//作者
		TextView txtTime;//时间
 	}
	
}
