// Stand-in for the app's backend: its state and rules, seeded from stubs/server/seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** State and rules of the stand-in backend: seed data plus users and their records, kept in memory. */
final class Backend {
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Map<String, String> OPTION_LISTS = Map.of("education", "education", "years", "years", "job/status", "job_status", "account/label", "labels");

    /** A refusal, answered as {"c":code,"m":message}. */
    static final class Refusal extends RuntimeException {
        final int code;
        Refusal(int code, String message) { super(message); this.code = code; }
        Refusal(String message) { this(1, message); }
    }

    /** One request: query and form params, the DeviceId and Host headers, and the uploaded file if any. */
    record Request(Map<String, String> p, String device, String host, String fileName, byte[] file) {}

    record Upload(long id, String url, String type, byte[] data) {}

    /** An application, collection, invitation or notice of one user about one job; apply -1 = the user's current status. */
    static final class Rec {
        final long id, job;
        int apply;
        final String created = LocalDateTime.now().format(TIME);
        Rec(long id, long job, int apply) { this.id = id; this.job = job; this.apply = apply; }
    }

    static final class User {
        final long id;
        final String phone;
        String nickname = "", sign = "", avatar = "";
        int hide = 1;
        List<Long> labels = new ArrayList<>();
        JsonObject resume;
        final List<Rec> applies = new ArrayList<>(), collects = new ArrayList<>(), invites = new ArrayList<>(), notices = new ArrayList<>();
        final List<String[]> feedback = new ArrayList<>();
        User(long id, String phone) { this.id = id; this.phone = phone; }
    }

    private final JsonObject seed;
    private final Map<Long, JsonObject> jobs = new LinkedHashMap<>();
    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Random random = new SecureRandom();
    private long nextId;

    Backend(Path seedFile) throws IOException {
        seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
        reset();
    }

    synchronized void reset() {
        jobs.clear();
        for (JsonElement e : seed.getAsJsonArray("jobs")) jobs.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject().deepCopy());
        users.clear();
        sessions.clear();
        codes.clear();
        uploads.clear();
        nextId = 1000;
    }

    synchronized String lastCode(String phone) { return codes.get(phone); }

    synchronized Upload upload(String path) { return uploads.get(path); }

    synchronized List<String[]> feedback(String phone) {
        return users.values().stream().filter(u -> u.phone.equals(phone)).findFirst().map(u -> List.copyOf(u.feedback)).orElse(List.of());
    }

    JsonObject site() { return seed.getAsJsonObject("site"); }

    /** Answers api/<cmd>; null when there is no such command. */
    synchronized JsonObject call(String cmd, Request r) {
        try {
            return switch (cmd) {
                case "ad" -> ok(obj("results", ads(r)));
                case "regions" -> ok(obj("results", regions(r)));
                case "education", "years", "job/status", "account/label" -> ok(obj("results", seed.get(OPTION_LISTS.get(cmd))));
                case "account/types" -> types(r);
                case "qingguo" -> ok(obj("name", site().get("name"), "about", site().get("about"), "business", site().get("business"),
                        "user_agree", "http://" + r.host() + "/page/agreement", "privacy", "http://" + r.host() + "/page/privacy"));
                case "account/company" -> ok(Optional.ofNullable(find(seed.getAsJsonArray("companies"), "id", s(r, "id"))).orElseThrow(() -> new Refusal("公司不存在")));
                case "job/list" -> ok(jobList(r));
                case "job/detail" -> jobDetail(r);
                case "job/copy" -> { job(num(r, "job_id", 0)); yield ok(null); }
                case "job/collect/create" -> collect(r);
                case "job/collect/list" -> { User u = user(r, null); yield ok(page(u.collects, r, u)); }
                case "job/apply/create" -> apply(r);
                case "job/apply/list" -> { User u = user(r, "user_id"); yield ok(page(applyList(u, r), r, u)); }
                case "job/invite/list" -> { User u = user(r, "user_id"); yield ok(page(u.invites, r, u)); }
                case "job/notice/list" -> { User u = user(r, "user_id"); yield ok(page(u.notices, r, u)); }
                case "account/send/code" -> sendCode(r);
                case "account/login" -> login(r);
                case "account/get/user" -> ok(userJson(user(r, "id")));
                case "account/user/save" -> saveUser(r);
                case "account/avatar-img/upload" -> ok(saveUpload(r));
                case "account/employee" -> ok(resume(user(r, "id")));
                case "account/job/save" -> saveResume(r);
                case "account/hide" -> hide(r);
                case "advise/create" -> advise(r);
                case "account/logout" -> { sessions.remove(r.device()); yield ok(null); }
                case "account/cancel" -> cancel(r);
                default -> null;
            };
        } catch (Refusal e) {
            return obj("c", e.code, "m", e.getMessage());
        }
    }

    // ---- helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : G.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject ok(JsonElement d) {
        JsonObject o = obj("c", 0, "m", "");
        if (d != null) o.add("d", d);
        return o;
    }

    static String s(Request r, String key) { return r.p().getOrDefault(key, "").trim(); }

    static long num(Request r, String key, long def) {
        String v = s(r, key);
        try {
            return v.isEmpty() ? def : Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new Refusal("参数" + key + "无效");
        }
    }

    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        return null;
    }

    /** The name of option id in a seed option list, or "" if there is none. */
    String optionName(String list, long id) {
        JsonObject o = find(seed.getAsJsonArray(list), "id", String.valueOf(id));
        return o == null ? "" : o.get("name").getAsString();
    }

    /** True when id is the seed option of that list that stands for "all" (不限). */
    boolean meansAll(String list, long id) {
        JsonObject o = find(seed.getAsJsonArray(list), "id", String.valueOf(id));
        return o != null && o.has("all") && o.get("all").getAsBoolean();
    }

    /** The user behind a request: the non-zero id param if the caller sends one, else the DeviceId binding. */
    User user(Request r, String idParam) {
        long id = idParam == null ? 0 : num(r, idParam, 0);
        Long uid = id != 0 ? Long.valueOf(id) : sessions.get(r.device());
        User u = uid == null ? null : users.get(uid);
        if (u == null) throw new Refusal(10003, "登录失效，请重新登录");
        return u;
    }

    JsonObject job(long id) {
        JsonObject j = jobs.get(id);
        if (j == null) throw new Refusal("职位不存在");
        return j;
    }

    JsonObject company(JsonObject job) { return find(seed.getAsJsonArray("companies"), "id", job.get("company_id").getAsString()); }

    static long l(JsonObject o, String key) { return o.get(key).getAsLong(); }

    static String str(JsonObject o, String key) { return o.get(key).getAsString(); }

    // ---- jobs

    /** A job as list items carry it. */
    JsonObject item(JsonObject j) {
        JsonObject o = obj("id", j.get("id"), "name", j.get("name"), "company", company(j).get("name"),
                "settle", optionName("d2", l(j, "settle_id")), "gender", optionName("d4", l(j, "gender_id")));
        for (String k : List.of("address", "salary", "unit", "time", "apply", "collect")) o.add(k, j.get(k));
        return o;
    }

    JsonObject record(User u, Rec rec) {
        JsonObject o = item(job(rec.job));
        o.addProperty("id", rec.id);
        o.addProperty("job_id", rec.job);
        o.add("job", o.get("name"));
        o.addProperty("apply", rec.apply < 0 ? status(u, rec.job) : rec.apply);
        o.addProperty("created", rec.created);
        return o;
    }

    JsonObject page(List<?> all, Request r, User u) {
        long size = Math.max(1, num(r, "Size", 10)), cur = Math.max(1, num(r, "Page", 1)), count = all.size();
        long pages = Math.max(1, (count + size - 1) / size);
        JsonArray results = new JsonArray();
        all.stream().skip((cur - 1) * size).limit(size).forEach(x -> results.add(x instanceof Rec rec ? record(u, rec) : (JsonObject) x));
        return obj("paging", obj("count", count, "has_previous", cur > 1, "has_next", cur < pages, "num_pages", pages, "cur_page", cur),
                "results", results);
    }

    JsonObject jobList(Request r) {
        Stream<JsonObject> s = jobs.values().stream();
        long type = num(r, "type", -1), time = num(r, "time", 0), settle = num(r, "settle_id", num(r, "settle", -1)),
                gender = num(r, "gender", -1), city = num(r, "city", 0);
        if (type >= 1 && type <= 5) s = s.filter(has("kinds", type));
        else if (type == 0 || type >= 9 && type <= 11) s = s.filter(has("cats", type));
        else if (type > 0 && !meansAll("d5", type)) s = s.filter(j -> l(j, "type_id") == type);
        if (time != 0) s = s.filter(j -> l(j, "time_id") == time);
        if (r.p().containsKey("settle_id") || r.p().containsKey("settle")) if (!meansAll("d2", settle)) s = s.filter(j -> l(j, "settle_id") == settle);
        if (gender >= 0 && !meansAll("d4", gender)) s = s.filter(j -> l(j, "gender_id") == gender);
        if (city != 0) s = s.filter(j -> l(j, "city_id") == city);
        String word = s(r, "search");
        if (!word.isEmpty()) s = s.filter(j -> Stream.of(str(j, "name"), str(company(j), "name"), optionName("d5", l(j, "type_id")),
                optionName("d2", l(j, "settle_id")), str(j, "address")).anyMatch(t -> t.contains(word)));
        return page(s.map(this::item).collect(Collectors.toList()), r, null);
    }

    static Predicate<JsonObject> has(String key, long v) {
        return j -> j.getAsJsonArray(key).asList().stream().anyMatch(e -> e.getAsLong() == v);
    }

    JsonObject jobDetail(Request r) {
        JsonObject j = job(num(r, "job_id", 0)), c = company(j), d = item(j);
        for (String k : List.of("work_time", "contact", "intro", "detail_xml", "vip")) d.add(k, j.get(k));
        Long uid = sessions.get(r.device());
        boolean collected = uid != null && users.get(uid).collects.stream().anyMatch(x -> x.job == l(j, "id"));
        d.addProperty("isCollect", collected ? 1 : 0);
        d.addProperty("company_id", str(j, "company_id"));
        d.addProperty("score", str(c, "score"));
        d.addProperty("trade", str(c, "trade"));
        d.addProperty("type", optionName("d5", l(j, "type_id")));
        List<JsonObject> like = jobs.values().stream().filter(x -> x != j)
                .sorted(Comparator.comparing((JsonObject x) -> l(x, "type_id") != l(j, "type_id"))).limit(5).map(this::item).collect(Collectors.toList());
        JsonObject o = ok(d);
        o.add("like", page(like, r, null));
        return o;
    }

    JsonObject collect(Request r) {
        User u = user(r, null);
        JsonObject j = job(num(r, "job_id", 0));
        long want = num(r, "isCollect", -1);
        if (want != 0 && want != 1) throw new Refusal("参数isCollect无效");
        Optional<Rec> old = u.collects.stream().filter(x -> x.job == l(j, "id")).findFirst();
        if (want == 1 && old.isEmpty()) {
            u.collects.add(0, new Rec(++nextId, l(j, "id"), -1));
            j.addProperty("collect", l(j, "collect") + 1);
        } else if (want == 0 && old.isPresent()) {
            u.collects.remove(old.get());
            j.addProperty("collect", l(j, "collect") - 1);
        }
        return ok(null);
    }

    /** The user's application status for a job, 0 when there is none. */
    static int status(User u, long job) { return u.applies.stream().filter(x -> x.job == job).mapToInt(x -> x.apply).findFirst().orElse(0); }

    JsonObject apply(Request r) {
        User u = user(r, null);
        JsonObject j = job(num(r, "job_id", 0));
        long id = l(j, "id"), apply = num(r, "apply", -1);
        Rec rec = u.applies.stream().filter(x -> x.job == id).findFirst().orElse(null);
        if (apply == 1) {
            if (u.resume == null) throw new Refusal("请先完善简历");
            if (rec != null) throw new Refusal("您已报名该职位");
            u.applies.add(0, new Rec(++nextId, id, 1));
            j.addProperty("apply", l(j, "apply") + 1);
        } else if (apply == 0 || apply == 3) {
            if (rec == null || rec.apply != 1) throw new Refusal(rec == null ? "您未报名该职位" : "该报名已不能" + (apply == 0 ? "取消" : "确认"));
            if (apply == 0) {
                u.applies.remove(rec);
                j.addProperty("apply", l(j, "apply") - 1);
            } else rec.apply = 3;
        } else throw new Refusal("参数apply无效");
        u.notices.add(0, new Rec(++nextId, id, (int) apply));
        return ok(null);
    }

    List<Rec> applyList(User u, Request r) {
        if (s(r, "apply").isEmpty()) return u.applies;
        int want = switch ((int) num(r, "apply", 0)) {
            case 0 -> 1;
            case 1 -> 3;
            case 2 -> 2;
            default -> throw new Refusal("参数apply无效");
        };
        return u.applies.stream().filter(x -> x.apply == want).collect(Collectors.toList());
    }

    // ---- lists and options

    JsonArray ads(Request r) {
        JsonArray a = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            a.add(obj("id", ad.get("id"), "ad_name", ad.get("ad_name"), "url", ad.get("url"), "img_path", "http://" + r.host() + "/static/" + str(ad, "img")));
        }
        return a;
    }

    JsonArray regions(Request r) {
        boolean hot = num(r, "hot", 0) == 1;
        String word = s(r, "search");
        JsonArray a = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("regions")) {
            JsonObject c = e.getAsJsonObject();
            if (l(c, "region_type") != 2 || hot && !c.get("hot").getAsBoolean() || !str(c, "region_name").contains(word)) continue;
            a.add(obj("id", c.get("id"), "region_name", c.get("region_name"), "region_type", c.get("region_type"), "parent_id", c.get("parent_id")));
        }
        return a;
    }

    JsonObject types(Request r) {
        long type = num(r, "type", 0);
        if (type == 1) return ok(obj("types", seed.get("hot_search")));
        if (type != 9999) throw new Refusal("参数type无效");
        JsonObject o = ok(null);
        for (String k : List.of("d2", "d4", "d5")) o.add(k, obj("results", seed.get(k)));
        return o;
    }

    // ---- account

    JsonObject sendCode(Request r) {
        String phone = s(r, "to");
        if (!phone.matches("1\\d{10}")) throw new Refusal("手机号码格式不正确");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        // The code is only printed on the console and no SMS is sent, unlike a real backend, which
        // would deliver it to the phone; lastCode reads the same code back.
        System.out.println("SMS to " + phone + ": " + code);
        return ok(null);
    }

    JsonObject login(Request r) {
        String phone = s(r, "phone"), code = s(r, "verification_code");
        if (!phone.matches("1\\d{10}")) throw new Refusal("手机号码格式不正确");
        if (code.isEmpty() || !code.equals(codes.get(phone))) throw new Refusal("验证码错误");
        User u = users.values().stream().filter(x -> x.phone.equals(phone)).findFirst().orElseGet(() -> newUser(phone));
        if (r.device() != null && !r.device().isEmpty()) sessions.put(r.device(), u.id);
        return ok(userJson(u));
    }

    User newUser(String phone) {
        User u = new User(++nextId, phone);
        JsonObject start = seed.getAsJsonObject("new_user");
        for (JsonElement e : start.getAsJsonArray("invites")) u.invites.add(new Rec(++nextId, e.getAsLong(), -1));
        for (JsonElement e : start.getAsJsonArray("completed")) u.applies.add(new Rec(++nextId, e.getAsLong(), 2));
        users.put(u.id, u);
        return u;
    }

    JsonObject userJson(User u) {
        JsonArray labels = new JsonArray();
        for (long id : u.labels) labels.add(obj("id", id, "label", optionName("labels", id)));
        return obj("id", u.id, "username", u.phone, "phone", u.phone, "nickname", u.nickname, "name", u.nickname.isEmpty() ? u.phone : u.nickname,
                "gender", u.resume == null ? "" : str(u.resume, "gender"), "email", "", "qq", "", "identity", 0, "type", 0, "hide", u.hide,
                "ip", "", "avatar", u.avatar, "role", 0, "role_name", "", "sign", u.sign, "labels", labels,
                "manage", false, "admin", false, "company_id", "", "company_name", "", "companyType_name", "", "director", false);
    }

    JsonObject saveUser(Request r) {
        User u = user(r, null);
        if (r.p().containsKey("avatar")) {
            long id = num(r, "avatar", 0);
            Upload up = uploads.values().stream().filter(x -> x.id() == id).findFirst().orElseThrow(() -> new Refusal("头像文件不存在"));
            u.avatar = up.url();
            return ok(null);
        }
        if (s(r, "nickname").isEmpty()) throw new Refusal("请填写昵称");
        List<Long> labels = new ArrayList<>();
        for (String id : s(r, "label_ids").split(",")) {
            if (id.isBlank()) continue;
            try {
                labels.add(Long.parseLong(id.trim()));
            } catch (NumberFormatException e) {
                throw new Refusal("标签无效");
            }
            if (optionName("labels", labels.get(labels.size() - 1)).isEmpty()) throw new Refusal("标签无效");
        }
        u.nickname = s(r, "nickname");
        u.sign = s(r, "sign");
        u.labels = labels;
        return ok(null);
    }

    JsonObject saveUpload(Request r) {
        if (r.file() == null || r.file().length == 0) throw new Refusal("请选择图片");
        String name = Objects.toString(r.fileName(), "").replaceAll(".*[/\\\\]", ""), ext = name.matches(".*\\.[A-Za-z0-9]{1,5}") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "jpg";
        long id = ++nextId;
        String url = "/upload/" + id + "." + ext;
        uploads.put(url, new Upload(id, url, ext.equals("png") ? "image/png" : "image/jpeg", r.file()));
        String md5;
        try {
            md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(r.file()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return obj("id", id, "filename", name, "url", url, "md5sum", md5, "create_time", LocalDateTime.now().format(TIME));
    }

    JsonObject resume(User u) {
        if (u.resume == null) return obj("id", u.id, "phone", u.phone, "hide", u.hide);
        JsonObject o = u.resume.deepCopy();
        o.addProperty("hide", u.hide);
        return o;
    }

    JsonObject saveResume(Request r) {
        User u = user(r, "user_id");
        JsonObject o = obj("id", u.id);
        for (String k : List.of("nickname", "name", "birthday", "phone", "university", "join_date", "graduation_date", "major", "company",
                "position", "start_date", "end_date", "work_content", "comment")) {
            if (s(r, k).isEmpty()) throw new Refusal("请填写完整的简历信息");
            o.addProperty(k, s(r, k));
        }
        long gender = num(r, "gender", 0);
        if (gender != 1 && gender != 2) throw new Refusal("请选择性别");
        o.addProperty("gender_id", gender);
        o.addProperty("gender", gender == 1 ? "男" : "女");
        for (String[] k : new String[][]{{"years", "years", "请选择工作年限"}, {"job_status", "job_status", "请选择求职状态"}, {"education", "education", "请选择学历"}}) {
            String label = optionName(k[1], num(r, k[0], 0));
            if (label.isEmpty()) throw new Refusal(k[2]);
            o.addProperty(k[0], label);
            o.addProperty(k[0] + "_id", s(r, k[0]));
        }
        if (!s(r, "birthday").matches("\\d{4}")) throw new Refusal("出生年份无效");
        o.addProperty("age", String.valueOf(LocalDateTime.now().getYear() - Integer.parseInt(s(r, "birthday"))));
        o.addProperty("graduation", s(r, "graduation_date"));
        o.addProperty("join_year", s(r, "join_date"));
        o.addProperty("email", "");
        u.resume = o;
        return ok(null);
    }

    JsonObject hide(Request r) {
        User u = user(r, "id");
        long hide = num(r, "hide", -1);
        if (hide != 0 && hide != 1) throw new Refusal("参数hide无效");
        u.hide = (int) hide;
        return ok(null);
    }

    JsonObject advise(Request r) {
        User u = user(r, "user_id");
        if (s(r, "contact").isEmpty()) throw new Refusal("请填写联系方式");
        if (s(r, "content").isEmpty()) throw new Refusal("请填写反馈内容");
        u.feedback.add(new String[]{s(r, "contact"), s(r, "content"), LocalDateTime.now().format(TIME)});
        return ok(null);
    }

    JsonObject cancel(Request r) {
        User u = user(r, null);
        users.remove(u.id);
        sessions.values().removeIf(id -> id == u.id);
        codes.remove(u.phone);
        return ok(null);
    }
}
