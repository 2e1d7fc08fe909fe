/*
 * Stand-in backend for the SDK's servers (accounts, SDK status, gift bags, help, navigation, ads, update
 * check, payment orders, analytics reports), which can't be had here. A plain server on 127.0.0.1:80 (http)
 * and :443 (https) that answers from its input: accounts, mailed codes, claimed gift bag codes and orders
 * are kept while it runs; the catalogue (status, gift bags and their code pools, help, navigation, one ad,
 * the newest app version) comes from standin-data.json beside this folder.
 * Runs as its own process, started by StandinListener before the tests. A person or a test reads the
 * "mail" from its output or from GET /standin/mail?to=..&for=.., and the reports from GET /standin/reports;
 * GET /standin/outage?on=1 (0) takes the statistics hosts down (up again), as when they can't be reached.
 */
package com.lanrenia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandinBackend {

    /** The SDK's password key (SdkInitializer): guest passwords are sent back encrypted with it. */
    private static final String SEED = "YOUR_AES_KEY_16B";

    static final class Account {
        String uid;
        String username;
        String prinfo;
        String type; // "1" normal, "2" tourist
        String email = "";
        int emailStatus;
        String token;
    }

    private final JSONObject data;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> mail = new HashMap<>();          // to|for -> code
    private final Map<String, Integer> nextCode = new HashMap<>();      // card_type_id -> next unused
    private final Map<String, String> claimedCodes = new HashMap<>();   // uid|card_type_id -> code
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final JSONArray reports = new JSONArray();
    private boolean outage; // the statistics hosts are down
    private final SecureRandom random = new SecureRandom();
    private int lastUid = 10000;

    StandinBackend(JSONObject data) {
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        String keystore = args[0];
        String storepass = args[1];
        StandinBackend backend = new StandinBackend(new JSONObject(new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8)));

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", backend::handle);
        http.start();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, storepass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, storepass.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", backend::handle);
        https.start();
        System.out.println("standin ready");
        System.out.flush();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            p.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        if (path.startsWith("/download/")) {
            sendApk(exchange);
            return;
        }
        String body;
        try {
            synchronized (this) {
                JSONObject answer = answer(path, p);
                if (answer == null) {
                    exchange.sendResponseHeaders(503, -1);
                    exchange.close();
                    return;
                }
                body = answer.toString();
            }
        } catch (JSONException | RuntimeException e) {
            body = "{\"ret\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\",\"data\":{}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The newest version's APK: file_size bytes (the app's package is not built here). */
    private void sendApk(HttpExchange exchange) throws IOException {
        byte[] apk;
        try {
            JSONObject version = data.getJSONObject("version");
            apk = new byte[Integer.parseInt(version.getString("file_size"))];
            byte[] text = ("TfppBgp " + version.getString("version_name") + "\n").getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < apk.length; i++) {
                apk[i] = text[i % text.length];
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, apk.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(apk);
        }
    }

    JSONObject answer(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/member/login":
                return login(p);
            case "/member/register":
                return register(p);
            case "/member/customerActive":
                return customerActive(p);
            case "/member/getUserinfo":
                return userinfo(p);
            case "/member/checkLoginToken":
                return checkLoginToken(p);
            case "/member/bindEmail":
                return bindEmail(p);
            case "/member/findPwd":
                return findPwd(p);
            case "/member/pwdUpd":
                return pwdUpd(p);
            case "/member/sendEmail":
                return sendEmail(p);
            case "/game/getSdkstatus":
                return ok(data.getJSONObject("status"));
            case "/game/cardList":
                return cardList(p);
            case "/game/cardDetail":
                return cardDetail(p);
            case "/sdk/nav":
                return ok(data.getJSONArray("nav"));
            case "/sdk/kefu":
                return ok(data.getJSONObject("help"));
            case "/game/ads":
                return ok(data.getJSONObject("ad"));
            case "/sdk/updateVersion":
                return updateVersion(p);
            case "/pay/begin_pay":
                return beginPay(p);
            case "/pay/notify_url_android":
                return notifyPay(p);
            case "/standin/mail":
                return new JSONObject().put("code", mail.get(p.get("to") + "|" + p.get("for")));
            case "/standin/reports":
                return new JSONObject().put("reports", reports);
            case "/standin/outage":
                outage = "1".equals(p.get("on"));
                return new JSONObject().put("outage", outage);
            default:
                if (path.startsWith("/static/")) {
                    return fail(404, "not found");
                }
                if (outage) {
                    return null;
                }
                // analytics reports: tg.stats.example (/mtj, /mcv_third, /h5tj) and ocean.cps.partner.example
                reports.put(new JSONObject().put("path", path).put("params", new JSONObject(p)));
                System.out.println("standin report " + path + " " + p);
                return new JSONObject().put("code", 200).put("msg", "ok");
        }
    }

    // ---- accounts ----

    private JSONObject login(Map<String, String> p) throws JSONException {
        String type = p.get("login_type");
        if ("2".equals(type)) {
            Account guest = newAccount("guest" + (lastUid + 1), encrypt(randomText(8)), "2");
            return ok(user(guest, true));
        }
        if (!"1".equals(type)) {
            return fail(9, "不支持的登录方式");
        }
        Account account = find(p.get("username"));
        if (account == null) {
            return fail(2, "账号不存在");
        }
        if (!account.prinfo.equals(p.get("pr_info"))) {
            return fail(3, "密码错误");
        }
        account.token = randomText(32);
        return ok(user(account, account.type.equals("2")));
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String username = p.get("username");
        if (empty(username) || empty(p.get("pr_info"))) {
            return fail(1, "参数错误");
        }
        if (find(username) != null) {
            return fail(4, "账号已存在");
        }
        boolean byEmail = "email".equals(p.get("reg_type"));
        if (byEmail && !codeMatches(username, "register", p.get("code"))) {
            return fail(5, "验证码错误");
        }
        Account account = newAccount(username, p.get("pr_info"), "1");
        if (byEmail) {
            account.email = username;
            account.emailStatus = 1;
        }
        return ok(user(account, false));
    }

    private JSONObject customerActive(Map<String, String> p) throws JSONException {
        Account tourist = accounts.get(p.get("customer_name"));
        String username = p.get("username");
        if (tourist == null || !"2".equals(tourist.type)) {
            return fail(2, "游客账号不存在");
        }
        if (empty(username) || empty(p.get("pr_info"))) {
            return fail(1, "参数错误");
        }
        if (find(username) != null) {
            return fail(4, "账号已存在");
        }
        boolean byEmail = "email".equals(p.get("act_type"));
        if (byEmail && !codeMatches(username, "active", p.get("code"))) {
            return fail(5, "验证码错误");
        }
        accounts.remove(tourist.username);
        tourist.username = username;
        tourist.prinfo = p.get("pr_info");
        tourist.type = "1";
        if (byEmail) {
            tourist.email = username;
            tourist.emailStatus = 1;
        }
        accounts.put(username, tourist);
        return ok(user(tourist, false));
    }

    private JSONObject userinfo(Map<String, String> p) throws JSONException {
        Account a = find(p.get("username"));
        if (a == null) {
            return fail(2, "账号不存在");
        }
        return ok(new JSONObject().put("id", a.uid).put("username", a.username).put("type", a.type)
                .put("realname", "").put("email", a.email).put("email_status", a.emailStatus));
    }

    private JSONObject checkLoginToken(Map<String, String> p) throws JSONException {
        Account a = find(p.get("username"));
        if (a == null || a.token == null || !a.token.equals(p.get("access_token"))) {
            return fail(6, "登录已过期，请重新登录");
        }
        return ok(new JSONObject().put("default", ""));
    }

    private JSONObject bindEmail(Map<String, String> p) throws JSONException {
        Account a = find(p.get("username"));
        String email = p.get("email");
        if (a == null) {
            return fail(2, "账号不存在");
        }
        if (!codeMatches(email, "bind_email", p.get("code"))) {
            return fail(5, "验证码错误");
        }
        a.email = email;
        a.emailStatus = 1;
        return ok(new JSONObject().put("default", ""));
    }

    private JSONObject findPwd(Map<String, String> p) throws JSONException {
        String typed = p.get("email");
        Account a = find(typed);
        if (a == null) {
            return fail(2, "账号不存在");
        }
        if (!codeMatches(typed, "find_pwd", p.get("code"))) {
            return fail(5, "验证码错误");
        }
        if (empty(p.get("pr_info_y")) || !p.get("pr_info_y").equals(p.get("pr_info_qr"))) {
            return fail(7, "两次输入的密码不一致");
        }
        a.prinfo = p.get("pr_info_y");
        return ok(new JSONObject().put("default", ""));
    }

    private JSONObject pwdUpd(Map<String, String> p) throws JSONException {
        Account a = find(p.get("username"));
        if (a == null) {
            return fail(2, "账号不存在");
        }
        if (!a.prinfo.equals(p.get("pr_info"))) {
            return fail(3, "原密码错误");
        }
        if (empty(p.get("pr_info_y")) || !p.get("pr_info_y").equals(p.get("pr_info_qr"))) {
            return fail(7, "两次输入的密码不一致");
        }
        a.prinfo = p.get("pr_info_y");
        return ok(new JSONObject().put("default", ""));
    }

    /** "Mails" a code to the email, or to the email of the account named. */
    private JSONObject sendEmail(Map<String, String> p) throws JSONException {
        String to = empty(p.get("email")) ? p.get("username") : p.get("email");
        String address = to;
        if (empty(to)) {
            return fail(1, "请输入邮箱");
        }
        if (!to.contains("@")) {
            Account a = find(to);
            if (a == null || empty(a.email)) {
                return fail(8, "账号未绑定邮箱");
            }
            address = a.email;
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        mail.put(to + "|" + p.get("for"), code);
        System.out.println("standin mail to " + address + " (" + p.get("for") + "): " + code);
        return ok(new JSONObject().put("default", ""));
    }

    // ---- gift bags ----

    private JSONObject cardList(Map<String, String> p) throws JSONException {
        JSONArray bags = data.getJSONArray("giftbags");
        JSONArray list = new JSONArray();
        for (int i = 0; i < bags.length(); i++) {
            JSONObject bag = bags.getJSONObject(i);
            String typeId = bag.getString("card_type_id");
            String code = claimedCodes.get(p.get("uid") + "|" + typeId);
            JSONObject item = new JSONObject().put("name", bag.getString("name")).put("card_type_id", typeId)
                    .put("logo", bag.getString("logo")).put("card_content", bag.getString("card_content"))
                    .put("card_type_name", bag.getString("card_type_name")).put("gid", p.get("appid"))
                    .put("appname", data.getJSONObject("status").getString("appname")).put("sid", p.get("sid"))
                    .put("remain", bag.getJSONArray("codes").length() - nextCode.getOrDefault(typeId, 0))
                    .put("has_get", code == null ? 0 : 1);
            if (code != null) {
                item.put("card_num", code);
            }
            list.put(item);
        }
        return ok(list);
    }

    /** Claims the bag: the next unused code of its pool, once per user. */
    private JSONObject cardDetail(Map<String, String> p) throws JSONException {
        String typeId = p.get("cid");
        String key = p.get("uid") + "|" + typeId;
        if (claimedCodes.containsKey(key)) {
            return ok(new JSONObject().put("card", claimedCodes.get(key)));
        }
        JSONArray bags = data.getJSONArray("giftbags");
        for (int i = 0; i < bags.length(); i++) {
            JSONObject bag = bags.getJSONObject(i);
            if (bag.getString("card_type_id").equals(typeId)) {
                JSONArray codes = bag.getJSONArray("codes");
                int next = nextCode.getOrDefault(typeId, 0);
                if (next >= codes.length()) {
                    return fail(11, "礼包已领完");
                }
                nextCode.put(typeId, next + 1);
                claimedCodes.put(key, codes.getString(next));
                return ok(new JSONObject().put("card", codes.getString(next)));
            }
        }
        return fail(10, "礼包不存在");
    }

    // ---- update, orders ----

    private JSONObject updateVersion(Map<String, String> p) throws JSONException {
        JSONObject version = data.getJSONObject("version");
        int current = Integer.parseInt(empty(p.get("versionCode")) ? "0" : p.get("versionCode"));
        if (version.getInt("version") <= current) {
            return fail(26, "已是最新版本");
        }
        return ok(version);
    }

    private JSONObject beginPay(Map<String, String> p) throws JSONException {
        if (empty(p.get("member_uid")) || empty(p.get("product_id"))) {
            return fail(1, "参数错误");
        }
        for (JSONObject order : orders.values()) {
            if (order.optString("out_orderid").equals(p.get("out_orderid"))) {
                return fail(13, "订单号重复");
            }
        }
        String orderId = "SP" + System.currentTimeMillis() + orders.size();
        orders.put(orderId, new JSONObject(p));
        return ok(new JSONObject().put("order_id", orderId));
    }

    private JSONObject notifyPay(Map<String, String> p) throws JSONException {
        JSONObject order = orders.get(p.get("order_id"));
        if (order == null) {
            return fail(12, "订单不存在").put("is_sandbox", 0);
        }
        order.put("paid", true);
        // Google marks test purchases with purchaseType 0
        String purchase = p.get("inapp_purchase_data") == null ? "" : p.get("inapp_purchase_data");
        return ok(new JSONObject()).put("is_sandbox", purchase.replace(" ", "").contains("\"purchaseType\":0") ? 1 : 0);
    }

    // ---- helpers ----

    private Account newAccount(String username, String prinfo, String type) {
        Account a = new Account();
        a.uid = String.valueOf(++lastUid);
        a.username = username;
        a.prinfo = prinfo;
        a.type = type;
        a.token = randomText(32);
        accounts.put(username, a);
        return a;
    }

    private Account find(String nameOrEmail) {
        if (empty(nameOrEmail)) {
            return null;
        }
        Account a = accounts.get(nameOrEmail);
        if (a == null) {
            for (Account each : accounts.values()) {
                if (nameOrEmail.equals(each.email)) {
                    return each;
                }
            }
        }
        return a;
    }

    private JSONObject user(Account a, boolean withPrinfo) throws JSONException {
        JSONObject u = new JSONObject().put("uid", a.uid).put("username", a.username)
                .put("access_token", a.token).put("is_trial", a.type);
        return withPrinfo ? u.put("pr_info", a.prinfo) : u;
    }

    private boolean codeMatches(String to, String purpose, String code) {
        String sent = mail.get(to + "|" + purpose);
        return sent != null && sent.equals(code);
    }

    private String randomText(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** As SdkInitializer.encrypt: AES/ECB/PKCS5, Base64, '+' to '!' and '/' to '-'. */
    static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SEED.getBytes(StandardCharsets.UTF_8), "AES"));
            String base64 = Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            return base64.replace("+", "!").replace("/", "-");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(Object payload) throws JSONException {
        return reply(0, "success", payload);
    }

    private static JSONObject fail(int ret, String msg) throws JSONException {
        return reply(ret, msg, new JSONObject());
    }

    private static JSONObject reply(int ret, String msg, Object payload) throws JSONException {
        return new JSONObject().put("ret", ret).put("msg", msg).put("data", payload);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
