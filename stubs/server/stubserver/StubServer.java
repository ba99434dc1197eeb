/*
 * Service stand-in: a small working replacement of the app's service (the hosts api.example,
 * api.service-host.example and services.voiceapp.example), JDK only. It is not the real service:
 * its SMS gateway writes the code to the log, its review reads WAV files with javax.sound.sampled,
 * its transcription writes a plain stand-in text, and the two outside pay services get unsigned
 * placeholder payment data (nothing is paid through them). Its data comes from a .properties file
 * (stubs/server/data.properties); the files its answers link to are served from stubs/files.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public class StubServer {

	static final String HOST = "https://api.service-host.example";
	static final String WEB = "https://services.voiceapp.example";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Pattern PHONE = Pattern.compile("1\\d{10}");
	static final String LOGIN_FIRST = "请先登录";

	static class User {
		int id;
		String phone, password, token, invitation;
		BigDecimal balance = BigDecimal.ZERO;
		int beans;
		LocalDate checkedIn;
		List<Coupon> coupons = new ArrayList<Coupon>();
	}

	static class Coupon {
		int id, type;
		String name, value;
		LocalDate expires;
		boolean used;
	}

	static class Order {
		int id, seconds, state, payWay, itemType, fieldType;
		String uniqueId, number, name, itemRemark, fieldRemark, remark = "", addTime, reviewTime = "",
				payTime = "", endTime = "", couponDesc = "", transcript;
		BigDecimal amount = BigDecimal.ZERO, couponAmount = BigDecimal.ZERO, payAmount = BigDecimal.ZERO;
		User user;
		File file;
	}

	final Properties data;
	final long reviewDelay, transcribeDelay;
	final File filesDir = new File(System.getProperty("stub.files", "stubs/files"));
	final File workDir;
	final Random random = new SecureRandom();
	final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r));
	final ExecutorService pool = Executors.newCachedThreadPool(r -> daemon(r));
	HttpServer http;
	HttpsServer https;

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, User> tokens = new HashMap<String, User>();
	final Map<String, User> identities = new HashMap<String, User>();
	final Map<String, String[]> codes = new HashMap<String, String[]>();
	final Map<String, String> lastCodes = new HashMap<String, String>();
	final Set<String> verified = new HashSet<String>();
	final List<Order> orders = new ArrayList<Order>();
	int nextUser = 10001, nextOrder = 1, nextCoupon = 1, nextTrade = 1, nextSubmission = 1;

	StubServer(Properties data, long reviewDelay, long transcribeDelay) throws Exception {
		this.data = data;
		this.reviewDelay = reviewDelay;
		this.transcribeDelay = transcribeDelay;
		this.workDir = Files.createTempDirectory("stubserver").toFile();
		User demo = newUser(get("account.phone"), get("account.password").toLowerCase());
		demo.balance = money(get("account.balance"));
		demo.beans = Integer.parseInt(get("account.beans"));
		demo.invitation = get("account.invitationCode");
		for (int i = 1; data.getProperty("coupon." + i + ".type") != null; i++) {
			Coupon c = new Coupon();
			c.id = nextCoupon++;
			c.type = Integer.parseInt(get("coupon." + i + ".type"));
			c.name = get("coupon." + i + ".name");
			c.value = get("coupon." + i + ".value");
			c.expires = LocalDate.parse(get("coupon." + i + ".expires"));
			demo.coupons.add(c);
		}
	}

	/** Starts the server on 127.0.0.1 ports 80 (http) and 443 (https) with the given data file. */
	public static StubServer start(File dataFile, long reviewDelayMillis, long transcribeDelayMillis) throws Exception {
		StubServer s = new StubServer(load(dataFile), reviewDelayMillis, transcribeDelayMillis);
		char[] pass = System.getProperty("stub.storepass", "stubpass").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-key.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] { s.http, s.https }) {
			server.createContext("/", s::handle);
			server.setExecutor(s.pool);
			server.start();
		}
		log("listening on 127.0.0.1:80 and 127.0.0.1:443, data " + dataFile);
		return s;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
		timer.shutdownNow();
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		File dataFile = new File(args.length > 0 ? args[0] : "stubs/server/data.properties");
		Properties p = load(dataFile);
		start(dataFile, Long.parseLong(p.getProperty("delay.review")), Long.parseLong(p.getProperty("delay.transcribe")));
		Thread.currentThread().join();
	}

	/** The last code the SMS gateway stand-in "sent" to this phone, or null. */
	public synchronized String lastSmsCode(String phone) {
		return lastCodes.get(phone);
	}

	/** The LogState of the order with this UniqueID, or -1 when there is none. */
	public synchronized int orderState(String uniqueID) {
		for (Order o : orders)
			if (o.uniqueId.equals(uniqueID))
				return o.state;
		return -1;
	}

	static Properties load(File f) throws Exception {
		Properties p = new Properties();
		try (InputStreamReader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		return p;
	}

	static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "stubserver");
		t.setDaemon(true);
		return t;
	}

	static void log(String s) {
		System.out.println("[stubserver] " + s);
	}

	String get(String key) {
		return data.getProperty(key, "").trim();
	}

	// ---------------------------------------------------------------- HTTP

	void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
			Map<String, String> p = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			Map<String, Object[]> files = new HashMap<String, Object[]>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
			if (type != null && type.toLowerCase().startsWith("multipart/") && boundary.find())
				multipart(body, boundary.group(1), p, files);
			else
				form(new String(body, StandardCharsets.UTF_8), p);
			String token = p.get("token");
			if (token == null || token.isEmpty())
				token = ex.getRequestHeaders().getFirst("Token");
			log(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + "/" + path + " " + p.keySet());
			String lower = path.toLowerCase();
			if (lower.startsWith("files/")) {
				File f = new File(filesDir, path.substring(6));
				if (path.indexOf('/', 6) < 0 && f.isFile())
					send(ex, 200, f.getName().endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f.toPath()));
				else
					send(ex, 404, "text/plain; charset=UTF-8", "没有这个文件".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object answer;
			String text = null, html = null;
			synchronized (this) {
				User u = token == null ? null : tokens.get(token);
				if (lower.equals("audio/exportorderresult")) {
					Order o = u == null ? null : order(u, p.get("orderid"));
					text = o == null || o.state != 9 ? null : o.transcript;
					answer = null;
				} else if (lower.startsWith("androidapp/") && !lower.equals("androidapp/appupdate")) {
					html = page(lower.substring(11), p, u);
					answer = null;
				} else {
					answer = route(lower, p, files, u);
				}
			}
			if (text != null)
				send(ex, 200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
			else if (html != null)
				send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
			else if (answer != null)
				send(ex, 200, "application/json; charset=UTF-8", json(answer).getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 404, "text/plain; charset=UTF-8", "没有找到".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] bytes) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Adds the key=value pairs of a query string or form body; a later empty value keeps an earlier one. */
	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = decode(i < 0 ? pair : pair.substring(0, i)), v = i < 0 ? "" : decode(pair.substring(i + 1));
			if (!k.isEmpty() && (!v.isEmpty() || !p.containsKey(k)))
				p.put(k, v);
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Text parts go to p, file parts to files as {file name, bytes}. */
	static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, Object[]> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0 && pos + delim.length + 2 <= body.length && body[pos + delim.length] != '-') {
			int start = pos + delim.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (next < 0)
				return;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			Matcher name = Pattern.compile("(?i);\\s*name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				if (file.find())
					files.put(name.group(1), new Object[] { file.group(1), content });
				else
					p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- endpoints

	Object route(String path, Map<String, String> p, Map<String, Object[]> files, User u) throws Exception {
		switch (path) {
		// accounts (userAnswer)
		case "api/user/sendverifycode": {
			String r = sendCode(p.get("PhoneNo"), p.get("ActionParam"));
			boolean ok = r.startsWith(":");
			return userAnswer(ok, ok ? "验证码已发送" : r, ok ? r.substring(1) : "", obj("ResultDesc", ok ? "发送成功" : r));
		}
		case "api/user/checkverifycode": {
			String r = checkCode(p.get("PhoneNo"), p.get("Code"), p.get("CodeID"));
			return userAnswer(r == null, r == null ? "验证成功" : r, "", obj());
		}
		case "api/user/register": {
			boolean reset = "resetpwd".equalsIgnoreCase(p.get("actionParam"));
			String phone = p.get("PhoneNumber");
			String r = register(phone, p.get("Password"), reset, p.get("AuthPlatform"), p.get("AuthMsg"));
			String token = r == null ? users.get(phone).token : "";
			return userAnswer(r == null, r == null ? (reset ? "密码已重置" : "注册成功") : r, token,
					obj("ErrorDesc", r == null ? "" : r, "RegisterResult", r == null ? 1 : 0, "Token", token));
		}
		case "api/user/loginwithpassword":
		case "audio/login": {
			boolean legacy = path.equals("audio/login");
			String phone = p.get(legacy ? "Username" : "PhoneNo"), pass = p.get("Password");
			User found = phone == null ? null : users.get(phone);
			String r = phone == null || phone.isEmpty() ? "请输入用户名" : pass == null || pass.isEmpty() ? "请输入密码"
					: found == null ? "该手机号未注册" : !pass.equalsIgnoreCase(found.password) ? "密码错误" : null;
			String token = r == null ? found.token : "";
			if (legacy)
				return ok(obj("LoginResult", r == null ? 1 : 0, "ErrorDesc", r == null ? "" : r, "Token", token));
			return userAnswer(r == null, r == null ? "登录成功" : r, token, obj("ErrorDesc", r == null ? "" : r));
		}
		case "api/user/loginwithsms": {
			String phone = p.get("PhoneNo");
			String r = checkCode(phone, p.get("SmsCoce"), p.get("CodeID"));
			if (r == null && !users.containsKey(phone))
				newUser(phone, "");
			String token = r == null ? users.get(phone).token : "";
			return userAnswer(r == null, r == null ? "登录成功" : r, token, obj("ErrorDesc", r == null ? "" : r));
		}
		case "api/user/loginwithauthplatform": {
			String id = identity(p.get("AuthPlatform"), p.get("AuthMsg"));
			User found = id == null ? null : identities.get(id);
			if (found != null)
				return userAnswer(true, "登录成功", "", obj("ErrorDesc", "", "ErrorCode", 0, "Token", found.token));
			String r = id == null ? "授权信息无效，请换一种方式登录" : "该账号尚未绑定手机号，请先绑定";
			return userAnswer(false, r, "", obj("ErrorDesc", r, "ErrorCode", id == null ? 0 : 101, "Token", ""));
		}
		// legacy accounts (ok / fail)
		case "audio/getverificationcode": {
			String r = sendCode(p.get("phone"), p.get("actionParam"));
			boolean ok = r.startsWith(":");
			return ok(obj("isSuccess", ok, "ResultDesc", ok ? "验证码已发送" : r, "SMSID", ok ? r.substring(1) : "0"));
		}
		case "audio/checkverificationcode": {
			String[] c = codes.get(String.valueOf(p.get("slogID")));
			String r = checkCode(c == null ? null : c[0], p.get("code"), p.get("slogID"));
			return ok(obj("RegisterResult", r == null ? 1 : 0, "ErrorDesc", r == null ? "" : r, "Token", ""));
		}
		case "audio/register": {
			String phone = p.get("phoneNumber");
			boolean reset = "resetpwd".equalsIgnoreCase(p.get("actionParam"));
			String r = verified.contains(phone) ? null : checkCode(phone, p.get("code"), p.get("slogID"));
			String pass = p.get("password");
			if (r == null)
				r = register(phone, pass == null || pass.isEmpty() ? "" : md5(pass), reset, null, null);
			return ok(obj("RegisterResult", r == null ? 1 : 0, "ErrorDesc", r == null ? "" : r,
					"Token", r == null ? users.get(phone).token : ""));
		}
		// campaigns and update (a bare object)
		case "api/activity/currentactivity": {
			String k = "0".equals(p.get("ActivityType")) ? "ad." : "1".equals(p.get("ActivityType")) ? "activity." : "none.";
			return obj("ActivityCode", get(k + "code"), "ActivityImgUrl", get(k + "imgUrl"), "ActivityUrl", get(k + "url"));
		}
		case "api/activity/currentactivity2":
			return obj("ActivityCode", get("splash.code"), "ActivityImgUrl", get("splash.imgUrl"),
					"ActivityUrl", get("splash.url"), "Title", get("splash.title"));
		case "api/activity/getordershareinfo": {
			Order o = null;
			for (Order x : orders)
				if (x.user == u && x.number.equals(p.get("OrderNumber")))
					o = x;
			boolean can = o != null && o.state >= 4 && o.state != 7;
			return obj("CanShare", can, "ShareUrl", can ? HOST + "/AndroidApp/OrderShare?OrderNumber=" + o.number : "");
		}
		case "api/activity/submitappactivityinfo": {
			Object[] f = files.get("File");
			String plan = p.get("PlanID");
			boolean known = plan != null && !plan.isEmpty()
					&& (plan.equals(get("activity.code")) || plan.equals(get("ad.code")) || plan.equals(get("splash.code")));
			String r = u == null ? LOGIN_FIRST : f == null || ((byte[]) f[1]).length == 0 ? "请先录音"
					: !known ? "活动不存在或已结束" : null;
			String id = "";
			if (r == null) {
				id = String.valueOf(nextSubmission++);
				Files.write(new File(workDir, "activity-" + plan + "-" + u.id + "-" + id + "-" + new File((String) f[0]).getName()).toPath(), (byte[]) f[1]);
			}
			return userAnswer(r == null, r == null ? "提交成功" : r, id, obj("ErrorDesc", r == null ? "" : r));
		}
		case "androidapp/appupdate": {
			boolean newer = compareVersions(get("update.version"), String.valueOf(p.get("nowVersion"))) > 0;
			return obj("UpdateUrl", newer ? get("update.url") : "", "Version", get("update.version"),
					"UpdateForced", Boolean.parseBoolean(get("update.forced")), "UpdateNote", get("update.note"));
		}
		case "audio/orderparams":
			return u == null ? fail(LOGIN_FIRST) : ok(obj("ItemTypeSet", types("orderparams.itemTypes"), "FieldTypeSet", types("orderparams.fieldTypes")));
		case "audio/rechargeact": {
			if (u == null)
				return fail(LOGIN_FIRST);
			List<Object> items = new ArrayList<Object>();
			for (String item : get("recharge.items").split(",")) {
				String[] parts = item.split(":", 2);
				items.add(obj("PayAmount", Integer.parseInt(parts[0].trim()), "PayTips", parts[0].trim() + "元", "ActivityTips", parts[1].trim()));
			}
			return ok(obj("ActivityID", get("recharge.activityId"), "ActivityName", get("recharge.name"),
					"MinAmount", new BigDecimal(get("recharge.minAmount")), "AmountItemSet", items,
					"CustomAmountActivityTipsFromat", get("recharge.customTipsFormat"),
					"SmallerThanMinAmountTips", get("recharge.smallerTips"),
					"ShowCustomAmount", Boolean.parseBoolean(get("recharge.showCustomAmount")),
					"ActivityType", Integer.parseInt(get("recharge.activityType"))));
		}
		}
		if (!path.startsWith("audio/"))
			return null;
		if (u == null)
			return fail(LOGIN_FIRST);
		return audio(path, p, files, u);
	}

	/** The Audio/* endpoints that need a signed-in user (ok / fail). */
	Object audio(String path, Map<String, String> p, Map<String, Object[]> files, User u) throws Exception {
		switch (path) {
		case "audio/userbase":
			return ok(obj("UserID", u.id, "UserName", u.phone, "PhoneNumber", u.phone, "UseableScore", u.beans,
					"UseableAmount", u.balance, "CouponsCount", usable(u).size(), "InvitationCode", u.invitation));
		case "audio/checkin": {
			int beans = Integer.parseInt(get("checkin.beans"));
			if (LocalDate.now().equals(u.checkedIn))
				return ok(obj("CheckInCode", 2, "CheckInMsg", "今天已经签到过了，明天再来吧", "TodayCheckInScore", 0));
			u.checkedIn = LocalDate.now();
			u.beans += beans;
			return ok(obj("CheckInCode", 1, "CheckInMsg", "签到成功，获得" + beans + "金豆", "TodayCheckInScore", beans));
		}
		case "audio/couponlist": {
			List<Object> list = new ArrayList<Object>();
			for (Coupon c : u.coupons)
				if (!c.used)
					list.add(obj("UserCouponID", c.id, "CouponName", c.name, "ExpirationTime", c.expires.toString(),
							"Expirationed", c.expires.isBefore(LocalDate.now()), "CouponType", c.type, "CouponValue", c.value));
			return ok(list);
		}
		case "audio/appactivityimg":
			return ok(get("ad.imgUrl"));
		case "audio/upload": {
			Object[] f = files.get("File");
			if (f == null || ((byte[]) f[1]).length == 0)
				return ok(obj("UploadResult", 0, "ErrorDesc", "请选择要上传的录音", "UniqueID", ""));
			final Order o = new Order();
			o.id = nextOrder++;
			o.uniqueId = Long.toHexString(random.nextLong() | Long.MIN_VALUE) + Long.toHexString(random.nextLong() | Long.MIN_VALUE);
			o.number = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", o.id);
			o.user = u;
			o.name = String.valueOf(p.getOrDefault("AudioName", ""));
			o.itemType = intOf(p.get("ItemType"));
			o.fieldType = intOf(p.get("FieldType"));
			o.itemRemark = p.getOrDefault("ItemRematk", "");
			o.fieldRemark = p.getOrDefault("FieldRematk", "");
			o.file = new File(workDir, o.uniqueId + "-" + new File((String) f[0]).getName());
			Files.write(o.file.toPath(), (byte[]) f[1]);
			o.seconds = Math.max(0, seconds(o.file));
			o.addTime = now();
			orders.add(o);
			timer.schedule(() -> review(o), reviewDelay, TimeUnit.MILLISECONDS);
			return ok(obj("UploadResult", 1, "ErrorDesc", "", "UniqueID", o.uniqueId, "OrderID", o.id, "OrderLogID", o.id));
		}
		case "audio/list": {
			int state = intOf(p.get("AudioState"));
			int index = Math.max(1, intOf(p.get("Pageindex"))), size = Math.max(1, intOf(p.get("Pagesize")));
			List<Order> mine = new ArrayList<Order>();
			for (int i = orders.size() - 1; i >= 0; i--) {
				Order o = orders.get(i);
				if (o.user == u && inTab(state, o.state))
					mine.add(o);
			}
			List<Object> rows = new ArrayList<Object>();
			for (int i = (index - 1) * size; i < Math.min(mine.size(), index * size); i++)
				rows.add(row(mine.get(i)));
			return ok(obj("TotalItemCount", mine.size(), "PageIndex", index, "PageSize", size, "LogSet", rows));
		}
		case "audio/orderdetails": {
			Order o = null;
			for (Order x : orders)
				if (x.user == u && x.uniqueId.equals(p.get("uniqueID")))
					o = x;
			return o == null ? fail("订单不存在") : ok(detail(o));
		}
		case "audio/result": {
			Order o = null;
			for (Order x : orders)
				if (x.user == u && x.uniqueId.equals(p.get("uniqueID")))
					o = x;
			if (o == null)
				return fail("订单不存在");
			boolean done = o.state == 9;
			return ok(obj("UploadResult", done ? 1 : 0, "ErrorDesc", done ? "" : "转写尚未完成，请稍后再看",
					"FileUrl", done ? WEB + "/AndroidApp/Result?uniqueID=" + o.uniqueId : ""));
		}
		case "audio/payrecharge": {
			int amount = intOf(p.get("payAmount"));
			if (amount <= 0)
				return fail("请输入正确的充值金额");
			return payData(p.get("payType"), "R" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", nextTrade++),
					new BigDecimal(amount).setScale(2), "账户充值" + amount + "元");
		}
		}
		Order o = order(u, p.get("orderId"));
		if (o == null)
			return path.matches("audio/(payment|paybilling|cancleorder|delorder|share)") ? fail("订单不存在") : null;
		switch (path) {
		case "audio/payment": {
			List<Coupon> cs = usable(u);
			cs.sort((a, b) -> deduction(b, o.amount).compareTo(deduction(a, o.amount)));
			List<Object> list = new ArrayList<Object>();
			for (Coupon c : cs)
				list.add(obj("CouponID", c.id, "CouponType", c.type, "CouponAmount", deduction(c, o.amount),
						"CouponDesc", c.name + "，本单抵扣" + deduction(c, o.amount) + "元", "UserID", u.id, "Success", true, "ErrDesc", ""));
			return ok(obj("AvailableCoupon", list.size(), "UseableAmount", u.balance, "OrderLog", row(o), "CouponList", list));
		}
		case "audio/paybilling": {
			if (o.state != 1)
				return fail("该订单当前不能支付");
			String cid = p.get("couponId");
			Coupon coupon = null;
			if (cid != null && !cid.isEmpty() && !cid.equals("0") && !cid.equals("null")) {
				for (Coupon c : usable(u))
					if (String.valueOf(c.id).equals(cid))
						coupon = c;
				if (coupon == null)
					return fail("该优惠券不可用");
			}
			BigDecimal cut = coupon == null ? BigDecimal.ZERO : deduction(coupon, o.amount);
			BigDecimal due = o.amount.subtract(cut).max(BigDecimal.ZERO);
			if (!"0".equals(p.get("paytype")))
				return payData(p.get("paytype"), o.number, due, "录音转写-" + o.name);
			if (u.balance.compareTo(due) < 0)
				return fail("余额不足，请先充值或选择其他支付方式");
			u.balance = u.balance.subtract(due);
			if (coupon != null) {
				coupon.used = true;
				o.couponDesc = coupon.name;
			}
			o.couponAmount = cut;
			o.payAmount = due;
			o.payWay = 0;
			o.payTime = now();
			o.state = 4;
			timer.schedule(() -> transcribe(o), transcribeDelay, TimeUnit.MILLISECONDS);
			Map<String, Object> r = ok(detail(o));
			r.put("Msg", "支付成功");
			return r;
		}
		case "audio/cancleorder": {
			boolean can = o.state == 0 || o.state == 1;
			if (can) {
				o.state = 3;
				o.endTime = now();
			}
			return ok(obj("IsSuccess", can, "Message", can ? "取消成功" : "该订单当前状态不能取消"));
		}
		case "audio/delorder": {
			boolean can = o.state == 2 || o.state == 3 || o.state == 9;
			if (can)
				orders.remove(o);
			return ok(obj("IsSuccess", can, "Message", can ? "删除成功" : "该订单当前状态不能删除"));
		}
		case "audio/share":
			return o.state != 9 ? fail("订单尚未完成，暂不能分享") : ok(obj("ImgUrl", HOST + "/files/share.png"));
		}
		return null;
	}

	// ---------------------------------------------------------------- accounts

	User newUser(String phone, String md5) {
		User u = new User();
		u.id = nextUser++;
		u.phone = phone;
		u.password = md5;
		u.token = randomString(32);
		u.invitation = randomString(6).toUpperCase();
		users.put(phone, u);
		tokens.put(u.token, u);
		return u;
	}

	String randomString(int n) {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++)
			b.append(chars.charAt(random.nextInt(chars.length())));
		return b.toString();
	}

	/** Sends a code through the SMS gateway stand-in: ":" + CodeID, or the error text. */
	String sendCode(String phone, String action) {
		if (phone == null || !PHONE.matcher(phone).matches())
			return "手机号格式不正确";
		if ("resetpwd".equalsIgnoreCase(action) && !users.containsKey(phone))
			return "该手机号未注册";
		String code = String.format("%06d", random.nextInt(1000000));
		String id = randomString(16);
		codes.put(id, new String[] { phone, code });
		lastCodes.put(phone, code);
		log("SMS to " + phone + ": " + code);
		return ":" + id;
	}

	/** Checks a code against its CodeID and phone and remembers the phone as verified; null when right. */
	String checkCode(String phone, String code, String codeId) {
		String[] c = codeId == null ? null : codes.get(codeId);
		if (c == null || phone == null || !c[0].equals(phone))
			return "请先获取验证码";
		if (code == null || code.isEmpty())
			return "请输入验证码";
		if (!c[1].equals(code.trim()))
			return "验证码错误";
		verified.add(phone);
		return null;
	}

	/** Creates (or with reset, resets) the account of a verified phone; null when done, else the reason. */
	String register(String phone, String md5, boolean reset, String platform, String authMsg) {
		if (phone == null || !verified.contains(phone))
			return "请先验证手机号";
		if (md5 == null || md5.isEmpty())
			return "请输入密码";
		User u = users.get(phone);
		if (reset) {
			if (u == null)
				return "该手机号未注册";
			u.password = md5.toLowerCase();
		} else {
			if (u != null)
				return "该手机号已注册，请直接登录";
			u = newUser(phone, md5.toLowerCase());
			String id = identity(platform, authMsg);
			if (id != null)
				identities.put(id, u);
		}
		verified.remove(phone);
		return null;
	}

	/** "platform:id" from the openid, uid or unionid inside AuthMsg, or null. */
	static String identity(String platform, String authMsg) {
		if (platform == null || platform.isEmpty() || platform.equals("null") || authMsg == null)
			return null;
		for (String key : new String[] { "openid", "uid", "unionid" }) {
			Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([\\w.-]+))").matcher(authMsg);
			if (m.find()) {
				String id = m.group(1) != null ? m.group(1) : m.group(2);
				if (!id.isEmpty() && !id.equals("null"))
					return platform + ":" + id;
			}
		}
		return null;
	}

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			b.append(String.format("%02x", x));
		return b.toString();
	}

	// ---------------------------------------------------------------- orders

	Order order(User u, String id) {
		for (Order o : orders)
			if (o.user == u && String.valueOf(o.id).equals(id))
				return o;
		return null;
	}

	/** The tabs: -100 all, 6 and 5 the transcribing group, -1 unpaid, -5 not passed or cancelled, else that state. */
	static boolean inTab(int tab, int state) {
		switch (tab) {
		case -100:
			return true;
		case 5:
		case 6:
			return state == 4 || state == 5 || state == 6 || state == 8;
		case -1:
			return state == 1;
		case -5:
			return state == 2 || state == 3;
		default:
			return state == tab;
		}
	}

	synchronized void review(Order o) {
		if (o.state != 0 || !orders.contains(o))
			return;
		int min = Integer.parseInt(get("review.minSeconds"));
		int secs = seconds(o.file);
		o.reviewTime = now();
		if (secs < 0 || secs < min) {
			o.state = 2;
			o.remark = secs < 0 ? "无法识别的录音格式，请上传WAV录音" : "录音时长不足" + min + "秒";
			o.endTime = o.reviewTime;
		} else {
			o.amount = BigDecimal.valueOf(secs).multiply(new BigDecimal(get("price.perHour")))
					.divide(BigDecimal.valueOf(3600), 2, RoundingMode.HALF_UP).max(new BigDecimal("0.01"));
			o.state = 1;
		}
		log("review of order " + o.id + ": " + (o.state == 1 ? "passed, " + o.amount + " yuan" : o.remark));
	}

	synchronized void transcribe(Order o) {
		if (o.state < 4 || o.state == 7 || o.state == 9 || !orders.contains(o))
			return;
		o.state = 9;
		o.endTime = now();
		o.transcript = "转写稿（服务替身生成）\n录音：" + o.name + "\n时长：" + duration(o.seconds) + "（" + o.seconds + "秒）\n"
				+ "录音类型：" + typeName("orderparams.itemTypes", o.itemType) + "　" + o.itemRemark + "\n"
				+ "所属领域：" + typeName("orderparams.fieldTypes", o.fieldType) + "　" + o.fieldRemark + "\n"
				+ "本服务替身不做语音识别，这里没有录音里说的话。\n";
		log("transcription of order " + o.id + " finished");
	}

	/** Length in whole seconds of a WAV file, -1 when it is no WAV javax.sound.sampled can read. */
	static int seconds(File f) {
		try {
			AudioFileFormat format = AudioSystem.getAudioFileFormat(f);
			if (format.getType() != AudioFileFormat.Type.WAVE || format.getFrameLength() < 0)
				return -1;
			return (int) Math.round(format.getFrameLength() / (double) format.getFormat().getFrameRate());
		} catch (Exception e) {
			return -1;
		}
	}

	static String duration(int s) {
		return s >= 3600 ? String.format("%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60) : String.format("%02d:%02d", s / 60, s % 60);
	}

	Map<String, Object> row(Order o) {
		return obj("OrderLogID", o.id, "OrderNumber", o.number, "AudioName", o.name, "AudioUrl", "",
				"AudioSeconds", o.seconds, "DurationString", duration(o.seconds), "UniqueID", o.uniqueId, "LogState", o.state,
				"TotalPay", o.payAmount, "TotalFee", o.amount, "FeeDesc", get("price.perHour") + "元/小时", "AddDateTime", o.addTime);
	}

	Map<String, Object> detail(Order o) {
		return obj("OrderID", o.id, "AudioName", o.name, "OrderNumber", o.number, "AudioSeconds", o.seconds,
				"DurationString", duration(o.seconds), "AudioUrl", "", "UniqueID", o.uniqueId, "OrderAmount", o.amount,
				"CouponAmount", o.couponAmount, "PayAmount", o.payAmount, "LogState", o.state, "Remark", o.remark,
				"ComplatedTime", o.state == 9 ? o.endTime : "", "AddDateTime", o.addTime, "CouponDesc", o.couponDesc,
				"OrderReviewTime", o.reviewTime, "PayTime", o.payTime, "EndTime", o.endTime, "PayWay", o.payWay);
	}

	List<Coupon> usable(User u) {
		List<Coupon> list = new ArrayList<Coupon>();
		for (Coupon c : u.coupons)
			if (!c.used && !c.expires.isBefore(LocalDate.now()))
				list.add(c);
		return list;
	}

	/** Yuan a coupon takes off a price: type 1 its value, else a discount of value/10 of the price (8 = 8折). */
	static BigDecimal deduction(Coupon c, BigDecimal price) {
		BigDecimal v = new BigDecimal(c.value);
		if (c.type == 1)
			return v.min(price).setScale(2, RoundingMode.HALF_UP);
		return price.multiply(BigDecimal.TEN.subtract(v)).divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP);
	}

	/** Payment data for pay service 1 (an order string) or 2 (a prepay JSON string); nothing is paid. */
	Map<String, Object> payData(String payType, String tradeNo, BigDecimal amount, String subject) throws Exception {
		String time = now();
		if ("1".equals(payType)) {
			String biz = json(obj("out_trade_no", tradeNo, "total_amount", amount.toPlainString(), "subject", subject));
			return ok("app_id=" + "0000000000000000" + "&biz_content=" + URLEncoder.encode(biz, "UTF-8") + "&charset=utf-8"
					+ "&method=trade.app.pay&sign_type=RSA2&timestamp=" + URLEncoder.encode(time, "UTF-8")
					+ "&version=1.0&sign=UNSIGNED");
		}
		if ("2".equals(payType))
			return ok(json(obj("appid", "wx0000000000000000", "noncestr", randomString(32), "package", "Sign=WXPay",
					"partnerid", "0000000000", "prepayid", "prepay" + tradeNo, "sign", md5(tradeNo + amount).toUpperCase(),
					"timestamp", String.valueOf(System.currentTimeMillis() / 1000))));
		return fail("不支持的支付方式");
	}

	List<Object> types(String key) {
		List<Object> list = new ArrayList<Object>();
		for (String t : get(key).split(",")) {
			String[] parts = t.split(":", 2);
			list.add(obj("Name", parts[1].trim(), "Value", Integer.parseInt(parts[0].trim())));
		}
		return list;
	}

	String typeName(String key, int value) {
		for (String t : get(key).split(",")) {
			String[] parts = t.split(":", 2);
			if (parts[0].trim().equals(String.valueOf(value)))
				return parts[1].trim();
		}
		return "";
	}

	static int intOf(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static BigDecimal money(String s) {
		return new BigDecimal(s).setScale(2, RoundingMode.HALF_UP);
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? intOf(x[i].replaceAll("\\D.*", "")) : 0, i < y.length ? intOf(y[i].replaceAll("\\D.*", "")) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	// ---------------------------------------------------------------- web pages

	/** The pages the app opens in its web view, by the path after androidapp/. */
	String page(String name, Map<String, String> p, User u) {
		switch (name) {
		case "help":
			return html("使用帮助", "<p>1. 在首页点按录音按钮开始录音，再点一次结束，录音保存在“我的订单”的本地录音里。</p>"
					+ "<p>2. 选择录音点“转写”，填写录音类型和领域后上传，订单进入审核。</p>"
					+ "<p>3. 审核通过后按录音时长计费（每小时" + esc(get("price.perHour")) + "元），可用余额、优惠券支付。</p>"
					+ "<p>4. 转写完成后在订单里查看和分享转写结果。</p>");
		case "price":
			return html("服务说明", "<p>转写费用按录音时长计算：每小时" + esc(get("price.perHour")) + "元，最低0.01元。</p>"
					+ "<p>录音需为WAV格式，时长不少于" + esc(get("review.minSeconds")) + "秒，否则审核不通过。</p>");
		case "share": {
			User from = null;
			for (User x : users.values())
				if (x.invitation.equalsIgnoreCase(String.valueOf(p.get("code"))))
					from = x;
			return html("邀请好友", from == null ? "<p>邀请码无效</p>"
					: "<p>您的好友 " + esc(from.phone.substring(0, 3) + "****" + from.phone.substring(7)) + " 邀请您使用录音转写。</p><p>邀请码：" + esc(from.invitation) + "</p>");
		}
		case "ordershare": {
			for (Order o : orders)
				if (o.number.equals(p.get("OrderNumber")))
					return html("分享订单", "<p>订单 " + esc(o.number) + "：" + esc(o.name) + "，时长 " + duration(o.seconds) + "，"
							+ (o.state == 9 ? "转写已完成" : "转写中") + "。</p>");
			return html("分享订单", "<p>订单不存在</p>");
		}
		case "activity":
			return html("活动", "<p>活动 " + esc(String.valueOf(p.getOrDefault("code", ""))) + "：录一段话提交，参与活动。</p>"
					+ "<p id='status'></p>"
					+ "<button onclick='appControl.startRecord()'>开始录音</button> <button onclick='appControl.endRecord()'>结束录音</button> "
					+ "<button onclick='appControl.playRecord()'>试听</button> <button onclick='appControl.stopPlayRecord()'>停止试听</button> "
					+ "<button onclick=\"appControl.submitRecord('1')\">提交</button> "
					+ "<button onclick=\"appControl.shareLink(1,'" + HOST + "/files/share.png','活动',location.href)\">分享</button>"
					+ "<script>function show(s){document.getElementById('status').innerText=s;}"
					+ "var jsClient={endRecordCallback:function(c,l){show(c==1?'录音'+l+'秒':'录音失败');},"
					+ "playEndCallback:function(){show('试听结束');},"
					+ "submitRecordCallback:function(c){show(c==1?'提交成功':'提交失败');},"
					+ "shareLinkCallback:function(c){show(c==1?'分享成功':'分享未完成');}};"
					+ "if(window.appControl)appControl.SetWebViewName('活动');</script>");
		}
		if (!name.matches("result|passwordred|scoreexchangecoupons|amountchangelog"))
			return null;
		if (u == null)
			return html("提示", "<p>" + LOGIN_FIRST + "</p>");
		switch (name) {
		case "result":
			for (Order o : orders)
				if (o.user == u && o.uniqueId.equals(p.get("uniqueID")) && o.state == 9)
					return html("转写结果", "<pre>" + esc(o.transcript) + "</pre>");
			return html("转写结果", "<p>转写结果不存在</p>");
		case "passwordred":
			return html("口令优惠券", "<p>当前没有可用的口令。</p><p>可用优惠券：" + usable(u).size() + "张</p>");
		case "scoreexchangecoupons":
			return html("我的金豆", "<p>金豆：" + u.beans + "</p><p>每日签到可得" + esc(get("checkin.beans")) + "金豆。</p>");
		case "amountchangelog": {
			StringBuilder b = new StringBuilder("<p>余额：" + u.balance + "元</p><ul>");
			for (Order o : orders)
				if (o.user == u && o.state >= 4 && o.payWay == 0)
					b.append("<li>" + esc(o.payTime) + " 订单" + esc(o.number) + " 支付 -" + o.payAmount + "元</li>");
			return html("我的余额", b + "</ul>");
		}
		}
		return null;
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>"
				+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	// ---------------------------------------------------------------- JSON

	static Map<String, Object> ok(Object data) {
		return obj("Code", 1, "Msg", "", "Data", data);
	}

	static Map<String, Object> fail(String msg) {
		return obj("Code", 0, "Msg", msg, "Data", null);
	}

	/** The answer of the api/User calls: Success, Tips, ExtAttr1 and ModelErrors. */
	static Map<String, Object> userAnswer(boolean success, String tips, String extAttr1, Map<String, Object> errors) {
		Map<String, Object> e = obj("ErrorDesc", "", "ResultDesc", "", "RegisterResult", 0, "ErrorCode", 0, "Token", "");
		e.putAll(errors);
		return obj("Success", success, "Tips", tips, "ExtAttr1", extAttr1, "ModelErrors", e);
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String json(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	static void write(StringBuilder b, Object v) {
		if (v instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(sep);
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (v instanceof Collection) {
			b.append('[');
			String sep = "";
			for (Object x : (Collection<?>) v) {
				b.append(sep);
				write(b, x);
				sep = ",";
			}
			b.append(']');
		} else if (v instanceof BigDecimal) {
			b.append(((BigDecimal) v).toPlainString());
		} else if (v == null || v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else {
			b.append('"');
			for (char c : v.toString().toCharArray()) {
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			b.append('"');
		}
	}
}
