/*
 * Builds a form for offering coal for sale, loads its option lists from the server, checks the
 * required fields and posts them all as one request. When the view is created, initData shows a
 * load dialog whose onLoad starts getDemandCoalTypeList. On success that request chains into
 * getDemandCaloricityList, and only the second request's onFinish closes the dialog. The fragment
 * is its own click listener: tapping the coal-type text opens a picker built from mCoalTypeList,
 * and the submit button runs submitOnClick, which validates and then opens a new load dialog that
 * calls sendDemandInfo. mDialogFragment is shared by all three requests, so each one dismisses
 * whichever dialog was assigned to it last.
 */
package cn.com.valnolia.coaldriver.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.KeyValueModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提供煤信息
 */
public class DemandSellFragment extends AbFragment implements View.OnClickListener{
	// 煤炭种类
	private TextView txtInput1;
	// 联系人
	private EditText edtInput18;
	// 联系电话
	private EditText edtInput19;
	// 供货区域
	private EditText edtInput20;
	// 供货量
	private EditText edtInput3;
	// 日供货量
	private EditText edtInput4;
	// 价格区间
	private EditText edtInput5;
	// 发热量-空干基
	private EditText edtInput6;
	// 发热量-空干基-偏差
	private EditText edtInput7;
	// 全硫分-空干基
	private EditText edtInput8;
	// 全硫分-空干基-偏差
	private EditText edtInput9;
	// 灰分-收到基
	private EditText edtInput10;
	// 灰分-收到基-偏差
	private EditText edtInput11;
	// 挥发分-空干基
	private EditText edtInput12;
	// 挥发分-空干基-偏差
	private EditText edtInput13;
	// 高位发热量
	private EditText edtInput14;
	// 高位发热量-偏差
	private EditText edtInput15;
	// 灰熔点
	private EditText edtInput16;
	// 灰熔点-偏差
	private EditText edtInput17;

	// 提交
	private Button btnSubmit;

	/**
	 * Set in onCreateContentView before initData runs. Every request method posts through it, so
	 * none of them may be called before the view has been created.
	 */
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * One Gson instance is shared by all three response handlers, which parse replies through
	 * AgentUtils.fromJson.
	 */
	private Gson gson = new Gson();
	// 加载框
	private AbLoadDialogFragment mDialogFragment = null;

	// 煤炭种类列表
	private List<KeyValueModel> mCoalTypeList = new ArrayList<KeyValueModel>();
	/**
	 * Rebuilt by getDemandCaloricityList on each successful reply. It always starts with an entry
	 * whose id is empty and whose value is 不限, followed by the server's items in order.
	 */
	private List<KeyValueModel> mHeatList = new ArrayList<KeyValueModel>();


	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		// Inflated with no parent, so the returned root is handed back to the base class rather
		// than attached here.
		View view = inflater.inflate(R.layout.layout_demand_sell, null);

		// 煤炭种类
		txtInput1 = (TextView) view.findViewById(R.id.demand_sell_txt_input1);
		// 供货量
		edtInput3 = (EditText) view.findViewById(R.id.demand_sell_edt_input3);
		// 日供货量
		edtInput4 = (EditText) view.findViewById(R.id.demand_sell_edt_input4);
		// 价格区间
		edtInput5 = (EditText) view.findViewById(R.id.demand_sell_edt_input5);
		// 发热量-空干基
		edtInput6 = (EditText) view.findViewById(R.id.demand_sell_edt_input6);
		// 发热量-空干基-偏差
		edtInput7 = (EditText) view.findViewById(R.id.demand_sell_edt_input7);
		// 全硫分-空干基
		edtInput8 = (EditText) view.findViewById(R.id.demand_sell_edt_input8);
		// 全硫分-空干基-偏差
		edtInput9 = (EditText) view.findViewById(R.id.demand_sell_edt_input9);
		// 灰分-收到基
		edtInput10 = (EditText) view.findViewById(R.id.demand_sell_edt_input10);
		// 灰分-收到基-偏差
		edtInput11 = (EditText) view.findViewById(R.id.demand_sell_edt_input11);
		// 挥发分-空干基
		edtInput12 = (EditText) view.findViewById(R.id.demand_sell_edt_input12);
		// 挥发分-空干基-偏差
		edtInput13 = (EditText) view.findViewById(R.id.demand_sell_edt_input13);
		// 高位发热量
		edtInput14 = (EditText) view.findViewById(R.id.demand_sell_edt_input14);
		// 高位发热量-偏差
		edtInput15 = (EditText) view.findViewById(R.id.demand_sell_edt_input15);
		// 灰熔点
		edtInput16 = (EditText) view.findViewById(R.id.demand_sell_edt_input16);
		// 灰熔点-偏差
		edtInput17 = (EditText) view.findViewById(R.id.demand_sell_edt_input17);
		// 联系人
		edtInput18 = (EditText) view.findViewById(R.id.demand_sell_edt_input18);
		// 联系电话
		edtInput19 = (EditText) view.findViewById(R.id.demand_sell_edt_input19);
		// 供货区域
		edtInput20 = (EditText) view.findViewById(R.id.demand_sell_edt_input20);
		// 提交
		btnSubmit = (Button) view.findViewById(R.id.demand_sell_btn_submit);

		// Both listeners point at this fragment, and onClick tells them apart by view id.
		txtInput1.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);

		// The root id must be a LinearLayout in layout_demand_sell, or this cast throws
		// ClassCastException.
		AbViewUtil.scaleContentView((LinearLayout) view.findViewById(R.id.demand_sell_llyt_root));
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());

		// Runs after mAbHttpUtil is assigned, because the request chain it starts posts through
		// that field.
		initData();

		return view;
	}

	/**
	 * 初始化页面数据
	 */
	private void initData() {
		// The request is started from the dialog's onLoad callback rather than directly, so
		// loading begins once the dialog is set up. The same dialog stays open across both list
		// requests.
		mDialogFragment = AbDialogUtil.showLoadDialog(this.getActivity(), R.drawable.ic_load, "查询中,请等一小会");

		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

			@Override
			public void onLoad() {
				// 获取煤炭种类列表
				getDemandCoalTypeList();

			}
		});
	}

	/**
	 * 提交供货信息
	 * 
	 * @Title: sendDemandInfo
	 * @return: void
	 */
	public void sendDemandInfo() {
		AbRequestParams params = new AbRequestParams();
		// fun names the server function and ver travels with it. The form values go separately as
		// the dat map.
		params.put("fun", "demand.sendDemandInfo");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(getActivity()));// 用户id
		// user_type and demand_type are fixed at "2" for every submission from this form.
		map.put("user_type", "2");
		map.put("demand_type", "2");
		// Sends the displayed coal name, because the picker only writes the chosen value into the
		// TextView and keeps no id.
		map.put("info1", txtInput1.getText().toString()); // 煤炭种类
		// info2 is always sent as an empty string.
		map.put("info2", "");
		map.put("info3", edtInput3.getText().toString()); // 供货量
		map.put("info4", edtInput4.getText().toString()); // 日供货量
		map.put("info5", edtInput5.getText().toString()); // 价格区间
		map.put("param1", edtInput6.getText().toString()); // 发热量-空干基
		map.put("param2", edtInput7.getText().toString()); // 发热量-空干基-偏差
		map.put("param3", edtInput8.getText().toString()); // 全硫分-空干基
		map.put("param4", edtInput9.getText().toString()); // 全硫分-空干基-偏差
		map.put("param5", edtInput10.getText().toString()); // 灰分-收到基
		map.put("param6", edtInput11.getText().toString()); // 灰分-收到基-偏差
		map.put("param7", edtInput12.getText().toString());// 挥发分-空干基
		map.put("param8", edtInput13.getText().toString());// 挥发分-空干基-偏差
		map.put("param9", edtInput14.getText().toString());// 高位发热量
		map.put("param10", edtInput15.getText().toString()); // 高位发热量-偏差
		map.put("param11", edtInput16.getText().toString()); // 灰熔点
		map.put("param12", edtInput17.getText().toString()); // 灰熔点-偏差
		map.put("info6", edtInput18.getText().toString()); // 联系人
		map.put("info7", edtInput19.getText().toString()); // 联系电话
		map.put("info8", edtInput20.getText().toString()); // 供货区域

		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getActivity()), params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				// A null result leads to the parse-failure toast below.
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if(result != null ){
					// A ret of 1 is the only success case: it toasts, finishes the host activity
					// and returns. Any other ret shows the server's msg and leaves the form open
					// for another try.
					if(1 == result.getRet()){
						AbToastUtil.showToast(getActivity(), "提交成功");
						getActivity().finish();
						return;
					}else{
						AbToastUtil.showToast(getActivity(), result.getMsg());
					}
				}else{
					AbToastUtil.showToast(getActivity(), "数据解析失败");
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Only status 600 produces a toast here. Any other failure is silent apart from
				// onFinish closing the dialog.
				if(statusCode == 600){
					PublicToast.showToast(getActivity(), "请检查您的网络连接是否可用", 1);
				}
			}

			@Override
			public void onFinish() {
				// By this point mDialogFragment holds the dialog opened in submitOnClick, so that
				// dialog is the one closed.
				mDialogFragment.dismiss();
			}

		});
	}

	/**
	 * 获取发热量
	 * 
	 * @Title: getDemandCaloricityList
	 * @return: void
	 */
	public void getDemandCaloricityList() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "demand.getDemandCaloricityList");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(getActivity()));// 用户id
		map.put("user_type", "2");
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getActivity()), params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
				if(result != null ){
					if(1 == result.getRet()){
						// The list is cleared first so that a repeated call replaces the entries
						// instead of appending duplicates.
						mHeatList.clear();
						// Example: if the server returns two items, the list ends up with three
						// entries, with 不限 (empty id) at index 0.
						KeyValueModel screeningModel = new KeyValueModel();
						screeningModel.setId("");
						screeningModel.setValue("不限");
						mHeatList.add(screeningModel);
						// Each entry is read from the "id" and "value" keys. A key absent from the
						// map gives a null id or value.
						for(Map<String,String> dat : result.getDat()){
							KeyValueModel screeningModel2 = new KeyValueModel();
							screeningModel2.setId(dat.get("id"));
							screeningModel2.setValue(dat.get("value"));
							mHeatList.add(screeningModel2);
						}
						return;
					}else{
						AbToastUtil.showToast(getActivity(), result.getMsg());
					}
				}else{
					AbToastUtil.showToast(getActivity(), "数据解析失败");
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				if(statusCode == 600){
					PublicToast.showToast(getActivity(), "请检查您的网络连接是否可用", 1);
				}
			}

			@Override
			public void onFinish() {
				// Closes the dialog opened by initData, which getDemandCoalTypeList deliberately
				// left open when it chained into this request.
				mDialogFragment.dismiss();
			}

		});
	}

	/**
	 * 获取煤炭种类
	 * 
	 * @Title: getDemandCoalTypeList
	 * @return: void
	 */
	public void getDemandCoalTypeList() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "demand.getDemandCoalTypeList");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(getActivity()));// 用户id
		map.put("user_type", "2");
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getActivity()), params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
				if(result != null ){
					if(1 == result.getRet()){
						// Cleared so that a repeated load does not duplicate coal types in the
						// picker.
						mCoalTypeList.clear();
						for(Map<String,String> dat : result.getDat()){
							KeyValueModel screeningModel = new KeyValueModel();
							// Coal types use the keys coal_type_id and coal_type_name, unlike the
							// id/value keys used for the heat list.
							screeningModel.setId(dat.get("coal_type_id"));
							screeningModel.setValue(dat.get("coal_type_name"));
							mCoalTypeList.add(screeningModel);
						}
						// The second request starts only after the coal types are stored. The
						// dialog stays open because this listener's onFinish does nothing.
						getDemandCaloricityList();
						return;
					}else{
						// The dismiss must happen here and in onFailure, because onFinish below is
						// empty and the dialog would otherwise stay on screen.
						mDialogFragment.dismiss();
						AbToastUtil.showToast(getActivity(), result.getMsg());
					}
				}else{
					mDialogFragment.dismiss();
					AbToastUtil.showToast(getActivity(), "数据解析失败");
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				mDialogFragment.dismiss();
				if(statusCode == 600){
					PublicToast.showToast(getActivity(), "请检查您的网络连接是否可用", 1);
				}
			}

			@Override
			public void onFinish() {
			}

		});
	}

	/**
	 * 提交
	 * 
	 * @Title: submitOnClick
	 * @return: void
	 */
	private void submitOnClick() {
		// 是否登录
		if(!AgentUtils.isLogined(getActivity())){
			// When the user is not logged in, this returns without validating or sending anything.
			return;
		}

		// The checks run in a fixed order and only the first empty field is reported. For example,
		// if both 供货量 and 联系人 are empty, only 请填写供货量 is shown.
		if(AbStrUtil.isEmpty(txtInput1.getText().toString())){
			AbToastUtil.showToast(getActivity(), "请选择煤炭种类");
		}else if(AbStrUtil.isEmpty(edtInput3.getText().toString())){
			AbToastUtil.showToast(getActivity(), "请填写供货量");
		}else if(AbStrUtil.isEmpty(edtInput4.getText().toString())){
			AbToastUtil.showToast(getActivity(), "请填写日供货量");
		}else if(AbStrUtil.isEmpty(edtInput5.getText().toString())){
			AbToastUtil.showToast(getActivity(), "请填写价格区间");
		}else if(AbStrUtil.isEmpty(edtInput18.getText().toString())){
			AbToastUtil.showToast(getActivity(), "请填写联系人");
		}else if(AbStrUtil.isEmpty(edtInput19.getText().toString())){
			AbToastUtil.showToast(getActivity(), "请填写联系电话");
		}else if(AbStrUtil.isEmpty(edtInput6.getText().toString()) && AbStrUtil.isEmpty(edtInput14.getText().toString())){
			AbToastUtil.showToast(getActivity(), "高位、低位发热量：其中一项必填");
		}else{
			// Replaces the shared mDialogFragment so that sendDemandInfo's onFinish dismisses this
			// new dialog.
			mDialogFragment = AbDialogUtil.showLoadDialog(this.getActivity(), R.drawable.ic_load, "查询中,请等一小会");

			mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

				@Override
				public void onLoad() {
					//提交供货信息
					sendDemandInfo();
				}
			});
		}
	}

	/**
	 * 第1个条件
	 * 
	 * @Title: input1OnClick
	 * @return: void
	 */
	private void input1OnClick() {
		//定义个builder用于显示Dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The choices come only from mCoalTypeList, so the picker reflects whatever the last
		// successful load stored.
		builder.setTitle("请选择煤种");

		List<String> strArray = new ArrayList<String>();
		// 煤炭种类
		for(KeyValueModel coalModel : mCoalTypeList){
			strArray.add(coalModel.getValue());
		}

		// An empty list, for example after the coal-type request failed, shows a toast instead of
		// an empty dialog.
		if(strArray.isEmpty()){
			AbToastUtil.showToast(getActivity(),"没有获取到筛选条件");
		}else{
			// Made final so the click listener can index it. which is the tapped position,
			// matching the order of mCoalTypeList.
			final String[] dateArray = strArray.toArray(new String[strArray.size()]);
			builder.setItems(dateArray, new DialogInterface.OnClickListener() {
				@Override  
				public void onClick(DialogInterface dialog, int which) {  
					// Only the value text is kept. The chosen entry's id is discarded.
					txtInput1.setText(dateArray[which]);
				}  
			});
			builder.show();
		}
	}

	/**
	 * 方法描述： 点击事件
	 * 
	 * @Method: onClick
	 * @Return: void
	 */
	@Override  
	public void onClick(View v) {
		// Dispatches on the ids of the two views registered in onCreateContentView. Any other id
		// falls through to default and is ignored.
		switch (v.getId()) {
		case R.id.demand_sell_txt_input1:
			// 第1个条件
			input1OnClick();
			break;
		case R.id.demand_sell_btn_submit:
			// 提交
			submitOnClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Calls the base class's showContentView once the host activity has been created.
		showContentView();
	}
}
