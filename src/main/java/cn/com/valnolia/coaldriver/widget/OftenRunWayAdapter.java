/*
 * Lists a driver's saved routes as city-address rows and offers edit or delete for each through a
 * two-item dialog. Edit opens AddOftenRunWayActivity with the row's model and ALERT_STATE. Delete
 * asks for confirmation and shows a loading dialog whose onLoad callback posts the delete request;
 * on success it removes the row from the shared list and redraws. The list passed to the
 * constructor is the one changed here, by addListItem, removeListItem and a successful delete.
 * Rows are looked up by the position captured when the row was bound.
 */
package cn.com.valnolia.coaldriver.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.AddOftenRunWayActivity;
import cn.com.valnolia.coaldriver.model.OftenRunWayModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OftenRunWayAdapter extends BaseAdapter {
	/**
	 * Public copy of AgentConstants.ALERT_STATE, sent as the state extra when a route is edited.
	 */
	public static final String ALERT_STATE = AgentConstants.ALERT_STATE;
	

	private List<OftenRunWayModel> listItems;// 列表List

	private LayoutInflater inflater;
	private Context context;
	// 异步请求获取数据
	private AbLoadDialogFragment mDialogFragment = null;
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param listItems
	 */
	public OftenRunWayAdapter(Context context, List<OftenRunWayModel> listItems) {
		super();
		this.context = context;
		this.listItems = listItems;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Changes the list without notifying; the caller must call notifyDataSetChanged for the list
	 * view to show the change.
	 */
	public void addListItem(OftenRunWayModel listItem) {
		listItems.add(listItem);
	}
	
	public void removeListItem(int position){
		listItems.remove(position);
	}

	public int getCount() {
		// No null guard, so the constructor's list must not be null.
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Fetched on every bind and kept in the field for the delete request posted later from the
		// dialog.
		mAbHttpUtil = AbHttpUtil.getInstance(context);
		ViewHolder v;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_often_way_list, null);
			v = new ViewHolder();
			v.item_often_way_txt_add = (TextView) convertView
					.findViewById(R.id.item_often_way_txt_add);
			// scale
			LinearLayout root = (LinearLayout) convertView
					.findViewById(R.id.item_often_way_root);
			// Runs only when a row is first inflated, so a reused row is not scaled again.
			AbViewUtil.scaleContentView(root);
			convertView.setTag(v);
		} else {
			v = (ViewHolder) convertView.getTag();
		}
		final OftenRunWayModel oftenrunwayModel = listItems.get(position);
		// City and address joined by a dash, e.g. city "A" and address "B" show as "A-B".
		v.item_often_way_txt_add.setText(oftenrunwayModel.getCity() + "-"
				+ oftenrunwayModel.getSaddress());
		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The tapped item index picks the action: 0 edits and 1 deletes.
				AlertDialog.Builder b = new AlertDialog.Builder(context);
				b.setItems(new String[] { "修改", "删除" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									editAddress();// 修改
									break;
								case 1:
									DialogUtils.getInstance(context).createDialog("", 
											"是否删除", "", null, "",  
											new View.OnClickListener(){
										
											public void onClick(View v) {
												// The load dialog is kept in the field so onFinish
												// can dismiss it, and the delete request starts from
												// its onLoad callback.
												mDialogFragment = AbDialogUtil
														.showLoadDialog(context,
																R.drawable.ic_load,
																"查询中,请等一小会");
												mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
													
													public void onLoad() {
														deleteAddress();
														
													}
												});
												
												// Closes the confirmation dialog once the load
												// dialog has been shown.
												DialogUtils.dismissDialog();}});
									break;
								}
							}

							private void deleteAddress() {
								// Reads the row at the position captured at bind time, which is
								// the item shown if the list has not changed since.
								final OftenRunWayModel oftenrunwayModel = listItems
										.get(position);
								AbRequestParams requestParams = new AbRequestParams();
								requestParams.put("fun", "mine.delDriverLine");
								requestParams.put("ver", "2_4");
								Map<String, String> dataMap = new HashMap<String, String>();
								dataMap.put("user_type","2");
								dataMap.put("user_id", AgentUtils.getUserId(context));
								// Request shape: fun and ver name the call, and dat carries user
								// type 2, the user id and the route's address id.
								dataMap.put("address_id", oftenrunwayModel.getAddreId());
								requestParams.put("dat", dataMap); 
								mAbHttpUtil.post(AgentUtils.getServerUrl(context), requestParams, new AbStringHttpResponseListener(){

									public void onSuccess(int arg0,
											String content) {
										ResultModelForString resultModel = AgentUtils.fromJson(gson, content, ResultModelForString.class);
										if(resultModel != null){
											if(1 == resultModel.getRet()){
												
												// Removes by the same captured position, then
												// notifyDataSetChanged redraws the list without that
												// row.
												listItems.remove(position);
												AbToastUtil.showToast(context, "删除成功！");
												notifyDataSetChanged();
											}else{
												AbToastUtil.showToast(context, resultModel.getMsg());
											}
										}else{
											AbToastUtil.showToast(context, "数据解析失败");
										}
									}

									@Override
									public void onStart() {
										
									}
									@Override
									public void onFinish() {	
										// Closes the load dialog opened in the confirmation
										// handler, whatever the outcome of the request.
										mDialogFragment.dismiss();
									}
									
									public void onFailure(int arg0,
											String arg1, Throwable arg2) {
										// Only status 600 gets a toast; other failures are silent
										// and leave the list unchanged.
										if(arg0 == 600){
											PublicToast.showToast(context, "请检查您的网络连接是否可用", 1);
										}
									}
									
								});
								
							}

							private void editAddress() {
								// Any exception from reading the row or starting the screen is
								// printed, and the tap then ends quietly.
								try {
									final OftenRunWayModel oftenrunwayModel = listItems
											.get(position);
									Intent intent = new Intent(context,
											AddOftenRunWayActivity.class);
									// This extra compiles only because the model is Serializable
									// or Parcelable, and the edit screen gets it through that
									// route.
									intent.putExtra("oftenrunwayModel",oftenrunwayModel);
									intent.putExtra("state", ALERT_STATE);
									context.startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).create().show();
			}
		});

		return convertView;
	}
	
	class ViewHolder {
		TextView item_often_way_txt_add;
	}
}
