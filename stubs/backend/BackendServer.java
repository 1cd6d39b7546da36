/*
 * Stand-in for the app's own backend, the server behind the Retrofit services DataService,
 * LoginService and UserService. It listens on loopback, keeps accounts (salted password hashes),
 * tokens, profiles, progressions, favorites, stats, families and vouchers in memory, serves the
 * configuration, content and files kept in stubs/backend/data, and computes the adaptive next steps
 * from that content and the member's progressions. JDK only, so it also runs as
 * one command from the project root: java stubs/backend/BackendServer.java [port]
 * Settings (system property or environment): backend.port / BACKEND_PORT (8090),
 * backend.apiKey / BACKEND_API_KEY, backend.data / BACKEND_DATA, backend.tokenTtl /
 * BACKEND_TOKEN_TTL (member token lifetime in seconds).
 */
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

@SuppressWarnings({"unchecked", "rawtypes"})
public class BackendServer {

    public static final String API_KEY = "local-backend-key";
    static final String TOKEN = "AdamMemberToken";
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

    final int port;
    final String apiKey;
    final File data;
    final long ttlMillis;
    final SecureRandom random = new SecureRandom();
    HttpServer http;
    String base;
    Map<String, Object> app, content, forms;
    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    final Map<String, Object[]> tokens = new HashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>(), loginTokens = new HashMap<>();
    final Map<String, Map<String, Object>> families = new HashMap<>();
    final Map<String, Integer> voucherUses = new HashMap<>();
    final List<Object> leads = new ArrayList<>(), parentInvites = new ArrayList<>();

    public BackendServer() {
        this(Integer.parseInt(setting("backend.port", "BACKEND_PORT", "8090")), setting("backend.apiKey", "BACKEND_API_KEY", API_KEY),
                new File(setting("backend.data", "BACKEND_DATA", "stubs/backend/data")));
    }

    public BackendServer(int port, String apiKey, File data) {
        this.port = port;
        this.apiKey = apiKey;
        this.data = data;
        this.ttlMillis = Long.parseLong(setting("backend.tokenTtl", "BACKEND_TOKEN_TTL", "86400")) * 1000;
    }

    static String setting(String property, String env, String fallback) {
        String value = System.getProperty(property, System.getenv(env));
        return value != null && !value.isEmpty() ? value : fallback;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = args.length > 0 ? new BackendServer(Integer.parseInt(args[0]), setting("backend.apiKey", "BACKEND_API_KEY", API_KEY),
                new File(setting("backend.data", "BACKEND_DATA", "stubs/backend/data"))) : new BackendServer();
        System.out.println("Backend stand-in listening at " + server.start() + " (API key: " + server.apiKey + ")");
    }

    /** Starts the server (port 0 takes a free port) and returns its base URL, ending with "/". */
    public synchronized String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + http.getAddress().getPort() + "/";
        app = load("app.json");
        content = load("content.json");
        forms = load("forms.json");
        http.createContext("/", this::handle);
        http.start();
        return base;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public String baseUrl() {
        return base;
    }

    Map<String, Object> load(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
        return (Map<String, Object>) new Json(text.replace("{base}", base)).value();
    }

    static class Fail extends RuntimeException {
        final int code;
        final String error;

        Fail(int code, String error, String message) {
            super(message);
            this.code = code;
            this.error = error;
        }
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Object out;
        String path = exchange.getRequestURI().getPath();
        try {
            out = route(exchange, path);
        } catch (Fail fail) {
            code = fail.code;
            out = map("error", fail.error, "message", fail.getMessage());
        } catch (Exception e) {
            code = 500;
            out = map("error", "SERVER_ERROR", "message", "Erreur du serveur : " + e);
        }
        byte[] bytes = out instanceof byte[] ? (byte[]) out : out == null ? new byte[0] : Json.write(out).getBytes(StandardCharsets.UTF_8);
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", !(out instanceof byte[]) ? "application/json; charset=utf-8"
                : path.endsWith(".png") ? "image/png" : path.endsWith(".pdf") ? "application/pdf" : "application/octet-stream");
        if (code == 200 && !(out instanceof byte[])) {
            String md5 = md5(bytes);
            headers.set("X-Json-MD5", md5);
            if (md5.equals(exchange.getRequestHeaders().getFirst("X-Json-MD5")) && exchange.getRequestMethod().equals("GET")) {
                code = 304;
                bytes = new byte[0];
            }
        }
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    Object route(HttpExchange exchange, String path) throws Exception {
        if (path.startsWith("/files/")) {
            return file(path.substring(7));
        }
        Headers h = exchange.getRequestHeaders();
        List<Object> keys = new ArrayList<>(List.of("Basic " + apiKey));
        for (Map<String, Object> book : books()) {
            keys.add(book.get("cachedApiKey") != null ? "Basic " + book.get("cachedApiKey") : keys.get(0));
        }
        if (!keys.contains(h.getFirst("Authorization"))) {
            throw new Fail(403, "INVALID_API_KEY", "Cl\u00e9 d'API inconnue");
        }
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        Object body = read(exchange.getRequestBody());
        Map<String, Object> b = body instanceof Map ? (Map<String, Object>) body : new LinkedHashMap<>();
        String[] s = path.replaceAll("^/+|/+$", "").split("/");
        String method = exchange.getRequestMethod(), key = method + " " + String.join("/", s), id = null;
        if (s.length == 2 && !s[0].equals("auth") && !s[1].startsWith("update")) {
            id = s[1];
            key = method + " " + s[0] + "/*";
        }
        Map<String, Object> u = user(h.getFirst(TOKEN));
        switch (key) {
            case "GET appconfigurations": return app.get("appconfigurations");
            case "POST auth/local": case "POST passerelleAuth": return login(b);
            case "POST auth/local/register": return register(b);
            case "POST auth/token": return tokenLogin(str(b.get("token")));
            case "GET auth/google-id-token": throw new Fail(400, "GOOGLE_SIGNIN_UNAVAILABLE", "La connexion avec Google n'est pas propos\u00e9e");
            case "GET logout": tokens.remove(h.getFirst(TOKEN)); return null;
            case "POST forgot": return forgot(str(first(b, "email", "identifier")));
            case "GET refresh-token": return refresh(h.getFirst("AdamMemberRefreshToken"));
            case "GET signup-form": return forms.get("signup");
            case "POST externalAppLeads": leads.add(b); return null;
            case "GET profilings": return profilings(need(u));
            case "POST updateMemberProfiling": case "POST autoUpdateMemberProfiling": return submitProfiling(need(u), b);
            case "GET updateUserProfilingForm": return userForm(need(u));
            case "POST updateUserProfiling": return apiUser(updateUser(need(u), b), null);
            case "PUT users/*": return apiUser(updateUser(linked(u, id, b), b), null);
            case "POST formOptions/*": return options(id);
            case "GET profile": return profile(need(u));
            case "POST memberProfile": return member(updateUser(need(u), b));
            case "POST activateVoucher": return voucher(need(u), str(b.get("code")));
            case "POST joinAFamily": return joinFamily(need(u), str(b.get("code")));
            case "POST updateFamily": family(need(u), true).put("avatar", b.get("avatar")); return null;
            case "POST sendParentEmail": return inviteParent(need(u), str(b.get("email")));
            case "POST members/updateAdaptiveAppIds": need(u).put("adaptiveAppIds", b.get("adaptiveAppIds")); return null;
            case "POST members/updateAddedAppIds": need(u).put("addedAppIds", b.get("addedAppIds")); return null;
            case "GET members/*": return member(own(u, id, "memberId"));
            case "GET users/*": return apiUser(own(u, id, "id"), null);
            case "GET objectives": return app.get("objectives");
            case "GET sponsorinfos": return app.get("sponsors");
            case "GET sponsorinfos/*": return find((List) app.get("sponsors"), id);
            case "GET events": return app.get("events");
            case "GET events/*": return find((List) app.get("events"), id);
            case "GET myfuture": return withSponsors(app.get("myfuture"));
            case "GET catalogapps": return app.get("catalogapps");
            case "GET library": return app.get("library");
            case "GET freeLibrary": return freeBox((Map) app.get("library"));
            case "GET getLibraryBookAppsByScore": return booksByScore();
            case "GET categories": case "GET quizzes": case "GET posts": return forBook((List) content.get(s[0]), q.get("libraryBookId"));
            case "GET media": return media(q.get("purpose"), q.get("libraryBookId"));
            case "GET media/*": return find((List) content.get("media"), id);
            case "GET posts/*": return find((List) content.get("posts"), id);
            case "GET questions": return questions();
            case "GET adaptivenextsteps": return adaptiveNextSteps(need(u));
            case "GET memberRanking": return ranking(need(u));
            case "GET favorites": return bag(need(u), "favorites").values();
            case "POST favorites": return store(need(u), "favorites", b, str(b.get("id")));
            case "DELETE favorites/*": bag(need(u), "favorites").remove(id); return null;
            case "GET coachingstats": return bag(need(u), "coachingStats").values();
            case "POST coachingstats": return store(need(u), "coachingStats", b, b.get("historyDate") + "|" + b.get("appId"));
            case "GET progressions": return progressions(need(u), q.get("contentModel"));
            case "POST progressions": case "PUT progressions/*": return progression(need(u), b, id);
            case "POST multi-progressions": for (Object p : (List) body) progression(need(u), (Map) p, null); return null;
            case "GET appevents": return list(need(u), "appEvents");
            case "POST multi-appevents": list(need(u), "appEvents").addAll((List) body); return null;
            case "POST postEngagements": list(need(u), "engagements").addAll((List) body); return null;
            default: throw new Fail(404, "NOT_FOUND", "Service inconnu : " + method + " " + path);
        }
    }

    // ---- accounts and tokens

    Map<String, Object> user(String token) {
        Object[] entry = token == null ? null : tokens.get(token);
        return entry == null || (long) entry[1] < System.currentTimeMillis() ? null : users.get(entry[0]);
    }

    static Map<String, Object> need(Map<String, Object> user) {
        if (user == null) {
            throw new Fail(401, "UNAUTHORIZED", "Session absente ou expir\u00e9e, reconnectez-vous");
        }
        return user;
    }

    static Map<String, Object> own(Map<String, Object> user, String id, String idKey) {
        if (id != null && !id.equals(need(user).get(idKey))) {
            throw new Fail(403, "FORBIDDEN", "Ce compte n'est pas le v\u00f4tre");
        }
        return need(user);
    }

    /** The caller's own account, or, for "otherAccounts" only, the account whose new list holds the caller (the app links a child while signed in as it). */
    Map<String, Object> linked(Map<String, Object> user, String id, Map<String, Object> b) {
        if (id.equals(need(user).get("id"))) {
            return user;
        }
        for (Object account : b.size() == 1 && users.containsKey(id) ? (List<Object>) b.getOrDefault("otherAccounts", new ArrayList<>()) : new ArrayList<>()) {
            if (user.get("id").equals(((Map) account).get("id"))) {
                return users.get(id);
            }
        }
        throw new Fail(403, "FORBIDDEN", "Ce compte n'est pas le v\u00f4tre");
    }

    Map<String, Object> byEmail(String email) {
        for (Map<String, Object> user : users.values()) {
            if (user.get("email").equals(email.trim().toLowerCase())) {
                return user;
            }
        }
        return null;
    }

    Object login(Map<String, Object> b) throws Exception {
        Map<String, Object> user = byEmail(str(first(b, "identifier", "email")));
        if (user == null || !MessageDigest.isEqual(hash(str(b.get("password")), (String) user.get("salt")).getBytes(), ((String) user.get("hash")).getBytes())) {
            throw new Fail(400, "INVALID_CREDENTIALS", "Identifiant ou mot de passe incorrect");
        }
        return apiUser(user, issue(user));
    }

    Object register(Map<String, Object> b) throws Exception {
        String email = str(first(b, "identifier", "email")).trim().toLowerCase(), password = str(b.remove("password"));
        int minLength = 1;
        for (Object field : (List) forms.get("signup")) {
            if ("password".equals(((Map) field).get("name"))) {
                for (Object rule : (List) ((Map) field).get("validation")) {
                    Object min = ((Map) rule).get("min");
                    minLength = min instanceof Number ? ((Number) min).intValue() : minLength;
                }
            }
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail(400, "INVALID_EMAIL", "Une adresse e-mail valide est requise");
        } else if (password.length() < minLength) {
            throw new Fail(400, "INVALID_PASSWORD", "Le mot de passe doit faire au moins " + minLength + " caract\u00e8res");
        } else if (byEmail(email) != null) {
            throw new Fail(400, "EMAIL_TAKEN", "Un compte utilise d\u00e9j\u00e0 cette adresse e-mail");
        }
        Map<String, Object> user = map("id", newId(), "memberId", newId(), "email", email, "salt", newId());
        user.put("hash", hash(password, (String) user.get("salt")));
        users.put((String) user.get("id"), user);
        b.remove("identifier");
        b.remove("email");
        updateUser(user, b);
        return apiUser(user, issue(user));
    }

    Map<String, Object> updateUser(Map<String, Object> user, Map<String, Object> b) {
        Object email = first(b, "email", "identifier");
        if (email != null && !str(email).equalsIgnoreCase((String) user.get("email"))) {
            if (byEmail(str(email)) != null) {
                throw new Fail(400, "EMAIL_TAKEN", "Un compte utilise d\u00e9j\u00e0 cette adresse e-mail");
            }
            user.put("email", str(email).trim().toLowerCase());
        }
        for (Map.Entry<String, Object> entry : b.entrySet()) {
            if (entry.getKey().matches("firstname|lastname|displayName|avatar|birthdate|otherAccounts")) {
                user.put(entry.getKey(), entry.getValue());
            } else if (!entry.getKey().matches("email|identifier|confirmIdentifier|password|id")) {
                profileOf(user).put(entry.getKey(), entry.getValue());
            }
        }
        return user;
    }

    String issue(Map<String, Object> user) {
        String token = newId() + newId();
        tokens.put(token, new Object[]{user.get("id"), System.currentTimeMillis() + ttlMillis});
        if (user.get("refreshToken") == null) {
            user.put("refreshToken", newId() + newId());
            refreshTokens.put((String) user.get("refreshToken"), (String) user.get("id"));
        }
        return token;
    }

    Object refresh(String refreshToken) {
        String id = refreshToken == null ? null : refreshTokens.get(refreshToken);
        if (id == null) {
            throw new Fail(403, "INVALID_REFRESH_TOKEN", "Jeton de renouvellement inconnu");
        }
        return map("token", issue(users.get(id)), "refreshToken", refreshToken);
    }

    Object forgot(String email) {
        Map<String, Object> user = byEmail(email);
        if (user == null) {
            throw new Fail(404, "EMAIL_NOT_FOUND", "Aucun compte n'utilise cette adresse e-mail");
        }
        String token = newId() + newId();
        loginTokens.put(token, (String) user.get("id"));
        System.out.println("[backend] sign-in link for " + user.get("email") + ": token " + token);
        return null;
    }

    Object tokenLogin(String token) {
        String id = loginTokens.remove(token);
        Map<String, Object> user = id != null ? users.get(id) : user(token);
        if (user == null) {
            throw new Fail(400, "INVALID_TOKEN", "Lien de connexion inconnu ou d\u00e9j\u00e0 utilis\u00e9");
        }
        return apiUser(user, issue(user));
    }

    Map<String, Object> apiUser(Map<String, Object> user, String token) {
        Map<String, Object> out = map("id", user.get("id"), "username", user.get("email"), "email", user.get("email"), "firstname", user.get("firstname"),
                "lastname", user.get("lastname"), "birthdate", user.get("birthdate"), "otherAccounts", user.get("otherAccounts"), "member", member(user));
        if (token != null) {
            out.put("token", token);
            out.put("refreshToken", user.get("refreshToken"));
        }
        return out;
    }

    Map<String, Object> member(Map<String, Object> user) {
        Object level = profileOf(user).get("levelOfEducation");
        return map("id", user.get("memberId"), "levelOfEducation", level instanceof String ? level : null);
    }

    static String hash(String password, String salt) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 10000, 256);
        return Base64.getEncoder().encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
    }

    String newId() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02x", b));
        }
        return id.toString();
    }

    // ---- profile, forms and profiling

    static Map<String, Object> profileOf(Map<String, Object> user) {
        return bag(user, "profile");
    }

    List<Map<String, Object>> fields() {
        List<Map<String, Object>> fields = new ArrayList<>((List) forms.get("signup"));
        for (Object form : (List) forms.get("profilings")) {
            for (Object step : (List) ((Map) form).get("steps")) {
                fields.addAll((List) ((Map) step).get("fields"));
            }
        }
        return fields;
    }

    Object profilings(Map<String, Object> user) {
        List<Object> out = (List) copy(forms.get("profilings"));
        for (Object form : out) {
            for (Object step : (List) ((Map) form).get("steps")) {
                for (Object field : (List) ((Map) step).get("fields")) {
                    ((Map) field).put("memberValue", profileOf(user).get(((Map) field).get("name")));
                }
            }
        }
        return out;
    }

    Object userForm(Map<String, Object> user) {
        List<Object> out = new ArrayList<>();
        List<Object> fields = new ArrayList<>((List) forms.get("signup"));
        fields.addAll((List) forms.get("profile"));
        for (Object field : (List) copy(fields)) {
            String name = (String) ((Map) field).get("name");
            if (!name.equals("password") && !name.equals("cgu")) {
                ((Map) field).put("memberValue", user.get(name.equals("identifier") ? "email" : name));
                out.add(field);
            }
        }
        return out;
    }

    Object submitProfiling(Map<String, Object> user, Map<String, Object> b) {
        Object profilingId = b.remove("profilingId");
        profileOf(user).putAll(b);
        user.put("profilingId", profilingId);
        progression(user, map("contentId", profilingId, "contentModel", "profiling", "key", "state", "value", "submitted",
                "appId", ((Map) app.get("appconfigurations")).get("appId")), null);
        return member(user);
    }

    /** All options of a fetched field: the app's picker filters them as the member types. */
    Object options(String name) {
        List<Object> out = new ArrayList<>();
        for (Object option : (List) ((Map) forms.get("options")).getOrDefault(name, new ArrayList<>())) {
            out.add(map("title", ((Map) option).get("title"), "value", ((Map) option).get("value")));
        }
        return out;
    }

    /** Title of an option value for a select field, or the value itself. */
    String optionTitle(String name, Object value) {
        List<Object> options = new ArrayList<>((List) ((Map) forms.get("options")).getOrDefault(name, new ArrayList<>()));
        for (Map<String, Object> field : fields()) {
            if (name.equals(field.get("name")) && field.get("options") != null) {
                options.addAll((List) field.get("options"));
            }
        }
        for (Object option : options) {
            if (String.valueOf(value).equals(((Map) option).get("value"))) {
                return (String) ((Map) option).get("title");
            }
        }
        return value == null ? null : String.valueOf(value);
    }

    Object profile(Map<String, Object> user) {
        Map<String, Object> values = new LinkedHashMap<>(profileOf(user));
        for (String key : new String[]{"firstname", "lastname", "displayName", "avatar", "birthdate", "profilingId"}) {
            values.put(key, user.get(key));
        }
        values.put("email", user.get("email"));
        values.put("userContent", userContent(user));
        values.put("adaptiveEnabled", app.get("adaptiveEnabled"));
        values.put("nomadPlusEnabled", app.get("nomadPlusEnabled"));
        values.put("productsDetails", list(user, "productsDetails"));
        values.put("family", familyView(user));
        // The profiling questions the member has not answered are listed too, without a value.
        List<Map<String, Object>> asked = fields();
        for (Map<String, Object> field : asked.subList(((List) forms.get("signup")).size(), asked.size())) {
            values.putIfAbsent((String) field.get("name"), null);
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // Titled by the form field of the same name (the e-mail is the sign-up "identifier"), else by
            // forms.json "profileTitles"; a field left untitled is one the profile page does not show.
            String name = entry.getKey().equals("email") ? "identifier" : entry.getKey();
            String title = (String) ((Map) forms.get("profileTitles")).get(name);
            for (Map<String, Object> field : fields()) {
                title = name.equals(field.get("name")) ? (String) field.get("label") : title;
            }
            Object value = entry.getValue() instanceof String ? optionTitle(entry.getKey(), entry.getValue()) : entry.getValue();
            out.add(map("name", entry.getKey(), "title", title, "value", value, "valueId", entry.getValue()));
        }
        return out;
    }

    List<Object> userContent(Map<String, Object> user) {
        String main = str(first(profileOf(user), "associatedAppId", "userAssociatedAppId"));
        List<Map<String, Object>> books = books();
        List<Object> out = new ArrayList<>();
        if (main.isEmpty() && !books.isEmpty()) {
            main = (String) books.get(0).get("id");
        }
        out.add(map("type", "mainContent", "id", main, "name", bookName(main), "segmented", 0));
        for (String type : new String[]{"added", "adaptive"}) {
            for (Object id : (List<Object>) user.getOrDefault(type + "AppIds", new ArrayList<>())) {
                out.add(map("type", type, "id", id, "name", bookName(str(id)), "segmented", 0));
            }
        }
        return out;
    }

    // ---- library, content

    List<Map<String, Object>> books() {
        List<Map<String, Object>> out = new ArrayList<>();
        collectBooks((Map) app.get("library"), out);
        return out;
    }

    static void collectBooks(Map<String, Object> box, List<Map<String, Object>> out) {
        for (Object child : (List<Object>) box.getOrDefault("children", new ArrayList<>())) {
            if ("librarybook".equals(((Map) child).get("contentType"))) {
                out.add((Map) child);
            } else {
                collectBooks((Map) child, out);
            }
        }
    }

    String bookName(String id) {
        for (Map<String, Object> book : books()) {
            if (book.get("id").equals(id)) {
                return (String) book.get("metaShortTitle");
            }
        }
        return null;
    }

    Object booksByScore() {
        List<Map<String, Object>> out = books();
        out.sort(Comparator.comparingDouble(book -> -((Number) book.getOrDefault("score", 0)).doubleValue()));
        return out;
    }

    /** The library tree with only the free books, and without the boxes left empty. */
    static Map<String, Object> freeBox(Map<String, Object> box) {
        Map<String, Object> out = new LinkedHashMap<>(box);
        List<Object> children = new ArrayList<>();
        for (Object child : (List<Object>) box.getOrDefault("children", new ArrayList<>())) {
            Map<String, Object> item = (Map) child;
            if (!"librarybook".equals(item.get("contentType"))) {
                item = freeBox(item);
                if (!((List) item.get("children")).isEmpty()) {
                    children.add(item);
                }
            } else if (Boolean.TRUE.equals(item.get("free"))) {
                children.add(item);
            }
        }
        out.put("children", children);
        return out;
    }

    static List<Object> forBook(List<Object> items, String libraryBookId) {
        List<Object> out = new ArrayList<>();
        for (Object item : items) {
            if (libraryBookId == null || libraryBookId.isEmpty() || libraryBookId.equals(((Map) item).get("appId"))) {
                out.add(item);
            }
        }
        return out;
    }

    Object media(String purpose, String libraryBookId) {
        List<Object> out = new ArrayList<>();
        for (Object item : forBook((List) content.get("media"), "content".equals(purpose) ? libraryBookId : null)) {
            boolean isContent = ((Map) item).get("appId") != null;
            if (purpose == null || isContent == "content".equals(purpose)) {
                out.add(item);
            }
        }
        return out;
    }

    Object questions() {
        List<Object> out = new ArrayList<>();
        for (Object quiz : (List) content.get("quizzes")) {
            out.addAll((List) ((Map) quiz).getOrDefault("questions", new ArrayList<>()));
        }
        return out;
    }

    /** The my future tree names each partner by id: it is served whole, as sponsorinfos serves it. */
    Object withSponsors(Object node) {
        if (node instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List) node) {
                out.add(withSponsors(item));
            }
            return out;
        }
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        if ("sponsors".equals(((Map) node).get("contentType"))) {
            out.putAll((Map) find((List) app.get("sponsors"), (String) ((Map) node).get("id")));
        }
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            out.put(entry.getKey(), withSponsors(entry.getValue()));
        }
        return out;
    }

    static Object find(List<Object> items, String id) {
        for (Object item : items) {
            if (id.equals(((Map) item).get("id"))) {
                return item;
            }
        }
        throw new Fail(404, "NOT_FOUND", "Contenu introuvable : " + id);
    }

    byte[] file(String name) throws IOException {
        File file = new File(new File(data, "files"), name);
        if (!name.contains("..") && file.isFile()) {
            return Files.readAllBytes(file.toPath());
        }
        // Images without a file are a blank placeholder; a document must be there.
        if (!name.endsWith(".png")) {
            throw new Fail(404, "NOT_FOUND", "Fichier introuvable : " + name);
        }
        return PNG;
    }

    // ---- adaptive next steps

    /**
     * One entry per chapter holding a quiz in the member's books: its discipline's chapters answered
     * wrong (to review) or not yet answered (to go further), as the member's question progressions
     * tell, and the essentials and annals the chapter links.
     */
    Object adaptiveNextSteps(Map<String, Object> user) {
        Set<Object> books = new HashSet<>(), answered = new HashSet<>(), wrong = new HashSet<>();
        for (Object item : userContent(user)) {
            books.add(((Map) item).get("id"));
        }
        for (Object item : bag(user, "progressions").values()) {
            Map<String, Object> p = (Map) item;
            for (Object quiz : "question".equals(p.get("contentModel")) && "state".equals(p.get("key")) ? (List) content.get("quizzes") : new ArrayList<>()) {
                for (Object question : (List) ((Map) quiz).getOrDefault("questions", new ArrayList<>())) {
                    if (((Map) question).get("id").equals(p.get("contentId"))) {
                        List<Object> chapters = ids((List) ((Map) quiz).get("categories"), "category");
                        answered.addAll(chapters);
                        if ("incorrect".equals(p.get("value"))) {
                            wrong.addAll(chapters);
                        }
                    }
                }
            }
        }
        List<Object> out = new ArrayList<>();
        for (Object item : (List) content.get("categories")) {
            Map<String, Object> chapter = (Map) item;
            if ("chapter".equals(chapter.get("contentType")) && books.contains(chapter.get("appId")) && !ids((List) chapter.get("children"), "quiz").isEmpty()) {
                List<Object> toReview = new ArrayList<>(), toGoFurther = new ArrayList<>();
                Map<String, Object> discipline = (Map) find((List) content.get("categories"), (String) ids((List) chapter.get("categories"), "category").get(0));
                for (Object id : ids((List) discipline.get("children"), "category")) {
                    Map<String, Object> other = (Map) find((List) content.get("categories"), (String) id);
                    if ("chapter".equals(other.get("contentType")) && wrong.contains(id)) {
                        toReview.add(nextStep(other));
                    } else if ("chapter".equals(other.get("contentType")) && !answered.contains(id) && !id.equals(chapter.get("id")) && other.get("children") != null) {
                        toGoFurther.add(nextStep(other));
                    }
                }
                List<Object> essentials = new ArrayList<>(), annals = new ArrayList<>();
                for (Object id : (List) chapter.getOrDefault("essentialsArray", new ArrayList<>())) {
                    essentials.add(nextStep((Map) find((List) content.get("categories"), (String) id)));
                }
                for (Object id : (List) chapter.getOrDefault("annalsArray", new ArrayList<>())) {
                    annals.add(nextStep((Map) find((List) content.get("categories"), (String) id)));
                }
                out.add(map("chapter", chapter.get("id"), "nextSteps", map("toReview", toReview, "toGoFurther", toGoFurther, "essentials", essentials, "annals", annals)));
            }
        }
        return out;
    }

    /** A category as a next step: its book, id, title and type, and the posts and quizzes it holds. */
    Map<String, Object> nextStep(Map<String, Object> category) {
        Map<String, Object> step = map("app", category.get("appId"), "categoryId", category.get("id"), "categoryTitle", category.get("title"),
                "categoryType", category.get("contentType"));
        for (String type : new String[]{"post", "quiz"}) {
            List<Object> children = new ArrayList<>();
            for (Object id : ids((List) category.get("children"), type)) {
                children.add(map("id", id, "title", ((Map) find((List) content.get(type.equals("post") ? "posts" : "quizzes"), (String) id)).get("title")));
            }
            step.put(type.equals("post") ? "posts" : "quizzes", children);
        }
        return step;
    }

    /** The ids of the references of this type ("category", "post", "quiz") in a children or categories list. */
    static List<Object> ids(List<Object> references, String type) {
        List<Object> out = new ArrayList<>();
        for (Object reference : references != null ? references : new ArrayList<>()) {
            if (type.equals(((Map) reference).get("type"))) {
                out.add(((Map) reference).get("id"));
            }
        }
        return out;
    }

    // ---- member data: progressions, favorites, stats, ranking, vouchers, family

    static Map<String, Object> bag(Map<String, Object> user, String name) {
        return (Map<String, Object>) user.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    static List<Object> list(Map<String, Object> user, String name) {
        return (List<Object>) user.computeIfAbsent(name, k -> new ArrayList<>());
    }

    Object store(Map<String, Object> user, String bagName, Map<String, Object> item, String key) {
        if (key.isEmpty()) {
            item.put("id", key = newId());
        }
        bag(user, bagName).put(key, item);
        return item;
    }

    Object progression(Map<String, Object> user, Map<String, Object> p, String id) {
        String key = p.get("contentId") + "|" + p.get("contentModel") + "|" + p.get("contentType") + "|" + p.get("contextId") + "|" + p.get("parentId") + "|" + p.get("key");
        Map<String, Object> known = (Map) bag(user, "progressions").get(key);
        p.put("id", id != null ? id : !str(p.get("id")).isEmpty() ? p.get("id") : known != null ? known.get("id") : newId());
        bag(user, "progressions").put(key, p);
        return null;
    }

    Object progressions(Map<String, Object> user, String contentModel) {
        List<Object> out = new ArrayList<>();
        for (Object p : bag(user, "progressions").values()) {
            if (contentModel == null || contentModel.equals(((Map) p).get("contentModel"))) {
                out.add(p);
            }
        }
        return out;
    }

    static long minutes(Map<String, Object> user) {
        long total = 0;
        for (Object day : bag(user, "coachingStats").values()) {
            Object time = ((Map) day).get("minutes");
            total += time instanceof Number ? ((Number) time).longValue() : 0;
        }
        return total;
    }

    /** Ranks the members of the caller's school by minutes studied, and the schools by share of students using the app. */
    Object ranking(Map<String, Object> user) {
        String school = str(profileOf(user).get("schoolInstitut"));
        List<Map<String, Object>> mates = new ArrayList<>();
        for (Map<String, Object> other : users.values()) {
            if (school.equals(str(profileOf(other).get("schoolInstitut")))) {
                mates.add(other);
            }
        }
        mates.sort(Comparator.comparingLong(other -> -minutes(other)));
        List<Object> topUsers = new ArrayList<>();
        for (Map<String, Object> mate : mates) {
            Object name = mate.get("displayName") != null ? mate.get("displayName") : mate.get("firstname");
            topUsers.add(map("memberId", mate.get("memberId"), "displayName", name, "avatarId", mate.get("avatar"),
                    "levelOfEducation", optionTitle("levelOfEducation", profileOf(mate).get("levelOfEducation")), "minutes", minutes(mate)));
        }
        List<Map<String, Object>> schools = new ArrayList<>();
        for (Object option : (List) ((Map) forms.get("options")).get("schoolInstitut")) {
            int members = 0, students = ((Number) ((Map) option).get("students")).intValue();
            for (Map<String, Object> other : users.values()) {
                members += ((Map) option).get("value").equals(profileOf(other).get("schoolInstitut")) ? 1 : 0;
            }
            schools.add(map("id", ((Map) option).get("value"), "name", ((Map) option).get("title"), "numberMember", members,
                    "numberStudent", students, "percentMember", Math.round(1000.0 * members / students) / 10.0));
        }
        schools.sort(Comparator.comparingDouble(item -> -((Number) item.get("percentMember")).doubleValue()));
        int schoolIndex = -1;
        for (int i = 0; i < schools.size(); i++) {
            schoolIndex = school.equals(schools.get(i).get("id")) ? i : schoolIndex;
        }
        Map<String, Object> labels = new LinkedHashMap<>((Map) app.get("rankingLabels"));
        labels.put("rank", mates.indexOf(user) == 0 ? "1er" : (mates.indexOf(user) + 1) + "e");
        return map("total", mates.size(), "schoolInstitutId", school, "schoolInstitutName", optionTitle("schoolInstitut", school), "labels", labels,
                "studiedMinutes", map("rank", mates.indexOf(user) + 1, "rankIndicator", indicator(mates.indexOf(user), mates.size()), "topUsers", topUsers),
                "numberStudents", map("total", schools.size(), "rankIndicator", indicator(schoolIndex, schools.size()), "topState", schools));
    }

    /** "high" in the first third of a ranking, "medium" in the second, "low" below or when unranked. */
    static String indicator(int index, int count) {
        return index < 0 ? "low" : index * 3 < count ? "high" : index * 3 < 2 * count ? "medium" : "low";
    }

    Object voucher(Map<String, Object> user, String code) {
        for (Object item : (List) app.get("vouchers")) {
            Map<String, Object> voucher = (Map) item;
            if (code.equalsIgnoreCase((String) voucher.get("code"))) {
                code = (String) voucher.get("code");
                if (list(user, "vouchers").contains(code)) {
                    throw new Fail(409, "VOUCHER_ALREADY_USED", "Ce code est d\u00e9j\u00e0 activ\u00e9 sur votre compte");
                } else if (voucher.get("maxUses") != null && voucherUses.getOrDefault(code, 0) >= ((Number) voucher.get("maxUses")).intValue()) {
                    throw new Fail(409, "VOUCHER_EXHAUSTED", "Ce code ne peut plus \u00eatre utilis\u00e9");
                }
                voucherUses.merge(code, 1, Integer::sum);
                list(user, "vouchers").add(code);
                List<Object> added = new ArrayList<>((List<Object>) user.getOrDefault("addedAppIds", new ArrayList<>()));
                Object main = ((Map) userContent(user).get(0)).get("id");
                String expiresAt = Instant.now().plus(((Number) voucher.get("days")).longValue(), ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
                for (Object bookId : (List) voucher.get("libraryBookIds")) {
                    if (!added.contains(bookId) && !bookId.equals(main)) {
                        added.add(bookId);
                    }
                    for (Map<String, Object> book : books()) {
                        for (Object product : book.get("id").equals(bookId) ? (List) book.getOrDefault("unlockedByProducts", new ArrayList<>()) : new ArrayList<>()) {
                            list(user, "productsDetails").add(map("vendorId", product, "product", product, "expired", false, "expiresAt", expiresAt));
                        }
                    }
                }
                user.put("addedAppIds", added);
                return null;
            }
        }
        throw new Fail(404, "VOUCHER_INVALID", "Code inconnu");
    }

    Map<String, Object> family(Map<String, Object> user, boolean create) {
        Map<String, Object> family = families.get(str(user.get("familyCode")));
        if (family == null && create) {
            StringBuilder code = new StringBuilder();
            int length = ((Number) ((Map) app.get("family")).get("invitationCodeLength")).intValue();
            while (code.length() < length || families.containsKey(code.toString())) {
                code.setLength(code.length() < length ? code.length() : 0);
                code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            }
            family = map("code", code.toString(), "admin", user.get("id"), "members", new ArrayList<>(List.of(user.get("id"))));
            families.put(code.toString(), family);
            user.put("familyCode", code.toString());
        }
        return family;
    }

    Object joinFamily(Map<String, Object> user, String code) {
        Map<String, Object> family = families.get(code.trim().toUpperCase());
        if (family == null) {
            throw new Fail(404, "FAMILY_NOT_FOUND", "Code famille inconnu");
        }
        List<Object> members = (List) family.get("members");
        if (!members.contains(user.get("id"))) {
            if (members.size() >= ((Number) ((Map) app.get("family")).get("maxFamilyMembersCount")).intValue()) {
                throw new Fail(409, "FAMILY_FULL", "Cette famille est compl\u00e8te");
            }
            Map<String, Object> previous = family(user, false);
            if (previous != null) {
                ((List) previous.get("members")).remove(user.get("id"));
            }
            members.add(user.get("id"));
            user.put("familyCode", family.get("code"));
        }
        return null;
    }

    Object inviteParent(Map<String, Object> user, String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail(400, "INVALID_EMAIL", "Une adresse e-mail valide est requise");
        }
        Map<String, Object> family = family(user, true);
        parentInvites.add(map("from", user.get("id"), "email", email, "code", family.get("code")));
        System.out.println("[backend] family invitation for " + email + ": code " + family.get("code"));
        return null;
    }

    Object familyView(Map<String, Object> user) {
        Map<String, Object> family = family(user, false), settings = (Map) app.get("family");
        if (family == null) {
            return map("maxFamilyMembersCount", settings.get("maxFamilyMembersCount"), "invitationCodeLength", settings.get("invitationCodeLength"));
        }
        List<Object> members = new ArrayList<>();
        for (Object id : (List) family.get("members")) {
            Map<String, Object> member = users.get(id);
            members.add(map("memberId", member.get("memberId"), "status", id.equals(family.get("admin")) ? "parent" : "child",
                    "avatar", member.get("avatar"), "name", member.get("displayName") != null ? member.get("displayName") : member.get("firstname"),
                    "levelOfEducationName", optionTitle("levelOfEducation", profileOf(member).get("levelOfEducation")), "totalInMinutes", minutes(member)));
        }
        return map("familyCode", family.get("code"), "familyAvatar", family.get("avatar"), "isAdmin", user.get("id").equals(family.get("admin")),
                "maxFamilyMembersCount", settings.get("maxFamilyMembersCount"), "invitationCodeLength", settings.get("invitationCodeLength"),
                "familyInviteUrl", settings.get("familyInviteUrl") + str(family.get("code")), "members", members);
    }

    // ---- helpers

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static Object first(Map<String, Object> map, String... keys) {
        for (String key : keys) {
            if (map.get(key) != null) {
                return map.get(key);
            }
        }
        return null;
    }

    static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    static Object copy(Object value) {
        return new Json(Json.write(value)).value();
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> out = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    static Object read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String text = bytes.toString("UTF-8").trim();
        return text.isEmpty() ? null : new Json(text).value();
    }

    static String md5(byte[] bytes) throws IOException {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Minimal JSON reader and writer: objects become LinkedHashMaps, arrays Lists, numbers Long or Double. */
    static final class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                boolean object = c == '{';
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == (object ? '}' : ']')) {
                    i++;
                } else {
                    do {
                        space();
                        if (object) {
                            String key = string();
                            space();
                            i++;
                            map.put(key, value());
                        } else {
                            list.add(value());
                        }
                        space();
                    } while (s.charAt(i++) == ',');
                }
                return object ? map : list;
            }
            if (c == '"') {
                return string();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            }
            return word.equals("null") ? null : word.matches("-?\\d+") ? (Object) Long.valueOf(word) : Double.valueOf(word);
        }

        String string() {
            StringBuilder out = new StringBuilder();
            i++;
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else {
                        int escape = "nrtbf".indexOf(c);
                        c = escape < 0 ? c : "\n\r\t\b\f".charAt(escape);
                    }
                }
                out.append(c);
            }
            return out.toString();
        }

        void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(out, value);
            return out.toString();
        }

        static void write(StringBuilder out, Object value) {
            if (value instanceof String) {
                out.append('"');
                for (char c : ((String) value).toCharArray()) {
                    out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
                out.append('"');
            } else if (value instanceof Map) {
                out.append('{');
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    out.append(out.charAt(out.length() - 1) == '{' ? "" : ",");
                    write(out, String.valueOf(entry.getKey()));
                    out.append(':');
                    write(out, entry.getValue());
                }
                out.append('}');
            } else if (value instanceof Collection) {
                out.append('[');
                for (Object item : (Collection<?>) value) {
                    out.append(out.charAt(out.length() - 1) == '[' ? "" : ",");
                    write(out, item);
                }
                out.append(']');
            } else {
                out.append(value);
            }
        }
    }
}
