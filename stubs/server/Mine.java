/*
 * Stand-in server: the Mine tab: points, sharing, rating, update check, profile and avatar, and the
 * information pages (part of StubServer). Points are rows of "integrals"; a user's total is their sum.
 */
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mine {

    /** Uploaded avatars by user id. */
    static final Map<Integer, byte[]> avatars = new HashMap<>();

    static void register() {
        StubServer.route("/app/shareappintegral", req -> award(req, 20, "分享应用", false));
        StubServer.route("/app/evaluateintegral", req -> award(req, 10, "评价应用", true));
        StubServer.route("/app/integrallist", Mine::integralList);
        StubServer.route("/app/checkforupdates", Mine::checkForUpdates);
        StubServer.route("/app/upload/app/dictionary.apk", req -> new StubServer.Raw(
                "application/vnd.android.package-archive", "PK\u0003\u0004 nccd update".getBytes(StandardCharsets.ISO_8859_1)));
        StubServer.route("/app/appversion", Mine::appVersionPage);
        StubServer.route("/app/creditshop", Mine::creditShopPage);
        StubServer.route("/dictintegral/activities", Mine::activitiesPage);
        StubServer.route("/upload/app/about.html", req -> page("关于我们",
                "<p>耐材词典是面向耐火材料行业的专业词典，收录耐火砖、刚玉、莫来石、镁碳砖、浇注料等专业词汇及例句，"
                        + "并提供专业翻译服务。</p>"));
        StubServer.route("/app/getnum", Mine::getNum);
        StubServer.route("/app/modify", Mine::modify);
        StubServer.route("/app/avatarupload", Mine::avatarUpload);
        StubServer.route("/upload/avatar", req -> {
            byte[] image = avatars.get(req.getInt("id", 0));
            return image == null ? StubServer.fail("no avatar") : new StubServer.Raw("image/jpeg", image);
        });
    }

    static String now() {
        return LocalDateTime.now().withNano(123000000).toString();
    }

    static List<JSONObject> integrals(int userId, String type) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : StubServer.table("integrals")) {
            JSONObject row = (JSONObject) o;
            if (row.getIntValue("userId") == userId
                    && (type.isEmpty() || type.equals("0") || type.equals(row.getString("type")))) {
                rows.add(0, row); // newest first
            }
        }
        return rows;
    }

    static void addIntegral(JSONObject user, int scored, String memo) {
        JSONArray rows = StubServer.table("integrals");
        rows.add(new JSONObject(true).fluentPut("id", rows.size() + 1).fluentPut("userId", user.getIntValue("id"))
                .fluentPut("type", scored > 0 ? "1" : "2").fluentPut("scored", scored)
                .fluentPut("memo", memo).fluentPut("addTime", now()));
    }

    /** Points for sharing (every time) or rating (once). */
    static Object award(StubServer.Req req, int scored, String memo, boolean once) {
        JSONObject user = Account.byToken(req);
        JSONObject reply;
        if (user == null) {
            reply = StubServer.fail("请先登录");
            reply.put("IntegralMsg", "");
        } else if (once && integrals(user.getIntValue("id"), "").stream().anyMatch(r -> memo.equals(r.getString("memo")))) {
            reply = StubServer.fail("已获得过" + memo + "积分");
            reply.put("IntegralMsg", "您已评价过，不再重复加积分");
        } else {
            addIntegral(user, scored, memo);
            reply = StubServer.reply("success", memo + "成功");
            reply.put("IntegralMsg", memo + "成功，积分+" + scored);
        }
        return reply;
    }

    static Object integralList(StubServer.Req req) {
        JSONObject user = Account.byToken(req);
        JSONObject reply = user == null ? StubServer.fail("请先登录") : StubServer.reply("success", "成功");
        List<JSONObject> rows = user == null ? new ArrayList<>() : integrals(user.getIntValue("id"), req.get("type"));
        int size = Math.max(1, req.getInt("pageSize", 8));
        int from = Math.min(rows.size(), (Math.max(1, req.getInt("pageIndex", 1)) - 1) * size);
        JSONArray data = new JSONArray();
        for (JSONObject row : rows.subList(from, Math.min(rows.size(), from + size))) {
            data.add(new JSONObject(true).fluentPut("scored", row.getIntValue("scored"))
                    .fluentPut("addTime", row.getString("addTime")));
        }
        reply.put("ErrorCode", 0);
        reply.put("totalCount", rows.size());
        reply.put("IntegralMsg", "");
        reply.put("data", data);
        return reply;
    }

    /** The newest release of the app named, or an empty version when there is none. */
    static Object checkForUpdates(StubServer.Req req) {
        JSONObject latest = new JSONObject(true).fluentPut("verison", "").fluentPut("text", "");
        for (Object o : StubServer.table("appVersions")) {
            JSONObject v = (JSONObject) o;
            if (v.getString("appName").equals(req.get("appName")) && v.getString("srcVal").equalsIgnoreCase(req.get("srcVal"))) {
                latest.fluentPut("verison", v.getString("version")).fluentPut("text", v.getString("text"));
            }
        }
        return StubServer.ok(latest);
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    static Object appVersionPage(StubServer.Req req) {
        StringBuilder body = new StringBuilder();
        JSONArray versions = StubServer.table("appVersions");
        for (int i = versions.size() - 1; i >= 0; i--) {
            JSONObject v = versions.getJSONObject(i);
            body.append("<h4>").append(v.getString("version")).append("（").append(v.getString("addTime"))
                    .append("）</h4><p>").append(v.getString("text")).append("</p>");
        }
        return page("版本记录", body.toString());
    }

    static Object creditShopPage(StubServer.Req req) {
        JSONObject user = Account.byToken(req);
        if (user == null) {
            return page("积分商城", "<p>请先登录</p>");
        }
        int total = integrals(user.getIntValue("id"), "").stream().mapToInt(r -> r.getIntValue("scored")).sum();
        StringBuilder body = new StringBuilder("<p>我的积分：" + total + "</p><ul>");
        for (Object o : StubServer.table("creditGoods")) {
            JSONObject g = (JSONObject) o;
            body.append("<li>").append(g.getString("name")).append(" ").append(g.getIntValue("price")).append("积分</li>");
        }
        return page("积分商城", body.append("</ul>").toString());
    }

    static Object activitiesPage(StubServer.Req req) {
        StringBuilder body = new StringBuilder("<ul>");
        for (Object o : StubServer.table("activities")) {
            JSONObject a = (JSONObject) o;
            body.append("<li>").append(a.getString("title")).append("（截止").append(a.getString("endDate")).append("）</li>");
        }
        return page("最新活动", body.append("</ul>").toString());
    }

    /** Updates the fields sent; the first time the profile is complete it earns 30 points. */
    static Object modify(StubServer.Req req) {
        JSONObject user = Account.byToken(req);
        if (user == null) {
            JSONObject reply = StubServer.fail("请先登录");
            reply.put("IntegralMsg", "");
            return reply;
        }
        for (String key : new String[] {"name", "mail", "weixin", "companyName", "address"}) {
            if (req.params.containsKey(key)) {
                user.put(key, req.get(key));
            }
        }
        for (String key : new String[] {"type", "model", "province", "city", "county"}) {
            if (req.params.containsKey(key)) {
                user.put(key, req.getInt(key, 0));
            }
        }
        String integralMsg = "";
        boolean complete = Arrays.stream(new String[] {"name", "mail", "weixin", "companyName"})
                .allMatch(k -> user.getString(k) != null && !user.getString(k).isEmpty());
        if (complete && integrals(user.getIntValue("id"), "").stream().noneMatch(r -> "完善基本资料".equals(r.getString("memo")))) {
            addIntegral(user, 30, "完善基本资料");
            integralMsg = "基本资料完善成功，获得30积分";
        }
        JSONObject reply = StubServer.ok(Account.userData(user));
        reply.put("Msg", "修改成功");
        reply.put("IntegralMsg", integralMsg);
        reply.put("totalCount", 1);
        reply.put("ErrorCode", 0);
        return reply;
    }

    static Object avatarUpload(StubServer.Req req) {
        JSONObject user = Account.byToken(req);
        byte[] image = req.files.get("filename");
        if (user == null || image == null || image.length == 0) {
            return StubServer.fail(user == null ? "请先登录" : "请选择图片");
        }
        avatars.put(user.getIntValue("id"), image);
        String stamp = String.valueOf(System.currentTimeMillis());
        user.put("logo", "http://www.portal.example/upload/avatar?id=" + user.getIntValue("id") + "&v=" + stamp);
        user.put("timeStampLogo", stamp);
        JSONObject reply = StubServer.ok(Account.userData(user));
        reply.put("Msg", "头像上传成功");
        return reply;
    }

    /** GetNum: the count of each code in typeArray, from the rows of the part that keeps them. */
    static Object getNum(StubServer.Req req) {
        JSONObject user = Account.byToken(req);
        if (user == null) {
            return StubServer.fail("请先登录");
        }
        int compid = user.getIntValue("id");
        JSONObject data = new JSONObject(true);
        for (String code : req.get("typeArray").split(",")) {
            code = code.trim();
            String n = WordHelp.count(code, compid);
            if (n == null) {
                n = String.valueOf(code.equals("W") ? rowsOf("wordbook", compid)
                        : code.equals("TT") ? rowsOf("orders", compid)
                        : code.matches("F[01]") ? Feedback.count(code, user)
                        : Vocabulary.count(code, compid));
            }
            data.put(code, n);
        }
        return StubServer.ok(data);
    }

    static int rowsOf(String table, int compid) {
        int n = 0;
        for (Object o : StubServer.table(table)) {
            n += ((JSONObject) o).getIntValue("compid") == compid ? 1 : 0;
        }
        return n;
    }
}
