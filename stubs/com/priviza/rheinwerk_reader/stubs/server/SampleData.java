/*
 * Part of the stand-in for the app's REST server (not the real one): the sample data it makes in
 * code when it starts. All users have the password "reader123".
 *  reader@example.com   - new devices become active (3 allowed); two running subscriptions, one
 *                         expired, and one book bought on its own
 *  full@example.com     - device limit (2) already reached: login answers DEVICE_LIMIT_REACHED
 *  inactive@example.com - new devices start inactive: login answers INACTIVE
 *  pending@example.com  - new devices start pending reactivation: the first login answers
 *                         PENDING_REACTIVATION, the next one ACTIVE
 *  closed@example.com   - customer account not active (is_active false)
 *  lists@example.com    - like reader, with one subscription; for tests that change reading lists
 *  sync@example.com     - a subscription of its own (504, for expiry tests) and one highlight
 *  revoked@example.com  - like lists; for tests that deactivate the device remotely
 *  settings@example.com - a subscription of its own (505, for topic tests) and a second device
 *  leaving@example.com  - like lists; for tests that deactivate this device from the device list
 *  reading@example.com  - like lists; for the reader's tests (highlights, last-read positions)
 */
package com.priviza.rheinwerk_reader.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SampleData {

    static final String PASSWORD = "reader123";

    private SampleData() {
    }

    static void fill(StandInServer server) {
        long now = server.now(), day = StandInServer.DAY;
        subscription(server, 501, "Programming Subscription", now + 200 * day, false);
        subscription(server, 502, "Administration Subscription", now + 20 * day, true);
        subscription(server, 503, "Business Intelligence Subscription", now - 30 * day, false);
        subscription(server, 504, "Design Subscription", now + 100 * day, false);
        subscription(server, 505, "SAP HANA Subscription", now + 100 * day, false);

        StandInServer.Account reader = account(server, 1001, "reader@example.com", "Anna", "Reader", StandInServer.ACTIVE, 3, 501, 502, 503);
        reader.ownedBooks.add(106);
        device(reader, "tablet-7f3a", "Anna's tablet", StandInServer.ACTIVE, now - 2 * day);
        device(reader, "phone-19c2", "Old phone", StandInServer.INACTIVE, now - 90 * day);
        StandInServer.Account full = account(server, 1002, "full@example.com", "Ben", "Full", StandInServer.ACTIVE, 2, 501);
        device(full, "laptop-5b01", "Ben's laptop", StandInServer.ACTIVE, now - day);
        device(full, "phone-88d4", "Ben's phone", StandInServer.ACTIVE, now - 5 * day);
        account(server, 1003, "inactive@example.com", "Cara", "Inactive", StandInServer.INACTIVE, 3, 501);
        account(server, 1004, "pending@example.com", "Dan", "Pending", StandInServer.PENDING, 3, 501);
        account(server, 1005, "closed@example.com", "Eve", "Closed", StandInServer.ACTIVE, 3).is_active = false;
        account(server, 1006, "lists@example.com", "Lisa", "Lists", StandInServer.ACTIVE, 3, 501);
        JsonObject note = new JsonObject();
        note.addProperty("id", "900");
        note.addProperty("book_id", "101");
        note.addProperty("unique_id", "sample-900");
        note.addProperty("page_href", "OEBPS/ch01.xhtml");
        note.addProperty("content", "Java programs are compiled to bytecode");
        note.addProperty("created_at", StandInServer.iso(now - day));
        note.addProperty("updated_at", StandInServer.iso(now - day));
        account(server, 1007, "sync@example.com", "Sam", "Sync", StandInServer.ACTIVE, 3, 501, 504).notes.put("900", note);
        account(server, 1008, "revoked@example.com", "Rita", "Revoked", StandInServer.ACTIVE, 3, 501);
        device(account(server, 1009, "settings@example.com", "Tim", "Settings", StandInServer.ACTIVE, 3, 501, 505),
                "desk-31aa", "Office PC", StandInServer.ACTIVE, now - 3 * day);
        account(server, 1010, "leaving@example.com", "Lea", "Leaving", StandInServer.ACTIVE, 3, 501);
        account(server, 1011, "reading@example.com", "Rob", "Reading", StandInServer.ACTIVE, 3, 501);

        server.topics.add(topic(10, "Programming", topic(11, "Java"), topic(12, "Web Development")));
        server.topics.add(topic(20, "Administration", topic(21, "Linux"), topic(22, "Networks")));
        server.topics.add(topic(30, "Business Intelligence", topic(31, "Data Warehousing")));

        book(server, 101, "Java for Beginners", "Your first steps in programming", "Maria", "Stein", 3, 412, 2023,
                "2023-03-01", "9780000000101", 0x1565C0, new long[]{10, 11}, 501, new String[][]{
                        {"Getting Started", "Java programs are compiled to bytecode and run on the Java Virtual Machine.",
                                "Install a JDK, write a class with a main method and start it from the command line."},
                        {"Variables and Types", "Every variable in Java has a type, such as int, double or String.",
                                "Primitive types hold plain values, while reference types point to objects."},
                        {"Classes and Objects", "A class describes the fields and methods of its objects.",
                                "Constructors set up a new object; methods describe what it can do."}});
        book(server, 102, "Modern Web Development", "HTML, CSS and JavaScript", "Jonas", "Weber", 2, 520, 2024,
                "2024-01-15", "9780000000102", 0x2E7D32, new long[]{10, 12}, 501, new String[][]{
                        {"The Structure of a Page", "HTML describes the structure of a page with elements such as headings and paragraphs.",
                                "Semantic elements help browsers and screen readers understand the content."},
                        {"Styling with CSS", "CSS rules select elements and give them colours, spacing and layout.",
                                "Flexbox and grid arrange elements in rows and columns."}});
        book(server, 103, "Linux Administration", "The comprehensive guide", "Petra", "Vogel", 5, 980, 2022,
                "2022-09-10", "9780000000103", 0xEF6C00, new long[]{20, 21}, 502, new String[][]{
                        {"The Shell", "The shell reads commands and starts programs for you.",
                                "Pipes connect the output of one program to the input of the next."},
                        {"Users and Permissions", "Every file belongs to a user and a group.",
                                "Read, write and execute permissions are set separately for owner, group and others."}});
        book(server, 104, "Data Warehousing Basics", "Models, loading and reporting", "Tom", "Berger", 1, 350, 2021,
                "2021-05-20", "9780000000104", 0x6A1B9A, new long[]{30, 31}, 503, new String[][]{
                        {"Why a Data Warehouse", "A data warehouse collects data from many systems for reporting.",
                                "It keeps history, so trends over years can be analysed."},
                        {"Star Schemas", "Facts hold the measures, dimensions describe them.",
                                "Queries join the fact table with the dimensions they need."}});
        book(server, 105, "Networking Essentials", "From cables to protocols", "Lena", "Hartmann", 2, 460, 2023,
                "2023-08-30", "9780000000105", 0x00838F, new long[]{20, 22}, new long[]{501, 502}, false, new String[][]{
                        {"Addresses", "Every device on a network has an address, and routers forward packets between networks.",
                                "IPv6 addresses are longer than IPv4 addresses and are written in hexadecimal."},
                        {"Protocols", "TCP delivers a reliable stream of bytes, UDP sends single datagrams.",
                                "HTTP runs on top of TCP and carries the pages of the web."}});
        book(server, 106, "Clean Code in Practice", "Readable programs step by step", "Max", "Richter", 1, 300, 2020,
                "2020-11-02", "9780000000106", 0xC62828, new long[]{10, 11, 12}, new long[0], true, new String[][]{
                        {"Names", "Good names tell the reader what a variable holds or what a method does.",
                                "Rename code as soon as you understand it better."},
                        {"Small Functions", "A function should do one thing and do it well.",
                                "Short functions are easier to read, test and change."}});
    }

    private static void subscription(StandInServer server, long id, String title, long end, boolean cancelled) {
        StandInServer.Subscription subscription = new StandInServer.Subscription();
        subscription.id = id;
        subscription.title = title;
        subscription.end = end;
        subscription.graceEnd = end + 14 * StandInServer.DAY;
        subscription.is_cancelled = cancelled;
        server.subscriptions.put(id, subscription);
    }

    private static StandInServer.Account account(StandInServer server, long id, String email, String first, String last,
                                                 String newDeviceStatus, int deviceLimit, long... subscriptionIds) {
        StandInServer.Account account = new StandInServer.Account();
        account.customer_id = id;
        account.email = email;
        account.password = PASSWORD;
        account.first_name = first;
        account.last_name = last;
        account.newDeviceStatus = newDeviceStatus;
        account.deviceLimit = deviceLimit;
        for (long subscriptionId : subscriptionIds) account.subscriptionIds.add(subscriptionId);
        server.accounts.put(email, account);
        return account;
    }

    private static void device(StandInServer.Account account, String id, String title, String status, long lastActive) {
        StandInServer.Device device = new StandInServer.Device();
        device.device_id = id;
        device.device_title = title;
        device.status = status;
        device.lastActive = lastActive;
        account.devices.put(id, device);
    }

    private static JsonObject topic(int id, String title, JsonObject... children) {
        JsonObject topic = new JsonObject();
        topic.addProperty("id", id);
        topic.addProperty("title", title);
        JsonArray list = new JsonArray();
        for (JsonObject child : children) list.add(child);
        topic.add("child_topics", list);
        return topic;
    }

    private static void book(StandInServer server, int id, String title, String subtitle, String first, String last,
                             int edition, int pages, int year, String release, String isbn, int color, long[] topics,
                             long subscription, String[][] chapters) {
        book(server, id, title, subtitle, first, last, edition, pages, year, release, isbn, color, topics,
                new long[]{subscription}, false, chapters);
    }

    private static void book(StandInServer server, int id, String title, String subtitle, String first, String last,
                             int edition, int pages, int year, String release, String isbn, int color, long[] topics,
                             long[] subscriptions, boolean standalone, String[][] chapters) {
        StandInServer.Book book = new StandInServer.Book();
        book.id = id;
        book.title = title;
        book.subtitle = subtitle;
        Map<String, String> author = new LinkedHashMap<>();
        author.put("first_name", first);
        author.put("last_name", last);
        book.authors = new ArrayList<>(Arrays.asList(author));
        book.edition_number = edition;
        book.page_number = pages;
        book.copyright_year = year;
        book.release_date = release;
        book.isbn = isbn;
        book.color = color;
        book.topic_ids = new ArrayList<>();
        for (long topic : topics) book.topic_ids.add(topic);
        book.subscription_ids = new ArrayList<>();
        for (long subscription : subscriptions) book.subscription_ids.add(subscription);
        book.standalone = standalone;
        book.chapters = chapters;
        List<String> headings = new ArrayList<>();
        for (String[] chapter : chapters) headings.add(chapter[0]);
        book.description = subtitle + ". " + chapters[0][1];
        book.highlights = headings;
        book.usps = Arrays.asList(pages + " pages", "Edition " + edition);
        book.keywords = Arrays.asList(title.split(" "));
        server.books.put(id, book);
    }
}
