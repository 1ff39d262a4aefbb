/*
 * Shows cash advance history records as list rows with time, signed amount, name and a coloured
 * status, and lets the user cancel a record that is still being processed. getView reuses rows
 * through a ViewHolder stored as the view's tag, clears the failure text, then sets text, colour
 * and cancel-button visibility from the record's pay type and money status. The cancel button
 * opens a DialogUtils confirmation. Confirming posts a mine.cancelTransferAccount request through
 * mAbHttpUtil, which getView assigns, with the user id and the record's id. A reply with ret 1
 * marks the model cancelled and updates the row.
 */
package cn.com.valnolia.coaldriver.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.CashAdvancsHistoryModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;

import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CashAdvanceHishtoryAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference and not copied; getCount treats null as empty, but getItem and getView
	 * index it directly.
	 */
	private List<CashAdvancsHistoryModel> mData;
	/**
	 * Reassigned on every getView call; the cancel requests sent from button clicks use whatever
	 * instance it holds then.
	 */
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * Parses cancel replies via AgentUtils.fromJson.
	 */
	private Gson gson = new Gson();
	private AbLoadDialogFragment mDialogFragment = null;

	public CashAdvanceHishtoryAdapter(Context context,
			List<CashAdvancsHistoryModel> data) {
		this.mContext = context;
		this.mData = data;
		this.mInflater = (LayoutInflater) this.mContext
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
		// The row id is the position, so an id follows the position and not the record when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mAbHttpUtil = AbHttpUtil.getInstance(mContext);
		ViewHolder holder;
		// Only a fresh row is inflated and scaled; a recycled row keeps its holder and scaling and
		// is only rebound below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_cash_history_list,
					null);
			holder = new ViewHolder();
			holder.payType = (TextView) convertView
					.findViewById(R.id.item_cash_history_list_pay_type);
			holder.money = (TextView) convertView
					.findViewById(R.id.item_cash_history_list_money);
			holder.time = (TextView) convertView
					.findViewById(R.id.item_cash_history_list_time);
			holder.moneyType = (TextView) convertView
					.findViewById(R.id.item_cash_history_list_money_type);
			holder.txtFalse = (TextView) convertView
					.findViewById(R.id.item_cash_history_list_false);
			holder.abolish = (Button) convertView
					.findViewById(R.id.item_cash_history_list_abolish);

			AbViewUtil.scaleContentView((LinearLayout) convertView
					.findViewById(R.id.item_cash_history_list_root));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CashAdvancsHistoryModel cashModel = mData.get(position);
		// A final alias of holder so the anonymous listeners can capture it; both names refer to
		// the same ViewHolder.
		final ViewHolder holderFather = holder;

		// Hidden first so a recycled row that last showed a failed record does not keep its
		// reason; only the failed branch shows it again.
		holderFather.txtFalse.setVisibility(View.GONE);
		holderFather.time.setText(cashModel.getPayTime());
		// The sign comes from the pay type: an INCOME record with amount 50 shows +50元, a PAY
		// record shows -50元.
		if (AgentConstants.INCOME.equals(cashModel.getPayType())) {// 收入
			holderFather.money.setText("+" + cashModel.getAmount() + "元");
		}
		if (AgentConstants.PAY.equals(cashModel.getPayType())) {// 支出
			holderFather.money.setText("-" + cashModel.getAmount() + "元");
		}
		holderFather.payType.setText(cashModel.getMoneyName());

		// Each status branch sets the label, its ARGB colour and the cancel button; only NOW shows
		// the button, so only records still being processed can be cancelled.
		if (AgentConstants.FINISH.equals(cashModel.getMoneyStatus())) {// 完成
			holderFather.moneyType.setText("");
			holder.moneyType.setTextColor(0xff8cc63f);
			holderFather.abolish.setVisibility(View.GONE);
		}
		if (AgentConstants.FAILE.equals(cashModel.getMoneyStatus())) {// 失败
			holderFather.moneyType.setText("交易失败");
			holder.moneyType.setTextColor(0xfff17437);
			holderFather.abolish.setVisibility(View.GONE);
			holderFather.txtFalse.setVisibility(View.VISIBLE);
			holderFather.txtFalse.setText(cashModel.getContent());
		}
		if (AgentConstants.NOW.equals(cashModel.getMoneyStatus())) {// 正在
			holderFather.moneyType.setText("受理中");
			holder.moneyType.setTextColor(0xff31bff7);
			holderFather.abolish.setVisibility(View.VISIBLE);
		}
		if (AgentConstants.CANCELED.equals(cashModel.getMoneyStatus())) {// 取消
			holderFather.moneyType.setText("");
			holder.moneyType.setTextColor(0xffa3a3a3);
			holderFather.abolish.setVisibility(View.GONE);
		}
		// The listener captures this row's model and holder; since the holder is reused, a late
		// response changes the row only while its button is still tagged with this model.
		holderFather.abolish.setTag(cashModel);
		holderFather.abolish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the confirm listener passed here sends the request; the dialog just asks
				// first.
				DialogUtils.getInstance(mContext).createDialog("", "是否取消",
						"", null, "", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								AbRequestParams params = new AbRequestParams();
								// The server picks the operation from fun and ver; the payload
								// goes under dat as a map.
								params.put("fun",
										"mine.cancelTransferAccount");
								params.put("ver", "2_4");
								Map<String, String> dat = new HashMap<String, String>();
								dat.put("user_type", "2");
								dat.put("user_id",
										AgentUtils.getUserId(mContext));

								// The record's hisId is sent as balance_id to name the record to
								// cancel.
								dat.put("balance_id", cashModel.getHisId());
								params.put("dat", dat);

								mAbHttpUtil
										.post(AgentUtils.getServerUrl(mContext),
												params,
												new AbStringHttpResponseListener() {

													@Override
													public void onStart() {

													}

													@Override
													public void onSuccess(
															int statusCode,
															String content) {
														// A null result means the reply could not be parsed
														// and leads to the parse-failure toast below.
														ResultModelForObject ret = AgentUtils
																.fromJson(gson,
																		content,
																		ResultModelForObject.class);
														if (null != ret) {
															// ret 1 counts as success; any other value shows the
															// server's msg.
															if (1 == ret
																	.getRet()) {
																AbToastUtil
																		.showToast(
																				mContext,
																				"取消成功");
																// The model status is updated, so a rebind shows the
																// cancelled state; the row is changed in place only
																// while it still shows this record.
																cashModel
																		.setMoneyStatus(AgentConstants.CANCELED);
																if (holderFather.abolish.getTag() == cashModel) {
																holderFather.moneyType
																		.setText("已取消");
																holder.moneyType
																		.setTextColor(0xffa3a3a3);
																holderFather.abolish
																		.setVisibility(View.GONE);
																}
															} else {
																AbToastUtil
																		.showToast(
																				mContext,
																				ret.getMsg());
															}
														} else {
															AbToastUtil
																	.showToast(
																			mContext,
																			"数据解析失败");
														}
													}

													@Override
													public void onFailure(
															int statusCode,
															String content,
															Throwable error) {
														// Only status 600 gets the network-check toast;
														// other failures show nothing.
														if (statusCode == 600) {

															PublicToast.showToast(
																	mContext,
																	"请检查您的网络连接是否可用",
																	1);
														}
													}

													@Override
													public void onFinish() {

													}
												});

								// The dialog closes once the post has been handed to mAbHttpUtil,
								// without waiting for the listener callbacks.
								DialogUtils.dismissDialog();
							}

						});
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		public TextView payType, money, time, moneyType, txtFalse;
		public Button abolish;
	}
}
