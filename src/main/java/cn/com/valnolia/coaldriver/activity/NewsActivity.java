/*
 * Shows news as sliding tabs, one tab per news category fetched from the server. onCreate lays out
 * the screen and opens a load dialog; the dialog's onLoad callback calls initType, which posts
 * "news.getNewsTypeList" and fills mTypeModelList from the reply. On a successful, non-empty
 * reply, initNewsList builds one NewsListFragment per category, passing its id under the "type"
 * key, and hands the fragments and tab names to the sliding tab view. The request's onFinish
 * dismisses the dialog.
 */
package cn.com.valnolia.coaldriver.activity;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.model.TypeModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.ab.view.sliding.AbSlidingTabView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资讯
 */
public class NewsActivity extends BaseActivity {

	/**
	 * Written only by initType and read only by initNewsList. Each entry becomes one tab, in
	 * server order.
	 */
	private List<TypeModel> mTypeModelList = new ArrayList<TypeModel>(); // 资讯分类集合
	@AbIocView(id = R.id.news_title)
	private TitleBar titleBar; // 标题栏
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	private AbLoadDialogFragment mDialogFragment = null;
	private AbSlidingTabView mAbSlidingTabView; // 分类多选卡
	/**
	 * Overwritten for each category in initNewsList, so afterwards it refers to the last fragment
	 * built.
	 */
	private NewsListFragment page;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_news);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.news_llyt_root));
		mAbHttpUtil = AbHttpUtil.getInstance(this);

		// 初始化顶部栏
		initTitleBar();
		// 资讯
		mAbSlidingTabView = (AbSlidingTabView) findViewById(R.id.news_mAbSlidingTabView);
		// Keeps up to four pages on each side of the current one alive, so nearby category
		// fragments are not recreated and do not fetch again when the user swipes back.
		mAbSlidingTabView.getViewPager().setOffscreenPageLimit(4);
		// 查询进度条显示
		mDialogFragment = AbDialogUtil.showLoadDialog(NewsActivity.this,
				R.drawable.ic_load, "查询中,请等一小会");
		// The category request starts only from the load dialog's onLoad callback. mDialogFragment
		// must therefore be set here before onFinish dismisses it.
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				initType();
			}
		});

	}

	/**
	 * 描述：资讯分类查询
	 *
	 */
	private void initType() {
		AbRequestParams params = new AbRequestParams();
		// 参数
		params.put("fun", "news.getNewsTypeList");
		params.put("ver", "2_4");
		Map<String, String> mapOfDat = new HashMap<String, String>();
		mapOfDat.put("user_id", AgentUtils.getUserId(this));
		mapOfDat.put("user_type", "2");
		// Per-call data goes in a nested "dat" map, beside the "fun" and "ver" fields that pick
		// the server function.
		params.put("dat", mapOfDat);

		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					public void onStart() {
					}

					public void onSuccess(int statusCode, String content) {
						ResultModelForString result = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (result != null) {
							if (1 == result.getRet()) {
								// Cleared only after a successful reply (ret 1), so a repeated
								// load replaces the categories rather than doubling the tabs.
								mTypeModelList.clear();
								for (Map<String, String> map : result.getDat()) {
									TypeModel typeModel = new TypeModel();
									typeModel.setId(map.get("type_id"));
									typeModel.setName(map.get("type_name"));
									mTypeModelList.add(typeModel);
								}
								// With zero categories no tabs are built, and the screen keeps
								// only its title bar.
								if (!mTypeModelList.isEmpty()) {
									initNewsList();
								}
							} else {
								AbToastUtil.showToast(NewsActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil
									.showToast(NewsActivity.this, "数据解析失败");
						}
					}

					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 shows the network toast; any other failure code shows
						// nothing.
						if (statusCode == 600) {
							PublicToast.showToast(NewsActivity.this,
									"请检查您的网络连接是否可用",
									1);
						}
					}

					public void onFinish() {
						// onFinish runs after both success and failure, so the dialog closes
						// either way.
						mDialogFragment.dismiss();
					}

				});
	}


	protected void initNewsList() {
		// 创建Fragment
		List<Fragment> mFragments = new ArrayList<Fragment>();
		// 创建分类标签内容集合
		List<String> tabTexts = new ArrayList<String>();
		for (TypeModel typeModel : mTypeModelList) {
			page = new NewsListFragment();
			Bundle bundle = new Bundle();
			// NewsListFragment reads this id back in onCreateContentView and sends it as
			// "type_id".
			bundle.putString("type", typeModel.getId());
			page.setArguments(bundle);
			mFragments.add(page);
			tabTexts.add(typeModel.getName());
		}
		mAbSlidingTabView.setTabTextColor(Color.BLACK);
		mAbSlidingTabView.setTabTextSize(50);
		mAbSlidingTabView.setTabSelectColor(Color.rgb((int) 30, (int) 168,
				(int) 131));
		mAbSlidingTabView.setTabBackgroundResource(R.drawable.slide_tab_bg);
		mAbSlidingTabView.setTabLayoutBackgroundResource(R.drawable.slide_top);
		// 添加内容数据
		mAbSlidingTabView.addItemViews(tabTexts, mFragments);
		mAbSlidingTabView.setTabPadding(10, 8, 10, 8);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		// Hides the base activity's title bar and uses the layout's own TitleBar instead.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("资讯");
		titleBar.getBtnLeft().setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
