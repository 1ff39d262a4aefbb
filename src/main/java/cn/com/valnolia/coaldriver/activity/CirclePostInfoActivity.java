/*
 * Shows one forum thread's posts in a pull-to-refresh list and lets a logged-in user favourite,
 * share or reply to it. The thread comes from the intent extra "transfer_key", and its tid goes
 * into every server request. onCreate ends in initData, which opens a loading dialog whose onLoad
 * runs refresh(). refresh fills the list and also records the share data and the favourite state.
 * A pull-down or a filter choice reloads the first page through refreshTask, and a pull-up appends
 * the next page through loadMoreTask. These callbacks share the backing list, the "where" filter,
 * the favourite flag and mDialogFragment, which each request's onFinish dismisses.
 */
package cn.com.valnolia.coaldriver.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.CircleForumModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentProperties;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.CirclePostInfoAdapter;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明：帖子详情
 * 
 */
public class CirclePostInfoActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener ,AbPullToRefreshView.OnFooterLoadListener {

	/**
	 * Bound through the AbIocView annotation rather than findViewById, and used in onCreate right
	 * after setAbContentView.
	 */
	@AbIocView(id = R.id.circle_post_info_lst_circle)
	private ListView lstCircle;

	@AbIocView(id = R.id.circle_post_info_img_save)
	private ImageView imgSave;

	@AbIocView(id = R.id.circle_post_info_title)
	private TitleBar titleBar;

	/**
	 * The click attribute names the handler method as a string, so saveOnClick must keep exactly
	 * this name.
	 */
	@AbIocView(id = R.id.circle_post_info_llyt_save,click = "saveOnClick")
	private LinearLayout llytSave;
	
	/**
	 * Tapping this layout calls shareOnClick, matched by the name given in the click attribute.
	 */
	@AbIocView(id = R.id.circle_post_info_llyt_share,click = "shareOnClick")
	private LinearLayout llytShare;
	
	/**
	 * Tapping this layout calls talkOnClicl; the name must stay spelled exactly as the method is
	 * declared.
	 */
	@AbIocView(id = R.id.circle_post_info_llyt_talk,click = "talkOnClicl")
	private LinearLayout llytTalk;
	//加载窗
	private AbLoadDialogFragment mDialogFragment = null;
	
	/**
	 * Not annotated like the other views; onCreate looks it up with findViewById and registers
	 * this activity for both pull directions.
	 */
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();

	/**
	 * The same list instance is handed to the adapter in onCreate. Callers must therefore change
	 * it in place (clear, add) and then call notifyDataSetChanged, never replace it. Its size also
	 * serves as the next page's start_row.
	 */
	private List<CircleForumModel> list = null;
	private CirclePostInfoAdapter myCircleAdapter = null;
	
	//只看楼主标示
	private String where = "0";
	
	/**
	 * The thread passed in by the caller. saveOnClick, talkOnClicl, refresh, refreshTask and
	 * loadMoreTask all read its tid, so the launching intent must carry this extra.
	 */
	private CircleForumModel mCircleModel;
	/**
	 * True when the thread is in the user's favourites. refresh sets it from the server's
	 * is_favorites, and saveOnClick flips it only after the server confirms.
	 */
	private boolean falg = false;
	/**
	 * The favourite state last requested. The success callback compares it with the two constants
	 * to decide which toast and icon to show.
	 */
	private int is = AgentConstants.IS_SAVEI;
	//分享数据
	private CircleForumModel mShareModel = new CircleForumModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局内容
		setAbContentView(R.layout.layout_circle_post_info);
		// 界面适配
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.circle_post_info_root));
		// The extra is cast directly to CircleForumModel, so the caller must put a serialized
		// CircleForumModel under this key.
		mCircleModel = (CircleForumModel) this.getIntent().getSerializableExtra("transfer_key");
		// 解决拖动后有背景
		lstCircle.setSelector(new ColorDrawable(0));
		// One shared HTTP helper serves the save, refresh, refreshTask and loadMoreTask requests.
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		initTitleBar();
		// The pull-to-refresh container calls back into onHeaderRefresh and onFooterLoad on this
		// activity.
		mAbPullToRefreshView = (AbPullToRefreshView)findViewById(R.id.circle_post_info_ptrv);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		//设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
				
		// The list and adapter are built before initData runs, because refresh's callback clears
		// and fills this list.
		list = new ArrayList<CircleForumModel>();
		myCircleAdapter = new CirclePostInfoAdapter(CirclePostInfoActivity.this, list);
		lstCircle.setAdapter(myCircleAdapter);
		// With both flags true, image loading pauses while the list is scrolled or flung and
		// resumes when it stops.
		lstCircle.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		// Starts the first load: initData shows the loading dialog, and the dialog's onLoad runs
		// refresh().
		initData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 70 matches the one talkOnClicl passes to startActivityForResult. After a
		// reply is saved with RESULT_OK, the whole thread reloads through refresh, which clears
		// the list first.
		if (requestCode == 70 && resultCode == RESULT_OK) {
			initData();
		}
	}

	public void saveOnClick(View v) {
		UserInfoModel user = AgentUtils.getUserInfo(CirclePostInfoActivity.this);
		// Without a stored user, user name or password, the user goes to LoginActivity and no
		// request is sent. The same check opens shareOnClick and talkOnClicl.
		if(null == user || AbStrUtil.isEmpty(user.getUserName()) || AbStrUtil.isEmpty(user.getPassword())) {
			Intent intent = new Intent(CirclePostInfoActivity.this,LoginActivity.class);
			// SINGLE_TOP with CLEAR_TOP reuses an existing LoginActivity on the back stack instead
			// of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(CirclePostInfoActivity.class.getName());
			startActivity(intent);
			return ;
		}
		// falg holds whether the post is currently in favorites, and changes only when the server
		// confirms. "is" names the new state being asked for: falg false means a save request
		// (IS_SAVEI), falg true means a cancel request (NOT_SAVEI).
		if( !falg) {
			is = AgentConstants.IS_SAVEI;
		} else {
			is = AgentConstants.NOT_SAVEI;
		}
		// Request body: "fun" picks the server function and "dat" holds the arguments.
		// favorites_type sends the requested state as its integer text.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "circle.saveFavoritesThread");
		params.put("ver", "2_4");
		Map<String, String> dat = new HashMap<String, String>();
		dat.put("user_id", AgentUtils.getUserId(CirclePostInfoActivity.this));
		dat.put("user_type", "2");
		dat.put("tid", mCircleModel.getTid());
		dat.put("favorites_type", String.valueOf(is));
		params.put("dat", dat);
		
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Only status 600 produces the network toast; any other failure status ends
				// silently, apart from onFinish.
				if(statusCode == 600) {
					PublicToast.showToast(CirclePostInfoActivity.this, "请检查您的网络连接是否可用", Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				mDialogFragment.dismiss();
				// Also ends any header-refresh animation, even though this request was not started
				// by a pull.
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// 处理json数据
				ResultModelForObject model = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if (model != null) {
					// 如果操作成功
					if (1 == model.getRet()) {
						if (AgentConstants.NOT_SAVEI == is) {
							AbToastUtil.showToast(CirclePostInfoActivity.this,"取消收藏");
							falg = false;
							imgSave.setBackgroundResource(R.drawable.circle_post_info_no_save);
						}
						// These are two separate checks, but "is" holds one value, so at most one
						// of them runs per response.
						if(AgentConstants.IS_SAVEI == is) {
							AbToastUtil.showToast(CirclePostInfoActivity.this,"收藏成功");
							falg = true;
							imgSave.setBackgroundResource(R.drawable.circle_post_info_save);
						}
					} else {
						AbToastUtil.showToast(CirclePostInfoActivity.this,model.getMsg());
					}
				} else {
					AbToastUtil.showToast(CirclePostInfoActivity.this,"数据解析失败");
				}
			}
		});
	}
	
	/**
	 * 类说明：分享
	 * 
	 * @param v
	 */
	public void shareOnClick(View v) {
		UserInfoModel user = AgentUtils.getUserInfo(CirclePostInfoActivity.this);
		if(null == user || AbStrUtil.isEmpty(user.getUserName()) || AbStrUtil.isEmpty(user.getPassword())) {
			Intent intent = new Intent(CirclePostInfoActivity.this,LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(CirclePostInfoActivity.class.getName());
			startActivity(intent);
			return ;
		}
		// The share link is FORUM_URL_PREFIX followed by the share id. mShareModel is filled only
		// in refresh's success path, so before that its fields are unset; String.valueOf turns a
		// null prefix into the text "null".
		String url = new StringBuilder(String.valueOf(AgentProperties.FORUM_URL_PREFIX)).append(mShareModel.getShareId()).toString();
		// Builds the share sheet from the thread-level data that refresh saved: subject,
		// description and the first post's author photo.
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(mShareModel.getSubject());
		// titleUrl标题跳转链接
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText(mShareModel.getDescription());
		// 分享图片的地址
		oks.setImageUrl(mShareModel.getUserPhoto());
		// url分享链接
		oks.setUrl(url);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.forum-site.example");
		//分享类型
		oks.setNewsIdType("1");
		// The news id is the thread's tid, which refresh copies from mCircleModel.
		oks.setNewsId(mShareModel.getTid());
		// 启动分享GUI
		oks.show(this);
	}
	
	public void talkOnClicl(View v) {
		UserInfoModel user = AgentUtils.getUserInfo(CirclePostInfoActivity.this);
		if(null == user || AbStrUtil.isEmpty(user.getUserName()) || AbStrUtil.isEmpty(user.getPassword())) {
			Intent intent = new Intent(CirclePostInfoActivity.this,LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(CirclePostInfoActivity.class.getName());
			startActivity(intent);
			return ;
		}
		// Opens the reply screen for this thread. The result returns to onActivityResult with
		// request code 70 and reloads the posts.
		Intent intent = new Intent(CirclePostInfoActivity.this, CircleSaveReplyActivity.class);
		intent.putExtra("tid", mCircleModel.getTid());
		startActivityForResult(intent, 70);
	}
	
	/**
	 * Reloads the first page, rows 0 to 9, of circle.getForumPostList under the current "where"
	 * filter. It runs after a pull-down and after a menu filter choice.
	 */
	public void refreshTask() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "circle.getForumPostList");
		params.put("ver", "2_4");
		Map<String, String> dat = new HashMap<String, String>();
		dat.put("user_id", AgentUtils.getUserId(CirclePostInfoActivity.this));
		dat.put("user_type", "2");
		dat.put("start_row", "0");
		dat.put("rows_per_page", "10");
		dat.put("tid", mCircleModel.getTid());
		dat.put("where", where);
		params.put("dat", dat);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				if(statusCode == 600) {
					PublicToast.showToast(CirclePostInfoActivity.this, "请检查您的网络连接是否可用", Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				mDialogFragment.dismiss();
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// 处理json数据
				ResultModelForObject model = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if (model != null) {
					// 如果操作成功
					if (1 == model.getRet()) {
						// An empty result clears the list and shows a dialog with no button
						// handler, so unlike refresh it does not close the activity.
						if(null == model.getDat() || model.getDat().isEmpty()) {
							DialogUtils.getInstance(CirclePostInfoActivity.this).createDialog("没有查询到此话题", "", null);
							list.clear();
							myCircleAdapter.notifyDataSetChanged();
							return ;
						}
						list.clear();
						// Values in dat are read as Objects and converted with objectToString
						// before they go into the model.
						for( Map<String, Object> map : model.getDat()) {
							CircleForumModel postModel = new CircleForumModel();
							postModel.setPid(AgentUtils.objectToString(map.get("pid")));
							postModel.setUid(AgentUtils.objectToString(map.get("uid")));
							postModel.setDateline(AgentUtils.objectToString(map.get("dateline")));
							postModel.setName(AgentUtils.objectToString(map.get("name")));
						    postModel.setMessage(AgentUtils.objectToString(map.get("message")));
							postModel.setWidth(AgentUtils.objectToString(map.get("width")));
							postModel.setHeight(AgentUtils.objectToString(map.get("height")));
							// A non-empty attachment path is prefixed with the resource base URL;
							// for example, "a/b.jpg" becomes the base URL followed by "a/b.jpg".
							// An empty path leaves the attachment unset.
							if( !AbStrUtil.isEmpty(AgentUtils.objectToString(map.get("attachment")))) {
								postModel.setAttachment(new StringBuilder(String.valueOf(AgentUtils.getResourceUrl(getApplicationContext()))).append(AgentUtils.objectToString(map.get("attachment"))).toString());
							}
							if( !AbStrUtil.isEmpty(AgentUtils.objectToString(map.get("user_photo")))) {
								postModel.setUserPhoto(new StringBuilder(String.valueOf(AgentUtils.getResourceUrl(getApplicationContext()))).append(AgentUtils.objectToString(map.get("user_photo"))).toString());
							}
							postModel.setShareId(AgentUtils.objectToString(map.get("share_id")));
							postModel.setDescription(AgentUtils.objectToString(map.get("description")));
							list.add(postModel);
						}
						myCircleAdapter.notifyDataSetChanged();
					} else {
						AbToastUtil.showToast(CirclePostInfoActivity.this,model.getMsg());
					}
				} else {
					AbToastUtil.showToast(CirclePostInfoActivity.this,"数据解析失败");
				}
			}
		});
	}
	
	/**
	 * Fetches the next page. start_row is the current list size, so with 10 posts shown it
	 * requests rows 10 to 19 under the same "where" filter.
	 */
	public void loadMoreTask() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "circle.getForumPostList");
		params.put("ver", "2_4");
		Map<String, String> dat = new HashMap<String, String>();
		dat.put("user_id", AgentUtils.getUserId(CirclePostInfoActivity.this));
		dat.put("user_type", "2");
		// This offset is correct only if the list holds exactly the rows already fetched under the
		// current filter, which is why refreshTask clears the list before it fills it.
		dat.put("start_row", String.valueOf(list.size()));
		dat.put("tid", mCircleModel.getTid());
	   	dat.put("where",where);
		dat.put("rows_per_page", "10");
		params.put("dat", dat);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				if(statusCode == 600) {
					PublicToast.showToast(CirclePostInfoActivity.this, "请检查您的网络连接是否可用", Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				mDialogFragment.dismiss();
				// Ends the footer animation, because this request was started by a pull-up.
				mAbPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// 处理json数据
				ResultModelForObject model = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if (model != null) {
					// 如果操作成功
					if (1 == model.getRet()) {
						// An empty page means no more posts. The dialog appears and the rows
						// already loaded stay in place.
						if(null == model.getDat() || model.getDat().isEmpty()) {
							DialogUtils.getInstance(CirclePostInfoActivity.this).createDialog("没有更多此话题", "", null);
							return ;
						}
						// New rows are appended without clearing, so the list grows page by page.
						for( Map<String, Object> map : model.getDat()) {
							CircleForumModel postModel = new CircleForumModel();
							postModel.setPid(AgentUtils.objectToString(map.get("pid")));
							postModel.setUid(AgentUtils.objectToString(map.get("uid")));
							postModel.setDateline(AgentUtils.objectToString(map.get("dateline")));
							postModel.setName(AgentUtils.objectToString(map.get("name")));
						    postModel.setMessage(AgentUtils.objectToString(map.get("message")));
							postModel.setWidth(AgentUtils.objectToString(map.get("width")));
							postModel.setHeight(AgentUtils.objectToString(map.get("height")));
							if( !AbStrUtil.isEmpty(AgentUtils.objectToString(map.get("attachment")))) {
								postModel.setAttachment(new StringBuilder(String.valueOf(AgentUtils.getResourceUrl(getApplicationContext()))).append(AgentUtils.objectToString(map.get("attachment"))).toString());
							}
							if( !AbStrUtil.isEmpty(AgentUtils.objectToString(map.get("user_photo")))) {
								postModel.setUserPhoto(new StringBuilder(String.valueOf(AgentUtils.getResourceUrl(getApplicationContext()))).append(AgentUtils.objectToString(map.get("user_photo"))).toString());
							}
							postModel.setShareId(AgentUtils.objectToString(map.get("share_id")));
							postModel.setDescription(AgentUtils.objectToString(map.get("description")));
							list.add(postModel);
						}
						myCircleAdapter.notifyDataSetChanged();
					} else {
						AbToastUtil.showToast(CirclePostInfoActivity.this,model.getMsg());
					}
				} else {
					AbToastUtil.showToast(CirclePostInfoActivity.this,"数据解析失败");
				}
			}
		});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// The request starts inside the dialog's onLoad, so mDialogFragment already points to this
		// dialog when the request's onFinish dismisses it.
		mDialogFragment = AbDialogUtil.showLoadDialog(CirclePostInfoActivity.this, R.drawable.ic_load,"查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				//加载任务
				loadMoreTask();
			}

		});
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Same pattern as onFooterLoad: a loading dialog whose onLoad starts refreshTask for the
		// first page.
		mDialogFragment = AbDialogUtil.showLoadDialog(CirclePostInfoActivity.this, R.drawable.ic_load,"查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				//重新加载任务
				refreshTask();
			}
		});
	}
	
	/**
	 * 类说明：查询数据
	 */
	private void initData() {
		// Shows the loading dialog first; refresh runs only once the dialog calls onLoad.
		mDialogFragment = AbDialogUtil.showLoadDialog(CirclePostInfoActivity.this, R.drawable.ic_load,"查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				//重新加载任务
				refresh();
			}
		});
	}
	
	/**
	 * Loads the thread with circle.getForumPostInfoList. Each item in dat carries a post_list plus
	 * thread-level fields: share_id, subject, description and is_favorites. Unlike refreshTask, it
	 * also updates the share data and the favourite flag.
	 */
	public void refresh() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "circle.getForumPostInfoList");
		params.put("ver", "2_4");
		Map<String, String> dat = new HashMap<String, String>();
		dat.put("user_id", AgentUtils.getUserId(CirclePostInfoActivity.this));
		dat.put("user_type", "2");
		dat.put("start_row", "0");
		dat.put("tid", mCircleModel.getTid());
		dat.put("where", where);
		dat.put("rows_per_page", "10");
		params.put("dat", dat);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				if(statusCode == 600) {
					PublicToast.showToast(CirclePostInfoActivity.this, "请检查您的网络连接是否可用", Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				mDialogFragment.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// 处理json数据
				ResultModelForObject model = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if (model != null) {
					// 如果操作成功
					if (1 == model.getRet()) {
						// No thread data: the dialog's button closes this screen.
						if(null == model.getDat() || model.getDat().isEmpty()) {
							DialogUtils.getInstance(CirclePostInfoActivity.this).createDialog("没有查询到此话题", "确定",new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CirclePostInfoActivity.this.finish();
									DialogUtils.dismissDialog();
								}
							});
							return ;
						}
						// Cleared before the loop, so after one non-empty post_list, list.get(0)
						// below is that list's first post.
						list.clear();
						for( Map<String, Object> map : model.getDat()) {
							// Each thread item keeps its posts under "post_list"; the cast assumes
							// a list of string maps.
							List<Map<String, String>> infoList = (List<Map<String, String>>) map.get("post_list");
							// An item with no posts shows the closing dialog, but the loop goes on
							// to the remaining items and the favourite check below.
							if(null == infoList || infoList.isEmpty()) {
								DialogUtils.getInstance(CirclePostInfoActivity.this).createDialog("没有查询到此话题", "确定",new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										CirclePostInfoActivity.this.finish();
									}
								});
							} else {
								for(Map<String, String> mapInfo : infoList) {
									CircleForumModel postModel = new CircleForumModel();
									postModel.setPid(mapInfo.get("pid"));
									postModel.setUid(mapInfo.get("uid"));
									postModel.setDateline(mapInfo.get("dateline"));
									postModel.setName(mapInfo.get("name"));
								    postModel.setMessage(mapInfo.get("message"));
									postModel.setWidth(mapInfo.get("width"));
									postModel.setHeight(mapInfo.get("height"));
									if( !AbStrUtil.isEmpty(mapInfo.get("attachment"))) {
										postModel.setAttachment(new StringBuilder(String.valueOf(AgentUtils.getResourceUrl(getApplicationContext()))).append(mapInfo.get("attachment")).toString());
									}
									// Unlike attachment, user_photo is always prefixed with the
									// resource base URL, even when it is empty.
									postModel.setUserPhoto(new StringBuilder(String.valueOf(AgentUtils.getResourceUrl(getApplicationContext()))).append(AgentUtils.objectToString(mapInfo.get("user_photo"))).toString());
									postModel.setDescription(mapInfo.get("description"));
									list.add(postModel);
								}
								//保存分享数据
								mShareModel.setShareId(AgentUtils.objectToString(map.get("share_id")));
								mShareModel.setTid(mCircleModel.getTid());
								mShareModel.setSubject(AgentUtils.objectToString(map.get("subject")));
								mShareModel.setDescription(AgentUtils.objectToString(map.get("description")));
								mShareModel.setUserPhoto(list.get(0).getUserPhoto());
							}
							// Only the two constants change the state; any other is_favorites
							// value leaves falg and the icon as they were.
							if(AgentConstants.NOT_SAVEI == AgentUtils.objectToInt(map.get("is_favorites"))) {
								falg = false;
								imgSave.setBackgroundResource(R.drawable.circle_post_info_no_save);
							}
							if(AgentConstants.IS_SAVEI == AgentUtils.objectToInt(map.get("is_favorites"))) {
								falg = true;
								imgSave.setBackgroundResource(R.drawable.circle_post_info_save);
							}
						}
						myCircleAdapter.notifyDataSetChanged();
					} else {
						AbToastUtil.showToast(CirclePostInfoActivity.this,model.getMsg());
					}
				} else {
					AbToastUtil.showToast(CirclePostInfoActivity.this,"数据解析失败");
				}
			}
		});
	}
	
	private void initTitleBar() {
		// Hides the base activity's title bar and uses the TitleBar from this layout instead.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setVisibility(View.GONE);
		titleBar.getTxtLook().setText("全部帖子");
		titleBar.getBtnLook().setVisibility(View.VISIBLE);
		titleBar.getBtnLook().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//定义一个弹出式菜单条目
				final String [] array = new String [] {"全部帖子","只看楼主","只看图片"};
				AlertDialog.Builder builder = new AlertDialog.Builder(CirclePostInfoActivity.this);
				builder.setItems(array,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					   // Each choice stores the filter before reloading through refreshTask, so
					   // the reload and later loadMoreTask pages use that filter.
					   switch (which) {
							case 0://全部帖子
								where = "0";
								titleBar.getTxtLook().setText("全部帖子");
								//加载全部回帖
								mDialogFragment = AbDialogUtil.showLoadDialog(CirclePostInfoActivity.this, R.drawable.ic_load,"查询中,请等一小会");
								mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
									@Override
									public void onLoad() {
										//重新加载任务
										refreshTask();
									}
								});
								break;
							case 1:
								where = "1";
								titleBar.getTxtLook().setText("只看楼主");
								//加载楼主对应的回帖
								mDialogFragment = AbDialogUtil.showLoadDialog(CirclePostInfoActivity.this, R.drawable.ic_load,"查询中,请等一小会");
								mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
									@Override
									public void onLoad() {
										//重新加载任务
										refreshTask();
									}
								});
								break;
							case 2:
								where = "2";
								titleBar.getTxtLook().setText("只看图片");
								//加载图片的回帖
								mDialogFragment = AbDialogUtil.showLoadDialog(CirclePostInfoActivity.this, R.drawable.ic_load,"查询中,请等一小会");
								mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
									@Override
									public void onLoad() {
										//重新加载任务
										refreshTask();
									}
								});
								break;
							default:
								break;
						}
					}
				}).create().show();
			}
		});
		// The left title button closes the screen, just as the back key does in dispatchKeyEvent.
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				CirclePostInfoActivity.this.finish();
			}
		});
	}
	/**
	 * 监护所有回退键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On a back-key press, finishes the activity and reports the event as not handled. Other
		// keys, and every key release, go to the default dispatch.
		boolean handled = true;
		if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
			switch (event.getKeyCode()) {
			// Android返回键 
			case KeyEvent.KEYCODE_BACK:
				finish();
				handled = false;
				break;
			default :
				handled = super.dispatchKeyEvent(event);
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
}
