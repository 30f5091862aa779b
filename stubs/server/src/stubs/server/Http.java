// Stand-in server (see ForumServer): the request and reply of one HTTP exchange.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Http {
    static final Gson GSON = new Gson();

    /** A parsed request: query and body parameters (form, JSON or multipart) in one map, cookies, files. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> cookies = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final String rawQuery;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            rawQuery = exchange.getRequestURI().getRawQuery();
            parseForm(rawQuery);
            String cookieHeader = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookieHeader != null) {
                for (String part : cookieHeader.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (body.length == 0 || type == null) return;
            if (type.startsWith("application/json")) {
                JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                        params.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                    }
                }
            } else if (type.startsWith("multipart/form-data")) {
                // The boundary is taken as all text after "boundary=" in the header, so a quoted
                // boundary keeps its quotes here and any parameter after it stays attached,
                // whereas RFC 2046 allows the boundary to be quoted and followed by further
                // parameters.
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        int getInt(String name) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** Values of name[0], name[1] ... or name[] style keys, in order. */
        List<String> getIndexed(String name) {
            List<String> values = new ArrayList<>();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey().startsWith(name + "[")) values.add(e.getValue());
            }
            return values;
        }

        private void parseForm(String text) {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                // "favorite[]" style keys repeat: keep each under its own index
                if (key.endsWith("[]")) key = key.substring(0, key.length() - 1) + getIndexed(key.substring(0, key.length() - 2)).size() + "]";
                params.put(key, value);
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + boundary)) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) continue;
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
                String name = attribute(headers, "name");
                if (name == null) continue;
                if (attribute(headers, "filename") != null) {
                    files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                    params.put(name + ".filename", attribute(headers, "filename"));
                } else {
                    params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        private static String attribute(String headers, String attr) {
            int i = headers.indexOf(" " + attr + "=\"");
            if (i < 0) i = headers.indexOf(";" + attr + "=\"");
            if (i < 0) return null;
            int start = i + attr.length() + 3;
            return headers.substring(start, headers.indexOf('"', start));
        }
    }

    /** A reply: status, body, content type, cookies to set and an optional redirect. */
    static final class Reply {
        int status = 200;
        String body = "";
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        final List<String> setCookies = new ArrayList<>();
        String location;

        static Reply json(Object value) {
            Reply reply = new Reply();
            reply.body = GSON.toJson(value);
            return reply;
        }

        static Reply error(int status, String msg) {
            JsonObject body = new JsonObject();
            body.addProperty("msg", msg);
            Reply reply = json(body);
            reply.status = status;
            return reply;
        }

        static Reply html(String html) {
            Reply reply = new Reply();
            reply.body = html;
            reply.type = "text/html; charset=utf-8";
            return reply;
        }

        static Reply redirect(String location) {
            Reply reply = new Reply();
            reply.status = 302;
            reply.location = location;
            return reply;
        }

        void send(HttpExchange exchange) throws IOException {
            byte[] bytes = this.bytes != null ? this.bytes : body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            for (String cookie : setCookies) exchange.getResponseHeaders().add("Set-Cookie", cookie);
            if (location != null) exchange.getResponseHeaders().set("Location", location);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    static String encode(String text) {
        try {
            return java.net.URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private Http() {
    }
}
