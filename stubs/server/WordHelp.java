/*
 * Stand-in server: word help requests and replies (part of StubServer).
 */
import com.alibaba.fastjson.JSONObject;

public class WordHelp {

    static void register() {
        // a minimal route for the dictionary's "ask for help" (TranslateFragment2): stores the request
        StubServer.route("/app/wordsforhelp", req -> {
            JSONObject user = Account.byToken(req);
            if (user == null) {
                return StubServer.fail("请先登录");
            }
            if (req.get("content").trim().isEmpty()) {
                return StubServer.fail("请输入要求助的词");
            }
            StubServer.table("wordHelps").add(new JSONObject(true).fluentPut("compid", user.getIntValue("id"))
                    .fluentPut("content", req.get("content")).fluentPut("linkman", req.get("linkman"))
                    .fluentPut("phone", req.get("phone")).fluentPut("addTime", Dictionary.now()));
            return StubServer.reply("success", "提交成功");
        });
    }
}
