/*
 * Lets the user pick a departure and a destination, each as a province plus a city, and hands both
 * back to the caller as text. The caller may pass current values as the "fromAdd" and "toAdd"
 * extras, and they are shown as the starting text. Tapping either address row opens a dialog whose
 * province spinner fills the city spinner, and whose city spinner fills a hidden county spinner,
 * through nested selection listeners. Those listeners write the working choice into shared fields,
 * which the dialog's confirm button joins into one string. Commit returns both strings with result
 * code 200; cancel just finishes.
 */
package cn.com.valnolia.coaldriver.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.utils.AgentConstants;

import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;

public class TransWayChooseActivity extends BaseActivity {
    @AbIocView(id = R.id.trans_way_choose_txt_fromaddress)
    private TextView txtFromAddress;
    @AbIocView(id = R.id.trans_way_choose_txt_toaddress)
    private TextView txtToAddress;
    @AbIocView(id = R.id.trans_way_choose_txt_commit, click = "commitOnClick")
    private TextView txtCommit;
    @AbIocView(id = R.id.trans_way_choose_txt_deselect, click = "deselectOnClick")
    private TextView txtDeselect;
    @AbIocView(id = R.id.trans_way_choose_btn_clean, click = "cleanOnClick")
    private Button btnClean;

    @AbIocView(id = R.id.trans_way_choose_llyt_fromadd, click = "fromAddOnClick")
    private LinearLayout llytFromAdd;
    @AbIocView(id = R.id.trans_way_choose_llyt_toadd, click = "toAddOnClick")
    private LinearLayout llytToAdd;

    private boolean flag = false;
    private boolean falg = false;

    /**
     * Zero-based positions of the current province, city and county spinner items. They index
     * AgentConstants tables, so the order of R.array.province_item must match the order of
     * AgentConstants.CITY and of the switch cases in loadSpinner.
     */
    private Integer provinceId = 0;
    private Integer cityId = 0;
    private Integer countyId = 0;

    private ArrayAdapter<CharSequence> provinceAdapter;
    private ArrayAdapter<CharSequence> cityAdapter;
    private ArrayAdapter<CharSequence> countyAdapter;

    /**
     * The fromAdd and toAdd strings are what commit returns. The fromProvince/fromCity and
     * toProvince/toCity pairs keep the parts last confirmed in a dialog and are used to preselect
     * the province when a dialog reopens. An address that arrives by intent fills only fromAdd or
     * toAdd, so its dialog still opens at the first province.
     */
    private String fromAdd = "";
    private String fromProvince = "";
    private String fromCity = "";
    private String toAdd = "";
    private String toProvince = "";
    private String toCity = "";
    private StringBuilder stringBuilder = null;



    private AlertDialog myDialog;
    /**
     * Working selection for whichever dialog is open. Each dialog seeds it, the spinner listeners
     * overwrite it, and the confirm button reads it.
     */
    private String provinceSelected;
    private String citySelected;
    private String countySelected;

    /**
     * Set to 1 when the departure dialog opens and to 2 when the destination dialog opens.
     */
    private int txt = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.layout_trans_way_choose);

        LinearLayout tmpLayout = (LinearLayout) this.findViewById(R.id.trans_way_choose_root);
        AbViewUtil.scaleContentView(tmpLayout);

        Intent intent = getIntent();
        // A missing extra becomes "", and "" is the test below for showing the placeholder text
        // instead of an address.
        fromAdd = intent.getStringExtra("fromAdd") == null ? "" : intent.getStringExtra("fromAdd");
        toAdd = intent.getStringExtra("toAdd") == null ? "" : intent.getStringExtra("toAdd");
        if ("".equals(fromAdd)) {
            txtFromAddress.setText("出发城市");
        } else {
            txtFromAddress.setText(fromAdd);
        }
        if ("".equals(toAdd)) {
            txtToAddress.setText("目的城市");
        } else {
            txtToAddress.setText(toAdd);
        }

        // 右侧滑入
        TransWayChooseActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

        // 自定义对话框窗口,弹出位置,宽高
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Places the activity window 100 px along x, at full screen height and 90% of screen
        // width. For example, on a 1080×1920 display it is 972 px wide and 1920 px tall.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = 100;// 新位置X坐标
        lp.height = (int) (display.getHeight() * 1); // 高度设置为屏幕高度
        lp.width = (int) (display.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        getWindow().setAttributes(lp);
    }

    /**
     * 点击取消按钮
     *
     * @param v
     */
    public void deselectOnClick(View v) {
        finish();
    }

    /**
     * 点击提交按钮
     *
     * @param v
     */
    public void commitOnClick(View v) {
        // Only the two joined strings are returned, not their province and city parts. The caller
        // has to test for result code 200, not RESULT_OK.
        Intent in = new Intent();
        in.putExtra("fromAdd", fromAdd);
        in.putExtra("toAdd", toAdd);
        setResult(200, in);
        finish();
    }

    /**
     * 点击出发地按钮
     *
     * @param v
     */
    public void fromAddOnClick(View v) {
        txt = 1;
        // A new AlertDialog replaces myDialog on every tap, and loadSpinner and the handlers below
        // look up views through that field. setContentView comes after show() because the
        // AlertDialog puts its own layout in place when it is first shown.
        myDialog = new AlertDialog.Builder(TransWayChooseActivity.this).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.item_return_alertdialog);
        LinearLayout tmpLayout = (LinearLayout) myDialog.getWindow().findViewById(R.id.return_dlertdialog_root);
        AbViewUtil.scaleContentView(tmpLayout);
        // Seeds the working choice from the last confirmed departure, so loadSpinner can preselect
        // that province. On the first open both values are "" and the first province is used.
        provinceSelected = fromProvince;
        citySelected = fromCity;
        loadSpinner();
        myDialog.getWindow().findViewById(R.id.return_dlertdialog_btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the parts with no separator, e.g. province "A" and city "B" give "AB". If
                // no spinner callback has run yet, the seeded values are used, which can be "" on
                // a first open.
                fromAdd = new StringBuilder().append(provinceSelected).append(citySelected).toString();
                txtFromAddress.setText(fromAdd);
                fromProvince = provinceSelected;
                fromCity = citySelected;
                myDialog.dismiss();
            }
        });
        myDialog.getWindow().findViewById(R.id.return_dlertdialog_btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        // Cancelling by back key or an outside touch clears both stored addresses and shows the
        // placeholders again. A commit after that returns empty strings. Pressing the "no" button
        // dismisses the dialog without this.
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                fromAdd = "";
                toAdd = "";
                txtFromAddress.setText("出发城市");
                txtToAddress.setText("目的城市");
            }
        });
    }

    /**
     * 目的地按钮点击
     *
     * @param v
     */
    public void toAddOnClick(View v) {
        txt = 2;
        myDialog = new AlertDialog.Builder(TransWayChooseActivity.this).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.item_return_alertdialog);
        LinearLayout tmpLayout = (LinearLayout) myDialog.getWindow().findViewById(R.id.return_dlertdialog_root);
        AbViewUtil.scaleContentView(tmpLayout);
        // Same flow as the departure dialog, but it seeds from and writes to the destination
        // fields.
        provinceSelected = toProvince;
        citySelected = toCity;
        loadSpinner();
        myDialog.getWindow().findViewById(R.id.return_dlertdialog_btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAdd = new StringBuilder().append(provinceSelected).append(citySelected).toString();
                txtToAddress.setText(toAdd);
                toProvince = provinceSelected;
                toCity = citySelected;
                myDialog.dismiss();
            }
        });
        myDialog.getWindow().findViewById(R.id.return_dlertdialog_btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        // As in the departure dialog, cancelling here clears the departure address too, not only
        // the destination.
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                fromAdd = "";
                toAdd = "";
                txtFromAddress.setText("出发城市");
                txtToAddress.setText("目的城市");
            }
        });
    }

    /**
     * 清除按钮
     *
     * @param v
     */
     public void cleanOnClick(View v){
         // Clears only the displayed and returned strings. fromProvince, fromCity, toProvince and
         // toCity are kept, so the next dialog still opens at the province chosen before.
         fromAdd = "";
         toAdd = "";
         txtFromAddress.setText("出发城市");
         txtToAddress.setText("目的城市");
    }

    /**
     * Fills the three spinners of the current myDialog and wires their cascading listeners. It
     * must run after the dialog's content view is set, because it finds the spinners through
     * myDialog's window.
     */
    private void loadSpinner() {
        final Spinner sprProvince = (Spinner) myDialog.getWindow().findViewById(R.id.return_dlertdialog_spn_sheng);
        final Spinner sprCity = (Spinner) myDialog.getWindow().findViewById(R.id.return_dlertdialog_spn_shi);
        // The county row is hidden, but its spinner is still filled below. countySelected never
        // becomes part of the returned address.
        final Spinner sprCounty = (Spinner) myDialog.getWindow().findViewById(R.id.return_dlertdialog_spn_xian);
        ((LinearLayout) myDialog.getWindow().findViewById(R.id.return_dlertdialog_llyt_xian)).setVisibility(View.GONE);

        sprProvince.setPrompt("请选择省份");
        provinceAdapter = ArrayAdapter.createFromResource(this, R.array.province_item, android.R.layout.simple_spinner_item);
        provinceAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
        sprProvince.setAdapter(provinceAdapter);
        // Linear search for the seeded province name in the same array the adapter uses. With no
        // match, as with "", the selection stays at index 0.
        String[] tmp = getResources().getStringArray(R.array.province_item);
        int selt = 0;
        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i].equals(provinceSelected)) {
                selt = i;
                break;
            }
        }
        sprProvince.setSelection(selt);
        // Spinner reports its current selection after layout, so this handler also runs once when
        // the dialog opens. That first run builds the city list without any tap by the user.
        sprProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                provinceId = sprProvince.getSelectedItemPosition();
                provinceSelected = sprProvince.getSelectedItem().toString();

                sprCity.setPrompt("请选择城市");
                // AgentConstants.CITY[provinceId] supplies the array resource id of that
                // province's cities. The city spinner gets a new adapter each time the province
                // changes, and the city listener is registered again with it.
                select(sprCity, cityAdapter, AgentConstants.CITY[provinceId], citySelected);

                sprCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // cityId indexes the county table of the province chosen in the switch
                        // below. A city position must therefore line up with the row order of that
                        // province's COUNTYOF table.
                        cityId = sprCity.getSelectedItemPosition();
                        citySelected = sprCity.getSelectedItem().toString();

                        sprCounty.setPrompt("请选择县区");
                        // Picks the county table by province position, with cases 0 to 33 for 34
                        // provinces. A provinceId outside that range matches no case, and the
                        // county spinner keeps its previous adapter.
                        switch (provinceId) {
                            case 0:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFBEIJING[cityId], countySelected);
                                break;
                            case 1:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFTIANJING[cityId], countySelected);
                                break;
                            case 2:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFHEBEI[cityId], countySelected);
                                break;
                            case 3:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFSHANXI[cityId], countySelected);
                                break;
                            case 4:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFNEIMENGGU[cityId], countySelected);
                                break;
                            case 5:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFLIAONING[cityId], countySelected);
                                break;
                            case 6:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFJILIN[cityId], countySelected);
                                break;
                            case 7:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFHEILONGJIANG[cityId], countySelected);
                                break;
                            case 8:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFSHANGHAI[cityId], countySelected);
                                break;
                            case 9:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFJIANGSU[cityId], countySelected);
                                break;
                            case 10:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFZHEJIANG[cityId], countySelected);
                                break;
                            case 11:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFANHUI[cityId], countySelected);
                                break;
                            case 12:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFFUJIAN[cityId], countySelected);
                                break;
                            case 13:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFJIANGXI[cityId], countySelected);
                                break;
                            case 14:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFSHANDONG[cityId], countySelected);
                                break;
                            case 15:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFHENAN[cityId], countySelected);
                                break;
                            case 16:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFHUBEI[cityId], countySelected);
                                break;
                            case 17:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFHUNAN[cityId], countySelected);
                                break;
                            case 18:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFGUANGDONG[cityId], countySelected);
                                break;
                            case 19:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFGUANGXI[cityId], countySelected);
                                break;
                            case 20:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFHAINAN[cityId], countySelected);
                                break;
                            case 21:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFCHONGQING[cityId], countySelected);
                                break;
                            case 22:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFSICHUAN[cityId], countySelected);
                                break;
                            case 23:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFGUIZHOU[cityId], countySelected);
                                break;
                            case 24:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFYUNNAN[cityId], countySelected);
                                break;
                            case 25:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFXIZANG[cityId], countySelected);
                                break;
                            case 26:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFSHAANXI[cityId], countySelected);
                                break;
                            case 27:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFGANSU[cityId], countySelected);
                                break;
                            case 28:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFQINGHAI[cityId], countySelected);
                                break;
                            case 29:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFNINGXIA[cityId], countySelected);
                                break;
                            case 30:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFXINJIANG[cityId], countySelected);
                                break;
                            case 31:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFHONGKONG[cityId], countySelected);
                                break;
                            case 32:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFAOMEN[cityId], countySelected);
                                break;
                            case 33:
                                select(sprCounty, countyAdapter, AgentConstants.COUNTYOFTAIWAN[cityId], countySelected);
                                break;
                        }

                        // Records the county choice in countyId and countySelected. It is
                        // registered again every time the city changes.
                        sprCounty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                countyId = sprCounty.getSelectedItemPosition();
                                countySelected = sprCounty.getSelectedItem().toString();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds an adapter from the string-array resource id arry and binds it to spin, using the
     * same item and drop-down layouts as the province spinner. It does not read the selected
     * argument.
     */
    private void select(Spinner spin, ArrayAdapter<CharSequence> adapter, int arry, String selected) {
        // Assigning adapter changes only this parameter, so the cityAdapter or countyAdapter field
        // passed in keeps its value.
        adapter = ArrayAdapter.createFromResource(this, arry, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
        spin.setAdapter(adapter);
    }
}
