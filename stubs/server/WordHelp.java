/*
 * Stand-in server: word help requests and replies (part of StubServer).
 * Tables: "helps" (a request: id, compid = the asker, content, isEN 1 when the word is English,
 * isPerfect 0/1 = has a reply, PerfectContent, addtime ...) and "helpReplies" (a reply: id, compid =
 * the replier, seekhelpID, chinese, english, anonymous, audit 0 approved / 1 pending / 2 rejected ...).
 */
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WordHelp {

    static void register() {
        StubServer.route("/app/isexists", WordHelp::isExists);
        StubServer.route("/app/wordsforhelp", WordHelp::ask);
        StubServer.route("/app/wordsforhelplist", WordHelp::myRequests);
        StubServer.route("/app/replyrecordss", WordHelp::myAnswered);
        StubServer.route("/app/reply4helplist", WordHelp::allRequests);
        StubServer.route("/app/replyrecords", WordHelp::replies);
        StubServer.route("/app/reply4help", WordHelp::reply);
    }

    static JSONArray helps() {
        return StubServer.table("helps");
    }

    static JSONArray answers() {
        return StubServer.table("helpReplies");
    }

    static JSONObject byId(JSONArray rows, int id) {
        for (Object o : rows) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static int nextId(JSONArray rows) {
        int max = 0;
        for (Object o : rows) {
            max = Math.max(max, ((JSONObject) o).getIntValue("id"));
        }
        return max + 1;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    /** The replies of one request, oldest first. */
    static JSONArray repliesOf(int helpId) {
        JSONArray out = new JSONArray();
        for (Object o : answers()) {
            if (((JSONObject) o).getIntValue("seekhelpID") == helpId) {
                out.add(o);
            }
        }
        return out;
    }

    /** status "error" when the dictionary already has the word (the app reads it so). */
    static Object isExists(StubServer.Req req) {
        return Dictionary.has(req.get("keyword")) ? StubServer.fail("词库中已有该词释义") : StubServer.reply("success", "词库中没有该词");
    }

    static Object ask(StubServer.Req req) {
        JSONObject user = Account.byToken(req);
        String word = req.get("content").trim();
        if (user == null) {
            return StubServer.fail("请先登录");
        }
        if (word.isEmpty()) {
            return StubServer.fail("请输入需要求助的词");
        }
        if (Dictionary.has(word)) {
            return StubServer.fail("词库中已收录该词");
        }
        JSONObject row = new JSONObject(true);
        row.put("id", nextId(helps()));
        row.put("compid", user.getIntValue("id"));
        row.put("linkman", req.get("linkman").isEmpty() ? user.getString("name") : req.get("linkman"));
        row.put("phone", req.get("phone"));
        row.put("content", word);
        row.put("isEN", word.matches(".*[\\u4e00-\\u9fa5].*") ? 0 : 1);
        row.put("addtime", now());
        row.put("isPerfect", 0);
        helps().add(row);
        return StubServer.reply("success", "提交成功");
    }

    /** The user's own requests, newest first, with isPerfect given (WordHelpListFragment2). */
    static Object myRequests(StubServer.Req req) {
        JSONObject user = Account.byToken(req);
        JSONArray data = new JSONArray();
        for (int i = helps().size() - 1; user != null && i >= 0; i--) {
            JSONObject h = helps().getJSONObject(i);
            if (h.getIntValue("compid") == user.getIntValue("id")
                    && (req.get("isPerfect").isEmpty() || req.getInt("isPerfect", -1) == h.getIntValue("isPerfect"))) {
                JSONObject r = new JSONObject(true);
                r.put("content", h.getString("content"));
                r.put("addTime", h.getString("addtime").replace('T', ' ').substring(0, 16));
                r.put("isPerfect", h.getString("isPerfect"));
                r.put("PerfectContent", h.getString("PerfectContent"));
                r.put("replyNum", String.valueOf(repliesOf(h.getIntValue("id")).size()));
                r.put("PerfectTime", h.getString("PerfectTime"));
                data.add(r);
            }
        }
        return Vocabulary.list(data);
    }

    /** The user's requests that got replies, with the count and the best reply's state (WordHelpListFragment1). */
    static Object myAnswered(StubServer.Req req) {
        JSONObject user = Account.byToken(req);
        JSONArray data = new JSONArray();
        for (int i = helps().size() - 1; user != null && i >= 0; i--) {
            JSONObject h = helps().getJSONObject(i);
            JSONArray rs = repliesOf(h.getIntValue("id"));
            if (h.getIntValue("compid") == user.getIntValue("id") && !rs.isEmpty()) {
                JSONObject best = rs.getJSONObject(0);
                for (Object o : rs) {
                    best = ((JSONObject) o).getIntValue("audit") < best.getIntValue("audit") ? (JSONObject) o : best;
                }
                JSONObject r = new JSONObject(true);
                r.put("id", h.getIntValue("id"));
                r.put("newword", h.getString("content"));
                r.put("count", String.valueOf(rs.size()));
                r.put("audit_val", best.getIntValue("audit"));
                r.put("addtime", h.getString("addtime"));
                r.put("chinese", best.getString("chinese"));
                r.put("english", best.getString("english"));
                data.add(r);
            }
        }
        return Vocabulary.list(data);
    }

    /** Everyone's requests, newest first (HuifuqiuzhuActivity). */
    static Object allRequests(StubServer.Req req) {
        JSONArray data = new JSONArray();
        for (int i = helps().size() - 1; i >= 0; i--) {
            JSONObject h = helps().getJSONObject(i);
            JSONObject r = new JSONObject(true);
            r.put("id", h.getIntValue("id"));
            r.put("content", h.getString("content"));
            r.put("addtime", h.getString("addtime"));
            r.put("replyNum", String.valueOf(repliesOf(h.getIntValue("id")).size()));
            r.put("isEN", h.getIntValue("isEN"));
            r.put("source_dict", h.getString("linkman"));
            data.add(r);
        }
        return Vocabulary.list(data);
    }

    /**
     * With seekhelpID: the replies to that request. Otherwise the user's own replies in state audit.
     * A row's id is the request's id (what the reply screens are opened with).
     */
    static Object replies(StubServer.Req req) {
        JSONArray rows = new JSONArray();
        if (!req.get("seekhelpID").isEmpty()) {
            rows = repliesOf(req.getInt("seekhelpID", -1));
        } else {
            JSONObject user = Account.byToken(req);
            for (int i = answers().size() - 1; user != null && i >= 0; i--) {
                JSONObject a = answers().getJSONObject(i);
                if (a.getIntValue("compid") == user.getIntValue("id") && a.getIntValue("audit") == req.getInt("audit", -1)) {
                    rows.add(a);
                }
            }
        }
        JSONArray data = new JSONArray();
        for (Object o : rows) {
            JSONObject a = (JSONObject) o;
            JSONObject r = new JSONObject(true);
            r.put("id", a.getIntValue("seekhelpID"));
            r.put("replier", a.getIntValue("anonymous") == 1 ? "匿名用户" : a.getString("source_dict"));
            r.put("isEN", a.getIntValue("isEN"));
            r.put("chinese", a.getString("chinese"));
            r.put("english", a.getString("english"));
            r.put("audit_val", a.getIntValue("audit"));
            r.put("addtime", a.getString("addtime"));
            r.put("auditDetail", a.getString("auditDetail"));
            r.put("audittime", a.getString("audittime"));
            data.add(r);
        }
        return Vocabulary.list(data);
    }

    /** A reply waits for review (audit 1); the request counts as answered from then on. */
    static Object reply(StubServer.Req req) {
        JSONObject user = Account.byToken(req);
        JSONObject help = byId(helps(), req.getInt("seekhelpID", -1));
        if (user == null) {
            return StubServer.fail("请先登录");
        }
        if (help == null) {
            return StubServer.fail("该求助不存在");
        }
        String answer = help.getIntValue("isEN") == 0 ? req.get("english").trim() : req.get("chinese").trim();
        if (answer.isEmpty()) {
            return StubServer.fail("请输入回复内容");
        }
        JSONObject row = new JSONObject(true);
        row.put("id", nextId(answers()));
        row.put("seekhelpID", help.getIntValue("id"));
        row.put("compid", user.getIntValue("id"));
        row.put("source_dict", req.get("source_dict").isEmpty() ? user.getString("name") : req.get("source_dict"));
        row.put("anonymous", req.getInt("anonymous", 0));
        row.put("isEN", help.getIntValue("isEN"));
        row.put("chinese", req.get("chinese").trim());
        row.put("english", req.get("english").trim());
        row.put("audit", 1);
        row.put("auditDetail", "");
        row.put("addtime", now());
        row.put("audittime", "");
        answers().add(row);
        help.put("isPerfect", 1);
        help.put("PerfectContent", answer);
        help.put("PerfectTime", row.getString("addtime"));
        return StubServer.reply("success", "回复成功");
    }

    /**
     * One GetNum count of this part for user compid, or null for a code that is not this part's:
     * H my requests, H0 unanswered, H1 answered, RR replies received, R my replies, R0/R1/R2 by audit.
     */
    public static String count(String code, int compid) {
        int n = 0;
        if (code.matches("H[01]?|RR")) {
            for (Object o : helps()) {
                JSONObject h = (JSONObject) o;
                if (h.getIntValue("compid") == compid) {
                    int replies = repliesOf(h.getIntValue("id")).size();
                    n += code.equals("RR") ? replies : code.equals("H") || code.equals("H" + h.getIntValue("isPerfect")) ? 1 : 0;
                }
            }
        } else if (code.matches("R[012]?")) {
            for (Object o : answers()) {
                JSONObject a = (JSONObject) o;
                n += a.getIntValue("compid") == compid && (code.equals("R") || code.equals("R" + a.getIntValue("audit"))) ? 1 : 0;
            }
        } else {
            return null;
        }
        return String.valueOf(n);
    }

}
