/*
 * Stand-in server: accounts (part of StubServer). A user's rcode is md5 of the password, which is
 * also what the app sends as "password" when it logs in. SMS codes can't be sent here: the server
 * keeps the last code per phone, and tests read it at GET /stub/smscode?mobile=... (the app never
 * calls that). The first login of a day adds a row to "signins" and its points to "integrals", and
 * says so in IntegralMsg.
 */
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Account {

    static final int SIGN_IN_POINTS = 2;
    static final Map<String, String> smsCodes = new HashMap<>();
    static final Random random = new Random();
    /** The highest user id given so far: a deleted user's id is not given again. */
    static int lastUserId;

    static void register() {
        StubServer.route("/app/login", Account::login);
        StubServer.route("/app/getverifycode2", req -> sendCode(req, false));
        StubServer.route("/app/checkuser2", req -> sendCode(req, true));
        StubServer.route("/app/checkcode", Account::checkCode);
        StubServer.route("/app/register", Account::registerUser);
        StubServer.route("/app/resetpassword", Account::resetPassword);
        StubServer.route("/app/modifypw", Account::modifyPassword);
        StubServer.route("/app/modifyusername", Account::modifyUserName);
        StubServer.route("/companyapp/loginout", Account::deleteAccount);
        StubServer.route("/stub/smscode", req -> {
            JSONObject o = new JSONObject();
            o.put("code", smsCodes.get(req.get("mobile")));
            return o;
        });
    }

    /** The user whose mobile or name is the given login name, or null. */
    static JSONObject byLogin(String name) {
        for (Object o : StubServer.table("users")) {
            JSONObject u = (JSONObject) o;
            if (!name.isEmpty() && (name.equals(u.getString("mobile")) || name.equals(u.getString("name")))) {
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
        reply.put("IntegralMsg", signIn(user));
        return reply;
    }

    /** Records the first login of today for the user; the points message, or "" when already signed in. */
    static String signIn(JSONObject user) {
        int userId = user.getIntValue("id");
        String today = LocalDate.now().toString();
        JSONArray signins = StubServer.table("signins");
        for (Object o : signins) {
            JSONObject s = (JSONObject) o;
            if (s.getIntValue("userId") == userId && today.equals(s.getString("day"))) {
                return "";
            }
        }
        JSONObject row = new JSONObject(true);
        row.put("userId", userId);
        row.put("day", today);
        row.put("points", SIGN_IN_POINTS);
        signins.add(row);
        Mine.addIntegral(user, SIGN_IN_POINTS, "每日登录");
        return "今日首次登录，积分+" + SIGN_IN_POINTS;
    }

    /** GetVerifyCode2 (the phone must be new) and CheckUser2 (the phone must be registered). */
    static Object sendCode(StubServer.Req req, boolean registered) {
        String mobile = req.get("mobile");
        if (!mobile.matches("1\\d{10}")) {
            return withCode(StubServer.fail("请输入正确的手机号"), "0");
        }
        if (!req.get("vcode").equals(md5(mobile + "VCODE_SALT_PLACEHOLDER"))) {
            return withCode(StubServer.fail("校验失败"), "0");
        }
        if (registered && byLogin(mobile) == null) {
            return withCode(StubServer.fail("该手机号未注册"), "0");
        }
        if (!registered && byLogin(mobile) != null) {
            return withCode(StubServer.fail("该手机号已注册，请直接登录"), "1");
        }
        smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return withCode(StubServer.reply("success", "验证码已发送"), "0");
    }

    /** Whether code is the one last sent to mobile. */
    static boolean codeMatches(StubServer.Req req, String mobile) {
        return !req.get("code").isEmpty() && req.get("code").equals(smsCodes.get(mobile));
    }

    static Object checkCode(StubServer.Req req) {
        return codeMatches(req, req.get("mobile")) ? StubServer.reply("success", "验证成功")
                : StubServer.fail("验证码错误");
    }

    static Object registerUser(StubServer.Req req) {
        String mobile = req.get("mobile");
        if (byLogin(mobile) != null) {
            return withCode(StubServer.fail("该手机号已注册，请直接登录"), "1");
        }
        if (!codeMatches(req, mobile)) {
            return withCode(StubServer.fail("验证码错误"), "0");
        }
        if (req.get("pwd").isEmpty()) {
            return withCode(StubServer.fail("密码不能为空"), "0");
        }
        JSONArray users = StubServer.table("users");
        int id = lastUserId;
        for (Object o : users) {
            id = Math.max(id, ((JSONObject) o).getIntValue("id"));
        }
        lastUserId = id + 1;
        JSONObject user = new JSONObject(true);
        user.put("id", id + 1);
        user.put("name", req.get("name").isEmpty() ? mobile : req.get("name"));
        user.put("mobile", mobile);
        user.put("mail", req.get("mail"));
        user.put("weixin", "");
        user.put("rcode", md5(req.get("pwd")));
        user.put("logo", "");
        user.put("timeStampLogo", "1");
        user.put("ewm", "");
        user.put("timeStampEwm", "1");
        user.put("userType", 0);
        user.put("companyName", "");
        user.put("province", 0);
        user.put("city", 0);
        user.put("county", 0);
        user.put("postcode", "");
        user.put("address", "");
        user.put("type", 0);
        user.put("model", 0);
        user.put("country", "中国");
        user.put("companyMember", 0);
        users.add(user);
        smsCodes.remove(mobile);
        JSONObject reply = withCode(StubServer.ok(userData(user)), "0");
        reply.put("Msg", "注册成功");
        return reply;
    }

    static Object resetPassword(StubServer.Req req) {
        String mobile = req.get("mobile");
        JSONObject user = byLogin(mobile);
        if (user == null || !codeMatches(req, mobile)) {
            return withCode(StubServer.fail(user == null ? "该手机号未注册" : "验证码错误"), "0");
        }
        if (req.get("NewPassWord").isEmpty()) {
            return withCode(StubServer.fail("密码不能为空"), "0");
        }
        user.put("rcode", md5(req.get("NewPassWord")));
        smsCodes.remove(mobile);
        return withCode(StubServer.reply("success", "密码重置成功"), "0");
    }

    static Object modifyPassword(StubServer.Req req) {
        JSONObject user = byToken(req);
        if (user == null) {
            return withCode(StubServer.fail("请先登录"), "1");
        }
        if (!md5(req.get("oldpw")).equals(user.getString("rcode"))) {
            return withCode(StubServer.fail("原密码错误"), "0");
        }
        if (req.get("newpw").isEmpty()) {
            return withCode(StubServer.fail("新密码不能为空"), "0");
        }
        user.put("rcode", md5(req.get("newpw")));
        JSONObject reply = withCode(StubServer.ok(userData(user)), "0");
        reply.put("Msg", "密码修改成功");
        return reply;
    }

    /** ModifyUserName: the new phone (with its code) becomes the user's mobile, and so its login name. */
    static Object modifyUserName(StubServer.Req req) {
        JSONObject user = byToken(req);
        String mobile = req.get("username");
        if (user == null) {
            return withCode(StubServer.fail("请先登录"), "1");
        }
        if (byLogin(mobile) != null) {
            return withCode(StubServer.fail("该手机号已注册"), "0");
        }
        if (!codeMatches(req, mobile)) {
            return withCode(StubServer.fail("验证码错误"), "0");
        }
        if (user.getString("mobile").equals(user.getString("name"))) {
            user.put("name", mobile);
        }
        user.put("mobile", mobile);
        smsCodes.remove(mobile);
        JSONObject reply = withCode(StubServer.ok(userData(user)), "0");
        reply.put("Msg", "手机号修改成功");
        return reply;
    }

    /** loginOut ("注销账户"): the account is removed; its phone can register again. */
    static Object deleteAccount(StubServer.Req req) {
        JSONArray users = StubServer.table("users");
        for (int i = 0; i < users.size(); i++) {
            if (String.valueOf(users.getJSONObject(i).getIntValue("id")).equals(req.get("i_ui_identifier"))) {
                users.remove(i);
                return StubServer.reply("success", "账户已注销");
            }
        }
        return StubServer.fail("用户不存在");
    }

    /** The "data" of a login reply: an array of one user. */
    static JSONArray userData(JSONObject user) {
        JSONArray data = new JSONArray();
        data.add(user);
        return data;
    }

    static JSONObject withCode(JSONObject reply, String errorCode) {
        reply.put("ErrorCode", errorCode);
        return reply;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
