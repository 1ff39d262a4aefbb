/*
 * Shows the user's shipping addresses from a shared list of PersonalShoppingModel rows, each with
 * name, phone, address and a default label, plus a selected or unselected icon when opened from
 * OrderSubmitActivity. Each row's button opens a three-item menu. Edit launches
 * PersonalShippingAddActivity with the row's model. Delete and set-default post to the server
 * through AbHttpUtil, then change listItems in place and call notifyDataSetChanged. Those two
 * requests share mDialogFragment: it is shown in onStart, its load listener calls GetAddress to
 * reload the list from the server, and it is dismissed in onFinish.
 */
package cn.com.valnolia.coaldriver.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.OrderSubmitActivity;
import cn.com.valnolia.coaldriver.activity.PersonalShippingAddActivity;
import cn.com.valnolia.coaldriver.model.PersonalShoppingModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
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

/**
 * 个人中心-发货地址-发货地址列表动态加载列表数据
 */
public class AddressListViewAdapter extends BaseAdapter {
	/**
	 * Sent as the "state" extra, together with the row's model, when editAddress opens the edit
	 * screen.
	 */
	public static final String ALERT_STATE = "2";
	private Context context;
	private List<PersonalShoppingModel> listItems;
	private LayoutInflater inflater;
	/**
	 * Compared with OrderSubmitActivity's class name; a match turns on the selection icons and
	 * blocks deleting the selected address.
	 */
	private String fromAction;
	/**
	 * Id of the address currently chosen in the order flow, matched against each row's
	 * getAddressId.
	 */
	private String addid;

	/**
	 * Shared by delete, set-default and GetAddress; it holds whichever load dialog was shown last.
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();

	/**
	 * Keeps the caller's list reference rather than a copy, so adds, removes and reloads here also
	 * change the caller's list; addId is dereferenced in getView when actionName matches
	 * OrderSubmitActivity.
	 */
	public AddressListViewAdapter(Context context,
			List<PersonalShoppingModel> listItems, String addId,
			String actionName) {
		this.context = context;
		this.listItems = listItems;
		this.fromAction = actionName;
		addid = addId;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must do so for the row to appear.
	 */
	public void addListItem(PersonalShoppingModel item) {
		this.listItems.add(item);
	}

	/**
	 * 每次删除一条地址
	 * @param position
	 */
	public void removeListItem(int position) {
		// Like addListItem, this leaves the refresh to the caller.
		this.listItems.remove(position);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across removals.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder v;

		// Fetched on every bind, so the menu callbacks below have a client before they post.
		mAbHttpUtil = AbHttpUtil.getInstance(context);
		if (null == convertView) {
			// Views are looked up and scaled only when a row is first inflated; recycled rows
			// reuse the ViewHolder stored in the tag.
			convertView = inflater.inflate(R.layout.item_personal_address_list, null);
			v = new ViewHolder();
			v.item_personal_address_name = (TextView) convertView.findViewById(R.id.item_personal_address_name);
			v.item_personal_address_phone = (TextView) convertView.findViewById(R.id.item_personal_address_phone);
			v.item_personal_address_moren = (TextView) convertView.findViewById(R.id.item_personal_address_moren);
			v.item_personal_address_add = (TextView) convertView.findViewById(R.id.item_personal_address_add);
			v.item_personal_address_btn = (Button) convertView.findViewById(R.id.item_personal_address_btn);
			v.item_personal_address_img_yes = (ImageView) convertView.findViewById(R.id.item_personal_address_img_yes);
			//等比适配布局的类
			AbViewUtil.scaleContentView((LinearLayout) convertView.findViewById(R.id.item_personal_address_root));
			convertView.setTag(v);
		} else {
			v = (ViewHolder) convertView.getTag();
		}
		/**
		 * 初始化item项
		 */

		final PersonalShoppingModel pershoppingModel = (PersonalShoppingModel) listItems.get(position);
		// Only "0" hides the default label; any other value shows it.
		if (pershoppingModel.getTof().equals("0")) {
			v.item_personal_address_moren.setVisibility(View.GONE);
		} else {
			v.item_personal_address_moren.setVisibility(View.VISIBLE);
		}
		v.item_personal_address_name.setText(pershoppingModel.getName());
		v.item_personal_address_phone.setText(pershoppingModel.getPhone());
		v.item_personal_address_add.setText(pershoppingModel.getAddress());
		//从确认订单界面进入时，显示选择状态
		if (OrderSubmitActivity.class.getName().equals(fromAction)) {
			// A row is marked selected only when its address id equals addid, so at most the
			// matching rows show the selected icon.
			if (addid.equals(pershoppingModel.getAddressId())) {
				v.item_personal_address_img_yes.setBackgroundResource(R.drawable.order_delivery_selected);
			} else {
				v.item_personal_address_img_yes.setBackgroundResource(R.drawable.order_delivery_not_select);
			}
		} else {
			v.item_personal_address_img_yes.setVisibility(View.GONE);
		}
		// A new listener is set on every bind so that it captures the position this view now
		// shows.
		v.item_personal_address_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(context);
				b.setItems(new String[]{"修改", "删除", "设为默认"}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The index follows the order of the menu items: 0 edit, 1 delete, 2 set
						// default.
						switch(which) {
							case 0:
								editAddress();
								break;
							case 1:
								PersonalShoppingModel pershoppingModel = (PersonalShoppingModel) listItems.get(position);
								// In the order flow, deleting the chosen address is refused with a
								// notice; otherwise a confirmation dialog is shown first.
								String s=pershoppingModel.getAddressId();   //address
								//在确认订单-请选择收货地址,删除已选中的地址时
								if(OrderSubmitActivity.class.getName().equals(fromAction) && s.equals(addid)){

                                    DialogUtils.getInstance(context)
                                            .createDialog("已选择此地址，无法删除 ","", null);

								}else {

									// deleteAddress runs only from the confirm button's click,
									// which also closes the dialog.
									DialogUtils.getInstance(context)
											.createDialog("", "是否删除", "", null, "", new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													deleteAddress();
													DialogUtils.dismissDialog();
												}
											});
								}

								break;
							case 2:
								setDefaultAddress();
								break;
						}
					}

					// Posts mine.setUserAddressDefault for the captured row's address id and, on
					// ret 1, updates the local flags without a reload.
					private void setDefaultAddress() {
						PersonalShoppingModel pershoppingModel = (PersonalShoppingModel) listItems.get(position);
						String s=pershoppingModel.getAddressId();
						AbRequestParams params = new AbRequestParams();
						params.put("fun", "mine.setUserAddressDefault");
						params.put("ver", "2_4");
						Map<String, String> map = new HashMap<>();
						map.put("user_type", "2");
						map.put("user_id", AgentUtils.getUserId(context));
						map.put("address_id",s);

						params.put("dat", map);
						mAbHttpUtil.post(AgentUtils.getServerUrl(context), params, new AbStringHttpResponseListener() {

							@Override
							public void onSuccess(int statusCode, String content) {
								ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
								if (result != null) {
									if (1 == result.getRet()) {
										// Exactly one row becomes default: with three rows and
										// position 1, the flags end as "0", "1", "0".
										for (int i = 0; i < listItems.size(); i++) {
											if(i==position){
												((PersonalShoppingModel) listItems.get(i)).setTof("1");// 1为默认
											}else{
												((PersonalShoppingModel) listItems.get(i)).setTof("0");// 0为非默认
											}
										}
										notifyDataSetChanged();
									} else {
										AbToastUtil.showToast(context, result.getMsg());
									}
								} else {
									AbToastUtil.showToast(context, "数据解析失败");
								}
							}

							@Override
							public void onStart() {
								// 显示进度框
								mDialogFragment = AbDialogUtil.showLoadDialog(context, R.drawable.ic_load, "查询中,请等一小会");
								// The load dialog's onLoad reloads the list through GetAddress,
								// which replaces listItems with the server's first page.
								mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

									@Override
									public void onLoad() {
										//获取发货地址列表
										GetAddress();

									}
								});
							}

							@Override
							public void onFailure(int statusCode, String content, Throwable error) {
								// Only status 600 produces the network-check toast; other failures
								// give no message.
								if (statusCode == 600) {
									PublicToast.showToast(context, "请检查您的网络连接是否可用", 1);
								}
							}

							@Override
							public void onFinish() {
								// Closes the dialog opened in onStart, on success and on failure
								// alike.
								mDialogFragment.dismiss();
							}
						});
					}

					// Posts mine.delUserAddress with the same user_type, user_id and address_id
					// fields as set-default.
					private void deleteAddress() {
						AbRequestParams params = new AbRequestParams();
						PersonalShoppingModel pershoppingModel = (PersonalShoppingModel) listItems.get(position);
						String s=pershoppingModel.getAddressId();
						params.put("fun", "mine.delUserAddress");
						params.put("ver", "2_4");
						Map<String, String> map = new HashMap<String, String>();
						map.put("user_type", "2");
						map.put("user_id", AgentUtils.getUserId(context));
						map.put("address_id",s);

						params.put("dat", map);
						mAbHttpUtil.post(AgentUtils.getServerUrl(context), params, new AbStringHttpResponseListener() {

							@Override
							public void onSuccess(int statusCode, String content) {
								ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
								if (result != null) {
									if (1 == result.getRet()) {
										// Removes by the captured position, then refreshes the
										// view, once the server reports ret 1.
										listItems.remove(position);
										AbToastUtil.showToast(context, "删除成功！");
										notifyDataSetChanged();
									} else {
										AbToastUtil.showToast(context, result.getMsg());
									}
								} else {
									AbToastUtil.showToast(context, "数据解析失败");
								}
							}

							@Override
							public void onStart() {
								// 显示进度框
								mDialogFragment = AbDialogUtil.showLoadDialog(context, R.drawable.ic_load, "查询中,请等一小会");
								mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

									@Override
									public void onLoad() {
										//获取发货地址列表
										GetAddress();

									}
								});
							}

							@Override
							public void onFailure(int statusCode, String content, Throwable error) {
								if (statusCode == 600) {
									PublicToast.showToast(context, "请检查您的网络连接是否可用", 1);
								}
							}

							@Override
							public void onFinish() {
								mDialogFragment.dismiss();
							}
						});
					}

					// Any exception while building or starting the intent is only printed, so the
					// list stays as it was.
					private void editAddress() {
						try {
							PersonalShoppingModel pershoppingModel = (PersonalShoppingModel) listItems.get(position);
							Intent intent = new Intent(context,PersonalShippingAddActivity.class);
							intent.putExtra("personalShoppingModel", pershoppingModel);
							intent.putExtra("state", ALERT_STATE);
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
						
				).create().show();
			}

		}
		);

		return convertView;
	}

	/**
	 * Caches the row's child views in the view tag so that rebinding a recycled row skips
	 * findViewById.
	 */
	class ViewHolder {
		TextView item_personal_address_name, item_personal_address_phone,
				item_personal_address_moren, item_personal_address_add;
		Button item_personal_address_btn;
		ImageView item_personal_address_img_yes;
	}
	/**
	 * Requests the address list (business_type 1, rows 0 to 9) and rebuilds listItems from the
	 * reply.
	 */
	private void GetAddress() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "mine.getUserAddressList");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_type", "2");
		map.put("user_id", AgentUtils.getUserId(context));
		map.put("business_type","1");
		map.put("start_row", "0");// 起始行
		map.put("rows_per_page", "10");// 条数
		params.put("dat", map);

		mAbHttpUtil.post(AgentUtils.getServerUrl(context), params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
				if (result != null) {
					if (1==result.getRet()) {
						// The list is cleared first, so a successful reply fully replaces it. Each
						// map becomes one model: address_id, receiver, mobile, address and
						// is_default fill id, name, phone, address and default flag.
						listItems.clear();
						for (Map<String,String> m : result.getDat()) {
							PersonalShoppingModel pershoppingModel = new PersonalShoppingModel();
							pershoppingModel.setAddressId(m.get("address_id"));
							pershoppingModel.setName(m.get("receiver"));
							pershoppingModel.setPhone(m.get("mobile"));
							pershoppingModel.setAddress(m.get("address"));
							pershoppingModel.setTof(m.get("is_default"));
							listItems.add(pershoppingModel);
						}
						notifyDataSetChanged();
					} else {
						AbToastUtil.showToast(context, result.getMsg());
					}
				} else {
					AbToastUtil.showToast(context, "数据解析失败");
				}
			}

			// No dialog is opened here; onFinish dismisses the dialog set by the delete or
			// set-default request that led to this reload.
			@Override
			public void onStart() {
				
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				if (statusCode == 600) {
					PublicToast.showToast(context, "请检查您的网络连接是否可用", 1);
				}
			}

			@Override
			public void onFinish() {
				mDialogFragment.dismiss();
			}
		});
	}
}
