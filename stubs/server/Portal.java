/*
 * Stand-in server: the information portal and favourites (part of StubServer).
 * Lists page with pageIndex/pageSize and filter by keyword; details report isCollect for the user
 * that compid/rcode name; favourites are rows of "portalFavorites", one per user, category and item.
 */
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;

public class Portal {

    static void register() {
        StubServer.route("/app/articlelist", r -> list(r, "portalArticles", "id", "name", "name,content", "id,name,date"));
        StubServer.route("/app/article", Portal::article);
        StubServer.route("/app/cooperation", r -> list(r, "portalCooperation", "CoopID", "title", "title,content", "CoopID,title,tp,tpName,addTime"));
        StubServer.route("/app/cooperationdetail", r -> detail(r, "portalCooperation", "CoopID", r.get("coopid"), 126,
                "title,name,phone,mobile,company,content,experience,way=tpName"));
        StubServer.route("/app/job", r -> list(r, "portalJobs", "id", "Name", "Name,JobName", "id,Name,JobName,addTime"));
        StubServer.route("/app/jobdetail", r -> page(r, "portalJobs", "id", "个人简历", "Name,JobName,Education,Experience,Intro"));
        StubServer.route("/app/jobcollec", r -> collected(r, 111));
        StubServer.route("/app/recruitment", r -> list(r, "portalRecruitment", "id", "CompanyMame", "CompanyMame,Position",
                "id,CompanyMame,ReleaseTime,Position,Education,RecruitmentCnt"));
        StubServer.route("/app/recruitmentdetail", r -> page(r, "portalRecruitment", "id", "招聘信息",
                "CompanyMame,Position,Education,RecruitmentCnt,ReleaseTime,Description"));
        StubServer.route("/app/recruitmentcollec", r -> collected(r, 110));
        StubServer.route("/app/patentlist", r -> list(r, "portalPatents", "PatentID", "inventname", "inventname,tabloid", "PatentID,inventname,sdate"));
        StubServer.route("/app/patentdetail", r -> detail(r, "portalPatents", "PatentID", r.get("id"), 102, null));
        StubServer.route("/app/materialcollect", Portal::collect);
        StubServer.route("/app/materiallist", Portal::favorites);
        StubServer.route("/app/materialdele", r -> removeFavorites(r, "," + r.get("idList") + ",", null));
        StubServer.route("/app/materialclear", r -> removeFavorites(r, null, r.get("category")));
        StubServer.route("/app/shareintegral", Portal::shareIntegral);
    }

    static final String[][] CATEGORIES = {{"5", "技术信息"}, {"12", "技术标准"}, {"126", "技术合作"}, {"110", "企业招聘"},
            {"111", "人才求职"}, {"6", "专业知识"}, {"102", "专利查询"}};

    static String categoryName(String category) {
        for (String[] c : CATEGORIES) {
            if (c[0].equals(category)) {
                return c[1];
            }
        }
        return "";
    }

    /** The row of table whose key field is id (and whose tp is the request's tp, when the table has one). */
    static JSONObject find(String table, String key, String id, StubServer.Req req) {
        for (Object o : StubServer.table(table)) {
            JSONObject row = (JSONObject) o;
            if (row.getString(key).equals(id) && (!table.equals("portalArticles") || row.getString("tp").equals(req.get("tp")))) {
                return row;
            }
        }
        return null;
    }

    /** The named fields of row; "key=field" renames one. */
    static JSONObject copy(JSONObject row, String fields) {
        JSONObject out = new JSONObject(true);
        for (String f : fields.split(",")) {
            String[] names = f.split("=");
            out.put(names[0], row.get(names[names.length - 1]));
        }
        return out;
    }

    /** {totalCount, data}: the rows (of the request's tp for articles) whose search fields hold the keyword, one page. */
    static Object list(StubServer.Req req, String table, String key, String title, String searchIn, String fields) {
        String keyword = req.get("keyword").trim();
        JSONArray hits = new JSONArray();
        for (Object o : StubServer.table(table)) {
            JSONObject row = (JSONObject) o;
            if (table.equals("portalArticles") && !row.getString("tp").equals(req.get("tp"))) {
                continue;
            }
            boolean match = keyword.isEmpty();
            for (String f : searchIn.split(",")) {
                match |= String.valueOf(row.get(f)).contains(keyword);
            }
            if (match) {
                hits.add(copy(row, fields));
            }
        }
        int size = Math.max(1, req.getInt("pageSize", 20));
        int from = (Math.max(1, req.getInt("pageIndex", 1)) - 1) * size;
        JSONObject reply = StubServer.reply("success", hits.isEmpty() ? "暂无数据" : "成功");
        reply.put("totalCount", hits.size());
        reply.put("data", new JSONArray(hits.subList(Math.min(from, hits.size()), Math.min(from + size, hits.size()))));
        return reply;
    }

    /** An article: denied with a hint when it needs a login or a paid membership; each read counts a view. */
    static Object article(StubServer.Req req) {
        JSONObject row = find("portalArticles", "id", req.get("id"), req);
        if (row == null) {
            return StubServer.fail("文章不存在");
        }
        JSONObject user = Account.byToken(req);
        String access = row.getString("access");
        if ("login".equals(access) && user == null) {
            return StubServer.fail("欲阅读全文，请先登录");
        }
        if ("paid".equals(access) && (user == null || user.getIntValue("companyMember") == 0)) {
            return StubServer.fail(user == null ? "欲阅读全文，请先登录" : "欲阅读全文，请先升级付费会员");
        }
        row.put("see", row.getIntValue("see") + 1);
        return detail(req, "portalArticles", "id", req.get("id"), row.getIntValue("tp"), "name,date,see,content");
    }

    /** {status, Msg, data:[fields + isCollect ("0"/"1")]}; fields null means every field of the row. */
    static Object detail(StubServer.Req req, String table, String key, String id, int category, String fields) {
        JSONObject row = find(table, key, id, req);
        if (row == null) {
            return StubServer.fail("信息不存在");
        }
        JSONObject item = fields == null ? (JSONObject) row.clone() : copy(row, fields);
        item.put("isCollect", favorite(Account.byToken(req), String.valueOf(category), id) == null ? "0" : "1");
        JSONArray data = new JSONArray();
        data.add(item);
        return StubServer.ok(data);
    }

    /** A server-rendered detail page (job seekers, recruitment). */
    static Object page(StubServer.Req req, String table, String key, String heading, String fields) {
        JSONObject row = find(table, key, req.get("id"), req);
        if (row == null) {
            return "<html><body><p>信息不存在</p></body></html>";
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(heading)
                .append("</title></head><body>");
        for (String f : fields.split(",")) {
            html.append("<p>").append(row.get(f)).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    /** {status, data:{isCollect:int}} for the logged-in user. */
    static Object collected(StubServer.Req req, int category) {
        JSONObject user = Account.byToken(req);
        if (user == null) {
            return StubServer.fail("请先登录");
        }
        JSONObject data = new JSONObject();
        data.put("isCollect", favorite(user, String.valueOf(category), req.get("id")) == null ? 0 : 1);
        return StubServer.ok(data);
    }

    static JSONObject favorite(JSONObject user, String category, String articleId) {
        if (user == null) {
            return null;
        }
        for (Object o : StubServer.table("portalFavorites")) {
            JSONObject f = (JSONObject) o;
            if (f.getIntValue("compid") == user.getIntValue("id") && f.getString("category").equals(category)
                    && f.getString("articleID").equals(articleId)) {
                return f;
            }
        }
        return null;
    }

    /** Collects an item ("收藏成功", or "已收藏" when it is there already); op=remove takes it out ("取消收藏"). */
    static Object collect(StubServer.Req req) {
        JSONObject user = Account.byToken(req);
        if (user == null) {
            return StubServer.fail("请先登录");
        }
        String category = req.get("categoryVal");
        JSONObject existing = favorite(user, category, req.get("articleID"));
        if ("remove".equals(req.get("op"))) {
            if (existing == null) {
                return StubServer.fail("未收藏");
            }
            StubServer.table("portalFavorites").remove(existing);
            return StubServer.reply("success", "取消收藏");
        }
        if (existing != null) {
            return StubServer.fail("已收藏");
        }
        int next = 1;
        for (Object o : StubServer.table("portalFavorites")) {
            next = Math.max(next, ((JSONObject) o).getIntValue("id") + 1);
        }
        JSONObject f = new JSONObject(true);
        f.put("id", next);
        f.put("compid", user.getIntValue("id"));
        f.put("category", category);
        f.put("categoryName", categoryName(category));
        f.put("articleID", req.get("articleID"));
        f.put("articleTitle", req.get("articleTitle"));
        f.put("subtitle", req.get("subtitle"));
        f.put("addTime", req.get("addTime").isEmpty() ? Dictionary.now() : req.get("addTime"));
        StubServer.table("portalFavorites").add(0, f);
        return StubServer.reply("success", "收藏成功");
    }

    /** The user's favourites of one category, newest first, one page; Msg "暂无数据" when there are none. */
    static Object favorites(StubServer.Req req) {
        JSONObject user = Account.byToken(req);
        JSONArray mine = new JSONArray();
        for (Object o : StubServer.table("portalFavorites")) {
            JSONObject f = (JSONObject) o;
            if (user != null && f.getIntValue("compid") == user.getIntValue("id") && f.getString("category").equals(req.get("category"))) {
                mine.add(copy(f, "id,articleID,articleTitle,subtitle,categoryName,addTime"));
            }
        }
        int size = Math.max(1, req.getInt("pageSize", 20));
        int from = (Math.max(1, req.getInt("pageIndex", 1)) - 1) * size;
        JSONObject reply = user == null ? StubServer.fail("请先登录") : StubServer.reply("success", mine.isEmpty() ? "暂无数据" : "成功");
        reply.put("totalCount", mine.size());
        reply.put("data", new JSONArray(mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size()))));
        return reply;
    }

    /** Deletes the user's favourites whose id is in ids (",1,2,") or, with ids null, all of one category. */
    static Object removeFavorites(StubServer.Req req, String ids, String category) {
        JSONObject user = Account.byToken(req);
        if (user == null) {
            return StubServer.fail("请先登录");
        }
        int removed = 0;
        for (Iterator<Object> it = StubServer.table("portalFavorites").iterator(); it.hasNext(); ) {
            JSONObject f = (JSONObject) it.next();
            if (f.getIntValue("compid") == user.getIntValue("id")
                    && (ids != null ? ids.contains("," + f.getString("id") + ",") : f.getString("category").equals(category))) {
                it.remove();
                removed++;
            }
        }
        return ids != null && removed == 0 ? StubServer.fail("删除失败") : StubServer.reply("success", "删除成功");
    }

    /** Points for sharing: 2 the first time a user shares an item, none after. */
    static Object shareIntegral(StubServer.Req req) {
        JSONObject user = Account.byToken(req);
        JSONObject reply;
        if (user == null) {
            reply = StubServer.fail("请先登录");
            reply.put("IntegralMsg", "");
            return reply;
        }
        JSONArray shares = StubServer.table("portalShares");
        String key = user.getIntValue("id") + "/" + req.get("categoryID") + "/" + req.get("infoID");
        boolean first = !shares.contains(key);
        shares.add(key);
        if (first) {
            Mine.addIntegral(user, 2, "分享信息");
        }
        reply = StubServer.reply("success", "分享成功");
        reply.put("IntegralMsg", first ? "分享成功，获得2积分" : "分享成功，该信息已分享过，不再加积分");
        return reply;
    }
}
