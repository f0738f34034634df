/*
 * STAND-IN: the app's backend (Endpoints.URL_BASE) and the carrier billing API
 * (Endpoints.URL_MTN_*) cannot be had here. This is a small HTTP server on 127.0.0.1, at a free
 * port, for the tests and the start. It serves the paths Endpoints builds, keeps accounts, orders
 * and billing sessions in memory, and takes its readings, prayers, messages, news and prices from
 * content.json beside it. Billing answers unpaid: only a test's own call to recordPayment records
 * a payment as made.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Backend {
    /**
     * DAY formats expiry dates, CREATED formats created_at, and LONG_DATE builds prayer and
     * reading titles in English whatever the default locale.
     */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter LONG_DATE = DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy", Locale.ENGLISH);
    /** The gateway sends the browser back to the order's return URL with one of these statuses. */
    static final String RETURN_URL = "http://pay.example/";

    /**
     * An account is reachable both by phone and by its current token. Its expiry stays null until
     * a card or carrier payment extends it.
     */
    static class Account {
        int id;
        String phone, password, email, token, createdAt;
        LocalDate expiry;
    }

    /**
     * completed is set the first time payPage credits the order, so later visits to the same
     * reference never extend the subscription again.
     */
    static class CardOrder {
        Account account;
        String period;
        boolean completed;
    }

    /**
     * carrierAuth creates a session, carrierPayment marks it paid, and carrierOrder marks it
     * claimed, so each paid session extends at most one subscription.
     */
    static class CarrierSession {
        String mdn, code;
        int amount;
        boolean paid, claimed;
    }

    private final HttpServer server;
    private final JsonObject content;
    /**
     * Every map and set here is touched only under the Backend monitor: the request thread holds
     * it inside handle, and the test-facing methods are synchronized.
     */
    private final Map<String, Account> byPhone = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, CardOrder> orders = new HashMap<>();
    private final Map<String, CarrierSession> sessions = new HashMap<>();
    /**
     * Holds phone numbers, and each successful card or carrier payment removes one, so one
     * recordPayment call lets exactly one payment through.
     */
    private final Set<String> recordedPayments = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;
    private String lastPath;

    /**
     * content.json is read from the classpath next to this class. Port 0 lets the OS choose a free
     * port, which root() reads back. The constructor only binds and registers the handler; start()
     * must run before any request is served.
     */
    private Backend() throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                Backend.class.getResourceAsStream("content.json"), StandardCharsets.UTF_8)) {
            content = JsonParser.parseReader(in).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static Backend start() throws IOException {
        Backend backend = new Backend();
        backend.server.start();
        return backend;
    }

    /**
     * A delay of 0 stops the server at once without waiting for exchanges in progress.
     */
    public void stop() {
        server.stop(0);
    }

    private String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** What Endpoints.URL_BASE is set to. */
    public String baseUrl() {
        return root() + "api/";
    }

    /** What Endpoints.URL_MTN_API_AUTH_BASE is set to. */
    public String carrierAuthUrl() {
        return root() + "carrier/auth/";
    }

    /** What Endpoints.URL_MTN_API_PAYMENT_REQ is set to. */
    public String carrierPaymentUrl() {
        return root() + "carrier/payment";
    }

    /** A test's own call: the next card or carrier payment of this phone number goes through. */
    public synchronized void recordPayment(String phone) {
        recordedPayments.add(phone);
    }

    /** A test's own call: the path of the last request served, such as "api/newsarticles/all". */
    public synchronized String lastPath() {
        return lastPath;
    }

    /** A test's own call: the code the carrier "sent by SMS" for a billing session. */
    public synchronized String verificationCode(String ssid) {
        CarrierSession session = sessions.get(ssid);
        return session == null ? null : session.code;
    }

    /**
     * Query and form-body parameters are merged into one map, and a body value overwrites a query
     * value of the same name. Routing and lastPath are updated under the lock; the reply is
     * written after the lock is released.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(body));
        String path = exchange.getRequestURI().getPath().substring(1);
        String[] reply;
        synchronized (this) {
            lastPath = path;
            reply = route(path, params);
        }
        if (reply[0].equals("302")) {
            exchange.getResponseHeaders().add("Location", reply[1]);
            // A length of -1 tells HttpServer that a redirect carries no body.
            exchange.sendResponseHeaders(302, -1);
        } else {
            byte[] bytes = reply[1].getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", reply[2]);
            // An empty body gives length 0, which HttpServer treats as chunked output; it still
            // sends no bytes.
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /**
     * Splits on '&' and URL-decodes each key and value, so '+' becomes a space. A pair with no '='
     * or an empty key is dropped: "a=1&b&=2" gives only a=1. A repeated key keeps its last value.
     */
    private static Map<String, String> form(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** Returns {status code, body or redirect location, content type}. */
    private String[] route(String path, Map<String, String> p) {
        if (path.equals("pay")) return payPage(p);
        if (path.equals("carrier/auth/")) return json(carrierAuth(p));
        if (path.equals("carrier/payment")) return json(carrierPayment(p));
        if (!path.startsWith("api/")) return new String[]{"404", "Not found", "text/plain"};
        String[] seg = path.substring(4).split("/");
        switch (seg[0]) {
            case "register":
                return json(register(p));
            case "login":
                return json(login(p));
            case "forgotpassword":
                return json(forgotPassword(p.get("email")));
            case "newsarticles":
                return json(news(seg));
        }
        Account account = byToken.get(p.get("token"));
        if (account == null) return json(meta(1, "Invalid token, please log in again"));
        switch (seg[0]) {
            case "daily_readings":
            case "morning_prayers":
            case "midday_prayers":
            case "evening_prayers":
            case "night_prayers":
                return json(daily(seg));
            case "monthly_messages":
                return json(monthly(seg));
            case "p1":
                return json(cardOrder(account, p));
            case "subscription":
                return json(subscription(account));
            case "order":
                return json(carrierOrder(account, p.get("subType")));
        }
        return new String[]{"404", "Not found", "text/plain"};
    }

    /**
     * Every JSON reply is HTTP 200; failure is signalled only by meta.status or the carrier status
     * inside the body.
     */
    private static String[] json(JsonObject obj) {
        return new String[]{"200", obj.toString(), "application/json; charset=utf-8"};
    }

    private static JsonObject meta(int status, String message) {
        JsonObject meta = new JsonObject();
        meta.addProperty("status", status);
        meta.addProperty("message", message);
        JsonObject response = new JsonObject();
        response.add("meta", meta);
        return response;
    }

    private static JsonObject ok(String message, String key, JsonElement value) {
        JsonObject response = meta(0, message);
        JsonObject data = new JsonObject();
        data.add(key, value);
        response.add("data", data);
        return response;
    }

    // Accounts

    private JsonObject register(Map<String, String> p) {
        String phone = p.get("phone");
        if (isBlank(phone) || isBlank(p.get("password")) || isBlank(p.get("email"))) {
            return meta(1, "Phone number, email and password are required");
        }
        if (byPhone.containsKey(phone)) {
            return meta(1, "This phone number is already registered");
        }
        Account account = new Account();
        account.id = nextId++;
        account.phone = phone;
        account.password = p.get("password");
        account.email = p.get("email");
        account.createdAt = LocalDateTime.now().format(CREATED);
        byPhone.put(phone, account);
        return ok("Registration successful", "user", user(account, newToken(account)));
    }

    /**
     * An unknown phone and a wrong password get the same message. Each login issues a new token,
     * so any earlier token stops working.
     */
    private JsonObject login(Map<String, String> p) {
        Account account = byPhone.get(p.get("phone"));
        if (account == null || !account.password.equals(p.get("password"))) {
            return meta(1, "Invalid phone number or password");
        }
        return ok("Login successful", "user", user(account, newToken(account)));
    }

    /**
     * On an account's first token the old token is null, and removing a null key from a HashMap
     * does nothing. 16 random bytes give a 32-character token.
     */
    private String newToken(Account account) {
        byToken.remove(account.token);
        account.token = hex(16);
        byToken.put(account.token, account);
        return account.token;
    }

    /**
     * expiry_date is sent as a JSON null until a payment sets it, the shape ParseUser turns into a
     * null expiry.
     */
    private static JsonObject user(Account account, String token) {
        JsonObject user = new JsonObject();
        user.addProperty("id", account.id);
        user.addProperty("token", token);
        user.addProperty("phone", account.phone);
        user.addProperty("created_at", account.createdAt);
        if (account.expiry == null) user.add("expiry_date", JsonNull.INSTANCE);
        else user.addProperty("expiry_date", account.expiry.format(DAY));
        return user;
    }

    /**
     * String.valueOf keeps a missing email from throwing. The match ignores case and succeeds on
     * any registered account.
     */
    private JsonObject forgotPassword(String email) {
        for (Account account : byPhone.values()) {
            if (account.email.equalsIgnoreCase(String.valueOf(email))) {
                return meta(0, "Instructions to reset your password were sent to " + email);
            }
        }
        return meta(1, "No account is registered with that email");
    }

    // Content

    private JsonObject daily(String[] seg) {
        LocalDate date;
        try {
            date = LocalDate.parse(seg[1] + "-" + seg[2] + "-" + seg[3]);
        } catch (RuntimeException e) {
            return meta(1, "There is no content for that date");
        }
        // The id packs the date as digits: year×10000, plus month×100, plus day, so the 9th of
        // March adds 309 to year×10000.
        int id = date.getYear() * 10000 + date.getMonthValue() * 100 + date.getDayOfMonth();
        String day = date.format(LONG_DATE);
        // Readings come from the "readings" array and prayers from the array named after the kind.
        // The day of the year picks the item, cycling through the array.
        JsonObject item = pick(seg[0].equals("daily_readings") ? "readings" : seg[0], date.getDayOfYear());
        item.addProperty("id", id);
        item.addProperty("daily_devotion_id", id);
        if (seg[0].equals("daily_readings")) {
            item.addProperty("title", "Mass of " + day);
            // second_reading is overwritten with an empty string on every day but Sunday
            // (day-of-week value 7).
            if (date.getDayOfWeek().getValue() != 7) item.addProperty("second_reading", "");
            return ok("Success", "daily_reading", item);
        }
        // The display name is the kind up to its first underscore, capitalised: "night_prayers"
        // gives "Night", "midday_prayers" gives "Midday".
        String name = seg[0].substring(0, 1).toUpperCase() + seg[0].substring(1, seg[0].indexOf('_'));
        item.addProperty("title", name + " Prayer, " + day);
        JsonObject response = ok("Success", seg[0], item);
        // The prayer parsers take their date from this daily_devotion block's full_date.
        JsonObject devotion = new JsonObject();
        devotion.addProperty("title", name + " Prayer, " + day);
        devotion.addProperty("long_date_description", day);
        devotion.addProperty("full_date", day);
        response.getAsJsonObject("data").add("daily_devotion", devotion);
        return response;
    }

    /**
     * LocalDate.of rejects a month outside 1–12, and a missing or non-numeric segment fails too;
     * all of these get the same error reply. The id is year×100 + month, so month 12 makes it end
     * in 12.
     */
    private JsonObject monthly(String[] seg) {
        int year, month;
        try {
            year = Integer.parseInt(seg[1]);
            month = Integer.parseInt(seg[2]);
            LocalDate.of(year, month, 1);
        } catch (RuntimeException e) {
            return meta(1, "There is no message for that month");
        }
        JsonObject item = pick("monthly_messages", month);
        item.addProperty("id", year * 100 + month);
        item.addProperty("month", month);
        item.addProperty("year", year);
        return ok("Success", "monthly_messages", item);
    }

    /**
     * Picks item index mod size, so a day of year of 366 over 7 items picks item 2. The copy is
     * deep so the properties callers add do not change the loaded content.
     */
    private JsonObject pick(String kind, int index) {
        JsonArray items = content.getAsJsonArray(kind);
        return items.get(index % items.size()).getAsJsonObject().deepCopy();
    }

    /** newsarticles/all, or newsarticles/start/stop/number: ids between start and stop (0 leaves
     *  that side open), newest first, at most number. */
    private JsonObject news(String[] seg) {
        // Bounds are exclusive, and 0 leaves that side open. For 5/9/10 the page holds the ids 6,
        // 7 and 8 present in content, newest first. A number of 0 gives an empty page.
        long start = 0, stop = 0, number = Long.MAX_VALUE;
        if (seg.length == 4) {
            try {
                start = Long.parseLong(seg[1]);
                stop = Long.parseLong(seg[2]);
                number = Long.parseLong(seg[3]);
            } catch (NumberFormatException e) {
                return meta(1, "Invalid article range");
            }
        } else if (seg.length != 2 || !seg[1].equals("all")) {
            return meta(1, "Invalid article range");
        }
        List<JsonObject> articles = new ArrayList<>();
        for (JsonElement e : content.getAsJsonArray("news")) {
            long id = e.getAsJsonObject().get("id").getAsLong();
            if ((start == 0 || id > start) && (stop == 0 || id < stop)) articles.add(e.getAsJsonObject());
        }
        articles.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        JsonArray page = new JsonArray();
        for (int i = 0; i < articles.size() && i < number; i++) page.add(articles.get(i));
        return ok("Success", "params", page);
    }

    // Card payment

    private JsonObject cardOrder(Account account, Map<String, String> p) {
        // The price is looked up as prices[subType][currCode]. A missing parameter becomes the key
        // "null", which finds nothing and gets the error. One random 8-byte reference serves as
        // both orderId and paymentRef, and is the key payPage later looks up.
        JsonObject periods = content.getAsJsonObject("prices");
        JsonObject prices = periods.getAsJsonObject(String.valueOf(p.get("subType")));
        if (prices == null || !prices.has(String.valueOf(p.get("currCode")))) {
            return meta(1, "Unknown subscription period or currency");
        }
        CardOrder order = new CardOrder();
        order.account = account;
        order.period = p.get("subType");
        String reference = hex(8);
        orders.put(reference, order);

        JsonObject params = new JsonObject();
        params.addProperty("orderId", reference);
        params.addProperty("currCode", p.get("currCode"));
        params.addProperty("amt", prices.get(p.get("currCode")).getAsString());
        // Only YR is described as yearly; every other period, DAY included, is called monthly.
        params.addProperty("prod", "Catholic Devotion " + (order.period.equals("YR") ? "yearly" : "monthly"));
        params.addProperty("email", account.email);
        params.addProperty("mercPhone", "08000000000");
        params.addProperty("paymentRef", reference);
        params.addProperty("returnUrl", RETURN_URL);
        JsonObject response = ok("Order created", "params", params);
        // The gateway URL points back at this server's /pay, so the form the app submits arrives
        // at payPage.
        response.getAsJsonObject("data").addProperty("payment_gateway_url", root() + "pay");
        return response;
    }

    /** The gateway's page: the form arrives here and the browser is sent back to the return URL. */
    private String[] payPage(Map<String, String> p) {
        // A reference is credited only once, and only by consuming a recorded payment for the
        // order owner's phone. Without one the browser goes back with status=failure. The status
        // is appended to the returnUrl the form sent, or to RETURN_URL when it sent none.
        CardOrder order = orders.get(p.get("paymentReference"));
        String returnUrl = p.getOrDefault("returnUrl", RETURN_URL);
        if (order == null) return new String[]{"404", "Unknown payment reference", "text/plain"};
        if (!order.completed && recordedPayments.remove(order.account.phone)) {
            order.completed = true;
            extend(order.account, order.period);
        }
        return new String[]{"302", returnUrl + "?status=" + (order.completed ? "success" : "failure"), null};
    }

    /**
     * Active means an expiry of today or later. subscribe is sent as the string "1" or "0", not as
     * a number.
     */
    private JsonObject subscription(Account account) {
        JsonObject sub = new JsonObject();
        boolean active = account.expiry != null && !account.expiry.isBefore(LocalDate.now());
        sub.addProperty("subscribe", active ? "1" : "0");
        if (account.expiry == null) sub.add("expiry_date", JsonNull.INSTANCE);
        else sub.addProperty("expiry_date", account.expiry.format(DAY));
        return ok("Success", "subscription", sub);
    }

    /**
     * Extends from today when there is no expiry or it has passed, otherwise from the current
     * expiry, so renewals stack. DAY adds a day, YR a year, and any other period a month; an
     * expiry ten days ahead plus MTH becomes one month after that expiry.
     */
    private static void extend(Account account, String period) {
        LocalDate from = account.expiry == null || account.expiry.isBefore(LocalDate.now())
                ? LocalDate.now() : account.expiry;
        account.expiry = period.equals("DAY") ? from.plusDays(1)
                : period.equals("YR") ? from.plusYears(1) : from.plusMonths(1);
    }

    // Carrier billing: top-level status, 1 for success

    private static JsonObject carrier(int status, String key, String text) {
        JsonObject response = new JsonObject();
        response.addProperty("status", status);
        response.addProperty(key, text);
        return response;
    }

    /**
     * Checks run in order: password, then amount, then mdn. Only 15, 200 or 2000 is accepted as an
     * amount. The verification code is four digits, 1000 to 9999, and transaction_id is simply the
     * number of sessions so far.
     */
    private JsonObject carrierAuth(Map<String, String> p) {
        if (isBlank(p.get("password"))) return carrier(104, "response", "Invalid Password");
        int amount;
        try {
            amount = Integer.parseInt(p.get("amount"));
        } catch (NumberFormatException e) {
            return carrier(109, "response", "price is not provided");
        }
        if (amount != 15 && amount != 200 && amount != 2000) {
            return carrier(109, "response", "price is not provided");
        }
        if (isBlank(p.get("mdn"))) return carrier(106, "response", "ssid is not provided");
        CarrierSession session = new CarrierSession();
        session.mdn = p.get("mdn");
        session.amount = amount;
        session.code = String.valueOf(1000 + random.nextInt(9000));
        String ssid = hex(8);
        sessions.put(ssid, session);
        JsonObject response = carrier(1, "message", "A verification code was sent to " + session.mdn);
        response.addProperty("ssid", ssid);
        response.addProperty("transaction_id", sessions.size());
        response.addProperty("response", "Authenticated");
        return response;
    }

    /**
     * An unknown ssid gets 110, whose message ParseMtnAuth maps, and a wrong code gets status 0. A
     * session already paid is confirmed again without using another recorded payment; otherwise
     * one recorded payment for its mdn is consumed.
     */
    private JsonObject carrierPayment(Map<String, String> p) {
        CarrierSession session = sessions.get(p.get("ssid"));
        if (session == null) return carrier(110, "response", "ssid is not valid");
        if (!session.code.equals(p.get("verification_code"))) {
            return carrier(0, "response", "The verification code is not valid");
        }
        if (!session.paid && !recordedPayments.remove(session.mdn)) {
            return carrier(0, "response", "Payment was not completed: insufficient airtime balance");
        }
        session.paid = true;
        JsonObject response = carrier(1, "message", "Payment successful");
        response.addProperty("transaction_id", sessions.size());
        return response;
    }

    /** order/new_mtn: records a paid, not yet claimed carrier session of the period's amount. */
    private JsonObject carrierOrder(Account account, String subType) {
        // An unknown subType gives -1, which no session holds, so it ends in the error reply. The
        // first paid, unclaimed session of that amount, in HashMap order, is claimed whichever
        // phone paid it, and then the calling account is extended.
        int amount = "DAY".equals(subType) ? 15 : "MTH".equals(subType) ? 200 : "YR".equals(subType) ? 2000 : -1;
        for (Map.Entry<String, CarrierSession> entry : sessions.entrySet()) {
            CarrierSession session = entry.getValue();
            if (session.paid && !session.claimed && session.amount == amount) {
                session.claimed = true;
                extend(account, subType);
                JsonObject params = new JsonObject();
                params.addProperty("orderId", entry.getKey());
                return ok("Subscription updated", "params", params);
            }
        }
        return meta(1, "No carrier payment was found for this subscription");
    }

    /**
     * Two lowercase hex digits per byte, so 8 bytes give 16 characters.
     */
    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    /**
     * Null, empty and whitespace-only values all count as blank.
     */
    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
