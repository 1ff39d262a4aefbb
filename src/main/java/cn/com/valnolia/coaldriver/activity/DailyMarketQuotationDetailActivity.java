/*
 * Shows one quotation record passed in the launching Intent, either as a coal-price card or as a
 * freight card. onCreate inflates and scales the layout, then reads the serialized model from the
 * "transfer_key" extra and the "type" extra. It sets the title and fills one section. The type
 * must be read before initTitleBar, because both the title text and the visible sections depend on
 * it. The annotated view fields are used only after setAbContentView, and the back key and the
 * title's left button both close the screen.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.DailyMarketQuotationModel;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;

/**
 * 每日行情价格表详情
 * */
public class DailyMarketQuotationDetailActivity extends BaseActivity {

	@AbIocView(id = R.id.daily_market_quotation_datile_txt_coal_name)
	private TextView coalName;
	@AbIocView(id = R.id.daily_market_quotation_datile_txt_colliery)
	private TextView colliery;
	@AbIocView(id = R.id.daily_market_quotation_datile_txt_price_yes)
	private TextView priceYes;
	@AbIocView(id = R.id.daily_market_quotation_datile_txt_price_no)
	private TextView priceNo;
	/**
	 * lineNo and linePriceNo frame the priceNo row, and the code shows them only when both prices
	 * are non-"0".
	 */
	@AbIocView(id = R.id.daily_market_quotation_datile_line_no)
	private LinearLayout lineNo;
	@AbIocView(id = R.id.daily_market_quotation_datile_line_pyes)
	private LinearLayout llytPyes;
	@AbIocView(id = R.id.daily_market_quotation_datile_llyt_price_no)
	private LinearLayout linePriceNo;
	@AbIocView(id = R.id.daily_market_quotation_datile_llyt_price_yes)
	private LinearLayout llytPriceYes;
	/**
	 * llytLine and llytAllowance are always toggled together for the freight allowance row.
	 */
	@AbIocView(id = R.id.daily_market_quotation_datile_llyt_line)
	private LinearLayout llytLine;
	@AbIocView(id = R.id.daily_market_quotation_datile_llyt_allowance)
	private LinearLayout llytAllowance;

	@AbIocView(id = R.id.daily_market_quotation_datile_line_yes)
	private LinearLayout lineYes;
	@AbIocView(id = R.id.daily_market_quotation_datile_llyt_coal)
	private LinearLayout llytCoal;

	@AbIocView(id = R.id.daily_market_quotation_datile_llyt_trans)
	private LinearLayout llytTrans;

	// 标题
	@AbIocView(id = R.id.daily_market_quotation_datile_title)
	private TitleBar titleBar;

	@AbIocView(id = R.id.daily_market_quotation_datile_txt_caloricity)
	private TextView caloricity;

	@AbIocView(id = R.id.daily_market_quotation_datile_txt_process)
	private TextView process;

	@AbIocView(id = R.id.daily_market_quotation_datile_txt_colliery_full_name)
	private TextView collieryFullName;

	@AbIocView(id = R.id.daily_market_quotation_datile_txt_colliery_address_coal)
	private TextView collieryAddressCoal;

	@AbIocView(id = R.id.daily_market_quotation_datile_txt_dateline_coal)
	private TextView datelineCoal;

	@AbIocView(id = R.id.daily_market_quotation_datile_llyt_info)
	private LinearLayout llytInfo;

	@AbIocView(id = R.id.daily_market_quotation_datile_txt_sulfur_con)
	private TextView sulfurCon;

	@AbIocView(id = R.id.daily_market_quotation_datile_txt_moi)
	private TextView moi;

	@AbIocView(id = R.id.daily_market_quotation_datile_txt_hydrogen)
	private TextView hydrogen;

	@AbIocView(id = R.id.daily_market_quotation_datile_txt_ash)
	private TextView ash;

	@AbIocView(id = R.id.daily_market_quotation_datile_txt_volatiles)
	private TextView volatiles;

	@AbIocView(id = R.id.daily_market_quotation_datile_txt_fixed_carbon)
	private TextView fixedCarbon;

	@AbIocView(id = R.id.daily_market_quotation_datile_txt_coke_button)
	private TextView cokeButton;

	@AbIocView(id = R.id.daily_market_quotation_datile_txt_colliery_trans)
	private TextView collieryTrans;

	@AbIocView(id = R.id.daily_market_quotation_datile_txt_destination)
	private TextView destination;

	@AbIocView(id = R.id.daily_market_quotation_datile_txt_allowance)
	private TextView allowance;

	@AbIocView(id = R.id.daily_market_quotation_datile_txt_colliery_add_trans)
	private TextView collieryAddTrans;

	@AbIocView(id = R.id.daily_market_quotation_datile_txt_freight)
	private TextView freight;

	@AbIocView(id = R.id.daily_market_quotation_datile_txt_distance)
	private TextView distance;

	@AbIocView(id = R.id.daily_market_quotation_datile_txt_roadToll)
	private TextView roadToll;

	@AbIocView(id = R.id.daily_market_quotation_datile_txt_recomm_route)
	private TextView recommRoute;

	@AbIocView(id = R.id.daily_market_quotation_datile_txt_destinatio_address)
	private TextView destinatioAddress;

	@AbIocView(id = R.id.daily_market_quotation_datile_txt_dateline_trans)
	private TextView datelineTrans;

	/** 传递过来的数据 **/
	private DailyMarketQuotationModel dailyMode;

	/** 页面类型 **/
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_daily_market_quotation_detail);
		// The cast requires the root view with this id in the inflated layout to be a
		// LinearLayout.
		AbViewUtil
				.scaleContentView((LinearLayout) findViewById(R.id.daily_market_quotation_datile_root));
		// dailyMode is dereferenced in whichever branch type selects, so a
		// DailyMarketQuotationModel must be stored under this key whenever type equals one of the
		// three constants.
		dailyMode = (DailyMarketQuotationModel) getIntent()
				.getSerializableExtra("transfer_key");
		// A null or unknown type fails every equals check below, so the title text and both
		// sections stay as the layout defines them.
		type = getIntent().getStringExtra("type");
		initTitleBar();
		// Coal-price and search-result types share the coal layout. The second-price row starts
		// hidden and is reopened below only when both prices are present.
		if (AgentConstants.COAL_PRICE.equals(type)
				|| AgentConstants.SEARCH_RELUST.equals(type)) {
			llytCoal.setVisibility(View.VISIBLE);
			llytTrans.setVisibility(View.GONE);
			llytInfo.setVisibility(View.VISIBLE);
			lineNo.setVisibility(View.GONE);
			linePriceNo.setVisibility(View.GONE);
			// A price counts as present when its String.valueOf form differs from "0". The checks
			// run in order, so a later match overwrites the priceYes text set by an earlier one.
			if (!"0".equals(String.valueOf(dailyMode.getPrice()))) {
				priceYes.setText(String.valueOf(dailyMode.getPrice())
						+ " \u5143/\u5428 (\u542b\u7a0e\u4ef7)");
			}
			if (!"0".equals(String.valueOf(dailyMode.getPriceTwo()))) {
				priceYes.setText(String.valueOf(dailyMode.getPriceTwo())
						+ " \u5143/\u5428  (\u7a0e\u524d\u4ef7)");
			}
			// With both prices present, the text from the two steps above is replaced: priceYes
			// shows getPrice with the first suffix and priceNo shows getPriceTwo, so 500 and 460
			// fill both rows. With only getPriceTwo present, priceYes keeps getPriceTwo and its
			// suffix from the step above.
			if (!"0".equals(String.valueOf(dailyMode.getPrice()))
					&& !"0".equals(String.valueOf(dailyMode.getPriceTwo()))) {
				lineNo.setVisibility(View.VISIBLE);
				linePriceNo.setVisibility(View.VISIBLE);
				priceYes.setText(String.valueOf(dailyMode.getPrice())
						+ " \u5143/\u5428 (\u542b\u7a0e\u4ef7)");
				priceNo.setText(String.valueOf(dailyMode.getPriceTwo())
						+ " \u5143/\u5428 (\u7a0e\u524d\u4ef7)");
			}
			// When both prices are "0", the whole price block is hidden instead of leaving an
			// empty row.
			if ("0".equals(String.valueOf(dailyMode.getPrice()))
					&& "0".equals(String.valueOf(dailyMode.getPriceTwo()))) {
				llytPriceYes.setVisibility(View.GONE);
				llytPyes.setVisibility(View.GONE);
			}

			colliery.setText(dailyMode.getCollieryCoal());
			coalName.setText(dailyMode.getCoalName());
			// Numeric fields are rendered with String.valueOf plus a fixed unit suffix, so the
			// shown format follows the model getters' types.
			caloricity.setText(String.valueOf(dailyMode.getCaloricity())
					+ "(\u00b1100)Kcal/kg");
			process.setText(dailyMode.getProcess());
			collieryFullName.setText(dailyMode.getCollieryFullName());
			collieryAddressCoal.setText(dailyMode.getCollieryAddCoal());
			datelineCoal.setText(dailyMode.getDatelineCoal());
			sulfurCon.setText(String.valueOf(dailyMode.getCoalSulfurCon())
					+ "%");
			moi.setText(String.valueOf(dailyMode.getCoalMoi())
					+ "%");
			hydrogen.setText(String.valueOf(dailyMode.getCoalHydrogen())
					+ "%");
			ash.setText(String.valueOf(dailyMode.getCoalAsh())
					+ "%");
			volatiles.setText(String.valueOf(dailyMode.getCoalVolatiles())
					+ "%");
			fixedCarbon.setText(String.valueOf(dailyMode.getCoalFixedCarbon())
					+ "%");
			cokeButton.setText(dailyMode.getCoalCokeButton());
		}

		// The freight branch hides the coal and info sections and fills only the transport fields.
		if (AgentConstants.TRANS_PRICE.equals(type)) {
			llytTrans.setVisibility(View.VISIBLE);
			llytCoal.setVisibility(View.GONE);
			llytInfo.setVisibility(View.GONE);
			collieryTrans.setText(dailyMode.getCollieryTrans());
			destination.setText(dailyMode.getDestination());
			freight.setText(String.valueOf(dailyMode.getFreight())
					+ "\u5143/\u5428");
			// The allowance row is hidden when the text is empty or equals one of two fixed
			// strings that begin with "0". Any other text is shown exactly as the model returns
			// it.
			if (AbStrUtil.isEmpty(dailyMode.getAllowance())
					|| "0\u5143/\u5428".equals(dailyMode
							.getAllowance())
					|| "0\u5143/\u8f66".equals(dailyMode
							.getAllowance())) {
				llytLine.setVisibility(View.GONE);
				llytAllowance.setVisibility(View.GONE);
			} else {
				llytLine.setVisibility(View.VISIBLE);
				llytAllowance.setVisibility(View.VISIBLE);
				allowance.setText(dailyMode.getAllowance());
			}

			// Distance and road toll get a unit suffix appended here. The address, route and date
			// strings are set unchanged.
			distance.setText(String.valueOf(dailyMode.getDistance())
					+ "\u516c\u91cc");
			roadToll.setText(String.valueOf(dailyMode.getRoadToll())
					+ "\u5143");
			collieryAddTrans.setText(dailyMode.getCollieryAddTrans());
			destinatioAddress.setText(dailyMode.getDestinatioAddress());
			recommRoute.setText(dailyMode.getRecommRoute());
			datelineTrans.setText(dailyMode.getDatelineTrans());
		}
	}

	/**
	 * 初始化标题
	 */
	private void initTitleBar() {
		// Hides the base activity's own title bar so that only the TitleBar declared in this
		// layout is visible.
		this.getTitleBar().setVisibility(View.GONE);
		if (AgentConstants.COAL_PRICE.equals(type)
				|| AgentConstants.SEARCH_RELUST.equals(type)) {
			titleBar.getTxtTitle().setText("\u7164\u8001\u677f\u00b7\u7164\u70ad\u4fe1\u606f");
		}
		if (AgentConstants.TRANS_PRICE.equals(type)) {
			titleBar.getTxtTitle().setText("\u7164\u8001\u677f\u00b7\u8fd0\u8d39\u4fe1\u606f");
		}
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the title text is 40 pixels.
		titleBar.getTxtTitle().setTextSize(0, 40);
		// The left button finishes the activity, the same as the intercepted back key.
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 拦截返回键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatch_key_event = false;
		// Only the back key's ACTION_DOWN finishes the activity. Its ACTION_UP and every other key
		// event go to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			dispatch_key_event = super.dispatchKeyEvent(event);
		}
		// Returns false for the intercepted back press, and the superclass result for any other
		// event.
		return dispatch_key_event;
	}

}
