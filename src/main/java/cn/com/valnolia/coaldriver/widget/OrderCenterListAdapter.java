/*
 * Shows a driver's orders as list rows and lets each row be paid, cancelled or opened. getView
 * fills a recycled row from an OrderModel. The order status picks the status picture and whether
 * the pay and cancel buttons show, and the payment type picks the note text. A confirmed cancel
 * posts order.cancelOrder. On success it opens a load dialog whose onLoad calls refreshTask, which
 * posts order.getOrderList, rebuilds mData in place and redraws the list. The two requests share
 * mAbHttpUtil, which getView sets, and mDialogFragment, which the cancel flow sets.
 */
package cn.com.valnolia.coaldriver.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.OrderCenterActivity;
import cn.com.valnolia.coaldriver.activity.OrderInfoActivity;
import cn.com.valnolia.coaldriver.activity.OrderPayActivity;
import cn.com.valnolia.coaldriver.model.OrderModel;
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

public class OrderCenterListAdapter extends BaseAdapter
{

	private LayoutInflater mInflater;

	private Context mContext;

	/**
	 * The caller's list itself, not a copy: getView casts each entry to OrderModel, and
	 * refreshTask clears and refills it, so the caller sees the same changes.
	 */
	private List mData;

	/**
	 * Stays null until the first getView call assigns it, so refreshTask and the cancel request
	 * can only post after a row has been drawn.
	 */
	private AbHttpUtil mAbHttpUtil = null;

	private Gson gson = new Gson();

	/**
	 * Assigned only after a successful cancel; the onFinish handlers of both requests dismiss it.
	 */
	private AbLoadDialogFragment mDialogFragment = null;

	public OrderCenterListAdapter(Context context, List data)
	{
		mContext = context;
		mData = data;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		// A null list counts as zero rows; getItem has no such guard.
		return (mData == null) ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so after a refresh the same id can refer to a different
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Fetched on every bind; later requests from this adapter post through this field.
		mAbHttpUtil = AbHttpUtil.getInstance(mContext);
		ViewHolder holder = null;
		// A null convertView means a fresh row: inflate it, cache its child views in a ViewHolder
		// and keep the holder as the tag; a recycled row reuses its tag instead.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_order_list, null);
			holder = new ViewHolder();
			holder.orderlist_btn_payment = (Button) convertView
					.findViewById(R.id.orderlist_btn_payment);
			holder.orderlist_btn_abrogate = (Button) convertView
					.findViewById(R.id.orderlist_btn_abrogate);
			holder.orderlist_txt_kind = (TextView) convertView
					.findViewById(R.id.orderlist_txt_kind);
			holder.orderlist_txt_caloricity = (TextView) convertView
					.findViewById(R.id.orderlist_txt_caloricity);
			holder.orderlist_txt_ton = (TextView) convertView
					.findViewById(R.id.orderlist_txt_ton);
			holder.orderlist_txt_order_freight = (TextView) convertView
					.findViewById(R.id.orderlist_txt_order_freight);
			holder.orderlist_txt_payment = (TextView) convertView
					.findViewById(R.id.orderlist_txt_payment);
			holder.orderlist_txt_first_price = (TextView) convertView
					.findViewById(R.id.orderlist_txt_first_price);
			holder.orderlist_txt_time = (TextView) convertView
					.findViewById(R.id.orderlist_txt_time);
			holder.orderlist_txt_note = (TextView) convertView
					.findViewById(R.id.orderlist_txt_note);
			holder.orrderlist_llyt_pic = (LinearLayout) convertView
					.findViewById(R.id.orrderlist_llyt_pic);
			// Runs only for freshly inflated rows, so a recycled row is never scaled a second
			// time.
			AbViewUtil.scaleContentView(((LinearLayout) convertView
					.findViewById(R.id.item_order_list_root)));
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Marked final so the click listeners below capture this row's order.
		final OrderModel orderModel = (OrderModel) mData.get(position);
		holder.orderlist_txt_kind.setText(orderModel.getCoalName());
		// Each amount gets a unit suffix, e.g. caloricity "5500" shows as "5500(±100)Kcal/kg" and
		// a ton value "30" as "30吨".
		holder.orderlist_txt_caloricity.setText(new StringBuilder().append(orderModel.getCaloricity()).append("(±100)Kcal/kg").toString());
		// getYunFei is filled from the order_freight key and shown per ton, while getOrderFreight
		// below is filled from order_count_price and shown as a total in 元.
		holder.orderlist_txt_order_freight.setText(new StringBuilder().append(orderModel.getYunFei()).append("元/吨").toString());
		holder.orderlist_txt_payment.setText(new StringBuilder().append(orderModel.getOrderFreight()).append("元").toString());
		holder.orderlist_txt_payment.getPaint().setFakeBoldText(true);
		holder.orderlist_txt_ton.setText(new StringBuilder().append(orderModel.getTon()).append("吨").toString());
		holder.orderlist_txt_first_price.setText(new StringBuilder().append(orderModel.getOrderFirsePrice()).append("元").toString());
		holder.orderlist_txt_time.setText(orderModel.getOrderTime());
		// 根据订单状态设置状态图片和按钮显示
		if ("100".equals(orderModel.getOrderStatus()))
		{
			// Status 100 is the one case that shows the pay and cancel buttons; the other listed
			// statuses hide both.
			holder.orrderlist_llyt_pic.setBackgroundResource(R.drawable.order_info_payment);
			holder.orderlist_btn_payment.setVisibility(View.VISIBLE);
			holder.orderlist_btn_abrogate.setVisibility(View.VISIBLE);
		}
		if ("101".equals(orderModel.getOrderStatus()))
		{
			holder.orrderlist_llyt_pic.setBackgroundResource(R.drawable.order_now);
			holder.orderlist_btn_payment.setVisibility(View.GONE);
			holder.orderlist_btn_abrogate.setVisibility(View.GONE);
		}
		if ("102".equals(orderModel.getOrderStatus()))
		{
			holder.orrderlist_llyt_pic.setBackgroundResource(R.drawable.order_pay);
			holder.orderlist_btn_payment.setVisibility(View.GONE);
			holder.orderlist_btn_abrogate.setVisibility(View.GONE);
		}
		if ("103".equals(orderModel.getOrderStatus()))
		{
			holder.orderlist_btn_payment.setVisibility(View.GONE);
			holder.orderlist_btn_abrogate.setVisibility(View.GONE);
			// Under status 103 the picture depends on the order type: "1" and "2" each select
			// their own drawable.
			if ("1".equals(orderModel.getOrderType()))
			{
				holder.orrderlist_llyt_pic.setBackgroundResource(R.drawable.order_waitpick);
			}else if ("2".equals(orderModel.getOrderType()))
			{
				holder.orrderlist_llyt_pic.setBackgroundResource(R.drawable.order_info_shipments);
			}
		}
		if ("104".equals(orderModel.getOrderStatus()))
		{
			holder.orrderlist_llyt_pic.setBackgroundResource(R.drawable.order_send);
			holder.orderlist_btn_payment.setVisibility(View.GONE);
			holder.orderlist_btn_abrogate.setVisibility(View.GONE);
		}
		if ("105".equals(orderModel.getOrderStatus()))
		{
			holder.orrderlist_llyt_pic.setBackgroundResource(R.drawable.order_yes);
			holder.orderlist_btn_payment.setVisibility(View.GONE);
			holder.orderlist_btn_abrogate.setVisibility(View.GONE);
		}
		if ("106".equals(orderModel.getOrderStatus()))
		{
			holder.orrderlist_llyt_pic.setBackgroundResource(R.drawable.order_info_finish);
			holder.orderlist_btn_payment.setVisibility(View.GONE);
			holder.orderlist_btn_abrogate.setVisibility(View.GONE);
		}
		if ("107".equals(orderModel.getOrderStatus()))
		{
			holder.orrderlist_llyt_pic.setBackgroundResource(R.drawable.order_fale);
			holder.orderlist_btn_payment.setVisibility(View.GONE);
			holder.orderlist_btn_abrogate.setVisibility(View.GONE);
		}
		if ("108".equals(orderModel.getOrderStatus()))
		{
			holder.orrderlist_llyt_pic.setBackgroundResource(R.drawable.order_info_abolish);
			holder.orderlist_btn_payment.setVisibility(View.GONE);
			holder.orderlist_btn_abrogate.setVisibility(View.GONE);
		}
		// The note names the payment type, e.g. "2" shows 支付宝支付.
		if ("0".equals(orderModel.getPaymentType()))
		{
			holder.orderlist_txt_note.setText("未付款");
		}
		if ("1".equals(orderModel.getPaymentType()))
		{
			holder.orderlist_txt_note.setText("微信支付");
		}
		if ("2".equals(orderModel.getPaymentType()))
		{
			holder.orderlist_txt_note.setText("支付宝支付");
		}
		if ("3".equals(orderModel.getPaymentType()))
		{
			holder.orderlist_txt_note.setText("线下支付");
		}
		if ("4".equals(orderModel.getPaymentType()))
		{
			holder.orderlist_txt_note.setText("承兑汇票");
		}
		if ("6".equals(orderModel.getPaymentType()))
		{
			holder.orderlist_txt_note.setText("银行转账 ");
		}
		if ("7".equals(orderModel.getPaymentType()))
		{
			holder.orderlist_txt_note.setText("电汇");
		}
		if ("8".equals(orderModel.getPaymentType()))
		{
			holder.orderlist_txt_note.setText("赊销");
		}	
		// The listeners are set again on every bind, so a recycled row acts on its current order
		// rather than on the one it showed before.
		holder.orderlist_btn_payment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, OrderPayActivity.class);
				// The order id and payment type travel as extras named transfer_key and
				// pay_type_id.
				intent.putExtra("transfer_key",
						orderModel.getOrderId());
				intent.putExtra("pay_type_id",
						orderModel.getPaymentType());
				mContext.startActivity(intent);
			}
		});
		holder.orderlist_btn_abrogate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Asks for confirmation first; the click listener passed here sends the cancel
				// request.
				DialogUtils.getInstance(mContext).createDialog("", "是否取消",
						"", null, "", new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								String ordernum = orderModel.getOrderId();
								AbRequestParams params = new AbRequestParams();
								// The server call is named by fun, versioned by ver and given its
								// arguments in the dat map.
								params.put("fun", "order.cancelOrder");
								params.put("ver", "2_4");
								Map<String, String> map = new HashMap<String, String>();
								map.put("user_id", AgentUtils
										.getUserId(mContext));
								// Cancel sends user_type "1", while refreshTask sends "2".
								map.put("user_type", "1");
								map.put("order_id", ordernum);
								params.put("dat", map);
								mAbHttpUtil.post(AgentUtils
										.getServerUrl(getApplicationContext()),
										params,
										new AbStringHttpResponseListener()
										{

											@Override
											public void onSuccess(
													int statusCode,
													String content)
											{
												// An empty body and one that is not valid JSON both
												// parse to null, which the null branch covers.
												ResultModelForString result = AgentUtils
														.fromJson(gson,
																content,
																ResultModelForString.class);
												if (result != null)
												{
													// A ret of 1 marks success; any other value shows
													// the server's msg as a toast.
													if (1 == result.getRet())
													{
														AbToastUtil
																.showToast(
																		mContext,
																		"取消成功");
														// The load dialog drives the reload: its onLoad
														// listener calls refreshTask, whose onFinish
														// dismisses the dialog again.
														mDialogFragment = AbDialogUtil
																.showLoadDialog(
																		mContext,
																		R.drawable.ic_load,
																		"查询中,请等一小会");
														mDialogFragment
																.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener()
																{

																	@Override
																	public void onLoad()
																	{
																		refreshTask();
																	}
																});
													} else
													{
														AbToastUtil
																.showToast(
																		mContext,
																		result.getMsg());
													}
												} else
												{
													AbToastUtil
															.showToast(
																	mContext,
																	"数据解析失败");
												}
											}

											@Override
											public void onStart()
											{

											}

											@Override
											public void onFailure(
													int statusCode,
													String content,
													Throwable error)
											{
												// Only status 600 gives the network warning; other
												// failures show nothing.
												if (statusCode == 600)
												{
													PublicToast
															.showToast(
																	mContext,
																	"请检查您的网络连接是否可用",
																	1);
												}
											}

											@Override
											public void onFinish()
											{
												// onFinish runs even when the cancel failed and no
												// load dialog was opened, hence the null check.
												if (mDialogFragment != null)
												{
													mDialogFragment.dismiss();
												}
											}
										});
								// Runs once the request has been handed to mAbHttpUtil, so the
								// confirm dialog closes without waiting for the reply.
								DialogUtils.dismissDialog();
							}

						});
			}
			// Lets the anonymous listener get the application context for the server URL lookup.
			private Context getApplicationContext()
			{
				return mContext.getApplicationContext();
			}
		});
		// Tapping the row opens the order's details; the action is set to OrderCenterActivity's
		// class name.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String ordernum = orderModel.getOrderId();
				Intent intent = new Intent();
				intent.setClass(mContext, OrderInfoActivity.class);
				intent.putExtra("transfer_key", ordernum);
				intent.setAction(OrderCenterActivity.class.getName());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Reloads only the first page: start_row 0 with 10 rows per page.
	 */
	public void refreshTask()
	{
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "order.getOrderList");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(mContext));
		map.put("user_type", "2");
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(mContext), params,
				new AbStringHttpResponseListener()
				{
					@Override
					public void onSuccess(int statusCode, String content)
					{
						ResultModelForString result = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (result != null)
						{
							if (1 == result.getRet())
							{
								// The old rows are cleared only after a ret of 1, so a failed
								// reload keeps the current list on screen.
								mData.clear();
								List<Map<String, String>> list = result.getDat();
								for (Map<String, String> map : list)
								{
									OrderModel orderModel = new OrderModel();
									orderModel.setOrderId(AgentUtils
											.objectToString(map.get("order_id")));
									orderModel
											.setOrderStatus(AgentUtils
													.objectToString(map
															.get("order_status")));
									orderModel.setCoalName(AgentUtils
											.objectToString(map
													.get("coal_name")));
									orderModel.setCaloricity(AgentUtils
											.objectToString(map
													.get("caloricity")));
									orderModel.setTon(AgentUtils
											.objectToString(map.get("ton")));
									// Keys and setters do not line up by name: order_freight fills
									// YunFei, order_count_price fills OrderFreight and
									// order_first_price fills OrderFirsePrice.
									orderModel.setYunFei(AgentUtils
											.objectToString(map
													.get("order_freight")));  
									orderModel.setOrderFreight(AgentUtils
											.objectToString(map
													.get("order_count_price")));
									orderModel.setOrderFirsePrice(AgentUtils
											.objectToString(map
													.get("order_first_price")));
									orderModel.setOnePrice(AgentUtils
											.objectToString(map.get("price")));
									orderModel.setCoalId(AgentUtils
											.objectToString(map.get("coal_id")));
									orderModel.setOrderType(AgentUtils
											.objectToString(map.get("order_type")));
									orderModel
											.setOrderTime(AgentUtils
													.objectToString(map
															.get("order_time")));
									orderModel
											.setPaymentType(AgentUtils
													.objectToString(map
															.get("payment_type")));
									mData.add(orderModel);
								}
								// Redraws the rows from the refilled mData.
								notifyDataSetChanged();
							} else
							{
								AbToastUtil.showToast(mContext,
										result.getMsg());
							}
						} else
						{
							AbToastUtil.showToast(mContext,
									"数据解析失败");
						}
					}

					@Override
					public void onStart()
					{
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error)
					{
						if (statusCode == 600)
						{
							PublicToast.showToast(mContext,
									"请检查您的网络连接是否可用",
									1);
						}
					}

					@Override
					public void onFinish()
					{
						// Closes the load dialog that the cancel flow opened and that started this
						// refresh.
						mDialogFragment.dismiss();
					}
				});
	}

	/**
	 * Caches one row's child views so that rebinding skips findViewById.
	 */
	class ViewHolder
	{
		Button orderlist_btn_payment, orderlist_btn_abrogate;
		TextView orderlist_txt_kind, orderlist_txt_caloricity,
				orderlist_txt_ton, orderlist_txt_order_freight,
				orderlist_txt_payment, orderlist_txt_first_price,
				orderlist_txt_time, orderlist_txt_note;
		LinearLayout orrderlist_llyt_pic;
	}

}
