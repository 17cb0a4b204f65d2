/*
 * Stand-in for the SDK's backend, usable locally only. It replaces the SDK's remote HTTP api with a
 * small server bound to 127.0.0.1: accounts, tokens, orders and verification live in memory, and
 * the remote config (ipc json, products, pop-ups, online interval) comes from
 * stubs/backend/config.json. Written from the SDK's callers (SdkHttpRequest and the classes that
 * read the answers); it is not the real service.
 */
package localbackend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * Every api is a POST of form fields to http://127.0.0.1:PORT/apiName and is answered with
 * {"resultCode":..., "message":"...", "data":...} (HTTP status 200). Errors carry their reason
 * both in "message" and as data[0], the two places the SDK reads it from.
 * GET serves the few pages the answers point at: /privacy, /service, /popup/NAME and /pay/ID.
 */
public class LocalBackend {

    public static final String DEFAULT_CONFIG = "stubs/backend/config.json";

    // Result codes.
    static final int OK = 200;
    static final int NOT_FOUND = 404;
    static final int MISSING_FIELD = 40000;
    static final int BAD_TOKEN = 40001;
    static final int EMAIL_TAKEN = 40002;
    static final int BAD_LOGIN = 40003;
    static final int VERIFY_REFUSED = 40004;
    static final int UNKNOWN_PRODUCT = 40005;
    static final int ALREADY_VERIFIED = 40006;
    static final int UNKNOWN_EMAIL = 40007;
    static final int TPP_ERROR = 40008;
    static final int NO_POPUP = 40009;
    static final int NOTHING_TO_TRANSLATE = 40010;

    // Apis that are only recorded and answered with 200.
    static final Set<String> TRACKING_APIS = new HashSet<>(Arrays.asList(
            "tracking-install", "tracking-open", "tracking-server", "tracking-role",
            "tracking-customer-event", "tracking-customer-event-cp", "tracking-open-server",
            "trade-tracking", "tracking-admob", "pre-activate"));

    private final HttpServer server;
    private final JsonObject config;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    // Every post, per api, in arrival order.
    private final Map<String, List<Map<String, String>>> posts = new ConcurrentHashMap<>();
    private final Map<String, Function<Map<String, String>, String>> overrides = new ConcurrentHashMap<>();

    // In-memory state; every access holds this object's lock (see answer()).
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<String, Account> accountsByThird = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Set<String> verifiedReceipts = new HashSet<>();
    private final Map<String, BigDecimal> verifiedTotals = new HashMap<>();
    private final Map<String, Map<String, String>> payPages = new HashMap<>();
    private int nextAccountId = 100001;
    private int nextOrderId = 1;
    private int nextPayId = 1;

    static class Account {
        String accountId;
        String token;
        String email = "";
        String password = "";
        String thirdType = "";
    }

    static class Order {
        String tradeId;
        String accountId;
        String productId;
        BigDecimal amount;
        String currency;
        boolean verified;
    }

    private LocalBackend(int port, JsonObject config) throws IOException {
        this.config = config;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final AtomicInteger threadCount = new AtomicInteger();
        ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "local-backend-" + threadCount.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                LocalBackend.this.handle(exchange);
            }
        });
    }

    /**
     * Starts a server on 127.0.0.1:port (0 = any free port). The config is read from the path in
     * the system property localbackend.config, else from stubs/backend/config.json in the working
     * directory.
     */
    public static LocalBackend start(int port) {
        Path path = Paths.get(System.getProperty("localbackend.config", DEFAULT_CONFIG));
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonObject config = JsonParser.parseReader(reader).getAsJsonObject();
            LocalBackend backend = new LocalBackend(port, config);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base url, e.g. "http://127.0.0.1:8090/"; the SDK's host setting takes this value. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The live config; a change is seen by the next request. */
    public JsonObject config() {
        return config;
    }

    /** The form fields of every post to this api so far (every api is recorded, not only tracking). */
    public List<Map<String, String>> tracked(String api) {
        List<Map<String, String>> list = posts.get(api);
        if (list == null) {
            return new ArrayList<>();
        }
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /**
     * Replaces the answer of one api: the handler gets the form fields and returns the response
     * body as it is sent. A null handler puts the built-in answer back.
     */
    public void override(String api, Function<Map<String, String>, String> handler) {
        if (handler == null) {
            overrides.remove(api);
        } else {
            overrides.put(api, handler);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        LocalBackend backend = start(port);
        System.out.println("Local stand-in for the SDK backend on " + backend.url());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("POST".equals(method)) {
                String api = path.startsWith("/") ? path.substring(1) : path;
                Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
                record(api, form);
                Function<Map<String, String>, String> handler = overrides.get(api);
                String body = handler != null ? handler.apply(form) : answer(api, form);
                send(exchange, 200, "application/json; charset=utf-8", body);
            } else if ("GET".equals(method)) {
                String page = page(path);
                if (page == null) {
                    send(exchange, 404, "text/html; charset=utf-8", html("Not found", "<p>No page here.</p>"));
                } else {
                    send(exchange, 200, "text/html; charset=utf-8", page);
                }
            } else {
                send(exchange, 405, "text/plain; charset=utf-8", "method not allowed");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** application/x-www-form-urlencoded. */
    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.put(key, value);
        }
        return form;
    }

    private void record(String api, Map<String, String> form) {
        List<Map<String, String>> list = posts.get(api);
        if (list == null) {
            posts.putIfAbsent(api, new ArrayList<Map<String, String>>());
            list = posts.get(api);
        }
        synchronized (list) {
            list.add(new LinkedHashMap<>(form));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- apis ----

    synchronized String answer(String api, Map<String, String> form) {
        if (TRACKING_APIS.contains(api)) {
            return result(OK, "ok", new JsonObject());
        }
        switch (api) {
            case "signup":
                return signup(form);
            case "signin":
                return signin(form);
            case "guest":
                return guest();
            case "token":
                return tokenLogin(form);
            case "third":
                return third(form);
            case "upgrade":
                return upgrade(form);
            case "password-reset-request":
                return passwordReset(form);
            case "ipc":
                return ipc();
            case "online":
                return online(form);
            case "trade-products":
                return tradeProducts();
            case "trade-id":
                return tradeId(form);
            case "google-play-verify":
                return verify(form);
            case "tpp":
                return tpp(form);
            case "tpp-change":
                return tppChange(form);
            case "popup-content":
                return popup(form);
            case "translate":
                return translate(form);
            default:
                return error(NOT_FOUND, "Unknown api: " + api);
        }
    }

    private String signup(Map<String, String> form) {
        String email = field(form, "email");
        String password = field(form, "password");
        if (email.isEmpty() || password.isEmpty()) {
            return error(MISSING_FIELD, "Email and password are required");
        }
        if (accountsByEmail.containsKey(email)) {
            return error(EMAIL_TAKEN, "This email is already registered");
        }
        Account account = newAccount();
        account.email = email;
        account.password = password;
        accountsByEmail.put(email, account);
        return loginResult(account, true, "Sign up success");
    }

    private String signin(Map<String, String> form) {
        Account account = accountsByEmail.get(field(form, "email"));
        if (account == null) {
            return error(BAD_LOGIN, "Account does not exist");
        }
        // The client sends the md5 of the password; it is stored and compared as sent.
        if (!account.password.equals(field(form, "password"))) {
            return error(BAD_LOGIN, "Wrong password");
        }
        account.token = newToken();
        return loginResult(account, false, "Login success");
    }

    private String guest() {
        return loginResult(newAccount(), true, "Guest login success");
    }

    private String tokenLogin(Map<String, String> form) {
        Account account = byToken(form);
        if (account == null) {
            return error(BAD_TOKEN, "Login expired, please log in again");
        }
        account.token = newToken();
        return loginResult(account, false, "Login success");
    }

    private String third(Map<String, String> form) {
        String thirdType = field(form, "thirdType");
        String thirdId = field(form, "thirdId");
        if (thirdType.isEmpty() || thirdId.isEmpty()) {
            return error(MISSING_FIELD, "thirdType and thirdId are required");
        }
        String key = thirdType + ":" + thirdId;
        Account account = accountsByThird.get(key);
        if (account != null) {
            account.token = newToken();
            return loginResult(account, false, "Login success");
        }
        account = newAccount();
        account.thirdType = thirdType;
        accountsByThird.put(key, account);
        return loginResult(account, true, "Login success");
    }

    /** Binds email and password to the account; its token stays the same. */
    private String upgrade(Map<String, String> form) {
        Account account = byToken(form);
        if (account == null) {
            return error(BAD_TOKEN, "Login expired, please log in again");
        }
        String email = field(form, "email");
        String password = field(form, "password");
        if (email.isEmpty() || password.isEmpty()) {
            return error(MISSING_FIELD, "Email and password are required");
        }
        if (accountsByEmail.containsKey(email)) {
            return error(EMAIL_TAKEN, "This email is already registered");
        }
        accountsByEmail.remove(account.email);
        account.email = email;
        account.password = password;
        accountsByEmail.put(email, account);
        return loginResult(account, false, "Bind success");
    }

    /** Nothing is mailed: a known email is only answered with 200. */
    private String passwordReset(Map<String, String> form) {
        String email = field(form, "email");
        if (email.isEmpty() || !accountsByEmail.containsKey(email)) {
            return error(UNKNOWN_EMAIL, "This email is not registered");
        }
        return result(OK, "A password reset mail was sent", new JsonObject());
    }

    private String ipc() {
        JsonObject json = config.has("json") ? config.getAsJsonObject("json").deepCopy() : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                entry.setValue(new JsonPrimitive(withHost(value.getAsString())));
            }
        }
        JsonObject data = new JsonObject();
        data.add("json", json);
        data.addProperty("androidAppPayment", string(config, "androidAppPayment"));
        if (config.has("showGameType")) {
            data.add("showGameType", config.get("showGameType"));
        }
        return result(OK, "ok", data);
    }

    private String online(Map<String, String> form) {
        if (byToken(form) == null) {
            return error(BAD_TOKEN, "Login expired, please log in again");
        }
        JsonObject data = new JsonObject();
        data.addProperty("interval", config.has("onlineInterval") ? config.get("onlineInterval").getAsInt() : 120);
        data.add("message", config.has("onlineMessages") ? config.get("onlineMessages").deepCopy() : new JsonArray());
        return result(OK, "ok", data);
    }

    private String tradeProducts() {
        JsonArray data = new JsonArray();
        for (String productId : products().keySet()) {
            JsonObject product = new JsonObject();
            product.addProperty("product_id", productId);
            data.add(product);
        }
        return result(OK, "ok", data);
    }

    private String tradeId(Map<String, String> form) {
        String productId = field(form, "productId");
        JsonObject product = products().has(productId) ? products().getAsJsonObject(productId) : null;
        if (product == null) {
            return error(UNKNOWN_PRODUCT, "Unknown product: " + productId);
        }
        Order order = new Order();
        order.tradeId = "T" + System.currentTimeMillis() + "-" + (nextOrderId++);
        order.accountId = field(form, "accountId");
        order.productId = productId;
        // The order's amount: the form's originalAmount (the store price) when present, else
        // amount, else the configured price; the currency likewise.
        order.amount = firstNumber(field(form, "originalAmount"), field(form, "amount"), string(product, "price"));
        order.currency = firstNonEmpty(field(form, "originalCurrencyCode"), field(form, "currencyCode"), string(product, "currency"));
        orders.put(order.tradeId, order);
        JsonObject data = new JsonObject();
        data.addProperty("tradeId", order.tradeId);
        data.addProperty("productId", productId);
        return result(OK, "ok", data);
    }

    /**
     * A known order with the same product and a receipt: 200 the first time, 40006 after that.
     * An empty tradeId with a receipt (a pre-registration reward, or such a purchase found again
     * by recovery with isFirstVerify "false") is checked against the receipt alone: 200 the first
     * time that receipt is seen, 40006 after that, and it adds 0 to the total. Anything else: 40004.
     */
    private String verify(Map<String, String> form) {
        String tradeId = field(form, "tradeId");
        String receipt = field(form, "receipt");
        if (receipt.isEmpty()) {
            return error(VERIFY_REFUSED, "Receipt is empty");
        }
        if (tradeId.isEmpty()) {
            boolean first = verifiedReceipts.add(receipt);
            return verified(first ? OK : ALREADY_VERIFIED, field(form, "accountId"));
        }
        Order order = orders.get(tradeId);
        if (order == null) {
            return error(VERIFY_REFUSED, "Order not found: " + tradeId);
        }
        if (!order.productId.equals(field(form, "productId"))) {
            return error(VERIFY_REFUSED, "Product does not match the order");
        }
        if (order.verified) {
            return verified(ALREADY_VERIFIED, order.accountId);
        }
        order.verified = true;
        verifiedReceipts.add(receipt);
        BigDecimal total = verifiedTotals.get(order.accountId);
        verifiedTotals.put(order.accountId, total == null ? order.amount : total.add(order.amount));
        return verified(OK, order.accountId);
    }

    private String verified(int code, String accountId) {
        BigDecimal total = verifiedTotals.get(accountId);
        JsonObject data = new JsonObject();
        data.addProperty("sum_amount", total == null ? "0" : total.stripTrailingZeros().toPlainString());
        return result(code, code == OK ? "Verified" : "Already verified", data);
    }

    private String tpp(Map<String, String> form) {
        String tppError = string(config, "tppError");
        if (!tppError.isEmpty()) {
            return error(TPP_ERROR, tppError);
        }
        JsonObject data = new JsonObject();
        data.addProperty("paymentUrl", newPayPage(form));
        return result(OK, "ok", data);
    }

    private String tppChange(Map<String, String> form) {
        boolean empty = config.has("tppChangeUrlEmpty") && config.get("tppChangeUrlEmpty").getAsBoolean();
        JsonObject data = new JsonObject();
        data.addProperty("url", empty ? "" : newPayPage(form));
        return result(OK, "ok", data);
    }

    private String popup(Map<String, String> form) {
        String level = field(form, "level");
        String tag = field(form, "tag");
        JsonArray popups = config.has("popups") ? config.getAsJsonArray("popups") : new JsonArray();
        for (JsonElement element : popups) {
            JsonObject popup = element.getAsJsonObject();
            if (level.equals(string(popup, "level")) && tag.equals(string(popup, "tag"))) {
                JsonObject data = new JsonObject();
                data.addProperty("url", withHost(string(popup, "url")));
                data.addProperty("type", string(popup, "type"));
                return result(OK, "ok", data);
            }
        }
        return error(NO_POPUP, "No pop-up for level " + level + " and tag " + tag);
    }

    /** No translation happens here: the text q comes back as it was sent. */
    private String translate(Map<String, String> form) {
        String q = field(form, "q");
        if (q.isEmpty()) {
            return error(NOTHING_TO_TRANSLATE, "Nothing to translate");
        }
        JsonObject data = new JsonObject();
        data.addProperty("text", q);
        return result(OK, "ok", data);
    }

    // ---- pages ----

    private synchronized String page(String path) {
        if (path.equals("/privacy")) {
            return html("Privacy policy", "<p>Privacy policy page of the local backend.</p>");
        }
        if (path.equals("/service")) {
            return html("Terms of service", "<p>Terms of service page of the local backend.</p>");
        }
        if (path.startsWith("/popup/")) {
            return html("Pop-up", "<p>Pop-up " + escape(path.substring("/popup/".length())) + "</p>");
        }
        if (path.startsWith("/pay/")) {
            Map<String, String> pay = payPages.get(path.substring("/pay/".length()));
            if (pay == null) {
                return null;
            }
            // The buttons call the SDK web views' script bridge ("java"): webPayStatus and
            // inAppPay exist in CsWebview, closeWindow in both web views.
            return html("Payment", "<p>Product " + escape(pay.get("productId")) + ": "
                    + escape(pay.get("amount")) + " " + escape(pay.get("currencyCode")) + "</p>\n"
                    + "<button onclick=\"window.java.webPayStatus(1)\">Pay</button>\n"
                    + "<button onclick=\"window.java.inAppPay()\">Pay in store</button>\n"
                    + "<button onclick=\"window.java.closeWindow()\">Close</button>");
        }
        return null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body><h1>"
                + title + "</h1>\n" + body + "\n</body></html>\n";
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String newPayPage(Map<String, String> form) {
        String id = String.valueOf(nextPayId++);
        Map<String, String> pay = new HashMap<>();
        pay.put("productId", field(form, "productId"));
        pay.put("amount", field(form, "amount"));
        pay.put("currencyCode", field(form, "currencyCode"));
        payPages.put(id, pay);
        return url() + "pay/" + id;
    }

    // ---- helpers ----

    private Account newAccount() {
        Account account = new Account();
        account.accountId = String.valueOf(nextAccountId++);
        account.token = newToken();
        accounts.put(account.accountId, account);
        return account;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The account named by the form's accountId, when the form's token is its current token. */
    private Account byToken(Map<String, String> form) {
        Account account = accounts.get(field(form, "accountId"));
        if (account == null || !account.token.equals(field(form, "token"))) {
            return null;
        }
        return account;
    }

    private String loginResult(Account account, boolean isRegister, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("accountId", account.accountId);
        data.addProperty("token", account.token);
        data.addProperty("email", account.email);
        data.addProperty("thirdType", account.thirdType);
        data.addProperty("isRegister", isRegister ? 1 : 0);
        return result(OK, message, data);
    }

    private JsonObject products() {
        return config.has("products") ? config.getAsJsonObject("products") : new JsonObject();
    }

    /** Puts this server's base url in place of "${host}" (the config can't know the port). */
    private String withHost(String value) {
        return value.replace("${host}", url());
    }

    private String result(int code, String message, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("resultCode", code);
        result.addProperty("message", message);
        result.add("data", data);
        return gson.toJson(result);
    }

    private String error(int code, String message) {
        JsonArray data = new JsonArray();
        data.add(message);
        return result(code, message, data);
    }

    private static String field(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (!value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    private static BigDecimal firstNumber(String... values) {
        for (String value : values) {
            try {
                return new BigDecimal(value.trim());
            } catch (NumberFormatException e) {
                // empty or not a number: try the next one
            }
        }
        return BigDecimal.ZERO;
    }
}
