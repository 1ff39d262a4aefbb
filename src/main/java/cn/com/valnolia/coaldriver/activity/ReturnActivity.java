/*
 * Lists return-trip logistics entries from the server, ten per page, filtered by origin,
 * destination and date. These filters are kept in three string fields. A header pull runs
 * refreshTask, which starts at row 0 and replaces the list; a footer pull runs loadMoreTask, which
 * uses the current list size as start_row and appends. The choose button opens
 * ReturnChooseActivity with the current filters. When it returns with request 10 and result 100,
 * the new filters are stored and initData shows a loading dialog whose onLoad callback runs
 * refreshTask. Both listeners dismiss mDialogFragment in onFinish, so initData must have run
 * before any request ends.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.model.ReturnModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.ReturnAdapter;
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
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReturnActivity extends BaseActivity
	implements AbPullToRefreshView.OnHeaderRefreshListener,
		   AbPullToRefreshView.OnFooterLoadListener {
    // 标题栏
    @AbIocView(id = R.id.return_title)
    private TitleBar titleBar;
    // 一览list
    @AbIocView(id = R.id.return_list_lstv)
    private ListView list;
    //返程一览
    private List<ReturnModel> mReturnModeList = null;

    private AbPullToRefreshView mAbPullToRefreshView = null;
    /**
     * The adapter holds mReturnModeList itself, so both tasks change that one list in place and
     * then call notifyDataSetChanged.
     */
    private ReturnAdapter mReturnAdapter;

    //提示框
    private AbLoadDialogFragment mDialogFragment = null;
    //http访问
    private AbHttpUtil mAbHttpUtil = null;
    /** Gson 解析 */
    private Gson gson = new Gson();

    /**
     * All three filters start as empty strings, which are sent to the server unchanged; only
     * onActivityResult replaces them.
     */
    private String strFromAdd = ""; // 出发地
    private String strToAdd = "";   // 目的地
    private String strDate = "";    // 有效日期

    @Override
    protected void onCreate(Bundle b) {
	super.onCreate(b);
	setAbContentView(R.layout.layout_return);
	AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.return_root));
	mAbHttpUtil = AbHttpUtil.getInstance(this);
	initTitleBar();
	mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.return_list_ptrv);
	mAbPullToRefreshView.setOnHeaderRefreshListener(this);
	mAbPullToRefreshView.setOnFooterLoadListener(this);
	// '下拉'旋转
	mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources()
		.getDrawable(R.drawable.progress_circular));
	mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources()
		.getDrawable(R.drawable.progress_circular));

	mReturnModeList = new ArrayList<ReturnModel>();
	mReturnAdapter = new ReturnAdapter(this, mReturnModeList);
	list.setAdapter(mReturnAdapter);
	initData();

    }

    /**
     * 下拉刷新
     */
    public void refreshTask() {
	AbRequestParams params = new AbRequestParams();
	params.put("fun", "backinfo.getBackInfoList");
	params.put("ver", "2_4");

	Map<String,String> datMap = new HashMap<String, String>();
	String strUserId = AgentUtils.getUserId(this);      // 用户id
	datMap.put("user_id", strUserId);
	datMap.put("user_type", "2");

	// 目的地
	if ("".equals(strToAdd)) {
	    datMap.put("to_city", "");
	} else {
	    datMap.put("to_city", strToAdd);
	}
	// 发布日期
	if ("".equals(strDate)) {
	    datMap.put("send_data", "");
	} else {
	    datMap.put("send_data", strDate);
	}
	// 出发地
	if ("".equals(strFromAdd)) {
	    datMap.put("from_city", "");
	} else {
	    datMap.put("from_city", strFromAdd);
	}
	datMap.put("start_row", "0");
	// A refresh always fetches the first page, rows 0 to 9, no matter how many rows are loaded
	// now.
	datMap.put("rows_per_page", "10");
	params.put("dat", datMap);

	//////// 请求回调 //////////
	AbStringHttpResponseListener listener = new AbStringHttpResponseListener() {
	    //开始执行前
	    @Override
	    public void onStart() {
	    }

	    //获取数据成功会调用这里
	    public void onSuccess(int statusCode, String dat) {
		ResultModelForString resultModelForString = AgentUtils.fromJson(gson, dat, ResultModelForString.class);
		if (resultModelForString == null) {
		    AbToastUtil.showToast(ReturnActivity.this, "数据解析失败");
		} else {
		    //获取异常码
		    int ret = resultModelForString.getRet();
		    // 成功
		    if (1 == ret) {
			List<Map<String, String>> listFreight = resultModelForString.getDat();
			// An empty first page shows a dialog with no click handler. The list is also cleared,
			// so rows from an earlier filter don't stay on screen under the new one.
			if (listFreight == null || listFreight.isEmpty()) {
			    // 错误对话框
			    DialogUtils.getInstance(ReturnActivity.this).createDialog(
				    "没有查询到返程信息",
				    "确定",
				    null);
			    mReturnModeList.clear();
			    // 设置到清空
			    mReturnAdapter.notifyDataSetChanged();
			} else {
			    // Clearing before the loop makes a refresh replace the list; without it, rows
			    // would be duplicated.
			    mReturnModeList.clear();
			    for (Map<String, String> map : listFreight) {
			    	// Each server row maps key by key onto a ReturnModel; every value goes through
			    	// AgentUtils.objectToString before it is stored.
			    	ReturnModel returnMode = new ReturnModel();
				// 出发地ID
				returnMode.setFromCity(AgentUtils.objectToString(map.get("from_city")));
				// 返程物流id
				returnMode.setBtId(AgentUtils.objectToString(map.get("bt_id")));
				// 目的地 ID
				returnMode.setToCity(AgentUtils.objectToString(map.get("to_city")));
				// 内容
				returnMode.setContent(AgentUtils.objectToString(map.get("content")));
				// 联系人
				returnMode.setContactName(AgentUtils.objectToString(map.get("contactname")));
				// 电话
				returnMode.setTel(AgentUtils.objectToString(map.get("tel")));
				// 有效日期
				returnMode.setDateline(AgentUtils.objectToString(map.get("dateline")));
			    	mReturnModeList.add(returnMode);
			    }
			    // 设置到list
			    mReturnAdapter.notifyDataSetChanged();
			}
		    } else {
			// Any ret other than 1 leaves the list as it is and shows the server's msg.
			AbToastUtil.showToast(ReturnActivity.this, resultModelForString.getMsg());
		    }
		}
	    }

	    //失败，调用
	    @Override
	    public void onFailure(int statusCode, String content, Throwable error) {
		if (statusCode == 600) {
		    PublicToast.showToast(ReturnActivity.this, "请检查您的网络连接是否可用", 1);
		}
	    }

	    //结束执行前
	    @Override
	    public void onFinish() {
		mDialogFragment.dismiss();
		// The header spinner is ended here, while the load-more listener ends the footer spinner
		// instead.
		mAbPullToRefreshView.onHeaderRefreshFinish();
	    }
	};
	mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, listener);

    }

    /**
     * 上拉加载更多
     */
    public void loadMoreTask() {
	AbRequestParams params = new AbRequestParams();
	params.put("fun", "backinfo.getBackInfoList");
	params.put("ver", "2_4");

	Map<String,String> datMap = new HashMap<String, String>();
	String strUserId = AgentUtils.getUserId(this);      // 用户id
	datMap.put("user_id", strUserId);
	datMap.put("user_type", "2");

	if ("".equals(strToAdd)) {
	    datMap.put("to_city", "");
	} else {
	    datMap.put("to_city", strToAdd);
	}
	if ("".equals(strDate)) {
	    datMap.put("send_data", "");
	} else {
	    datMap.put("send_data", strDate);
	}
	if ("".equals(strFromAdd)) {
	    datMap.put("from_city", "");
	} else {
	    datMap.put("from_city", strFromAdd);
	}
	// The next page starts where the loaded rows end. After one full page of 10, start_row is
	// "10"; after a short page of 7, it is "7".
	datMap.put("start_row", String.valueOf(mReturnModeList.size() ));
	datMap.put("rows_per_page", "10");
	params.put("dat", datMap);

	//////// 请求回调 //////////
	AbStringHttpResponseListener listener = new AbStringHttpResponseListener() {

	    @Override
	    public void onStart() {
	    }

	    //获取数据成功会调用这里
	    public void onSuccess(int statusCode, String dat) {
		ResultModelForString resultModelForString = AgentUtils.fromJson(gson, dat, ResultModelForString.class);
		if (resultModelForString == null) {
		    AbToastUtil.showToast(ReturnActivity.this, "数据解析失败");
		} else {
		    //获取异常码
		    int ret = resultModelForString.getRet();
		    // 成功
		    if (1 == ret) {
			List<Map<String, String>> listFreight = resultModelForString.getDat();
			// An empty page only shows the "no more" dialog. The list is not cleared, so the rows
			// already loaded stay.
			if (listFreight == null || listFreight.isEmpty()) {
			    // 错误对话框
			    DialogUtils.getInstance(ReturnActivity.this).createDialog(
				    "没有更多返程信息",
				    "确定",
				    null);
			} else {
			    // Unlike refreshTask, there is no clear here, so the new rows are added after the
			    // existing ones.
			    for (Map<String, String> map : listFreight) {
				ReturnModel returnMode = new ReturnModel();
				// 出发地ID
				returnMode.setFromCity(AgentUtils.objectToString(map.get("from_city")));
				// 返程物流id
				returnMode.setBtId(AgentUtils.objectToString(map.get("bt_id")));
				// 目的地 ID
				returnMode.setToCity(AgentUtils.objectToString(map.get("to_city")));
				// 内容
				returnMode.setContent(AgentUtils.objectToString(map.get("content")));
				// 联系人
				returnMode.setContactName(AgentUtils.objectToString(map.get("contactname")));
				// 电话
				returnMode.setTel(AgentUtils.objectToString(map.get("tel")));
				// 有效日期
				returnMode.setDateline(AgentUtils.objectToString(map.get("dateline")));
				mReturnModeList.add(returnMode);
			    }
			    // 设置到list
			    mReturnAdapter.notifyDataSetChanged();
			}
		    } else {
			AbToastUtil.showToast(ReturnActivity.this, resultModelForString.getMsg());
		    }
		}
	    }

	    //失败，调用
	    @Override
	    public void onFailure(int statusCode, String content, Throwable error) {
		if(statusCode == 600){
		    PublicToast.showToast(ReturnActivity.this, "请检查您的网络连接是否可用",1);
		}
	    }

	    @Override
	    public void onFinish() {
		// This calls dismiss on the dialog created by the last initData even though a footer load
		// did not open one, then ends the footer spinner.
		mDialogFragment.dismiss();
		mAbPullToRefreshView.onFooterLoadFinish();
	    }

	};
	mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, listener);

    }

    /**
     * This also runs after a filter change, so a new loading dialog appears and the list is
     * fetched again from row 0.
     */
    private void initData() {
	// 加载画面
	mDialogFragment = AbDialogUtil.showLoadDialog(this,R.drawable.ic_load, "查询中,请等一小会");
	mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
	    @Override
	    public void onLoad() {
		refreshTask();
	    }
	});
    }

    private void initTitleBar() {

	// 不显示系统默认标题栏
	getTitleBar().setVisibility(View.GONE);
	titleBar.getTxtTitle().setText("返程物流");
	titleBar.getBtnLeft().setVisibility(View.VISIBLE);
	titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		ReturnActivity.this.finish();
	    }
	});
	titleBar.getBtnChoose().setVisibility(View.VISIBLE);
	titleBar.getBtnChoose().setOnClickListener(new View.OnClickListener() {
	    public void onClick(View arg0) {
		Intent te = new Intent(ReturnActivity.this, ReturnChooseActivity.class);
		// The current filters go out under "from", "to" and "times", but onActivityResult reads
		// the results back under "fromadd", "toadd" and "time".
		te.putExtra("from", strFromAdd);
		te.putExtra("to", strToAdd);
		te.putExtra("times", strDate);
		// Request code 10 is the one onActivityResult checks for before applying new filters.
		startActivityForResult(te, 10);
	    }
	});
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
	loadMoreTask();
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
	refreshTask();
    }

    /*
     * 从筛选画面返回后，用选择的出发地、目的地和日期重新查询
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Any other request or result code, such as leaving the chooser without a result of 100, keeps
	// the old filters and list. A missing extra sets its field to null, and that null is then sent
	// as-is.
	if (requestCode == 10 && resultCode == 100) {
	    strFromAdd = data.getStringExtra("fromadd");
	    strToAdd = data.getStringExtra("toadd");
	    strDate = data.getStringExtra("time");
	    initData();
	}
    }

    /**
     * 点击返回按钮事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
	boolean ischeck = false;
	// A back-key press finishes the screen and returns false without calling super; every other
	// event is handled by super.
	if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    ReturnActivity.this.finish();
	} else {
	    ischeck = super.dispatchKeyEvent(event);
	}
	return ischeck;
    }
}
