/*
 * A selection screen where the driver picks a colliery and then one of three consecutive dates
 * before going on to NumListActivity. onCreate lets only logged-in users with a car number
 * continue, and then loads the colliery list. Each server call runs behind a load dialog whose
 * load callback sends the POST, and the dialog is dismissed in onFinish. Picking a colliery
 * fetches the server date once and builds three dates from it. Later picks reuse those dates and
 * clear the chosen one. collieryId and canDate hold the choices, and nextOnClick passes them on as
 * extras.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.BayNumDateModel;
import cn.com.valnolia.coaldriver.model.CollieryModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.BayNumDateListAdapter;
import cn.com.valnolia.coaldriver.widget.CollieryListAdapter;
import cn.com.valnolia.coaldriver.widget.NoScrollListView;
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
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自提选择
 */
public class BayNumSelectActivity extends BaseActivity {

	@AbIocView(id = R.id.bay_num_select_nslv_date)
	private NoScrollListView nslvDate;
	
	@AbIocView(id = R.id.bay_num_select_nslv_coal)
	private NoScrollListView nslvCoal;

	@AbIocView(id = R.id.bay_num_select_txt_date)
	private TextView txtDate;
	
	@AbIocView(id = R.id.bay_num_select_txt_coal)
	private TextView txtCoal;
	
	@AbIocView(id = R.id.bay_num_select_title)
	private TitleBar titleBar;
	
	@AbIocView(id = R.id.bay_num_select_img_coal_arrow)
	private ImageView imgCoalArrow;
	
	@AbIocView(id = R.id.bay_num_select_img_date_arrow)
	private ImageView imgDateArrow;
	
	@AbIocView(click = "dateOnSelect", id = R.id.bay_num_select_llyt_date)
	private LinearLayout llytDate;
	
	@AbIocView(click = "coalOnSelect", id = R.id.bay_num_select_llyt_coal)
	private LinearLayout llytCoal;
	
	@AbIocView(click = "nextOnClick", id = R.id.bay_num_select_btn_next)
	private Button btnNext;
	
    /**
     * Obtained in onCreate and used by both the colliery request and the server-time request.
     */
    private AbHttpUtil mAbHttpUtil = null;
    
    private CollieryListAdapter mCollieryListAdapter;
    /**
     * The list handed to the adapter. The request callback clears and refills it in place and then
     * notifies the adapter.
     */
    private List<CollieryModel> collieryModelList;
    private BayNumDateListAdapter mBayNumDateListAdapter;
	/**
	 * Stays empty until the first server-time response arrives. coalOnItemClickListener and
	 * dateOnSelect use its emptiness to tell whether dates have been loaded yet.
	 */
	private List<BayNumDateModel> bayNumDateModellList;
	
    private Gson gson = new Gson();
    
    // loading
 	private AbLoadDialogFragment mDialogFragment = null;
 	
 	/**
 	 * collieryId is set when a colliery row is tapped. canDate is set when a date row is tapped
 	 * and reset to "" each time the date list is rebuilt or reopened for a new colliery.
 	 */
 	private String collieryId, canDate;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setAbContentView(R.layout.layout_bay_num_select);
		
		LinearLayout llytRoot = (LinearLayout)findViewById(R.id.bay_num_select_root);
		AbViewUtil.scaleContentView(llytRoot);
        
		mAbHttpUtil = AbHttpUtil.getInstance(this);
        
		initTitleBar();
		
        // 煤场名称
        collieryModelList = new ArrayList<CollieryModel>();
    	mCollieryListAdapter = new CollieryListAdapter(this, collieryModelList);
    	nslvCoal.setAdapter(mCollieryListAdapter);
    	nslvCoal.setOnItemClickListener(coalOnItemClickListener);
    	
    	// 可预约日期
    	bayNumDateModellList = new ArrayList<BayNumDateModel>();
    	mBayNumDateListAdapter = new BayNumDateListAdapter(this, bayNumDateModellList);
        nslvDate.setAdapter(mBayNumDateListAdapter);
        nslvDate.setOnItemClickListener(dateOnItemClickListener);
        
        // A user who is not logged in simply finishes. A logged-in user without a car number gets
        // a toast, is sent to PersonalInfoActivity, and this screen finishes. Only the remaining
        // case loads collieries. finish() does not return early, so the lines below still run in
        // every case.
        if (AgentUtils.isLogined(this)) {
	        if (AbStrUtil.isEmpty(AgentUtils.getUserInfo(this).getCarNumber())) {
	        	// 请先完善车牌号
	        	AbToastUtil.showToast(this, "请先完善车牌号");
	        	Intent intent = new Intent();
				intent.setClass(this, PersonalInfoActivity.class);
				startActivity(intent);
				finish();
	        } else {
		        toGetCoalInfo();
	        }
        } else {
        	finish();
        }
        
        // 初始可预约日期不显示
        nslvDate.setVisibility(View.GONE);
        llytDate.setBackgroundResource(R.drawable.btn_not_click_bg);
        btnNext.setEnabled(false);
	}
	
    public void coalOnSelect(View src){
    	// Toggles the colliery list and its arrow, and always collapses the date list so that only
    	// one list can be open.
    	if (nslvCoal.getVisibility() == View.VISIBLE) {
    		nslvCoal.setVisibility(View.GONE);
    		imgCoalArrow.setBackgroundResource(R.drawable.arrow_down);
    	} else {
    		nslvCoal.setVisibility(View.VISIBLE);
    		imgCoalArrow.setBackgroundResource(R.drawable.arrow_up);
    	}
    	
    	nslvDate.setVisibility(View.GONE);
    	imgDateArrow.setBackgroundResource(R.drawable.arrow_down);
    }
    
    public void dateOnSelect(View src){
    	// While no dates are loaded, which means no colliery has been picked yet, taps on the date
    	// row do nothing.
    	if (!bayNumDateModellList.isEmpty()) {
	    	if (nslvDate.getVisibility() == View.VISIBLE) {
	    		nslvDate.setVisibility(View.GONE);
	    		imgDateArrow.setBackgroundResource(R.drawable.arrow_down);
	    	} else {
	    		nslvDate.setVisibility(View.VISIBLE);
	    		imgDateArrow.setBackgroundResource(R.drawable.arrow_up);
	    	}
    	}
        
    }
    
    /**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		getTitleBar().setVisibility(View.GONE);
		
		titleBar.getTxtTitle().setText("装车预约");
		
		titleBar.getBtnLeft().setOnClickListener(
				new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							finish();
						}
				});
	}
    
    /**
     * 查询煤场信息
     */
    private void toGetCoalInfo() {
    	// 提示对话框
  		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load,"加载中,请等一小会");
  		// The request is sent from the dialog's load callback rather than directly, so each fetch
  		// is tied to a showing dialog.
  		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
  			@Override
  			public void onLoad() {
  				getCollieryList();
  			}
  		});
    }

    private AdapterView.OnItemClickListener coalOnItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
			// The tapped position indexes collieryModelList directly, which relies on the adapter
			// showing that list in the same order.
			collieryId = collieryModelList.get(postion).getCollieryId();
			txtCoal.setText(collieryModelList.get(postion).getCollieryName());
			// Dates are fetched from the server only on the first colliery pick. They do not
			// depend on the colliery, so later picks reopen the cached list. Any earlier date
			// choice is cleared, which keeps Next disabled until a date is tapped again.
			if (bayNumDateModellList.isEmpty()) {
				toGetServerTimeList();
			} else {
		    	nslvDate.setVisibility(View.VISIBLE);
		    	nslvCoal.setVisibility(View.GONE);
		    	imgCoalArrow.setBackgroundResource(R.drawable.arrow_down);
		    	llytDate.setBackgroundResource(R.drawable.btn_return);

		    	canDate = "";
				txtDate.setText("");
		    	btnNext.setEnabled(false);
			}
		}
	};
	
	private AdapterView.OnItemClickListener dateOnItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {			
			canDate = bayNumDateModellList.get(postion).getDate();
			txtDate.setText(canDate);
			nslvDate.setVisibility(View.GONE);
	    	imgDateArrow.setBackgroundResource(R.drawable.arrow_down);
	    	// The only place Next is enabled, so a launch of NumListActivity always follows a date
	    	// tap.
	    	btnNext.setEnabled(true);
		}
	};
	
	/**
  	 * 获取煤场列表数据
  	 */
  	private void getCollieryList(){
  		
  		AbRequestParams params = new AbRequestParams();
  		// Both requests share this shape: a function name, a version, and a dat map carrying the
  		// user id and user_type "2".
  		params.put("fun", "baynum.getCollieryList");
  		params.put("ver", "2_4");
  		
  		Map<String,String>  map=new HashMap<String, String>();
  		map.put("user_id", AgentUtils.getUserId(this));
  		map.put("user_type", "2");
  		params.put("dat", map);
  		
  		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,
  				new AbStringHttpResponseListener() {
  					
  					// 获取数据成功会调用这里
  					@Override
  					public void onSuccess(int statusCode, String content) {
  			    		
  						// 解析结果
  						ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
  						if (null != result) {
	  						// A ret of 1 means success. Any other value shows the server's msg
	  						// instead.
	  						if (1 == result.getRet()) {
	  							collieryModelList.clear();
	  							// Each entry in dat becomes one colliery, built from its
	  							// colliery_id and colliery_name keys.
	  							for (Map<String,String> dat : result.getDat()) {
	  								CollieryModel collieryModel = new CollieryModel();
	  								collieryModel.setCollieryId(dat.get("colliery_id"));
	  								collieryModel.setCollieryName(dat.get("colliery_name"));
	  								// 煤场名称
	  								collieryModelList.add(collieryModel);
	  							}
	  							mCollieryListAdapter.notifyDataSetChanged();
	  							imgCoalArrow.setBackgroundResource(R.drawable.arrow_up);
	  						} else {
	  							// 失败提示
	  							AbToastUtil.showToast(BayNumSelectActivity.this, result.getMsg());
	  						}
  						} else {
  							//如果为空,则为数据解析失败
  							AbToastUtil.showToast(BayNumSelectActivity.this, "数据解析失败");
  						}
  					}
  					
  					// 开始执行前
  					@Override
  					public void onStart() {
  					}
  					
  					// 失败，调用
  					@Override
  					public void onFailure(int statusCode, String content, Throwable error) {
  						// Only status 600 produces a toast. Other failures are silent apart from
  						// the dialog being dismissed in onFinish.
  						if (statusCode == 600) {
  							PublicToast.showToast(BayNumSelectActivity.this, "请检查您的网络连接是否可用", 1);
  						}
  					}
  					
  					// 完成后调用，失败，成功
  	        		@Override
  	        		public void onFinish()
  	        		{
  	        			// onFinish runs on both the success and the failure path, so the load
  	        			// dialog is closed either way.
  	        			mDialogFragment.dismiss();
  	        		}
  					
  				});
  	}
  	
	/**
	 * 获取可预约日期
	 */
	private void toGetServerTimeList() {
    	// 提示对话框
  		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load,"查询中,请等一小会");
  		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
  			@Override
  			public void onLoad() {
  				getServerTime();
  			}
  		});
	}
	
	/**
  	 * 获取服务器时间
  	 */
  	private void getServerTime(){
  		
  		AbRequestParams params = new AbRequestParams();
  		params.put("fun", "common.getServerTime");
  		params.put("ver", "2_4");
  		
  		Map<String,String>  map=new HashMap<String, String>();
  		map.put("user_id", AgentUtils.getUserId(this));
  		map.put("user_type", "2");
  		params.put("dat", map);
  		
  		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,
  				new AbStringHttpResponseListener() {
  					
  					// 获取数据成功会调用这里
  					@Override
  					public void onSuccess(int statusCode, String content) {
  			    		
  						// 解析结果
  						ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
  						if (null != result) {
	  						if (1 == result.getRet()) {
	  							bayNumDateModellList.clear();
	  							// The list is cleared once before this loop and each dat entry
	  							// appends three dates, so one entry yields exactly three rows.
	  							for (Map<String,String> dat : result.getDat()) {
  								// 可预约日期	  								
	  								String date1 = dat.get("server_time");
	  								
	  								Calendar now = Calendar.getInstance();
	        						SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
	        						try {
	        							// If server_time does not parse, the exception is
	        							// swallowed and the calendar keeps the device's current
	        							// time, so the dates are counted from the local day
	        							// instead.
	        							Date date = dft.parse(date1);
	        							now.setTime(date);
	        						} catch (ParseException e) {
	        						}
	        						// 从服务器当天起连续三天
	        						now.add(Calendar.DATE, -1);

	        						for(int i = 0;i < 3;i++){
	        							BayNumDateModel bayNumDateModel = new BayNumDateModel();	        							
	        							
	        							now.add(Calendar.DATE, 1);
	        							
	        							String s = dft.format(now.getTime());
	        							bayNumDateModel.setDate(s);
	        							// The week label is derived from the same formatted string
	        							// that is stored as the date.
	        							bayNumDateModel.setWeek(AgentUtils.getDateFromStr(s, 4));
	        							
	        							bayNumDateModellList.add(bayNumDateModel);
	        						}
	        						
	        						mBayNumDateListAdapter.notifyDataSetChanged();
	        				    	// The same reset as in the colliery listener: the date list
	        				    	// opens, the colliery list collapses, the date row becomes
	        				    	// active, and any earlier date choice is cleared.
	        				    	nslvDate.setVisibility(View.VISIBLE);
	        				    	nslvCoal.setVisibility(View.GONE);
	        				    	imgCoalArrow.setBackgroundResource(R.drawable.arrow_down);
	        				    	llytDate.setBackgroundResource(R.drawable.btn_return);

	        				    	canDate = "";
	        						txtDate.setText("");
	        				    	btnNext.setEnabled(false);
	  							}
	  						} else {
	  							// 失败提示
	  							AbToastUtil.showToast(BayNumSelectActivity.this, result.getMsg());
	  						}
  						} else {
  							//如果为空,则为数据解析失败
  							AbToastUtil.showToast(BayNumSelectActivity.this, "数据解析失败");
  						}
  					}
  					
  					// 开始执行前
  					@Override
  					public void onStart() {
  					}
  					
  					// 失败，调用
  					@Override
  					public void onFailure(int statusCode, String content, Throwable error) {
  						if (statusCode == 600) {
  							PublicToast.showToast(BayNumSelectActivity.this, "请检查您的网络连接是否可用", 1);
  						}
  					}
  					
  					// 完成后调用，失败，成功
  	        		@Override
  	        		public void onFinish()
  	        		{
  	        			mDialogFragment.dismiss();
  	        		}
  					
  				});
  	}
	
	/**
	 * collieryId goes out under the key "orefield_id" and canDate under "can_date". This is
	 * reachable only once Next has been enabled by a date tap, so both values are set by then.
	 */
	public void nextOnClick(View src){
		Intent intent = new Intent(); 
		intent.setClass(this, NumListActivity.class);
    	intent.putExtra("orefield_id", collieryId);
    	intent.putExtra("can_date", canDate);
		
		startActivity(intent);
	}
}
