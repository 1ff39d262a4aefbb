/*
 * Shows a three-column grid of provinces that the server returns for the current user. onCreate
 * builds the grid around a list it shares with ProvinceGridAdapter, then initData opens a loading
 * dialog whose onLoad callback starts refreshTask; pulling the header down runs refreshTask again.
 * The response listener refills the shared list in place and notifies the adapter, and its
 * onFinish dismisses the loading dialog and ends the header spinner, so mDialogFragment has to
 * exist before any request finishes. Footer loading is switched off and its callback does nothing.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ProvinceModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.ProvinceGridAdapter;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProvinceGridActivity extends BaseActivity implements
	AbPullToRefreshView.OnHeaderRefreshListener,
	AbPullToRefreshView.OnFooterLoadListener {

    @AbIocView(id = R.id.province_grid_title)
    private TitleBar titleBar;
    private GridView mGridView = null; //显示列表
    //网格
    private List<ProvinceModel> mProvinceModeList = null;

    private AbPullToRefreshView mAbPullToRefreshView = null;

    //提示框
    private AbLoadDialogFragment mDialogFragment = null;
    private ProvinceGridAdapter mProvinceGridAdapter;

    //http访问
    private AbHttpUtil mAbHttpUtil = null;
    /**Gson 解析 */
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle b) {
	super.onCreate(b);
	setAbContentView(R.layout.layout_province_grid);
	AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.province_grid_root));
	mAbHttpUtil = AbHttpUtil.getInstance(this);

	initTitleBar();

	mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.province_grid_ptrv_province);
	mGridView = (GridView) findViewById(R.id.province_grid_gdv_province);

	mAbPullToRefreshView.setOnHeaderRefreshListener(this);
	// Only the header refresh is wired up; load-more is disabled here, which is why onFooterLoad
	// can stay empty.
	mAbPullToRefreshView.setLoadMoreEnable(false);
	//'下拉'
	mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
	// The list is created once and handed to the adapter; refreshTask clears and refills this same
	// instance, so notifyDataSetChanged picks up the new rows.
	mProvinceModeList = new ArrayList<ProvinceModel>();
	mProvinceGridAdapter = new ProvinceGridAdapter(this, mProvinceModeList);

	// Column width and spacing go through AbViewUtil.scaleValue, so they scale with the rest of
	// the layout.
	mGridView.setColumnWidth(AbViewUtil.scaleValue(this, 330));
	mGridView.setGravity(Gravity.CENTER);
	mGridView.setHorizontalSpacing(AbViewUtil.scaleValue(this, 20));
	mGridView.setNumColumns(3);
	mGridView.setPadding(0, 0,0,0);
	// The column count is fixed at three, and STRETCH_COLUMN_WIDTH lets those three columns widen
	// to fill any width left over.
	mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
	mGridView.setVerticalSpacing(AbViewUtil.scaleValue(this, 20));
	mGridView.setAdapter(mProvinceGridAdapter);
	// Both flags are true, so image loading pauses during a finger drag and during a fling.
	mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true)); // 设置滑动时停止加载

	// No request is sent here; initData only shows the dialog, and the request starts from the
	// dialog's onLoad callback.
	initData();
	AgentUtils.showIntroduction(this, ProvinceGridActivity.class.getName(), false);
	
    }

    /**
     * 下拉刷新
     */
    public void refreshTask() {
	AbRequestParams params = new AbRequestParams();
	params.put("fun", "trans.getRouteProvinceList");
	params.put("ver", "2_4");

	Map<String, String> datMap = new HashMap<String, String>();
	String strUserId = AgentUtils.getUserId(this);      // 用户id
	datMap.put("user_id", strUserId);
	datMap.put("user_type", "2");

	datMap.put("start_row", "0");
	// There is no paging on this screen, so one request asks for rows 0 to 98; only the first 99
	// provinces can ever be shown.
	datMap.put("rows_per_page", "99");
	params.put("dat", datMap);

	//////// 请求回调 //////////
	AbStringHttpResponseListener listener = new AbStringHttpResponseListener() {
	    //开始执行前
	    @Override
	    public void onStart() {
	    }

	    //获取数据成功会调用这里
	    public void onSuccess(int statusCode, String dat) {
		// A null result is treated as a parse failure: a toast is shown and the grid keeps its
		// current contents.
		ResultModelForObject resultModelForObject = AgentUtils.fromJson(gson, dat, ResultModelForObject.class);
		if (resultModelForObject == null) {
		    AbToastUtil.showToast(ProvinceGridActivity.this, "数据解析失败");
		} else {
		    //获取异常码
		    int ret = resultModelForObject.getRet();
		    // 成功
		    if (1 == ret) {
			List<Map<String, Object>> listWaybill = resultModelForObject.getDat();
			// With nothing to choose from, the dialog's confirm button closes this screen as well
			// as the dialog.
			if (listWaybill == null || listWaybill.isEmpty()) {
			    // 错误对话框
			    DialogUtils.getInstance(ProvinceGridActivity.this).createDialog(
				    "没有获取到省份数据",
				    "确定",
				    new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					    ProvinceGridActivity.this.finish();
					    DialogUtils.dismissDialog();
					}
				    });
			} else {
			    // Clearing first means a pull-to-refresh replaces the old cells instead of adding
			    // duplicates after them.
			    mProvinceModeList.clear();
			    for (Map<String, Object> map : listWaybill) {
				ProvinceModel ProvinceMode = new ProvinceModel();
				// 省id
				ProvinceMode.setId(AgentUtils.objectToString(map.get("province_id")));
				// 省pic
				if (!AbStrUtil.isEmpty(AgentUtils.objectToString(map.get("province_pic")))){
				    // The picture URL is only set when province_pic is non-empty. It is the
				    // resource base URL followed by that path, so a base R and a pic "p.png" give
				    // R + "p.png". Otherwise the model keeps its default picture URL.
				    ProvinceMode.setProvincePicUrl(AgentUtils.getResourceUrl(getApplicationContext()) + AgentUtils.objectToString(map.get("province_pic")));
				}
				// 省名称
				ProvinceMode.setProvinceName(AgentUtils.objectToString(map.get("province_name")));
				mProvinceModeList.add(ProvinceMode);
			    }
			    // 设置到网格
			    mProvinceGridAdapter.notifyDataSetChanged();
			}
		    } else {
			AbToastUtil.showToast(ProvinceGridActivity.this, resultModelForObject.getMsg());
		    }
		}
	    }

	    //失败，调用
	    @Override
	    public void onFailure(int statusCode, String content, Throwable error) {
		// Only status 600 shows the network toast; any other failure shows nothing here, and
		// onFinish still does the cleanup.
		if (statusCode == 600) {
		    PublicToast.showToast(ProvinceGridActivity.this, "请检查您的网络连接是否可用", 1);
		}
	    }

	    //结束执行前
	    @Override
	    public void onFinish() {
		// This dismisses the dialog from initData even when the request came from a header pull,
		// then stops the header spinner.
		mDialogFragment.dismiss();
		mAbPullToRefreshView.onHeaderRefreshFinish();
	    }
	};
	mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, listener);

    }

    /**
     * The dialog is created before refreshTask can run, because refreshTask's onFinish dismisses
     * mDialogFragment.
     */
    private void initData() {
	// 加载画面
	mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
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
	titleBar.getTxtTitle().setText("选择目的地省份");
	// The size is given in raw pixels (COMPLEX_UNIT_PX) after scaling, so it follows the same
	// layout scale as the grid.
	titleBar.getTxtTitle().setTextSize(TypedValue.COMPLEX_UNIT_PX, AbViewUtil.scaleValue( ProvinceGridActivity.this, 60));
	titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		ProvinceGridActivity.this.finish();
	    }
	});
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {

    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
	refreshTask();
    }

    // 点击返回按钮事件
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
	boolean ischeck = false;
	// A back-key press finishes the screen and returns false without passing the event to super;
	// every other key event goes through super as usual.
	if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    ProvinceGridActivity.this.finish();
	} else {
	    ischeck = super.dispatchKeyEvent(event);
	}
	return ischeck;
    }

    @Override
    public void onPause() {
	super.onPause();
    }
}
