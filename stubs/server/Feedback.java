/*
 * Stand-in server: feedback (part of StubServer). A user's feedback is text (UploadText) or a voice
 * file (UploadAudio, kept in memory and served back by FeedbackAudio); the service's replies hang
 * on a feedback by its id. The older voice-only screens list and count the voice feedback.
 */
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps text and voice feedback as rows of the "feedbacks" table, and keeps voice bytes in the
 * audio map under the feedback id. register first fills that map with silentMp3 frames for each
 * seeded voice row, sized by the row's duration, so seeded voices can be played. add gives each
 * new row the highest id plus one and the current time; uploadText and uploadAudio call it only
 * after Account.byToken finds the user. A feedback counts as replied once any feedbackReplies row
 * names its id. conversation merges feedback and replies into one list sorted by time, while
 * history and count look only at the user's voice rows, newest first.
 */
public class Feedback {

    static final String AUDIO_URL = "http://www.appserver.example/App/FeedbackAudio?id=";
    /** Uploaded voice files by feedback id. */
    static final Map<Integer, byte[]> audio = new HashMap<>();

    static void register() {
        for (JSONObject f : rows("feedbacks")) {
            if ("audio".equals(f.getString("type"))) {
                audio.put(f.getIntValue("id"), silentMp3(f.getIntValue("duration")));
            }
        }
        StubServer.route("/app/feedbackhistory15", Feedback::conversation);
        StubServer.route("/app/uploadtext", Feedback::uploadText);
        StubServer.route("/app/uploadaudio", Feedback::uploadAudio);
        StubServer.route("/app/feedbackaudio", Feedback::audioFile);
        StubServer.route("/app/feedbackhistory", Feedback::history);
        StubServer.route("/app/replylist", Feedback::replies);
    }

    static List<JSONObject> rows(String table) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : StubServer.table(table)) {
            list.add((JSONObject) o);
        }
        return list;
    }

    static List<JSONObject> repliesOf(int feedbackId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : rows("feedbackReplies")) {
            if (r.getIntValue("feedbackId") == feedbackId) {
                list.add(r);
            }
        }
        return list;
    }

    /** The user's voice feedback with isReply 0 (no reply yet) or 1. */
    static List<JSONObject> voiceFeedback(JSONObject user, int isReply) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : rows("feedbacks")) {
            if (f.getIntValue("compid") == user.getIntValue("id") && "audio".equals(f.getString("type"))
                    && (repliesOf(f.getIntValue("id")).isEmpty() ? 0 : 1) == isReply) {
                list.add(0, f);
            }
        }
        return list;
    }

    /** A feedback as the app's Yijianfankui bean reads it; AudioPath holds the text of a text message. */
    static JSONObject item(JSONObject f) {
        int id = f.getIntValue("id");
        boolean voice = "audio".equals(f.getString("type"));
        JSONObject o = new JSONObject(true);
        o.put("FeedBackID", id);
        o.put("FeedBackTime", f.getString("time"));
        o.put("Speaker", "self");
        o.put("MessageType", voice ? "audio" : "text");
        o.put("AudioPath", voice ? AUDIO_URL + id : f.getString("content"));
        o.put("duration", f.getIntValue("duration"));
        o.put("IsReply", repliesOf(id).isEmpty() ? 0 : 1);
        return o;
    }

    /** The conversation: the user's feedback and the service's replies, oldest first. */
    static Object conversation(StubServer.Req req) {
        JSONObject user = Account.byToken(req);
        if (user == null) {
            return StubServer.fail("用户验证失败");
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : rows("feedbacks")) {
            if (f.getIntValue("compid") != user.getIntValue("id")) {
                continue;
            }
            list.add(item(f));
            for (JSONObject r : repliesOf(f.getIntValue("id"))) {
                JSONObject o = new JSONObject(true);
                o.put("FeedBackID", f.getIntValue("id"));
                o.put("FeedBackTime", r.getString("time"));
                o.put("Speaker", "service");
                o.put("MessageType", "text");
                o.put("AudioPath", r.getString("content"));
                o.put("duration", 0);
                o.put("IsReply", 1);
                list.add(o);
            }
        }
        list.sort((a, b) -> a.getString("FeedBackTime").compareTo(b.getString("FeedBackTime")));
        JSONObject reply = StubServer.ok(new JSONArray(new ArrayList<>(list.subList(0,
                Math.min(list.size(), req.getInt("pageSize", list.size()))))));
        reply.put("totalCount", reply.getJSONArray("data").size());
        return reply;
    }

    static JSONObject add(JSONObject user, StubServer.Req req, String type, String content, int duration) {
        int id = 0;
        for (JSONObject f : rows("feedbacks")) {
            id = Math.max(id, f.getIntValue("id"));
        }
        JSONObject f = new JSONObject(true);
        f.put("id", id + 1);
        f.put("compid", user.getIntValue("id"));
        f.put("type", type);
        f.put("content", content);
        f.put("duration", duration);
        f.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        f.put("mobile", req.get("mobile"));
        f.put("srcVal", req.get("srcVal").trim());
        StubServer.table("feedbacks").add(f);
        return f;
    }

    static Object uploadText(StubServer.Req req) {
        JSONObject user = Account.byToken(req);
        if (user == null) {
            return StubServer.fail("用户验证失败");
        }
        if (req.get("message").trim().isEmpty()) {
            return StubServer.fail("反馈内容不能为空");
        }
        add(user, req, "text", req.get("message").trim(), 0);
        return StubServer.reply("success", "提交成功");
    }

    static Object uploadAudio(StubServer.Req req) {
        JSONObject user = Account.byToken(req);
        if (user == null) {
            return StubServer.fail("用户验证失败");
        }
        byte[] file = req.files.get("filename");
        if (file == null || file.length == 0) {
            return StubServer.fail("没有语音文件");
        }
        JSONObject f = add(user, req, "audio", "", Math.max(1, req.getInt("duration", 1)));
        audio.put(f.getIntValue("id"), file);
        return StubServer.reply("success", "提交成功");
    }

    static Object audioFile(StubServer.Req req) {
        byte[] file = audio.get(req.getInt("id", -1));
        return file == null ? StubServer.fail("没有这条语音") : new StubServer.Raw("audio/mpeg", file);
    }

    static Object history(StubServer.Req req) {
        JSONObject user = Account.byToken(req);
        if (user == null) {
            return StubServer.fail("用户验证失败");
        }
        JSONArray data = new JSONArray();
        for (JSONObject f : voiceFeedback(user, req.getInt("isReply", 0))) {
            data.add(item(f));
        }
        return StubServer.ok(data);
    }

    static Object replies(StubServer.Req req) {
        JSONArray data = new JSONArray();
        for (JSONObject r : repliesOf(req.getInt("FeedBackID", -1))) {
            JSONObject o = new JSONObject(true);
            o.put("replycontent", r.getString("content"));
            o.put("replytime", r.getString("time"));
            o.put("linkphone", r.getString("phone"));
            data.add(o);
        }
        return StubServer.ok(data);
    }

    /** GetNum's F0 (unreplied) and F1 (replied): the user's voice feedback. */
    static int count(String code, JSONObject user) {
        return voiceFeedback(user, code.charAt(1) - '0').size();
    }

    /** A few seconds of silent MP3 frames (MPEG-1 Layer III, 128 kbit/s, 44.1 kHz) for a seeded voice. */
    static byte[] silentMp3(int seconds) {
        int frames = Math.max(1, seconds) * 38;
        byte[] mp3 = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            mp3[i * 417] = (byte) 0xFF;
            mp3[i * 417 + 1] = (byte) 0xFB;
            mp3[i * 417 + 2] = (byte) 0x90;
            mp3[i * 417 + 3] = (byte) 0xC0;
        }
        return mp3;
    }
}
