/*
 * Lets the user enter a from address and a to address and pick a date, then hands them back to the
 * calling activity as a result. onCreate fills the two text fields and the time label from intent
 * extras and sizes the window. The date dialog writes a zero-padded year-month-day string into
 * strDate, which clean and the dialog's cancel reset. Commit returns both text fields plus
 * strDate. Three linked spinners in myDialog load cities for a province and counties for a city
 * from AgentConstants resource tables, and build a province-city-county string into strFromAdd or
 * strToAdd as txt picks.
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.utils.AgentConstants;

import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;

/**
 * 选择发货地址和到货地址
 */
public class ReturnChooseActivity extends BaseActivity {

	/**
	 * Filled from the "from" extra, emptied by cleanOnClick, and read by commitOnClick as the
	 * "fromadd" result; the to field below works the same with "to" and "toadd".
	 */
	@AbIocView(id = R.id.return_choose_edt_from_address)
	private EditText edtFromAddress;

	@AbIocView(id = R.id.return_choose_edt_to_address)
	private EditText edtToAddress;

	@AbIocView(id = R.id.return_choose_llyt_fromadd, click = "fromAddOnClick")
	private LinearLayout llytFromAdd;

	@AbIocView(id = R.id.return_choose_llyt_toadd, click = "toAddOnClick")
	private LinearLayout llytToAdd;

	@AbIocView(id = R.id.return_choose_llyt_time, click = "timeOnClick")
	private LinearLayout llytTime;

	/**
	 * Shows strDate, or the placeholder 请选择 whenever strDate is empty.
	 */
	@AbIocView(id = R.id.return_choose_txt_time)
	private TextView txttime;

	/**
	 * loadSpinner finds all three spinners through this dialog's window, so the dialog must exist,
	 * with a layout holding those ids, before that method runs; a null dialog throws there.
	 */
	private AlertDialog myDialog;

	// -------------------------------------地址联动-----------------------------------------
	private ArrayAdapter<CharSequence> provinceAdapter, cityAdapter,
			countyAdapter;

	private boolean flag = false;
	private boolean falg = false;

	/**
	 * Set from spinner positions and used as indexes into the AgentConstants tables, so each
	 * position must have a matching entry there.
	 */
	private Integer provinceId = 0;// 所选的省份下标

	private Integer cityId = 0;// 所选的城市下标

	private Integer countyId = 0;// 所选的县区下标

	/**
	 * Kept between loads so loadSpinner can put the province spinner back on the last chosen name.
	 */
	private String provinceSelected; // 文本显示省份

	private String citySelected; // 文本显示城市

	private String countySelected;// 文本显示县区

	/**
	 * Shared by onCreate, the date dialog, cleanOnClick and the county listener; they hold ""
	 * rather than null, so the equals checks never see null.
	 */
	private String strToAdd = "";
	private String strFromAdd = "";
	private String strDate = "";

	private StringBuilder stringBuilder = null;

	/**
	 * Chooses which address the county listener writes: 1 fills strFromAdd, 2 fills strToAdd, and
	 * any other value fills neither.
	 */
	private int txt = 1;

	@AbIocView(id = R.id.return_choose_txt_commit, click = "commitOnClick")
	private TextView txtCommit;

	@AbIocView(id = R.id.return_choose_txt_deselect, click = "deselectOnClick")
	private TextView txtDeselect;

	@AbIocView(id = R.id.return_choose_btn_clean, click = "cleanOnClick")
	private Button btnClean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_return_choose);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.return_choose_root));

		Intent intent = this.getIntent();

		// A missing extra becomes "", so later code compares with "" and never meets null.
		strFromAdd = intent.getStringExtra("from") == null ? "" : intent.getStringExtra("from");
		strToAdd = intent.getStringExtra("to") == null ? "" : intent.getStringExtra("to");
		strDate = intent.getStringExtra("times") == null ? "" : intent.getStringExtra("times");

		// 初始化各项信息
		if (!"".equals(strFromAdd)) {
			edtFromAddress.setText(strFromAdd);
		}

		if (!"".equals(strToAdd)) {
			edtToAddress.setText(strToAdd);
		}

		if ("".equals(strDate)) {
			txttime.setText("请选择");
		} else {
			txttime.setText(strDate);
		}

		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// Moves the window 100 pixels along x from the spot its gravity gives it.
		p.x = 100;
		p.height = (int) (d.getHeight() * 1); // 高度设置为屏幕的1.0
		// For example, a display 1080 pixels wide gives a window 972 pixels wide; the int cast
		// drops any fraction.
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		
		getWindow().setAttributes(p); // 设置生效

	}

	// 取消
	public void deselectOnClick(View v) {
		// No result is set, so the caller receives RESULT_CANCELED and no extras.
		finish();
	}

	public void commitOnClick(View v) {
		Intent in = new Intent(this, ReturnActivity.class);
		// Both addresses are read from the text fields as they stand, not from strFromAdd or
		// strToAdd.
		in.putExtra("fromadd", edtFromAddress.getText().toString());
		in.putExtra("toadd", edtToAddress.getText().toString());
		// Sends strDate rather than the label text, so after a clean or a cancel the caller gets
		// "" and never 请选择; the caller receives these extras with result code 100.
		in.putExtra("time", strDate);
		// 设置返回结果
		this.setResult(100, in);
		finish();

	}

	/**
	 * 选择日期
	 * 
	 * @param v
	 */
	public void timeOnClick(View v) {
		final DatePicker datePicker = new DatePicker(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择发货日期");
		builder.setView(datePicker);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// DatePicker months run from 0 to 11, so the code below adds 1 before
						// formatting.
						int year = datePicker.getYear();// 获取年月日
						int month = datePicker.getMonth();
						int dayOfMonth = datePicker.getDayOfMonth();
						stringBuilder = new StringBuilder();
						stringBuilder.append(year);
						// Pads one-digit values: month index 2 gives "-03", day 5 gives "-05", and
						// day 12 gives "-12", so the string always has the form year-MM-dd.
						if ((month + 1) < 10) {
							stringBuilder.append("-0").append(month + 1);
						} else {
							stringBuilder.append("-").append(month + 1);
						}
						if ((dayOfMonth) < 10) {
							stringBuilder.append("-0").append(dayOfMonth);
						} else {
							stringBuilder.append("-").append(dayOfMonth);
						}

						// Storing the string here is what lets commitOnClick return the chosen
						// date.
						strDate = stringBuilder.toString();
						txttime.setText(strDate);
					}
				});
		builder.setNegativeButton("取消", null);
		// Android calls onCancel for the back key or a touch outside the dialog, not for the "取消"
		// button, whose listener is null. A cancel clears the stored strings but leaves the text
		// fields as they were; the shown time goes back to 请选择.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				strFromAdd = "";
				strToAdd = "";
				strDate = "";
				txttime.setText("请选择");
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * 清空填写信息
	 * 
	 * @param v
	 */
	public void cleanOnClick(View v) {
		// Resets both the stored strings and the visible fields, unlike the date dialog's cancel,
		// which leaves the text fields as they are.
		strFromAdd = "";
		strToAdd = "";
		strDate = "";
		edtFromAddress.setText("");
		edtToAddress.setText("");
		txttime.setText("请选择");
	}

	// ---------------------------------------------------------------------------------------------------------省级联动------------------------------------------
	private void loadSpinner() {

		// These lookups run once per call; the listeners below capture the three spinners as final
		// locals.
		final Spinner sprProvince = (Spinner) myDialog.getWindow()
				.findViewById(R.id.return_dlertdialog_spn_sheng);
		final Spinner sprCity = (Spinner) myDialog.getWindow().findViewById(
				R.id.return_dlertdialog_spn_shi);
		final Spinner sprCounty = (Spinner) myDialog.getWindow().findViewById(
				R.id.return_dlertdialog_spn_xian);

		// The prompt is the title Android shows on the spinner's dialog-mode picker.
		sprProvince.setPrompt("请选择省份");

		// 省份spinner适配器
		provinceAdapter = ArrayAdapter.createFromResource(this,
				R.array.province_item, android.R.layout.simple_spinner_item);
		provinceAdapter
				.setDropDownViewResource(android.R.layout.select_dialog_item);

		// 将适配器添加到下拉列表上
		sprProvince.setAdapter(provinceAdapter);
		// Reads the same array that feeds the adapter, so an index found here is a valid spinner
		// position.
		String[] strArray = getResources().getStringArray(R.array.province_item);

		// If provinceSelected is null or not in the array, equals never matches and the spinner
		// falls back to position 0.
		int ss = 0;
		for (int i = 0; i < strArray.length; i++) {
			if (strArray[i].equals(provinceSelected)) {
				ss = i;
				break;
			}

		}
		sprProvince.setSelection(ss);

		// 添加事件Spinner事件监听
		sprProvince
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Each province selection loads that province's city list and installs a
						// new city listener that replaces the old one, so the city listener always
						// reads the current provinceId.
						provinceId = sprProvince.getSelectedItemPosition();
						provinceSelected = sprProvince.getSelectedItem()
								.toString();

						// AgentConstants.CITY holds one array resource id per province position;
						// select builds a fresh adapter from it.
						sprCity.setPrompt("请选择城市");
						// 选完后触发省的对应的市级数据

						select(sprCity, cityAdapter, AgentConstants.CITY[provinceId],
								citySelected);

						// 市选择后触发对应的县
						sprCity.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

							public void onItemSelected(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								// Like the province step, each city selection installs a new
								// county listener in place of the old one.
								cityId = sprCity.getSelectedItemPosition();
								citySelected = sprCity.getSelectedItem()
										.toString();

								sprCounty.setPrompt("请选择县区");

								// Cases 0 to 33 pick the county table for each province position,
								// and cityId picks the row: for example provinceId 2 and cityId 4
								// load COUNTYOFHEBEI[4]. Any other provinceId leaves the county
								// spinner unchanged.
								switch (provinceId) {
								case 0:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFBEIJING[cityId],
											countySelected);
									break;
								case 1:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFTIANJING[cityId],
											countySelected);
									break;
								case 2:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFHEBEI[cityId],
											countySelected);
									break;
								case 3:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFSHANXI[cityId],
											countySelected);
									break;
								case 4:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFNEIMENGGU[cityId],
											countySelected);
									break;
								case 5:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFLIAONING[cityId],
											countySelected);
									break;
								case 6:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFJILIN[cityId],
											countySelected);
									break;
								case 7:
									select(sprCounty,
											countyAdapter,
											AgentConstants.COUNTYOFHEILONGJIANG[cityId],
											countySelected);
									break;
								case 8:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFSHANGHAI[cityId],
											countySelected);
									break;
								case 9:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFJIANGSU[cityId],
											countySelected);
									break;
								case 10:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFZHEJIANG[cityId],
											countySelected);
									break;
								case 11:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFANHUI[cityId],
											countySelected);
									break;
								case 12:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFFUJIAN[cityId],
											countySelected);
									break;
								case 13:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFJIANGXI[cityId],
											countySelected);
									break;
								case 14:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFSHANDONG[cityId],
											countySelected);
									break;
								case 15:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFHENAN[cityId],
											countySelected);
									break;
								case 16:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFHUBEI[cityId],
											countySelected);
									break;
								case 17:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFHUNAN[cityId],
											countySelected);
									break;
								case 18:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFGUANGDONG[cityId],
											countySelected);
									break;
								case 19:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFGUANGXI[cityId],
											countySelected);
									break;
								case 20:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFHAINAN[cityId],
											countySelected);
									break;
								case 21:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFCHONGQING[cityId],
											countySelected);
									break;
								case 22:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFSICHUAN[cityId],
											countySelected);
									break;
								case 23:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFGUIZHOU[cityId],
											countySelected);
									break;
								case 24:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFYUNNAN[cityId],
											countySelected);
									break;
								case 25:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFXIZANG[cityId],
											countySelected);
									break;
								case 26:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFSHAANXI[cityId],
											countySelected);
									break;
								case 27:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFGANSU[cityId],
											countySelected);
									break;
								case 28:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFQINGHAI[cityId],
											countySelected);
									break;
								case 29:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFNINGXIA[cityId],
											countySelected);
									break;
								case 30:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFXINJIANG[cityId],
											countySelected);
									break;
								case 31:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFHONGKONG[cityId],
											countySelected);
									break;
								case 32:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFAOMEN[cityId],
											countySelected);
									break;
								case 33:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFTAIWAN[cityId],
											countySelected);
									break;

								}

								sprCounty
										.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

											public void onItemSelected(
													AdapterView<?> arg0,
													View arg1, int arg2,
													long arg3) {
												// The county position is stored in countyId, and the
												// name is joined with the province and city names
												// below.
												countyId = sprCounty
														.getSelectedItemPosition();
												countySelected = sprCounty
														.getSelectedItem()
														.toString();
												// Joins the three names with hyphens, province
												// first, for example "P-C-X" for province P, city C
												// and county X.
												switch (txt) {
												case 1:
													strFromAdd = provinceSelected
															+ "-"
															+ citySelected
															+ "-"
															+ countySelected;
													break;
												case 2:
													strToAdd = provinceSelected
															+ "-"
															+ citySelected
															+ "-"
															+ countySelected;
													break;
												}
											}

											public void onNothingSelected(
													AdapterView<?> arg0) {

											}
										});

							}

							public void onNothingSelected(AdapterView<?> arg0) {

							}
						});

					}

					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

	}

	/*
	 * 为下拉框加载对应的数据
	 */
	private void select(Spinner spin, ArrayAdapter<CharSequence> adapter,
			int arry, String selected) {
		// Builds a new adapter from the array resource id and sets it on the spinner, which drops
		// the old list and its selection.
		adapter = ArrayAdapter.createFromResource(this, arry,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		spin.setAdapter(adapter);
	}
	// ------------------------------------------省级联动结束----------------------------------------------------------------

}
