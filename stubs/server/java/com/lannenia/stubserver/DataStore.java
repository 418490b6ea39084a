// Stand-in for the app's server (test/start only; not shipped in the app): the state it keeps.
package com.lannenia.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * In-memory state of the stand-in server: the seed (cities, towns, genders, expertise, days,
 * doctors, paramedics, hospitals, reviews), the users who signed up, their favourites, their
 * medical records (files on disk in a temp folder), the codes of the phone-verification service
 * and every SMS it would have sent. Callers synchronize on the store.
 */
public class DataStore {

    /** A user created by sign-up. */
    public static class User {
        public String id, firstName, lastName, email, cell, password, userType, cnic, gender, imageUrl;
        public String otp;
        public boolean verified;
        public String createdAt;
    }

    /** A doctor or paramedic; both share one id space (the app sends both as dr_id). */
    public static class Person {
        public String id, category, firstName, lastName, gender, expertise, qualification, experience,
                regNum, institution, city, town;
        public List<String> days = new ArrayList<>();
        public double lat, lng;
    }

    /** A hospital; facilities are expertise names. */
    public static class Hospital {
        public int id;
        public String name, address, city, town, beds, ot, er, icu, ccu, parking, contactPoc, landMark;
        public List<String> facilities = new ArrayList<>();
        public float rating;
        public double lat, lng;
    }

    /** A review of a doctor (targetKey "dr:ID") or hospital ("fac:ID"). */
    public static class Review {
        public String targetKey, firstName, lastName, text, imageUrl;
    }

    /** A medical record of a user, keyed by user, type and image file name. */
    public static class Document {
        public String userId, docType, imageFile, format, subjectDate, notes, url, thumbUrl, createdAt, updatedAt;
    }

    /** One SMS or voice call the server would have sent. */
    public static class Sms {
        public final String to, text;

        Sms(String to, String text) {
            this.to = to;
            this.text = text;
        }
    }

    final String baseUrl;
    final Path fileDir;
    final SecureRandom random = new SecureRandom();

    final List<String[]> cities = new ArrayList<>();          // {code, name}
    final List<String[]> towns = new ArrayList<>();           // {id, cityCode, name}
    final List<String> genders = new ArrayList<>();
    final List<String> days = new ArrayList<>();
    final Map<String, List<String[]>> expertise = new LinkedHashMap<>(); // category -> {id, name, tip}
    final List<Person> people = new ArrayList<>();
    final List<Hospital> hospitals = new ArrayList<>();
    final List<Review> reviews = new ArrayList<>();

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Set<String>> favourites = new HashMap<>(); // userId -> {"dr:ID", "fac:ID"}
    final List<Document> documents = new ArrayList<>();
    final Map<String, Path> files = new HashMap<>();            // "files/N/name" -> path
    final Map<String, String> verificationCodes = new HashMap<>(); // phone digits -> code
    final List<Sms> sms = new ArrayList<>();
    final Map<String, byte[]> pictures = new HashMap<>();
    // Home takes an id of one character for no user (HomeActivity.manipulateViews), so ids start at 101.
    int nextUserId = 101;
    int nextFileId = 1;

    DataStore(String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        this.fileDir = Files.createTempDirectory("lannenia-stub-files");
        loadSeed();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Reads seed.json from the class path (stubs/server/resources), else from that folder. */
    void loadSeed() throws IOException {
        InputStream in = DataStore.class.getResourceAsStream("/seed.json");
        if (in == null) in = Files.newInputStream(Paths.get("stubs/server/resources/seed.json"));
        JsonObject seed;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(reader).getAsJsonObject();
        }
        int townId = 1;
        for (JsonElement c : seed.getAsJsonArray("cities")) {
            JsonObject city = c.getAsJsonObject();
            String code = city.get("code").getAsString();
            cities.add(new String[]{code, city.get("name").getAsString()});
            for (JsonElement t : city.getAsJsonArray("towns")) {
                towns.add(new String[]{"" + townId++, code, t.getAsString()});
            }
        }
        for (JsonElement g : seed.getAsJsonArray("genders")) genders.add(g.getAsString());
        for (JsonElement d : seed.getAsJsonArray("days")) days.add(d.getAsString());
        int expId = 1;
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("expertise").entrySet()) {
            List<String[]> list = new ArrayList<>();
            for (JsonElement x : e.getValue().getAsJsonArray()) {
                JsonObject o = x.getAsJsonObject();
                list.add(new String[]{"" + expId++, o.get("name").getAsString(), o.get("tip").getAsString()});
            }
            expertise.put(e.getKey(), list);
        }
        int personId = 1;
        for (String[] group : new String[][]{{"doctors", "Doctor"}, {"paramedics", "Paramedics"}}) {
            for (JsonElement x : seed.getAsJsonArray(group[0])) {
                JsonObject o = x.getAsJsonObject();
                Person p = new Person();
                p.id = "" + personId++;
                p.category = group[1];
                p.firstName = s(o, "first");
                p.lastName = s(o, "last");
                p.gender = s(o, "gender");
                p.expertise = s(o, "expertise");
                p.qualification = s(o, "qualification");
                p.experience = s(o, "experience");
                p.regNum = s(o, "reg_num");
                p.institution = s(o, "institution");
                p.city = s(o, "city");
                p.town = s(o, "town");
                for (JsonElement d : o.getAsJsonArray("days")) p.days.add(d.getAsString());
                p.lat = o.get("lat").getAsDouble();
                p.lng = o.get("lng").getAsDouble();
                people.add(p);
            }
        }
        int hospitalId = 1;
        for (JsonElement x : seed.getAsJsonArray("hospitals")) {
            JsonObject o = x.getAsJsonObject();
            Hospital h = new Hospital();
            h.id = hospitalId++;
            h.name = s(o, "name");
            h.address = s(o, "address");
            h.city = s(o, "city");
            h.town = s(o, "town");
            for (JsonElement f : o.getAsJsonArray("facilities")) h.facilities.add(f.getAsString());
            h.beds = s(o, "beds");
            h.ot = s(o, "ot");
            h.er = s(o, "er");
            h.icu = s(o, "icu");
            h.ccu = s(o, "ccu");
            h.parking = s(o, "parking");
            h.contactPoc = s(o, "contact_poc");
            h.landMark = s(o, "land_mark");
            h.rating = o.get("rating").getAsFloat();
            h.lat = o.get("lat").getAsDouble();
            h.lng = o.get("lng").getAsDouble();
            hospitals.add(h);
        }
        int reviewer = 1;
        for (JsonElement x : seed.getAsJsonArray("reviews")) {
            JsonObject o = x.getAsJsonObject();
            Review r = new Review();
            r.targetKey = o.has("doctor") ? "dr:" + o.get("doctor").getAsString() : "fac:" + o.get("hospital").getAsString();
            r.firstName = s(o, "first");
            r.lastName = s(o, "last");
            r.text = s(o, "review");
            r.imageUrl = pictureUrl("reviewer", "" + reviewer++);
            reviews.add(r);
        }
    }

    static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    // ----------------------------------------------------------------- users

    /** Digits only, so "0300-1234567" and "03001234567" are the same number. */
    static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D", "");
    }

    /** Same number when the digits match, or their last ten digits do (with or without 0/92). */
    static boolean samePhone(String a, String b) {
        String x = digits(a), y = digits(b);
        if (x.isEmpty() || y.isEmpty()) return false;
        if (x.equals(y)) return true;
        return x.length() >= 10 && y.length() >= 10
                && x.substring(x.length() - 10).equals(y.substring(y.length() - 10));
    }

    User userByCell(String cell) {
        for (User u : users.values()) if (samePhone(u.cell, cell)) return u;
        return null;
    }

    User userById(String id) {
        return id == null ? null : users.get(id.trim());
    }

    User addUser(String first, String last, String email, String cell, String password) {
        User u = new User();
        u.id = "" + nextUserId++;
        u.firstName = first;
        u.lastName = last;
        u.email = email;
        u.cell = cell;
        u.password = password;
        u.userType = "1";
        u.cnic = "NA";
        u.gender = "NA";
        u.imageUrl = pictureUrl("user", u.id);
        u.createdAt = now();
        users.put(u.id, u);
        return u;
    }

    String code(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    String newPassword() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    /** Logs a message the server would have sent to the phone and prints it. */
    void sendSms(String to, String text) {
        // Unlike a real SMS service, nothing reaches a phone here. The message only goes into this
        // list and to standard output, where smsTo later finds it by matching the number.
        sms.add(new Sms(to, text));
        System.out.println("[stub-server] SMS to " + to + ": " + text);
    }

    List<String> smsTo(String phone) {
        List<String> out = new ArrayList<>();
        for (Sms s : sms) if (samePhone(s.to, phone)) out.add(s.text);
        return out;
    }

    boolean isFavourite(String userId, String key) {
        Set<String> set = favourites.get(userId == null ? "" : userId.trim());
        return set != null && set.contains(key);
    }

    void setFavourite(String userId, String key, boolean on) {
        Set<String> set = favourites.computeIfAbsent(userId.trim(), k -> new HashSet<>());
        if (on) set.add(key);
        else set.remove(key);
    }

    Person person(String id) {
        for (Person p : people) if (p.id.equals(id == null ? "" : id.trim())) return p;
        return null;
    }

    Hospital hospital(String id) {
        for (Hospital h : hospitals) if (("" + h.id).equals(id == null ? "" : id.trim())) return h;
        return null;
    }

    // ----------------------------------------------------------------- files and pictures

    /** Stores uploaded bytes under a fresh folder and returns the URL that serves them. */
    String storeFile(String name, byte[] data) throws IOException {
        String safe = (name == null || name.isEmpty() ? "file" : name).replaceAll("[^A-Za-z0-9._-]", "_");
        String key = "files/" + nextFileId++ + "/" + safe;
        Path path = fileDir.resolve(key.replace('/', '_'));
        Files.write(path, data);
        files.put(key, path);
        return baseUrl + key;
    }

    /** Deletes the stored file behind one of our URLs. */
    void deleteFile(String url) throws IOException {
        if (url == null || !url.startsWith(baseUrl)) return;
        Path path = files.remove(url.substring(baseUrl.length()));
        if (path != null) Files.deleteIfExists(path);
    }

    void deleteAllFiles() {
        try {
            for (Path path : files.values()) Files.deleteIfExists(path);
            files.clear();
            Files.deleteIfExists(fileDir);
        } catch (IOException e) {
            System.out.println("[stub-server] could not delete " + fileDir + ": " + e);
        }
    }

    String pictureUrl(String kind, String id) {
        return baseUrl + "pictures/" + kind + "-" + id + ".png";
    }

    /** A solid-colour PNG whose colour follows from its name, made once and kept. */
    byte[] picture(String name) throws IOException {
        byte[] png = pictures.get(name);
        if (png != null) return png;
        int hash = name.hashCode();
        Color color = Color.getHSBColor((hash & 0xffff) / 65536f, 0.45f, 0.85f);
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
        pictures.put(name, png);
        return png;
    }
}
