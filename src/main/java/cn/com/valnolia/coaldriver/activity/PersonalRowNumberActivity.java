/*
 * Shows the driver's loading reservation numbers and one button that either cancels the current
 * number or opens the number selection screen. On each resume with stored credentials, initData
 * shows a loading dialog whose onLoad callback runs buyNum, which rebuilds the shared list behind
 * the adapter and sets the num flag from the first row's bay_type. cancellationOnClick reads num:
 * "1" leads through a confirmation dialog to down, which cancels the first row's number on the
 * server, and "2" opens BayNumSelectActivity. Every request listener dismisses whatever dialog
 * mDialogFragment holds in onFinish, so initData and cancellation store their loading dialog there
 * before their requests start.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.MyBuyNumModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.RowNumberAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 功能描述:装车预约列表
 */
public class PersonalRowNumberActivity extends BaseActivity
{
	
	/**
	 * 自定义头部
	 */
	@AbIocView(id = R.id.personal_row_number_title)
	private TitleBar titleBar;
	
	/**
	 * 服务条线
	 */
	@AbIocView(id = R.id.personal_row_number_txt_service_line)
	private TextView txtServiceLine;
	
	/**
	 * 排号信息
	 */
	@AbIocView(id = R.id.personal_row_number_list)
	private ListView lstRow;
	
	/**
	 * 取消or领取
	 */
	@AbIocView(id = R.id.personal_row_number_btn_cancellation, click = "cancellationOnClick")
	private Button btnCancellation;
	
	/**
	 * 我的排号信息列表
	 * 
	 */
	private List<MyBuyNumModel> list = null;
	
	/**
	 * json解析
	 * 
	 */
	private Gson gson = new Gson();
	
	/**
	 * 获取网络访问的工具类
	 * 
	 */
	private AbHttpUtil mAbHttpUtil = null;
	
	/**
	 * 全局的等待窗口
	 * 
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	
	/**
	 * 排号列表适配器
	 * 
	 */
	private RowNumberAdapter myRowNumberAdapter = null;
	
	/**
	 * 电子牌照标志，1时展示取消按钮，2时展示领取按钮
	 */
	private String num = "";

	/**
	 * 无排号提示语
	 */
	@AbIocView(id = R.id.personal_row_number_llyt_nonum)
	private LinearLayout llytNoNum;
	
	/**
	 * The list and adapter are created only here, and every later response mutates this same list
	 * instance; replacing the list instead of clearing it would leave the adapter showing stale
	 * rows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.layout_personal_row_number);
		
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.personal_row_number_root);
		
		AbViewUtil.scaleContentView(layout);
		
		// 标题的设置
		this.initTitleBar();
		
		// 获取连接
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		
		// 设置文本
		txtServiceLine.setText("1.需要先通过司机资质审核\n2.只能排当前3小时后的号牌\n" + "3.每次只能排一个号，确认或取消后可以" + "再次领取\n4.如有问题请拨打客服：400-0000-000");
		
		list = new ArrayList<MyBuyNumModel>();
		
		// The adapter gets the list together with the empty placeholder and the list view.
		myRowNumberAdapter = new RowNumberAdapter(this, list, llytNoNum, lstRow);
		lstRow.setAdapter(myRowNumberAdapter);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// This check runs on every resume, so returning from BayNumSelectActivity reloads the
		// numbers; a missing user, or an empty user name or password, sends the user to login
		// instead.
		UserInfoModel userInfo = AgentUtils.getUserInfo(this);
		if (null != userInfo && !AbStrUtil.isEmpty(userInfo.getUserName()) && !AbStrUtil.isEmpty(userInfo.getPassword()))
		{
			this.initData();
		}
		else
		{
			
			// 若用户名不存在，登录跳转到登录的界面
			Intent intent = new Intent(this, LoginActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity in the task and clears
			// the screens above it rather than stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The action carries this class's name as the caller marker, the same convention
			// PersonalShippingActivity reads from its intent action in onCreate.
			intent.setAction(PersonalRowNumberActivity.class.getName());
			this.startActivity(intent);
			
			// Finishing here keeps this screen from staying under the login screen.
			this.finish();
		}
	}
	
	/**
	 * 初始化数据
	 * 
	 */
	private void initData()
	{
		
		// The query is not started directly but from the dialog's onLoad callback, and the dialog
		// stored here is the one buyNum's onFinish dismisses.
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener()
		{
			
			@Override
			public void onLoad()
			{
				
				buyNum();
			}
		});
	}
	
	/**
	 * 查询我的排号list
	 * 
	 */
	public void buyNum()
	{
		
		// 构造请求参数
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "baynum.getMyBayNumber");
		params.put("ver", "2_4");
		// 设置参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_type", "2");
		map.put("user_id", AgentUtils.getUserId(PersonalRowNumberActivity.this));
		// Asks for the first page, offset 0 with ten rows per page.
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		params.put("dat", map);
		
		// 建立连接
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener()
		{
			
			@Override
			public void onSuccess(int statusCode, String content)
			{
				// 数据访问成功
				ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
				// A null result is reported as a parse failure; ret 1 means success, and any other
				// ret shows the server's msg as a toast.
				if (null != result)
				{
					if (1 == result.getRet())
					{
						// A non-empty dat shows the list, hides the placeholder and replaces the
						// held rows with the new ones.
						if (!result.getDat().isEmpty())
						{
							lstRow.setVisibility(View.VISIBLE);
							llytNoNum.setVisibility(View.GONE);
							
							// 清空存储自定义属性的集合
							list.clear();
							
							// 循环获取每一层的值得内容
							for (Map<String, String> map : result.getDat())
							{
								
								// 自定义属性
								MyBuyNumModel myBuyNumModel = new MyBuyNumModel();
								
								// 获取详细内容
								myBuyNumModel.setNumberId(AgentUtils.objectToString(map.get("number_id")));
								myBuyNumModel.setNumber(AgentUtils.objectToString(map.get("number")));
								myBuyNumModel.setNumDate(AgentUtils.objectToString(map.get("num_date")));
								myBuyNumModel.setLicenseNumber(AgentUtils.objectToString(map.get("license_number")));
								myBuyNumModel.setCollieryName(AgentUtils.objectToString(map.get("colliery_name")));
								myBuyNumModel.setBayType(AgentUtils.objectToString(map.get("bay_type")));
								
								// 加入集合
								list.add(myBuyNumModel);
								
							}
							
							// The adapter is notified once, after the whole list has been rebuilt.
							myRowNumberAdapter.notifyDataSetChanged();
							
							// The button follows only the first row's bay_type: "0" sets num to
							// "1" with the cancel text, while "1" or "2" set num to "2" with the
							// claim text. For example, a first row with bay_type "1" gives num
							// "2". Any other value leaves num and the button text as they were.
							MyBuyNumModel my = list.get(0);
							
							if ("0".equals(my.getBayType()))
							{
								
								num = "1";
								btnCancellation.setText("取消排号");
							}
							if ("1".equals(my.getBayType()))
							{
								num = "2";
								btnCancellation.setText("领取电子号牌");
								
							}
							if ("2".equals(my.getBayType()))
							{
								num = "2";
								btnCancellation.setText("领取电子号牌");
								
							}
							
						}
						else
						{
							
							// With no rows, num becomes "2" so a tap opens the selection screen,
							// but the button text is not touched here and keeps whatever it showed
							// before.
							llytNoNum.setVisibility(View.VISIBLE);
							lstRow.setVisibility(View.GONE);
							
							num = "2";
						}
					}
					else
					{
						AbToastUtil.showToast(PersonalRowNumberActivity.this, result.getMsg());
					}
				}
				else
				{
					AbToastUtil.showToast(PersonalRowNumberActivity.this, "数据解析失败");
				}
			}
			
			@Override
			public void onStart()
			{
				
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error)
			{
				
				// Only status code 600 produces the connectivity toast; other failures show
				// nothing, and onFinish still closes the dialog.
				if (statusCode == 600)
				{
					PublicToast.showToast(PersonalRowNumberActivity.this, "请检查您的网络连接是否可用", Toast.LENGTH_LONG);
				}
				
			}
			
			@Override
			public void onFinish()
			{
				mDialogFragment.dismiss();
				
			}
			
		});
		
	}
	
	/**
	 * 加载更多
	 * 
	 */
	public void loadMoreTask()
	{
		
		// 构造请求参数
		AbRequestParams params = new AbRequestParams();
		// Sends the same query as buyNum, but appends the returned page to the held rows instead
		// of clearing them first.
		params.put("fun", "baynum.getMyBayNumber");
		params.put("ver", "2_4");
		// 设置参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_type", "2");
		map.put("user_id", AgentUtils.getUserId(PersonalRowNumberActivity.this));
		// The offset is the current list size, e.g. 10 rows held gives start_row "10", and the
		// next page is appended to the rows already held.
		map.put("start_row", String.valueOf(list.size()));
		map.put("rows_per_page", "10");
		params.put("dat", map);
		
		
		// 建立连接
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener()
		{
			
			@Override
			public void onSuccess(int statusCode, String content)
			{
				// 数据访问成功
				ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
				if (null != result)
				{
					if (1 == result.getRet())
					{
						if (!result.getDat().isEmpty())
						{
						    lstRow.setVisibility(View.VISIBLE);
                            llytNoNum.setVisibility(View.GONE);
							
							// 循环获取每一层的值得内容
							MyBuyNumModel myBuyNumModel = null;
							for (Map<String, String> map : result.getDat())
							{
								// 自定义属性
								myBuyNumModel = new MyBuyNumModel();
								
								// 获取详细内容
								myBuyNumModel.setNumberId(AgentUtils.objectToString(map.get("number_id")));
								myBuyNumModel.setNumber(AgentUtils.objectToString(map.get("number")));
								myBuyNumModel.setNumDate(AgentUtils.objectToString(map.get("num_date")));
								myBuyNumModel.setLicenseNumber(AgentUtils.objectToString(map.get("license_number")));
								myBuyNumModel.setCollieryName(AgentUtils.objectToString(map.get("colliery_name")));
								myBuyNumModel.setBayType(AgentUtils.objectToString(map.get("bay_type")));
								
								// 加入集合
								list.add(myBuyNumModel);
							}
							
							myRowNumberAdapter.notifyDataSetChanged();
							
							// Because rows are appended, row 0 is still the first row already
							// held, unless the list was empty before this page, so the button
							// normally keeps the state buyNum set.
							MyBuyNumModel model = list.get(0);
							if ("0".equals(model.getBayType()))
							{
								num = "1";
								btnCancellation.setText("取消排号");
							}
							if ("1".equals(model.getBayType()))
							{
								num = "2";
								btnCancellation.setText("领取电子号牌");
								
							}
							if ("2".equals(model.getBayType()))
							{
								num = "2";
								btnCancellation.setText("领取电子号牌");
								
							}
						}
						else
						{
						    llytNoNum.setVisibility(View.VISIBLE);
						    lstRow.setVisibility(View.GONE);
							num = "2";
						}
					}
					else
					{
						AbToastUtil.showToast(PersonalRowNumberActivity.this, result.getMsg());
					}
				}
				else
				{
					AbToastUtil.showToast(PersonalRowNumberActivity.this, "数据解析失败");
				}
			}
			
			@Override
			public void onStart()
			{
				
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error)
			{
				
				if (statusCode == 600)
				{
					PublicToast.showToast(PersonalRowNumberActivity.this, "请检查您的网络连接是否可用", Toast.LENGTH_LONG);
				}
				
			}
			
			@Override
			public void onFinish()
			{
				mDialogFragment.dismiss();
				
			}
			
		});
		
	}
	
	/**
	 * 取消排号/领取电子排号方法
	 * 
	 */
	public void cancellationOnClick(View view)
	{
		
		// 取消
		if ("1".equals(num))
		{
			// Before the first response num is still "", which matches neither branch, so a tap
			// then does nothing; "1" and "2" are exclusive, so at most one branch runs.
			cancellation();
			
		}
		
		// 领取
		if ("2".equals(num))
		{
			
			// This screen is not finished, so coming back triggers onResume and reloads the list.
			Intent intent = new Intent();
			intent.setClass(PersonalRowNumberActivity.this, BayNumSelectActivity.class);
			startActivity(intent);
		}
		
	}
	
	/**
	 * 取消排号方法
	 * 
	 */
	public void cancellation()
	{
		// Only the confirm listener is given; on confirm a loading dialog is shown whose onLoad
		// runs down, and the confirmation dialog is closed afterwards.
		DialogUtils.getInstance(PersonalRowNumberActivity.this).createDialog("", "是否取消", "", null, "", new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// 调用等待窗口
				mDialogFragment = AbDialogUtil.showLoadDialog(PersonalRowNumberActivity.this, R.drawable.ic_load, "查询中,请等一小会");
				mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener()
				{
					
					@Override
					public void onLoad()
					{
						down();
					}
				});
				
				DialogUtils.dismissDialog();
			}
		});
		
	}
	
	/**
	 * 取消数据获取
	 * 
	 */
	public void down()
	{
		
		// 另开一个自定义属性对取消进行响应
		MyBuyNumModel myBuyNumModel = list.get(0);
		
		// 构造请求参数
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "baynum.cancelBayNum");
		params.put("ver", "2_4");
		
		// 设置参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_type", "2");
		map.put("user_id", AgentUtils.getUserId(PersonalRowNumberActivity.this));
		// The number cancelled is always row 0's number_id. This path is reached only when num is
		// "1", which buyNum sets only after a non-empty response, so row 0 exists then.
		map.put("number_id", myBuyNumModel.getNumberId());
		
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(PersonalRowNumberActivity.this), params, new AbStringHttpResponseListener()
		{
			
			@Override
			public void onSuccess(int statusCode, String content)
			{
				// 数据访问成功
				ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
				if (null != result)
				{
					// On success the screen switches to the claim state and shows the placeholder;
					// the held rows are not cleared here, and the next onResume reload replaces
					// them.
					if (1 == result.getRet())
					{
						// 按钮变更为领取电子牌照
						num = "2";
						btnCancellation.setText("领取电子号牌");
						llytNoNum.setVisibility(View.VISIBLE);
						lstRow.setVisibility(View.GONE);
						
						AbToastUtil.showToast(PersonalRowNumberActivity.this, "取消成功");
						
					}
					else
					{
						AbToastUtil.showToast(PersonalRowNumberActivity.this, result.getMsg());
					}
				}
				else
				{
					AbToastUtil.showToast(PersonalRowNumberActivity.this, "数据解析失败");
				}
			}
			
			@Override
			public void onStart()
			{
				
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error)
			{
				
				if (statusCode == 600)
				{
					PublicToast.showToast(PersonalRowNumberActivity.this, "请检查您的网络连接是否可用", Toast.LENGTH_LONG);
				}
				
			}
			
			@Override
			public void onFinish()
			{
				mDialogFragment.dismiss();
				
			}
			
		});
		
	}
	
	/**
	 * 头部的设置
	 * 
	 */
	private void initTitleBar()
	{
		// The base title bar is hidden and the layout's own titleBar is used instead.
		this.getTitleBar().setVisibility(View.GONE);
		this.titleBar.getTxtTitle().setText("装车预约");
		// 返回键监听事件
		this.titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener()
		{
			// The left button switches to the TAB_ID_FORUM tab through AgentUtils instead of
			// finishing this screen.
			@Override // 重写onclik
			public void onClick(View arg0)
			{
				
				// 跳转到指定页面
				AgentUtils.selectTab(PersonalRowNumberActivity.this, AgentConstants.TAB_ID_FORUM);
			}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// 物理按钮监听
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// On the back key's down event the tab is switched and false is returned without
			// calling super, so that event never reaches the default back handling.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{
				
				// 跳转到指定页面
				AgentUtils.selectTab(PersonalRowNumberActivity.this, AgentConstants.TAB_ID_FORUM);
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
}
