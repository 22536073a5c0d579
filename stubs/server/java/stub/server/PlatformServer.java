package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Stand-in for the platform's server (sign-in, secondary accounts, real-name, anti-addiction,
 * reports and orders), which can't be had here. It listens on 127.0.0.1, keeps everything in
 * memory and answers each endpoint the SDK posts to from the request and that state, in the JSON
 * shape {"code":1,"msg":"","data":...}. An unknown token answers code 1001.
 *
 * Start: PlatformServer [settings file] [key=value ...]; the settings are those of
 * stubs/server/platform.properties.
 */
public class PlatformServer {

    public static class User {
        public String account, password, userId, token = "", nickname, mobile = "", idCard = "",
                realName = "", pi = "", securityCode = "", promoteId, promoteAccount;
        public int firstUserPlay;
        public final List<Sub> subs = new ArrayList<>();
        public final Map<String, String> role = new HashMap<>();
        public final List<Map<String, String>> reports = new ArrayList<>();
    }

    public static class Sub {
        public int id, isDefault, status = 1;
        public String uid, nickname, token = "";
    }

    public static class Order {
        public String number, userPlay, goodsName, amount, payCode;
        public int status;
        public long createTime;
    }

    private final Properties settings;
    private final HttpServer http;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, String> sentCodes = new HashMap<>();
    private int nextId = 1;

    public PlatformServer(Properties settings) throws IOException {
        this.settings = settings;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1",
                Integer.parseInt(settings.getProperty("port", "0"))), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String address() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    private String setting(String key) {
        return settings.getProperty(key, "");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String name = exchange.getRequestURI().getPath().substring(1);
        JSONObject answer;
        try {
            synchronized (this) {
                answer = answer(name, form);
            }
        } catch (JSONException | RuntimeException e) {
            answer = reply(0, "服务异常：" + e.getMessage(), null);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject reply(int code, String msg, Object data) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject answer(String name, Map<String, String> form) throws JSONException {
        if (!setting("game_id").equals(form.get("game_id"))) return reply(0, "游戏不存在", null);
        switch (name) {
            case "login":
                return login(form);
            case "getNotice":
                if (setting("notice_content").isEmpty()) return reply(0, "暂无公告", null);
                return reply(1, "", new JSONObject().put("title", setting("notice_title")).put("content", setting("notice_content")));
            case "checkUpdate":
                if (setting("update_version").isEmpty() || compareVersion(setting("update_version"), form.get("version")) <= 0) {
                    return reply(0, "已是最新版本", null);
                }
                return reply(1, "", new JSONObject().put("version", setting("update_version"))
                        .put("url", setting("update_url")).put("content", "新版本" + setting("update_version") + "已发布"));
            case "manySendCode":
                String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
                sentCodes.put(form.get("mobile"), code);
                return reply(1, "", new JSONObject().put("status", 1).put("verify", code));
        }
        User user = null;
        for (User each : users.values()) {
            if (!each.token.isEmpty() && each.token.equals(form.get("token"))) user = each;
        }
        if (user == null) return reply(1001, "登录凭证失效", null);
        return answer(name, form, user);
    }

    private JSONObject login(Map<String, String> form) throws JSONException {
        if (!setting("access_key").equals(form.get("access_key"))) return reply(0, "AccessKey错误", null);
        String account = form.getOrDefault("account", "");
        String password = form.getOrDefault("password", "");
        if (account.isEmpty() || password.isEmpty()) return reply(0, "账号或密码不能为空", null);
        User user = users.get(account);
        if (user == null) {
            user = new User();
            user.account = account;
            user.password = password;
            user.userId = String.valueOf(nextId++);
            user.nickname = account;
            user.promoteId = form.get("promote_id");
            user.promoteAccount = form.get("promote_account");
            addSub(user, "");
            user.subs.get(0).isDefault = 1;
            users.put(account, user);
        } else if (!user.password.equals(password)) {
            return reply(0, "密码错误", null);
        }
        user.token = UUID.randomUUID().toString();
        return reply(1, "登录成功", new JSONObject().put("token", user.token).put("user_id", user.userId)
                .put("account", user.account).put("nickname", user.nickname).put("mobile", user.mobile)
                .put("id_card", user.idCard).put("real_name", user.realName).put("pi", user.pi)
                .put("is_report", 1).put("security_code", user.securityCode.isEmpty() ? 0 : 1));
    }

    private Sub addSub(User user, String nickname) {
        Sub sub = new Sub();
        sub.id = nextId++;
        sub.uid = "9" + sub.id;
        sub.nickname = nickname.isEmpty() ? "小号" + (user.subs.size() + 1) : nickname;
        user.subs.add(sub);
        return sub;
    }

    private Sub findSub(User user, String key, String value) {
        for (Sub sub : user.subs) {
            if (value != null && value.equals("uid".equals(key) ? sub.uid : String.valueOf(sub.id))) return sub;
        }
        return null;
    }

    private JSONObject answer(String name, Map<String, String> form, User user) throws JSONException {
        Sub sub;
        switch (name) {
            case "logout":
                user.token = "";
                return reply(1, "注销成功", null);
            case "getSdkConfig":
                return reply(1, "", new JSONObject().put("visitors", Integer.parseInt(setting("visitors")))
                        .put("visitor_time_out", Integer.parseInt(setting("visitor_time_out")))
                        .put("id_card_status", Integer.parseInt(setting("id_card_status")))
                        .put("id_card", user.idCard).put("real_name", user.realName));
            case "getSubList":
                JSONArray list = new JSONArray();
                for (Sub each : user.subs) {
                    list.put(new JSONObject().put("id", each.id).put("uid", each.uid).put("user_id", Integer.parseInt(user.userId))
                            .put("nickname", each.nickname).put("is_default", each.isDefault).put("status", each.status));
                }
                return reply(1, "", new JSONObject().put("list", list).put("first_user_play", user.firstUserPlay));
            case "loginLayer":
                user.firstUserPlay = 1;
                return reply(1, "", null);
            case "userPlayAdd":
                addSub(user, form.getOrDefault("nickname", ""));
                return reply(1, "添加成功", null);
            case "userPlayModify":
                sub = findSub(user, "id", form.get("id"));
                if (sub == null) return reply(0, "小号不存在", null);
                if (form.getOrDefault("nickname", "").isEmpty()) return reply(0, "小号名称不能为空", null);
                sub.nickname = form.get("nickname");
                return reply(1, "修改成功", null);
            case "userPlayDel":
                sub = findSub(user, "id", form.get("id"));
                if (sub == null || !user.userId.equals(form.get("user_id"))) return reply(0, "小号不存在", null);
                user.subs.remove(sub);
                return reply(1, "删除成功", null);
            case "userPlayTransfer":
                sub = findSub(user, "id", form.get("id"));
                if (sub == null) return reply(0, "小号不存在", null);
                boolean makeDefault = "1".equals(form.get("is_all"));
                for (Sub each : user.subs) each.isDefault = each == sub && makeDefault ? 1 : 0;
                return reply(1, "设置成功", null);
            case "userPlayLogin":
                sub = findSub(user, "uid", form.get("uid"));
                if (sub == null || sub.status == 0) return reply(0, "小号不可用", null);
                sub.token = UUID.randomUUID().toString();
                return reply(1, "", new JSONObject().put("uid", sub.uid).put("user_play_token", sub.token)
                        .put("nickname", sub.nickname).put("idcard", user.idCard).put("real_name", user.realName));
            case "getUserPi":
                String idCard = form.getOrDefault("idcard", "");
                if (age(idCard) < 0 || form.getOrDefault("realname", "").isEmpty()) return reply(0, "身份信息认证失败", null);
                user.idCard = idCard;
                user.realName = form.get("realname");
                user.pi = "pi" + Integer.toHexString(idCard.hashCode());
                return reply(1, "认证成功", new JSONObject().put("real_status", 1).put("pi", user.pi));
            case "getUserIndulgeNew":
                return reply(1, "", new JSONObject().put("code", indulgeCode(user.idCard)));
            case "real_report":
                user.reports.add(form);
                return reply(1, "", new JSONObject().put("data_code", user.pi.equals(form.get("pi")) ? 1 : 0));
            case "bindPhone":
                String mobile = form.getOrDefault("mobile", "");
                if (mobile.isEmpty() || !form.getOrDefault("sms_code", "").equals(sentCodes.get(mobile))) {
                    return reply(0, "验证码错误", null);
                }
                sentCodes.remove(mobile);
                user.mobile = mobile;
                return reply(1, "绑定成功", null);
            case "setSecurityCode":
                if (form.getOrDefault("password", "").isEmpty()) return reply(0, "安全密码不能为空", null);
                user.securityCode = form.get("password");
                return reply(1, "设置成功", null);
            case "getPayList":
                return reply(1, "", new JSONObject().put("pay_list", new JSONArray()
                        .put(new JSONObject().put("pay_code", "alipay").put("pay_status", 1))
                        .put(new JSONObject().put("pay_code", "wechat").put("pay_status", 1))));
            case "recharge":
                if (findSub(user, "uid", form.get("user_play")) == null) return reply(0, "小号不存在", null);
                Order order = new Order();
                order.number = "XT" + System.currentTimeMillis() + (nextId++);
                order.userPlay = form.get("user_play");
                order.goodsName = form.getOrDefault("product_name", "");
                order.amount = form.getOrDefault("product_price", "0");
                order.payCode = form.getOrDefault("pay_code", "");
                order.createTime = System.currentTimeMillis() / 1000;
                orders.put(order.number, order);
                return reply(1, "下单成功", orderJson(order).put("pay_code", order.payCode));
            case "getSpendOrder":
                List<Order> own = new ArrayList<>();
                for (Order each : orders.values()) {
                    if (each.userPlay.equals(form.get("user_play"))) own.add(0, each);
                }
                int page = Math.max(1, Integer.parseInt(form.getOrDefault("page", "1")));
                JSONArray rows = new JSONArray();
                for (int i = (page - 1) * 10; i < Math.min(own.size(), page * 10); i++) rows.put(orderJson(own.get(i)));
                return reply(1, "", rows);
            case "getOrderDetail":
                Order found = orders.get(form.get("order_number"));
                if (found == null || findSub(user, "uid", found.userPlay) == null) return reply(0, "订单不存在", null);
                return reply(1, "", orderJson(found));
            case "userPlayerCharacters":
                if (form.getOrDefault("role_id", "").isEmpty() || form.getOrDefault("role_name", "").isEmpty()
                        || form.getOrDefault("server_id", "").isEmpty()) {
                    return reply(0, "角色信息不完整", null);
                }
                user.role.putAll(form);
                return reply(1, "上报成功", null);
            default:
                return reply(0, "未知接口：" + name, null);
        }
    }

    private static JSONObject orderJson(Order order) throws JSONException {
        return new JSONObject().put("order_number", order.number).put("goods_name", order.goodsName)
                .put("amount", order.amount).put("status", order.status).put("create_time", order.createTime);
    }

    /**
     * Age today from the birth date in an 18-character id card; -1 when there is no valid date.
     */
    static int age(String idCard) {
        if (idCard == null || idCard.length() != 18) return -1;
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return birth.isAfter(LocalDate.now()) ? -1 : Period.between(birth, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * 0: no limit (adults, and players without real-name data); 3: under 8, no play at all;
     * 2: other minors, past the time they may play.
     */
    private static int indulgeCode(String idCard) {
        int age = age(idCard);
        if (age < 0 || age >= 18) return 0;
        return age < 8 ? 3 : 2;
    }

    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        for (String arg : args) {
            if (arg.contains("=")) {
                settings.setProperty(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else {
                Properties file = new Properties();
                try (InputStream in = new FileInputStream(arg)) {
                    file.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
                }
                file.putAll(settings);
                settings = file;
            }
        }
        PlatformServer server = new PlatformServer(settings);
        System.out.println("Platform server stand-in listening on " + server.address());
    }
}
