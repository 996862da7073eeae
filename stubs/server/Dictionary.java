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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Dictionary {

    static void register() {
        StubServer.route("/app/dindex", Dictionary::index);
        StubServer.route("/app/getbackimg", req -> StubServer.ok(StubServer.table("banners")));
        StubServer.route("/upload/banner/1.png", req -> banner());
        StubServer.route("/upload/banner/2.png", req -> banner());
    }

    static List<JSONObject> terms() {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : StubServer.table("terms")) {
            rows.add((JSONObject) o);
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

    /** Whether a term of the dictionary ("terms") has this word as its English (any case) or Chinese. */
    public static boolean has(String word) {
        String w = word.trim();
        for (Object o : StubServer.table("terms")) {
            JSONObject t = (JSONObject) o;
            if (w.equalsIgnoreCase(t.getString("english")) || w.equals(t.getString("chinese"))) {
                return true;
            }
        }
        return false;
    }
}
