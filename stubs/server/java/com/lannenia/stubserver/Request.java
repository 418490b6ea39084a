// Stand-in for the app's server (test/start only; not shipped in the app): one parsed HTTP request.
package com.lannenia.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The path, query, form fields, multipart parts and JSON body of one request. {@link #param} looks
 * in the form fields, the multipart text parts and then the query string.
 */
public class Request {

    /** One multipart part: its file name (null for a text field), content type and bytes. */
    public static class Part {
        public String fileName;
        public String contentType;
        public byte[] data;

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public final String method;
    /** Path without the leading slash, e.g. "api/user/login". */
    public final String path;
    public final Map<String, String> query = new HashMap<>();
    public final Map<String, String> form = new HashMap<>();
    public final Map<String, Part> parts = new HashMap<>();
    public JsonObject json;
    public byte[] body;

    public Request(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        String p = exchange.getRequestURI().getPath();
        path = p.replaceAll("^/+", "").replaceAll("/+$", "");
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), query);
        body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), form);
        } else if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) parseMultipart(body, m.group(1));
        } else if (text.startsWith("{")) {
            json = new JsonParser().parse(text).getAsJsonObject();
        }
    }

    /** The named value from the form, a multipart text part or the query; null when absent. */
    public String param(String name) {
        if (form.containsKey(name)) return form.get(name);
        Part part = parts.get(name);
        if (part != null && part.fileName == null) return part.text();
        return query.get(name);
    }

    /** Like {@link #param} but "" when absent, and trimmed. */
    public String str(String name) {
        String v = param(name);
        return v == null ? "" : v.trim();
    }

    /** A string member of the JSON body, or "" when absent or null. */
    public String jsonStr(String name) {
        if (json == null || !json.has(name) || json.get(name).isJsonNull()) return "";
        return json.get(name).getAsString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseUrlEncoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        // Bytes were read as ISO-8859-1 or come raw from the URI; percent-escapes are UTF-8.
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Splits a multipart body at the boundary and keeps each part by its form name. */
    void parseMultipart(byte[] data, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
            start += 2; // CRLF after the boundary line
            int next = indexOf(data, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next boundary
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) break;
            String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            String name = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    part.fileName = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            int bodyStart = headerEnd + 4;
            part.data = new byte[Math.max(0, end - bodyStart)];
            System.arraycopy(data, bodyStart, part.data, 0, part.data.length);
            if (name != null) parts.put(name, part);
            pos = next;
        }
    }

    static String attr(String header, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
