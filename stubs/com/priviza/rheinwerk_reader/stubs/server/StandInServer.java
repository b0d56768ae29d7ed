/*
 * Stand-in for the app's REST server (not the real one). A small in-memory HTTP server on
 * 127.0.0.1 (com.sun.net.httpserver, free port) that answers the paths declared by ApiService,
 * BookApi and TimingOnlineService, plus the service pages and the book files. Every answer is
 * computed from its state and the request. Point the app at it with the system property
 * reader.server = url(). Sample data: SampleData; book files: BookFiles.
 */
package com.priviza.rheinwerk_reader.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    static final long DAY = 24L * 3600 * 1000;
    static final long TOKEN_LIFETIME = DAY;
    static final String ACTIVE = "ACTIVE", INACTIVE = "INACTIVE", PENDING = "PENDING_REACTIVATION",
            LIMIT_REACHED = "DEVICE_LIMIT_REACHED";
    static final SecureRandom RANDOM = new SecureRandom();

    static class Account {
        long customer_id;
        String email, first_name, last_name;
        boolean is_active = true;
        transient String password, newDeviceStatus = ACTIVE;
        transient int deviceLimit = 3;
        transient byte[] apiKey = BookFiles.randomKey();
        transient Map<String, Device> devices = new LinkedHashMap<>();
        transient List<Long> subscriptionIds = new ArrayList<>();
        transient List<Integer> ownedBooks = new ArrayList<>();
        transient Map<String, JsonObject> notes = new LinkedHashMap<>();
        transient Map<Integer, JsonObject> lastReads = new HashMap<>();
        transient Map<Integer, JsonObject> readingLists = new LinkedHashMap<>();
    }

    static class Device {
        String device_id, device_title, status;
        transient long lastActive;
    }

    static class Subscription {
        long id;
        String title;
        boolean is_cancelled;
        transient long end, graceEnd;
    }

    static class Book {
        int id, edition_number, page_number, copyright_year;
        String title, subtitle, isbn, description, release_date;
        List<Map<String, String>> authors;
        List<Long> topic_ids, subscription_ids;
        boolean standalone;
        List<String> highlights, usps, keywords;
        transient String[][] chapters; // {title, paragraph, paragraph, ...}
        transient byte[] key = BookFiles.randomKey();
        transient int color;
    }

    private static class Session {
        Account account;
        String deviceId;
        long expires;
    }

    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<Long, Subscription> subscriptions = new LinkedHashMap<>();
    final Map<Integer, Book> books = new LinkedHashMap<>();
    JsonArray topics = new JsonArray();
    private final Map<String, Session> sessions = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private long clockOffset;
    private int nextId = 1;

    public StandInServer() {
        SampleData.fill(this);
    }

    public StandInServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The value for the system property reader.server, e.g. http://127.0.0.1:41234 */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Ends every token issued so far; the next request with one gets 403. */
    public synchronized void expireTokens() {
        for (Session session : sessions.values()) session.expires = now();
    }

    /** Moves the server's clock (token and subscription expiry, world-clock time). */
    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    /** Lets a subscription run out now, grace period included. */
    public synchronized void expireSubscription(long id) {
        Subscription subscription = subscriptions.get(id);
        subscription.end = subscription.graceEnd = now() - 1;
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    static String iso(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    static String iso(long millis) {
        return iso(millis, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(BookFiles.readAll(in), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), exchange.getRequestURI(),
                        exchange.getRequestHeaders().getFirst("Authorization"), body);
            }
        } catch (RuntimeException e) {
            reply = error(400, "Bad request: " + e);
        }
        if (reply.type != null) exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body == null ? -1 : reply.body.length);
        if (reply.body != null) exchange.getResponseBody().write(reply.body);
        exchange.close();
    }

    private static String[] match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        if (!m.matches()) return null;
        String[] groups = new String[m.groupCount()];
        for (int i = 0; i < groups.length; i++) groups[i] = m.group(i + 1);
        return groups;
    }

    private Reply route(String method, URI uri, String authorization, String body) {
        String path = uri.getPath();
        boolean get = method.equals("GET"), post = method.equals("POST"), put = method.equals("PUT");
        String[] g;
        if (get && path.equals("/api/json/utc/now")) return worldClock();
        if (!path.startsWith("/v1/")) return error(404, "Not found");
        path = path.substring(4);
        if (get && (g = match("service/(faq|privacy|terms|legal)\\.html", path)) != null)
            return new Reply(200, "text/html; charset=utf-8", BookFiles.servicePage(g[0], iso(now(), "yyyy-MM-dd")));
        if (get && (g = match("ebooks/(\\d+)/cover\\.png", path)) != null && books.containsKey(Integer.valueOf(g[0])))
            return new Reply(200, "image/png", BookFiles.coverPng(books.get(Integer.valueOf(g[0]))));
        if (post && path.equals("auth/token")) return login(gson.fromJson(body, JsonObject.class));
        if (post && path.equals("auth/password-reset")) return resetPassword(body);

        // Everything below needs a valid token of a device that is not inactive.
        Session session = authorization != null && authorization.startsWith("Token ")
                ? sessions.get(authorization.substring(6)) : null;
        if (session == null || session.expires <= now()) return error(403, "Invalid or expired token");
        Account account = session.account;
        Device device = account.devices.get(session.deviceId);
        if (device != null && INACTIVE.equals(device.status)) return error(403, "Device is inactive");
        if (device != null) device.lastActive = now();
        if (get && path.equals("devices")) return json(200, devices(account));
        if (put && (g = match("devices/([^/]+)", path)) != null)
            return updateDevice(account, g[0], gson.fromJson(body, JsonObject.class));
        if (device == null || !ACTIVE.equals(device.status)) return error(403, "Device is not activated");

        if (get && path.equals("account")) return json(200, userJson(account));
        if (get && path.equals("subscriptions")) return json(200, subscriptions(account));
        if (get && path.equals("topics")) return json(200, topics);
        if (get && path.equals("ebooks")) {
            JsonArray list = new JsonArray();
            for (Book book : books.values()) if (visible(account, book)) list.add(ebookJson(account, book));
            JsonObject answer = new JsonObject();
            answer.add("ebooks", list);
            return json(200, answer);
        }
        if (get && path.equals("ebooks/search")) return search(account, query(uri.getRawQuery()));
        if ((g = match("ebooks/(\\d+)/(.+)", path)) != null) {
            Book book = books.get(Integer.valueOf(g[0]));
            if (book == null || !visible(account, book)) return error(404, "Book not found");
            if (get && g[1].startsWith("files/")) {
                byte[] file = BookFiles.file(book, g[1].substring(6), account.apiKey);
                return file == null ? error(404, "No such file") : new Reply(200, "application/octet-stream", file);
            }
            if (g[1].equals("last-read")) {
                if (get) {
                    JsonObject lastRead = account.lastReads.get(book.id);
                    return lastRead == null ? error(404, "No last-read position") : json(200, lastRead);
                }
                if (post) return saveLastRead(account, book, gson.fromJson(body, JsonObject.class));
            }
        }
        if (path.equals("notes") || path.startsWith("notes/")) return notes(account, method, path, body);
        if (path.equals("reading-lists") || path.startsWith("reading-lists/"))
            return readingLists(account, method, path, body);
        return error(404, "Not found");
    }

    // --- auth and devices

    private Reply login(JsonObject credential) {
        Account account = accounts.get(string(credential, "email").trim().toLowerCase(Locale.ROOT));
        if (account == null || !account.password.equals(string(credential, "password")))
            return error(401, "Invalid e-mail or password");
        String deviceId = string(credential, "device_id");
        if (deviceId.isEmpty()) return error(400, "device_id missing");
        Device device = account.devices.get(deviceId);
        String status;
        if (device == null && activeDevices(account) >= account.deviceLimit) {
            status = LIMIT_REACHED; // not registered: the user must deactivate another device first
        } else {
            if (device == null) {
                device = new Device();
                device.device_id = deviceId;
                String name = string(credential, "device_name");
                device.device_title = name.isEmpty() ? string(credential, "device_model") : name;
                device.status = account.newDeviceStatus;
                account.devices.put(deviceId, device);
            }
            device.lastActive = now();
            status = device.status;
            // A reactivation is answered as pending once and is complete for the next login.
            if (PENDING.equals(status)) device.status = ACTIVE;
        }
        Session session = new Session();
        session.account = account;
        session.deviceId = deviceId;
        session.expires = now() + TOKEN_LIFETIME;
        String token = BookFiles.hex(BookFiles.randomKey()) + BookFiles.hex(BookFiles.randomKey());
        sessions.put(token, session);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.addProperty("device_status", status);
        answer.addProperty("api_key", Base64.getEncoder().encodeToString(account.apiKey));
        return json(200, answer);
    }

    private Reply resetPassword(String form) {
        String email = query(form).get("email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+")) return error(400, "A valid e-mail is required");
        // The same answer for known and unknown addresses, so the request reveals no account.
        return new Reply(204, null, null);
    }

    private int activeDevices(Account account) {
        int n = 0;
        for (Device device : account.devices.values()) if (ACTIVE.equals(device.status)) n++;
        return n;
    }

    private JsonObject deviceJson(Device device) {
        JsonObject o = gson.toJsonTree(device).getAsJsonObject();
        o.addProperty("last_active", iso(device.lastActive));
        return o;
    }

    private JsonArray devices(Account account) {
        JsonArray list = new JsonArray();
        for (Device device : account.devices.values()) list.add(deviceJson(device));
        return list;
    }

    private Reply updateDevice(Account account, String deviceId, JsonObject body) {
        Device device = account.devices.get(deviceId);
        if (device == null) return error(404, "No such device");
        String status = string(body, "status");
        if (!status.equals(ACTIVE) && !status.equals(INACTIVE)) return error(400, "status must be ACTIVE or INACTIVE");
        if (status.equals(ACTIVE) && !ACTIVE.equals(device.status) && activeDevices(account) >= account.deviceLimit)
            return error(409, "Device limit reached");
        device.status = status;
        return json(200, deviceJson(device));
    }

    private JsonObject userJson(Account account) {
        JsonObject o = gson.toJsonTree(account).getAsJsonObject();
        JsonArray links = new JsonArray();
        JsonObject self = new JsonObject();
        self.addProperty("rel", "self");
        self.addProperty("url", url() + "/v1/account");
        links.add(self);
        o.add("_links", links);
        return o;
    }

    // --- subscriptions and books

    private boolean running(Subscription subscription) {
        return subscription.graceEnd > now();
    }

    private JsonArray subscriptions(Account account) {
        JsonArray list = new JsonArray();
        for (long id : account.subscriptionIds) {
            Subscription subscription = subscriptions.get(id);
            if (!running(subscription)) continue; // expired ones are no longer listed
            JsonObject o = gson.toJsonTree(subscription).getAsJsonObject();
            o.addProperty("end_date", iso(subscription.end));
            o.addProperty("grace_period_end_date", iso(subscription.graceEnd));
            list.add(o);
        }
        return list;
    }

    private boolean visible(Account account, Book book) {
        if (book.standalone) return account.ownedBooks.contains(book.id);
        for (long id : book.subscription_ids)
            if (account.subscriptionIds.contains(id) && running(subscriptions.get(id))) return true;
        return false;
    }

    private JsonObject ebookJson(Account account, Book book) {
        JsonObject o = gson.toJsonTree(book).getAsJsonObject();
        JsonObject cover = new JsonObject();
        cover.addProperty("url", url() + "/v1/ebooks/" + book.id + "/cover.png");
        cover.addProperty("width", BookFiles.COVER_WIDTH);
        cover.addProperty("height", BookFiles.COVER_HEIGHT);
        JsonArray covers = new JsonArray();
        covers.add(cover);
        o.add("covers", covers);
        o.addProperty("file_size_in_kb", BookFiles.sizeInKb(book));
        if (account.lastReads.containsKey(book.id)) o.add("last_read", account.lastReads.get(book.id));
        return o;
    }

    private Reply search(Account account, Map<String, String> query) {
        String keyword = query.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        String sort = query.getOrDefault("sort", "-score");
        if (keyword.isEmpty()) return error(400, "keyword missing");
        if (!sort.equals("-score") && !sort.equals("-release_date")) return error(400, "sort must be -score or -release_date");
        List<Book> hits = new ArrayList<>();
        Map<Book, Integer> scores = new HashMap<>();
        for (Book book : books.values()) {
            if (!visible(account, book)) continue;
            int score = 0;
            for (String word : keyword.split("\\s+"))
                score += 2 * count(book.title, word) + count(book.subtitle, word);
            if (score > 0) {
                hits.add(book);
                scores.put(book, score);
            }
        }
        hits.sort(sort.equals("-score")
                ? (a, b) -> scores.get(a).equals(scores.get(b)) ? a.title.compareTo(b.title) : scores.get(b) - scores.get(a)
                : (a, b) -> b.release_date.compareTo(a.release_date));
        JsonArray ids = new JsonArray();
        for (Book book : hits) ids.add(book.id);
        JsonObject answer = new JsonObject();
        answer.add("results", ids);
        return json(200, answer);
    }

    private static int count(String text, String word) {
        int n = 0;
        String lower = text == null ? "" : text.toLowerCase(Locale.ROOT);
        for (int i = lower.indexOf(word); i >= 0; i = lower.indexOf(word, i + 1)) n++;
        return n;
    }

    /** The newest position (by modified_at) wins; the answer is the position now stored. */
    private Reply saveLastRead(Account account, Book book, JsonObject lastRead) {
        if (lastRead == null) return error(400, "Body missing");
        lastRead.addProperty("product_id", book.id);
        lastRead.addProperty("is_synced", true);
        JsonObject stored = account.lastReads.get(book.id);
        if (stored == null || string(stored, "modified_at").compareTo(string(lastRead, "modified_at")) <= 0) {
            account.lastReads.put(book.id, lastRead);
            stored = lastRead;
        }
        return json(200, stored);
    }

    // --- highlights/notes and reading lists

    private Reply notes(Account account, String method, String path, String body) {
        String now = iso(now());
        if (path.equals("notes")) {
            if (method.equals("GET")) {
                JsonArray list = new JsonArray();
                for (JsonObject note : account.notes.values()) list.add(note);
                return json(200, list);
            }
            if (method.equals("POST")) {
                JsonObject note = gson.fromJson(body, JsonObject.class);
                if (note == null || string(note, "book_id").isEmpty()) return error(400, "book_id missing");
                note.addProperty("id", String.valueOf(nextId++));
                if (string(note, "created_at").isEmpty()) note.addProperty("created_at", now);
                note.addProperty("updated_at", now);
                account.notes.put(note.get("id").getAsString(), note);
                return json(201, note);
            }
            return error(405, "Method not allowed");
        }
        String id = path.substring(6);
        JsonObject stored = account.notes.get(id);
        if (stored == null) return error(404, "No such note");
        if (method.equals("DELETE")) {
            account.notes.remove(id);
            return new Reply(204, null, null);
        }
        if (!method.equals("PUT")) return error(405, "Method not allowed");
        JsonObject note = gson.fromJson(body, JsonObject.class);
        if (note == null) return error(400, "Body missing");
        note.addProperty("id", id);
        note.add("created_at", stored.get("created_at"));
        note.addProperty("updated_at", now);
        account.notes.put(id, note);
        return json(200, note);
    }

    private Reply readingLists(Account account, String method, String path, String body) {
        String[] g;
        if (path.equals("reading-lists")) {
            if (method.equals("GET")) {
                JsonArray list = new JsonArray();
                for (JsonObject readingList : account.readingLists.values()) list.add(readingList);
                return json(200, list);
            }
            if (!method.equals("POST")) return error(405, "Method not allowed");
            JsonObject request = gson.fromJson(body, JsonObject.class);
            if (request == null || string(request, "title").isEmpty()) return error(400, "title missing");
            JsonObject readingList = new JsonObject();
            int id = nextId++;
            readingList.addProperty("id", id);
            readingList.addProperty("account_id", account.customer_id);
            readingList.addProperty("title", string(request, "title"));
            readingList.addProperty("created_at", iso(now()));
            readingList.add("items", new JsonArray()); // books are added through reading-lists/{id}/books
            account.readingLists.put(id, readingList);
            return json(201, readingList);
        }
        if ((g = match("reading-lists/(\\d+)(/books(?:/(\\d+))?)?", path)) == null) return error(404, "Not found");
        JsonObject readingList = account.readingLists.get(Integer.valueOf(g[0]));
        if (readingList == null) return error(404, "No such reading list");
        JsonArray items = readingList.getAsJsonArray("items");
        if (g[1] == null) {
            if (method.equals("DELETE")) {
                account.readingLists.remove(Integer.valueOf(g[0]));
                return new Reply(204, null, null);
            }
            if (!method.equals("PUT")) return error(405, "Method not allowed");
            JsonObject request = gson.fromJson(body, JsonObject.class);
            if (request == null) return error(400, "Body missing");
            if (!string(request, "title").isEmpty()) readingList.addProperty("title", string(request, "title"));
            return json(200, readingList);
        }
        if (g[2] == null && method.equals("POST")) {
            JsonObject request = gson.fromJson(body, JsonObject.class);
            int bookId = request == null || !request.has("book_id") ? -1 : request.get("book_id").getAsInt();
            if (!books.containsKey(bookId) || !visible(account, books.get(bookId))) return error(404, "Book not found");
            if (!items.contains(new JsonPrimitive(bookId))) items.add(bookId);
            return new Reply(204, null, null);
        }
        if (g[2] != null && method.equals("DELETE")) {
            boolean removed = items.remove(new JsonPrimitive(Integer.valueOf(g[2])));
            return removed ? new Reply(204, null, null) : error(404, "Book not in reading list");
        }
        return error(405, "Method not allowed");
    }

    // --- world clock and helpers

    private Reply worldClock() {
        JsonObject answer = new JsonObject();
        answer.addProperty("currentDateTime", iso(now(), "yyyy-MM-dd'T'HH:mm'Z'"));
        answer.addProperty("dayOfTheWeek", iso(now(), "EEEE"));
        answer.addProperty("timeZoneName", "UTC");
        return json(200, answer);
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        try {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    private Reply json(int code, JsonElement body) {
        return new Reply(code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply error(int code, String detail) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", detail);
        return json(code, o);
    }
}
