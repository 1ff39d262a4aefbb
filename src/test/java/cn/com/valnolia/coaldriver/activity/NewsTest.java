/*
 * Drives the news and market-quotation screens under Robolectric with helpers from AppTest,
 * checking what the user sees and which activity each tap starts. Each test builds a screen with
 * Robolectric.buildActivity and taps its views. It then builds the next screen from the Intent the
 * shadow activity recorded, so navigation is checked one hop at a time. Lists that fill after
 * setup are awaited with waitFor before their text is read. listWith finds the one visible
 * category list among the several lists the news screen holds.
 */
package cn.com.valnolia.coaldriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.AppTest;
import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentProperties;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** News and market quotations: news by category, daily quotations. */
public class NewsTest extends AppTest {

	/** The shown list of a view tree that holds the given text. */
	private static ListView listWith(View root, String text) {
		// The node itself is checked before its children, so the outermost matching list wins.
		// isShown is false when the view or any ancestor is hidden, which skips the lists of
		// categories that are not on screen.
		if (root instanceof ListView && root.isShown() && shownTexts(root).contains(text)) return (ListView) root;
		// A ListView is itself a ViewGroup, so a list that does not hold the text is still
		// searched into, depth first in child order.
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ListView l = listWith(((ViewGroup) root).getChildAt(i), text);
				if (l != null) return l;
			}
		}
		// Null when no shown list in this subtree holds the text; callers test for null inside
		// their waitFor conditions.
		return null;
	}

	// ------------------------------------------------------------------ news

	@Test
	public void newsByCategoryReadAndShare() {
		loginAs("13800000001");
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.main_menu_llyt_news).performClick();
		// The news screen is hosted by the menu's LocalActivityManager under the id News rather
		// than started by an intent, so it is fetched from there after the menu click.
		Activity news = menu.getLocalActivityManager().getActivity("News");
		// The first category's list fills after setup, so the test waits until a visible list
		// holds one of its headlines before reading the screen.
		waitFor(() -> listWith(news.getWindow().getDecorView(), "晋北地区煤矿复产进度加快") != null);
		String shown = shownTexts(news);
		// The three category tabs appear in this order, each on its own line of the shown text;
		// the whole text is the failure message.
		assertTrue(shown, shown.contains("行业资讯\n政策法规\n市场行情"));
		// The policy headline belongs to the second category, so it must not be visible before
		// that tab is chosen.
		assertFalse(shown.contains("货车超限超载治理新规解读"));

		find(news.getWindow().getDecorView(), "政策法规").performClick();
		// Waiting on the policy headline confirms the tab switch took effect before the list is
		// fetched again on the next line.
		waitFor(() -> listWith(news.getWindow().getDecorView(), "货车超限超载治理新规解读") != null);
		ListView list = listWith(news.getWindow().getDecorView(), "货车超限超载治理新规解读");
		// The first category's headline is absent from this list, so the categories are shown
		// separately, not merged.
		assertFalse(shownTexts(list).contains("晋北"));
		// Drops activity intents queued earlier so that the next read returns only the one started
		// by the row click.
		shadowOf(news).clearNextStartedActivities();
		rowWith(list, "货车超限超载治理新规解读").performClick();
		Intent read = shadowOf(news).getNextStartedActivity();
		assertEquals(CommonWebviewActivity.class.getName(), read.getComponent().getClassName());
		// The reading page gets the news URL prefix with 2 appended as its url extra.
		assertEquals(AgentProperties.NEWS_URL_PREFIX + "2", read.getStringExtra("url"));

		// The page is built from the captured intent, and the shadow WebView confirms that exact
		// URL was the last one loaded.
		CommonWebviewActivity page = Robolectric.buildActivity(CommonWebviewActivity.class, read).setup().get();
		WebView web = page.findViewById(R.id.common_webview);
		assertEquals(AgentProperties.NEWS_URL_PREFIX + "2", shadowOf(web).getLastLoadedUrl());
		assertTrue(shownTexts(page).contains("资讯详情"));
		View share = page.findViewById(R.id.title_bar_btn_share);
		assertEquals(View.VISIBLE, share.getVisibility());
		shadowOf(page).clearNextStartedActivities();
		share.performClick();
		// For the logged-in user the share button is visible, yet tapping it starts no activity.
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void newsShareOnlyWhenLoggedIn() {
		// An empty UserInfoModel replaces the logged-in user's saved info; with it the share
		// button must be gone.
		AgentUtils.saveUserInfo(context(), new UserInfoModel());
		// Built by hand instead of by tapping a row: NewsActivity's class name as the action, plus
		// the url and title extras.
		Intent read = new Intent(context(), CommonWebviewActivity.class).setAction(NewsActivity.class.getName())
				.putExtra("url", AgentProperties.NEWS_URL_PREFIX + "1").putExtra("title", "资讯详情");
		CommonWebviewActivity page = Robolectric.buildActivity(CommonWebviewActivity.class, read).setup().get();
		assertEquals(View.GONE, page.findViewById(R.id.title_bar_btn_share).getVisibility());
	}

	// ------------------------------------------------------------------ daily quotations

	@Test
	public void quotationWebPagesFromHome() {
		// user_type is stored as 1 before the menu is built, so the home screen reads it during
		// setup.
		AgentUtils.saveKeyValue(context(), "user_type", "1");
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// Main is the LocalActivityManager id of the home screen hosted by the menu.
		Activity home = menu.getLocalActivityManager().getActivity("Main");
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.main_market_coalboss).performClick();
		Intent prices = shadowOf(home).getNextStartedActivity();
		DailyMarketQuotationWebviewActivity page = Robolectric.buildActivity(DailyMarketQuotationWebviewActivity.class, prices).setup().get();
		assertTrue(shownTexts(page).contains("煤老板·价格查询"));
		// Both quotation pages append the stored user id as the uid query to a path on the service
		// host; only the path differs between prices and freight.
		String uid = AgentUtils.getUserId(context());
		assertEquals(AgentProperties.SERVICE_HOST_IP + "/coalboss/Webview/getquotespricelist?uid=" + uid,
				shadowOf((WebView) page.findViewById(R.id.daily_market_quotation_webview_webview)).getLastLoadedUrl());

		shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.main_market_coaldriver).performClick();
		Intent freight = shadowOf(home).getNextStartedActivity();
		page = Robolectric.buildActivity(DailyMarketQuotationWebviewActivity.class, freight).setup().get();
		assertTrue(shownTexts(page).contains("煤老板·运费查询"));
		assertEquals(AgentProperties.SERVICE_HOST_IP + "/coalboss/Webview/getquotesfreighlist?uid=" + uid,
				shadowOf((WebView) page.findViewById(R.id.daily_market_quotation_webview_webview)).getLastLoadedUrl());
		// The title bar's left button finishes the page.
		page.findViewById(R.id.title_bar_btn_left).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void coalAndFreightQuotationsFromDiscover() {
		// The discover screen only starts the quotation screen; open is then handed the class the
		// click is expected to start.
		Robolectric.buildActivity(DiscoverActivity.class).setup().get().findViewById(R.id.discover_llyt_daily).performClick();
		DailyMarketQuotationActivity quotes = open(DailyMarketQuotationActivity.class);
		ListView list = quotes.findViewById(R.id.daily_market_quotation_lst_coal_price);
		// The coal price list fills after setup, so rows are awaited before one is clicked.
		waitFor(() -> list.getChildCount() > 0);
		rowWith(list, "晋源煤矿").performClick();
		Intent mine = shadowOf(quotes).getNextStartedActivity();
		DailyMarketQuotationListActivity prices = Robolectric.buildActivity(DailyMarketQuotationListActivity.class, mine).setup().get();
		ListView priceList = prices.findViewById(R.id.daily_market_quotation_list_lst_coal_price);
		waitFor(() -> priceList.getChildCount() > 0);
		// The list screen's title is the clicked colliery's name, right after the back label.
		assertTrue(shownTexts(prices).startsWith("返回\n晋源煤矿\n"));
		View row = rowWith(priceList, "面煤");
		// Each row shows the tax-included and pre-tax prices per ton, label and value on separate
		// lines.
		assertTrue(shownTexts(row).contains("含税价(元/吨)：\n480\n税前价(元/吨)：\n425"));
		// Only the clicked colliery's coals are listed, so a coal type offered elsewhere is
		// absent.
		assertFalse(shownTexts(priceList).contains("中块"));
		row.performClick();
		DailyMarketQuotationDetailActivity detail = Robolectric.buildActivity(DailyMarketQuotationDetailActivity.class,
				shadowOf(prices).getNextStartedActivity()).setup().get();
		String shown = shownTexts(detail);
		assertTrue(shown, shown.contains("480 元/吨 (含税价)") && shown.contains("425 元/吨 (税前价)"));
		assertTrue(shown, shown.contains("5500(±100)Kcal/kg") && shown.contains("山西晋源煤业有限公司"));
		assertTrue(shown, shown.contains("全硫分\n0.6%\n") && shown.contains("灰分\n15%\n"));

		// The freight tab reuses the same ListView as the coal prices, which is why the next wait
		// looks for the route arrow in that list.
		quotes.findViewById(R.id.daily_market_quotation_llyt_trans_price).performClick();
		waitFor(() -> shownTexts(list).contains("→"));
		row = rowWith(list, "秦皇岛市海港区");
		assertTrue(shownTexts(row).contains("620公里\n运费\n165\n元/吨"));
		// A route without a subsidy shows no subsidy text in its row, while the next route checked
		// shows 100 per ton.
		assertFalse(shownTexts(row).contains("补贴"));
		assertTrue(shownTexts(rowWith(list, "唐山市曹妃甸区")).contains("补贴\n100元/吨"));
		row.performClick();
		detail = Robolectric.buildActivity(DailyMarketQuotationDetailActivity.class,
				shadowOf(quotes).getNextStartedActivity()).setup().get();
		shown = shownTexts(detail);
		assertTrue(shown, shown.contains("煤老板·运费信息") && shown.contains("165元/吨") && shown.contains("620公里"));
		assertTrue(shown, shown.contains("1000元") && shown.contains("大运高速—京藏高速—京哈高速"));
		assertFalse(shown, shown.contains("补贴"));

		// freight search by keyword
		quotes.findViewById(R.id.title_bar_btn_choose).performClick();
		// The title bar's choose button opens the search as an AlertDialog, which the shadow
		// exposes as the latest one.
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) search.findViewById(R.id.item_daily_market_edt_count)).setText("日照");
		search.findViewById(R.id.item_daily_market_btn_commit).performClick();
		// The keyword filters the freight list in place, so the test waits until the first route
		// is gone and the matching one appears.
		waitFor(() -> !shownTexts(list).contains("秦皇岛") && shownTexts(list).contains("日照市岚山区"));
	}

	@Test
	public void coalSearchByTypeAndHeat() {
		DailyMarketQuotationActivity quotes = Robolectric.buildActivity(DailyMarketQuotationActivity.class).setup().get();
		ListView list = quotes.findViewById(R.id.daily_market_quotation_lst_coal_price);
		waitFor(() -> list.getChildCount() > 0);
		quotes.findViewById(R.id.title_bar_btn_choose).performClick();
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		search.findViewById(R.id.item_daily_market_txt_count_type).performClick();
		// clickOnItem acts on the type picker the previous click opened, now the latest dialog;
		// index 2 is its third item.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// The picked type is written back into the search dialog's type field.
		assertEquals("中块", ((TextView) search.findViewById(R.id.item_daily_market_txt_count_type)).getText().toString());
		((EditText) search.findViewById(R.id.item_daily_market_edt_coal_min)).setText("5000");
		search.findViewById(R.id.item_daily_market_btn_commit).performClick();
		// A coal search starts the list screen with the chosen type in the search_coal extra,
		// unlike the freight search, which filters in place.
		Intent found = shadowOf(quotes).getNextStartedActivity();
		assertEquals("中块", found.getStringExtra("search_coal"));
		DailyMarketQuotationListActivity result = Robolectric.buildActivity(DailyMarketQuotationListActivity.class, found).setup().get();
		ListView rows = result.findViewById(R.id.daily_market_quotation_list_lst_coal_price);
		waitFor(() -> rows.getChildCount() > 0);
		// Search results get a fixed title instead of a colliery name.
		assertTrue(shownTexts(result).startsWith("返回\n搜索结果\n"));
		assertTrue(shownTexts(rowWith(rows, "中块")).contains("兴达煤矿"));
		assertFalse(shownTexts(rows).contains("面煤"));
	}

	@Test
	public void wrongHeatBoundsAreRefusedAndTheSearchCanBeCancelled() {
		DailyMarketQuotationActivity quotes = Robolectric.buildActivity(DailyMarketQuotationActivity.class).setup().get();
		ListView list = quotes.findViewById(R.id.daily_market_quotation_lst_coal_price);
		waitFor(() -> list.getChildCount() > 0);
		quotes.findViewById(R.id.title_bar_btn_choose).performClick();
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) search.findViewById(R.id.item_daily_market_edt_coal_min)).setText("6000");
		((EditText) search.findViewById(R.id.item_daily_market_edt_coal_max)).setText("5000");
		search.findViewById(R.id.item_daily_market_btn_commit).performClick();
		// A minimum above the maximum is refused with a toast, no screen starts and the dialog
		// stays open for correction.
		assertEquals("最小发热量不得大于最大发热量", latestToast());
		assertNull(shadowOf(quotes).getNextStartedActivity());
		assertTrue(search.isShowing());

		((EditText) search.findViewById(R.id.item_daily_market_edt_coal_min)).setText("99999999999");
		search.findViewById(R.id.item_daily_market_btn_commit).performClick();
		assertEquals("请输入正确的发热量", latestToast());
		assertNull(shadowOf(quotes).getNextStartedActivity());
		assertTrue(search.isShowing());

		// the user gives up the search; a colliery the back office adds shows on the next pull
		search.findViewById(R.id.item_daily_market_btn_no).performClick();
		// Adds a quotes_price row built from row 0 with a new quotes_price_id and colliery while
		// the screen already shows its list.
		addCopy("quotes_price", 0, "quotes_price_id", "91", "colliery", "新峰煤矿");
		// Calls the pull-to-refresh handler directly with a null view; the new colliery must then
		// appear in the same list.
		quotes.onHeaderRefresh(null);
		waitFor(() -> shownTexts(list).contains("新峰煤矿"));
	}
}
