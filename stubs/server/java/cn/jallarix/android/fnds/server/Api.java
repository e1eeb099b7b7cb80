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
import java.util.Comparator;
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
        private static final long serialVersionUID = 1L;

        Refused(String msg) {
            super(msg);
        }
    }

    record Part(String name, String fileName, byte[] data) {
    }

    static final class Req {
        String host;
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

        String base() {
            return "http://" + host + "/";
        }
    }

    private static final Map<String, String> FEATURE_LABELS = Map.of("head", "头部", "neck", "颈背",
            "chest", "胸腹肋", "wing", "翅膀", "waist", "腰", "claw", "脚爪趾", "tail", "尾部");
    private static final Map<String, String> PROTECTION = Map.of("1", "国家一级保护", "2", "国家二级保护",
            "3", "省级保护", "0", "无");

    private final Store st;

    Api(Store st) {
        this.st = st;
    }

    void register(Map<String, Handler> r) {
        r.put("app/user/login", this::login);
        r.put("app/user/register", this::register);
        r.put("app/user/password", this::updatePassword);
        r.put("app/statistics", q -> ok("result", Json.obj("birdsCount", st.list("records").size(),
                "dangerCount", st.list("dangers").size(), "faultCount", st.list("faults").size(),
                "deviceCount", st.list("devices").size(), "birdKinds", st.list("birds").size())));
        r.put("app/news/list", q -> page(sorted("news", true), q));
        r.put("app/birds/list", this::birds);
        r.put("app/birds/info", q -> ok("birds", birdView(found(st.find("birds", "pid", q.id), "鸟类不存在"))));
        r.put("app/birds/byname", this::birdByName);
        r.put("app/birds/sound", this::birdSound);
        r.put("app/birds/save", this::addBird);
        r.put("app/birds/location", q -> ok("result", st.list("records").stream().map(x -> Json.obj("id", x.get("id"),
                "birdname", x.get("birdname"), "lat", x.get("latitude"), "lng", x.get("longitude"))).collect(Collectors.toList())));
        r.put("app/birds/order", q -> page(where("taxa", "level", "order"), q));
        r.put("app/birds/family", q -> ok("birdsBranchEntityList", taxa("family", q.id)));
        r.put("app/birds/genus", q -> ok("birdsBranchEntityList", taxa("genus", q.id)));
        r.put("app/faults/list", q -> page(search("faults", q.p("describe"), "describe", "faultBirds", "title"), q));
        r.put("app/faults/location", q -> ok("result", locations("faults")));
        r.put("app/faults/info", q -> ok("birdfault", found(st.find("faults", "id", q.id), "故障记录不存在")));
        r.put("app/faults/save", this::addFault);
        r.put("app/dangers/list", q -> page(search("dangers", q.p("dangerbirds"), "dangerbirds", "describes", "title"), q));
        r.put("app/dangers/location", q -> ok("result", locations("dangers")));
        r.put("app/dangers/info", q -> ok("hidden", found(st.find("dangers", "id", q.id), "隐患记录不存在")));
        r.put("app/dangers/save", this::addDanger);
        r.put("app/devices/location", q -> ok("result", st.list("devices")));
        r.put("app/records/list", q -> ok("result", st.list("records").stream().map(x -> Json.obj("id", x.get("id"),
                "latitude", x.get("latitude"), "longitude", x.get("longitude"), "birdname", x.get("birdname"),
                "createtime", x.get("createtime"))).collect(Collectors.toList())));
        r.put("app/records/info", this::record);
        r.put("app/records/save", this::addRecord);
        r.put("app/grid/provinces", q -> page(st.list("provinces"), q));
        r.put("app/grid/units", q -> page(where("units", "parentId", q.p("parentId")), q));
        r.put("app/grid/voltages", q -> page(where("voltages", "unitid", q.p("unitid")), q));
        r.put("app/grid/lines", q -> page(where("lines", "voltageid", q.p("voltageid")), q));
        r.put("app/grid/towers", q -> page(where("towers", "lineid", q.p("lineid")), q));
        r.put("app/params/list", q -> page(where("params", "parenttype", q.p("parenttype")), q));
        r.put("app/study/list", q -> page(sorted("articles", true), q));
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
        return ok("msg", "登录成功", "result", userView(u));
    }

    private Object register(Req q) {
        if (q.p("username").isEmpty() || q.p("password").isEmpty() || q.p("mobile").isEmpty())
            throw new Refused("账号、密码和手机号不能为空");
        if (st.find("users", "username", q.p("username")) != null) throw new Refused("该账号已存在");
        byte[] b = new byte[6];
        new SecureRandom().nextBytes(b);
        String salt = hex(b);
        Map<String, Object> u = Json.obj("id", st.nextId("users", "id"), "username", q.p("username"),
                "name", q.p("username"), "mobile", q.p("mobile"), "salt", salt,
                "password", hash(salt, q.p("password")), "createtime", now());
        st.add("users", u);
        return ok("msg", "注册成功", "result", userView(u));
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

    private static Map<String, Object> userView(Map<String, Object> u) {
        return Json.obj("id", u.get("id"), "username", u.get("username"), "name", u.get("name"),
                "mobile", u.get("mobile"), "salt", u.get("salt"));
    }

    private String userName(Object id) {
        Map<String, Object> u = st.find("users", "id", id);
        return u == null ? "" : Store.str(u.get("name"));
    }

    // ---- birds ----

    private Object birds(Req q) {
        String kw = q.p("keyword").isEmpty() ? q.p("chineseName") : q.p("keyword");
        Predicate<Map<String, Object>> keep = b -> kw.isEmpty() || has(b, kw, "chineseName", "englishName", "trivialName");
        for (String c : tokens(q.p("colors"))) {
            String core = c.endsWith("色") && c.length() > 1 ? c.substring(0, c.length() - 1) : c;
            keep = keep.and(b -> Store.str(b.get("color")).contains(core));
        }
        List<String> habitus = tokens(q.p("habitus"));
        if (!habitus.isEmpty())
            keep = keep.and(b -> habitus.stream().anyMatch(h -> Store.str(b.get("habitus")).contains(h)));
        if (!q.p("somatotype").isEmpty())
            keep = keep.and(b -> q.p("somatotype").equals(Store.str(b.get("somatotype"))));
        if (!q.p("feature").isEmpty()) {
            Object f;
            try {
                f = Json.parse(q.p("feature"));
            } catch (IllegalArgumentException e) {
                throw new Refused("特征筛选条件格式不正确");
            }
            if (!(f instanceof Map)) throw new Refused("特征筛选条件格式不正确");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) f).entrySet()) {
                String label = FEATURE_LABELS.getOrDefault(String.valueOf(e.getKey()), String.valueOf(e.getKey()));
                if (e.getValue() instanceof List) for (Object v : (List<?>) e.getValue())
                    keep = keep.and(b -> Store.str(b.get("feature")).contains(label + "-" + v));
            }
        }
        List<Map<String, Object>> all = st.list("birds").stream().filter(keep)
                .sorted(Comparator.comparingLong(b -> num(b.get("pid")))).collect(Collectors.toList());
        return page(all, q);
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
        Map<String, Object> b = st.find("birds", "chineseName", name);
        if (b == null && !name.isEmpty())
            b = st.list("birds").stream().filter(x -> has(x, name, "chineseName", "trivialName")).findFirst().orElse(null);
        return found(b, "未找到该鸟类: " + name);
    }

    private Object birdByName(Req q) {
        return ok("birds", birdView(birdNamed(q.need("chineseName"))));
    }

    private Object birdSound(Req q) {
        Map<String, Object> b = birdNamed(q.need("name"));
        String sound = Store.str(b.get("sound"));
        return ok("result", Json.obj("name", b.get("chineseName"), "sound", sound.isEmpty() ? "" : q.base() + sound));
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
        long id = st.nextId("birds", "pid");
        Map<String, Object> b = Json.obj("pid", id, "id", id, "chineseName", name);
        for (String k : new String[] {"englishName", "trivialName", "birdsHead", "family", "belong", "protection",
                "color", "habitus", "feature", "faultType", "measures", "peculiarity", "scope",
                "moveStartMonth", "moveLastMonth", "isCommon", "remarks", "userId", "somatotype"})
            b.put(k, q.p(k));
        b.put("picList", saveAll(q, "picList", "birds"));
        b.put("geographicalPics", saveAll(q, "geographicalPics", "geo"));
        b.put("sound", "");
        b.put("url", "");
        b.put("createtime", now());
        st.add("birds", b);
        return ok("msg", "新增成功", "result", Json.obj("pid", id));
    }

    private List<Map<String, Object>> taxa(String level, String parentId) {
        return st.list("taxa").stream().filter(t -> level.equals(t.get("level"))
                && Store.str(t.get("parentId")).equals(parentId)).collect(Collectors.toList());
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
        f.put("userId", q.p("userId"));
        f.put("recorder", q.p("userId"));
        f.put("recorddate", today());
        f.put("faultpicList", saveAll(q, "images", "faults"));
        st.add("faults", f);
        return ok("msg", "新增成功", "result", Json.obj("id", f.get("id")));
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
        return ok("msg", "新增成功", "result", Json.obj("id", d.get("id")));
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
        return sorted(coll, true).stream().filter(r -> kw.isEmpty() || has(r, kw, fields)).collect(Collectors.toList());
    }

    private List<Map<String, Object>> locations(String coll) {
        return st.list(coll).stream().map(r -> Json.obj("id", r.get("id"), "title", r.get("title"),
                "lat", r.get("lat"), "lng", r.get("lng"))).collect(Collectors.toList());
    }

    // ---- recognition records (map) ----

    private Object record(Req q) {
        Map<String, Object> r = found(st.find("records", "id", q.id), "识别记录不存在");
        String pic = Store.str(r.get("picture"));
        return ok("result", Json.obj("id", r.get("id"), "birdname", r.get("birdname"), "userid", r.get("userid"),
                "userName", userName(r.get("userid")), "createtime", r.get("createtime"),
                "picture", pic.isEmpty() || pic.startsWith("http") ? pic : q.base() + pic,
                "latitude", r.get("latitude"), "longitude", r.get("longitude"), "istrue", r.get("istrue")));
    }

    private Object addRecord(Req q) {
        double lat = coordinate(q.need("latitude"), 90), lng = coordinate(q.need("longitude"), 180);
        if (st.find("users", "id", q.p("userid")) == null) throw new Refused("用户不存在，请重新登录");
        Map<String, Object> r = Json.obj("id", st.nextId("records", "id"), "birdname", q.p("birdname"),
                "userid", q.p("userid"), "latitude", lat, "longitude", lng, "picture", q.p("picture"),
                "createtime", q.p("createtime").isEmpty() ? today() : q.p("createtime"),
                "istrue", q.p("istrue"));
        st.add("records", r);
        return ok("msg", "上传成功", "result", Json.obj("id", r.get("id")));
    }

    // ---- study, feedback, version ----

    private Object article(Req q) {
        Map<String, Object> a = found(st.find("articles", "id", q.id), "文章不存在");
        a.put("readingVolume", num(a.get("readingVolume")) + 1);
        st.save("articles");
        return ok("onlineLearning", a);
    }

    private Object feedback(Req q) {
        String msg = q.p("fbmessage");
        if (msg.isEmpty()) throw new Refused("反馈内容不能为空");
        if (st.find("users", "id", q.p("userId")) == null) throw new Refused("用户不存在，请重新登录");
        st.add("feedback", Json.obj("id", st.nextId("feedback", "id"), "fbmessage", msg, "userId", q.p("userId"),
                "mobile", q.p("mobile"), "createtime", now()));
        return ok("msg", "提交成功");
    }

    private Object version(Req q) {
        List<Map<String, Object>> all = st.list("versions");
        if (all.isEmpty()) throw new Refused("暂无版本信息");
        Map<String, Object> v = all.get(all.size() - 1);
        String url = q.base() + v.get("file");
        return ok("android_version", v.get("versionName"), "androidisupdate", v.get("isUpdate"),
                "android_code", url, "result", Json.obj("versionCode", v.get("versionCode"),
                        "versionName", v.get("versionName"), "url", url, "note", v.get("note")));
    }

    // ---- recognition and upload services ----

    /** Names a bird of the catalogue chosen from the bytes (CRC32 modulo catalogue size). */
    private Object predict(Req q) {
        List<Part> f = q.files("name");
        String kind = "image";
        if (f.isEmpty()) {
            f = q.files("audio");
            kind = "audio";
        }
        if (f.isEmpty()) throw new Refused("未收到待识别的文件(name 或 audio)");
        byte[] data = f.get(0).data();
        List<Map<String, Object>> birds = sorted("birds", false);
        List<Object> classes = new ArrayList<>();
        if (data.length > 0 && !birds.isEmpty()) {
            CRC32 crc = new CRC32();
            crc.update(data);
            Map<String, Object> b = birds.get((int) (crc.getValue() % birds.size()));
            classes.add(Json.obj("name", b.get("chineseName"), "pid", b.get("pid"),
                    "score", 0.5 + (crc.getValue() % 50) / 100.0));
        }
        return ok("type", kind, "classes", classes);
    }

    private Object upload(Req q) {
        Part f = q.files("file").stream().findFirst().orElse(q.parts.isEmpty() ? null : q.parts.get(0));
        if (f == null) throw new Refused("未收到上传的文件");
        if (f.data().length == 0) throw new Refused("上传的文件为空");
        String rel = st.saveFile("uploads", f.fileName(), f.data());
        return ok("msg", "上传成功", "url", q.base() + rel, "path", rel);
    }

    // ---- helpers ----

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = Json.obj("code", 200, "msg", "success");
        m.putAll(Json.obj(kv));
        return m;
    }

    /**
     * One page (1-based "page", "limit" default 10) as {"page":{"list":[...],...}}. List entries
     * are flattened: an array value becomes its first element for picture lists (the adapters
     * load a single path) and comma-joined text otherwise.
     */
    private static Map<String, Object> page(List<Map<String, Object>> all, Req q) {
        long page = Math.max(1, parse(q.p("page"), 1)), limit = Math.max(1, parse(q.p("limit"), 10));
        long from = (page - 1) * limit;
        List<Object> list = new ArrayList<>();
        for (long i = from; i < all.size() && i < from + limit; i++) list.add(flat(all.get((int) i)));
        return ok("page", Json.obj("list", list, "totalCount", all.size(), "pageSize", limit, "currPage", page,
                "totalPage", (all.size() + limit - 1) / limit));
    }

    private static Map<String, Object> flat(Map<String, Object> r) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : r.entrySet()) {
            Object v = e.getValue();
            if (v instanceof List) {
                List<?> l = (List<?>) v;
                v = e.getKey().toLowerCase().contains("pic") ? (l.isEmpty() ? "" : l.get(0))
                        : l.stream().map(Store::str).collect(Collectors.joining(","));
            }
            m.put(e.getKey(), v);
        }
        if (r.containsKey("faultpicList")) m.put("picList", m.get("faultpicList"));
        return m;
    }

    private List<Map<String, Object>> where(String coll, String key, String value) {
        return st.list(coll).stream().filter(r -> value.isEmpty() || value.equals(Store.str(r.get(key))))
                .collect(Collectors.toList());
    }

    private List<Map<String, Object>> sorted(String coll, boolean newestFirst) {
        Comparator<Map<String, Object>> c = Comparator.comparingLong(r -> num(r.get(r.containsKey("pid") ? "pid" : "id")));
        return st.list(coll).stream().sorted(newestFirst ? c.reversed() : c).collect(Collectors.toList());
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

    private static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : parse(Store.str(o), 0);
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

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String hash(Object salt, String password) {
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
