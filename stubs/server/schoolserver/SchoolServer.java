// Stand-in for the school's web API and the Pushwoosh push service (the real ones can't be had):
// answers the app's endpoints from stubs/server/seed.json on this machine only.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchoolServer {

    public static final String SEED_FILE = "stubs/server/seed.json";
    public static final String STRINGS_FILE = "src/main/res/values/strings.xml";
    // jvr_api_path without its trailing slash, e.g. http://localhost:8360
    public static final String BASE = read_base();
    public static final String PUSH_BASE_URL = BASE + "/pushwoosh/";
    // md5("card_login" + JvrInternet.secret), as JvrInternet.make_token makes it
    public static final String CARD_TOKEN = md5("card_login" + "YOUR_TOKEN_SECRET");

    private static final String PUSH_OK = "{\"status_code\":200,\"status_message\":\"OK\",\"response\":{}}";
    private static final String[] DAY_ITEMS = {"duygu", "10", "saglik", "8", "sabah", "4", "ogle", "4",
            "ikindi", "4", "meyve", "2", "uyku", "3", "egt", "12", "brans", "6"};

    private static SchoolServer running;

    private HttpServer http;
    private JsonObject state;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    public static synchronized SchoolServer start() {
        if (running == null) {
            final SchoolServer s = new SchoolServer();
            s.reset();
            final Exception[] failed = new Exception[1];
            // Started from a daemon thread, so the server's own threads are daemons too.
            Thread starter = new Thread(() -> {
                try {
                    URI uri = URI.create(BASE);
                    InetAddress host = InetAddress.getByName(uri.getHost());
                    if (!host.isLoopbackAddress()) {
                        host = InetAddress.getLoopbackAddress();
                    }
                    s.http = HttpServer.create(new InetSocketAddress(host, uri.getPort() < 0 ? 80 : uri.getPort()), 0);
                    s.http.createContext("/", s::handle);
                    s.http.setExecutor(Executors.newSingleThreadExecutor(r -> {
                        Thread t = new Thread(r, "school-server");
                        t.setDaemon(true);
                        return t;
                    }));
                    s.http.start();
                } catch (Exception e) {
                    failed[0] = e;
                }
            });
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                failed[0] = e;
            }
            if (failed[0] != null) {
                throw new IllegalStateException("school server stand-in did not start on " + BASE, failed[0]);
            }
            running = s;
        }
        return running;
    }

    public void stop() {
        synchronized (SchoolServer.class) {
            http.stop(0);
            ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdown();
            if (running == this) {
                running = null;
            }
        }
    }

    // Reloads the seed: everything the app changed is forgotten.
    public synchronized void reset() {
        try {
            state = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        for (String list : new String[]{"food", "events", "day_reports"}) {
            for (JsonElement e : arr(list)) {
                JsonObject o = e.getAsJsonObject();
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, o.remove("days_from_today").getAsInt());
                o.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
            }
        }
        state.add("device_tokens", new JsonArray());
        state.add("mails", new JsonArray());
        state.add("service_log", new JsonArray());
        uploads.clear();
        files.clear();
    }

    // The live state (seed plus what the app changed); tests may read it or add to it.
    public synchronized JsonObject state() {
        return state;
    }

    // The mails send_email_to_parent would have sent.
    public synchronized JsonArray mails() {
        return arr("mails");
    }

    // The photo upload_profile_photo stored for a pupil, or null.
    public synchronized byte[] uploaded_photo(int stu_id) {
        return uploads.get("students/" + stu_id + ".png");
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("School server stand-in on " + BASE + "/ (push service: " + PUSH_BASE_URL + ")");
        Thread.sleep(Long.MAX_VALUE);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            int cdn = path.indexOf("/cdn/uploads/");
            // Push calls are read and dropped. Nothing reaches any device, and every call gets the
            // same 200 OK answer whatever its body, whereas the Pushwoosh API delivers the
            // notification and can answer a bad request with an error.
            if (path.startsWith("/pushwoosh/")) {
                read(ex.getRequestBody());
                send(ex, 200, "application/json", PUSH_OK.getBytes(StandardCharsets.UTF_8));
            } else if (cdn >= 0 || path.startsWith("/assets/avatar-")) {
                byte[] body = file(cdn >= 0 ? path.substring(cdn + 13) : path.substring(1));
                send(ex, body == null ? 404 : 200, body == null ? "text/plain" : type_of(path), body == null ? new byte[0] : body);
            } else {
                Map<String, String> p = params(ex);
                JsonElement out;
                synchronized (this) {
                    out = answer(path.substring(path.lastIndexOf('/') + 1), p);
                }
                if (out == null) {
                    send(ex, 404, "text/plain", "unknown endpoint".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // Form fields of a urlencoded or multipart body; a file part's value keeps its bytes as ISO-8859-1 text.
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        byte[] body = read(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> p = new HashMap<>();
        if (type != null && type.startsWith("multipart/")) {
            String boundary = "--" + type.replaceAll("^.*boundary=\"?([^\";]*).*$", "$1");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
                if (split < 0 || !m.find() || m.start() > split) {
                    continue;
                }
                String value = part.substring(split + 4, part.length() - 2);
                boolean is_file = part.substring(0, split).contains("filename=");
                p.put(m.group(1), is_file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return p;
    }

    // ---- endpoints ----

    private JsonElement answer(String name, Map<String, String> p) {
        String stu_id = p.get("stu_id");
        JsonObject stu = find("students", "stu_id", stu_id);
        JsonObject o;
        JsonArray list = new JsonArray();
        switch (name) {
            case "card_login": {
                JsonObject card = find("cards", "card_number", p.get("card_number"));
                JsonObject res = new JsonObject();
                boolean ok = CARD_TOKEN.equals(p.get("token")) && card != null
                        && str(card, "card_password").equals(p.get("card_password"));
                res.addProperty("success", ok);
                if (ok) {
                    JsonObject c = state.getAsJsonObject("school").deepCopy();
                    c.addProperty("sch_api_path", BASE);
                    for (JsonElement id : card.getAsJsonArray("students")) {
                        JsonObject s = find("students", "stu_id", id.getAsString()).deepCopy();
                        merge(s, find("classes", "cls_id", str(s, "cls_id")));
                        merge(s, find("families", "fam_id", str(s, "fam_id")));
                        o = new JsonObject();
                        o.add("student", s);
                        o.add("modules_1", c.get("modules_1"));
                        o.add("modules_2", c.get("modules_2"));
                        list.add(o);
                    }
                    c.remove("modules_1");
                    c.remove("modules_2");
                    c.addProperty("card_assigned_stu_count", list.size());
                    c.add("students", list);
                    res.add("card", c);
                }
                return res;
            }
            case "get_cd": {
                for (JsonElement e : arr("cards")) {
                    JsonObject card = e.getAsJsonObject();
                    if (has(card.getAsJsonArray("students"), p.get("sid"))) {
                        o = result(0);
                        o.addProperty("cn", str(card, "card_number"));
                        o.addProperty("cp", str(card, "card_password"));
                        return o;
                    }
                }
                return result(1);
            }
            case "set_student_family_device_token":
            case "delete_student_family_device_token": {
                if (stu == null || str(p, "device_token").isEmpty()) {
                    return result(1);
                }
                remove_where(arr("device_tokens"), "stu_id", stu_id, "device_token", p.get("device_token"));
                if (name.startsWith("set")) {
                    o = new JsonObject();
                    o.addProperty("stu_id", num(stu_id));
                    o.addProperty("device_token", p.get("device_token"));
                    arr("device_tokens").add(o);
                }
                return result(0);
            }
            case "upload_profile_photo": {
                if (stu == null || p.get("file") == null) {
                    return result(1);
                }
                String path = "students/" + stu_id + ".png";
                uploads.put(path, p.get("file").getBytes(StandardCharsets.ISO_8859_1));
                stu.addProperty("photo", path);
                return result(0);
            }
            case "get_allergypill_list": {
                if (stu == null) {
                    return result(1);
                }
                for (JsonElement e : arr("pills")) {
                    o = e.getAsJsonObject().deepCopy();
                    o.addProperty("selected", has(stu.getAsJsonArray("pills"), str(o, "pill_id")) ? 1 : 0);
                    list.add(o);
                }
                return result_list("pill_list", list);
            }
            case "set_allergy": {
                JsonObject pill = find("pills", "pill_id", p.get("pill_id"));
                if (stu == null || pill == null) {
                    return result(1);
                }
                JsonArray pills = stu.getAsJsonArray("pills");
                while (has(pills, p.get("pill_id"))) {
                    pills.remove(pill.get("pill_id"));
                }
                if ("1".equals(p.get("allergy_status"))) {
                    pills.add(pill.get("pill_id"));
                }
                return result(0);
            }
            case "update_family_email": {
                JsonObject fam = find("families", "fam_id", p.get("family_id"));
                if (fam == null || !str(p, "parent_type").matches("[01]")) {
                    return result(1);
                }
                fam.addProperty(p.get("parent_type").equals("0") ? "fam_mother_email" : "fam_father_email", str(p, "email"));
                return result(0);
            }
            case "send_email_to_parent": {
                if (stu == null || str(p, "email").isEmpty()) {
                    return result(1);
                }
                o = new JsonObject();
                for (String k : new String[]{"stu_id", "cls_id", "cls_title", "cls_level", "email", "email_type"}) {
                    o.addProperty(k, str(p, k));
                }
                o.addProperty("time", now("yyyy-MM-dd HH:mm:ss"));
                arr("mails").add(o);
                return result(0);
            }
            case "get_dashboard": {
                o = new JsonObject();
                for (JsonElement e : arr("timeline")) {
                    if (for_class(e, p.get("cls_id"))) {
                        JsonObject t = e.getAsJsonObject().deepCopy();
                        t.addProperty("tm_attached", url(str(t, "tm_attached")));
                        list.add(t);
                    }
                }
                o.add("timeline", list);
                o.add("news", arr("news"));
                return o;
            }
            case "like_dashboard_item":
                return like(find("timeline", "tm_id", p.get("post_id")), "tm_like_count");
            case "like_album":
                return like(find("albums", "album_id", p.get("album_id")), "album_likes");
            case "like_photo":
                return like(find_photo(p.get("photo_id")), "file_liked");
            case "get_albums": {
                for (JsonElement e : arr("albums")) {
                    if (!for_class(e, p.get("cls_id"))) {
                        continue;
                    }
                    o = e.getAsJsonObject().deepCopy();
                    JsonArray photos = (JsonArray) o.remove("photos");
                    String[] keys = {"album_cover", "album_thumb_1", "album_thumb_2"};
                    for (int i = 0; i < keys.length; i++) {
                        o.addProperty(keys[i], photos.size() == 0 ? "" : url(str(photos.get(Math.min(i, photos.size() - 1)).getAsJsonObject(), "file_path")));
                    }
                    o.addProperty("album_files_count", photos.size());
                    o.addProperty("file_place", 1);
                    list.add(o);
                }
                return list;
            }
            case "get_images": {
                JsonObject album = find("albums", "album_id", p.get("album_id"));
                if (album != null) {
                    for (JsonElement e : album.getAsJsonArray("photos")) {
                        o = e.getAsJsonObject().deepCopy();
                        o.addProperty("file_path", url(str(o, "file_path")));
                        o.addProperty("file_place", 1);
                        list.add(o);
                    }
                }
                return list;
            }
            case "get_bulletin_categories": {
                for (JsonElement e : arr("bulletins")) {
                    if (for_class(e, p.get("cls_id"))) {
                        o = e.getAsJsonObject().deepCopy();
                        o.remove("files");
                        list.add(o);
                    }
                }
                return result_list("categories", list);
            }
            case "get_bulletin_pdfs": {
                JsonObject cat = find("bulletins", "cat_id", p.get("cat_id"));
                return cat == null ? result(1) : result_list("files", cat.getAsJsonArray("files"));
            }
            case "get_notification_list": {
                for (JsonElement e : arr("notifications")) {
                    if (str(e.getAsJsonObject(), "stu_id").equals(stu_id) && str(e.getAsJsonObject(), "not_mem_read").equals(p.get("not_status"))) {
                        list.add(e);
                    }
                }
                return result_list("notifications", list);
            }
            case "read_notification":
            case "answer_notification": {
                o = find("notifications", "not_id", p.get("not_id"));
                if (o == null || (name.startsWith("answer") && !str(p, "not_answer").matches("[12]"))) {
                    return result(1);
                }
                if (str(o, "not_mem_read").equals("0")) {
                    o.addProperty("not_mem_read", 1);
                    o.addProperty("not_read_datetime", now("dd.MM.yyyy HH:mm"));
                }
                if (name.startsWith("answer")) {
                    o.addProperty("not_answered", 1);
                    o.addProperty("not_mem_answer", num(p.get("not_answer")));
                }
                return result(0);
            }
            case "get_polls_list": {
                for (JsonElement e : arr("polls")) {
                    if (!for_class(e, p.get("cls_id"))) {
                        continue;
                    }
                    o = e.getAsJsonObject().deepCopy();
                    JsonObject done = find_in(o.getAsJsonArray("completions"), "stu_id", stu_id);
                    o.remove("questions");
                    o.remove("completions");
                    o.addProperty("is_completed", done == null ? 0 : 1);
                    o.addProperty("completed_date", done == null ? "" : str(done, "completed_date"));
                    list.add(o);
                }
                return result_list("poll_list", list);
            }
            case "get_poll_questions": {
                JsonObject poll = find("polls", "poll_id", p.get("poll_id"));
                if (poll == null) {
                    return result(1);
                }
                for (JsonElement e : poll.getAsJsonArray("questions")) {
                    o = e.getAsJsonObject().deepCopy();
                    JsonArray answers = (JsonArray) o.remove("answers");
                    for (int i = 1; i <= 10; i++) {
                        o.addProperty("que_answer_" + i, i <= answers.size() ? answers.get(i - 1).getAsString() : "");
                    }
                    list.add(o);
                }
                return result_list("poll_questions", list);
            }
            case "complete_poll": {
                JsonObject poll = find("polls", "poll_id", p.get("poll_id"));
                if (poll == null || stu == null || find_in(poll.getAsJsonArray("completions"), "stu_id", stu_id) != null) {
                    return result(1);
                }
                o = new JsonObject();
                o.addProperty("stu_id", num(stu_id));
                o.addProperty("completed_date", now("dd.MM.yyyy"));
                try {
                    o.add("answers", JsonParser.parseString(str(p, "answers")).getAsJsonArray());
                } catch (RuntimeException e) {
                    return result(1);
                }
                poll.getAsJsonArray("completions").add(o);
                return result(0);
            }
            case "get_messages_list": {
                for (JsonElement e : arr("messages")) {
                    if (str(e.getAsJsonObject(), "stu_id").equals(stu_id)) {
                        o = e.getAsJsonObject().deepCopy();
                        o.remove("talks");
                        JsonObject teacher = find("teachers", "user_id", str(o, "user_id"));
                        o.addProperty("user_name", teacher == null ? "0" : str(teacher, "user_name"));
                        list.add(o);
                    }
                }
                return result_list("messages", list);
            }
            case "get_message_talks": {
                o = find("messages", "msg_id", p.get("msg_id"));
                return o == null ? result(1) : result_list("talks", o.getAsJsonArray("talks"));
            }
            case "send_talk": {
                o = find("messages", "msg_id", p.get("msg_id"));
                if (o == null || !str(o, "stu_id").equals(stu_id) || str(p, "msg_content").trim().isEmpty()) {
                    return result(1);
                }
                String time = now("dd.MM.yyyy HH:mm");
                o.getAsJsonArray("talks").add(talk(p.get("msg_content"), time));
                o.addProperty("msg_date", time);
                JsonObject res = result(0);
                res.addProperty("date_time", time);
                return res;
            }
            case "get_user_list_for_message": {
                for (JsonElement e : arr("teachers")) {
                    if (for_class(e, p.get("cls_id"))) {
                        list.add(e);
                    }
                }
                return result_list("teachers", list);
            }
            case "send_message": {
                if (stu == null || find("teachers", "user_id", p.get("user_id")) == null
                        || str(p, "subject").isEmpty() || str(p, "message").isEmpty()) {
                    return result(1);
                }
                String time = now("dd.MM.yyyy HH:mm");
                o = new JsonObject();
                o.addProperty("msg_id", next_id("messages", "msg_id"));
                o.addProperty("stu_id", num(stu_id));
                o.addProperty("user_id", num(p.get("user_id")));
                o.addProperty("msg_subject", p.get("subject"));
                o.addProperty("msg_date", time);
                o.addProperty("msg_is_replied", 0);
                list.add(talk(p.get("message"), time));
                o.add("talks", list);
                JsonArray messages = new JsonArray();
                messages.add(o);
                messages.addAll(arr("messages"));
                state.add("messages", messages);
                return result(0);
            }
            case "get_hw_list": {
                for (JsonElement e : arr("homeworks")) {
                    if (!for_class(e, p.get("cls_id"))) {
                        continue;
                    }
                    o = e.getAsJsonObject().deepCopy();
                    JsonObject grade = find_in((JsonArray) o.remove("grades"), "stu_id", stu_id);
                    o.addProperty("ilgili", str(find("classes", "cls_id", str(o, "cls_id")), "cls_title"));
                    o.addProperty("ogretmen", str(find("teachers", "user_id", str(o, "user_id")), "user_name"));
                    o.addProperty("gra_is_completed", grade == null ? 0 : 1);
                    o.addProperty("gra_note", str(grade, "gra_note"));
                    o.addProperty("gra_point", str(grade, "gra_point"));
                    list.add(o);
                }
                return result_list("homeworks", list);
            }
            case "get_food_day": {
                String date = str(p, "list_date").isEmpty() ? now("yyyy-MM-dd") : day(p.get("list_date"));
                JsonObject food = find("food", "date", date);
                if (food == null) {
                    return result(1);
                }
                o = new JsonObject();
                for (String meal : new String[]{"sabah", "ogle", "ikindi", "aksam"}) {
                    o.addProperty("food_is_" + meal, str(food, meal).isEmpty() ? 0 : 1);
                    o.addProperty("fm_" + meal, str(food, meal));
                }
                JsonObject res = result(0);
                res.add("food_list", o);
                return res;
            }
            case "get_event_calendar": {
                Map<String, Boolean> dates = new LinkedHashMap<>();
                for (JsonElement e : arr("events")) {
                    dates.put(str(e.getAsJsonObject(), "date"), true);
                }
                for (String d : dates.keySet()) {
                    o = new JsonObject();
                    o.addProperty("eve_date", d);
                    list.add(o);
                }
                o = new JsonObject();
                o.add("events_in_month", list);
                return o;
            }
            case "get_events_in_date": {
                for (JsonElement e : arr("events")) {
                    o = e.getAsJsonObject();
                    if (str(o, "date").equals(day(str(p, "date"))) && (!o.has("stu_id") || str(o, "stu_id").equals(stu_id))) {
                        list.add(o);
                    }
                }
                o = result(0);
                o.add("events", list);
                return o;
            }
            case "create_student_event": {
                String date = day(str(p, "event_date"));
                if (stu == null || !date.matches("\\d{4}-\\d\\d-\\d\\d") || str(p, "event_title").trim().isEmpty()) {
                    return result(1);
                }
                o = new JsonObject();
                o.addProperty("eve_id", next_id("events", "eve_id"));
                o.addProperty("stu_id", num(stu_id));
                o.addProperty("date", date);
                o.addProperty("eve_title", p.get("event_title"));
                o.addProperty("eve_time", str(p, "event_time"));
                o.addProperty("eve_time_end", "");
                arr("events").add(o);
                return result(0);
            }
            case "get_exams": {
                Map<String, JsonArray> lessons = new LinkedHashMap<>();
                for (JsonElement e : arr("exams")) {
                    if (!for_class(e, p.get("cls_id"))) {
                        continue;
                    }
                    o = e.getAsJsonObject().deepCopy();
                    JsonObject res = find_in((JsonArray) o.remove("results"), "stu_id", stu_id);
                    o.addProperty("exa_point", res == null ? 0 : res.get("exa_point").getAsInt());
                    o.addProperty("stu_order", res == null ? 0 : res.get("stu_order").getAsInt());
                    o.addProperty("exa_is_readed", res == null ? 0 : res.get("exa_is_readed").getAsInt());
                    o.addProperty("exa_read_date", str(res, "exa_read_date"));
                    if (!lessons.containsKey(str(o, "les_title"))) {
                        lessons.put(str(o, "les_title"), new JsonArray());
                    }
                    lessons.get(str(o, "les_title")).add(o);
                }
                for (Map.Entry<String, JsonArray> l : lessons.entrySet()) {
                    o = new JsonObject();
                    o.addProperty("les_title", l.getKey());
                    o.add("exams", l.getValue());
                    list.add(o);
                }
                return result_list("lessons", list);
            }
            case "get_syllabus": {
                for (JsonElement e : arr("syllabus")) {
                    if (for_class(e, p.get("cls_id")) && str(e.getAsJsonObject(), "day").equals(p.get("day"))) {
                        o = e.getAsJsonObject().deepCopy();
                        o.addProperty("syb_ogretmen", str(find("teachers", "user_id", str(o, "user_id")), "user_name"));
                        list.add(o);
                    }
                }
                return result_list("syllabus", list);
            }
            case "get_rollcall": {
                for (JsonElement e : arr("rollcall")) {
                    if (str(e.getAsJsonObject(), "stu_id").equals(stu_id)) {
                        list.add(rollcall(e.getAsJsonObject()));
                    }
                }
                return result_list("rollcalls", list);
            }
            case "get_day_report_v2": {
                JsonObject report = null;
                String date = day(str(p, "day_date"));
                for (JsonElement e : arr("day_reports")) {
                    JsonObject r = e.getAsJsonObject();
                    if (str(r, "stu_id").equals(stu_id) && (date.isEmpty() ? report == null || str(r, "date").compareTo(str(report, "date")) > 0 : str(r, "date").equals(date))) {
                        report = r;
                    }
                }
                if (report == null) {
                    return result(1);
                }
                o = new JsonObject();
                try {
                    o.addProperty("day_date_f", new SimpleDateFormat("d MMMM yyyy, EEEE", Locale.ENGLISH)
                            .format(new SimpleDateFormat("yyyy-MM-dd").parse(str(report, "date"))));
                } catch (java.text.ParseException e) {
                    o.addProperty("day_date_f", str(report, "date"));
                }
                o.addProperty("day_note", str(report, "day_note"));
                for (int k = 0; k < DAY_ITEMS.length; k += 2) {
                    for (int i = 1; i <= Integer.parseInt(DAY_ITEMS[k + 1]); i++) {
                        String key = "day_" + DAY_ITEMS[k] + i;
                        o.addProperty(key + "_chk", str(report, key + "_chk").equals("1") ? "1" : "0");
                        o.addProperty(key + "_txt", str(report, key + "_txt"));
                        if (DAY_ITEMS[k].equals("brans")) {
                            o.addProperty(key + "_konu", str(report, key + "_konu"));
                        }
                    }
                }
                o.addProperty("day_saglik9_txt", str(report, "day_saglik9_txt"));
                o.addProperty("day_saglik10_txt", str(report, "day_saglik10_txt"));
                JsonObject res = result(0);
                res.addProperty("user_name", str(find("teachers", "user_id", str(report, "user_id")), "user_name"));
                res.addProperty("stars_1", report.get("stars_1").getAsInt());
                res.add("day", o);
                return res;
            }
            case "get_service_information": {
                JsonObject bus = null;
                for (JsonElement e : arr("buses")) {
                    if (stu != null && has(e.getAsJsonObject().getAsJsonArray("students"), stu_id)) {
                        bus = e.getAsJsonObject();
                    }
                }
                o = location(bus);
                o.addProperty("bus_id", bus == null ? 0 : bus.get("id").getAsInt());
                o.addProperty("bus_plate", str(bus, "plate"));
                o.addProperty("bus_driver_title", str(bus, "driver"));
                o.addProperty("bus_area", str(bus, "area"));
                for (String k : new String[]{"bus_driver_phone", "bus_departure_time", "bus_last_signal"}) {
                    o.addProperty(k, str(bus, k));
                }
                JsonObject res = new JsonObject();
                res.add("service_information", o);
                return res;
            }
            case "get_service_location": {
                JsonObject bus = find("buses", "id", p.get("bus_id"));
                if (bus == null) {
                    return result(1);
                }
                o = new JsonObject();
                o.add("service_location", location(bus));
                return o;
            }
            case "get_service_bus_list": {
                JsonObject driver = driver(p);
                if (driver == null) {
                    return result(1);
                }
                Calendar today = Calendar.getInstance();
                for (JsonElement id : driver.getAsJsonArray("services")) {
                    JsonObject bus = find("buses", "id", id.getAsString());
                    o = new JsonObject();
                    for (String k : new String[]{"id", "plate", "driver", "area"}) {
                        o.add(k, bus.get(k));
                    }
                    JsonArray pupils = new JsonArray();
                    for (JsonElement sid : bus.getAsJsonArray("students")) {
                        if (find_in(bus.getAsJsonArray("marks"), "stu_id", sid.getAsString()) != null) {
                            continue;
                        }
                        JsonObject s = find("students", "stu_id", sid.getAsString());
                        JsonObject rc = null;
                        for (JsonElement e : arr("rollcall")) {
                            JsonObject r = e.getAsJsonObject();
                            if (str(r, "stu_id").equals(sid.getAsString()) && r.get("rc_day").getAsInt() == today.get(Calendar.DATE)
                                    && r.get("rc_month").getAsInt() == today.get(Calendar.MONTH) + 1) {
                                rc = r;
                            }
                        }
                        JsonObject row = rollcall(rc == null ? new JsonObject() : rc);
                        row.remove("rc_month");
                        row.remove("rc_day");
                        row.add("stu_id", sid);
                        row.addProperty("stu_title", str(s, "stu_firstname") + " " + str(s, "stu_lastname"));
                        pupils.add(row);
                    }
                    o.add("students", pupils);
                    list.add(o);
                }
                return result_list("list", list);
            }
            case "insert_service_list": {
                JsonObject bus = driver_bus(p);
                if (bus == null || stu == null || !has(bus.getAsJsonArray("students"), stu_id)
                        || !str(p, "insert_type").matches("[01]")) {
                    return result(1);
                }
                o = new JsonObject();
                o.addProperty("stu_id", num(stu_id));
                o.addProperty("insert_type", num(p.get("insert_type")));
                o.addProperty("time", now("yyyy-MM-dd HH:mm:ss"));
                bus.getAsJsonArray("marks").add(o);
                return result(0);
            }
            case "set_service_location": {
                JsonObject bus = find("buses", "id", p.get("service_id"));
                if (bus == null) {
                    return result(1);
                }
                try {
                    bus.addProperty("bus_current_lat", Double.parseDouble(str(p, "service_latitude")));
                    bus.addProperty("bus_current_lon", Double.parseDouble(str(p, "service_longitude")));
                    bus.addProperty("bus_current_speed", Math.round(Double.parseDouble(str(p, "service_speed"))) + " km/h");
                } catch (NumberFormatException e) {
                    return result(1);
                }
                bus.addProperty("bus_on_way", 1);
                bus.addProperty("bus_last_signal", now("HH:mm"));
                if ("1".equals(p.get("service_first_move"))) {
                    bus.addProperty("bus_departure_time", now("HH:mm"));
                }
                return result(0);
            }
            case "stop_the_service": {
                JsonObject bus = driver_bus(p);
                if (bus == null) {
                    return result(1);
                }
                bus.addProperty("bus_on_way", 0);
                bus.addProperty("bus_current_speed", "0 km/h");
                for (JsonElement e : bus.getAsJsonArray("marks")) {
                    e.getAsJsonObject().add("service_id", bus.get("id"));
                    arr("service_log").add(e);
                }
                bus.add("marks", new JsonArray());
                return result(0);
            }
            default:
                return null;
        }
    }

    // ---- helpers ----

    private JsonArray arr(String key) {
        return state.getAsJsonArray(key);
    }

    private JsonObject find(String list, String key, String value) {
        return find_in(arr(list), key, value);
    }

    private static JsonObject find_in(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (value != null && str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject find_photo(String file_id) {
        for (JsonElement a : arr("albums")) {
            JsonObject photo = find_in(a.getAsJsonObject().getAsJsonArray("photos"), "file_id", file_id);
            if (photo != null) {
                return photo;
            }
        }
        return null;
    }

    private static boolean has(JsonArray list, String value) {
        for (JsonElement e : list) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static void remove_where(JsonArray list, String k1, String v1, String k2, String v2) {
        for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) {
            JsonObject o = it.next().getAsJsonObject();
            if (str(o, k1).equals(v1) && str(o, k2).equals(v2)) {
                it.remove();
            }
        }
    }

    private int next_id(String list, String key) {
        int max = 0;
        for (JsonElement e : arr(list)) {
            max = Math.max(max, e.getAsJsonObject().get(key).getAsInt());
        }
        return max + 1;
    }

    // An item without cls_id is for every class.
    private static boolean for_class(JsonElement item, String cls_id) {
        JsonObject o = item.getAsJsonObject();
        return !o.has("cls_id") || str(o, "cls_id").equals(cls_id);
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            into.add(e.getKey(), e.getValue().deepCopy());
        }
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static String str(Map<String, String> p, String key) {
        return p.get(key) == null ? "" : p.get(key);
    }

    private static Number num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JsonObject result(int error) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        return o;
    }

    // A list answer; an empty list reads as error 1, which the screens show as their empty layout.
    private static JsonObject result_list(String key, JsonArray list) {
        JsonObject o = result(list.size() == 0 ? 1 : 0);
        o.add(key, list);
        return o;
    }

    private static JsonObject like(JsonObject item, String key) {
        if (item == null) {
            return result(1);
        }
        item.addProperty(key, item.get(key).getAsInt() + 1);
        JsonObject o = result(0);
        o.add("new", item.get(key));
        return o;
    }

    private static JsonObject talk(String content, String time) {
        JsonObject t = new JsonObject();
        t.addProperty("sender", 0);
        t.addProperty("msg_content", content);
        t.addProperty("msg_sended_datetime", time);
        return t;
    }

    private static JsonObject rollcall(JsonObject r) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"rc_month", "rc_day", "rc_yarim", "rc_tam", "rc_nobetci", "rc_gec"}) {
            o.addProperty(k, r.has(k) ? r.get(k).getAsInt() : 0);
        }
        return o;
    }

    private static JsonObject location(JsonObject bus) {
        JsonObject o = new JsonObject();
        o.addProperty("bus_on_way", bus == null ? 0 : bus.get("bus_on_way").getAsInt());
        o.addProperty("bus_current_lat", bus == null ? 0 : bus.get("bus_current_lat").getAsDouble());
        o.addProperty("bus_current_lon", bus == null ? 0 : bus.get("bus_current_lon").getAsDouble());
        o.addProperty("bus_current_speed", str(bus, "bus_current_speed"));
        return o;
    }

    private JsonObject driver(Map<String, String> p) {
        JsonObject d = find("drivers", "username", p.get("username"));
        return d != null && str(d, "password").equals(p.get("password")) ? d : null;
    }

    // The bus of service_id, when the driver's credentials are right and the service is theirs.
    private JsonObject driver_bus(Map<String, String> p) {
        JsonObject d = driver(p);
        JsonObject bus = find("buses", "id", p.get("service_id"));
        return d != null && bus != null && has(d.getAsJsonArray("services"), str(bus, "id")) ? bus : null;
    }

    private static String url(String path) {
        return path.isEmpty() ? "" : BASE + "/cdn/uploads/" + path;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    // Y-M-D with or without zero padding, as yyyy-MM-dd; other text as it is.
    private static String day(String s) {
        String[] d = s.trim().split("-");
        try {
            return String.format("%04d-%02d-%02d", Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
        } catch (RuntimeException e) {
            return s.trim();
        }
    }

    // ---- files ----

    // An uploaded file, or a placeholder image or PDF for a file name the data holds.
    private synchronized byte[] file(String path) throws IOException {
        if (uploads.containsKey(path)) {
            return uploads.get(path);
        }
        if (files.containsKey(path)) {
            return files.get(path);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        List<String> names = new ArrayList<>(Arrays.asList("avatar-male.jpg", "avatar-female.jpg"));
        Matcher m = Pattern.compile("[\"/]([^\"/]+\\.(jpg|jpeg|png|pdf))\"").matcher(state.toString());
        while (m.find()) {
            if (!names.contains(m.group(1))) {
                names.add(m.group(1));
            }
        }
        if (!names.contains(name) || path.startsWith("assets/") && names.indexOf(name) > 1) {
            return null;
        }
        files.put(path, name.endsWith(".pdf") ? pdf(name, 2) : image(names.indexOf(name), name.endsWith(".png") ? "png" : "jpg"));
        return files.get(path);
    }

    private static String type_of(String path) {
        return path.endsWith(".pdf") ? "application/pdf" : path.endsWith(".png") ? "image/png" : "image/jpeg";
    }

    // One solid shape on a plain light background; the n-th file name of the data gets its own colour.
    private static byte[] image(int n, String format) throws IOException {
        System.setProperty("java.awt.headless", "true");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(480, 360, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0xF4F1EA));
        g.fillRect(0, 0, 480, 360);
        g.setColor(java.awt.Color.getHSBColor(n * 0.618034f % 1, 0.7f, 0.8f));
        if (n % 3 == 0) {
            g.fillOval(140, 80, 200, 200);
        } else if (n % 3 == 1) {
            g.fillRect(140, 80, 200, 200);
        } else {
            g.fillPolygon(new int[]{240, 350, 130}, new int[]{70, 290, 290}, 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    // A small valid PDF with the given number of pages, each showing the file name and its page number.
    private static byte[] pdf(String name, int pages) {
        String title = name.replaceAll("[^A-Za-z0-9 ._-]", "");
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        int count = 3 + 2 * pages;
        int[] offsets = new int[count + 1];
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        String[] objs = new String[count + 1];
        objs[1] = "<< /Type /Catalog /Pages 2 0 R >>";
        objs[2] = "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>";
        objs[3] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>";
        for (int i = 0; i < pages; i++) {
            String text = "BT /F1 24 Tf 72 760 Td (" + title + ") Tj 0 -40 Td (Sayfa " + (i + 1) + " / " + pages + ") Tj ET";
            objs[4 + 2 * i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>";
            objs[5 + 2 * i] = "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream";
        }
        for (int i = 1; i <= count; i++) {
            offsets[i] = b.length();
            b.append(i).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(count + 1).append("\n0000000000 65535 f \n");
        for (int i = 1; i <= count; i++) {
            b.append(String.format("%010d 00000 n \n", offsets[i]));
        }
        b.append("trailer\n<< /Size ").append(count + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- setting ----

    private static String read_base() {
        String api = "http://localhost:8360/";
        try {
            String xml = new String(Files.readAllBytes(Paths.get(STRINGS_FILE)), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("<string name=\"jvr_api_path\"[^>]*>\\s*([^<]*?)\\s*</string>").matcher(xml);
            if (m.find()) {
                api = m.group(1);
            }
        } catch (IOException e) {
            // no strings.xml: the default address
        }
        return api.replaceAll("/+$", "");
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
