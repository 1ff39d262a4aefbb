/*
 * Stand-in for the app's backend, written for this app: the web pages (plain HTML made from the
 * StubServer's tables), pictures and downloads that the app opens with GET. Routes are matched
 * case-insensitively:
 *   /uploads/*                 pictures stored by the API (relative paths "uploads/N.jpg")
 *   /coalboss/Public/*         site pictures; /coalboss/download/* files the version check points to
 *   /coalboss/Webview/<page>   quotes, platform trading, nearby services, rule texts, broadcasts,
 *                              news?id=, thread?id=, mineinfo?coal_id=, testsinfo?coal_id=, activity?id=,
 *                              carousel?id=, redenvelope?id=
 *   /coalboss/customers/ordertransport (form; POST stores a transport order), customers/transportsList
 */
package coalserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

final class Pages {

	private static final String[] FILE_ROUTES = {"/uploads/", "uploads/", "/coalboss/public/", "Public/", "/coalboss/download/", "download/"};
	private final StubServer s;

	Pages(StubServer s) {
		this.s = s;
	}

	boolean serves(String path) {
		String p = path.toLowerCase();
		return p.startsWith("/uploads/") || p.startsWith("/coalboss/public/") || p.startsWith("/coalboss/download/")
				|| p.startsWith("/coalboss/webview/") || p.startsWith("/coalboss/customers/");
	}

	void serve(HttpExchange ex, String path, String base) throws IOException {
		String p = path.toLowerCase();
		for (int i = 0; i < FILE_ROUTES.length; i += 2) {
			if (p.startsWith(FILE_ROUTES[i])) {
				file(ex, FILE_ROUTES[i + 1] + path.substring(FILE_ROUTES[i].length()));
				return;
			}
		}
		Map<String, String> q = StubServer.query(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod())) {
			Map<String, String> form = new HashMap<>();
			s.readForm(ex, form, new HashMap<>());
			q.putAll(form);
		}
		String[] seg = p.split("/");
		String html = seg.length > 3 ? page(seg[2], seg[3], seg, q, base) : null;
		if (html == null) {
			s.send(ex, 404, "text/html; charset=utf-8", doc("页面不存在", "<p>" + esc(path) + "</p>").getBytes(StandardCharsets.UTF_8));
		} else {
			s.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	private void file(HttpExchange ex, String rel) throws IOException {
		Path f = s.files.resolve(rel).normalize();
		if (!f.startsWith(s.files) || !Files.isRegularFile(f)) {
			s.send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = f.getFileName().toString().toLowerCase();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		s.send(ex, 200, type, Files.readAllBytes(f));
	}

	private String page(String dir, String name, String[] seg, Map<String, String> q, String base) {
		String id = q.getOrDefault("id", "");
		if (dir.equals("customers")) return customers(name, q);
		switch (name) {
			case "getquotespricelist":
				return doc("价格查询", table(Api.newest(s.t("quotes_price")), "colliery", "煤矿", "coal_name", "煤种",
						"caloricity", "发热量", "process", "工艺", "price", "含税价", "dateline", "日期"));
			case "getquotesfreighlist":
				return doc("运费查询", table(Api.newest(s.t("quotes_freight")), "colliery", "煤矿", "destination", "目的地",
						"freight", "运费", "allowance", "补贴", "distance", "里程", "dateline", "日期"));
			case "getplatformtrading": {
				List<Map<String, String>> rows = new ArrayList<>();
				for (Map<String, String> w : Api.newest(s.t("waybill"))) {
					Map<String, String> t = s.find("trans", "trans_id", w.get("trans_id"));
					String driver = w.get("driver_name");
					rows.add(Api.row("driver", driver.isEmpty() ? "" : driver.charAt(0) + "师傅", "license_number", w.get("license_number"),
							"route", t == null ? "" : t.get("from_adds") + "—" + t.get("to_adds"), "freeze_time", w.get("freeze_time")));
				}
				return doc("最新抢单司机", table(rows.subList(0, Math.min(20, rows.size())), "driver", "司机", "license_number", "车牌",
						"route", "线路", "freeze_time", "抢单时间"));
			}
			case "servicelist":
				return doc("周边服务", table(services(seg), "service_name", "服务", "service_explain", "说明", "address", "地址", "tel", "电话"));
			case "getbankcardcontract":
				return article("bankcardcontract");
			case "getuserintegral":
				return article("userintegral");
			case "getwithdrawinfo":
				return article("withdrawinfo");
			case "meilaoban.html":
				return article("help");
			case "getbroadcastmine":
				return doc("煤矿播报", table(label(like("broadcast_mine", q, "mine", "area"), "store", "丰富", "稀少", "紧缺"), "mine", "煤矿",
						"traffic_flow", "车流(辆/时)", "queue", "排队(辆)", "store", "车源", "dateline", "时间"));
			case "getbroadcasttraffic":
				return doc("路况播报", table(label(like("broadcast_traffic", q, "area", "road", "section"), "state", "畅通", "缓行", "拥挤"), "area", "地区", "road", "道路",
						"section", "路段", "state", "路况", "dateline", "时间"));
			case "getbroadcastweather":
				return doc("天气预报", table(like("weather", q, "city"), "city", "城市", "weather", "天气", "temperature", "气温",
						"wind", "风力", "dateline", "日期"));
			case "news": {
				Map<String, String> n = s.find("news", "news_id", id);
				return n == null ? null : doc(n.get("news_title"), "<p>" + esc(n.get("news_author")) + " " + esc(n.get("dateline")) + "</p>"
						+ img(base, n.get("news_pic")) + para(n.get("content")));
			}
			case "thread": {
				Map<String, String> t = s.find("thread", "tid", id);
				if (t == null) return null;
				StringBuilder b = new StringBuilder();
				for (Map<String, String> post : s.where("post", "tid", id)) {
					b.append("<hr><p><b>").append(esc(post.get("name"))).append("</b> ").append(esc(post.get("dateline"))).append("</p>")
							.append(para(post.get("message"))).append(img(base, post.get("attachment")));
				}
				return doc(t.get("subject"), b.toString());
			}
			case "mineinfo": {
				Map<String, String> c = s.find("coal", "coal_id", q.getOrDefault("coal_id", ""));
				Map<String, String> col = c == null ? null : s.find("colliery", "colliery_id", c.get("colliery_id"));
				return col == null ? null : doc(col.get("full_name"), table(List.of(col), "name", "简称", "orefield", "矿区",
						"address", "地址", "ment_address", "提煤点", "tel", "电话") + para(col.get("description")));
			}
			case "testsinfo": {
				String coal = q.getOrDefault("coal_id", "");
				return s.find("coal", "coal_id", coal) == null ? null : doc("化验单", table(s.where("coal_info", "coal_id", coal), "name", "项目", "value", "数值"));
			}
			case "activity":
			case "carousel":
			case "redenvelope": {
				Map<String, String> a = s.find(name.equals("redenvelope") ? "red_envelope" : name, "id", id);
				if (a == null) return null;
				String title = a.getOrDefault("title", a.getOrDefault("content", a.getOrDefault("share_title", "")));
				String content = a.getOrDefault("content", ""), from = a.getOrDefault("begin_time", "");
				return doc(title, img(base, a.getOrDefault("picture", a.getOrDefault("share_pic", ""))) + para(a.getOrDefault("description", ""))
						+ (content.equals(title) ? "" : para(content)) + (from.isEmpty() ? "" : para(from + " ~ " + a.get("end_time"))));
			}
			default:
				return null;
		}
	}

	/** customers/ordertransport shows the form and stores what it posts; customers/transportslist lists the user's orders. */
	private String customers(String name, Map<String, String> q) {
		String uid = q.getOrDefault("uid", "");
		boolean known = s.find("user", "user_id", uid) != null;
		if (name.equals("transportslist")) {
			return doc("历史运单", known ? table(Api.newest(s.where("buyer_trans_order", "user_id", uid)), "ut_id", "编号", "mine_name", "煤矿",
					"coal_name", "煤种", "ton", "吨数", "address_end", "目的地", "status", "状态", "dateline", "日期") : "<p>请先登录</p>");
		}
		if (!name.equals("ordertransport")) return null;
		if (!known) return doc("发布运单", "<p>请先登录</p>");
		String[] fields = {"mine_name", "煤矿", "coal_name", "煤种", "calories", "发热量", "address_from", "发货地", "address_from_detail", "发货详细地址",
				"address_end", "收货地", "address_end_detail", "收货详细地址", "consignee", "收货单位", "ton", "吨数", "freight_price", "运费(元/吨)",
				"contacts", "联系人", "tel", "联系电话", "ment_address", "提煤点"};
		if (q.containsKey("ton")) {
			Map<String, String> row = Api.row("user_id", uid, "status", "审核中");
			for (int i = 0; i < fields.length; i += 2) row.put(fields[i], q.getOrDefault(fields[i], ""));
			s.insert("buyer_trans_order", row);
			return doc("发布运单", "<p>提交成功，运单编号 " + row.get("ut_id") + "，请等待审核。</p><p><a href=\"transportsList?uid=" + esc(uid) + "\">查看历史运单</a></p>");
		}
		StringBuilder b = new StringBuilder("<form method=\"post\" action=\"ordertransport?uid=" + esc(uid) + "\">");
		for (int i = 0; i < fields.length; i += 2) {
			b.append("<p>").append(fields[i + 1]).append("<br><input name=\"").append(fields[i]).append("\"></p>");
		}
		return doc("发布运单", b.append("<p><button type=\"submit\">提交</button></p></form>").toString());
	}

	/** Nearby services; after a location fix (…/Servicelist/lng/X/lat/Y) the nearest come first. */
	private List<Map<String, String>> services(String[] seg) {
		List<Map<String, String>> rows = new ArrayList<>(s.t("service"));
		if (seg.length > 7 && seg[4].equals("lng") && seg[6].equals("lat")) {
			double lng = Api.num(seg[5]).doubleValue(), lat = Api.num(seg[7]).doubleValue();
			rows.sort(Comparator.comparingDouble(r -> Math.hypot(Api.num(r.get("lng")).doubleValue() - lng, Api.num(r.get("lat")).doubleValue() - lat)));
		}
		return rows;
	}

	/** Rows of a table, newest first, whose columns contain the keyword of the query (all when none). */
	private List<Map<String, String>> like(String table, Map<String, String> q, String... cols) {
		String k = q.getOrDefault("keyword", "").trim();
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> row : Api.newest(s.t(table))) {
			boolean hit = k.isEmpty();
			for (String c : cols) hit |= row.getOrDefault(c, "").contains(k) || !row.getOrDefault(c, "").isEmpty() && k.contains(row.get(c));
			if (hit) out.add(row);
		}
		return out;
	}

	/** Copies of the rows with the code (0, 1, 2 …) in column col written as its label. */
	private static List<Map<String, String>> label(List<Map<String, String>> rows, String col, String... labels) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> row : rows) {
			Map<String, String> v = Api.copy(row);
			String code = v.getOrDefault(col, "");
			for (int i = 0; i < labels.length; i++) if (code.equals(String.valueOf(i))) v.put(col, labels[i]);
			out.add(v);
		}
		return out;
	}

	private String article(String name) {
		Map<String, String> a = s.find("article", "name", name);
		return a == null ? null : doc(a.get("title"), para(a.get("content")));
	}

	private static String table(List<Map<String, String>> rows, String... cols) {
		if (rows.isEmpty()) return "<p>暂无数据</p>";
		StringBuilder b = new StringBuilder("<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><tr>");
		for (int i = 1; i < cols.length; i += 2) b.append("<th>").append(cols[i]).append("</th>");
		for (Map<String, String> row : rows) {
			b.append("</tr><tr>");
			for (int i = 0; i < cols.length; i += 2) b.append("<td>").append(esc(row.getOrDefault(cols[i], ""))).append("</td>");
		}
		return b.append("</tr></table>").toString();
	}

	private static String img(String base, String rel) {
		return rel == null || rel.isEmpty() ? "" : "<p><img style=\"max-width:100%\" src=\"" + esc(base + rel) + "\"></p>";
	}

	private static String para(String text) {
		return text == null || text.isEmpty() ? "" : "<p>" + esc(text).replace("\n", "<br>") + "</p>";
	}

	static String doc(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>"
				+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
