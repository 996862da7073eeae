/*
 * Stand-in server: vocabulary expansion and corrections (part of StubServer).
 * Tables (seed.json): "expansions" (DSave) and "corrections" (ErrorRecovery). Each row has "compid"
 * (the user id) and "audit" as the app reads it: 0 approved, 1 pending, 2 rejected. A new row is pending.
 * Counts for GetNum: count(key, compid), E* expansions, C* corrections, S* both (entry statistics).
 */
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

public class Vocabulary {

    static void register() {
        StubServer.route("/app/dsave", Vocabulary::dsave);
        StubServer.route("/app/expandeddictionarylog", Vocabulary::expansionLog);
        StubServer.route("/app/count", Vocabulary::entryList);
        StubServer.route("/app/errorrecovery", Vocabulary::errorRecovery);
        StubServer.route("/app/errorrecoverylist", Vocabulary::correctionList);
        // DDetails belongs to Dictionary.java (registered before this class): it answers for the
        // expansions' ids (9001 on) here, and for every other id as Dictionary.java does
        Function<StubServer.Req, Object> details = StubServer.routes.get("/app/ddetails");
        StubServer.route("/app/ddetails", req -> {
            JSONObject e = entry(req.getInt("id", 0));
            if (e != null || details == null) {
                return e == null ? StubServer.fail("没有该词条") : StubServer.ok(new JSONArray().fluentAdd(e));
            }
            return details.apply(req);
        });
    }

    /**
     * Rows of the user for one GetNum code: E expansions, C corrections, S both; a trailing digit
     * is the audit state (0 approved, 1 pending, 2 rejected), none counts all.
     */
    public static int count(String key, int compid) {
        if (key.isEmpty() || "ECS".indexOf(key.charAt(0)) < 0) {
            return 0;
        }
        int audit = key.length() > 1 ? key.charAt(1) - '0' : -1;
        int n = 0;
        for (JSONObject row : rows(key.charAt(0), compid)) {
            if (audit < 0 || row.getIntValue("audit") == audit) {
                n++;
            }
        }
        return n;
    }

    /** An expansion as one row of DDetails' data (chinese, english, publisher, audit reason), or null. */
    public static JSONObject entry(int id) {
        for (Object o : StubServer.table("expansions")) {
            JSONObject e = (JSONObject) o;
            if (e.getIntValue("id") == id) {
                JSONObject d = new JSONObject(true);
                d.put("id", id);
                d.put("chinese", e.getString("chinese"));
                d.put("english", e.getString("english"));
                d.put("publisher", e.getIntValue("anonymous") == 1 ? "匿名" : e.getString("source_dict"));
                d.put("isCollect", 0);
                d.put("onsymbol", e.getString("audit"));
                d.put("auditDetail", e.getString("auditDetail"));
                d.put("audittime", e.getString("audittime"));
                d.put("example1", "");
                d.put("example2", "");
                d.put("example3", "");
                return d;
            }
        }
        return null;
    }

    static List<JSONObject> rows(char kind, int compid) {
        List<JSONObject> out = new ArrayList<>();
        for (String t : kind == 'E' ? new String[]{"expansions"} : kind == 'C' ? new String[]{"corrections"}
                : new String[]{"expansions", "corrections"}) {
            for (Object o : StubServer.table(t)) {
                if (((JSONObject) o).getIntValue("compid") == compid) {
                    out.add((JSONObject) o);
                }
            }
        }
        return out;
    }

    static Object dsave(StubServer.Req req) {
        JSONObject user = Account.byToken(req);
        String english = req.get("english").trim(), chinese = req.get("chinese").trim();
        if (user == null) {
            return withData(StubServer.fail("请先登录"), "");
        }
        if (english.isEmpty() || chinese.isEmpty()) {
            return withData(StubServer.fail("请同时填写中英文解释"), "");
        }
        for (JSONObject e : Dictionary.terms()) {
            if (english.equalsIgnoreCase(e.getString("english"))) {
                JSONObject data = new JSONObject();
                data.put("dictId", e.getIntValue("id"));
                return withData(StubServer.fail("词库中已有该词"), data.toJSONString());
            }
        }
        JSONObject row = newRow("expansions", user, req);
        row.put("english", english);
        row.put("chinese", chinese);
        row.put("category", "耐火材料");
        row.put("trackTime", new SimpleDateFormat("yyyy/M/d H:mm:ss").format(new Date()));
        StubServer.table("expansions").add(row);
        return withData(StubServer.reply("success", "提交成功"), "");
    }

    static Object expansionLog(StubServer.Req req) {
        JSONArray data = new JSONArray();
        for (JSONObject e : mine(req, 'E')) {
            JSONObject d = new JSONObject(true);
            d.put("id", e.getIntValue("id"));
            d.put("category", e.getString("category"));
            d.put("chinese", e.getString("chinese"));
            d.put("english", e.getString("english"));
            d.put("trackTime", e.getString("trackTime"));
            d.put("onsymbol", e.getString("audit"));
            data.add(d);
        }
        return list(data);
    }

    /** Entry statistics: the user's expansions and corrections together, "tp" names which. */
    static Object entryList(StubServer.Req req) {
        JSONArray data = new JSONArray();
        for (JSONObject e : mine(req, 'S')) {
            boolean expansion = e.containsKey("trackTime");
            JSONObject d = new JSONObject(true);
            d.put("dictId", e.getIntValue(expansion ? "id" : "newdictId"));
            d.put("chinese", e.getString("chinese"));
            d.put("english", e.getString("english"));
            d.put("tp", expansion ? "扩充" : "纠错");
            d.put("AddTime", e.getString("addtime"));
            d.put("audittime", e.getString(expansion ? "audittime" : "audittime1"));
            d.put("auditDetail", e.getString("auditDetail"));
            data.add(d);
        }
        return list(data);
    }

    static Object errorRecovery(StubServer.Req req) {
        JSONObject user = Account.byToken(req);
        if (user == null) {
            return StubServer.fail("请先登录");
        }
        if (req.get("chinese").trim().isEmpty() || req.get("english").trim().isEmpty()) {
            return StubServer.fail("请输入中英文解释");
        }
        JSONObject row = newRow("corrections", user, req);
        row.put("dicId", req.getInt("dicId", 0));
        row.put("newdictId", req.getInt("dicId", 0));
        row.put("isEN", req.getInt("isEN", 0));
        row.put("chinese", req.get("chinese").trim());
        row.put("english", req.get("english").trim());
        row.put("audittime", row.getString("addtime"));
        row.put("audittime1", "");
        StubServer.table("corrections").add(row);
        return StubServer.reply("success", "提交成功");
    }

    static Object correctionList(StubServer.Req req) {
        JSONArray data = new JSONArray();
        for (JSONObject c : mine(req, 'C')) {
            JSONObject d = new JSONObject(true);
            for (String k : new String[]{"id", "chinese", "english", "auditDetail", "audittime", "audittime1",
                    "newdictId", "isEN"}) {
                d.put(k, c.get(k));
            }
            d.put("audit", c.getString("audit"));
            d.put("audit_val", c.getIntValue("audit"));
            data.add(d);
        }
        return list(data);
    }

    /** The user's rows of one kind in the audit state the request asks for; none without a login. */
    static List<JSONObject> mine(StubServer.Req req, char kind) {
        JSONObject user = Account.byToken(req);
        List<JSONObject> out = new ArrayList<>();
        if (user != null) {
            for (JSONObject row : rows(kind, user.getIntValue("id"))) {
                if (row.getIntValue("audit") == req.getInt("audit", -1)) {
                    out.add(row);
                }
            }
        }
        return out;
    }

    static JSONObject newRow(String table, JSONObject user, StubServer.Req req) {
        int id = 9001;
        for (Object o : StubServer.table(table)) {
            id = Math.max(id, ((JSONObject) o).getIntValue("id") + 1);
        }
        JSONObject row = new JSONObject(true);
        row.put("id", id);
        row.put("compid", user.getIntValue("id"));
        row.put("audit", 1);
        row.put("source_dict", req.get("source_dict"));
        row.put("anonymous", req.getInt("anonymous", 0));
        row.put("version", req.get("version"));
        row.put("addtime", WordHelp.now());
        row.put("auditDetail", "");
        row.put("audittime", "");
        return row;
    }

    static JSONObject list(JSONArray data) {
        JSONObject o = StubServer.ok(data);
        o.put("totalCount", data.size());
        return o;
    }

    /** DSave's callers read "data" before the status, so it is always there. */
    static JSONObject withData(JSONObject reply, String data) {
        reply.put("data", data);
        return reply;
    }
}
