/*
 * Shows a scrollable list of coal types fetched from the server, with pull-down refresh and
 * pull-up paging. Each time the activity resumes, it opens a loading dialog whose load callback
 * starts refreshTask. refreshTask replaces the list with the first page, and loadMoreTask appends
 * the next page, using the current list size as the start row. Both requests parse the same JSON
 * shape into CoalModel items and add them to one list that the adapter also holds.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.CoalModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.CoalInfoListAdapter;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 煤品种列表页
 */
public class CoalInfoListActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener{
	/**
	 * Bound through the AbIocView annotation to the title bar view with this id, then configured
	 * in initTitleBar.
	 */
	@AbIocView(id = R.id.coal_info_list_title)
	private TitleBar titleBar;

	
    private AbPullToRefreshView mAbPullToRefreshView = null;
    private CoalInfoListAdapter mCoalInfoListAdapter =null;
    /**
     * The same list instance is handed to the adapter, so changing it and then calling
     * notifyDataSetChanged updates the ListView. Its size is also the paging offset for
     * loadMoreTask.
     */
    private List<CoalModel> mCoalModelList =null;
    private ListView mListView = null;

	/**
	 * Set in initData on every resume; the onFinish of both requests dismisses it.
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	private AbHttpUtil mAbHttpUtil = null;

	private Gson gson = new Gson();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the root is scaled and before any findViewById lookups
        // below.
        setAbContentView(R.layout.layout_coal_info_list);
        
		//缩放
		AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.coal_info_list_root));

		mAbHttpUtil = AbHttpUtil.getInstance(this);

		initTitleBar();
		
        mAbPullToRefreshView = (AbPullToRefreshView)findViewById(R.id.coal_info_list_ptrv);
        mListView = (ListView)findViewById(R.id.coal_info_list_lstv);
        
    	//设置监听器
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        
        //设置进度条的样式
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));

        // Created once here and never reassigned, because the adapter keeps this reference.
        mCoalModelList = new ArrayList<CoalModel>();
        mCoalInfoListAdapter = new CoalInfoListAdapter(this, mCoalModelList);
        mListView.setAdapter(mCoalInfoListAdapter);
        
    }
    
    private void initTitleBar(){
    	//隐藏默认标题栏
    	getTitleBar().setVisibility(View.GONE);
    	
    	//初始化标题栏
    	titleBar.getTxtTitle().setText("煤老板·买煤客户端");
		titleBar.getBtnLeft().setVisibility(View.GONE);
    }
    
    
    /**
     * Calls initData on every resume, so coming back to this screen always reloads from the first
     * page.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	

    	//加载列表数据
    	initData();
		
    }

	/**
	 * Shows the loading dialog, and the request only starts in its onLoad callback.
	 */
	private void initData(){
		
		//显示提示
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load,"查询中,请等一小会");
		//添加回调函数
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

			@Override
			public void onLoad() {
				refreshTask();				
			}

		});

	}
	
	//加载
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		loadMoreTask();	
	}

	//刷新
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		refreshTask();
	}
	
    /**
     * Requests the first page and, on success, replaces the whole list.
     */
    public void refreshTask(){
    	final AbRequestParams params = new AbRequestParams();
    	params.put("fun", "buy.getCoalTypeList");
		params.put("ver", "2_4");
		
		Map<String, String> map = new HashMap<String,String>();
		map.put("user_id", AgentUtils.getUserId(CoalInfoListActivity.this));
		map.put("user_type", "2");
		// A refresh always asks for rows 0 to 9.
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		
		// The per-call arguments travel as a nested map under the "dat" key, next to "fun" and
		// "ver".
		params.put("dat", map);
    	final String url = AgentUtils.getServerUrl(getApplicationContext());

    	
    	mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

    		@Override
    		public void onStart() {    			
    		}

    		@Override
    		public void onFinish() {
    			// onFinish runs after either success or failure, so it both closes the dialog and
    			// stops the header spinner.
    			mDialogFragment.dismiss();
    			mAbPullToRefreshView.onHeaderRefreshFinish();
    		}
    		
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Only a status code of 600 produces the network toast; any other failure shows
				// nothing.
				if (statusCode==600){
		            PublicToast.showToast(CoalInfoListActivity.this, "请检查您的网络连接是否可用",1);
		        }
			}

    		@Override
    		public void onSuccess(int statusCode, String content) {
    			// A null result means the content could not be parsed, which leads to the "数据解析失败"
    			// toast in the else branch below.
    			ResultModelForString resultModel = AgentUtils.fromJson(gson, content, ResultModelForString.class);
    			if (resultModel != null){
					if (1 == resultModel.getRet()){
						// Cleared before adding, so a refresh never keeps the rows from an earlier
						// page.
						mCoalModelList.clear();
						List<Map<String, String>> list = resultModel.getDat();
						for (Map<String, String> map:list){
							CoalModel coalModel = new CoalModel();
							coalModel.setTypeId(map.get("coal_type_id"));
							coalModel.setType(map.get("coal_type_name"));
							coalModel.setHeat(map.get("dis_caloricity"));
							// The price field is stored through setOrefield.
							coalModel.setOrefield(map.get("dis_price"));
							
							// Only a non-empty picture value gets a background URL, built by
							// prefixing the resource base URL; otherwise the URL stays unset.
							String pic_url = AgentUtils.objectToString(map.get("picture"));
							if (!AbStrUtil.isEmpty(pic_url)){
								coalModel.setBgUrl(AgentUtils.getResourceUrl(CoalInfoListActivity.this)+ map.get("picture"));
							}
							mCoalModelList.add(coalModel);
						}
						mCoalInfoListAdapter.notifyDataSetChanged();
						
					}else{
						AbToastUtil.showToast(CoalInfoListActivity.this, resultModel.getMsg());
					}
				}else{
					AbToastUtil.showToast(CoalInfoListActivity.this, "数据解析失败");
				}
    		}
    	});
    }
    
    /**
     * Requests the page that follows the rows already shown and appends it to the list.
     */
    public void loadMoreTask(){
    	final AbRequestParams params = new AbRequestParams();
    	params.put("fun", "buy.getCoalTypeList");
		params.put("ver", "2_4");
		
		Map<String, String> map = new HashMap<String,String>();
		map.put("user_id", AgentUtils.getUserId(CoalInfoListActivity.this));
		map.put("user_type", "2");
		// The offset is the current row count: after one full page of 10 rows it sends "10", and
		// after two pages it sends "20".
		map.put("start_row", mCoalModelList.size()+"");
		map.put("rows_per_page", "10");
		
		params.put("dat", map);
    	final String url = AgentUtils.getServerUrl(getApplicationContext());    	

    	
    	mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

    		@Override
    		public void onStart() {    			
    		}

    		@Override
    		public void onFinish() {
    			mDialogFragment.dismiss();
    			// Stops the footer spinner on success or failure, so the user can pull up again.
    			mAbPullToRefreshView.onFooterLoadFinish();
    		}
    		
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				if (statusCode==600){
		            PublicToast.showToast(CoalInfoListActivity.this, "请检查您的网络连接是否可用",1);
		        }
			}

    		@Override
    		public void onSuccess(int statusCode, String content) {
    			ResultModelForString resultModel = AgentUtils.fromJson(gson, content, ResultModelForString.class);
    			if (resultModel != null){
					if (1 == resultModel.getRet()){
						// Unlike refreshTask, the list is not cleared here, so new rows are
						// appended after the existing ones.
						List<Map<String, String>> list = resultModel.getDat();
						for (Map<String, String> map:list){
							CoalModel coalModel = new CoalModel();
							coalModel.setTypeId(map.get("coal_type_id"));
							coalModel.setType(map.get("coal_type_name"));
							coalModel.setHeat(map.get("dis_caloricity"));
							coalModel.setOrefield(map.get("dis_price"));
							
							String pic_url = AgentUtils.objectToString(map.get("picture"));
							if (!AbStrUtil.isEmpty(pic_url)){
								coalModel.setBgUrl(AgentUtils.getResourceUrl(CoalInfoListActivity.this)+ map.get("picture"));
							}
							mCoalModelList.add(coalModel);
						}
						mCoalInfoListAdapter.notifyDataSetChanged();
						
					}else{
						AbToastUtil.showToast(CoalInfoListActivity.this, resultModel.getMsg());
					}
				}else{
					AbToastUtil.showToast(CoalInfoListActivity.this, "数据解析失败");
				}
    		}
    	});
    }

	
	/**
	 * Only calls the superclass; no request is cancelled when the activity pauses.
	 */
	@Override
	public void onPause() {
		super.onPause();

	}
	
}
