/*
 * Shows the signed-in user's bank cards in a list and opens a screen for adding one. Each time the
 * activity resumes, initData shows a loading dialog, and when the dialog reports it has loaded,
 * getBankCard posts a request for the first page of cards. A successful reply clears the shared
 * list, refills it from the reply's row maps and tells the adapter to redraw. loadMoreTask appends
 * further rows, using the current list size as the starting row. Both requests close the loading
 * dialog and end the pull-view refresh or load when they finish, so initData must have set
 * mDialogFragment before either runs.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.BankCardModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.BankCardAdapter;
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
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @description 用于显示银行卡列表的Activity
 * 
 */
public class BankCardActivity extends BaseActivity implements
        AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener {
    /**
     * The click attribute names addOnClick as a string, so renaming that method means changing
     * this value as well.
     */
    @AbIocView(click = "addOnClick", id = R.id.bank_card_rlyt_add)
    private RelativeLayout rlytAdd = null;
    @AbIocView(id = R.id.bank_card_lst_list)
    private ListView lstList = null;
    @AbIocView(id = R.id.bank_card_txt_info)
    private TextView txtInfo = null;
    @AbIocView(id = R.id.bank_card_title)
    private TitleBar titleBar = null;
    /**
     * The adapter is built over the same list instance held in the list field, so changing that
     * list and calling notifyDataSetChanged redraws the rows; assigning a new list to the field
     * would leave the adapter showing the old one.
     */
    private BankCardAdapter adapter = null;
    private Gson gson = new Gson();
    private AbHttpUtil mAbHttpUtil = null;
    /**
     * Set only in initData; both requests' onFinish callbacks dismiss it without a null check, so
     * a request started before initData would fail there.
     */
    private AbLoadDialogFragment mDialogFragment = null;
    private AbPullToRefreshView mAbPullToRefreshView = null;
    private List<BankCardModel> list = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before scaleContentView and the findViewById lookups below,
        // because they search this layout.
        this.setAbContentView(R.layout.layout_bank_card);
        AbViewUtil
                .scaleContentView((LinearLayout) this.findViewById(R.id.bank_card_llyt_root));
        this.initTitleBar();
        this.mAbHttpUtil = AbHttpUtil.getInstance(this);
        this.mAbPullToRefreshView = (AbPullToRefreshView) this
                .findViewById(R.id.bank_card_ptrv);
        // Both pull gestures are turned off here, yet the header and footer listeners are still
        // registered, so onHeaderRefresh and onFooterLoad stay wired to getBankCard and
        // loadMoreTask.
        this.mAbPullToRefreshView.setLoadMoreEnable(false);
        this.mAbPullToRefreshView.setPullRefreshEnable(false);
        this.mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        this.mAbPullToRefreshView.setOnFooterLoadListener(this);
        this.mAbPullToRefreshView
                .getHeaderView()
                .setHeaderProgressBarDrawable(
                        this.getResources().getDrawable(
                                R.drawable.progress_circular));
        this.mAbPullToRefreshView
                .getFooterView()
                .setFooterProgressBarDrawable(
                        this.getResources().getDrawable(
                                R.drawable.progress_circular));
        // A transparent selector removes the pressed highlight from list rows.
        this.lstList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The list starts empty and is filled only by the request callbacks.
        this.list = new ArrayList<BankCardModel>();
        this.adapter = new BankCardAdapter(this, this.list);
        this.lstList.setAdapter(this.adapter);
    }

    /**
     * 
     * @description 打开添加银行卡页面
     * 
     */
    public void addOnClick(View v) {
        Intent intent = new Intent(this, BankCardAddActivity.class);
        // The add screen is started with the extra key "state" set to "add".
        intent.putExtra("state", "add");
        this.startActivity(intent);
    }

    /**
     * 
     * @description 获取银行卡的信息
     * 
     */
    public void getBankCard() {
        // fun, ver and user_type go at the top level, while user_id and the paging values go
        // inside the dat map; start_row 0 with rows_per_page 100 asks for up to 100 cards from the
        // first row.
        AbRequestParams params = new AbRequestParams();
        params.put("fun", "users.getBankCardList");
        params.put("ver", "2_4");
        params.put("user_type", "2");
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", AgentUtils.getUserId(this));
        map.put("start_row", "0");
        map.put("rows_per_page", "100");
        params.put("dat", map);
        this.mAbHttpUtil.post(
                AgentUtils.getServerUrl(this.getApplicationContext()), params,
                new AbStringHttpResponseListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // A reply that cannot be turned into a ResultModelForObject gives null
                        // here, which leads to the parse-failure toast below.
                        ResultModelForObject obj = AgentUtils
                                .fromJson(BankCardActivity.this.gson, content, ResultModelForObject.class);
                        if (null != obj) {
                            // Only ret equal to 1 counts as success; any other value shows the
                            // server's message and leaves the list unchanged.
                            if (1 == obj.getRet()) {
                                // Clearing before refilling stops cards from being duplicated when
                                // onResume reloads; it happens even if dat is null, which leaves
                                // the list empty.
                                BankCardActivity.this.list.clear();
                                if (null != obj.getDat()) {
                                // Each row map becomes one BankCardModel, with every field passed
                                // through AgentUtils.objectToString.
                                for (Map<String, Object> map : obj.getDat()) {
                                    BankCardModel bankModel = new BankCardModel();
                                    bankModel.setCardId(AgentUtils
                                            .objectToString(map.get("card_id")));
                                    bankModel.setBankName(AgentUtils
                                            .objectToString(map
                                                    .get("bank_name")));
                                    bankModel.setName(AgentUtils
                                            .objectToString(map.get("name")));
                                    bankModel.setCardNo(AgentUtils
                                            .objectToString(map.get("card_no")));
                                    bankModel
                                            .setToProName(AgentUtils
                                                    .objectToString(map
                                                            .get("to_pro_name")));
                                    bankModel
                                            .setToCityName(AgentUtils
                                                    .objectToString(map
                                                            .get("to_city_name")));
                                    bankModel
                                            .setToAccDept(AgentUtils
                                                    .objectToString(map
                                                            .get("to_acc_dept")));
                                    BankCardActivity.this.list.add(bankModel);
                                }
                                }
                                // The adapter is notified once, after the loop, so the list
                                // redraws a single time per reply.
                                BankCardActivity.this.adapter
                                        .notifyDataSetChanged();
                            } else {
                                AbToastUtil
                                        .showToast(BankCardActivity.this, obj
                                                .getMsg());
                            }
                        } else {
                            AbToastUtil.showToast(BankCardActivity.this,
                                    "数据解析失败");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                            Throwable error) {
                        // Only status 600 gives a network warning; any other failure status shows
                        // nothing to the user.
                        if (statusCode == 600) {
                            PublicToast.showToast(BankCardActivity.this,
                                    "请检查您的网络连接是否可用", 1);
                        }
                    }

                    @Override
                    public void onStart() {

                    }

                    // onFinish runs after the success or failure callback, so the dialog closes
                    // and the header refresh ends whatever the outcome.
                    @Override
                    public void onFinish() {
                        /*
                         * 结束加载对话框
                         */
                        BankCardActivity.this.mDialogFragment.dismiss();
                        /*
                         * 完成下拉刷新
                         */
                        BankCardActivity.this.mAbPullToRefreshView
                                .onHeaderRefreshFinish();
                    }
                });
    }

    /**
     * 
     * @description 加载更多
     * 
     */
    public void loadMoreTask() {
        // The paging offset comes from cards already shown: with 100 cards in the list, the
        // request asks for 10 rows from row 100. Here user_type is placed inside the dat map
        // rather than at the top level.
        AbRequestParams params = new AbRequestParams();
        params.put("fun", "users.getBankCardList");
        params.put("ver", "2_4");
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", AgentUtils.getUserId(this));
        map.put("user_type", "2");
        map.put("start_row", String.valueOf(this.list.size()));
        map.put("rows_per_page", "10");
        params.put("dat", map);
        this.mAbHttpUtil.post(
                AgentUtils.getServerUrl(this.getApplicationContext()), params,
                new AbStringHttpResponseListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        ResultModelForObject obj = AgentUtils
                                .fromJson(BankCardActivity.this.gson, content, ResultModelForObject.class);
                        if (null != obj) {
                            if (1 == obj.getRet()) {
                                // A null or empty dat means no further rows, and a dialog says so
                                // instead of changing the list.
                                if (null != obj.getDat()
                                        && !obj.getDat().isEmpty()) {
                                    for (Map<String, Object> map : obj.getDat()) {
                                        BankCardModel bankModel = new BankCardModel();
                                        bankModel
                                                .setCardId(AgentUtils
                                                        .objectToString(map
                                                                .get("card_id")));
                                        bankModel
                                                .setBankName(AgentUtils
                                                        .objectToString(map
                                                                .get("bank_name")));
                                        bankModel.setName(AgentUtils
                                                .objectToString(map.get("name")));
                                        bankModel
                                                .setCardNo(AgentUtils
                                                        .objectToString(map
                                                                .get("card_no")));
                                        bankModel
                                                .setToProName(AgentUtils
                                                        .objectToString(map
                                                                .get("to_pro_name")));
                                        bankModel
                                                .setToCityName(AgentUtils
                                                        .objectToString(map
                                                                .get("to_city_name")));
                                        bankModel
                                                .setToAccDept(AgentUtils
                                                        .objectToString(map
                                                                .get("to_acc_dept")));
                                        // Rows are appended without clearing, so earlier pages
                                        // stay in place.
                                        BankCardActivity.this.list
                                                .add(bankModel);
                                    }
                                    BankCardActivity.this.adapter
                                            .notifyDataSetChanged();
                                } else {
                                    DialogUtils
                                            .getInstance(BankCardActivity.this)
                                            .createDialog("没有更多银行卡列表", "确定",
                                                    null);
                                }
                            } else {
                                AbToastUtil
                                        .showToast(BankCardActivity.this, obj
                                                .getMsg());
                            }
                        } else {
                            AbToastUtil.showToast(BankCardActivity.this,
                                    "数据解析失败");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                            Throwable error) {
                        if (statusCode == 600) {
                            PublicToast.showToast(BankCardActivity.this,
                                    "请检查您的网络连接是否可用", 1);
                        }
                    }

                    @Override
                    public void onStart() {

                    }

                    // As with getBankCard, this runs after success or failure; here it ends the
                    // footer load rather than the header refresh.
                    @Override
                    public void onFinish() {
                        /*
                         * 结束加载
                         */
                        BankCardActivity.this.mDialogFragment.dismiss();
                        /*
                         * 完成上拉加载
                         */
                        BankCardActivity.this.mAbPullToRefreshView
                                .onFooterLoadFinish();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume means that coming back from the add screen shows the new card,
        // because getBankCard clears and refetches the list.
        this.initData();
    }

    /**
     * 
     * @description 初始化数据
     * 
     */
    private void initData() {
        /*
         * 初始化加载对话框
         */
        this.mDialogFragment = AbDialogUtil.showLoadDialog(this,
                R.drawable.ic_load, "查询中,请等一小会");
        // 加载对话框显示后获取银行卡列表
        this.mDialogFragment
                .setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
                    @Override
                    public void onLoad() {
                        // The request starts only after the dialog reports it has loaded, so the
                        // dialog is on screen before onFinish tries to dismiss it.
                        BankCardActivity.this.getBankCard();
                    }
                });
    }

    /**
     * 
     * @description 初始化标题栏
     * 
     */
    private void initTitleBar() {
        // The base activity's title bar is hidden, and the layout's own TitleBar is used instead.
        super.getTitleBar().setVisibility(View.GONE);
        this.titleBar.getTxtTitle().setText("银行卡");
        this.titleBar.getBtnLeft().setVisibility(View.VISIBLE);
        this.titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BankCardActivity.this.finish();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back-key press ends the activity on ACTION_DOWN and returns false without passing the
        // event to super; other keys, and the back key's ACTION_UP, go to the default handling.
        if ((KeyEvent.KEYCODE_BACK == event.getKeyCode())
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            this.finish();
            return false;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // A pull-up at the footer appends the next page.
        this.loadMoreTask();
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // A pull-down at the header reloads the list from the first row.
        this.getBankCard();
    }

}
