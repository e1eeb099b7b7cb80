/*
 * Stand-in for the app's backend server (test/dev only): the endpoints, written from what the
 * app's models send and what its presenters and views read. Success is {"code":200,"msg":..,...};
 * a refusal is {"code":500,"msg":<text the app shows>}. Paths stored in records are relative to
 * the server root ("files/..."), as the app prefixes server_path; answers that the app uses as a
 * whole URL (upload url, update package, map record picture, bird sound) are made absolute.
 */
package cn.jallarix.android.fnds.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

final class Api {

    interface Handler {
        Object handle(Req q);
    }

    /** A refusal: answered as code 500 with this message. */
    static final class Refused extends RuntimeException {
        Refused(String msg) {
            super(msg);
        }
    }

    record Part(String name, String fileName, byte[] data) {
    }

    static final class Req {
        /** The last path segment after a known route (".../info/7" gives "7"), or null. */
        String id;
        final Map<String, String> p = new HashMap<>();
        final List<Part> parts = new ArrayList<>();

        String p(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        String need(String k) {
            String v = p(k);
            if (v.isEmpty()) throw new Refused("缺少必填项: " + k);
            return v;
        }

        List<Part> files(String name) {
            return parts.stream().filter(x -> name.equals(x.name())).collect(Collectors.toList());
        }
    }

    private static final Map<String, String> FEATURE_LABELS = Map.of("head", "头部", "neck", "颈背",
            "chest", "胸腹肋", "wing", "翅膀", "waist", "腰", "claw", "脚爪趾", "tail", "尾部");
    private static final Map<String, String> PROTECTION = Map.of("1", "国家一级保护", "2", "国家二级保护",
            "3", "省级保护", "0", "无");

    private final Store st;
    /** The server's root URL, "http://127.0.0.1:<port>/". */
    private final String base;

    Api(Store st, String base) {
        this.st = st;
        this.base = base;
    }

    void register(Map<String, Handler> r) {
        r.put("app/user/login", this::login);
        r.put("app/user/register", this::register);
        r.put("app/user/password", this::updatePassword);
        r.put("app/statistics", q -> ok("result", Json.obj("birdsCount", st.list("records").size(),
                "dangerCount", st.list("dangers").size(), "faultCount", st.list("faults").size(),
                "deviceCount", st.list("devices").size())));
        r.put("app/news/list", q -> page(newestFirst("news"), q));
        r.put("app/birds/list", this::birds);
        r.put("app/birds/info", q -> ok("birds", birdView(found(st.find("birds", "pid", q.id), "鸟类不存在"))));
        r.put("app/birds/byname", this::birdByName);
        r.put("app/birds/sound", this::birdSound);
        r.put("app/birds/save", this::addBird);
        r.put("app/birds/location", q -> ok("result", st.list("records")));
        r.put("app/birds/order", q -> page(where("taxa", "parentId", "0"), q));
        r.put("app/birds/family", q -> ok("birdsBranchEntityList", where("taxa", "parentId", q.id)));
        r.put("app/birds/genus", q -> ok("birdsBranchEntityList", where("taxa", "parentId", q.id)));
        r.put("app/faults/list", q -> page(search("faults", q.p("describe"), "describe", "faultBirds", "title", "units")
                .stream().map(Api::faultRow).collect(Collectors.toList()), q));
        r.put("app/faults/location", q -> ok("result", st.list("faults")));
        r.put("app/faults/info", q -> ok("birdfault", found(st.find("faults", "id", q.id), "故障记录不存在")));
        r.put("app/faults/save", this::addFault);
        r.put("app/dangers/list", q -> page(search("dangers", q.p("dangerbirds"), "dangerbirds", "describes", "title", "units"), q));
        r.put("app/dangers/location", q -> ok("result", st.list("dangers")));
        r.put("app/dangers/info", q -> ok("hidden", found(st.find("dangers", "id", q.id), "隐患记录不存在")));
        r.put("app/dangers/save", this::addDanger);
        r.put("app/devices/location", q -> ok("result", st.list("devices")));
        r.put("app/records/list", q -> ok("result", st.list("records")));
        r.put("app/records/info", this::record);
        r.put("app/records/save", this::addRecord);
        r.put("app/grid/provinces", q -> page(st.list("provinces"), q));
        r.put("app/grid/units", q -> page(where("units", "parentId", q.p("parentId")), q));
        r.put("app/grid/voltages", q -> page(where("voltages", "unitid", q.p("unitid")), q));
        r.put("app/grid/lines", q -> page(where("lines", "voltageid", q.p("voltageid")), q));
        r.put("app/grid/towers", q -> page(where("towers", "lineid", q.p("lineid")), q));
        r.put("app/params/list", q -> page(where("params", "parenttype", q.p("parenttype")), q));
        r.put("app/study/list", q -> page(newestFirst("articles"), q));
        r.put("app/study/info", this::article);
        r.put("app/feedback/save", this::feedback);
        r.put("app/version/check", this::version);
        r.put("api/predict", this::predict);
        r.put("storage/upload", this::upload);
    }

    // ---- users ----

    private Object login(Req q) {
        if (q.p("username").isEmpty() || q.p("password").isEmpty()) throw new Refused("账号和密码不能为空");
        Map<String, Object> u = st.find("users", "username", q.p("username"));
        if (u == null || !hash(u.get("salt"), q.p("password")).equals(u.get("password")))
            throw new Refused("账号或密码错误");
        return ok("msg", "登录成功", "result", Json.obj("id", u.get("id"), "name", u.get("name"), "salt", u.get("salt")));
    }

    private Object register(Req q) {
        if (q.p("username").isEmpty() || q.p("password").isEmpty() || q.p("mobile").isEmpty())
            throw new Refused("账号、密码和手机号不能为空");
        if (st.find("users", "username", q.p("username")) != null) throw new Refused("该账号已存在");
        byte[] b = new byte[6];
        new SecureRandom().nextBytes(b);
        String salt = hex(b);
        st.add("users", Json.obj("id", st.nextId("users", "id"), "username", q.p("username"),
                "name", q.p("username"), "mobile", q.p("mobile"), "salt", salt, "password", hash(salt, q.p("password"))));
        return ok("msg", "注册成功");
    }

    private Object updatePassword(Req q) {
        Map<String, Object> u = st.find("users", "id", q.p("userId"));
        if (u == null) throw new Refused("用户不存在，请重新登录");
        if (q.p("newPassword").isEmpty()) throw new Refused("新密码不能为空");
        if (!q.p("salt").isEmpty() && !q.p("salt").equals(u.get("salt")))
            throw new Refused("登录信息已失效，请重新登录");
        if (!hash(u.get("salt"), q.p("password")).equals(u.get("password"))) throw new Refused("原密码错误");
        u.put("password", hash(u.get("salt"), q.p("newPassword")));
        st.save("users");
        return ok("msg", "修改成功");
    }

    private String userName(Object id) {
        Map<String, Object> u = st.find("users", "id", id);
        return u == null ? "" : Store.str(u.get("name"));
    }

    // ---- birds ----

    private Object birds(Req q) {
        String kw = q.p("keyword");
        Predicate<Map<String, Object>> keep = b -> kw.isEmpty() || has(b, kw, "chineseName", "englishName", "trivialName");
        for (String c : tokens(q.p("colors")))
            keep = keep.and(b -> Store.str(b.get("color")).contains(c));
        List<String> habitus = tokens(q.p("habitus"));
        if (!habitus.isEmpty())
            keep = keep.and(b -> habitus.stream().anyMatch(h -> Store.str(b.get("habitus")).contains(h)));
        if (!q.p("somatotype").isEmpty())
            keep = keep.and(b -> q.p("somatotype").equals(Store.str(b.get("somatotype"))));
        if (!q.p("feature").isEmpty()) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) Json.parse(q.p("feature"))).entrySet()) {
                String label = FEATURE_LABELS.get(String.valueOf(e.getKey()));
                for (Object v : (List<?>) e.getValue())
                    keep = keep.and(b -> Store.str(b.get("feature")).contains(label + "-" + v));
            }
        }
        return page(st.list("birds").stream().filter(keep).collect(Collectors.toList()), q);
    }

    private Map<String, Object> birdView(Map<String, Object> b) {
        Map<String, Object> v = new LinkedHashMap<>(b);
        v.put("birdsHeadName", taxonName(b.get("birdsHead")));
        v.put("familyName", taxonName(b.get("family")));
        v.put("belongName", taxonName(b.get("belong")));
        v.put("protection", PROTECTION.getOrDefault(Store.str(b.get("protection")), Store.str(b.get("protection"))));
        v.put("faultType", paramText("故障类型", b.get("faultType")));
        v.put("observationCount", String.valueOf(st.list("records").stream()
                .filter(x -> Store.str(x.get("birdname")).equals(b.get("chineseName"))).count()));
        return v;
    }

    private Map<String, Object> birdNamed(String name) {
        return found(st.find("birds", "chineseName", name), "未找到该鸟类: " + name);
    }

    private Object birdByName(Req q) {
        return ok("birds", birdView(birdNamed(q.need("chineseName"))));
    }

    private Object birdSound(Req q) {
        Map<String, Object> b = birdNamed(q.need("name"));
        String sound = Store.str(b.get("sound"));
        return ok("result", Json.obj("sound", sound.isEmpty() ? "" : base + sound));
    }

    private Object addBird(Req q) {
        String name = q.need("chineseName");
        q.need("englishName");
        if (st.find("birds", "chineseName", name) != null) throw new Refused("该鸟类已存在: " + name);
        Map<String, Object> order = st.find("taxa", "id", q.need("birdsHead"));
        Map<String, Object> family = st.find("taxa", "id", q.need("family"));
        Map<String, Object> genus = st.find("taxa", "id", q.need("belong"));
        if (order == null || family == null || genus == null
                || !Store.str(family.get("parentId")).equals(Store.str(order.get("id")))
                || !Store.str(genus.get("parentId")).equals(Store.str(family.get("id"))))
            throw new Refused("目、科、属不匹配");
        Map<String, Object> b = Json.obj("pid", st.nextId("birds", "pid"));
        b.putAll(q.p);
        b.put("picList", saveAll(q, "picList", "birds"));
        b.put("geographicalPics", saveAll(q, "geographicalPics", "geo"));
        st.add("birds", b);
        return ok("msg", "新增成功");
    }

    private String taxonName(Object id) {
        Map<String, Object> t = st.find("taxa", "id", id);
        return t == null ? "" : Store.str(t.get("name"));
    }

    private String paramText(String type, Object id) {
        for (Map<String, Object> p : st.list("params"))
            if (type.equals(p.get("parenttype")) && Store.str(p.get("id")).equals(Store.str(id)))
                return Store.str(p.get("parentvalue"));
        return Store.str(id);
    }

    // ---- faults and dangers ----

    private Object addFault(Req q) {
        Map<String, Object> f = gridRecord("faults", q.need("provinceId"), q.need("unitId"), q.need("voltage"),
                q.need("lineId"), q.need("towerId"));
        f.put("towertypes", q.p("towerType"));
        f.put("geographics", q.p("geographic"));
        f.put("arrange", q.p("arrange"));
        f.put("faulttypes", q.need("faultType"));
        f.put("insulatorChain", q.p("insulatorChain"));
        f.put("coincidences", q.p("doublication"));
        f.put("harmLevel", q.p("harmLevel"));
        f.put("faultBirds", q.p("faultBirds"));
        f.put("describe", q.need("describe"));
        f.put("remarks", q.p("remarks"));
        f.put("recorder", q.p("userId"));
        f.put("recorddate", today());
        f.put("faultpicList", saveAll(q, "images", "faults"));
        st.add("faults", f);
        return ok("msg", "新增成功");
    }

    private Object addDanger(Req q) {
        Map<String, Object> d = gridRecord("dangers", q.need("province"), q.need("unit"), q.need("voltage"),
                q.need("line"), q.need("tower"));
        if (!q.p("lat").isEmpty() && !q.p("lng").isEmpty()) {
            d.put("lat", coordinate(q.p("lat"), 90));
            d.put("lng", coordinate(q.p("lng"), 180));
        }
        d.put("towerType", q.p("towertype"));
        d.put("geographic", q.p("geographic"));
        d.put("arrange", q.p("arrange"));
        d.put("dangerType", q.need("dangertype"));
        d.put("dangerbirds", q.p("dangerbirds"));
        d.put("describes", q.need("describes"));
        d.put("remarks", q.p("remarks"));
        d.put("recorder", q.p("recorder"));
        d.put("recorddate", today());
        d.put("date", today());
        d.put("hiddenpicList", saveAll(q, "images", "dangers"));
        st.add("dangers", d);
        return ok("msg", "新增成功");
    }

    /** A new fault/danger record placed on a tower; the chain province > ... > tower must hold. */
    private Map<String, Object> gridRecord(String coll, String province, String unit, String voltage, String line, String tower) {
        Map<String, Object> p = st.find("provinces", "id", province), u = st.find("units", "id", unit),
                v = st.find("voltages", "id", voltage), l = st.find("lines", "id", line), t = st.find("towers", "id", tower);
        if (p == null || u == null || v == null || l == null || t == null
                || !Store.str(u.get("parentId")).equals(province) || !Store.str(v.get("unitid")).equals(unit)
                || !Store.str(l.get("voltageid")).equals(voltage) || !Store.str(t.get("lineid")).equals(line))
            throw new Refused("所属网省、单位、电压、线路、杆塔不匹配");
        return Json.obj("id", st.nextId(coll, "id"), "provinceId", province, "unitId", unit, "voltageId", voltage,
                "lineId", line, "towerId", tower, "provinces", p.get("name"), "units", u.get("name"),
                "voltages", v.get("name"), "lines", l.get("name"), "towers", t.get("name"),
                "title", l.get("name") + " " + t.get("name"), "lat", t.get("latitude"), "lng", t.get("longitude"));
    }

    /** Records whose text fields contain the keyword, newest first. */
    private List<Map<String, Object>> search(String coll, String kw, String... fields) {
        return newestFirst(coll).stream().filter(r -> kw.isEmpty() || has(r, kw, fields)).collect(Collectors.toList());
    }

    /** A fault as a list row: the lists read its pictures under picList, as they do a bird's. */
    private static Map<String, Object> faultRow(Map<String, Object> f) {
        Map<String, Object> row = new LinkedHashMap<>(f);
        row.put("picList", f.get("faultpicList"));
        return row;
    }

    // ---- recognition records (map) ----

    private Object record(Req q) {
        Map<String, Object> r = found(st.find("records", "id", q.id), "识别记录不存在");
        String pic = Store.str(r.get("picture"));
        return ok("result", Json.obj("birdname", r.get("birdname"), "userName", userName(r.get("userid")),
                "createtime", r.get("createtime"), "picture", pic.isEmpty() || pic.startsWith("http") ? pic : base + pic));
    }

    private Object addRecord(Req q) {
        double lat = coordinate(q.need("latitude"), 90), lng = coordinate(q.need("longitude"), 180);
        if (st.find("users", "id", q.p("userid")) == null) throw new Refused("用户不存在，请重新登录");
        st.add("records", Json.obj("id", st.nextId("records", "id"), "birdname", q.p("birdname"),
                "userid", q.p("userid"), "latitude", lat, "longitude", lng, "picture", q.p("picture"),
                "createtime", q.p("createtime"), "istrue", q.p("istrue")));
        return ok("msg", "上传成功");
    }

    // ---- study, feedback, version ----

    private Object article(Req q) {
        Map<String, Object> a = found(st.find("articles", "id", q.id), "文章不存在");
        a.put("readingVolume", parse(Store.str(a.get("readingVolume")), 0) + 1);
        st.save("articles");
        return ok("onlineLearning", a);
    }

    private Object feedback(Req q) {
        String msg = q.p("fbmessage");
        if (msg.isEmpty()) throw new Refused("反馈内容不能为空");
        if (st.find("users", "id", q.p("userId")) == null) throw new Refused("用户不存在，请重新登录");
        st.add("feedback", Json.obj("id", st.nextId("feedback", "id"), "fbmessage", msg, "userId", q.p("userId")));
        return ok("msg", "提交成功");
    }

    private Object version(Req q) {
        List<Map<String, Object>> all = st.list("versions");
        if (all.isEmpty()) throw new Refused("暂无版本信息");
        Map<String, Object> v = all.get(all.size() - 1);
        return ok("android_version", v.get("versionName"), "androidisupdate", v.get("isUpdate"),
                "android_code", base + v.get("file"));
    }

    // ---- recognition and upload services ----

    /** Names a bird of the catalogue chosen from the bytes (CRC32 modulo catalogue size). */
    private Object predict(Req q) {
        List<Part> f = q.files("name");
        if (f.isEmpty()) f = q.files("audio");
        if (f.isEmpty()) throw new Refused("未收到待识别的文件(name 或 audio)");
        byte[] data = f.get(0).data();
        List<Map<String, Object>> birds = st.list("birds");
        List<Object> classes = new ArrayList<>();
        if (data.length > 0 && !birds.isEmpty()) {
            CRC32 crc = new CRC32();
            crc.update(data);
            classes.add(Json.obj("name", birds.get((int) (crc.getValue() % birds.size())).get("chineseName")));
        }
        return ok("classes", classes);
    }

    private Object upload(Req q) {
        Part f = q.files("file").stream().findFirst().orElseThrow(() -> new Refused("未收到上传的文件"));
        if (f.data().length == 0) throw new Refused("上传的文件为空");
        String rel = st.saveFile("uploads", f.fileName(), f.data());
        return ok("msg", "上传成功", "url", base + rel);
    }

    // ---- helpers ----

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = Json.obj("code", 200, "msg", "success");
        m.putAll(Json.obj(kv));
        return m;
    }

    /** One page (1-based "page", "limit" default 10) as {"page":{"list":[...]}}. */
    private static Map<String, Object> page(List<Map<String, Object>> all, Req q) {
        long page = Math.max(1, parse(q.p("page"), 1)), limit = Math.max(1, parse(q.p("limit"), 10));
        int from = (int) Math.min(all.size(), (page - 1) * limit);
        return ok("page", Json.obj("list", all.subList(from, (int) Math.min(all.size(), from + limit))));
    }

    /** The records whose key equals value (compared as text). */
    private List<Map<String, Object>> where(String coll, String key, String value) {
        return st.list(coll).stream().filter(r -> Store.str(r.get(key)).equals(value)).collect(Collectors.toList());
    }

    /** The records, the last stored first. */
    private List<Map<String, Object>> newestFirst(String coll) {
        List<Map<String, Object>> l = new ArrayList<>(st.list(coll));
        Collections.reverse(l);
        return l;
    }

    private List<String> saveAll(Req q, String part, String folder) {
        List<String> paths = new ArrayList<>();
        for (Part f : q.files(part)) if (f.data().length > 0) paths.add(st.saveFile(folder, f.fileName(), f.data()));
        return paths;
    }

    private static boolean has(Map<String, Object> r, String kw, String... fields) {
        for (String f : fields) if (Store.str(r.get(f)).contains(kw)) return true;
        return false;
    }

    private static List<String> tokens(String dashJoined) {
        List<String> l = new ArrayList<>();
        for (String t : dashJoined.split("-")) if (!t.trim().isEmpty()) l.add(t.trim());
        return l;
    }

    private static <T> T found(T t, String msg) {
        if (t == null) throw new Refused(msg);
        return t;
    }

    private static double coordinate(String s, double max) {
        try {
            double d = Double.parseDouble(s);
            if (Double.isNaN(d) || Math.abs(d) > max) throw new NumberFormatException();
            return d;
        } catch (NumberFormatException e) {
            throw new Refused("坐标格式不正确: " + s);
        }
    }

    private static long parse(String s, long dflt) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String hash(Object salt, String password) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest((Store.str(salt) + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
