// Stand-in for the app's own web service (apiV2), which can't be had here; see the class comment.
package com.garvirio.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own web service (apiV2 on app.shop.example and app.designerhub.example),
 * which can't be had here. It keeps accounts, designers, portfolios, feeds, the shop's cart,
 * addresses and orders in memory while it runs, starting from seed.json beside this file. Each
 * WebserviceManager request is answered at /apiV2/{request name in lower case}.php, plus the URLs
 * that the app names itself (add_device_id.php, place_order_coupon.php - over https only -, the policy
 * pages). The payment gateway part never takes money: a payment stays unpaid unless a test calls markPaid.
 * It listens on 127.0.0.1 only, on ports "stub.http.port" (80) and "stub.https.port" (443); for
 * https it makes a key at start and points the JVM's trust store setting at it.
 * Start: StubServer.start() / stop() from tests, or its main method.
 */
public class StubServer {

    private static final long DAY = 24L * 3600 * 1000;
    private static final String SUCCESS = "Success", ERROR = "Error", EXPIRED = "Expired";
    private static final String PASS = "changeit";

    private static HttpServer http;
    private static HttpsServer https;
    private static StubServer data;

    private final JsonObject seed;
    private final long started = System.currentTimeMillis();
    private long nextId = 1000;
    private final Map<Long, JsonObject> designers = new LinkedHashMap<>();
    private final Map<Long, JsonObject> browsers = new LinkedHashMap<>();
    private final List<JsonObject> portfolios = new ArrayList<>();
    private final Set<String> favourites = new HashSet<>();
    private final Map<String, Long> visits = new HashMap<>();
    private final Map<Long, JsonObject> clicks = new HashMap<>();
    private final Map<String, Long> feedSeen = new HashMap<>();
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, List<JsonObject>> carts = new HashMap<>();
    private final Map<String, List<JsonObject>> addresses = new HashMap<>();
    private final Map<String, JsonObject> checkouts = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final Map<String, String> mail = new HashMap<>();

    /** A request with a missing or wrong field. */
    private static class Bad extends Exception {
        Bad(String message) {
            super(message);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("StubServer: http " + http.getAddress() + (https != null ? ", https " + https.getAddress() : "")
                + ", trust store " + System.getProperty("javax.net.ssl.trustStore"));
    }

    public static synchronized void start() throws Exception {
        if (http != null) return;
        data = new StubServer(loadSeed());
        // Listens where the app's host name points (the hosts file of the run), else on 127.0.0.1.
        String host;
        try {
            host = java.net.InetAddress.getByName("app.shop.example").getHostAddress();
        } catch (java.net.UnknownHostException e) {
            host = "127.0.0.1";
        }
        http = HttpServer.create(new InetSocketAddress(host, Integer.getInteger("stub.http.port", 80)), 0);
        http.createContext("/", StubServer::handle);
        http.start();
        int httpsPort = Integer.getInteger("stub.https.port", 443);
        if (httpsPort >= 0) {
            https = HttpsServer.create(new InetSocketAddress(host, httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", StubServer::handle);
            https.start();
        }
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        http = null;
        https = null;
        data = null;
    }

    /** A test's own call: the payment of this checkout counts as made from now on. */
    public static void markPaid(String checkoutId) {
        synchronized (data) {
            data.checkouts.get(checkoutId).addProperty("paid", true);
        }
    }

    /** A test's own call: the ad setting (ads_display, 0 or 1) that get_ad_setting answers from now on. */
    public static void setAdsDisplay(int value) {
        synchronized (data) {
            data.seed.addProperty("ads_display", value);
        }
    }

    /** The last mail the server sent to this address (password resets), or null. */
    public static String sentMail(String email) {
        synchronized (data) {
            return data.mail.get(email.toLowerCase(Locale.US));
        }
    }

    /** What the server keeps for this device (add_device_id.php), "https" telling whether it came over https, or null. */
    public static JsonObject device(String deviceId) {
        synchronized (data) {
            return data.devices.get(deviceId);
        }
    }

    /** The users reported so far (report_user). */
    public static List<JsonObject> reports() {
        synchronized (data) {
            return new ArrayList<>(data.reports);
        }
    }

    private static JsonObject loadSeed() throws Exception {
        InputStream in = StubServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            in = new FileInputStream(System.getProperty("stub.seed", "stubs/com/garvirio/server/seed.json"));
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Makes a key for the host names the app uses and trusts it through the JVM's trust store setting. */
    private static SSLContext sslContext() throws Exception {
        File dir = new File(System.getProperty("stub.ssl.dir", System.getProperty("java.io.tmpdir") + "/garvirio-stub-ssl"));
        dir.mkdirs();
        File key = new File(dir, "key.p12"), cert = new File(dir, "stub.cer"), trust = new File(dir, "trust.p12");
        key.delete();
        cert.delete();
        trust.delete();
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        run(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=app.shop.example", "-ext", "SAN=dns:app.shop.example,dns:app.designerhub.example,dns:localhost,ip:127.0.0.1",
                "-keystore", key.getPath(), "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS);
        run(keytool, "-exportcert", "-alias", "stub", "-keystore", key.getPath(), "-storepass", PASS, "-file", cert.getPath());
        run(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", cert.getPath(), "-keystore", trust.getPath(),
                "-storetype", "PKCS12", "-storepass", PASS);
        System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(key)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IllegalStateException(out);
    }

    // ---- HTTP ----

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            String base = (exchange instanceof HttpsExchange ? "https://" : "http://")
                    + exchange.getRequestHeaders().getFirst("Host") + "/apiV2/";
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, Object> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
            } else if (!type.startsWith("application/json")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            if (path.contains("/uploads/") || path.contains("/images/")) {
                byte[] image = path.contains("/uploads/") ? data.uploads.get(name) : placeholder(name);
                send(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
            } else if (name.endsWith(".html")) {
                JsonElement page = data.seed.getAsJsonObject("pages").get(name);
                send(exchange, page == null ? 404 : 200, "text/html; charset=utf-8",
                        (page == null ? "Not found" : page.getAsString()).getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject answer;
                synchronized (data) {
                    try {
                        answer = name.equals("place_order_coupon.php") && exchange instanceof HttpsExchange
                                ? data.placeOrder(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject())
                                : data.dispatch(name.replace(".php", "").toLowerCase(Locale.US), params, base);
                    } catch (Bad bad) {
                        answer = result(ERROR, bad.getMessage());
                    }
                }
                send(exchange, answer == null ? 404 : 200, "application/json; charset=utf-8",
                        (answer == null ? result(ERROR, "Unknown request") : answer).toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static void parseForm(String form, Map<String, Object> params) throws Exception {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text fields become Strings, file fields byte[]. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, Object> params) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : all.split(java.util.regex.Pattern.quote(delimiter))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            int at = head.indexOf("name=\"");
            if (at < 0) continue;
            String field = head.substring(at + 6, head.indexOf('"', at + 6));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            params.put(field, head.contains("filename=") ? bytes : new String(bytes, StandardCharsets.UTF_8));
        }
    }

    /** A plain solid square whose colour comes from its name. */
    private static byte[] placeholder(String name) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- data ----

    private StubServer(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("designers")) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            d.addProperty("expiry_date", date(started + d.remove("expires_in_days").getAsLong() * DAY));
            d.addProperty("updated", started - d.remove("updated_days_ago").getAsLong() * DAY);
            designers.put(d.get("user_id").getAsLong(), d);
        }
        for (JsonElement e : seed.getAsJsonArray("browsers")) {
            browsers.put(e.getAsJsonObject().get("browser_id").getAsLong(), e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : seed.getAsJsonArray("portfolios")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("portfolio_id", ++nextId);
            p.addProperty("created", started - p.remove("days_ago").getAsLong() * DAY);
            portfolios.add(p);
        }
    }

    private JsonObject dispatch(String request, Map<String, Object> p, String base) throws Bad {
        switch (request) {
            case "add_device_id": {
                JsonObject device = new JsonObject();
                for (String key : new String[]{"device_token", "platform", "is_login", "user_id", "userType", "version"}) {
                    device.addProperty(key, opt(p, key));
                }
                device.addProperty("https", base.startsWith("https"));
                devices.put(need(p, "device_id"), device);
                return result(SUCCESS, "Device registered");
            }
            case "designer_login": {
                JsonObject d = findByEmail(designers.values(), "user_email", need(p, "user_email"));
                if (d == null || !d.get("password").getAsString().equals(need(p, "user_password"))) {
                    return result(ERROR, "Invalid email or password");
                }
                return with(result(SUCCESS, "Login successful"), "userinfo", designerJson(d, base, null));
            }
            case "browser_login": {
                JsonObject b = findByEmail(browsers.values(), "browser_email", need(p, "browser_email"));
                if (b == null || !b.get("password").getAsString().equals(need(p, "browser_password"))) {
                    return result(ERROR, "Invalid email or password");
                }
                return with(result(SUCCESS, "Login successful"), "data", browserJson(b));
            }
            case "user_registration": {
                String email = need(p, "user_email");
                if (findByEmail(designers.values(), "user_email", email) != null) {
                    return result(ERROR, "This email is already registered");
                }
                JsonObject d = new JsonObject();
                d.addProperty("user_id", ++nextId);
                d.addProperty("password", need(p, "user_password"));
                d.addProperty("subscription_status", "Trial");
                d.addProperty("subscription_type", "0");
                d.addProperty("expiry_date", date(System.currentTimeMillis() + seed.get("trial_days").getAsLong() * DAY));
                d.addProperty("sale_mode", "0");
                d.addProperty("chat_mode", "1");
                d.addProperty("user_image", "");
                updateDesigner(d, p, base);
                designers.put(d.get("user_id").getAsLong(), d);
                return with(result(SUCCESS, "Your account has been created. Please log in."), "userinfo", designerJson(d, base, null));
            }
            case "update_profile": {
                JsonObject d = designer(p, "user_id");
                JsonObject other = findByEmail(designers.values(), "user_email", need(p, "user_email"));
                if (other != null && other != d) return result(ERROR, "This email is already registered");
                updateDesigner(d, p, base);
                return with(result(SUCCESS, "Your profile has been updated"), "userinfo", designerJson(d, base, null));
            }
            case "browser_registration": {
                String email = need(p, "browser_email");
                if (findByEmail(browsers.values(), "browser_email", email) != null) {
                    return result(ERROR, "This email is already registered");
                }
                JsonObject b = new JsonObject();
                b.addProperty("browser_id", ++nextId);
                b.addProperty("profile_name", need(p, "profile_name"));
                b.addProperty("browser_email", email);
                b.addProperty("password", need(p, "browser_password"));
                b.addProperty("browser_image", "");
                b.addProperty("browser_image_thumb", "");
                browsers.put(b.get("browser_id").getAsLong(), b);
                return with(result(SUCCESS, "Your account has been created"), "data", browserJson(b));
            }
            case "change_password": {
                JsonObject d = designer(p, "user_id");
                if (!d.get("password").getAsString().equals(need(p, "old_password"))) {
                    return result(ERROR, "The old password is not correct");
                }
                d.addProperty("password", need(p, "new_password"));
                return result(SUCCESS, "Your password has been changed");
            }
            case "forget_password": {
                String email = need(p, "email_id");
                JsonObject account = findByEmail(designers.values(), "user_email", email);
                if (account == null) account = findByEmail(browsers.values(), "browser_email", email);
                if (account == null) return result(ERROR, "No account uses this email");
                String password = UUID.randomUUID().toString().substring(0, 8);
                account.addProperty("password", password);
                mail.put(email.toLowerCase(Locale.US), "Your new password is " + password);
                return result(SUCCESS, "A new password has been sent to your email");
            }
            case "logout": {
                JsonObject device = devices.get(need(p, "device_id"));
                if (device != null) device.addProperty("is_login", "0");
                return result(SUCCESS, "You have been logged out");
            }
            case "country_category_role_list": {
                JsonObject lists = new JsonObject();
                lists.add("country", seed.get("countries"));
                lists.add("category", seed.get("categories"));
                lists.add("role", seed.get("roles"));
                return with(result(SUCCESS, "Lists"), "data", lists);
            }
            case "get_categories_list":
                return with(result(SUCCESS, "Categories"), "category", seed.get("categories"));
            case "get_all_contrylist": {
                JsonArray names = new JsonArray();
                for (JsonElement c : seed.getAsJsonArray("countries")) names.add(c.getAsJsonObject().get("country_name"));
                return with(result(SUCCESS, "Countries"), "countries", names);
            }
            case "get_contrylist": {
                long category = num(p, "category_id");
                boolean lastWeek = "last_week".equals(opt(p, "designer_filter"));
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("countries")) {
                    JsonObject c = e.getAsJsonObject().deepCopy();
                    int count = 0;
                    for (JsonObject d : designers.values()) {
                        if (d.get("user_category_id").getAsLong() == category && d.get("user_country_id").getAsLong() == c.get("country_id").getAsLong()
                                && (!lastWeek || lastUpdate(d) > System.currentTimeMillis() - 7 * DAY)) count++;
                    }
                    c.addProperty("country_designers_count", count);
                    c.addProperty("country_flag", imageUrl(base, c.get("country_flag").getAsString()));
                    list.add(c);
                }
                return with(result(SUCCESS, "Countries"), "country", list);
            }
            case "get_designer_list":
            case "search_designer":
            case "search_within_designer": {
                boolean all = request.equals("search_within_designer");
                long country = all ? 0 : num(p, "country_id"), category = all ? 0 : num(p, "category_id");
                // Search mode's first page asks within all designers with no text yet.
                String text = request.equals("get_designer_list") ? "" : (all ? opt(p, "search_text") : need(p, "search_text")).toLowerCase(Locale.US);
                boolean lastWeek = "last_week".equals(opt(p, "designer_filter"));
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject d : designers.values()) {
                    if ((all || d.get("user_category_id").getAsLong() == category && d.get("user_country_id").getAsLong() == country)
                            && d.get("user_name").getAsString().toLowerCase(Locale.US).contains(text)
                            && (!lastWeek || lastUpdate(d) > System.currentTimeMillis() - 7 * DAY)) found.add(d);
                }
                found.sort(Comparator.comparingLong(d -> -lastUpdate(d)));
                return with(result(SUCCESS, "Designers"), "designers", designerPage(found, p, base, null));
            }
            case "get_favourite_designer": {
                String viewer = viewer(p);
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject d : designers.values()) {
                    if (favourites.contains(viewer + "|" + d.get("user_id").getAsLong())) found.add(d);
                }
                return with(result(SUCCESS, "Favourite designers"), "designers", designerPage(found, p, base, viewer));
            }
            case "set_favourite_designer": {
                String key = viewer(p) + "|" + designer(p, "designer_id").get("user_id").getAsLong();
                boolean added = favourites.add(key);
                if (!added) favourites.remove(key);
                JsonObject status = new JsonObject();
                status.addProperty("fav_status", added ? 1 : 0);
                return with(result(SUCCESS, added ? "Added to favourites" : "Removed from favourites"), "data", status);
            }
            case "get_profile_info":
                return with(result(SUCCESS, "Profile"), "userinfo", designerJson(designer(p, "user_id"), base, null));
            case "designer_sort_profile": {
                JsonObject d = designer(p, "designer_id");
                JsonObject profile = new JsonObject();
                profile.addProperty("viewer_count", String.valueOf(clicks(d).get("profile_count").getAsLong()));
                for (String key : new String[]{"subscription_status", "subscription_type", "expiry_date", "chat_mode", "sale_mode"}) {
                    profile.add(key, d.get(key));
                }
                if (d.get("expiry_date").getAsString().compareTo(date(System.currentTimeMillis())) < 0) {
                    return with(result(EXPIRED, "Your membership has expired. Please buy a membership to keep your profile listed."), "data", profile);
                }
                return with(result(SUCCESS, "Profile"), "data", profile);
            }
            case "set_membership": {
                JsonObject d = designer(p, "designer_id");
                long months = num(p, "subscription_type");
                if (months <= 0 || !"Paid".equals(need(p, "subscription_status"))) throw new Bad("Wrong field: subscription_type");
                String today = date(System.currentTimeMillis());
                String from = d.get("expiry_date").getAsString().compareTo(today) > 0 ? d.get("expiry_date").getAsString() : today;
                d.addProperty("expiry_date", date(parseDate(from) + months * 30 * DAY));
                d.addProperty("subscription_status", "Paid");
                d.addProperty("subscription_type", String.valueOf(months));
                JsonObject membership = new JsonObject();
                for (String key : new String[]{"subscription_status", "subscription_type", "expiry_date"}) membership.add(key, d.get(key));
                return with(result(SUCCESS, "Your membership has been updated"), "data", membership);
            }
            case "get_designer_portfolio":
            case "get_designer_own_portfolio": {
                JsonObject d = designer(p, "designer_id");
                long id = d.get("user_id").getAsLong();
                int page = (int) num(p, "page_number");
                JsonObject answer = result(SUCCESS, "Portfolio");
                if (request.equals("get_designer_portfolio")) {
                    // The share screen names no viewer.
                    String viewer = p.containsKey("userType") ? viewer(p) : "";
                    if (page == 1 && !opt(p, "device_id").isEmpty() && !viewer.equals("d:" + id)) {
                        JsonObject counters = clicks(d);
                        counters.addProperty("profile_count", counters.get("profile_count").getAsLong() + 1);
                    }
                    answer.addProperty("favourite_result", favourites.contains(viewer + "|" + id) ? "1" : "0");
                    answer.addProperty("page_number", page);
                }
                List<JsonObject> own = new ArrayList<>();
                for (JsonObject item : portfolios) if (item.get("designer_id").getAsLong() == id) own.add(item);
                own.sort(Comparator.comparingLong(item -> -item.get("created").getAsLong()));
                int size = (int) num(p, "portfolio_per_page");
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * size; i >= 0 && i < own.size() && i < page * size; i++) list.add(portfolioJson(own.get(i), base));
                return with(answer, "portfolio", list);
            }
            case "upload_portfolio": {
                JsonObject d = designer(p, "designer_id");
                if (!(p.get("portfolio") instanceof byte[])) throw new Bad("Missing field: portfolio");
                JsonObject item = new JsonObject();
                item.addProperty("portfolio_id", ++nextId);
                item.addProperty("designer_id", d.get("user_id").getAsLong());
                item.addProperty("category_id", opt(p, "category_id"));
                item.addProperty("upload", store((byte[]) p.get("portfolio")));
                item.addProperty("portfolio_desc", opt(p, "portfolio_desc"));
                item.addProperty("portfolio_price", opt(p, "portfolio_price"));
                item.addProperty("created", System.currentTimeMillis());
                portfolios.add(item);
                JsonArray list = new JsonArray();
                list.add(portfolioJson(item, base));
                return with(result(SUCCESS, "Your image has been uploaded"), "portfolio", list);
            }
            case "update_portfolio_details": {
                JsonObject item = portfolio(p);
                item.addProperty("portfolio_desc", need(p, "portfolio_desc"));
                item.addProperty("portfolio_price", need(p, "portfolio_price"));
                return result(SUCCESS, "Your image has been updated");
            }
            case "delete_portfolio":
                portfolios.remove(portfolio(p));
                return result(SUCCESS, "Your image has been deleted");
            case "last_visited_timestamp": {
                long id = designer(p, "designer_id").get("user_id").getAsLong();
                String viewer = num(p, "login_designer_id") != 0 ? "d:" + num(p, "login_designer_id") : "v:" + need(p, "device_id");
                visits.put(viewer + "|" + id, System.currentTimeMillis());
                return result(SUCCESS, "Visit saved");
            }
            case "set_track_performance_anlaytics": {
                JsonObject counters = clicks(designer(p, "designer_id"));
                String key = need(p, "type") + "s";
                if (!counters.has(key) || key.equals("profile_counts")) throw new Bad("Wrong field: type");
                counters.addProperty(key, counters.get(key).getAsLong() + 1);
                return result(SUCCESS, "Click saved");
            }
            case "get_track_performance_anlaytics":
                return with(result(SUCCESS, "Analytics"), "data", clicks(designer(p, "designer_id")).deepCopy());
            case "get_feed": {
                List<JsonObject> feeds = feeds(base);
                String user = opt(p, "user_id");
                long seen = feedSeen.getOrDefault(user, 0L);
                int count = 0;
                for (JsonObject f : feeds) if (f.get("timestamp").getAsLong() * 1000 > seen) count++;
                JsonObject answer = with(result(SUCCESS, "Feed"), "data", page(feeds, (int) num(p, "page_number"), (int) num(p, "feed_per_page")));
                answer.addProperty("feed_count", String.valueOf(user.isEmpty() ? feeds.size() : count));
                return answer;
            }
            case "get_feed_details": {
                long id = num(p, "feed_id");
                for (JsonObject f : feeds(base)) if (f.get("id").getAsLong() == id) return with(result(SUCCESS, "Feed"), "data", f);
                return result(ERROR, "This post no longer exists");
            }
            case "update_feed_count":
                feedSeen.put(opt(p, "user_id"), System.currentTimeMillis());
                return result(SUCCESS, "Feed count updated");
            case "get_messages": {
                String type = need(p, "type");
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("messages")) {
                    JsonObject m = e.getAsJsonObject();
                    if (!m.get("type").getAsString().equals(type)) continue;
                    // A notice's timestamp is in milliseconds, as the app reads it.
                    JsonObject notice = dated(m);
                    notice.addProperty("timestamp", notice.get("timestamp").getAsLong() * 1000);
                    list.add(notice);
                }
                if (list.isEmpty()) return result(ERROR, "No messages");
                list.sort(Comparator.comparingLong(m -> -m.get("timestamp").getAsLong()));
                JsonObject answer = with(result(SUCCESS, "Messages"), "data", page(list, (int) num(p, "page_number"), (int) num(p, "message_per_page")));
                answer.addProperty("total_count", list.size());
                return answer;
            }
            case "get_profile_message": {
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("profile_messages")) list.add(dated(e.getAsJsonObject()));
                return with(result(SUCCESS, "Profile messages"), "data", list);
            }
            case "get_ad_setting": {
                JsonObject answer = result(SUCCESS, "Ad setting");
                answer.add("ads_display", seed.get("ads_display"));
                return answer;
            }
            case "enable_sale_mode":
            case "enable_chat_mode": {
                String key = request.equals("enable_sale_mode") ? "sale_status" : "chat_mode_status";
                String value = need(p, key);
                if (!value.equals("0") && !value.equals("1")) throw new Bad("Wrong field: " + key);
                designer(p, "designer_id").addProperty(request.equals("enable_sale_mode") ? "sale_mode" : "chat_mode", value);
                return result(SUCCESS, "Your setting has been saved");
            }
            case "report_user": {
                JsonObject report = new JsonObject();
                report.addProperty("user_id", need(p, "user_id"));
                report.addProperty("reported_by", need(p, "reported_by"));
                report.addProperty("message", opt(p, "message"));
                reports.add(report);
                return result(SUCCESS, "Thank you. The user has been reported.");
            }
            case "get_product_list": {
                String category = opt(p, "category"), search = opt(p, "search").toLowerCase(Locale.US), order = opt(p, "orderby");
                List<JsonObject> found = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("products")) {
                    JsonObject product = e.getAsJsonObject();
                    if ((category.isEmpty() || product.get("category").getAsString().equals(category))
                            && product.get("name").getAsString().toLowerCase(Locale.US).contains(search)) found.add(product);
                }
                Comparator<JsonObject> byPrice = Comparator.comparingDouble(product -> Double.parseDouble(product.get("price").getAsString()));
                Comparator<JsonObject> byDate = Comparator.comparing(product -> product.get("date_created").getAsString());
                found.sort(order.equals("low_price") ? byPrice : order.equals("high_price") ? byPrice.reversed()
                        : order.equals("date") ? byDate : byDate.reversed());
                JsonArray list = new JsonArray();
                for (JsonObject product : found) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"id", "name", "price", "regular_price", "sale_price"}) item.add(key, product.get(key));
                    String image = imageUrl(base, product.getAsJsonArray("images").get(0).getAsJsonObject().get("image").getAsString());
                    item.addProperty("image_thumb", image);
                    item.addProperty("image_url", image);
                    item.addProperty("image_full", image);
                    list.add(item);
                }
                // Ten products a page (the app sends no page size): five rows of the two-column
                // grid more than fill a phone's screen, so scrolling reaches the next page.
                JsonObject answer = with(result(SUCCESS, "Products"), "data", page(toList(list), (int) num(p, "page"), 10));
                answer.addProperty("has_data", list.size() > num(p, "page") * 10);
                return answer;
            }
            case "get_product_details":
                return with(result(SUCCESS, "Product"), "data", productJson(product(num(p, "product_id")), base));
            case "get_cart_items": {
                JsonArray list = new JsonArray();
                for (JsonObject line : cart(need(p, "userID"))) list.add(cartJson(line, base));
                return with(result(SUCCESS, list.size() == 0 ? "Your cart is empty" : "Cart"), "data", list);
            }
            case "add_cart_item":
            case "update_cart_item": {
                List<JsonObject> cart = cart(need(p, "userID"));
                JsonObject line = new JsonObject();
                if (request.equals("update_cart_item")) {
                    line = cartLine(cart, need(p, "cartID"));
                } else {
                    line.addProperty("id", String.valueOf(++nextId));
                }
                JsonObject product = product(num(p, "productID"));
                long qty = num(p, "productQty");
                if (qty <= 0) throw new Bad("Wrong field: productQty");
                if (qty > product.get("stock_quantity").getAsLong()) return result(ERROR, "Only " + product.get("stock_quantity") + " left in stock");
                line.addProperty("userID", need(p, "userID"));
                line.addProperty("productID", product.get("id").getAsString());
                line.addProperty("productQty", String.valueOf(qty));
                // A line added without a size, color or variation has no such field, as a simple product's line.
                if (p.containsKey("productSize")) line.addProperty("productSize", opt(p, "productSize"));
                if (p.containsKey("productColor")) line.addProperty("productColor", opt(p, "productColor"));
                if (p.containsKey("variationID")) line.addProperty("variationID", opt(p, "variationID"));
                if (request.equals("add_cart_item")) cart.add(line);
                return result(SUCCESS, request.equals("add_cart_item") ? "Added to your cart" : "Your cart has been updated");
            }
            case "delete_cart_item": {
                List<JsonObject> cart = cart(need(p, "userID"));
                cart.remove(cartLine(cart, need(p, "cartID")));
                return result(SUCCESS, "Removed from your cart");
            }
            case "clear_cart":
                cart(need(p, "userID")).clear();
                return result(SUCCESS, "Your cart is empty");
            case "get_address_list": {
                List<JsonObject> list = addresses.computeIfAbsent(need(p, "user_id"), k -> new ArrayList<>());
                JsonArray array = new JsonArray();
                for (JsonObject a : list) array.add(a);
                return with(result(SUCCESS, list.isEmpty() ? "No saved addresses" : "Addresses"), "data", array);
            }
            case "add_address_list":
            case "update_address_list":
            case "delete_address_list": {
                List<JsonObject> list = addresses.computeIfAbsent(need(p, "user_id"), k -> new ArrayList<>());
                JsonObject address = new JsonObject();
                if (!request.equals("add_address_list")) {
                    address = null;
                    for (JsonObject a : list) if (a.equals(address(p, "old_address[", "]"))) address = a;
                    if (address == null) return result(ERROR, "This address was not found");
                    if (request.equals("delete_address_list")) {
                        list.remove(address);
                        return result(SUCCESS, "The address has been deleted");
                    }
                }
                JsonObject fields = address(p, "", "");
                if (fields.get("first_name").getAsString().isEmpty() || fields.get("address_1").getAsString().isEmpty()
                        || fields.get("city").getAsString().isEmpty() || fields.get("phone").getAsString().isEmpty()) {
                    throw new Bad("Please fill in the name, address, city and phone");
                }
                for (String key : fields.keySet()) address.add(key, fields.get(key));
                if (request.equals("add_address_list")) list.add(address);
                return with(result(SUCCESS, "The address has been saved"), "data", address);
            }
            case "get_promo_code": {
                cart(need(p, "userID"));
                for (JsonElement e : seed.getAsJsonArray("coupons")) {
                    if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(need(p, "coupon_code"))) {
                        return with(result(SUCCESS, "The promo code has been applied"), "data", e.getAsJsonObject());
                    }
                }
                return result(ERROR, "This promo code is not valid");
            }
            case "checkout": {
                JsonObject checkout = new JsonObject();
                checkout.addProperty("id", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US));
                checkout.addProperty("amount", String.format(Locale.US, "%.2f", Double.parseDouble(need(p, "amount"))));
                checkout.addProperty("currency", need(p, "currency"));
                checkout.addProperty("merchantTransactionId", "T" + (++nextId));
                checkout.addProperty("paid", false);
                JsonObject customer = new JsonObject();
                customer.addProperty("givenName", opt(p, "first_name"));
                customer.addProperty("mobile", opt(p, "mobile"));
                customer.addProperty("email", opt(p, "email"));
                customer.addProperty("merchantCustomerId", need(p, "user_id"));
                JsonObject billing = new JsonObject();
                billing.addProperty("street1", opt(p, "address_1"));
                billing.addProperty("street2", opt(p, "address_2"));
                billing.addProperty("city", opt(p, "city"));
                checkout.add("customer", customer);
                checkout.add("billing", billing);
                checkouts.put(checkout.get("id").getAsString(), checkout);
                JsonObject answer = code("000.200.100", "successfully created checkout");
                answer.add("id", checkout.get("id"));
                return answer;
            }
            case "payment_status": {
                JsonObject checkout = null;
                for (String id : checkouts.keySet()) if (need(p, "resourcePath").equals("/v1/checkouts/" + id + "/payment")) checkout = checkouts.get(id);
                if (checkout == null) return code("200.300.404", "invalid or missing parameter");
                boolean paid = checkout.get("paid").getAsBoolean();
                JsonObject answer = code(paid ? "000.100.110" : "000.200.000", paid
                        ? "Request successfully processed in 'Merchant in Integrator Test Mode'" : "transaction pending: the payment was not made");
                for (String key : new String[]{"id", "amount", "currency", "merchantTransactionId", "customer", "billing"}) answer.add(key, checkout.get(key));
                answer.addProperty("paymentType", "DB");
                return answer;
            }
            default:
                return null;
        }
    }

    /** place_order_coupon.php: the order counts as paid only when its payment was made. */
    private JsonObject placeOrder(JsonObject request) throws Bad {
        if (!request.has("order_info")) throw new Bad("Missing field: order_info");
        JsonObject info = request.getAsJsonObject("order_info");
        if (!info.has("customer_id") || !info.has("line_items") || info.getAsJsonArray("line_items").size() == 0) {
            throw new Bad("Missing field: customer_id or line_items");
        }
        for (JsonElement e : info.getAsJsonArray("line_items")) {
            if (!e.getAsJsonObject().has("product_id")) throw new Bad("Missing field: product_id");
        }
        boolean paid = false;
        for (JsonObject checkout : checkouts.values()) {
            if (checkout.get("merchantTransactionId").getAsString().equals(info.has("transaction_id") ? info.get("transaction_id").getAsString() : "")) {
                paid = checkout.get("paid").getAsBoolean();
            }
        }
        long total = 0;
        for (JsonElement e : info.getAsJsonArray("line_items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject product = product(item.get("product_id").getAsLong());
            long qty = item.get("quantity").getAsLong();
            total += Long.parseLong(product.get("price").getAsString()) * qty;
            if (paid) product.addProperty("stock_quantity", Math.max(0, product.get("stock_quantity").getAsLong() - qty));
        }
        JsonObject order = new JsonObject();
        order.addProperty("order_id", ++nextId);
        order.addProperty("status", paid ? "processing" : "pending");
        order.addProperty("paid", paid);
        order.addProperty("total", String.valueOf(total));
        order.add("order_info", info);
        orders.add(order);
        JsonObject answer = with(result(SUCCESS, paid ? "Your order has been placed" : "Your order is waiting for its payment"), "data", order.deepCopy());
        answer.getAsJsonObject("data").remove("order_info");
        return answer;
    }

    // ---- helpers ----

    private static JsonObject result(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject with(JsonObject o, String key, JsonElement value) {
        o.add(key, value);
        return o;
    }

    private static JsonObject code(String code, String description) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("description", description);
        JsonObject o = new JsonObject();
        o.add("result", result);
        return o;
    }

    private static String opt(Map<String, Object> p, String key) {
        Object value = p.get(key);
        return value instanceof String ? ((String) value).trim() : "";
    }

    private static String need(Map<String, Object> p, String key) throws Bad {
        String value = opt(p, key);
        if (value.isEmpty()) throw new Bad("Missing field: " + key);
        return value;
    }

    private static long num(Map<String, Object> p, String key) throws Bad {
        try {
            return Long.parseLong(need(p, key));
        } catch (NumberFormatException e) {
            throw new Bad("Wrong field: " + key);
        }
    }

    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    private static long parseDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    private static String imageUrl(String base, String name) {
        return base + "images/" + name + ".png";
    }

    private static List<JsonObject> toList(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e.getAsJsonObject());
        return list;
    }

    private static JsonArray page(List<JsonObject> list, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < list.size() && i < page * size; i++) out.add(list.get(i));
        return out;
    }

    private static JsonObject findByEmail(Iterable<JsonObject> accounts, String key, String email) {
        for (JsonObject a : accounts) if (a.get(key).getAsString().equalsIgnoreCase(email)) return a;
        return null;
    }

    private JsonObject designer(Map<String, Object> p, String key) throws Bad {
        JsonObject d = designers.get(num(p, key));
        if (d == null) throw new Bad("This designer was not found");
        return d;
    }

    private JsonObject portfolio(Map<String, Object> p) throws Bad {
        long id = num(p, "portfolio_id");
        for (JsonObject item : portfolios) if (item.get("portfolio_id").getAsLong() == id) return item;
        throw new Bad("This image was not found");
    }

    private JsonObject product(long id) throws Bad {
        for (JsonElement e : seed.getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        throw new Bad("This product was not found");
    }

    /** Who is asking: a designer, a registered shopper, or an anonymous device. */
    private static String viewer(Map<String, Object> p) throws Bad {
        String type = need(p, "userType");
        if (type.equals("designer")) return "d:" + num(p, "login_designer_id");
        if (type.equals("registered_browser")) return "v:" + num(p, "login_browser_id");
        return "v:" + need(p, "device_id");
    }

    private String store(byte[] image) {
        String name = (++nextId) + ".jpg";
        uploads.put(name, image);
        return name;
    }

    private void updateDesigner(JsonObject d, Map<String, Object> p, String base) throws Bad {
        for (String key : new String[]{"user_name", "user_email", "user_role", "user_category_id", "user_country_id"}) need(p, key);
        for (String key : new String[]{"user_name", "user_email", "user_role", "user_category_id", "user_category_name", "user_country_id",
                "user_country_name", "user_state", "user_city", "user_phone", "user_phone_visibility", "facebook_link",
                "facebook_link_visibility", "twitter_link", "twitter_link_visibility", "instagram_link", "instagram_link_visibility",
                "web_link", "web_link_visibility"}) {
            d.addProperty(key, opt(p, key).isEmpty() && key.endsWith("_visibility") ? "0" : opt(p, key));
        }
        if ("0".equals(opt(p, "user_phone"))) d.addProperty("user_phone", "");
        if (p.get("user_image") instanceof byte[]) d.addProperty("user_image", base + "uploads/" + store((byte[]) p.get("user_image")));
        d.addProperty("updated", System.currentTimeMillis());
    }

    private JsonObject designerJson(JsonObject d, String base, String viewer) {
        JsonObject o = d.deepCopy();
        o.remove("password");
        o.remove("updated");
        o.addProperty("user_category", d.get("user_category_name").getAsString());
        o.addProperty("user_country", d.get("user_country_name").getAsString());
        String image = d.get("user_image").getAsString();
        if (!image.isEmpty() && !image.contains("/")) o.addProperty("user_image", imageUrl(base, image));
        long id = d.get("user_id").getAsLong();
        long visited = viewer == null ? Long.MAX_VALUE : visits.getOrDefault(viewer + "|" + id, 0L);
        int added = 0;
        for (JsonObject item : portfolios) {
            if (item.get("designer_id").getAsLong() == id && item.get("created").getAsLong() > visited) added++;
        }
        o.addProperty("new_added_portfolio_count", added);
        return o;
    }

    private JsonArray designerPage(List<JsonObject> found, Map<String, Object> p, String base, String viewer) throws Bad {
        JsonArray list = new JsonArray();
        // Search_Designer is sent without paging and gets every match.
        Iterable<?> shown = p.containsKey("page_number") ? page(found, (int) num(p, "page_number"), (int) num(p, "designer_per_page")) : found;
        for (Object e : shown) {
            list.add(designerJson(((JsonElement) e).getAsJsonObject(), base, viewer));
        }
        return list;
    }

    private static JsonObject browserJson(JsonObject b) {
        JsonObject o = b.deepCopy();
        o.remove("password");
        return o;
    }

    private long lastUpdate(JsonObject d) {
        long last = d.get("updated").getAsLong();
        for (JsonObject item : portfolios) {
            if (item.get("designer_id").getAsLong() == d.get("user_id").getAsLong()) last = Math.max(last, item.get("created").getAsLong());
        }
        return last;
    }

    private JsonObject portfolioJson(JsonObject item, String base) {
        String url = item.has("upload") ? base + "uploads/" + item.get("upload").getAsString() : imageUrl(base, item.get("image").getAsString());
        JsonObject o = new JsonObject();
        o.add("portfolio_id", item.get("portfolio_id"));
        o.addProperty("portfolio_thumb", url);
        o.addProperty("portfolio_medium", url);
        o.addProperty("portfolio_full", url);
        o.add("portfolio_desc", item.get("portfolio_desc"));
        o.add("portfolio_price", item.get("portfolio_price"));
        return o;
    }

    private JsonObject clicks(JsonObject d) {
        return clicks.computeIfAbsent(d.get("user_id").getAsLong(), k -> new Gson().fromJson(
                "{\"www_clicks\":0,\"phone_clicks\":0,\"email_clicks\":0,\"profile_count\":0}", JsonObject.class));
    }

    /** A seed entry with "days_ago" turned into its timestamp in seconds. */
    private JsonObject dated(JsonObject entry) {
        JsonObject o = entry.deepCopy();
        long days = o.has("days_ago") ? o.remove("days_ago").getAsLong() : 0;
        o.addProperty("timestamp", String.valueOf((started - days * DAY) / 1000));
        return o;
    }

    private List<JsonObject> feeds(String base) {
        List<JsonObject> feeds = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("feeds")) {
            JsonObject f = dated(e.getAsJsonObject());
            f.addProperty("timestamp", f.get("timestamp").getAsLong());
            String image = imageUrl(base, f.remove("image").getAsString());
            f.addProperty("image_thumb", image);
            f.addProperty("image_medium", image);
            f.addProperty("image_full", image);
            feeds.add(f);
        }
        feeds.sort(Comparator.comparingLong(f -> -f.get("timestamp").getAsLong()));
        return feeds;
    }

    private JsonObject productJson(JsonObject product, String base) {
        JsonObject o = product.deepCopy();
        int position = 0;
        for (JsonElement e : o.getAsJsonArray("images")) {
            JsonObject image = e.getAsJsonObject();
            image.addProperty("src", imageUrl(base, image.get("image").getAsString()));
            image.addProperty("position", position++);
        }
        o.addProperty("in_stock", o.get("stock_quantity").getAsLong() > 0);
        return o;
    }

    private List<JsonObject> cart(String user) {
        return carts.computeIfAbsent(user, k -> new ArrayList<>());
    }

    private static JsonObject cartLine(List<JsonObject> cart, String id) throws Bad {
        for (JsonObject line : cart) if (line.get("id").getAsString().equals(id)) return line;
        throw new Bad("This item is not in your cart");
    }

    /** A cart line with the product's name, prices, stock and image as they are now. */
    private JsonObject cartJson(JsonObject line, String base) throws Bad {
        JsonObject product = product(line.get("productID").getAsLong());
        JsonObject priced = product;
        for (JsonElement e : product.getAsJsonArray("variations")) {
            if (line.has("variationID") && e.getAsJsonObject().get("id").getAsString().equals(line.get("variationID").getAsString())) priced = e.getAsJsonObject();
        }
        JsonObject o = line.deepCopy();
        o.add("productName", product.get("name"));
        o.add("productPrice", priced.get("price"));
        o.add("regular_price", priced.get("regular_price"));
        o.add("sale_price", priced.get("sale_price"));
        o.addProperty("on_sale", !priced.get("sale_price").getAsString().isEmpty());
        o.addProperty("stockQuantity", product.get("stock_quantity").getAsString());
        o.addProperty("inStock", product.get("stock_quantity").getAsLong() > 0);
        o.addProperty("images", imageUrl(base, product.getAsJsonArray("images").get(0).getAsJsonObject().get("image").getAsString()));
        return o;
    }

    private static JsonObject address(Map<String, Object> p, String prefix, String suffix) {
        JsonObject a = new JsonObject();
        for (String key : new String[]{"first_name", "last_name", "address_1", "address_2", "city", "country", "phone", "phone_code"}) {
            a.addProperty(key, opt(p, prefix + key + suffix));
        }
        return a;
    }
}
