// Stands in for the app's server http://app.example: the /api/<action> calls of com.belvirix.blife.net.service, the version
// check and apk download, /img/ pictures, the parcel tracking page (/kuaidi) and the business pages (/dzdp/); state in memory from seed.json.
package com.belvirix.blife.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToDoubleFunction;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.belvirix.blife.bean.*;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.lanrilor.app.ZDevAppContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The stand-in server. Every action works on the state seeded from seed.json (a "@month-N" string there is the month
 * N months before the current one) and answers {"status":1|0,"info":..,"data":..}; data is shaped by the app's bean.
 * An empty list is answered as refused (status 0, the app shows its "nothing yet" text), except for repairs.
 */
public class StubServer {
	private static final Gson G = new Gson();
	private static final JsonPrimitive TRUE = new JsonPrimitive(true);
	private final HttpServer http;
	private final String seed;
	private final Map<String, String> sms = new HashMap<>();
	private final Map<String, byte[]> photos = new HashMap<>();
	private JsonObject state;
	private String info;

	/** A refused request: status 0 with this text as info. */
	private static class No extends RuntimeException {
		No(String why) {
			super(why);
		}
	}

	/** Starts on port (0 = a free port), state from the seed (path in -Dstub.seed, default stubs/server/seed.json). */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private StubServer(int port) throws IOException {
		seed = Files.readString(Path.of(System.getProperty("stub.seed", "stubs/server/seed.json")));
		reset();
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8080);
		System.out.println("StubServer for http://app.example on port " + start(port).port());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** State back to the seed. */
	public synchronized void reset() {
		state = JsonParser.parseString(seed).getAsJsonObject();
		months(state);
		sms.clear();
		photos.clear();
	}

	/** The last code texted to tel (sendMsg, sendMsg1), or null. */
	public synchronized String lastSms(String tel) {
		return sms.get(tel);
	}

	/** The password of the user with phone tel, or null. */
	public synchronized String password(String tel) {
		JsonObject u = first("users", o -> tel.equals(str(o, "tel")));
		return u == null ? null : str(u, "pwd");
	}

	/** Adds item to the list key of the state (as if it had been published since the seed). */
	public synchronized void add(String key, JsonObject item) {
		state.getAsJsonArray(key).add(item);
	}

	/** Empties the list key of the state (as if all had been withdrawn). */
	public synchronized void clear(String key) {
		state.add(key, new JsonArray());
	}

	/** A copy of the whole state (keys as in seed.json). */
	public synchronized JsonObject state() {
		return state.deepCopy();
	}

	private static void months(JsonElement e) {
		if (e.isJsonObject())
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
				JsonElement v = f.getValue();
				if (v.isJsonPrimitive() && v.getAsString().startsWith("@month"))
					f.setValue(new JsonPrimitive(YearMonth.now().plusMonths(Integer.parseInt(v.getAsString().substring(6))).toString()));
				else
					months(v);
			}
		else if (e.isJsonArray())
			e.getAsJsonArray().forEach(StubServer::months);
	}

	// ---- HTTP ----

	private void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			Map<String, String> p = form(x.getRequestURI().getRawQuery());
			p.putAll(form(new String(x.getRequestBody().readAllBytes(), UTF_8)));
			if (path.startsWith("/api/"))
				send(x, 200, "application/json; charset=utf-8", api(path.substring(5), p).toString().getBytes(UTF_8));
			else if (path.startsWith("/img/"))
				image(x, path.substring(5));
			else if (path.equals("/download/blife.apk"))
				send(x, 200, "application/vnd.android.package-archive", "PK\3\4 stand-in blife.apk".getBytes(UTF_8));
			else if (path.equals("/kuaidi"))
				page(x, kuaidi(p.getOrDefault("com", ""), p.getOrDefault("nu", "")));
			else if (path.startsWith("/dzdp/"))
				page(x, dzdpPage(path.substring(6)));
			else
				send(x, 404, "text/plain", "not found".getBytes(UTF_8));
		} catch (IllegalArgumentException e) {
			send(x, 400, "text/plain", ("bad request: " + e.getMessage()).getBytes(UTF_8));
		} finally {
			x.close();
		}
	}

	private static Map<String, String> form(String q) {
		Map<String, String> m = new HashMap<>();
		if (q != null && !q.isEmpty())
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		return m;
	}

	private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length);
		x.getResponseBody().write(body);
	}

	private static void page(HttpExchange x, String body) throws IOException {
		if (body == null)
			send(x, 404, "text/plain", "not found".getBytes(UTF_8));
		else
			send(x, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body>" + body
					+ "</body></html>").getBytes(UTF_8));
	}

	private synchronized JsonObject api(String action, Map<String, String> p) {
		JsonObject r = new JsonObject();
		info = "操作成功";
		try {
			if (!"YOUR_APP_KEY".equals(p.get("APPKey")))
				throw new No("APPKey无效");
			JsonElement d = act(action, p);
			if (d instanceof JsonArray && d.getAsJsonArray().isEmpty() && !action.startsWith("doGetBaoxiu"))
				throw new No("暂无数据");
			r.addProperty("status", 1);
			r.addProperty("info", info);
			if (d != null)
				r.add("data", d);
		} catch (No e) {
			r.addProperty("status", 0);
			r.addProperty("info", e.getMessage());
		} catch (RuntimeException e) { // a malformed request (bad number, JSON, ...)
			System.err.println("StubServer " + action + ": " + e);
			r.addProperty("status", 0);
			r.addProperty("info", "请求有误: " + e);
		}
		return r;
	}

	// ---- actions ----

	private JsonElement act(String a, Map<String, String> p) {
		switch (a) {
		case "getVersion":
			return state.get("version");
		case "getAlipay":
			return bean(state.get("alipay"), ZDevAppContext.AlipayKeys.class);
		// accounts
		case "doLogin": {
			JsonObject u = first("users", o -> q(p, "tel").equals(str(o, "tel")));
			if (u == null || !q(p, "pwd").equals(str(u, "pwd")))
				throw new No("用户名或密码错误");
			JsonObject c = u.deepCopy();
			c.remove("pwd");
			c.addProperty("status", 1);
			return bean(c, BLUser.class);
		}
		case "doRegister": {
			String tel = q(p, "tel"), pwd = q(p, "pwd");
			if (tel(tel) != null)
				throw new No("用户已存在");
			JsonObject u = new JsonObject();
			u.addProperty("id", nextId("users"));
			u.addProperty("tel", tel);
			u.addProperty("pwd", pwd);
			state.getAsJsonArray("users").add(u);
			return TRUE;
		}
		case "sendMsg":
		case "sendMsg1": {
			String tel = q(p, "tel"), code = q(p, "code");
			if (a.equals("sendMsg1") && tel(tel) == null)
				throw new No("该手机号还没有注册");
			sms.put(tel, code);
			info = "发送成功";
			return TRUE;
		}
		case "doResetPwd":
			return setPwd(q(p, "tel"), q(p, "pwd"));
		case "doRevise": {
			JsonObject u = tel(q(p, "tel"));
			if (u == null || !q(p, "oldpwd").equals(str(u, "pwd")))
				throw new No("原密码不正确");
			return setPwd(q(p, "tel"), q(p, "newpwd"));
		}
		case "doModify": {
			JsonObject u = user(q(p, "id"));
			for (Field f : BLUser.class.getFields())
				if (!Modifier.isStatic(f.getModifiers()) && p.containsKey(f.getName())
						&& !List.of("id", "pwd", "status", "info", "msg").contains(f.getName()))
					u.add(f.getName(), f.getType() == int.class ? new JsonPrimitive(Integer.parseInt(p.get(f.getName())))
							: new JsonPrimitive(p.get(f.getName())));
			return TRUE;
		}
		case "getRechargeList":
			return beans(all("recharge"), BLRecharge.class);
		case "doPoints": {
			String kind = q(p, "type");
			if (!kind.equals("news") && !kind.equals("poster"))
				throw new No("类型错误");
			JsonObject item = byId(kind.equals("news") ? "news" : "ads", q(p, "id"));
			if (p.get("userid") != null)
				once(item, "liked", str(user(p.get("userid")), "id"), "您已经点过赞了");
			item.addProperty("likes", num(item, "likes") + 1);
			return TRUE;
		}
		// adverts, activities
		case "doAdvertisement":
			return beans(limit(where("ads", o -> q(p, "position").equals(str(o, "position"))), p), BLAdvertisement.class);
		case "doAdvertisementDetails":
			return bean(byId("ads", q(p, "id")), BLAdvertisement.class);
		case "baoMing": {
			JsonObject act = byId("news", q(p, "id"));
			if (!"activity".equals(str(act, "type")))
				throw new No("没有该活动");
			once(act, "joined", str(user(q(p, "userid")), "id"), "您已经参与此活动");
			return TRUE;
		}
		// merchants, goods, coupons
		case "doBusinessList":
			return beans(where("business", o -> eqOpt(p.get("cateid"), str(o, "catid")) && has(o, p.get("keyword"), "title", "summary")),
					BLBusiness.class);
		case "doBusinessClassify":
			return beans(all("cates"), BLCate.class);
		case "doGetShopsGoods": {
			JsonObject store = byId("business", q(p, "id")), r = new JsonObject(), st = new JsonObject();
			st.addProperty("name", str(store, "title"));
			st.addProperty("tel", str(store, "tel"));
			r.add("store", st);
			r.add("coupons", beans(where("coupons", o -> str(store, "id").equals(str(o, "business_id"))), BLCoupon.class));
			r.add("goodlist", goods(limit(sorted(where("goods", o -> str(store, "id").equals(str(o, "business_id"))), p.get("order")), p)));
			if (r.getAsJsonArray("goodlist").isEmpty())
				throw new No("该商家还没有商品");
			return bean(r, BLStoreGood.class);
		}
		case "doGetShopsCoupons": {
			String id = str(byId("business", q(p, "id")), "id");
			return beans(where("coupons", o -> id.equals(str(o, "business_id"))), BLCoupon.class);
		}
		case "doGetGoodsInfo":
			return goods(List.of(byId("goods", q(p, "id")))).get(0);
		case "getRecommendGoods":
			return goods(where("goods", o -> o.has("recommend")));
		case "getTjGoods": {
			JsonObject r = new JsonObject();
			r.add("goodlist", goods(sorted(where("goods", o -> o.has("tj") && eqOpt(p.get("catid"), str(o, "tj"))
					&& has(o, p.get("keyword"), "title", "summary")), p.get("order"))));
			r.add("coupons", beans(where("coupons", o -> o.has("tj")), BLCoupon.class));
			return bean(r, BLStoreGood.class);
		}
		case "getSale":
			return bean(byId("coupons", q(p, "id")), BLCoupon.class);
		case "isReceive":
		case "getCoupons": {
			JsonObject c = byId("coupons", q(p, "id"));
			String uid = str(user(q(p, "userid")), "id");
			if (a.equals("isReceive")) {
				if (list(c, "claimed").contains(new JsonPrimitive(uid)))
					throw new No("您已经领取过了");
				return TRUE;
			}
			once(c, "claimed", uid, "您已经领取过了");
			c.addProperty("receives", String.valueOf(num(c, "receives") + 1));
			return TRUE;
		}
		// convenience services
		case "doConvenienceList":
			return beans(limit(where("convenience", o -> (q(p, "cateid").equals("2000") || q(p, "cateid").equals(str(o, "catid")))
					&& has(o, p.get("keyword"), "title", "address", "content")), p), BLBusiness.class);
		case "doClassify":
			return beans(all("ccates"), BLCate.class);
		case "doConvenienceStore":
			return bean(byId("convenience", q(p, "id")), BLConvenienceStore.class);
		// orders and payments
		case "getMyOrderList": {
			String uid = str(user(q(p, "userid")), "id");
			return beans(sorted(where("orders", o -> uid.equals(str(o, "userid"))), null), BLIndent.class);
		}
		case "takeMyOrder":
		case "cancelMyOrder": {
			JsonObject o = first("orders", e -> q(p, "order_sn").equals(str(e, "order_sn")) && q(p, "userid").equals(str(e, "userid")));
			boolean take = a.equals("takeMyOrder");
			if (o == null || !str(o, "status").equals(take ? "买家已付款" : "未付款"))
				throw new No("该订单已经取消，或您已收货");
			o.addProperty("status", take ? "已收货" : "已取消");
			return TRUE;
		}
		case "pay_bussiness_goods":
			return order(JsonParser.parseString(q(p, "json")).getAsJsonObject());
		case "pay_property_fee":
		case "pay_park_fee":
			return fee(p, a.equals("pay_park_fee"));
		// community, house, fees
		case "get_region":
			return beans(all("regions"), BLAddress.class);
		case "getCommunityList":
			return beans(where("communities", p.containsKey("keyword") ? o -> str(o, "title").contains(q(p, "keyword"))
					: o -> o.getAsJsonArray("region").get(2).getAsString().equals(q(p, "districtId"))
							&& o.getAsJsonArray("region").get(1).getAsString().equals(q(p, "cityId"))), BLHouseArea.class);
		case "my_car_fee": {
			String uid = str(user(q(p, "userid")), "id");
			return beans(where("parkfees", o -> uid.equals(str(o, "userid"))), BLMyParkFee.class);
		}
		case "my_property_fee": {
			JsonObject u = user(q(p, "userid"));
			JsonObject[] h = home(str(u, "cid"), str(u, "build_id"), str(u, "house_number"), "您还没有入住信息");
			JsonObject r = h[2].deepCopy();
			r.addProperty("cid", num(h[0], "id"));
			r.addProperty("comm_name", str(h[0], "title"));
			r.addProperty("build_id", num(h[1], "id"));
			r.addProperty("build_name", str(h[1], "name"));
			return bean(r, BLMyProperty.class);
		}
		case "doPropertyInform":
		case "doPropertyActivity": {
			String type = a.equals("doPropertyInform") ? "inform" : "activity";
			List<JsonObject> l = sorted(where("news", o -> type.equals(str(o, "type")) && q(p, "cid").equals(str(o, "cid"))), null);
			int page = Integer.parseInt(q(p, "page"));
			if (page < 1)
				throw new No("页码有误");
			return beans(l.subList(Math.min(l.size(), (page - 1) * 20), Math.min(l.size(), page * 20)), BLPropertyInform.class);
		}
		case "doPropertyDetails": {
			JsonObject n = byId("news", q(p, "id")).deepCopy();
			if (!n.has("content"))
				n.addProperty("content", "<p>" + str(n, "summary") + "</p>");
			return bean(n, BLPropertyDetails.class);
		}
		case "doGetFeeQuery":
		case "doGetCharFeeQuery": {
			String uid = str(user(q(p, "userid")), "id"), kind = a.equals("doGetFeeQuery") ? "property" : "park";
			List<JsonObject> l = where("fees", o -> uid.equals(str(o, "userid")) && kind.equals(str(o, "kind")));
			l.sort(Comparator.comparingLong(o -> -Long.parseLong(str(o, "addtime"))));
			return beans(l, BLFee.class);
		}
		// repairs
		case "doGetBaoxiuCate":
			return beans(all("baoxiucates"), BLBaoXiuCate.class);
		case "doGetBaoxiuList": {
			String uid = str(user(q(p, "userid")), "id");
			return beans(sorted(where("baoxiu", o -> uid.equals(str(o, "userid"))), null), BLBaoXiuDan.class);
		}
		case "doGetBaoxiuInfo":
			return progress(repair(p));
		case "doAddBaoxiu":
			return addRepair(p);
		case "comment_baoxiu": {
			JsonObject o = repair(p);
			if (!"维修完成".equals(str(o, "status")))
				throw new No("该报修单不能评价");
			o.addProperty("rate", Math.round(Float.parseFloat(q(p, "rate"))));
			o.addProperty("comment", q(p, "comment"));
			o.addProperty("comment_time", now());
			o.addProperty("status", "已评价");
			return TRUE;
		}
		// parcels
		case "doGetMyInbox":
		case "doGetMyOutbox": {
			String box = a.equals("doGetMyInbox") ? "in" : "out";
			List<JsonObject> l = where("ems", o -> box.equals(str(o, "box_type")) && atHome(o, q(p, "cid"), q(p, "build_id"), q(p, "house_number")));
			l.sort(Comparator.comparingLong(o -> -Long.parseLong(str(o, "addtime"))));
			return beans(l, BLMyEMS.class);
		}
		case "doGetInboxRemind": {
			JsonObject u = user(q(p, "userid"));
			return new JsonPrimitive(where("ems", o -> "in".equals(str(o, "box_type")) && "待领取".equals(str(o, "status"))
					&& atHome(o, str(u, "cid"), str(u, "build_id"), str(u, "house_number"))).size());
		}
		case "doAddMyInbox":
		case "doAddMyOutbox": {
			boolean in = a.equals("doAddMyInbox");
			home(q(p, "cid"), q(p, "build_id"), q(p, "house_number"), "住址有误");
			JsonObject e = new JsonObject();
			e.addProperty("id", String.valueOf(nextId("ems")));
			e.addProperty("box_type", in ? "in" : "out");
			for (String k : new String[] { "cid", "build_id", "house_number" })
				e.addProperty(k, q(p, k));
			e.addProperty("express_company", in ? q(p, "express_company") : "");
			e.addProperty("express_number", in ? q(p, "express_number") : "");
			e.addProperty("express_type", q(p, "type"));
			e.addProperty("remark", p.getOrDefault("remark", ""));
			e.addProperty("status", in ? "待领取" : "已预约上门取件");
			e.addProperty("addtime", now());
			state.getAsJsonArray("ems").add(e);
			return TRUE;
		}
		// nearby businesses and group buys
		case "getDZDPList":
			return near("dzdp", "businesses", p, null);
		case "getDZTuanList":
			return near("tuan", "deals", p, p.get("city"));
		default:
			throw new No("未知接口: " + a);
		}
	}

	private JsonElement setPwd(String tel, String pwd) {
		JsonObject u = tel(tel);
		if (u == null)
			throw new No("该手机号还没有注册");
		u.addProperty("pwd", pwd);
		return TRUE;
	}

	/** A goods order (BLShoppingCarOrder JSON): one BLIndent a store at the amount sent, "未付款", lines priced from the goods; answers serial_no. */
	private JsonElement order(JsonObject o) {
		JsonObject u = user(str(o, "userid"));
		JsonArray stores = o.getAsJsonArray("businessOrderList");
		if (stores == null || stores.isEmpty())
			throw new No("订单没有商品");
		String serial = "S" + stamp();
		for (JsonElement e : stores) {
			JsonObject bo = e.getAsJsonObject(), store = byId("business", str(bo, "store_id")), in = new JsonObject();
			JsonArray lines = new JsonArray();
			for (JsonElement ge : bo.getAsJsonArray("goodlist")) {
				JsonObject g = byId("goods", str(ge.getAsJsonObject(), "goods_id")), line = new JsonObject();
				int n = Math.max(1, num(ge.getAsJsonObject(), "quantity"));
				line.addProperty("goods_id", str(g, "id"));
				line.addProperty("goods_name", str(g, "title"));
				line.addProperty("price", str(g, "price"));
				line.addProperty("quantity", String.valueOf(n));
				line.addProperty("thumb", str(g, "thumb"));
				lines.add(line);
			}
			if (lines.isEmpty())
				throw new No("订单没有商品");
			in.addProperty("id", String.valueOf(nextId("orders")));
			in.addProperty("userid", str(u, "id"));
			in.addProperty("order_sn", "DD" + stamp());
			in.addProperty("serial_no", serial);
			in.addProperty("addtime", now());
			for (String k : new String[] { "receiver", "mobile", "address" })
				in.addProperty(k, str(o, k));
			in.addProperty("amount", String.format(Locale.ROOT, "%.2f", Double.parseDouble(str(bo, "amount"))));
			in.addProperty("status", "未付款");
			in.addProperty("pay_type", "支付宝");
			in.addProperty("store_id", str(store, "id"));
			in.addProperty("store_name", str(store, "title"));
			in.addProperty("express_company", "");
			in.addProperty("express_number", "");
			in.add("goodlist", lines);
			state.getAsJsonArray("orders").add(in);
		}
		info = "下单成功";
		JsonObject r = new JsonObject();
		r.addProperty("serial_no", serial);
		return r;
	}

	/** A fee payment record (BLPropertyPay fields): a history entry, unpaid (pay_status "0"); answers trade_no. */
	private JsonElement fee(Map<String, String> p, boolean park) {
		JsonObject u = user(q(p, "userid")), f = new JsonObject();
		double amount = Double.parseDouble(q(p, "amount"));
		int mount = Integer.parseInt(q(p, "mount"));
		if (amount <= 0 || mount <= 0)
			throw new No("缴费金额有误");
		String what;
		if (park) {
			JsonObject car = first("parkfees", o -> str(u, "id").equals(str(o, "userid")));
			if (car == null)
				throw new No("找不到您的车位信息");
			what = p.getOrDefault("car_number", str(car, "car_number"));
			f.addProperty("comm_name", str(byId("communities", str(car, "cid")), "title"));
		} else {
			JsonObject[] h = home(q(p, "cid"), q(p, "build_id"), q(p, "house_number"), "您还没有入住信息");
			what = str(h[2], "house_number");
			f.addProperty("comm_name", str(h[0], "title"));
		}
		String trade = (park ? "PK" : "WY") + stamp(), name = p.getOrDefault("fee_name", park ? "停车费" : "物业费");
		f.addProperty("userid", str(u, "id"));
		f.addProperty("kind", park ? "park" : "property");
		f.addProperty("addtime", now());
		f.addProperty("amount", String.valueOf(amount));
		f.addProperty("house_number", what);
		f.addProperty("pay_status", "0");
		f.addProperty("pay_status_text", "未缴清");
		f.addProperty("trade_no", trade);
		f.addProperty("remark", p.containsKey("remark") && !p.get("remark").isEmpty() ? p.get("remark") : name + mount + "个月 " + amount + "元");
		f.addProperty("fee_name", name);
		state.getAsJsonArray("fees").add(f);
		info = "已生成缴费单";
		JsonObject r = new JsonObject();
		r.addProperty("trade_no", trade);
		return r;
	}

	private JsonObject repair(Map<String, String> p) {
		JsonObject o = first("baoxiu", e -> q(p, "order_no").equals(str(e, "order_no")) && q(p, "userid").equals(str(e, "userid")));
		if (o == null)
			throw new No("没有找到该报修单");
		return o;
	}

	/** Steps 1-4 (filed, accepted, repaired, rated) from the order's times; "0" = not reached. */
	private JsonElement progress(JsonObject o) {
		String[][] steps = { { "addtime", "报修单已提交，等待物业受理" }, { "accept_time", "物业已受理，维修人：" + str(o, "weixiu_name") + " " + str(o, "weixiu_tel") },
				{ "weixiu_time", "维修完成，请评价" }, { "comment_time", "业主已评价" } };
		JsonArray r = new JsonArray();
		for (int i = 0; i < 4; i++) {
			JsonObject st = new JsonObject();
			st.addProperty("status", i + 1);
			st.addProperty("time", o.has(steps[i][0]) ? str(o, steps[i][0]) : "0");
			st.addProperty("text", steps[i][1]);
			r.add(st);
		}
		return r;
	}

	private JsonElement addRepair(Map<String, String> p) {
		JsonObject u = user(q(p, "userid")), cate = first("baoxiucates", o -> q(p, "cate_id").equals(str(o, "id"))), o = new JsonObject();
		home(q(p, "cid"), q(p, "build_id"), q(p, "house_number"), "您还没有入住信息");
		if (cate == null)
			throw new No("报修类型有误");
		String no = "BX" + stamp();
		o.addProperty("id", String.valueOf(nextId("baoxiu")));
		o.addProperty("userid", num(u, "id"));
		o.addProperty("type_id", str(cate, "id"));
		o.addProperty("type_text", str(cate, "name"));
		o.addProperty("order_no", no);
		o.addProperty("summary", q(p, "summary"));
		String photo = p.get("photo");
		if (photo != null && !photo.isEmpty()) {
			photos.put(no + ".jpg", Base64.getMimeDecoder().decode(photo));
			o.addProperty("thumb", "http://app.example/img/" + no + ".jpg");
		} else
			o.addProperty("thumb", "");
		o.addProperty("addtime", now());
		o.addProperty("accept_time", "0");
		o.addProperty("weixiu_name", "");
		o.addProperty("weixiu_tel", "");
		o.addProperty("weixiu_time", "0");
		o.addProperty("status", "待受理");
		o.addProperty("rate", 0);
		state.getAsJsonArray("baoxiu").add(o);
		info = "报修成功";
		return TRUE;
	}

	/** A page of 10 of kind (dzdp|tuan) in city (null = any), nearest first, distance in metres from latitude/longitude. */
	private JsonElement near(String kind, String key, Map<String, String> p, String city) {
		double la = Double.parseDouble(q(p, "latitude")), lo = Double.parseDouble(q(p, "longitude"));
		int page = Integer.parseInt(q(p, "page"));
		if (page < 1)
			throw new No("页码有误");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : where(kind, o -> city == null || city.equals(str(o, "city")))) {
			JsonObject c = o.deepCopy();
			c.addProperty("distance", String.valueOf(Math.round(distance(la, lo, Double.parseDouble(str(o, "latitude")),
					Double.parseDouble(str(o, "longitude"))))));
			l.add(c);
		}
		l.sort(Comparator.comparingLong(o -> Long.parseLong(str(o, "distance"))));
		List<JsonObject> pg = l.subList(Math.min(l.size(), (page - 1) * 10), Math.min(l.size(), page * 10));
		JsonObject r = new JsonObject();
		r.addProperty("status", "OK");
		r.addProperty("total_count", l.size());
		r.addProperty("count", pg.size());
		JsonArray a = new JsonArray();
		for (JsonObject o : pg) {
			if (kind.equals("tuan")) { // DZDPTuanCase has no coordinates
				o.remove("latitude");
				o.remove("longitude");
			}
			a.add(o);
		}
		r.add(key, a);
		return r;
	}

	/** Great-circle distance in metres (haversine). */
	static double distance(double la1, double lo1, double la2, double lo2) {
		double dla = Math.toRadians(la2 - la1), dlo = Math.toRadians(lo2 - lo1);
		double h = Math.pow(Math.sin(dla / 2), 2) + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(dlo / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	// ---- pages ----

	private synchronized String kuaidi(String com, String nu) {
		JsonObject e = first("ems", o -> com.equals(str(o, "express_company")) && nu.equals(str(o, "express_number")));
		String head = "<h3>" + esc(com) + " " + esc(nu) + "</h3>";
		if (e == null)
			return head + "<p>暂无该快递的物流信息</p>";
		return head + "<p>状态：" + esc(str(e, "status")) + "</p><p>时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(
				new Date(Long.parseLong(str(e, "addtime")) * 1000)) + "</p><p>类型：" + esc(str(e, "express_type")) + "</p><p>"
				+ ("in".equals(str(e, "box_type")) ? "已到达物管中心" : "由物管中心寄出") + "</p>";
	}

	private synchronized String dzdpPage(String id) {
		JsonObject b = first("dzdp", o -> id.equals(str(o, "business_id")));
		if (b != null)
			return "<h3>" + esc(str(b, "name")) + "</h3><p>地址：" + esc(str(b, "address")) + "</p><p>电话：" + esc(str(b, "telephone"))
					+ "</p><img src=\"" + str(b, "rating_s_img_url") + "\"/>";
		JsonObject t = first("tuan", o -> id.equals(str(o, "deal_id")));
		return t == null ? null : "<h3>" + esc(str(t, "title")) + "</h3><p>" + esc(str(t, "description")) + "</p><p>现价：￥"
				+ str(t, "current_price") + " 原价：￥" + str(t, "list_price") + "</p><p>已购买：" + str(t, "purchase_count") + "</p>";
	}

	private static String esc(String v) {
		return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A stored repair photo, or a 32x32 PNG of one colour taken from the name. */
	private void image(HttpExchange x, String name) throws IOException {
		byte[] photo;
		synchronized (this) {
			photo = photos.get(name);
		}
		if (photo != null) {
			send(x, 200, "image/jpeg", photo);
			return;
		}
		int w = 32, rgb = name.hashCode();
		byte[] raw = new byte[w * (1 + 3 * w)];
		for (int i = 0; i < raw.length; i++)
			raw[i] = i % (1 + 3 * w) == 0 ? 0 : (byte) (rgb >> (8 * (2 - (i % (1 + 3 * w) - 1) % 3)));
		ByteArrayOutputStream png = new ByteArrayOutputStream(), z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		send(x, 200, "image/png", png.toByteArray());
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(UTF_8));
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(type.getBytes(UTF_8));
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---- state helpers ----

	/** A required parameter. */
	private static String q(Map<String, String> p, String k) {
		String v = p.get(k);
		if (v == null || v.trim().isEmpty())
			throw new No("缺少参数 " + k);
		return v.trim();
	}

	private static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static int num(JsonObject o, String k) {
		String v = str(o, k);
		return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v);
	}

	private List<JsonObject> all(String k) {
		return where(k, o -> true);
	}

	private List<JsonObject> where(String k, Predicate<JsonObject> t) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : state.getAsJsonArray(k))
			if (t.test(e.getAsJsonObject()))
				l.add(e.getAsJsonObject());
		return l;
	}

	private JsonObject first(String k, Predicate<JsonObject> t) {
		List<JsonObject> l = where(k, t);
		return l.isEmpty() ? null : l.get(0);
	}

	private JsonObject byId(String k, String id) {
		JsonObject o = first(k, e -> id.equals(str(e, "id")));
		if (o == null)
			throw new No("没有该信息");
		return o;
	}

	private JsonObject user(String id) {
		JsonObject u = first("users", e -> id.equals(str(e, "id")));
		if (u == null)
			throw new No("用户不存在");
		return u;
	}

	private JsonObject tel(String tel) {
		return first("users", o -> tel.equals(str(o, "tel")));
	}

	/** {community, building, room} of a house; refused with why when there is none. */
	private JsonObject[] home(String cid, String buildId, String houseNumber, String why) {
		JsonObject c = first("communities", o -> str(o, "id").equals(cid));
		for (JsonElement b : c == null ? new JsonArray() : c.getAsJsonArray("build_list"))
			if (str(b.getAsJsonObject(), "id").equals(buildId))
				for (JsonElement h : b.getAsJsonObject().getAsJsonArray("house_list"))
					if (str(h.getAsJsonObject(), "house_number").equals(houseNumber))
						return new JsonObject[] { c, b.getAsJsonObject(), h.getAsJsonObject() };
		throw new No(why);
	}

	private static boolean atHome(JsonObject o, String cid, String buildId, String houseNumber) {
		return cid.equals(str(o, "cid")) && buildId.equals(str(o, "build_id")) && houseNumber.equals(str(o, "house_number"));
	}

	/** Adds uid to the item's list k, refused with why when it is there already. */
	private static void once(JsonObject item, String k, String uid, String why) {
		if (list(item, k).contains(new JsonPrimitive(uid)))
			throw new No(why);
		list(item, k).add(uid);
	}

	private static JsonArray list(JsonObject o, String k) {
		if (!o.has(k))
			o.add(k, new JsonArray());
		return o.getAsJsonArray(k);
	}

	private static boolean eqOpt(String want, String v) {
		return want == null || want.equals(v);
	}

	/** true when keyword is null or in one of the fields. */
	private static boolean has(JsonObject o, String keyword, String... fields) {
		if (keyword == null)
			return true;
		for (String f : fields)
			if (str(o, f) != null && str(o, f).contains(keyword))
				return true;
		return false;
	}

	/** Newest (highest id) first, or by sales (buys) down, or by price up. */
	private static List<JsonObject> sorted(List<JsonObject> l, String order) {
		ToDoubleFunction<JsonObject> key = "buys".equals(order) ? o -> -Double.parseDouble(str(o, "buys"))
				: "price".equals(order) ? o -> Double.parseDouble(str(o, "price")) : o -> -Double.parseDouble(str(o, "id"));
		l.sort(Comparator.comparingDouble(key));
		return l;
	}

	/** At most num (parameter) items. */
	private static List<JsonObject> limit(List<JsonObject> l, Map<String, String> p) {
		return p.containsKey("num") ? l.subList(0, Math.min(l.size(), Integer.parseInt(p.get("num")))) : l;
	}

	/** Goods as BLGoods with their store's name. */
	private JsonArray goods(List<JsonObject> l) {
		JsonArray r = new JsonArray();
		for (JsonObject g : l) {
			JsonObject c = g.deepCopy();
			c.addProperty("store_name", str(byId("business", str(g, "business_id")), "title"));
			r.add(bean(c, BLGoods.class));
		}
		return r;
	}

	private int nextId(String k) {
		int max = 0;
		for (JsonObject o : all(k))
			max = Math.max(max, num(o, "id"));
		return max + 1;
	}

	/** Date plus a running number, for order, serial and trade numbers. */
	private String stamp() {
		int n = state.get("seq").getAsInt() + 1;
		state.addProperty("seq", n);
		return new SimpleDateFormat("yyyyMMdd").format(new Date()) + n;
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** The value as Gson writes the app's bean (fields the bean lacks are dropped). */
	private static JsonElement bean(JsonElement e, Class<?> c) {
		return G.toJsonTree(G.fromJson(e, c));
	}

	private static JsonArray beans(List<? extends JsonElement> l, Class<?> c) {
		JsonArray a = new JsonArray();
		l.forEach(e -> a.add(bean(e, c)));
		return a;
	}
}
