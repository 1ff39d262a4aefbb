/*
 * Stand-in for the app's backend, written for this app: the API functions (the "fun" values the app
 * posts), each working on the StubServer's tables. Plain lists, reads, creates, updates and deletes are
 * table-driven (list/get/create/update/delete below); functions with a rule of their own are written out.
 * Status codes follow the app's AgentConstants: goods orders 100-108, waybills 120-125, pickup sheets 140-142.
 */
package coalserver;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;

final class Api {

	/**
	 * dat carries the posted fields and files maps part names to stored file names; base is the
	 * prefix that abs puts before relative paths.
	 */
	record Req(Map<String, String> dat, Map<String, String> files, String base) {
		/**
		 * A missing key reads as "" and values are trimmed, so the checks below test isEmpty
		 * rather than null.
		 */
		String s(String k) {
			String v = dat.get(k);
			return v == null ? "" : v.trim();
		}

		String abs(String rel) {
			if (rel == null) return "";
			// Empty values and full "http" URLs are returned unchanged; anything else is taken as
			// relative, so "img/a.png" becomes base + "img/a.png".
			return rel.isEmpty() || rel.startsWith("http") ? rel : base + rel;
		}
	}

	/**
	 * ret is 1 for success and 0 for a refusal; msg is the text the app shows.
	 */
	record Reply(int ret, String msg, List<?> dat) {
	}

	interface Fun {
		Reply call(Req r);
	}

	static final class Fail extends RuntimeException {
		Fail(String msg) {
			// No stack trace is filled in, since Fail only carries the message that call turns
			// into a ret 0 reply.
			super(msg, null, false, false);
		}
	}

	/**
	 * Pairs of payment code and display name, read two entries at a time by payName.
	 */
	private static final String[] PAY_NAMES = {"0", "未付款", "1", "微信支付", "2", "支付宝支付", "3", "线下支付",
			"4", "承兑汇票", "6", "银行转账", "7", "电汇", "8", "赊销", "9", "现金支付"};

	private final StubServer s;
	private final Map<String, Fun> funs = new HashMap<>();
	/** The key this server signs payment orders with. */
	private final String payKey = UUID.randomUUID().toString();

	/**
	 * Each group registers its functions through f, which overwrites by name, so a later
	 * registration of the same fun replaces an earlier one.
	 */
	Api(StubServer s) {
		this.s = s;
		plain();
		users();
		home();
		buy();
		trans();
		waybill();
		baynum();
		mine();
		circle();
		other();
	}

	Reply call(String fun, Req r) {
		Fun f = funs.get(fun);
		// An unknown fun is answered with ret 0 rather than an error, like any other refusal.
		if (f == null) return new Reply(0, "未知的接口：" + fun, List.of());
		try {
			return f.call(r);
		} catch (Fail e) {
			// Only Fail becomes a reply; any other exception leaves call uncaught.
			return new Reply(0, e.getMessage(), List.of());
		}
	}

	// ---------------------------------------------------------------- helpers

	static Reply ok(String msg, List<?> dat) {
		return new Reply(1, msg, dat);
	}

	static Reply ok(List<?> dat) {
		return ok("成功", dat);
	}

	static Reply done(String msg) {
		return ok(msg, List.of());
	}

	static Fail fail(String msg) {
		return new Fail(msg);
	}

	/**
	 * Takes key/value pairs in order; an odd number of arguments throws
	 * ArrayIndexOutOfBoundsException. LinkedHashMap keeps the keys in the order given.
	 */
	static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, String> copy(Map<String, String> m) {
		// Views are built on copies so that extra or blanked fields never reach the stored row.
		return new LinkedHashMap<>(m);
	}

	static <T> List<T> newest(List<T> rows) {
		List<T> l = new ArrayList<>(rows);
		// Reverses a copy of the table order, leaving the table itself as it was.
		Collections.reverse(l);
		return l;
	}

	/** One page of rows by start_row/rows_per_page; all rows when the request has no paging. */
	static <T> List<T> page(Req r, List<T> rows) {
		// Paging applies only when both parameters are sent.
		if (r.s("start_row").isEmpty() || r.s("rows_per_page").isEmpty()) return rows;
		// start_row is clamped to 0..size and rows_per_page to at least 0. For example, 12 rows
		// with start_row 10 and rows_per_page 5 give rows 10 and 11. The result is a subList view
		// over rows.
		int from = Math.min(Math.max(num(r.s("start_row")).intValue(), 0), rows.size());
		return rows.subList(from, Math.min(rows.size(), from + Math.max(num(r.s("rows_per_page")).intValue(), 0)));
	}

	static BigDecimal num(String v) {
		try {
			// Null, empty or unparsable input reads as 0 (a null fails at trim and is caught), so
			// a bad number never ends a request with an exception.
			return new BigDecimal(v.trim());
		} catch (RuntimeException e) {
			return BigDecimal.ZERO;
		}
	}

	static String money(BigDecimal v) {
		// Rounds half up to two places without exponent form, so 1.005 becomes "1.01".
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static String plus(String v, int d) {
		// Decimals are truncated by intValue, and a non-number counts as 0, so plus("x", 1) gives
		// "1".
		return String.valueOf(num(v).intValue() + d);
	}

	static String today() {
		// Gives the date part, which is compared as text with num_date in yyyy-MM-dd form.
		return StubServer.now().substring(0, 10);
	}

	/** The user named by dat.user_id; a request without a known user is answered "请先登录". */
	Map<String, String> me(Req r) {
		Map<String, String> u = user(r);
		if (u == null) throw fail("请先登录");
		return u;
	}

	Map<String, String> user(Req r) {
		return r.s("user_id").isEmpty() ? null : s.find("user", "user_id", r.s("user_id"));
	}

	/** The row of table whose id is dat[idParam] and that belongs to the user. */
	Map<String, String> own(Req r, String table, String idParam) {
		// When the row is missing, the request fails before me is checked, so a logged-out caller
		// gets "没有查询到此记录" rather than "请先登录".
		Map<String, String> row = s.find(table, s.idKey(table), r.s(idParam));
		// Another user's row gets the same answer as a missing one.
		if (row == null || !me(r).get("user_id").equals(row.get("user_id"))) throw fail("没有查询到此记录");
		return row;
	}

	Map<String, String> need(String table, String key, String value) {
		// An empty id is treated as not found without a lookup.
		Map<String, String> row = value.isEmpty() ? null : s.find(table, key, value);
		if (row == null) throw fail("没有查询到此记录");
		return row;
	}

	private void f(String name, Fun fun) {
		funs.put(name, fun);
	}

	private static String name(Map<String, String> u) {
		// The first non-empty name wins, in the order nickname, real_name, username.
		for (String k : new String[]{"nickname", "real_name", "username"}) {
			if (!u.getOrDefault(k, "").isEmpty()) return u.get(k);
		}
		return "";
	}

	private void message(Map<String, String> u, String title, String content) {
		// Title and content go in as passed; msg_type is always "1".
		s.insert("message", row("user_id", u.get("user_id"), "msg_type", "1", "title", title, "content", content));
	}

	// ---------------------------------------------------------------- table-driven functions

	/** A list of a table: newest first unless asc; eq = dat keys matched exactly (when sent); mine = the user's rows. */
	private final class ListFun implements Fun {
		final String table;
		boolean mine, asc;
		String[] eq = {}, abs = {};
		final Map<String, String[]> like = new LinkedHashMap<>();

		ListFun(String table) {
			this.table = table;
		}

		ListFun mine() { mine = true; return this; }

		ListFun asc() { asc = true; return this; }

		ListFun eq(String... keys) { eq = keys; return this; }

		ListFun abs(String... keys) { abs = keys; return this; }

		ListFun like(String param, String... columns) { like.put(param, columns); return this; }

		public Reply call(Req r) {
			String uid = mine ? me(r).get("user_id") : null;
			List<Map<String, String>> out = new ArrayList<>();
			// Filters run in this order: owner, exact eq keys, then each like parameter (a row
			// passes when any of its columns contains the word). Paging comes after filtering.
			next:
			for (Map<String, String> row : asc ? s.t(table) : newest(s.t(table))) {
				if (uid != null && !uid.equals(row.get("user_id"))) continue;
				for (String k : eq) {
					// An eq key that is not sent, or is sent empty, does not filter.
					if (!r.s(k).isEmpty() && !r.s(k).equals(row.getOrDefault(k, ""))) continue next;
				}
				for (Map.Entry<String, String[]> e : like.entrySet()) {
					String word = r.s(e.getKey());
					if (word.isEmpty()) continue;
					boolean hit = false;
					for (String c : e.getValue()) hit |= row.getOrDefault(c, "").contains(word);
					if (!hit) continue next;
				}
				Map<String, String> v = copy(row);
				// abs is applied to the copy, so stored paths stay relative.
				for (String k : abs) v.put(k, r.abs(v.get(k)));
				out.add(v);
			}
			return ok(page(r, out));
		}
	}

	private ListFun list(String fun, String table) {
		ListFun l = new ListFun(table);
		f(fun, l);
		return l;
	}

	/** One of the user's rows by its id (the dat key named like the table's id column). */
	private void get(String fun, String table) {
		f(fun, r -> ok(List.of(copy(own(r, table, s.idKey(table))))));
	}

	/** Stores the sent dat (minus user_type) as a new row of the user. */
	private void create(String fun, String table, String msg, String... defaults) {
		f(fun, r -> {
			// Defaults come first so that any sent dat key overrides them.
			Map<String, String> row = row(defaults);
			row.putAll(r.dat());
			row.remove("user_type");
			// user_id is set after dat is copied, so the row always belongs to the caller whatever
			// user_id was sent.
			row.put("user_id", me(r).get("user_id"));
			s.insert(table, row);
			return done(msg);
		});
	}

	private void update(String fun, String table) {
		f(fun, r -> {
			Map<String, String> row = own(r, table, s.idKey(table));
			// The stored row is changed in place; user_type and user_id are never taken from dat.
			r.dat().forEach((k, v) -> {
				if (!k.equals("user_type") && !k.equals("user_id")) row.put(k, v);
			});
			return done("修改成功");
		});
	}

	private void delete(String fun, String table) {
		f(fun, r -> {
			s.t(table).remove(own(r, table, s.idKey(table)));
			return done("删除成功");
		});
	}

	private void plain() {
		list("users.getServiceList", "service").asc();
		list("users.getBankCardList", "bank_card").mine();
		list("home.getCarouselPic", "carousel").asc().abs("page_url");
		list("home.getActivityAreaList", "activity").abs("page_url");
		list("home.getRedEnvelopeInfo", "red_envelope_info");
		list("buy.getCoalTypeList", "coal_type").asc();
		list("buy.getCoalCaloricityList", "caloricity").asc().eq("coal_type_id");
		list("order.getOrderList", "goods_order").mine();
		list("trans.getFreezeTransDriverList", "waybill").eq("trans_id");
		list("trans.getTransTruckPic", "truck_pic").mine().asc().eq("trans_id");
		list("baynum.getMyBayNumber", "bay_number").mine();
		list("mine.getUserAccountList", "ledger").mine();
		list("mine.getUserAddressList", "address").mine();
		list("mine.getDriverLineList", "driver_line").mine();
		list("news.getNewsTypeList", "news_type").asc();
		list("news.getNewsList", "news").eq("type_id").abs("news_url");
		list("quotes.getQuotesFreightList", "quotes_freight").like("search_word", "colliery", "destination");
		list("quotes.getBroadcastMineList", "broadcast_mine").like("search_word", "mine", "area");
		list("quotes.getBroadcastTrafficList", "broadcast_traffic").like("search_word", "area", "road", "section");
		list("demand.getDemandCaloricityList", "demand_caloricity").asc();
		list("demand.getDemandCoalTypeList", "coal_type").asc();
		list("demand.getBuyerTransOrderHistory", "buyer_trans_order").mine();
		list("added.getChargeSaleList", "charge_sale").mine().eq("trans_id");
		// The send_data parameter is matched against the send_date column.
		list("backinfo.getBackInfoList", "back_info").like("from_city", "from_city").like("to_city", "to_city")
				.like("send_data", "send_date");

		get("order.getOrderDetail", "goods_order");
		get("demand.getBuyerTransOrderDetail", "buyer_trans_order");

		create("demand.sendDemandInfo", "demand", "提交成功");
		create("demand.sendBackInfo", "back_info", "提交成功", "count", "0", "explains", "");
		create("demand.addRecommandBuyer", "buyer_referral", "提交成功");
		create("common.saveFeedBack", "feedback", "提交成功");
		create("mine.addDriverLine", "driver_line", "提交成功");
		create("circle.saveReportPost", "report", "举报成功");
		create("order.alertSendGoods", "remind", "已提醒卖家发货");

		update("mine.updateUserAddress", "address");
		update("mine.updateDriverLine", "driver_line");
		delete("mine.delUserAddress", "address");
		delete("mine.delDriverLine", "driver_line");
	}

	// ---------------------------------------------------------------- users.

	private Map<String, String> userView(Map<String, String> u) {
		Map<String, String> v = copy(u);
		// The withdrawal password is never part of a user reply.
		v.remove("withdraw_pwd");
		int unread = 0;
		for (Map<String, String> m : s.t("message")) {
			// Only messages this user can see and has not marked read are counted.
			if (visible(m, u) && !read(m, u)) unread++;
		}
		v.put("new_message_count", String.valueOf(unread));
		return v;
	}

	private void checkPwd(Map<String, String> u, String pwd) {
		// An empty stored password fails with "set it first" before any comparison, so an empty
		// input can never pass.
		if (u.getOrDefault("withdraw_pwd", "").isEmpty()) throw fail("请先设置提现密码");
		if (!u.get("withdraw_pwd").equals(pwd)) throw fail("提现密码错误");
	}

	/** Review state of the user's documents of the given business types; [] when none was sent. */
	private Fun checkStatus(String... types) {
		return r -> {
			Map<String, String> u = me(r);
			Map<String, String> v = new LinkedHashMap<>();
			List<String> sent = new ArrayList<>();
			String msg = "";
			for (String type : types) {
				List<Map<String, String>> doc = s.where("credential", "user_id", u.get("user_id"), "business_type", type);
				// A type with no document reports stat "0".
				String stat = doc.isEmpty() ? "0" : doc.get(0).get("stat");
				v.put("type" + type + "_stat", stat);
				if (!doc.isEmpty()) sent.add(stat);
				// When several documents are in state "3", ret_msg comes from the last one in
				// types order.
				if (stat.equals("3")) msg = doc.get(0).getOrDefault("ret_msg", "");
			}
			if (sent.isEmpty()) return ok(List.of());
			// Any "3" wins, then any "1", else "2". For example, documents with stats 2 and 1 give
			// status 1.
			String status = sent.contains("3") ? "3" : sent.contains("1") ? "1" : "2";
			v.put("status", status);
			v.put("ret_msg", msg);
			return ok(List.of(v));
		};
	}

	private void users() {
		f("users.getCaptcha", r -> {
			if (r.s("mobile").isEmpty()) throw fail("请输入手机号");
			// Six digits with leading zeros, so 42 becomes "000042". The code is logged rather
			// than sent.
			String code = String.format("%06d", s.random.nextInt(1000000));
			s.captchas.put(r.s("mobile"), code);
			StubServer.log("SMS code for " + r.s("mobile") + ": " + code);
			return done("验证码已发送，请注意查收");
		});
		f("users.registerSMS", r -> {
			String phone = r.s("username");
			// The code must match the one stored for this phone, and it is removed on success so
			// it works only once.
			if (phone.isEmpty() || !r.s("code").equals(s.captchas.get(phone))) throw fail("验证码错误");
			s.captchas.remove(phone);
			Map<String, String> u = s.find("user", "username", phone);
			boolean first = u == null;
			if (first) {
				// A first login creates the user with a random password, so this account can only
				// log in by SMS until a password is set elsewhere.
				u = s.insert("user", row("username", phone, "mobile", phone, "password", UUID.randomUUID().toString().replace("-", ""),
						"nickname", "", "real_name", phone, "identity_card", "", "license_number", "", "driver_type", "0",
						"user_pic", "", "invitation_code", "", "is_check", "0", "is_check_driver", "0", "user_level", "1",
						"user_integral", "0", "user_account", "0.00", "red_envelope", "0.00", "withdraw_pwd", ""));
			}
			Map<String, String> v = userView(u);
			v.put("is_first", first ? "1" : "0");
			return ok("登录成功", List.of(v));
		});
		f("users.login", r -> {
			Map<String, String> u = s.find("user", "username", r.s("username"));
			// An empty password never matches, even against an empty stored one.
			if (u == null || r.s("password").isEmpty() || !r.s("password").equals(u.get("password"))) throw fail("登录已失效，请重新登录");
			return ok("登录成功", List.of(userView(u)));
		});
		f("users.getUserInfo", r -> ok(List.of(userView(me(r)))));
		f("users.updateUserInfo", r -> {
			Map<String, String> u = me(r);
			for (String k : new String[]{"license_number", "real_name", "driver_type", "identity_card", "nickname"}) {
				// Only keys that are present change, and a key sent empty clears the field.
				if (r.dat().containsKey(k)) u.put(k, r.s(k));
			}
			// An empty nickname is filled from real_name, so name() has something to show.
			if (u.get("nickname").isEmpty() && !r.s("real_name").isEmpty()) u.put("nickname", r.s("real_name"));
			return ok("提交成功", List.of(userView(u)));
		});
		f("users.sendreferrals", r -> {
			Map<String, String> u = me(r);
			String phone = r.s("referrer_username");
			if (!u.get("invitation_code").isEmpty()) throw fail("您已经绑定过推荐人");
			if (phone.equals(u.get("username"))) throw fail("不能推荐自己");
			if (s.find("user", "username", phone) == null) throw fail("推荐人不存在");
			// invitation_code stores the referrer's username, and it can be set only once.
			u.put("invitation_code", phone);
			return done("绑定成功");
		});
		f("users.uploadUserPhoto", r -> {
			Map<String, String> u = me(r);
			String file = r.files().get("file");
			if (file == null) throw fail("请选择图片");
			// Business type 1 is the profile photo; any other type creates or replaces that type's
			// credential document and puts it back into review (stat 1, no ret_msg).
			if ("1".equals(r.s("business_type"))) {
				u.put("user_pic", file);
			} else {
				List<Map<String, String>> doc = s.where("credential", "user_id", u.get("user_id"), "business_type", r.s("business_type"));
				Map<String, String> d = doc.isEmpty() ? s.insert("credential", row("user_id", u.get("user_id"), "business_type", r.s("business_type"))) : doc.get(0);
				d.putAll(row("file", file, "stat", "1", "ret_msg", ""));
			}
			return ok("上传成功", List.of(row("user_pic", u.get("user_pic"), "file", file)));
		});
		f("users.getCheckStatus", checkStatus("4", "5", "6", "7", "8"));
		f("users.getUserCheckStatus", checkStatus("3", "18"));
		f("users.getCompanyCheckStatus", checkStatus("9", "10", "11", "12", "13"));
		f("users.checkBankCardNum", r -> {
			for (Map<String, String> bin : s.t("card_bin")) {
				// The first prefix match in table order wins, so longer prefixes have to come
				// before shorter ones.
				if (r.s("card_no").startsWith(bin.get("prefix"))) {
					return ok(List.of(row("bankname", bin.get("bankname"), "cardname", bin.get("cardname"), "cardtype", bin.get("cardtype"))));
				}
			}
			// An unknown card still answers ret 1, with empty names.
			return ok(List.of(row("bankname", "", "cardname", "", "cardtype", "")));
		});
		f("users.addBankCard", r -> {
			Map<String, String> u = me(r);
			checkPwd(u, r.s("withdraw_pwd"));
			s.insert("bank_card", row("user_id", u.get("user_id"), "bank_name", r.s("bank_name"), "name", r.s("name"),
					"card_no", r.s("card_no"), "to_pro_name", r.s("to_pro_name"), "to_city_name", r.s("to_city_name"),
					"to_acc_dept", r.s("to_acc_dept")));
			return done("保存成功");
		});
		f("users.updateBankCard", r -> {
			checkPwd(me(r), r.s("withdraw_pwd"));
			own(r, "bank_card", "card_id").putAll(row("bank_name", r.s("bank_name"), "name", r.s("name"), "card_no", r.s("card_no")));
			return done("保存成功");
		});
		f("users.delBankCard", r -> {
			checkPwd(me(r), r.s("withdraw_pwd"));
			s.t("bank_card").remove(own(r, "bank_card", "card_id"));
			return done("解除绑定成功");
		});
	}

	// ---------------------------------------------------------------- home.

	private void home() {
		f("home.getStartAd", r -> {
			List<Map<String, String>> ads = s.t("start_ad");
			// The last row is the current ad; with none, flag 0 is answered.
			Map<String, String> ad = ads.isEmpty() ? row("flag", "0", "pic_url", "") : copy(ads.get(ads.size() - 1));
			// The picture URL is blanked unless flag is "1".
			ad.put("pic_url", "1".equals(ad.get("flag")) ? r.abs(ad.get("pic_url")) : "");
			return ok(List.of(ad));
		});
		f("home.isWayBill", r -> {
			Map<String, String> w = activeWaybill(me(r));
			if (w == null) return new Reply(0, "没有进行中的运单", List.of());
			return ok(List.of(waybillView(w)));
		});
		f("home.isBayNum", r -> {
			for (Map<String, String> n : newest(s.where("bay_number", "user_id", me(r).get("user_id")))) {
				// Bay type 2 is skipped, as are numbers dated before today (a text compare of
				// yyyy-MM-dd dates).
				if (!"2".equals(n.get("bay_type")) && n.get("num_date").compareTo(today()) >= 0) return ok(List.of(copy(n)));
			}
			return new Reply(0, "没有排号", List.of());
		});
		f("home.getBusinessValue", r -> {
			BigDecimal tons = BigDecimal.ZERO;
			for (Map<String, String> o : s.t("goods_order")) {
				// Orders in status 100 and 108 are left out of the tonnage total, which is
				// truncated to whole tons.
				if (!o.get("order_status").equals("100") && !o.get("order_status").equals("108")) tons = tons.add(num(o.get("ton")));
			}
			return ok(List.of(row("isShow", "2", "value1", tons.toBigInteger().toString(), "value1_unit", "吨",
					"value2", String.valueOf(s.t("waybill").size()), "value2_unit", "车次")));
		});
		f("home.getFixCaptcha", r -> ok(List.of(row("code", s.systemCode))));
		f("home.getRedEnvelope", r -> {
			Map<String, String> u = me(r);
			List<Map<String, String>> prizes = s.t("red_envelope");
			if (prizes.isEmpty()) throw fail("红包已抢完");
			Map<String, String> p = copy(prizes.get(s.random.nextInt(prizes.size())));
			// Only a positive prize is added to the balance; the prize row itself stays in the
			// table.
			if (num(p.get("money")).signum() > 0) u.put("red_envelope", money(num(u.get("red_envelope")).add(num(p.get("money")))));
			p.put("page_url", r.abs(p.get("page_url")));
			return ok(List.of(p));
		});
	}

	// ---------------------------------------------------------------- buy. and order.

	/** A coal offer with the names of its type, heat value and colliery. */
	private Map<String, String> offerView(Map<String, String> c) {
		Map<String, String> v = copy(c);
		Map<String, String> type = s.find("coal_type", "coal_type_id", c.get("coal_type_id"));
		Map<String, String> cal = s.find("caloricity", "caloricity_id", c.get("caloricity_id"));
		Map<String, String> col = s.find("colliery", "colliery_id", c.get("colliery_id"));
		v.put("coal_name", type == null ? "" : type.get("coal_type_name"));
		v.put("caloricity", cal == null ? "" : cal.get("calor_value"));
		v.put("colliery", col == null ? "" : col.get("name"));
		return v;
	}

	private static String payName(String code) {
		for (int i = 0; i < PAY_NAMES.length; i += 2) if (PAY_NAMES[i].equals(code)) return PAY_NAMES[i + 1];
		return "";
	}

	private static boolean all(String v) {
		// An empty value or "0" means "no filter".
		return v.isEmpty() || v.equals("0");
	}

	private void buy() {
		f("buy.getCoalPayTypeList", r -> {
			Set<String> codes = new LinkedHashSet<>();
			for (Map<String, String> c : s.where("coal", "coal_type_id", r.s("coal_type_id"), "caloricity_id", r.s("caloricity_id"))) {
				// This is the union of the codes of all matching offers, kept in first-seen order
				// without duplicates.
				codes.addAll(Arrays.asList(c.get("payment_types").split(",")));
			}
			List<Map<String, String>> out = new ArrayList<>();
			for (String code : codes) out.add(row("payment_type", code, "payment_name", payName(code)));
			return ok(out);
		});
		f("buy.getCoalList", r -> {
			// Sending price_sort or colliery_id, even empty, switches to the nested answer with
			// filter lists.
			boolean nested = r.dat().containsKey("price_sort") || r.dat().containsKey("colliery_id");
			List<Map<String, String>> offers = new ArrayList<>();
			for (Map<String, String> c : newest(s.t("coal"))) {
				if (!all(r.s("coal_type_id")) && !r.s("coal_type_id").equals(c.get("coal_type_id"))) continue;
				if (!all(r.s("caloricity_id")) && !r.s("caloricity_id").equals(c.get("caloricity_id"))) continue;
				if (!all(r.s("colliery_id")) && !r.s("colliery_id").equals(c.get("colliery_id"))) continue;
				// The flat form keeps only offers that accept the sent payment_type, so it needs
				// that parameter.
				if (!nested && !Arrays.asList(c.get("payment_types").split(",")).contains(r.s("payment_type"))) continue;
				offers.add(offerView(c));
			}
			if (!nested) return ok(page(r, offers));
			if (!all(r.s("price_sort"))) {
				offers.sort(Comparator.comparing((Map<String, String> c) -> num(c.get("price_old"))));
				// The sort is ascending by price_old; "2" reverses it afterwards, which also
				// reverses the order of equal prices.
				if (r.s("price_sort").equals("2")) Collections.reverse(offers);
			}
			List<Map<String, String>> types = new ArrayList<>(), cols = new ArrayList<>(), cals = new ArrayList<>();
			for (Map<String, String> t : s.t("coal_type")) types.add(row("coal_type_id", t.get("coal_type_id"), "coal_type_name", t.get("coal_type_name")));
			for (Map<String, String> c : s.t("colliery")) cols.add(row("id", c.get("colliery_id"), "name", c.get("name")));
			for (Map<String, String> c : s.t("caloricity")) {
				// The heat values offered follow the coal type filter.
				if (all(r.s("coal_type_id")) || r.s("coal_type_id").equals(c.get("coal_type_id"))) cals.add(row("id", c.get("caloricity_id"), "value", c.get("calor_value")));
			}
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("coal_list", page(r, offers));
			item.put("coaltype_list", types);
			item.put("colliery_list", cols);
			item.put("caloricity_list", cals);
			return ok(List.of(item));
		});
		f("buy.getCoalInfo", r -> {
			Map<String, String> c = need("coal", "coal_id", r.s("coal_id"));
			Map<String, Object> item = new LinkedHashMap<>(offerView(c));
			List<Map<String, String>> info = new ArrayList<>();
			for (Map<String, String> i : s.where("coal_info", "coal_id", c.get("coal_id"))) info.add(row("name", i.get("name"), "value", i.get("value")));
			Map<String, String> col = s.find("colliery", "colliery_id", c.get("colliery_id"));
			item.put("info", info);
			item.put("mine_url", r.abs("coalboss/Webview/mineinfo?coal_id="));
			item.put("tests_url", r.abs("coalboss/Webview/testsinfo?coal_id="));
			item.put("name", col == null ? "" : col.get("name"));
			item.put("address", col == null ? "" : col.get("ment_address"));
			item.put("tel", col == null ? "" : col.get("tel"));
			return ok(List.of(item));
		});
		f("buy.saveGoodsOrder", r -> {
			Map<String, String> u = me(r);
			Map<String, String> c = offerView(need("coal", "coal_id", r.s("coal_id")));
			if (!Arrays.asList(c.get("payment_types").split(",")).contains(r.s("payment_type"))) throw fail("请选择支付方式");
			BigDecimal ton = num(r.s("ton"));
			// Tons must be a positive multiple of 40 (one truck each): 120 gives 3 trucks, and 100
			// or 0 is refused.
			if (ton.compareTo(BigDecimal.valueOf(40)) < 0 || ton.remainder(BigDecimal.valueOf(40)).signum() != 0) throw fail("购买数量至少为40吨，且为40吨的整数倍");
			boolean delivery = "2".equals(r.s("pick_up"));
			// Only delivery (pick_up "2") needs an address, and it must be the caller's own.
			Map<String, String> a = delivery ? own(r, "address", "address_id") : row();
			BigDecimal price = num(c.get("price_old")), freight = delivery ? num(c.get("freight")) : BigDecimal.ZERO;
			BigDecimal total = price.add(freight).multiply(ton);
			// For example, price 500, freight 50, 80 t and down_payment_per 30 give a total of
			// 44000 and a first payment of 13200. Dividing by 100 always terminates, so divide
			// without a scale cannot throw. Pickup orders pay the full total.
			BigDecimal first = delivery ? total.multiply(num(c.get("down_payment_per"))).divide(BigDecimal.valueOf(100)) : total;
			Map<String, String> col = s.find("colliery", "colliery_id", c.get("colliery_id"));
			Map<String, String> o = s.insert("goods_order", row("user_id", u.get("user_id"), "coal_id", c.get("coal_id"),
					"order_status", "100", "order_type", delivery ? "2" : "1", "payment_type", r.s("payment_type"),
					"order_time", StubServer.now(), "ton", ton.toBigInteger().toString(), "trucks", ton.divide(BigDecimal.valueOf(40)).toBigInteger().toString(),
					"price", money(price), "order_freight", money(freight), "order_count_price", money(total),
					"order_first_price", money(first), "down_payment_per", c.get("down_payment_per"),
					"coal_name", c.get("coal_name"), "caloricity", c.get("caloricity"), "process", c.get("process"),
					"colliery", c.get("colliery"), "address_id", r.s("address_id"), "receiver", a.getOrDefault("receiver", ""),
					"mobile", a.getOrDefault("mobile", ""), "address", a.getOrDefault("address", ""), "note", r.s("remark"),
					"tel", u.get("mobile"), "trans_name", "", "trans_tel", "", "trans_adds", "", "trans_time", "",
					"mine_name", col.get("name"), "mine_orefield", col.get("orefield"), "mine_tel", col.get("tel"),
					"mine_address", col.get("address"), "coal_number", ""));
			// A pickup order gets its coal sheet at once, waiting in status 140.
			if (!delivery) {
				Map<String, String> sheet = s.insert("coal_sheet", row("order_id", o.get("order_id"), "trans_id", "", "user_id", u.get("user_id"),
						"mine_type", "1", "coal_number_status", "140", "coal_name", c.get("coal_name"), "colliery", c.get("colliery"),
						"process", c.get("process"), "caloricity", c.get("caloricity"), "tel", col.get("tel"), "ment_address", col.get("ment_address")));
				o.put("coal_number", sheetNumber(sheet));
			}
			message(u, "订单已提交", "您的订单" + o.get("order_id") + "已提交，请尽快付款。");
			return ok("提交成功", List.of(row("order_id", o.get("order_id"))));
		});
		f("buy.getGoodsOrderDetail", r -> {
			Map<String, Object> item = new LinkedHashMap<>(own(r, "goods_order", "order_id"));
			List<Map<String, String>> desc = new ArrayList<>();
			for (Map<String, String> d : s.t("pay_desc")) desc.add(row("pay_id", d.get("pay_id"), "note", d.get("note")));
			item.put("pay_desc_list", desc);
			return ok(List.of(item));
		});
		f("buy.sendAliPay", r -> {
			Map<String, String> o = own(r, "goods_order", "order_id");
			// Only status 100 or 107 can be paid.
			if (!o.get("order_status").equals("100") && !o.get("order_status").equals("107")) throw fail("订单当前状态不能付款");
			// the order to pay, signed for the payment client; the signed text goes back in msg
			String fee = "2".equals(o.get("order_type")) ? o.get("order_first_price") : o.get("order_count_price");
			String info = "out_trade_no=\"" + o.get("order_id") + "\"&subject=\"" + o.get("coal_name") + "\"&total_fee=\"" + fee + "\"";
			return ok(info + "&sign=\"" + sign(info) + "\"&sign_type=\"SHA-256\"", List.of());
		});
		f("buy.offPay", r -> {
			Map<String, String> o = own(r, "goods_order", "order_id");
			if (!o.get("order_status").equals("100") && !o.get("order_status").equals("107")) throw fail("订单当前状态不能付款");
			o.put("payment_type", r.s("payment_type"));
			o.put("note", r.s("content"));
			// All five picture fields are rewritten, so pictures from an earlier attempt are
			// cleared when not sent again.
			for (int i = 1; i <= 5; i++) o.put("upload_pic" + i, r.files().getOrDefault("upload_pic" + i, ""));
			o.put("order_status", "101");
			return done("支付请求已提交,请等待客服核对");
		});
		f("buy.getLogistics", r -> {
			Map<String, String> o = own(r, "goods_order", "order_id");
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> w : newest(s.t("waybill"))) {
				Map<String, String> t = s.find("trans", "trans_id", w.get("trans_id"));
				// A waybill belongs to the order through its load's order_id.
				if (t != null && o.get("order_id").equals(t.get("order_id"))) out.add(waybillView(w));
			}
			return ok(page(r, out));
		});
		f("buy.setWayBillCompleted", r -> {
			List<Map<String, String>> ws = buyerWaybills(r, "123");
			// Every waybill of the load in status 123 moves to 124 together.
			if (ws.isEmpty()) throw fail("运单当前状态不能确认收货");
			for (Map<String, String> w : ws) w.put("trans_status", "124");
			return done("已确认收货");
		});
		f("buy.saveWayBillEvaluation", r -> {
			List<Map<String, String>> ws = buyerWaybills(r, "124", "125");
			// Waybills already evaluated are dropped, so each is rated only once.
			ws.removeIf(w -> "1".equals(w.get("is_evaluation")));
			if (ws.isEmpty()) throw fail("此运单不能评价");
			for (Map<String, String> w : ws) w.putAll(row("is_evaluation", "1", "star", r.s("star"), "evaluation", r.s("content")));
			return done("评价成功");
		});
		f("order.cancelOrder", r -> {
			Map<String, String> o = own(r, "goods_order", "order_id");
			if (!o.get("order_status").equals("100") && !o.get("order_status").equals("107")) throw fail("订单当前状态不能取消");
			o.put("order_status", "108");
			return done("取消成功");
		});
	}

	/** The waybills of dat.trans_id that carry one of the user's goods orders, in one of the statuses. */
	private List<Map<String, String>> buyerWaybills(Req r, String... statuses) {
		Map<String, String> t = need("trans", "trans_id", r.s("trans_id"));
		Map<String, String> o = s.find("goods_order", "order_id", t.getOrDefault("order_id", ""));
		// The caller must own the goods order behind the load; a load without one is refused like
		// a missing record.
		if (o == null || !o.get("user_id").equals(me(r).get("user_id"))) throw fail("没有查询到此记录");
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> w : s.where("waybill", "trans_id", t.get("trans_id"))) {
			if (Arrays.asList(statuses).contains(w.get("trans_status"))) out.add(w);
		}
		return out;
	}

	/** The signature of a payment order: SHA-256 of the order text and this server's own key. */
	private String sign(String info) {
		try {
			// The hex digest is lowercase. payKey is new for each Api, so signatures from an
			// earlier instance no longer match.
			byte[] d = java.security.MessageDigest.getInstance("SHA-256").digest((info + payKey).getBytes(java.nio.charset.StandardCharsets.UTF_8));
			return HexFormat.of().formatHex(d);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private String sheetNumber(Map<String, String> sheet) {
		// Today's date followed by ment_id padded to 4 digits, so ment_id 7 ends in "0007". A
		// non-numeric ment_id throws NumberFormatException, which is not a Fail.
		String n = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", Integer.parseInt(sheet.get("ment_id")));
		sheet.put("coal_number", n);
		return n;
	}

	// ---------------------------------------------------------------- trans.

	/** A freight load as the app shows it: the coal type as its name, no pass code. */
	private Map<String, String> transView(Map<String, String> t) {
		Map<String, String> v = copy(t);
		Map<String, String> type = s.find("coal_type", "coal_type_id", t.getOrDefault("coal_type_id", ""));
		// coal_type_id is replaced by the type's name when the type is found, and left as the id
		// otherwise.
		if (type != null) v.put("coal_type_id", type.get("coal_type_name"));
		// The lock code of a load is never shown.
		v.remove("pass_code");
		return v;
	}

	private Map<String, String> routeView(Map<String, String> route, Req r) {
		Map<String, String> v = copy(route);
		int open = 0, grabbed = 0;
		for (Map<String, String> t : s.where("trans", "route_id", route.get("route_id"))) {
			// trans_num counts loads that still have places; freeze_num counts every waybill taken
			// on the route.
			if (num(t.get("left_num")).signum() > 0) open++;
			grabbed += s.where("waybill", "trans_id", t.get("trans_id")).size();
		}
		v.put("trans_num", String.valueOf(open));
		v.put("freeze_num", String.valueOf(grabbed));
		v.put("attention_num", String.valueOf(s.where("route_follow", "route_id", route.get("route_id")).size()));
		// Without a user_id, is_attention is "0".
		v.put("is_attention", s.where("route_follow", "route_id", route.get("route_id"), "user_id", r.s("user_id")).isEmpty() || r.s("user_id").isEmpty() ? "0" : "1");
		return v;
	}

	private List<Map<String, String>> routes(Req r, Predicate<Map<String, String>> keep) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> route : s.t("route")) if (keep.test(route)) out.add(routeView(route, r));
		return page(r, out);
	}

	private void trans() {
		f("trans.getRouteProvinceList", r -> {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> p : s.t("province")) {
				if (!s.where("route", "province_id", p.get("province_id")).isEmpty()) out.add(copy(p));
			}
			return ok(page(r, out));
		});
		f("trans.getRouteProList", r -> ok(routes(r, route -> route.get("province_id").equals(r.s("province_id")))));
		// One parameter is matched against both ends of the route; an empty one matches every
		// route.
		f("trans.getRouteList", r -> ok(routes(r, route -> route.get("address_from").contains(r.s("address_from"))
				|| route.get("address_end").contains(r.s("address_from")))));
		f("trans.getMyRouteList", r -> {
			String uid = me(r).get("user_id");
			return ok(routes(r, route -> !s.where("route_follow", "route_id", route.get("route_id"), "user_id", uid).isEmpty()
					&& (route.get("address_from").contains(r.s("address_from")) || route.get("address_end").contains(r.s("address_from")))));
		});
		f("trans.getRouteInfo", r -> ok(List.of(routeView(need("route", "route_id", r.s("route_id")), r))));
		f("trans.setAttentionCancel", r -> {
			String uid = me(r).get("user_id");
			Map<String, String> route = need("route", "route_id", r.s("route_id"));
			List<Map<String, String>> follows = s.where("route_follow", "route_id", route.get("route_id"), "user_id", uid);
			if ("1".equals(r.s("attention_type"))) {
				// Following twice adds no second row; any attention_type other than "1" unfollows.
				if (follows.isEmpty()) s.insert("route_follow", row("route_id", route.get("route_id"), "user_id", uid));
				return done("关注成功");
			}
			s.t("route_follow").removeAll(follows);
			return done("取消关注成功");
		});
		f("trans.getRouteTransList", r -> {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> t : newest(s.where("trans", "route_id", r.s("route_id")))) {
				if (num(t.get("left_num")).signum() <= 0 || !t.get("from_adds").contains(r.s("mine_name"))) continue;
				// is_lock "1" lists only locked loads and "2" only open ones; anything else lists
				// both.
				if (r.s("is_lock").equals("1") && !t.get("is_lock").equals("1") || r.s("is_lock").equals("2") && !t.get("is_lock").equals("0")) continue;
				out.add(transView(t));
			}
			return ok(page(r, out));
		});
		f("trans.getTransDetail", r -> ok(List.of(transView(need("trans", "trans_id", r.s("trans_id"))))));
		f("trans.sendFreezeTransOrder", r -> {
			Map<String, String> u = me(r);
			Map<String, String> t = need("trans", "trans_id", r.s("trans_id"));
			if (u.get("license_number").isEmpty()) throw fail("请先完善车牌号");
			if (num(t.get("left_num")).signum() <= 0) throw fail("此运单已被抢完");
			// A locked load needs its pass_code.
			if ("1".equals(t.get("is_lock")) && !t.get("pass_code").equals(r.s("pass_code"))) throw fail("校验码错误");
			// A driver may hold only one waybill in status 121 or 122 at a time, and may take each
			// load only once.
			if (activeWaybill(u) != null) throw fail("您还有未完成的运单");
			if (!s.where("waybill", "trans_id", t.get("trans_id"), "user_id", u.get("user_id")).isEmpty()) throw fail("您已经抢过此运单");
			Map<String, String> type = s.find("coal_type", "coal_type_id", t.get("coal_type_id"));
			// The driver's coal sheet (mine_type 0) is created first so that its number can go on
			// the waybill.
			Map<String, String> sheet = s.insert("coal_sheet", row("order_id", t.getOrDefault("order_id", ""), "trans_id", t.get("trans_id"),
					"user_id", u.get("user_id"), "mine_type", "0", "coal_number_status", "140",
					"coal_name", type == null ? "" : type.get("coal_type_name"), "colliery", t.get("from_adds"), "process", "",
					"caloricity", t.get("caloricity"), "tel", t.get("contact_tel"), "ment_address", t.get("from_detail_adds")));
			s.insert("waybill", row("trans_id", t.get("trans_id"), "user_id", u.get("user_id"), "license_number", u.get("license_number"),
					"driver_name", name(u), "freeze_time", StubServer.now(), "trans_status", "121", "coal_number", sheetNumber(sheet),
					"is_evaluation", "0", "star", "", "evaluation", ""));
			// Each grabbed waybill takes one place from the load.
			t.put("left_num", plus(t.get("left_num"), -1));
			message(u, "抢单成功", "您已抢到运单" + t.get("trans_id") + "：" + t.get("from_adds") + "—" + t.get("to_adds") + "。");
			return done("抢单成功");
		});
		f("trans.uploadTransTruckPic", r -> {
			Map<String, String> w = myWaybill(r);
			if (r.files().isEmpty()) throw fail("请选择照片");
			// Every uploaded file part becomes its own picture row.
			for (String pic : r.files().values()) {
				s.insert("truck_pic", row("trans_id", w.get("trans_id"), "user_id", w.get("user_id"), "pic_url", pic));
			}
			return done("上传成功");
		});
	}

	// ---------------------------------------------------------------- waybill.

	private Map<String, String> activeWaybill(Map<String, String> u) {
		for (Map<String, String> w : newest(s.where("waybill", "user_id", u.get("user_id")))) {
			// Status 121 or 122 counts as in progress; the newest such waybill is returned.
			if (w.get("trans_status").equals("121") || w.get("trans_status").equals("122")) return w;
		}
		return null;
	}

	private Map<String, String> myWaybill(Req r) {
		List<Map<String, String>> ws = s.where("waybill", "trans_id", r.s("trans_id"), "user_id", me(r).get("user_id"));
		if (ws.isEmpty()) throw fail("没有查询到此运单");
		// A driver has at most one waybill per load, so the first match is taken.
		return ws.get(0);
	}

	/** A driver's waybill: the load's fields with the waybill's own (status, grab time, sheet, plate). */
	private Map<String, String> waybillView(Map<String, String> w) {
		Map<String, String> t = s.find("trans", "trans_id", w.get("trans_id"));
		Map<String, String> v = t == null ? new LinkedHashMap<>() : transView(t);
		// The waybill's own fields override the load's fields of the same name.
		v.putAll(w);
		return v;
	}

	private void waybill() {
		f("waybill.hasWayBill", r -> {
			Map<String, String> w = activeWaybill(me(r));
			return ok(List.of(row("trans_id", w == null ? "" : w.get("trans_id"))));
		});
		f("waybill.getWaybillList", r -> {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> w : newest(s.where("waybill", "user_id", me(r).get("user_id")))) out.add(waybillView(w));
			return ok(page(r, out));
		});
		f("waybill.getWaybillDetail", r -> ok(List.of(waybillView(myWaybill(r)))));
		f("waybill.setWayBillArrived", r -> {
			Map<String, String> w = myWaybill(r);
			if (!w.get("trans_status").equals("122")) throw fail("运单当前状态不能确认送达");
			w.put("trans_status", "123");
			return done("确认送达成功");
		});
		f("waybill.cancelWaybillDetail", r -> {
			Map<String, String> w = myWaybill(r);
			// Only status 121 can be cancelled. The cancel removes the waybill and its coal sheet
			// and gives the place back to the load.
			if (!w.get("trans_status").equals("121")) throw fail("运单当前状态不能取消");
			s.t("waybill").remove(w);
			s.t("coal_sheet").remove(s.find("coal_sheet", "coal_number", w.get("coal_number")));
			Map<String, String> t = s.find("trans", "trans_id", w.get("trans_id"));
			t.put("left_num", plus(t.get("left_num"), 1));
			return done("取消成功");
		});
		f("waybill.getCoalNumberDetail", r -> {
			Map<String, String> sheet = r.s("coal_number").isEmpty() ? null : s.find("coal_sheet", "coal_number", r.s("coal_number"));
			if (sheet == null) throw fail("没有查询到此提煤单");
			return ok(List.of(copy(sheet)));
		});
		f("waybill.setCoalNumber", r -> {
			// This call only requires a login; the sheet is not checked against the caller.
			me(r);
			Map<String, String> sheet = need("coal_sheet", "ment_id", r.s("ment_id"));
			// A sheet is marked collected (141) only once.
			if (sheet.get("coal_number_status").equals("141")) throw fail("此提煤单已提煤");
			sheet.put("coal_number_status", "141");
			// Waybills still waiting on this sheet move from 121 to 122.
			for (Map<String, String> w : s.where("waybill", "coal_number", sheet.get("coal_number"), "trans_status", "121")) w.put("trans_status", "122");
			// A sheet with no trans_id belongs to a pickup goods order, which moves from 102 or
			// 103 to 106.
			Map<String, String> o = sheet.get("trans_id").isEmpty() ? s.find("goods_order", "order_id", sheet.get("order_id")) : null;
			if (o != null && (o.get("order_status").equals("102") || o.get("order_status").equals("103"))) o.put("order_status", "106");
			return done("确认提煤成功");
		});
	}

	// ---------------------------------------------------------------- baynum.

	private void baynum() {
		f("baynum.getCollieryList", r -> {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> c : s.t("colliery")) {
				if (!s.where("can_time", "colliery_id", c.get("colliery_id")).isEmpty()) out.add(row("colliery_id", c.get("colliery_id"), "colliery_name", c.get("name")));
			}
			return ok(out);
		});
		f("baynum.getBayNumTimeList", r -> {
			Map<String, Object> item = new LinkedHashMap<>();
			// Periods 0 to 3 each get a list, which is empty when no slot can still be booked.
			for (int p = 0; p < 4; p++) {
				List<Map<String, String>> slots = new ArrayList<>();
				for (Map<String, String> c : s.where("can_time", "colliery_id", r.s("colliery_id"), "period", String.valueOf(p))) {
					if (bookable(r.s("can_date"), c)) slots.add(row("can_time_id", c.get("can_time_id"), "can_time", c.get("can_time")));
				}
				item.put("time" + p + "_list", slots);
			}
			return ok(List.of(item));
		});
		f("baynum.newBayNumber", r -> {
			Map<String, String> u = me(r);
			if (!"1".equals(u.get("is_check_driver"))) throw fail("您未通过司机资质审核，无法排号");
			if (u.get("license_number").isEmpty()) throw fail("请先完善车牌号");
			// Only one open number (bay_type 0) per user is allowed at a time.
			if (!s.where("bay_number", "user_id", u.get("user_id"), "bay_type", "0").isEmpty()) throw fail("每次只能排一个号，确认或取消后可以再次领取");
			Map<String, String> slot = need("can_time", "can_time_id", r.s("can_time_id"));
			if (!slot.get("colliery_id").equals(r.s("colliery_id"))) throw fail("没有查询到此时间段");
			if (!bookable(r.s("can_date"), slot)) throw fail("只能排当前3小时后的号牌");
			// The number is one more than those already taken for this colliery, date and slot:
			// two taken gives 3.
			int n = s.where("bay_number", "colliery_id", r.s("colliery_id"), "num_date", r.s("can_date"), "can_time_id", slot.get("can_time_id")).size() + 1;
			s.insert("bay_number", row("user_id", u.get("user_id"), "colliery_id", r.s("colliery_id"),
					"colliery_name", need("colliery", "colliery_id", r.s("colliery_id")).get("name"), "num_date", r.s("can_date"),
					"can_time_id", slot.get("can_time_id"), "can_time", slot.get("can_time"), "number", String.valueOf(n),
					"license_number", u.get("license_number"), "bay_type", "0"));
			return done("领取成功");
		});
		f("baynum.cancelBayNum", r -> {
			Map<String, String> n = own(r, "bay_number", "number_id");
			if (!n.get("bay_type").equals("0")) throw fail("此号码不能取消");
			s.t("bay_number").remove(n);
			return done("取消成功");
		});
	}

	/** A slot of a day is bookable when it starts at least 3 hours from now. */
	private static boolean bookable(String date, Map<String, String> slot) {
		try {
			// The time is parsed in the server's default time zone; an unparsable date or begin
			// time makes the slot unbookable.
			Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date + " " + slot.get("begin"));
			// The limit is 3 hours, which is 10,800,000 ms.
			return start.getTime() >= System.currentTimeMillis() + 3 * 3600_000L;
		} catch (java.text.ParseException e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- mine.

	/** Messages without a user_id are broadcasts, seen by everyone (also logged out); the others only by their user. */
	private boolean visible(Map<String, String> m, Map<String, String> u) {
		// A user of null sees only broadcasts.
		return m.getOrDefault("user_id", "").isEmpty() || u != null && m.get("user_id").equals(u.get("user_id"));
	}

	private boolean read(Map<String, String> m, Map<String, String> u) {
		// With no user, nothing is read.
		return u != null && !s.where("message_read", "msg_id", m.get("msg_id"), "user_id", u.get("user_id")).isEmpty();
	}

	private void mine() {
		f("mine.getUserAccount", r -> {
			Map<String, String> u = me(r);
			return ok(List.of(row("user_account", u.get("user_account"), "red_envelope", u.get("red_envelope"),
					"is_withdraw_pwd", u.get("withdraw_pwd").isEmpty() ? "0" : "1", "is_check_driver", u.get("is_check_driver"))));
		});
		f("mine.sendWithdraw", r -> {
			Map<String, String> u = me(r);
			if (!"1".equals(u.get("is_check_driver"))) throw fail("您未通过司机资质审核，无法提现!");
			checkPwd(u, r.s("withdraw_pwd"));
			// The amount must be above 0 and not above the balance; a non-number reads as 0 and is
			// refused.
			BigDecimal amount = num(r.s("amount")), balance = num(u.get("user_account"));
			if (amount.signum() <= 0) throw fail("请填写正确的提取金额");
			if (amount.compareTo(balance) > 0) throw fail("余额不足");
			Map<String, String> card = own(r, "bank_card", "card_id");
			String no = card.get("card_no");
			// The balance is taken at once and the ledger row stays in status 2 until it is
			// cancelled or handled.
			u.put("user_account", money(balance.subtract(amount)));
			s.insert("ledger", row("user_id", u.get("user_id"), "pay_type", "2", "money_type", "50", "money_name", "提现",
					"amount", money(amount), "money_status", "2", "pay_time", StubServer.now(),
					"content", "提现至" + card.get("bank_name") + "(" + no.substring(Math.max(0, no.length() - 4)) + ")", "card_id", card.get("card_id")));
			return done("提现申请已提交");
		});
		f("mine.cancelTransferAccount", r -> {
			Map<String, String> u = me(r);
			Map<String, String> l = own(r, "ledger", "balance_id");
			// Only a withdrawal (money type 50) still in status 2 can be cancelled, and cancelling
			// puts the amount back.
			if (!l.get("money_type").equals("50") || !l.get("money_status").equals("2")) throw fail("此记录不能取消");
			l.put("money_status", "3");
			u.put("user_account", money(num(u.get("user_account")).add(num(l.get("amount")))));
			return done("取消成功");
		});
		f("mine.addWithdrawPWD", r -> {
			Map<String, String> u = me(r);
			if (!u.get("withdraw_pwd").isEmpty()) throw fail("您已设置过提现密码");
			if (r.s("withdraw_pwd").isEmpty()) throw fail("请输入新密码");
			u.put("withdraw_pwd", r.s("withdraw_pwd"));
			return done("设置成功");
		});
		f("mine.changeWithdrawPWD", r -> {
			Map<String, String> u = me(r);
			// With no password set, an empty old_pwd matches the empty stored one.
			if (!u.get("withdraw_pwd").equals(r.s("old_pwd"))) throw fail("旧密码错误");
			if (r.s("withdraw_pwd").isEmpty()) throw fail("请输入新密码");
			u.put("withdraw_pwd", r.s("withdraw_pwd"));
			return done("修改成功");
		});
		f("mine.getUserClass", r -> {
			Map<String, String> u = me(r);
			return ok(List.of(row("user_level", u.get("user_level"), "user_integral", u.get("user_integral"),
					"user_account", num(u.get("user_account")).toBigInteger().toString())));
		});
		f("mine.getUserStats", r -> {
			Map<String, String> u = me(r);
			String uid = u.get("user_id");
			List<Map<String, String>> ws = s.where("waybill", "user_id", uid);
			// Statuses are compared as text, which orders correctly because all waybill codes have
			// three digits.
			long done = ws.stream().filter(w -> w.get("trans_status").compareTo("124") >= 0).count();
			BigDecimal income = BigDecimal.ZERO;
			// Ledger rows with pay_type "1" count as income.
			for (Map<String, String> l : s.where("ledger", "user_id", uid, "pay_type", "1")) income = income.add(num(l.get("amount")));
			return ok(List.of(row("name", "累计抢单", "value", ws.size() + "单"), row("name", "已完成运单", "value", done + "单"),
					row("name", "煤炭订单", "value", s.where("goods_order", "user_id", uid).size() + "单"),
					row("name", "累计收入", "value", money(income) + "元"), row("name", "账户余额", "value", u.get("user_account") + "元"),
					row("name", "发表话题", "value", s.where("thread", "uid", uid).size() + "篇")));
		});
		f("mine.getSysInfoList", r -> {
			// This works without a login, and then shows only broadcasts, all unread.
			Map<String, String> u = user(r);
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> m : newest(s.where("message", "msg_type", r.s("msg_type")))) {
				if (!visible(m, u)) continue;
				Map<String, String> v = copy(m);
				v.put("is_read", read(m, u) ? "1" : "0");
				out.add(v);
			}
			return ok(page(r, out));
		});
		f("mine.getSysInfoDetail", r -> {
			Map<String, String> u = user(r);
			Map<String, String> m = need("message", "msg_id", r.s("msg_id"));
			if (!visible(m, u)) throw fail("没有查询到此记录");
			// A message is marked read once, when its detail is opened.
			if (u != null && !read(m, u)) s.insert("message_read", row("msg_id", m.get("msg_id"), "user_id", u.get("user_id")));
			return ok(List.of(copy(m)));
		});
		f("mine.getUserDefaultAddress", r -> ok(new ArrayList<>(s.where("address", "user_id", me(r).get("user_id"), "is_default", "1"))));
		f("mine.addUserAddress", r -> {
			String uid = me(r).get("user_id");
			boolean first = s.where("address", "user_id", uid).isEmpty();
			s.insert("address", row("user_id", uid, "receiver", r.s("receiver"), "mobile", r.s("mobile"), "address", r.s("address"),
					"is_default", first ? "1" : "0"));
			return done("提交成功");
		});
		f("mine.setUserAddressDefault", r -> {
			Map<String, String> a = own(r, "address", "address_id");
			// All the owner's addresses are cleared first, so exactly one default remains.
			for (Map<String, String> x : s.where("address", "user_id", a.get("user_id"))) x.put("is_default", "0");
			a.put("is_default", "1");
			return done("设置成功");
		});
	}

	// ---------------------------------------------------------------- circle.

	private Map<String, String> forumView(Map<String, String> f, Req r) {
		Map<String, String> v = copy(f);
		int replies = 0;
		List<Map<String, String>> threads = s.where("thread", "fid", f.get("fid"));
		for (Map<String, String> t : threads) replies += num(t.get("replies")).intValue();
		v.put("thread", String.valueOf(threads.size()));
		v.put("replies", String.valueOf(replies));
		v.put("joins", String.valueOf(s.where("forum_member", "fid", f.get("fid")).size()));
		// Without a user_id, is_join is "0".
		v.put("is_join", r.s("user_id").isEmpty() || s.where("forum_member", "fid", f.get("fid"), "user_id", r.s("user_id")).isEmpty() ? "0" : "1");
		return v;
	}

	private String photo(String uid) {
		Map<String, String> u = s.find("user", "user_id", uid);
		return u == null ? "" : u.get("user_pic");
	}

	/** A thread as the lists show it: with its author's photo, and attachment as a flag ("1" = has a picture). */
	private Map<String, String> threadView(Map<String, String> t) {
		Map<String, String> v = copy(t);
		v.put("user_photo", photo(t.get("uid")));
		// The picture name is replaced by a flag.
		v.put("attachment", t.get("attachment").isEmpty() ? "0" : "1");
		return v;
	}

	/** Threads of a forum: where 0 by last reply, 1 newest first, 2 only those with a picture. */
	private List<Map<String, String>> threads(Req r) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> t : newest(s.where("thread", "fid", r.s("fid")))) {
			if (!r.s("where").equals("2") || !t.get("attachment").isEmpty()) out.add(threadView(t));
		}
		// The sort compares lastpost as text, descending; the sort is stable, so ties keep the
		// newest-first order.
		if (r.s("where").equals("0")) out.sort(Comparator.comparing((Map<String, String> t) -> t.get("lastpost")).reversed());
		return page(r, out);
	}

	/** Posts of a thread in order: where 1 only the thread author's, 2 only those with a picture. */
	private List<Map<String, String>> posts(Req r, Map<String, String> t) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> p : s.where("post", "tid", t.get("tid"))) {
			if (r.s("where").equals("1") && !p.get("uid").equals(t.get("uid"))) continue;
			if (r.s("where").equals("2") && p.get("attachment").isEmpty()) continue;
			Map<String, String> v = copy(p);
			v.put("user_photo", photo(p.get("uid")));
			v.put("share_id", t.get("tid"));
			v.put("description", t.get("description"));
			out.add(v);
		}
		return page(r, out);
	}

	/** Adds a post (and, without tid, its thread) from dat.context and the optional picture part "file". */
	private Map<String, String> post(Req r, Map<String, String> u, String tid) {
		String text = r.s("context"), pic = r.files().getOrDefault("file", "");
		if (text.isEmpty()) throw fail("请填写内容");
		String w = "", h = "";
		if (!pic.isEmpty()) {
			try {
				// The picture is read from the server's file store to record its size.
				BufferedImage img = ImageIO.read(s.files.resolve(pic).toFile());
				if (img != null) {
					w = String.valueOf(img.getWidth());
					h = String.valueOf(img.getHeight());
				}
			} catch (java.io.IOException ignored) {
				// a picture that cannot be read keeps empty sizes
			}
		}
		return s.insert("post", row("tid", tid, "uid", u.get("user_id"), "name", name(u), "message", text, "attachment", pic,
				"width", w, "height", h));
	}

	private void circle() {
		f("circle.getForumList", r -> {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> f : s.t("forum")) out.add(forumView(f, r));
			return ok(page(r, out));
		});
		f("circle.getMyForumList", r -> {
			String uid = me(r).get("user_id");
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> m : newest(s.where("forum_member", "user_id", uid))) out.add(forumView(need("forum", "fid", m.get("fid")), r));
			return ok(page(r, out));
		});
		f("circle.getForumThreadInfoList", r -> {
			Map<String, Object> item = new LinkedHashMap<>(forumView(need("forum", "fid", r.s("fid")), r));
			item.put("thread_list", threads(r));
			return ok(List.of(item));
		});
		f("circle.getForumThreadList", r -> ok(threads(r)));
		// a thread that is gone answers an empty list, which the app shows as "没有查询到此话题"
		f("circle.getForumPostInfoList", r -> {
			Map<String, String> t = s.find("thread", "tid", r.s("tid"));
			// The app shows an empty list as "没有查询到此话题", so a thread that is gone is not a
			// failure.
			if (t == null) return ok(List.of());
			// Every fetch counts as a view.
			t.put("click_rate", plus(t.get("click_rate"), 1));
			Map<String, Object> item = new LinkedHashMap<>(threadView(t));
			item.put("share_id", t.get("tid"));
			item.put("is_favorites", r.s("user_id").isEmpty() || s.where("favorite", "tid", t.get("tid"), "user_id", r.s("user_id")).isEmpty() ? "0" : "1");
			item.put("post_list", posts(r, t));
			return ok(List.of(item));
		});
		f("circle.getForumPostList", r -> {
			Map<String, String> t = s.find("thread", "tid", r.s("tid"));
			return ok(t == null ? List.of() : posts(r, t));
		});
		Fun newThread = r -> {
			Map<String, String> u = me(r);
			Map<String, String> forum = need("forum", "fid", r.s("fid"));
			String text = r.s("context"), line = text.split("\n")[0];
			// The text is checked before the thread is inserted, so an empty text leaves no thread
			// without posts.
			if (text.isEmpty()) throw fail("请填写内容");
			// The subject is the first line cut to 20 characters, and the description is the text
			// cut to 50.
			Map<String, String> t = s.insert("thread", row("fid", forum.get("fid"), "subject", line.length() > 20 ? line.substring(0, 20) : line,
					"uid", u.get("user_id"), "author", name(u), "attachment", "", "digest", "0", "click_rate", "0", "replies", "0",
					"description", text.length() > 50 ? text.substring(0, 50) : text, "lastpost", StubServer.now()));
			// The first post carries the thread's text and picture; the thread's attachment is
			// copied from it.
			t.put("attachment", post(r, u, t.get("tid")).get("attachment"));
			return done("发布成功");
		};
		f("circle.newThread", newThread);
		f("circle.newThreadIsPic", newThread);
		Fun reply = r -> {
			Map<String, String> t = need("thread", "tid", r.s("tid"));
			// The post is stored before the counters change, so a refused reply leaves replies and
			// lastpost as they were.
			post(r, me(r), t.get("tid"));
			t.put("replies", plus(t.get("replies"), 1));
			t.put("lastpost", StubServer.now());
			return done("回复成功");
		};
		f("circle.saveReply", reply);
		f("circle.saveReplyIsPic", reply);
		f("circle.saveFavoritesThread", r -> toggle(r, "favorite", "tid", "thread", r.s("favorites_type"), "收藏成功", "取消收藏"));
		f("circle.setJoinCircle", r -> toggle(r, "forum_member", "fid", "forum", r.s("type"), "加入成功", "取消加入成功"));
		f("circle.getFavThreadList", r -> {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> fav : newest(s.where("favorite", "user_id", me(r).get("user_id")))) {
				Map<String, String> t = s.find("thread", "tid", fav.get("tid"));
				if (t != null) out.add(threadView(t));
			}
			return ok(page(r, out));
		});
	}

	/** Adds ("1") or removes ("0") the user's link row to the target named by dat[key]. */
	private Reply toggle(Req r, String table, String key, String target, String on, String addMsg, String removeMsg) {
		String uid = me(r).get("user_id");
		// The target must exist even when removing.
		need(target, key, r.s(key));
		List<Map<String, String>> links = s.where(table, key, r.s(key), "user_id", uid);
		if ("1".equals(on)) {
			// "1" adds the link at most once; any other value removes all of the user's links to
			// the target.
			if (links.isEmpty()) s.insert(table, row(key, r.s(key), "user_id", uid));
			return done(addMsg);
		}
		s.t(table).removeAll(links);
		return done(removeMsg);
	}

	// ---------------------------------------------------------------- quotes., backinfo., common., added.

	private void other() {
		f("quotes.getQuotesCollieryList", r -> {
			Set<String> names = new LinkedHashSet<>();
			// Colliery names are listed once each, in first-seen order.
			for (Map<String, String> q : s.t("quotes_price")) names.add(q.get("colliery"));
			List<Map<String, String>> out = new ArrayList<>();
			for (String n : names) out.add(row("mine_name", n));
			return ok(page(r, out));
		});
		f("quotes.getQuotesPriceList", r -> {
			BigDecimal min = num(r.s("search_calo_min")), max = num(r.s("search_calo_max"));
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> q : newest(s.t("quotes_price"))) {
				BigDecimal cal = num(q.get("caloricity"));
				if (!r.s("search_colliery").isEmpty() && !r.s("search_colliery").equals(q.get("colliery"))) continue;
				// An empty search_word matches every coal name.
				if (!q.get("coal_name").contains(r.s("search_word"))) continue;
				// A bound of 0 or below, or one not sent, does not filter.
				if (min.signum() > 0 && cal.compareTo(min) < 0 || max.signum() > 0 && cal.compareTo(max) > 0) continue;
				out.add(copy(q));
			}
			return ok(page(r, out));
		});
		f("backinfo.getBackInfo", r -> {
			Map<String, String> b = need("back_info", "bt_id", r.s("bt_id"));
			// Every fetch counts as a view.
			b.put("count", plus(b.get("count"), 1));
			return ok(List.of(copy(b)));
		});
		f("common.getNewVersion", r -> {
			List<Map<String, String>> vs = s.t("app_version");
			Map<String, String> v = vs.isEmpty() ? null : vs.get(vs.size() - 1);
			// The last row is the current version; when its name equals local_ver, ret 0 reports
			// "already newest".
			if (v == null || v.get("new_version_name").equals(r.s("local_ver"))) return new Reply(0, "当前已是最新版本", List.of());
			return ok(List.of(row("ret", v.get("type"), "msg", v.get("msg"), "url", r.abs(v.get("url")),
					"new_version_name", v.get("new_version_name"), "patch_url", r.abs(v.get("patch_url")), "patch_version", v.get("patch_version"))));
		});
		f("common.getServerTime", r -> ok(List.of(row("server_time", StubServer.now()))));
		f("added.getChargeSale", r -> {
			Map<String, String> w = myWaybill(r);
			BigDecimal left = num(s.find("trans", "trans_id", w.get("trans_id")).getOrDefault("charge_limit", "0"));
			// The remaining amount is charge_limit less every sale on this waybill's load, and it
			// can go below zero.
			for (Map<String, String> c : s.where("charge_sale", "trans_id", w.get("trans_id"), "user_id", w.get("user_id"))) left = left.subtract(num(c.get("sum_money")));
			return ok(List.of(row("charge_sale", money(left))));
		});
	}
}
