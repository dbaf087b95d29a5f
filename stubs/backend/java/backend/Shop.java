package backend;

// Stand-in for the merchant backend's business side: accounts, SMS codes, the signed gateway,
// the old POS API and the update check. Orders live in memory; every answer comes from the request
// and the stored state.

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

class Shop {

    static class Data { String login_salt, pos_key; Update update; List<Merchant> merchants; }
    static class Update { String mark, key, version, info, file; }
    static class Merchant { String name, appid, key, wx_appid, mch_id, sub_mch_id; Store store; List<Account> accounts; }
    static class Store { int sid; String name; }
    static class Account { int uid; String tel, password, reg_time; }

    enum State { PENDING, PAID, FAILED, REFUNDED }

    static class Order {
        String no, base, service = "", env;
        Merchant m;
        int total, polls;
        State state = State.PENDING;
        LocalDateTime created = LocalDateTime.now(), paidAt;
    }

    /** Called when an order is paid, by whatever path. */
    interface PaidListener { void paid(Order o); }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter NO = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger seq = new AtomicInteger();
    private final PaidListener listener;
    Data data;
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, String> codes = new HashMap<>(), lastSms = new HashMap<>();

    Shop(PaidListener listener) {
        this.listener = listener;
        load();
    }

    synchronized void load() {
        data = new Gson().fromJson(new InputStreamReader(Shop.class.getResourceAsStream("/backend/data.json"), StandardCharsets.UTF_8), Data.class);
        orders.clear();
        codes.clear();
        lastSms.clear();
    }

    Merchant merchantOf(String tel) {
        for (Merchant m : data.merchants) for (Account a : m.accounts) if (a.tel.equals(tel)) return m;
        return null;
    }

    Account account(String tel) {
        for (Merchant m : data.merchants) for (Account a : m.accounts) if (a.tel.equals(tel)) return a;
        return null;
    }

    Merchant merchantOfUid(String uid) {
        for (Merchant m : data.merchants) for (Account a : m.accounts) if (String.valueOf(a.uid).equals(uid)) return m;
        return null;
    }

    // ---- api/login, api/user ----

    synchronized Map<String, Object> login(String base, Map<String, String> f) {
        Account a = account(f.get("tel"));
        if (a == null || !md5(md5(a.password, false) + data.login_salt, false).equals(f.get("pass"))) return err(101, "账号或密码错误");
        Merchant m = merchantOf(a.tel);
        return ok("登录成功", map("uid", a.uid, "mch_name", m.name, "reg_time", a.reg_time, "appid", m.appid, "key", m.key,
                "store_name", m.store.name, "sid", m.store.sid, "qrpath", base + "files/store/" + m.store.sid + ".png"));
    }

    synchronized Map<String, Object> passVerify(Map<String, String> f) {
        String tel = f.get("tel");
        if (account(tel) == null) return err(103, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(tel, code);
        lastSms.put(tel, code);
        Backend.log("SMS to " + tel + ": 您的验证码是 " + code);
        return ok("验证码已发送", null);
    }

    synchronized Map<String, Object> restPassword(Map<String, String> f) {
        Account a = account(f.get("tel"));
        if (a == null) return err(103, "该手机号未注册");
        if (f.get("verify") == null || !f.get("verify").equals(codes.get(a.tel))) return err(104, "验证码错误");
        String pass = f.get("new_pass");
        if (pass == null || pass.isEmpty()) return err(101, "请输入新密码");
        if (!pass.equals(f.get("end_pass"))) return err(101, "两次输入的密码不一致");
        a.password = pass;
        codes.remove(a.tel);
        return ok("密码修改成功", null);
    }

    // ---- api/gateway ----

    synchronized Map<String, Object> gateway(String base, JsonObject req) {
        Merchant m = null;
        for (Merchant x : data.merchants) if (x.appid.equals(text(req.get("appid")))) m = x;
        if (m == null) return err(101, "appid不存在");
        Map<String, String> d = new HashMap<>();
        if (req.get("data") != null && req.get("data").isJsonObject())
            for (Map.Entry<String, JsonElement> e : req.getAsJsonObject("data").entrySet()) d.put(e.getKey(), text(e.getValue()));
        if (!sign(d, m.key).equals(text(req.get("sign")))) return err(102, "签名错误");
        if (d.containsKey("store_id") && !d.get("store_id").equals("" + m.store.sid)) return err(103, "门店不存在");
        String method = text(req.get("method"));
        switch (method == null ? "" : method) {
            case "mch_orderCount": return orderCount(m, d);
            case "mch_orderList": return orderList(m, d);
            case "auto_orderRefund": return refund(m, d.get("out_trade_no"));
            case "mch_adData": {
                Map<String, Object> images = new LinkedHashMap<>();
                for (int i = 1; i <= 5; i++) images.put("image" + i, base + "files/ad/" + m.store.sid + "-" + i + ".png");
                return ok("获取成功", images);
            }
            case "wx_faceAuthInfo":
                if (empty(d.get("rawdata"))) return err(101, "rawdata为空");
                return ok("获取成功", map("auth_info", md5(d.get("rawdata") + m.key, false), "mch_id", m.mch_id,
                        "store_id", "" + m.store.sid, "sub_mch_id", m.sub_mch_id, "appid", m.wx_appid));
            case "wx_facePay": return facePay(base, m, d);
            case "auto_pay": return codePay(base, m, d);
            case "wx_orderResult": {
                Order o = order(m, d.get("out_trade_no"));
                if (o == null) return err(103, "订单不存在");
                if (o.state == State.PENDING && o.env.equals("code") && ++o.polls >= 2) paid(o);
                return ok("查询成功", view(o, o.state == State.PAID ? 1 : o.state == State.REFUNDED ? 2 : o.state == State.PENDING ? 3 : 4));
            }
            default: return err(105, "不支持的方法: " + method);
        }
    }

    private Map<String, Object> orderCount(Merchant m, Map<String, String> d) {
        List<Order> list = inRange(m, d);
        if (list == null) return err(101, "日期格式错误");
        long[] all = new long[3], wx = new long[3], ali = new long[3];
        for (Order o : list) {
            if (o.state != State.PAID && o.state != State.REFUNDED) continue;
            for (long[] t : new long[][]{all, o.service.equals("wx") ? wx : ali}) {
                t[0] += o.total;
                if (o.state == State.REFUNDED) t[1] += o.total;
                t[2]++;
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        String[] prefixes = {"", "wx_", "ali_"};
        long[][] sums = {all, wx, ali};
        for (int i = 0; i < 3; i++) {
            r.put(prefixes[i] + "total", sums[i][0]);
            r.put(prefixes[i] + "re_total", sums[i][1]);
            r.put(prefixes[i] + "suc_total", sums[i][0] - sums[i][1]);
            r.put(prefixes[i] + "count", "" + sums[i][2]);
        }
        return ok("查询成功", r);
    }

    private Map<String, Object> orderList(Merchant m, Map<String, String> d) {
        List<Order> list = inRange(m, d);
        if (list == null) return err(101, "日期格式错误");
        String status = d.getOrDefault("status", "4"), service = d.getOrDefault("service", "all");
        List<Order> hits = new ArrayList<>();
        long amount = 0;
        for (Order o : list) {
            boolean st = status.equals("1") ? o.state == State.PAID : status.equals("2") ? o.state == State.REFUNDED
                    : status.equals("3") ? o.state == State.PENDING || o.state == State.FAILED : true;
            if (!st || !(service.equals("all") || service.equals(o.service))) continue;
            hits.add(o);
            if (o.state == State.PAID) amount += o.total;
        }
        Collections.reverse(hits);
        int page, limit;
        try {
            page = Math.max(1, Integer.parseInt(d.getOrDefault("page", "1")));
            limit = Math.max(1, Integer.parseInt(d.getOrDefault("limit", "10")));
        } catch (NumberFormatException e) {
            return err(101, "分页参数错误");
        }
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * limit; i < Math.min(hits.size(), page * limit); i++) {
            Order o = hits.get(i);
            rows.add(view(o, o.state == State.PAID ? 1 : o.state == State.REFUNDED ? 2 : 0));
        }
        String msg = !rows.isEmpty() ? "查询成功" : page == 1 ? "无交易流水" : "查询交易流水为空";
        return ok(msg, map("order_data", rows, "count", "" + hits.size(), "counts", "" + hits.size(), "amount", amount));
    }

    /** The merchant's orders created between sdate and edate (yyyy-MM-dd, both included); null on a bad date. */
    private List<Order> inRange(Merchant m, Map<String, String> d) {
        LocalDate from, to;
        try {
            from = LocalDate.parse(d.get("sdate"));
            to = LocalDate.parse(d.get("edate"));
        } catch (RuntimeException e) {
            return null;
        }
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            LocalDate day = o.created.toLocalDate();
            if (o.m == m && !day.isBefore(from) && !day.isAfter(to)) list.add(o);
        }
        return list;
    }

    Map<String, Object> refund(Merchant m, String no) {
        Order o = order(m, no);
        if (o == null) return err(103, "订单不存在");
        if (o.state == State.REFUNDED) return err(104, "订单已退款");
        if (o.state != State.PAID) return err(104, "订单未支付，不能退款");
        o.state = State.REFUNDED;
        Map<String, Object> v = view(o, 2);
        v.put("refund_total", o.total);
        return ok("退款成功", v);
    }

    private Map<String, Object> facePay(String base, Merchant m, Map<String, String> d) {
        Integer total = cents(d.get("total"));
        if (total == null) return err(101, "金额错误");
        if (empty(d.get("openId")) || empty(d.get("faceCode"))) return err(101, "缺少刷脸凭证");
        String no = d.get("out_trade_no");
        if (!empty(no) && orders.containsKey(no)) return err(104, "订单号重复");
        Order o = newOrder(base, m, total, "face", empty(no) ? null : no);
        o.service = "wx";
        paid(o);
        return ok("支付成功", view(o, 1));
    }

    /**
     * Payment code: 16-24 digits, prefix 10-15 is WeChat, 25-30 Alipay. A code ending in 9 is
     * declined (status 0); one ending in 0 waits for the customer (status 3) and is paid at the
     * second wx_orderResult poll; any other code is paid at once (status 1).
     */
    private Map<String, Object> codePay(String base, Merchant m, Map<String, String> d) {
        Integer total = cents(d.get("total"));
        if (total == null) return err(101, "金额错误");
        String code = d.getOrDefault("authCode", "");
        int prefix = code.matches("\\d{16,24}") ? Integer.parseInt(code.substring(0, 2)) : 0;
        String service = prefix >= 10 && prefix <= 15 ? "wx" : prefix >= 25 && prefix <= 30 ? "ali" : null;
        if (service == null) return err(101, "付款码无效");
        Order o = newOrder(base, m, total, "code", null);
        o.service = service;
        if (code.endsWith("9")) {
            o.state = State.FAILED;
            return ok("支付失败：余额不足", view(o, 0));
        }
        if (code.endsWith("0")) return ok("等待用户输入密码", view(o, 3));
        paid(o);
        return ok("支付成功", view(o, 1));
    }

    // ---- pos/ (old API) ----

    synchronized Map<String, Object> pos(String base, String op, Map<String, String> f) {
        Map<String, String> p = new HashMap<>(f);
        String sign = p.remove("sign");
        if (!sign(p, data.pos_key).equals(sign)) return posErr("FAIL", 102, "签名错误");
        Merchant m = merchantOf(f.get("loginName"));
        if (m == null) return posErr("SUCCESS", 103, "登录名不存在");
        switch (op) {
            case "createOrderPos": {
                Integer money = cents(f.get("money"));
                if (money == null) return posErr("SUCCESS", 101, "金额错误");
                Order o = newOrder(base, m, money, "qr", null);
                return posOk(map("orderNo", o.no, "qrcodePath", base + "files/qr/" + o.no + ".png", "orderMoneyVnd", o.total));
            }
            case "queryOrderPos": {
                Order o = order(m, f.get("orderNo"));
                if (o == null) return posErr("SUCCESS", 103, "订单不存在");
                return posOk(map("orderNo", o.no, "payStatus", o.state == State.PENDING ? "1" : o.state == State.PAID ? "2" : o.state == State.FAILED ? "3" : "4",
                        "payType", o.service, "orderMoneyVnd", o.total, "audioUrl", o.state == State.PAID ? base + "files/paid.wav" : null));
            }
            case "refund": return refund(m, f.get("orderNo"));
            default: return posErr("FAIL", 105, "不支持的接口");
        }
    }

    /** GET pos/payQr: the customer's phone pays a QR order (payType wx or ali, wx when absent). */
    synchronized Map<String, Object> payQr(String orderNo, String payType) {
        Order o = orderNo == null ? null : orders.get(orderNo);
        if (o == null || !o.env.equals("qr")) return posErr("SUCCESS", 103, "订单不存在");
        if (o.state != State.PENDING) return posErr("SUCCESS", 104, "订单已支付");
        o.service = "ali".equals(payType) ? "ali" : "wx";
        paid(o);
        Map<String, Object> r = posOk(map("orderNo", o.no, "orderMoneyVnd", o.total, "payType", o.service));
        r.put("msg", "支付成功");
        return r;
    }

    // ---- api/update ----

    synchronized Map<String, Object> update(String base, JsonObject req) {
        Map<String, String> p = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : req.entrySet()) if (!e.getKey().equals("sign")) p.put(e.getKey(), text(e.getValue()));
        if (!sign(p, data.update.key).equals(text(req.get("sign")))) return map("status", 0, "msg", "签名错误");
        if (!data.update.mark.equals(p.get("mark"))) return map("status", 0, "msg", "应用不存在");
        return map("status", 1, "version", data.update.version, "url", base + "files/" + data.update.file, "info", data.update.info, "msg", "发现新版本");
    }

    // ---- orders ----

    private Order newOrder(String base, Merchant m, int total, String env, String no) {
        Order o = new Order();
        o.no = no != null ? no : o.created.format(NO) + String.format("%04d", seq.incrementAndGet() % 10000);
        o.base = base;
        o.m = m;
        o.total = total;
        o.env = env;
        orders.put(o.no, o);
        return o;
    }

    private void paid(Order o) {
        o.state = State.PAID;
        o.paidAt = LocalDateTime.now();
        listener.paid(o);
    }

    private Order order(Merchant m, String no) {
        Order o = no == null ? null : orders.get(no);
        return o != null && o.m == m ? o : null;
    }

    private static Map<String, Object> view(Order o, int status) {
        return map("out_trade_no", o.no, "status", status, "service", o.service, "payType", o.service, "pay_type", o.service,
                "total", o.total, "total_fee", o.total, "create_time", o.created.format(TIME),
                "time_end", o.paidAt == null ? "" : o.paidAt.format(TIME), "store_id", "" + o.m.store.sid, "store_name", o.m.store.name);
    }

    // ---- helpers ----

    /** SignUtil's rule: fields sorted by name, k=v joined with &, then &key=KEY, upper-case MD5 hex. */
    static String sign(Map<String, String> fields, String key) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        return md5(s + "key=" + key, true);
    }

    static String md5(String s, boolean upper) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format(upper ? "%02X" : "%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(JsonElement e) {
        return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Integer cents(String s) {
        try {
            int v = Integer.parseInt(s);
            return v > 0 ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String msg, Object data) {
        return map("code", 100, "msg", msg, "data", data);
    }

    static Map<String, Object> err(int code, String msg) {
        return map("code", code, "msg", msg);
    }

    private static Map<String, Object> posOk(Object data) {
        return map("return_code", "SUCCESS", "result_code", "SUCCESS", "code", 100, "data", data);
    }

    private static Map<String, Object> posErr(String returnCode, int code, String msg) {
        return map("return_code", returnCode, "result_code", "FAIL", "code", code, "msg", msg);
    }
}
