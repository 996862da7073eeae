/*
 * Stand-in server: the dictionary: lookups, word books, lookup history (part of StubServer).
 */
import com.alibaba.fastjson.JSONObject;

public class Dictionary {

    static void register() {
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
