// Stand-in for the app's server, its phone-verification service, directions and mail
// (test/start only; not shipped in the app).
package com.lannenia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.lannenia.stubserver.DataStore.Document;
import com.lannenia.stubserver.DataStore.Hospital;
import com.lannenia.stubserver.DataStore.Person;
import com.lannenia.stubserver.DataStore.Review;
import com.lannenia.stubserver.DataStore.User;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One small HTTP server on 127.0.0.1 answering every path of the app's ApiInterface (user
 * account, filters, doctors, paramedics, hospitals, favourites, reviews, medical records), the
 * phone-verification service (protected/json/phones/verification/...), directions
 * (api/directions/json), the pictures and uploaded files it serves, and an SMTP receiver on a
 * second port. Every answer is computed from the request and the stored state (see DataStore).
 */
public class StubServer {

    /** One endpoint: computes the JSON reply of a request. */
    interface Handler {
        JsonObject handle(Request r) throws IOException;
    }

    /** Records per page of the filter pages. */
    public static final int PAGE_SIZE = 5;
    /** Assumed average driving speed in town, for directions. */
    static final double DRIVING_KMH = 30;
    /** Roads are longer than the straight line; this is the assumed ratio. */
    static final double ROAD_FACTOR = 1.3;

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SmtpReceiver smtp;
    private final DataStore store;
    private final String baseUrl;
    private final Map<String, Handler> routes = new HashMap<>();

    private StubServer(int httpPort, int smtpPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = new DataStore(baseUrl);
        smtp = new SmtpReceiver(smtpPort);
        routes.put("api/user/create", this::signUp);
        routes.put("api/user/login", this::login);
        routes.put("api/user/verify", this::verifyUser);
        routes.put("api/user/resend", this::resend);
        routes.put("api/user/verifytohumwell", this::verifyNumber);
        routes.put("api/user/forgot_password", this::forgotPassword);
        routes.put("api/user/change_password", this::changePassword);
        routes.put("api/user/upload", this::uploadProfilePicture);
        routes.put("api/filterdata", this::filterData);
        routes.put("api/doctor/filterpage", r -> peoplePage(r, "Doctor"));
        routes.put("api/paramedics/filterpage", r -> peoplePage(r, "Paramedics"));
        routes.put("api/facility/hospital/filterpage", this::hospitalPage);
        routes.put("api/doctor/detail", r -> personDetail(r, "Doctor"));
        routes.put("api/paramedics/detail", r -> personDetail(r, "Paramedics"));
        routes.put("api/facility/hospital/detail", this::hospitalDetail);
        routes.put("api/favorite/create", r -> favourite(r, "dr:", "dr_id"));
        routes.put("api/facility/hospital/favorite/create", r -> favourite(r, "fac:", "facility_id"));
        routes.put("api/review/get", r -> reviews("dr:" + r.str("dr_id")));
        routes.put("api/facility/hospital/review/get", r -> reviews("fac:" + r.str("facility_id")));
        routes.put("api/document/upload", r -> saveDocument(r, false));
        routes.put("api/document/update", r -> saveDocument(r, true));
        routes.put("api/document/list", this::listDocuments);
        routes.put("api/document/delete", this::deleteDocument);
        routes.put("protected/json/phones/verification/start", this::verificationStart);
        routes.put("protected/json/phones/verification/check", this::verificationCheck);
        routes.put("api/directions/json", this::directions);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts the HTTP server and the SMTP receiver on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int httpPort, int smtpPort) throws IOException {
        return new StubServer(httpPort, smtpPort);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public int getSmtpPort() {
        return smtp.getPort();
    }

    /** E.g. "http://127.0.0.1:8080/". */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** Stops both servers and deletes the uploaded files. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        smtp.stop();
        synchronized (store) {
            store.deleteAllFiles();
        }
    }

    /** Adds a verified user who can sign in at once; returns the user id. */
    public String addVerifiedUser(String first, String last, String email, String phone, String password) {
        synchronized (store) {
            User u = store.addUser(first, last, email, phone, password);
            u.verified = true;
            return u.id;
        }
    }

    /** Texts of the SMS (and voice calls) sent to this number, oldest first. */
    public List<String> sentSms(String phone) {
        synchronized (store) {
            return store.smsTo(phone);
        }
    }

    /** The last SMS sent to this number, e.g. "Your verification code is: 1234"; null if none. */
    public String lastSms(String phone) {
        List<String> list = sentSms(phone);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Whether the user marked the doctor ("dr:ID") or hospital ("fac:ID") as a favourite. */
    public boolean isFavourite(String userId, String key) {
        synchronized (store) {
            return store.isFavourite(userId, key);
        }
    }

    /** The mails the SMTP receiver got, oldest first. */
    public List<SmtpReceiver.ReceivedMail> mails() {
        return smtp.mails();
    }

    /** Runs alone: ports from -Dlannenia.stub.port (8080) and -Dlannenia.smtp.port (2525). */
    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.getInteger("lannenia.stub.port", 8080),
                Integer.getInteger("lannenia.smtp.port", 2525));
        System.out.println("[stub-server] HTTP at " + server.getBaseUrl() + ", SMTP at 127.0.0.1:"
                + server.getSmtpPort() + ", files in " + server.store.fileDir);
    }

    // ----------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Request r = new Request(exchange);
            if (r.path.startsWith("pictures/") && r.path.endsWith(".png")) {
                byte[] png;
                synchronized (store) {
                    png = store.picture(r.path.substring(9, r.path.length() - 4));
                }
                send(exchange, 200, "image/png", png);
                return;
            }
            if (r.path.startsWith("files/")) {
                Path path;
                synchronized (store) {
                    path = store.files.get(r.path);
                }
                if (path == null) send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(exchange, 200, contentType(r.path), Files.readAllBytes(path));
                return;
            }
            Handler handler = routes.get(r.path);
            JsonObject reply;
            int status = 200;
            if (handler == null) {
                status = 404;
                reply = error("Unknown path: " + r.path);
            } else {
                synchronized (store) {
                    reply = handler.handle(r);
                }
            }
            System.out.println("[stub-server] " + r.method + " /" + r.path + " -> " + status);
            send(exchange, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8", error("Server error: " + e).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    /** A JSON object from key/value pairs (String, Number, Boolean, JsonElement or null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            JsonElement e = v == null ? JsonNull.INSTANCE
                    : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString());
            o.add((String) kv[i], e);
        }
        return o;
    }

    static JsonObject error(String message) {
        return obj("error", true, "message", message);
    }

    static JsonObject ok(String message) {
        return obj("error", false, "message", message);
    }

    static boolean isOn(String flag) {
        return flag.equals("1") || flag.equalsIgnoreCase("true") || flag.equalsIgnoreCase("yes");
    }

    // ----------------------------------------------------------------- user account

    private JsonObject userJson(User u) {
        return obj("user_id", u.id, "first_name", u.firstName, "last_name", u.lastName, "email", u.email,
                "primary_cell", u.cell, "user_type", u.userType, "cnic", u.cnic, "gender", u.gender,
                "image_url", u.imageUrl, "verified", u.verified);
    }

    private JsonObject userReply(User u, String message) {
        JsonObject o = ok(message);
        o.add("user", userJson(u));
        return o;
    }

    /** A value of the JSON body, or of the form when the body is not JSON. */
    private static String field(Request r, String name) {
        return r.json != null ? r.jsonStr(name).trim() : r.str(name);
    }

    private JsonObject signUp(Request r) {
        String cell = field(r, "primary_cell");
        if (cell.isEmpty()) return error("The mobile number is required.");
        if (field(r, "password").isEmpty()) return error("The password is required.");
        if (store.userByCell(cell) != null) return error("The mobile number " + cell + " is already registered.");
        User u = store.addUser(field(r, "first_name"), field(r, "last_name"), field(r, "email"), cell, field(r, "password"));
        if (!field(r, "user_type").isEmpty()) u.userType = field(r, "user_type");
        if (!field(r, "cnic").isEmpty()) u.cnic = field(r, "cnic");
        if (!field(r, "gender").isEmpty()) u.gender = field(r, "gender");
        u.otp = store.code(4);
        store.sendSms(cell, "Your verification code is: " + u.otp);
        return userReply(u, "Your account has been created. A verification code was sent to " + cell + ".");
    }

    private JsonObject login(Request r) {
        User u = store.userByCell(r.str("primary_cell"));
        if (u == null) return error("No account is registered with the number " + r.str("primary_cell") + ".");
        if (!u.password.equals(r.param("password"))) return error("The password is incorrect.");
        if (!u.verified) return error("-1: This account is not verified.");
        return userReply(u, "Signed in.");
    }

    private JsonObject verifyUser(Request r) {
        User u = store.userByCell(r.str("primary_cell"));
        if (u == null) return error("No account is registered with the number " + r.str("primary_cell") + ".");
        if (u.otp == null || !u.otp.equals(r.str("otp_code"))) return error("The verification code is incorrect.");
        u.verified = true;
        u.otp = null;
        return ok("Your account is verified.");
    }

    private JsonObject resend(Request r) {
        User u = store.userByCell(r.str("primary_cell"));
        if (u == null) return error("No account is registered with the number " + r.str("primary_cell") + ".");
        u.otp = store.code(4);
        store.sendSms(u.cell, "Your verification code is: " + u.otp);
        return userReply(u, "A new verification code was sent to " + u.cell + ".");
    }

    private JsonObject verifyNumber(Request r) {
        User u = store.userByCell(r.str("primary_cell"));
        if (u == null) return error("No account is registered with the number " + r.str("primary_cell") + ".");
        u.verified = true;
        return ok("The number " + u.cell + " is verified.");
    }

    private JsonObject forgotPassword(Request r) {
        User u = store.userByCell(r.str("primary_cell"));
        if (u == null) return error("No account is registered with the number " + r.str("primary_cell") + ".");
        u.password = store.newPassword();
        store.sendSms(u.cell, "Your new password is: " + u.password);
        return ok("A new password was sent by SMS to " + u.cell + ".");
    }

    private JsonObject changePassword(Request r) {
        User u = store.userById(r.str("user_id"));
        if (u == null) return error("Unknown user.");
        String newPassword = r.str("new_password");
        if (!u.password.equals(r.param("old_password"))) return error("The old password is incorrect.");
        if (newPassword.isEmpty()) return error("The new password is required.");
        if (!newPassword.equals(r.str("confirm_password"))) return error("The new password and its confirmation differ.");
        u.password = newPassword;
        return ok("Your password has been changed.");
    }

    /** First file part: the app sends the picture as "image". */
    private static Request.Part filePart(Request r, String preferred) {
        Request.Part p = r.parts.get(preferred);
        if (p != null && p.fileName != null) return p;
        for (Request.Part part : r.parts.values()) if (part.fileName != null) return part;
        return null;
    }

    private JsonObject uploadProfilePicture(Request r) throws IOException {
        User u = store.userById(r.str("user_id"));
        if (u == null) return error("Unknown user.");
        Request.Part file = filePart(r, "image");
        if (file == null || file.data.length == 0) return error("No picture was sent.");
        String old = u.imageUrl;
        u.imageUrl = store.storeFile(file.fileName, file.data);
        store.deleteFile(old);
        return userReply(u, "Your picture has been updated.");
    }

    // ----------------------------------------------------------------- filters, lists and details

    private JsonObject filterData(Request r) {
        String date = "2019-01-01 00:00:00";
        JsonArray cities = new JsonArray(), towns = new JsonArray(), genders = new JsonArray(), days = new JsonArray();
        for (String[] c : store.cities) cities.add(obj("city_code", c[0], "city_name", c[1], "created_at", date, "updated_at", date));
        for (String[] t : store.towns) towns.add(obj("town_id", t[0], "city_code", t[1], "town_name", t[2], "created_at", date, "updated_at", date));
        for (String g : store.genders) genders.add(obj("gender_type", g));
        for (String d : store.days) days.add(obj("available_day", d));
        JsonObject o = ok("Filter data");
        o.add("city", cities);
        o.add("town", towns);
        o.add("gender", genders);
        o.add("expertise_doctor", expertiseJson("Doctor"));
        o.add("expertise_paramedics", expertiseJson("Paramedics"));
        o.add("available", days);
        return o;
    }

    private JsonArray expertiseJson(String category) {
        JsonArray a = new JsonArray();
        for (String[] e : store.expertise.getOrDefault(category, new ArrayList<>())) {
            a.add(obj("expertise_id", e[0], "expertise_name", e[1], "expertise_tip", e[2]));
        }
        return a;
    }

    private JsonObject personJson(Person p, String userId) {
        return obj("dr_id", p.id, "first_name", p.firstName, "last_name", p.lastName,
                "image_url", store.pictureUrl(p.category.equals("Doctor") ? "doctor" : "paramedic", p.id),
                "expertise", p.expertise, "qualification", p.qualification, "experience", p.experience,
                "reg_num", p.regNum, "institution", p.institution, "latitude", "" + p.lat, "longitude", "" + p.lng,
                "favorite_flag", store.isFavourite(userId, "dr:" + p.id),
                "gender", p.gender, "city", p.city, "town", p.town, "available_days", String.join(", ", p.days));
    }

    private JsonObject hospitalJson(Hospital h, String userId) {
        return obj("facility_id", h.id, "facility_name", h.name, "address", h.address,
                "image_url", store.pictureUrl("hospital", "" + h.id), "rating", h.rating,
                "latitude", "" + h.lat, "longitude", "" + h.lng,
                "favorite_flag", store.isFavourite(userId, "fac:" + h.id),
                "facilities", String.join(", ", h.facilities), "beds", h.beds, "ot", h.ot, "er", h.er,
                "icu", h.icu, "ccu", h.ccu, "parking", h.parking, "contact_poc", h.contactPoc,
                "land_mark", h.landMark, "city", h.city, "town", h.town);
    }

    /** An empty filter matches all; otherwise a case-insensitive match of the name or code. */
    private static boolean matches(String filter, String... values) {
        if (filter.isEmpty()) return true;
        for (String v : values) if (v != null && v.equalsIgnoreCase(filter)) return true;
        return false;
    }

    private String cityCode(String cityName) {
        for (String[] c : store.cities) if (c[1].equalsIgnoreCase(cityName)) return c[0];
        return null;
    }

    private String expertiseId(String name) {
        for (List<String[]> list : store.expertise.values()) for (String[] e : list) if (e[1].equalsIgnoreCase(name)) return e[0];
        return null;
    }

    /** One page of the items; a page that is not a number counts as page 1. */
    private static JsonObject page(Request r, JsonArray all) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(r.str("page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int total = all.size();
        int lastPage = Math.max(1, (total + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(total, page * PAGE_SIZE); i++) data.add(all.get(i));
        JsonObject result = obj("current_page", page, "last_page", lastPage, "per_page", PAGE_SIZE, "total", total);
        result.add("data", data);
        JsonObject o = ok(total == 0 ? "No record found." : total + (total == 1 ? " record found." : " records found."));
        o.add("result", result);
        return o;
    }

    private JsonObject peoplePage(Request r, String category) {
        String userId = r.str("user_id");
        boolean onlyFavourites = isOn(r.str("filter_favorite"));
        String name = r.str("filter_dr_name").toLowerCase(Locale.ROOT);
        JsonArray all = new JsonArray();
        for (Person p : store.people) {
            if (!p.category.equals(category)) continue;
            if (onlyFavourites && !store.isFavourite(userId, "dr:" + p.id)) continue;
            if (!(p.firstName + " " + p.lastName).toLowerCase(Locale.ROOT).contains(name)) continue;
            if (!matches(r.str("filter_expertise"), p.expertise, expertiseId(p.expertise))) continue;
            if (!matches(r.str("filter_gender"), p.gender)) continue;
            if (!matches(r.str("filter_city"), p.city, cityCode(p.city))) continue;
            if (!matches(r.str("filter_town"), p.town)) continue;
            String day = r.str("available_day");
            if (!day.isEmpty() && p.days.stream().noneMatch(d -> d.equalsIgnoreCase(day))) continue;
            all.add(personJson(p, userId));
        }
        return page(r, all);
    }

    private JsonObject hospitalPage(Request r) {
        String userId = r.str("user_id");
        boolean onlyFavourites = isOn(r.str("filter_favorite"));
        String name = r.str("filter_name").toLowerCase(Locale.ROOT);
        String facility = r.str("filter_facility");
        JsonArray all = new JsonArray();
        for (Hospital h : store.hospitals) {
            if (onlyFavourites && !store.isFavourite(userId, "fac:" + h.id)) continue;
            if (!h.name.toLowerCase(Locale.ROOT).contains(name)) continue;
            if (!matches(r.str("filter_city"), h.city, cityCode(h.city))) continue;
            if (!matches(r.str("filter_town"), h.town)) continue;
            // A facility is an expertise the hospital offers, by name or by id.
            if (!facility.isEmpty() && h.facilities.stream().noneMatch(f -> matches(facility, f, expertiseId(f)))) continue;
            all.add(hospitalJson(h, userId));
        }
        return page(r, all);
    }

    private JsonObject personDetail(Request r, String category) {
        Person p = store.person(r.str("dr_id"));
        if (p == null || !p.category.equals(category)) return error("No " + category.toLowerCase(Locale.ROOT) + " has the id " + r.str("dr_id") + ".");
        JsonObject o = ok("Details");
        o.add("result", personJson(p, r.str("user_id")));
        return o;
    }

    private JsonObject hospitalDetail(Request r) {
        Hospital h = store.hospital(r.str("facility_id"));
        if (h == null) return error("No hospital has the id " + r.str("facility_id") + ".");
        JsonObject o = ok("Details");
        o.add("result", hospitalJson(h, r.str("user_id")));
        return o;
    }

    private JsonObject favourite(Request r, String prefix, String idField) {
        String id = r.str(idField);
        if (store.userById(r.str("user_id")) == null) return error("Unknown user.");
        if (prefix.equals("dr:") ? store.person(id) == null : store.hospital(id) == null) return error("Unknown id " + id + ".");
        boolean on = isOn(r.str("favorite_flag"));
        store.setFavourite(r.str("user_id"), prefix + id, on);
        return ok(on ? "Added to your favourites." : "Removed from your favourites.");
    }

    private JsonObject reviews(String targetKey) {
        JsonArray list = new JsonArray();
        for (Review rv : store.reviews) {
            if (rv.targetKey.equals(targetKey)) {
                list.add(obj("sender_first_name", rv.firstName, "sender_last_name", rv.lastName, "review", rv.text, "image_url", rv.imageUrl));
            }
        }
        // No reviews is reported as an error; DoctorCardActivity then shows its "no reviews" label.
        JsonObject o = list.size() == 0 ? error("No reviews yet.") : ok(list.size() + (list.size() == 1 ? " review." : " reviews."));
        o.add("review_list", list);
        return o;
    }

    // ----------------------------------------------------------------- medical records

    private Document findDocument(String userId, String docType, String imageFile) {
        for (Document d : store.documents) {
            if (d.userId.equals(userId) && d.docType.equals(docType) && d.imageFile.equals(imageFile)) return d;
        }
        return null;
    }

    private JsonObject documentJson(Document d) {
        return obj("image_file", d.imageFile, "format", d.format, "subject_date", d.subjectDate, "url", d.url,
                "thumb_url", d.thumbUrl, "notes", d.notes, "owner_user_id", Integer.parseInt(d.userId),
                "doc_type", d.docType, "created_at", d.createdAt, "updated_at", d.updatedAt);
    }

    /** Upload (a new record, or a new version of one of the same name) or update (must exist). */
    private JsonObject saveDocument(Request r, boolean update) throws IOException {
        String userId = r.str("user_id");
        String docType = r.str("doc_type");
        if (store.userById(userId) == null) return error("Unknown user.");
        if (docType.isEmpty()) return error("The document type is required.");
        Request.Part image = filePart(r, "image");
        if (image == null || image.data.length == 0) return error("No image was sent.");
        Request.Part thumb = r.parts.get("thumb_image");
        Document d = findDocument(userId, docType, image.fileName);
        if (update && d == null) return error("No " + docType + " record named " + image.fileName + ".");
        if (d == null) {
            d = new Document();
            d.userId = userId;
            d.docType = docType;
            d.imageFile = image.fileName;
            d.createdAt = DataStore.now();
            store.documents.add(d);
        } else {
            store.deleteFile(d.url);
            store.deleteFile(d.thumbUrl);
        }
        int dot = image.fileName.lastIndexOf('.');
        d.format = dot >= 0 ? image.fileName.substring(dot + 1).toLowerCase(Locale.ROOT) : "jpg";
        d.notes = r.str("notes");
        d.subjectDate = r.str("subject_date");
        d.updatedAt = DataStore.now();
        d.url = store.storeFile(image.fileName, image.data);
        d.thumbUrl = thumb != null && thumb.data.length > 0 ? store.storeFile(thumb.fileName, thumb.data) : d.url;
        JsonObject o = ok(update ? "The record has been updated." : "The record has been uploaded.");
        o.add("document", documentJson(d));
        return o;
    }

    private JsonObject listDocuments(Request r) {
        String userId = r.str("user_id");
        if (store.userById(userId) == null) return error("Unknown user.");
        JsonArray list = new JsonArray();
        for (Document d : store.documents) {
            if (d.userId.equals(userId) && d.docType.equals(r.str("doc_type"))) list.add(documentJson(d));
        }
        JsonObject o = ok(list.size() + (list.size() == 1 ? " record." : " records."));
        o.add("document", list);
        return o;
    }

    private JsonObject deleteDocument(Request r) throws IOException {
        String imageFile = r.str("image_file");
        imageFile = imageFile.substring(imageFile.lastIndexOf('/') + 1); // a URL names its file last
        Document d = findDocument(r.str("user_id"), r.str("doc_type"), imageFile);
        if (d == null) return error("No " + r.str("doc_type") + " record named " + imageFile + ".");
        store.documents.remove(d);
        store.deleteFile(d.url);
        store.deleteFile(d.thumbUrl);
        return ok("The record has been deleted.");
    }

    // ----------------------------------------------------------------- phone verification service

    private JsonObject verificationStart(Request r) {
        // No message is sent and no API key is checked here, while the real verification service
        // needs a key and texts or calls the phone. The code is only stored, and it is logged as
        // an SMS in the store, where sentSms and lastSms read it.
        String phone = r.str("phone_number");
        if (phone.isEmpty()) return obj("success", false, "message", "phone_number is required.");
        int length;
        try {
            length = Integer.parseInt(r.str("code_length"));
        } catch (NumberFormatException e) {
            length = 4;
        }
        String code = store.code(Math.max(4, Math.min(10, length)));
        store.verificationCodes.put(DataStore.digits(phone), code);
        String via = r.str("via").equalsIgnoreCase("call") ? "call" : "sms";
        // A voice call is only printed to the console. The code is still recorded as an SMS
        // starting "Call: ", so both kinds can be read through sentSms.
        if (via.equals("call")) System.out.println("[stub-server] voice call to " + phone + " would say the code " + code);
        store.sendSms(phone, (via.equals("call") ? "Call: " : "") + "Your verification code is: " + code);
        String to = "+" + r.str("country_code") + " " + phone;
        return obj("success", true, "message", (via.equals("call") ? "Call to " : "Text message sent to ") + to + ".",
                "seconds_to_expire", 599);
    }

    private JsonObject verificationCheck(Request r) {
        // The code is keyed by the digits of phone_number alone and the country_code is ignored,
        // whereas the real service takes the country code as part of the number. A stored code
        // never expires here, even though start reports 599 seconds to expire.
        String code = store.verificationCodes.get(DataStore.digits(r.str("phone_number")));
        if (code == null) return obj("success", false, "message", "No pending verifications for " + r.str("phone_number") + ".");
        if (!code.equals(r.str("verification_code"))) return obj("success", false, "message", "Verification code is incorrect.");
        return obj("success", true, "message", "Verification code is correct.");
    }

    // ----------------------------------------------------------------- directions

    private static double[] latLng(String s) {
        String[] parts = s.split(",");
        if (parts.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    static String durationText(long seconds) {
        long mins = Math.max(1, Math.round(seconds / 60.0));
        if (mins < 60) return mins + (mins == 1 ? " min" : " mins");
        long h = mins / 60, m = mins % 60;
        return h + (h == 1 ? " hour" : " hours") + (m == 0 ? "" : " " + m + (m == 1 ? " min" : " mins"));
    }

    static String distanceText(long metres, boolean imperial) {
        if (imperial) return String.format(Locale.US, "%.1f mi", metres / 1609.344);
        if (metres < 1000) return metres + " m";
        return String.format(Locale.US, "%.1f km", metres / 1000.0);
    }

    private JsonObject directions(Request r) {
        // Only "lat,lng" pairs are read, and anything else gives INVALID_REQUEST with no routes.
        // The Directions API also accepts addresses and place IDs, and it needs a key parameter,
        // which this stub ignores.
        double[] from = latLng(r.str("origin")), to = latLng(r.str("destination"));
        if (from == null || to == null) {
            JsonObject o = obj("status", "INVALID_REQUEST", "error_message", "origin and destination must be \"lat,lng\".");
            o.add("routes", new JsonArray());
            return o;
        }
        // No road network is used: the distance is the great-circle distance times ROAD_FACTOR.
        // For example, a straight line of 10 km gives 13000 m.
        long metres = Math.round(haversine(from, to) * ROAD_FACTOR);
        // The driving time assumes a steady DRIVING_KMH of 30 km/h, which is about 8.33 m/s. So
        // 13000 m gives 1560 s, shown as "26 mins" by durationText.
        long seconds = Math.round(metres / (DRIVING_KMH * 1000 / 3600));
        boolean imperial = r.str("units").equalsIgnoreCase("imperial");
        // duration_in_traffic is always present and always equals duration. The Directions API
        // includes it only when the request gives a departure time, and then it reflects traffic.
        JsonObject leg = obj("distance", obj("text", distanceText(metres, imperial), "value", metres),
                "duration", obj("text", durationText(seconds), "value", seconds),
                "duration_in_traffic", obj("text", durationText(seconds), "value", seconds),
                "start_location", obj("lat", from[0], "lng", from[1]),
                "end_location", obj("lat", to[0], "lng", to[1]));
        JsonArray legs = new JsonArray();
        legs.add(leg);
        // There is always exactly one route with one leg and a fixed summary. Unlike the
        // Directions API, there are no steps, polyline or bounds, and only the distance, duration
        // and end points depend on the request.
        JsonObject route = obj("summary", "Stub route");
        route.add("legs", legs);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject o = obj("status", "OK");
        o.add("routes", routes);
        return o;
    }
}
