/*
 * Walks the user through choosing a coal offer in four dependent steps: heat value, payment type,
 * origin with its price, then a detail sheet. Each step follows the same pattern: show a loading
 * dialog, post a request from the dialog's onLoad callback, and fill a collapsible list from the
 * response. Each selection writes into the shared mCoalModel, which the next request reads its ids
 * from, so the steps must run in that order. When an earlier choice is remade, the later lists,
 * texts and model fields are cleared and the Next button is disabled again. Next is enabled only
 * once an origin row is picked, and it hands the model to the order screen.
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
import cn.com.valnolia.coaldriver.model.CoalModel;
import cn.com.valnolia.coaldriver.model.KeyValueModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.CoalDetailListAdapter;
import cn.com.valnolia.coaldriver.widget.HeatInfoListAdapter;
import cn.com.valnolia.coaldriver.widget.NoScrollListView;
import cn.com.valnolia.coaldriver.widget.PayTypeListAdapter;
import cn.com.valnolia.coaldriver.widget.PriceInfoListAdapter;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类名: CoalSelectDetailActivity <br/>
 * 功能: 煤炭详情 <br/>
 */
public class CoalSelectDetailActivity extends BaseActivity {
    
    // title
    @AbIocView(id = R.id.coal_select_detail_title)
    private TitleBar titleBar;
    // 选择热值
    @AbIocView(click = "heatOnSelect", id = R.id.coal_select_detail_llyt_heat)
    private LinearLayout llytHeat;
    /**
     * Dropdown of heat options under llytHeat. It is filled from mHeatList and opened or closed by
     * heatOnSelect.
     */
    @AbIocView(id = R.id.coal_select_detail_nslv_heat)
    private NoScrollListView nslvHeat;
    @AbIocView(id = R.id.coal_select_detail_txt_coal_type)
    private TextView txtCoalType;
    @AbIocView(id = R.id.coal_select_detail_txt_heat)
    private TextView txtHeat;
    @AbIocView(id = R.id.coal_select_detail_img_heat_arrow)
    private ImageView imgHeatArrow;
    // 选择付款方式
    @AbIocView(click = "payTypeOnSelect", id = R.id.coal_select_detail_llyt_pay_type)
    private LinearLayout llytPayType;
    /**
     * Dropdown of payment types, filled from mPayTypeList after a heat value is chosen.
     */
    @AbIocView(id = R.id.coal_select_detail_nslv_pay_type)
    private NoScrollListView nslvPayType;
    @AbIocView(id = R.id.coal_select_detail_txt_pay_type)
    private TextView txtPayType;
    @AbIocView(id = R.id.coal_select_detail_img_pay_type_arrow)
    private ImageView imgPayTypeArrow;
    // 煤炭产地
    @AbIocView(click = "priceOnSelect", id = R.id.coal_select_detail_llyt_price)
    private LinearLayout llytPrice;
    /**
     * Dropdown of origin and price rows, filled from mPriceList after a payment type is chosen.
     */
    @AbIocView(id = R.id.coal_select_detail_nslv_price)
    private NoScrollListView nslvPrice;
    @AbIocView(id = R.id.coal_select_detail_txt_orefield)
    private TextView txtOrefield;
    // 煤炭价格
    @AbIocView(id = R.id.coal_select_detail_txt_new_price)
    private TextView txtPrice;
    @AbIocView(id = R.id.coal_select_detail_txt_process)
    private TextView txtProcess;
    @AbIocView(id = R.id.coal_select_detail_img_price_arrow)
    private ImageView imgPriceArrow;
    // 煤炭信息合集
    @AbIocView(id = R.id.coal_select_detail_llyt_detail)
    private LinearLayout llytDetail;
    /**
     * Shows the name/value rows from getCoalInfo. Its container llytDetail stays hidden until that
     * request succeeds.
     */
    @AbIocView(id = R.id.coal_select_detail_nslv_detail)
    private NoScrollListView nslvDetail;

    // 煤矿信息、化验单
    @AbIocView(click = "orefieldOnClick", id = R.id.coal_select_detail_llyt_orefield)
    private LinearLayout llytOrefield;
    @AbIocView(click = "laboratorySheetOnClick", id = R.id.coal_select_detail_llyt_laboratory_sheet)
    private LinearLayout llytLaboratorySheet;
    // 确认
    @AbIocView(click = "nextOnClick", id = R.id.coal_select_detail_btn_next)
    private Button btnNext;
    
    /**
     * Rows for the detail list. The adapter keeps this same list instance, so responses clear and
     * refill it in place instead of assigning a new list.
     */
    private List<KeyValueModel> mlist;
    private CoalDetailListAdapter mCoalDetailListAdapter;

    /**
     * Selection state for the whole screen, received under "transfer_key". Each step stores its
     * pick here, later requests read ids from it, and nextOnClick passes it on under the same key.
     */
    private CoalModel mCoalModel;

    /**
     * Heat options. Each entry repeats the coal type id and name from mCoalModel plus its own heat
     * value and id.
     */
    private List<CoalModel> mHeatList = null;
    private HeatInfoListAdapter mHeatInfoListAdapter;

    /**
     * Payment options. Each entry carries the type and heat fields already chosen plus its own
     * payment name and id.
     */
    private List<CoalModel> mPayTypeList = null;
    private PayTypeListAdapter mPayTypeListAdapter;

    /**
     * Origin/price options. Each entry carries every earlier selection plus its own coal id,
     * colliery, old price and process.
     */
    private List<CoalModel> mPriceList = null;
    private PriceInfoListAdapter mPriceInfoListAdapter;

    private AbHttpUtil mAbHttpUtil = null;
    private Gson gson = new Gson();
    /**
     * Holds the most recently shown loading dialog. Every to* method replaces it, and the
     * response's onFinish dismisses whichever dialog the field holds at that moment.
     */
    private AbLoadDialogFragment mDialogFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.layout_coal_select_detail);
        // Scales the inflated layout from its root so that fixed sizes, such as the 120 used for
        // llytPrice, match the screen.
        AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.coal_select_detail_root));
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        initTitleBar();
        // Only the coal-type label below checks this for null. The request methods call getTypeId
        // on it directly.
        mCoalModel = (CoalModel) getIntent().getSerializableExtra("transfer_key");
        
        mlist = new ArrayList<KeyValueModel>();
        // Adapters are bound to their empty lists here, before any request, so
        // notifyDataSetChanged in the callbacks is enough to show results.
        mCoalDetailListAdapter = new CoalDetailListAdapter(this, mlist);
        nslvDetail.setAdapter(mCoalDetailListAdapter);
        
        mHeatList = new ArrayList<CoalModel>();
        mHeatInfoListAdapter = new HeatInfoListAdapter(this, mHeatList);
        nslvHeat.setAdapter(mHeatInfoListAdapter);
        nslvHeat.setOnItemClickListener(heatOnItemClickListener);

        mPayTypeList = new ArrayList<CoalModel>();
        mPayTypeListAdapter = new PayTypeListAdapter(this, mPayTypeList);
        nslvPayType.setAdapter(mPayTypeListAdapter);
        nslvPayType.setOnItemClickListener(payTypeOnItemClickListener);

        mPriceList = new ArrayList<CoalModel>();
        mPriceInfoListAdapter = new PriceInfoListAdapter(this, mPriceList);
        nslvPrice.setAdapter(mPriceInfoListAdapter);
        nslvPrice.setOnItemClickListener(priceOnItemClickListener);
        
        // 第一列：煤炭类型
        if(mCoalModel != null) {
            txtCoalType.setText(mCoalModel.getType());
        }
        // 第二列：煤炭热值
        toGetCoalCaloricityList();
        // 第三列：付款方式
        nslvPayType.setVisibility(View.GONE);
        llytPayType.setBackgroundResource(R.drawable.btn_not_click_bg);
        // 第四列：煤炭产地
        nslvPrice.setVisibility(View.GONE);
        llytPrice.setBackgroundResource(R.drawable.btn_not_click_bg);
        // 第五列：煤炭信息合集
        llytDetail.setVisibility(View.GONE);
        // 第六列：确认
        btnNext.setEnabled(false);
    }

    /**
     * Toggles the heat list and swaps its arrow, then always collapses the other two lists so at
     * most one dropdown is open. Unlike the other two toggles, it has no empty-list check.
     */
    public void heatOnSelect(View v) {
        if (nslvHeat.getVisibility() == View.VISIBLE) {
            nslvHeat.setVisibility(View.GONE);
            imgHeatArrow.setBackgroundResource(R.drawable.arrow_down);
        } else {
            nslvHeat.setVisibility(View.VISIBLE);
            imgHeatArrow.setBackgroundResource(R.drawable.arrow_up);
        }

        nslvPayType.setVisibility(View.GONE);
        imgPayTypeArrow.setBackgroundResource(R.drawable.arrow_down);
        nslvPrice.setVisibility(View.GONE);
        imgPriceArrow.setBackgroundResource(R.drawable.arrow_down);
    }

    public void payTypeOnSelect(View v) {
        // Before any heat value has been chosen, this list is empty, so the row does nothing.
        if (mPayTypeList.isEmpty()) {
            return;
        }
        if (nslvPayType.getVisibility() == View.VISIBLE) {
            nslvPayType.setVisibility(View.GONE);
            imgPayTypeArrow.setBackgroundResource(R.drawable.arrow_down);
        } else {
            nslvPayType.setVisibility(View.VISIBLE);
            imgPayTypeArrow.setBackgroundResource(R.drawable.arrow_up);
        }
        
        nslvHeat.setVisibility(View.GONE);
        imgHeatArrow.setBackgroundResource(R.drawable.arrow_down);
        nslvPrice.setVisibility(View.GONE);
        imgPriceArrow.setBackgroundResource(R.drawable.arrow_down);
    }

    public void priceOnSelect(View v) {
        // Before a payment type has been chosen, this list is empty, so the row does nothing.
        if (mPriceList.isEmpty()) {
            return;
        }
        if (nslvPrice.getVisibility() == View.VISIBLE) {
            nslvPrice.setVisibility(View.GONE);
            imgPriceArrow.setBackgroundResource(R.drawable.arrow_down);
        } else {
            nslvPrice.setVisibility(View.VISIBLE);
            imgPriceArrow.setBackgroundResource(R.drawable.arrow_up);
        }
        
        nslvPayType.setVisibility(View.GONE);
        imgPayTypeArrow.setBackgroundResource(R.drawable.arrow_down);
        nslvHeat.setVisibility(View.GONE);
        imgHeatArrow.setBackgroundResource(R.drawable.arrow_down);
    }

    private void initTitleBar() {
        // Hides the base activity's title bar and uses the layout's own TitleBar. Its left button
        // just closes the screen.
        getTitleBar().setVisibility(View.GONE);
        // set titlebar title
        titleBar.getTxtTitle().setText("煤炭信息");
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoalSelectDetailActivity.this.finish();
            }
        });
    }
    
    // 查询煤炭热值
    private void toGetCoalCaloricityList() {
        // The request is not sent here. It runs from the dialog's onLoad callback, and onFinish of
        // the response dismisses the dialog.
        mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "加载中,请等一小会");
        mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
            @Override
            public void onLoad() {
                getCoalCaloricityList();
            }
        });
    }
    
    /**
     * Posts function "buy.getCoalCaloricityList" with the user id, the coal type id from
     * mCoalModel, start_row 0 and rows_per_page 10. On success it replaces mHeatList.
     */
    public void getCoalCaloricityList() {
        AbRequestParams params = new AbRequestParams();
        params.put("fun", "buy.getCoalCaloricityList");
        params.put("ver", "2_4");
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", AgentUtils.getUserId(this));
        map.put("user_type", "2");
        map.put("coal_type_id", mCoalModel.getTypeId());
        map.put("start_row", "0");
        map.put("rows_per_page", "10");
        params.put("dat", map);
        mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // A null result from fromJson is reported as a parse failure. A ret of 1 counts as
                // success; any other ret shows the server's msg.
                ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
                if (result != null) {
                    if (1 == result.getRet()) {
                        // Clearing first keeps a repeated load from appending duplicates.
                        mHeatList.clear();
                        for (Map<String, String> coalMap : result.getDat()) {
                            CoalModel coalModel = new CoalModel();
                            coalModel.setTypeId(mCoalModel.getTypeId());
                            coalModel.setType(mCoalModel.getType());
                            coalModel.setHeat(coalMap.get("calor_value"));
                            coalModel.setHeatId(coalMap.get("caloricity_id"));
                            mHeatList.add(coalModel);
                        }
                        // 显示数据
                        mHeatInfoListAdapter.notifyDataSetChanged();
                        // Sets the arrow to up. This callback never changes the list's visibility
                        // itself.
                        imgHeatArrow.setBackgroundResource(R.drawable.arrow_up);
                    } else {
                        AbToastUtil.showToast(CoalSelectDetailActivity.this, result.getMsg());
                    }
                } else {
                    AbToastUtil.showToast(CoalSelectDetailActivity.this, "数据解析失败");
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Only status 600 produces a toast. Every other failure ends silently apart from
                // the dialog being dismissed.
                if(statusCode == 600){
                     PublicToast.showToast(CoalSelectDetailActivity.this, "请检查您的网络连接是否可用", 1);
                }
            }

            @Override
            public void onFinish() {
                // Runs after either success or failure, so the loading dialog is closed on both
                // paths.
                mDialogFragment.dismiss();
            }

        });
    }
    
    /**
     * 功能: 煤炭热值列表项目点击事件 <br/>
     */
    private AdapterView.OnItemClickListener heatOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The choice must be stored before the next request, because getCoalPayTypeList reads
            // getHeatId from mCoalModel.
            mCoalModel.setHeat(mHeatList.get(position).getHeat());
            mCoalModel.setHeatId(mHeatList.get(position).getHeatId());
            // 影响后续选项
            toGetCoalPayTypeList();
        }

    };
    
    // 查询煤炭付款列表
    private void toGetCoalPayTypeList() {
        mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
        mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
            @Override
            public void onLoad() {
                getCoalPayTypeList();
            }
        });
    }

    /**
     * Posts "buy.getCoalPayTypeList" with the coal type id and the chosen caloricity id. On
     * success it rebuilds the payment list and resets everything after the heat step.
     */
    public void getCoalPayTypeList() {
        AbRequestParams params = new AbRequestParams();
        params.put("fun", "buy.getCoalPayTypeList");
        params.put("ver", "2_4");
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", AgentUtils.getUserId(this));
        map.put("user_type", "2");
        map.put("coal_type_id", mCoalModel.getTypeId());
        map.put("caloricity_id", mCoalModel.getHeatId());
        params.put("dat", map);
        mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
                if (result != null) {
                    if (1 == result.getRet()) {
                        mPayTypeList.clear();
                        for (Map<String, String> coalMap : result.getDat()) {
                            CoalModel coalModel = new CoalModel();
                            coalModel.setTypeId(mCoalModel.getTypeId());
                            coalModel.setType(mCoalModel.getType());
                            coalModel.setHeat(mCoalModel.getHeat());
                            coalModel.setHeatId(mCoalModel.getHeatId());
                            coalModel.setPayType(coalMap.get("payment_name"));
                            coalModel.setPayTypeId(coalMap.get("payment_type"));
                            mPayTypeList.add(coalModel);
                        }
                        // 显示数据
                        mPayTypeListAdapter.notifyDataSetChanged();
                        // Opens the payment dropdown at once so the user can continue without
                        // tapping the row.
                        nslvPayType.setVisibility(View.VISIBLE);
                        
                        // 清空其他显示
                        txtHeat.setText(mCoalModel.getHeat() + "(±100)" + "Kcal/kg");
                        nslvHeat.setVisibility(View.GONE);
                        llytDetail.setVisibility(View.GONE);
                        imgHeatArrow.setBackgroundResource(R.drawable.arrow_down);
                        // 服务下层
                        llytPayType.setBackgroundResource(R.drawable.btn_return);
                        mPriceList.clear();
                        mPriceInfoListAdapter.notifyDataSetChanged();
                        llytPrice.setBackgroundResource(R.drawable.btn_not_click_bg);
                        // Gives the price row back its fixed scaled height of 120. Picking an
                        // origin later sets WRAP_CONTENT so the three texts fit.
                        llytPrice.getLayoutParams().height = AbViewUtil.scaleValue(CoalSelectDetailActivity.this, 120.0f);
                        txtPayType.setText("");
                        txtOrefield.setText("");
                        txtPrice.setText("");
                        txtProcess.setText("");
                        // Clears the payment and origin fields on the shared model so values
                        // picked under a previous heat choice cannot reach the order screen.
                        mCoalModel.setPayType(null);
                        mCoalModel.setPayTypeId(null);
                        mCoalModel.setId(null);
                        mCoalModel.setOrefield(null);
                        mCoalModel.setOldPrice(null);
                        mCoalModel.setProcess(null);
                        btnNext.setEnabled(false);
                    } else {
                        AbToastUtil.showToast(CoalSelectDetailActivity.this, result.getMsg());
                    }
                } else {
                    AbToastUtil.showToast(CoalSelectDetailActivity.this, "数据解析失败");
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                if(statusCode == 600){
                     PublicToast.showToast(CoalSelectDetailActivity.this, "请检查您的网络连接是否可用", 1);
                }
            }

            @Override
            public void onFinish() {
                mDialogFragment.dismiss();
            }

        });
    }

    /**
     * 功能: 煤炭付款方式列表项目点击事件 <br/>
     */
    private AdapterView.OnItemClickListener payTypeOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stored before the request, because getCoalList sends getPayTypeId as payment_type.
            mCoalModel.setPayType(mPayTypeList.get(position).getPayType());
            mCoalModel.setPayTypeId(mPayTypeList.get(position).getPayTypeId());
            // 影响后续选项
            toGetCoalList();
        }

    };
    
    // 查询煤炭列表
    private void toGetCoalList() {
        mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
        mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
            @Override
            public void onLoad() {
                getCoalList();
            }
        });
    }
    
    /**
     * Posts "buy.getCoalList" with the type, caloricity and payment ids. Each returned row becomes
     * one origin/price option.
     */
    public void getCoalList() {
        AbRequestParams params = new AbRequestParams();
        params.put("fun", "buy.getCoalList");
        params.put("ver", "2_4");
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", AgentUtils.getUserId(this));
        map.put("user_type", "2");
        map.put("coal_type_id", mCoalModel.getTypeId());
        map.put("caloricity_id", mCoalModel.getHeatId());
        map.put("payment_type", mCoalModel.getPayTypeId());
        params.put("dat", map);
        mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
                if (result != null) {
                    if (1 == result.getRet()) {
                        mPriceList.clear();
                        for (Map<String, String> coalMap : result.getDat()) {
                            CoalModel coalModel = new CoalModel();
                            // coal_id from this row is what priceOnItemClickListener copies into
                            // mCoalModel and getCoalInfo later sends.
                            coalModel.setId(coalMap.get("coal_id"));
                            coalModel.setTypeId(mCoalModel.getTypeId());
                            coalModel.setType(mCoalModel.getType());
                            coalModel.setHeat(mCoalModel.getHeat());
                            coalModel.setHeatId(mCoalModel.getHeatId());
                            coalModel.setPayType(mCoalModel.getPayType());
                            coalModel.setPayTypeId(mCoalModel.getPayTypeId());
                            coalModel.setOrefield(coalMap.get("colliery"));
                            coalModel.setOldPrice(coalMap.get("price_old"));
                            coalModel.setProcess(coalMap.get("process"));
                            mPriceList.add(coalModel);
                        }
                        // 显示数据
                        mPriceInfoListAdapter.notifyDataSetChanged();
                        // Opens the origin dropdown right away, much as the payment step does.
                        nslvPrice.setVisibility(View.VISIBLE);
                        
                        // 清空其他显示
                        txtPayType.setText(mCoalModel.getPayType());
                        nslvPayType.setVisibility(View.GONE);
                        llytDetail.setVisibility(View.GONE);
                        imgPayTypeArrow.setBackgroundResource(R.drawable.arrow_down);
                        // 服务下层
                        llytPrice.setBackgroundResource(R.drawable.btn_return);
                        // Resets the price row to the collapsed fixed height in case an earlier
                        // origin pick had set it to WRAP_CONTENT.
                        llytPrice.getLayoutParams().height = AbViewUtil.scaleValue(CoalSelectDetailActivity.this, 120.0f);
                        txtOrefield.setText("");
                        txtPrice.setText("");
                        txtProcess.setText("");
                        // Clears only the origin-level fields. The heat and payment choices stay,
                        // and Next is disabled until a new origin is picked.
                        mCoalModel.setId(null);
                        mCoalModel.setOrefield(null);
                        mCoalModel.setOldPrice(null);
                        mCoalModel.setProcess(null);
                        btnNext.setEnabled(false);
                    } else {
                        AbToastUtil.showToast(CoalSelectDetailActivity.this, result.getMsg());
                    }
                } else {
                    AbToastUtil.showToast(CoalSelectDetailActivity.this, "数据解析失败");
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                if(statusCode == 600){
                     PublicToast.showToast(CoalSelectDetailActivity.this, "请检查您的网络连接是否可用", 1);
                }
            }

            @Override
            public void onFinish() {
                mDialogFragment.dismiss();
            }

        });
    }

    /**
     * 功能: 煤炭产地列表项目点击事件 <br/>
     */
    private AdapterView.OnItemClickListener priceOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Copies the picked row's id, colliery, old price and process into the shared model,
            // which the order screen and getCoalInfo rely on.
            mCoalModel.setId(mPriceList.get(position).getId());
            mCoalModel.setOrefield(mPriceList.get(position).getOrefield());
            mCoalModel.setOldPrice(mPriceList.get(position).getOldPrice());
            mCoalModel.setProcess(mPriceList.get(position).getProcess());
            
            txtOrefield.setText(mPriceList.get(position).getOrefield());
            txtPrice.setText(mPriceList.get(position).getOldPrice());
            txtProcess.setText(mPriceList.get(position).getProcess());
            // Lets the row grow to fit the three filled texts instead of the fixed 120 set by the
            // earlier steps.
            llytPrice.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            // 隐藏价格列表
            nslvPrice.setVisibility(View.GONE);
            imgPriceArrow.setBackgroundResource(R.drawable.arrow_down);
            // 解锁Btn
            btnNext.setEnabled(true);
            // 影响后续选项
            toGetCoalInfo();
        }

    };
    
    // 查询煤炭信息合集
    private void toGetCoalInfo() {
        mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "加载中,请等一小会");
        mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
            @Override
            public void onLoad() {
                getCoalInfo();
            }
        });
    }
    
    /**
     * Posts "buy.getCoalInfo" with the selected coal id. It fills the detail rows and stores the
     * page URLs and contact fields on mCoalModel.
     */
    public void getCoalInfo() {
        AbRequestParams params = new AbRequestParams();
        params.put("fun", "buy.getCoalInfo");
        params.put("ver", "2_4");
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", AgentUtils.getUserId(this));
        map.put("user_type", "2");
        map.put("coal_id", mCoalModel.getId());
        params.put("dat", map);
        mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // Unlike the other responses, this one is parsed with ResultModelForObject,
                // because each dat entry mixes a nested "info" list with plain values.
                ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
                if (result != null) {
                    if (1 == result.getRet()) {
                        // Rows from every dat entry are appended to the list. The URL and contact
                        // fields are overwritten per entry, so with several entries the last one's
                        // values remain.
                        mlist.clear();
                        for (Map<String, Object> map : result.getDat()) {
                            for (Map<String, String> mapInfo : (List<Map<String, String>>) map.get("info")) {
                                KeyValueModel keyValueModel = new KeyValueModel();
                                keyValueModel.setId(mapInfo.get("name"));
                                keyValueModel.setValue(mapInfo.get("value"));
                                mlist.add(keyValueModel);
                            }
                            
                            // The values are passed through AgentUtils.objectToString because the
                            // map is typed as Object.
                            mCoalModel.setMineUrl(AgentUtils.objectToString(map.get("mine_url")));
                            mCoalModel.setTestsUrl(AgentUtils.objectToString(map.get("tests_url")));
                            mCoalModel.setSelfAddress(AgentUtils.objectToString(map.get("address")));
                            mCoalModel.setSelfName(AgentUtils.objectToString(map.get("name")));
                            mCoalModel.setSelfTel(AgentUtils.objectToString(map.get("tel")));
                        }
                        // 显示数据
                        mCoalDetailListAdapter.notifyDataSetChanged();
                        // The detail block appears only after a successful response. It stays
                        // hidden on any error.
                        llytDetail.setVisibility(View.VISIBLE);
                    } else {
                        AbToastUtil.showToast(CoalSelectDetailActivity.this, result.getMsg());
                    }
                } else {
                    AbToastUtil.showToast(CoalSelectDetailActivity.this, "数据解析失败");
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                if(statusCode == 600){
                     PublicToast.showToast(CoalSelectDetailActivity.this, "请检查您的网络连接是否可用", 1);
                }
            }

            @Override
            public void onFinish() {
                mDialogFragment.dismiss();
            }

        });
    }
    
    /**
     * Opens a web view whose URL is the mine_url from getCoalInfo with the coal id appended; for
     * example, a mine_url ending in "id=" and id "12" gives a URL ending in "id=12".
     */
    public void orefieldOnClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this, CommonWebviewActivity.class);
        intent.putExtra("title", "煤矿信息");
        intent.putExtra("url", mCoalModel.getMineUrl() + mCoalModel.getId());
        startActivity(intent);
    }
    
    /**
     * Builds the URL the same way as orefieldOnClick, but from tests_url.
     */
    public void laboratorySheetOnClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this, CommonWebviewActivity.class);
        intent.putExtra("title", "化验单");
        intent.putExtra("url", mCoalModel.getTestsUrl() + mCoalModel.getId());
        startActivity(intent);
    }
    
    /**
     * 描述：确认点击事件处理方法.
     *
     * @param v
     */
    public void nextOnClick(View v) {
        // The order screen opens only for a logged-in user. Otherwise this method does nothing
        // itself.
        if(AgentUtils.isLogined(this)){
            Intent intent = new Intent();
            intent.setClass(this, OrderSubmitActivity.class);
            // Passes the whole model, with every selection and the detail fields, under the same
            // key this screen was given.
            intent.putExtra("transfer_key", mCoalModel);
            startActivity(intent);
        }         
    }
}
