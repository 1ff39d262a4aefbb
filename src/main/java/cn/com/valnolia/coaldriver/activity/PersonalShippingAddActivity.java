/*
 * Shows a form for adding a new shipping address or editing an existing one, chosen by the "state"
 * intent extra ("1" adds, "2" edits). In edit mode the saved address string is split on "-" into
 * province, city, county and street, which prefill the form and the spinners. The province, city
 * and county spinners cascade: each province choice reloads the city list, and each city choice
 * reloads the county list from arrays picked by position in AgentConstants. On commit with all
 * three text fields filled, a load dialog starts and its load callback posts either an add or an
 * update request. A reply whose ret is 1 closes the screen, and the dialog is dismissed when the
 * request finishes.
 */
package cn.com.valnolia.coaldriver.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.PersonalShoppingModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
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

import java.util.HashMap;
import java.util.Map;

public class PersonalShippingAddActivity extends BaseActivity {
	@AbIocView(id = R.id.personal_shipping_add_title)
	private TitleBar titleBar;
	@AbIocView(id = R.id.personal_shipping_add_edt_name)
	private EditText edtName;
	@AbIocView(id = R.id.personal_shipping_add_edt_phone)
	private EditText edtPhone;
	@AbIocView(id = R.id.personal_shipping_add_edt_add)
	private EditText edtAdd;
	@AbIocView(id = R.id.personal_shipping_add_btn_commit)
	private Button btnCommit;

	private ArrayAdapter<CharSequence> cityAdapter;
	private ArrayAdapter<CharSequence> countyAdapter;
	private ArrayAdapter<CharSequence> provinceAdapter;
	private Spinner sprCity;
	private Spinner sprProvince;
	private Spinner sprCounty;
	/**
	 * Spinner positions, not stored ids. provinceId indexes AgentConstants.CITY and picks the
	 * switch case for county arrays, and cityId indexes the chosen county array, so the order of
	 * R.array.province_item must match both.
	 */
	private Integer provinceId = 0;
	private Integer cityId = 0;
	private Integer countyId = 0;
	/**
	 * Street part of the address, kept up to date by the text watcher set in initTitleBar, with
	 * "-" and ";" removed so the joined address always splits back into four parts.
	 */
	private String strAdd;
	/**
	 * Read from the intent. It chooses the title, the request sent on commit, and whether select
	 * applies a saved position.
	 */
	private String state;
	private String addid;
	private PersonalShoppingModel personalShoppingModel;
	private String[] strs;

	/**
	 * Seeded from the saved address in edit mode, then overwritten by the spinner listeners with
	 * the current choice. These three values are joined into the address that is sent.
	 */
	private String provinceSelected;
	private String citySelected;
	private String countySelected;
	/**
	 * Assigned in onCreate after loadSpinner. It is only used once commit is pressed.
	 */
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	
	/**
	 * Replaced on every commit. Both onFinish handlers dismiss whichever dialog this field holds
	 * at that moment.
	 */
	private AbLoadDialogFragment mDialogFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_personal_shipping_add);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.personal_shipping_add_root));

		Intent intent = getIntent();
		state = intent.getStringExtra("state");

		// Runs before the edit-mode prefill, so the watcher on edtAdd is already attached when the
		// street text is set below. That setText then fills strAdd without the user typing
		// anything.
		initTitleBar();

		// Edit mode needs the serialized model, and editAddress later reads its address id.
		if ("2".equals(state)) {
			personalShoppingModel = (PersonalShoppingModel) intent
					.getSerializableExtra("personalShoppingModel");
			if (personalShoppingModel != null) {
				edtName.setText(personalShoppingModel.getName());
				edtPhone.setText(personalShoppingModel.getPhone());
				try {
					// For example "P-C-X-Road 5" gives four parts. An address such as "P-C" sets
					// province and city, then index 2 throws and the catch leaves the county and
					// street unset.
					String[] regionArray = personalShoppingModel.getAddress()
							.split("-");
					provinceSelected = regionArray[0];
					citySelected = regionArray[1];
					countySelected = regionArray[2];
					edtAdd.setText(regionArray[3]);
				} catch (Exception e) {
					// never mind
				}
			}
		}

		// Must follow the prefill so that loadSpinner can find provinceSelected and preselect it.
		loadSpinner();
		// 获取实例
		mAbHttpUtil = AbHttpUtil.getInstance(this);

		btnCommit.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				// Only exactly empty text fails the check; a field holding spaces counts as
				// filled.
				if (edtAdd.getText().toString().equals("")
						|| edtName.getText().toString().equals("")
						|| edtPhone.getText().toString().equals(""))
					Toast.makeText(PersonalShippingAddActivity.this,
							"您的信息没填完整，请重新输入", 1000).show();
				else {

					// The request is sent from the dialog's load callback rather than directly
					// from the click. When state is neither "1" nor "2", a filled form sends
					// nothing.
					if ("1".equals(state)) {
						
						
						mDialogFragment = AbDialogUtil.showLoadDialog(
								PersonalShippingAddActivity.this,
								R.drawable.ic_load, "保存中,请等一小会");
					
						mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
							
							@Override
							public void onLoad() {
								
								UploadAddress();
							}
						});
					}
					if ("2".equals(state)) {
						
						mDialogFragment = AbDialogUtil.showLoadDialog(
								PersonalShippingAddActivity.this,
								R.drawable.ic_load, "保存中,请等一小会");
					
						mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
							
							@Override
							public void onLoad() {
								
								editAddress();
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Builds the update call: "fun" names the server method, "ver" is sent as is, and "dat"
	 * carries the fields. It needs personalShoppingModel, which is set only in edit mode.
	 */
	public void editAddress() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "mine.updateUserAddress");
		params.put("ver", "2_4");

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_type", "2");
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("address_id", personalShoppingModel.getAddressId());
		map.put("receiver", edtName.getText().toString());
		map.put("mobile", edtPhone.getText().toString());
		// The street part is strAdd, the field's text with "-" and ";" removed.
		map.put("address", provinceSelected + "-" + citySelected + "-"
				+ countySelected + "-" + strAdd);

		params.put("dat", map);

		mAbHttpUtil.post(
				AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					
					@Override
					public void onSuccess(int statusCode, String content) {
						// The body is parsed into ResultModelForString. A null result shows a
						// parse-failure toast, ret 1 shows success and closes the screen, and any
						// other ret shows the server's msg.
						ResultModelForString result = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (result != null) {

							if (1 == result.getRet()) {
								AbToastUtil.showToast(
										PersonalShippingAddActivity.this,
										"修改成功");
								PersonalShippingAddActivity.this.finish();
							} else {
								AbToastUtil.showToast(
										PersonalShippingAddActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(
									PersonalShippingAddActivity.this,
									"数据解析失败");
						}
					}
					
					@Override
					public void onStart() {
						
					}
					
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 shows the connection toast. Any other failure shows
						// nothing, though onFinish still dismisses the dialog.
						if (statusCode == 600) {
							PublicToast.showToast(
									PersonalShippingAddActivity.this,
									"请检查您的网络连接是否可用", 1);
						}
					}
					
					@Override
					public void onFinish() {
						// Dismisses the dialog after either success or failure, so the load dialog
						// does not stay open.
						mDialogFragment.dismiss();
					}
				});
	}

	/**
	 * Same request as editAddress, but it calls the add method and sends no address_id.
	 */
	public void UploadAddress() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "mine.addUserAddress");
		params.put("ver", "2_4");

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_type", "2");
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("receiver", edtName.getText().toString());
		map.put("mobile", edtPhone.getText().toString());
		// Joins the parts as "province-city-county-street", the same format onCreate splits when
		// editing.
		map.put("address", provinceSelected + "-" + citySelected + "-"
				+ countySelected + "-" + strAdd);

		params.put("dat", map);

		mAbHttpUtil.post(
				AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {

							@Override
							public void onSuccess(int statusCode, String content) {
								ResultModelForString result = AgentUtils.fromJson(gson,
										content,
										ResultModelForString.class);
								if (result != null) {

									if (1 == result.getRet()) {
										AbToastUtil.showToast(
												PersonalShippingAddActivity.this,
												"提交成功");
										PersonalShippingAddActivity.this.finish();
									} else {
										AbToastUtil.showToast(
												PersonalShippingAddActivity.this,
												result.getMsg());
									}
								} else {
									AbToastUtil.showToast(
											PersonalShippingAddActivity.this,
											"数据解析失败");
								}
							}
							
							@Override
							public void onStart() {
								
							}
							
							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								if (statusCode == 600) {
									PublicToast
											.showToast(
													PersonalShippingAddActivity.this,
													"请检查您的网络连接是否可用", 1);
								}
							}
							
							@Override
							public void onFinish() {
								
								mDialogFragment.dismiss();
							}
						});

	}

	/**
	 * Fills the province spinner from R.array.province_item and preselects the entry equal to
	 * provinceSelected. In add mode, or when there is no match, position 0 is kept.
	 */
	private void loadSpinner() {
		sprProvince = (Spinner) findViewById(R.id.personal_shipping_add_spn_sheng);
		sprProvince.setPrompt("请选择省份");
		provinceAdapter = ArrayAdapter.createFromResource(this,
				R.array.province_item, android.R.layout.simple_spinner_item);
		provinceAdapter
				.setDropDownViewResource(android.R.layout.select_dialog_item);
		sprProvince.setAdapter(provinceAdapter);

		String[] strArray = getResources().getStringArray(R.array.province_item);
		int position = 0;
		for (int i = 0; i < strArray.length; i++) {
			if (strArray[i].equals(provinceSelected)) {
				position = i;
				break;
			}
		}
		sprProvince.setSelection(position);

		// Each province selection rebuilds the city spinner and attaches a new city listener. That
		// listener in turn rebuilds the county spinner, so every level is reloaded from the top
		// down.
		sprProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				provinceId = sprProvince.getSelectedItemPosition();
				provinceSelected = sprProvince.getSelectedItem().toString();
				sprCounty = (Spinner) findViewById(R.id.personal_shipping_add_spn_xian);
				sprCity = (Spinner) findViewById(R.id.personal_shipping_add_spn_shi);
				sprCity.setPrompt("请选择城市");
				// citySelected may still hold a city from the previous province. When it is not in
				// the new list, select leaves the city spinner at position 0.
				select(sprCity, cityAdapter, AgentConstants.CITY[provinceId],
						citySelected);
				sprCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						cityId = sprCity.getSelectedItemPosition();
						citySelected = sprCity.getSelectedItem().toString();
						sprCounty = (Spinner) findViewById(R.id.personal_shipping_add_spn_xian);
						sprCounty.setPrompt("请选择县区");
						// Maps the province position to its county arrays. For example, province 2
						// with city 5 loads COUNTYOFHEBEI[5]. Cases run from 0 to 33, and a
						// position beyond that leaves the county spinner as it was.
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
							select(sprCounty, countyAdapter,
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
						// Records the county choice. This is the last level, so nothing else is
						// reloaded.
						sprCounty
								.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									public void onItemSelected(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										countyId = sprCounty
												.getSelectedItemPosition();
										countySelected = sprCounty
												.getSelectedItem().toString();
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

	/**
	 * Loads the string array with resource id arry into a new adapter on spin, then looks for the
	 * index of selected in that array. The saved position is applied only in edit mode; otherwise,
	 * or when selected is not found, the spinner stays at its first item.
	 */
	private void select(Spinner spin, ArrayAdapter<CharSequence> adapter,
			int arry, String selected) {
		adapter = ArrayAdapter.createFromResource(this, arry,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		spin.setAdapter(adapter);

		int position = 0;
		String[] strArray = getResources().getStringArray(arry);
		for (int i = 0; i < strArray.length; i++) {
			if (strArray[i].equals(selected)) {
				position = i;
				break;
			}
		}

		if ("2".equals(state))
			spin.setSelection(position);
	}

	/**
	 * Hides the base activity's title bar in favour of the one in the layout, and titles the
	 * screen by state. It also installs the street-field watcher, which is why onCreate calls it
	 * before setting any text.
	 */
	private void initTitleBar() {
		// 隐藏默认标题栏，使用布局中的标题栏
		getTitleBar().setVisibility(View.GONE);
		if ("2".equals(state))
			titleBar.getTxtTitle().setText("修改地址");
		else
			titleBar.getTxtTitle().setText("添加地址");

		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The back button closes the screen without saving.
				PersonalShippingAddActivity.this.finish();
			}
		});

		edtAdd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// For example "No.5-B;2" becomes "No.5B2". This keeps the separator "-" unique to
				// the joins made in editAddress and UploadAddress.
				strAdd = edtAdd.getText().toString();
				strAdd = strAdd.replace("-", "");
				strAdd = strAdd.replace(";", "");
			}
		});

	}

}
