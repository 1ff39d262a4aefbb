/*
 * Shows the user's orders in rows of item_order_list, picking a status image and whether the pay
 * and cancel buttons appear from the numeric order status. The pay button opens OrderPayActivity
 * and a row tap opens OrderInfoActivity, each with the order id. The cancel button asks for
 * confirmation and posts order.cancelOrder; on success it opens a load dialog whose onLoad runs
 * refreshTask. refreshTask posts order.getOrderList, rebuilds mData in place, notifies the adapter
 * and dismisses that dialog in onFinish. mAbHttpUtil is only assigned in getView and
 * mDialogFragment only by a successful cancel, so refreshTask relies on both having happened
 * first.
 */
package cn.com.valnolia.coalboss.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valnolia.coalboss.activity.OrderCenterActivity;
import cn.com.valnolia.coalboss.activity.OrderInfoActivity;
import cn.com.valnolia.coalboss.activity.OrderPayActivity;
import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.OrderModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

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

public class OrderCenterListAdapter extends BaseAdapter {

	/**
	 * Set from AbHttpUtil.getInstance on every getView call; it stays null until the first row is
	 * bound.
	 */
	private AbHttpUtil mAbHttpUtil = null;

	/**
	 * One Gson instance is shared by the cancel response and the list response.
	 */
	private Gson gson = new Gson();

	/**
	 * Holds the load dialog opened after a successful cancel, so refreshTask's onFinish can
	 * dismiss it.
	 */
	private AbLoadDialogFragment mDialogFragment = null;

	private Context context;

	/**
	 * Raw list holding OrderModel items; refreshTask clears and refills this same object, so the
	 * caller's list changes with it.
	 */
	private List mData;

	/**
	 * Looked up once here from the system service rather than on every getView.
	 */
	private LayoutInflater mInflater;

	public OrderCenterListAdapter(Context context, List data) {

		this.context = context;
		mData = data;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {

		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Runs on every bind, which gives the button listeners and refreshTask a non-null client
		// once any row has been drawn.
		mAbHttpUtil = AbHttpUtil.getInstance(context);

		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_order_list, null);
			viewHolder = new ViewHolder();
			viewHolder.orderlist_btn_payment = (Button) convertView
					.findViewById(R.id.orderlist_btn_payment);
			viewHolder.orderlist_btn_abrogate = (Button) convertView
					.findViewById(R.id.orderlist_btn_abrogate);
			viewHolder.orderlist_txt_kind = (TextView) convertView
					.findViewById(R.id.orderlist_txt_kind);
			viewHolder.orderlist_txt_caloricity = (TextView) convertView
					.findViewById(R.id.orderlist_txt_caloricity);
			viewHolder.orderlist_txt_ton = (TextView) convertView
					.findViewById(R.id.orderlist_txt_ton);

			viewHolder.orderlist_txt_order_freight = (TextView) convertView
					.findViewById(R.id.orderlist_txt_order_freight);
			viewHolder.orderlist_txt_payment = (TextView) convertView
					.findViewById(R.id.orderlist_txt_payment);
			viewHolder.orderlist_txt_first_price = (TextView) convertView
					.findViewById(R.id.orderlist_txt_first_price);
			viewHolder.orderlist_txt_time = (TextView) convertView
					.findViewById(R.id.orderlist_txt_time);
			viewHolder.orrderlist_llyt_pic = (LinearLayout) convertView
					.findViewById(R.id.orrderlist_llyt_pic);

			LinearLayout linearLayout = (LinearLayout) convertView
					.findViewById(R.id.item_order_list_root);

			// Scaled only when freshly inflated, so recycled rows are not scaled again.
			AbViewUtil.scaleContentView(linearLayout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Items must be OrderModel, or this cast throws ClassCastException; the variable is final
		// so the listeners below can capture it.
		final OrderModel orderModel = (OrderModel) mData.get(position);

		viewHolder.orderlist_txt_kind.setText(orderModel.getCoalName());

		// A caloricity of 5000 shows as "5000(±100)Kcal/kg".
		viewHolder.orderlist_txt_caloricity.setText(orderModel.getCaloricity()
				+ "(±100)Kcal/kg");

		// The per-ton freight comes from order_freight, which refreshTask stores with setYunFei.
		viewHolder.orderlist_txt_order_freight.setText(orderModel.getYunFei()
				+ "元/吨");

		// The amount shown here comes from order_count_price, which refreshTask stores with
		// setOrderFreight.
		viewHolder.orderlist_txt_payment.setText(orderModel.getOrderFreight()
				+ "元");
		// Fake bold is reapplied on every bind, so recycled rows keep the bold total.
		viewHolder.orderlist_txt_payment.getPaint().setFakeBoldText(true);

		viewHolder.orderlist_txt_ton.setText(orderModel.getTon() + "吨");
		viewHolder.orderlist_txt_first_price.setText(orderModel
				.getOrderFirsePrice() + "元");
		viewHolder.orderlist_txt_time.setText(orderModel.getOrderTime());

		// The status string is parsed with Integer.valueOf, so a non-numeric status throws
		// NumberFormatException. A number outside 100–108 matches no case and leaves the
		// background and button visibility a recycled row already had.
		switch (Integer.valueOf(orderModel.getOrderStatus())) {
		// Status 100 is the only case that shows both the pay and cancel buttons; every other
		// listed status hides them.
		case 100:

			viewHolder.orrderlist_llyt_pic
					.setBackgroundResource(R.drawable.order_info_payment);
			viewHolder.orderlist_btn_payment.setVisibility(View.VISIBLE);
			viewHolder.orderlist_btn_abrogate.setVisibility(View.VISIBLE);

			break;
		case 101:

			viewHolder.orrderlist_llyt_pic
					.setBackgroundResource(R.drawable.order_now);
			viewHolder.orderlist_btn_payment.setVisibility(View.GONE);
			viewHolder.orderlist_btn_abrogate.setVisibility(View.GONE);
			break;
		case 102:

			viewHolder.orrderlist_llyt_pic
					.setBackgroundResource(R.drawable.order_pay);
			viewHolder.orderlist_btn_payment.setVisibility(View.GONE);
			viewHolder.orderlist_btn_abrogate.setVisibility(View.GONE);
			break;
		case 103:

			// Within status 103 the order type picks the image: 1 and 2 each have their own
			// drawable. Any other type keeps the previous background but still hides the buttons.
			switch (Integer.valueOf(orderModel.getOrderType())) {
			case 1:
				// 未提货
				viewHolder.orrderlist_llyt_pic
						.setBackgroundResource(R.drawable.order_waitpick);
				break;
			case 2:
				viewHolder.orrderlist_llyt_pic
						.setBackgroundResource(R.drawable.order_info_shipments);
				break;
			}
			viewHolder.orderlist_btn_payment.setVisibility(View.GONE);
			viewHolder.orderlist_btn_abrogate.setVisibility(View.GONE);
			break;
		case 104:

			viewHolder.orrderlist_llyt_pic
					.setBackgroundResource(R.drawable.order_send);
			viewHolder.orderlist_btn_payment.setVisibility(View.GONE);
			viewHolder.orderlist_btn_abrogate.setVisibility(View.GONE);
			break;
		case 105:

			viewHolder.orrderlist_llyt_pic
					.setBackgroundResource(R.drawable.order_yes);
			viewHolder.orderlist_btn_payment.setVisibility(View.GONE);
			viewHolder.orderlist_btn_abrogate.setVisibility(View.GONE);
			break;
		case 106:

			viewHolder.orrderlist_llyt_pic
					.setBackgroundResource(R.drawable.order_info_finish);
			viewHolder.orderlist_btn_payment.setVisibility(View.GONE);
			viewHolder.orderlist_btn_abrogate.setVisibility(View.GONE);
			break;
		case 107:

			viewHolder.orrderlist_llyt_pic
					.setBackgroundResource(R.drawable.order_fale);
			viewHolder.orderlist_btn_payment.setVisibility(View.GONE);
			viewHolder.orderlist_btn_abrogate.setVisibility(View.GONE);
			break;
		case 108:

			viewHolder.orrderlist_llyt_pic
					.setBackgroundResource(R.drawable.order_info_abolish);
			viewHolder.orderlist_btn_payment.setVisibility(View.GONE);
			viewHolder.orderlist_btn_abrogate.setVisibility(View.GONE);
			break;
		}

		// Rebound on each bind so a recycled row pays for its current order; the payment type
		// travels with the order id.
		viewHolder.orderlist_btn_payment
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								OrderPayActivity.class);

						intent.putExtra("transfer_key",
								orderModel.getOrderId());

						intent.putExtra("pay_type_id",
								orderModel.getPaymentType());
						context.startActivity(intent);

					}
				});

		viewHolder.orderlist_btn_abrogate
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The negative button has no listener, so choosing it only closes the
						// dialog and sends nothing.
						new AlertDialog.Builder(context)
								.setTitle("是否取消")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												// 取消订单
												String ordernum = orderModel
														.getOrderId();
												// Requests carry the function name and version as
												// top-level params, with the call's own fields
												// nested under "dat".
												AbRequestParams params = new AbRequestParams();

												params.put("fun",
														"order.cancelOrder");
												params.put("ver", "2_0");

												// 填写传入参数
												Map<String, String> map = new HashMap<String, String>();
												map.put("user_id",
														AgentUtils
																.getUserId(context));
												// The cancel call sends user_type "1", while
												// refreshTask's list call sends "2".
												map.put("user_type", "1");
												map.put("order_id", ordernum);

												params.put("dat", map);
												mAbHttpUtil
														.post(AgentUtils
																.getServerUrl(getApplicationContext()),
																params,
																new AbStringHttpResponseListener() {

																	@Override
																	public void onStart() {

																	}

																	@Override
																	public void onSuccess(
																			int statusCode,
																			String content) {

																		// A null result means the body could not be parsed,
																		// which is reported with the parse-failure toast
																		// below.
																		ResultModelForString resultModel = AgentUtils
																				.fromJson(gson,
																						content,
																						ResultModelForString.class);

																		if (resultModel != null) {
																			// A ret of 1 counts as success; any other ret shows
																			// the server's message and leaves the list
																			// untouched.
																			if (1 == resultModel
																					.getRet()) {
																				AbToastUtil
																						.showToast(
																								context,
																								"取消成功");

																				// The load dialog triggers refreshTask through
																				// onLoad, and refreshTask closes it again in its
																				// onFinish.
																				mDialogFragment = AbDialogUtil
																						.showLoadDialog(
																								context,
																								R.drawable.ic_load,
																								"查询中,请等一小会");
																				mDialogFragment
																						.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

																							@Override
																							public void onLoad() {

																								refreshTask();
																							}
																						});

																			} else {
																				AbToastUtil
																						.showToast(
																								context,
																								resultModel
																										.getMsg());
																			}
																		} else {

																			AbToastUtil
																					.showToast(
																							context,
																							"数据解析失败");
																		}
																	}

																	@Override
																	public void onFailure(
																			int statusCode,
																			String content,
																			Throwable error) {

																		// Only status 600 produces a toast; any other
																		// failure passes without feedback.
																		if (statusCode == 600) {

																			Toast.makeText(
																					context,
																					"请检查您的网络连接是否可用",
																					Toast.LENGTH_LONG)
																					.show();
																		}
																	}

																	@Override
																	public void onFinish() {

																	}
																});
											}

										}).setNegativeButton("取消", null).create()
								.show();
					}

					// Helper on the anonymous listener that hands the application context to
					// getServerUrl.
					private Context getApplicationContext() {
						return context.getApplicationContext();
					}
				});

		// A row tap opens the order details with only the order id; the action string carries the
		// OrderCenterActivity class name.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				String ordernum = orderModel.getOrderId();

				Intent intent = new Intent();
				intent.setClass(context, OrderInfoActivity.class);
				intent.putExtra("transfer_key", ordernum);
				intent.setAction(OrderCenterActivity.class.getName());

				context.startActivity(intent);
			}

		});

		return convertView;

	}

	/**
	 * Inner, non-static holder caching the row's views; orrderlist_llyt_pic is the layout whose
	 * background shows the status image.
	 */
	class ViewHolder {
		Button orderlist_btn_payment;
		Button orderlist_btn_abrogate;
		TextView orderlist_txt_kind;
		TextView orderlist_txt_caloricity;
		TextView orderlist_txt_ton;
		TextView orderlist_txt_order_freight;
		TextView orderlist_txt_payment;
		TextView orderlist_txt_first_price;
		TextView orderlist_txt_time;
		LinearLayout orrderlist_llyt_pic;
	}

	/**
	 * Reloads the first page of orders from the server and replaces the adapter's contents. It
	 * needs mAbHttpUtil set by getView and mDialogFragment set by the cancel flow.
	 */
	public void refreshTask() {

		AbRequestParams params = new AbRequestParams();
		params.put("fun", "order.getOrderList");
		params.put("ver", "2_0");

		// 填写传入参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(context));
		map.put("user_type", "2");
		// Always asks for the first page: 10 rows starting at row 0.
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		params.put("dat", map);

		mAbHttpUtil.post(AgentUtils.getServerUrl(context), params,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, String content) {

						ResultModelForString resultModel = AgentUtils.fromJson(gson,
								content, ResultModelForString.class);

						if (resultModel != null) {

							if (1 == resultModel.getRet()) {

								// Clearing happens only after a ret of 1, so a failed or
								// unparseable response keeps the current rows.
								mData.clear();

								// Each map in "dat" becomes one OrderModel, with every field
								// passed through objectToString before it is stored.
								for (Map<String, String> item : resultModel
										.getDat()) {
									OrderModel orderModel = new OrderModel();

									orderModel.setOrderId(AgentUtils
											.objectToString(item
													.get("order_id")));
									orderModel.setOrderStatus(AgentUtils
											.objectToString(item
													.get("order_status")));

									orderModel.setCoalName(AgentUtils
											.objectToString(item
													.get("coal_name")));
									orderModel.setOrderType(AgentUtils
											.objectToString(item
													.get("order_type")));
									orderModel.setCaloricity(AgentUtils
											.objectToString(item
													.get("caloricity")));
									orderModel.setTon(AgentUtils
											.objectToString(item
													.get("ton")));
									orderModel.setYunFei(AgentUtils
											.objectToString(item
													.get("order_freight")));
									// order_count_price feeds setOrderFreight, the value getView
									// shows as the payment total.
									orderModel.setOrderFreight(AgentUtils
											.objectToString(item
													.get("order_count_price")));
									orderModel.setOrderFirsePrice(AgentUtils
											.objectToString(item
													.get("order_first_price")));
									orderModel.setOnePrice(AgentUtils
											.objectToString(item
													.get("price")));
									orderModel.setCoalId(AgentUtils
											.objectToString(item
													.get("coal_id")));
									orderModel.setOrderTime(AgentUtils
											.objectToString(item
													.get("order_time")));
									orderModel.setPaymentType(AgentUtils
											.objectToString(item
													.get("payment_type")));

									mData.add(orderModel);
								}

								// Tells the list view to redraw from the rebuilt mData.
								notifyDataSetChanged();

							} else {
								AbToastUtil.showToast(context,
										resultModel.getMsg());
							}
						} else {
							AbToastUtil.showToast(context, "数据解析失败");
						}

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {

						if (statusCode == 600) {
							Toast.makeText(context, "请检查您的网络连接是否可用",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFinish() {

						// Closes the load dialog opened after a successful cancel.
						mDialogFragment.dismiss();

					}
				});
	}
}
