/*
 * Lets a driver add or edit a saved route address. Three cascading spinners pick province, city
 * and county from string-array resources, and a text field holds the detailed address. The "state"
 * intent extra chooses the mode: in ALERT_STATE a passed OftenRunWayModel pre-fills the fields,
 * and its hyphenated city string seeds the spinner choices. On commit, a load dialog opens, and
 * its onLoad callback posts mine.addDriverLine (EDIT_STATE) or mine.updateDriverLine (ALERT_STATE)
 * to the server. Both requests send the selections joined as "province-city-county" and finish the
 * activity when the JSON reply carries ret 1.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.OftenRunWayModel;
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

/**
 * Views marked with AbIocView are bound by id from the layout set in onCreate, so they are only
 * usable after setAbContentView has run.
 */
public class AddOftenRunWayActivity extends BaseActivity {

	@AbIocView(id = R.id.add_often_run_way_title)
	private TitleBar titleBar;
	@AbIocView(id = R.id.add_often_run_way_spn_sheng)
	private Spinner sprProvince;
	@AbIocView(id = R.id.add_often_run_way_spn_shi)
	private Spinner sprCity;
	@AbIocView(id = R.id.add_often_run_way_spn_xian)
	private Spinner sprCounty;
	@AbIocView(id = R.id.add_often_run_way_edt_add)
	private EditText edtAdd;// 地址
	@AbIocView(id = R.id.add_often_run_way_btn_commit)
	private Button btnCommit;// 提交
	private ArrayAdapter<CharSequence> provinceAdapter;// 省份
	private ArrayAdapter<CharSequence> cityAdapter;// 城市
	private ArrayAdapter<CharSequence> countyAdapter;// 县市
	/**
	 * Current text of each spinner. It is seeded from the passed model in ALERT_STATE, overwritten
	 * by the selection listeners, and finally joined into the "city" request field.
	 */
	private String provinceSelected;// 省
	private String citySelected;// 市
	private String countySelected;// 县
	/**
	 * Spinner positions. provinceId picks the entry of AgentConstants.CITY and the switch branch
	 * for the county array; cityId indexes into that county array.
	 */
	private Integer provinceId = 0;
	private Integer cityId = 0;
	private Integer countyId = 0;
	/**
	 * Mode read from the intent. It decides the title text, which request the commit button sends,
	 * and whether select() restores a saved choice. If the extra is absent it is null; every
	 * comparison calls equals on the constant, so that is tolerated, but then no title is set and
	 * commit sends nothing.
	 */
	private String state = "";
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	/**
	 * Created anew on each commit and dismissed in the request's onFinish.
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	/**
	 * Only set in ALERT_STATE; editAddress reads its id.
	 */
	private OftenRunWayModel oftenrunwayModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_add_often_run_way);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.add_often_run_way_root));
		// 获取参数
		Intent intent = this.getIntent();
		// Read before initTitleBar and loadSpinner, because both branch on state.
		state = intent.getStringExtra("state");
		initTitleBar();
		if (AgentConstants.ALERT_STATE.equals(state)) {
			oftenrunwayModel = (OftenRunWayModel) intent
					.getSerializableExtra("oftenrunwayModel");
			if (oftenrunwayModel != null) {
				try {
					// The stored city is expected as three hyphen-separated parts, e.g. "A-B-C"
					// gives province A, city B, county C. With "A-B" the index 2 access throws,
					// which is caught and ignored. Province and city are then kept, county stays
					// null, and the address field is not filled, because setText comes after the
					// failing line.
					String[] cityBack = oftenrunwayModel.getCity()
							.split("-");
					provinceSelected = cityBack[0];
					citySelected = cityBack[1];
					countySelected = cityBack[2];
					edtAdd.setText(oftenrunwayModel.getSaddress());
				} catch (Exception e) {
				}
			}
		}

		// Runs after the selected names are seeded, so the spinners can find and show them.
		loadSpinner();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		btnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an exactly empty string is rejected; spaces pass.
				if (edtAdd.getText().toString().equals("")) {
					Toast.makeText(AddOftenRunWayActivity.this,
							"您的详细地址没填，请重新输入", 1000).show();
					return;
				}
				// Add mode. The upload starts from the dialog's onLoad callback, so the request
				// begins once the dialog exists, and its onFinish can dismiss it.
				if (AgentConstants.EDIT_STATE.equals(state)) {
					mDialogFragment = AbDialogUtil.showLoadDialog(
							AddOftenRunWayActivity.this,
							R.drawable.ic_load, "保存中,请等一小会");
					mDialogFragment
							.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
								@Override
								public void onLoad() {
									UploadAddress();
								}
							});
				}
				if (AgentConstants.ALERT_STATE.equals(state)) {
					if (oftenrunwayModel.getCity().equals(
							edtAdd.getText().toString())) {
						AbToastUtil.showToast(AddOftenRunWayActivity.this,
								"您没有进行修改，无法保存");
					} else {
						// Same load-dialog pattern as the add branch, but it sends the update
						// request.
						mDialogFragment = AbDialogUtil.showLoadDialog(
								AddOftenRunWayActivity.this,
								R.drawable.ic_load, "保存中,请等一小会");
						mDialogFragment
								.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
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
	 * Update request. The fun and ver keys sit at the top level, and the user fields go in a
	 * nested "dat" map. address_id comes from oftenrunwayModel, so this is only meant for
	 * ALERT_STATE, where that model was passed in.
	 */
	public void editAddress() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "mine.updateDriverLine");
		params.put("ver", "2_4");

		Map<String, String> addAddDat = new HashMap<String, String>();
		addAddDat.put("user_type", "2");
		addAddDat.put("user_id", AgentUtils.getUserId(this));
		addAddDat.put("address_id", oftenrunwayModel.getAddreId());
		// Joined with "-", matching the format split apart in onCreate. A selection that is still
		// null is written as "null" by string concatenation.
		addAddDat.put("city", provinceSelected + "-" + citySelected + "-"
				+ countySelected);
		addAddDat.put("address", edtAdd.getText().toString());

		params.put("dat", addAddDat);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						// 根据content，处理返回的结果。
						ResultModelForString resultModel = AgentUtils.fromJson(gson,
								content, ResultModelForString.class);
						if (resultModel != null) {
							// A ret of 1 counts as success; any other value shows the server's msg
							// text instead.
							if (1 == resultModel.getRet()) {
								AbToastUtil.showToast(
										AddOftenRunWayActivity.this, "修改成功");
								finish();
							} else {
								AbToastUtil.showToast(
										AddOftenRunWayActivity.this,
										resultModel.getMsg());
							}
						} else {
							// A null result, which Gson returns for an empty body, is reported as
							// a parse failure. Malformed JSON, which AgentUtils.fromJson also turns
							// into null, is reported the same way.
							AbToastUtil.showToast(
									AddOftenRunWayActivity.this, "数据解析失败");
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 produces a message; any other failure is silent apart
						// from the dialog being dismissed.
						if (statusCode == 600) {
							PublicToast.showToast(
									AddOftenRunWayActivity.this,
									"请检查您的网络连接是否可用", 1);
						}
					}

					@Override
					public void onFinish() {
						// Dismisses the dialog opened by the commit handler, which is why the
						// request must be started through that dialog.
						mDialogFragment.dismiss();
					}
				});
	}

	/**
	 * Add request. It mirrors editAddress but calls mine.addDriverLine and sends no address_id.
	 */
	public void UploadAddress() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "mine.addDriverLine");
		params.put("ver", "2_4");

		Map<String, String> addAddDat = new HashMap<String, String>();
		addAddDat.put("user_type", "2");
		addAddDat.put("user_id", AgentUtils.getUserId(this));
		addAddDat.put("city", provinceSelected + "-" + citySelected + "-"
				+ countySelected);
		addAddDat.put("address", edtAdd.getText().toString());

		params.put("dat", addAddDat);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						// 根据content，处理返回的结果。
						ResultModelForString resultModel = AgentUtils.fromJson(gson,
								content, ResultModelForString.class);
						if (resultModel != null) {
							if (1 == resultModel.getRet()) {
								AbToastUtil.showToast(
										AddOftenRunWayActivity.this, "提交成功");
								finish();
							} else {
								AbToastUtil.showToast(
										AddOftenRunWayActivity.this,
										resultModel.getMsg());
							}
						} else {
							AbToastUtil.showToast(
									AddOftenRunWayActivity.this, "数据解析失败");
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// As in editAddress, only status 600 is reported to the user.
						if (statusCode == 600) {
							PublicToast.showToast(
									AddOftenRunWayActivity.this,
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
	 * Fills the province spinner and chains the listeners. Choosing a province reloads the city
	 * spinner and installs a city listener; choosing a city reloads the county spinner and
	 * installs a county listener. Each level therefore depends on the level above having fired
	 * first.
	 */
	private void loadSpinner() {
		sprProvince.setPrompt("请选择省份");
		provinceAdapter = ArrayAdapter.createFromResource(this,
				R.array.province_item,
				android.R.layout.simple_spinner_item);
		provinceAdapter
				.setDropDownViewResource(android.R.layout.select_dialog_item);
		sprProvince.setAdapter(provinceAdapter);
		// 根据相应的指数，在spinner框中显示相应的选项
		int pposition = 0;
		String[] pStrings = getResources().getStringArray(
				R.array.province_item);
		for (int i = 0; i < pStrings.length; i++) {
			if (pStrings[i].equals(provinceSelected)) {
				pposition = i;
				break;
			}
		}
		sprProvince.setSelection(pposition);

		sprProvince
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// The position, not the text, drives the lookups. The order of
						// R.array.province_item must match both AgentConstants.CITY and the switch
						// cases below.
						provinceId = sprProvince
								.getSelectedItemPosition();
						provinceSelected = sprProvince.getSelectedItem()
								.toString();
						sprCity.setPrompt("请选择城市");
						// Passes the saved citySelected so edit mode can restore it; in add mode
						// select() leaves the new list's default choice.
						select(sprCity, cityAdapter,
								AgentConstants.CITY[provinceId],
								citySelected);
						// Registered again on every province change, replacing the previous city
						// listener.
						sprCity.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(
									AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
								cityId = sprCity
										.getSelectedItemPosition();
								citySelected = sprCity.getSelectedItem()
										.toString();
								sprCounty.setPrompt("请选择县区");
								// Cases cover positions 0 to 33. A position outside that range
								// leaves the county spinner with its previous list. Each county
								// constant is indexed by cityId, so it needs one resource id per
								// entry in that province's city list.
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
								// Records the final county choice used in the request, replacing
								// any earlier county listener.
								sprCounty
										.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

											@Override
											public void onItemSelected(
													AdapterView<?> arg0,
													View arg1,
													int arg2,
													long arg3) {

												countyId = sprCounty
														.getSelectedItemPosition();
												countySelected = sprCounty
														.getSelectedItem()
														.toString();
											}

											@Override
											public void onNothingSelected(
													AdapterView<?> arg0) {

											}
										});
							}

							@Override
							public void onNothingSelected(
									AdapterView<?> arg0) {

							}
						});
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
	}

	/**
	 * Builds an adapter from the given array resource and shows it. It then looks up the position
	 * of the selected text, using 0 when there is no match. The adapter parameter is only a local
	 * here; the adapter fields are not updated by it.
	 */
	private void select(Spinner spin,
			ArrayAdapter<CharSequence> adapter, int arry, String selected) {
		adapter = ArrayAdapter.createFromResource(this, arry,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		spin.setAdapter(adapter);
		int pposition = 0;
		String[] pStrings = getResources().getStringArray(arry);
		for (int i = 0; i < pStrings.length; i++) {
			if (pStrings[i].equals(selected)) {
				pposition = i;
				break;
			}
		}
		// Only edit mode restores the saved position; add mode keeps whatever the freshly set
		// adapter selects.
		if (AgentConstants.ALERT_STATE.equals(state)) {
			spin.setSelection(pposition);
		}
	}

	/**
	 * Hides the base activity's title bar in favour of the layout's own TitleBar view, whose text
	 * depends on the mode.
	 */
	private void initTitleBar() {
		getTitleBar().setVisibility(View.GONE);
		if (AgentConstants.ALERT_STATE.equals(state)) {
			titleBar.getTxtTitle().setText("修改地址");
		}
		if (AgentConstants.EDIT_STATE.equals(state)) {
			titleBar.getTxtTitle().setText("添加地址");
		}

		// The left title button just closes the screen without saving.
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AddOftenRunWayActivity.this.finish();
			}
		});
	}
}
