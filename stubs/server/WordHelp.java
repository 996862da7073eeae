/*
 * Stand-in server: word help requests and replies (part of StubServer).
 */
public class WordHelp {

    static void register() {
    }
}
