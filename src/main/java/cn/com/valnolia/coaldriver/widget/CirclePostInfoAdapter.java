/*
 * Binds forum reply records to list rows showing avatar, name, message, time and an optional
 * attachment image. Tapping the attachment opens CirclePostInfoImageActivity with the attachment
 * value under "photo". Tapping the report control first checks the stored user info. If a user
 * name and password are present, a confirmation dialog appears, and confirming posts a
 * "circle.saveReportPost" request carrying the user id and the row's tid and pid, then toasts the
 * outcome. Otherwise LoginActivity is opened. The HTTP helper used by every row's report listener
 * is a field refreshed in getView, so it is already set before any row can be clicked.
 */
package cn.com.valnolia.coaldriver.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.CirclePostInfoActivity;
import cn.com.valnolia.coaldriver.activity.CirclePostInfoImageActivity;
import cn.com.valnolia.coaldriver.activity.LoginActivity;
import cn.com.valnolia.coaldriver.model.CircleForumModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;

import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 圈子盖楼详情Adapter
 * 
 * 
 */
public class CirclePostInfoAdapter extends BaseAdapter {

	private Context mContext;
	private List<CircleForumModel> mData;
	private LayoutInflater mInflater;

	/**
	 * Stays null until the first getView call assigns it; every report request posted from any row
	 * goes through this shared instance.
	 */
	private AbHttpUtil mAbHttpUtil = null;
	private AbLoadDialogFragment mDialogFragment = null;
	/**
	 * One Gson instance reused to parse every report response.
	 */
	private Gson gson = new Gson();

	/**
	 * The list is held by reference, not copied, so a caller changing it must then notify the
	 * adapter.
	 */
	public CirclePostInfoAdapter(Context c, List<CircleForumModel> data) {
		mContext = c;
		mData = data;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getItem and getView are never asked for a position in
		// that case.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reassigned on every bind; the value does not vary by row, it only guarantees the field
		// is non-null before a report click runs.
		mAbHttpUtil = AbHttpUtil.getInstance(mContext);
		ViewHolder holder;
		// Rows are recycled: a new row is inflated and its views are cached in a ViewHolder tag
		// only when no convertView is supplied.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_circle_post_info_list,
					null);
			holder = new ViewHolder();
			holder.imgPic = (RoundImageView) convertView
					.findViewById(R.id.item_circle_post_info_img_pic);
			holder.message = (TextView) convertView
					.findViewById(R.id.item_circle_post_info_txt_message);
			holder.attachment = (ImageView) convertView
					.findViewById(R.id.item_circle_post_info_img_attachment);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_circle_post_info_txt_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.item_circle_post_info_txt_time);
			holder.reportPost = (LinearLayout) convertView
					.findViewById(R.id.item_circle_post_info_llyt_report_post);
			LinearLayout rootView = (LinearLayout) convertView.findViewById(R.id.item_circle_post_info_root);
			// Scaling runs only on first inflation; a recycled row already has its scaled sizes
			// and is not scaled again.
			AbViewUtil.scaleContentView(rootView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Declared final so the click listeners below capture this row's model rather than
		// whatever the recycled view showed before.
		final CircleForumModel circleModel = mData.get(position);
		
		AgentUtils.displayImageView(circleModel.getUserPhoto(), holder.imgPic);
		
		// Both branches must set visibility, because a recycled view could otherwise keep the
		// attachment shown or hidden from its previous row.
		if(!AbStrUtil.isEmpty(circleModel.getAttachment())){
			holder.attachment.setVisibility(View.VISIBLE);
			AgentUtils.displayImageView(circleModel.getAttachment(), holder.attachment);
			// Installing a new listener on each bind replaces the one left by the row's previous
			// item, so the photo extra always matches the current model.
			holder.attachment.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					Intent it = new Intent(mContext, CirclePostInfoImageActivity.class);
					it.putExtra("photo", circleModel.getAttachment());
					mContext.startActivity(it);
				}
			});
		}else{
			holder.attachment.setVisibility(View.GONE);
		}
		
		holder.name.setText(circleModel.getName());
		holder.message.setText(circleModel.getMessage());
		holder.time.setText(circleModel.getDateline());
		
		// Also replaced on every bind so that a report targets this row's tid and pid.
		holder.reportPost.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A null user info, or an empty user name or password, all count as logged out and
				// take the login branch.
				UserInfoModel userInfo = AgentUtils.getUserInfo(mContext);
				if (userInfo != null 
						&& !AbStrUtil.isEmpty(userInfo.getUserName())
						&& !AbStrUtil.isEmpty(userInfo.getPassword())) {
					//点击举报式
					DialogUtils.getInstance(mContext).createDialog("", "是否举报", "", null, "", new OnClickListener() {
						
						@Override
						public void onClick(View v1) {
							// The request names the server function and version at the top level
							// and nests the payload in "dat": user_type is fixed at "2", followed
							// by the current user id and the post identifiers tid and pid.
							AbRequestParams params = new AbRequestParams();
							params.put("fun", "circle.saveReportPost");
							params.put("ver", "2_4");
							Map<String, String> map = new HashMap<String, String>();
							map.put("user_type", "2");
							map.put("user_id", AgentUtils.getUserId(mContext));
							map.put("tid", circleModel.getTid());
							map.put("pid", circleModel.getPid());
							params.put("dat", map);
							
							// The post is asynchronous: the dialog is dismissed right after this
							// call returns, before any response arrives.
							mAbHttpUtil.post(AgentUtils.getServerUrl(mContext), params, new AbStringHttpResponseListener() {
								
								@Override
								public void onStart() {
									
								}
								
								@Override
								public void onSuccess(int statusCode, String content) {
									
									// A null result from fromJson is treated as an unparseable
									// body and shown as a parse-failure toast.
									ResultModelForString json = AgentUtils.fromJson(gson, content, ResultModelForString.class);
									if (json != null) {
										// A ret of 1 means success; any other value shows the
										// server's own msg text.
										if (1 == json.getRet()) {
											AbToastUtil.showToast(mContext, "举报成功");
										}else {
											AbToastUtil.showToast(mContext, json.getMsg());
										}
									}else {
										AbToastUtil.showToast(mContext, "数据解析失败");
									}
								}
								
								@Override
								public void onFinish() {
								}
								
								@Override
								public void onFailure(int statusCode, String content,
										Throwable error) {
									
									// Only status 600 produces a network-unavailable toast; any
									// other failure status shows nothing.
									switch (statusCode) {
									case 600:
										PublicToast.showToast(mContext, "请检查您的网络连接是否可用", 1);
										break;

									}
								}
							});
							//关闭对话框
							DialogUtils.dismissDialog();
						}
					});
				} else {
					Intent intent = new Intent(mContext, LoginActivity.class);
					// CLEAR_TOP finishes activities above an existing LoginActivity in the task,
					// and SINGLE_TOP reuses that instance instead of creating another one.
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The action string carries CirclePostInfoActivity's class name for
					// LoginActivity to read.
					intent.setAction(CirclePostInfoActivity.class.getName());
					mContext.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Caches one row's views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		RoundImageView imgPic;
		TextView message;
		ImageView attachment;
		TextView name;
		TextView time;
		LinearLayout reportPost;
	}
}
