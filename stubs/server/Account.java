/*
 * Stand-in server: accounts (part of StubServer). A user's rcode is md5 of the password, which is
 * also what the app sends as "password" when it logs in.
 */
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class Account {

    static void register() {
        StubServer.route("/app/login", Account::login);
    }

    /** The user whose mobile or name is the given login name, or null. */
    static JSONObject byLogin(String name) {
        for (Object o : StubServer.table("users")) {
            JSONObject u = (JSONObject) o;
            if (name.equals(u.getString("mobile")) || name.equals(u.getString("name"))) {
                return u;
            }
        }
        return null;
    }

    /** The user that compid and rcode name together, or null when they don't match. */
    static JSONObject byToken(StubServer.Req req) {
        for (Object o : StubServer.table("users")) {
            JSONObject u = (JSONObject) o;
            if (String.valueOf(u.getIntValue("id")).equals(req.get("compid"))
                    && req.get("rcode").equals(u.getString("rcode"))) {
                return u;
            }
        }
        return null;
    }

    static Object login(StubServer.Req req) {
        JSONObject user = byLogin(req.get("username"));
        if (user == null || !req.get("password").equalsIgnoreCase(user.getString("rcode"))) {
            JSONObject reply = StubServer.fail("用户名或密码错误");
            reply.put("IntegralMsg", "");
            return reply;
        }
        JSONObject reply = StubServer.ok(userData(user));
        reply.put("Msg", "登录成功");
        reply.put("IntegralMsg", "");
        return reply;
    }

    /** The "data" of a login reply: an array of one user. */
    static JSONArray userData(JSONObject user) {
        JSONArray data = new JSONArray();
        data.add(user);
        return data;
    }
}
