/*
 * Robolectric tests of the Mine tab's wallet screens: balances, the withdrawal password, bank
 * cards and withdrawals with their history. Each test seeds its user with driver(...), whose
 * returned map the tests read afterwards to see what the server changed, such as the password, the
 * balance or a card's name. Screens are reached from the wallet or built straight from an intent,
 * and every change of money or cards asks for the withdrawal password in a dialog holding a
 * GridPasswordView. The server's answers arrive asynchronously, so the tests wait for toasts, list
 * counts or finishing before checking the server rows.
 */
package cn.com.valnolia.coaldriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.BankCardModel;
import cn.com.valnolia.coaldriver.widget.gridpasswordview.GridPasswordView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Wallet, withdrawal password, bank cards and withdrawals from the Mine tab.
 */
public class WalletTest extends MineScreensBase {

	// ---------------------------------------------------------------- wallet and withdrawal password

	@Test
	public void walletShowsBalancesAndSetsThenChangesTheWithdrawalPassword() {
		// The map is the server's own row: the red_envelope put here shows on the wallet, and
		// withdraw_pwd read later holds what the screens saved.
		Map<String, String> me = driver("", "1", "300.00");
		me.put("red_envelope", "12.50");

		ActivityController<PersonalWalletActivity> wallet = openWallet();
		waitFor(() -> shownTexts(wallet.get()).contains("300.00元"));
		assertTrue(shownTexts(wallet.get()).contains("12.50元"));

		// No password yet: the password screen opens in setup mode.
		wallet.get().findViewById(R.id.wallet_llyt_pay_password).performClick();
		// With an empty first argument to driver the user has no password, so the screen opens in
		// setup mode with the old-password grid hidden.
		PayPwdActivity set = open(PayPwdActivity.class);
		assertEquals(View.GONE, set.findViewById(R.id.pay_pwd_gpv_old_pwd).getVisibility());
		typePassword(set, R.id.pay_pwd_gpv_new_pwd, "112233");
		typePassword(set, R.id.pay_pwd_gpv_new_pwd_again, "112233");
		set.findViewById(R.id.pay_pwd_btn_submit).performClick();
		// The screen finishes only after the server accepts the new password, so the wait also
		// ensures the row is updated.
		waitFor(set::isFinishing);
		assertEquals("112233", me.get("withdraw_pwd"));

		// Back on the wallet the flag is reloaded, and the same entry now changes the password.
		wallet.pause().resume();
		loaded();
		wallet.get().findViewById(R.id.wallet_llyt_pay_password).performClick();
		PayPwdActivity change = open(PayPwdActivity.class);
		assertEquals(View.VISIBLE, change.findViewById(R.id.pay_pwd_gpv_old_pwd).getVisibility());
		assertEquals("修改", text(change, R.id.pay_pwd_btn_submit));
		typePassword(change, R.id.pay_pwd_gpv_old_pwd, "112233");
		typePassword(change, R.id.pay_pwd_gpv_new_pwd, "445566");
		typePassword(change, R.id.pay_pwd_gpv_new_pwd_again, "445566");
		change.findViewById(R.id.pay_pwd_btn_submit).performClick();
		waitFor(change::isFinishing);
		assertEquals("445566", me.get("withdraw_pwd"));
	}

	@Test
	public void passwordScreenChecksItsFieldsInOrder() {
		driver("654321", "1", "0.00");
		// transfer_key 1 opens the screen in change mode, where the old password is required; the
		// wallet uses 0 for setup mode.
		Intent intent = new Intent(context(), PayPwdActivity.class).putExtra("transfer_key", 1);
		PayPwdActivity screen = Robolectric.buildActivity(PayPwdActivity.class, intent).setup().get();
		View submit = screen.findViewById(R.id.pay_pwd_btn_submit);

		// The checks run in a fixed order, one toast per submit: old password, new password,
		// repeated password, the two matching, and the new differing from the old.
		submit.performClick();
		assertEquals("请输入旧密码", latestToast());
		typePassword(screen, R.id.pay_pwd_gpv_old_pwd, "654321");
		submit.performClick();
		assertEquals("请输入新密码", latestToast());
		typePassword(screen, R.id.pay_pwd_gpv_new_pwd, "111111");
		submit.performClick();
		assertEquals("请再次输入新密码", latestToast());
		typePassword(screen, R.id.pay_pwd_gpv_new_pwd_again, "222222");
		submit.performClick();
		assertEquals("两次新密码请保持一致", latestToast());
		// A mismatch also clears the repeated-password grid.
		assertEquals("", password(screen, R.id.pay_pwd_gpv_new_pwd_again));
		typePassword(screen, R.id.pay_pwd_gpv_new_pwd, "654321");
		typePassword(screen, R.id.pay_pwd_gpv_new_pwd_again, "654321");
		submit.performClick();
		assertEquals("新密码不能和旧密码一样", latestToast());

		// A wrong old password is refused by the server, whose message is shown.
		typePassword(screen, R.id.pay_pwd_gpv_old_pwd, "000000");
		typePassword(screen, R.id.pay_pwd_gpv_new_pwd, "777777");
		typePassword(screen, R.id.pay_pwd_gpv_new_pwd_again, "777777");
		submit.performClick();
		assertEquals("旧密码错误", waitForToast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void walletSendsAnUnreviewedDriverNowhereAndAUserWithoutPasswordToSetOne() {
		// The second argument "0" marks this driver as not yet reviewed, so 提现 shows a refusal
		// dialog and starts no screen.
		driver("", "0", "50.00");
		ActivityController<PersonalWalletActivity> wallet = openWallet();
		waitFor(() -> shownTexts(wallet.get()).contains("50.00元"));

		wallet.get().findViewById(R.id.wallet_llyt_cash_advance).performClick();
		assertTrue(dialogTexts().contains("您未通过司机资质审核，无法提现!"));
		assertNull(shadowOf(wallet.get()).getNextStartedActivity());

		// With no withdrawal password set, the bank-card entry sends the user to set one:
		// PayPwdActivity with transfer_key 0.
		wallet.get().findViewById(R.id.wallet_llyt_cash_bank_card).performClick();
		Intent pwd = shadowOf(wallet.get()).getNextStartedActivity();
		assertEquals(PayPwdActivity.class.getName(), pwd.getComponent().getClassName());
		assertEquals(0, pwd.getIntExtra("transfer_key", -1));
	}

	// ---------------------------------------------------------------- bank cards

	@Test
	public void bankCardIsCheckedAddedListedAndUnbound() {
		Map<String, String> me = driver("135790", "1", "0.00");
		ActivityController<PersonalWalletActivity> wallet = openWallet();
		waitFor(() -> shownTexts(wallet.get()).contains("0.00元"));

		wallet.get().findViewById(R.id.wallet_llyt_cash_bank_card).performClick();
		ActivityController<BankCardActivity> cardsScreen = Robolectric.buildActivity(BankCardActivity.class, started(BankCardActivity.class)).setup();
		BankCardActivity cards = cardsScreen.get();
		ListView list = cards.findViewById(R.id.bank_card_lst_list);
		loaded();
		// The new user starts with no cards, so the list is empty once loaded.
		assertEquals(0, list.getAdapter().getCount());

		cards.findViewById(R.id.bank_card_rlyt_add).performClick();
		BankCardAddActivity add = open(BankCardAddActivity.class);
		View check = add.findViewById(R.id.bank_card_add_btn_check);
		View commit = add.findViewById(R.id.bank_card_add_btn_commit);
		type(add, R.id.bank_card_add_edt_name, "王五");
		// With a 9-digit number 校验 stays hidden; the 16-digit number below shows it, while 提交
		// stays disabled because the bank field is still empty.
		type(add, R.id.bank_card_add_edt_card_num, "622848001");
		assertEquals(View.GONE, check.getVisibility());
		type(add, R.id.bank_card_add_edt_card_num, "6228480012345678");
		assertEquals(View.VISIBLE, check.getVisibility());
		assertFalse(commit.isEnabled());

		// 校验 names the bank; confirming copies it into the bank field, which enables 提交.
		check.performClick();
		waitFor(() -> dialogTexts().contains("您的银行卡为：\n中国农业银行·金穗通宝卡·借记卡"));
		clickDialogButton("确定");
		assertEquals("中国农业银行", text(add, R.id.bank_card_add_edt_bank_name));
		assertTrue(commit.isEnabled());

		commit.performClick();
		AlertDialog pwd = ShadowAlertDialog.getLatestAlertDialog();
		// When adding a card, the password dialog hides its amount line, which is used only by
		// withdrawals.
		assertEquals(View.GONE, pwd.findViewById(R.id.bank_pwd_txt_money).getVisibility());
		typePassword(pwd, "135790");
		pwd.findViewById(R.id.bank_pwd_btn_commit).performClick();
		assertEquals("保存成功", waitForToast());
		assertTrue(add.isFinishing());
		// The saved card is looked up in the server table by user and card number; this map is the
		// live row that the edit below changes.
		Map<String, String> card = rows("bank_card", "user_id", me.get("user_id"), "card_no", "6228480012345678").get(0);
		assertEquals("中国农业银行", card.get("bank_name"));
		assertEquals("王五", card.get("name"));

		// The list reloads on return and shows the card's last four digits.
		cardsScreen.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = rowWith(list, "5678");
		assertTrue(shownTexts(row).contains("5678"));
		assertTrue(shownTexts(row).contains("王五"));

		// Opened to edit that card, the screen saves the new name under the card's id.
		BankCardModel saved = new BankCardModel();
		saved.setCardId(card.get("card_id"));
		// The model holds only the card id, so the id decides which row is updated, while every
		// field is typed again on the form.
		Intent edit = new Intent(context(), BankCardAddActivity.class).putExtra("state", "edit").putExtra("transfer_key", saved);
		BankCardAddActivity editor = Robolectric.buildActivity(BankCardAddActivity.class, edit).setup().get();
		type(editor, R.id.bank_card_add_edt_name, "王五一");
		type(editor, R.id.bank_card_add_edt_bank_name, "中国农业银行");
		type(editor, R.id.bank_card_add_edt_card_num, "6228480012345678");
		editor.findViewById(R.id.bank_card_add_btn_commit).performClick();
		AlertDialog editPwd = ShadowAlertDialog.getLatestAlertDialog();
		typePassword(editPwd, "135790");
		editPwd.findViewById(R.id.bank_pwd_btn_commit).performClick();
		assertEquals("修改成功", waitForToast());
		assertEquals("王五一", card.get("name"));

		// Long press, password, 确定: the card is unbound and the list reloaded.
		row.performLongClick();
		AlertDialog unbind = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shownTexts(unbind.getWindow().getDecorView()).contains("是否解除银行卡的绑定"));
		typePassword(unbind, "135790");
		unbind.findViewById(R.id.bank_pwd_btn_commit).performClick();
		assertEquals("解除绑定成功", waitForToast());
		waitFor(() -> list.getAdapter().getCount() == 0);
		// After unbinding, no row remains in the server table for that user and card number.
		assertTrue(rows("bank_card", "user_id", me.get("user_id"), "card_no", "6228480012345678").isEmpty());
	}

	@Test
	public void bankCardFormNeedsTheAgreementAndAPasswordTheServerAccepts() {
		Map<String, String> me = driver("135790", "1", "0.00");
		Intent intent = new Intent(context(), BankCardAddActivity.class).putExtra("state", "add");
		BankCardAddActivity add = Robolectric.buildActivity(BankCardAddActivity.class, intent).setup().get();
		View commit = add.findViewById(R.id.bank_card_add_btn_commit);
		type(add, R.id.bank_card_add_edt_name, "赵六");
		type(add, R.id.bank_card_add_edt_bank_name, "某银行");
		type(add, R.id.bank_card_add_edt_card_num, "9999000011112222");
		// With name, bank and number all filled and the agreement ticked by default, 提交 is enabled
		// without any bank check.
		assertTrue(commit.isEnabled());

		// Unticking the agreement disables 提交; ticking it again enables it.
		add.findViewById(R.id.bank_card_add_img_choose).performClick();
		assertFalse(commit.isEnabled());
		add.findViewById(R.id.bank_card_add_img_choose).performClick();
		assertTrue(commit.isEnabled());

		// A number the server does not know.
		add.findViewById(R.id.bank_card_add_btn_check).performClick();
		// For a number the server cannot place, 校验 shows a dialog and leaves the bank field as
		// typed.
		waitFor(() -> dialogTexts().contains("对不起,没有识别出此卡的归属银行"));
		clickDialogButton("确定");

		commit.performClick();
		AlertDialog pwd = ShadowAlertDialog.getLatestAlertDialog();
		// An empty password is refused locally with a toast and the dialog stays open; a wrong one
		// reaches the server, which refuses it, so no card row is created.
		pwd.findViewById(R.id.bank_pwd_btn_commit).performClick();
		assertEquals("请输入提现密码", latestToast());
		assertTrue(pwd.isShowing());
		typePassword(pwd, "000000");
		pwd.findViewById(R.id.bank_pwd_btn_commit).performClick();
		assertEquals("提现密码错误", waitForToast());
		assertFalse(add.isFinishing());
		assertTrue(rows("bank_card", "user_id", me.get("user_id"), "card_no", "9999000011112222").isEmpty());
	}

	// ---------------------------------------------------------------- withdrawals

	@Test
	public void withdrawalGoesToTheHistoryAndAPendingOneIsCancelled() {
		Map<String, String> me = driver("246810", "1", "1000.00");
		// The card is put straight into the server table so the payee list has one row to pick.
		card(me, "a6j26card", "中国建设银行", "6217000099994321");
		ActivityController<PersonalWalletActivity> wallet = openWallet();
		waitFor(() -> shownTexts(wallet.get()).contains("1000.00元"));

		wallet.get().findViewById(R.id.wallet_llyt_cash_advance).performClick();
		PersonalCashAdvanceActivity cash = open(PersonalCashAdvanceActivity.class);

		// 收款人 opens the card list for a result; the picked card fills the form, masked.
		cash.findViewById(R.id.cash_advance_txt_name).performClick();
		// 收款人 starts the card list for a result; the list screen is built from that very intent so
		// its result can be handed back.
		Intent pick = shadowOf(cash).getNextStartedActivityForResult().intent;
		BankCardListActivity cardList = Robolectric.buildActivity(BankCardListActivity.class, pick).setup().get();
		ListView list = cardList.findViewById(R.id.bank_card_list_lst_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		rowWith(list, "4321");
		// Picking position 0 sets the list's result and finishes it; receiveResult then delivers
		// that code and intent to the withdrawal form.
		list.performItemClick(null, 0, 0);
		assertTrue(cardList.isFinishing());
		shadowOf(cash).receiveResult(pick, shadowOf(cardList).getResultCode(), shadowOf(cardList).getResultIntent());
		// The form masks the card number and shows only its last four digits.
		assertEquals("****  ****  ****  4321", text(cash, R.id.cash_advance_txt_cardnum));
		assertEquals("中国建设银行", text(cash, R.id.cash_advance_txt_bankname));

		type(cash, R.id.cash_advance_edt_money, "200");
		cash.findViewById(R.id.cash_advance_btn_commit).performClick();
		AlertDialog pwd = ShadowAlertDialog.getLatestAlertDialog();
		// The password dialog names the amount typed, here 200.
		assertEquals("提现200元", ((TextView) pwd.findViewById(R.id.bank_pwd_txt_money)).getText().toString());
		typePassword(pwd, "246810");
		pwd.findViewById(R.id.bank_pwd_btn_commit).performClick();
		waitFor(cash::isFinishing);
		// The balance drops by the amount at once: 1000.00 minus 200 gives "800.00", and a ledger
		// row of type 50 is written with status 2.
		assertEquals("800.00", me.get("user_account"));
		Map<String, String> ledger = last(rows("ledger", "user_id", me.get("user_id"), "money_type", "50"));
		assertEquals("200.00", ledger.get("amount"));
		assertEquals("2", ledger.get("money_status"));

		// The history shows the pending withdrawal with its cancel button.
		PersonalCashAdvanceHistoryActivity history = open(PersonalCashAdvanceHistoryActivity.class);
		ListView rows = history.findViewById(R.id.cash_advance_history_lst);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		View row = rowWith(rows, "受理中");
		String shown = shownTexts(row);
		assertTrue(shown, shown.contains("提现") && shown.contains("-200.00元") && shown.contains("受理中"));
		View cancel = row.findViewById(R.id.item_cash_history_list_abolish);
		assertEquals(View.VISIBLE, cancel.getVisibility());

		// Confirming the cancel sets the ledger row to status 3 and returns the money, 800.00 plus
		// 200 giving "1000.00", and the row's type text and cancel button are updated in place.
		cancel.performClick();
		assertTrue(dialogTexts().contains("是否取消"));
		clickDialogButton("确定");
		assertEquals("取消成功", waitForToast());
		assertEquals("已取消", textOf(row, R.id.item_cash_history_list_money_type));
		assertEquals(View.GONE, cancel.getVisibility());
		assertEquals("3", ledger.get("money_status"));
		assertEquals("1000.00", me.get("user_account"));

		// the row drawn again (a scroll) is still cancelled: no cancel button
		View redrawn = row(rows, 0);
		assertEquals(View.GONE, redrawn.findViewById(R.id.item_cash_history_list_abolish).getVisibility());
		assertNotEquals("受理中", textOf(redrawn, R.id.item_cash_history_list_money_type));
	}

	@Test
	public void withdrawalFormNeedsAPayeeAnAmountAndTheRightPassword() {
		Map<String, String> me = driver("246810", "1", "100.00");
		PersonalCashAdvanceActivity cash = Robolectric.buildActivity(PersonalCashAdvanceActivity.class).setup().get();
		View commit = cash.findViewById(R.id.cash_advance_btn_commit);

		// The form checks, in this order, the payee, the amount, an empty password and then the
		// password the server knows.
		commit.performClick();
		assertEquals("请选择收款人", latestToast());

		Map<String, String> card = card(me, "a6j26ccard", "中国工商银行", "6222020000001111");
		cash.findViewById(R.id.cash_advance_txt_name).performClick();
		Intent pick = shadowOf(cash).getNextStartedActivityForResult().intent;
		// The card list screen is skipped: the result is delivered directly, with the card's model
		// under transfer_key.
		shadowOf(cash).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("transfer_key", model(card)));
		commit.performClick();
		assertEquals("请填写提取金额", latestToast());

		type(cash, R.id.cash_advance_edt_money, "30");
		commit.performClick();
		AlertDialog pwd = ShadowAlertDialog.getLatestAlertDialog();
		pwd.findViewById(R.id.bank_pwd_btn_commit).performClick();
		assertEquals("请输入提现密码", latestToast());
		typePassword(pwd, "111111");
		pwd.findViewById(R.id.bank_pwd_btn_commit).performClick();
		assertEquals("提现密码错误", waitForToast());
		assertFalse(cash.isFinishing());
		// A refused password leaves the balance untouched.
		assertEquals("100.00", me.get("user_account"));
	}

	// ---------------------------------------------------------------- helpers

	private Map<String, String> card(Map<String, String> user, String id, String bank, String number) {
		// Adds a card row to the server table for the user, named after the user's nickname with
		// fixed branch fields, and returns that row so the tests can read it.
		Map<String, String> row = new LinkedHashMap<>();
		row.put("card_id", id);
		row.put("user_id", user.get("user_id"));
		row.put("bank_name", bank);
		row.put("name", user.get("nickname"));
		row.put("card_no", number);
		row.put("to_pro_name", "山西");
		row.put("to_city_name", "太原");
		row.put("to_acc_dept", "迎泽支行");
		server.table("bank_card").add(row);
		return row;
	}

	private static BankCardModel model(Map<String, String> card) {
		// Copies only the id, bank, holder name and number into the model, enough for the
		// withdrawal form to show the payee.
		BankCardModel m = new BankCardModel();
		m.setCardId(card.get("card_id"));
		m.setBankName(card.get("bank_name"));
		m.setName(card.get("name"));
		m.setCardNo(card.get("card_no"));
		return m;
	}

	/** Mine tab › 我的钱包. */
	private ActivityController<PersonalWalletActivity> openWallet() {
		return fromMine(0, PersonalWalletActivity.class);
	}

	/** Types into a password grid (its one EditText). */
	private static void typePassword(Activity activity, int id, String password) {
		((EditText) ((GridPasswordView) activity.findViewById(id)).getChildAt(0)).setText(password);
	}

	/** Types into the password grid of the withdrawal-password dialog. */
	private static void typePassword(Dialog dialog, String password) {
		((EditText) ((GridPasswordView) dialog.findViewById(R.id.bank_pwd_edt_withdraw_pwd)).getChildAt(0)).setText(password);
	}

	private static String textOf(View view, int id) {
		// Reads a TextView inside a list row, where the activity's findViewById cannot reach.
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String password(Activity activity, int id) {
		// Reads what a password grid holds, which lets the test see that a mismatch cleared the
		// repeated password.
		return ((GridPasswordView) activity.findViewById(id)).getPassWord();
	}
}
