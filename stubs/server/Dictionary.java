/*
 * Stand-in server: the dictionary: lookups, word books, lookup history (part of StubServer).
 */
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

/**
 * Serves the app's dictionary routes from StubServer's tables. Lookups, details and the home lists
 * all read terms(), which joins the seeded terms with the expansions whose audit is 0. lookup
 * ranks each term as an exact, prefix or contained match on english or chinese, sorts the hits by
 * rank and then id, and pages them. When the caller is logged in and the best hit is exact, track
 * puts that word at the top of the user's history. Word-book and history routes go through user(),
 * which finds the user from compid and rcode with Account.byToken and answers 请先登录 when none
 * matches, then keeps only that user's rows. click adds to a term's hits, and index uses those
 * counts to pick its hot words.
 */
public class Dictionary {

    static void register() {
        StubServer.route("/app/dindex", Dictionary::index);
        StubServer.route("/app/getbackimg", req -> StubServer.ok(StubServer.table("banners")));
        StubServer.route("/upload/banner/1.png", req -> banner());
        StubServer.route("/upload/banner/2.png", req -> banner());
        StubServer.route("/app/dtranslationtop", Dictionary::lookup);
        StubServer.route("/app/ddetails", Dictionary::details);
        StubServer.route("/app/dclick", Dictionary::click);
        StubServer.route("/app/wordbookcollect", user(Dictionary::collect));
        StubServer.route("/app/wordbooklist", user(Dictionary::wordBook));
        StubServer.route("/app/worebookdele", user((req, compid) -> remove("wordbook", compid, "id", req.get("idList"), "删除成功")));
        StubServer.route("/app/worebookclear", user((req, compid) -> remove("wordbook", compid, null, null, "成功")));
        StubServer.route("/app/gettrackdata", user(Dictionary::history));
        StubServer.route("/app/trackdatadele", user((req, compid) -> remove("tracks", compid, "dictId", req.get("idList"), "删除成功")));
        StubServer.route("/app/cleartrackdata", user((req, compid) -> remove("tracks", compid, null, null, "成功")));
    }

    interface UserHandler {
        Object apply(StubServer.Req req, int compid);
    }

    /** A handler that needs the user that compid and rcode name. */
    static Function<StubServer.Req, Object> user(UserHandler handler) {
        return req -> {
            JSONObject user = Account.byToken(req);
            return user == null ? StubServer.fail("请先登录") : handler.apply(req, user.getIntValue("id"));
        };
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** True when a term's english (ignoring case) or chinese is the word. */
    static boolean has(String word) {
        for (JSONObject t : terms()) {
            if (t.getString("english").equalsIgnoreCase(word) || t.getString("chinese").equals(word)) {
                return true;
            }
        }
        return false;
    }

    static JSONObject term(int id) {
        for (JSONObject t : terms()) {
            if (t.getIntValue("id") == id) {
                return t;
            }
        }
        return null;
    }

    /** 0 exact, 1 prefix, 2 contains, 3 no match, by english (ignoring case) or chinese. */
    static int rank(JSONObject t, String keyword) {
        String k = keyword.trim().toLowerCase();
        String en = t.getString("english").toLowerCase();
        String zh = t.getString("chinese").toLowerCase();
        if (k.isEmpty()) {
            return 3;
        }
        if (en.equals(k) || zh.equals(k)) {
            return 0;
        }
        if (en.startsWith(k) || zh.startsWith(k)) {
            return 1;
        }
        return en.contains(k) || zh.contains(k) ? 2 : 3;
    }

    static boolean collected(int compid, int dictId) {
        for (Object o : StubServer.table("wordbook")) {
            JSONObject row = (JSONObject) o;
            if (row.getIntValue("compid") == compid && row.getIntValue("dictId") == dictId) {
                return true;
            }
        }
        return false;
    }

    /** A term as the lookups answer it; isCollect for the user compid (0: nobody). */
    static JSONObject row(JSONObject t, int compid) {
        JSONObject r = new JSONObject(true);
        for (String key : Arrays.asList("id", "english", "chinese", "publisher", "example1", "example2", "example3", "auditDetail", "audittime")) {
            r.put(key, t.containsKey(key) ? t.get(key) : "");
        }
        r.put("onsymbol", "");
        r.put("isCollect", compid != 0 && collected(compid, t.getIntValue("id")) ? 1 : 0);
        return r;
    }

    /**
     * Terms matching the keyword: the exact hit first, then those it begins, then those containing it.
     * A logged-in lookup with an exact hit goes into the user's lookup history.
     */
    static Object lookup(StubServer.Req req) {
        String keyword = req.get("keyword");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject t : terms()) {
            if (rank(t, keyword) < 3) {
                hits.add(t);
            }
        }
        hits.sort(Comparator.comparingInt((JSONObject t) -> rank(t, keyword)).thenComparingInt(t -> t.getIntValue("id")));
        JSONObject user = req.params.containsKey("compid") ? Account.byToken(req) : null;
        int compid = user == null ? 0 : user.getIntValue("id");
        if (hits.isEmpty()) {
            JSONObject reply = StubServer.fail("未找到该词");
            reply.put("data", new JSONArray());
            return reply;
        }
        if (compid != 0 && rank(hits.get(0), keyword) == 0) {
            track(compid, hits.get(0).getIntValue("id"));
        }
        int size = Math.max(1, req.getInt("pageSize", 10));
        int from = Math.min(hits.size(), (Math.max(1, req.getInt("pageindex", 1)) - 1) * size);
        JSONArray data = new JSONArray();
        for (JSONObject t : hits.subList(from, Math.min(hits.size(), from + size))) {
            data.add(row(t, compid));
        }
        JSONObject reply = StubServer.ok(data);
        reply.put("totalCount", hits.size());
        return reply;
    }

    /** One history row per user and word, its id the word's: a new lookup moves it to the top. */
    static void track(int compid, int dictId) {
        JSONArray tracks = StubServer.table("tracks");
        tracks.removeIf(o -> ((JSONObject) o).getIntValue("compid") == compid && ((JSONObject) o).getIntValue("dictId") == dictId);
        tracks.add(new JSONObject(true).fluentPut("compid", compid).fluentPut("dictId", dictId)
                .fluentPut("trackTime", now()).fluentPut("category", "词典翻译"));
    }

    static Object details(StubServer.Req req) {
        JSONObject t = term(req.getInt("id", 0));
        if (t == null) {
            JSONObject reply = StubServer.fail("词条不存在");
            reply.put("data", new JSONArray());
            return reply;
        }
        JSONObject user = Account.byToken(req);
        JSONArray data = new JSONArray();
        data.add(row(t, user == null ? 0 : user.getIntValue("id")));
        return StubServer.ok(data);
    }

    /** A tap on a result: counts towards the hot words. */
    static Object click(StubServer.Req req) {
        JSONObject t = term(req.getInt("id", 0));
        if (t == null) {
            return StubServer.fail("词条不存在");
        }
        t.put("hits", t.getIntValue("hits") + 1);
        return StubServer.reply("success", "成功");
    }

    static Object collect(StubServer.Req req, int compid) {
        int dictId = req.getInt("dictID", 0);
        if (term(dictId) == null) {
            return StubServer.fail("词条不存在");
        }
        if ("remove".equals(req.get("op"))) {
            boolean removed = StubServer.table("wordbook").removeIf(o -> ((JSONObject) o).getIntValue("compid") == compid
                    && ((JSONObject) o).getIntValue("dictId") == dictId);
            return removed ? StubServer.reply("success", "取消收藏") : StubServer.fail("该词不在单词本中");
        }
        if (collected(compid, dictId)) {
            return StubServer.fail("您已收藏过该词");
        }
        JSONArray book = StubServer.table("wordbook");
        int id = 1;
        for (Object o : book) {
            id = Math.max(id, ((JSONObject) o).getIntValue("id") + 1);
        }
        String addTime = req.get("addTime").length() >= 10 ? req.get("addTime") : now();
        book.add(new JSONObject(true).fluentPut("id", id).fluentPut("compid", compid).fluentPut("dictId", dictId)
                .fluentPut("isEnglish", "1".equals(req.get("isEnglish"))).fluentPut("addTime", addTime));
        return StubServer.reply("success", "收藏成功");
    }

    static Object wordBook(StubServer.Req req, int compid) {
        JSONArray data = new JSONArray();
        for (Object o : StubServer.table("wordbook")) {
            JSONObject row = (JSONObject) o;
            JSONObject t = term(row.getIntValue("dictId"));
            if (row.getIntValue("compid") == compid && t != null) {
                data.add(new JSONObject(true).fluentPut("id", row.get("id")).fluentPut("chinese", t.get("chinese"))
                        .fluentPut("english", t.get("english")).fluentPut("dictId", row.get("dictId"))
                        .fluentPut("addTime", row.get("addTime")).fluentPut("isEnglish", row.get("isEnglish")));
            }
        }
        JSONObject reply = StubServer.ok(data);
        reply.put("totalCount", data.size());
        return reply;
    }

    /** The user's lookup history, newest first; tp 0 is the dictionary's. */
    static Object history(StubServer.Req req, int compid) {
        JSONArray data = new JSONArray();
        for (Object o : StubServer.table("tracks")) {
            JSONObject row = (JSONObject) o;
            JSONObject t = term(row.getIntValue("dictId"));
            if (row.getIntValue("compid") == compid && t != null) {
                data.add(0, new JSONObject(true).fluentPut("id", row.get("dictId")).fluentPut("chinese", t.get("chinese"))
                        .fluentPut("english", t.get("english")).fluentPut("trackTime", row.get("trackTime"))
                        .fluentPut("category", row.get("category")));
            }
        }
        JSONObject reply = StubServer.ok(data);
        reply.put("totalCount", data.size());
        return reply;
    }

    /** Removes the user's rows of a table: those whose key is in idList, or all when key is null. */
    static Object remove(String table, int compid, String key, String idList, String msg) {
        List<String> ids = key == null ? null : Arrays.asList(idList.split(","));
        boolean removed = StubServer.table(table).removeIf(o -> ((JSONObject) o).getIntValue("compid") == compid
                && (ids == null || ids.contains(((JSONObject) o).getString(key))));
        return removed || ids == null ? StubServer.reply("success", msg) : StubServer.fail("删除失败");
    }

    /** The seeded terms, then the approved expansions (audit 0), which are entries too. */
    static List<JSONObject> terms() {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : StubServer.table("terms")) {
            rows.add((JSONObject) o);
        }
        for (Object o : StubServer.table("expansions")) {
            if (((JSONObject) o).getIntValue("audit") == 0) {
                rows.add((JSONObject) o);
            }
        }
        return rows;
    }

    /** The home page lists: the word of the day, the most looked-up words, the newest words. */
    static Object index(StubServer.Req req) {
        List<JSONObject> rows = terms();
        JSONObject data = new JSONObject(true);
        JSONArray show = new JSONArray();
        show.add(rows.get(LocalDate.now().getDayOfYear() % rows.size()));
        data.put("ShowWords", show);

        rows.sort(Comparator.comparingInt((JSONObject t) -> t.getIntValue("hits")).reversed());
        JSONArray hot = new JSONArray();
        for (JSONObject t : rows.subList(0, Math.min(8, rows.size()))) {
            hot.add(new JSONObject().fluentPut("hotword", t.getString("english")));
        }
        data.put("HotWords", hot);

        rows.sort(Comparator.comparingInt((JSONObject t) -> t.getIntValue("id")).reversed());
        JSONArray fresh = new JSONArray();
        for (JSONObject t : rows.subList(0, Math.min(8, rows.size()))) {
            fresh.add(new JSONObject().fluentPut("chinese", t.getString("chinese")));
        }
        data.put("NewWords", fresh);
        return StubServer.ok(data);
    }

    static Object banner() {
        try {
            return new StubServer.Raw("image/png", Files.readAllBytes(Paths.get("stubs/server/banner.png")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
