package cn.com.valnolia.coaldriver.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.UserInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules held by AgentUtils and AgentConstants.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentUtilsTest {

	// --- phone number check (login) ---

	@Test
	public void mobileNumberAcceptsElevenDigitsStartingWith13To19() {
		assertTrue(AgentUtils.isMobileNumber("13812345678"));
		assertTrue(AgentUtils.isMobileNumber("19912345678"));
	}

	@Test
	public void mobileNumberRejectsOtherText() {
		assertFalse(AgentUtils.isMobileNumber("12812345678"));
		assertFalse(AgentUtils.isMobileNumber("1381234567"));
		assertFalse(AgentUtils.isMobileNumber("138123456789"));
		assertFalse(AgentUtils.isMobileNumber("1381234567a"));
		assertFalse(AgentUtils.isMobileNumber(""));
		assertFalse(AgentUtils.isMobileNumber(null));
	}

	// --- number conversion of Gson values ---

	@Test
	public void wholeDoubleIsWrittenWithoutFraction() {
		assertEquals("1", AgentUtils.objectToString(1.0));
		assertEquals(1, Integer.parseInt(AgentUtils.objectToString(1.0)));
	}

	@Test
	public void fractionIsKept() {
		assertEquals("12.5", AgentUtils.objectToString(12.5));
	}

	@Test
	public void nullIsEmptyTextAndZero() {
		assertEquals("", AgentUtils.objectToString(null));
		assertEquals(0, AgentUtils.objectToInt(null));
	}

	// --- saved user ---

	@Test
	public void savedUserIsReadBackAndLogoutClearsIt() {
		Context context = RuntimeEnvironment.getApplication();
		UserInfoModel user = new UserInfoModel();
		user.setUserId("17");
		user.setUserName("13812345678");
		user.setPassword("token");
		user.setNickname("老王");
		user.setNewMessageCount(3);
		AgentUtils.saveUserInfo(context, user);

		UserInfoModel read = AgentUtils.getUserInfo(context);
		assertEquals("13812345678", read.getUserName());
		assertEquals("老王", read.getNickname());
		assertEquals(3, read.getNewMessageCount());
		assertEquals("17", AgentUtils.getUserId(context));
		assertTrue(AgentUtils.isLogined(context));

		AgentUtils.saveUserInfo(context, new UserInfoModel());
		assertFalse(AgentUtils.isLogined(context));
		assertEquals("", AgentUtils.getUserId(context));
	}

	// --- province, city and county arrays ---

	@Test
	public void eachProvinceHasOneCountyListPerCity() {
		int[][] countiesByProvince = {AgentConstants.COUNTYOFBEIJING, AgentConstants.COUNTYOFTIANJING,
				AgentConstants.COUNTYOFHEBEI, AgentConstants.COUNTYOFSHANXI, AgentConstants.COUNTYOFNEIMENGGU,
				AgentConstants.COUNTYOFLIAONING, AgentConstants.COUNTYOFJILIN, AgentConstants.COUNTYOFHEILONGJIANG,
				AgentConstants.COUNTYOFSHANGHAI, AgentConstants.COUNTYOFJIANGSU, AgentConstants.COUNTYOFZHEJIANG,
				AgentConstants.COUNTYOFANHUI, AgentConstants.COUNTYOFFUJIAN, AgentConstants.COUNTYOFJIANGXI,
				AgentConstants.COUNTYOFSHANDONG, AgentConstants.COUNTYOFHENAN, AgentConstants.COUNTYOFHUBEI,
				AgentConstants.COUNTYOFHUNAN, AgentConstants.COUNTYOFGUANGDONG, AgentConstants.COUNTYOFGUANGXI,
				AgentConstants.COUNTYOFHAINAN, AgentConstants.COUNTYOFCHONGQING, AgentConstants.COUNTYOFSICHUAN,
				AgentConstants.COUNTYOFGUIZHOU, AgentConstants.COUNTYOFYUNNAN, AgentConstants.COUNTYOFXIZANG,
				AgentConstants.COUNTYOFSHAANXI, AgentConstants.COUNTYOFGANSU, AgentConstants.COUNTYOFQINGHAI,
				AgentConstants.COUNTYOFNINGXIA, AgentConstants.COUNTYOFXINJIANG, AgentConstants.COUNTYOFHONGKONG,
				AgentConstants.COUNTYOFAOMEN, AgentConstants.COUNTYOFTAIWAN};
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String[] provinces = res.getStringArray(R.array.province_item);
		assertEquals(provinces.length, AgentConstants.CITY.length);
		assertEquals(provinces.length, countiesByProvince.length);
		for (int i = 0; i < provinces.length; i++) {
			String[] cities = res.getStringArray(AgentConstants.CITY[i]);
			assertEquals(provinces[i], countiesByProvince[i].length, cities.length);
			for (int countyArray : countiesByProvince[i]) {
				assertTrue(provinces[i], res.getStringArray(countyArray).length > 0);
			}
		}
	}
}
